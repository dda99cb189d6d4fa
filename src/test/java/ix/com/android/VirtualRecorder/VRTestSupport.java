package ix.com.android.VirtualRecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * Test helper: each test starts as in a new process (the app's static state as class loading
 * leaves it, an empty folder), and the app is launched as Android launches it.
 */
final class VRTestSupport {

	private VRTestSupport() {
	}

	/** The static fields of VirtualRecorder that class loading initialises, with their values. */
	private static final Object[] INITIAL_STATE = {
		"VR_PRIORITY", -2, "mPitchSeekBarProgress", 300, "mAmpSeekBarProgress", 0,
		"mPlayingSeconds", 0L, "mRecSource", 0, "mRecording", false, "mRecordFileNamePath", "",
		"mRecordingSeconds", 0L, "mAutoLimiter", false, "mLoopMode", false, "mBoost", false,
		"powerManager", null, "wakeLock", null, "mHasFocus", true, "mAutoRename", false,
		"mNewAutoRenameFileNameOldString", "", "mForce44k", false, "mBufferSizeMultiplicator", 1,
		"mErrorWhileRecordingShown", false, "mThemeSelected", 2,
		"mSetShowLoadingScreenDialog", false, "mLoadingScreenDialog", null,
		"mSetShowCookiesDialog", true, "interstitialstartpoint", 0,
		"interstitialsessioncounter", 0, "interstitial", null, "interstitiallasttimedisplayed", 0L,
	};

	/** Stops what an earlier test left running and resets the app's static state. */
	static void freshProcess() throws Exception {
		if (VirtualRecorder.recorder != null) {
			VirtualRecorder.recorder.requestStopAndQuit();
			VirtualRecorder.recorder.join(5000);
		}
		if (VirtualRecorder.player != null) {
			VirtualRecorder.player.requestStopAndQuit();
			VirtualRecorder.player.join(5000);
		}
		Timer timer = (Timer) field("timer").get(null);
		if (timer != null) timer.cancel();
		VirtualRecorder.player = null;
		VirtualRecorder.recorder = null;
		field("timer").set(null, null);
		for (int i = 0; i < INITIAL_STATE.length; i += 2) field((String) INITIAL_STATE[i]).set(null, INITIAL_STATE[i + 1]);
		VRGLView.mSingularityRotation = 0;
		// external storage is where VR_DIRECTORY was fixed at class loading
		File folder = new File(VirtualRecorder.VR_DIRECTORY);
		ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
		deleteTree(folder.getParentFile());
		assertTrue(folder.mkdirs());
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = VirtualRecorder.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) deleteTree(c);
		f.delete();
	}

	/** The cookies were accepted at an earlier start. */
	static void cookiesAccepted() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("areCookiesAccepted", true).commit();
	}

	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(VirtualRecorder.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 16-bit little-endian PCM as samples. */
	static short[] samples(byte[] pcm) {
		short[] s = new short[pcm.length / 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** A finger drags the seek bar's thumb to the given progress. */
	static void drag(SeekBar bar, int progress) {
		int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = bar.getPaddingLeft() + width * (float) progress / bar.getMax();
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(progress, bar.getProgress());
		idle();
	}

	/** Launches the manifest's launcher activity as Android does and leaves it resumed. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Presses Record and grants storage, then microphone, as the user is asked. */
	static void record(VirtualRecorder main) {
		main.findViewById(R.id.ButtonRecord).performClick();
		grant(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, VirtualRecorder.PERMISSION_BUTTON_RECORD1STORAGE);
		grant(main, Manifest.permission.RECORD_AUDIO, VirtualRecorder.PERMISSION_BUTTON_RECORD2AUDIO);
	}

	/** The user answers the permission request that the activity shows now. */
	static void answer(Activity activity, String permission, int requestCode, boolean grant) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(requestCode, request.requestCode);
		assertArrayEquals(new String[] { permission }, request.requestedPermissions);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
		if (grant) shadowOf(activity.getApplication()).grantPermissions(permission);
		Intent answer = new Intent()
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
		idle();
	}

	static void grant(Activity activity, String permission, int requestCode) {
		answer(activity, permission, requestCode, true);
	}

	private static Intent sBrowserRequest;

	/** Load, storage granted: the file browser that the main screen starts for a result. */
	static VRFileBrowser openBrowser(VirtualRecorder main) {
		main.findViewById(R.id.ButtonLoad).performClick();
		grant(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, VirtualRecorder.PERMISSION_BUTTON_LOAD);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(VRFileBrowser.class.getName(), started.intent.getComponent().getClassName());
		sBrowserRequest = started.intent;
		// as on a phone, the started activity gets its own copy of the intent
		return Robolectric.buildActivity(VRFileBrowser.class, new Intent(started.intent)).setup().get();
	}

	/** The position of the browser's row that shows this name. */
	static int row(VRFileBrowser browser, String name) {
		ListView list = browser.findViewById(R.id.ListView91);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().split("\n")[0].equals(name)) return i;
		throw new AssertionError("no row " + name);
	}

	static void tap(VRFileBrowser browser, String name) {
		ListView list = browser.findViewById(R.id.ListView91);
		int position = row(browser, name);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	static void longPress(VRFileBrowser browser, String name) {
		ListView list = browser.findViewById(R.id.ListView91);
		int position = row(browser, name);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Load, then the take picked in the browser and opened: it comes back and plays. */
	static void load(VirtualRecorder main, String name) {
		VRFileBrowser browser = openBrowser(main);
		tap(browser, name);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(browser.isFinishing());
		shadowOf(main).receiveResult(sBrowserRequest, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		idle();
	}

	/** Opens the app's options menu and picks the item with this title. */
	static void clickMenu(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				activity.onOptionsItemSelected(menu.getItem(i));
				idle();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 10 s for the condition, running the main looper meanwhile. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.nanoTime() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
