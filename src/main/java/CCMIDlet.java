import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it loads the saved settings and progress, shows the GameView and
 * runs the frame loop, which hands the view's pause and resume requests to the current screen.
 */
public class CCMIDlet extends MIDlet implements Runnable {
	public boolean paused;
	public boolean goToPauseFlag;
	public boolean goToResumeFlag;
	private GameView view;
	private boolean running;

	protected void startApp() {
		if(this.view == null) {
			GameState.loadGameData();
			Car.display = Display.getDisplay(this);
			this.view = new GameView(this);
			Display.getDisplay(this).setCurrent(this.view);
			this.running = true;
			new Thread(this).start();
		} else {
			this.view.showNotify();
		}
	}

	protected void pauseApp() {
		this.view.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		GameState.saveGameData();
		GameState.renderer.stopAll();
		this.running = false;
	}

	public void quit() {
		this.destroyApp(true);
		this.notifyDestroyed();
	}

	public void run() {
		while(this.running) {
			if(this.goToPauseFlag) {
				this.goToPauseFlag = false;
				GameState.screenManager.getScreen().onPause();
			}

			if(this.goToResumeFlag) {
				this.goToResumeFlag = false;
				GameState.screenManager.getScreen().onResume();
			}

			this.view.updateKeyStates();
			this.view.flushFrame();
			try {
				Thread.sleep(20L);
			} catch(InterruptedException e) {
			}
		}
	}
}
