import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Draws the cockpit and steering wheel that the player sees.
 */
public final class Hud
{
    /** Texture for the steering wheel. */
    private static Texture wheelTexture;

    /** Texture for the cockpit. */
    private static Texture cockpitTexture;

    /** Point sprite parameters (size, angle, texture area) for the steering wheel. */
    private static int[] wheelPoints = { (GameState.screenWidth << 1) / 3, (GameState.screenWidth << 1) / 3, 0x00000000, 0x00000000, 0x00000000, 0x00000080, 0x00000080, 0x00000000 };

    /** Point sprite parameters (size, angle, texture area) for the cockpit. */
    private static int[] cockpitPoints = { GameState.screenWidth, GameState.screenWidth >> 2, 0, 0, 0, 128, 64, 0 };

    /** Position of the steering wheel. */
    private static int[] wheelTranslation = { 0, 0, 0 };

    /** Position of the cockpit. */
    private static int[] cockpitTranslation = { 0, 0, 0 };

    /** Single-element array passed for normals and colors */
    private static int[] noIndices = { 0 };

    /** Layout for the steering wheel and cockpit. */
    private static FigureLayout layout;

    /** Transform calculated and passed to FigureLayout::setAffineTrans(). */
    private static AffineTrans transform;

    /** Base angle of the steering wheel for the current screen orientation. */
    private static int steerOffset = 0;

    /** Amount to turn the wheel. */
    private static int slide = 0;

    /**
     * Loads the Hud by laying out the positions of the steering wheel and cockpit graphics.
     */
    public static void load()
    {
        try
        {
            // A failed load is only printed. The fields left unset (null texture or layout) then
            // make draw() fail.
            Hud.wheelTexture = new Texture(ImageLoader.loadBytes("/content/interface/lenkrad.bmp"), true);
            Hud.cockpitTexture = new Texture(ImageLoader.loadBytes("/content/interface/cockpit.bmp"), true);
            Hud.layout = new FigureLayout();
            Hud.transform = new AffineTrans();
            Hud.transform.setIdentity();

            switch (GameState.screenSize)
            {
                // Size 0 is the normal orientation. The wheel diameter is 2/3 of the width,
                // centred at x = width/3 on the bottom edge; for example, a width of 240 gives
                // 160px at x 80.
                case 0:

                    // steering wheel
                    Hud.steerOffset = 0;
                    Hud.wheelPoints[0] = (GameState.screenWidth << 1) / 3;
                    Hud.wheelPoints[1] = (GameState.screenWidth << 1) / 3;
                    Hud.wheelPoints[2] = 0;
                    Hud.wheelTranslation[0] = (GameState.screenWidth << 1) / 6;
                    Hud.wheelTranslation[1] = GameState.screenHeight;

                    // cockpit
                    Hud.cockpitPoints[0] = GameState.screenWidth;
                    Hud.cockpitPoints[1] = GameState.screenWidth >> 2;
                    Hud.cockpitPoints[2] = 0;
                    Hud.cockpitTranslation[0] = GameState.screenWidth >> 1;
                    Hud.cockpitTranslation[1] = GameState.screenHeight - (GameState.screenWidth >> 3);
                    break;

                // Sizes 1 and 2 are the rotated layouts. Sizes are based on the height, and the
                // sprites are turned a quarter turn (±1024) toward opposite screen edges.
                case 1:

                    // steering wheel
                    Hud.steerOffset = 1024;
                    Hud.wheelPoints[0] = (GameState.screenHeight << 1) / 3;
                    Hud.wheelPoints[1] = (GameState.screenHeight << 1) / 3;
                    // Unlike case 0, wheelPoints[2] is not set here; draw() overwrites it every
                    // frame anyway.
                    Hud.wheelTranslation[0] = 0;
                    Hud.wheelTranslation[1] = (GameState.screenHeight << 1) / 6;

                    // cockpit
                    Hud.cockpitPoints[0] = GameState.screenHeight;
                    Hud.cockpitPoints[1] = GameState.screenHeight >> 2;
                    Hud.cockpitPoints[2] = 1024;
                    Hud.cockpitTranslation[0] = GameState.screenHeight >> 3;
                    Hud.cockpitTranslation[1] = GameState.screenHeight >> 1;
                    break;

                case 2:

                    // steering wheel
                    Hud.steerOffset = -1024;
                    Hud.wheelPoints[0] = (GameState.screenHeight << 1) / 3;
                    Hud.wheelPoints[1] = (GameState.screenHeight << 1) / 3;
                    Hud.wheelTranslation[0] = GameState.screenWidth;
                    Hud.wheelTranslation[1] = GameState.screenHeight - (GameState.screenHeight << 1) / 6;

                    // cockpit
                    Hud.cockpitPoints[0] = GameState.screenHeight;
                    Hud.cockpitPoints[1] = GameState.screenHeight >> 2;
                    Hud.cockpitPoints[2] = -1024;
                    Hud.cockpitTranslation[0] = GameState.screenWidth - (GameState.screenHeight >> 3);
                    Hud.cockpitTranslation[1] = GameState.screenHeight - (GameState.screenHeight >> 1);
                    break;
            }

            // blank the slider
            Hud.slide = 0;

            // assign the transform
            Hud.layout.setAffineTrans(Hud.transform);

            // set screen size
            Hud.layout.setParallelSize(GameState.screenWidth, GameState.screenHeight);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Turn the steering wheel left.
     */
    public static void slideLeft()
    {
        slide -= 150;
    }

    /**
     * Turn the steering wheel right.
     */
    public static void slideRight()
    {
        slide += 150;
    }

    /**
     * Renders the cockpit and the steering wheel, letting the wheel's turn decay each frame.
     */
    public static void draw()
    {
        // The turn decays to 70% each frame, so one press of 150 drops to 105, then 73, and so on;
        // integer division makes it reach 0.
        Hud.slide = (Hud.slide * 7) / 10;
        Hud.wheelPoints[2] = Hud.slide + Hud.steerOffset;
        GameState.graphics3D.renderPrimitives(Hud.cockpitTexture, 0, 0, Hud.layout, GameState.effect3D, 0x05002010, 1, Hud.cockpitTranslation, Hud.noIndices, Hud.cockpitPoints, Hud.noIndices);
        // Flushing between the two sprites makes the cockpit go out before the wheel is rendered.
        GameState.graphics3D.flush();
        GameState.graphics3D.renderPrimitives(Hud.wheelTexture, 0, 0, Hud.layout, GameState.effect3D, 0x05002010, 1, Hud.wheelTranslation, Hud.noIndices, Hud.wheelPoints, Hud.noIndices);
    }

    /**
     * Deloads the steering wheel and cockpit textures and the layout.
     */
    public static void release()
    {
        if (Hud.wheelTexture != null)
        {
            Hud.wheelTexture.dispose();
        }
        if (Hud.cockpitTexture != null)
        {
            Hud.cockpitTexture.dispose();
        }

        Hud.wheelTexture = null;
        Hud.cockpitTexture = null;
        Hud.layout = null;
        Hud.transform = null;
    }
}
