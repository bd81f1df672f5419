/**
 * Redraws the backdrop and tells the screen manager to show scenes[1]; it is always enabled.
 */
final class GoToMenuAction implements Action {
  
  GoToMenuAction(GamePlayScreen outer) {}
  
  public final void perform() {
   
          GameState.drawBackground();
          GameState.screenManager.setScreen(GameState.scenes[1]);
          
  }
  
  public final boolean isEnabled() {
    
    return true;
    
  }
  
}
