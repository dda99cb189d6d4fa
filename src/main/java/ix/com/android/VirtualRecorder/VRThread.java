package ix.com.android.VirtualRecorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This thread takes care of the actual playing, interacts with the hardware 
 * and changes the pitch.
 *
 */
public class VRThread extends Thread {
	private String mFilePath = "";	// File path and name of the track
	private byte[] mBuffer; // Buffer for the playback
	private int mBufferSize;
	private volatile boolean mStopped = false;
	private AudioTrack at;
	private int mMode = 0;
	private int mPitch = 100;
	private volatile boolean mPause = true;
	private RandomAccessFile raf;
	private boolean mWasPaused = false;
	public volatile long mOffset = 0;
	public long mFileSize = 0;
	private long mAmpMedium = 0;
	private float mLowEq = 1;
	private float mMidEq = 1;
	private float mHighEq = 1;
	private boolean mEqActive = false;
	private int mReadSize = 0;
	private float[] mEqMatrix;
	private int mPitchPos;
	public boolean mSDCardError = false; // Card / Path not accessible
	
	VRThread(String filename)
	{
		this.mFilePath = filename;
		mPitchPos = Math.abs(mPitch);
		// Until setEq runs, all 2048 entries are 0.
		mEqMatrix = new float[2048];
	}
	
	/**
	 * Must run before start(). If the file cannot be opened, raf stays null, length() throws and
	 * mSDCardError is set.
	 */
	public void initialize()
	{
		mSDCardError = false;
		try {
			android.os.Process.setThreadPriority(VirtualRecorder.VR_PRIORITY);
		} catch (Exception e) {
			// Eat it
		}
		raf = null; // Random access file, used to read track
		
		try {
			raf = new RandomAccessFile(mFilePath, "r");
		} catch (FileNotFoundException e) {
			// SDcard file error
			e.printStackTrace();
			mSDCardError = true;
		}

		// Create the player
		int minSize = AudioTrack.getMinBufferSize(44100,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (minSize <= 0)
			minSize = 4096;
		
		// Adjust the buffer size (in Bytes) according to user's preferences
		mBufferSize = minSize * 2 * VirtualRecorder.mBufferSizeMultiplicator; 
		// 22050 Hz matches the rate the recorder writes.
		at = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize, AudioTrack.MODE_STREAM);
		mBuffer = new byte[mBufferSize];
		mReadSize = 0;
		
		// Read the file length and stop playback if file is empty
		try {
			mFileSize = raf.length();
		} catch (Exception e) {
			// SDcard file error
			e.printStackTrace();
			mSDCardError = true;
		}
		// Fewer than 2 bytes is not even one 16-bit sample.
		if (mFileSize < 2) { // Empty file
			mStopped = true;
			VirtualRecorder.mPosSeekBar.setProgress(VirtualRecorder.mPosSeekBar.getMax());
		}
		// 22050 samples of 2 bytes is 44100 bytes per second, so 441000 bytes is 10 s.
		VirtualRecorder.mPlayingSeconds = mFileSize / 44100; // Update duration label
		at.play();
	}
	
	@Override
	public void run() {
		byte[] outBuffer;
		
		while (!mStopped) {
			if (mPause && !mWasPaused) {
				at.pause();
				mWasPaused = true;
				while (mPause && !mStopped) {
					try {
						Thread.sleep(100); // Avoids inefficient while(true)
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (!mPause && mWasPaused) {
				at.play(); // Resume from a pause
				mWasPaused = false;
			}
			
			// The sign picks the direction and a pitch of 0 keeps the previous mode.
			if (mPitch > 0) {
				mMode = 0; // Forward
			} else if (mPitch < 0) {
				mMode = 1; // Reverse
			}
			mPitchPos = Math.abs(mPitch);

			// The magnitude is a percentage of 22050 Hz, for example -150 gives 33075 Hz in
			// reverse.
			at.setPlaybackRate((int)((mPitchPos/100f)*22050)); // Hardware set playback rate
			
			if (mMode == 1) { // Reverting
				if (mOffset < 1){ // From [0, mFileSize - mBuffer]
					// Looping or stopping on the end
					if (VirtualRecorder.mLoopMode) {
						mOffset = mFileSize;
					} else {
						stopPlaying();
						VirtualRecorder.mPosSeekBar.setProgress(VirtualRecorder.mPosSeekBar.getMax());
					}
				}
			} else {
				if (mOffset >= mFileSize){ // from [0, mFileSize - mBuffer]
					if (VirtualRecorder.mLoopMode) {
						mOffset = 0;
					} else {
						stopPlaying();
						VirtualRecorder.mPosSeekBar.setProgress(0);
					}
				}
			}
			
			if (!mPause)
			{
				if (!mStopped)
				{
					// For reverse playback
					if (mMode == 1) // Reverting
						mOffset -= mBuffer.length;
					
					// If the seek or read throws, mReadSize stays 0, so nothing is written and
					// playback stops.
					mReadSize=0;
					// In reverse the file's first piece can be shorter than the buffer. It fills the
					// buffer's end, which reverses to its start.
					int skip = (int)Math.max(-mOffset, 0);
					
					try {
						raf.seek(mOffset + skip); // Goto position
						mReadSize = raf.read(mBuffer, skip, mBuffer.length - skip); // Read from the given point
						
					} catch (IOException e) {
						e.printStackTrace();
						stopPlaying();
					}
					
					// In reverse the offset was already moved back before the read, so it is not
					// advanced here.
					if (mMode == 1)
						outBuffer = reverseAudio(mBuffer);
					else {
						outBuffer = mBuffer; // If not reverse, no need to process any further
						mOffset += mReadSize;
					}

					if (mEqActive)
						outBuffer = equalize(outBuffer);
					if (VirtualRecorder.mBoost)
						outBuffer = boost(outBuffer);
					
					analyzeAmplitude(outBuffer, 0, outBuffer.length);
					
					if (VirtualRecorder.mHasFocus)
						VirtualRecorder.mPosSeekBar.setProgress((int)(VirtualRecorder.mPosSeekBar.getMax() * mOffset / mFileSize));
					
					// Only the bytes actually read are written.
					at.write(outBuffer, 0, mReadSize); // Write data into the buffer for playback
				}
			}
		}
		
		// Flush everything
		try {
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		at.stop();
		at.release();
		at = null;
	}
	
	public void pausePlaying()
	{
		mPause = true;
		// Reset average amplitude for taper
		mAmpMedium = 0;
	}
	
	public void resumePlaying()
	{
		mPause = false;
	}
	
	/**
	 * Stop playback, reset it
	 */
	public void stopPlaying(){
		// Pauses rather than ending the thread, so run stays in its pause wait.
		pausePlaying();
		try {
			at.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetOffset();
	}
	
	/**
	 * Move playback position
	 */
	public void setPosition(int pos) {
		// pos*mFileSize is computed as long. For example, pos 50 of 100 on 441002 bytes gives
		// 220501, rounded down to 220500 to stay on a sample boundary.
		long position = (pos * mFileSize) / VirtualRecorder.mPosSeekBar.getMax();
		if (position%2 == 1) position -= 1; // Round to even number
		// The end position pauses playback. Positions beyond the file are ignored.
		if (position == mFileSize)
		{
			pausePlaying();
		} else if (position < mFileSize) {
			mOffset = position;
		}
	}
	
	/**
	 * Reset playback position
	 */
	private void resetOffset() {
		// Reverse playback restarts at the file end, forward playback at 0.
		if (mMode == 1) {
			mOffset = mFileSize; // Reverse
			VirtualRecorder.mPosSeekBar.setProgress(VirtualRecorder.mPosSeekBar.getMax());
		}
		else if (mMode == 0) {
			mOffset = 0; // Forward
			VirtualRecorder.mPosSeekBar.setProgress(0);
		}
	}
	
	public boolean isPaused() {
		return mPause;
	}
	
	public boolean isStopped() {
		return mStopped;
	}
	
	/**
	 * run then closes the file and releases the track.
	 */
	public void requestStopAndQuit() {
		mStopped = true;
		// Reset average amplitude for taper
		mAmpMedium = 0;
	}
	
	/**
	 * Requires initialize to have created at and raf. run then quits and releases the track.
	 */
	public void forceClose() {
		interrupt();
		at.stop();
		try {
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mStopped = true;

	}
	
	public void setPitch(int value) {
		this.mPitch = value;
	}

	public int getPitch() {
		return this.mPitch;
	}
	
	/**
	 * Swap data to play backwards
	 */
	private byte[] reverseAudio(byte[] inputWav){
		// The sample order is reversed, but the two bytes of each sample keep their order so
		// samples stay little-endian.
		byte[] outputWav = new byte[inputWav.length];
		int i = 0;
		while (i < inputWav.length-1){
			// Reverse the sample order, keeping each sample's byte order
			outputWav[inputWav.length - 1 - i] = inputWav[i+1];
			outputWav[inputWav.length - 2 - i] = inputWav[i];
			i += 2;
		}
		return outputWav;
	}
	
	public long getAmpMedium() {
		return mAmpMedium;
	}
	
	/**
	 * Compute the average amplitude of the given 16-bit samples
	 */
	private void analyzeAmplitude(byte[] audioData, int start, int end) {
		long amplitude;
		long medium = 0;
		short sample;
		for (int i=start;i<end-1;i+=2){
			if (audioData[i] <0) // From little endian to short
				sample = (short) ((((int)audioData[i+1])+1 << 8) + ((int)audioData[i]));
			else
				sample = (short) ((((int)audioData[i+1]) << 8) + ((int)audioData[i]));
			amplitude = Math.abs(sample);
			medium+=amplitude;
		}
		// With start 0, dividing by end*5 gives mean magnitude/10.
		medium = medium / ((long)end*5);
		mAmpMedium = medium;
	}
	
	/**
	 * Boost amplitudes of the given data
	 */
	private byte[] boost(byte[] audioData) {
		double modifier = 1;
		double step = 0.7;
		double amplitude;
		short sample;
		byte[] outputWav = new byte[audioData.length];
		
		for (int i=0;i<audioData.length-1;i+=2){
			if (audioData[i] <0) // From little endian to short
				sample = (short) ((((int)audioData[i+1])+1 << 8) + ((int)audioData[i]));
			else
				sample = (short) ((((int)audioData[i+1]) << 8) + ((int)audioData[i]));

			amplitude = Math.abs(sample);
			// Quieter samples get a larger gain, limited to [1, 2]. Above 32000 the root is NaN,
			// which takes the gain of 1 as well.
			modifier = step + ( Math.sqrt( (32000.0 / amplitude) - 1 ));
			if (!(modifier >= 1))
				modifier = 1;
			if (modifier > 2)
				modifier = 2;
			// The compound assignment narrows back to short implicitly.
			sample *= modifier;
			outputWav[i] = (byte) sample;
			outputWav[i+1] = (byte) (sample >> 8);
		}
		return outputWav;
	}
	
	/**
	 * Time-shift sound.
	 */
	private int timeshift(byte[] inputWav) {
		short sample1, sample2, mixed;
		double maxsize = inputWav.length/2;
		
		// Averages each pair of samples in place into the first half of the array and returns the
		// halved length.
		for (int i=0;i<inputWav.length-1;i+=4){
			if (inputWav[i] <0) // From little endian to short
				sample1 = (short) ((((int)inputWav[i+1])+1 << 8) + ((int)inputWav[i]));
			else
				sample1 = (short) ((((int)inputWav[i+1]) << 8) + ((int)inputWav[i]));
			
			if (inputWav[i+2] <0) // From little endian to short
				sample2 = (short) ((((int)inputWav[i+3])+1 << 8) + ((int)inputWav[i+2]));
			else
				sample2 = (short) ((((int)inputWav[i+3]) << 8) + ((int)inputWav[i+2]));
			
			mixed = (short)((sample1 + sample2) / 2);
			
			mixed = (short)(mixed * Math.cos( (64*Math.PI*i) / maxsize )
					* Math.cos((32 - ((mPitch-50)/10)) * 2*Math.PI*i / maxsize ));

			inputWav[i/2] = (byte) mixed;
			inputWav[i/2 + 1] = (byte) (mixed >> 8);
		}
		return inputWav.length / 2; // Read less than what was asked to adapt
	}
	
	/**
	 * Equalizer
	 */
	private byte[] equalize(byte[] inputWav){
		byte[] outputWav = new byte[inputWav.length];
		short sample;
		int i = 0, eqPos = 0;
		while (i < inputWav.length-1){
			if (inputWav[i] <0) // From little endian to short
				sample = (short) ((((int)inputWav[i+1])+1 << 8) + ((int)inputWav[i]));
			else
				sample = (short) ((((int)inputWav[i+1]) << 8) + ((int)inputWav[i]));
			
			// The factor is chosen by sample index within the buffer, wrapping every 2048 samples
			// (4096 bytes).
			sample = (short)(sample * mEqMatrix[eqPos]); // get data from matrix
			
			outputWav[i] = (byte) sample;
			outputWav[i+1] = (byte) (sample >> 8);
			
			i += 2;
			if (++eqPos > 2047) // do matrix rewind
				eqPos = 0;
		}
		return outputWav;		
	}

	public void setEq(float low, float mid, float high) {
		this.mLowEq = low;
		this.mMidEq = mid;
		this.mHighEq = high;
		generateEqMatrix();
	}
	
	/**
	 * Generate a matrix to use for the equalizer
	 */
	private void generateEqMatrix() {
		float k; // Position inside the band
		float r = 0; // log2 of the index plus one
		float factor = 1;
		
		// r = 1+log2(i): i=16 gives 5, i=64 gives 7, i=2047 is just under 12. An r of exactly 5 or
		// 7 falls in no band and keeps factor 1.
		for (int i = 0; i < 2048; i++) {
			factor = 1;
			if (i == 0) {
				r = 1; // r = 1 or log(0) is an error
			} else {
				r = (float)(1 + ( Math.log(i) / Math.log(2) ));
			}
			
			if (r > 0 && r < 5) {
				k = (r / 5f);
				// sin(pi*k) is 0 at band edges and 1 mid-band, so the gain fades in. For example,
				// mHighEq 1.5 at k=0.5 gives 1.5.
				factor = (float)(Math.sin( Math.PI * k ) * (mHighEq - 1));
				if (mHighEq > 0)
					factor += 1f;
				else factor = -(factor + 1f);
			} else if (r > 5 && r < 7) {
				k = ((r-5)/2f);
				factor = (float)(Math.sin( Math.PI * k ) * (mMidEq - 1));
				if (mMidEq > 0)
					factor += 1f;
				else factor = -(factor + 1f);
			} else if (r > 7 && r < 12) {
				k = ((r-7)/5f);
				factor = (float)(Math.sin( Math.PI * k ) * (mLowEq - 1));
				if (mLowEq > 0)
					factor += 1f;
				else factor = -(factor + 1f);
			}
			mEqMatrix[i] = factor;
		}
	}
	
	public float[] getEqMatrix() {
		return mEqMatrix;
	}

	public void setEqActive(boolean eqActive) {
		this.mEqActive = eqActive;
	}
	
	public boolean getSDCardError() {
		return mSDCardError;
	}
}
