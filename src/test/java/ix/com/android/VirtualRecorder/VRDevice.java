package ix.com.android.VirtualRecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.function.IntUnaryOperator;

/**
 * Test stand-ins for the phone, on top of Robolectric's shadows: a microphone that says what a
 * test gives it, a speaker that keeps what it plays and its rate, a microphone without 22050 Hz
 * and a level-meter surface with a real canvas. RateAudioTrack is registered for every test in
 * robolectric.properties; the other shadows by the tests that need them.
 */
final class VRDevice {

	private VRDevice() {
	}

	static Microphone sMicrophone;

	/**
	 * The microphone: full buffers of signal(sample index), as many as the test allows, each
	 * taking as long as it lasts.
	 */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		volatile IntUnaryOperator signal = k -> 0;
		volatile int buffersLeft;
		/** What a read returns when no buffer is left: nothing, or an error code. */
		volatile int endCode;
		volatile int sampleRate;
		private int mSample;
		private final ByteArrayOutputStream mHeard = new ByteArrayOutputStream();

		Microphone() {
			sMicrophone = this;
			ShadowAudioRecord.setSourceProvider(record -> {
				sampleRate = record.getSampleRate();
				return this;
			});
		}

		@Override
		public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			if (buffersLeft <= 0) return endCode;
			try {
				Thread.sleep(size * 1000L / (2L * sampleRate));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			for (int i = offset; i < offset + size - 1; i += 2) {
				int s = signal.applyAsInt(mSample++);
				data[i] = (byte) s;
				data[i + 1] = (byte) (s >> 8);
			}
			mHeard.write(data, offset, size);
			buffersLeft--;
			return size;
		}

		synchronized byte[] heard() {
			return mHeard.toByteArray();
		}
	}

	/** The speaker: keeps every byte written, and takes as long to play it as it lasts. */
	static final class Speaker implements ShadowAudioTrack.OnAudioDataWrittenListener {
		private final ByteArrayOutputStream mPlayed = new ByteArrayOutputStream();

		Speaker() {
			ShadowAudioTrack.addAudioDataListener(this);
		}

		@Override
		public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
			synchronized (this) {
				mPlayed.write(data, 0, data.length);
			}
			try {
				Thread.sleep(data.length * 1000L / (2L * RateAudioTrack.sPlaybackRate));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		synchronized byte[] played() {
			return mPlayed.toByteArray();
		}

		synchronized void clear() {
			mPlayed.reset();
		}
	}

	/** A microphone that cannot record at 22050 Hz, saying what the current Microphone says. */
	@Implements(AudioRecord.class)
	public static class No22kAudioRecord {
		@RealObject
		private AudioRecord mRecord;

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			return 4096;
		}

		@Implementation
		protected int native_start(int syncEvent, int sessionId) {
			return AudioRecord.SUCCESS;
		}

		@Implementation
		protected int getState() {
			return mRecord.getSampleRate() == 22050 ? AudioRecord.STATE_UNINITIALIZED : AudioRecord.STATE_INITIALIZED;
		}

		@Implementation
		protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
			sMicrophone.sampleRate = mRecord.getSampleRate();
			return sMicrophone.readInByteArray(data, offset, size, blocking);
		}
	}

	/** AudioTrack with the rate that playback asks for. */
	@Implements(AudioTrack.class)
	public static class RateAudioTrack extends ShadowAudioTrack {
		static volatile int sPlaybackRate = 22050;

		@Implementation
		protected int native_set_playback_rate(int rate) {
			sPlaybackRate = rate;
			return AudioTrack.SUCCESS;
		}
	}

	/** A SurfaceView whose surface exists at once and draws into a bitmap. */
	@Implements(SurfaceView.class)
	public static class BitmapSurfaceView extends ShadowSurfaceView {
		static Bitmap sBitmap;

		private final SurfaceHolder mHolder = new SurfaceHolder() {
			@Override public void addCallback(Callback callback) { callback.surfaceCreated(this); }
			@Override public void removeCallback(Callback callback) { }
			@Override public boolean isCreating() { return false; }
			@Override public void setType(int type) { }
			@Override public void setFixedSize(int width, int height) { }
			@Override public void setSizeFromLayout() { }
			@Override public void setFormat(int format) { }
			@Override public void setKeepScreenOn(boolean screenOn) { }
			@Override public Canvas lockCanvas() { return sBitmap == null ? null : new Canvas(sBitmap); }
			@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
			@Override public void unlockCanvasAndPost(Canvas canvas) { }
			@Override public Rect getSurfaceFrame() { return null; }
			@Override public Surface getSurface() { return null; }
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return mHolder;
		}
	}
}
