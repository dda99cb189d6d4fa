/*
 * Checks the first screen on a fresh start with no cookie consent stored: a loading screen with a
 * cookies dialog over it, where accepting reveals the main screen and exiting or pressing Back
 * finishes the activity. cookiesDialog asserts that both dialogs are showing before each test
 * answers.
 */
package ix.com.android.VirtualRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the app as it starts; `mvn test -Dtest=StartTest` launches it in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		VRTestSupport.freshProcess();
	}

	private static AlertDialog cookiesDialog() {
		// Exactly two dialogs are shown, the loading screen first and the cookies dialog last.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		Dialog loadingScreen = ShadowDialog.getShownDialogs().get(0);
		AlertDialog cookies = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(loadingScreen.isShowing());
		assertTrue(cookies.isShowing());
		assertEquals("Cookies and Privacy", shadowOf(cookies).getTitle().toString());
		return cookies;
	}

	@Test
	public void firstStartAcceptLeavesTheMainScreen() throws Exception {
		VirtualRecorder activity = VRTestSupport.launch();
		assertNotNull(activity.findViewById(R.id.LinearLayoutGL)); // theme 2: main_2
		assertNotNull(activity.mGLView);
		AlertDialog cookies = cookiesDialog();

		cookies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		VRTestSupport.idle();

		// Accepting has to close the loading screen as well as the cookies dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
		assertFalse(activity.isFinishing());
		View record = activity.findViewById(R.id.ButtonRecord);
		assertTrue(record.isShown());
		int[] at = new int[2];
		record.getLocationInWindow(at);
		// Record has to be laid out with a height above zero and lie fully inside the window's
		// height, not pushed out below it.
		assertTrue(record.getHeight() > 0 && at[1] + record.getHeight() <= activity.getWindow().getDecorView().getHeight());
		assertEquals(300, ((SeekBar) activity.findViewById(R.id.SeekBar01)).getProgress());

		// a later start skips the dialog
		ShadowDialog.reset();
		// freshProcess resets static fields and files but not shared preferences, so the
		// acceptance stored above survives, and ShadowDialog.reset limits the check to the second
		// launch.
		VRTestSupport.freshProcess();
		VRTestSupport.launch();
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
	}

	@Test
	public void firstStartExitLeavesTheApp() throws Exception {
		VirtualRecorder activity = VRTestSupport.launch();
		cookiesDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		VRTestSupport.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartBackLeavesTheApp() throws Exception {
		VirtualRecorder activity = VRTestSupport.launch();
		// Pressing Back on the dialog counts as a refusal, just like Exit.
		cookiesDialog().onBackPressed();
		VRTestSupport.idle();
		assertTrue(activity.isFinishing());
	}
}
