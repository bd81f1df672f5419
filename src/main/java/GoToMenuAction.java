final class GoToMenuAction implements Action {
  
  GoToMenuAction(GamePlayScreen outer) {}
  
  public final void perform() {
   
          // The background is drawn before showing the scene, which covers the old screen during
          // the switch.
          Game.drawBackground();
          Game.screenManager.show(Game.scenes[1]);
          
  }
  
  public final boolean isEnabled() {
    
    return true;
    
  }
  
}
