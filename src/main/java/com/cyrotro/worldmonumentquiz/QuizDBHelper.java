package com.cyrotro.worldmonumentquiz;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The database ships as an asset and is copied over the app's database file rather than built with
 * SQL.
 */
public class QuizDBHelper extends SQLiteOpenHelper {

	// The name of the database
	private static final String QUIZ_DB_NAME = "world_monuments_quiz.db";
	private static final String QUIZ_TABLE_NAME = "world_monuments_quiz";
	/**
	 * This path and name must match the file SQLiteOpenHelper manages, so that the copy overwrites
	 * that same file.
	 */
	private final String QUIZ_DB_PATH;
	private String dbName;
	private int dbVersion;
	Context dbHelperContext;
	public static boolean LOGGING = false;

	public QuizDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		dbName = name;
		dbHelperContext = context;
		dbVersion = version;
		QUIZ_DB_PATH = context.getDatabasePath(QUIZ_DB_NAME).getParent() + "/";
	}

	/**
	 * Empty because the schema and rows come from the asset copy, not from SQL.
	 */
	@Override
	public void onCreate(SQLiteDatabase _db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		if (LOGGING)
			Log.w("quiz", "Upgrading from version" + _oldVersion + "to" + _newVersion
					+ ", which will destroy the old data");
		// Drops the table, then recopies the asset. This runs only after DATABASE_VERSION is
		// raised above an installed version.
		_db.execSQL("DROP TABLE IF EXISTS " + QUIZ_TABLE_NAME);
		onCreate(_db);
		try {
			copyDataBase();
			if (LOGGING)
				Log.w("quiz", "onUpgrade: Database table " + QUIZ_TABLE_NAME + " was created.");
		} catch (IOException e) {
			if (LOGGING)
				Log.e("quiz", "onUpgrade: Creating database failed.");
		}

	}

	/**
	 * getReadableDatabase() runs first so the databases directory and file exist before the copy
	 * writes to that path.
	 */
	public void createDataBase() throws IOException {
		/**
		 * Creates a empty database on the system and rewrites it with the database from the assets.
		 * */
		// By calling this method an empty database will be created into the default system path
		// of your application so we are going to be able to overwrite that database with our
		// database.
		this.getReadableDatabase();

		try {
			copyDataBase();

		} catch (IOException e) {
			// Copy failures surface as Error, which the IOException catch in openDataBase does not
			// intercept.
			throw new Error("Error copying database");
		}
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = QUIZ_DB_PATH + QUIZ_DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	/**
	 * 
	 * Copies your database from your local assets-folder to the just created empty database in the system folder,
	 * from where it can be accessed and handled. This is done by transfering bytestream.
	 * 
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = dbHelperContext.getAssets().open(QUIZ_DB_NAME);

		// Path to the just created empty db
		String outFileName = QUIZ_DB_PATH + QUIZ_DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns -1 at end of stream.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Every call overwrites the database file with the asset, then opens it for writing, so changes
	 * to the file last until the next open.
	 */
	public SQLiteDatabase openDataBase() throws SQLException {
		SQLiteDatabase db = null;
		// Open the database
		try {
			createDataBase();
			if (LOGGING)
				Log.w("quiz", "Database table " + QUIZ_TABLE_NAME + " was created.");
		} catch (IOException e) {
			if (LOGGING)
				Log.w("quiz", "Creating database failed.");
			return db;
		}

		String myPath = QUIZ_DB_PATH + QUIZ_DB_NAME;
		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		return db;
	}

}
