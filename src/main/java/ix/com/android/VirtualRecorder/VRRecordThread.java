package ix.com.android.VirtualRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * This thread takes care of the actual recording, interacts with the hardware, writes the output buffer into a file.
 */
public class VRRecordThread extends Thread {
	
	private String mFilePath = "";	// File path and name
	private int mRecSource = 0; 	/* Recording source, can be	MediaRecorder.AudioSource.MIC
	 * 								MediaRecorder.AudioSource.CAMCORDER
	 * 								MediaRecorder.AudioSource.DEFAULT
	 * 								MediaRecorder.AudioSource.VOICE_CALL
	 * 								MediaRecorder.AudioSource.VOICE_DOWNLINK
	 * 								MediaRecorder.AudioSource.VOICE_RECOGNITION
	 * 								MediaRecorder.AudioSource.VOICE_UPLINK		*/
	private static int mSamplingRate = 22050; // The default sampling rate is 22 kHz
	private byte[] mBuffer;
	private int mBufferSize;
	private volatile boolean mStopped = false;
	private AudioRecord mTrack;
	private FileOutputStream outFile = null; // Output file
	private long mAmpMedium = 0;
	private float mAmplifier = 1.0f;
	private boolean mRecordingHasStarted = false;
	private volatile boolean mPause;
	private boolean mWasPaused = false;
	public boolean mError = false; // Error during recording e.g. phone call / other app
	public boolean mSDCardError = false; // Card / Path not accessible
	public boolean mSDCardFullError = false; // Card full
	
	private File standardDirectory; 
	
	/**
	 * Initialize the thread and create the VirtualRecorder folder on the SDcard
	 */
	VRRecordThread(String filename, int recSource){
		mRecSource = recSource;
		mFilePath = filename;
		
		// If the application folder does not exist, create it
		standardDirectory = new File(VirtualRecorder.VR_DIRECTORY);
		if (!standardDirectory.isDirectory()) {
			standardDirectory.mkdir();
		}
	}
	
	/**
	 * Must run before start(). Failures are reported through the error flags, not exceptions.
	 */
	public void initialize(){
		mError = false;
		mSDCardError = false;
		mSDCardFullError = false;
		int minSize=0;
		try {
			android.os.Process.setThreadPriority(VirtualRecorder.VR_PRIORITY);
		} catch (Exception e) {
			// Eat it
		}
		try {
			// FileOutputStream truncates an existing file, so a previous recording at this path is
			// overwritten.
			File newFile = new File (mFilePath);
			if (!newFile.exists())
				newFile.createNewFile();
			outFile = new FileOutputStream(newFile);
		} catch (FileNotFoundException e) {
			// No permission to write to the SDcard
			mSDCardError = true;
			e.printStackTrace();
		} catch (IOException e) {
			// Can not create / write to file
			mSDCardError = true;
			e.printStackTrace();
		}
		
		// Determine best sampling rate
		minSize = AudioRecord.getMinBufferSize( 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT );
		// mSamplingRate is static and shared by all instances, so it is reset here so that an
		// earlier 44.1 kHz run does not carry over.
		mSamplingRate = 22050;
		
		// Force high quality (44kHz) recording if set in preferences
		if (VirtualRecorder.mForce44k) {
			minSize = AudioRecord.getMinBufferSize( 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT );
			mSamplingRate = 44100;
		}
		
		// getMinBufferSize returns a negative error code when the rate or format is not supported,
		// so fall back to 4096 bytes.
		if(minSize<=0) 
			minSize = 4096;
		
		// Use at least 4096 bytes at 44kHz to avoid lags
		if (mSamplingRate == 44100)
			if (minSize < 4096)
				minSize = 4096;
		
		// Adjust the buffer size (in Bytes) according to user's preferences
		mBufferSize = minSize * 2 * VirtualRecorder.mBufferSizeMultiplicator;
		try {
			mTrack = new AudioRecord(mRecSource, mSamplingRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
		} catch (IllegalArgumentException e) {
			mError = true;
			return;
		}
		
		// Worked example: a minimum of 4096 with multiplicator 2 gives 4096*2*2 = 16384 bytes per
		// read.
		mBuffer = new byte[mBufferSize];
		// The constructor can return without throwing but still be unusable, so check its state
		// before startRecording.
		if(mTrack.getState()==AudioRecord.STATE_UNINITIALIZED) {
			mError = true;
			mTrack.release();
			try { outFile.close(); } catch (Exception e) { e.printStackTrace(); }
			return;
		}
		try {
			mTrack.startRecording();
			mError = false;
		} catch (IllegalStateException e) {
			mError = true;
			return;
		}
	}
	
	@Override
	public void run() {
		int bufferRead = 0;
		while (!mStopped) {
			// The hardware is stopped only once on entering a pause, and restarted only once on
			// leaving it, using mWasPaused.
			if (mPause && !mWasPaused) {
				try {
					mTrack.stop();
					mError = false;
				} catch (IllegalStateException e) {
					mError = true;
					return;
				}
				mWasPaused = true;
				// Poll every 100 ms. A stop request during a pause also leaves this loop.
				while(mPause && !mStopped) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (!mPause && mWasPaused) {
				try {
					mTrack.startRecording();
					mError = false;
				} catch (IllegalStateException e) {
					mError = true;
					return;
				}
				mWasPaused = false;
			}
			
			if (!mError && !mSDCardError) {

				bufferRead = mTrack.read(mBuffer, 0, mBuffer.length);
				
				// MAX_RECORDING_TIME counted seconds is ten hours. A negative read result also
				// ends the recording, and the position bar is moved to its end.
				if (VirtualRecorder.mRecordingSeconds > VirtualRecorder.MAX_RECORDING_TIME || bufferRead < 0) {
					// Stop recording if limit reached
					VirtualRecorder.mRecording = false;
					VirtualRecorder.mLoopMode = false;
					VirtualRecorder.mPosSeekBar.setProgress(VirtualRecorder.mPosSeekBar.getMax());
					mStopped = true;
				} else if (bufferRead == 0) {
					// The read returned no data, so wait briefly instead of spinning.
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					
					if (!mRecordingHasStarted)
						mRecordingHasStarted = true;
					// At 44.1 kHz every other sample is dropped, so the file is written at 22050
					// Hz in both modes, which is the rate VRThread plays back at.
					byte[] outBuffer;
					
					// Halve sampling rate for 44 kHz recording to save storage space
					if (mSamplingRate == 44100)
						outBuffer = halfSample(mBuffer);
					else
						outBuffer= mBuffer;
					
					if (mAmplifier > 1.0f) // if mAmplifier > 1 -> amplify signal
						outBuffer = preAmp(outBuffer);
					
					if (!mPause) {
						if (!mStopped) {
							// Uses the amplitude of the previous buffer. Above 900 the gain drops
							// 10% per buffer, for example 1.5 to 1.35 to 1.215.
							if (VirtualRecorder.mAutoLimiter && mAmpMedium > 900) // If auto limiter if set, tends to 90%
								setAmplifier((float)(mAmplifier * 0.9));
							// The seekbar shows the gain as (amp*100)-100, so 1.0 is 0 and 1.5 is
							// 50.
							if (VirtualRecorder.mHasFocus) // Update amplification seekbar
								VirtualRecorder.mAmpSeekBar.setProgress((int)((mAmplifier*100.0f)- 100.0f));
							analyzeAmplitude(outBuffer); // Update average amplitude
							if (VirtualRecorder.mHasFocus) { // Progress of the recording time seekbar
								int progressBarPos = VirtualRecorder.mPosSeekBar.getProgress();
								int progressBarMax = VirtualRecorder.mPosSeekBar.getMax();
								// Near the end the bar jumps back to three quarters so it keeps
								// moving. With max 100, 99 becomes 75, then 76 is shown.
								if (progressBarPos > progressBarMax - 2) {
									progressBarPos = progressBarMax * 3/4; // 3/4th of the time, wrap
								}
								VirtualRecorder.mPosSeekBar.setProgress(progressBarPos + 1);
							}
						}
					}
					
					// Write data into the file
					try {
						// A failed write sets the flag but recording continues. Only what was read is
						// written, whole samples.
						outFile.write(outBuffer, 0, mSamplingRate == 44100 ? bufferRead / 4 * 2 : bufferRead);
					} catch (Exception e) {
						e.printStackTrace();
						mSDCardFullError = true;
					}
				}
			} else {
				break;
			}
		}
		
		// If stop throws, the method returns here and release and close are skipped.
		try
		{
			mTrack.stop();
			mError = false;
		}
		catch(IllegalStateException e)
		{
			mError = true;
			return;
		}
		mTrack.release();
		mTrack = null;
		try {
			outFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			mSDCardError = true;
		}
	}
	
	/**
	 * Only sets the flag. run finishes the current buffer, then stops the recorder and closes the
	 * file.
	 */
	public void requestStopAndQuit(){
		mStopped = true;
		// Reset average amplitude for recording arrow
		mAmpMedium = 0;
	}
	
	/**
	 * Requires initialize to have created mTrack and outFile. interrupt() wakes the thread from
	 * its sleeps, and run then quits.
	 */
	public void forceClose()
	{
		interrupt();
		mTrack.stop();
		try {
			outFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mStopped = true;
	}
	
	public boolean isStopped(){
		return mStopped;
	}
	
	/**
	 * Compute the average amplitude of the given 16-bit samples
	 */
	private void analyzeAmplitude(byte[] audioData) {
		long medium = 0;
		long amplitude;
		short sample;
		// Bytes are taken as little-endian pairs, and an odd final byte is ignored.
		for (int i=0;i<audioData.length-1;i+=2){
			if (audioData[i] <0) // From two bytes to one short
				sample = (short) ((((int)audioData[i+1])+1 << 8) + ((int)audioData[i]));
			else
				sample = (short) ((((int)audioData[i+1]) << 8) + ((int)audioData[i]));
			amplitude = Math.abs(sample);
			medium+=amplitude;
		}
		// Dividing by length*5 equals mean magnitude/10. A mean of 9000 gives 900, the limiter
		// threshold.
		medium = medium / ((long)audioData.length*5);
		mAmpMedium = medium;
	}
	
	public long getAmpMedium() {
		return mAmpMedium;
	}

	/**
	 * Amplify the signal by mAmplifier
	 */
	private byte[] preAmp(byte[] inputWav){
		byte[] outputWav = new byte[inputWav.length];
		short sample;
		for (int i=0;i<inputWav.length-1;i+=2){
			if (inputWav[i] <0)
				sample = (short) ((((int)inputWav[i+1])+1 << 8) + ((int)inputWav[i]));
			else
				sample = (short) ((((int)inputWav[i+1]) << 8) + ((int)inputWav[i]));
			// Clipped to the 16-bit range, not wrapped
			sample = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample * mAmplifier));
			outputWav[i] = (byte) sample;
			outputWav[i+1] = (byte) (sample >> 8);
		}
		return outputWav;
	}
	
	public void setAmplifier(float amp) {
		this.mAmplifier = amp;
	}
	
	public boolean hasRecordingStarted() {
		return mRecordingHasStarted;
	}
	
	public void pauseRecording() {
		mPause = true;
		// Reset average amplitude for taper
		mAmpMedium = 0;
	}
	
	public void resumeRecording() {
		mPause = false;
	}
	
	public boolean isPaused() {
		return mPause;
	}
	
	public boolean getError() {
		return mError;
	}
	
	public boolean getSDCardError() {
		return mSDCardError;
	}
	
	public boolean getSDCardFullError() {
		return mSDCardFullError;
	}
	
	/**
	 * Down-sample the recording in order to convert a 44 kHz recording to a 22 kHz one
	 */
	private byte[] halfSample(byte[] inputWav){
		// Keeps the first sample of each 4-byte pair and halves the length, for example 8192 bytes
		// to 4096.
		byte[] outputWav = new byte[inputWav.length/2];
		short sample;
		for (int i=0;i<inputWav.length-3;i+=4){
			// From two bytes to one short
			if (inputWav[i] <0)
				sample = (short) ((((int)inputWav[i+1])+1 << 8) + ((int)inputWav[i]));
			else
				sample = (short) ((((int)inputWav[i+1]) << 8) + ((int)inputWav[i]));
			outputWav[i/2] = (byte) sample;
			outputWav[i/2 + 1] = (byte) (sample >> 8);
		}
		return outputWav;
	}
}
