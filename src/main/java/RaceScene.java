/*
 * Runs one race as a screen. onShow loads the level and car and builds the cameras, wheel effects,
 * replay recorder and in-race menus; onHide releases them and restarts the menu music. Each tick
 * measures the frame time and, while the race runs, advances the car and physics in fixed 50 ms
 * steps. It then draws the 3D scene and the 2D overlay for the current phase. The phase field
 * moves the race from driving, to a looping replay, and at a series end through result screens to
 * the next scene. Shared fields such as countdownMillis, stopped, firstStart and hintTimer decide
 * when time advances and when keys count.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

/**
 * Race state lives in instance fields, but the three HUD buttons are static, so every instance
 * shares them; onHide nulls them again.
 */
public final class RaceScene extends Screen {

    /**
     * True from the end of onShow until onHide; tick does its work only while this is set, and
     * isDone returns it.
     */
    private boolean active;
    /**
     * While true, neither the countdown nor the simulation advances, and only the cameras update.
     * The 0x4000 key, onPause and the pause overlay set it; clearStopped clears it.
     */
    private boolean stopped;
    /**
     * True until the first press of the 0x100 key. Until then the countdown stays at 4000 ms, the
     * play icon is drawn and no race time is shown.
     */
    private boolean firstStart;
    /**
     * Camera passed to every render call: topCamera normally, overheadCamera in map mode, or a
     * level camera picked by car position during the replay.
     */
    private Camera currentCamera;
    private Camera topCamera;
    private Camera overheadCamera;
    /**
     * Toggled by the 0x8000 key, and only in phase 0. While set, the overhead camera follows the
     * car body, and Hud.draw takes the place of the car, effects and track quads.
     */
    private boolean mapMode;
    /**
     * Physics handler attached to the car; it is stepped by the same 50 ms as the car.
     */
    private Visitor tracker;
    private long lastTimeMillis;
    private long prevTimeMillis;
    /**
     * Wall-clock time between the last two ticks, used as the frame time for every timer in the
     * scene.
     */
    private long frameDeltaMillis;
    /**
     * Race time. It grows only while the race runs and is unfinished, so after the finish it holds
     * the final time used for best times, series sums and the replay loop length.
     */
    private long elapsedMillis;
    /**
     * Simulation time carried over between frames that has not yet filled a 50 ms step. It stays
     * below 50 unless the seven-step cap leaves more behind.
     */
    private long lapTimeMillis;
    /**
     * Playback position in the replay, in milliseconds. It wraps to 0 once it passes
     * elapsedMillis.
     */
    private long replayElapsed;
    private LapTimer racer;
    /**
     * Car body position, refreshed each frame after the simulation. Checkpoint recording, speed
     * sampling and the sign lookup read it, so the checkpoint check sees the previous frame's
     * value.
     */
    private Vector3D playerPosition;
    private Image[] countdownImages;
    /**
     * Starts at 4000 and counts down once the start screen is left; the race is frozen until it
     * drops below zero.
     */
    private long countdownMillis;
    /**
     * Blink timer shared by the wrong-way image, the replay image and the record message; each
     * resets it to a positive value once it falls far enough below zero.
     */
    private long wrongWayTimer;
    private Image pauseIcon;
    private Image playIcon;
    private Image smsIcon;
    private Image wrongWayImage;
    private Image replayImage;
    /**
     * Shared one-second input debounce: most keys act only while it is negative and then set it
     * back to 1000.
     */
    private long hintTimer;
    /**
     * Distance per millisecond over the last speed sample; it also decides the skidding flag.
     */
    private float averageSpeed;
    /**
     * Smoothed form of averageSpeed, shown on the speed counter.
     */
    private float displaySpeed;
    /**
     * Counts frames down to the next speed sample: one sample every fifth frame.
     */
    private int speedSampleCounter;
    /**
     * Milliseconds gathered since the last speed sample; it is the divisor of the speed.
     */
    private int speedSampleTime;
    /**
     * lastX and lastZ hold the position at the last speed sample. The wheel effects also spawn
     * along the offset from here.
     */
    private int lastX;
    private int lastZ;
    private String levelTitle;
    private ParticleEffect leftWheelEffect;
    private ParticleEffect rightWheelEffect;
    /**
     * Set whenever averageSpeed is above 0.1 in phase 0, and taken from the replay in phase 1; it
     * controls wheel-effect spawning and is recorded with each replay frame.
     */
    private boolean skidding;
    private TexturedQuadNode trackRenderer;
    private int backgroundColor;
    /**
     * Receives the engine rpm on each simulation step and is drawn with the race HUD.
     */
    private DigitDisplay minimap;
    /**
     * Cooldown in milliseconds for gear shifts and, in the plain mode, for throttle and brake. A
     * shift sets it to 100, and it drops by the frame time each frame.
     */
    private int wrongWayCounter;
    /**
     * Holds one recorder, filled while driving and played back in phase 1.
     */
    private ReplayPlayer[] replayPlayers;
    /**
     * Sixteen floats reused both to read the car matrix for recording and to receive interpolated
     * replay frames.
     */
    private float[] matrixBuffer;
    /**
     * Fixed-point transform built from matrixBuffer to pose the car body during the replay.
     */
    private AffineTrans carTransform;
    /**
     * 0 while driving and after the finish until confirmed, 1 for the looping replay, and 2, 3 and
     * 4 for the result screens at the end of a three-race series.
     */
    private int phase;
    /**
     * Result buttons for a series end: A and B are drawn when the series times pass, C when they
     * fail. They exist only when stage is above 2.
     */
    private static TextBox hudButtonA;
    private static TextBox hudButtonB;
    private static TextBox hudButtonC;
    /**
     * Two menu screens, the main in-race menu first and the pause menu second; navigated with the
     * up and down keys while menuVisible is set.
     */
    private ScreenStack menuStack;
    /**
     * While set, the 0x100 key no longer advances phases; up and down drive the menu instead, and
     * the menu overlay is drawn.
     */
    private boolean menuVisible;
    /**
     * Set by onPause. The next tick then shows only the pause overlay until the 0x100 key is
     * pressed.
     */
    private boolean pausePending;
    private Quad hudText;
    /**
     * One flag per countdown voice clip, so each clip plays only once per race.
     */
    private boolean[] voicePlayed;
    /**
     * While its active field is 1, tick ends right after clearing the screen and taking the time
     * stamps.
     */
    private SettingsForm raceState;
    /**
     * Key bitmask for the current tick, kept in a field so every branch of tick reads the same
     * value.
     */
    private int inputKeys;

    /**
     * Only resets menu flags and buffers; all race state is built in onShow, which must run before
     * tick.
     */
    public RaceScene() {
        matrixBuffer = null;
        carTransform = null;
        menuVisible = false;
        pausePending = false;
    }

    /**
     * Rebuilds the whole race from GameState.track and the current settings. The order matters:
     * the level and car load before anything that reads their textures, positions or checkpoints.
     * active is set only at the end.
     */
    public final void onShow() {
        phase = 0;
        stopped = false;
        firstStart = true;
        mapMode = false;
        raceState = new SettingsForm(GameState.midlet, GameState.gameCanvas);
        lapTimeMillis = 0L;
        elapsedMillis = 0L;
        frameDeltaMillis = 0L;
        lastZ = 0;
        lastX = 0;
        speedSampleTime = 0;
        speedSampleCounter = 0;
        averageSpeed = 0.0F;
        displaySpeed = 0.0F;
        wrongWayTimer = 0L;
        // Four one-second bands: images 3, 2 and 1, then the go image.
        countdownMillis = 4000L;
        // Both stamps start at now, so the first frame delta is close to zero.
        lastTimeMillis = prevTimeMillis = System.currentTimeMillis();
        wrongWayCounter = 0;
        voicePlayed = new boolean[4];
        // Any previous level is unloaded first, so the loader holds one level at a time.
        LevelLoader.unload();
        // The level file is numbered from one, so track 0 loads "/content/level/1.wb1".
        LevelLoader.load((new StringBuffer()).append("/content/level/").append(GameState.track + 1).append(".wb1").toString(), false);
        GameState.applyDifficultySettings();
        CarLoader.loadCar(false);
        // The lap timer takes the checkpoints of the level just loaded.
        racer = new LapTimer(LevelLoader.checkpoints);
        // Level difficulty picks the wheel-effect type and the clear colour. In each case the two
        // effects differ only in their x offset on the car body, 20 against 136.
        switch (LevelLoader.difficulty) {
            case 0:
                leftWheelEffect = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159,
                    new Vector3D(20, 20, 100), CarLoader.bodySprite);
                rightWheelEffect = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159,
                    new Vector3D(136, 20, 100), CarLoader.bodySprite);
                backgroundColor = 11714230;
                break;

            case 1:
                leftWheelEffect = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223,
                    new Vector3D(20, 20, 100), CarLoader.bodySprite);
                rightWheelEffect = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223,
                    new Vector3D(136, 20, 100), CarLoader.bodySprite);
                backgroundColor = 11974306;
                break;

            case 2:
                leftWheelEffect = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223,
                    new Vector3D(20, 20, 100), CarLoader.bodySprite);
                rightWheelEffect = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223,
                    new Vector3D(136, 20, 100), CarLoader.bodySprite);
                backgroundColor = 15198186;
                break;
        }
        levelTitle = LevelLoader.levelName;
        levelTitle = levelTitle.toUpperCase();
        GameState.font.stringWidth(levelTitle);
        playerPosition = new Vector3D();
        countdownImages = new Image[4];
        try {
            countdownImages[0] = ImageLoader.loadEncryptedImage("/content/interface/countdown_go.png");
            countdownImages[1] = ImageLoader.loadEncryptedImage("/content/interface/countdown1.png");
            countdownImages[2] = ImageLoader.loadEncryptedImage("/content/interface/countdown2.png");
            countdownImages[3] = ImageLoader.loadEncryptedImage("/content/interface/countdown3.png");
            pauseIcon = ImageLoader.loadEncryptedImage("/content/interface/soft_pause.png");
            playIcon = ImageLoader.loadEncryptedImage("/content/interface/soft_play.png");
            smsIcon = ImageLoader.loadEncryptedImage("/content/interface/soft_sms.png");
            wrongWayImage = ImageLoader.loadImage("/content/interface/wrongway.png");
            replayImage = ImageLoader.loadImage("/content/interface/replay.png");
        } catch (Exception exception) { }
        Hud.load();
        // topCamera and currentCamera start as the same chase camera.
        topCamera = currentCamera = new ChaseCamera2(GameState.screenWidth, GameState.screenHeight);
        topCamera.setPerspective(100, 8192, 768);
        ((ChaseCamera2) topCamera).setTarget(CarLoader.bodySprite);
        // The chase anchor eye is the car position with z doubled; for example, z 300 becomes 600.
        Vector3D carPos = CarLoader.car.getPosition();
        Vector3D anchorEye = carPos;
        anchorEye.z <<= 1;
        ((ChaseCamera2) topCamera).setAnchorEye(anchorEye);
        Vector3D carPos2 = CarLoader.car.getPosition();
        Vector3D anchorTarget = carPos2;
        // The anchor target is 200 back on z and 150 up on y from the car position.
        anchorTarget.z -= 200;
        anchorTarget.y += 150;
        ((ChaseCamera2) topCamera).setAnchorTarget(anchorTarget);
        // With a start pose, the camera eye starts 1000 away from the start point on each axis.
        if (LevelLoader.startPose != null) {
            ((ChaseCamera2) topCamera).setEye(
                (int) LevelLoader.startPose[0] + 1000,
                (int) LevelLoader.startPose[1] + 1000,
                (int) LevelLoader.startPose[2] + 1000
            );
        }
        // The overhead camera is anchored 100 up on y and 100 along z from the car.
        Vector3D carPos3 = CarLoader.car.getPosition();
        Vector3D overheadAnchor = carPos3;
        overheadAnchor.z += 100;
        overheadAnchor.y += 100;
        overheadCamera = new CockpitCamera(GameState.screenWidth, GameState.screenHeight, overheadAnchor);
        overheadCamera.setPerspective(100, 8192, 600);
        // The car's physics runs through this handler, which solves against the level data; bodies
        // are reset only after the handler is set on the car.
        tracker = new Visitor();
        tracker.setSolver(LevelLoader.levelData);
        CarLoader.car.setHandler(tracker);
        tracker.resetBodies();
        if (LevelLoader.startPose != null) {
            // The start pose's heading is in degrees, and placeAt takes 4096 units per full turn,
            // negated, so 90 degrees becomes -1024. The car is also lifted 50 on y.
            CarLoader.car.placeAt(
                (int) LevelLoader.startPose[0],
                (int) LevelLoader.startPose[1] + 50,
                (int) LevelLoader.startPose[2],
                -(int) (LevelLoader.startPose[3] / 360F * 4096F)
            );
        } else {
            // This fixed pose is used when the level supplies no start pose.
            CarLoader.car.placeAt(7572, 400, 8358, 1024);
        }
        // The car is attached to the level only after it has been placed.
        LevelLoader.attachCar(CarLoader.bodySprite, CarLoader.car);
        // The first speed sample measures from where the car starts.
        playerPosition = CarLoader.bodySprite.getPosition(playerPosition);
        lastX = playerPosition.x;
        lastZ = playerPosition.z;
        trackRenderer = new TexturedQuadNode(LevelLoader.getTextures()[0], CarLoader.bodySprite, LevelLoader.levelData);
        float[] buffer = new float[16];
        matrixBuffer = buffer;
        AffineTrans transform = new AffineTrans();
        carTransform = transform;
        new Vector3D();
        // One recorder, started from the car's placed matrix, so recording while driving and
        // playback in phase 1 share the same start pose.
        replayPlayers = new ReplayPlayer[1];
        replayPlayers[0] = new ReplayPlayer(250L, 300000L);
        replayPlayers[0].load((byte[]) null);
        replayPlayers[0].setStart(CarLoader.car.getMatrix(matrixBuffer));
        replayElapsed = 0L;
        skidding = false;
        // Time parts are reset before the first frame draws the race time.
        TimeDisplay.updateTimeParts();
        minimap = new DigitDisplay(GameState.screenWidth, GameState.screenHeight);
        // The HUD buttons are created only when stage is above 2. Later code in phases 3
        // and 4 uses them under the same condition.
        if (GameState.stage > 2) {
            // Stage 6 uses different text ids for buttons A and B; button C is the same in every
            // stage.
            if (GameState.stage == 6) {
                hudButtonA = new TextBox(GameState.graphics, GameState.mainMenu, 72, 10, 30, 30,
                    GameState.screenWidth, GameState.screenHeight);
                hudButtonB = new TextBox(GameState.graphics, GameState.mainMenu, 73, 10, 30, 30,
                    GameState.screenWidth, GameState.screenHeight);
            } else {
                hudButtonA = new TextBox(GameState.graphics, GameState.mainMenu, 70, 10, 30, 30,
                    GameState.screenWidth, GameState.screenHeight);
                hudButtonB = new TextBox(GameState.graphics, GameState.mainMenu, 71, 10, 30, 30,
                    GameState.screenWidth, GameState.screenHeight);
            }
            hudButtonC = new TextBox(GameState.graphics, GameState.mainMenu, 74, 10, 30, 30,
                GameState.screenWidth, GameState.screenHeight);
            hudButtonA.enter(null);
            hudButtonB.enter(null);
            hudButtonC.enter(null);
        }
        // Any music still playing is stopped for the race; onHide starts the menu music again.
        if (GameState.renderer.isPlaying()) {
            GameState.renderer.stopAll();
        }
        menuVisible = false;
        // The main menu screen is added first and the pause screen second; startFirst then opens
        // the first one.
        menuStack = new ScreenStack();
        Listener mainScreen = new Listener();
        MenuNode mainNode;
        (mainNode = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics))
            .addChild(new TextLabel(GameState.mainMenu, 5, GameState.graphics, new IntArgTask(menuStack, 1)));
        // Both branches pass the same two text ids in opposite order, chosen by the current
        // vibration flag.
        if (GameState.vibrationEnabled) {
            mainNode.addChild(new TextButton(GameState.mainMenu, 9, 0xa, GameState.graphics,
                new ToggleMusicFlagCommand(this)));
        } else {
            mainNode.addChild(new TextButton(GameState.mainMenu, 0xa, 9, GameState.graphics,
                new ToggleMusicFlagCommand(this)));
        }
        // The same pattern for sound: ids 6 and 7 are swapped according to soundEnabled.
        if (GameState.soundEnabled) {
            mainNode.addChild(new TextButton(GameState.mainMenu, 6, 7, GameState.graphics,
                new SoundToggleAction2(this)));
        } else {
            mainNode.addChild(new TextButton(GameState.mainMenu, 7, 6, GameState.graphics,
                new SoundToggleAction2(this)));
        }
        // Each label gets a command bound to this race; the static helpers at the end of the class
        // give such commands access to private state.
        mainNode.addChild(new TextLabel(GameState.mainMenu, 0x57, GameState.graphics,
            new RecordLapCommand(this)));
        mainNode.addChild(new TextLabel(GameState.mainMenu, 0x56, GameState.graphics,
            new OpenMainScreenCommand(this)));
        mainNode.addChild(new TextLabel(GameState.mainMenu, 0x55, GameState.graphics,
            new ResetStateAction(this)));
        // Each menu screen also carries the play softkey image at alignment 2.
        mainScreen.addChild(new ImageElement("/content/interface/soft_play.png", (short) 2, null));
        mainScreen.addChild(mainNode);
        menuStack.addScreen(mainScreen);
        Listener pauseScreen = new Listener();
        MenuNode pauseNode;
        (pauseNode = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics))
            .addChild(new TextLabel(GameState.mainMenu, 0x64, GameState.graphics,
                new MenuBackAction2(this)));
        pauseNode.addChild(new TextLabel(GameState.mainMenu, 0x65, GameState.graphics,
            new IntArgTask(menuStack, 0)));
        pauseNode.addChild(new TextLabel(GameState.mainMenu, 0x63, GameState.graphics,
            new NoOpCommand(this), false));
        pauseScreen.addChild(new ImageElement("/content/interface/soft_play.png", (short) 2, null));
        pauseScreen.addChild(pauseNode);
        menuStack.addScreen(pauseScreen);
        menuStack.startFirst();
        // Full-screen quad drawn behind the menu while menuVisible is set.
        hudText = new Quad(0, 0, 0, GameState.screenWidth, GameState.screenHeight,
            GameState.screenWidth, GameState.screenHeight, 50);
        // Set last, so isDone reports true only after everything above is built.
        active = true;
    }

    /**
     * Releases the level, car, HUD and replay data and nulls the references so the garbage
     * collector can reclaim them; System.gc at the end requests collection.
     */
    public final void onHide() {
        CarLoader.unloadCar();
        LevelLoader.unload();
        raceState = null;
        topCamera = null;
        overheadCamera = null;
        tracker = null;
        racer = null;
        playerPosition = null;
        countdownImages = null;
        Hud.release();
        // Each replay player is released before its slot is cleared.
        if (replayPlayers != null) {
            for (int index = 0; index < replayPlayers.length; index++) {
                replayPlayers[index].release();
                replayPlayers[index] = null;
            }
        }
        replayPlayers = null;
        matrixBuffer = null;
        carTransform = null;
        leftWheelEffect = null;
        rightWheelEffect = null;
        skidding = false;
        minimap = null;
        voicePlayed = null;
        wrongWayImage = null;
        pauseIcon = null;
        playIcon = null;
        smsIcon = null;
        replayImage = null;
        hudButtonA = null;
        hudButtonB = null;
        hudButtonC = null;
        menuStack = null;
        hudText = null;
        // The menu music starts only if nothing is playing and sound is on.
        if (!GameState.renderer.isPlaying() && GameState.soundEnabled) {
            GameState.renderer.playMidi("/content/sound/speed_spirit.mid");
        }
        System.gc();
        active = false;
    }

    /**
     * Returns active: true once onShow has finished and false after onHide.
     */
    public final boolean isDone() {
        return active;
    }

    /**
     * Runs one frame. It clears to the level colour and updates the time stamps. It then shows the
     * pause overlay or advances the simulation or replay, and handles keys. Last it renders the 3D
     * scene and draws the HUD for the current phase. A confirm that changes phase or screen
     * returns early, so that frame draws no HUD.
     */
    public final void tick(int keys) {
        inputKeys = keys;
        GameState.graphics.setColor(backgroundColor);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        prevTimeMillis = lastTimeMillis;
        lastTimeMillis = System.currentTimeMillis();
        // Frame delta between this tick and the last; every timer below uses it.
        frameDeltaMillis = lastTimeMillis - prevTimeMillis;
        if (GameState.midlet.paused) {
            prevTimeMillis = lastTimeMillis;
        }
        // Time spent here is not counted later, because the stamps have already moved on.
        if (raceState.active == 1) {
            return;
        }
        // A pending send is used up once; the sender gets the race time and track as they are now.
        if (GameState.smsSent) {
            GameState.smsSent = false;
            SmsSender sms;
            (sms = new SmsSender(GameState.playerId, elapsedMillis, (byte) GameState.track,
                GameState.playerCode, GameState.mainMenu.getString(0x5e))).start();
        }
        if (active && !GameState.midlet.paused) {
            // After onPause, the frame shows only the play icon and a centred message. The 0x100
            // key, once hintTimer is negative, clears pausePending but leaves stopped set, so the
            // race stays frozen until clearStopped runs.
            if (pausePending) {
                RaceScene race = this;
                ImageAligner.drawAligned(race.playIcon, (short) 1);
                TextRenderer.selectLine(4);
                // screenSize 0 draws upright, while 1 and 2 use the rotated text calls, so the
                // centring offset moves to the other axis.
                switch (GameState.screenSize) {
                    case 0:
                        TextRenderer.drawLeft(
                            GameState.mainMenu.getString(0x66),
                            GameState.screenWidth / 2 - TextRenderer.measureText(GameState.mainMenu.getString(0x66)) / 2,
                            GameState.screenHeight / 2
                        );
                        break;

                    case 1:
                        TextRenderer.drawCenter(
                            GameState.mainMenu.getString(0x66),
                            GameState.screenWidth / 2,
                            GameState.screenHeight / 2 - TextRenderer.measureText(GameState.mainMenu.getString(0x66)) / 2
                        );
                        break;

                    case 2:
                        TextRenderer.drawRight(
                            GameState.mainMenu.getString(0x66),
                            GameState.screenWidth / 2,
                            GameState.screenHeight / 2 + TextRenderer.measureText(GameState.mainMenu.getString(0x66)) / 2
                        );
                        break;
                }
                race.hintTimer -= race.frameDeltaMillis;
                if ((race.inputKeys & 0x100) != 0 && race.hintTimer < 0L) {
                    race.hintTimer = 1000L;
                    race.stopped = true;
                    race.pausePending = false;
                }
                return;
            }
            // Until the countdown drops below zero, or while stopped, only the cameras move; race
            // time and physics stand still.
            if (stopped || countdownMillis >= 0L) {
                overheadCamera.update();
                topCamera.update();
            } else {
                // Race time grows only until the lap timer reports the finish. The checkpoint
                // check uses the position from the previous frame.
                if (!racer.isFinished()) {
                    elapsedMillis += frameDeltaMillis;
                    racer.recordCheckpoint(playerPosition.x, playerPosition.z, elapsedMillis);
                }
                if (phase == 0) {
                    // Fixed 50 ms simulation steps; the leftover time carries over to the next frame
                    int steps = Math.min(Math.max((int) (frameDeltaMillis + lapTimeMillis) / 50, 0), 7);
                    // This keeps the unused remainder for the next frame. When the cap drops
                    // steps, the remainder grows by what they leave and is spent on later frames.
                    lapTimeMillis += frameDeltaMillis - steps * 50;
                    // The cooldown drops once per frame by the whole frame time, not once per
                    // step. So after a shift, no later step in the same frame can shift again.
                    wrongWayCounter = (int) (wrongWayCounter - frameDeltaMillis);
                    for (int step = 0; step < steps; step++) {
                        // Input applies only until the finish; after that the car still steps,
                        // with no input.
                        if (!racer.isFinished()) {
                            // Set at the start of every step and cleared below by the
                            // auto-throttle mode or whenever the throttle is applied.
                            Car.attachmentVisible = true;
                            // Left and right are checked separately, so both can act in one step;
                            // in map mode they also slide the Hud.
                            if ((inputKeys & GameState.keyLeft) != 0) {
                                CarLoader.car.steerLeft();
                                if (mapMode) {
                                    Hud.slideLeft();
                                }
                            }
                            if ((inputKeys & GameState.keyRight) != 0) {
                                CarLoader.car.steerRight();
                                if (mapMode) {
                                    Hud.slideRight();
                                }
                            }
                            // With autoThrottle the car accelerates by itself and the keys shift gears, so
                            // attachmentVisible is cleared as for the throttle key.
                            if (Car.autoThrottle) {
                                // Each shift sets a 100 ms cooldown, so holding a key shifts at
                                // most once per 100 ms of frame time.
                                if (((inputKeys & GameState.keyUp) != 0
                                    || (inputKeys & GameState.keyUpAlt) != 0) && wrongWayCounter < 0) {
                                    CarLoader.car.shiftUp();
                                    wrongWayCounter = 100;
                                }
                                if (((inputKeys & GameState.keyDown) != 0
                                    || (inputKeys & GameState.keyDownAlt) != 0) && wrongWayCounter < 0) {
                                    CarLoader.car.shiftDown();
                                    wrongWayCounter = 100;
                                }
                                Car.attachmentVisible = false;
                            } else if (Car.manualGears) {
                                if ((inputKeys & GameState.keyUp) != 0 && wrongWayCounter < 0) {
                                    CarLoader.car.shiftUp();
                                    wrongWayCounter = 100;
                                }
                                if ((inputKeys & GameState.keyDown) != 0 && wrongWayCounter < 0) {
                                    CarLoader.car.shiftDown();
                                    wrongWayCounter = 100;
                                }
                                if ((inputKeys & GameState.keyGas) != 0
                                    || (inputKeys & GameState.keyUpAlt) != 0) {
                                    CarLoader.car.accelerate();
                                    Car.attachmentVisible = false;
                                }
                            } else {
                                if ((inputKeys & GameState.keyUp) != 0
                                    || (inputKeys & GameState.keyGas) != 0
                                    || (inputKeys & GameState.keyUpAlt) != 0) {
                                    if (wrongWayCounter < 0) {
                                        CarLoader.car.accelerate();
                                        Car.attachmentVisible = false;
                                    }
                                } else if (((inputKeys & GameState.keyDown) != 0
                                    || (inputKeys & GameState.keyBrake) != 0
                                    || (inputKeys & GameState.keyDownAlt) != 0) && wrongWayCounter < 0) {
                                    CarLoader.car.brake();
                                }
                            }
                        }
                        // The display gets the rpm from before this step's car update.
                        minimap.setValue(CarLoader.car.getRpm());
                        // The car update runs before the handler step, and both use the fixed 50
                        // ms.
                        CarLoader.car.update(50L);
                        tracker.step(50L);
                        overheadCamera.update();
                        topCamera.update();
                        // Wheel effects are simulated only at effectsDetail level 2. The same check
                        // limits their rendering.
                        if (GameState.effectsDetail == 2) {
                            // Effects spawn along the movement since the last speed sample, and
                            // only while the skidding flag is set.
                            if (skidding) {
                                int dx = playerPosition.x - lastX;
                                int dz = playerPosition.z - lastZ;
                                leftWheelEffect.spawn(dx, dz);
                                rightWheelEffect.spawn(dx, dz);
                            }
                            leftWheelEffect.update();
                            rightWheelEffect.update();
                        }
                        // After the finish, each step still records a frame, stamped with the
                        // finish time that no longer grows. lastPlayTime is set from it before
                        // recording, and pending is cleared after.
                        if (racer.isFinished()) {
                            Car.onFinished();
                            ReplayPlayer player = replayPlayers[0];
                            float[] frame = CarLoader.car.getMatrix(matrixBuffer);
                            long elapsed = elapsedMillis;
                            int posZ = CarLoader.car.getSteerAngle();
                            int posX = CarLoader.car.getSpin();
                            boolean skid = skidding;
                            int marker = LapTimer.getProgress();
                            boolean skidNow = skid;
                            int px = posX;
                            int pz = posZ;
                            long time = elapsed;
                            float[] frame1 = frame;
                            ReplayPlayer player1 = player;
                            player1.lastPlayTime = time - player1.startTime;
                            player1.record(frame1, time, pz, px, skidNow, marker);
                            player1.pending = 0L;
                        } else {
                            // While racing, each 50 ms step records the car matrix at the current
                            // race time, along with steering, spin, skid flag and lap progress;
                            // phase 1 plays these back.
                            replayPlayers[0].record(
                                CarLoader.car.getMatrix(matrixBuffer),
                                elapsedMillis,
                                CarLoader.car.getSteerAngle(),
                                CarLoader.car.getSpin(),
                                skidding,
                                LapTimer.getProgress()
                            );
                        }
                    }
                    // Level animation runs once per frame with the whole frame time, not once per
                    // step.
                    LevelLoader.update(frameDeltaMillis);
                    // Rewritten on every frame after the finish, but elapsedMillis no longer
                    // changes by then, so the stored value stays the final time.
                    if (racer.isFinished() && GameState.stage > 2) {
                        // In a three-race series (stage > 2), each finished race's time is
                        // stored so the set can be checked against the summed targets.
                        GameState.timerValues[GameState.track] = elapsedMillis;
                    }
                } else if (phase == 1) {
                    // Phase 1 replays the recorded run: effects and level update each frame, and
                    // the car body takes its pose from the replay at replayElapsed.
                    leftWheelEffect.update();
                    rightWheelEffect.update();
                    LevelLoader.update(frameDeltaMillis);
                    RaceScene race1 = this;
                    // Interpolation writes into the shared buffer, and the result replaces the
                    // field.
                    race1.matrixBuffer = race1.replayPlayers[0].interpolate(race1.matrixBuffer, race1.replayElapsed);
                    // When element 10 comes back as -10000, the body keeps its current transform
                    // for this frame.
                    if (race1.matrixBuffer[10] != -10000F) {
                        // The first nine floats are the rotation, scaled by 4096 because
                        // AffineTrans stores 1.0 as 4096; for example, 0.5 becomes 2048. Floats 0
                        // to 2 fill the first column (m00, m10, m20), and so on.
                        race1.carTransform.m00 = (int) (race1.matrixBuffer[0] * 4096F);
                        race1.carTransform.m10 = (int) (race1.matrixBuffer[1] * 4096F);
                        race1.carTransform.m20 = (int) (race1.matrixBuffer[2] * 4096F);
                        race1.carTransform.m01 = (int) (race1.matrixBuffer[3] * 4096F);
                        race1.carTransform.m11 = (int) (race1.matrixBuffer[4] * 4096F);
                        race1.carTransform.m21 = (int) (race1.matrixBuffer[5] * 4096F);
                        race1.carTransform.m02 = (int) (race1.matrixBuffer[6] * 4096F);
                        race1.carTransform.m12 = (int) (race1.matrixBuffer[7] * 4096F);
                        race1.carTransform.m22 = (int) (race1.matrixBuffer[8] * 4096F);
                        // Floats 9 to 11 are the translation and are copied unscaled.
                        race1.carTransform.m03 = (int) race1.matrixBuffer[9];
                        race1.carTransform.m13 = (int) race1.matrixBuffer[10];
                        race1.carTransform.m23 = (int) race1.matrixBuffer[11];
                        CarLoader.bodySprite.setTransform(race1.carTransform);
                    }
                    // Recorded steering and gear drive the wheel and part animation, since the car
                    // is not simulated here.
                    float steer = race1.replayPlayers[0].getSteer();
                    int gear = race1.replayPlayers[0].getGear();
                    race1.skidding = race1.replayPlayers[0].isSkidding();
                    CarLoader.car.updateParts(50L, gear);
                    CarLoader.car.rollWheels(steer);
                    race1.playerPosition = CarLoader.bodySprite.getPosition(race1.playerPosition);
                    // The replay views the car through the level camera for the car's current x
                    // and z.
                    race1.currentCamera = LevelLoader.getCameraAt(race1.playerPosition.x, race1.playerPosition.z);
                    race1.currentCamera.update();
                    race1.replayElapsed += race1.frameDeltaMillis;
                    // The replay loops: once playback time passes the final race time, it goes
                    // back to zero and the player restarts.
                    if (race1.replayElapsed > race1.elapsedMillis) {
                        race1.replayElapsed = 0L;
                        race1.replayPlayers[0].restart();
                    }
                    // Phase 1 updates the spawn base itself each frame, because speed sampling
                    // runs only in phase 0.
                    if (skidding) {
                        int dx = playerPosition.x - lastX;
                        int dz = playerPosition.z - lastZ;
                        leftWheelEffect.spawn(dx, dz);
                        rightWheelEffect.spawn(dx, dz);
                        lastX = playerPosition.x;
                        lastZ = playerPosition.z;
                    }
                }
            }
            // The debounce drops by the frame time each frame; it is negative once a second has
            // passed since the last accepted key.
            hintTimer -= frameDeltaMillis;
            // The 0x20000 key ends the race on the lap timer at once.
            if ((inputKeys & 0x20000) != 0 && hintTimer < 0L) {
                hintTimer = 1000L;
                racer.finish();
            }
            // These are the same conditions that draw the sms icon further down; the key opens the
            // settings form with 5.
            if ((inputKeys & 0x2000) != 0 && hintTimer < 0L && racer.isFinished() && phase > 0
                && GameState.hintsEnabled && GameState.stage < 3) {
                hintTimer = 1000L;
                raceState.configure(5);
            }
            // The 0x4000 key stops the race and opens the menu, but only if it is not stopped
            // already.
            if ((inputKeys & 0x4000) != 0 && hintTimer < 0L) {
                hintTimer = 1000L;
                if (!stopped) {
                    stopped = true;
                    menuVisible = true;
                }
            }
            // The 0x100 key is the confirm key: it leaves the start screen, then walks through the
            // phases after the finish.
            if ((inputKeys & 0x100) != 0 && hintTimer < 0L) {
                // The first press only ends the start screen, which lets the countdown run; it
                // does nothing while stopped.
                if (firstStart && !stopped) {
                    firstStart = false;
                    hintTimer = 1000L;
                } else if (racer.isFinished() && !menuVisible) {
                    // Outside the replay, a series end in stage above 2 walks phase 0 to 2 to 3 to
                    // 4 and then into the replay. Any other race goes straight to the replay, on
                    // topCamera with map mode off.
                    if (phase != 1) {
                        if (GameState.stage > 2) {
                            // Every third level ends a series. There, the three race times are
                            // compared with the summed target lengths, and the result raises
                            // unlockedTrack.
                            if ((GameState.track + 1) % 3 == 0) {
                                if (phase == 0) {
                                    if (GameState.timerValues[GameState.track]
                                        + GameState.timerValues[GameState.track - 1]
                                        + GameState.timerValues[GameState.track - 2]
                                        <= GameState.trackLengths[GameState.track]
                                            + GameState.trackLengths[GameState.track - 1]
                                            + GameState.trackLengths[GameState.track - 2]) {
                                        // unlockedTrack only grows, so an earlier unlock is never
                                        // lost.
                                        GameState.unlockedTrack = (short) Math.max(GameState.unlockedTrack, GameState.track + 3);
                                    }
                                    phase = 2;
                                } else if (phase == 2) {
                                    phase = 3;
                                } else if (phase == 3) {
                                    phase = 4;
                                } else {
                                    // After phase 4 the series end also falls through to the
                                    // replay.
                                    replayPlayers[0].restart();
                                    phase = 1;
                                    mapMode = false;
                                    currentCamera = topCamera;
                                }
                            } else {
                                replayPlayers[0].restart();
                                phase = 1;
                                mapMode = false;
                                currentCamera = topCamera;
                            }
                        } else {
                            replayPlayers[0].restart();
                            phase = 1;
                            mapMode = false;
                            currentCamera = topCamera;
                        }
                    } else if (GameState.track == 11) {
                        if (GameState.lapTimes[GameState.track] == 0L
                            || GameState.lapTimes[GameState.track] > elapsedMillis) {
                            GameState.lapTimes[GameState.track] = elapsedMillis;
                        }
                        GameState.drawBackground();
                        GameState.screenManager.setScreen(GameState.scenes[1]);
                    } else {
                        if (GameState.lapTimes[GameState.track] == 0L
                            || GameState.lapTimes[GameState.track] > elapsedMillis) {
                            GameState.lapTimes[GameState.track] = elapsedMillis;
                        }
                        // Outside a series, the game returns to scenes[1]. In a series, the track
                        // moves on by one; scenes[6] follows until the last track of the stage's
                        // series has been raced.
                        if (GameState.stage < 3) {
                            GameState.drawBackground();
                            GameState.screenManager.setScreen(GameState.scenes[1]);
                        } else {
                            GameState.track++;
                            GameState.drawBackground();
                            // Example: with stage 4, the series ends after (4-2)*3 = 6
                            // levels.
                            if (GameState.track >= (GameState.stage - 2) * 3) {
                                GameState.screenManager.setScreen(GameState.scenes[1]);
                            } else {
                                GameState.screenManager.setScreen(GameState.scenes[6]);
                            }
                        }
                    }
                    // The debounce resets and the frame ends, so nothing else is drawn after a
                    // phase or screen change.
                    hintTimer = 1000L;
                    return;
                }
            }
            // With the menu open, the down key calls drawCurrent and the up key calls
            // enterCurrent, each under the same debounce.
            if (menuVisible) {
                if ((inputKeys & GameState.keyDown) != 0 && hintTimer < 0L) {
                    menuStack.drawCurrent();
                    hintTimer = 1000L;
                }
                if ((inputKeys & GameState.keyUp) != 0 && hintTimer < 0L) {
                    menuStack.enterCurrent();
                    hintTimer = 1000L;
                }
            }
            // Map mode toggles only while driving; each toggle also switches the camera.
            if ((inputKeys & 0x8000) != 0 && hintTimer < 0L && phase == 0) {
                hintTimer = 1000L;
                mapMode = !mapMode;
                if (mapMode) {
                    currentCamera = overheadCamera;
                } else {
                    currentCamera = topCamera;
                }
            }
            RaceScene race = this;
            // In map mode the overhead camera copies the car body's transform every frame.
            if (mapMode && race.phase == 0) {
                ((CockpitCamera) race.overheadCamera).follow(CarLoader.bodySprite.getTransform());
            }
            race.playerPosition = CarLoader.bodySprite.getPosition(race.playerPosition);
            // Every fifth frame in phase 0 computes the speed as the distance since the last
            // sample over the time gathered. The counter starts at 0, so the first frame samples
            // at once. Example: 30 on x and 40 on z over 250 ms gives 50 / 250 = 0.2.
            if (race.phase == 0) {
                race.speedSampleTime = (int) (race.speedSampleTime + race.frameDeltaMillis);
                race.speedSampleCounter--;
                if (race.speedSampleCounter < 0) {
                    race.speedSampleCounter = 4;
                    // lastX and lastZ still hold the old position; subtracting the new one gives
                    // the movement, and squaring drops its sign.
                    race.lastX -= race.playerPosition.x;
                    race.lastZ -= race.playerPosition.z;
                    race.averageSpeed = (float) Math.sqrt(
                        (float) (race.lastX * race.lastX + race.lastZ * race.lastZ)
                    ) / race.speedSampleTime;
                    race.lastX = race.playerPosition.x;
                    race.lastZ = race.playerPosition.z;
                    race.speedSampleTime = 0;
                }
                // Above 0.1 per millisecond the skidding flag is set, so 0.2 from the example sets
                // it.
                if (race.averageSpeed > 0.1F) {
                    race.skidding = true;
                } else {
                    race.skidding = false;
                }
            }
            // The level is drawn and flushed before the car, effects and track quads. An exception
            // anywhere in here ends the 3D drawing for this frame, and the 2D overlay below still
            // draws.
            try {
                GameState.graphics3D.bind(GameState.graphics);
                LevelLoader.render(race.currentCamera, GameState.graphics3D, GameState.effect3D);
                GameState.graphics3D.flush();
                // Map mode draws the Hud in place of the car, its effects and the track quads.
                if (!race.mapMode) {
                    CarLoader.car.render(race.currentCamera, GameState.graphics3D, GameState.effect3D);
                    // Effects render only for difficulty other than 0 with effects detail 2; the
                    // same detail check gates their simulation.
                    if (LevelLoader.difficulty != 0 && GameState.effectsDetail == 2) {
                        race.leftWheelEffect.render(race.currentCamera, GameState.graphics3D, GameState.effect3D);
                        race.rightWheelEffect.render(race.currentCamera, GameState.graphics3D, GameState.effect3D);
                    }
                    race.trackRenderer.render(race.currentCamera, GameState.graphics3D, GameState.effect3D);
                    GameState.graphics3D.flush();
                } else {
                    Hud.draw();
                    GameState.graphics3D.flush();
                }
                GameState.graphics3D.release(GameState.graphics);
            } catch (Exception exception) { }
            RaceScene race2;
            Image image;
            // Phase 0 shows the result list after the finish. Before that, once the start screen
            // is left, it shows the time, speed, gear and sector bar.
            if ((race2 = this).phase == 0) {
                if (racer.isFinished()) {
                    TimeDisplay.drawResultList(racer.getLapTimes(), racer.getSectorStates(), elapsedMillis);
                } else if (!firstStart) {
                    TimeDisplay.drawTime(elapsedMillis);
                    // Each of the three time parts is written as two digits: parts 1, 5 and 42
                    // give 01:05:42.
                    String timeText = (new StringBuffer())
                        .append("")
                        .append(TimeDisplay.timeParts[0] / 10)
                        .append("")
                        .append(TimeDisplay.timeParts[0] % 10)
                        .append(":")
                        .append(TimeDisplay.timeParts[1] / 10)
                        .append("")
                        .append(TimeDisplay.timeParts[1] % 10)
                        .append(":")
                        .append(TimeDisplay.timeParts[2] / 10)
                        .append("")
                        .append(TimeDisplay.timeParts[2] % 10)
                        .toString();
                    TextRenderer.selectLine(3);
                    switch (GameState.screenSize) {
                        case 0:
                            TextRenderer.drawLeft(timeText, GameState.screenWidth - 50, 10);
                            break;

                        case 1:
                            TextRenderer.drawCenter(timeText, GameState.screenWidth - 20, GameState.screenHeight - 54);
                            break;

                        case 2:
                            TextRenderer.drawRight(timeText, 10, 54);
                            break;
                    }
                    // Exponential smoothing that moves a quarter of the way to the new speed each
                    // frame: from 0 toward 0.2 it goes 0.05, then 0.0875.
                    race2.displaySpeed = race2.averageSpeed
                        + (race2.displaySpeed - race2.averageSpeed) * 0.75F;
                    race2.minimap.draw(GameState.graphics);
                    // The shown speed is the smoothed speed times 60, so 0.2 is shown as 12; the
                    // gear comes straight from the car.
                    TimeDisplay.drawCounter(
                        (int) (race2.displaySpeed * 60F),
                        CarLoader.car.getGear()
                    );
                    // The sector bar is 64 pixels split evenly over the sectors with integer
                    // division. With 4 sectors each part is 16 wide and sector 2 starts 32 in;
                    // with 5 each is 12, so the bar covers 60. Each part is coloured by its sector
                    // state, and the progress marker sits inside the same 64-pixel span.
                    for (int index = 0; index < race2.racer.getSectorStates().length; index++) {
                        switch (race2.racer.getSectorStates()[index]) {
                            case 0:
                                GameState.graphics.setColor(8947848);
                                break;

                            case 1:
                                GameState.graphics.setColor(5880294);
                                break;

                            case 2:
                                GameState.graphics.setColor(16057615);
                                break;
                        }
                        switch (GameState.screenSize) {
                            case 0:
                                GameState.graphics.fillRect(
                                    GameState.screenWidth - 70 + index * (64 / race2.racer.getSectorStates().length),
                                    25,
                                    64 / race2.racer.getSectorStates().length,
                                    4
                                );
                                GameState.graphics.setColor(0);
                                GameState.graphics.drawRect(
                                    GameState.screenWidth - 70 + index * (64 / race2.racer.getSectorStates().length),
                                    25,
                                    64 / race2.racer.getSectorStates().length,
                                    4
                                );
                                GameState.graphics.setColor(16711680);
                                GameState.graphics.fillRect(GameState.screenWidth - 70 + LapTimer.getProgress(), 25, 4, 4);
                                break;

                            case 1:
                                GameState.graphics.fillRect(
                                    GameState.screenWidth - 29,
                                    GameState.screenHeight - 70 + index * (64 / race2.racer.getSectorStates().length),
                                    4,
                                    64 / race2.racer.getSectorStates().length
                                );
                                GameState.graphics.setColor(0);
                                GameState.graphics.drawRect(
                                    GameState.screenWidth - 29,
                                    GameState.screenHeight - 70 + index * (64 / race2.racer.getSectorStates().length),
                                    4,
                                    64 / race2.racer.getSectorStates().length
                                );
                                GameState.graphics.setColor(16711680);
                                GameState.graphics.fillRect(
                                    GameState.screenWidth - 29,
                                    GameState.screenHeight - 70 + LapTimer.getProgress(),
                                    4,
                                    4
                                );
                                break;

                            // This orientation builds the bar upward from 70: sector i spans
                            // 70-(i+1)*w to 70-i*w, and the marker sits at 70 minus the progress.
                            case 2:
                                GameState.graphics.fillRect(
                                    25,
                                    70 - (index + 1) * (64 / race2.racer.getSectorStates().length),
                                    4,
                                    64 / race2.racer.getSectorStates().length
                                );
                                GameState.graphics.setColor(0);
                                GameState.graphics.drawRect(
                                    25,
                                    70 - (index + 1) * (64 / race2.racer.getSectorStates().length),
                                    4,
                                    64 / race2.racer.getSectorStates().length
                                );
                                GameState.graphics.setColor(16711680);
                                GameState.graphics.fillRect(25, 70 - LapTimer.getProgress(), 4, 4);
                                break;
                        }
                    }

                }
            } else if (race2.phase == 2) {
                // Phase 2 shows the results screen until the next confirm.
                TimeDisplay.drawResultsScreen();
            } else if (race2.phase == 3) {
                // Phase 3 repeats the series check. A pass shows button A; a fail jumps to phase 4
                // and shows button C. Phases 3 and 4 are reached only at a series end, so track is
                // at least 2 and the indexes back to track-2 are valid.
                if (GameState.timerValues[GameState.track]
                    + GameState.timerValues[GameState.track - 1]
                    + GameState.timerValues[GameState.track - 2]
                    <= GameState.trackLengths[GameState.track]
                        + GameState.trackLengths[GameState.track - 1]
                        + GameState.trackLengths[GameState.track - 2]) {
                    hudButtonA.updateChildren();
                } else {
                    race2.phase = 4;
                    hudButtonC.updateChildren();
                }
            } else if (race2.phase == 4) {
                // Phase 4 shows button B for a passed series and button C for a failed one.
                if (GameState.timerValues[GameState.track]
                    + GameState.timerValues[GameState.track - 1]
                    + GameState.timerValues[GameState.track - 2]
                    <= GameState.trackLengths[GameState.track]
                        + GameState.trackLengths[GameState.track - 1]
                        + GameState.trackLengths[GameState.track - 2]) {
                    hudButtonB.updateChildren();
                } else {
                    hudButtonC.updateChildren();
                }
            } else {
                // The remaining phase, the replay, blinks the replay image. The timer is hidden
                // while positive, shown below 0, and reset to 500 below -500, so each half lasts
                // about 500 ms.
                if (race2.wrongWayTimer < 0L) {
                    TextRenderer.selectLine(1);
                    switch (GameState.screenSize) {
                        case 0:
                            // drawRegion transform 5 is Sprite.TRANS_ROT90 and 6 is TRANS_ROT270,
                            // so the image's width and height swap in the position math for screen
                            // sizes 1 and 2.
                            GameState.graphics.drawImage(
                                race2.replayImage,
                                GameState.screenWidth - race2.replayImage.getWidth() - 10,
                                10,
                                0
                            );
                            break;

                        case 1:
                            GameState.graphics.drawRegion(
                                race2.replayImage,
                                0,
                                0,
                                race2.replayImage.getWidth(),
                                race2.replayImage.getHeight(),
                                5,
                                GameState.screenWidth - race2.replayImage.getHeight() - 10,
                                GameState.screenHeight - race2.replayImage.getWidth() - 10,
                                0
                            );
                            break;

                        case 2:
                            GameState.graphics.drawRegion(
                                race2.replayImage,
                                0,
                                0,
                                race2.replayImage.getWidth(),
                                race2.replayImage.getHeight(),
                                6,
                                10,
                                10,
                                0
                            );
                            break;
                    }
                }
                if (race2.wrongWayTimer < -500L) {
                    race2.wrongWayTimer = 500L;
                }
                race2.wrongWayTimer -= race2.frameDeltaMillis;
            }
            // The countdown runs after the start screen and pauses while stopped. Each 1000 ms
            // band shows one image and plays its clip once: above 3000 image 3, above 2000 image
            // 2, above 1000 image 1, above 0 the go image. For example, 2500 shows image 2.
            if (!race2.firstStart) {
                if (!race2.stopped) {
                    race2.countdownMillis -= race2.frameDeltaMillis;
                }
                if (race2.countdownMillis > 3000L) {
                    if (!race2.voicePlayed[0] && GameState.soundEnabled) {
                        race2.voicePlayed[0] = true;
                        GameState.renderer.playAmr("/content/sound/3.amr");
                    }
                    switch (GameState.screenSize) {
                        case 0:
                            GameState.graphics.drawImage(
                                race2.countdownImages[3],
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[3].getWidth() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[3].getHeight() >> 1),
                                0
                            );
                            break;

                        case 1:
                            GameState.graphics.drawRegion(
                                race2.countdownImages[3],
                                0,
                                0,
                                race2.countdownImages[3].getWidth(),
                                race2.countdownImages[3].getHeight(),
                                5,
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[3].getHeight() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[3].getWidth() >> 1),
                                0
                            );
                            break;

                        case 2:
                            GameState.graphics.drawRegion(
                                race2.countdownImages[3],
                                0,
                                0,
                                race2.countdownImages[3].getWidth(),
                                race2.countdownImages[3].getHeight(),
                                6,
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[3].getHeight() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[3].getWidth() >> 1),
                                0
                            );
                            break;
                    }
                } else if (race2.countdownMillis > 2000L) {
                    if (!race2.voicePlayed[1] && GameState.soundEnabled) {
                        race2.voicePlayed[1] = true;
                        GameState.renderer.playAmr("/content/sound/2.amr");
                    }
                    switch (GameState.screenSize) {
                        case 0:
                            GameState.graphics.drawImage(
                                race2.countdownImages[2],
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[2].getWidth() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[2].getHeight() >> 1),
                                0
                            );
                            break;

                        case 1:
                            GameState.graphics.drawRegion(
                                race2.countdownImages[2],
                                0,
                                0,
                                race2.countdownImages[2].getWidth(),
                                race2.countdownImages[2].getHeight(),
                                5,
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[2].getHeight() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[2].getWidth() >> 1),
                                0
                            );
                            break;

                        case 2:
                            GameState.graphics.drawRegion(
                                race2.countdownImages[2],
                                0,
                                0,
                                race2.countdownImages[2].getWidth(),
                                race2.countdownImages[2].getHeight(),
                                6,
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[2].getHeight() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[2].getWidth() >> 1),
                                0
                            );
                            break;
                    }
                } else if (race2.countdownMillis > 1000L) {
                    if (!race2.voicePlayed[2] && GameState.soundEnabled) {
                        race2.voicePlayed[2] = true;
                        GameState.renderer.playAmr("/content/sound/1.amr");
                    }
                    switch (GameState.screenSize) {
                        case 0:
                            GameState.graphics.drawImage(
                                race2.countdownImages[1],
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[1].getWidth() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[1].getHeight() >> 1),
                                0
                            );
                            break;

                        case 1:
                            GameState.graphics.drawRegion(
                                race2.countdownImages[1],
                                0,
                                0,
                                race2.countdownImages[1].getWidth(),
                                race2.countdownImages[1].getHeight(),
                                5,
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[1].getHeight() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[1].getWidth() >> 1),
                                0
                            );
                            break;

                        case 2:
                            GameState.graphics.drawRegion(
                                race2.countdownImages[1],
                                0,
                                0,
                                race2.countdownImages[1].getWidth(),
                                race2.countdownImages[1].getHeight(),
                                6,
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[1].getHeight() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[1].getWidth() >> 1),
                                0
                            );
                            break;
                    }
                } else if (race2.countdownMillis > 0L) {
                    if (!race2.voicePlayed[3] && GameState.soundEnabled) {
                        race2.voicePlayed[3] = true;
                        GameState.renderer.playAmr("/content/sound/los.amr");
                    }
                    switch (GameState.screenSize) {
                        case 0:
                            GameState.graphics.drawImage(
                                race2.countdownImages[0],
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[0].getWidth() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[0].getHeight() >> 1),
                                0
                            );
                            break;

                        case 1:
                            GameState.graphics.drawRegion(
                                race2.countdownImages[0],
                                0,
                                0,
                                race2.countdownImages[0].getWidth(),
                                race2.countdownImages[0].getHeight(),
                                5,
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[0].getHeight() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[0].getWidth() >> 1),
                                0
                            );
                            break;

                        case 2:
                            GameState.graphics.drawRegion(
                                race2.countdownImages[0],
                                0,
                                0,
                                race2.countdownImages[0].getWidth(),
                                race2.countdownImages[0].getHeight(),
                                6,
                                (GameState.screenWidth >> 1)
                                    - (race2.countdownImages[0].getHeight() >> 1),
                                (GameState.screenHeight >> 1)
                                    - (race2.countdownImages[0].getWidth() >> 1),
                                0
                            );
                            break;
                    }
                }
            }
            // Driving backwards before the finish blinks the wrong-way image. The timer drops
            // here, shows the image below 0 and resets to 400 below -400. This never shares a
            // frame with the record message, which needs a finished race.
            if (!CarLoader.car.isHeadingForward() && !race2.racer.isFinished()) {
                race2.wrongWayTimer -= race2.frameDeltaMillis;
                if (race2.wrongWayTimer < 0L) {
                    switch (GameState.screenSize) {
                        case 0:
                            GameState.graphics.drawImage(
                                race2.wrongWayImage,
                                (GameState.screenWidth >> 1)
                                    - (race2.wrongWayImage.getWidth() >> 1),
                                0,
                                0
                            );
                            break;

                        case 1:
                            GameState.graphics.drawRegion(
                                race2.wrongWayImage,
                                0,
                                0,
                                race2.wrongWayImage.getWidth(),
                                race2.wrongWayImage.getHeight(),
                                5,
                                GameState.screenWidth - race2.wrongWayImage.getHeight(),
                                (GameState.screenHeight >> 1)
                                    - (race2.wrongWayImage.getWidth() >> 1),
                                0
                            );
                            break;

                        case 2:
                            GameState.graphics.drawRegion(
                                race2.wrongWayImage,
                                0,
                                0,
                                race2.wrongWayImage.getWidth(),
                                race2.wrongWayImage.getHeight(),
                                6,
                                0,
                                (GameState.screenHeight >> 1)
                                    - (race2.wrongWayImage.getWidth() >> 1),
                                0
                            );
                            break;
                    }
                }
                if (race2.wrongWayTimer < -400L) {
                    race2.wrongWayTimer = 400L;
                }
            }
            // The play icon hints that the confirm key acts, at the start screen and after the
            // finish; the pause icon is always drawn.
            if (race2.racer.isFinished() || race2.firstStart) {
                ImageAligner.drawAligned(race2.playIcon, (short) 1);
            }
            ImageAligner.drawAligned(race2.pauseIcon, (short) 0);
            // After the finish in phase 0, the record message blinks when the time beats the
            // stored best (or none is stored) and is no more than trackLengths for the track. The
            // best is stored only on leaving the replay, so this compares with the previous best.
            if (race2.racer.isFinished() && race2.phase == 0) {
                race2.wrongWayTimer -= race2.frameDeltaMillis;
                if (race2.wrongWayTimer < 0L) {
                    if ((GameState.lapTimes[GameState.track] == 0L || GameState.lapTimes[GameState.track] > race2.elapsedMillis)
                        && GameState.trackLengths[GameState.track] >= race2.elapsedMillis) {
                        TextRenderer.selectLine(4);
                        switch (GameState.screenSize) {
                            case 0:
                                TextRenderer.drawLeft(
                                    GameState.mainMenu.getString(0x58),
                                    0,
                                    0
                                );
                                break;

                            case 1:
                                TextRenderer.drawCenter(
                                    GameState.mainMenu.getString(0x58),
                                    GameState.screenWidth - 10,
                                    0
                                );
                                break;

                            case 2:
                                TextRenderer.drawRight(
                                    GameState.mainMenu.getString(0x58),
                                    0,
                                    GameState.screenHeight - 10
                                );
                                break;
                        }
                    }
                }
                if (race2.wrongWayTimer < -500L) {
                    race2.wrongWayTimer = 500L;
                }
            }
            // The sms icon appears under the same conditions as its 0x2000 key; anchor 36 is
            // Graphics.BOTTOM | Graphics.LEFT.
            if (race2.racer.isFinished() && race2.phase > 0 && GameState.hintsEnabled
                && GameState.stage < 3) {
                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(
                            race2.smsIcon,
                            (GameState.screenWidth - 5) - race2.smsIcon.getWidth(),
                            GameState.screenHeight - 5,
                            36
                        );
                        break;

                    case 1:
                        GameState.graphics.drawRegion(
                            race2.smsIcon,
                            0,
                            0,
                            race2.smsIcon.getWidth(),
                            race2.smsIcon.getHeight(),
                            5,
                            (GameState.screenWidth - 5) - race2.smsIcon.getHeight(),
                            GameState.screenHeight - 5,
                            36
                        );
                        break;

                    case 2:
                        GameState.graphics.drawRegion(
                            race2.smsIcon,
                            0,
                            0,
                            race2.smsIcon.getWidth(),
                            race2.smsIcon.getHeight(),
                            6,
                            (GameState.screenWidth - 5) - race2.smsIcon.getHeight(),
                            GameState.screenHeight - 5,
                            36
                        );
                        break;
                }
            }
            // While racing forward, the level may supply a sign image for the car's position,
            // drawn near the top edge or the matching rotated edge.
            if (!race2.racer.isFinished() && CarLoader.car.isHeadingForward()
                && (image = LevelLoader.getSignAt(race2.playerPosition.x, race2.playerPosition.z)) != null) {
                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(
                            image,
                            (GameState.screenWidth >> 1) - (image.getWidth() >> 1),
                            ImageLoader.scaleY(20),
                            0
                        );
                        break;

                    case 1:
                        GameState.graphics.drawRegion(
                            image,
                            0,
                            0,
                            image.getWidth(),
                            image.getHeight(),
                            5,
                            GameState.screenWidth - image.getHeight() - ImageLoader.scaleX(20),
                            (GameState.screenHeight >> 1) - (image.getWidth() >> 1),
                            0
                        );
                        break;

                    case 2:
                        GameState.graphics.drawRegion(
                            image,
                            0,
                            0,
                            image.getWidth(),
                            image.getHeight(),
                            6,
                            ImageLoader.scaleX(20),
                            (GameState.screenHeight >> 1) - (image.getWidth() >> 1),
                            0
                        );
                        break;
                }
            }
            // The menu overlay draws the 3D quad first and then fills bars along two edges: 24
            // pixels on one, logo height plus 10 on the other, swapped to the sides in the rotated
            // layouts.
            if (race2.menuVisible) {
                try {
                    GameState.graphics3D.bind(GameState.graphics);
                    race2.hudText.draw(GameState.graphics3D, GameState.effect3D);
                    GameState.graphics3D.flush();
                    GameState.graphics3D.release(GameState.graphics);
                } catch (Exception exception1) { }
                GameState.graphics.setColor(0xffffff);
                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.fillRect(
                            0,
                            GameState.screenHeight - 24,
                            GameState.screenWidth,
                            24
                        );
                        GameState.graphics.fillRect(
                            0,
                            0,
                            GameState.screenWidth,
                            GameState.logoHeight + 10
                        );
                        break;

                    case 1:
                        GameState.graphics.fillRect(
                            GameState.screenWidth - GameState.logoHeight - 10,
                            0,
                            GameState.logoHeight + 10,
                            GameState.screenHeight
                        );
                        GameState.graphics.fillRect(
                            0,
                            0,
                            24,
                            GameState.screenHeight
                        );
                        break;

                    case 2:
                        GameState.graphics.fillRect(
                            0,
                            0,
                            GameState.logoHeight + 10,
                            GameState.screenHeight
                        );
                        GameState.graphics.fillRect(
                            GameState.screenWidth - 24,
                            0,
                            24,
                            GameState.screenHeight
                        );
                        break;
                }
                // The menu stack advances once per frame while visible.
                race2.menuStack.advance();
            }
            // The mask 0x2100 covers two key bits; either one backs out of the current menu
            // screen.
            if ((inputKeys & 0x2100) != 0 && menuVisible && hintTimer < 0L) {
                hintTimer = 1000L;
                menuStack.exitCurrent();
            }
        }
    }

    /**
     * Sets three flags so the next tick shows only the pause overlay, with the race frozen and the
     * menu flagged visible.
     */
    public final void onPause() {
        pausePending = true;
        stopped = true;
        menuVisible = true;
    }

    /**
     * Nothing restarts here; stopped stays set until clearStopped, and pausePending until the
     * confirm key on the overlay.
     */
    public final void onResume() {
    }

    /**
     * Clears stopped on the given race, so the countdown and simulation advance again; it always
     * returns false.
     */
    static boolean clearStopped(RaceScene race, boolean flag) {
        race.stopped = false;
        return false;
    }

    /**
     * Clears menuVisible on the given race, so the 0x100 key again moves phases and the overlay is
     * no longer drawn; it always returns false.
     */
    static boolean clearMenuVisible(RaceScene race, boolean flag) {
        race.menuVisible = false;
        return false;
    }

    /**
     * Gives static callers the race's lap timer.
     */
    static LapTimer getRacer(RaceScene race) {
        return race.racer;
    }

    /**
     * Gives static callers the race time, which is final once the race has finished.
     */
    static long getElapsedMillis(RaceScene race) {
        return race.elapsedMillis;
    }
}
