/*
 * Checks the main screen under Robolectric. Loop, Boost and Limiter must survive a restart.
 * About's links are checked, and Exit and Back against playback. Load must play the picked take at
 * once, and an overflow button must stand in for a missing menu key. Two rendering checks close
 * it: GLRecorder is a dynamic GL10 proxy that records each draw of the cassette view with its
 * texture, width, place and angle. The level meter is read pixel by pixel from a bitmap.
 */
package ix.com.android.VirtualRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Jobs 12 and 14 to 19 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Created before any take is loaded; played() then returns the bytes that reached it.
	 */
	private VRDevice.Speaker mSpeaker;

	@Before
	public void setUp() throws Exception {
		VRTestSupport.freshProcess();
		VRTestSupport.cookiesAccepted();
		mSpeaker = new VRDevice.Speaker();
		// 40960 bytes of silence, a little under a second at 44100 bytes a second.
		Files.write(Paths.get(VirtualRecorder.VR_DIRECTORY, "take.pcm"), new byte[40960]);
	}

	@After
	public void tearDown() throws Exception {
		VRTestSupport.freshProcess();
	}

	@Test
	public void loopBoostAndLimiterAreKeptForTheNextStart() throws Exception {
		VirtualRecorder main = VRTestSupport.launch();
		VRTestSupport.clickMenu(main, "Enable Loop");
		VRTestSupport.clickMenu(main, "Enable Boost");
		VRTestSupport.clickMenu(main, "Enable Limiter");
		// Boost is switched on and then off, so the restart must find it off while Loop and
		// Limiter stay on.
		VRTestSupport.clickMenu(main, "Disable Boost");

		VRTestSupport.freshProcess();
		VRTestSupport.launch();
		assertTrue(VirtualRecorder.mLoopMode);
		assertFalse(VirtualRecorder.mBoost);
		assertTrue(VirtualRecorder.mAutoLimiter);
	}

	@Test
	public void aboutShowsTheTextWithLinksFaqAndBuy() throws Exception {
		VirtualRecorder main = VRTestSupport.launch();
		VRTestSupport.clickMenu(main, "About");
		AlertDialog about = VRTestSupport.dialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		TextView message = about.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("VirtualRecorder"));
		// The About text carries exactly one link span.
		assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);

		// The neutral button opens the FAQ page; the negative one opens the market search for the
		// donate package.
		VRTestSupport.press(DialogInterface.BUTTON_NEUTRAL);
		Intent faq = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("http://www.recorderapp.example/apps/virtualrecorder/faq.htm", faq.getDataString());
		VRTestSupport.clickMenu(main, "About");
		VRTestSupport.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Uri.parse("market://search?q=pname:ix.com.android.VirtualRecorderDonate"), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void exitStopsPlayingAndClosesTheApp() throws Exception {
		VirtualRecorder main = VRTestSupport.launch();
		VRTestSupport.load(main, "take.pcm");
		VRThread player = VirtualRecorder.player;
		// Waits until audio has reached the speaker, so the notification check runs while the take
		// is really playing.
		VRTestSupport.waitFor(() -> mSpeaker.played().length > 0);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		VRTestSupport.clickMenu(main, "Exit");
		// Exit clears the static player at once. Its thread must end within 2 seconds, the
		// notification must go, the wake lock must be released and the activity must finish.
		assertNull(VirtualRecorder.player);
		player.join(2000);
		assertFalse(player.isAlive());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backExitsOnlyWhenIdle() throws Exception {
		VirtualRecorder main = VRTestSupport.launch();
		VRTestSupport.load(main, "take.pcm");
		// While playing, Back does not close the app.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.findViewById(R.id.ButtonPlayPause).performClick();
		// Once paused, the same key finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void loadOpensTheBrowserAndPlaysThePickedTakeAtOnce() throws Exception {
		VirtualRecorder main = VRTestSupport.launch();
		main.findViewById(R.id.ButtonLoad).performClick();
		// Refusing storage permission for the Load button starts no browser.
		VRTestSupport.answer(main, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, VirtualRecorder.PERMISSION_BUTTON_LOAD, false);
		assertNull(shadowOf(main).getNextStartedActivity());

		VRTestSupport.load(main, "take.pcm");
		// A take picked in the browser starts unpaused, and its name without ".pcm" appears in
		// textView1.
		assertFalse(VirtualRecorder.player.isPaused());
		VRTestSupport.waitFor(() -> mSpeaker.played().length > 0);
		assertEquals("take", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void withoutAMenuKeyAButtonOpensTheOptionsMenu() throws Exception {
		// Without a permanent menu key, the screen must offer its own overflow button.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		VirtualRecorder main = VRTestSupport.launch();
		View overflow = findOverflow((ViewGroup) main.getWindow().getDecorView());
		// No options menu exists until the overflow button is clicked.
		assertNull(shadowOf(main).getOptionsMenu());
		overflow.performClick();
		VRTestSupport.idle();
		assertEquals("Options", shadowOf(main).getOptionsMenu().findItem(Menu.FIRST + 4).getTitle().toString());
	}

	/**
	 * Depth-first search of the view tree for the first Button whose background was built from the
	 * overflow icon; returns null if none is found.
	 */
	private static View findOverflow(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && child.getBackground() != null && shadowOf(child.getBackground()).getCreatedFromResId() == R.drawable.ic_menu_moreoverflow_normal_holo_dark) return child;
			if (child instanceof ViewGroup) {
				View found = findOverflow((ViewGroup) child);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The device's GL as the renderer drives it: each draw with its texture, size, place and turn. */
	private static final class GLRecorder implements InvocationHandler {
		/**
		 * One entry per glDrawElements: texture, width, x, y and angle.
		 */
		final List<float[]> mDraws = new ArrayList<>();
		/**
		 * The current state, updated by the calls below and copied into each draw.
		 */
		private float mTexture, mX, mY, mAngle;
		private FloatBuffer mVertices;

		@Override
		public Object invoke(Object proxy, Method method, Object[] a) {
			switch (method.getName()) {
			case "glGenTextures":
				// Arguments are (count, array, offset); ids 1..count are written so the tests know
				// which texture is which.
				for (int i = 0; i < (int) a[0]; i++) ((int[]) a[1])[(int) a[2] + i] = i + 1;
				break;
			case "glBindTexture": mTexture = (int) a[1]; break;
			// duplicate() takes a view with its own position, so reading by index here does not
			// disturb the renderer's buffer.
			case "glVertexPointer": mVertices = ((FloatBuffer) a[3]).duplicate(); break;
			case "glTranslatef": mX = (float) a[0]; mY = (float) a[1]; break;
			case "glRotatef": mAngle = (float) a[0]; break;
			// Popping the matrix returns to the origin with no turn, so draws outside a push/pop
			// are recorded at 0, 0.
			case "glPopMatrix": mX = mY = mAngle = 0; break;
			case "glDrawElements":
				// The width is the spread between floats 0 and 6 of the vertex buffer, whichever
				// of the two is smaller.
				float left = Math.min(mVertices.get(0), mVertices.get(6)), right = Math.max(mVertices.get(0), mVertices.get(6));
				mDraws.add(new float[] { mTexture, right - left, mX, mY, mAngle });
				break;
			}
			// A proxy must not return null for a primitive int, so int methods get 0 and the rest
			// null.
			return method.getReturnType() == int.class ? 0 : null;
		}
	}

	@Test
	public void cassetteViewSizesTheTapeByThePositionAndTurnsTheReelsWhilePlaying() throws Exception {
		VirtualRecorder main = VRTestSupport.launch();
		VRTestSupport.load(main, "take.pcm");
		main.findViewById(R.id.ButtonPlayPause).performClick();
		// Position bar at 25 of 100: a quarter of the take played, with playback paused.
		VRTestSupport.drag(main.findViewById(R.id.SeekBar02), 25);
		GLRecorder recorder = new GLRecorder();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, recorder);

		// With a 480-wide surface, the first and last draws span the whole width, and the reels
		// sit at x 120 and 360.
		main.mGLView.onSurfaceChanged(gl, 480, 306);
		main.mGLView.onDrawFrame(gl);
		// background, tape left and right (a quarter played), reels, overlay; textures 1 to 4
		float[][] expected = {
			{ 1, 480, 0, 0, 0 },
			{ 3, 97, 120, 170, 0 }, { 3, 173, 360, 170, 0 },
			{ 2, 60, 120, 170, 0 }, { 2, 60, 360, 170, 0 },
			{ 4, 480, 0, 0, 0 } };
		// Six draws in order. Background is texture 1, the tapes are texture 3 at widths 97 and
		// 173, the reels are texture 2 at 60 wide, and the overlay is texture 4.
		assertEquals(expected.length, recorder.mDraws.size());
		for (int i = 0; i < expected.length; i++) assertArrayEquals(expected[i], recorder.mDraws.get(i), 0.01f);

		main.findViewById(R.id.ButtonPlayPause).performClick();
		main.mGLView.onDrawFrame(gl);
		main.mGLView.onDrawFrame(gl);
		// The next-to-last draw is the right reel, just before the overlay.
		float turned = recorder.mDraws.get(recorder.mDraws.size() - 2)[4];
		assertTrue(turned < 360 && turned > 0); // turning backwards from 0, wrapped at 360
	}

	@Test
	@Config(shadows = VRDevice.BitmapSurfaceView.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void levelMeterGrowsWithTheLogOfTheAmplitudeFromGreenToRed() throws Exception {
		// Theme 3 is chosen before launch through the saved preferences.
		VRTestSupport.preferences().edit().putInt("mThemeSelected", 3).commit();
		// A 450-pixel-wide bitmap stands in for the meter's surface through the shadow named in
		// @Config; native graphics make getPixel read real pixels.
		Bitmap meter = Bitmap.createBitmap(450, 2, Bitmap.Config.ARGB_8888);
		VRDevice.BitmapSurfaceView.sBitmap = meter;
		VRDevice.Microphone mic = new VRDevice.Microphone();
		VirtualRecorder main = VRTestSupport.launch();
		// Samples alternate between +100 and -100.
		mic.signal = k -> k % 2 == 0 ? 100 : -100; // average 10: log 1
		// The microphone never runs out of buffers, so recording keeps feeding the meter while the
		// test waits.
		mic.buffersLeft = Integer.MAX_VALUE;
		VRTestSupport.record(main);
		// 145 of 450 pixels are lit. Red is 145 * 510 / 450 = 164 with green at 255, so the bar is
		// still in its green-to-yellow half.
		VRTestSupport.waitFor(() -> meter.getPixel(0, 0) == Color.rgb(145 * 510 / 450, 255, 0));
		assertEquals(meter.getPixel(0, 0), meter.getPixel(144, 0));
		assertEquals(Color.BLACK, meter.getPixel(145, 0));

		mic.signal = k -> k % 2 == 0 ? 1000 : -1000; // average 100: log 2
		// Twice the log gives twice the length, 290 pixels. Past halfway, red stays 255 and green
		// is 512 - 512 * 290 / 450 = 512 - 329 = 183.
		VRTestSupport.waitFor(() -> meter.getPixel(0, 0) == Color.rgb(255, 512 - 512 * 290 / 450, 0));
		assertEquals(meter.getPixel(0, 0), meter.getPixel(289, 0));
		assertEquals(Color.BLACK, meter.getPixel(290, 0));
	}
}
