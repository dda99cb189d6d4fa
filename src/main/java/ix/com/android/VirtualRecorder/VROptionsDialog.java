/*
 * Shows an options screen for thread priority, buffer size multiplier, auto-rename and theme, and
 * returns the chosen values to the caller as intent extras. onCreate copies the current values
 * from VirtualRecorder's statics, init finds the views and registers listeners, and updateDisplay
 * pushes the values into those views. Seek bar changes update the static fields at once, but the
 * checkbox and spinner are read only when OK is pressed. The AdView follows the activity's resume,
 * pause and destroy.
 */
package ix.com.android.VirtualRecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class VROptionsDialog extends Activity implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener{		

	AdView mAdView;
	
	TextView mPrioInfoText;
	SeekBar mPrioSeekBar;
	Button mCancel;
	Button mOK;
	CheckBox mAutoRenameBox;
	/**
	 * These static initialisers run once per class load, so onCreate copies the values again each
	 * time the screen opens.
	 */
	private static int mPriority = VirtualRecorder.VR_PRIORITY;
	private static boolean mAutoRename = VirtualRecorder.mAutoRename;
	private static int mBufferSizeMultiplicator = VirtualRecorder.mBufferSizeMultiplicator;
	private static int mThemeSelected = VirtualRecorder.mThemeSelected;
	Spinner mThemeSpinner;
	SeekBar mBufferSeekBar;
	TextView mBufferInfoText;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a call made before onCreate has assigned mAdView.
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
	}
	
	@Override	
    public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        
        mPriority = VirtualRecorder.VR_PRIORITY;
        mAutoRename = VirtualRecorder.mAutoRename;
        mThemeSelected = VirtualRecorder.mThemeSelected;
        mBufferSizeMultiplicator = VirtualRecorder.mBufferSizeMultiplicator;

        setContentView(R.layout.options);
        
        // init must come first: updateDisplay uses the views it looks up. Because the seek bar
        // listeners are registered first, setProgress in updateDisplay can fire onProgressChanged,
        // which writes the mapped value back.
        init();
        updateDisplay();
        
		 // Look up the AdView as a resource and load a request.
	    mAdView = (AdView) findViewById(R.id.ad);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
        
    }	
	
	/**
	 * Overridden with an empty body, so super is not called; the same holds for
	 * onWindowFocusChanged.
	 */
	@Override
	public void onUserInteraction()
	{
		
	}

	@Override
	public void onWindowFocusChanged(boolean state)
	{
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void init() {
		mPrioSeekBar = (SeekBar) findViewById(R.id.SeekBar01);
		mPrioSeekBar.setOnSeekBarChangeListener(this);
		mPrioInfoText = (TextView) findViewById(R.id.TextView02);
		
		mOK = (Button) findViewById(R.id.Button02);
		mOK.setOnClickListener(this);
		mCancel = (Button) findViewById(R.id.Button01);
		mCancel.setOnClickListener(this);
		mAutoRenameBox = (CheckBox) findViewById(R.id.CheckBox01);
		mThemeSpinner = (Spinner) findViewById(R.id.spinner1);
		mBufferSeekBar = (SeekBar) findViewById(R.id.SeekBar02);
		mBufferSeekBar.setOnSeekBarChangeListener(this);
		mBufferInfoText = (TextView) findViewById(R.id.TextView03);
		
	}

	/**
	 * Priority maps to seek bar steps 0, 1 and 2; any other priority shows step 0. The buffer bar
	 * is zero-based, so multiplier 1 is progress 0.
	 */
	private void updateDisplay() {
		switch (mPriority) {
		case Process.THREAD_PRIORITY_DEFAULT:
			mPrioSeekBar.setProgress(0);
			break;
		case Process.THREAD_PRIORITY_FOREGROUND:
			mPrioSeekBar.setProgress(1);
			break;
		case Process.THREAD_PRIORITY_DISPLAY:
			mPrioSeekBar.setProgress(2);
			break;
		default:
			mPrioSeekBar.setProgress(0);
			break;
		}
		mBufferSeekBar.setProgress(mBufferSizeMultiplicator-1);
		updateTextDisplay();
		mAutoRenameBox.setChecked(mAutoRename);
		mThemeSpinner.setSelection(mThemeSelected);	
	}

	private void updateTextDisplay()
	{
		// A priority outside the three known values leaves the previous text in place.
		switch (mPriority) {
		case Process.THREAD_PRIORITY_DEFAULT:
			mPrioInfoText.setText("Low: faster user interface");
			break;
		case Process.THREAD_PRIORITY_FOREGROUND:
			mPrioInfoText.setText("Normal (default): like any other app");
			break;
		case Process.THREAD_PRIORITY_DISPLAY:
			mPrioInfoText.setText("High (not recommended): to avoid skipping");
			break;
		}
		mBufferInfoText.setText(String.valueOf(mBufferSizeMultiplicator));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.Button01) {
			// cancel
			setResult(RESULT_CANCELED, getIntent());
			finish();
		} else if (v.getId() == R.id.Button02) {
			// ok
			Intent intent = getIntent();
			intent.putExtra("mPriority", mPriority);
			intent.putExtra("mBufferSizeMultiplicator", mBufferSizeMultiplicator);
			mAutoRename = mAutoRenameBox.isChecked();
			intent.putExtra("mAutoRename", mAutoRename);
			mThemeSelected = mThemeSpinner.getSelectedItemPosition();
			intent.putExtra("mThemeSelected", mThemeSelected);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		if (seekBar.getId() == R.id.SeekBar01)
		{
			// Inverse of the mapping in updateDisplay; any progress other than 0, 1 or 2 leaves
			// mPriority as it is.
			switch (progress) {
			case 0:
				mPriority = Process.THREAD_PRIORITY_DEFAULT;
				break;
			case 1:
				mPriority = Process.THREAD_PRIORITY_FOREGROUND;
				break;
			case 2:
				mPriority = Process.THREAD_PRIORITY_DISPLAY;
				break;
			}
		}
		else if (seekBar.getId() == R.id.SeekBar02)
		{
			// Adding one keeps the multiplier at 1 or more, since progress starts at 0.
			mBufferSizeMultiplicator = progress+1;
		}
		

		updateTextDisplay();

	}	
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}	
	public void onStopTrackingTouch(SeekBar seekBar)
	{}
}
