/*
 * Drives the recording screen end to end: each test launches the activity with the cookies already
 * accepted, feeds a scripted microphone, presses Record (granting storage and then audio
 * permission), and checks the single timestamped take on disk against every byte the microphone
 * produced. The helpers share the mMain activity and mMic microphone, and they expect a test to
 * launch before it records. stopWhenWritten, rather than stop alone, is used wherever the whole
 * signal has to reach the file, because writing runs on the recorder's thread.
 */
package ix.com.android.VirtualRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioRecord;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;

/** Jobs 2 to 5: record, pause, pre-amp and limiter, stop. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private VirtualRecorder mMain;
	private VRDevice.Microphone mMic;

	@Before
	public void setUp() throws Exception {
		VRTestSupport.freshProcess();
		VRTestSupport.cookiesAccepted();
		// The Microphone registers itself as the source for every AudioRecord created afterwards,
		// so it has to exist before the activity starts recording.
		mMic = new VRDevice.Microphone();
	}

	@After
	public void tearDown() throws Exception {
		VRTestSupport.freshProcess();
	}

	/** The take, under the name Record gave it. */
	private File take() {
		// The take is found by its shape, eight digits, an underscore and six digits, so the
		// assertion also fails if a second file or a rename appears.
		File[] files = new File(VirtualRecorder.VR_DIRECTORY).listFiles((dir, name) -> name.matches("\\d{8}_\\d{6}\\.pcm"));
		assertEquals(1, files.length);
		return files[0];
	}

	private String status() {
		return ((TextView) mMain.findViewById(R.id.TextViewStatus)).getText().toString();
	}

	/** Records the given number of microphone buffers, then stops. */
	private void recordBuffers(int buffers) {
		mMic.buffersLeft = buffers;
		VRTestSupport.record(mMain);
		stopWhenWritten();
	}

	/** Stops once the microphone has given its last buffer and all of it is written. */
	private void stopWhenWritten() {
		// at 44.1 kHz half of what is heard is kept
		VRTestSupport.waitFor(() -> mMic.buffersLeft == 0 && take().length() * mMic.sampleRate / 22050 == mMic.heard().length);
		stop();
	}

	private void stop() {
		// Zeroing buffersLeft first makes any further read return endCode, so the recorder thread
		// cannot keep writing while Stop is handled.
		mMic.buffersLeft = 0;
		mMain.findViewById(R.id.ButtonStop).performClick();
		VRTestSupport.idle();
	}

	@Test
	public void recordWritesTheMicrophoneToATimestampedPcmFile() throws Exception {
		mMain = VRTestSupport.launch();
		// Alternating sign with a magnitude below 3000 keeps every sample well inside 16 bits, so
		// an unchanged copy on disk shows the bytes pass through without gain or clipping.
		mMic.signal = k -> (k % 2 == 0 ? 1 : -1) * (k % 3000);
		mMic.buffersLeft = 3;
		VRTestSupport.record(mMain);
		take();
		assertEquals(22050, mMic.sampleRate);
		// The counter has to have reached at least one second, which rules out a status that was
		// set once and never updated.
		VRTestSupport.waitFor(() -> status().matches("Recording\n0 : 0[1-9]"));
		assertEquals(Color.RED, ((TextView) mMain.findViewById(R.id.TextViewStatus)).getCurrentTextColor());
		NotificationManager nm = (NotificationManager) mMain.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("VirtualRecorder", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		stopWhenWritten();
		assertTrue(mMic.heard().length > 0);
		// At 22050 Hz with the pre-amp at its starting progress the file must equal the heard
		// bytes exactly.
		assertArrayEquals(mMic.heard(), Files.readAllBytes(take().toPath()));
	}

	@Test
	public void aMicrophoneErrorEndsTheRecording() throws Exception {
		mMain = VRTestSupport.launch();
		mMic.signal = k -> 1000;
		mMic.buffersLeft = 1;
		// After one buffer the next read returns the error code instead of zero bytes, which
		// should end the recording without losing the buffer that was already read.
		mMic.endCode = AudioRecord.ERROR;
		VRTestSupport.record(mMain);
		VRTestSupport.waitFor(() -> VirtualRecorder.recorder.isStopped());
		assertFalse(VirtualRecorder.mRecording);
		assertEquals(mMic.heard().length, take().length());
	}

	@Test
	public void recordingAgainAfterAnEmptyTakeKeepsTheWakeLock() throws Exception {
		mMain = VRTestSupport.launch();
		// buffersLeft stays 0, so the first read returns endCode 0 and the take is empty.
		VRTestSupport.record(mMain);
		stop(); // nothing was heard
		// Stop leaves a stopped player behind, and pressing Record again must clear it without
		// dropping the wake lock.
		assertTrue(VirtualRecorder.player.isStopped());
		mMain.findViewById(R.id.ButtonRecord).performClick();
		assertNull(VirtualRecorder.player);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		stop();
	}

	@Test
	@Config(shadows = VRDevice.No22kAudioRecord.class)
	public void at44kEveryOtherSampleIsKept() throws Exception {
		mMain = VRTestSupport.launch();
		mMic.signal = k -> k % 30000;
		recordBuffers(2);
		assertEquals(44100, mMic.sampleRate);
		short[] written = VRTestSupport.samples(Files.readAllBytes(take().toPath()));
		assertEquals(mMic.heard().length / 4, written.length);
		// With signal k % 30000, keeping even-indexed samples gives written[i] = 2i % 30000, for
		// example written[1] = 2 and written[15000] = 0.
		for (int i = 0; i < written.length; i++) assertEquals(2 * i % 30000, written[i]);
	}

	@Test
	public void pauseWritesNothingUntilResumed() throws Exception {
		mMain = VRTestSupport.launch();
		mMic.signal = k -> 1000;
		// The microphone never runs dry here, so only Pause and Stop can hold back the writing.
		mMic.buffersLeft = Integer.MAX_VALUE;
		VRTestSupport.record(mMain);
		VRTestSupport.waitFor(() -> take().length() > 0);
		mMain.findViewById(R.id.ButtonPlayPause).performClick();
		assertTrue(VirtualRecorder.recorder.isPaused());
		// the buffer being read when Pause was pressed still lands
		VRTestSupport.waitFor(() -> take().length() == mMic.heard().length);
		long paused = take().length();
		// The sleep spans several buffer lengths, so if the pause let anything through, the file
		// and the heard bytes would grow.
		Thread.sleep(800);
		assertEquals(paused, take().length());
		assertEquals(paused, mMic.heard().length);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		mMain.findViewById(R.id.ButtonPlayPause).performClick();
		VRTestSupport.waitFor(() -> take().length() > paused);
		stop();
		// After resuming, the file still equals the heard bytes in full, so the pause dropped
		// nothing and added nothing.
		assertArrayEquals(mMic.heard(), Files.readAllBytes(take().toPath()));
	}

	@Test
	public void preAmpGainIsLoweredByTheLimiterPerLoudBuffer() throws Exception {
		mMain = VRTestSupport.launch();
		SeekBar amp = mMain.findViewById(R.id.SeekBar03);
		// Progress 100 is the gain of 2.0 that the first two buffers are checked against.
		VRTestSupport.drag(amp, 100);
		VRTestSupport.clickMenu(mMain, "Enable Limiter");
		mMic.signal = k -> new int[] { 12000, -12000, 20000, -20000 }[k % 4];
		recordBuffers(3);

		short[] written = VRTestSupport.samples(Files.readAllBytes(take().toPath()));
		// Indexing b * buffer assumes each buffer holds a multiple of four samples, so every
		// buffer opens on 12000.
		int buffer = written.length / 3;
		// a loud buffer (over 900 on average) lowers the gain for the buffer after the next
		float lowered = (float) (2.0f * 0.9);
		float[] gains = { 2.0f, 2.0f, lowered };
		for (int b = 0; b < 3; b++) {
			// Every buffer averages 16000 in magnitude, far above the threshold. 12000 * 2.0 =
			// 24000 fits, while 20000 * 2.0 = 40000 clips to 32767, and in the third buffer 20000
			// * 1.8 = 36000 still clips.
			assertEquals((short) (12000 * gains[b]), written[b * buffer]);
			assertEquals((short) (-12000 * gains[b]), written[b * buffer + 1]);
			assertEquals((short) Math.min(32767, 20000 * gains[b]), written[b * buffer + 2]); // clipped
			assertEquals((short) Math.max(-32768, -20000 * gains[b]), written[b * buffer + 3]);
		}
		// The seek bar shows both lowerings, including the one from the second buffer, whose
		// result would only reach a fourth buffer that is never recorded: 2.0 * 0.9 * 0.9 is about
		// 1.62.
		assertEquals((int) ((float) (lowered * 0.9) * 100.0f - 100.0f), amp.getProgress());
	}

	/**
	 * Returns whatever dialog is newest after OK, which is either an Overwrite question or, when
	 * no question follows, the Rename dialog itself.
	 */
	private AlertDialog renameTo(String name) {
		AlertDialog rename = VRTestSupport.dialog();
		assertEquals("Rename", shadowOf(rename).getTitle().toString());
		((EditText) shadowOf(rename).getView()).setText(name);
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
		return VRTestSupport.dialog();
	}

	@Test
	public void stopWithAutoRenameAsksANameAndLoadsTheTake() throws Exception {
		VRTestSupport.preferences().edit().putBoolean("mAutoRename", true).commit();
		mMain = VRTestSupport.launch();
		recordBuffers(2);
		// Every space, dot, colon and hash becomes an underscore, which gives my_talk_v2__1.
		renameTo("my talk.v2:#1");

		File renamed = new File(VirtualRecorder.VR_DIRECTORY + "my_talk_v2__1.pcm");
		// The timestamped take has to be gone, leaving the renamed file alone in the folder.
		assertArrayEquals(new String[] { renamed.getName() }, renamed.getParentFile().list());
		assertEquals(mMic.heard().length, renamed.length());
		assertEquals("my_talk_v2__1", ((TextView) mMain.findViewById(R.id.textView1)).getText().toString());
		assertNotNull(VirtualRecorder.player);
		assertTrue(VirtualRecorder.player.isPaused());
		assertEquals(renamed.length(), VirtualRecorder.player.mFileSize);
	}

	@Test
	public void cancelOnOverwriteReopensTheRenameWithTheTypedName() throws Exception {
		VRTestSupport.preferences().edit().putBoolean("mAutoRename", true).commit();
		File taken = new File(VirtualRecorder.VR_DIRECTORY + "taken.pcm");
		// A two-byte file stands for an older take, so the test can tell whether it was
		// overwritten.
		Files.write(taken.toPath(), new byte[] { 1, 2 });
		mMain = VRTestSupport.launch();
		recordBuffers(1);

		AlertDialog overwrite = renameTo("taken");
		assertEquals("Overwrite ?", shadowOf(overwrite).getTitle().toString());
		VRTestSupport.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("taken", ((EditText) shadowOf(VRTestSupport.dialog()).getView()).getText().toString());
		// Cancel must leave the existing file untouched and hand back what was typed.
		assertEquals(2, taken.length());

		renameTo("taken");
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(mMic.heard().length, taken.length());
		assertEquals(1, new File(VirtualRecorder.VR_DIRECTORY).list().length);
	}
}
