/*
 * Lets the user browse the recorder's storage folders as a list, open or play files, and manage
 * raw PCM recordings: rename, delete, delete all, export as a WAV ringtone, mail that WAV, or pass
 * the file to an external converter app. browseTo is the hub. For a directory it sets
 * currentDirectory and calls fill, which rebuilds directoryEntries and a fresh adapter; for a file
 * it shows an open or play prompt. Short and long list clicks turn a row position back into a File
 * through directoryEntries, so that list must match the adapter's order. Rename, delete and
 * overwrite prompts do their work in dialog listeners that run later and then call browseTo to
 * refresh, with mFilePath and mNewFileName carrying state across to them.
 */
package ix.com.android.VirtualRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VRFileBrowser extends Activity {
	
	/**
	 * Folder whose contents are listed. Only browseTo changes it, and only for a path that is a
	 * directory; fill, the menu and the click handlers read it.
	 */
	private File currentDirectory;
    /**
     * Fixed to RELATIVE, so rows show paths relative to currentDirectory, and the click handlers
     * rebuild a full path by prefixing currentDirectory.
     */
    private final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;
    /**
     * Rows backing the ListView in display order. fill clears and refills it, and the click
     * handlers index it by the adapter position they receive.
     */
    private List<VRDirString> directoryEntries = new ArrayList<VRDirString>();	
    
    private ListView mListView;
    
    AdView            mAdView;
    
    /**
     * Written just before a dialog is shown; the listeners for opening, playing or returning a
     * file read it when the user confirms.
     */
    private String mFilePath = "";		         // Path of the selected file
	
    /**
     * Input box of the rename dialog. renameFile creates a new one each time it shows the dialog,
     * and the rename listeners read it later.
     */
    EditText mNewFileName;
    /**
     * Text to prefill into the next rename dialog. It is set when the overwrite prompt is
     * cancelled and cleared right after use, so it carries over once.
     */
    String mNewFileNameOldString = "";
    
	private static final int MENU_DELETEALL   = 1; 
  
    
    private enum DISPLAYMODE{ABSOLUTE, RELATIVE;}
    
    
    // Ad
    // Called when leaving the activity
    @Override
    protected void onDestroy() {
        // The ad view is looked up in onCreate; the null checks here and in onResume and onPause
        // cover a call before that lookup has run.
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
      
 // Called when starting up the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    
     
    // Called when quitting the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }
    
/// Ad Ende
    
    
/// Menu
    //  Called if the hardware menu key is pressed.
	//  This function adds menu items.    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	 // Need to do this to force a call to onCreateOptionsMenu() on a key press
    	 menu.clear();
    	 // Clearing and rebuilding on every open lets the Delete All item appear or vanish as the
    	 // user moves into or out of the recorder folder.
    	 onCreateOptionsMenu(menu);

    	 // Always return true, so Android knows to display this menu
    	 return true;
    } 
    
	 // Create the initial options menu	
     // This method is called once, the first time the menu is displayed.
     @Override
    public boolean onCreateOptionsMenu(Menu menu)
     {
		 // Reading getAbsolutePath is safe here because onCreate sets currentDirectory before any
		 // menu can be built.
		 super.onCreateOptionsMenu(menu);
		 
		 
		 // File drops a trailing separator from its path, so one is appended before the prefix
		 // test. This lets the current folder match a prefix that ends in a slash. Outside the
		 // recorder folder the menu stays empty.
		 if (currentDirectory.getAbsolutePath().concat("/").startsWith(VirtualRecorder.VR_DIRECTORY))
		 {
         // Group, Id, Order, Title
         menu.add(0,    MENU_DELETEALL,   0, "Delete All").setIcon(R.drawable.midelete);
		 }
         

         // Returning true shows the menu even when no item was added.
         return true;
    } 
     
     // This method is called when a menu item from the options menu is selected    
     @Override
     public boolean onOptionsItemSelected(MenuItem item)  
    {

          // Returning true marks the item as handled; any other id falls through to false.
          switch (item.getItemId())
          {
               case MENU_DELETEALL:
            	   // Only asks for confirmation; the files are removed later in deleteAllFiles'
            	   // listener.
            	   deleteAllFiles(currentDirectory);
                   return true;
                   
               
          }
          return false;
    }     
/// Menu Ende    

     
     
@Override
    public void onCreate(Bundle icicle) {
        // Order matters here: the list view must be found before browseTo, because fill sets its
        // listeners and adapter. The ad view must be looked up after setContentView, because it is
        // found through the activity.
        super.onCreate(icicle);
        // Browsing starts in the recorder folder every time the activity is created.
        setDirectory(VirtualRecorder.VR_DIRECTORY);
        
        LayoutInflater factory = LayoutInflater.from(this);
        View filebrowser = factory.inflate(R.layout.filelist, null);
          
        // Found on the inflated view because setContentView has not run yet.
        mListView = (ListView)filebrowser.findViewById(R.id.ListView91);

        // mkdir makes one path level only; if it fails, browseTo sees a non-directory and shows no
        // list.
        if(!currentDirectory.isDirectory()) {
        	currentDirectory.mkdir();
        }      
 
        // Fills the list before the layout is attached, so the first frame already shows the
        // files.
        browseTo(currentDirectory);
        setContentView(filebrowser);
/// Ad        
        mAdView = (AdView) findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build() ;
        mAdView.loadAd(adRequest);
        
	}    	      
	    	     
    
    /**
     * Only wraps the path; nothing checks that it exists.
     */
    private void setDirectory(String aDirectoryPath) {
    	currentDirectory = new File(aDirectoryPath);	    
	}
    
    
	/**
	 * Shown on long press for PCM files in the recorder folder. The choice index is the position
	 * in the items array below: 0 Rename, 1 Delete, 2 Export, 3 Mail, 4 Convert. Reordering that
	 * array changes which action each index runs.
	 */
	private void openContextMenu(final File aFile) {

		 // Create the Dialog Listener for the menu items
		     DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()	
		     {
		    	 @Override
				 public void onClick(DialogInterface dialog, int choice)
				 {
		    		 // Each branch hands off to a helper that shows its own dialog or does its own
		    		 // work.
		    		 if(choice == 0) // Rename
		    		 {  
		    			 renameFile(aFile);
		    		 }
		    		 else if(choice == 1) // Delete
		    		 {
		    			 deleteFile(aFile);
		    		 }
		    		 
		    		 else if(choice == 2) // Export Ringtone wave
		    		 {
				    			// check file name
				    			String filename = aFile.getName().substring(0, aFile.getName().length()-4);
				    			
				    			// Dropping the last four characters turns a name like take1.pcm
				    			// into take1, so the target becomes take1.wav in the ringtone
				    			// folder. Whether it already exists decides if exportFile asks
				    			// before overwriting.
				    			File f = new File(
				    					VirtualRecorder.VR_RINGTONE_DIRECTORY+
				    					filename+".wav");
				    			if (!f.exists())
				    			{	 
				    				exportFile(aFile, false);
				    			}
				    			else					
				    			{
				    				exportFile(aFile, true);
				    			}
		    		 }
		    		 
		    		 else if(choice == 3) // Send as Mail wave
		    		 {
		    			 // Same existence check as the export branch, so mailing also asks before
		    			 // overwriting an existing WAV.
		    			 String filename = aFile.getName().substring(0, aFile.getName().length()-4);
			    			
				    			File f = new File(
				    					VirtualRecorder.VR_RINGTONE_DIRECTORY+
				    					filename+".wav");
				    			if (!f.exists())
				    			{	 
				    				exportFileAndMail(aFile, false);
				    			}
				    			else					
				    			{
				    				exportFileAndMail(aFile, true);
				    			}
		    		 }
		    		 
		    		 else if(choice == 4) // Convert
		    		 {
		    			 // Passes the raw recording to another app; no local file is written here.
		    			 convertFile(aFile);	
		    		 }
		    		 
				 }
		     };
		     
		     // Cancel listener (not used)
		     DialogInterface.OnClickListener dialogListenerCancel = 
		             new DialogInterface.OnClickListener()
			 {
		    	 @Override
				 public void onClick(DialogInterface dialog, int choice)
				 {
		             // Cancel Button Clicked do nothing
				}  
			 };
			 
			 
			 // Choices
			 CharSequence[] items = { "Rename", "Delete", "Export Ringtone (wave)" , "Send as Mail (wave)" , "Convert with FreeMP3Droid" };
			 
			 
		     // Create the Dialog
		     new AlertDialog.Builder(this)
		                .setItems(items, dialogListener).show();

	    } 
	 
	 
	 
	/**
	 * Converts a raw PCM recording into a WAV in the ringtone folder: it writes a 44-byte RIFF
	 * header for 22050 Hz, mono, 16-bit audio, then copies the PCM bytes unchanged. It runs on the
	 * calling thread, which is the UI thread in every caller here.
	 */
	private void exportFileOperation(File aFile)
	{
		 
		 // Create V.R. directories if they do not exist
		File d;
		 
		// mkdir makes a single level, so each parent must already exist when its call runs; the
		// three folders are created one by one in this order.
		d = new File(VirtualRecorder.VR_MEDIA_DIRECTORY);
	    if(!d.isDirectory()) {
	    	d.mkdir();	    	
	    }
	    
	    d = new File(VirtualRecorder.VR_AUDIO_DIRECTORY);
	    if(!d.isDirectory()) {
	    	d.mkdir();	    	
	    }

	    d = new File(VirtualRecorder.VR_RINGTONE_DIRECTORY);
	    if(!d.isDirectory()) {
	    	d.mkdir();
	    }	    
		 
		 
		// PCM Full Filename
		File filePCM = aFile.getAbsoluteFile();

        // Extrahiere Filename
		String filename = aFile.getName().substring(0, aFile.getName().length()-4);

        // Create Targetfile Name (Ringtone)
 		File fileWAV = new File(VirtualRecorder.VR_RINGTONE_DIRECTORY+
 				filename+".wav");

 		// fis and fos are opened together below; the read loop and the final close both assume
 		// that both streams opened.
 		FileInputStream fis = null;
 		FileOutputStream fos = null;
 		long totalAudioLen, totalDataLen;
 		byte[] header = new byte[44];


 		// If the output cannot be opened, the already opened input is closed and the export stops
 		// without writing anything.
 		try {
 			fis = new FileInputStream(filePCM);
 			fos = new FileOutputStream(fileWAV);
 		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 			try { if (fis != null) fis.close(); } catch (IOException e1) { e1.printStackTrace(); }
 			return;
 		}
 		 
 		 
 		// The PCM file's byte length becomes the data chunk size, and the samples are not read to
 		// check it.
 		totalAudioLen = filePCM.length();
 		// The RIFF size counts everything after its own 8-byte field: audio plus 36 header bytes.
 		// Example: 44100 audio bytes give 44136 = 0xAC68, written as 0x68, 0xAC, 0x00, 0x00.
 		totalDataLen = totalAudioLen + 44 - 8;


 		header[0] = 'R';  // RIFF
 		header[1] = 'I';
 		header[2] = 'F';
 		header[3] = 'F';

 		// WAV stores numbers little-endian, so the low byte goes first. Only the low 32 bits
 		// survive, so lengths past 4 GiB wrap.
 		header[4] = (byte) (totalDataLen & 0xff);
 		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
 		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
 		header[7] = (byte) ((totalDataLen >> 24) & 0xff);

 		header[8] = 'W'; // WAVE
 		header[9] = 'A';
 		header[10] = 'V';
 		header[11] = 'E';
 		header[12] = 'f'; // 'fmt '
 		header[13] = 'm';
 		header[14] = 't';
 		header[15] = ' ';
 		// The value 16 is the fixed size of a PCM fmt chunk; a larger one would mean extra format
 		// fields follow.
 		header[16] = 16; // 4 bytes: size of 'fmt ' chunk
 		header[17] = 0;
 		header[18] = 0;
 		header[19] = 0;
 		// Format 1 marks uncompressed PCM, so players read the data chunk as plain samples.
 		header[20] = 1; // format = 1 = PCM  0x0001
 		header[21] = 0;
 		
 		// Channel count 1 marks mono; with 16-bit samples each frame is then 2 bytes.
 		header[22] = 1; // channels                0x0001 MONO   0x0002 Stereo
 		header[23] = 0;
 		
 		// sample rate  0x00005622 --> 22050
 		header[24] = (byte) 0x22;
		// The rest of the little-endian sample rate: 0x22 and 0x56 from the low byte up give
		// 0x5622.
		header[25] = (byte) 0x56;
		header[26] = (byte) 0x00;
		header[27] = (byte) 0x00;

		
		 
 		// The byte rate must equal sample rate times block align: 22050 × 2 = 44100. fill uses the
 		// same 44100 to estimate durations.
 		header[28] = (byte) 0x44;
 		header[29] = (byte) 0xAC;  // byte rate 0x0000AC44 --> 44100
 		header[30] = (byte) 0x00;
 		header[31] = (byte) 0x00;
 		
 		// Block align is channels × bits per sample / 8 = 1 × 16 / 8 = 2.
 		header[32] = (byte) 0x02; // block align                         0x0002
 		header[33] = (byte) 0x00;
 		// 0x10 = 16 bits per sample.
 		header[34] = (byte) 0x10; // bits per sample
 		header[35] = (byte) 0x00;
 		// The data chunk header comes last; the raw samples start right after byte 43.
 		header[36] = 'd';
 		header[37] = 'a';
 		header[38] = 't';
 		header[39] = 'a';
 		// The data size is the PCM length, in the same little-endian layout as the RIFF size.
 		header[40] = (byte) (totalAudioLen & 0xff);
 		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
 		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
 		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

 		// A failed header write is only logged, and the copy still runs.
 		try {
 			fos.write(header, 0, 44);
 		} catch (IOException e1) {
 			e1.printStackTrace();
 		}

 		// The PCM is copied in 64 KiB blocks, so a whole recording is never held in memory.
 		int bufferSize = 65536;

 		byte data[] = new byte[bufferSize];
 		int r = 0;

 		// read returns -1 at end of file, which ends the loop. A zero-length read writes nothing
 		// and loops again, and an IOException stops the copy where it is.
 		while (r >= 0) {
 			try {
 				r = fis.read(data, 0, bufferSize);
 				if (r > 0) {
 					fos.write(data, 0, r);
 				}
 			} catch (IOException e) {
 				e.printStackTrace();
 				break;
 			}
 		}
 		// If closing fis throws, fos is not closed by this block.
 		try {
 			fis.close();
 			fos.close();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}

        // Update Mediascanner
        try {
            // The media scanner is asked to scan the new WAV so it shows up in other apps. Any
            // failure here is ignored, since the file is already written.
            MediaScannerConnection.scanFile(this, new String[] { fileWAV.getPath() }, null, null);
        } catch (Exception e) {
            // ignore
        }
        
	}	
	
	
    /**
     * Dialog ids that the framework passes back to onCreateDialog.
     */
    static final int DIALOG_PROGRESS = 0;
	static final int DIALOG_OK       = 1;
    
    /**
     * Builds a dialog the first time its id is requested; the framework keeps and reuses it after
     * that.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog alertDialog;
        ProgressDialog pDialog;        
    	
    	switch(id) {
         // Horizontal style shows a bar; it cannot be dismissed by the back key.
         case DIALOG_PROGRESS:
            // do the work to define the progress Dialog
        	pDialog = new ProgressDialog(this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMessage("Exporting...");
            pDialog.setCancelable(false);
            return pDialog;

         // A plain notice with no buttons.
         case DIALOG_OK:
             alertDialog = new AlertDialog.Builder(this).create();
             alertDialog.setTitle("Please Wait");
             alertDialog.setMessage("Exporting Ringtone...");
             return alertDialog;
             
         // Any other id gets no dialog.
         default:
             return null;
            
    	}


    }
	
	private void sendMail(File f) {
		// A send intent with a stream extra attaches the file rather than putting it in the body.
		Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("audio/x-wav");
	    intent.putExtra(Intent.EXTRA_SUBJECT, "WAVE");
	    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getAbsolutePath()));
	     // The chooser lists every app that accepts this send; if none does, the chooser shows
	     // that instead of throwing.
	     startActivity(Intent.createChooser(intent, "Email:"));
	}
	
	
	/**
	 * Exports the recording, then mails the result. When exists is true the export and mail wait
	 * for the user's OK in an overwrite prompt. Otherwise both run at once.
	 */
	private void exportFileAndMail(final File aFile, boolean exists)
	{
		
		// Runs only from the OK button, so Cancel keeps the old WAV and sends nothing.
		DialogInterface.OnClickListener dialogListener = 
			new DialogInterface.OnClickListener()	{
		 public void onClick(DialogInterface dialog, int choice){

		 // Export, refresh, then mail: the mail always points at the WAV path, which the export
		 // just rewrote.
		 exportFileOperation(aFile);
			
            browseTo(currentDirectory);
        	// Same four-character strip as in openContextMenu, so the mailed file is the one
        	// exportFileOperation wrote.
        	String filename = aFile.getName().substring(0, aFile.getName().length()-4);
   			File f = new File(
   					VirtualRecorder.VR_RINGTONE_DIRECTORY+
   					filename+".wav");
   			// Send as Mail
   			sendMail(f);	
		 }
		 
		};
		
		// An empty listener; Cancel just closes the dialog.
		DialogInterface.OnClickListener dialogListenerCancel = 
			new DialogInterface.OnClickListener()	{
		 public void onClick(DialogInterface dialog, int choice){
		 // Nothing
		 }
		 
		};
		  
		// Doppelter Filename
		if(exists==true)
		{

			 // The prompt names the target WAV so the user sees which ringtone would be replaced.
			 new AlertDialog.Builder(this)
			  .setTitle("Overwrite ?")
			  .setIcon(R.drawable.warning)
			  .setMessage("Ringtone already exists." +
						"\nOverwrite ?\n"+  
						aFile.getName().substring(0, aFile.getName().length()-4  ) + ".wav" )
			  .setPositiveButton("OK",dialogListener)
			  .setNegativeButton("Cancel",dialogListenerCancel )
			  .show();
	
		}
		else
		{
			// The target is new, so nothing is asked and the export starts at once.
			exportFileOperation(aFile);
			// Refreshes the list, though the WAV is written to the ringtone folder, not to the
			// folder being shown.
			browseTo(currentDirectory);
	
			// Rebuilds the WAV path the same way exportFileOperation does.
			String filename = aFile.getName().substring(0, aFile.getName().length()-4);

			
			File f = new File(
						VirtualRecorder.VR_RINGTONE_DIRECTORY+
						filename+".wav");

		
			// Send as Mail
			sendMail(f);	
		          		  
		}  	
		
	}
	
	/**
	 * Like exportFileAndMail without the mail step: it asks before overwriting an existing WAV and
	 * exports directly otherwise.
	 */
	private void exportFile(final File aFile, boolean exists)
	{
		
		// Runs only on OK in the overwrite prompt.
		DialogInterface.OnClickListener dialogListener = 
			new DialogInterface.OnClickListener()	{
		 public void onClick(DialogInterface dialog, int choice){

		  // Writes the WAV synchronously; the dialog stays on screen until the copy ends.
		  exportFileOperation(aFile);
			
            browseTo(currentDirectory);
		 }
		 
		};
		
		// An empty listener; Cancel closes the prompt and leaves the old WAV.
		DialogInterface.OnClickListener dialogListenerCancel = 
			new DialogInterface.OnClickListener()	{
		 public void onClick(DialogInterface dialog, int choice){
		 // Nothing
		 }
		 
		};
		  
		// Doppelter Filename
		if(exists==true)
		{

			 // The prompt shows the target WAV name built from the source name minus its last four
			 // characters.
			 new AlertDialog.Builder(this)
			  .setTitle("Overwrite ?")
			  .setIcon(R.drawable.warning)
			  .setMessage("Ringtone already exists." +
						"\nOverwrite ?\n"+  
						aFile.getName().substring(0, aFile.getName().length()-4  ) + ".wav" )
			  .setPositiveButton("OK",dialogListener)
			  .setNegativeButton("Cancel",dialogListenerCancel )
			  .show();
	
		}
		else
		{
			// No prompt is needed because the WAV does not exist yet.
			exportFileOperation(aFile);
			browseTo(currentDirectory);		          		  
		}  	
		
	}	
	
	/**
	 * Hands the recording's absolute path to an external converter through a custom intent action.
	 * If no installed app handles that action, startActivity throws ActivityNotFoundException and
	 * a notice is shown instead.
	 */
	private void convertFile(File aFile)
	{
		
		// Create Filename
		String filePathComplete = aFile.getAbsolutePath();
		
		// FreeMP3Droid
		// convertFile
		// sampleRate = 22050
		// bitRate = 64
		
        Intent myWavToMp3Intent = new Intent(
                 "org.freemp3droid.CONVERT");
         // The extra keys and values form the request the receiving app reads: source path, 22050
         // Hz rate and 64 bit rate.
         myWavToMp3Intent.putExtra("convertFile", filePathComplete);
         myWavToMp3Intent.putExtra("sampleRate", 22050);
         myWavToMp3Intent.putExtra("bitRate", 64);
         // Only a missing handler is caught; the converter's own outcome is not reported back
         // here.
         try{
             startActivity(myWavToMp3Intent);
         }catch(ActivityNotFoundException e){
        	 
        	// Warning !
        	
     		//Make the listener for the close button
     		DialogInterface.OnClickListener dialogListener = 
     				new DialogInterface.OnClickListener(){
     		 // An empty listener; the Close button only dismisses the notice.
     		 public void onClick(DialogInterface dialog, int choice)
     		 {
     			 
     		 }
     		 
     		};
        	
     		  // VRFileBrowser.this is needed inside the catch because this alone would still mean
     		  // the activity, but the explicit form matches the nested listeners.
     		  new AlertDialog.Builder(VRFileBrowser.this)
     		  .setTitle("FreeMP3Droid not installed")
     		  .setIcon(R.drawable.warning)
     		  .setMessage("You have to download and install the " +
     		  		"free app  \"FreeMP3Droid\" first to be able to continue.\n")
     		  .setPositiveButton("Close",dialogListener)
     		  .show();       
        	 
         }


	}
	
	
    
    
/**
 * Asks before deleting one recording. Only files under the recorder folder ending in .pcm get the
 * prompt; for any other path nothing happens.
 */
private void deleteFile(final File aFile)
	{
		
		//Make the listener for the yes,no and cancel buttons
		DialogInterface.OnClickListener dialogListener = 
				new DialogInterface.OnClickListener(){
		 // On OK the file is deleted and the list refreshed. If delete returns false, the row
		 // simply stays.
		 public void onClick(DialogInterface dialog, int choice)
		 {
			 aFile.delete();
			 
			 //    Reorganize List
		     browseTo(currentDirectory);
			
		}
		 };
		 
		// Cancel Button
		 DialogInterface.OnClickListener dialogListenerCancel = 
						new DialogInterface.OnClickListener(){
			 public void onClick(DialogInterface dialog, int choice)
			 { 
			 //Cancel Button Clicked do nothing
			 }
		 	};

		 // Stored so the suffix test below and other dialogs see the selected path.
		 mFilePath = aFile.getAbsolutePath();
		
		 // PCM ?
		 // only from the V.R. directory
		 if( aFile.getAbsolutePath().startsWith(VirtualRecorder.VR_DIRECTORY) && mFilePath.endsWith(".pcm")) 
		{
		  
		  //Simple Yes No Dialog
		  new AlertDialog.Builder(this)
		  .setTitle("Delete")
		  .setIcon(R.drawable.warning)
		  .setMessage("REALLY Delete File ?\n"+
				  aFile.getName()  )
		  .setPositiveButton("OK",dialogListener)
		  .setNegativeButton("Cancel",dialogListenerCancel )
		  .show();

		 }
	}

    
/**
 * Asks once, then deletes every entry in the folder whose path lies under the recorder folder. It
 * is reached only from the menu item, which is offered only inside that folder.
 */
private void deleteAllFiles(final File aDirectory)
	{
	
	//Make the listener for the yes,no and cancel buttons
	DialogInterface.OnClickListener dialogListener = 
			new DialogInterface.OnClickListener(){
	 // listFiles is read when OK is pressed, not when the prompt opens, so files added in between
	 // are deleted too.
	 public void onClick(DialogInterface dialog, int choice)
	 {
		 //    	get files list all files in the directory
		 File[] fn = aDirectory.listFiles();
		 // File.delete removes files and empty folders only; a non-empty subfolder stays, and its
		 // row remains after the refresh.
		 for (File f : fn) 
	     {
	    	  // Checked per entry, so nothing outside the recorder folder is removed even if the
	    	  // loop runs elsewhere.
	    	  if(f.getAbsolutePath().startsWith(VirtualRecorder.VR_DIRECTORY))
	    	  {
	    		  f.delete();
	    	  }    		  
	     
	      }
	 //    Reorganize List
     browseTo(currentDirectory);
		
	}
	 };
	 
	// Cancel Button
	 DialogInterface.OnClickListener dialogListenerCancel = 
					new DialogInterface.OnClickListener(){
		 public void onClick(DialogInterface dialog, int choice)
		 { 
		 //Cancel Button Clicked do nothing
		 }
	 	};

	 // Records the folder as the current selection.
	 mFilePath = aDirectory.getAbsolutePath();

	
	 // The same trailing-slash prefix test as onCreateOptionsMenu, so a folder outside the
	 // recorder folder gets no prompt.
	 if(aDirectory.getAbsolutePath().concat("/").startsWith(VirtualRecorder.VR_DIRECTORY))
	{
	  
	  //Simple Yes No Dialog
	  new AlertDialog.Builder(this)
	  .setTitle("Delete All")
	  .setIcon(R.drawable.warning)
	  .setMessage("REALLY Delete ALL Files ?\n")
	  .setPositiveButton("OK",dialogListener)
	  .setNegativeButton("Cancel",dialogListenerCancel )
	  .show();

	 }
}

/**
 * Applies a rename using the already cleaned text in mNewFileName, always giving the new name a
 * .pcm suffix in the same folder. When exists is true it asks first; Cancel reopens the rename
 * dialog with the typed text.
 */
private void renameFileOperation(final File aFile, boolean exists)
{
    

	 // Read once, before any listener runs, so a later change to the box does not affect this
	 // rename.
	 final String newFileName = mNewFileName.getText().toString();
	 
	 //Make the listener for the yes,no and cancel buttons
	DialogInterface.OnClickListener dialogListener = 
			new DialogInterface.OnClickListener(){
	 // Runs on OK in the overwrite prompt. Whether renameTo replaces the existing target depends
	 // on the platform, and its boolean result is ignored.
	 public void onClick(DialogInterface dialog, int choice){

		 // The path is rebuilt from the parent folder: renaming /rec/a.pcm with text b gives
		 // /rec/b.pcm.
		 aFile.renameTo(new File(aFile.getParent()+"/"+newFileName+".pcm"));	        
         
		 //    update list
         browseTo(currentDirectory);
			
		}
	 };
	 
	// Cancel Button: reopen the rename dialog with the entered name
	 DialogInterface.OnClickListener dialogListenerCancel = 
					new DialogInterface.OnClickListener(){
		 // Saving the text before renameFile lets the new dialog's box open prefilled with it.
		 public void onClick(DialogInterface dialog, int choice){
			 
		mNewFileNameOldString = mNewFileName.getText().toString();
		
				// Shows the rename dialog again with a new input box.
				renameFile(aFile);
		 }
	 	};

	//  Doppelter Filename		
	if(exists==true)
	{
		
		// The prompt shows the full target name, including .pcm.
		new AlertDialog.Builder(this)
		.setTitle("Overwrite ?")
		.setIcon(R.drawable.warning)
		.setMessage("File already exists." +
					"\nOverwrite ?\n"+  
					newFileName+".pcm" )
		.setPositiveButton("OK",dialogListener)
		.setNegativeButton("Cancel",dialogListenerCancel )
		.show();
		
	}
	else
	{
	 // No prompt is needed; renameFile's listener refreshes the list right after this returns.
	 aFile.renameTo(new File(aFile.getParent()+"/"+newFileName+".pcm"));		          		  
	}

    
    
}
	
/**
 * Shows the rename dialog for a PCM recording in the recorder folder; other files get no dialog.
 * On OK the text is cleaned, the target path is checked, and renameFileOperation does the rename.
 */
private void renameFile(final File aFile)
{
	
	//Make the listener for the yes,no and cancel buttons
	DialogInterface.OnClickListener dialogListener = 
			new DialogInterface.OnClickListener(){
	
	 // Runs on OK. It writes the cleaned text back into the box, because renameFileOperation reads
	 // its name from there.
	 public void onClick(DialogInterface dialog, int choice){
		 
		 // check for special characters for avoiding error
		 String newFileName = mNewFileName.getText().toString().replace('/', '_').replace(' ', '_').replace('.', '_').replace(':', '_').replace('*', '_').replace('?', '_').replace('"', '_').replace('<', '_').replace('>', '_').replace('|', '_').replace(',', '_').replace('#', '_').replace('$', '_').replace('%', '_');
		 // Writes the cleaned name back so renameFileOperation reads the same text.
		 mNewFileName.setText(newFileName);
        
		 // check if file already exists
	     File f = new File(aFile.getParent()+"/"+newFileName+".pcm");
		 
		 // Returns as soon as any prompt is shown; the refresh below then runs before the user
		 // answers it.
		 renameFileOperation(aFile, f.exists());
		 
         //    Reorganize 
             browseTo(currentDirectory);
			
		}
	 
	};
	
	// Cancel Button
	 DialogInterface.OnClickListener dialogListenerCancel = 
					new DialogInterface.OnClickListener(){
		 // An empty listener; Cancel drops the rename and any typed text.
		 public void onClick(DialogInterface dialog, int choice){
			 
		 }
	 	};

	 // Stored so the suffix test below and other dialogs see the selected path.
	 mFilePath = aFile.getAbsolutePath();
	 
	 // PCM ?
	 // nur aus dem V.R. Verzeichnis
	if( aFile.getAbsolutePath().startsWith(VirtualRecorder.VR_DIRECTORY) && mFilePath.endsWith(".pcm")) 
	{
	// A fresh box each time avoids giving one view two dialog parents.
	mNewFileName = new EditText(this);
	// One line keeps the entry to a single name.
	mNewFileName.setLines(1);
    // Prefills text carried over from a cancelled overwrite prompt; otherwise the field is empty.
    mNewFileName.setText(mNewFileNameOldString);
    // Cleared right after use so the carried text appears only once.
    mNewFileNameOldString = "";
    
	  //Simple Yes No Dialog
	  new AlertDialog.Builder(this)
	  .setTitle("Rename")
	  .setView(mNewFileName)
	  .setMessage("Rename \n"+
			  (aFile.getName().substring(0, aFile.getName().length()-4  ))   )
	  .setPositiveButton("OK",dialogListener)
	  .setNegativeButton("Cancel",dialogListenerCancel )
	  .show();

	 }

	  
	  
	  
	}


/**
 * Either shows a folder or acts on a file, depending on what the path is now. A directory becomes
 * currentDirectory and is listed by fill. A file larger than one byte gets a prompt chosen by its
 * suffix, and a path that is neither does nothing beyond updating the title.
 */
private void browseTo(final File aDirectory){
	
	// The title is set before the type check, so it shows the clicked path even when that path is
	// a file.
	if (displayMode == DISPLAYMODE.RELATIVE){
	this.setTitle(aDirectory.getAbsolutePath() + " - " +  this.getString(R.string.app_name));
	}
	
	// isDirectory is false for missing paths, so a deleted folder falls through to the file branch
	// and is ignored there.
	if (aDirectory.isDirectory()){
		this.currentDirectory = aDirectory;
		// listFiles can return null, for example when the folder cannot be read; fill then shows
		// only the up row.
		fill(aDirectory.listFiles());
		
	}else {
		
		//Make the listener for the yes,no and cancel buttons
		DialogInterface.OnClickListener dialogListener = 
				new DialogInterface.OnClickListener(){
		 // For .pcm files, OK returns the chosen path to the caller in the starting intent with
		 // RESULT_OK and closes the browser.
		 public void onClick(DialogInterface dialog, int choice){
			 
			 // The starting intent is reused as the result, so its extras are sent back along with
			 // the new data URI.
			 Intent intent = getIntent();
			 
			 intent.setData(Uri.parse(mFilePath));
		
			 setResult(RESULT_OK, intent);
			 finish();              
	 
		 }
		 
		};
		
		// Cancel Button
		 DialogInterface.OnClickListener dialogListenerCancel = 
						new DialogInterface.OnClickListener(){
			 // An empty listener; Cancel closes the prompt and keeps the browser open.
			 public void onClick(DialogInterface dialog, int choice){
				 
			 }
		 	};
		 	
		 	

		 	
			// MP3
			 DialogInterface.OnClickListener dialogListenerMP3 = 
						new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int choice){
				     
			    	Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://"+mFilePath);
					String mime = "audio/mp3";
					intent.setDataAndType(uri, mime);
				    
					// With no matching player the error is only logged, and the user sees nothing.
					try {
					    startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

			    }
				 
			 	};
			 	
			 	
			 	// OGG
			    DialogInterface.OnClickListener dialogListenerOGG = 
							new DialogInterface.OnClickListener(){
				    public void onClick(DialogInterface dialog, int choice){
					     
				    	Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse("file://"+mFilePath);
						String mime = "audio/ogg";
						intent.setDataAndType(uri, mime);
					    
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}

				    }
					 
				 	};
				 	
				 	
				 	// WAV
				    DialogInterface.OnClickListener dialogListenerWAV = 
								new DialogInterface.OnClickListener(){
					    public void onClick(DialogInterface dialog, int choice){
						     
					    	Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("file://"+mFilePath);
							String mime = "audio/wave";
							intent.setDataAndType(uri, mime);
						    
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}

					    }
						 
					 	};
		

						// M4A
					    DialogInterface.OnClickListener dialogListenerM4A = 
									new DialogInterface.OnClickListener(){
						    public void onClick(DialogInterface dialog, int choice){
							     
						    	Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse("file://"+mFilePath);
								String mime = "audio/mp4";
								intent.setDataAndType(uri, mime);
							    
								try {
								    startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
		

						    }
							 
						 	};  
		
		
		
		// Guards the prompts against a path that vanished after its row was listed.
		if (aDirectory.isFile())
		{
			// Set here so the listeners built above read this file's path when they run.
			mFilePath = aDirectory.getAbsolutePath();
		

			 // nur Files > 1Byte anzeigen, nicht leere
				if (aDirectory.length()>1)
				{
				
					// .pcm is checked with its dot; the player checks below match only the ending
					// letters, so a name like song-mp3 is treated as mp3.
					if(mFilePath.endsWith(".pcm"))	{	 
									  	  
						//Simple Yes No Dialog
						  new AlertDialog.Builder(this)
						  .setMessage("Open File ?\n"+
								  aDirectory.getName()  )
						  .setPositiveButton("OK",dialogListener)
						  .setNegativeButton("Cancel",dialogListenerCancel )
						  .show();
					}	  
										  
					else if(mFilePath.endsWith("mp3"))	{	
						// Offers the default player for MP3 files.
						new AlertDialog.Builder(this)
						  .setMessage("Open File with Default Player ?\n"+
								  aDirectory.getName()  )
						  .setPositiveButton("OK",dialogListenerMP3)
						  .setNegativeButton("Cancel",dialogListenerCancel )
						  .show(); 
					}
					else if(mFilePath.endsWith("ogg"))	{	
						// Offers the default player for OGG files.
						new AlertDialog.Builder(this)
						  .setMessage("Open File with Default Player ?\n"+
								  aDirectory.getName()  )
						  .setPositiveButton("OK",dialogListenerOGG)
						  .setNegativeButton("Cancel",dialogListenerCancel )
						  .show(); 
						 
					}
					else if(mFilePath.endsWith("wav"))	{	
						// Offers the default player for WAV files, including exported ringtones.
						new AlertDialog.Builder(this)
						  .setMessage("Open File with Default Player ?\n"+
								  aDirectory.getName()  )
						  .setPositiveButton("OK",dialogListenerWAV)
						  .setNegativeButton("Cancel",dialogListenerCancel )
						  .show(); 
						 
					}
					else if(mFilePath.endsWith("m4a"))	{	
						// Offers the default player for M4A files; any other suffix gets no
						// prompt.
						new AlertDialog.Builder(this)
						  .setMessage("Open File with Default Player ?\n"+
								  aDirectory.getName()  )
						  .setPositiveButton("OK",dialogListenerM4A)
						  .setNegativeButton("Cancel",dialogListenerCancel )
						  .show(); 
					
					}
				}
		}
	}
	
}

/**
 * Rebuilds the list from an array of files, which may be null. It adds an up row when a parent
 * exists, one row per file, then sorts the rows and sets a new adapter. Row labels drop the
 * current folder's path, and the info text holds the date, the size in MB and, for .pcm files, a
 * duration.
 */
private void fill(File[] files) {
// Sizes are shown with three decimals: 2910600 bytes / 1024 / 1024 ≈ 2.776 MB.
NumberFormat f = new DecimalFormat("#,###0.000");

int currentPathLength = this.currentDirectory.getAbsolutePath().length();


// One Time object is reused for every row's date.
Time t=new Time();    
	

 // Clearing first means no rows remain from the previous folder.
 this.directoryEntries.clear();
 
   try {
       Thread.sleep(10);
   } catch (InterruptedException e) {
       e.printStackTrace();
   }
 
   // At the file system root getParent is null, so no up row appears there.
   if ( this.currentDirectory.getParent() != null)
   {
     VRDirString up = new VRDirString("..");
     up.setIsDirectory(true);
     this.directoryEntries.add(up);
   }

 //Add the click listeners to the ListView
 {
	 // The listeners are set again on every fill; each set call replaces the previous listener.
	 mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
			// Returning true consumes the long press, so no short click also fires for it.
			onLongListItemClick(view, position, id);
		       
		       return true;
		    }
		}); 
	 
	 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	 {
	       // A short click browses into a folder or opens a file through browseTo.
	       onListItemClick(view, position, id);
	 }
	});
 }

 // A null array, as from an unreadable folder, leaves only the up row.
 if (files != null){
 
 
 
 for (File file : files){
  switch(this.displayMode){
   case ABSOLUTE:
                   {

                      // Akt Zeile
                      VRDirString entry =  new VRDirString(file.getPath());
                               
                      // Größe in MByte
                      String fileSizeMB = f.format( file.length()/1024f/1024f );
                       
                       if(!file.isDirectory())
                       {
                       	
                       	// duration at 44100 bytes per second
                       	long  seconds = file.length() / 44100L;
                           
                           int min = (int) (seconds / 60);
                           int sec = (int) (seconds % 60);
                             
                       
                           //  seconds
                             String duration = String.valueOf(sec);
                             if (sec < 10) {
                                 duration = "0" + duration;
                             }
                             
                             duration = min + ":" + duration;
                                                  
                             
                             t.set(file.lastModified()); 
                              
                          if(file.getAbsolutePath().endsWith(".pcm"))
                           {               	  
                        	  
                        	   entry.setInfo(t.format3339(true) + " " + fileSizeMB + "MB" + " " + duration + "min" );                      
                       	  
                           }
                        else
                           {           

                               entry.setInfo(t.format3339(true) + " " + fileSizeMB + "MB" );                      

                           }
                       }
                       else
                       {
                          entry.setIsDirectory(true);                    
                          entry.setInfo("<DIR>");  
                       }
                     
                      
                       this.directoryEntries.add(entry);
                          break;
                   }
   // Used for every listing, since displayMode is RELATIVE.
   case RELATIVE:
              {
                  // Akt Zeile
                  VRDirString entry =  new VRDirString(file.getAbsolutePath().substring( currentPathLength));
                           
                  // Größe in MByte
                  String fileSizeMB = f.format( file.length()/1024f/1024f );
                  
                  // Folders get a DIR tag instead of size, date and duration.
                  if(!file.isDirectory())
                       {
                       	
                       	// duration at 44100 bytes per second
                       	long  seconds = file.length() / 44100L;
                           
                           // Minutes can exceed 59 because there is no hour field.
                           int min = (int) (seconds / 60);
                           int sec = (int) (seconds % 60);
                             
                       
                           //  seconds
                             String duration = String.valueOf(sec);
                             // Pads seconds to two digits, so 6 s displays as 1:06 rather than
                             // 1:6.
                             if (sec < 10) {
                                 duration = "0" + duration;
                             }
                             
                             duration = min + ":" + duration;
                                                  
                             
                             // Uses the modification time in the local zone; format3339(true)
                             // gives the date only.
                             t.set(file.lastModified()); 
                            
                        // Only raw recordings get a duration, because the bytes-per-second figure
                        // only fits them.
                        if(file.getAbsolutePath().endsWith(".pcm"))
                         {               	  
                      	  
                      	   entry.setInfo(t.format3339(true) + " " + fileSizeMB + "MB" + " " + duration + "min" );                      
                     	  
                         }
                      else
                         {           

                             entry.setInfo(t.format3339(true) + " " + fileSizeMB + "MB" );                      

                         }
                    }
                    else
                    {
                       entry.setIsDirectory(true);                    
                       entry.setInfo("<DIR>");                  
                    }
                       // Rows are added in listFiles order and sorted only after the loop.
                       this.directoryEntries.add(entry);
                      break;
                  }


  
  default:
   break;
  
  }
  
 }

}
// Sorting needs VRDirString to be Comparable; the click handlers index this sorted order, so the
// adapter must get this same list.
Collections.sort(directoryEntries);
// A new adapter over the same list makes the view redraw from the updated rows.
VRFileListAdapter directoryList = new VRFileListAdapter(this,  this.directoryEntries);
   
 this.mListView.setAdapter(directoryList);
 
}

/**
 * Maps a long press to an action. The up row goes to the parent folder; a PCM file in the recorder
 * folder opens the action menu. Folders and other files are ignored.
 */
protected void onLongListItemClick(View v, int position, long id) {
	
	 // The up row is matched by its real string, wherever sorting placed it.
	 if (this.directoryEntries.get(position).getRealString().equals("..")) {
		 upOneLevel();
	 } else {
		 File file = null;
		 switch(this.displayMode){
		 case ABSOLUTE:
		 file = new File(this.directoryEntries.get(position).getRealString());
		    break;
		   case RELATIVE:
		    // Entries hold a leading separator, so plain concatenation rebuilds the full path.
		    file = new File(this.currentDirectory.getAbsolutePath()
		     + this.directoryEntries.get(position).getRealString());
		    break;

		   default:
		 }

		 if (file !=null )
		 {

			 // isFile is false for folders and for paths removed since the listing.
			 if(file.isFile()==true)
			 {
				// only PCM files from the V.R. directory
				if((file.getAbsolutePath().startsWith(VirtualRecorder.VR_DIRECTORY))&&
						 file.getName().endsWith(".pcm"))
				 {
			   	
			 
					 openContextMenu(file);
				 }
			 }
		 }
	 }

				
				
}

/**
 * Maps a short click to browseTo, which lists a folder or prompts for a file.
 */
protected void onListItemClick(View v, int position, long id) {
		 if (this.directoryEntries.get(position).getRealString().equals("..")) {
		  upOneLevel();
		 } else {
		  File file = null;
		  switch(this.displayMode){
		  case ABSOLUTE:
		  file = new File(this.directoryEntries.get(position).getRealString());
		     break;
		    case RELATIVE:
		     // Rebuilds the full path as in the long-press handler.
		     file = new File(this.currentDirectory.getAbsolutePath()
		      + this.directoryEntries.get(position).getRealString());
		     break;

		    default:
		  }

		 // A null file is not possible with RELATIVE mode, but the check keeps browseTo from
		 // receiving null.
		 if (file !=null )
				  browseTo(file);
			
		 }

		
		
  
 }
 /**
  * Moves to the parent folder. At the root getParent is null and nothing happens, though fill also
  * adds no up row there.
  */
 private void upOneLevel() {
  if (this.currentDirectory.getParent() != null)
   browseTo(this.currentDirectory.getParentFile());
 } 
   
}
