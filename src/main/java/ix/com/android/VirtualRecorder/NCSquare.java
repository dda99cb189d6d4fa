package ix.com.android.VirtualRecorder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class NCSquare {

	public float x;
	public float y;
	public float x1;
	public float y1;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;

	private short indices[] = { 0, 1, 2, 0, 2, 3 };

	/*
	 * Prepares the buffers to be later draw into the GL view
	 */

	public NCSquare(float px, float py, float px1, float py1) {
		this.x = px;
		this.y = py;
		this.x1 = px1;
		this.y1 = py1;
		// Corners go (x,y), (x,y1), (x1,y1), (x1,y). Indices 0,1,2 and 0,2,3 split them into two
		// triangles that share the 0-2 diagonal.
		float vertices[] = { x, y, 0.0f, x, y1, 0.0f, x1, y1, 0.0f, x1, y,
				0.0f, };
		// Each float takes 4 bytes, so 12 floats need 48 bytes. Native order lets GL read the
		// floats as written.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);
	}

	/*
	 * Really draw the object into the GL view
	 */
	public void draw(GL10 gl) {
		// With counter-clockwise front faces and back faces culled, the signs of x1-x and y1-y
		// decide whether the square is visible at all.
		gl.glFrontFace(GL10.GL_CCW);
		/* enable face culling feature */
		gl.glEnable(GL10.GL_CULL_FACE);
		/* specify which faces to not draw */
		gl.glCullFace(GL10.GL_BACK);
		/*
		 * Enable the vertex-array and define its buffer
		 */
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);
		// Both states are switched off again so later draws don't inherit them.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_CULL_FACE);
	}

}
