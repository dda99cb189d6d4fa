package ix.com.android.VirtualRecorder;

public class VRDirString implements Comparable {
	String mString="";
	String mInfo="";
	private boolean mIsDir = false;
	
	
	/**
	 * Directories come before files. Names then compare by char code, so uppercase sorts before
	 * lowercase, and a name sorts before the longer names it begins. The empty check runs before
	 * the directory check, so an empty name equals even a directory.
	 */
	public int compareTo(Object pAnother) {
		VRDirString another = (VRDirString) pAnother;
		// create comparable strings
		String lHis = another.getRealString();
		String lThis = mString;
		int lPos = 0;
		// an empty string on either side counts as equal
		if ( lThis.length() == 0 || lHis.length() == 0 ) {
			return 0;
		}
		// here we check if its a folder or if another is folder
		if ( this.isDir() && !another.isDir() ) {
			// in this case this is simply higher
			return -1;
		}
		if ( !this.isDir() && another.isDir() ) {
			// in this case that is simply higher
			return 1;
		}
		// else we check hierarchical
		while ((lPos<lThis.length() ) && (lPos<lHis.length())) {
			char lChar = lThis.charAt(lPos);
			char lMChar = lHis.charAt(lPos);
			if ( lChar > lMChar ) {
				return 1;
			}
			if ( lChar < lMChar ) {
				return -1;
			}
			lPos++;
		}
		
		// else the strings had the same characters in the shortest length
		// so the shorter one comes first
		return lThis.length() - lHis.length();
	}
	public boolean isDir() {
		return mIsDir;
	}
	public void setIsDirectory(boolean pIsDir) {
		mIsDir = pIsDir;
	}
	public void setInfo(String pInfo) {
		mInfo = pInfo;
	}
	
	public String toString() {
		String lString;
		if ( mString=="..") {
			return mString;
		} else {
			// Any name other than ".." must be non-empty, or charAt(0) throws.
			if ( mString.charAt(0)=='/') {
				lString = mString.substring(1);
			} else {
				lString = mString;
			}
		}
		// Shown as the name without its leading slash, with the info on a second line.
		return lString + "\n" + mInfo;
	}

	public String getRealString() { return mString; }
	VRDirString(String pString) {
		mString  = pString;
	}
}
