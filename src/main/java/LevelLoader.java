/*
 * Loads a level text resource a few lines per call and keeps its parts in static fields, so only
 * one level is held at a time. start reads the resource into trimmed lines and creates empty
 * lists; loadStep hands LINES_PER_STEP lines at a time to parse, which appends textures, figures,
 * colliders, cameras, signs and checkpoints to those lists and fills the per-cell index arrays;
 * finish turns the lists into arrays and builds the TerrainGrid. Lines are read in file order, so
 * a texture must come before a figure using it, a figure before the sky or object naming it, and
 * grid before any cells or object line. The query and drawing methods expect a finished load.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads a level (/content/level/<n>.wb1) and holds it: the racing line, the tile grid with its
 * scenery and colliders, the checkpoints, the start pose, the per-area cameras and signs.
 * A level file is plain text, one entry a line, numbers separated by spaces:
 *
 * <pre>
 * name TEXT                        surface 0..2 (0 tarmac, 1 gravel, 2 snow)
 * start X Y Z HEADING_DEGREES      texture PATH            figure PATH TEXTURE|-1
 * sky FIGURE                       grid WIDTH HEIGHT DRAW_RADIUS (cells of 4096 units)
 * collider SET floor|slope|edge|block|circle|line MINX MAXX MINZ MAXZ ... (cell-local)
 * cells X0 Z0 X1 Z1 SET CAMERA SIGN   (every cell starts as set 0, camera 0, no sign)
 * object FIGURE X Y Z YAW RADIUS   point X Y Z             checkpoint X Z
 * camera follow EX EY EZ FOV | chase PX PY PZ FOV | look EX EY EZ TX TY TZ FOV
 * sign PATH
 * </pre>
 */
public final class LevelLoader {
    /** Lines parsed by one loadStep. */
    private static final int LINES_PER_STEP = 8;

    /**
     * The racing line, one point per "point" line; finish computes its parameterization once all
     * points are in.
     */
    public static SplinePath frameTime;
    public static TerrainGrid levelData;
    public static int[] checkpoints;
    public static float[] startPose;
    /**
     * Holds the number from the "surface" line.
     */
    public static int difficulty;
    public static String levelName;

    /**
     * These arrays are filled only by finish; during a load the items are still in the Vectors
     * further down.
     */
    private static Texture[] textures;
    private static Figure[] figures;
    private static PlainFigureNode sky;
    private static Camera[] cameras;
    private static Image[] signs;
    private static int gridWidth;
    private static int gridHeight;
    /**
     * Per-cell indices, row-major; cameras default to 0 and signs to -1 (none) for cells no
     * "cells" line covers.
     */
    private static int[] cameraIndices;
    private static int[] signIndices;

    /**
     * The path of the load under way or last finished; loadStep compares against it to tell a new
     * load from a continuing one.
     */
    private static String loading;
    private static String[] lines;
    private static int nextLine;
    private static int stepCount;
    private static Vector textureList;
    private static Vector figureList;
    private static Vector colliderSets;
    private static Vector cameraList;
    private static Vector signList;
    private static Vector checkpointList;
    private static Transformable[] objects;
    private static int[] colliderIndices;
    private static int drawRadius;

    /**
     * unload clears loading first, so the loop always re-reads the resource, even when that level
     * was already loaded.
     */
    public static void load(String res, boolean flag) {
        unload();
        while (loadStep(res) != 0) {
        }
    }

    /**
     * Loads the level a few lines at a time; returns the steps still to go, 0 once the level is
     * ready. A call with another path than the load under way starts that one afresh.
     */
    public static int loadStep(String res) {
        // After unload loading is null, so equals is false and the load starts over.
        if (!res.equals(loading)) {
            unload();
            start(res);
        }
        // Reached after a finished load, or when start could not read the resource; both report 0
        // steps left.
        if (lines == null) {
            return 0;
        }
        for (int i = 0; i < LINES_PER_STEP && nextLine < lines.length; i++) {
            parse(lines[nextLine++]);
        }
        if (nextLine < lines.length) {
            // Ceiling division of the lines left: with 20 left, (20 + 7) / 8 = 3 steps.
            return (lines.length - nextLine + LINES_PER_STEP - 1) / LINES_PER_STEP;
        }
        // finish runs once; clearing lines makes later calls with the same path return 0 without
        // rebuilding.
        finish();
        lines = null;
        return 0;
    }

    public static int getStepCount() {
        return stepCount;
    }

    public static void unload() {
        // Only textures and figures moved into the finished arrays are disposed here.
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                textures[i].dispose();
            }
        }
        if (figures != null) {
            for (int i = 0; i < figures.length; i++) {
                figures[i].dispose();
            }
        }
        frameTime = null;
        levelData = null;
        checkpoints = null;
        startPose = null;
        levelName = null;
        textures = null;
        figures = null;
        sky = null;
        cameras = null;
        signs = null;
        cameraIndices = null;
        signIndices = null;
        loading = null;
        lines = null;
        objects = null;
        colliderIndices = null;
        // Chained assignment nulls all six lists.
        textureList = figureList = colliderSets = cameraList = signList = checkpointList = null;
    }

    public static Texture[] getTextures() {
        return textures;
    }

    /** Points the level's cameras at the car's body, aimed at the car's centre. */
    public static void attachCar(Transformable body, Car car) {
        // Only follow and chase cameras take the car; a look camera keeps the fixed eye and target
        // from its file line.
        for (int i = 0; i < cameras.length; i++) {
            if (cameras[i] instanceof FollowCamera) {
                ((FollowCamera) cameras[i]).setNode(body);
                ((FollowCamera) cameras[i]).setAnchor(car.getPosition());
            } else if (cameras[i] instanceof ChaseCamera) {
                ((ChaseCamera) cameras[i]).setNode(body);
                ((ChaseCamera) cameras[i]).setAnchor(car.getPosition());
            }
        }
    }

    /** Moves the scenery on by the frame time. */
    public static void update(long time) {
        // One entry per cell; cells without an object stay null.
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                objects[i].update(time);
            }
        }
    }

    /** Draws the sky, then the cells around the camera. */
    public static void render(Camera camera, Graphics3D graphics3D, Effect3D effect3D) {
        if (sky != null) {
            sky.render(camera, graphics3D, effect3D);
        }
        levelData.render(camera, graphics3D, effect3D);
    }

    /** The trackside camera of the area holding (x, z); outside the grid, camera 0. */
    public static Camera getCameraAt(int x, int z) {
        // Cells never covered by a "cells" line keep camera 0, the int array's default.
        int cell = cellAt(x, z);
        return cameras[cell < 0 ? 0 : cameraIndices[cell]];
    }

    /** The sign of the area holding (x, z), or null. */
    public static Image getSignAt(int x, int z) {
        int cell = cellAt(x, z);
        return cell < 0 || signIndices[cell] < 0 ? null : signs[signIndices[cell]];
    }

    private static int cellAt(int x, int z) {
        // Cells are 4096 units wide and centred on multiples of 4096; adding 2048 before the
        // arithmetic shift rounds to the nearest centre: x = 6000 gives 8048 >> 12 = 1, x = -2049
        // gives -1 >> 12 = -1, outside the grid.
        int cellX = (x + 2048) >> 12;
        int cellZ = (z + 2048) >> 12;
        if (cellX < 0 || cellX >= gridWidth || cellZ < 0 || cellZ >= gridHeight) {
            return -1;
        }
        // Row-major: cell (2, 3) in a grid 10 wide is 32.
        return cellX + cellZ * gridWidth;
    }

    private static void start(String res) {
        loading = res;
        byte[] data = null;
        try {
            InputStream in = LevelLoader.class.getResourceAsStream(res);
            // The buffer is sized from available() and the loop reads until it is full.
            data = new byte[in.available()];
            int offset = 0;
            while (offset < data.length) {
                offset += in.read(data, offset, data.length - offset);
            }
            in.close();
        } catch (Exception e) {
            System.out.println("ERROR | loading level " + res);
            return;
        }
        Vector found = new Vector();
        int lineStart = 0;
        // The pass runs one past the end so a last line without a newline is kept; with CRLF
        // endings the empty piece between '\r' and '\n' is dropped by the length test below.
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n' || data[i] == '\r') {
                String line = new String(data, lineStart, i - lineStart).trim();
                // Blank lines and lines starting with '#' are skipped.
                if (line.length() > 0 && line.charAt(0) != '#') {
                    found.addElement(line);
                }
                lineStart = i + 1;
            }
        }
        lines = new String[found.size()];
        found.copyInto(lines);
        nextLine = 0;
        // At least 1, so an empty level still counts one step; 20 lines give 3.
        stepCount = Math.max(1, (lines.length + LINES_PER_STEP - 1) / LINES_PER_STEP);
        frameTime = new SplinePath();
        textureList = new Vector();
        figureList = new Vector();
        colliderSets = new Vector();
        cameraList = new Vector();
        signList = new Vector();
        checkpointList = new Vector();
    }

    private static void parse(String line) {
        String[] words = split(line);
        // Kept lines are non-empty, so words[0] exists; a key matching none of the branches below
        // is ignored.
        String key = words[0];
        if (key.equals("name")) {
            // Cuts the four letters of "name" and keeps the rest of the line, spaces inside
            // included.
            levelName = line.substring(4).trim();
        } else if (key.equals("surface")) {
            difficulty = Integer.parseInt(words[1]);
        } else if (key.equals("start")) {
            startPose = new float[]{number(words[1]), number(words[2]), number(words[3]), number(words[4])};
        } else if (key.equals("texture")) {
            textureList.addElement(new Texture(ImageLoader.loadBytes(words[1]), true));
        } else if (key.equals("figure")) {
            Figure figure = new Figure(ImageLoader.loadBytes(words[1]));
            int texture = Integer.parseInt(words[2]);
            // A negative index gives the figure every texture listed so far, in file order.
            if (texture < 0) {
                Texture[] all = new Texture[textureList.size()];
                textureList.copyInto(all);
                figure.setTexture(all);
            } else {
                figure.setTexture((Texture) textureList.elementAt(texture));
            }
            figureList.addElement(figure);
        } else if (key.equals("sky")) {
            sky = new PlainFigureNode((Figure) figureList.elementAt(Integer.parseInt(words[1])));
        } else if (key.equals("grid")) {
            gridWidth = Integer.parseInt(words[1]);
            gridHeight = Integer.parseInt(words[2]);
            drawRadius = Integer.parseInt(words[3]);
            // Every per-cell array is sized here, so grid must precede cells and object lines.
            objects = new Transformable[gridWidth * gridHeight];
            colliderIndices = new int[gridWidth * gridHeight];
            cameraIndices = new int[gridWidth * gridHeight];
            signIndices = new int[gridWidth * gridHeight];
            for (int i = 0; i < signIndices.length; i++) {
                signIndices[i] = -1;
            }
        } else if (key.equals("collider")) {
            int set = Integer.parseInt(words[1]);
            // Sets are numbered, not appended: naming set 3 first creates empty sets 0 to 2.
            while (colliderSets.size() <= set) {
                colliderSets.addElement(new Vector());
            }
            ((Vector) colliderSets.elementAt(set)).addElement(collider(words));
        } else if (key.equals("cells")) {
            // The rectangle is inclusive on both corners; a later "cells" line overwrites earlier
            // values for the cells it covers.
            for (int z = Integer.parseInt(words[2]); z <= Integer.parseInt(words[4]); z++) {
                for (int x = Integer.parseInt(words[1]); x <= Integer.parseInt(words[3]); x++) {
                    colliderIndices[x + z * gridWidth] = Integer.parseInt(words[5]);
                    cameraIndices[x + z * gridWidth] = Integer.parseInt(words[6]);
                    signIndices[x + z * gridWidth] = Integer.parseInt(words[7]);
                }
            }
        } else if (key.equals("object")) {
            Sprite sprite = new Sprite((Figure) figureList.elementAt(Integer.parseInt(words[1])), Integer.parseInt(words[6]));
            int x = Integer.parseInt(words[2]);
            int z = Integer.parseInt(words[4]);
            sprite.setPosition(x, Integer.parseInt(words[3]), z);
            sprite.setRotation(0, Integer.parseInt(words[5]), 0);
            // The object's position must lie inside the grid, since its cell indexes objects
            // directly.
            int cell = cellAt(x, z);
            // A further object in the same cell is added as a child of the one already there, then
            // takes its place in the array.
            if (objects[cell] != null) {
                objects[cell].addChild(sprite);
            }
            objects[cell] = sprite;
        } else if (key.equals("point")) {
            frameTime.addPoint(number(words[1]), number(words[2]), number(words[3]));
        } else if (key.equals("checkpoint")) {
            // Stored as text pairs and parsed in finish, so checkpoints holds x0, z0, x1, z1 and
            // so on.
            checkpointList.addElement(words[1]);
            checkpointList.addElement(words[2]);
        } else if (key.equals("camera")) {
            cameraList.addElement(camera(words));
        } else if (key.equals("sign")) {
            signList.addElement(ImageLoader.loadEncryptedImage(words[1]));
        }
    }

    private static Collider collider(String[] w) {
        // Words 3 to 6 are the cell-local bounds shared by every kind; the kind decides how many
        // more words are read.
        String kind = w[2];
        float minX = number(w[3]);
        float maxX = number(w[4]);
        float minZ = number(w[5]);
        float maxZ = number(w[6]);
        if (kind.equals("floor")) {
            return new BoundsCollider(minX, maxX, minZ, maxZ, number(w[7]));
        } else if (kind.equals("slope")) {
            return new PlaneConstraint(minX, maxX, minZ, maxZ, number(w[7]), number(w[8]), number(w[9]),
                    number(w[10]), number(w[11]), number(w[12]), number(w[13]), number(w[14]), number(w[15]));
        } else if (kind.equals("edge")) {
            return new EdgeClampConstraint(minX, maxX, minZ, maxZ, Short.parseShort(w[7]));
        } else if (kind.equals("block")) {
            return new NearestEdgeConstraint(minX, maxX, minZ, maxZ);
        } else if (kind.equals("circle")) {
            // The last word is a flag, true only when it is exactly "1".
            return new CircleBoundary(minX, maxX, minZ, maxZ, number(w[7]), number(w[8]), number(w[9]), w[10].equals("1"));
        }
        // Any kind other than those above, "line" included, is read as a line boundary.
        return new LineBoundary(minX, maxX, minZ, maxZ, Short.parseShort(w[7]));
    }

    private static Camera camera(String[] w) {
        Camera camera;
        int fov;
        // Follow and chase read the FOV from word 5; any other kind is read as a look camera with
        // eye, target and the FOV in word 8.
        if (w[1].equals("follow")) {
            FollowCamera follow = new FollowCamera(GameState.screenWidth, GameState.screenHeight);
            follow.setEye(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            camera = follow;
            fov = Integer.parseInt(w[5]);
        } else if (w[1].equals("chase")) {
            ChaseCamera chase = new ChaseCamera(GameState.screenWidth, GameState.screenHeight);
            chase.setPivot(new Vector3D(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
            camera = chase;
            fov = Integer.parseInt(w[5]);
        } else {
            LookAtCamera look = new LookAtCamera(GameState.screenWidth, GameState.screenHeight);
            look.setEye(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            look.setTarget(Integer.parseInt(w[5]), Integer.parseInt(w[6]), Integer.parseInt(w[7]));
            camera = look;
            fov = Integer.parseInt(w[8]);
        }
        // All cameras share the same near and far planes; only the FOV comes from the file.
        camera.setPerspective(100, 8192, fov);
        return camera;
    }

    /** Builds the grid and the lists once every line is read. */
    private static void finish() {
        // Done here so the parameterization covers every point of the file.
        frameTime.computeParameterization();
        // One array per numbered set; cells refer to a set by its number through colliderIndices.
        Collider[][] colliders = new Collider[colliderSets.size()][];
        for (int i = 0; i < colliders.length; i++) {
            Vector set = (Vector) colliderSets.elementAt(i);
            colliders[i] = new Collider[set.size()];
            set.copyInto(colliders[i]);
        }
        levelData = new TerrainGrid(objects, colliderIndices, colliders, gridWidth, gridHeight, drawRadius);
        // Each string is parsed here; a non-number throws NumberFormatException from loadStep.
        checkpoints = new int[checkpointList.size()];
        for (int i = 0; i < checkpoints.length; i++) {
            checkpoints[i] = Integer.parseInt((String) checkpointList.elementAt(i));
        }
        textures = new Texture[textureList.size()];
        textureList.copyInto(textures);
        figures = new Figure[figureList.size()];
        figureList.copyInto(figures);
        cameras = new Camera[cameraList.size()];
        cameraList.copyInto(cameras);
        signs = new Image[signList.size()];
        signList.copyInto(signs);
        // The lists are dropped once copied, so unload afterwards disposes through the arrays.
        textureList = figureList = colliderSets = cameraList = signList = checkpointList = null;
    }

    private static float number(String word) {
        return Float.parseFloat(word);
    }

    private static String[] split(String line) {
        Vector words = new Vector();
        int start = 0;
        for (int i = 0; i <= line.length(); i++) {
            // Only the space separates words; runs of spaces make no empty words because of the i
            // > start test.
            if (i == line.length() || line.charAt(i) == ' ') {
                if (i > start) {
                    words.addElement(line.substring(start, i));
                }
                start = i + 1;
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }
}
