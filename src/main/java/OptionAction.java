/**
 * Keeps a flag given at construction. perform copies that flag into Car.manualGears and then sets
 * the menu's pending index to 1; it is always enabled.
 */
final class OptionAction implements Action {
  
  private boolean musicOn;
  private ScreenStack menu;
  
  public OptionAction(TitleScene outer, boolean musicOn, ScreenStack menu) {
    
    this.musicOn = musicOn;
    this.menu = menu;
  }
  
  public final void perform() {
  
    Car.manualGears = musicOn;
    menu.setPendingIndex(1);
    
  }
  
  public final boolean isEnabled() {
    
    return true;
    
  }
  
}
