/**
 * Base for a screen that is entered with mesh data and then updated once per step.
 */
public abstract class GameScreen {

    public MeshData renderer;
    public GameScreen nextScreen = null;
    public VertexBuffer input;

    public abstract void enter(MeshData meshdata);

    public abstract void update();
}
