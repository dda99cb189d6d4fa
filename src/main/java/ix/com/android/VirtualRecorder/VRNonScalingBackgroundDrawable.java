package ix.com.android.VirtualRecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Window background that draws a picture at its own pixel size, centred across the view and
 * padding_bottom pixels above the view's bottom edge, on black, instead of stretching it over
 * the window.
 */
public class VRNonScalingBackgroundDrawable extends Drawable {

	/**
	 * Pixels between the bottom of the picture and the bottom of the view.
	 */
	public int padding_bottom = 0;

	private final View mView;
	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint();

	public VRNonScalingBackgroundDrawable(Context context, View view, int resId) {
		mView = view;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false; // keep the picture's own size on every screen density
		mBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		int left = (mView.getWidth() - mBitmap.getWidth()) / 2;
		int top = mView.getHeight() - padding_bottom - mBitmap.getHeight();
		canvas.drawBitmap(mBitmap, left, top, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
