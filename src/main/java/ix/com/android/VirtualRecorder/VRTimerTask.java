package ix.com.android.VirtualRecorder;

import java.util.TimerTask;

/**
 * This timer increments the recording timer in order to limit the length of the file
 *
 */
public class VRTimerTask extends TimerTask {
	/**
	 * Counted seconds end the recording at 36000 in VRRecordThread.
	 */
	@Override
	public void run()
	{
		// Only increase if not paused
		if (!VirtualRecorder.recorder.isPaused())
			VirtualRecorder.mRecordingSeconds++;
	}
}
