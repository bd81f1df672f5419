/*
 * Runs a car-selection screen. The chosen car is drawn twice by two cameras orbiting in opposite
 * directions, three bars ease toward per-car values, and the left and right keys cycle through
 * four cars behind a fade. onShow must run before tick, since it loads the car, cameras, images
 * and a two-page options menu; onHide drops most of these again. The state field orders the fade:
 * 2 waits for an opaque fade, 3 swaps the car, 1 waits for the fade to clear, 0 accepts selection
 * keys, and 4 and 5 lead to other scenes. Static helpers at the end give package code access to
 * state 4, the fade and the menu flag.
 */
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class TitleScene extends Screen {

  /**
   * Set by onShow and cleared by onHide. tick does nothing while it is false, and isDone returns
   * it unchanged.
   */
  private boolean running;
  
  /**
   * lastTime and prevTime hold the clock readings of the last two ticks, and their difference
   * becomes elapsed.
   */
  private long lastTime;
  private long prevTime;
  private long elapsed;
  /**
   * Counts down by elapsed milliseconds. Every key action needs it below zero and then sets it
   * back to 1000, so a key acts at most about once per second.
   */
  private long timer;

  /**
   * Fade sequence: 0 idle, 2 fading in after a car change, 3 swapping the car, 1 fading out, 4
   * leaving from the menu, 5 leaving to play.
   */
  private short state = 0;
  
  private Image scrollImage; // the scroll bar background
  private Image backImage; // the back button
  private Image playImage; // the play button
  
  private Camera frontWorld;
  private Camera backWorld;
  
  /**
   * Holds the car position with y negated. cameraHeight is twice that y and is added to the back
   * camera's eye height.
   */
  private Vector3D cameraPos;
  private int cameraHeight;
  
  private Quad background; // the background quad
  private FadingQuad transition; // the fades to go from car to car
  
  /**
   * Bar lengths in pixels for the selected car; each tick moves the shown values toward these.
   */
  private int targetBar1 = 0;
  private int targetBar2 = 0;
  private int targetBar3 = 0;

  /**
   * Lengths actually drawn this frame.
   */
  private int shownBar1 = 0;
  private int shownBar2 = 0;
  private int shownBar3 = 0;
  
  /**
   * Indexed by GameState.selectedCar, so car 2 targets 68, 60 and 80.
   */
  private static final int barLevels1[] = new int[] {40, 54, 68, 80};
  private static final int barLevels2[] = new int[] {80, 60, 60, 40};
  private static final int barLevels3[] = new int[] {60, 40, 80, 80};
  
  private String labelOne; // label of bar 1
  private String labelTwo; // label of bar 2
  private String labelThree; // label of bar 3
  
  private String titleText; // name of the car
  
  /**
   * Chooses between the play button and a centred padlock, and also controls whether the menu can
   * open.
   */
  private boolean unlocked; // can the selection be played
  
  private Image lockImage; // the padlock icon
  
  private ScreenStack menu; // the options menu
  /**
   * While true, keys drive the menu instead of car selection, and the soft keys, lock, labels and
   * bars are not drawn.
   */
  private boolean menuOpen; // is the options menu showing

  /**
   * Set by onPause and cleared by onResume. While it is set, tick still reads the clock but skips
   * everything else.
   */
  private boolean paused = false;
  
  public final void onShow() {
    
    elapsed = 0;
    // Both times start equal, so the first tick's elapsed covers only the time since the screen
    // was shown.
    prevTime = lastTime = System.currentTimeMillis();
    
    state = 0;
    
    // default zero vector
    Vector3D pos = new Vector3D();
    
    // The bar tables have four entries, so selectedCar must stay in 0..3; the left and right keys
    // below wrap it inside that range.
    targetBar1 = barLevels1[GameState.selectedCar];
    targetBar2 = barLevels2[GameState.selectedCar];
    targetBar3 = barLevels3[GameState.selectedCar];
    
    // These are uppercased once here rather than on every frame, because tick draws them each
    // frame.
    labelOne = GameState.mainMenu.getString(67).toUpperCase();
    labelTwo = GameState.mainMenu.getString(68).toUpperCase();
    labelThree = GameState.mainMenu.getString(69).toUpperCase();
    titleText = GameState.mainMenu.getString(66).toUpperCase();
    
    // when locked show the lock instead of the play button
    if(GameState.selectedCar <= (GameState.unlockedTrack / 3))
      unlocked = true;
    else
      unlocked = false;
    
    // Any exception while loading is printed and onShow goes on to build the menu. Fields after
    // the failing line then keep their earlier values.
    try {

      // load the car
      CarLoader.loadCar(false);
      // The car is placed at the origin before the cameras read its position as their anchor.
      CarLoader.car.resetPosition(0, 0, 0, 0);
      CarLoader.car.updateParts(50, 0);
    
      // load the in front camera
      frontWorld = new FollowCamera(GameState.screenWidth, GameState.screenHeight);
      frontWorld.setPerspective(10, 8192, 576); // set perspective
      ((FollowCamera) frontWorld).setNode(CarLoader.bodySprite); // set model it will sit behind
      ((FollowCamera) frontWorld).setAnchor(CarLoader.car.getPosition()); // where it will rotate around

      // load the behind camera
      backWorld = new FollowCamera(GameState.screenWidth, GameState.screenHeight);
      ((FollowCamera) backWorld).resetUp();
      backWorld.setPerspective(10, 8192, 576); // set perspective
      ((FollowCamera) backWorld).setNode(CarLoader.bodySprite); // set model it will sit behind
      // Example: a car y of -30 gives cameraPos.y 30 and cameraHeight 60, so the back eye sits at
      // -100 + 60 = -40.
      cameraPos = CarLoader.car.getPosition();
      cameraPos.y = -cameraPos.y;
      cameraHeight = (cameraPos.y << 1);
      ((FollowCamera) backWorld).setAnchor(cameraPos); // where it will rotate around
      
      // the background quad
      background = new Quad(0x777777, 0, 0, GameState.screenWidth, GameState.screenHeight, GameState.screenWidth, GameState.screenHeight, 0x60);
      
      // the fader
      transition = new FadingQuad(GameState.screenWidth, GameState.screenHeight);
      
      // load the various menu images needed
      scrollImage = ImageLoader.loadEncryptedImage("/content/interface/soft_scroll_h.png");
      backImage = ImageLoader.loadEncryptedImage("/content/interface/soft_back.png");
      playImage = ImageLoader.loadEncryptedImage("/content/interface/soft_play.png");
      lockImage = ImageLoader.loadEncryptedImage("/content/interface/schloss.png");
      
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    // create the options menu
    menu = new ScreenStack();
    
    // The first page's back image holds a CloseAction, and its list holds two OptionAction
    // entries, true and false. Choosing either writes Car.manualGears and sets the menu's pending
    // index to 1.
    Listener firstPage = new Listener();
    (firstPage).addChild(new ImageElement("/content/interface/soft_back.png", (short) 0, new CloseAction(this)));
    (firstPage).addChild(new ImageElement("/content/interface/soft_play.png", (short) 2, new NoOpAction()));
    MenuNode firstList = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
      firstList.addChild(new TextLabel(GameState.mainMenu, 53, GameState.graphics, new OptionAction(this, true, menu)));
      firstList.addChild(new TextLabel(GameState.mainMenu, 52, GameState.graphics, new OptionAction(this, false, menu)));
      (firstPage).addChild(firstList);
    menu.addScreen(firstPage);
    
    // The second page's back image holds an IntArgTask built with the menu and 0, and its list
    // holds DeferredToggle entries false and true.
    Listener secondPage = new Listener();
    (secondPage).addChild(new ImageElement("/content/interface/soft_back.png", (short) 0, new IntArgTask(menu, 0)));
    (secondPage).addChild(new ImageElement("/content/interface/soft_play.png", (short) 2, new NoOpAction()));
    MenuNode secondList = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
      secondList.addChild(new TextLabel(GameState.mainMenu, 55, GameState.graphics, new DeferredToggle(this, false)));
      secondList.addChild(new TextLabel(GameState.mainMenu, 54, GameState.graphics, new DeferredToggle(this, true)));
      (secondPage).addChild(secondList);
    menu.addScreen(secondPage);
    
    // startFirst is called only after both pages are added.
    menu.startFirst();
    
    menuOpen = false;
    
    // Keys are ignored for the first second after the screen is shown.
    timer = 1000;
    
    running = true;
    
  }
  
  /**
   * Unloads the car and drops the cameras, images and background before asking for garbage
   * collection. The transition and menu stay referenced until the next onShow replaces them.
   */
  public final void onHide() {
    
    CarLoader.unloadCar();
    frontWorld = null;
    backWorld = null;
    playImage = null;
    backImage = null;
    scrollImage = null;
    background = null;
    lockImage = null;
    
    System.gc();
    
    running = false;
    
  }
  
  public final boolean isDone() {
    return running;
  }
  
  /**
   * Runs one frame in order: timing, the fade state machine, two 3D passes, a 2D overlay chosen by
   * GameState.screenSize, then key handling for either the menu or car selection.
   */
  public final void tick(int keys) {
    
    prevTime = lastTime;
    lastTime = System.currentTimeMillis();
    elapsed = (lastTime - prevTime);
    
    if(paused) prevTime = lastTime;
    
    if(running && !paused) {
      
      // timer keeps falling while no key acts, so it can go far below zero.
      timer -= elapsed;
      
      
      // Waits until the fade covers the screen before the car is swapped.
      if(state == 2 && transition.isOpaque()) {
        state = 3;
      }
      
      // Runs in a single tick while the fade is opaque. It reloads the car for the new
      // selectedCar, then starts fading back out.
      if(state == 3) {
        
          // load the car
          CarLoader.unloadCar();
          CarLoader.loadCar(false);
          CarLoader.car.resetPosition(0, 0, 0, 0);
          CarLoader.car.updateParts(50, 0);

          
          // The shown bars jump to the previous car's targets, so the easing starts from the old
          // values and moves toward the new ones.
          shownBar1 = targetBar1;
          shownBar2 = targetBar2;
          shownBar3 = targetBar3;

    
          targetBar1 = barLevels1[GameState.selectedCar];
          targetBar2 = barLevels2[GameState.selectedCar];
          targetBar3 = barLevels3[GameState.selectedCar];
          
    
        // A car counts as unlocked when its index is at most unlockedTrack / 3. With unlockedTrack
        // 5 that limit is 1, so cars 0 and 1 can be played.
        if(GameState.selectedCar <= (GameState.unlockedTrack / 3))
          unlocked = true;
        else
          unlocked = false;
        
        CarLoader.car.update(0);
        
        state = 1;
        transition.startFadeOut();
        
      }
      
      // Returning to 0 re-enables the left and right keys, which both require state 0.
      if(state == 1 && transition.isTransparent()) {
        state = 0;
      }
        
      frontWorld.update();
      
      // Two flat bands, with the top third lighter, form the backdrop before any 3D is drawn.
      GameState.graphics.setColor(0x333333);
      GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight / 3);
        
        GameState.graphics.setColor(0x222222);
        GameState.graphics.fillRect(0, GameState.screenHeight / 3, GameState.screenWidth, (GameState.screenHeight << 1) / 3);
      
      try {
        
        // graphics3D stays bound for both passes. Any exception inside is discarded, and the frame
        // carries on with the 2D overlay.
        GameState.graphics3D.bind(GameState.graphics);
        
        
          ((FollowCamera) backWorld).setEye((Util3D.sin(-(int) lastTime) >> 3), -100 + cameraHeight, (Util3D.cos(-(int) lastTime) >> 3));
          // The back eye circles the car using the sine and cosine of the negated millisecond
          // clock, scaled by one eighth, at height -100 + cameraHeight.
          backWorld.update();

          // model display
          CarLoader.car.render(backWorld, GameState.graphics3D, GameState.effect3D);
          // The background quad is drawn after the car in this pass, and both are flushed before
          // the second pass begins.
          background.draw(GameState.graphics3D, GameState.effect3D);
        
        GameState.graphics3D.flush();
        
        // spin the other camera the opposite way
        ((FollowCamera) frontWorld).setEye((Util3D.sin((int) lastTime) >> 3), 100, (Util3D.cos((int) lastTime) >> 3));
        // Same orbit, but with the clock not negated, so this eye turns the other way, at a fixed
        // height of 100.
        frontWorld.update();

        // model display
        CarLoader.car.render(frontWorld, GameState.graphics3D, GameState.effect3D);
        // The fade quad is drawn last, so a covering fade hides the car during a swap.
        transition.draw(GameState.graphics3D, GameState.effect3D);
      
        GameState.graphics3D.flush();
        
        GameState.graphics3D.release(GameState.graphics);
        
      } catch(Exception e) {}
      
      TextRenderer.selectLine(2);
      
      int titleSize = TextRenderer.measureText(titleText);
      
      // draw the car title and descriptions
      GameState.graphics.setColor(0xffffff);
      
      // Layout 0 is upright with horizontal bars. Layouts 1 and 2 put the title and soft-key
      // strips on the sides and draw vertical bars. Any other value draws no overlay.
      switch(GameState.screenSize) {
        
        case 0:
          
          // White strips: 24 pixels at the bottom for the soft keys, and 10 + logoHeight at the
          // top for the title.
          GameState.graphics.fillRect(0, GameState.screenHeight - 24, GameState.screenWidth, 24);
          GameState.graphics.fillRect(0, 0, GameState.screenWidth, 10 + GameState.logoHeight);
          
          // The title and its frame are hidden during the state 4 exit fade.
          if(state != 4) {
            
            // Example: a width of 176 and titleSize of 60 put the title at x = 88 - 30 = 58,
            // centred vertically in the top strip.
            TextRenderer.drawLeft(titleText, (GameState.screenWidth >> 1) - (titleSize >> 1), 5 + (GameState.logoHeight >> 1) - (TextRenderer.currentLineHeight() >> 1));
            GameState.graphics.setColor(0x888888);
            // The frame starts 3 pixels left of the text and is 4 pixels wider than it.
            GameState.graphics.drawRoundRect((GameState.screenWidth >> 1) - (titleSize >> 1) - 3, 7 + (GameState.logoHeight >> 1) - (TextRenderer.currentLineHeight() >> 1), titleSize + 4, TextRenderer.currentLineHeight(), 2, 2);
            
          }
          
          if(!menuOpen) {
            
            ImageAligner.drawAligned(backImage, (short) 0);
            
            ImageAligner.drawAligned(scrollImage, (short) 1);
            
            if(unlocked) {
              ImageAligner.drawAligned(playImage, (short) 2);
            } else {
              // The lock is centred: x = screenWidth / 2 - image width / 2, and likewise for y.
              GameState.graphics.drawImage(lockImage, (GameState.screenWidth >> 1) - (lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (lockImage.getHeight() >> 1), 0);
            }
            
            TextRenderer.selectLine(1);

            // Labels sit 24, 40 and 56 pixels above the soft-key strip. Bars are 4 pixels tall and
            // shownBar pixels long.
            TextRenderer.drawLeft(labelOne, 10, GameState.screenHeight - 24 - 24);
            TextRenderer.drawLeft(labelTwo, 10, GameState.screenHeight - 24 - 40);
              
            TextRenderer.drawLeft(labelThree, 10, GameState.screenHeight - 24 - 56);
            GameState.graphics.setColor(0xffffff);
            GameState.graphics.fillRoundRect(10, GameState.screenHeight - 24 - 11, shownBar3, 4, 2, 2);
            GameState.graphics.fillRoundRect(10, GameState.screenHeight - 24 - 27, shownBar2, 4, 2, 2);
            GameState.graphics.fillRoundRect(10, GameState.screenHeight - 24 - 43, shownBar1, 4, 2, 2);
           
          }


          
        break;
        
        case 1:
          
          // Title strip on the right, and a 24-pixel soft-key strip on the left.
          GameState.graphics.fillRect(GameState.screenWidth - 10 - GameState.logoHeight, 0, 10 + GameState.logoHeight, GameState.screenHeight);
          GameState.graphics.fillRect(0, 0, 24, GameState.screenHeight);
          
          if(state != 4) {
            
            TextRenderer.drawCenter(titleText, GameState.screenWidth - (GameState.logoHeight >> 1) - 5 - (TextRenderer.currentLineHeight() >> 1), (GameState.screenHeight >> 1) - (titleSize >> 1));
            GameState.graphics.setColor(0x888888);
            GameState.graphics.drawRoundRect(GameState.screenWidth - (GameState.logoHeight >> 1) - 8 - (TextRenderer.currentLineHeight() >> 1), (GameState.screenHeight >> 1) - (titleSize >> 1) - 3, TextRenderer.currentLineHeight(), titleSize + 4, 2, 2);            
            
          }
          
          if(!menuOpen) {
            
            ImageAligner.drawAligned(backImage, (short) 0);
            
            ImageAligner.drawAligned(scrollImage, (short) 1);
            
            if(unlocked) {
              ImageAligner.drawAligned(playImage, (short) 2);
            } else {
              // Transform 5 is Sprite.TRANS_ROT90, which turns the padlock a quarter turn.
              GameState.graphics.drawRegion(lockImage, 0, 0, lockImage.getWidth(), lockImage.getHeight(), 5, 
              (GameState.screenWidth >> 1) - (lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (lockImage.getHeight() >> 1), 0);
            }
            
            TextRenderer.selectLine(1);

            // Labels step 16 pixels along x, starting 10 pixels down. Bars are 4 pixels wide and
            // grow downward from y = 10.
            TextRenderer.drawCenter(labelOne, 48 - TextRenderer.currentLineHeight(), 10);
            TextRenderer.drawCenter(labelTwo, 64 - TextRenderer.currentLineHeight(), 10);
              
            TextRenderer.drawCenter(labelThree, 80 - TextRenderer.currentLineHeight(), 10);
            GameState.graphics.setColor(0xffffff);
            GameState.graphics.fillRoundRect(31, 10, 4, shownBar3, 2, 2);
            GameState.graphics.fillRoundRect(47, 10, 4, shownBar2, 2, 2);
            GameState.graphics.fillRoundRect(63, 10, 4, shownBar1, 2, 2);
            
          }
          
          
        break;
        
        case 2:
          
          // Mirror of case 1: title strip on the left, soft-key strip on the right.
          GameState.graphics.fillRect(0, 0, 10 + GameState.logoHeight, GameState.screenHeight);      
          GameState.graphics.fillRect(GameState.screenWidth - 24, 0, 24, GameState.screenHeight);
          
          if(state != 4) {
          
            TextRenderer.drawRight(titleText, (GameState.logoHeight >> 1) + 5 - (TextRenderer.currentLineHeight() >> 1), (GameState.screenHeight >> 1) + (titleSize >> 1));
            GameState.graphics.setColor(0x888888);
            GameState.graphics.drawRoundRect((GameState.logoHeight >> 1) + 7 - (TextRenderer.currentLineHeight() >> 1), (GameState.screenHeight >> 1) + (titleSize >> 1) - titleSize - 3, TextRenderer.currentLineHeight(), titleSize + 4, 2, 2);
            
          }
          
          if(!menuOpen) {
            
            ImageAligner.drawAligned(backImage, (short) 0);
            
            ImageAligner.drawAligned(scrollImage, (short) 1);
            
            if(unlocked) {
              ImageAligner.drawAligned(playImage, (short) 2);
            } else {
              // Transform 6 is Sprite.TRANS_ROT270, the opposite quarter turn from case 1.
              GameState.graphics.drawRegion(lockImage, 0, 0, lockImage.getWidth(), lockImage.getHeight(), 6, 
              (GameState.screenWidth >> 1) - (lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (lockImage.getHeight() >> 1), 0);
            }
          
            TextRenderer.selectLine(1);

            TextRenderer.drawRight(labelOne, GameState.screenWidth - 24 - 24, GameState.screenHeight - 10);
            TextRenderer.drawRight(labelTwo, GameState.screenWidth - 24 - 40, GameState.screenHeight - 10);
              
            TextRenderer.drawRight(labelThree, GameState.screenWidth - 24 - 56, GameState.screenHeight - 10);
            GameState.graphics.setColor(0xffffff);
            // Bars grow upward from 10 pixels above the bottom edge, hence y = screenHeight -
            // shownBar - 10.
            GameState.graphics.fillRoundRect(GameState.screenWidth - 24 - 11, GameState.screenHeight - shownBar3 - 10, 4, shownBar3, 2, 2);
            GameState.graphics.fillRoundRect(GameState.screenWidth - 24 - 27, GameState.screenHeight - shownBar2 - 10, 4, shownBar2, 2, 2);
            GameState.graphics.fillRoundRect(GameState.screenWidth - 24 - 43, GameState.screenHeight - shownBar1 - 10, 4, shownBar1, 2, 2);
            
          }
          
        break;
        
        default:
        break;
        
      }
      
      // The menu advances every frame while it is open, except during the exit fade.
      if(menuOpen && state != 4)
        menu.advance();

      // move the shown bars two thirds closer to their targets
      shownBar1 = targetBar1 + ((shownBar1 - targetBar1) << 1) / 3;
      // Each bar keeps two thirds of its remaining gap, truncated toward zero. Shown 40 with
      // target 68 gives 68 + (-56 / 3) = 50, then 56, then 60. A gap of 1 gives 2 / 3 = 0, so the
      // bars land exactly on target.
      shownBar2 = targetBar2 + ((shownBar2 - targetBar2) << 1) / 3;
      shownBar3 = targetBar3 + ((shownBar3 - targetBar3) << 1) / 3;
      
      if(menuOpen) {
        
        // Each menu key is gated by timer and resets it, so at most one menu action fires per
        // second.
        if((keys & GameState.keyDown) != 0 && timer < 0) {
          menu.drawCurrent();
          timer = 1000;
        }
          
        if((keys & GameState.keyUp) != 0 && timer < 0) {
          menu.enterCurrent();
          timer = 1000;
        }
        
        if(((keys & GameCanvas.FIRE_PRESSED) != 0 || (keys & GameState.keyRightSoft) != 0) && timer < 0) {
          menu.exitCurrent();
          timer = 1000;
        }
          
        if((keys & GameState.keyLeftSoft) != 0 && timer < 0) {
          menu.handleKey((short) 0);
          timer = 1000;
        }
        
        // The next scene is chosen by raceMode only after the fade is opaque; values outside
        // 0..3 leave this screen showing.
        if(state == 4 && transition.isOpaque()) {
         
          // State 4 is set from outside through setExitState. The backdrop is redrawn before the
          // scene changes.
          GameState.drawBackground();
          
          if(GameState.raceMode == 1)
            GameState.screenManager.setScreen(GameState.scenes[4]);
          else if(GameState.raceMode == 0)
            GameState.screenManager.setScreen(GameState.scenes[0]);
          else if(GameState.raceMode == 2)
            GameState.screenManager.setScreen(GameState.scenes[7]);
          else if(GameState.raceMode == 3)
            GameState.screenManager.setScreen(GameState.scenes[8]);
          
        }
        
      } else {
      
        // The selection changes only while no fade runs. Left wraps 0 to 3 and right wraps 3 to 0,
        // and the fade then passes through states 2, 3 and 1.
        if((keys & GameState.keyLeft) != 0 && timer < 0 && state == 0) {
        
          timer = 1000;
          state = 2;
          GameState.selectedCar--;
          if(GameState.selectedCar < 0)
            GameState.selectedCar = 3;
        
          transition.startFadeIn();
        }

        if((keys & GameState.keyRight) != 0 && timer < 0 && state == 0) {
        
          timer = 1000;
          state = 2;
          GameState.selectedCar++;
          if(GameState.selectedCar >= 4)
            GameState.selectedCar = 0;
          
          transition.startFadeIn();
                
        }
      
        // The menu opens on its first page, and only for an unlocked car.
        if(((keys & GameCanvas.FIRE_PRESSED) != 0 || (keys & GameState.keyRightSoft) != 0) && timer < 0 && unlocked) {
          
          menuOpen = true;
          menu.switchTo(0);
          timer = 1000;
          
        }
        
        // Play starts the fade even while locked; only raceMode 0 or 2 then switches scenes.
        if((keys & GameState.keyLeftSoft) != 0 && timer < 0) {
          
          // timer is not reset here, and state 5 is set whatever the current state was.
          state = 5;
          transition.startFadeIn();
          
        }
        
        // Once the fade covers the screen, any nonzero raceMode leads to scenes[1] and raceMode 0
        // leads to scenes[6].
        if(state == 5 && transition.isOpaque()) {
         
          GameState.drawBackground();
          
          // play
          if(GameState.raceMode != 0)
            GameState.screenManager.setScreen(GameState.scenes[1]);
          else if(GameState.raceMode == 0)
            GameState.screenManager.setScreen(GameState.scenes[6]);
          
        }
        
      }
      
    }
    
  }

  public final void onPause() {
    
    // Pausing also pauses GameState.renderer, and tick stops advancing the state.
    paused = true;
    GameState.renderer.pause();
    
  }

  public final void onResume() {
    
    // Clearing the flag lets the next tick advance state and the timer again.
    paused = false;
    GameState.renderer.resume();
    
  }

  // starts the closing fade
  static short setExitState(TitleScene scene, short value) {
    // The value argument is ignored. state becomes 4, which makes tick leave by raceMode once the
    // fade is opaque.
    scene.state = 4;
    return 4;
  }

  static FadingQuad getTransition(TitleScene scene) {
    // Returns the scene's fade so that package code can drive it.
    return scene.transition;
  }

  static boolean closeMenu(TitleScene scene, boolean value) {
    // Closing the menu hands the keys back to car selection. The value argument is ignored and
    // false is returned.
    scene.menuOpen = false;
    return false;
  }
  
}
