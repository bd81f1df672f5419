/**
 * Flips GameState.soundEnabled. Switching it off also calls stopAll on GameState.renderer, and
 * switching it on calls nothing else; it is always enabled.
 */
final class SoundToggleAction2 implements Action {
  
  SoundToggleAction2(RaceScene outer) {}
  
  public final void perform() {
    
    if(GameState.soundEnabled) {
      
      GameState.soundEnabled = false;
      GameState.renderer.stopAll();
      
    } else {
      
      GameState.soundEnabled = true;

    }
    
  }
  
  public final boolean isEnabled() {
    return true;
  }
  
}
