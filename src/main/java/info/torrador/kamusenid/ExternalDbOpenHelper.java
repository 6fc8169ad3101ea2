package info.torrador.kamusenid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Opens a database that ships in the app's assets: the first start copies the file into the
// app's database folder, later starts open that copy.
public class ExternalDbOpenHelper {
	private final Context context;
	private final String dbName;

	public ExternalDbOpenHelper(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	public SQLiteDatabase openDataBase() {
		File dbFile = context.getDatabasePath(dbName);
		if (!dbFile.exists()) {
			copyDataBase(dbFile);
		}
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private void copyDataBase(File dbFile) {
		dbFile.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(dbName);
				OutputStream out = new FileOutputStream(dbFile)) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			dbFile.delete();
			throw new SQLiteException("Could not copy database " + dbName + " from assets", e);
		}
	}
}
