/*
 * Robolectric tests that launch MainActivity, type into its search box through Start.type, and
 * check the listed rows, the word menu, both speech engines, the clipboard and teardown. Each test
 * gets a new activity from launch, and menuOfApple builds on Start.type plus a forced layout so a
 * real row can be tapped. The speech engines and other private fields are read by name with
 * reflection, and their shadows fire init results or record spoken text.
 */
package info.torrador.kamusenid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// setup drives the activity through create, start and resume, so the database copy checked
		// in the first test already exists when each test starts.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * The field is looked up by its exact name at run time, so renaming myTTS or myTTSiD in
	 * MainActivity breaks these tests only when they run, not when they compile.
	 */
	private TextToSpeech engine(String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	/** Searches for "ap", taps the first row (apple) and returns the context menu it opens. */
	private AlertDialog menuOfApple() throws InterruptedException {
		Start.type(activity, "ap");
		ListView list = activity.findViewById(R.id.listView1);
		// Until the list is measured and laid out it has no child views, and getChildAt(0) would
		// give null; 480 by 800 is simply room enough for the first row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void launchShowsEmptyListAndReportsTheIndonesianEngine() {
		assertTrue(activity.findViewById(R.id.inputSearch).isShown());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals(0, ((ListView) activity.findViewById(R.id.listView1)).getCount());
		assertTrue(activity.getDatabasePath("kamus_en_id.db").exists());

		// Calling the listener directly stands in for the engine finishing its start-up; SUCCESS
		// and then ERROR each raise a toast, and only the latest one is checked.
		shadowOf(engine("myTTSiD")).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Text To Speech engine running...", ShadowToast.getTextOfLatestToast());
		shadowOf(engine("myTTSiD")).getOnInitListener().onInit(TextToSpeech.ERROR);
		assertEquals("Sorry! Text To Speech engine failed to initialize...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchListsWordsStartingWithTheTextInWordOrder() throws InterruptedException {
		// Column 1 holds the word and column 2 its translation, and the expected string depends on
		// the rows in the bundled database.
		Cursor rows = Start.type(activity, "ap").getCursor();
		StringBuilder shown = new StringBuilder();
		for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
			shown.append(rows.getString(1)).append('=').append(rows.getString(2)).append(';');
		}
		assertEquals("apple=apel;apply=melamar; menerapkan;april=april;apron=celemek;", shown.toString());

		// Start.type polls up to 500 times, 10 ms apart (about 5 s), until the cursor changes, so
		// an empty result still counts as a swap.
		assertEquals(0, Start.type(activity, "qx").getCount());
	}

	@Test
	public void tapOnRowOpensWordMenu() throws InterruptedException {
		AlertDialog menu = menuOfApple();
		assertEquals("Word:apple", shadowOf(menu).getTitle().toString());
		ListAdapter items = menu.getListView().getAdapter();
		assertEquals(3, items.getCount());
		assertEquals("Say key word", items.getItem(0).toString());
		assertEquals("Say definition", items.getItem(1).toString());
		assertEquals("Copy", items.getItem(2).toString());
	}

	@Test
	public void sayKeyWordSpeaksTheWordInEnglish() throws InterruptedException {
		shadowOf(menuOfApple()).clickOnItem(0);
		assertEquals("apple", ShadowToast.getTextOfLatestToast());
		assertEquals("apple", shadowOf(engine("myTTS")).getLastSpokenText());
	}

	@Test
	public void sayDefinitionSpeaksTheTranslationInIndonesian() throws InterruptedException {
		shadowOf(menuOfApple()).clickOnItem(1);
		assertEquals("apel", ShadowToast.getTextOfLatestToast());
		assertEquals("apel", shadowOf(engine("myTTSiD")).getLastSpokenText());
	}

	@Test
	public void copyPutsWordAndTranslationOnTheClipboard() throws InterruptedException {
		shadowOf(menuOfApple()).clickOnItem(2);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("apple : apel", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Text \"apple : apel\" copied to clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getDataGivesTheWordOfAnIdOrNothing() {
		assertEquals("apple", activity.getData(1L));
		// An id with no row gives an empty string rather than null.
		assertEquals("", activity.getData(999L));
	}

	@Test
	public void leavingShutsEnginesDownDetachesSearchAndClosesDatabase() {
		// The lifecycle calls must run in this order, as the controller would on a real exit.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(engine("myTTS")).isShutdown());
		assertTrue(shadowOf(engine("myTTSiD")).isShutdown());
		EditText search = activity.findViewById(R.id.inputSearch);
		assertFalse(shadowOf(search).getWatchers().contains(ReflectionHelpers.getField(activity, "filterListener")));
		assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(activity, "db")).isOpen());
	}
}
