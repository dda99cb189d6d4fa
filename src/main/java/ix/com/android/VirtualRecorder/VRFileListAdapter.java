/*
 * Feeds a list of VRDirString entries to a list view, one filelistrow row per entry. getView looks
 * up a drawable by name: the directory icon for folders, otherwise the file icon unless the last
 * three characters mark a recording or a known audio type. getCount and getView read the caller's
 * list directly rather than a copy.
 */
package ix.com.android.VirtualRecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class VRFileListAdapter extends BaseAdapter {

	Context mContext;
	List<VRDirString> mFilelist;

	public VRFileListAdapter( Context pContext, List<VRDirString> pFilelist ) 	{
		mFilelist = pFilelist;	
		mContext = pContext;
	}

	public int getCount() 	{
		return mFilelist.size();
	}

	public Object getItem( int position ) 	{
		return mFilelist.get(position);
	}

	/**
	 * The row position serves as the id, so an id follows its position rather than its entry if
	 * the list is reordered.
	 */
	public long getItemId( int position ) 	{
		return position;
	}

	public View getView( int position, View convertView, ViewGroup parent ) 	{
		int lId;
		VRDirString lDirString = mFilelist.get(position);
		View lView;
		// get standard icon
		lId = mContext.getResources().getIdentifier("filelistfile", "drawable", "ix.com.android.VirtualRecorder");
		// now check if directory first
		if ( lDirString.isDir() ) {
			// if directory get directory icon
			lId = mContext.getResources().getIdentifier("filelistdir", "drawable", "ix.com.android.VirtualRecorder");
		} else {
			// if file get right icon
			if ( lDirString.mString.length()>="xxx".length()) {
				// Case is ignored: "take1.PCM" gives the mic icon, "song.mp3" the audio icon, and
				// "notes.txt" keeps the plain file icon.
				String lSub = lDirString.mString.substring(lDirString.mString.length()-3, lDirString.mString.length());
				if ( lSub.equalsIgnoreCase("pcm")) {
					lId = mContext.getResources().getIdentifier("filelistfilemic", "drawable", "ix.com.android.VirtualRecorder");
				} else 
				if ( lSub.equalsIgnoreCase("mp3") || lSub.equalsIgnoreCase("ogg") || lSub.equalsIgnoreCase("wav") || lSub.equalsIgnoreCase("m4a")) {
					lId = mContext.getResources().getIdentifier("filelistfileaudio", "drawable", "ix.com.android.VirtualRecorder");
				}
			}
		}
		// A recycled row keeps its old icon and texts, so all three are set below on every call.
		if( convertView == null) 		{
			// if it's not recycled, inflate a new row
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lView = li.inflate(R.layout.filelistrow, null);
		} else {
			lView = convertView;
		}
		// get the image view and set the right image
		ImageView lIcon = (ImageView) lView.findViewById(R.id.ImageView01);
		lIcon.setImageResource(lId);
		TextView lName = (TextView) lView.findViewById(R.id.TextView01);
		String lString="";
		// The parent entry ".." shows as it is; other names lose one leading slash, so "/Music"
		// shows as "Music".
		if ( lDirString.mString.equals("..") ) {
			lString=lDirString.mString; 
		} else {
			lString = lDirString.mString.charAt(0) =='/' ? lDirString.mString.substring(1) : lDirString.mString;
		}
		lName.setText(lString);
		TextView lInfo = (TextView) lView.findViewById(R.id.TextView02);
		lInfo.setText(lDirString.mInfo);

		return lView;
	}
 }
