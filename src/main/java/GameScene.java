/*
 * Shows a 3D preview of the track selected in GameState.track, with an info panel and key handling
 * for choosing a track. onShow loads the car, the level, its effects and the interface images.
 * Each tick then moves the car along the level path, renders the level, the car, the effects and a
 * textured node, and overlays a panel that alternates between track statistics and a track
 * picture. Left and right keys reload the level in place, and the confirm and back keys switch
 * scenes. The 1000 ms countdown, shared by all keys, limits key actions to one per second. onHide
 * drops the loaded data, and onPause and onResume stop and restart the updates.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

public final class GameScene extends Screen {

    private Image scrollImage;
    private Image backImage;
    private Image playImage;
    /**
     * Reloaded whenever the left or right key changes the track; a failed reload keeps the
     * previous picture.
     */
    private Image trackImage;
    /**
     * Drawn centred in place of the play image when the chosen track is above
     * GameState.unlockedTrack while GameState.stage is at most 2.
     */
    private Image lockImage;

    /**
     * Rebuilt from the level's first texture after every level load and rendered last in the 3D
     * pass.
     */
    private TexturedQuadNode renderer;
    /**
     * Placed at x 20 (left) and 136 (right) relative to the car body. Difficulty 0 uses
     * SparkEffect and the other difficulties use ParticleSystem. They are updated and spawned
     * every tick but rendered only when difficulty is not 0.
     */
    private ParticleEffect leftActor;
    private ParticleEffect rightActor;

    /**
     * Fraction of the level path the car has covered. It grows by elapsed/120000 per tick, so a
     * full lap takes 120000 ms of unpaused ticks, and it drops back to 0 once it passes 1 and on
     * every track change.
     */
    private float phase;
    private long previousTime;
    private long currentTime;
    /**
     * Milliseconds between the last two ticks; it drives the path phase, countdown, effect timers
     * and LevelLoader.update.
     */
    private long elapsed;
    /**
     * Milliseconds before keys are accepted again. Each key action and onShow set it to 1000, and
     * every key branch requires it to be below 0.
     */
    private long countdown;

    /**
     * Starts as a RotationTransform covering the whole screen; from the first unpaused tick on it
     * is replaced by the camera LevelLoader returns for the car's x and z.
     */
    private Camera terrain;
    /**
     * Screen fill colour, chosen by level difficulty and drawn behind the 3D scene.
     */
    private int backgroundColor;

    /**
     * Slide state from 0 to 6. States 0, 2 and 1 slide the text in, hold it and slide it out.
     * States 3, 5 and 4 do the same for the track picture, and state 6 is a blank pause before
     * returning to 0.
     */
    private short state;
    /**
     * Slide offset in pixels: halved each tick while content slides in, until it reaches 0, and
     * doubled from 1 while content slides out.
     */
    private int fxY;
    /**
     * Hold time in milliseconds for states 2, 5 and 6.
     */
    private int effectTimer;
    /**
     * True from the end of onShow until onHide; tick does nothing while it is false, and isDone
     * returns it.
     */
    private boolean active;
    /**
     * Heading labels from menu strings 56 to 59, uppercased once in onShow and drawn as the four
     * statistic headings.
     */
    private String stat1Label;
    private String stat2Label;
    private String stat3Label;
    private String stat4Label;
    /**
     * Difficulty label from strings 60 to 62; only the one matching LevelLoader.difficulty is
     * drawn.
     */
    private String mode0Label;
    private String mode1Label;
    private String mode2Label;
    /**
     * Value label from strings 63 to 65, also chosen by difficulty and drawn in the last panel
     * row.
     */
    private String value0Label;
    private String value1Label;
    private String value2Label;
    /**
     * Reused each tick as the output of the path evaluation, then applied to the car body.
     */
    private AffineTrans transform;
    /**
     * Car position filled in each tick; prevX and prevZ keep the previous x and z, so the
     * difference gives the step passed to the effects.
     */
    private Vector3D position;
    private int prevX;
    private int prevZ;
    /**
     * Set by onPause and cleared by onResume; while set, tick computes timing only.
     */
    private boolean paused;

    public GameScene() {
        paused = false;
    }

    /**
     * Loads the car, level, effects and interface images for GameState.track and resets
     * the animation state. Load errors are only printed, so later lines can meet null fields.
     */
    public final void onShow() {
        // Resets the lap phase so the car restarts at the path's beginning.
        elapsed = 0L;
        phase = 0.0F;
        // Created once here and passed back into evaluateTransform on every tick, so no new
        // transform is allocated per frame.
        transform = new AffineTrans();
        transform.setIdentity();
        position = new Vector3D();

        // Text starts one screen width to the right and halves toward 0; with a width of 240 it
        // takes 120, 60, 30, 15, 7, 3, 1, 0, so it arrives in 8 ticks.
        state = 0;
        fxY = GameState.screenWidth;
        effectTimer = 3000;

        // Labels are fetched and uppercased once here, so tick only draws cached strings.
        stat1Label = GameState.mainMenu.getString(56).toUpperCase();
        stat2Label = GameState.mainMenu.getString(57).toUpperCase();
        stat3Label = GameState.mainMenu.getString(58).toUpperCase();
        stat4Label = GameState.mainMenu.getString(59).toUpperCase();
        mode0Label = GameState.mainMenu.getString(60).toUpperCase();
        mode1Label = GameState.mainMenu.getString(61).toUpperCase();
        mode2Label = GameState.mainMenu.getString(62).toUpperCase();
        value0Label = GameState.mainMenu.getString(63).toUpperCase();
        value1Label = GameState.mainMenu.getString(64).toUpperCase();
        value2Label = GameState.mainMenu.getString(65).toUpperCase();

        // Both times start equal, so the first tick's elapsed is just the time since onShow.
        currentTime = System.currentTimeMillis();
        previousTime = currentTime;

        try {
            terrain = new RotationTransform(GameState.screenWidth, GameState.screenHeight);
            // Applies to the starting camera only; tick replaces the camera with the level's own.
            terrain.setPerspective(10, 8192, 576);

            // The car is unloaded before loading, so showing the scene again does not keep a
            // second copy.
            CarLoader.unloadCar();
            CarLoader.loadCar(false);

            LevelLoader.unload();

            // Level files are numbered from 1, so track 0 loads /content/level/1.wb1.
            LevelLoader.load("/content/level/" + (GameState.track + 1) + ".wb1", false);

            // Difficulties 1 and 2 build identical ParticleSystem effects and differ only in
            // background colour.
            switch (LevelLoader.difficulty) {
                case 0:
                    leftActor = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                    rightActor = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                    backgroundColor = 11714230;
                    break;

                case 1:
                    leftActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                    rightActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                    backgroundColor = 11974306;
                    break;

                case 2:
                    leftActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                    rightActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                    backgroundColor = 15198186;
                    break;
            }

            new Quad(8947848, 0, 0, GameState.screenWidth, GameState.screenHeight, GameState.screenWidth, GameState.screenHeight);

            // Each image goes through ImageLoader.loadEncryptedImage; the first failure skips the
            // rest of this try block, including the car pose.
            scrollImage = ImageLoader.loadEncryptedImage("/content/interface/soft_scroll_h.png");
            backImage = ImageLoader.loadEncryptedImage("/content/interface/soft_back.png");
            playImage = ImageLoader.loadEncryptedImage("/content/interface/soft_play.png");
            // Picture numbered like the level file: track 2 loads track_3.png.
            trackImage = ImageLoader.loadEncryptedImage("/content/interface/track_" + (GameState.track + 1) + ".png");
            lockImage = ImageLoader.loadEncryptedImage("/content/interface/schloss.png");

            // Places the car at startPose x ([0]) and z ([2]), with y 0. The heading in degrees
            // ([3]) is turned into a 4096-per-turn angle and negated: 90 becomes 90/360*4096 =
            // 1024, so the angle passed is -1024.
            CarLoader.bodySprite.setPose((int) LevelLoader.startPose[0], 0, (int) LevelLoader.startPose[2], 0, -(int) ((LevelLoader.startPose[3] / 360F) * 4096F), 0);
            CarLoader.car.updateParts(0L, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Keys are ignored for the first second after showing.
        countdown = 1000L;
        // Built outside the try, so it runs even when loading above failed.
        renderer = new TexturedQuadNode(LevelLoader.getTextures()[0], CarLoader.bodySprite, LevelLoader.levelData);

        LevelLoader.attachCar(CarLoader.bodySprite, CarLoader.car);

        // Refreshes TimeDisplay.timeParts, from which the panel draws the stored lap time.
        TimeDisplay.updateTimeParts();

        // Set last, so tick draws nothing until loading has run.
        active = true;
    }

    public final void onHide() {
        // Drops the camera, then releases the car and level and clears the images, so System.gc
        // can reclaim them.
        terrain = null;

        CarLoader.unloadCar();
        LevelLoader.unload();

        lockImage = null;
        playImage = null;
        backImage = null;
        scrollImage = null;
        trackImage = null;

        transform = null;
        position = null;

        System.gc();

        // Makes tick idle and isDone return false.
        active = false;
    }

    /**
     * Returns active, which is true between onShow and onHide.
     */
    public final boolean isDone() {
        return active;
    }

    @Override
    public final void tick(int keys) {
        // Timing advances on every call, even when paused or inactive, so elapsed always covers
        // just one tick interval.
        previousTime = currentTime;
        currentTime = System.currentTimeMillis();
        elapsed = currentTime - previousTime;

        if (paused)
            previousTime = currentTime;

        // A paused or hidden scene neither moves, draws nor reads keys.
        if (active && !paused) {
            // Once this drops below 0, the key branches can fire again.
            countdown -= elapsed;

            terrain.update();

            {
                // A 40 ms tick adds 40/120000, about 0.00033. Passing 1 resets to 0 rather than
                // keeping the remainder.
                phase = phase + ((float) elapsed / 120000F);

                if (phase > 1.0F) {
                    phase = 0.0F;
                }

                // evaluateTransform fills and returns the reused transform for the current path
                // position; the car body then takes it as its placement.
                transform = LevelLoader.frameTime.evaluateTransform(phase, transform);

                CarLoader.bodySprite.setTransform(transform);

                // Saves the old position before getPosition overwrites it, so dx and dz below
                // measure this tick's movement.
                prevX = position.x;
                prevZ = position.z;

                position = CarLoader.bodySprite.getPosition(position);

                leftActor.update();
                rightActor.update();

                LevelLoader.update(elapsed);

                // The camera is chosen from the car's new x and z each tick, so the view follows
                // the car.
                terrain = LevelLoader.getCameraAt(position.x, position.z);

                CarLoader.car.updateParts(50L, 0);
                // length/120000 is the path distance covered per millisecond at the phase rate
                // above.
                CarLoader.car.rollWheels(LevelLoader.frameTime.getLength() / 120000F);

                // Movement in x and z since the last tick; the effects spawn from it, and both get
                // the same step.
                int dx = position.x - prevX;
                int dz = position.z - prevZ;

                leftActor.spawn(dx, dz);
                rightActor.spawn(dx, dz);

                prevX = position.x;
                prevZ = position.z;

                terrain.update();
            }

            // Clears the whole screen to the difficulty colour before the 3D scene is drawn over
            // it.
            GameState.graphics.setColor(backgroundColor);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

            try {
                // Order: level, flush, car, effects, textured node, flush, release. If any step
                // throws, graphics3D is still released so the 2D graphics can be drawn on, and the
                // rest of the 3D frame is skipped.
                GameState.graphics3D.bind(GameState.graphics);

                LevelLoader.render(terrain, GameState.graphics3D, GameState.effect3D);
                GameState.graphics3D.flush();

                CarLoader.car.render(terrain, GameState.graphics3D, GameState.effect3D);

                // Difficulty 0 updates its spark effects but never draws them.
                if (LevelLoader.difficulty != 0) {
                    leftActor.render(terrain, GameState.graphics3D, GameState.effect3D);
                    rightActor.render(terrain, GameState.graphics3D, GameState.effect3D);
                }

                renderer.render(terrain, GameState.graphics3D, GameState.effect3D);

                GameState.graphics3D.flush();
                GameState.graphics3D.release(GameState.graphics);
            } catch (Exception e) {
                GameState.graphics3D.release(GameState.graphics);
            }

            // Slide animation alternating between the info text and the track preview
            switch (state) {
                // Slides text in: fxY halves each tick, then the state moves to the 3000 ms hold
                // once it hits 0.
                case 0:
                    if (fxY == 0) {
                        state = 2;
                        effectTimer = 3000;
                    } else {
                        fxY >>= 1;
                    }
                    break;

                // The check comes before the doubling. With a width of 176, fxY goes 128 to 256,
                // and on the next tick 256 > 176 sets state 3 and doubles fxY once more to 512,
                // from which state 3 halves it back to 0.
                case 1:
                    if (fxY > GameState.screenWidth) {
                        state = 3;
                    }
                    fxY <<= 1;
                    break;

                // The timer is checked before it is decreased, so the slide-out starts on the tick
                // after it first goes negative.
                case 2:
                    if (effectTimer < 0) {
                        state = 1;
                        fxY = 1;
                    }
                    effectTimer = effectTimer - (int) elapsed;
                    break;

                // Slides the track picture in the same way as state 0, from whatever fxY state 1
                // left.
                case 3:
                    if (fxY == 0) {
                        state = 5;
                        effectTimer = 3000;
                    } else {
                        fxY >>= 1;
                    }
                    break;

                // Unlike state 1, this stops doubling once beyond the width and starts a 3000 ms
                // blank pause.
                case 4:
                    if (fxY > GameState.screenWidth) {
                        state = 6;
                        effectTimer = 3000;
                    } else {
                        fxY <<= 1;
                    }
                    break;

                case 5:
                    if (effectTimer < 0) {
                        state = 4;
                        fxY = 1;
                    }
                    effectTimer = effectTimer - (int) elapsed;
                    break;

                // Neither text (states 0 to 2) nor picture (states 3 to 5) is drawn here. The
                // state then restarts at 0 with fxY one screen width away.
                case 6:
                    if (effectTimer < 0) {
                        state = 0;
                        fxY = GameState.screenWidth;
                    }
                    effectTimer = effectTimer - (int) elapsed;
                    break;
            }

            // The level name's width in line style 2 is used to centre the name and size its
            // frame.
            TextRenderer.selectLine(2);
            int lineWidth = TextRenderer.measureText(LevelLoader.levelName.toUpperCase());

            GameState.graphics.setColor(0xffffff);

            // Case 0 draws upright. Cases 1 and 2 rotate text positions and draw images with
            // Sprite transforms 5 (rotate 90) and 6 (rotate 270), swapping the roles of x and y.
            switch (GameState.screenSize) {
                case 0:
                    // White bars: 24 px along the bottom and logoHeight + 10 along the top.
                    GameState.graphics.fillRect(0, GameState.screenHeight - 24, GameState.screenWidth, 24);
                    GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.logoHeight + 10);

                    TextRenderer.selectLine(2);
                    // Centres the name horizontally: x = width/2 - lineWidth/2. The y centres the
                    // line in the top bar.
                    TextRenderer.drawLeft(LevelLoader.levelName.toUpperCase(), (GameState.screenWidth >> 1) - (lineWidth >> 1), 5 + (GameState.logoHeight >> 1) - (TextRenderer.currentLineHeight() >> 1));

                    GameState.graphics.setColor(0x888888);
                    // Frame starts 3 px left of the text and is 4 px wider, so it surrounds the
                    // name.
                    GameState.graphics.drawRoundRect((GameState.screenWidth >> 1) - (lineWidth >> 1) - 3, 7 + (GameState.logoHeight >> 1) - (TextRenderer.currentLineHeight() >> 1), lineWidth + 4, TextRenderer.currentLineHeight(), 2, 2);

                    ImageAligner.drawAligned(backImage, (short) 0);

                    // The scroll hint shows only when stage < 3, the only stage in which the left
                    // and right keys change track.
                    if (GameState.stage < 3) {
                        ImageAligner.drawAligned(scrollImage, (short) 1);
                    }

                    // A locked track shows the lock icon and hides the play image; the confirm key
                    // then does nothing except restart the countdown.
                    if (GameState.track > GameState.unlockedTrack && GameState.stage <= 2) {
                        GameState.graphics.drawImage(lockImage, (GameState.screenWidth >> 1) - (lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (lockImage.getHeight() >> 1), 0);
                    } else {
                        ImageAligner.drawAligned(playImage, (short) 2);
                    }

                    // In states 3 to 5 the picture sits on the bottom bar at x = 10 + fxY, so it
                    // reaches x = 10 as fxY falls to 0.
                    if (state > 2 && state < 6) {
                        GameState.graphics.drawImage(trackImage, 10 + fxY, (GameState.screenHeight - 24 - trackImage.getHeight()), 0);
                    }

                    // Each row's offset is fxY times its row number, 1 to 8, so lower rows trail
                    // further out and the rows arrive staggered. With fxY = 4, row 1 is at x 14
                    // and row 8 at x 42.
                    if (state < 3) {
                        int offsetRow = 1;

                        TextRenderer.selectLine(1);

                        // Headings sit 72, 56, 40 and 24 px above the bar. Each value below sits 8
                        // px lower (64, 48, 32, 16), pairing heading 1 with difficulty, 2 with
                        // length, 3 with lap time and 4 with the value label.
                        TextRenderer.drawLeft(stat1Label, 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 72);
                        TextRenderer.drawLeft(stat2Label, 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 56);
                        TextRenderer.drawLeft(stat3Label, 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 40);
                        TextRenderer.drawLeft(stat4Label, 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 24);

                        TextRenderer.selectLine(0);

                        switch (LevelLoader.difficulty) {
                            case 0:
                                TextRenderer.drawLeft(mode0Label, 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 64);
                                break;

                            case 1:
                                TextRenderer.drawLeft(mode1Label, 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 64);
                                break;

                            case 2:
                                TextRenderer.drawLeft(mode2Label, 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 64);
                                break;
                        }

                        // Path length divided by 100 and truncated: 123456 is shown as 1234m.
                        TextRenderer.drawLeft((int) (LevelLoader.frameTime.getLength() / 100F) + "m", 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 48);

                        // A stored lap time of 0 shows "---". Otherwise each time part prints as
                        // two digits, so parts 1, 5 and 7 read 01'05"07.
                        if (GameState.lapTimes[GameState.track] != 0L) {
                            TextRenderer.drawLeft(new StringBuffer()
                                    .append(TimeDisplay.timeParts[0] / 10).append(TimeDisplay.timeParts[0] % 10)
                                    .append("'").append(TimeDisplay.timeParts[1] / 10).append(TimeDisplay.timeParts[1] % 10)
                                    .append("\"").append(TimeDisplay.timeParts[2] / 10).append(TimeDisplay.timeParts[2] % 10).toString(), 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 32);
                        } else {
                            TextRenderer.drawLeft("---", 10 + fxY * offsetRow++, GameState.screenHeight - 24 - 32);
                        }

                        switch (LevelLoader.difficulty) {
                            case 0:
                                TextRenderer.drawLeft(value0Label, 10 + fxY * offsetRow, GameState.screenHeight - 24 - 16);
                                break;

                            case 1:
                                TextRenderer.drawLeft(value1Label, 10 + fxY * offsetRow, GameState.screenHeight - 24 - 16);
                                break;

                            case 2:
                                TextRenderer.drawLeft(value2Label, 10 + fxY * offsetRow, GameState.screenHeight - 24 - 16);
                                break;
                        }
                    }
                    break;

                // Rotated layout: the name bar runs down the right edge and the 24 px bar down the
                // left edge.
                case 1:
                    GameState.graphics.fillRect(GameState.screenWidth - GameState.logoHeight - 10, 0, GameState.logoHeight + 10, GameState.screenHeight);
                    GameState.graphics.fillRect(0, 0, 24, GameState.screenHeight);

                    // Name centred vertically: y = height/2 - lineWidth/2, with x inside the right
                    // bar.
                    TextRenderer.drawCenter(LevelLoader.levelName.toUpperCase(), GameState.screenWidth - (GameState.logoHeight >> 1) - 5 - (TextRenderer.currentLineHeight() >> 1), (GameState.screenHeight >> 1) - (lineWidth >> 1));

                    GameState.graphics.setColor(0x888888);
                    GameState.graphics.drawRoundRect(GameState.screenWidth - (GameState.logoHeight >> 1) - 8 - (TextRenderer.currentLineHeight() >> 1), (GameState.screenHeight >> 1) - (lineWidth >> 1) - 3, TextRenderer.currentLineHeight(), lineWidth + 4, 2, 2);

                    ImageAligner.drawAligned(backImage, (short) 0);

                    if (GameState.stage < 3) {
                        ImageAligner.drawAligned(scrollImage, (short) 1);
                    }

                    if (GameState.track > GameState.unlockedTrack && GameState.stage <= 2) {
                        // The lock icon is drawn rotated with transform 5 at the same centre
                        // position as the upright layout.
                        GameState.graphics.drawRegion(lockImage, 0, 0, lockImage.getWidth(), lockImage.getHeight(), 5, (GameState.screenWidth >> 1) - (lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (lockImage.getHeight() >> 1), 0);
                    } else {
                        ImageAligner.drawAligned(playImage, (short) 2);
                    }

                    if (state > 2 && state < 6) {
                        // The rotated picture rests against the left bar at x 24 and slides along
                        // y from 10 + fxY.
                        GameState.graphics.drawRegion(trackImage, 0, 0, trackImage.getWidth(), trackImage.getHeight(), 5, 24, 10 + fxY, 0);
                    }

                    if (state < 3) {
                        int offsetRow = 1;

                        TextRenderer.selectLine(1);

                        // Here x picks the row (96, 80, 64, 48 minus the line height) and y
                        // carries the staggered slide offset, mirroring the upright layout's
                        // pairs.
                        TextRenderer.drawCenter(stat1Label, (96 - TextRenderer.currentLineHeight()), 10 + fxY * offsetRow++);
                        TextRenderer.drawCenter(stat2Label, (80 - TextRenderer.currentLineHeight()), 10 + fxY * offsetRow++);
                        TextRenderer.drawCenter(stat3Label, (64 - TextRenderer.currentLineHeight()), 10 + fxY * offsetRow++);
                        TextRenderer.drawCenter(stat4Label, (48 - TextRenderer.currentLineHeight()), 10 + fxY * offsetRow++);

                        TextRenderer.selectLine(0);

                        switch (LevelLoader.difficulty) {
                            case 0:
                                TextRenderer.drawCenter(mode0Label, 88 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow++);
                                break;

                            case 1:
                                TextRenderer.drawCenter(mode1Label, 88 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow++);
                                break;

                            case 2:
                                TextRenderer.drawCenter(mode2Label, 88 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow++);
                                break;
                        }

                        TextRenderer.drawCenter((int) (LevelLoader.frameTime.getLength() / 100F) + "m", 72 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow++);

                        if (GameState.lapTimes[GameState.track] != 0L) {
                            TextRenderer.drawCenter(new StringBuffer()
                                    .append(TimeDisplay.timeParts[0] / 10).append(TimeDisplay.timeParts[0] % 10)
                                    .append("'").append(TimeDisplay.timeParts[1] / 10).append(TimeDisplay.timeParts[1] % 10)
                                    .append("\"").append(TimeDisplay.timeParts[2] / 10).append(TimeDisplay.timeParts[2] % 10).toString(), 56 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow++);
                        } else {
                            TextRenderer.drawCenter("---", 56 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow++);
                        }

                        switch (LevelLoader.difficulty) {
                            case 0:
                                TextRenderer.drawCenter(value0Label, 40 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow);
                                break;

                            case 1:
                                TextRenderer.drawCenter(value1Label, 40 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow);
                                break;

                            case 2:
                                TextRenderer.drawCenter(value2Label, 40 - TextRenderer.currentLineHeight(), 10 + fxY * offsetRow);
                                break;
                        }
                    }
                    break;

                // Mirror of case 1: the name bar is on the left, the 24 px bar on the right, and
                // images use transform 6.
                case 2:
                    GameState.graphics.fillRect(0, 0, GameState.logoHeight + 10, GameState.screenHeight);
                    GameState.graphics.fillRect(GameState.screenWidth - 24, 0, 24, GameState.screenHeight);

                    // drawRight anchored at height/2 + lineWidth/2 centres the name vertically.
                    TextRenderer.drawRight(LevelLoader.levelName.toUpperCase(), 5 + (GameState.logoHeight >> 1) - (TextRenderer.currentLineHeight() >> 1), (GameState.screenHeight >> 1) + (lineWidth >> 1));

                    GameState.graphics.setColor(0x888888);
                    // The frame's top is that anchor minus lineWidth minus 3, so it encloses the
                    // centred name.
                    GameState.graphics.drawRoundRect(7 + (GameState.logoHeight >> 1) - (TextRenderer.currentLineHeight() >> 1), (GameState.screenHeight >> 1) + (lineWidth >> 1) - lineWidth - 3, TextRenderer.currentLineHeight(), lineWidth + 4, 2, 2);

                    ImageAligner.drawAligned(backImage, (short) 0);

                    if (GameState.stage < 3) {
                        ImageAligner.drawAligned(scrollImage, (short) 1);
                    }

                    if (GameState.track > GameState.unlockedTrack && GameState.stage <= 2) {
                        GameState.graphics.drawRegion(lockImage, 0, 0, lockImage.getWidth(), lockImage.getHeight(), 6, (GameState.screenWidth >> 1) - (lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (lockImage.getHeight() >> 1), 0);
                    } else {
                        ImageAligner.drawAligned(playImage, (short) 2);
                    }

                    if (state > 2 && state < 6) {
                        // After rotation the picture's height spans x, so x = width - 24 - height
                        // puts it against the right bar, and y = height - 28 - fxY - width places
                        // it above the bottom margin.
                        GameState.graphics.drawRegion(trackImage, 0, 0, trackImage.getWidth(), trackImage.getHeight(), 6, (GameState.screenWidth - 24) - trackImage.getHeight(), (GameState.screenHeight - 28) - fxY - trackImage.getWidth(), 0);
                    }

                    if (state < 3) {
                        int offsetRow = 1;

                        TextRenderer.selectLine(1);

                        // Rows are measured back from the right bar and from height - 28, so fxY *
                        // row moves each row away from that corner until fxY reaches 0.
                        TextRenderer.drawRight(stat1Label, (GameState.screenWidth - 24) - 72, (GameState.screenHeight - 28) - fxY * offsetRow++);
                        TextRenderer.drawRight(stat2Label, (GameState.screenWidth - 24) - 56, (GameState.screenHeight - 28) - fxY * offsetRow++);
                        TextRenderer.drawRight(stat3Label, (GameState.screenWidth - 24) - 40, (GameState.screenHeight - 28) - fxY * offsetRow++);
                        TextRenderer.drawRight(stat4Label, (GameState.screenWidth - 24) - 24, (GameState.screenHeight - 28) - fxY * offsetRow++);

                        TextRenderer.selectLine(0);

                        switch (LevelLoader.difficulty) {
                            case 0:
                                TextRenderer.drawRight(mode0Label, (GameState.screenWidth - 24) - 64, (GameState.screenHeight - 28) - fxY * offsetRow++);
                                break;

                            case 1:
                                TextRenderer.drawRight(mode1Label, (GameState.screenWidth - 24) - 64, (GameState.screenHeight - 28) - fxY * offsetRow++);
                                break;

                            case 2:
                                TextRenderer.drawRight(mode2Label, (GameState.screenWidth - 24) - 64, (GameState.screenHeight - 28) - fxY * offsetRow++);
                                break;
                        }

                        TextRenderer.drawRight((int) (LevelLoader.frameTime.getLength() / 100F) + "m", (GameState.screenWidth - 24) - 48, (GameState.screenHeight - 28) - fxY * offsetRow++);

                        if (GameState.lapTimes[GameState.track] != 0L) {
                            TextRenderer.drawRight(new StringBuffer()
                                    .append(TimeDisplay.timeParts[0] / 10).append(TimeDisplay.timeParts[0] % 10)
                                    .append("'").append(TimeDisplay.timeParts[1] / 10).append(TimeDisplay.timeParts[1] % 10)
                                    .append("\"").append(TimeDisplay.timeParts[2] / 10).append(TimeDisplay.timeParts[2] % 10).toString(), (GameState.screenWidth - 24) - 32, (GameState.screenHeight - 28) - fxY * offsetRow++);
                        } else {
                            TextRenderer.drawRight("---", (GameState.screenWidth - 24) - 32, (GameState.screenHeight - 28) - fxY * offsetRow++);
                        }

                        switch (LevelLoader.difficulty) {
                            case 0:
                                TextRenderer.drawRight(value0Label, (GameState.screenWidth - 24) - 16, (GameState.screenHeight - 28) - fxY * offsetRow);
                                break;

                            case 1:
                                TextRenderer.drawRight(value1Label, (GameState.screenWidth - 24) - 16, (GameState.screenHeight - 28) - fxY * offsetRow);
                                break;

                            case 2:
                                TextRenderer.drawRight(value2Label, (GameState.screenWidth - 24) - 16, (GameState.screenHeight - 28) - fxY * offsetRow);
                                break;
                        }
                    }
                    break;
            }

            // Previous-track key: track moves back by 3 in the same column and wraps to
            // scrollSpeed + 9 at the top, so each column holds four tracks, e.g. 1 goes to 10 when
            // scrollSpeed is 1.
            if (
                    ((keys & GameState.keyLeft) != 0) &&
                            countdown < 0L &&
                            GameState.stage < 3) {
                // Steps back through tracks 3 apart and wraps to stage + 9. With stage 2 the cycle
                // is 11, 8, 5, 2, then 11 again.
                if (GameState.track > 2) {
                    GameState.track = GameState.track - 3;
                } else {
                    GameState.track = GameState.stage + 9;
                }
                // Only the level is reloaded here; the car stays loaded and the camera comes from
                // the next tick.
                GameState.drawBackground();

                LevelLoader.unload();

                LevelLoader.load("/content/level/" + (GameState.track + 1) + ".wb1", false);

                // The effects and the node are rebuilt because they are built from the level's
                // first texture, which changes with the level.
                switch (LevelLoader.difficulty) {
                    case 0:
                        leftActor = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                        rightActor = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                        backgroundColor = 11714230;
                        break;

                    case 1:
                        leftActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                        rightActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                        backgroundColor = 11974306;
                        break;

                    case 2:
                        leftActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                        rightActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                        backgroundColor = 15198186;
                        break;
                }

                renderer = new TexturedQuadNode(LevelLoader.getTextures()[0], CarLoader.bodySprite, LevelLoader.levelData);

                // The car is put back at the new level's start pose, as in onShow.
                CarLoader.bodySprite.setPose((int) LevelLoader.startPose[0], 0, (int) LevelLoader.startPose[2], 0, -(int) ((LevelLoader.startPose[3] / 360F) * 4096F), 0);
                CarLoader.car.updateParts(0L, 0);

                LevelLoader.attachCar(CarLoader.bodySprite, CarLoader.car);

                // Phase 0 restarts the car at the new path's beginning.
                phase = 0.0F;

                // Refreshes timeParts for the new track's lap time.
                TimeDisplay.updateTimeParts();
                // A failed load is ignored, so the previous track's picture stays on screen.
                try {
                    trackImage = ImageLoader.loadEncryptedImage("/content/interface/track_" + (GameState.track + 1) + ".png");
                } catch (Exception ex) {
                }

                System.gc();
                // Holding the key steps one track per second, because the countdown restarts after
                // each step.
                countdown = 1000L;
            }

            // Next-track key: track moves on by 3 and wraps from 9 or above back to
            // scrollSpeed, the first track of the column.
            if (((keys & GameState.keyRight) != 0) && countdown < 0L && GameState.stage < 3) {
                // Steps forward through tracks 3 apart and wraps to stage. With stage 0 the cycle
                // is 0, 3, 6, 9, then 0 again.
                if (GameState.track < 9) {
                    GameState.track = GameState.track + 3;
                } else {
                    GameState.track = GameState.stage;
                }
                // Same reload sequence as the left key, for the new track.
                GameState.drawBackground();

                LevelLoader.unload();

                LevelLoader.load("/content/level/" + (GameState.track + 1) + ".wb1", false);

                switch (LevelLoader.difficulty) {
                    case 0:
                        leftActor = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                        rightActor = new SparkEffect(8, 60, LevelLoader.getTextures()[0], 129, 129, 159, 159, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                        backgroundColor = 11714230;
                        break;

                    case 1:
                        leftActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                        rightActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                        backgroundColor = 11974306;
                        break;

                    case 2:
                        leftActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
                        rightActor = new ParticleSystem(8, 100, 250, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
                        backgroundColor = 15198186;
                        break;
                }

                renderer = new TexturedQuadNode(LevelLoader.getTextures()[0], CarLoader.bodySprite, LevelLoader.levelData);

                CarLoader.bodySprite.setPose((int) LevelLoader.startPose[0], 0, (int) LevelLoader.startPose[2], 0, -(int) ((LevelLoader.startPose[3] / 360F) * 4096F), 0);
                CarLoader.car.updateParts(0L, 0);

                LevelLoader.attachCar(CarLoader.bodySprite, CarLoader.car);

                phase = 0.0F;

                TimeDisplay.updateTimeParts();
                try {
                    trackImage = ImageLoader.loadEncryptedImage("/content/interface/track_" + (GameState.track + 1) + ".png");
                } catch (Exception ex) {
                }

                System.gc();
                countdown = 1000L;
            }

            // Key mask 0x100 or keyRightSoft confirms the selection; the track is entered only when
            // it is not locked.
            if (
                    (
                            (keys & 0x100) != 0 ||
                                    (keys & GameState.keyRightSoft) != 0
                    )
                            &&
                            countdown < 0L) {
                // The countdown restarts even when the track is locked, so confirming a locked
                // track blocks the keys for a second.
                countdown = 1000L;

                // Below stage 3 only tracks up to unlockedTrack open scene 5; a locked track stays
                // here.
                if (GameState.stage < 3) {
                    if (GameState.track <= GameState.unlockedTrack) {
                        GameState.drawBackground();

                        GameState.screenManager.setScreen(GameState.scenes[5]);
                        return;
                    }
                } else {
                    GameState.drawBackground();

                    // From stage 3 on there is no lock check: tracks 0, 3, 6 and 9 open scene 5
                    // and all others open scene 0.
                    if (GameState.track == 0 || GameState.track == 3 || GameState.track == 6 || GameState.track == 9) {
                        GameState.screenManager.setScreen(GameState.scenes[5]);
                        return;
                    }

                    GameState.screenManager.setScreen(GameState.scenes[0]);
                    return;
                }
                // Returning skips the back-key check, so a confirm and a back in the same tick do
                // not both act.
                return;
            }

            // keyLeftSoft goes back to scene 1.
            if ((keys & GameState.keyLeftSoft) != 0 && countdown < 0L) {
                // The back key has no stage check and is honoured whether or not the track is
                // locked.
                countdown = 1000L;

                GameState.drawBackground();

                GameState.screenManager.setScreen(GameState.scenes[1]);
            }
        }
    }

    public final void onPause() {
        // While paused, tick stops moving, drawing and reading keys; GameState.renderer is paused
        // too.
        paused = true;
        GameState.renderer.pause();
    }

    public final void onResume() {
        // Clears the pause flag and resumes GameState.renderer, so the next tick moves and draws
        // again.
        paused = false;
        GameState.renderer.resume();
    }
}
