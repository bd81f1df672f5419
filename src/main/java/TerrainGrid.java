import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

// this class takes a 2d array of objects then draws the area around the camera
public final class TerrainGrid {
	
	private int width;
	private int height;
	
	private int radius;
	
	// store a pointer to the objects
	private Transformable objects[];
	private Vector3D position;
	
	// store the collision detection objects
	private Collider collideList[][];
	private int collideIndices[];
	
	// iterator thingies
	private int minX, minZ;
	private int maxX, maxZ;
	private int curX, curZ;
	private boolean used[];
	
	// object is the list of items to be displayed
	// width is the width of that array
	// radius is the number of cells drawn around the camera
	public TerrainGrid(Transformable objects[], int collideIndices[], Collider collideList[][], int width, int height, int radius) {

		this.objects = objects;
		this.collideIndices = collideIndices;
		this.collideList = collideList;
		
		// set up the iterator
		curX = curZ = maxX = maxZ = minX = minZ = 0;
		
		this.width = width;
		this.height = height;
		this.radius = radius;
		
		used = new boolean[width * height];
		for(int iterate = 0; iterate < used.length; iterate++) used[iterate] = true;
		
		position = new Vector3D();
		
	}
	
	/**
	 * Draws a square of (2 * radius + 1) cells on each side centred on the camera cell; cells
	 * outside the grid or holding null are skipped.
	 */
	public void render(Camera camera, Graphics3D gfx3d, Effect3D mat3d) {
		
		// get the current position
		position = camera.getPosition(position);
		
		int positionX = 0;
		int positionY = 0;
		
		// calculate the location to center the display at
		positionX = (((position.x + 2048) >> 12) - radius);
		positionY = (((position.z + 2048) >> 12) - radius);

		for(int forX = positionX; forX <= positionX + (radius * 2); forX++) {
			
			for(int forY = positionY; forY <= positionY + (radius * 2); forY++) {
				
				// bounds checking
				if(forX >= 0 && forX < width && forY >= 0 && forY < height) {
					
					// null checking
					if(objects[forX + (forY * width)] == null)
						continue;

					// draw the objects
					objects[forX + (forY * width)].render(camera, gfx3d, mat3d);
					
				}
				
			}
			
		}
	}
	
	/**
	 * The coordinates are not clamped, so the point must lie inside the grid or the index goes out
	 * of range. Returns Integer.MIN_VALUE when the cell has no colliders.
	 */
	public int heightAt(int x, int y) {
		int top = Integer.MIN_VALUE;
		int cellX = (x + 2048) >> 12;
		int cellY = (y + 2048) >> 12;
		Collider[] cell = collideList[collideIndices[cellX + (cellY * width)]];
		
		for(int iterate = 0; iterate < cell.length; iterate++) {
		  // Colliders are shared between cells through collideIndices, so each one is moved to
		  // this cell's origin before it is tested.
		  cell[iterate].shift(cellX << 12, cellY << 12);
		  top = cell[iterate].clamp(x, y, top);
		}
		
		return top;
	}
	
	/**
	 * Covers a 500 unit margin around the point, clamped to the grid; the radius argument is not
	 * used.
	 */
	public void setBounds(int x, int y, int radius) {
	  
	  // reset the bounds
	  minX = ((x - 500) + 2048) >> 12;
	  minZ = ((y - 500) + 2048) >> 12;
	  maxX = ((x + 500) + 2048) >> 12;
	  maxZ = ((y + 500) + 2048) >> 12;
	  
	  // bounds check
	  minX = Math.max(Math.min(minX, width - 1), 0);
	  minZ = Math.max(Math.min(minZ, height - 1), 0);
	  maxX = Math.max(Math.min(maxX, width - 1), 0);
	  maxZ = Math.max(Math.min(maxZ, height - 1), 0);
	  
	  curX = minX;
	  curZ = minZ;
	  
	}
	
	// return the next cell in the list of possible colliding objects
	public Collider[] nextCell() {

	  // Shifting changes shared collider objects, so any earlier cell using the same list gets the
	  // new offset.
	  Collider[] cell = collideList[collideIndices[curX + (curZ * width)]];
	  
	  for(int iterate = 0; iterate < cell.length; iterate++)
	    cell[iterate].shift(curX << 12, curZ << 12);
	  
	  // updating
	  if(curX == maxX && curZ < maxZ) {
	    
	    curX = minX;
	    curZ++;
	    
	  } else {
	    
	    curX++;
	    
	  }
	  
	  return cell;
	  
	}
	
	public boolean isFinished() {
	  
	  // Done only after the last cell of the last row has been returned, when curX has moved past
	  // maxX.
	  if(curX > maxX && curZ >= maxZ)
	    return true;
	  else
	    return false;
	  
	}
	
}
