// storage for vertex and transform data
public final class MeshData {

	// store the buffer to its object
	public VertexBuffer material; 

	// list of vertex data
	public float[] vertices;
	public float[] normals;
	public int[] indices;

	// list of transformations for each frame
	public float[] transformedNormals;
	
	/**
	 * Normals must not be null; its length sets the size of the transformed normals buffer.
	 */
	public MeshData(VertexBuffer buffer, float[] vertices, float[] normals, int[] indices) {
	
	  // set up this node
	  material = buffer;
	  this.vertices = vertices;
	  this.normals = normals;
    this.indices = indices;
	  
	  // set up the transformations
	  transformedNormals = new float[normals.length];
	  
	}
	
}
