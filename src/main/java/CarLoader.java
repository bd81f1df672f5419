/*
 * Builds the current car's 3D model from a per-car setup text resource and tears it down again,
 * keeping the loaded figures, textures and sprites in static fields. loadCar parses KEY=value
 * lines character by character into file paths and three box values. It then loads the figures and
 * textures through ImageLoader and wraps them in sprites, four wheel nodes and a Car, which it
 * publishes in car. unloadCar disposes the figures and textures loadCar created and clears the
 * model fields.
 */
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.InputStream;

public final class CarLoader {

    /**
     * Assigned last in loadCar, so it keeps its earlier value if loading throws before that point.
     */
    public static Car car;
    public static Sprite bodySprite;
    private static FigureNode[] wheels;
    /**
     * Built only when loadCar is called with withGhost true; otherwise it keeps whatever it held
     * before.
     */
    public static Sprite ghostSprite;
    private static Figure bodyFigure;
    private static Figure detailFigure;
    private static Figure ghostFigure;
    /**
     * One to three textures, depending on which of TEXTURE1 and ENVMAP the setup names; index 0 is
     * always the TEXTURE0 image.
     */
    private static Texture[] textures;
    /**
     * Loaded only when the setup has a non-empty ANIM entry.
     */
    private static Figure wheelFigure;
    private static Sprite wheelSprite;
    /**
     * Parser state: 0 reads a key, and 1 to 8 append to the value of the key that matched (ENVMAP
     * is 4 and BBOX is 5, out of key order).
     */
    private static short parseState = 0;

    /**
     * Class object of java.lang.Class, fetched once and used only as a handle for
     * getResourceAsStream with an absolute path.
     */
    private static Class classCache;

    /**
     * Builds the selected car from /content/car/car_<selectedCar>_setup.txt. Any
     * exception is only logged, leaving car null or partly built.
     */
    public static void loadCar(boolean withGhost) {
        // The state is static, so it is reset here in case an earlier parse stopped in the middle
        // of a value.
        parseState = 0;
        InputStream inputstream = null;
        try {
            char c = '\0';
            String key = "";
            String meshPath = "";
            String texture0Path = "";
            String texture1Path = "";
            String bboxValue = "";
            String envMapPath = "";
            String ghostPath = "";
            String animPath = "";
            String wheelPath = "";
            // Box values in the order read; a slot stays 0 when fewer than three values are
            // terminated.
            float bbox[] = new float[3];
            // Number of box values parsed so far; parsing stops once it reaches 3.
            int j = 0;
            // For example, selectedCar 2 reads /content/car/car_2_setup.txt. A missing resource
            // yields null, so the next call throws and the catch logs the error.
            inputstream = (classCache == null ? (classCache = classForName("java.lang.Class")) : classCache).getResourceAsStream((new StringBuffer()).append("/content/car/car_").append(GameState.selectedCar).append("_setup.txt").toString());
            // each line is KEY=value; a line break resets to key parsing
            while (inputstream.available() > 0) {
                // Each byte is cast to a char on its own, so the setup is read as single-byte
                // text.
                c = (char) inputstream.read();
                if (c == '\n' || c == '\r') {
                    parseState = 0;
                    key = "";
                    continue;
                }
                switch (parseState) {
                    case 0:
                        // The key grows one char at a time and is compared after each char. With
                        // "BBOX=", the fifth char matches and switches to state 5. An unknown key
                        // keeps growing, and nothing is stored until the line ends.
                        key = (new StringBuffer()).append(key).append(c).toString();
                        if (key.equals("MESH=")) {
                            parseState = 1;
                        }
                        if (key.equals("TEXTURE0=")) {
                            parseState = 2;
                        }
                        if (key.equals("TEXTURE1=")) {
                            parseState = 3;
                        }
                        if (key.equals("BBOX=")) {
                            parseState = 5;
                        }
                        if (key.equals("ENVMAP=")) {
                            parseState = 4;
                        }
                        if (key.equals("GHOST=")) {
                            parseState = 6;
                        }
                        if (key.equals("ANIM=")) {
                            parseState = 7;
                        }
                        if (key.equals("WHEEL=")) {
                            parseState = 8;
                        }
                        break;

                    case 1:
                        // Every char up to the line break belongs to the value, spaces included.
                        meshPath = (new StringBuffer()).append(meshPath).append(c).toString();
                        break;

                    case 2:
                        texture0Path = (new StringBuffer()).append(texture0Path).append(c).toString();
                        break;

                    case 3:
                        texture1Path = (new StringBuffer()).append(texture1Path).append(c).toString();
                        break;

                    case 4:
                        envMapPath = (new StringBuffer()).append(envMapPath).append(c).toString();
                        break;

                    case 5:
                        // Worked example: "BBOX=1.5,2,3;" parses 1.5, 2 and 3 into bbox[0..2].
                        // Once j reaches 3, further separators are appended to bboxValue. A final
                        // value without a trailing ',' or ';' is never parsed, and text that isn't
                        // a number throws into the catch.
                        if ((c == ',' || c == ';') && j < 3) {
                            bbox[j++] = Float.parseFloat(bboxValue);
                            bboxValue = "";
                        } else {
                            bboxValue = (new StringBuffer()).append(bboxValue).append(c).toString();
                        }
                        break;

                    case 6:
                        ghostPath = (new StringBuffer()).append(ghostPath).append(c).toString();
                        break;

                    case 7:
                        animPath = (new StringBuffer()).append(animPath).append(c).toString();
                        break;

                    case 8:
                        wheelPath = (new StringBuffer()).append(wheelPath).append(c).toString();
                        break;
                }
            }
            // Figures are built only after the whole file is parsed; detailFigure comes from the
            // WHEEL entry and is shared by all four wheel nodes.
            bodyFigure = new Figure(ImageLoader.loadBytes(meshPath));
            detailFigure = new Figure(ImageLoader.loadBytes(wheelPath));
            // The ghost figure is loaded only on request, so ghostFigure can be left over from an
            // earlier load.
            if (withGhost) {
                ghostFigure = new Figure(ImageLoader.loadBytes(ghostPath));
            }
            // The second Texture argument is true for model textures and false for the environment
            // map, which always goes last. Both optional entries give TEXTURE0, TEXTURE1 and
            // ENVMAP; either one alone gives TEXTURE0 plus that one.
            if (texture1Path.length() != 0 && envMapPath.length() != 0) {
                textures = new Texture[3];
                textures[0] = new Texture(ImageLoader.loadBytes(texture0Path), true);
                textures[1] = new Texture(ImageLoader.loadBytes(texture1Path), true);
                textures[2] = new Texture(ImageLoader.loadBytes(envMapPath), false);
                bodyFigure.setTexture(textures);
                detailFigure.setTexture(textures);
            } else if (texture1Path.length() != 0) {
                textures = new Texture[2];
                textures[0] = new Texture(ImageLoader.loadBytes(texture0Path), true);
                textures[1] = new Texture(ImageLoader.loadBytes(texture1Path), true);
                bodyFigure.setTexture(textures);
                detailFigure.setTexture(textures);
                if (withGhost) {
                    ghostFigure.setTexture(textures);
                }
            } else if (envMapPath.length() != 0) {
                textures = new Texture[2];
                textures[0] = new Texture(ImageLoader.loadBytes(texture0Path), true);
                textures[1] = new Texture(ImageLoader.loadBytes(envMapPath), false);
                bodyFigure.setTexture(textures);
                detailFigure.setTexture(textures);
                if (withGhost) {
                    ghostFigure.setTexture(textures);
                }
            } else {
                // With neither optional entry, the single texture is set directly rather than as
                // an array.
                textures = new Texture[1];
                textures[0] = new Texture(ImageLoader.loadBytes(texture0Path), true);
                bodyFigure.setTexture(textures[0]);
                detailFigure.setTexture(textures[0]);
                if (withGhost) {
                    ghostFigure.setTexture(textures[0]);
                }
            }
            bodySprite = new Sprite(bodyFigure, 1000);
            // The four nodes share detailFigure and differ only in their second and fourth
            // arguments, which take each pairing of 19 or 160 with 83 or 298 once.
            wheels = new FigureNode[4];
            wheels[0] = new FigureNode(detailFigure, 19, 26, 83, 500);
            wheels[1] = new FigureNode(detailFigure, 160, 26, 83, 500);
            wheels[2] = new FigureNode(detailFigure, 19, 26, 298, 500);
            wheels[3] = new FigureNode(detailFigure, 160, 26, 298, 500);
            // wheelFigure reuses the first texture; without ANIM, wheelSprite is null and Car
            // receives null for it.
            if (!animPath.equals("")) {
                wheelFigure = new Figure(ImageLoader.loadBytes(animPath));
                wheelFigure.setTexture(textures[0]);
                wheelSprite = new Sprite(wheelFigure, 1000);
            } else {
                wheelSprite = null;
            }
            if (withGhost) {
                ghostSprite = new Sprite(ghostFigure, 1000);
            }
            // Car gets the three box values followed by three zeros.
            car = new Car(bbox[0], bbox[1], bbox[2], 0.0F, 0.0F, 0.0F, bodySprite, wheels, wheelSprite);
            car.setPath(LevelLoader.frameTime);
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("ERROR | building car from \"car_").append(GameState.selectedCar).append("_setup.txt\"").toString());
        } finally {
            try {
                // inputstream is null when the resource was missing; the resulting exception is
                // swallowed here.
                inputstream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Disposes textures and figures before dropping them, and nulls the sprites, wheel nodes and
     * car that refer to them. The ghost and wheel figures are checked for null because loadCar
     * creates them only on request.
     */
    public static void unloadCar() {
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                // Each texture is disposed and its slot cleared before the array itself is
                // dropped.
                textures[i].dispose();
                textures[i] = null;
            }

        }
        textures = null;
        if (bodyFigure != null) {
            bodyFigure.dispose();
        }
        bodyFigure = null;
        if (detailFigure != null) {
            detailFigure.dispose();
        }
        detailFigure = null;
        if (ghostFigure != null) {
            ghostFigure.dispose();
        }
        ghostFigure = null;
        bodySprite = null;
        wheels = null;
        ghostSprite = null;
        car = null;
        if (wheelFigure != null) {
            wheelFigure.dispose();
        }
        wheelFigure = null;
        wheelSprite = null;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the resource lookup
     * in loadCar needs no extra checked-exception handling.
     */
    private static Class classForName(String s) {
        Class loadedClass = null;
        try {
            loadedClass = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return loadedClass;
    }
}
