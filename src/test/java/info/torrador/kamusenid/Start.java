package info.torrador.kamusenid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: it types the text given as -Dword into the
 * search box and prints each row that the list then shows. Run: mvn -q test -Dtest=Start -Dword=ap
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		CursorAdapter rows = type(activity, System.getProperty("word", ""));
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.textViewSubject)).getText() + " : "
					+ ((TextView) row.findViewById(R.id.textViewDetail)).getText());
		}
	}

	/** Types text into the search box and waits until the list's filter has swapped its rows in. */
	static CursorAdapter type(MainActivity activity, String text) throws InterruptedException {
		CursorAdapter rows = (CursorAdapter) ((ListView) activity.findViewById(R.id.listView1)).getAdapter();
		Object before = rows.getCursor();
		((EditText) activity.findViewById(R.id.inputSearch)).setText(text);
		for (int wait = 0; wait < 500 && rows.getCursor() == before; wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return rows;
	}
}
