/*
 * Plays takes from the recorder folder through the main screen under Robolectric. Each test checks
 * the bytes that reach VRDevice.Speaker and the state of the static player. setUp writes a ramp
 * take that VRTestSupport loads through the browser. Button clicks and bar drags set pause, stop,
 * pitch, seek, loop and boost. Several tests wait until the player pauses itself at the end of the
 * take.
 */
package ix.com.android.VirtualRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Jobs 6 to 11: play, stop, pitch, seek, loop and boost. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/** 20 of the player's 2048-byte buffers, a little under a second. */
	private static final int SAMPLES = 20 * 1024;

	private VirtualRecorder mMain;
	private VRDevice.Speaker mSpeaker;
	private byte[] mTake;
	/**
	 * The position bar, used both to wait for progress and to seek.
	 */
	private SeekBar mPosition;

	@Before
	public void setUp() throws Exception {
		VRTestSupport.freshProcess();
		VRTestSupport.cookiesAccepted();
		mSpeaker = new VRDevice.Speaker();
		mMain = VRTestSupport.launch();
		mPosition = mMain.findViewById(R.id.SeekBar02);
		ByteBuffer take = ByteBuffer.allocate(2 * SAMPLES).order(ByteOrder.LITTLE_ENDIAN);
		// Samples run from -10000 up to 10479, one step apart, so any skipped, repeated, reordered
		// or byte-swapped sample shows up. 20480 samples make 40960 bytes.
		for (int k = 0; k < SAMPLES; k++) take.putShort((short) (k - 10000));
		mTake = take.array();
		Files.write(Paths.get(VirtualRecorder.VR_DIRECTORY, "take.pcm"), mTake);
	}

	@After
	public void tearDown() throws Exception {
		VRTestSupport.freshProcess();
	}

	private void click(int id) {
		mMain.findViewById(id).performClick();
		VRTestSupport.idle();
	}

	private int playButtonIcon() {
		// Index 1 of the compound drawables is the icon above the button's text.
		return shadowOf(((Button) mMain.findViewById(R.id.ButtonPlayPause)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private void waitForTheEnd() {
		// Reaching the end of the take leaves the player paused.
		VRTestSupport.waitFor(() -> VirtualRecorder.player.isPaused());
	}

	@Test
	public void playPauseAndPlayToTheEnd() throws Exception {
		VRTestSupport.load(mMain, "take.pcm");
		assertEquals("take", ((TextView) mMain.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.pause, playButtonIcon());
		NotificationManager nm = (NotificationManager) mMain.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Waits until the position bar has moved, so the take is known to be playing.
		VRTestSupport.waitFor(() -> mPosition.getProgress() > 10);
		TextView status = mMain.findViewById(R.id.TextViewStatus);
		// Status is shown as minutes and seconds in green.
		assertEquals("0 : 00", status.getText().toString());
		assertEquals(Color.GREEN, status.getCurrentTextColor());

		click(R.id.ButtonPlayPause);
		assertTrue(VirtualRecorder.player.isPaused());
		assertEquals(R.drawable.play, playButtonIcon());
		Thread.sleep(200);
		// Two reads 200 ms apart must match, so nothing is written while paused.
		int paused = mSpeaker.played().length;
		Thread.sleep(200);
		assertEquals(paused, mSpeaker.played().length);
		assertTrue(paused < mTake.length);

		click(R.id.ButtonPlayPause);
		waitForTheEnd();
		VRTestSupport.idle();
		// After resuming, the speaker has received the whole take exactly once. The position
		// returns to 0, and the notification and wake lock are released.
		assertArrayEquals(mTake, mSpeaker.played());
		assertEquals(0, mPosition.getProgress());
		assertEquals(R.drawable.play, playButtonIcon());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private void loadPaused() {
		VRTestSupport.load(mMain, "take.pcm");
		VRTestSupport.waitFor(() -> mPosition.getProgress() > 10);
		click(R.id.ButtonPlayPause);
		// Waits until every byte read before the pause has reached the speaker. The speaker is
		// then cleared, so later checks see only new output.
		VRTestSupport.waitFor(() -> mSpeaker.played().length == VirtualRecorder.player.mOffset);
		mSpeaker.clear();
	}

	/**
	 * Reverses the order of 16-bit samples while keeping each sample's two little-endian bytes in
	 * order: [a0 a1 b0 b1] becomes [b0 b1 a0 a1].
	 */
	private static byte[] reversed(byte[] pcm) {
		byte[] r = new byte[pcm.length];
		for (int i = 0; i < pcm.length; i += 2) {
			r[pcm.length - 2 - i] = pcm[i];
			r[pcm.length - 1 - i] = pcm[i + 1];
		}
		return r;
	}

	@Test
	public void stopGoesBackToTheStartOrBackwardsToTheEnd() throws Exception {
		VRTestSupport.load(mMain, "take.pcm");
		VRTestSupport.waitFor(() -> mPosition.getProgress() > 10);
		click(R.id.ButtonStop);
		assertTrue(VirtualRecorder.player.isPaused());
		// Stop while going forward rewinds to offset 0 and leaves the player paused.
		assertEquals(0, VirtualRecorder.player.mOffset);
		assertEquals(0, mPosition.getProgress());
		assertEquals(R.drawable.play, playButtonIcon());

		mSpeaker.clear();
		click(R.id.ButtonPlayPause);
		VRTestSupport.waitFor(() -> mSpeaker.played().length >= 4096);
		assertArrayEquals(Arrays.copyOf(mTake, 4096), Arrays.copyOf(mSpeaker.played(), 4096));

		// Pitch -100 reverses direction while still playing.
		click(R.id.ButtonMinus100);
		int forwardTo = mPosition.getProgress();
		VRTestSupport.waitFor(() -> mPosition.getProgress() < forwardTo); // playing backwards
		click(R.id.ButtonStop);
		assertTrue(VirtualRecorder.player.isPaused());
		// Stop while going backwards jumps to the end: offset 40960 and the bar at its maximum.
		assertEquals(mTake.length, VirtualRecorder.player.mOffset);
		assertEquals(mPosition.getMax(), mPosition.getProgress());
	}

	@Test
	public void pitchButtonsAndBarSetTheRateAndANegativePitchPlaysBackwards() throws Exception {
		loadPaused();
		int pausedAt = (int) VirtualRecorder.player.mOffset;
		SeekBar pitchBar = mMain.findViewById(R.id.SeekBar01);
		TextView pitch = mMain.findViewById(R.id.PitchText);

		click(R.id.ButtonMinus100);
		assertEquals(-100, VirtualRecorder.player.getPitch());
		// The pitch bar's progress is the pitch plus 200: -100 gives 100, -99 gives 101 and 50
		// gives -150.
		assertEquals(100, pitchBar.getProgress());
		click(R.id.ButtonPlusOne);
		assertEquals(-99, VirtualRecorder.player.getPitch());
		assertEquals(101, pitchBar.getProgress());
		assertEquals("Pitch -99%", pitch.getText().toString());
		VRTestSupport.drag(pitchBar, 50);
		assertEquals(-150, VirtualRecorder.player.getPitch());
		assertEquals("Pitch -150%", pitch.getText().toString());

		click(R.id.ButtonPlayPause);
		waitForTheEnd();
		// The rate is 22050 * 150 / 100 = 33075 for pitch -150. Backwards play from the paused
		// offset yields the bytes before it in reversed sample order.
		assertEquals(33075, VRDevice.RateAudioTrack.sPlaybackRate);
		assertArrayEquals(reversed(Arrays.copyOf(mTake, pausedAt)), mSpeaker.played());

		click(R.id.ButtonPlus100);
		assertEquals(100, VirtualRecorder.player.getPitch());
		assertEquals("Pitch 100%", pitch.getText().toString());
	}

	@Test
	public void draggingThePositionBarSeeks() throws Exception {
		loadPaused();
		VRTestSupport.drag(mPosition, 50);
		// Half the bar is half the take: offset 20480 bytes. Playback then yields exactly the
		// second half.
		assertEquals(mTake.length / 2, VirtualRecorder.player.mOffset);
		click(R.id.ButtonPlayPause);
		waitForTheEnd();
		assertArrayEquals(Arrays.copyOfRange(mTake, mTake.length / 2, mTake.length), mSpeaker.played());
	}

	@Test
	public void loopStartsOverAtTheEnd() throws Exception {
		VRTestSupport.clickMenu(mMain, "Enable Loop");
		VRTestSupport.load(mMain, "take.pcm");
		// In loop mode, playing past the end continues from the start without pausing.
		VRTestSupport.waitFor(() -> mSpeaker.played().length >= mTake.length + 4096);
		assertFalse(VirtualRecorder.player.isPaused());
		click(R.id.ButtonStop);
		byte[] played = mSpeaker.played();
		assertArrayEquals(mTake, Arrays.copyOf(played, mTake.length));
		// The bytes after one full pass are the take's first 4096 again.
		assertArrayEquals(Arrays.copyOf(mTake, 4096), Arrays.copyOfRange(played, mTake.length, mTake.length + 4096));
	}

	@Test
	public void loopStartsOverAtTheEndBackwards() throws Exception {
		// 3000 bytes are one 2048-byte buffer plus 952 bytes, so the loop also has to handle a
		// partial buffer.
		byte[] take = Arrays.copyOf(mTake, 3000); // a buffer and a half
		Files.write(Paths.get(VirtualRecorder.VR_DIRECTORY, "take.pcm"), take);
		VRTestSupport.load(mMain, "take.pcm");
		// Playing to the end first leaves the offset at the end, where backwards play starts.
		waitForTheEnd();
		mSpeaker.clear();
		VRTestSupport.clickMenu(mMain, "Enable Loop");
		click(R.id.ButtonMinus100);
		click(R.id.ButtonPlayPause);
		// Waits for two full backwards passes, each the whole take in reversed sample order.
		VRTestSupport.waitFor(() -> mSpeaker.played().length >= 2 * take.length);
		click(R.id.ButtonStop);
		byte[] played = mSpeaker.played();
		assertArrayEquals(reversed(take), Arrays.copyOf(played, take.length));
		assertArrayEquals(reversed(take), Arrays.copyOfRange(played, take.length, 2 * take.length));
	}

	@Test
	public void boostAmplifiesQuietSamplesUpToTwice() throws Exception {
		short[] quietToLoud = { 1000, -1000, 16000, 32767, -32768, 0 };
		// Quiet samples are doubled (1000 to 2000) and 16000 becomes 27200. The extremes and 0
		// come out unchanged, so nothing wraps past the 16-bit range.
		short[] boosted = { 2000, -2000, 27200, 32767, -32768, 0 };
		ByteBuffer take = ByteBuffer.allocate(2 * 6 * 1024).order(ByteOrder.LITTLE_ENDIAN);
		for (int k = 0; k < 6 * 1024; k++) take.putShort(quietToLoud[k % 6]);
		Files.write(Paths.get(VirtualRecorder.VR_DIRECTORY, "take.pcm"), take.array());
		VRTestSupport.clickMenu(mMain, "Enable Boost");
		VRTestSupport.load(mMain, "take.pcm");
		waitForTheEnd();
		short[] played = VRTestSupport.samples(mSpeaker.played());
		// Exactly 6144 samples come out, none added or dropped, and each matches its boosted
		// value.
		assertEquals(6 * 1024, played.length);
		for (int k = 0; k < played.length; k++) assertEquals(boosted[k % 6], played[k]);
	}
}
