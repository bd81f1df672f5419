/*
 * Runs one networked race on a single screen. tick drives everything. While no level is loaded, it
 * either loads the track at once (mode 0) or waits until the link delivers the track index. It
 * then counts down for 4 s and steps car physics in fixed 50 ms slices. Each tick it reads the
 * peer's car matrix, finish flag and progress into a MatrixState, and sends this car's own state
 * back through the same DataBlock. onShow must run before tick, because it creates the link,
 * buttons and trackData. onHide tears the level down and clears active. Level, car and display
 * state live in the static LevelLoader, CarLoader and GameState.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

/**
 * The same instance can run several races: onShow resets the per-race counters and onHide drops
 * the level objects, so a field added here usually needs a reset in one and a release in the
 * other.
 */
public final class RaceScreen extends Screen {
    /**
     * Length of one simulation slice in milliseconds. The step loop also passes a literal 50 to
     * car.update and ticker.step, so changing this constant means changing those calls as well.
     */
    private static final int DELTA_T_MS = 50;
    /**
     * The countdown has four one-second phases: above 3000 shows 3, above 2000 shows 2, above 1000
     * shows 1, and above 0 shows go. Simulation starts only once countdownTimer drops below zero.
     */
    private static final long COUNTDOWN_DURATION_MS = 4000L;
    /**
     * Start value of raceTimer. After finishResult is decided, the simulation keeps running for
     * this long before raceState becomes 1 and the race view freezes.
     */
    private static final long FINISH_DELAY_MS = 3000L;
    /**
     * sampleCounter is reset to this value and sampled when it drops below zero, so speed is
     * recomputed every fifth tick (4, 3, 2, 1, 0, -1).
     */
    private static final int SPEED_SAMPLE_INTERVAL = 4;
    /**
     * Half period of the finish-message flash. The text shows while messageTimer is below 0 and is
     * reset to 500 once it passes -500, giving about 500 ms on and 500 ms off.
     */
    private static final long FLASH_INTERVAL_MS = 500L;
    /**
     * Half period of the wrong-way flash. It works like FLASH_INTERVAL_MS but with 400 ms.
     */
    private static final long WRONG_WAY_FLASH_MS = 400L;
    /**
     * smoothedSpeed is measured in world units per millisecond. Multiplying by this factor gives
     * the gauge value, so 0.2 units/ms reads 12.
     */
    private static final float SPEED_SCALE = 60.0F;
    /**
     * Menu music, restarted by onHide when sound is on and nothing is playing.
     */
    private static final String MID_SPEED_SPIRIT_MID = "/content/sound/speed_spirit.mid";
    private static final String SND_3_AMR = "/content/sound/3.amr";
    private static final String SND_2_AMR = "/content/sound/2.amr";
    private static final String SND_1_AMR = "/content/sound/1.amr";
    private static final String SND_LOS_AMR = "/content/sound/los.amr";
    /**
     * Stored at countdownImages index 0 ("go"); the images for 1, 2 and 3 go to indices 1 to 3.
     */
    private static final String IMG_COUNTDOWN_GO_PNG = "/content/interface/countdown_go.png";
    private static final String IMG_COUNTDOWN_1_PNG = "/content/interface/countdown1.png";
    private static final String IMG_COUNTDOWN_2_PNG = "/content/interface/countdown2.png";
    private static final String IMG_COUNTDOWN_3_PNG = "/content/interface/countdown3.png";
    private static final String IMG_SOFT_BACK_PNG = "/content/interface/soft_back.png";
    private static final String IMG_WRONGWAY_PNG = "/content/interface/wrongway.png";
    /**
     * The file name is the 0-based GameState.track plus one, so track 2 loads
     * "/content/level/3.wb1".
     */
    private static final String LEVEL_FILE_PATH = "/content/level/";
    private static final String LEVEL_FILE_EXT = ".wb1";

    /**
     * While true, the countdown is frozen and a link that is not loaded does not end the race. It
     * is cleared only when the link is loaded and restartPending is set.
     */
    private boolean waiting;
    /**
     * When true, the view uses chaseCamera and draws Hud instead of the car, effects and quad HUD.
     * The brake key toggles it, and the end of the race forces it off.
     */
    private boolean chaseMode;
    private Camera activeCamera;
    private Camera mainCamera;
    private Camera chaseCamera;
    /**
     * True from the end of loadLevel until onHide. While false, tick only waits for the track
     * choice.
     */
    private boolean active;
    private Visitor ticker;
    private long lastTime;
    private long prevTime;
    private long frameDelta;
    /**
     * Race time in ms passed to racer.recordCheckpoint. It grows only after the countdown and
     * stops once this car's racer reports finished.
     */
    private long elapsedTime;
    /**
     * Milliseconds not yet spent on 50 ms slices. When a frame is clamped to 7 slices, the excess
     * stays here for later frames.
     */
    private long accumulator;
    private long raceTimer;
    private LapTimer racer;
    private Vector3D position;
    private Image[] countdownImages;
    private long countdownTimer;
    /**
     * Shared by the finish-message flash and the wrong-way flash. When both are active, it is
     * decremented twice in one tick.
     */
    private long messageTimer;
    private Image softBackImage;
    private Image wrongWayImage;
    /**
     * Milliseconds until the back key or the view toggle is accepted again. It is set to 1000 on
     * use, so a held key acts at most once per second.
     */
    private long cooldown;
    /**
     * Distance covered since the previous sample divided by the milliseconds in between, in world
     * units per ms.
     */
    private float speed;
    private float smoothedSpeed;
    private int sampleCounter;
    /**
     * Milliseconds added up since the last speed sample; this is the divisor of speed.
     */
    private int sampleTicks;
    /**
     * Position at the last speed sample. During the sample it briefly holds the negated movement
     * before being replaced by the new position.
     */
    private int lastX;
    private int lastZ;
    private String levelName;
    private ParticleEffect leftPanel;
    private ParticleEffect rightPanel;
    /**
     * Set while speed exceeds 0.1. It lets the step loop spawn particles from the movement since
     * the last sample.
     */
    private boolean speedWarning;
    private TexturedQuadNode hud;
    private int backgroundColor;
    private DigitDisplay effects;
    /**
     * Millisecond gate for shifting and, in the automatic branch, for accelerating and braking.
     * Each action sets it to 100, and it falls by the frame delta once per frame, not once per
     * slice.
     */
    private int actionCooldown;
    /**
     * Reused each slice to turn the peer's float matrix into the fixed-point transform of the
     * ghost sprite.
     */
    private AffineTrans rotationTrans = null;
    /**
     * 0 while racing or counting down. 1 once the finish delay has run out, which stops
     * simulation, sending state and speed sampling.
     */
    private int raceState;
    /**
     * Read by onShow and tick. 0 picks the track locally and sends its index; any other value
     * waits for the index from the link.
     */
    int mode;
    /**
     * The link to the peer. getDataA supplies the peer's state packet, getDataB the track byte,
     * and setSource takes this car's packet.
     */
    private DataBlock inputSource;
    /**
     * When set and the link is loaded, the countdown is allowed to start. While it stays set, the
     * mode's button is drawn over the race.
     */
    boolean restartPending;
    /**
     * One object serves both directions. The step loop loads the peer packet into it, and later in
     * the same tick its fields are overwritten with this car's state and saved for sending.
     */
    private MatrixState trackData;
    private boolean peerFinished;
    /**
     * -1 while undecided. After that it is 0 or 1 and is never changed again for this race; 0
     * selects string 46 for the finish message, and 1 selects string 45.
     */
    private int finishResult;
    /**
     * The peer's progress value, used directly as a pixel offset along the 64-pixel progress bar.
     */
    private int progress;
    /**
     * One flag per countdown phase, so each countdown sound plays only once per race.
     */
    private boolean[] soundPlayed;
    private TextBox leftButton;
    private TextBox rightButton;
    private boolean paused = false;

    public RaceScreen() {
        leftButton = null;
        rightButton = null;
    }

    /**
     * Builds the loaded race: level file, car, lap timer, effects, cameras, physics handler and
     * HUD. It is called from tick while inactive, and after onShow has set up the link. The level
     * must load first, because LapTimer takes LevelLoader.checkpoints and the effects take level
     * textures. It ends by setting active, so the next tick simulates.
     */
    private void loadLevel() {
        LevelLoader.load(LEVEL_FILE_PATH + (GameState.track + 1) + LEVEL_FILE_EXT, false);
        GameState.applyDifficultySettings();
        CarLoader.loadCar(true);
        racer = new LapTimer(LevelLoader.checkpoints);

        // Difficulty picks the emitter type and the clear colour. 0 uses SparkEffect, while 1 and
        // 2 build identical ParticleSystem pairs and differ only in backgroundColor. Any other
        // value leaves both panels null.
        switch (LevelLoader.difficulty) {
            case 0:
                // The two emitters in each pair share all arguments except the x of the offset
                // vector, 20 for the left one and 136 for the right.
                leftPanel = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129,
                        159, 159, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                rightPanel = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129,
                        159, 159, new Vector3D(136, 20, 100),
                        CarLoader.bodySprite);
                backgroundColor = 11714230;
                break;
            case 1:
                leftPanel = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192,
                        159, 223, new Vector3D(20, 20, 100),
                        CarLoader.bodySprite);
                rightPanel = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192,
                        159, 223, new Vector3D(136, 20, 100),
                        CarLoader.bodySprite);
                backgroundColor = 11974306;
                break;
            case 2:
                leftPanel = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192,
                        159, 223, new Vector3D(20, 20, 100),
                        CarLoader.bodySprite);
                rightPanel = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192,
                        159, 223, new Vector3D(136, 20, 100),
                        CarLoader.bodySprite);
                backgroundColor = 15198186;
                break;
            default:
                break;
        }

        levelName = LevelLoader.levelName;
        levelName = levelName.toUpperCase();
        GameState.font.stringWidth(levelName);
        position = new Vector3D();
        Hud.load();
        // activeCamera and mainCamera start as the same ChaseCamera2.
        activeCamera = mainCamera = new ChaseCamera2(GameState.screenWidth, GameState.screenHeight);
        mainCamera.setPerspective(100, 8192, 768);
        ((ChaseCamera2) mainCamera).setTarget(CarLoader.bodySprite);
        Vector3D vEye = CarLoader.car.getPosition();
        // vEye2 is the same object as vEye, so the anchor eye receives the doubled z.
        Vector3D vEye2 = vEye;
        vEye.z <<= 1;
        ((ChaseCamera2) mainCamera).setAnchorEye(vEye2);
        Vector3D vAt = CarLoader.car.getPosition();
        // vAt2 aliases vAt, so the anchor target gets both changes. A car at (0, 0, 500) gives a
        // target of (0, 150, 300).
        Vector3D vAt2 = vAt;
        vAt.z -= 200;
        vAt2.y += 150;
        ((ChaseCamera2) mainCamera).setAnchorTarget(vAt2);
        // Elements 0 to 2 of startPose are the start x, y and z. The eye begins 1000 units off on
        // each axis.
        if (LevelLoader.startPose != null) {
            ((ChaseCamera2) mainCamera).setEye(((int) LevelLoader.startPose[0]) + 1000, ((int) LevelLoader.startPose[1]) + 1000,
                    ((int) LevelLoader.startPose[2]) + 1000);
        }
        Vector3D vAt3 = CarLoader.car.getPosition();
        Vector3D vAt4 = vAt3;
        vAt3.z += 100;
        vAt4.y += 100;
        // The cockpit camera is created with an offset 100 up and 100 along z from the car
        // position.
        chaseCamera = new CockpitCamera(GameState.screenWidth, GameState.screenHeight, vAt4);
        chaseCamera.setPerspective(100, 8192, 600);
        // The Visitor gets the level data as its solver and is set as the car's handler before its
        // bodies are reset.
        ticker = new Visitor();
        ticker.setSolver(LevelLoader.levelData);
        CarLoader.car.setHandler(ticker);
        ticker.resetBodies();

        if (LevelLoader.startPose != null) {
            // The car is lifted 50 units above the start point. The heading in degrees is mapped
            // to 4096 units per turn and negated, so 90 degrees becomes -1024.
            CarLoader.car.placeAt(((int) LevelLoader.startPose[0]),
                    ((int) LevelLoader.startPose[1]) + 50,
                    ((int) LevelLoader.startPose[2]),
                    -((int) ((LevelLoader.startPose[3] / 360.0F) * 4096.0F)));
        } else {
            // Fixed start position used when the level has no start pose.
            CarLoader.car.placeAt(7572, 400, 8358, 1024);
        }

        LevelLoader.attachCar(CarLoader.bodySprite, CarLoader.car);
        // The first speed sample measures from where the car starts.
        position = CarLoader.bodySprite.getPosition(position);
        lastX = position.x;
        lastZ = position.z;
        hud = new TexturedQuadNode(LevelLoader.getTextures()[0], CarLoader.bodySprite, LevelLoader.levelData);
        speedWarning = false;
        TimeDisplay.updateTimeParts();
        effects = new DigitDisplay(GameState.screenWidth, GameState.screenHeight);

        // Playing audio is stopped before the race; onHide restarts the menu music.
        if (GameState.renderer.isPlaying()) {
            GameState.renderer.stopAll();
        }

        rotationTrans = new AffineTrans();
        new Vector3D();
        // Both stamps are equal, so the first racing tick measures only the time since loading.
        lastTime = prevTime = System.currentTimeMillis();
        active = true;
    }

    /**
     * Resets all per-race state, loads the overlay images, and creates the buttons, the
     * MatrixState and the link. It does not load the level: active stays false, so the following
     * ticks call loadLevel.
     */
    @Override
    public void onShow() {
        inputSource = null;
        peerFinished = false;
        progress = 0;
        finishResult = -1;
        raceTimer = FINISH_DELAY_MS;
        countdownImages = new Image[4];

        // If one load throws, the images after it stay null and the screen goes on.
        try {
            countdownImages[0] = ImageLoader.loadEncryptedImage(IMG_COUNTDOWN_GO_PNG);
            countdownImages[1] = ImageLoader.loadEncryptedImage(IMG_COUNTDOWN_1_PNG);
            countdownImages[2] = ImageLoader.loadEncryptedImage(IMG_COUNTDOWN_2_PNG);
            countdownImages[3] = ImageLoader.loadEncryptedImage(IMG_COUNTDOWN_3_PNG);
            softBackImage = ImageLoader.loadEncryptedImage(IMG_SOFT_BACK_PNG);
            wrongWayImage = ImageLoader.loadEncryptedImage(IMG_WRONGWAY_PNG);
        } catch (Exception e) {
        }

        // leftButton is drawn in mode 0 while a restart is pending. rightButton is drawn in the
        // other mode and while waiting for the track byte.
        leftButton = new TextBox(GameState.graphics, GameState.mainMenu, 84, 10, 10,
                GameState.screenWidth / 2, GameState.screenWidth, GameState.screenHeight);
        rightButton = new TextBox(GameState.graphics, GameState.mainMenu, 83, 0, 0,
                0, GameState.screenWidth, GameState.screenHeight);
        leftButton.enter(null);
        rightButton.enter(null);
        trackData = new MatrixState();

        // In mode 0, a one-byte payload carries the track index, so track 2 sends byte 2. The
        // other side reads it back from getDataB()[0] in tick.
        if (mode == 0) {
            byte[] codeData = new byte[1];
            codeData[0] = (byte) GameState.track;
            inputSource = new BluetoothServer(codeData);
        } else {
            inputSource = new BluetoothLink();
        }

        raceState = 0;
        waiting = true;
        chaseMode = false;
        accumulator = 0L;
        elapsedTime = 0L;
        frameDelta = 0L;
        // These zeroes are overwritten by loadLevel with the start position before any speed is
        // sampled.
        lastX = 0;
        lastZ = 0;
        sampleTicks = 0;
        sampleCounter = 0;
        speed = 0.0F;
        smoothedSpeed = 0.0F;
        messageTimer = 0L;
        // Together with waiting = true, this keeps the race at 4 s before "3" until the link
        // allows a start.
        countdownTimer = COUNTDOWN_DURATION_MS;
        actionCooldown = 0;
        soundPlayed = new boolean[4];
    }

    /**
     * Releases the level, car, cameras and images, and restarts the menu music when sound is
     * enabled and nothing is playing. It also sets the link's ready flag if a link exists, then
     * clears active so isDone returns false.
     */
    @Override
    public void onHide() {
        CarLoader.unloadCar();
        LevelLoader.unload();
        leftButton = null;
        rightButton = null;
        chaseCamera = null;
        mainCamera = null;
        ticker = null;
        racer = null;
        position = null;
        countdownImages = null;
        Hud.release();
        leftPanel = null;
        rightPanel = null;
        speedWarning = false;
        effects = null;
        soundPlayed = null;
        wrongWayImage = null;

        if (!GameState.renderer.isPlaying() && GameState.soundEnabled) {
            GameState.renderer.playMidi(MID_SPEED_SPIRIT_MID);
        }

        effects = null;

        if (inputSource != null) {
            ((DataBlock) inputSource).ready = true;
        }

        trackData = null;
        rotationTrans = null;
        // The level objects were all dropped just above, so a collection now can reclaim their
        // memory before the next screen allocates.
        System.gc();
        active = false;
    }

    /**
     * Returns active, which is true from loadLevel until onHide.
     */
    @Override
    public boolean isDone() {
        return active;
    }

    /**
     * One frame. The steps run in order: timing, track wait, link check, finish decision,
     * fixed-step simulation, back and view keys, clearing, sending own state, speed sampling, 3D
     * rendering, then overlays (finish text, gauge, progress bar, countdown, wrong way, signs,
     * buttons). The key argument is a bit mask tested against the GameState key masks.
     */
    @Override
    public void tick(int key) {
        prevTime = lastTime;
        lastTime = System.currentTimeMillis();
        // The elapsed wall time since the previous tick drives every timer in this method.
        frameDelta = lastTime - prevTime;

        if (GameState.midlet.paused) {
            prevTime = lastTime;
        }

        // While inactive, the screen waits for the level choice. Mode 0 loads at once. The other
        // mode waits until the link delivers the level index in its first byte, which becomes
        // GameState.track.
        if (!active && !paused) {
            if (mode == 0) {
                loadLevel();
                return;
            }

            // getDataB stays null until the track byte has arrived.
            if (inputSource.getDataB() != null) {
                GameState.track = ((DataBlock) inputSource).getDataB()[0];
                loadLevel();
                return;
            }

            rightButton.updateChildren();
            ImageAligner.drawAligned(softBackImage, (short) 0);

            // Key bit 0x4000 leaves for scene 1 while waiting. cooldown must already be below
            // zero, and it falls by frameDelta on each waiting tick.
            if ((key & 0x4000) != 0 && cooldown < 0L) {
                cooldown = 1000L;
                GameState.drawBackground();
                GameState.screenManager.setScreen(GameState.scenes[1]);
                return;
            }

            cooldown -= frameDelta;
        }

        // Nothing is simulated or drawn while no level is loaded or the midlet is paused.
        if (!active || GameState.midlet.paused) {
            return;
        }

        // Once waiting is false, a link that reports not loaded ends the race: message 104 is
        // drawn and scene 1 is shown.
        if (waiting || ((DataBlock) inputSource).isLoaded()) {
            // proceed
        } else {
            GameState.drawMessage(GameState.mainMenu.getString(104));
            GameState.screenManager.setScreen(GameState.scenes[1]);
            return;
        }

        // Both conditions are needed to release the countdown; clearing restartPending also stops
        // the button overlay.
        if (((DataBlock) inputSource).isLoaded() && restartPending) {
            restartPending = false;
            waiting = false;
        }

        // If this car finishes first, the peer has not, so the result is 1. If both flags turn
        // true in the same tick, this first block sees peerFinished and picks 0.
        if (racer.isFinished() && finishResult == -1) {
            if (peerFinished) {
                finishResult = 0;
            } else {
                finishResult = 1;
            }
        }

        // If the peer finishes first while this car has not, the result is 0.
        if (peerFinished && finishResult == -1) {
            if (racer.isFinished()) {
                finishResult = 1;
            } else {
                finishResult = 0;
            }
        }

        // The race runs only after the countdown has gone below zero. Before that, only the
        // cameras are updated.
        if (countdownTimer < 0L) {
            if (!racer.isFinished()) {
                elapsedTime += frameDelta;
            }

            if (raceState != 0) {
                // race over
            } else {
                // fixed 50 ms simulation steps, at most 7 per frame
                int updates = Math.min(Math.max(((int) (frameDelta + accumulator)) / DELTA_T_MS, 0), 7);
                accumulator += frameDelta - updates * DELTA_T_MS;
                actionCooldown = (int) (actionCooldown - frameDelta);

                for (int j = 0; j < updates; j++) {
                    // After this car finishes, input is ignored, but the car, physics, cameras,
                    // effects and peer packet keep updating.
                    if (!racer.isFinished()) {
                        // attachmentVisible stays true unless one of the branches below accelerates.
                        Car.attachmentVisible = true;

                        // Left and right are tested separately, so holding both steers both ways
                        // in the same slice. In cockpit view the Hud also slides.
                        if ((key & GameState.keyLeft) != 0) {
                            CarLoader.car.steerLeft();
                            if (chaseMode) {
                                Hud.slideLeft();
                            }
                        }

                        if ((key & GameState.keyRight) != 0) {
                            CarLoader.car.steerRight();
                            if (chaseMode) {
                                Hud.slideRight();
                            }
                        }

                        // With autoThrottle, up and down only shift gears, 100 ms apart, and no
                        // accelerate call is made here. attachmentVisible is cleared on every
                        // slice.
                        if (Car.autoThrottle) {
                            if (((key & GameState.keyUp) != 0 || (key & GameState.keyUpAlt) != 0) && actionCooldown < 0) {
                                CarLoader.car.shiftUp();
                                actionCooldown = 100;
                            }

                            if (((key & GameState.keyDown) != 0 || (key & GameState.keyDownAlt) != 0) && actionCooldown < 0) {
                                CarLoader.car.shiftDown();
                                actionCooldown = 100;
                            }

                            Car.attachmentVisible = false;
                        } else {
                            // With manual gears, up and down shift through the cooldown, while gas
                            // or the alternate up key accelerates on every slice without a
                            // cooldown.
                            if (Car.manualGears) {
                                if ((key & GameState.keyUp) != 0 && actionCooldown < 0) {
                                    CarLoader.car.shiftUp();
                                    actionCooldown = 100;
                                }

                                if ((key & GameState.keyDown) != 0 && actionCooldown < 0) {
                                    CarLoader.car.shiftDown();
                                    actionCooldown = 100;
                                }

                                if ((key & GameState.keyGas) != 0 || (key & GameState.keyUpAlt) != 0) {
                                    CarLoader.car.accelerate();
                                    Car.attachmentVisible = false;
                                }
                            } else if ((key & GameState.keyUp) != 0 || (key & GameState.keyGas) != 0 || (key & GameState.keyUpAlt) != 0) {
                                if (actionCooldown < 0) {
                                    CarLoader.car.accelerate();
                                    Car.attachmentVisible = false;
                                }
                            } else if (((key & GameState.keyDown) != 0 || (key & GameState.keyBrake) != 0 || (key & GameState.keyDownAlt) != 0) && actionCooldown < 0) {
                                CarLoader.car.brake();
                            }
                        }
                    }

                    // Each slice advances the car and the physics by 50 ms and updates both
                    // cameras, so the view not in use stays current for the chase toggle.
                    effects.setValue(CarLoader.car.getRpm());
                    CarLoader.car.update(50L);
                    ticker.step(50L);
                    chaseCamera.update();
                    mainCamera.update();

                    // Particle effects run only when effectsDetail is 2. The emitters use the last
                    // sampled position delta while speedWarning is set.
                    if (GameState.effectsDetail == 2) {
                        if (speedWarning) {
                            // lastX/lastZ hold the position at the last speed sample, so this is
                            // the movement since that sample, not per slice.
                            int dx = position.x - lastX;
                            int dz = position.z - lastZ;
                            leftPanel.spawn(dx, dz);
                            rightPanel.spawn(dx, dz);
                        }

                        leftPanel.update();
                        rightPanel.update();
                    }

                    // The latest peer packet is loaded on every slice, so the same packet may be
                    // applied up to seven times in one frame.
                    trackData.load(((DataBlock) inputSource).getDataA());

                    if (trackData.isValid()) {
                        // Elements 0 to 8 are a float rotation stored column by column, converted
                        // to fixed point with 4096 as one (1.0 becomes 4096, 0.5 becomes 2048).
                        // Elements 9 to 11 are the translation, copied without scaling.
                        rotationTrans.m00 = ((int) (trackData.matrix[0] * 4096.0F));
                        rotationTrans.m10 = ((int) (trackData.matrix[1] * 4096.0F));
                        rotationTrans.m20 = ((int) (trackData.matrix[2] * 4096.0F));
                        rotationTrans.m01 = ((int) (trackData.matrix[3] * 4096.0F));
                        rotationTrans.m11 = ((int) (trackData.matrix[4] * 4096.0F));
                        rotationTrans.m21 = ((int) (trackData.matrix[5] * 4096.0F));
                        rotationTrans.m02 = ((int) (trackData.matrix[6] * 4096.0F));
                        rotationTrans.m12 = ((int) (trackData.matrix[7] * 4096.0F));
                        rotationTrans.m22 = ((int) (trackData.matrix[8] * 4096.0F));
                        rotationTrans.m03 = ((int) trackData.matrix[9]);
                        rotationTrans.m13 = ((int) trackData.matrix[10]);
                        rotationTrans.m23 = ((int) trackData.matrix[11]);
                        CarLoader.ghostSprite.setTransform(rotationTrans);
                        // peerFinished carries the peer's finished flag from the link. It feeds the
                        // finishResult decision above.
                        peerFinished = trackData.finished;
                        progress = trackData.progress;
                    }
                }

                // The level update and checkpoint record run once per frame, not per slice.
                // position still holds the previous tick's car position here, because it is
                // refreshed only after the step loop.
                LevelLoader.update(frameDelta);
                racer.recordCheckpoint(position.x, position.z, elapsedTime);

                // Once a result exists, raceTimer counts down the 3000 ms finish delay. It then
                // freezes the race and returns to the main camera.
                if (finishResult != -1) {
                    raceTimer -= frameDelta;

                    if (raceTimer < 0L) {
                        raceState = 1;
                        chaseMode = false;
                        activeCamera = mainCamera;
                    }
                }
            }
        } else {
            // During the countdown, the cameras keep updating so the view can settle before the
            // start.
            chaseCamera.update();
            mainCamera.update();
        }

        cooldown -= frameDelta;

        // The back key works the same way mid-race. Its cooldown is decremented once per frame
        // just above.
        if ((key & 0x4000) != 0 && cooldown < 0L) {
            cooldown = 1000L;
            GameState.drawBackground();
            GameState.screenManager.setScreen(GameState.scenes[1]);
            return;
        }

        // The brake key also toggles the view, so a brake press that passes the cooldown switches
        // cameras while it brakes in the step loop.
        if ((key & GameState.keyBrake) != 0 && cooldown < 0L && raceState == 0) {
            cooldown = 1000L;
            chaseMode = !chaseMode;

            if (chaseMode) {
                activeCamera = chaseCamera;
            } else {
                activeCamera = mainCamera;
            }
        }

        GameState.graphics.setColor(backgroundColor);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // This car's matrix, finish flag and progress overwrite the peer data in trackData and are
        // saved for sending. Sending stops once raceState is 1.
        if (raceState != 1) {
            trackData.matrix = CarLoader.car.getMatrix(trackData.matrix);
            trackData.finished = racer.isFinished();
            trackData.progress = LapTimer.getProgress();
            inputSource.setSource(trackData.save());
        }

        if (chaseMode && raceState == 0) {
            ((CockpitCamera) chaseCamera).follow(CarLoader.bodySprite.getTransform());
        }

        // Refreshed after simulation; speed sampling, checkpoint recording and sign lookup all
        // read this value.
        position = CarLoader.bodySprite.getPosition(position);

        if (raceState == 0) {
            sampleTicks = (int) (sampleTicks + frameDelta);
            sampleCounter--;

            // Example: lastX 100 to x 130 and lastZ 0 to z 40 is a distance of 50. Over 250
            // sampled ms, that gives a speed of 0.2.
            if (sampleCounter < 0) {
                sampleCounter = SPEED_SAMPLE_INTERVAL;
                lastX -= position.x;
                lastZ -= position.z;
                speed = (float) Math.sqrt((float) (lastX * lastX + lastZ * lastZ)) / sampleTicks;
                lastX = position.x;
                lastZ = position.z;
                sampleTicks = 0;
            }

            if (speed > 0.1F) {
                speedWarning = true;
            } else {
                speedWarning = false;
            }
        }

        // Drawing order: level, ghost car if the peer packet is valid, then either the car,
        // effects and quad HUD, or the cockpit Hud.
        try {
            GameState.graphics3D.bind(GameState.graphics);
            LevelLoader.render(activeCamera, GameState.graphics3D, GameState.effect3D);
            GameState.graphics3D.flush();

            if (trackData.isValid()) {
                CarLoader.ghostSprite.render(activeCamera, GameState.graphics3D, GameState.effect3D);
            }

            if (!chaseMode) {
                CarLoader.car.render(activeCamera, GameState.graphics3D, GameState.effect3D);

                // The difficulty 0 SparkEffect panels are updated in the step loop but are not
                // rendered by this branch.
                if (LevelLoader.difficulty != 0 && GameState.effectsDetail == 2) {
                    leftPanel.render(activeCamera, GameState.graphics3D, GameState.effect3D);
                    rightPanel.render(activeCamera, GameState.graphics3D, GameState.effect3D);
                }

                hud.render(activeCamera, GameState.graphics3D, GameState.effect3D);
                GameState.graphics3D.flush();
            } else {
                Hud.draw();
                GameState.graphics3D.flush();
            }

            GameState.graphics3D.release(GameState.graphics);
        } catch (Exception e) {
        }

        if (restartPending) {
            if (mode == 0) {
                leftButton.updateChildren();
            } else {
                rightButton.updateChildren();
            }
        }

        // The finish text flashes through messageTimer until the screen changes.
        if (finishResult != -1) {
            messageTimer -= frameDelta;

            if (messageTimer < 0L) {
                String s = GameState.mainMenu.getString(45);

                if (finishResult == 0) {
                    s = GameState.mainMenu.getString(46);
                }

                TextRenderer.selectLine(1);

                // screenSize 0 draws the text upright and centred. Sizes 1 and 2 use the rotated
                // drawCenter and drawRight calls, with the font height and string width swapped
                // between the axes.
                switch (GameState.screenSize) {
                    case 0:
                        TextRenderer.drawLeft(s, GameState.screenWidth / 2 - GameState.font.stringWidth(s) / 2,
                                GameState.screenHeight / 2 - GameState.font.getHeight() / 2);
                        break;
                    case 1:
                        TextRenderer.drawCenter(s, GameState.screenWidth / 2 - GameState.font.getHeight() / 2,
                                GameState.screenHeight / 2 - GameState.font.stringWidth(s) / 2);
                        break;
                    case 2:
                        TextRenderer.drawRight(s, GameState.screenWidth / 2 - GameState.font.getHeight() / 2,
                                GameState.screenHeight / 2 + GameState.font.stringWidth(s) / 2);
                        break;
                    default:
                        break;
                }
            }

            if (messageTimer < -FLASH_INTERVAL_MS) {
                messageTimer = FLASH_INTERVAL_MS;
            }
        }

        // Exponential smoothing that keeps three quarters of the old value. For an old value of 0
        // and speed 0.4, it gives 0.1, then 0.175.
        smoothedSpeed = speed + (smoothedSpeed - speed) * 0.75F;
        TimeDisplay.drawCounter((int) (smoothedSpeed * SPEED_SCALE), CarLoader.car.getGear());
        effects.draw(GameState.graphics);

        // The bar is 64 pixels split evenly into sectors. With 4 sectors, each is 16 wide; with 5,
        // each is 12, so 60 pixels are covered. All three states set the same fill colour. The
        // peer and own markers are redrawn once per sector.
        for (int i = 0; i < racer.getSectorStates().length; i++) {
            switch (racer.getSectorStates()[i]) {
                case 0:
                    GameState.graphics.setColor(8947848);
                    break;
                case 1:
                    GameState.graphics.setColor(8947848);
                    break;
                case 2:
                    GameState.graphics.setColor(8947848);
                    break;
                default:
                    break;
            }

            switch (GameState.screenSize) {
                case 0:
                    GameState.graphics.fillRect(GameState.screenWidth - 70 + i * (64 / racer.getSectorStates().length), 25, 64 / racer.getSectorStates().length, 4);
                    GameState.graphics.setColor(0);
                    GameState.graphics.drawRect(GameState.screenWidth - 70 + i * (64 / racer.getSectorStates().length), 25, 64 / racer.getSectorStates().length, 4);
                    GameState.graphics.setColor(255);
                    GameState.graphics.fillRect(GameState.screenWidth - 70 + progress, 25, 4, 4);
                    GameState.graphics.setColor(16711680);
                    GameState.graphics.fillRect(GameState.screenWidth - 70 + LapTimer.getProgress(), 25, 4, 4);
                    break;
                case 1:
                    GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + i * (64 / racer.getSectorStates().length), 4, 64 / racer.getSectorStates().length);
                    GameState.graphics.setColor(0);
                    GameState.graphics.drawRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + i * (64 / racer.getSectorStates().length), 4, 64 / racer.getSectorStates().length);
                    GameState.graphics.setColor(255);
                    GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + progress, 4, 4);
                    GameState.graphics.setColor(16711680);
                    GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + LapTimer.getProgress(), 4, 4);
                    break;
                case 2:
                    // On screen size 2 the bar runs upward from y 70, so sector 0 ends at 70 and
                    // markers move up as progress grows.
                    GameState.graphics.fillRect(25, 70 - (i + 1) * (64 / racer.getSectorStates().length), 4, 64 / racer.getSectorStates().length);
                    GameState.graphics.setColor(0);
                    GameState.graphics.drawRect(25, 70 - (i + 1) * (64 / racer.getSectorStates().length), 4, 64 / racer.getSectorStates().length);
                    GameState.graphics.setColor(255);
                    GameState.graphics.fillRect(25, 70 - progress, 4, 4);
                    GameState.graphics.setColor(16711680);
                    GameState.graphics.fillRect(25, 70 - LapTimer.getProgress(), 4, 4);
                    break;
                default:
                    break;
            }
        }

        // The countdown only advances once waiting is cleared. At 2500 ms left, the second branch
        // shows image 2.
        if (waiting) {
            // skip countdown
        } else {
            countdownTimer -= frameDelta;

            if (countdownTimer > 3000L) {
                if (!soundPlayed[0] && GameState.soundEnabled) {
                    soundPlayed[0] = true;
                    GameState.renderer.playAmr(SND_3_AMR);
                }

                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(countdownImages[3], (GameState.screenWidth >> 1) - (countdownImages[3].getWidth() >> 1), (GameState.screenHeight >> 1) - (countdownImages[3].getHeight() >> 1), 0);
                        break;
                    case 1:
                        // Transform 5 is the MIDP Sprite TRANS_ROT90 (6 below is TRANS_ROT270).
                        // Rotating swaps width and height, so centring uses the height for x and
                        // the width for y.
                        GameState.graphics.drawRegion(countdownImages[3], 0, 0, countdownImages[3].getWidth(), countdownImages[3].getHeight(), 5, (GameState.screenWidth >> 1) - (countdownImages[3].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[3].getWidth() >> 1), 0);
                        break;
                    case 2:
                        GameState.graphics.drawRegion(countdownImages[3], 0, 0, countdownImages[3].getWidth(), countdownImages[3].getHeight(), 6, (GameState.screenWidth >> 1) - (countdownImages[3].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[3].getWidth() >> 1), 0);
                        break;
                    default:
                        break;
                }
            } else if (countdownTimer > 2000L) {
                if (!soundPlayed[1] && GameState.soundEnabled) {
                    soundPlayed[1] = true;
                    GameState.renderer.playAmr(SND_2_AMR);
                }

                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(countdownImages[2], (GameState.screenWidth >> 1) - (countdownImages[2].getWidth() >> 1), (GameState.screenHeight >> 1) - (countdownImages[2].getHeight() >> 1), 0);
                        break;
                    case 1:
                        GameState.graphics.drawRegion(countdownImages[2], 0, 0, countdownImages[2].getWidth(), countdownImages[2].getHeight(), 5, (GameState.screenWidth >> 1) - (countdownImages[2].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[2].getWidth() >> 1), 0);
                        break;
                    case 2:
                        GameState.graphics.drawRegion(countdownImages[2], 0, 0, countdownImages[2].getWidth(), countdownImages[2].getHeight(), 6, (GameState.screenWidth >> 1) - (countdownImages[2].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[2].getWidth() >> 1), 0);
                        break;
                    default:
                        break;
                }
            } else if (countdownTimer > 1000L) {
                if (!soundPlayed[2] && GameState.soundEnabled) {
                    soundPlayed[2] = true;
                    GameState.renderer.playAmr(SND_1_AMR);
                }

                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(countdownImages[1], (GameState.screenWidth >> 1) - (countdownImages[1].getWidth() >> 1), (GameState.screenHeight >> 1) - (countdownImages[1].getHeight() >> 1), 0);
                        break;
                    case 1:
                        GameState.graphics.drawRegion(countdownImages[1], 0, 0, countdownImages[1].getWidth(), countdownImages[1].getHeight(), 5, (GameState.screenWidth >> 1) - (countdownImages[1].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[1].getWidth() >> 1), 0);
                        break;
                    case 2:
                        GameState.graphics.drawRegion(countdownImages[1], 0, 0, countdownImages[1].getWidth(), countdownImages[1].getHeight(), 6, (GameState.screenWidth >> 1) - (countdownImages[1].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[1].getWidth() >> 1), 0);
                        break;
                    default:
                        break;
                }
            } else if (countdownTimer > 0L) {
                if (!soundPlayed[3] && GameState.soundEnabled) {
                    soundPlayed[3] = true;
                    GameState.renderer.playAmr(SND_LOS_AMR);
                }

                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(countdownImages[0], (GameState.screenWidth >> 1) - (countdownImages[0].getWidth() >> 1), (GameState.screenHeight >> 1) - (countdownImages[0].getHeight() >> 1), 0);
                        break;
                    case 1:
                        GameState.graphics.drawRegion(countdownImages[0], 0, 0, countdownImages[0].getWidth(), countdownImages[0].getHeight(), 5, (GameState.screenWidth >> 1) - (countdownImages[0].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[0].getWidth() >> 1), 0);
                        break;
                    case 2:
                        GameState.graphics.drawRegion(countdownImages[0], 0, 0, countdownImages[0].getWidth(), countdownImages[0].getHeight(), 6, (GameState.screenWidth >> 1) - (countdownImages[0].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[0].getWidth() >> 1), 0);
                        break;
                    default:
                        break;
                }
            }
        }

        // The wrong-way sign flashes 400 ms on and off while the car is not heading forward and
        // has not finished. The finish text and this sign use the same messageTimer.
        if (!CarLoader.car.isHeadingForward() && !racer.isFinished()) {
            messageTimer -= frameDelta;

            if (messageTimer < 0L) {
                switch (GameState.screenSize) {
                    case 0:
                        // The sign sits at the top centre upright, along the right edge on size 1,
                        // and along the left edge on size 2.
                        GameState.graphics.drawImage(wrongWayImage, (GameState.screenWidth >> 1) - (wrongWayImage.getWidth() >> 1), 0, 0);
                        break;
                    case 1:
                        GameState.graphics.drawRegion(wrongWayImage, 0, 0, wrongWayImage.getWidth(), wrongWayImage.getHeight(), 5, GameState.screenWidth - wrongWayImage.getHeight(), (GameState.screenHeight >> 1) - (wrongWayImage.getWidth() >> 1), 0);
                        break;
                    case 2:
                        GameState.graphics.drawRegion(wrongWayImage, 0, 0, wrongWayImage.getWidth(), wrongWayImage.getHeight(), 6, 0, (GameState.screenHeight >> 1) - (wrongWayImage.getWidth() >> 1), 0);
                        break;
                    default:
                        break;
                }
            }

            if (messageTimer < -WRONG_WAY_FLASH_MS) {
                messageTimer = WRONG_WAY_FLASH_MS;
            }
        }

        ImageAligner.drawAligned(softBackImage, (short) 0);

        if (!racer.isFinished()) {
            Image levelTitle;

            // Signs depend on the car's position and sit 20 pixels in from the edge that the
            // sign's screen layout treats as the top.
            if ((levelTitle = LevelLoader.getSignAt(position.x, position.z)) != null) {
                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(levelTitle, (GameState.screenWidth >> 1) - (levelTitle.getWidth() >> 1), 20, 0);
                        break;
                    case 1:
                        GameState.graphics.drawRegion(levelTitle, 0, 0, levelTitle.getWidth(), levelTitle.getHeight(), 5, GameState.screenWidth - levelTitle.getHeight() - 20, (GameState.screenHeight >> 1) - (levelTitle.getWidth() >> 1), 0);
                        break;
                    case 2:
                        GameState.graphics.drawRegion(levelTitle, 0, 0, levelTitle.getWidth(), levelTitle.getHeight(), 6, 20, (GameState.screenHeight >> 1) - (levelTitle.getWidth() >> 1), 0);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Once the race is finished, this is called on every remaining tick.
            Car.onFinished();
        }

        if (restartPending) {
            if (mode == 0) {
                leftButton.updateChildren();
                return;
            }

            rightButton.updateChildren();
        }
    }

    /**
     * This flag only blocks the track-wait section of tick; racing ticks check
     * GameState.midlet.paused instead.
     */
    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }
}
