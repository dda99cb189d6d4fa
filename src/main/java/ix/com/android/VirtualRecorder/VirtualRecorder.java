/*
 * Runs the recorder's main screen: it wires the buttons, the three seek bars and an amplitude
 * surface to one static playback thread (VRThread) and one static recording thread
 * (VRRecordThread), so both outlive any single activity instance. Recording writes a timestamped
 * .pcm file under VR_DIRECTORY, and stopping it reopens that file in a new player. While
 * recording, a one-second Timer runs VRTimerTask, and the position seek bar's change callback
 * refreshes the time text, the level meter and the error dialogs. Opening the file browser or the
 * options screen first passes through displayInterstitial, and resumeOperationAfterInterstitial
 * then continues with whichever start point was recorded. A consent dialog gates ad loading, and
 * saveConfig/readConfig keep the settings in SharedPreferences.
 */
package ix.com.android.VirtualRecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, seek bar and surface listener: drawUI registers it on every button, both
 * radio buttons and all three seek bars, and initControls adds it as callback of the amplitude
 * surface.
 */
public final class VirtualRecorder extends Activity implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Only the value "amazon" switches the donate button in showAbout to a web page; any other
	 * value opens the market search instead.
	 */
	public static final String MARKETNAME = "google"; //market used for the buy option in the about dialog
	/**
	 * Counted in seconds: 10*3600 = 36000.
	 */
	public static final long MAX_RECORDING_TIME = 10*3600; //10 hours
	
	public static final String PREFS_NAME = "VirtualRecorderPrefs";
	
	/**
	 * Stored without the dot; the recording path, the rename dialog and updateFileNameDisplay's
	 * four-character cut all assume the suffix ".pcm".
	 */
	public static final String VR_FILETYPE = "pcm";
	
	public static final String VR_SD_DIRECTORY = Environment.getExternalStorageDirectory().toString();
	public static final String VR_MEDIA_DIRECTORY = Environment.getExternalStorageDirectory().toString()+"/media/";
	public static final String VR_AUDIO_DIRECTORY = Environment.getExternalStorageDirectory().toString()+"/media/audio/";
	public static final String VR_RINGTONE_DIRECTORY = Environment.getExternalStorageDirectory().toString()+"/media/audio/ringtones/";
	/**
	 * New recordings are created here, and renameFile only offers renaming for files whose
	 * absolute path starts with this prefix.
	 */
	public static final String VR_DIRECTORY = Environment.getExternalStorageDirectory().toString()+"/VirtualRecorder/";
	
	/**
	 * Assigned in onCreate before readConfig runs; saveConfig and readConfig both need it to be
	 * set.
	 */
	private static SharedPreferences mConfig = null;
	/**
	 * Starts at -2 until readConfig or the options result replaces it; it is persisted under the
	 * key "Priority".
	 */
	public static int VR_PRIORITY = -2;
	/**
	 * Static so a recreated activity still sees the running player; initControls, onKeyDown and
	 * the click handlers derive their state from whether it is null.
	 */
	public static VRThread player = null;
	public static VRRecordThread recorder = null;
	static Button buttonMinus100,buttonPlus100,buttonMinusOne,buttonPlusOne,buttonLoad,buttonRecord,buttonPlayPause,buttonStop;
	static SeekBar mPitchSeekBar;
	/**
	 * Raw pitch seek bar value; the pitch in percent is progress - 200, so 300 means +100% and 200
	 * means 0%. Static so initControls can restore it after the layout is rebuilt.
	 */
	private static int mPitchSeekBarProgress = 300;
	public static SeekBar mPosSeekBar;
	static SeekBar mAmpSeekBar;
	/**
	 * Amplifier factor is (progress + 100) / 100, so the default 0 gives a factor of 1.0.
	 */
	static private int mAmpSeekBarProgress = 0;
	static SurfaceView mAmpView;
	static EditText mNewAutoRenameFileName;
	static TextView mPitchText;
	public static TextView mTest;
	public static TextView mStatusText;
	public static TextView mFileNameDisplayTextView;
	/**
	 * Scaled by the seek position in updatePlayingTime to show elapsed playback time; doExit
	 * resets it to 0.
	 */
	public static long mPlayingSeconds = 0;
	static RadioButton radioMic,radioCall;
	/**
	 * DEFAULT for the microphone radio button, VOICE_CALL for the call radio button.
	 */
	private static int mRecSource = MediaRecorder.AudioSource.DEFAULT;
	/**
	 * True from the start of a recording until stop, a new recording or exit; it switches how
	 * SeekBar02 updates are handled and disables load, record and the source buttons.
	 */
	public static boolean mRecording = false;
	/**
	 * Path of the current recording or loaded file; an empty string means nothing is loaded, and
	 * updateFileNameDisplay then shows an empty name.
	 */
	private static String mRecordFileNamePath = "";
	/**
	 * Reset to 0 when a recording starts and shown by updateRecordingTime.
	 */
	public static long mRecordingSeconds = 0;
	/**
	 * Exists only while recording; it is cancelled and set to null on stop, on a new recording and
	 * on exit, so at most one is scheduled at a time.
	 */
	private static Timer timer = null;
	public static boolean mAutoLimiter = false;
	public static boolean mLoopMode = false;
	public static boolean mBoost = false;
	
	/**
	 * The same id is used for notify and cancel, so there is at most one status notification.
	 */
	private static final int VRECSTATUS_ID=1;
	public static NotificationManager mNotificationManager;

	
	private static PowerManager powerManager = null;
	private static PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Set by onResume and cleared by onPause; updateAmpView draws only while it is true.
	 */
	public static boolean mHasFocus = true;
	
	public static String mNotificationChannelId = "VirtualRecorder";
	
	public static boolean mAutoRename = false;
	/**
	 * Holds the typed name when the overwrite prompt is cancelled so the reopened rename dialog is
	 * prefilled; renameFile clears it once used.
	 */
	private static String mNewAutoRenameFileNameOldString = "";
	
	/**
	 * Set after the first failed recorder initialization; from then on doButtonRecord no longer
	 * retries.
	 */
	public static boolean mForce44k = false;
	
	public static boolean mShowCassetteBackground=true;
	public static int mBufferSizeMultiplicator=1;

	/**
	 * Limits the periodic SeekBar02 updates to one error dialog per recording; doButtonRecord
	 * clears it when a new recording starts.
	 */
	private static boolean mErrorWhileRecordingShown = false;
	public static int mThemeSelected = 2; //0 and 1: classic layout, 2 and 3: portrait layout (2 with GL view)

	/**
	 * Remembers that the loading screen should be up, so onStart can show it again after onStop
	 * has dismissed it.
	 */
	private static boolean mSetShowLoadingScreenDialog = false;
	private static Dialog mLoadingScreenDialog;
	/**
	 * Stays true until consent is accepted in this process; onStart uses it to choose between the
	 * consent dialog and loading ads directly.
	 */
	private static boolean mSetShowCookiesDialog = true;
	AlertDialog mCookiesAlertDialog;
	
	AdView mAdView;

	VRGLView mGLView;
	GLSurfaceView mGLSurface;
	private VRNonScalingBackgroundDrawable mBackgroundDrawable;
	private SurfaceHolder mHolder;
	private Paint mBrush;
	
	/**
	 * 0 means startup, 1 opens the file browser and 2 opens the options screen once the
	 * interstitial is done or skipped.
	 */
	private static int interstitialstartpoint = 0;
	/**
	 * Incremented on every interstitial request: requests happen only while it is 4 or less, and
	 * display only while it is below 5. doExit resets it to 0.
	 */
	private static int interstitialsessioncounter=0;
	private static InterstitialAd interstitial;
	/**
	 * Time of the last interstitial display in milliseconds; together with interstitialtimeout it
	 * spaces displays at least 30 seconds apart.
	 */
	private static long interstitiallasttimedisplayed = 0;
	private static final int interstitialtimeout=30; //in seconds

    
    /**
     * Item ids shared by onCreateOptionsMenu and onOptionsItemSelected; both must use the same
     * constants.
     */
    private final static int MENU_LOOP = Menu.FIRST;
	private final static int MENU_EXIT = Menu.FIRST + 1;
	private final static int MENU_BOOST = Menu.FIRST + 3;
	private final static int MENU_LIMITER = Menu.FIRST + 2;
	private final static int MENU_OPTIONS = Menu.FIRST + 4;
	private final static int MENU_ABOUT = Menu.FIRST + 5;
	private final static int MENU_FAQ = Menu.FIRST + 6;

    /**
     * Request codes for onRequestPermissionsResult; recording chains code 2 (storage) into code 3
     * (microphone).
     */
    public final static int PERMISSION_BUTTON_LOAD = 1;
    public final static int PERMISSION_BUTTON_RECORD1STORAGE = 2;
    public final static int PERMISSION_BUTTON_RECORD2AUDIO = 3;



    /**
     * Dismisses only a dialog that is showing; an IllegalArgumentException from dismiss is ignored
     * so onStop cannot fail here.
     */
    private void dismissCookiesDialog() {
        if (this.mCookiesAlertDialog!=null) 
        	if (mCookiesAlertDialog.isShowing()) 
        		try {mCookiesAlertDialog.dismiss();} catch(IllegalArgumentException e){}
    }
    
    /**
     * Reads the consent flag from the "localPreferences" file. Without consent it puts the loading
     * screen behind a consent dialog: Exit or cancelling quits the app, and Accept stores the flag
     * and loads ads. With consent already given it loads ads at once.
     */
    private void showCookiesDialog() {
    	   final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
    	   boolean areCookiesAccepted = settings.getBoolean("areCookiesAccepted", false);
    	   if (areCookiesAccepted==false)
    	   {
    		   // The loading screen stays up behind the dialog; after Accept it remains until the
    		   // first interstitial closes, fails or times out.
    		   mSetShowLoadingScreenDialog = true;
    		   showLoadingScreen();
    		   
	    	       DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
	    			@Override
	    	        public void onClick(DialogInterface dialog, int which) {
	    				mSetShowLoadingScreenDialog = false;
	    				dismissLoadingScreen();
	    				doExit();
	    	        }
	    	       };
	    	       
	    	       DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
	        			@Override
	        	        public void onClick(DialogInterface dialog, int which) {
	        					// commit writes synchronously, so the flag is stored before ads
	        					// start loading.
	        					settings.edit().putBoolean("areCookiesAccepted", true).commit();
	    		    			// Keeps onStart from showing the dialog again during this process.
	    		    			mSetShowCookiesDialog = false;
	    		    			doLoadAds();
	        	        }
	        	       };
	        	     
	         DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            			@Override
        	        public void onCancel(DialogInterface dialog) {
        					mSetShowLoadingScreenDialog = false;
        					dismissLoadingScreen();
        					doExit();	
        	        }
        	       };

              // The dialog is built empty and then configured on the instance, so the code keeps a
              // reference for dismissCookiesDialog and for making its links clickable after show.
              mCookiesAlertDialog = 
 				  new AlertDialog.Builder(this)
 		    	      .create();
 		    	       mCookiesAlertDialog.setTitle("Cookies and Privacy"); 
 		    	       mCookiesAlertDialog.setMessage(Html.fromHtml("This app is using Google Admob as part of the Google Play Services for serving ads. Google Admob may use device IDs, Ad IDs and cookies to personalize ads and content and to offer a better user experience. <a href=\""+"http://www.google.com/policies/privacy/partners/"+"\">Show Details</a>. The app privacy policy is available at <a href=\""+"http://www.recorderapp.example/eula"+"\">www.recorderapp.example/eula</a>"));
		    	       mCookiesAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit", exitListener);
		    	       mCookiesAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Accept", acceptListener);
		    	       mCookiesAlertDialog.setOnCancelListener(cancelListener);
		    	       // Set again so onStart shows the dialog once more if the activity stops
		    	       // before the user answers.
		    	       mSetShowCookiesDialog = true;
		    	       mCookiesAlertDialog.show();
		    	       ((TextView)mCookiesAlertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance()); //make links clickable
		 }
    	   else doLoadAds();
    }
    
    /**
     * Requests the banner on every call, but starts the interstitial chain only when the session
     * counter is 0, which is the first start after launch or after doExit. Start point 0 means
     * closing that ad only removes the loading screen.
     */
    private void doLoadAds() {
	    doLoadBannerAd();
		if (interstitialsessioncounter==0) { 
			interstitialstartpoint = 0;
			loadInterstitial();
		}
    }
    
    /**
     * Records the start point first, then shows the ad only if it exists, the counter is below 5,
     * it has loaded and more than 30 seconds have passed since the last one; otherwise it
     * continues at once. Example: Options pressed 10 s after an ad, so 10000 ms < 30000 ms and the
     * options screen opens directly. When the ad is shown, onAdClosed runs the continuation.
     */
    private void displayInterstitial(int startpoint)  
    {
   	    interstitialstartpoint = startpoint;
	    
    	if (interstitial!=null) 
    		if (interstitialsessioncounter<5) //only display interstitial for the first sessions
         		if (interstitial.isLoaded())
        			if (System.currentTimeMillis() > interstitiallasttimedisplayed + interstitialtimeout*1000) //only display interstitial after the timeout
        			{
        				// Playback is stopped before the full-screen ad takes over.
        				if (player != null) player.stopPlaying();
        				interstitial.show();
        				interstitiallasttimedisplayed = System.currentTimeMillis();
        				
        			} else resumeOperationAfterInterstitial();
        		else resumeOperationAfterInterstitial();
        	else resumeOperationAfterInterstitial(); 
    	else resumeOperationAfterInterstitial(); 
    }
   
    /**
     * The first call raises the counter to 1. Requests are made only while the counter is at most
     * 4, and onAdClosed asks for the next ad while it is below 5, so a session loads at most four
     * ads. Each request installs a fresh listener.
     */
    private void requestNewInterstitial() {
    	++interstitialsessioncounter;
    	if (interstitialsessioncounter <=4) //only request interstitial for the first sessions
    		if (interstitial!=null) {
		    	AdRequest adRequest = new AdRequest.Builder().build();
		    	
		    	interstitial.setAdListener(new AdListener() {
		            @Override
		            public void onAdClosed() {
		            	// The postponed action runs first, then the next ad is preloaded for a
		            	// later Load or Options press.
		            	resumeOperationAfterInterstitial();
		            	if (interstitialsessioncounter<5) requestNewInterstitial();
		            }
		            @Override
		            public void onAdLoaded() {
		            	// Only the startup request shows its ad as soon as it loads; later ads
		            	// wait for displayInterstitial.
		            	if (interstitialsessioncounter==1) displayInterstitial(0); //display only the first one right away
		            }
		            @Override
		            public void onAdFailedToLoad(int errorCode) {
		            	// If the startup ad fails, the loading screen that was waiting for it is
		            	// removed; later failures change nothing visible.
		            	if (interstitialsessioncounter==1) {
			            	mSetShowLoadingScreenDialog = false;
			            	dismissLoadingScreen();
		            	}
		            }
		            
		        });
		    	
		        // Only the startup request covers the screen, and it gets a 10-second timeout in
		        // case the ad never arrives.
		        if (interstitialsessioncounter==1) {
		    		mSetShowLoadingScreenDialog = true;
		    		showLoadingScreen(); 
		    		startLoadingScreenTimeOut();
		        }
		    	interstitial.loadAd(adRequest);
    		}
    }
    
    /**
     * Besides closing the dialog, it restores the theme's orientation: themes 0 and 1 become
     * unspecified, themes 2 and 3 portrait; any other theme value keeps the portrait lock set by
     * showLoadingScreen.
     */
    private void dismissLoadingScreen() {
        if (mLoadingScreenDialog!=null) 
        	if (mLoadingScreenDialog.isShowing()) 
        		try {mLoadingScreenDialog.dismiss();} catch(IllegalArgumentException e){}
        
    	if (mThemeSelected==0 || mThemeSelected==1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	else if (mThemeSelected==2 || mThemeSelected==3) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } 

    
    /**
     * Returns early when the dialog is already visible, so it is never stacked twice. Otherwise it
     * locks portrait and shows a full-screen dialog holding the loading image. Back (cancel) exits
     * the app.
     */
    private void showLoadingScreen() {
        
    	if (mLoadingScreenDialog!=null) if (mLoadingScreenDialog.isShowing()) return; //no return to landscape if displayed already
    	
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //no landscape
      
 		// A new dialog replaces the previous reference on each call that gets past the early
 		// return.
 		mLoadingScreenDialog = new Dialog(VirtualRecorder.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

 		ImageView image = new ImageView(this);
 		image.setImageResource(R.drawable.loadingscreen);
 		
 		RelativeLayout rl = new RelativeLayout(this);
 		rl.setGravity(Gravity.CENTER);
 		rl.addView(image);
 		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
 		mLoadingScreenDialog.setContentView(rl,params1);

 		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
 			@Override
 	        public void onCancel(DialogInterface dialog) {
 				mSetShowLoadingScreenDialog = false;
 				dismissLoadingScreen();
 				doExit();
 	        }
 	       };
 		
 		mLoadingScreenDialog.setOnCancelListener(cancelListener);
		
		mLoadingScreenDialog.show();
    }
    
    /**
     * After 10000 ms, if the loading screen is still showing, the counter is raised (for example
     * from 1 to 2) so that onAdLoaded, which displays only at counter 1, no longer shows a late
     * startup ad. The task runs on the Timer's own thread.
     */
    private void startLoadingScreenTimeOut() {
    	TimerTask myTask = new TimerTask() {  
        	@Override  
            public void run() {
				if (mLoadingScreenDialog!=null) 
		        	if (mLoadingScreenDialog.isShowing()) {
			       	       ++interstitialsessioncounter; //avoid extra display of first ad after timeout
			    	       mSetShowLoadingScreenDialog = false;
			    	       dismissLoadingScreen();
		        	}
            }
        };  
        // A local Timer, separate from the recording timer field.
        Timer timer = new Timer();
        timer.schedule(myTask,10000); //second parameter is the timeout in milliseconds.
        }
    
    /**
     * onStop dismisses both dialogs, so this brings them back from the flags: first the loading
     * screen if wanted, then the consent dialog or, once consent is given, the ads.
     */
    @Override
	public void onStart()
	{
    	super.onStart();
    	
    	if (mSetShowLoadingScreenDialog==true) showLoadingScreen();
    	
       	if (mSetShowCookiesDialog) showCookiesDialog();
       	else doLoadAds();
       	
	}
    
    
    /**
     * Dialogs are dismissed while stopping, but the flags are kept so onStart can restore them.
     */
    @Override
	public void onStop()
	{
    	super.onStop();

    	dismissCookiesDialog();
		dismissLoadingScreen();
	}

    /**
     * The focus flag gates drawing on the amplitude surface; the banner resumes together with the
     * activity.
     */
    @Override
    public void onResume() {
		  super.onResume();

			mHasFocus = true;
			if (mAdView!=null) mAdView.resume();
	}
    
    /**
     * Clearing the flag stops updateAmpView from locking the surface while the activity is paused.
     */
    @Override
	public void onPause() {
		  super.onPause();

			mHasFocus = false;
			if (mAdView!=null) mAdView.pause();
	}
    
	/**
	 * Continues the action postponed by the interstitial: 0 removes the loading screen, 1 opens
	 * VRFileBrowser with request code 1, and 2 opens VROptionsDialog with request code 2;
	 * onActivityResult handles both codes. Any other value does nothing.
	 */
	private void resumeOperationAfterInterstitial()
    {
    	if (interstitialstartpoint==0) 
    	{
        	mSetShowLoadingScreenDialog = false;
        	dismissLoadingScreen();
    	}
    	else if (interstitialstartpoint==1) {
			Intent intent = new Intent();
			intent.setClassName(
					"ix.com.android.VirtualRecorder",
					"ix.com.android.VirtualRecorder.VRFileBrowser");
			startActivityForResult(intent,1);  
    	}
    	else if (interstitialstartpoint==2) {
    		Intent intent = new Intent();
			intent.setClassName(
					"ix.com.android.VirtualRecorder",
					"ix.com.android.VirtualRecorder.VROptionsDialog"); 
			startActivityForResult(intent,2);
		}

    }

    /**
     * Creates a new ad object on every call and immediately issues the first request.
     */
    private void loadInterstitial() {
	    	interstitial = new InterstitialAd(this);
	    	interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); //for fullscreen ad
	    	requestNewInterstitial();
	}
	
    /**
     * Requires the current layout to contain the R.id.ad banner view.
     */
    private  void doLoadBannerAd() {
		 mAdView = (AdView)this.findViewById(R.id.ad);
		 AdRequest adRequest = new AdRequest.Builder().build();
		 mAdView.loadAd(adRequest);
	}

	/**
	 * Static so code without the activity can call it; it takes its context from mAmpView, so
	 * drawUI must have run and createNotificationChannel must have set mNotificationManager.
	 * Posting under the same id replaces the notification, and tapping it brings the activity
	 * forward with CLEAR_TOP; false cancels it.
	 */
	public static void pushNotificationStatusBar(boolean add) {
        Notification notification; 
        
		if(add)
		{
			 Context context = mAmpView.getContext().getApplicationContext();
			 
			 Intent notificationIntent = new Intent();
			 notificationIntent.setClassName(
						"ix.com.android.VirtualRecorder",
						"ix.com.android.VirtualRecorder.VirtualRecorder");
				
			 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    
			    PendingIntent contentIntent = PendingIntent.getActivity(mAmpView.getContext(), 0, notificationIntent, 0);
			    
				NotificationCompat.Builder nb = new NotificationCompat.Builder(context,mNotificationChannelId)
						    .setContentIntent(contentIntent)
						    .setContentText("is running")
						    .setSmallIcon(R.drawable.icon)
						    .setContentTitle("VirtualRecorder");
			    notification = nb.build();
			    mNotificationManager.notify(VRECSTATUS_ID,notification);
		}
		else 
		{
				mNotificationManager.cancel(VRECSTATUS_ID);
		}
        
	}
	
	/**
	 * On API 26 and above it registers a low-importance channel under mNotificationChannelId,
	 * which pushNotificationStatusBar posts to. Both branches assign mNotificationManager, and a
	 * NullPointerException while creating the channel is ignored.
	 */
	private void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= 26)
		{
		    CharSequence name = "VirtualRecorder";
		    int importance = NotificationManager.IMPORTANCE_LOW;
		    NotificationChannel channel = new NotificationChannel(mNotificationChannelId, name, importance);
		    mNotificationManager = this.getSystemService(NotificationManager.class);
            try {mNotificationManager.createNotificationChannel(channel);} catch (NullPointerException nop){}
		}
		else 
		{
            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
 		}
	}
	
	/**
	 * Themes 0 and 1 use the classic layout with free orientation, themes 2 and 3 the portrait
	 * layout, and theme 2 also adds an OpenGL surface rendered by VRGLView. setContentView
	 * replaces every view, so drawUI must run afterwards, as onCreate and onActivityResult do.
	 */
	private void setSelectedTheme() //controls everything to do with UI and theme (except for colored background)
	{
		if (mThemeSelected==0 || mThemeSelected==1) 
    	{
    		setTheme(android.R.style.Theme);
    		
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    		
    		setContentView(R.layout.main);
    	}
    	else if (mThemeSelected==2 || mThemeSelected==3)
    	{
    		setTheme(android.R.style.Theme_Holo_NoActionBar);
    		
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    		setContentView(R.layout.main_2);
    		
    		if (mThemeSelected==2) 
    		{
    			mGLView = new VRGLView(this);
	    		mGLSurface = new GLSurfaceView(this);
	    		mGLSurface.setRenderer(mGLView);
	   			LinearLayout lin = (LinearLayout)findViewById(R.id.LinearLayoutGL);
	   			lin.addView(mGLSurface);
	   			// get the display metrics
	    		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    		Display display = wm.getDefaultDisplay();
	    		int wid = display.getWidth();
	    		ViewGroup.LayoutParams params = lin.getLayoutParams();  
	    		params.width = wid; 
	    		// Height follows the screen width, e.g. 1080 px wide gives (int)(1080/1.57) = 687
	    		// px.
	    		params.height = (int) (wid/1.57F); //1,57 == 4/2,54
	    		lin.setLayoutParams(params);
    		}
    		else {mGLSurface = null; mGLView = null;}
    	}
		
		addOptionalMenuButton();
	}

	/**
	 * Only devices without a hardware menu key get a button at the top right that opens the
	 * options menu; it is laid over the content via addContentView. NoSuchMethodError is caught
	 * for platforms without hasPermanentMenuKey.
	 */
	private void addOptionalMenuButton()
	{
		
		// Show an overflow button on devices without a hardware menu key
		 
		 final View.OnClickListener l = new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        openOptionsMenu();
			    }
			};

		try{
			if (!ViewConfiguration.get(this).hasPermanentMenuKey()) 
			{
				  Button opt_menu = new Button(this);
				  opt_menu.setOnClickListener(l);
				  opt_menu.setBackgroundResource(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
				  RelativeLayout rl = new RelativeLayout(this);
				    rl.setGravity(Gravity.TOP | Gravity.RIGHT);
				    rl.addView(opt_menu);
				    ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				    this.getWindow().addContentView(rl,params1);

			}
		} catch (NoSuchMethodError  e) {}
		
	}
	
	/**
	 * Back runs doExit, which also stops the threads, only when idle: nothing loaded, a paused
	 * player while not recording, or a recorder that is stopped and not paused. The key always
	 * reaches super as well; in the busy cases only super handles it, so doExit's thread shutdown
	 * is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) //BACK
		{
			if ((recorder==null && player==null) || 
					     (player!=null && !mRecording && player.isPaused()) ||
					     (recorder!=null && !recorder.isPaused() && recorder.isStopped()))
			doExit(); 
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Without storage permission it asks and continues in onRequestPermissionsResult under
	 * PERMISSION_BUTTON_LOAD; otherwise it opens the load flow right away.
	 */
	private void checkPermissionButtonLoad()
	{
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	    		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_BUTTON_LOAD);
	    }
	    else {doButtonLoad();}
	}
	
	/**
	 * Recording needs two grants asked one after the other: storage first (code 2), then
	 * microphone (code 3).
	 */
	private void checkPermissionButtonRecord()
	{
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_BUTTON_RECORD1STORAGE);
	    }
	    else {checkPermissionButtonRecordFor2Audio();}
	}
	
	/**
	 * Reached directly or after the storage grant; starts recording once the microphone is
	 * allowed.
	 */
	private void checkPermissionButtonRecordFor2Audio()
	{
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
    		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},PERMISSION_BUTTON_RECORD2AUDIO);
	    }
	    else {doButtonRecord();}
	}

	/**
	 * Continues only when exactly one result came back and it was granted; a denial or an empty
	 * result, as from an interrupted request, leaves everything as it was.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode==PERMISSION_BUTTON_LOAD) {
		    	if(grantResults.length==1 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
		    		doButtonLoad();
		    	}
		}
		else if (requestCode==PERMISSION_BUTTON_RECORD1STORAGE) {
		    	if(grantResults.length==1 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
		    		checkPermissionButtonRecordFor2Audio();
		    	}
		}
		else if (requestCode==PERMISSION_BUTTON_RECORD2AUDIO) {
		    	if(grantResults.length==1 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
		    		doButtonRecord();
		    	}
		}
	}
	
    /**
     * The banner is destroyed together with the activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();

        if (mAdView != null) mAdView.destroy();
    }
	
    /**
     * Order matters: the notification channel and manager exist before anything posts, readConfig
     * runs before setSelectedTheme because the theme comes from preferences, and drawUI looks up
     * the views that initControls, doLimitations and updateFileNameDisplay then use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Replaces the VM policy with one that has no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        
        createNotificationChannel();
       
        // Checked so a recreated activity reuses the static wake lock; initControls and doExit
        // acquire and release it.
        if (powerManager==null && wakeLock==null) 
        {
        	powerManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
        	wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VirtualRecorder");
        }
        
        // Window features must be requested before setSelectedTheme calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //no title bar
        
		mConfig = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		readConfig();
		
		setSelectedTheme();
		
		//update UI
		drawUI();
		initControls();
		doLimitations();
		updateFileNameDisplay();
		
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		
    }
    
      /**
       * Rebuilds the menu every time it opens so the loop, boost and limiter labels and icons
       * match the current flags.
       */
      @Override
	  public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		onCreateOptionsMenu(menu);
	    return true;
	  }
 
       /**
        * Each toggle appears as "Enable" with a plain icon or "Disable" with a green icon,
        * depending on its flag.
        */
       @Override
    public boolean onCreateOptionsMenu(Menu menu) {   
     	   super.onCreateOptionsMenu(menu);
		   if (mLoopMode) menu.add(0, MENU_LOOP, 0, "Disable Loop").setIcon(R.drawable.miloop_green);
		   else menu.add(0, MENU_LOOP, 0, "Enable Loop").setIcon(R.drawable.miloop);
		   
		   if (mBoost) menu.add(0, MENU_BOOST, 0, "Disable Boost").setIcon(R.drawable.miboost_green);
		   else menu.add(0, MENU_BOOST, 0, "Enable Boost").setIcon(R.drawable.miboost);
		   
		   if (mAutoLimiter) menu.add(0, MENU_LIMITER, 0, "Disable Limiter").setIcon(R.drawable.milimiter_green);
		   else menu.add(0, MENU_LIMITER, 0, "Enable Limiter").setIcon(R.drawable.milimiter);
		   
		   menu.add(0, MENU_ABOUT, 0, "About").setIcon(R.drawable.miabout);
		   
		   menu.add(0, MENU_OPTIONS, 0, "Options").setIcon(R.drawable.mioptions);
		   
		   menu.add(0, MENU_EXIT, 0, "Exit").setIcon(R.drawable.miexit);
	       return true;
       }
       

       /**
        * Writes the seven settings synchronously with commit; the keys must match those in
        * readConfig exactly, including "mAutoRename".
        */
       private void saveConfig()
       {

           SharedPreferences.Editor editor = mConfig.edit();
           editor.putInt("Priority", VR_PRIORITY);
           editor.putBoolean("LoopMode", mLoopMode);
           editor.putBoolean("AutoLimiter", mAutoLimiter);
           editor.putBoolean("Boost", mBoost);
           editor.putBoolean("mAutoRename", mAutoRename);
           editor.putInt("mBufferSizeMultiplicator", mBufferSizeMultiplicator);
           editor.putInt("mThemeSelected", mThemeSelected);
           editor.commit();
          
       }
       /**
        * Each current value serves as the default, so a key that was never saved keeps the field's
        * initial value.
        */
       private void readConfig()
       {
    	   
           VR_PRIORITY = mConfig.getInt("Priority", VR_PRIORITY);
           mLoopMode = mConfig.getBoolean("LoopMode", mLoopMode);
           mAutoLimiter = mConfig.getBoolean("AutoLimiter", mAutoLimiter);
           mBoost = mConfig.getBoolean("Boost", mBoost);
           mAutoRename = mConfig.getBoolean("mAutoRename", mAutoRename);
           mBufferSizeMultiplicator = mConfig.getInt("mBufferSizeMultiplicator", mBufferSizeMultiplicator);
           mThemeSelected = mConfig.getInt("mThemeSelected", mThemeSelected);
           
       }

   /**
    * The toggles flip their flag and save at once; Options goes through the interstitial with
    * start point 2, and an unknown id returns false.
    */
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     
        switch (item.getItemId()) {
        
          case MENU_LOOP:
	          if (mLoopMode) mLoopMode = false;
	          else {
	        	  mLoopMode = true;
	        	  }
	          saveConfig();
	          return true;
          case MENU_LIMITER:
	          if (mAutoLimiter) mAutoLimiter = false;
	          else {
	        	  mAutoLimiter = true;
	        	  }
	          saveConfig();
	          return true;
          case MENU_BOOST:
	          if (mBoost) mBoost = false;
	          else {
	        	  mBoost = true;
	        	  }
	          saveConfig();
	          return true;
          case MENU_OPTIONS:
        	  displayInterstitial(2);
	          return true;  
	     case MENU_ABOUT:
		          this.showAbout();
		          return true;
         case MENU_EXIT:
            doExit();
            return true;
        }
    	return false;
  
    }
   
   /**
    * Cancels the recording timer, asks the recorder and then the player to quit, waiting 100 ms
    * after each; a reference is cleared only when no exception occurred. It then resets the
    * recording state, releases the wake lock, removes the notification and resets the ad counters
    * so the next start shows the startup ad again, before finishing the activity.
    */
   private void doExit()
   {

       // Stop threads
       if (recorder!=null) 
       {
    	   if (timer!=null) {
        		   timer.cancel();
        		   timer= null;
        	   }
    	   
	   		try {
				recorder.requestStopAndQuit();
				Thread.sleep(100);
				recorder = null;
			}
	   		catch (Exception e) {
			}

       }
       if (player!=null) 
       {
           // Playback is stopped before the thread is asked to quit.
           player.stopPlaying();
            	try {
            		player.requestStopAndQuit();
					Thread.sleep(100);
					player = null;
				}
            		catch (Exception e) {
				}
       }
       mRecording = false;
		mRecordingSeconds = 0;
   	   mPlayingSeconds = 0;
   	   mRecordFileNamePath="";
   	   // Refreshes the controls to reflect the cleared state before the activity finishes.
   	   initControls();

   	   
   	  if (wakeLock!=null) if(wakeLock.isHeld()) wakeLock.release(); //necessary to release wakelock, if set
   	  pushNotificationStatusBar(false);
        
   	  //reset counter and timer for interstitial ads
   	  interstitialsessioncounter=0;
   	  interstitiallasttimedisplayed = 0;
   	  
   	  this.finish();
   }
   
   /**
    * Must follow every setContentView because the views are replaced; the references are static so
    * static methods such as updateFileNameDisplay and pushNotificationStatusBar can reach them.
    */
   private void drawUI() {
       
		buttonMinus100 = (Button)findViewById(R.id.ButtonMinus100);
		buttonMinus100.setOnClickListener(this);
		buttonPlus100 = (Button)findViewById(R.id.ButtonPlus100);
		buttonPlus100.setOnClickListener(this);
		buttonMinusOne = (Button)findViewById(R.id.ButtonMinusOne);
		buttonMinusOne.setOnClickListener(this);
		buttonPlusOne = (Button)findViewById(R.id.ButtonPlusOne);
		buttonPlusOne.setOnClickListener(this);

		buttonLoad = (Button)findViewById(R.id.ButtonLoad);
		buttonLoad.setOnClickListener(this);
		buttonRecord = (Button)findViewById(R.id.ButtonRecord);
		buttonRecord.setOnClickListener(this);
		buttonPlayPause = (Button)findViewById(R.id.ButtonPlayPause);
		buttonPlayPause.setOnClickListener(this);
		buttonStop = (Button)findViewById(R.id.ButtonStop);
		buttonStop.setOnClickListener(this);
		
		radioMic = (RadioButton)findViewById(R.id.RadioButtonMic);
		radioMic.setOnClickListener(this);
		radioCall = (RadioButton)findViewById(R.id.RadioButtonCall);
		radioCall.setOnClickListener(this);
		
		mPitchSeekBar = (SeekBar)findViewById(R.id.SeekBar01);
		mPitchSeekBar.setOnSeekBarChangeListener(this);
		mAmpSeekBar = (SeekBar)findViewById(R.id.SeekBar03);
		mAmpSeekBar.setOnSeekBarChangeListener(this);
		mPitchText = (TextView)findViewById(R.id.PitchText);
		mPosSeekBar = (SeekBar)findViewById(R.id.SeekBar02);
		mPosSeekBar.setOnSeekBarChangeListener(this);

		mStatusText = (TextView)findViewById(R.id.TextViewStatus);
		mTest = (TextView)findViewById(R.id.TextViewTest);
		
		mAmpView = (SurfaceView)findViewById(R.id.SurfaceView01);
		
		mFileNameDisplayTextView = (TextView)findViewById(R.id.textView1);
   }
   
   /**
    * Shows the file name without its last four characters, e.g. "take1.pcm" becomes "take1"; the
    * name must therefore carry a four-character suffix such as ".pcm".
    */
   public static void updateFileNameDisplay() {
		if (mRecordFileNamePath.length()>0) {
	        File file = new File(mRecordFileNamePath);
	        String fileNameDisplayText = file.getName().substring(0, file.getName().length() - 4); //chop off filename extension
	   		mFileNameDisplayTextView.setText(fileNameDisplayText);
	   		}
		else {mFileNameDisplayTextView.setText("");
		}
	}
   
   	/**
   	 * Only theme 0 gets the cassette image. In portrait the bottom padding follows the screen
   	 * height: 480 gives 154*480/480 - 31 = 123, 800 gives 223, 854 gives 330 - 80 = 250 and 1280
   	 * gives 19*1280/60 = 405. Every other theme gets plain black.
   	 */
   	private void drawBackground() {
   		if (mThemeSelected==0) {
   			
   	   		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
   			if (display.getHeight() > display.getWidth()) //portrait mode only
   			{
   				mBackgroundDrawable = new VRNonScalingBackgroundDrawable(getApplicationContext(),getWindow().getDecorView(),R.drawable.cassette);
   				if (display.getHeight()<800) mBackgroundDrawable.padding_bottom = 154*display.getHeight()/480 - 31;
   				else if (display.getHeight()==800) mBackgroundDrawable.padding_bottom = 223;
   				else if (display.getHeight()<1200) mBackgroundDrawable.padding_bottom = 330*display.getHeight()/854 - 80;
   				else  mBackgroundDrawable.padding_bottom = 19*display.getHeight()/60;
   				getWindow().setBackgroundDrawable(mBackgroundDrawable);
   			}
   			else if (display.getOrientation()== Configuration.ORIENTATION_PORTRAIT && //fullscreen background for a landscape screen
   					display.getWidth() > display.getHeight())
   			{
   				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   				getWindow().setBackgroundDrawableResource(R.drawable.cassette);
   			}
   			else getWindow().setBackgroundDrawableResource(R.drawable.cassette);
   		}
   		else
   		{
   			getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
   		}
   	}

   /**
    * The central refresh, called after almost every state change. The play/pause icon, wake lock
    * and status notification follow the player if one exists, otherwise the recorder, otherwise
    * idle. Load, record and the source buttons are locked while recording, and both seek bars are
    * set back to their stored progress.
    */
   private void initControls() {
		
	    //dynamically set background to new designs
	    drawBackground();
	    
	    //set the seekbar drawables
	   	Drawable d = null;

       // API 21 and above use the theme-aware getDrawable; the same drawable also becomes the
       // pitch bar's progress drawable below.
       if (Build.VERSION.SDK_INT >= 21)
       try{d=this.getResources().getDrawable(R.drawable.pitchbar,null); mPitchSeekBar.setBackground(d);} catch (NoSuchMethodError nse){}
       else {d = getResources().getDrawable(R.drawable.pitchbar);	mPitchSeekBar.setBackgroundDrawable(d);}
       mPitchSeekBar.setProgressDrawable(d);

	   // The amplifier bar gets only a background, not a progress drawable.
	   if (Build.VERSION.SDK_INT >= 21)
		   try{d = this.getResources().getDrawable(R.drawable.amp,null); mAmpSeekBar.setBackground(d);} catch (NoSuchMethodError nse){}
       else {d = this.getResources().getDrawable(R.drawable.amp); mAmpSeekBar.setBackgroundDrawable(d);}
	   
		if(player!=null)
		{
			if(!player.isPaused()) {
				paintButtonPause();
				if (wakeLock!=null) if (!wakeLock.isHeld()) wakeLock.acquire();
				pushNotificationStatusBar(true);
			}
			else {
				paintButtonPlay();
				if (wakeLock!=null) if(wakeLock.isHeld()) wakeLock.release(); //necessary to release wakelock, if set
				pushNotificationStatusBar(false);
			}
		}
		else if(recorder!=null)
		{
			if(!recorder.isPaused()) {
				paintButtonPause();
				if (wakeLock!=null) if (!wakeLock.isHeld()) wakeLock.acquire();
				pushNotificationStatusBar(true);
			}
			else {
				paintButtonPlay();
				if (wakeLock!=null) if(wakeLock.isHeld()) wakeLock.release(); //necessary to release wakelock, if set
				pushNotificationStatusBar(false);
			}
		}
		else {
			paintButtonPlay();
			if (wakeLock!=null) if(wakeLock.isHeld()) wakeLock.release(); //necessary to release wakelock, if set
			pushNotificationStatusBar(false);
		}	

		// Falls back to the microphone and the DEFAULT source when neither radio button is
		// checked.
		if (radioMic.isChecked()==false && radioCall.isChecked()==false) {
			mRecSource = MediaRecorder.AudioSource.DEFAULT;
			radioMic.setChecked(true);
		}
		
		if(mRecording)
		{
			buttonLoad.setEnabled(false);
			buttonRecord.setEnabled(false);
			radioMic.setEnabled(false);
			radioCall.setEnabled(false);
		}
		else{
			buttonLoad.setEnabled(true);
			buttonRecord.setEnabled(true);
			radioMic.setEnabled(true);
			radioCall.setEnabled(true);
		}

		// The surface callbacks keep mSurfacesCreated current, which updateAmpView checks before
		// locking the canvas.
		mHolder = mAmpView.getHolder();
		mHolder.addCallback(this);
		// Only platforms below API 14 set the surface type explicitly.
		if (Build.VERSION.SDK_INT < 14) try {mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);} catch (NoSuchMethodError clf) {}

		mBrush = new Paint();
		
		// setProgress notifies onProgressChanged only if the value changes, and then with fromUser
		// false, so the pitch text updates but the player's pitch does not.
		mPitchSeekBar.setProgress(mPitchSeekBarProgress);
		mAmpSeekBar.setProgress(mAmpSeekBarProgress);
	} 
  /**
   * Hides and disables both source radio buttons and the test text view, so the recording source
   * cannot be changed from the screen.
   */
  private void doLimitations() {

			if (radioMic.getVisibility()!=View.INVISIBLE) {radioMic.setEnabled(false); radioMic.setVisibility(View.INVISIBLE); }
			if (radioCall.getVisibility()!=View.INVISIBLE){ radioCall.setEnabled(false); radioCall.setVisibility(View.INVISIBLE);}
			if (mTest.getVisibility()!=View.INVISIBLE) mTest.setVisibility(View.INVISIBLE);

  }

  private  void paintButtonPlay() {
	  buttonPlayPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
  }

  private  void paintButtonPause() {
	  buttonPlayPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pause, 0, 0);
  }

  /**
   * The file browser opens through the interstitial path with start point 1.
   */
  private void doButtonLoad() { 
	  displayInterstitial(1);
		}
  
  /**
   * Builds the path VR_DIRECTORY + timestamp + ".pcm", where %Y%m%d_%H%M%S yields eight date
   * digits, an underscore and six time digits. If the first initialization reports an error and no
   * retry has happened yet, it sets mForce44k and initializes once more, then starts the thread
   * and the one-second timer.
   */
  private void doButtonRecord() {
	  
		// Any player or recorder is stopped before a new recording starts. The 100 ms
		// sleep gives the thread time to quit before the reference is dropped. If an exception
		// occurs, the reference stays non-null.
		if (player!=null) 
		   try {
			player.requestStopAndQuit();
				Thread.sleep(100);
				player = null;
		} 
			catch (Exception e) {
		}

		if (recorder!=null)
		{
			try {
				recorder.requestStopAndQuit();
				Thread.sleep(100);
				recorder = null;
			}
			catch (Exception e) {
			}
			// Recording state and timer are cleared even if the old recorder could not be asked to
			// quit.
			mRecording = false;
			if (timer!=null) {
				timer.cancel();
				timer = null;
			}
		}
    	
		Time t = new Time();
		t.setToNow();
		
        mRecordFileNamePath=VR_DIRECTORY;
		mRecordFileNamePath+=t.format("%Y%m%d_%H%M%S");
		mRecordFileNamePath+="."+VR_FILETYPE;

        recorder = new VRRecordThread(mRecordFileNamePath,mRecSource);
        
        updateFileNameDisplay();

       	recorder.initialize();
       	if (recorder.getError()){
       		if (mForce44k==false) { 
       				mForce44k=true;
	       			recorder.initialize();
       		}
       	}
       	
       	recorder.start(); 
       	
       	mRecording=true;
		mRecordingSeconds=0;
       	initControls();
   		// Seek bar listeners fire only on a real change, so stepping through 2 makes the reset to
   		// 0 reach onProgressChanged, which with mRecording true shows the recording time.
   		mPosSeekBar.setProgress(2); //force change
   		mPosSeekBar.setProgress(0);
       	// 300 corresponds to +100% pitch.
       	mPitchSeekBar.setProgress(300); //force back
       	
       	// Uses the same scale as SeekBar03, e.g. progress 50 gives (50+100)/100 = 1.5.
       	recorder.setAmplifier((mAmpSeekBar.getProgress()+100f)/100f);
       	
       	if(recorder.getError()) showRecordingDeviceError();
       	if(recorder.getSDCardError()) showSDCardError();
       	if(recorder.getSDCardFullError()) showSDCardFullError();
		// First run after 1 s, then every 1 s until cancelled.
		timer = new Timer(); // initializes and starts the timer
       	timer.scheduleAtFixedRate(new VRTimerTask(), 1000, 1000);
       	// Allows one error dialog for this new recording.
       	mErrorWhileRecordingShown = false;
  }

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; each branch updates the player if one exists and keeps the pitch
		// bar and pitch text consistent.
		if (v.getId()==R.id.ButtonMinus100) 
		{
			if (player!=null) player.setPitch(-100);
			// Progress 100 shows -100% because the pitch is progress - 200.
			mPitchSeekBar.setProgress(100);
			mPitchText.setText("Pitch -100%");
		}
		else if (v.getId()==R.id.ButtonPlus100) 
		{
			if (player!=null) player.setPitch(100);
			mPitchSeekBar.setProgress(300);
			mPitchText.setText("Pitch 100%");
		}
		else if (v.getId()==R.id.ButtonLoad) 
		{

			checkPermissionButtonLoad();
		}
		else if (v.getId()==R.id.ButtonRecord) 
		{

			checkPermissionButtonRecord();
			
		}
		else if (v.getId()==R.id.ButtonPlayPause) 
		{
			// Player and recorder are toggled independently, so when both exist both change state.
			if (player!=null) 
			{
				if (player.isPaused()) 
				{
					player.resumePlaying();
					initControls();
				}
				else 
				{
					player.pausePlaying();
					initControls();
				}
			}
			if (recorder!=null) 
			{
				if (recorder.isPaused()) 
				{
					recorder.resumeRecording();
					initControls();
					// Resuming can expose a recording device failure, so it is checked right away.
					if (recorder.getError()) showRecordingDeviceError();
				}
				else 
				{  recorder.pauseRecording(); // pause instead of stopping while recording
		  		   initControls();
				}
				
			}
		}
		else if (v.getId()==R.id.ButtonStop) 
		{
			// A player is only stopped and kept; a recorder is finished, optionally renamed, and
			// its file is loaded into a new player so the take can be played at once.
			if (player!=null) 
			{
					player.stopPlaying();
					initControls();
			}
			if (recorder!=null) 
			{
				if (timer!=null) {
	        		   timer.cancel();
	        		   timer= null;
	        	   }
	        	
	    	   		try {
	    	   			recorder.requestStopAndQuit();
					Thread.sleep(100);
					recorder = null; //next we load the new recording
	    	   		}
	    	   		catch (Exception e) {
				}
	        	
	    	 mRecording = false;
	    	 //AutoRename the recorded file
	    	 if (mAutoRename) renameFile(new File(mRecordFileNamePath));
	    	 
				// A player that is not yet stopped is asked to quit before the reference is
				// replaced below.
				if (player!=null && !player.isStopped()) 
				{
					   try {
							player.requestStopAndQuit();
	                   			Thread.sleep(100);
	                   			player = null;
	                   		}
	                   		catch (Exception e) {
	                   	   	}
				}
				
				player = new VRThread(mRecordFileNamePath);
				updateFileNameDisplay();
				
				player.initialize();
				player.start(); 
				
				initControls();
				mPosSeekBar.setProgress(0);
				
				mPitchSeekBar.setProgress(300);
				
				if(player.getSDCardError()) showSDCardError();
			}
			
		}
		else if (v.getId()==R.id.ButtonPlusOne) 
		{
			// Raises the pitch by 1% up to 200%. Without a player it reads the bar: progress 300
			// gives 100%, then 101%, and the bar moves to 301.
			int speed=0;
			
			if (player!=null) 
			{speed = player.getPitch(); if (speed<200) {speed = speed + 1; player.setPitch(speed);}}
			else {speed = mPitchSeekBar.getProgress()-200; if (speed<200) speed = speed + 1;}

			mPitchSeekBar.setProgress(speed + 200);
			mPitchText.setText("Pitch "+ (speed)+"%");
		}
		else if (v.getId()==R.id.ButtonMinusOne) 
		{
			// Lowers the pitch by 1% down to -200%, which is bar progress 0.
			int speed=0;

			if (player!=null) 
			{speed = player.getPitch(); if (speed>-200) {speed = speed - 1; player.setPitch(speed);}}
			else {speed = mPitchSeekBar.getProgress()-200; if (speed>-200) speed = speed - 1;}

			mPitchSeekBar.setProgress(speed + 200);
			mPitchText.setText("Pitch "+ (speed)+"%");
			
			initControls();
		}
		
		else if (v.getId()==R.id.RadioButtonMic) 
		{
			// Unchecking the other button keeps exactly one source selected.
			radioCall.setChecked(false);
			mRecSource=MediaRecorder.AudioSource.DEFAULT;
		}
		else if (v.getId()==R.id.RadioButtonCall) 
		{
			radioMic.setChecked(false);
			mRecSource=MediaRecorder.AudioSource.VOICE_CALL;
		}
	}

    /**
     * Offers renaming only for files under VR_DIRECTORY ending in ".pcm"; any other path returns
     * without a dialog. The input is prefilled with the text kept from a cancelled overwrite, and
     * Cancel keeps the timestamp name.
     */
    private void renameFile(final File aFile) {

		    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each of / space . : * ? " < > | , # $ becomes an underscore, e.g.
							// "my take.1" becomes "my_take_1"; replacing the dot keeps the
							// extension exactly ".pcm".
							String newFileName = mNewAutoRenameFileName.getText().toString();
							newFileName = newFileName.replace('/', '_');
							newFileName = newFileName.replace(' ', '_');
							newFileName = newFileName.replace('.', '_');
							newFileName = newFileName.replace(':', '_');
							newFileName = newFileName.replace('*', '_');
							newFileName = newFileName.replace('?', '_');
							newFileName = newFileName.replace('"', '_');
							newFileName = newFileName.replace('<', '_');
							newFileName = newFileName.replace('>', '_');
							newFileName = newFileName.replace('|', '_');
							newFileName = newFileName.replace(',', '_');
							newFileName = newFileName.replace('#', '_');
							newFileName = newFileName.replace('$', '_');
							// Written back because renameFileOperation reads the name from this
							// field again.
							mNewAutoRenameFileName.setText(newFileName);

							// Only checks whether the target exists; renameFileOperation decides
							// whether to ask before overwriting.
							File newOne = new File(aFile.getParent()+"/"+newFileName+"."+VR_FILETYPE);
							renameFileOperation(aFile,newOne.exists());
				}
		    	};
		    	DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							
		        	}
		    	};
		    
		    if (aFile.getAbsolutePath().startsWith(VR_DIRECTORY))
		    {
		    	if (aFile.getAbsolutePath().endsWith("."+VR_FILETYPE)) {
					mNewAutoRenameFileName = new EditText(this);
					mNewAutoRenameFileName.setLines(1); 
					mNewAutoRenameFileName.setText(mNewAutoRenameFileNameOldString);
					// Cleared after use so only the next reopen is prefilled.
					mNewAutoRenameFileNameOldString = "";
					new AlertDialog.Builder(this)
						.setTitle("Rename")
						.setView(mNewAutoRenameFileName)
						 .setMessage("Rename " + "\n" + aFile.getName().substring(0, aFile.getName().length()-4)) 
						.setPositiveButton("OK", ok)
						.setNegativeButton("Cancel", cancel)
						.show();
		    	}
		    }
	}
    
    /**
     * Renames aFile to the typed name plus .pcm in the same folder. If exists is true, the
     * user must confirm the overwrite first. Either way, mRecordFileNamePath and the displayed
     * name follow the new path if the rename succeeds.
     */
    private void renameFileOperation(final File aFile,boolean exists) {

    	// Reads the already-sanitized name; an empty entry gives a target named just ".pcm" in the
    	// same folder.
    	final String newFileName = mNewAutoRenameFileName.getText().toString();
    		 DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 String newFilePath = aFile.getParent()+"/"+newFileName+"."+VR_FILETYPE;
			 			   // renameTo returns false on failure, and the stored path changes only
			 			   // on success; the displayed name is refreshed either way.
			 			   if (aFile.renameTo(new File(newFilePath)))
			 			   mRecordFileNamePath = newFilePath;
			 			  updateFileNameDisplay();
					}
		    	};
	    	DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// Cancel on the overwrite prompt keeps the typed text and reopens the rename
	    			// dialog, which picks it up as prefill.
	    			mNewAutoRenameFileNameOldString=mNewAutoRenameFileName.getText().toString();
	    			renameFile(aFile);
	    		}
	    	};  
    	if (exists) 
		{
	    		new AlertDialog.Builder(this)
				.setTitle("Overwrite ?")
				.setIcon(R.drawable.warning)
				.setMessage("File already exists."+ "\n"+ "Overwrite ?" + "\n"+ newFileName + "."+VR_FILETYPE ) 
				.setPositiveButton("OK", ok)
				.setNegativeButton("Cancel", cancel)
				.show();
		}
    	else {
    		String newFilePath = aFile.getParent()+"/"+newFileName+"."+VR_FILETYPE;
 			   if (aFile.renameTo(new File(newFilePath)))
 			   mRecordFileNamePath = newFilePath;
 			  updateFileNameDisplay();
		}

	}

	/**
	 * SeekBar01 sets pitch as progress - 200, e.g. 150 gives -50%, but only user moves reach the
	 * player. SeekBar02 also serves as the periodic refresh hook: outside recording it shows
	 * elapsed time and level and resets the controls at either end unless looping; while recording
	 * it shows the time, the level and each error at most once. SeekBar03 sets the amplifier.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
		
		if (seekBar.getId()==R.id.SeekBar01) 
		{
			if (player!=null && fromUser) player.setPitch(position - 200);
			mPitchText.setText("Pitch "+ (position - 200)+"%");
			mPitchSeekBarProgress = position;
		}
		else if (seekBar.getId()==R.id.SeekBar02) 
		{
						if(!mRecording) 
						{
							updatePlayingTime(position);
							if (player!=null) {setTestText(String.valueOf(player.getAmpMedium())); updateAmpView(player.getAmpMedium());}
							// In loop mode the ends are ignored because playback restarts by
							// itself.
							if (!mLoopMode) //no stop at mLoopMode==true, automatical restart
								if (position<=0 || position>=mPosSeekBar.getMax()) 
								{
									initControls();
									if (position>=mPosSeekBar.getMax()) {paintButtonPlay(); updateAmpView(0);} //set 0 amplitude at end
									if (wakeLock!=null) if(wakeLock.isHeld()) wakeLock.release(); //necessary to release wakelock, if set
									pushNotificationStatusBar(false);
								}
							
							// Programmatic updates also arrive here, so only user moves reposition
							// playback.
							if (player!=null && fromUser) player.setPosition(position); //only user changes move the playing position
						}
						else
						{
							updateRecordingTime(mRecordingSeconds);
							if (recorder!=null) 
							{
								updateAmpView(recorder.getAmpMedium());
								if (!mErrorWhileRecordingShown && recorder.getError()) {showRecordingDeviceError(); mErrorWhileRecordingShown = true;}
								if (!mErrorWhileRecordingShown && recorder.getSDCardError()) {showSDCardError(); mErrorWhileRecordingShown = true;}
								if (!mErrorWhileRecordingShown && recorder.getSDCardFullError()) {showSDCardFullError(); mErrorWhileRecordingShown = true;}
							}
							
						}
		} else if (seekBar.getId()==R.id.SeekBar03) {
			
			// Example: position 100 gives an amplifier factor of (100+100)/100 = 2.0.
			if (recorder!=null && fromUser) recorder.setAmplifier((position+100f)/100f);
			mAmpSeekBarProgress = position;
			
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Draws a logarithmic level bar: length = log10(amp) * (width*145/450), so at width 450 an
	 * amplitude of 100 gives about 290 px. Red is length*510/width, capped at 255; green stays 255
	 * below half the width and otherwise falls as 512 - 512*length/width. For 290 px that gives
	 * red 255 and green 183. Amplitudes below 1 give an empty bar.
	 */
	private void updateAmpView(long ampValue) {

		// Skipped when the surface does not exist yet or the activity is paused, so lockCanvas is
		// not called in those states.
		if (mSurfacesCreated==false || mHasFocus==false) return;
	    Canvas canvas = null;
	    try {
	      canvas = mHolder.lockCanvas();
	      if (canvas!= null) {
	          final int bwidth = canvas.getWidth();
	          final int bheight = canvas.getHeight();

	          mBrush.setColor(Color.BLACK);
	          // Clears the whole surface to black before drawing the new bar.
	          canvas.drawRect(0, 0, bwidth, bheight, mBrush);
	          
	          // draw the amp
	          long barValue = 0;
	          if (ampValue >=1) barValue = (long)(Math.log(ampValue)/Math.log(10)*(bwidth*145/450));
	          
	          int red = (int)(barValue*2*255/bwidth); 
	          if (red > 255) red = 255;
	          int green;
	          if (barValue<(canvas.getWidth()/2)) green = 255; else green=512-(int)(512*barValue/bwidth);
	          if (green > 255) green = 255;
	          if (green < 0) green = 0;

	          mBrush.setColor(Color.argb(255, red, green,0));
	              canvas.drawRect(0, 0, barValue, bheight, mBrush);
	      }
	    } finally {
	      // The canvas is posted back only if it was actually locked.
	      if (canvas!= null) {
	          mHolder.unlockCanvasAndPost(canvas);
	      }
	    }
	}

	/**
	 * Example: 125 seconds shows "2 : 05".
	 */
	private void updateRecordingTime(long timeInSeconds) {

		int m = (int) (timeInSeconds / 60);
		int s = (int) (timeInSeconds % 60);
		String secondString=String.valueOf(s);
		if (s<10) secondString="0"+secondString;
		
		String time=m+" : "+secondString;
		
		mStatusText.setTextColor(Color.RED);
		mStatusText.setText("Recording"+"\n"+time);

	}

	private void updatePlayingTime(int position) {

			// Elapsed time is total seconds times position over the bar maximum, e.g. 200 s total
			// at position 500 of 1000 gives 100 s, shown as "1 : 40".
			long timeInSeconds=mPlayingSeconds*position / mPosSeekBar.getMax(); //round down (0-terminating division)
		int m = (int) (timeInSeconds / 60); //round down (0-terminating division)
		int s = (int) (timeInSeconds % 60); //round down (0-terminating division)
		
		String secondString=String.valueOf(s);
		if (s<10) secondString="0"+secondString;  //display 1:03 instead of 1:3
		
		String time=m+" : "+secondString;
	
		mStatusText.setTextColor(Color.GREEN);
		mStatusText.setText(time);

	}
	/**
	 * Writes to the test text view, which doLimitations hides.
	 */
	private static void setTestText(String txt)
	{
		mTest.setText(txt);
	}

	/**
	 * Code 1 (file browser) stops any recorder and player, takes the returned data string as the
	 * path, starts a new player and resumes it, and waits 50 ms before initControls reads its
	 * state. Code 2 (options) reads each extra with the current value as fallback, saves, and
	 * rebuilds the whole interface because the theme may have changed. A cancelled result leaves
	 * everything unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode)
		{
			case 1:
				
				// RESULT_CANCELED leaves the current state untouched.
				if (resultCode == RESULT_CANCELED) return;
				

				    if (recorder!=null) recorder.requestStopAndQuit();
				    
				    if (player!=null && !player.isStopped()) 
					   {
						   try {
								player.requestStopAndQuit();
								Thread.sleep(100);
								player = null;
							}
								catch (Exception e) {
							}
					   }
				    
						mRecordFileNamePath = intent.getDataString();
						
						player = new VRThread(mRecordFileNamePath);
						updateFileNameDisplay();
						
						player.initialize();
						player.start();
							
						player.resumePlaying();
						mPosSeekBar.setProgress(0);
						
						mPitchSeekBar.setProgress(300);
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						initControls();
						
						
						if(player.getSDCardError()) showSDCardError(); 

					break;  
			case 2:
				
				if (resultCode == RESULT_CANCELED) return;
				
				VR_PRIORITY = intent.getIntExtra("mPriority", VR_PRIORITY); 
				mAutoRename = intent.getBooleanExtra("mAutoRename", mAutoRename);
				mBufferSizeMultiplicator = intent.getIntExtra("mBufferSizeMultiplicator", mBufferSizeMultiplicator);
				mThemeSelected = intent.getIntExtra("mThemeSelected", mThemeSelected);

				saveConfig();
				setSelectedTheme();
				drawUI();
				initControls();
				doLimitations();
				updateFileNameDisplay();
				
				break;
			default:
				break;
				
		}
	}

	/**
	 * Set and cleared by the surface callbacks; updateAmpView draws only while it is true.
	 */
	private boolean mSurfacesCreated = false;
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfacesCreated = true;
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfacesCreated = false;
		
	}

/**
 * A plain notice; OK only closes it. It can appear at record start, on resume, or once per
 * recording from the periodic updates.
 */
public void showRecordingDeviceError(){
           
           DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
              @Override
               public void onClick(DialogInterface dialog, int which) {
                 }  
           };
           
           new AlertDialog.Builder(this)
           .setTitle("Error")
           .setMessage("Recording device failed."
        		   +"\n"+"Perhaps your phone does not support it, is crashed or an app is recording already."+
                   "\n"+"Please restart your phone.")
           .setPositiveButton("OK", ok)
           .show();
        }

/**
 * Shown when the player or recorder reports an SD card access error.
 */
public void showSDCardError(){
        
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
           @Override
            public void onClick(DialogInterface dialog, int which) {
              }  
        };
        
        new AlertDialog.Builder(this)
        .setTitle("Error")
        .setMessage("Access to SDCard failed."
               +"\n"+"Please make sure it is not locked by a pc connection or another app."+
                "\n")
        .setPositiveButton("OK", ok)
        .show();
     }

/**
 * Shown when the recorder reports that writing to the SD card failed.
 */
public void showSDCardFullError(){
        
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
           @Override
            public void onClick(DialogInterface dialog, int which) {
              }  
        };
        
        new AlertDialog.Builder(this)
        .setTitle("Error")
        .setMessage("Writing to SDCard failed."
               +"\n"+"Perhaps it is full."+"Please make sure there is enough space available."+
                "\n")
        .setPositiveButton("OK", ok)
        .show();
     }


/**
 * Saves the settings first, then shows the about text from a string resource, passed through
 * toHtml and fromHtml so its links stay clickable. Show FAQ opens a web page in the browser; Buy
 * adfree opens a store entry chosen by MARKETNAME. Any exception is only printed.
 */
public void showAbout() {
	
	  try {
		  
		  	saveConfig();

			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
	            public void onClick(DialogInterface dialog, int which) {
				}
		    	};
		    	
	    	
		    DialogInterface.OnClickListener faqListener = new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
					 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recorderapp.example/apps/virtualrecorder/faq.htm"));
					 startActivity(intent);
			    	}
			    };
		    	
		    DialogInterface.OnClickListener donateListener = new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		
						Intent intent;
						if (MARKETNAME.equals("amazon")) intent=  new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android/ix.com.android.VirtualRecorderDonate"));
						else intent=  new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:ix.com.android.VirtualRecorderDonate"));
			    	
			    	      startActivity(intent);
			    	}
			    	};
           
       	    Spanned spanned = Html.fromHtml(Html.toHtml((Spanned)getResources().getText(R.string.about)));
           
           AlertDialog ad = 
                 new AlertDialog.Builder(this)
		    	      .create();
		    	       ad.setTitle("About"); 
		    	       ad.setMessage(spanned);
		               ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Show FAQ", faqListener);
		    	       ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Buy adfree", donateListener);
		    	       ad.setButton(DialogInterface.BUTTON_POSITIVE, "Close", okListener);
		    	       ad.show();
		    	       ((TextView)ad.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance()); //make links clickable
	    	}
	    
	    catch (Exception e) {
	        e.printStackTrace();
	       }
	    
	
}  

/**
 * After a first super call, screens larger than "large" are briefly reported as "large" for a
 * second call, and the original screenLayout is then restored so the rest of the app sees the real
 * size; other screens simply get a second call.
 */
@Override
public void openOptionsMenu(){

	super.openOptionsMenu();
	
	Configuration config = getResources().getConfiguration();
	if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE )
	{
		int originalScreenLayout = config.screenLayout;
		config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		super.openOptionsMenu();
		config.screenLayout = originalScreenLayout;
	}
	else
	{
		super.openOptionsMenu();
	}
	
}  
 
}
