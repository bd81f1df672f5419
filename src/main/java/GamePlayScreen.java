/*
 * Runs one race on a loaded track, from the countdown to the result, and draws the race screen
 * with all its overlays. onShow resets the timers and builds a two-page pause menu in gameFlow.
 * The first tick loads the level, car, effects, images and cameras. Each later tick reads the key
 * bitmask, advances the car in fixed 50 ms steps, renders the 3D scene and then calls drawStatus
 * for the 2D overlay. Shared timers carry state between tick and drawStatus: drawStatus runs
 * countdownTimer down, tick uses it to gate the simulation, and outcome is set by tick and read
 * when drawing. onShow must run before tick, because tick reads sceneManager and gameFlow; onHide
 * clears loaded so that the next tick loads everything again.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

/**
 * tick receives the pressed keys as one bitmask and tests it against the GameState key masks and
 * against a few literal bits.
 */
public final class GamePlayScreen extends Screen {
  private Camera mainView;
  private Camera topView;
  /**
   * Always one of mainView or topView; useTopView picks which one is rendered and followed.
   */
  private Camera activeView;
  /**
   * While its active field is 1, tick returns before any loading, simulation or drawing.
   */
  private SettingsForm sceneManager;
  /**
   * False until the first tick has loaded the level and its assets, and set false again by onHide;
   * isDone reports it.
   */
  private boolean loaded;
  private boolean paused;
  /**
   * True until the 0x100 key is first pressed; the countdown does not start before that.
   */
  private boolean waitingStart;
  private boolean useTopView;
  private Visitor sequence;
  private long nowMillis;
  private long lastMillis;
  /**
   * Milliseconds between the previous tick and this one; every timer in the class is advanced by
   * it.
   */
  private long frameDelta;
  private long elapsedTime;
  /**
   * Time owed to the fixed-step simulation that has not yet been spent as a 50 ms step; it is
   * carried into the next frame.
   */
  private long tickRemainder;
  /**
   * Starts at 3000 ms and is counted down only after an outcome exists; when it runs out the race
   * moves to phase 1, and the 0x2000 key and the SMS icon become available.
   */
  private long hintTimer;
  private LapTimer tracker;
  private Vector3D playerPosition;
  private Image[] countdownImages;
  /**
   * Counts down from 4000 ms in drawStatus once waitingStart is false; the simulation and the
   * progress value only advance after it turns negative.
   */
  private long countdownTimer;
  /**
   * A blink timer shared by the result text and the wrong-way image; each is drawn only while this
   * timer is negative.
   */
  private long messageTimer;
  private Image pauseIcon;
  private Image playIcon;
  private Image smsIcon;
  private Image wrongWayImage;
  /**
   * Set to 1000 ms after any handled menu, pause, view, SMS or confirm key, so one press blocks
   * all of these keys for a second.
   */
  private long inputCooldown;
  private float currentSpeed;
  /**
   * Display speed that eases toward currentSpeed in drawStatus so the shown number does not jump.
   */
  private float smoothedSpeed;
  /**
   * Counts frames down to the next speed sample; it is reset to 4, so a sample is taken every
   * fifth frame.
   */
  private int stepCounter;
  private int sampleTime;
  /**
   * Holds the position of the last sample, except briefly during sampling, when it holds the
   * displacement since then.
   */
  private int lastX;
  private int lastZ;
  private String levelLabel;
  private ParticleEffect leftCar;
  private ParticleEffect rightCar;
  private boolean moving;
  private TexturedQuadNode overlay;
  private int backgroundColor;
  /**
   * Fed the car rpm on each simulation step and drawn in drawStatus.
   */
  private DigitDisplay background;
  /**
   * Cooldown for gear shifts and for accelerate or brake in the default control mode; it is
   * decremented once per frame and set to 100 after a shift.
   */
  private int actionCooldown;
  /**
   * 0 while racing; 1 after the result has been shown for hintTimer, which stops the simulation
   * and blocks the view toggle.
   */
  private int phase;
  /**
   * -1 while the race is undecided; 1 when the lap tracker finished before progress reached 1; 0
   * when progress reached 1 first or in the same frame.
   */
  private int outcome;
  /**
   * One flag per countdown stage so that each countdown sound plays only once.
   */
  private boolean[] countdownSoundPlayed;
  /**
   * Runs from 0 to 1 over GameState.frameTimeLimit ms of unpaused race time; it positions
   * ghostSprite along LevelLoader.frameTime and marks it on the sector bar.
   */
  private float progress;
  private AffineTrans cameraTransform;
  private ScreenStack gameFlow;
  /**
   * While true, the menu keys drive gameFlow and drawStatus draws the dimmed overlay and the menu.
   */
  boolean menuOpen = false;
  private Quad pauseOverlay;
  
  /**
   * Only resets state and builds menus; loading is deferred to the first tick, which sees loaded
   * as false.
   */
  public final void onShow() {
    this.outcome = -1;
    this.hintTimer = 3000L;
    this.sceneManager = new SettingsForm(GameState.midlet, GameState.gameCanvas);
    this.phase = 0;
    this.paused = false;
    this.waitingStart = true;
    this.useTopView = false;
    this.tickRemainder = 0L;
    this.elapsedTime = 0L;
    this.frameDelta = 0L;
    this.lastX = this.lastZ = 0;
    this.sampleTime = this.stepCounter = 0;
    this.currentSpeed = (this.smoothedSpeed = 0.0f);
    this.messageTimer = 0L;
    // 4000 ms gives the four one-second countdown stages drawn in drawStatus.
    this.countdownTimer = 4000L;
    this.lastMillis = this.nowMillis = System.currentTimeMillis();
    this.actionCooldown = 0;
    this.countdownSoundPlayed = new boolean[4];
    this.progress = 0.0f;
    this.cameraTransform = new AffineTrans();
    this.cameraTransform.setIdentity();
    
    menuOpen = false;
    this.gameFlow = new ScreenStack();
    Listener page = new Listener();
    MenuNode menu;
    (menu = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 5, GameState.graphics, new IntArgTask(this.gameFlow, 1)));
    // The two string indices are passed in swapped order depending on the current flag, and the
    // same is done for soundEnabled below.
    if(GameState.vibrationEnabled) {
        menu.addChild(new TextButton(GameState.mainMenu, 9, 10, GameState.graphics, new SoundToggleAction(this)));
    } else {
        menu.addChild(new TextButton(GameState.mainMenu, 10, 9, GameState.graphics, new SoundToggleAction(this)));
    }
    if(GameState.soundEnabled) {
        menu.addChild(new TextButton(GameState.mainMenu, 6, 7, GameState.graphics, new TogglePauseAction(this)));
    } else {
        menu.addChild(new TextButton(GameState.mainMenu, 7, 6, GameState.graphics, new TogglePauseAction(this)));
    }
    menu.addChild(new TextLabel(GameState.mainMenu, 87, GameState.graphics, new GoToMenuAction(this)));
    menu.addChild(new TextLabel(GameState.mainMenu, 86, GameState.graphics, new MenuBackAction(this)));
    menu.addChild(new TextLabel(GameState.mainMenu, 85, GameState.graphics, new ToggleFlagAction(this)));
    page.addChild(menu);
    this.gameFlow.addScreen(page);
    // Second menu page: resume, an IntArgTask on gameFlow with 0, and an entry built with a
    // trailing false.
    page = new Listener();
    (menu = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 100, GameState.graphics, new ResumeTask(this)));
    menu.addChild(new TextLabel(GameState.mainMenu, 101, GameState.graphics, new IntArgTask(this.gameFlow, 0)));
    menu.addChild(new TextLabel(GameState.mainMenu, 99, GameState.graphics, new NullCommand(this), false));
    page.addChild(menu);
    this.gameFlow.addScreen(page);
    // Both pages must be added before startFirst is called.
    this.gameFlow.startFirst();
  }

  /**
   * Unloads the car and level and drops every asset reference so that System.gc can reclaim them;
   * clearing loaded makes a later tick load again.
   */
  public final void onHide() {
    CarLoader.unloadCar();
    LevelLoader.unload();
    this.gameFlow = null;
    this.sceneManager = null;
    this.topView = null;
    this.mainView = null;
    this.sequence = null;
    this.tracker = null;
    this.playerPosition = null;
    this.countdownImages = null;
    Hud.release();
    this.leftCar = null;
    this.rightCar = null;
    this.moving = false;
    this.background = null;
    this.countdownSoundPlayed = null;
    this.pauseIcon = null;
    this.playIcon = null;
    this.wrongWayImage = null;
    this.smsIcon = null;
    this.pauseOverlay = null;
    // Loading stops all sound, so menu music is started here again when sound is on and nothing is
    // playing.
    if (!GameState.renderer.isPlaying() && GameState.soundEnabled) {
      GameState.renderer.playMidi("/content/sound/speed_spirit.mid");
    }
    this.background = null;
    this.cameraTransform = null;
    System.gc();
    this.loaded = false;
  }

  public final boolean isDone() {
    return this.loaded;
  }

  /**
   * Per frame: measure time, optionally send an SMS, load on the first call, settle the outcome,
   * run fixed-step physics, handle keys, render 3D, then draw the 2D overlay.
   */
  public final void tick(int keyState) {
    this.lastMillis = this.nowMillis;
    this.nowMillis = System.currentTimeMillis();
    this.frameDelta = this.nowMillis - this.lastMillis;
    if (GameState.midlet.paused) {
      this.lastMillis = this.nowMillis;
    }
    // The whole frame is skipped, but nowMillis has already been updated, so the next frameDelta
    // covers only one frame.
    if(this.sceneManager.active == 1) {
        return;
    }
    // The flag is consumed before the send, so each raised flag starts exactly one SmsSender
    // carrying the current elapsed time and track.
    if (GameState.smsSent) {
      GameState.smsSent = false;
      SmsSender sender;
      (sender = new SmsSender(GameState.playerId, this.elapsedTime, (byte)GameState.track, GameState.playerCode, GameState.mainMenu.getString(94))).start();
    }
    // Loading happens inside tick so onShow stays cheap; level files are numbered from 1, so
    // track 0 loads "1.wb1".
    if (!this.loaded) {
      GamePlayScreen screen = this;
      LevelLoader.load("/content/level/" + (GameState.track + 1) + ".wb1", false);
      GameState.applyDifficultySettings();
      CarLoader.loadCar(true);
      screen.tracker = new LapTimer(LevelLoader.checkpoints);
      // Difficulty 0 uses SparkEffect and 1 or 2 use ParticleSystem, placed at x 20 and x 136;
      // each difficulty also has its own background fill colour.
      switch (LevelLoader.difficulty) {
        case 0:
          screen.leftCar = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(20, 20, 100), CarLoader.bodySprite);
          screen.rightCar = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(136, 20, 100), CarLoader.bodySprite);
          screen.backgroundColor = 11714230;
          break;

        case 1:
          screen.leftCar = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
          screen.rightCar = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
          screen.backgroundColor = 11974306;
          break;

        case 2:
          screen.leftCar = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
          screen.rightCar = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
          screen.backgroundColor = 15198186;
          break;
      }
      screen.levelLabel = LevelLoader.levelName;
      screen.levelLabel = screen.levelLabel.toUpperCase();
      GameState.font.stringWidth(screen.levelLabel);
      screen.playerPosition = new Vector3D();
      screen.countdownImages = new Image[4];
      try {
        screen.countdownImages[0] = ImageLoader.loadEncryptedImage("/content/interface/countdown_go.png");
        screen.countdownImages[1] = ImageLoader.loadEncryptedImage("/content/interface/countdown1.png");
        screen.countdownImages[2] = ImageLoader.loadEncryptedImage("/content/interface/countdown2.png");
        screen.countdownImages[3] = ImageLoader.loadEncryptedImage("/content/interface/countdown3.png");
        screen.pauseIcon = ImageLoader.loadEncryptedImage("/content/interface/soft_pause.png");
        screen.playIcon = ImageLoader.loadEncryptedImage("/content/interface/soft_play.png");
        screen.smsIcon = ImageLoader.loadEncryptedImage("/content/interface/soft_sms.png");
        screen.wrongWayImage = ImageLoader.loadEncryptedImage("/content/interface/wrongway.png");
      }
      catch (Exception e) {
      }
      Hud.load();
      // Starts in the chase view; the eye anchor doubles the car's z and the target anchor sits
      // 200 back and 150 up from the car.
      screen.activeView = screen.mainView = new ChaseCamera2(GameState.screenWidth, GameState.screenHeight);
      screen.mainView.setPerspective(100, 8192, 768);
      ((ChaseCamera2)screen.mainView).setTarget(CarLoader.bodySprite);
      Vector3D position = CarLoader.car.getPosition();
      position.z = position.z << 1;
      ((ChaseCamera2)screen.mainView).setAnchorEye(position);
      position = CarLoader.car.getPosition();
      position.z -= 200;
      position.y += 150;
      ((ChaseCamera2)screen.mainView).setAnchorTarget(position);
      // With a start pose, the eye begins offset by 1000 on each axis and is then pulled toward
      // its anchors as update runs.
      if (LevelLoader.startPose != null) {
        ((ChaseCamera2)screen.mainView).setEye((int)LevelLoader.startPose[0] + 1000, (int)LevelLoader.startPose[1] + 1000, (int)LevelLoader.startPose[2] + 1000);
      }
      position = CarLoader.car.getPosition();
      position.z = position.z + 100;
      position.y = position.y + 100;
      // The alternate view starts 100 above and 100 ahead on z of the car position.
      screen.topView = new CockpitCamera(GameState.screenWidth, GameState.screenHeight, position);
      screen.topView.setPerspective(100, 8192, 600);
      // The car's handler must be set and the bodies reset before placeAt, so the car is placed
      // into a prepared solver.
      screen.sequence = new Visitor();
      screen.sequence.setSolver(LevelLoader.levelData);
      CarLoader.car.setHandler(screen.sequence);
      screen.sequence.resetBodies();
      if (LevelLoader.startPose != null) {
        // The pose angle in degrees is scaled to a 4096-unit circle and negated; for example 90
        // degrees becomes -1024.
        CarLoader.car.placeAt((int)LevelLoader.startPose[0], (int)LevelLoader.startPose[1] + 50, (int)LevelLoader.startPose[2], -((int)(LevelLoader.startPose[3] / 360.0F * 4096.0F)));
      }
      else {
        CarLoader.car.placeAt(7572, 400, 8358, 1024);
      }
      LevelLoader.attachCar(CarLoader.bodySprite, CarLoader.car);
      // The first speed sample measures from where the car starts.
      screen.playerPosition = CarLoader.bodySprite.getPosition(screen.playerPosition);
      screen.lastX = screen.playerPosition.x;
      screen.lastZ = screen.playerPosition.z;
      screen.overlay = new TexturedQuadNode(LevelLoader.getTextures()[0], CarLoader.bodySprite, LevelLoader.levelData);
      screen.moving = false;
      TimeDisplay.updateTimeParts();
      screen.background = new DigitDisplay(GameState.screenWidth, GameState.screenHeight);
      // Stops any menu music before the race; onHide restarts it.
      if (GameState.renderer.isPlaying()) {
        GameState.renderer.stopAll();
      }
      // Full-screen quad drawn over the scene while menuOpen is true.
      pauseOverlay = new Quad(0, 0, 0, GameState.screenWidth, GameState.screenHeight, GameState.screenWidth, GameState.screenHeight, 50);
      screen.loaded = true;
    }
    if (this.loaded && !GameState.midlet.paused) {
      // Both checks use outcome == -1, so the result is fixed once; whichever of lap finish or
      // progress reaching 1 comes first decides it.
      if (this.tracker.isFinished() && this.outcome == -1) {
        if (this.progress >= 1.0F) {
          this.outcome = 0;
        } else {
          this.outcome = 1;
        }
        Car.onFinished();
      }
      if (this.progress >= 1.0F && this.outcome == -1) {
        if (this.tracker.isFinished()) {
          this.outcome = 1;
          Car.onFinished();
        } else {
          this.outcome = 0;
        }
      }
      // Nothing moves during pause or countdown; the else branch below only keeps the cameras
      // updating.
      if(!this.paused && this.countdownTimer < 0L) {
        // Race time stops at the finish but keeps counting while phase 1 lasts if the tracker is
        // not finished.
        if(!tracker.isFinished()) {
          elapsedTime += frameDelta;
        }
        if(this.phase == 0) {
          // simulation runs in fixed 50 ms steps; the leftover time carries over to the next frame
          int steps = Math.min(Math.max((int)(frameDelta + this.tickRemainder) / 50, 0), 7);
          this.tickRemainder += frameDelta - (steps * 50);
          // Decremented once per frame, not per step, so a shift in the first step blocks a second
          // shift in the steps that follow in the same frame.
          this.actionCooldown = (int)(this.actionCooldown - frameDelta);
          for(int step = 0; step < steps; step++) {
              if(!this.tracker.isFinished()) {
                  // attachmentVisible is set at the start of each step and cleared only by the branches
                  // that accelerate.
                  Car.attachmentVisible = true;
                  if((keyState & GameState.keyLeft) != 0) {
                      CarLoader.car.steerLeft();
                      if(this.useTopView) {
                          Hud.slideLeft();
                      }
                  }
                  if((keyState & GameState.keyRight) != 0) {
                      CarLoader.car.steerRight();
                      if(this.useTopView) {
                          Hud.slideRight();
                      }
                  }
                  // In this mode up, brake and up-alt shift up, and down, gas and down-alt shift
                  // down; there is no accelerate call.
                  if(Car.autoThrottle) {
                      if(((keyState & GameState.keyUp) != 0 || (keyState & GameState.keyBrake) != 0 || (keyState & GameState.keyUpAlt) != 0) && this.actionCooldown < 0) {
                          CarLoader.car.shiftUp();
                          this.actionCooldown = 100;
                      }
                      if(((keyState & GameState.keyDown) != 0 || (keyState & GameState.keyGas) != 0 || (keyState & GameState.keyDownAlt) != 0) && this.actionCooldown < 0) {
                          CarLoader.car.shiftDown();
                          this.actionCooldown = 100;
                      }
                      Car.attachmentVisible = false;
                  } else if(Car.manualGears) {
                      if((keyState & GameState.keyUp) != 0 && this.actionCooldown < 0) {
                          CarLoader.car.shiftUp();
                          this.actionCooldown = 100;
                      }
                      if((keyState & GameState.keyDown) != 0 && this.actionCooldown < 0) {
                          CarLoader.car.shiftDown();
                          this.actionCooldown = 100;
                      }
                      if((keyState & GameState.keyGas) != 0 || (keyState & GameState.keyUpAlt) != 0) {
                          CarLoader.car.accelerate();
                          Car.attachmentVisible = false;
                      }
                  } else if((keyState & GameState.keyUp) == 0 && (keyState & GameState.keyGas) == 0 && (keyState & GameState.keyUpAlt) == 0) {
                      if(((keyState & GameState.keyDown) != 0 || (keyState & GameState.keyBrake) != 0 || (keyState & GameState.keyDownAlt) != 0) && this.actionCooldown < 0) {
                          CarLoader.car.brake();
                      }
                  } else if(this.actionCooldown < 0) {
                      CarLoader.car.accelerate();
                      Car.attachmentVisible = false;
                  }
              }
              // Each step feeds the rpm before the car update, so the display lags the physics by
              // one step.
              this.background.setValue(CarLoader.car.getRpm());
              CarLoader.car.update(50L);
              this.sequence.step(50L);
              this.topView.update();
              this.mainView.update();
              // Effects update only at detail level 2; new particles are spawned only while the
              // car is moving, with the displacement since the last speed sample.
              if(GameState.effectsDetail == 2) {
                  if(this.moving) {
                      int dx = this.playerPosition.x - this.lastX;
                      int dz = this.playerPosition.z - this.lastZ;
                      this.leftCar.spawn(dx, dz);
                      this.rightCar.spawn(dx, dz);
                  }
                  this.leftCar.update();
                  this.rightCar.update();
              }
          }
          // Runs once per frame with the full frameDelta, outside the fixed-step loop.
          LevelLoader.update(frameDelta);
          // Uses playerPosition from the end of the previous frame, because it is refreshed only
          // later in tick.
          this.tracker.recordCheckpoint(this.playerPosition.x, this.playerPosition.z, this.elapsedTime);
          // After the result, hintTimer counts down; at zero the race leaves phase 0 and forces
          // the chase view.
          if(this.outcome != -1) {
              this.hintTimer -= this.frameDelta;
              if(this.hintTimer < 0L) {
                  this.phase = 1;
                  this.useTopView = false;
                  this.activeView = this.mainView;
              }
          }
        }
      }
      else {
        // During pause or countdown the cameras still settle without the car moving.
        this.topView.update();
        this.mainView.update();
      }
      // Decremented every frame, so it goes negative about one second after the last handled key.
      this.inputCooldown -= this.frameDelta;
      // The 0x2000 key opens the sceneManager configuration only after a finish with outcome 1 and
      // once hintTimer has run out, which is when drawStatus shows the SMS icon.
      if((keyState & 0x2000) != 0 && this.inputCooldown < 0L && this.tracker.isFinished() && this.hintTimer <= 0L && this.outcome == 1) {
        this.inputCooldown = 1000L;
        sceneManager.configure(6);
      }
      // The 0x4000 key only opens the menu; nothing here closes it.
      if((keyState & 0x4000) != 0 && this.inputCooldown < 0L) {
        this.inputCooldown = 1000L;
        if(!this.paused) {
            this.paused = true;
            this.menuOpen = true;
        }
      }
      // While the menu is open, down and up drive gameFlow, and the same keys are also still read
      // by the car controls and the view toggle.
      if(this.menuOpen) {
        if((keyState & GameState.keyDown) != 0 && this.inputCooldown < 0L) {
            this.gameFlow.drawCurrent();
            this.inputCooldown = 1000L;
        }
        if((keyState & GameState.keyUp) != 0 && this.inputCooldown < 0L) {
            this.gameFlow.enterCurrent();
            this.inputCooldown = 1000L;
        }
      }
      // The brake key swaps views only while racing and shares inputCooldown with the menu keys.
      if((keyState & GameState.keyBrake) != 0 && this.inputCooldown < 0L && this.phase == 0) {
        this.inputCooldown = 1000L;
        this.useTopView = !this.useTopView;
        if(this.useTopView) {
            this.activeView = this.topView;
        } else {
            this.activeView = this.mainView;
        }
      }
      // Clears the whole screen to the level colour before the 3D pass.
      GameState.graphics.setColor(this.backgroundColor);
      GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      GamePlayScreen screen = this;
      // The top view is moved to the car's transform each frame before rendering.
      if(this.useTopView && screen.phase == 0) {
          ((CockpitCamera)screen.topView).follow(CarLoader.bodySprite.getTransform());
      }
      // Example: with frameTimeLimit 60000, a 100 ms frame adds 1/600 to progress; it stops at or
      // just past 1.
      if(!screen.waitingStart && screen.countdownTimer < 0L) {
          if(screen.progress < 1.0F) {
              if(!screen.paused) {
                  screen.progress += (float)screen.frameDelta / GameState.frameTimeLimit;
              }
          }
      }
      // The transform object is passed back in and reassigned, so it is reused across frames.
      screen.cameraTransform = LevelLoader.frameTime.evaluateTransform(screen.progress, screen.cameraTransform);
      CarLoader.ghostSprite.setTransform(screen.cameraTransform);
      screen.playerPosition = CarLoader.bodySprite.getPosition(screen.playerPosition);
      // Speed is sampled only while racing; sampleTime collects the ms over the frames between
      // samples.
      if(screen.phase == 0) {
          screen.sampleTime = (int)(screen.sampleTime + screen.frameDelta);
          screen.stepCounter--;
          if(screen.stepCounter < 0) {
              screen.stepCounter = 4;
              screen.lastX = screen.lastX - screen.playerPosition.x;
              screen.lastZ = screen.lastZ - screen.playerPosition.z;
              // Example: moving 30 on x and 40 on z over 100 ms gives sqrt(2500)/100 = 0.5 units
              // per ms.
              screen.currentSpeed = (float)Math.sqrt((float)(screen.lastX * screen.lastX + screen.lastZ * screen.lastZ)) / screen.sampleTime;
              screen.lastX = screen.playerPosition.x;
              screen.lastZ = screen.playerPosition.z;
              screen.sampleTime = 0;
          }
          // Effects spawn only above 0.1 units per ms.
          if(screen.currentSpeed > 0.100000001f) {
              screen.moving = true;
          } else {
              screen.moving = false;
          }
      }
      // Exceptions from the 3D pass are swallowed, so the 2D overlay is still drawn in that frame.
      try {
          GameState.graphics3D.bind(GameState.graphics);
          LevelLoader.render(screen.activeView, GameState.graphics3D, GameState.effect3D);
          GameState.graphics3D.flush();
          CarLoader.ghostSprite.render(screen.activeView, GameState.graphics3D, GameState.effect3D);
          // In the top view the car, effects and overlay are not drawn; Hud.draw is drawn in their
          // place.
          if(!screen.useTopView) {
              CarLoader.car.render(screen.activeView, GameState.graphics3D, GameState.effect3D);
              if(LevelLoader.difficulty != 0 && GameState.effectsDetail == 2) {
                  screen.leftCar.render(screen.activeView, GameState.graphics3D, GameState.effect3D);
                  screen.rightCar.render(screen.activeView, GameState.graphics3D, GameState.effect3D);
              }
              screen.overlay.render(screen.activeView, GameState.graphics3D, GameState.effect3D);
              GameState.graphics3D.flush();
          } else {
              Hud.draw();
              GameState.graphics3D.flush();
          }
          GameState.graphics3D.release(GameState.graphics);
      }
      catch(Exception e) {
      }
      drawStatus();
      // The 0x100 key is checked in order: close the menu, then start the countdown, then leave
      // after a finish to scenes[1]; each return ends the tick.
      if((keyState & 0x100) != 0 && this.inputCooldown < 0L) {
        this.inputCooldown = 1000L;
        if(this.menuOpen) {
            this.gameFlow.exitCurrent();
            return;
        }
        if(this.waitingStart) {
            this.waitingStart = false;
            return;
        }
        if(this.tracker.isFinished()) {
            GameState.drawBackground();
            GameState.screenManager.setScreen(GameState.scenes[1]);
            return;
        }
      }
    }
  }

  /**
   * Draws the 2D layer in order: result text, timer and speed, rpm, sector bar, record text,
   * countdown, wrong way, soft keys, track sign, menu. It also advances countdownTimer,
   * messageTimer and smoothedSpeed.
   */
  private void drawStatus() {
    int width;
    // String 45 is shown for outcome 1 and string 46 for outcome 0.
    if(this.outcome != -1) {
      this.messageTimer -= this.frameDelta;
      if(this.messageTimer < 0L) {
        String statusText = GameState.mainMenu.getString(45);
        if(this.outcome == 0) {
            statusText = GameState.mainMenu.getString(46);
        }
        TextRenderer.selectLine(1);
        // screenSize 0 draws upright; 1 and 2 draw rotated, so width and height are swapped when
        // centring.
        switch (GameState.screenSize) {
            case 0:
                TextRenderer.drawLeft(statusText, GameState.screenWidth / 2 - GameState.font.stringWidth(statusText) / 2, GameState.screenHeight / 2 - GameState.font.getHeight() / 2);
                break;
            case 1:
                TextRenderer.drawCenter(statusText, GameState.screenHeight / 2 - GameState.font.stringWidth(statusText) / 2, GameState.screenWidth / 2 - GameState.font.getHeight() / 2);
                break;
            case 2:
                TextRenderer.drawRight(statusText, GameState.screenHeight / 2 - GameState.font.stringWidth(statusText) / 2, GameState.screenWidth / 2 + GameState.font.getHeight() / 2);
                break;
        }
        
      }
      // Once the timer falls below -500 it is reset to 500, so the text alternates between hidden
      // and shown.
      if(this.messageTimer < -500L) {
          this.messageTimer = 500L;
      }
      this.messageTimer -= this.frameDelta;
    }
    // Shows elapsedTime, which stops counting when the tracker finishes.
    TimeDisplay.drawTime(this.elapsedTime);
    // Keeps 75 percent of the old gap each frame; example: smoothed 0 and current 0.5 give 0.125,
    // shown as 7 after the 60 scale and int cast.
    this.smoothedSpeed = this.currentSpeed + (this.smoothedSpeed - this.currentSpeed) * 0.75f;
    TimeDisplay.drawCounter((int)(this.smoothedSpeed * 60.0f), CarLoader.car.getGear());
    this.background.draw(GameState.graphics);
    // One segment per sector; the colour is set only for sector states 0 to 2, so other states
    // draw in the colour left from the previous call.
    for(int index = 0; index < this.tracker.getSectorStates().length; index++) {
        switch(this.tracker.getSectorStates()[index]) {
            case 0:
            case 1:
            case 2:
                GameState.graphics.setColor(8947848);
                break;

        }
        switch (GameState.screenSize) {
            case 0:
                // Segment width is 64 divided by the sector count in integers, so 5 sectors give
                // 12 px each and the bar spans 60 px, matching the 60 px travel of the progress
                // marker.
                GameState.graphics.fillRect(GameState.screenWidth - 70 + index * (64 / this.tracker.getSectorStates().length), 25, 64 / this.tracker.getSectorStates().length, 4);
                GameState.graphics.setColor(0);
                GameState.graphics.drawRect(GameState.screenWidth - 70 + index * (64 / this.tracker.getSectorStates().length), 25, 64 / this.tracker.getSectorStates().length, 4);
                GameState.graphics.setColor(255);
                GameState.graphics.fillRect(GameState.screenWidth - 70 + (int)(60.0 * this.progress), 25, 4, 4);
                GameState.graphics.setColor(16711680);
                GameState.graphics.fillRect(GameState.screenWidth - 70 + LapTimer.getProgress(), 25, 4, 4);
                break;
            case 1:
                GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + index * (64 / this.tracker.getSectorStates().length), 4, 64 / this.tracker.getSectorStates().length);
                GameState.graphics.setColor(0);
                GameState.graphics.drawRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + index * (64 / this.tracker.getSectorStates().length), 4, 64 / this.tracker.getSectorStates().length);
                GameState.graphics.setColor(255);
                GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + (int)(60.0 * this.progress), 4, 4);
                GameState.graphics.setColor(16711680);
                GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + LapTimer.getProgress(), 4, 4);
                break;
            case 2:
                GameState.graphics.fillRect(25, 70 - (index + 1) * (64 / this.tracker.getSectorStates().length), 4, 64 / this.tracker.getSectorStates().length);
                GameState.graphics.setColor(0);
                GameState.graphics.drawRect(25, 70 - (index + 1) * (64 / this.tracker.getSectorStates().length), 4, 64 / this.tracker.getSectorStates().length);
                GameState.graphics.setColor(255);
                GameState.graphics.fillRect(25, 70 - (int)(60.0 * this.progress), 4, 4);
                GameState.graphics.setColor(16711680);
                GameState.graphics.fillRect(25, 70 - LapTimer.getProgress(), 4, 4);
                break;
        }

    }
    // The larger of the two text widths right-aligns both lines by the same amount.
    width = TextRenderer.measureText(GameState.defaultOwner);
    int height = TextRenderer.measureText(GameState.defaultTime);
    if(width > height) {
      height = width;
    }
    TextRenderer.selectLine(1);
    switch (GameState.screenSize) {
        case 0:
            TextRenderer.drawLeft(GameState.defaultOwner, GameState.screenWidth - height, 30);
            TextRenderer.drawLeft(GameState.defaultTime, GameState.screenWidth - height, 30 + TextRenderer.currentLineHeight());
            break;
        case 1:
            TextRenderer.drawCenter(GameState.defaultOwner, GameState.screenWidth - 35, GameState.screenHeight - height);
            TextRenderer.drawCenter(GameState.defaultTime, GameState.screenWidth - 35 - TextRenderer.currentLineHeight(), GameState.screenHeight - height);
            break;
        case 2:
            TextRenderer.drawRight(GameState.defaultOwner, 25, height);
            TextRenderer.drawRight(GameState.defaultTime, 25 + TextRenderer.currentLineHeight(), height);
            break;
    }
    // The countdown starts only after waitingStart is cleared; each 1000 ms stage shows image 3,
    // 2, 1 and then 0, and plays its sound once.
    if(!this.waitingStart) {
      this.countdownTimer -= this.frameDelta;
      if(this.countdownTimer > 3000L) {
        if(!this.countdownSoundPlayed[0] && GameState.soundEnabled) {
          this.countdownSoundPlayed[0] = true;
          GameState.renderer.playAmr("/content/sound/3.amr");
        }
        switch (GameState.screenSize) {
            case 0:
                GameState.graphics.drawImage(this.countdownImages[3], (GameState.screenWidth >> 1) - (this.countdownImages[3].getWidth() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[3].getHeight() >> 1), 0);
                break;
            case 1:
                // Transforms 5 and 6 are the MIDP Sprite rotations by 90 and 270 degrees, and they
                // set the orientation for screenSize 1 and 2.
                GameState.graphics.drawRegion(this.countdownImages[3], 0, 0, this.countdownImages[3].getWidth(), this.countdownImages[3].getHeight(), 5, (GameState.screenWidth >> 1) - (this.countdownImages[3].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[3].getWidth() >> 1), 0);
                break;
            case 2:
                GameState.graphics.drawRegion(this.countdownImages[3], 0, 0, this.countdownImages[3].getWidth(), this.countdownImages[3].getHeight(), 6, (GameState.screenWidth >> 1) - (this.countdownImages[3].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[3].getWidth() >> 1), 0);
                break;
        }
      } else if(this.countdownTimer > 2000L) {
        if(!this.countdownSoundPlayed[1] && GameState.soundEnabled) {
          this.countdownSoundPlayed[1] = true;
          GameState.renderer.playAmr("/content/sound/2.amr");
        }
        switch (GameState.screenSize) {
            case 0:
                GameState.graphics.drawImage(this.countdownImages[2], (GameState.screenWidth >> 1) - (this.countdownImages[2].getWidth() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[2].getHeight() >> 1), 0);
                break;
            case 1:
                GameState.graphics.drawRegion(this.countdownImages[2], 0, 0, this.countdownImages[2].getWidth(), this.countdownImages[2].getHeight(), 5, (GameState.screenWidth >> 1) - (this.countdownImages[2].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[2].getWidth() >> 1), 0);
                break;
            case 2:
                GameState.graphics.drawRegion(this.countdownImages[2], 0, 0, this.countdownImages[2].getWidth(), this.countdownImages[2].getHeight(), 6, (GameState.screenWidth >> 1) - (this.countdownImages[2].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[2].getWidth() >> 1), 0);
                break;
        }
      } else if(this.countdownTimer > 1000L) {
        if(!this.countdownSoundPlayed[2] && GameState.soundEnabled) {
          this.countdownSoundPlayed[2] = true;
          GameState.renderer.playAmr("/content/sound/1.amr");
        }
        switch (GameState.screenSize) {
            case 0:
                GameState.graphics.drawImage(this.countdownImages[1], (GameState.screenWidth >> 1) - (this.countdownImages[1].getWidth() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[1].getHeight() >> 1), 0);
                break;
            case 1:
                GameState.graphics.drawRegion(this.countdownImages[1], 0, 0, this.countdownImages[1].getWidth(), this.countdownImages[1].getHeight(), 5, (GameState.screenWidth >> 1) - (this.countdownImages[1].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[1].getWidth() >> 1), 0);
                break;
            case 2:
                GameState.graphics.drawRegion(this.countdownImages[1], 0, 0, this.countdownImages[1].getWidth(), this.countdownImages[1].getHeight(), 6, (GameState.screenWidth >> 1) - (this.countdownImages[1].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[1].getWidth() >> 1), 0);
                break;
        }
      } else if(this.countdownTimer > 0L) {
        if(!this.countdownSoundPlayed[3] && GameState.soundEnabled) {
          this.countdownSoundPlayed[3] = true;
          GameState.renderer.playAmr("/content/sound/los.amr");
        }
        switch (GameState.screenSize) {
            case 0:
                GameState.graphics.drawImage(this.countdownImages[0], (GameState.screenWidth >> 1) - (this.countdownImages[0].getWidth() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[0].getHeight() >> 1), 0);
                break;
            case 1:
                GameState.graphics.drawRegion(this.countdownImages[0], 0, 0, this.countdownImages[0].getWidth(), this.countdownImages[0].getHeight(), 5, (GameState.screenWidth >> 1) - (this.countdownImages[0].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[0].getWidth() >> 1), 0);
                break;
            case 2:
                GameState.graphics.drawRegion(this.countdownImages[0], 0, 0, this.countdownImages[0].getWidth(), this.countdownImages[0].getHeight(), 6, (GameState.screenWidth >> 1) - (this.countdownImages[0].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[0].getWidth() >> 1), 0);
                break;
        }
      }
    }
    // Shown while the car is not heading forward before the finish; it blinks on messageTimer with
    // a 400 ms reset.
    if(!CarLoader.car.isHeadingForward() && !this.tracker.isFinished()) {
      this.messageTimer -= this.frameDelta;
      if(this.messageTimer < 0L) {
          switch (GameState.screenSize) {
              case 0:
                  GameState.graphics.drawImage(this.wrongWayImage, (GameState.screenWidth >> 1) - (this.wrongWayImage.getWidth() >> 1), 0, 0);
                  break;
              case 1:
                  GameState.graphics.drawRegion(this.wrongWayImage, 0, 0, this.wrongWayImage.getWidth(), this.wrongWayImage.getHeight(), 5, GameState.screenWidth - this.wrongWayImage.getHeight(), (GameState.screenHeight >> 1) - (this.wrongWayImage.getWidth() >> 1), 0);
                  break;
              case 2:
                  GameState.graphics.drawRegion(this.wrongWayImage, 0, 0, this.wrongWayImage.getWidth(), this.wrongWayImage.getHeight(), 6, 0, (GameState.screenHeight >> 1) - (this.wrongWayImage.getWidth() >> 1), 0);
                  break;
          }
      }
      if(this.messageTimer < -400L) {
          this.messageTimer = 400L;
      }
    }
    // The play soft key appears only before the start or after the finish, when the 0x100 key has
    // an effect; the pause key is always drawn.
    switch(GameState.screenSize) {
        case 0:
            if(this.tracker.isFinished() || this.waitingStart) {
                GameState.graphics.drawImage(this.playIcon, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
            }
            GameState.graphics.drawImage(this.pauseIcon, 5, GameState.screenHeight - 5, 36);
            break;
        case 1:
            if(this.tracker.isFinished() || this.waitingStart) {
                GameState.graphics.drawRegion(this.playIcon, 0, 0, this.playIcon.getWidth(), this.playIcon.getHeight(), 5, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
            }
            GameState.graphics.drawRegion(this.pauseIcon, 0, 0, this.pauseIcon.getWidth(), this.pauseIcon.getHeight(), 5, 5, GameState.screenHeight - 5, 36);
            break;
        case 2:
            if(this.tracker.isFinished() || this.waitingStart) {
                GameState.graphics.drawRegion(this.playIcon, 0, 0, this.playIcon.getWidth(), this.playIcon.getHeight(), 6, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
            }
            GameState.graphics.drawRegion(this.pauseIcon, 0, 0, this.pauseIcon.getWidth(), this.pauseIcon.getHeight(), 6, 5, GameState.screenHeight - 5, 36);
            break;
    }
    // Same conditions as the 0x2000 key in tick, so the icon appears only when that key works.
    if(this.tracker.isFinished() && this.hintTimer <= 0L && this.outcome == 1) {
        switch(GameState.screenSize) {
            case 0:
                GameState.graphics.drawImage(this.smsIcon, GameState.screenWidth - 5 - this.smsIcon.getWidth(), GameState.screenHeight - 5, 36);
                break;
            case 1:
                GameState.graphics.drawRegion(this.smsIcon, 0, 0, this.smsIcon.getWidth(), this.smsIcon.getHeight(), 5, GameState.screenWidth - 5 - this.smsIcon.getHeight(), GameState.screenHeight - 5, 36);
                break;
            case 2:
                GameState.graphics.drawRegion(this.smsIcon, 0, 0, this.smsIcon.getWidth(), this.smsIcon.getHeight(), 6, GameState.screenWidth - 5 - this.smsIcon.getHeight(), GameState.screenHeight - 5, 36);
                break;
        }
    }
    Image image;
    // A track sign is looked up at the car's x and z and shown only when the car is heading
    // forward before the finish.
    if(!this.tracker.isFinished() && CarLoader.car.isHeadingForward() && (image = LevelLoader.getSignAt(this.playerPosition.x, this.playerPosition.z)) != null) {
        switch(GameState.screenSize) {
            case 0:
                GameState.graphics.drawImage(image, (GameState.screenWidth >> 1) - (image.getWidth() >> 1), 20, 0);
                break;
            case 1:
                GameState.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, GameState.screenWidth - image.getHeight() - 20, (GameState.screenHeight >> 1) - (image.getWidth() >> 1), 0);
                break;
            case 2:
                GameState.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, 20, (GameState.screenHeight >> 1) - (image.getWidth() >> 1), 0);
                break;
        }
    }
    // Dims the scene with pauseOverlay, fills the header and footer bands, then lets gameFlow draw
    // the menu on top.
    if(menuOpen) {
        try {
            GameState.graphics3D.bind(GameState.graphics);
            pauseOverlay.draw(GameState.graphics3D, GameState.effect3D);
            GameState.graphics3D.flush();
            GameState.graphics3D.release(GameState.graphics);
        } catch(Exception e) {}
        GameState.graphics.setColor(16777215);
        switch(GameState.screenSize) {
            case 0:
                GameState.graphics.fillRect(0, GameState.screenHeight - 24, GameState.screenWidth, 24);
                GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.logoHeight + 10);
                break;
            case 1:
                GameState.graphics.fillRect(GameState.screenWidth - GameState.logoHeight - 10, 0, GameState.logoHeight + 10, GameState.screenHeight);
                GameState.graphics.fillRect(0, 0, 24, GameState.screenHeight);
                break;
            case 2:
                GameState.graphics.fillRect(0, 0, GameState.logoHeight + 10, GameState.screenHeight);
                GameState.graphics.fillRect(GameState.screenWidth - 24, 0, 24, GameState.screenHeight);
                break;
        }
        this.gameFlow.advance();
    }
  }

  /**
   * Pausing also opens the menu, so the race stays stopped until a menu action clears paused.
   */
  public final void onPause() {
    this.paused = true;
    this.menuOpen = true;
  }

  /**
   * Leaves paused and menuOpen as onPause set them.
   */
  public final void onResume() {
  }

  /**
   * Clears paused on the given screen and always returns false; menuOpen is left unchanged.
   */
  static boolean resetPaused(GamePlayScreen screen, boolean flag) {
    screen.paused = false;
    return false;
  }
  
}
