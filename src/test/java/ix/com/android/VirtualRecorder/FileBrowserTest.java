/*
 * Tests the file browser that Load opens, run under Robolectric against real files that setUp
 * writes into the recorder's folder before the main screen starts and the browser is opened.
 * Helpers read the browser's list through its adapter, find dialogs through VRTestSupport and
 * press their buttons. The tests cover the listing, its order, icons and info lines, and moving
 * between folders. They also cover opening takes and other audio, rename, delete, Delete All, wave
 * export, mail and the external converter.
 */
package ix.com.android.VirtualRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 20 to 28: the file browser, opened with Load. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	/**
	 * file() builds paths by string concatenation, so this folder path has to end with a separator
	 * for the files to land inside it where new File(DIR, name) finds them.
	 */
	private static final String DIR = VirtualRecorder.VR_DIRECTORY;

	private VirtualRecorder mMain;
	private VRFileBrowser mBrowser;
	private byte[] mTake;

	/**
	 * Creates any missing parent folders and replaces whatever the file held before; a name with
	 * "../" lands outside the recorder folder.
	 */
	private static File file(String name, byte[] content) throws Exception {
		File f = new File(DIR + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
		return f;
	}

	@Before
	public void setUp() throws Exception {
		VRTestSupport.freshProcess();
		VRTestSupport.cookiesAccepted();
		// 44100 * 65 = 2,866,500 bytes, which is 65 seconds at the 44100 bytes a second that
		// assertWave expects; the row's info line checks this.
		file("A_take.pcm", new byte[44100 * 65]);
		mTake = new byte[4096];
		// The bytes vary ((byte)(i * 7) wraps around), so a byte-for-byte comparison after rename
		// or export catches a shifted, truncated or zero-filled copy.
		for (int i = 0; i < mTake.length; i++) mTake[i] = (byte) (i * 7);
		file("b_take.pcm", mTake);
		file("sub/inner.pcm", new byte[10]);
		file("song.mp3", new byte[100]);
		file("empty.pcm", new byte[0]);
		file("notes.txt", new byte[10]);
		mMain = VRTestSupport.launch();
		mBrowser = VRTestSupport.openBrowser(mMain);
	}

	@After
	public void tearDown() throws Exception {
		VRTestSupport.freshProcess();
	}

	/**
	 * Row names as the adapter holds them: "..", then each entry with a leading "/".
	 */
	private List<String> rows() {
		ListView list = mBrowser.findViewById(R.id.ListView91);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) rows.add(((VRDirString) list.getItemAtPosition(i)).getRealString());
		return rows;
	}

	private View rowView(String name) {
		ListView list = mBrowser.findViewById(R.id.ListView91);
		// Asks the adapter for a new row view, with no recycled view, so the check works whether
		// or not the ListView has laid out its children.
		return list.getAdapter().getView(VRTestSupport.row(mBrowser, name), null, list);
	}

	private int icon(String name) {
		// Robolectric records which resource each drawable was built from; that id tells which
		// icon the row shows.
		return shadowOf(((ImageView) rowView(name).findViewById(R.id.ImageView01)).getDrawable()).getCreatedFromResId();
	}

	private static String message() {
		return shadowOf(VRTestSupport.dialog()).getMessage().toString();
	}

	/** Long press on the row, then the context menu's item. */
	private void menuItem(String row, String item) {
		VRTestSupport.longPress(mBrowser, row);
		AlertDialog menu = VRTestSupport.dialog();
		// indexOf gives -1 when the menu lacks the label, so the assertion fails here rather than
		// clicking some other item.
		int index = Arrays.asList(shadowOf(menu).getItems()).indexOf(item);
		assertTrue(index >= 0);
		shadowOf(menu).clickOnItem(index);
		VRTestSupport.idle();
	}

	/**
	 * Fills the EditText that serves as the current dialog's view, then confirms with the positive
	 * button.
	 */
	private void typeName(String name) {
		((EditText) shadowOf(VRTestSupport.dialog()).getView()).setText(name);
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void browseListsFoldersFirstWithIconsAndInfo() throws Exception {
		assertEquals(new File(DIR).getAbsolutePath() + " - VirtualRecorder", mBrowser.getTitle().toString());
		// Folders come first and files follow in plain character order, so "/A_take.pcm" ('A' is
		// 65) sorts before "/b_take.pcm" ('b' is 98).
		assertEquals(Arrays.asList("..", "/sub", "/A_take.pcm", "/b_take.pcm", "/empty.pcm", "/notes.txt", "/song.mp3"), rows());
		assertEquals(R.drawable.filelistdir, icon("sub"));
		assertEquals(R.drawable.filelistfilemic, icon("A_take.pcm"));
		assertEquals(R.drawable.filelistfileaudio, icon("song.mp3"));
		assertEquals(R.drawable.filelistfile, icon("notes.txt"));
		String info = ((TextView) rowView("A_take.pcm").findViewById(R.id.TextView02)).getText().toString();
		// 2,866,500 / 1,048,576 = 2.734 MB, and 2,866,500 / 44100 = 65 s, shown as 1:05min; only
		// takes get a duration.
		assertTrue(info, info.matches("\\d{4}-\\d\\d-\\d\\d 2\\.734MB 1:05min"));
		info = ((TextView) rowView("song.mp3").findViewById(R.id.TextView02)).getText().toString();
		// 100 bytes round to 0.000MB, and an mp3 gets no duration.
		assertTrue(info, info.matches("\\d{4}-\\d\\d-\\d\\d 0\\.000MB"));

		VRTestSupport.tap(mBrowser, "sub");
		assertEquals(Arrays.asList("..", "/inner.pcm"), rows());
		assertTrue(mBrowser.getTitle().toString().startsWith(new File(DIR, "sub").getAbsolutePath()));
		VRTestSupport.tap(mBrowser, "..");
		// Back in the top folder, all seven rows are there again.
		assertEquals(7, rows().size());
	}

	@Test
	public void tappingATakeHandsItsPathBack() throws Exception {
		// A take of zero bytes opens no dialog at all.
		VRTestSupport.tap(mBrowser, "empty.pcm"); // nothing to play: no question
		assertNull(VRTestSupport.dialog());
		VRTestSupport.tap(mBrowser, "b_take.pcm");
		assertEquals("Open File ?\nb_take.pcm", message());
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(mBrowser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mBrowser).getResultCode());
		// Confirming finishes the browser with RESULT_OK and puts the take's absolute path in the
		// result's data.
		assertEquals(new File(DIR, "b_take.pcm").getAbsolutePath(), shadowOf(mBrowser).getResultIntent().getDataString());
	}

	@Test
	public void tappingOtherAudioOffersTheDefaultPlayer() throws Exception {
		VRTestSupport.tap(mBrowser, "song.mp3");
		assertEquals("Open File with Default Player ?\nsong.mp3", message());
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(mBrowser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Other audio goes to a player outside the app, and the browser stays open.
		assertEquals("audio/mp3", view.getType());
		assertEquals(Uri.fromFile(new File(DIR, "song.mp3")), view.getData());
		assertFalse(mBrowser.isFinishing());
	}

	@Test
	public void renameAsksANameAndTheListShowsIt() throws Exception {
		menuItem("b_take.pcm", "Rename");
		assertEquals("Rename", shadowOf(VRTestSupport.dialog()).getTitle().toString());
		// The space and the '%' both become underscores and ".pcm" is added, giving new_take_2.pcm
		// with the old bytes.
		typeName("new take%2");
		assertFalse(new File(DIR, "b_take.pcm").exists());
		assertArrayEquals(mTake, Files.readAllBytes(new File(DIR, "new_take_2.pcm").toPath()));
		assertTrue(rows().contains("/new_take_2.pcm"));
		assertFalse(rows().contains("/b_take.pcm"));
	}

	@Test
	public void renameToAnExistingNameAsksFirstAndCancelAsksAgain() throws Exception {
		menuItem("b_take.pcm", "Rename");
		typeName("A_take");
		// Typing an existing name raises the Overwrite question before anything is moved.
		assertEquals("Overwrite ?", shadowOf(VRTestSupport.dialog()).getTitle().toString());
		VRTestSupport.press(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the overwrite brings the rename dialog back with the typed name still in it,
		// and the source file stays.
		assertEquals("A_take", ((EditText) shadowOf(VRTestSupport.dialog()).getView()).getText().toString());
		assertTrue(new File(DIR, "b_take.pcm").exists());

		// Second attempt: confirming the overwrite replaces A_take.pcm's 2,866,500 bytes with
		// b_take's 4096.
		typeName("A_take");
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(mTake, Files.readAllBytes(new File(DIR, "A_take.pcm").toPath()));
		assertFalse(rows().contains("/b_take.pcm"));
	}

	@Test
	public void deleteAsksThenDeletes() throws Exception {
		menuItem("b_take.pcm", "Delete");
		assertEquals("REALLY Delete File ?\nb_take.pcm", message());
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(DIR, "b_take.pcm").exists());
		assertFalse(rows().contains("/b_take.pcm"));
	}

	/**
	 * Export and mail both write b_take's wave here, named after the take with ".wav".
	 */
	private static final File RINGTONE = new File(VirtualRecorder.VR_RINGTONE_DIRECTORY + "b_take.wav");

	private void assertWave(byte[] pcm) throws Exception {
		// Checks a 44-byte canonical little-endian WAV header followed by the raw take. For the
		// 4096-byte take the file is 4140 bytes and the RIFF size is 36 + 4096 = 4132.
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(RINGTONE.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(44 + pcm.length, wav.capacity());
		byte[] tag = new byte[4];
		wav.get(tag);
		assertEquals("RIFF", new String(tag));
		assertEquals(36 + pcm.length, wav.getInt());
		wav.get(tag);
		assertEquals("WAVE", new String(tag));
		wav.get(tag);
		assertEquals("fmt ", new String(tag));
		assertEquals(16, wav.getInt());
		assertEquals(1, wav.getShort()); // PCM
		assertEquals(1, wav.getShort()); // mono
		// 22050 Hz mono 16-bit gives 22050 * 1 * 2 = 44100 bytes a second and a block of 2 bytes.
		assertEquals(22050, wav.getInt());
		assertEquals(44100, wav.getInt()); // bytes a second
		assertEquals(2, wav.getShort());
		assertEquals(16, wav.getShort());
		wav.get(tag);
		assertEquals("data", new String(tag));
		assertEquals(pcm.length, wav.getInt());
		assertArrayEquals(pcm, Arrays.copyOfRange(wav.array(), 44, wav.capacity()));
	}

	@Test
	public void exportWritesAWaveRingtoneAndAsksBeforeOverwriting() throws Exception {
		// A plain file named media stands where the ringtone folder would go. The first export
		// then writes nothing, and after it is deleted the second export succeeds.
		File blocked = file("../media", new byte[0]); // no ringtone folder can be made
		menuItem("b_take.pcm", "Export Ringtone (wave)");
		assertFalse(RINGTONE.exists());
		assertTrue(blocked.delete());

		menuItem("b_take.pcm", "Export Ringtone (wave)");
		assertWave(mTake);

		// Only the first 2000 bytes are kept, so the wave's length shows which version was
		// exported.
		byte[] changed = Arrays.copyOf(mTake, 2000);
		file("b_take.pcm", changed);
		menuItem("b_take.pcm", "Export Ringtone (wave)");
		assertEquals("Overwrite ?", shadowOf(VRTestSupport.dialog()).getTitle().toString());
		// Declining the overwrite keeps the earlier 4096-byte wave.
		VRTestSupport.press(DialogInterface.BUTTON_NEGATIVE);
		assertWave(mTake);
		menuItem("b_take.pcm", "Export Ringtone (wave)");
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertWave(changed);
	}

	@Test
	public void sendAsMailOffersTheExportedWave() throws Exception {
		menuItem("b_take.pcm", "Send as Mail (wave)");
		assertWave(mTake);
		Intent chooser = shadowOf(mBrowser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/x-wav", send.getType());
		assertEquals(Uri.fromFile(RINGTONE), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void convertSendsTheTakeToFreeMP3DroidOrWarns() throws Exception {
		ComponentName converter = new ComponentName("org.freemp3droid", "org.freemp3droid.Convert");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(converter);
		IntentFilter takes = new IntentFilter("org.freemp3droid.CONVERT");
		takes.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(converter, takes);
		// With activity checks on, Robolectric throws ActivityNotFoundException for an intent
		// nothing resolves. The second half removes the converter to reach the "not installed"
		// dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menuItem("b_take.pcm", "Convert with FreeMP3Droid");
		Intent convert = shadowOf(mBrowser).getNextStartedActivity();
		assertEquals("org.freemp3droid.CONVERT", convert.getAction());
		assertEquals(new File(DIR, "b_take.pcm").getAbsolutePath(), convert.getStringExtra("convertFile"));
		// The take goes by absolute path, at 22050 Hz and 64 as the bit rate.
		assertEquals(22050, convert.getIntExtra("sampleRate", 0));
		assertEquals(64, convert.getIntExtra("bitRate", 0));

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(converter);
		menuItem("b_take.pcm", "Convert with FreeMP3Droid");
		assertEquals("FreeMP3Droid not installed", shadowOf(VRTestSupport.dialog()).getTitle().toString());
	}

	@Test
	public void deleteAllAsksThenDeletesTheFolderFiles() throws Exception {
		VRTestSupport.clickMenu(mBrowser, "Delete All");
		assertEquals("REALLY Delete ALL Files ?\n", message());
		VRTestSupport.press(DialogInterface.BUTTON_POSITIVE);
		// Files in the folder are deleted, but sub and its inner.pcm remain.
		assertEquals(Arrays.asList("..", "/sub"), rows()); // a folder that holds files stays
		assertTrue(new File(DIR, "sub/inner.pcm").exists());

		VRTestSupport.tap(mBrowser, "..");
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(mBrowser);
		mBrowser.onPrepareOptionsMenu(menu);
		// After going up out of the recorder folder, the options menu has no items, so Delete All
		// is offered only inside that folder.
		assertEquals(0, menu.size()); // only in the folder
	}

	@Test
	public void dirStringsSortFoldersFirstThenByCharacter() {
		VRDirString dir = new VRDirString("/zeta");
		dir.setIsDirectory(true);
		VRDirString upper = new VRDirString("/Zeta.pcm");
		VRDirString lower = new VRDirString("/alpha.pcm");
		// A folder sorts before any file, whatever its name.
		assertTrue(dir.compareTo(upper) < 0);
		assertTrue(lower.compareTo(dir) > 0);
		// Character order, not case-insensitive: 'Z' (90) comes before 'a' (97).
		assertTrue(upper.compareTo(lower) < 0);
		// A name that is a prefix of another sorts first.
		assertTrue(new VRDirString("/take").compareTo(new VRDirString("/take2")) < 0);
		assertEquals(0, new VRDirString("").compareTo(dir));
	}
}
