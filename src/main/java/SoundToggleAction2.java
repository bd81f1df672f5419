final class SoundToggleAction2 implements Action {
  
  SoundToggleAction2(RaceScene outer) {}
  
  public final void perform() {
    
    // Only turning sound off restarts the renderer; turning it back on just sets the flag.
    if(Game.soundEnabled) {
      
      Game.soundEnabled = false;
      Game.renderer.restart();
      
    } else {
      
      Game.soundEnabled = true;

    }
    
  }
  
  public final boolean isEnabled() {
    return true;
  }
  
}
