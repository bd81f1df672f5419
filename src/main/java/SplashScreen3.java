/*
 * Runs a timed intro. onShow plays music, loads the car and a splash level, and prepares logo
 * images; each tick then advances elapsed milliseconds and draws according to the phase. Before
 * 6000 ms the car is moved along the level path by progress and rendered in 3D between letterbox
 * bars, with logos overlaid once progress reaches 0.82. From 6000 to 10000 ms a partner logo is
 * shown, and after that control passes to the next scene. onHide frees what onShow loaded and
 * restores the selected car; while paused, time stops counting.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

public final class SplashScreen3 extends Screen {

    private Image placeholderImage;

    private Image developerLogo;

    private Image logoImage;

    private Image splashImage;

    private Image textImage;

    private Image partnerLogo;

    private boolean ready;

    private long elapsed;

    /**
     * Holds the selectedCar value while the splash forces it to 3, and is written back in onHide.
     */
    private int savedState;

    private ParticleEffect spriteA;

    private ParticleEffect spriteB;

    private TexturedQuadNode stage;

    private Camera camera;

    /**
     * Position along the level path that is passed to evaluateTransform; it starts at 0.2 and
     * grows with frame time in tick.
     */
    private float progress;

    private AffineTrans transform;

    private Vector3D position;

    /**
     * Car x and z from the previous updateCamera call, used to measure per-frame movement for
     * particle spawning.
     */
    private int lastX;

    private int lastZ;

    private long currentTime;

    private long previousTime;

    private long frameDelta;

    private boolean paused = false;

    public final void onShow() {
        if (GameState.soundEnabled) {
            GameState.renderer.playMidi("/content/sound/speed_spirit.mid");
        }
        // selectedCar is switched to 3 for the splash, and the previous value is restored in
        // onHide.
        this.savedState = GameState.selectedCar;
        GameState.selectedCar = 3;
        this.lastZ = 0;
        this.lastX = 0;
        // With the rates used in tick, progress climbs from 0.2 to its first stop at 0.82 in about
        // 1860 ms (0.62 × 3000).
        this.progress = 0.2f;
        this.transform = new AffineTrans();
        this.transform.setIdentity();
        this.position = new Vector3D();
        new FadingQuad(GameState.screenWidth, GameState.screenHeight);
        CarLoader.unloadCar();
        CarLoader.loadCar(false);
        LevelLoader.unload();
        LevelLoader.load("/content/level/splash.wb1", false);
        // The two particle systems share the level's first texture and the same parameters,
        // differing only in their offset vector (x 20 versus 136); both follow the car body
        // sprite.
        this.spriteA = new ParticleSystem(16, 200, 500, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(20, 20, 100), CarLoader.bodySprite);
        this.spriteB = new ParticleSystem(16, 200, 500, LevelLoader.getTextures()[0], 129, 192, 159, 223, new Vector3D(136, 20, 100), CarLoader.bodySprite);
        // This follow camera serves only until the first updateCamera call, which replaces it with
        // the level's camera for the car's position.
        this.camera = new FollowCamera(GameState.screenWidth, GameState.screenHeight);
        ((FollowCamera) this.camera).setNode(CarLoader.bodySprite);
        Vector3D pos = CarLoader.car.getPosition();
        ((FollowCamera) this.camera).setAnchor(pos);
        // Yaw in startPose[3] is in degrees and is converted to 4096 units per turn, then negated;
        // 90 degrees becomes 1024 and so a rotation of -1024.
        CarLoader.bodySprite.setPose((int) LevelLoader.startPose[0], 0, (int) LevelLoader.startPose[2], 0, -((int) (LevelLoader.startPose[3] / 360.0f * 4096.0f)), 0);
        CarLoader.car.updateParts(0, 0);
        this.stage = new TexturedQuadNode(LevelLoader.getTextures()[0], CarLoader.bodySprite, LevelLoader.levelData);
        LevelLoader.attachCar(CarLoader.bodySprite, CarLoader.car);
        long currentTimeMillis = System.currentTimeMillis();
        this.previousTime = currentTimeMillis;
        this.currentTime = currentTimeMillis;
        try {
            this.splashImage = null;
            // Logo size is picked by screen width: above 200 uses the 320 variant, above 150 the
            // 176 variant, and otherwise the 128 variant, so a 240-wide screen gets the 320 logo.
            if (GameState.screenWidth > 200) {
                this.logoImage = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru320.png");
            } else if (GameState.screenWidth > 150) {
                this.logoImage = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru176.png");
            } else {
                this.logoImage = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru128.png");
            }
            this.developerLogo = ImageLoader.loadImage("/content/interface/splash/fishlabs_logo.png");
            this.textImage = ImageLoader.loadEncryptedImage("/content/interface/splash/text.png");
            this.partnerLogo = ImageLoader.loadEncryptedImage("/content/interface/splash/abyss_logo.png");
        } catch (final Exception e) {
            e.printStackTrace();
        }
        this.elapsed = 0;
        this.ready = true;
    }

    public final void onHide() {
        this.placeholderImage = null;
        this.developerLogo = null;
        this.logoImage = null;
        this.splashImage = null;
        this.partnerLogo = null;
        CarLoader.unloadCar();
        LevelLoader.unload();
        this.camera = null;
        GameState.selectedCar = this.savedState;
        System.gc();
        this.ready = false;
    }

    public final boolean isDone() {
        return this.ready;
    }

    /**
     * Moves the car to the path pose for the current progress, updates particles and level
     * animation with frameDelta, selects the level camera for the car's new position, and spawns
     * particles along the movement since the last call. tick calls it only on frames where
     * progress grows.
     */
    private void updateCamera() {
        this.transform = LevelLoader.frameTime.evaluateTransform(this.progress, this.transform);
        CarLoader.bodySprite.setTransform(this.transform);
        // The position before the move is saved so that deltaX and deltaZ measure this call's
        // movement; moving from x 100 to 160 gives deltaX 60.
        this.lastX = this.position.x;
        this.lastZ = this.position.z;
        this.position = CarLoader.bodySprite.getPosition(this.position);
        this.spriteA.update();
        this.spriteB.update();
        LevelLoader.update(this.frameDelta);
        // The camera is chosen from the level by the car's x and z, so it can change between
        // frames as the car travels.
        this.camera = LevelLoader.getCameraAt(this.position.x, this.position.z);
        this.camera.resetPerspective(512);
        int deltaX = this.position.x - this.lastX;
        int deltaZ = this.position.z - this.lastZ;
        CarLoader.car.updateParts(50, 0);
        CarLoader.car.rollWheels(LevelLoader.frameTime.getLength() / 3000.0f);
        this.spriteA.spawn(deltaX, deltaZ);
        this.spriteB.spawn(deltaX, deltaZ);
        this.lastX = this.position.x;
        this.lastZ = this.position.z;
    }

    /**
     * Advances the clock by the real time since the previous tick and draws the frame for the
     * current phase of elapsed.
     */
    public final void tick(int i) {
        this.previousTime = this.currentTime;
        this.currentTime = System.currentTimeMillis();
        this.frameDelta = this.currentTime - this.previousTime;
        // While paused only the clock moves and elapsed does not grow, so the sequence holds its
        // place.
        if (this.paused) {
            this.previousTime = this.currentTime;
            return;
        }
        this.elapsed += this.frameDelta;
        GameState.graphics.setColor(16777215);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (this.elapsed < 0) {
            GameState.graphics.setColor(0);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            switch (GameState.screenSize) {
                case 0:
                    GameState.graphics.drawImage(this.splashImage, (GameState.screenWidth - this.splashImage.getWidth()) / 2, (GameState.screenHeight - this.splashImage.getHeight()) / 2, 20);
                    return;
                case 1:
                    GameState.graphics.drawRegion(this.splashImage, 0, 0, this.splashImage.getWidth(), this.splashImage.getHeight(), 5, (GameState.screenWidth - this.splashImage.getHeight()) / 2, (GameState.screenHeight - this.splashImage.getWidth()) / 2, 20);
                    return;
                case 2:
                    GameState.graphics.drawRegion(this.splashImage, 0, 0, this.splashImage.getWidth(), this.splashImage.getHeight(), 6, (GameState.screenWidth - this.splashImage.getHeight()) / 2, (GameState.screenHeight - this.splashImage.getWidth()) / 2, 20);
                    return;
                default:
                    return;
            }
        } else if (this.elapsed >= 6000) {
            // From 6000 ms to just under 10000 ms the partner logo is centred. In layouts 1 and 2
            // the image is drawn turned by 90 degrees (transform 5) or 270 degrees (transform 6),
            // so its height and width swap roles in the centring; anchor 20 is TOP|LEFT.
            if (this.elapsed < 10000) {
                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(this.partnerLogo, (GameState.screenWidth - this.partnerLogo.getWidth()) / 2, (GameState.screenHeight - this.partnerLogo.getHeight()) / 2, 20);
                        break;
                    case 1:
                        GameState.graphics.drawRegion(this.partnerLogo, 0, 0, this.partnerLogo.getWidth(), this.partnerLogo.getHeight(), 5, (GameState.screenWidth - this.partnerLogo.getHeight()) / 2, (GameState.screenHeight - this.partnerLogo.getWidth()) / 2, 20);
                        break;
                    case 2:
                        GameState.graphics.drawRegion(this.partnerLogo, 0, 0, this.partnerLogo.getWidth(), this.partnerLogo.getHeight(), 6, (GameState.screenWidth - this.partnerLogo.getHeight()) / 2, (GameState.screenHeight - this.partnerLogo.getWidth()) / 2, 20);
                        break;
                }
                return;
            }
            // Hands over to scenes[1] with selectedCar set to 0.
            GameState.selectedCar = 0;
            GameState.screenManager.setScreen(GameState.scenes[1]);
        } else {
            // Phase one lasts until 4000 ms. progress grows by frameDelta/3000 per frame, so a 40
            // ms frame adds about 0.0133, and it is clamped at 0.82. Once clamped, updateCamera
            // stops running and the car holds still.
            if (this.elapsed < 4000 && this.progress < 0.82f) {
                this.progress += ((float) this.frameDelta) / 3000.0f;
                if (this.progress > 0.82f) {
                    this.progress = 0.82f;
                }
                updateCamera();
            }
            // Phase two starts after 5000 ms. progress grows again at the same rate until it is at
            // least 0.95, about 390 ms after 0.82, and the last step may pass 0.95 slightly;
            // between 4000 and 5000 ms the scene is static.
            if (this.elapsed > 5000 && this.progress < 0.95f) {
                this.progress += ((float) this.frameDelta) / 3000.0f;
                updateCamera();
            }
            this.camera.update();
            try {
                // The 3D pass draws the level and the particles, flushes, draws the car only once
                // progress passes 0.5 (900 ms in, 0.3 × 3000), then draws the stage node and
                // flushes again. Any exception skips the rest of the pass, but the 2D overlay
                // below still draws.
                GameState.graphics3D.bind(GameState.graphics);
                LevelLoader.render(this.camera, GameState.graphics3D, GameState.effect3D);
                this.spriteA.render(this.camera, GameState.graphics3D, GameState.effect3D);
                this.spriteB.render(this.camera, GameState.graphics3D, GameState.effect3D);
                GameState.graphics3D.flush();
                if (((double) this.progress) > 0.5d) {
                    CarLoader.car.render(this.camera, GameState.graphics3D, GameState.effect3D);
                }
                this.stage.render(this.camera, GameState.graphics3D, GameState.effect3D);
                GameState.graphics3D.flush();
                GameState.graphics3D.release(GameState.graphics);
            } catch (final Exception e) {
            }
            // Letterbox bars cover a fifth at each edge: top and bottom in layout 0, left and
            // right in layouts 1 and 2. On a 320-high screen in layout 0 they span 0 to 64 and 256
            // downward.
            switch (GameState.screenSize) {
                case 0:
                    GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight / 5);
                    GameState.graphics.fillRect(0, (GameState.screenHeight * 4) / 5, GameState.screenWidth, GameState.screenHeight);
                    break;
                case 1:
                    GameState.graphics.fillRect(0, 0, GameState.screenWidth / 5, GameState.screenHeight);
                    GameState.graphics.fillRect((GameState.screenWidth * 4) / 5, 0, GameState.screenWidth, GameState.screenHeight);
                    break;
                case 2:
                    GameState.graphics.fillRect(0, 0, GameState.screenWidth / 5, GameState.screenHeight);
                    GameState.graphics.fillRect((GameState.screenWidth * 4) / 5, 0, GameState.screenWidth, GameState.screenHeight);
                    break;
            }
            // In layout 0 the title logo is centred on the top bar edge at height/5, the developer
            // logo is centred on the point at four fifths of width and height, and the text sits
            // one pixel from the bottom-right corner.
            if (this.progress >= 0.82f) {
                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(this.logoImage, (GameState.screenWidth - this.logoImage.getWidth()) / 2, (GameState.screenHeight / 5) - (this.logoImage.getHeight() / 2), 20);
                        GameState.graphics.drawImage(this.developerLogo, ((GameState.screenWidth * 4) / 5) - (this.developerLogo.getWidth() / 2), ((GameState.screenHeight * 4) / 5) - (this.developerLogo.getHeight() / 2), 20);
                        GameState.graphics.drawImage(this.textImage, (GameState.screenWidth - this.textImage.getWidth()) - 1, (GameState.screenHeight - this.textImage.getHeight()) - 1, 20);
                        return;
                    // The rotated layouts place the same images against the side bars, and they
                    // use each image's height for horizontal offsets and its width for vertical
                    // ones because the image is turned on its side.
                    case 1:
                        GameState.graphics.drawRegion(this.logoImage, 0, 0, this.logoImage.getWidth(), this.logoImage.getHeight(), 5, ((GameState.screenWidth * 4) / 5) - (this.logoImage.getHeight() / 2), (GameState.screenHeight - this.logoImage.getWidth()) / 2, 20);
                        GameState.graphics.drawRegion(this.developerLogo, 0, 0, this.developerLogo.getWidth(), this.developerLogo.getHeight(), 5, (GameState.screenWidth / 5) - (this.developerLogo.getHeight() / 2), (GameState.screenHeight - this.developerLogo.getWidth()) - 10, 20);
                        GameState.graphics.drawRegion(this.textImage, 0, 0, this.textImage.getWidth(), this.textImage.getHeight(), 5, 1, (GameState.screenHeight - this.textImage.getWidth()) - 1, 20);
                        return;
                    case 2:
                        GameState.graphics.drawRegion(this.logoImage, 0, 0, this.logoImage.getWidth(), this.logoImage.getHeight(), 6, (GameState.screenWidth / 5) - (this.logoImage.getHeight() / 2), (GameState.screenHeight - this.logoImage.getWidth()) / 2, 20);
                        GameState.graphics.drawRegion(this.developerLogo, 0, 0, this.developerLogo.getWidth(), this.developerLogo.getHeight(), 6, ((GameState.screenWidth * 4) / 5) - (this.developerLogo.getHeight() / 2), 10, 20);
                        GameState.graphics.drawRegion(this.textImage, 0, 0, this.textImage.getWidth(), this.textImage.getHeight(), 6, (GameState.screenWidth - this.textImage.getHeight()) - 1, 1, 20);
                        return;
                }
            }
        }
    }

    public final void onPause() {
        this.paused = true;
        GameState.renderer.pause();
    }

    /**
     * Resetting currentTime makes the next tick measure frameDelta from the moment of resuming
     * rather than from the last tick before the pause.
     */
    public final void onResume() {
        this.paused = false;
        this.currentTime = System.currentTimeMillis();
        GameState.renderer.resume();
    }
}
