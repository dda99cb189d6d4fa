/*
 * Drives the Options screen the way the main screen starts it: for a result with request code 2.
 * The result is fed back into the main screen by hand. One test sets every option with OK, then
 * checks that Cancel changes nothing and that the values survive a restart. The other selects
 * theme 0 and paints its VRNonScalingBackgroundDrawable into a bitmap to check where the cassette
 * picture lands.
 */
package ix.com.android.VirtualRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Job 13, Options, and theme 0's background. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Before
	public void setUp() throws Exception {
		VRTestSupport.freshProcess();
		VRTestSupport.cookiesAccepted();
	}

	/** Menu Options: the options screen, started for a result as the main screen starts it. */
	private Intent mRequest;

	/**
	 * Keeps the started intent so close() can hand the result back against that request. The
	 * options activity is built from a copy of it.
	 */
	private VROptionsDialog openOptions(VirtualRecorder main) {
		VRTestSupport.clickMenu(main, "Options");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		mRequest = started.intent;
		return Robolectric.buildActivity(VROptionsDialog.class, new Intent(mRequest)).setup().get();
	}

	/**
	 * The button must finish the options screen; its result code and intent are then delivered to
	 * the main screen, and idle() lets the main screen apply them.
	 */
	private void close(VirtualRecorder main, VROptionsDialog options, int button) {
		options.findViewById(button).performClick();
		assertTrue(options.isFinishing());
		// Robolectric matches the request intent to its request code, so mRequest has to be the
		// intent that was started.
		shadowOf(main).receiveResult(mRequest, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		VRTestSupport.idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void okHandsTheOptionsBackAndCancelChangesNothing() throws Exception {
		VirtualRecorder main = VRTestSupport.launch();
		VROptionsDialog options = openOptions(main);
		assertEquals("Normal (default): like any other app", text(options, R.id.TextView02));
		// The priority bar has three steps, 0 to 2, each with its own description.
		VRTestSupport.drag(options.findViewById(R.id.SeekBar01), 0);
		assertEquals("Low: faster user interface", text(options, R.id.TextView02));
		VRTestSupport.drag(options.findViewById(R.id.SeekBar01), 2);
		assertEquals("High (not recommended): to avoid skipping", text(options, R.id.TextView02));
		// The buffer bar shows its progress plus one: step 3 reads "4".
		VRTestSupport.drag(options.findViewById(R.id.SeekBar02), 3);
		assertEquals("4", text(options, R.id.TextView03));
		// Toggles automatic renaming on.
		options.findViewById(R.id.CheckBox01).performClick();
		Spinner themes = options.findViewById(R.id.spinner1);
		assertEquals(4, themes.getCount());
		themes.setSelection(3);
		// Button02 is OK. It applies the high priority, buffer multiplier 4, auto-rename and theme
		// 3.
		close(main, options, R.id.Button02);

		// Step 2 maps to THREAD_PRIORITY_DISPLAY.
		assertEquals(Process.THREAD_PRIORITY_DISPLAY, VirtualRecorder.VR_PRIORITY);
		assertEquals(4, VirtualRecorder.mBufferSizeMultiplicator);
		assertTrue(VirtualRecorder.mAutoRename);
		assertEquals(3, VirtualRecorder.mThemeSelected);
		// Theme 3 switches to the layout whose GL container stays empty, on a plain black
		// background.
		assertNotNull(main.findViewById(R.id.LinearLayoutGL)); // main_2, without the cassette view
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.LinearLayoutGL)).getChildCount());
		assertEquals(Color.BLACK, ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());

		options = openOptions(main);
		((Spinner) options.findViewById(R.id.spinner1)).setSelection(1);
		options.findViewById(R.id.CheckBox01).performClick();
		// Button01 is Cancel: theme 1 and the unticked box are both thrown away.
		close(main, options, R.id.Button01);
		assertEquals(3, VirtualRecorder.mThemeSelected);
		assertTrue(VirtualRecorder.mAutoRename);

		// kept for the next start
		VRTestSupport.freshProcess();
		// After a restart the OK'd values come back from storage, and theme 3 creates no GL view.
		main = VRTestSupport.launch();
		assertEquals(3, VirtualRecorder.mThemeSelected);
		assertEquals(Process.THREAD_PRIORITY_DISPLAY, VirtualRecorder.VR_PRIORITY);
		assertEquals(4, VirtualRecorder.mBufferSizeMultiplicator);
		assertTrue(VirtualRecorder.mAutoRename);
		assertNull(main.mGLView);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theme0DrawsTheCassetteUnscaledAbovePaddingBottom() throws Exception {
		// The qualifiers give a 360 x 640 screen at the default density, so the decor view is 360
		// x 640 pixels.
		VirtualRecorder main = VRTestSupport.launch();
		VROptionsDialog options = openOptions(main);
		((Spinner) options.findViewById(R.id.spinner1)).setSelection(0);
		close(main, options, R.id.Button02);

		assertNull(main.findViewById(R.id.LinearLayoutGL)); // layout main
		View decor = main.getWindow().getDecorView();
		Drawable background = decor.getBackground();
		assertTrue(background instanceof VRNonScalingBackgroundDrawable);
		int padding = ((VRNonScalingBackgroundDrawable) background).padding_bottom;
		// Paints the background alone into a bitmap of the decor's size to read its pixels.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		background.draw(new Canvas(screen));
		// the 320x200 picture, centred, its bottom edge padding_bottom above the window's
		assertEquals(154 * 640 / 480 - 31, padding);
		// padding is 154 * 640 / 480 - 31 = 205 - 31 = 174. The 320 x 200 picture therefore spans
		// x 20 to 339 ((360 - 320) / 2 = 20) and y 266 to 465 (640 - 174 = 466 is its bottom
		// edge).
		int left = 20, bottom = 640 - padding, top = bottom - 200;
		// Top-left pixel of the picture; its bottom-right pixel must have the same colour.
		int cassette = screen.getPixel(left, top);
		assertNotEquals(Color.BLACK, cassette);
		assertEquals(cassette, screen.getPixel(left + 319, bottom - 1));
		// Each pixel one step outside the picture, on every side, must be the black fill.
		assertEquals(Color.BLACK, screen.getPixel(left - 1, top));
		assertEquals(Color.BLACK, screen.getPixel(left + 320, top));
		assertEquals(Color.BLACK, screen.getPixel(left, top - 1));
		assertEquals(Color.BLACK, screen.getPixel(left, bottom));
	}
}
