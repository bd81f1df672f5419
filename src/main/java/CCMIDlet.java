import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The MIDlet the phone starts: it loads the saved settings and progress, shows the GameView and
 * runs the frame loop, which hands the view's pause and resume requests to the current screen.
 * A second thread takes the SMS challenges that come in on port 16576 into the "SMSGames" store.
 */
public class CCMIDlet extends MIDlet implements Runnable {
	/**
	 * Set by the view and read by the frame loop below; each request is handled once, on the next
	 * pass.
	 */
	public boolean paused;
	public boolean goToPauseFlag;
	public boolean goToResumeFlag;
	private GameView view;
	private boolean running;
	private MessageConnection inbox;

	protected void startApp() {
		// startApp runs again after every pause; only the first call builds the view and starts
		// the threads, later calls just resume the view.
		if(this.view == null) {
			GameState.loadGameData();
			Car.display = Display.getDisplay(this);
			this.view = new GameView(this);
			Display.getDisplay(this).setCurrent(this.view);
			this.running = true;
			new Thread(this).start();
			// The receiver has its own thread because receive() blocks until a message arrives.
			new Thread() {
				public void run() {
					CCMIDlet.this.receiveChallenges();
				}
			}.start();
		} else {
			this.view.showNotify();
		}
	}

	protected void pauseApp() {
		this.view.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		// Progress is saved before sound stops and both loops are told to end.
		GameState.saveGameData();
		GameState.renderer.stopAll();
		this.running = false;
		try {
			// A close that throws is ignored, including the case where the inbox was never opened
			// and is still null.
			this.inbox.close();
		} catch(Exception e) {
		}
	}

	/** The buy prompt of the purchase screen comes first; quitting from there ends the game. */
	public void quit() {
		if(GameState.screenManager.getScreen() != GameState.scenes[10]) {
			GameState.screenManager.setScreen(GameState.scenes[10]);
		} else {
			this.destroyApp(true);
			this.notifyDestroyed();
		}
	}

	public void run() {
		while(this.running) {
			// The flag is cleared before the call, so a request that comes in during onPause is
			// kept for the next pass.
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
				// Passes are at least 20 ms apart, so at most 50 a second.
				Thread.sleep(20L);
			} catch(InterruptedException e) {
			}
		}
	}

	/**
	 * A challenge is "header\n[0]body\n[1]time[1][2]track[2]" (see SmsSender); it is stored under
	 * the sender's number, with its time, track and header.
	 */
	private void receiveChallenges() {
		try {
			// the race end's "send your time" key shows while the phone can send SMS
			GameState.hintsEnabled = false;
			// Only a successful open turns hints back on; if it throws, hints stay off and no
			// challenges are received.
			this.inbox = (MessageConnection)Connector.open("sms://:16576");
			GameState.hintsEnabled = true;
			while(this.running) {
				TextMessage message = (TextMessage)this.inbox.receive();
				String text = message.getPayloadText();
				String sender = message.getAddress().substring("sms://".length());
				if(sender.indexOf(':') != -1) {
					sender = sender.substring(0, sender.indexOf(':'));
				}

				// The time lies between the first and last "[1]", the track between the first and
				// last "[2]", and the header runs up to the first newline. A message that does not
				// parse leaves the loop through the outer catch, and receiving stops.
				GameState.addHighscore(sender, Long.parseLong(text.substring(text.indexOf("[1]") + 3, text.lastIndexOf("[1]"))),
						Byte.parseByte(text.substring(text.indexOf("[2]") + 3, text.lastIndexOf("[2]"))), text.substring(0, text.indexOf('\n')));
			}
		} catch(Exception e) {
			System.out.println("#:SMS " + e);
		}
	}
}
