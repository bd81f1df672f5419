/**
 * Always-enabled action whose perform quits through the shared GameState screen manager.
 */
final class ResumeTask implements Action
{
     public final void perform() {
        GameState.screenManager.quit();
     }
   
   public final boolean isEnabled() {
      return true;
   }
   
  ResumeTask(final GamePlayScreen parent) {
    super();
  }
}
