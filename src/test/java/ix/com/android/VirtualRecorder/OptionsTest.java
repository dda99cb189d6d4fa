package ix.com.android.VirtualRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Before
	public void setUp() throws Exception {
		VRTestSupport.freshProcess();
		VRTestSupport.cookiesAccepted();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theme0DrawsTheCassetteUnscaledAbovePaddingBottom() throws Exception {
		VirtualRecorder main = VRTestSupport.launch();
		VRTestSupport.clickMenu(main, "Options");
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		VROptionsDialog options = Robolectric.buildActivity(VROptionsDialog.class, request).setup().get();
		((Spinner) options.findViewById(R.id.spinner1)).setSelection(0);
		options.findViewById(R.id.Button02).performClick();
		shadowOf(main).receiveResult(request, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		VRTestSupport.idle();

		assertNull(main.findViewById(R.id.LinearLayoutGL)); // layout main
		View decor = main.getWindow().getDecorView();
		Drawable background = decor.getBackground();
		assertTrue(background instanceof VRNonScalingBackgroundDrawable);
		int padding = ((VRNonScalingBackgroundDrawable) background).padding_bottom;
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		background.draw(new Canvas(screen));
		// the 320x200 picture, centred, its bottom edge padding_bottom above the window's
		assertEquals(154 * 640 / 480 - 31, padding);
		int left = 20, bottom = 640 - padding, top = bottom - 200;
		int cassette = screen.getPixel(left, top);
		assertNotEquals(Color.BLACK, cassette);
		assertEquals(cassette, screen.getPixel(left + 319, bottom - 1));
		assertEquals(Color.BLACK, screen.getPixel(left - 1, top));
		assertEquals(Color.BLACK, screen.getPixel(left + 320, top));
		assertEquals(Color.BLACK, screen.getPixel(left, top - 1));
		assertEquals(Color.BLACK, screen.getPixel(left, bottom));
	}
}
