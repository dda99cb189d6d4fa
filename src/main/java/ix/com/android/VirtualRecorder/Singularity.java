/*
 * Holds a square centred on the origin with side mSize, and draws it moved to mXPos, mYPos and
 * turned by VRGLView.mSingularityRotation, a value every instance reads. The constructor builds
 * the index buffer once and a fixed 48-byte vertex buffer. setSize rewrites the four corners into
 * that same memory, while setPos only stores the offset applied at draw time.
 */
package ix.com.android.VirtualRecorder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Singularity {
	
	public static float MAXSIZEINPERCENT = 100.0f;
	public static float DEFAULTSIZEINPERCENT = 40.0f;
	public static float MINSIZEINPERCENT = 3.0f;
	public static float MAXRHO = 10.0f;
	public static float DEFAULTRHO = 0.4f;
	public static float MINRHO = 0.4f;
	public float mXPos;
	public float mYPos;
	public float mSize;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private ByteBuffer mVbb;
	private float x; 
	private float y;
	private float x1;
	private float y1;

	private final static  short[] indices = { 0, 1, 2, 0, 2, 3 };

	float vertices[] ;   

	/*
	 * preparing the index and vertex buffers of the shape
	 */
	public Singularity(float pX,float pY,int pSize) {
		ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * 2);
		bb.order(ByteOrder.nativeOrder());
		indexBuffer = bb.asShortBuffer();
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);
		mVbb = ByteBuffer.allocateDirect(12 * 4);
		mVbb.order(ByteOrder.nativeOrder());
		vertices = new float[12];
		// The z coordinates are set only here; setSize never writes slots 2, 5, 8 or 11, so they
		// stay zero.
		vertices[2] = 0; 
		vertices[5] = 0;
		vertices[8] = 0;
		vertices[11] = 0;
		setPos(pX,pY);
		setSize(pSize);
	}

	/*
	 * rebuilds the shape for a size change 
	 */
	public void setSize(int pSize) {
		mSize = pSize;
		// mSize is a float, so halving keeps fractions: pSize 5 gives corners at ±2.5. Corners run
		// top-left, bottom-left, bottom-right, top-right, which is counterclockwise and so
		// front-facing under the culling set in draw.
		x = -mSize/2; 
		y = mSize/2;
		x1 = mSize/2;
		y1= -mSize/2; 
		vertices[0]  = x; 
		vertices[1]  = y;
		vertices[3]  = x;
		vertices[4] = y1;
		vertices[6] = x1;
		vertices[7] = y1;
		vertices[9]  = x1;
		vertices[10]  = y;
		// A fresh view over mVbb starts at position 0, so put overwrites the old corners instead
		// of running past the 12-float capacity.
		vertexBuffer = mVbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
	}
	
	/*
	 * changes the position of the singularity
	 */
	public void setPos(float pX,float pY) {
		mXPos = pX;
		mYPos = pY;
	}

	/*
	 * actually draws the shape
	 */
	public void draw(GL10 gl) {
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		
		/* we use this to rotate all parts of the rendering for easiness */
		gl.glPushMatrix();
		// The push above and the pop below keep this translate and rotate from reaching whatever
		// is drawn next.
		gl.glTranslatef(mXPos,mYPos,0);
		gl.glRotatef(VRGLView.mSingularityRotation, 0, 0, 1);
		try {
			gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT,indexBuffer);
			} catch (ArrayIndexOutOfBoundsException e) {
		}
		gl.glPopMatrix();
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_CULL_FACE);
	}
}
