import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * A Transformable that renders a flat textured quad following its child's transform, snapped to a TerrainGrid heightfield. */
public final class TexturedQuadNode extends Transformable
{
    /** Temporary transformation matrix */
    private static AffineTrans scratchTrans;

    /** The texture drawn on the quad */
    private Texture texture;

    /** The vertex buffer for the quad. */
    private int[] vertices;

    /** The texture coordinates of the quad */
    private int[] texCoords;

    /** Single-element array passed to renderPrimitives() */
    private static int[] emptyInts;

    /** Reference to the heightfield used to snap the transformation matrix to the ground */
    private TerrainGrid heightField;

    /** The node whose transform the quad follows */
    private Transformable child;

    static
    {
        // One shared single-element array serves as the dummy normal and color input for every
        // quad.
        emptyInts = new int[1];
    }

    /**
     * Constructor.
     *
     * @param texture The texture to render the quad with.
     * @param child The node whose transform the quad follows.
     * @param heightField The terrain used to set the height of the quad.
     */
    public TexturedQuadNode(Texture texture, Transformable child, TerrainGrid heightField)
    {
        this.texture = texture;

        if (scratchTrans == null)
        {
            scratchTrans = new AffineTrans();
        }

        // The scratch transform is reset on every construction, even though it is shared by all
        // instances.
        scratchTrans.setIdentity();
        // Four corners in the XZ plane (y = 0), 250 units wide and 370 deep, offset from the node
        // origin.
        this.vertices = new int[]
        {
            -38, 0, -9,
            212, 0, -9,
            212, 0, 361,
            -38, 0, 361
        };
        // The UVs select a 32x32 texel corner of the texture, u 224 to 255 and v 96 to 127.
        this.texCoords = new int[8];
        this.texCoords[0] = 224;
        this.texCoords[1] = 96;
        this.texCoords[2] = 255;
        this.texCoords[3] = 96;
        this.texCoords[4] = 255;
        this.texCoords[5] = 127;
        this.texCoords[6] = 224;
        this.texCoords[7] = 127;
        this.child = child;
        this.heightField = heightField;
    }

    /**
     * Updates the transformation matrix using the heightfield, renders the quad and then renders the parent node.
     * 
     * @param camera Reference to the primary camera.
     * @param g3D Reference to the graphics renderer.
     * @param e3D The effect used for rendering.
     */
    public final void render(final Camera camera, Graphics3D g3D, Effect3D e3D)
    {
        this.transform = this.child.copyTransformTo(this.transform);
        // The quad's height is snapped to the terrain at its own x/z translation.
        this.transform.m13 = this.heightField.heightAt(this.transform.m03, this.transform.m23);

        // Force the y axis to point straight up, lay the z axis flat at unit length and rebuild the
        // x axis from them
        final int flat = (int) Math.sqrt(this.transform.m02 * this.transform.m02 + this.transform.m22 * this.transform.m22);
        this.transform.m02 = (this.transform.m02 << 12) / flat;
        this.transform.m12 = 0;
        this.transform.m22 = (this.transform.m22 << 12) / flat;
        this.transform.m01 = 0;
        this.transform.m11 = 0x1000;
        this.transform.m21 = 0;
        // Sets the x axis to the cross product of the z and y axes, with y fixed to (0, 4096, 0)
        // in 1.0=4096 fixed point. With that y it reduces to x = (m22, 0, -m02), so the quad turns
        // only about the vertical.
        this.transform.m00 = (this.transform.m22 * this.transform.m11 >> 12) - (this.transform.m12 * this.transform.m21 >> 12);
        this.transform.m10 = (this.transform.m02 * this.transform.m21 >> 12) - (this.transform.m22 * this.transform.m01 >> 12);
        this.transform.m20 = (this.transform.m12 * this.transform.m01 >> 12) - (this.transform.m02 * this.transform.m11 >> 12);

        TexturedQuadNode.scratchTrans.mul(camera.view, this.transform);
        camera.layout.setAffineTrans(TexturedQuadNode.scratchTrans);
        g3D.renderPrimitives(this.texture, 0, 0, camera.layout, e3D, 0x04003060, 1, this.vertices, emptyInts, this.texCoords, emptyInts);
        // The quad is drawn before the parent, and parent must be set or this throws.
        super.parent.render(camera, g3D, e3D);
    }

    /**
     * Calls the update() method on the parent node.
     * 
     * @param deltaTime The time taken to render the last frame.
     */
    public final void update(long deltaTime)
    {
        super.parent.update(deltaTime);
    }
}
