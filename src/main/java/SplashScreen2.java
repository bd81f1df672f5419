/*
 * Runs the title screen. It first loads a level in steps while drawing a progress bar, then
 * animates the car along LevelLoader.frameTime in 3D, behind a logo band and a stack of menu
 * pages. onShow reads JAD properties, loads the logo, builds every page into a ScreenStack and
 * reloads the car. Each frame, tick runs the loading branch until loading finishes and running
 * turns true; after that it gates keys into the stack and renders the scene. State is shared
 * through GameState, CarLoader and LevelLoader statics, and the static accessors at the end let
 * other classes reach the stack and the upsell fields.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The shown methods work in this order: onShow builds the menus and resets timing, tick runs once
 * per frame with the pressed-key bits, onPause and onResume toggle suspended, and onHide drops
 * what onShow allocated. onStart is separate and only refreshes the challenge page from
 * chosenChallenge.
 */
public final class SplashScreen2 extends Screen
{
    /**
     * Builds the box that shows the stored challenge chosen in the list (page 15) on its page
     * (16); its gap keeps it clear of accept and delete below.
     */
    public final void onStart()
    {
        // The entry is read as an array: elements 3 and 0 are shown as text, and element 1 is
        // parsed as a long time value. A null result leaves the page without a box.
        String[] challenge = GameState.getHighscore(chosenChallenge);
        // Cleared first so that a missing entry leaves no box from an earlier selection; tick
        // calls updateChildren on this box while page 16 is current.
        unusedItem = null;
        if(challenge != null)
        {
            // The box has three lines: element 3, element 0, then element 1 formatted by
            // FirstOptionAction.time. A non-numeric element 1 makes Long.parseLong throw out of
            // onStart.
            unusedItem = new TextBox(GameState.graphics, challenge[3] + "\n" + challenge[0] + "\n" + FirstOptionAction.time(Long.parseLong(challenge[1])), 10, 30, 70, GameState.screenWidth, GameState.screenHeight);
            unusedItem.enter(null);
        }
    }

    /**
     * Only resets the suspend flag and the start page; all menu, logo and 3D state is created in
     * onShow.
     */
    public SplashScreen2()
    {
        suspended = false;
        menuIndex = 0;
    }

    /**
     * Reads the upsell link and the name for the current language index in GameState.language (0 DE,
     * 1 EN, 2 FR, 3 IT, 4 ES). Any other index leaves the name null, and any exception clears
     * both, so the upsell entry is shown only when both are present.
     */
    private void loadUpsellProperties()
    {
        upsellLink = null;
        upsellName = null;

        try
        {
            // The link is read before the switch, so for an unsupported language index the link
            // stays set while the name stays null.
            upsellLink = ((MIDlet)GameState.midlet).getAppProperty("Upsell-Link");
            switch(GameState.language)
            {
            default:
                break;

            case 0:
                upsellName = ((MIDlet)GameState.midlet).getAppProperty("Upsell-Name-DE");
                break;

            case 1:
                upsellName = ((MIDlet)GameState.midlet).getAppProperty("Upsell-Name-EN");
                break;

            case 2:
                upsellName = ((MIDlet)GameState.midlet).getAppProperty("Upsell-Name-FR");
                break;

            case 3:
                upsellName = ((MIDlet)GameState.midlet).getAppProperty("Upsell-Name-IT");
                break;

            case 4:
                upsellName = ((MIDlet)GameState.midlet).getAppProperty("Upsell-Name-ES");
                break;
            }
        }
        catch(Exception exception)
        {
            // Both are cleared together, so a half-read pair never enables the entry.
            upsellLink = null;
            upsellName = null;
        }
    }

    /**
     * Puts the screen back in the loading phase with running false, reads the JAD options and
     * loads the logo for the screen width. It then builds every menu page into a new ScreenStack
     * and reloads the car while unloading the level, so that tick can load the level in steps.
     */
    public final void onShow()
    {
        running = false;
        upsellItem = null;
        // Must run before the menus are built, because the main menu adds the upsell entry only
        // when both values are set.
        loadUpsellProperties();
        try
        {
            String s;
            // MP_Option selects the texts on two pages below. A missing, non-numeric or
            // out-of-range value falls back to 2; for example "5" parses to 5 and is then reset to
            // 2.
            if((s = ((MIDlet)GameState.midlet).getAppProperty("MP_Option")) == null)
                mpOption = 2;
            else
                mpOption = Integer.parseInt(s);
        }
        catch(Exception exception)
        {
            mpOption = 2;
        }
        if(mpOption < 0 || mpOption > 2)
            mpOption = 2;
        GameState.raceMode = 0;
        // lastX, lastZ and playerPos start at the origin; tick uses their difference as the car's
        // movement per frame.
        lastZ = 0;
        lastX = 0;
        // rotation is the 0..1 parameter that tick advances along the path. viewTransform starts
        // as identity and is refilled by evaluateTransform each frame.
        rotation = 0.0F;
        viewTransform = new AffineTrans();
        viewTransform.setIdentity();
        playerPos = new Vector3D();
        try
        {
            // The logo variant is chosen by width: above 200 px the 320 image, 151 to 200 the 176
            // image, and 150 or less the 128 image. For example, width 176 takes the middle
            // branch.
            if(GameState.screenWidth > 200)
                logoImage = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru320.png");
            else
            if(GameState.screenWidth > 150)
                logoImage = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru176.png");
            else
                logoImage = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru128.png");
            // The logo height is stored in GameState.logoHeight and used as the logo band size in tick
            // and in the ScrollList2 below. If the image fails to load, the exception is swallowed
            // and logoHeight keeps its earlier value.
            GameState.logoHeight = logoImage.getHeight();
        }
        catch(Exception exception1) { }
        // Each onShow builds a fresh stack, so page state from an earlier visit is not kept.
        screenManager = new ScreenStack();
        Listener listener = new Listener();
        Listener listener1 = new Listener();
        Listener listener2 = new Listener();
        Listener listener3 = new Listener();
        Listener listener4 = new Listener();
        Listener listener5 = new Listener();
        Listener listener6 = new Listener();
        Listener listener7 = new Listener();
        Listener listener8 = new Listener();
        Listener listener9 = new Listener();
        Listener listener10 = new Listener();
        Listener listener11 = new Listener();
        Listener listener12 = new Listener();
        Listener listener13 = new Listener();
        Listener listener14 = new Listener();
        Listener listener15 = new Listener();
        Listener listener16 = new Listener();
        Listener listener17 = new Listener();
        Listener listener18 = new Listener();
        Listener listener19 = new Listener();
        rootMenu = new Listener();
        // The scroll list of the challenge page, created with GameState.logoHeight. The logo must
        // therefore be loaded above before this line for that height to be current.
        backButtonItem = new ScrollList2(35, 10, GameState.logoHeight, 10, GameState.screenWidth, GameState.screenHeight, 10, GameState.graphics);

        MenuNode menunode;
        (menunode = new ScrollList(25, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 5, GameState.graphics, new SelectScreenCommand(this, screenManager, 19)));
        // upsellItem stays null when the entry is left out, and that null is what getUpsellItem
        // then returns.
        if(upsellName != null && upsellLink != null)
            menunode.addChild(upsellItem = new TextLabel(upsellName, GameState.graphics, new OpenUrlAction(this)));
        menunode.addChild(new TextLabel(GameState.mainMenu, 4, GameState.graphics, new SelectScreenCommand(this, screenManager, 2)));
        menunode.addChild(new TextLabel(GameState.mainMenu, 3, GameState.graphics, new SelectScreenCommand(this, screenManager, 1)));
        // The BLUETOOTH entry is added only when bluetooth is available, so without it the main
        // list has one entry fewer.
        if(GameState.bluetoothAvailable)
            menunode.addChild(new TextLabel("BLUETOOTH", GameState.graphics, new SelectScreenCommand(this, screenManager, 9)));
        menunode.addChild(new TextLabel(GameState.mainMenu, 1, GameState.graphics, new SelectScreenCommand(this, screenManager, 13)));
        menunode.addChild(new TextLabel(GameState.mainMenu, 0, GameState.graphics, new SelectScreenCommand(this, screenManager, 11)));
        // The right soft key image on this page carries a null command, unlike the back images
        // that most other pages put on key 0.
        listener.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener.addChild(menunode);

        listener1.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 0)));
        MenuNode menunode1 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
        // Each TextButton gets its two text indices in an order that follows the current setting.
        // effectsDetail 2 passes 11 then 12, and any other value passes 12 then 11. Vibration
        // (9/10) and sound (6/7) follow the same pattern.
        if(GameState.effectsDetail == 2)
            menunode1.addChild(new TextButton(GameState.mainMenu, 11, 12, GameState.graphics, new ToggleCommand(this)));
        else
            menunode1.addChild(new TextButton(GameState.mainMenu, 12, 11, GameState.graphics, new ToggleCommand(this)));
        if(GameState.vibrationEnabled)
            menunode1.addChild(new TextButton(GameState.mainMenu, 9, 10, GameState.graphics, new ToggleSoundAction(this)));
        else
            menunode1.addChild(new TextButton(GameState.mainMenu, 10, 9, GameState.graphics, new ToggleSoundAction(this)));
        if(GameState.soundEnabled)
            menunode1.addChild(new TextButton(GameState.mainMenu, 6, 7, GameState.graphics, new ToggleMusicCommand(this)));
        else
            menunode1.addChild(new TextButton(GameState.mainMenu, 7, 6, GameState.graphics, new ToggleMusicCommand(this)));
        menunode1.addChild(new TextLabel(GameState.mainMenu, 51, GameState.graphics, new SelectScreenCommand(this, screenManager, 10)));
        listener1.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener1.addChild(menunode1);

        listener2.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 0)));
        MenuNode menunode2;
        (menunode2 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 21, GameState.graphics, new SelectScreenCommand(this, screenManager, 6)));
        // Unlike its neighbours, this entry runs a ButtonHandler instead of switching page.
        menunode2.addChild(new TextLabel(GameState.mainMenu, 15, GameState.graphics, new ButtonHandler(this)));
        menunode2.addChild(new TextLabel(GameState.mainMenu, 13, GameState.graphics, new SelectScreenCommand(this, screenManager, 3)));
        listener2.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener2.addChild(menunode2);

        // With mpOption 2 this page gets a text box; for 0 or 1 it holds only the back image.
        if(mpOption == 2)
            listener3.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 14, 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener3.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 2)));
        // These info pages share one layout: a text box from mainMenu and a back image that
        // returns to page 2.
        listener4.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 16, 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener4.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 2)));
        listener5.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 17, 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener5.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 2)));
        listener6.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 18, 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener6.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 2)));
        listener7.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 20, 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener7.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 2)));
        // The version line comes from the MIDlet-Version JAD property, and mpOption picks text 22
        // or 116 for the body.
        if(mpOption == 2)
            listener8.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 22, null, "\nv." + ((MIDlet)GameState.midlet).getAppProperty("MIDlet-Version"), 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        else
            listener8.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 116, null, "\nv." + ((MIDlet)GameState.midlet).getAppProperty("MIDlet-Version"), 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener8.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 2)));
        listener9.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 26, 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener9.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 0)));
        // The pages in listener9 and listener16 have both soft keys: back to page 0 on the left
        // and a SetModeCommand on the right.
        listener9.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, new SetModeCommand(this)));
        listener16.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 27, 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener16.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 0)));
        listener16.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, new SetModeCommand(this)));

        listener10.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 1)));
        MenuNode menunode3;
        (menunode3 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel("Espa\u00f1ol", GameState.graphics, new StartGameAction(this, 4)));
        menunode3.addChild(new TextLabel("Italiano", GameState.graphics, new StartGameAction(this, 3)));
        menunode3.addChild(new TextLabel("Fran\u00e7ais", GameState.graphics, new StartGameAction(this, 2)));
        menunode3.addChild(new TextLabel("English", GameState.graphics, new StartGameAction(this, 1)));
        menunode3.addChild(new TextLabel("Deutsch", GameState.graphics, new StartGameAction(this, 0)));
        listener10.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener10.addChild(menunode3);

        // On this page the back key is an ImageWidget placed at x 5, 19 px above the bottom edge,
        // instead of an ImageElement.
        listener11.addChild(new ImageWidget(GameState.graphics, "/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SelectScreenCommand(this, screenManager, 0)));
        MenuNode menunode4;
        (menunode4 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 76, GameState.graphics, new SelectAction(this, 0)));
        menunode4.addChild(new TextLabel(GameState.mainMenu, 77, GameState.graphics, new SelectAction(this, 1)));
        listener11.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener11.addChild(menunode4);

        // This page and the two stage pages below list their options from the highest value down:
        // ValueCommand 2, 1, 0 here, then StageUnlockAction 2, 1, 0 and later 6 down to 3.
        listener12.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 1)));
        MenuNode menunode5;
        (menunode5 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 50, GameState.graphics, new ValueCommand(this, (short)2)));
        menunode5.addChild(new TextLabel(GameState.mainMenu, 49, GameState.graphics, new ValueCommand(this, (short)1)));
        menunode5.addChild(new TextLabel(GameState.mainMenu, 48, GameState.graphics, new ValueCommand(this, (short)0)));
        listener12.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener12.addChild(menunode5);

        listener13.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 0)));
        MenuNode menunode6;
        (menunode6 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 62, GameState.graphics, new StageUnlockAction(this, (short)2)));
        menunode6.addChild(new TextLabel(GameState.mainMenu, 61, GameState.graphics, new StageUnlockAction(this, (short)1)));
        menunode6.addChild(new TextLabel(GameState.mainMenu, 60, GameState.graphics, new StageUnlockAction(this, (short)0)));
        listener13.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener13.addChild(menunode6);

        listener14.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 0)));
        MenuNode menunode7 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
        // Without bluetooth, the list on this page stays empty.
        if(GameState.bluetoothAvailable)
            menunode7.addChild(new TextLabel("BLUETOOTH", GameState.graphics, new SelectScreenCommand(this, screenManager, 9)));
        listener14.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener14.addChild(menunode7);

        listener15.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 0)));
        MenuNode menunode8;
        (menunode8 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 82, GameState.graphics, new StageUnlockAction(this, (short)6)));
        menunode8.addChild(new TextLabel(GameState.mainMenu, 81, GameState.graphics, new StageUnlockAction(this, (short)5)));
        menunode8.addChild(new TextLabel(GameState.mainMenu, 80, GameState.graphics, new StageUnlockAction(this, (short)4)));
        menunode8.addChild(new TextLabel(GameState.mainMenu, 79, GameState.graphics, new StageUnlockAction(this, (short)3)));
        listener15.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener15.addChild(menunode8);

        // The challenge list page: back goes to page 12, and its list is filled from the stored
        // highscore entries below.
        rootMenu.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 12)));
        rootMenu.addChild(backButtonItem);
        // the SMS challenges received, newest at the top; each leads to its own page
        int challenges = GameState.getHighscoreCount();
        // Each entry gets its own index through ChallengeAction. With zero entries the list stays
        // empty and the start page is left unchanged.
        for(int entry = 0; entry < challenges; entry++)
        {
            String[] challenge = GameState.getHighscore(entry);
            // The label is element 3 followed by the formatted element 1 on one line. A
            // non-numeric element 1 makes parseLong throw out of onShow.
            backButtonItem.addChild(new TextLabel(challenge[3] + " " + FirstOptionAction.time(Long.parseLong(challenge[1])), GameState.graphics, new ChallengeAction(this, entry)));
        }

        // The page opened for one challenge, page 16 in the stack: back goes to page 12, followed
        // by a list of two actions.
        listener17.addChild(new ImageElement("/content/interface/soft_back.png", (short)0, new SelectScreenCommand(this, screenManager, 12)));
        MenuNode menunode9;
        (menunode9 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 93, GameState.graphics, new FirstOptionAction(this)));
        menunode9.addChild(new TextLabel(GameState.mainMenu, 92, GameState.graphics, new ReturnToMenuAction(this)));
        listener17.addChild(menunode9);

        // listener18 gets no back image, so only its list entries lead away from it.
        MenuNode menunode10;
        (menunode10 = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(new TextLabel(GameState.mainMenu, 100, GameState.graphics, new ResumeAction(this)));
        menunode10.addChild(new TextLabel(GameState.mainMenu, 101, GameState.graphics, new SelectScreenCommand(this, screenManager, 0)));
        menunode10.addChild(new TextLabel(GameState.mainMenu, 99, GameState.graphics, new NoOpCommand2(this), false));
        listener18.addChild(new ImageElement("/content/interface/soft_play.png", (short)2, null));
        listener18.addChild(menunode10);

        // listener19 uses the exit and upload images instead of back and play. Upload runs
        // SelectAction 2, which continues the 0 and 1 used on page 9.
        listener19.addChild((MenuNode)new TextBox(GameState.graphics, GameState.mainMenu, 103, 10, 10, 32, GameState.screenWidth, GameState.screenHeight));
        listener19.addChild(new ImageElement("/content/interface/soft_exit.png", (short)0, new SelectScreenCommand(this, screenManager, 12)));
        listener19.addChild(new ImageElement("/content/interface/soft_upload.png", (short)2, new SelectAction(this, 2)));

        // The order of these calls defines the page numbers used everywhere. Counting from 0, as
        // the 15 and 16 pages show: listener is 0, listener7 is 5, listener8 is 6, listener10 is
        // 8, listener14 is 12, listener16 is 14, rootMenu is 15, listener17 is 16, listener5 is
        // 17, listener6 is 18, listener18 is 19 and listener19 is 20. Moving or inserting a line
        // shifts every SelectScreenCommand target and the check for 16 in tick.
        screenManager.addScreen(listener);
        screenManager.addScreen(listener1);
        screenManager.addScreen(listener2);
        screenManager.addScreen(listener3);
        screenManager.addScreen(listener4);
        screenManager.addScreen(listener7);
        screenManager.addScreen(listener8);
        screenManager.addScreen(listener9);
        screenManager.addScreen(listener10);
        screenManager.addScreen(listener11);
        screenManager.addScreen(listener12);
        screenManager.addScreen(listener13);
        screenManager.addScreen(listener14);
        screenManager.addScreen(listener15);
        screenManager.addScreen(listener16);
        screenManager.addScreen(rootMenu);
        screenManager.addScreen(listener17);
        screenManager.addScreen(listener5);
        screenManager.addScreen(listener6);
        screenManager.addScreen(listener18);
        screenManager.addScreen(listener19);
        // While challenges are waiting the menu opens on their list.
        if(challenges > 0)
            menuIndex = 15;
        // startFirst runs before switchTo, so the stack is started before menuIndex is selected.
        // menuIndex is 0 from the constructor, 15 when challenges exist, or a value stored through
        // setMenuIndex.
        screenManager.startFirst();
        screenManager.switchTo(menuIndex);
        paused = false;
        // A timeLeft of 0 lets a key act on the first frame whose delta is positive.
        timeLeft = 0;
        // Both stamps are equal here, so the first frameDelta measures only the time up to the
        // first tick.
        lastTime = prevTime = System.currentTimeMillis();

        // The car is reloaded fresh and the level is dropped; tick then loads the level in steps
        // while running is false.
        CarLoader.unloadCar();
        CarLoader.loadCar(false);
        LevelLoader.unload();
    }

    /**
     * Returns running, which turns true only once tick has finished loading and built the scene;
     * onShow and onHide set it back to false.
     */
    public final boolean isDone()
    {
        return running;
    }

    /**
     * i carries the pressed-key bits. It is reused later: first as the car's movement along x, and
     * in the loading phase as the number of steps still remaining.
     */
    public final void tick(int i)
    {
        if(running)
        {
            // frameDelta is the wall-clock time since the previous tick. timeLeft is lowered by it
            // even while suspended.
            prevTime = lastTime;
            lastTime = System.currentTimeMillis();
            frameDelta = lastTime - prevTime;
            timeLeft -= frameDelta;
            // While suspended, nothing is drawn or advanced; prevTime is pulled up to lastTime
            // before returning.
            if(suspended)
            {
                prevTime = lastTime;
                return;
            }
            // This is the key gate. Each accepted key resets timeLeft to 200, and later checks in
            // the same tick then fail because 200 is not below 0, so at most one key acts per tick
            // and keyDown has priority. With 50 ms frames, the next key is accepted on the fifth
            // tick: 150, 100, 50, 0, then -50.
            if(timeLeft < 0 && (i & GameState.keyDown) != 0)
            {
                timeLeft = 200;
                screenManager.drawCurrent();
            }
            if(timeLeft < 0 && (i & GameState.keyUp) != 0)
            {
                timeLeft = 200;
                screenManager.enterCurrent();
            }
            // FIRE is accepted together with keyRightSoft: it first leaves the current screen
            // and then sends soft key 2, so it acts as exit-then-confirm in one press.
            if(timeLeft < 0 && (i & (GameState.keyRightSoft | GameCanvas.FIRE_PRESSED)) != 0)
            {
                // This check comes before the keyRightSoft-only check and resets timeLeft. A right
                // soft press that gets through the gate is therefore handled here, with
                // exitCurrent running before handleKey 2.
                timeLeft = 200;
                screenManager.exitCurrent();
                screenManager.handleKey((short)2);
            }
            // Left soft maps to key 0, matching the back images added with (short)0 in onShow; the
            // play, upload and mode images use 2.
            if(timeLeft < 0 && (i & GameState.keyLeftSoft) != 0)
            {
                timeLeft = 200;
                screenManager.handleKey((short)0);
            }
            if(timeLeft < 0 && (i & GameState.keyRightSoft) != 0)
            {
                timeLeft = 200;
                screenManager.handleKey((short)2);
            }
            // The frame starts with a fill in the background colour that was chosen by difficulty
            // when loading finished.
            GameState.graphics.setColor(backgroundColor);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            SplashScreen2 splashscreen2 = this;
            // splashscreen2 is simply this. rotation grows by frameDelta/120000, so one pass of
            // the path takes 120000 ms of frames. For example, a 50 ms frame adds about 0.00042,
            // and passing 1.0 wraps back to 0.
            splashscreen2.rotation += splashscreen2.frameDelta / 120000F;
            if(splashscreen2.rotation > 1.0F)
                splashscreen2.rotation = 0.0F;
            // The path evaluated at rotation becomes the car body's transform, and the body's
            // position then feeds playerPos.
            splashscreen2.viewTransform = LevelLoader.frameTime.evaluateTransform(splashscreen2.rotation, splashscreen2.viewTransform);
            CarLoader.bodySprite.setTransform(splashscreen2.viewTransform);
            // The old position is saved before playerPos is refreshed, so the difference below is
            // this frame's movement.
            splashscreen2.lastX = splashscreen2.playerPos.x;
            splashscreen2.lastZ = splashscreen2.playerPos.z;
            splashscreen2.playerPos = CarLoader.bodySprite.getPosition(splashscreen2.playerPos);
            splashscreen2.leftSprite.update();
            splashscreen2.rightSprite.update();
            LevelLoader.update(splashscreen2.frameDelta);
            // currentArea is replaced each frame by the camera that LevelLoader returns for the
            // car's x and z.
            splashscreen2.currentArea = LevelLoader.getCameraAt(splashscreen2.playerPos.x, splashscreen2.playerPos.z);
            // The wheels roll by the path length divided by the same 120000 factor used for
            // rotation.
            CarLoader.car.updateParts(50L, 0);
            CarLoader.car.rollWheels(LevelLoader.frameTime.getLength() / 120000F);
            // dx and dz between the previous and new car position drive spawning on both effects;
            // from here on, i no longer holds key bits.
            i = splashscreen2.playerPos.x - splashscreen2.lastX;
            int j = splashscreen2.playerPos.z - splashscreen2.lastZ;
            splashscreen2.leftSprite.spawn(i, j);
            splashscreen2.rightSprite.spawn(i, j);
            // Set again so that lastX and lastZ equal the current position after spawning.
            splashscreen2.lastX = splashscreen2.playerPos.x;
            splashscreen2.lastZ = splashscreen2.playerPos.z;
            splashscreen2.currentArea.update();
            // The draw order is level, flush, car, effects, stage, flush, release. Any exception
            // is dropped, so the 2D overlay below is still painted.
            try
            {
                GameState.graphics3D.bind(GameState.graphics);
                LevelLoader.render(splashscreen2.currentArea, GameState.graphics3D, GameState.effect3D);
                GameState.graphics3D.flush();
                CarLoader.car.render(splashscreen2.currentArea, GameState.graphics3D, GameState.effect3D);
                // The left and right effects are drawn only when difficulty is not 0.
                if(LevelLoader.difficulty != 0)
                {
                    splashscreen2.leftSprite.render(splashscreen2.currentArea, GameState.graphics3D, GameState.effect3D);
                    splashscreen2.rightSprite.render(splashscreen2.currentArea, GameState.graphics3D, GameState.effect3D);
                }
                splashscreen2.stage.render(splashscreen2.currentArea, GameState.graphics3D, GameState.effect3D);
                GameState.graphics3D.flush();
                GameState.graphics3D.release(GameState.graphics);
            }
            catch(Exception exception1) { }
            splashscreen2 = this;
            GameState.graphics.setColor(16777215);
            // screenSize picks the overlay layout. 0 has a top logo band and a 24 px bottom band;
            // 1 puts the logo band on the right and the 24 px band on the left; 2 mirrors that,
            // with the logo on the left.
            switch(GameState.screenSize)
            {
            case 0:
                GameState.graphics.fillRect(0, GameState.screenHeight - 24, GameState.screenWidth, 24);
                // GameState.logoHeight is set in onShow, so the white band is the logo
                // height plus 10 px of margin.
                GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.logoHeight + 10);
                // Anchor 17 is Graphics.HCENTER|TOP, so the logo is centred horizontally, 5 px
                // below the top.
                GameState.graphics.drawImage(splashscreen2.logoImage, GameState.screenWidth >> 1, 5, 17);
                break;

            case 1:
                GameState.graphics.fillRect(GameState.screenWidth - GameState.logoHeight - 10, 0, GameState.logoHeight + 10, GameState.screenHeight);
                GameState.graphics.fillRect(0, 0, 24, GameState.screenHeight);
                // Transform 5 is Sprite.TRANS_ROT90, so the rotated logo's width runs vertically.
                // y = H/2 - width/2 centres it, and x = W - height - 5 leaves 5 px at the right
                // edge inside the logoHeight+10 band.
                GameState.graphics.drawRegion(splashscreen2.logoImage, 0, 0, splashscreen2.logoImage.getWidth(), splashscreen2.logoImage.getHeight(), 5, GameState.screenWidth - splashscreen2.logoImage.getHeight() - 5, (GameState.screenHeight >> 1) - (splashscreen2.logoImage.getWidth() >> 1), 0);
                break;

            case 2:
                GameState.graphics.fillRect(0, 0, GameState.logoHeight + 10, GameState.screenHeight);
                GameState.graphics.fillRect(GameState.screenWidth - 24, 0, 24, GameState.screenHeight);
                // Transform 6 is Sprite.TRANS_ROT270. The logo is placed 5 px from the left edge
                // and centred vertically in the same way.
                GameState.graphics.drawRegion(splashscreen2.logoImage, 0, 0, splashscreen2.logoImage.getWidth(), splashscreen2.logoImage.getHeight(), 6, 5, (GameState.screenHeight >> 1) - (splashscreen2.logoImage.getWidth() >> 1), 0);
                break;
            }
            // Page 16 shows the box built in onStart, which is refreshed every frame while that
            // page is current.
            if(splashscreen2.screenManager.getCurrentIndex() == 16)
                splashscreen2.unusedItem.updateChildren();
            // The menu stack advances after all other drawing, so the menus paint over the 3D
            // scene and the bands.
            splashscreen2.screenManager.advance();
        } else
        {
            // loads the level step by step; zero remaining steps means loading is done
            if((i = LevelLoader.loadStep("/content/level/2.wb1")) == 0)
            {
                // Loading is finished. The message is cleared, effects and background are chosen
                // by difficulty, the camera and car pose are set, and running switches the next
                // tick to the scene branch.
                GameState.message = "";
                SplashScreen2 splashscreen2_1 = this;
                // Difficulty 0 uses SparkEffect. Difficulties 1 and 2 use the same ParticleSystem
                // settings and differ only in background colour. Both emitters sit at x 20 and x
                // 136, with equal y and z.
                switch(LevelLoader.difficulty)
                {
                case 0:
                    splashscreen2_1.leftSprite = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                    splashscreen2_1.rightSprite = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                    splashscreen2_1.backgroundColor = 11714230;
                    break;

                case 1:
                    splashscreen2_1.leftSprite = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                    splashscreen2_1.rightSprite = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                    splashscreen2_1.backgroundColor = 11974306;
                    break;

                case 2:
                    splashscreen2_1.leftSprite = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                    splashscreen2_1.rightSprite = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                    splashscreen2_1.backgroundColor = 15198186;
                    break;
                }
                // A FollowCamera on the car body, anchored at the car's position; tick later
                // replaces currentArea with LevelLoader.getCameraAt.
                splashscreen2_1.currentArea = new FollowCamera(GameState.screenWidth, GameState.screenHeight);
                ((FollowCamera)splashscreen2_1.currentArea).setNode(CarLoader.bodySprite);
                Vector3D vector3d = CarLoader.car.getPosition();
                ((FollowCamera)splashscreen2_1.currentArea).setAnchor(vector3d);
                // The heading is startPose[3] in degrees, scaled to 4096 units per turn and
                // negated; for example, 90 gives -(90/360*4096) = -1024. x and z come from
                // startPose[0] and [2], and y is 0.
                CarLoader.bodySprite.setPose((int)LevelLoader.startPose[0], 0, (int)LevelLoader.startPose[2], 0, -(int)((LevelLoader.startPose[3] / 360F) * 4096F), 0);
                // Parts are updated once with zero time, so the car is placed before the first
                // frame.
                CarLoader.car.updateParts(0L, 0);
                splashscreen2_1.stage = new TexturedQuadNode(LevelLoader.getTextures()[0], CarLoader.bodySprite, LevelLoader.levelData);
                LevelLoader.attachCar(CarLoader.bodySprite, CarLoader.car);
                // running is set last, after every object that the scene branch of tick uses has
                // been created.
                splashscreen2_1.running = true;
            } else
            {
                // Still loading: i is the number of steps left, and the bar length is the finished
                // fraction of half the screen.
                GameState.graphics.setColor(16777215);
                GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameState.graphics.setColor(0xcccccc);
                TextRenderer.selectLine(4);
                switch(GameState.screenSize)
                {
                case 0:
                    // Width = W/2 - (i*W/2)/steps. For example, W 240 with 10 steps and 4 left
                    // gives 120 - 480/10 = 72 px filled of 120, drawn from W/4 inside an outline 4
                    // px larger.
                    GameState.graphics.fillRoundRect(GameState.screenWidth / 4, GameState.screenHeight / 2, (GameState.screenWidth / 2) - (i * GameState.screenWidth / 2) / LevelLoader.getStepCount(), 4, 2, 2);
                    GameState.graphics.drawRoundRect(GameState.screenWidth / 4 - 2, GameState.screenHeight / 2 - 2, (GameState.screenWidth / 2) + 4, 8, 2, 2);
                    TextRenderer.drawLeft(GameState.message, (GameState.screenWidth / 2) - GameState.font.stringWidth(GameState.message) / 2, GameState.font.getHeight());
                    break;

                case 1:
                    // In this layout the bar is vertical and grows downward from H/4, with height
                    // H/2 - (i*H/2)/steps.
                    GameState.graphics.fillRoundRect(GameState.screenWidth / 2, GameState.screenHeight / 4, 4, (GameState.screenHeight / 2) - (i * GameState.screenHeight / 2) / LevelLoader.getStepCount(), 2, 2);
                    GameState.graphics.drawRoundRect(GameState.screenWidth / 2 - 2, GameState.screenHeight / 4 - 2, 8, (GameState.screenHeight / 2) + 4, 2, 2);
                    TextRenderer.drawCenter(GameState.message, GameState.screenWidth - (GameState.font.getHeight() << 1), (GameState.screenHeight / 2) - GameState.font.stringWidth(GameState.message) / 2);
                    break;

                case 2:
                    // Here the bar grows upward. Its top is 3H/4 - ((steps-i)*H/2)/steps and its
                    // height is H/2 - (i*H/2)/steps. For example, H 320 with 10 steps and 4 left
                    // gives top 240 - 96 = 144 and height 160 - 64 = 96, ending at 240.
                    GameState.graphics.fillRoundRect(GameState.screenWidth / 2, (3 * GameState.screenHeight) / 4 - ((LevelLoader.getStepCount() - i) * GameState.screenHeight / 2) / LevelLoader.getStepCount(), 4, (GameState.screenHeight / 2) - (i * GameState.screenHeight / 2) / LevelLoader.getStepCount(), 2, 2);
                    GameState.graphics.drawRoundRect(GameState.screenWidth / 2 - 2, GameState.screenHeight / 4 - 2, 8, (GameState.screenHeight / 2) + 4, 2, 2);
                    TextRenderer.drawRight(GameState.message, GameState.font.getHeight(), (GameState.screenHeight / 2) + GameState.font.stringWidth(GameState.message) / 2);
                    break;
                }
            }
        }
    }

    /**
     * Unloads the car and level and drops every reference onShow created before asking for a
     * collection. Setting running to false sends any later tick back to the loading branch.
     */
    public final void onHide()
    {
        upsellName = null;
        upsellLink = null;
        CarLoader.unloadCar();
        LevelLoader.unload();
        currentArea = null;
        screenManager = null;
        logoImage = null;
        viewTransform = null;
        playerPos = null;
        rootMenu = null;
        backButtonItem = null;
        unusedItem = null;
        upsellItem = null;
        System.gc();
        running = false;
    }

    public final void onPause()
    {
        // With suspended set, tick returns before drawing, and the renderer is paused along with
        // it.
        suspended = true;
        GameState.renderer.pause();
    }

    public final void onResume()
    {
        suspended = false;
        GameState.renderer.resume();
    }

    /**
     * False while the level loads; true once tick has built the scene.
     */
    private boolean running;
    private ScreenStack screenManager;
    /**
     * Milliseconds left before another key is accepted; it goes negative between presses.
     */
    private int timeLeft;
    private long lastTime;
    private long prevTime;
    /**
     * Time between the last two ticks, used for key gating, rotation and LevelLoader.update.
     */
    private long frameDelta;
    private Image logoImage;
    private static boolean paused = false;
    private Camera currentArea;
    /**
     * Path parameter in the range 0..1 along LevelLoader.frameTime.
     */
    private float rotation;
    private AffineTrans viewTransform;
    private Vector3D playerPos;
    /**
     * Car x and z from the previous frame, used to work out the movement per frame.
     */
    private int lastX;
    private int lastZ;
    /**
     * Two effects emitting from offsets to the left and right of the car body, built when loading
     * finishes.
     */
    private ParticleEffect leftSprite;
    private ParticleEffect rightSprite;
    private TexturedQuadNode stage;
    private int backgroundColor;
    private Listener rootMenu;
    private MenuNode backButtonItem;
    /**
     * The box on page 16, built by onStart; null when the chosen entry was not found.
     */
    private TextBox unusedItem;
    /**
     * Index into the stored highscore entries, set from outside; within this class it is read only
     * by onStart.
     */
    int chosenChallenge;
    private boolean suspended;
    /**
     * The page switched to after startFirst.
     */
    private int menuIndex;
    /**
     * A value in 0..2 taken from the MP_Option property, 2 by default.
     */
    private int mpOption;
    private String upsellLink;
    private String upsellName;
    private TextLabel upsellItem;

    /**
     * The static accessors take the instance explicitly and expose private state. The value given
     * here is used only in the next onShow, and even there it is replaced by 15 when challenges
     * exist.
     */
    static int setMenuIndex(SplashScreen2 splashscreen2, int i) { return splashscreen2.menuIndex = i; }

    /**
     * Rereads only the link and name fields; the menu entry built in onShow is not rebuilt by
     * this.
     */
    static void reloadUpsellProperties(SplashScreen2 splashscreen2) { splashscreen2.loadUpsellProperties(); }
    static TextLabel getUpsellItem(SplashScreen2 splashscreen2) { return splashscreen2.upsellItem; }
    static String getUpsellName(SplashScreen2 splashscreen2) { return splashscreen2.upsellName; }
    static String getUpsellLink(SplashScreen2 splashscreen2) { return splashscreen2.upsellLink; }

    /**
     * Null before the first onShow and after onHide.
     */
    static ScreenStack getScreenManager(SplashScreen2 splashscreen2) { return splashscreen2.screenManager; }
}
