/*
 * An English–Indonesian dictionary screen that lists entries whose English word starts with the
 * typed text and lets the user hear or copy any entry. Text typed in the search field goes through
 * a TextWatcher to the adapter's filter, which calls filterData for a new cursor. Tapping a row
 * opens a context menu; the chosen item reads the row's two text views and sends the text to one
 * of two TextToSpeech engines or to the clipboard. The database, both speech engines and the text
 * listener are created in onCreate and released in onDestroy, and a loaded interstitial ad is
 * shown whenever the screen stops.
 */
package info.torrador.kamusenid;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class MainActivity extends Activity implements OnInitListener {
	private static final String TAG = "KAMUS";
	private static String TABLE_NAME = "kamus";
	private SQLiteDatabase db; // for database source
	private static final String DB_NAME = "kamus_en_id.db"; // database
															// file

	private static final String KEY_ID = "_id"; // unique ID
	/**
	 * Column matched by prefix and used for sorting; KEY_DETAIL holds its translation, and both
	 * are bound to the row views.
	 */
	private static final String KEY_SUBJECT = "word_en"; // the substantives,
															// word
	private static final String KEY_DETAIL = "word_my"; // word translations

	private ListView mListView; // for holding list view

	/**
	 * These ids must stay distinct because onContextItemSelected tells the menu items apart only
	 * by them.
	 */
	private static final int POP_MENU_SAY_SUBJECT = 1;
	private static final int POP_MENU_SAY_DETAIL = 2;
	private static final int POP_MENU_COPY = 3;

	private static final String VOICE_EN = "en";
	private static final String VOICE_ID = "id";

	private TextToSpeech myTTS;
	private TextToSpeech myTTSiD;
	private ToggleButton toggleButton;
	private SimpleCursorAdapter dataAdapter; // adapter for listview in main
												// layout
	private EditText inputSearch = null;
	/**
	 * Set only when the search field already has text, so on first display the cursor is normally
	 * null and the list stays empty until the filter supplies a cursor.
	 */
	private Cursor dic_cursor; // for cursor while searching
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Ad Banner
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.full_ad_unit_id));

		// Create ad request.
		AdRequest adRequestFull = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequestFull);

		// find listview in main_layout
		mListView = findViewById(R.id.listView1);

		// find views to be worked on
		inputSearch = findViewById(R.id.inputSearch);

		// add text-changed notifier to inputSearch text field
		inputSearch.addTextChangedListener(filterListener);

		// open database helper
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
		// to open database, call open query
		db = dbOpenHelper.openDataBase();

		// Only an exact LANG_AVAILABLE result sets the "in" locale; any other result leaves the
		// engine on its default language. The start-up toasts come only from this engine.
		myTTSiD = new TextToSpeech(this, new OnInitListener() {

			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					Locale loc = new Locale("in"); // prepare indonesian language

					if (myTTSiD.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE) {
						myTTSiD.setLanguage(loc);
					}
					showMsg("Text To Speech engine running...");

				} else if (status == TextToSpeech.ERROR) {
					showMsg("Sorry! Text To Speech engine failed to initialize...");
				}
			}
		});

		// The English engine sets its locale without an availability check, and a failed start
		// shows no message.
		myTTS = new TextToSpeech(this, new OnInitListener() {

			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					Locale loc = new Locale("en"); // prepare english language

					myTTS.setLanguage(loc);
				}
			}
		});

		// Must run after the database is opened and inputSearch is found, since displayListView
		// reads both.
		displayListView();
	}

	// load initial data to listview
	private void displayListView() {

		if (inputSearch.getText().length() > 0) { // look if there is string to search
			String sql_query = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_SUBJECT + " LIKE ? "
					+ "ORDER BY " + KEY_SUBJECT + " ASC";
			// The typed text is bound as a parameter with "%" appended, so "ca" becomes "ca%" and
			// matches "cat" or "cable"; quotes in the input cannot alter the SQL.
			dic_cursor = db.rawQuery(sql_query, new String[] { inputSearch.getText() + "%" }); // query the table by word
														// table
		}

		// The adapter needs an _id column in its cursor, which SELECT * supplies through KEY_ID.
		dataAdapter = new SimpleCursorAdapter(this, 
				R.layout.listview_item, 
				dic_cursor, 
				new String[] { KEY_SUBJECT, KEY_DETAIL },
				new int[] { R.id.textViewSubject, R.id.textViewDetail }, 
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		mListView.setAdapter(dataAdapter);
		mListView.setTextFilterEnabled(true); // enable text filtering on the list

		registerForContextMenu(mListView); // listview holding context menu

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// a plain tap opens the context menu as well
				v.setLongClickable(false);
				v.showContextMenu();
			}
		});

		// while interactive filter is on, then relay to this filter method
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			public Cursor runQuery(CharSequence constraint) {
				// The returned cursor becomes the adapter's cursor. An empty search string gives
				// the pattern "%", which returns every row.
				return filterData(constraint.toString());
			}
		});
	}

	// filtering data
	public Cursor filterData(String letters) {
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_SUBJECT + " LIKE ?"
				+ " ORDER BY " + KEY_SUBJECT;
		return db.rawQuery(selectQuery, new String[] { letters + "%" });
	}

	// showing 'get name' query
	public String getData(Long id) {
		String name = "";
		// The id is placed straight into the SQL; a null id yields "_id= null", which matches no
		// row, so the method returns "".
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ID + "= " + id + " LIMIT 1";
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			name = c.getString(c.getColumnIndex(KEY_SUBJECT));
		}
		c.close();
		return name;
	}

	// for context menu on list view item
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because the context menu was registered on the ListView, which supplies
		// adapter menu info.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		TextView key_subject_vw = info.targetView.findViewById(R.id.textViewSubject);

		menu.setHeaderTitle("Word:" + key_subject_vw.getText().toString());
		menu.add(Menu.NONE, POP_MENU_SAY_SUBJECT, Menu.NONE, "Say key word");
		menu.add(Menu.NONE, POP_MENU_SAY_DETAIL, Menu.NONE, "Say definition");
		menu.add(Menu.NONE, POP_MENU_COPY, Menu.NONE, "Copy");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Text is read from the row's views, so the actions use exactly what the list shows rather
		// than a fresh database read.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		TextView key_subject_vw = info.targetView.findViewById(R.id.textViewSubject);
		int clicked_action = item.getItemId();
		String clickedText = key_subject_vw.getText().toString();
		
		TextView key_detail_vw = info.targetView.findViewById(R.id.textViewDetail);
		String clickedTextDetail = key_detail_vw.getText().toString();

		// Any exception from speaking or copying is caught and ignored, and the method still
		// returns true to mark the selection as handled.
		try {
			switch (clicked_action) {

			case POP_MENU_SAY_SUBJECT:
				showMsg(clickedText);
				speaking(clickedText, VOICE_EN);
				break;

			case POP_MENU_SAY_DETAIL:
				showMsg(clickedTextDetail);
				speaking(clickedTextDetail, VOICE_ID);
				break;

			case POP_MENU_COPY:
				// A subject "A" with detail "B" is copied as "A : B".
				copyText(clickedText + " : " + clickedTextDetail);
				break;

			default:
				showMsg(clickedText);
			}
		} catch (Exception e) {
		}

		return true;
	}

	// text to speech module
	private void speaking(String myText, String voice) {
		// Both engines are stopped first so two voices never overlap; QUEUE_FLUSH then drops
		// anything still queued on the chosen engine. Any voice other than VOICE_EN goes to the
		// Indonesian engine.
		stopOngoingSpeech();
		if (voice.equals(VOICE_EN)) {
			myTTS.speak(myText, TextToSpeech.QUEUE_FLUSH, null);
		} else {
			myTTSiD.speak(myText, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Left empty because each engine is given its own init listener in onCreate.
	 */
	@Override
	public void onInit(int initStatus) {

	}

	// text copy module
	public void copyText(String txt) {
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("kamus_en_copy", txt);
			clipboard.setPrimaryClip(clip);
			showMsg("Text \"" + txt + "\" copied to clipboard");
		} catch (Exception e) {
			// Any failure while getting the clipboard or setting the clip ends here.
			showMsg("Failed to copy text to clipboard");
		}
	}

	// Toast module
	public void showMsg(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		shutdownSpeech();
		// The listener is removed before the database closes, so a later text change cannot start
		// a query on the closed database.
		inputSearch.removeTextChangedListener(filterListener); // detach text-changed listener when window closing

		// close database
		db.close();

		// ad
		displayInterstitial();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Runs on every stop, so the ad can appear each time the screen goes to the background,
		// provided one has finished loading.
		displayInterstitial();
	}

	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	// handler of text-changed notifier to inputSearch text field
	private TextWatcher filterListener = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// The adapter's Filter runs the query through the FilterQueryProvider off the UI
			// thread and swaps in the result when it finishes.
			dataAdapter.getFilter().filter(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do nothing
		}

	};

	private void stopOngoingSpeech() {
		// Null checks cover calls made before an engine exists; an engine that is not speaking is
		// left alone.
		if (myTTS != null && myTTS.isSpeaking()) {
			myTTS.stop();
		}
		if (myTTSiD != null && myTTSiD.isSpeaking()) {
			myTTSiD.stop();
		}
	}

	/**
	 * The English engine is stopped before shutdown, while the Indonesian engine is shut down
	 * directly; after this neither engine can speak.
	 */
	private void shutdownSpeech() {
		if (myTTS != null) {
			myTTS.stop();
			myTTS.shutdown();
		}
		if (myTTSiD != null) {
			myTTSiD.shutdown();
		}
	}

}
