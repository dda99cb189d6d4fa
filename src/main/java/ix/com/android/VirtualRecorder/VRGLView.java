/*
 * Draws an animated cassette with OpenGL ES 1.x, using surface-pixel coordinates with the origin
 * at the bottom left. All GL state, the four textures, the quads and the circles are built in
 * onSurfaceChanged, so that method must run before onDrawFrame. Each frame reads the static player
 * and recorder state in VirtualRecorder. From it the frame turns the reels and splits a fixed
 * total tape radius between the left and right circles by the tape position. It then sleeps to
 * hold about 60 frames per second.
 */
package ix.com.android.VirtualRecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the cassette view. It draws the background, the tape circles (mTapeLeft/mTapeRight),
 * the reels (mReelLeft/mReelRight) and the overlay, with coordinates in surface pixels.
 */
public class VRGLView implements GLSurfaceView.Renderer {
	Context mContext;
	ByteBuffer byteBuf;
	
	/**
	 * Seconds since the previous frame; it scales both the rotation step and the offset
	 * interpolation.
	 */
	float elapsed;
	
	final long MAXFPS = 60;
	long currentTime, lastFrameTime, diffTime, deltaT;
	
	/**
	 * mTape* are drawn with texture 2 and mReel* with texture 1, on the same centres, with the
	 * reels drawn on top.
	 */
	Singularity mReelLeft,mReelRight,mTapeLeft,mTapeRight;
	
	NCSquare sqbg, sqol;
	
	/**
	 * Reel angle in degrees, kept in 0..360 by onDrawFrame; public static, so other classes can
	 * read it.
	 */
	public static float mSingularityRotation = 0;
	static int mGLSurfaceWidth, mGLSurfaceHeight;
	int mTextures[];
	
	int mSpeed;
	
	/**
	 * Maximum tape radius as a fraction of surface width; the minimum is width/8.
	 */
	final double mCircleMaxSizeWidthMulti = 0.4375; 

	int mBlackSizeLeft;
	int mBlackSizeRight;
	
	double mPositionMulti;
	/**
	 * Estimated player offset, advanced from elapsed time while the real offset has not moved
	 * since the last frame.
	 */
	double mOffsetInterpol;
	long mOldOffset;
	
	public VRGLView(Context context)
	{
		this.mContext = context;
	}
	
	// texture coordinates in X and Y
	final float textureCoordinates[] = {
		0.0f, 0.0f, 
		0.0f, 1.0f,
		1.0f, 1.0f,
		1.0f, 0.0f,
    };
	
	FloatBuffer textureBuffer;
	
	/**
	 * Rebuilds all GL state and geometry for the new size, since onSurfaceCreated does nothing;
	 * the fields set here are the ones onDrawFrame depends on.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mGLSurfaceWidth = width;
		mGLSurfaceHeight = height;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Projection maps one unit to one pixel, so every size and position below is in pixels
		// with y pointing up.
		GLU.gluOrtho2D(gl, 0, width, 0, height);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		// Enable alpha blend
        gl.glEnable(GL10.GL_BLEND);
        //Set the blending function for translucent objects
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// generate textures
		mTextures = new int[4];
		// Texture slots: 0 background, 1 reels, 2 tape, 3 overlay; onDrawFrame binds them by these
		// indices.
		gl.glGenTextures(mTextures.length, mTextures, 0);

		// background texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		Bitmap bgbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cassette_gl_bg);
		try{
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bgbitmap, 0);
		}
		catch (NullPointerException e)
		{
			
		}
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    
	    // Singularity 1 texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[1]);
		Bitmap singuBitmap1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.part_1_gl);
		try{
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, singuBitmap1, 0);
		}
		catch (NullPointerException e)
		{
			
		}
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    
	    // Singularity 2 texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[2]);
		Bitmap singuBitmap2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.part_2_gl);
		try{
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, singuBitmap2, 0);
		}
		catch (NullPointerException e)
		{
			
		}
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    
		// overlay texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[3]);
		Bitmap olbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cassette_gl_overlay);
		try{
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, olbitmap, 0);
		}
		catch (NullPointerException e)
		{
			
		}
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

	    // create texture buffer
	    byteBuf = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    textureBuffer = byteBuf.asFloatBuffer();
	    textureBuffer.put(textureCoordinates);
	    textureBuffer.position(0);
	    
	    //create background and overlay square
	    sqbg = new NCSquare(0.0f, mGLSurfaceHeight, mGLSurfaceWidth, 0.0f);
	    sqol = new NCSquare(0.0f, mGLSurfaceHeight, mGLSurfaceWidth, 0.0f);
	    
	    // create Singus
	    
	    mReelLeft = new Singularity(mGLSurfaceWidth/4, mGLSurfaceHeight*5/9, mGLSurfaceWidth/8);
	    mReelRight = new Singularity(mGLSurfaceWidth*3/4, mGLSurfaceHeight*5/9, mGLSurfaceWidth/8);
	    mTapeLeft = new Singularity(mGLSurfaceWidth/4, mGLSurfaceHeight*5/9, mGLSurfaceWidth/8);
	    // mTapeRight starts at the maximum tape size, 0.4375*width (210 for width 480). Both tape
	    // sizes are reset every frame.
	    mTapeRight = new Singularity(mGLSurfaceWidth*3/4, mGLSurfaceHeight*5/9, (int) (mCircleMaxSizeWidthMulti*mGLSurfaceWidth));
		
		// init speed timer
		lastFrameTime = System.currentTimeMillis();
	}

	public void onDrawFrame(GL10 gl)
	{
		currentTime = System.currentTimeMillis();
		diffTime = currentTime-lastFrameTime;
		elapsed = diffTime * 0.001f;
		lastFrameTime = currentTime;
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
	
	    // draw background
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		sqbg.draw(gl);
		
		// Speed is -pitch while playing, -100 while recording, and 0 when paused, stopped or idle,
		// which freezes the reels.
		mSpeed = 0;
		if (VirtualRecorder.player != null && !VirtualRecorder.mRecording && !VirtualRecorder.player.isPaused() && !VirtualRecorder.player.isStopped())
		{
			mSpeed = -VirtualRecorder.player.getPitch();
		}
		else if (VirtualRecorder.recorder != null && VirtualRecorder.mRecording && !VirtualRecorder.recorder.isPaused() && !VirtualRecorder.recorder.isStopped())
		{
			mSpeed = -100;
		}
		
	    // change Rotation
	    mSingularityRotation = mSingularityRotation+elapsed*mSpeed;
	    
	    if(mSingularityRotation>=360)
	    {
	    	mSingularityRotation = 0;
	    }
	    else if(mSingularityRotation<0)
	    {
	    	mSingularityRotation = 360;
	    }
	    
	    // mPositionMulti is the tape progress in 0..1 and drives the split of the tape between the
	    // two circles.
	    mPositionMulti = 0;
	    
	    if (!VirtualRecorder.mRecording && VirtualRecorder.player != null)
	    {
	    	mPositionMulti = (double) VirtualRecorder.player.mOffset / VirtualRecorder.player.mFileSize;
	    	if (mOldOffset == VirtualRecorder.player.mOffset)
	    	{
	    		// offset not updated yet: interpolate from elapsed time
	    		mOffsetInterpol = mOffsetInterpol - 44100 * elapsed * mSpeed / 100;
	    		mPositionMulti = mOffsetInterpol / VirtualRecorder.player.mFileSize;
	    	}
	    	else
	    	{
	    		mOldOffset = VirtualRecorder.player.mOffset;
	    		mOffsetInterpol = mOldOffset;
	    	}
	    }
	    else if (VirtualRecorder.mRecording && VirtualRecorder.recorder != null && !VirtualRecorder.recorder.isStopped())
	    {
	    	// While recording, the tape is full after 360 seconds; the clamp below caps it at 1.
	    	mPositionMulti = (double) VirtualRecorder.mRecordingSeconds / 360;
	    }
	    
	    if (mPositionMulti>1)
	    {
	    	mPositionMulti = 1;
	    }
	    else if (mPositionMulti<0)
	    {
	    	mPositionMulti = 0;
	    }
	    
	    
	    // Left radius runs linearly from width/8 to 0.4375*width, and the right radius is the
	    // remainder of their fixed sum. With width 480 and progress 0.5: left = 0.5*(210-60)+60 =
	    // 135, right = 270-135 = 135; at 0 they are 60 and 210.
	    mBlackSizeLeft = (int) ((mPositionMulti*((mCircleMaxSizeWidthMulti*mGLSurfaceWidth)-(mGLSurfaceWidth/8)))+(mGLSurfaceWidth/8));
	    mBlackSizeRight = (int) (((mCircleMaxSizeWidthMulti*mGLSurfaceWidth)+(mGLSurfaceWidth/8))-mBlackSizeLeft);
	    mTapeLeft.setSize(mBlackSizeLeft);
	    mTapeRight.setSize(mBlackSizeRight);
	    
	    
	    //draw black left and right
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[2]);
	    mTapeLeft.draw(gl);
	    mTapeRight.draw(gl);

	    //draw singus
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[1]);
	    mReelLeft.draw(gl);
	    mReelRight.draw(gl);
	    
	    
	    
		 // draw overlay
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[3]);
		sqol.draw(gl);
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		// Time spent drawing this frame; the budget is 1000/60 = 16 ms in long math, so a 5 ms
		// frame sleeps 11 ms.
		deltaT = (System.currentTimeMillis()-currentTime);
		
		
		// limit fps to 60
		if (deltaT <(1000/MAXFPS))
		{
			try {
				Thread.sleep((1000/MAXFPS)-deltaT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }
}
