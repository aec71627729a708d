/*
 * Wraps the quiz question table in a SQLite database that a helper restores from the app's assets.
 * open() must succeed before any query, because the database handle stays null until then, and
 * close() releases both the handle and the helper. Queries return cursors whose columns come in
 * the order given by the COL_ constants, so callers read fields by those indexes.
 */
package com.cyrotro.worldmonumentquiz;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class QuizDB {
	private QuizDBHelper quizHelper;
	private final Context context;
	private SQLiteDatabase quizDB;

	public static boolean LOGGING = false;

	private static final String QUIZ_DB_NAME = "world_monuments_quiz.db";
	private static final String QUIZ_TABLE_NAME = "world_monuments_quiz";
	private static final int DATABASE_VERSION = 1;

	private static final String KEY_QUESTION_NO = "slno";
	private static final String KEY_QUESTION = "question";
	private static final String KEY_OPTION1 = "option1";
	private static final String KEY_OPTION2 = "option2";
	private static final String KEY_OPTION3 = "option3";
	private static final String KEY_OPTION4 = "option4";
	private static final String KEY_ANSWER = "answer";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_HINT = "hint";

	/**
	 * These indexes match the order of the projections in getAllRows and getOneRow, so changing
	 * one order means changing the other.
	 */
	public static final int COL_QUESTION_NO = 0;
	public static final int COL_QUESTION = 1;
	public static final int COL_OPTION1 = 2;
	public static final int COL_OPTION2 = 3;
	public static final int COL_OPTION3 = 4;
	public static final int COL_OPTION4 = 5;
	public static final int COL_ANSWER = 6;
	public static final int COL_IMAGE = 7;
	public static final int COL_HINT = 8;

	public QuizDB(Context _context) {
		context = _context;
		quizHelper = new QuizDBHelper(context, QUIZ_DB_NAME, null, DATABASE_VERSION);
		if (LOGGING)
			Log.w("quiz", "QuizDatabaseHelper was instantiated");
	}

	/**
	 * open the database for reading and writing
	 * @throws SQLiteException
	 */
	public boolean open() throws SQLiteException {
		boolean retval = false;

		try {
			// A failure to copy the asset surfaces as an Error from the helper and is not caught
			// here; only a SQLException from opening gives false.
			quizDB = quizHelper.openDataBase();
			if (quizDB != null) {
				if (LOGGING)
					Log.v("quiz", "QuizDatabaseHelper:Successfully opened the database");
				retval = true;
			} else {
				if (LOGGING)
					Log.e("quiz", "QuizDatabaseHelper:Failed to open the database for reading");
			}
		} catch (SQLException sqle) {
			if (LOGGING)
				Log.e("quiz", "QuizDatabaseHelper:Failed to open the database for reading");
		}
		return retval;
	}

	public void close() {
		// The separate null checks let close() run even before open() or after open() returned
		// false.
		if (quizDB != null)
			quizDB.close();
		if (quizHelper != null)
			quizHelper.close();
		if (LOGGING)
			Log.w("quiz", "QuizDatabaseHelper:Database closed");
	}

	public void remove(int qNo) {
		// The int key is built into the where clause directly; if no row has that number, nothing
		// is deleted and the success branch is still logged.
		if (quizDB.delete(QUIZ_TABLE_NAME, KEY_QUESTION_NO + " = " + qNo, null) == -1) {
			if (LOGGING)
				Log.e("quiz", "Delete from database table " + QUIZ_TABLE_NAME + ":" + qNo + " failed.");
		} else if (LOGGING)
			Log.w("quiz", "Delete from database table " + QUIZ_TABLE_NAME + ":" + qNo + " was successful.");

	}

	/*
	 * Return a Cursor over the list of all Quiz questions
	 */
	public Cursor getAllRows() {
		// Returns every row with no filter or sort order; the caller owns the cursor and must
		// close it.
		return quizDB.query(QUIZ_TABLE_NAME, new String[] { KEY_QUESTION_NO, KEY_QUESTION, KEY_OPTION1, KEY_OPTION2,
				KEY_OPTION3, KEY_OPTION4, KEY_ANSWER, KEY_IMAGE, KEY_HINT }, null, null, null, null, null);
	}

	/**
	 * Return a Cursor for the given Question_No
	 * @param q_no
	 *            - query number
	 * @return - cursor of query
	 */
	public Cursor getOneRow(int q_no) {
		if (LOGGING)
			Log.w("quiz", "Querrying row " + q_no);

		// Matches the question number exactly, so the cursor is empty when no row has that number.
		return quizDB.query(QUIZ_TABLE_NAME, new String[] { KEY_QUESTION_NO, KEY_QUESTION, KEY_OPTION1,
				KEY_OPTION2, KEY_OPTION3, KEY_OPTION4, KEY_ANSWER, KEY_IMAGE, KEY_HINT }, KEY_QUESTION_NO + "=" + q_no,
				null, null, null, null);
	}

	public long getNoOfEntries() {
		long retval = 0;

		try {
			// A SQLException gives 0, the same result as an empty table.
			retval = DatabaseUtils.queryNumEntries(quizDB, QUIZ_TABLE_NAME);
			if (LOGGING)
				Log.v("quiz", "Table '" + QUIZ_TABLE_NAME + "' size: " + retval);
		} catch (SQLException e) {
			if (LOGGING)
				Log.e("quiz", "Get Size of the Table '" + QUIZ_TABLE_NAME + "failed...");
		}
		return retval;
	}

}
