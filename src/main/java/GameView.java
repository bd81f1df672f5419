/*
 * Game canvas that builds the global GameState at startup, drives each frame through the screen
 * manager and turns key events into a bit mask. The constructor fills the shared GameState fields
 * in an order where later steps use earlier ones, then shows scenes[9]. flushFrame hands the
 * screen manager the keyStates last captured by updateKeyStates, which merges GameCanvas key
 * states with keyMask. keyPressed and keyReleased maintain keyMask. hideNotify and showNotify
 * toggle the midlet's paused, pause and resume flags unless a RaceScreen is shown.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
	private CCMIDlet midlet;
	/**
	 * Key bits as of the last updateKeyStates, passed to the screen manager each flushFrame.
	 */
	private int keyStates;
	/**
	 * Bits for soft keys and number keys, set by keyPressed and cleared by keyReleased, since
	 * GameCanvas key states report only game actions.
	 */
	private int keyMask;

	GameView(CCMIDlet mid) {
		// false keeps key events flowing to keyPressed and keyReleased, which keyMask depends on.
		super(false);
		midlet = mid;
		GameState.mainMenu = new GameMenu();
		// The menu's level is set from the stored language before any screen uses the menu.
		GameState.mainMenu.setLevel(GameState.language);
		GameState.font = Font.getFont(0, 0, 8);
		this.setFullScreenMode(true);
		// getGraphics returns the canvas's off-screen buffer that flushGraphics later copies to
		// the display; TextRenderer draws into it as well.
		GameState.graphics = this.getGraphics();
		GameState.graphics3D = new Graphics3D();
		GameState.screenWidth = this.getWidth();
		GameState.screenHeight = this.getHeight();
		GameState.effect3D = new Effect3D(null, 0, true, null);
		GameState.renderer = new Renderer();
		GameState.backgroundImage = ImageLoader.loadEncryptedImage("/content/interface/loading_bar.png");
		GameState.gameCanvas = this;
		GameState.midlet = mid;
		Car.vibrationEnabled = GameState.vibrationEnabled;
		ImageLoader.setScreenSize(this.getWidth(), this.getHeight());
		TimeDisplay.loadImages();
		GameState.graphics.setFont(GameState.font);
		GameState.isBluetoothAvailable();
		GameState.screenManager = new ScreenManager(mid);
		// Eleven slots, of which indices 3 and 4 are left null.
		GameState.scenes = new Screen[11];
		GameState.scenes[0] = new RaceScene();
		GameState.scenes[1] = new SplashScreen2();
		GameState.scenes[2] = new SplashScreen3();
		GameState.scenes[5] = new TitleScene();
		GameState.scenes[6] = new GameScene();
		GameState.scenes[7] = new RaceScreen();
		GameState.scenes[8] = new GamePlayScreen();
		GameState.scenes[9] = new SplashScreen();
		GameState.scenes[10] = new PurchaseScreen();
		TextBox.scrollIcon = ImageLoader.loadEncryptedImage("/content/interface/soft_scroll.png");
		TextLabel.icon = ImageLoader.loadEncryptedImage("/content/interface/mini_schloss.png");
		TextRenderer.setGraphics(GameState.graphics);
		// The same font image is registered for each of the five line slots 0 to 4; each slot then
		// gets its own option value and a spacing of 10, and is enabled.
		TextRenderer.addLine("/content/interface/font700_ru.png");
		TextRenderer.addLine("/content/interface/font700_ru.png");
		TextRenderer.addLine("/content/interface/font700_ru.png");
		TextRenderer.addLine("/content/interface/font700_ru.png");
		TextRenderer.addLine("/content/interface/font700_ru.png");
		TextRenderer.setLineOption(12303291, 0);
		TextRenderer.setLineOption(16777215, 1);
		TextRenderer.setLineOption(8947848, 2);
		TextRenderer.setLineOption(5880294, 3);
		TextRenderer.setLineOption(16057615, 4);
		TextRenderer.setLineSpacing(10, 0);
		TextRenderer.setLineSpacing(10, 1);
		TextRenderer.setLineSpacing(10, 2);
		TextRenderer.setLineSpacing(10, 3);
		TextRenderer.setLineSpacing(10, 4);
		TextRenderer.enableLine(1, 0);
		TextRenderer.enableLine(1, 1);
		TextRenderer.enableLine(1, 2);
		TextRenderer.enableLine(1, 3);
		TextRenderer.enableLine(1, 4);
		Car.manualGears = false;
		// A stored unlockedTrack of 0 is raised to 2, so every later unlock check against unlockedTrack
		// sees at least 2.
		if(GameState.unlockedTrack == 0) {
			GameState.unlockedTrack = 2;
		}

		// Set last, after every scene and shared field above exists.
		GameState.screenManager.setScreen(GameState.scenes[9]);
	}

	/**
	 * Synchronized with updateKeyStates on this canvas, so a frame never reads keyStates midway
	 * through an update.
	 */
	final synchronized void flushFrame() {
		GameState.screenManager.tick(this.keyStates);
		// While GameState.isLoading is set the screen still ticks, but the buffer is not copied to
		// the display.
		if (!GameState.isLoading) {
			this.flushGraphics();
		}

	}

	public final void keyRepeated(int keyCode) {
		// A repeat counts as a new press; setting a bit already set changes nothing.
		this.keyPressed(keyCode);
	}

	final synchronized void updateKeyStates() {
		this.keyStates = this.getKeyStates() | keyMask;
	}

	protected final void hideNotify() {
		// Acts only on the first hide while not paused, and never while a RaceScreen is shown.
		if(!midlet.paused && !(GameState.screenManager.getScreen() instanceof RaceScreen)) {
			midlet.paused = true;
			// A pending resume is cancelled by the hide and no pause is requested; otherwise a
			// pause is requested.
			if(midlet.goToResumeFlag) {
				midlet.goToPauseFlag = false;
				midlet.goToResumeFlag = false;
			} else {
				midlet.goToPauseFlag = true;
			}

			try {
				// An IllegalArgumentException from release is swallowed so the pause bookkeeping
				// above still stands.
				GameState.graphics3D.release(GameState.graphics);
			} catch (IllegalArgumentException e) {
				;
			}

		}
	}

	protected final void showNotify() {
		if(midlet.paused && !(GameState.screenManager.getScreen() instanceof RaceScreen)) {
			midlet.paused = false;
			// Mirrors hideNotify: a pending pause is cancelled, otherwise a resume is requested.
			if(midlet.goToPauseFlag) {
				midlet.goToPauseFlag = false;
				midlet.goToResumeFlag = false;
			} else {
				midlet.goToResumeFlag = true;
			}

			try {
				GameState.graphics3D.release(GameState.graphics);
			} catch (IllegalArgumentException e) {
				;
			}

		}
	}

	// Soft keys and extra keys are mapped to bits above the standard GameCanvas key states
	public final void keyPressed(int keyCode) {
		if(keyCode == -7) {
			// Key -7 sets bit 13 (8192), -6 sets bit 14, and keys 49, 51, 48, -11, -8, -13, -14,
			// 55 and 57 take bits 15 to 23 in that order.
			keyMask |= 8192;
		}

		if(keyCode == -6) {
			keyMask |= 16384;
		}

		if(keyCode == 49) {
			keyMask |= 32768;
		}

		if(keyCode == 51) {
			keyMask |= 65536;
		}

		if(keyCode == 48) {
			keyMask |= 131072;
		}

		if(keyCode == -11) {
			keyMask |= 262144;
		}

		if(keyCode == -8) {
			keyMask |= 524288;
		}

		if(keyCode == -13) {
			keyMask |= 1048576;
		}

		if(keyCode == -14) {
			keyMask |= 2097152;
		}

		if(keyCode == 55) {
			keyMask |= 4194304;
		}

		if(keyCode == 57) {
			keyMask |= 8388608;
		}

	}

	public final void keyReleased(int keyCode) {
		if(keyCode == -7) {
			// -8193 is the complement of 8192, so each release clears exactly the bit its press
			// set.
			keyMask &= -8193;
		}

		if(keyCode == -6) {
			keyMask &= -16385;
		}

		if(keyCode == 49) {
			keyMask &= -32769;
		}

		if(keyCode == 51) {
			keyMask &= -65537;
		}

		if(keyCode == 48) {
			keyMask &= -131073;
		}

		if(keyCode == -11) {
			keyMask &= -262145;
		}

		if(keyCode == -8) {
			keyMask &= -524289;
		}

		if(keyCode == -13) {
			keyMask &= -1048577;
		}

		if(keyCode == -14) {
			keyMask &= -2097153;
		}

		if(keyCode == 55) {
			keyMask &= -4194305;
		}

		if(keyCode == 57) {
			keyMask &= -8388609;
		}

	}

	public final void resetKeys() {
		// Clears the captured states and every extra key bit; a key still held stays cleared until
		// its next press or repeat event.
		this.keyStates = keyMask = 0;
	}
}
