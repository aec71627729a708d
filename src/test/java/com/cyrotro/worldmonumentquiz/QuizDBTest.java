/*
 * Checks QuizDB against the bundled database of four rows. The tests cover reading all rows or one
 * row by number, removing a row until the next open, and opening the installed file again through
 * QuizDBHelper at version 2. @After closes quizDB after every test, including failed ones.
 */
package com.cyrotro.worldmonumentquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizDBTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final QuizDB quizDB = new QuizDB(context);

	@After
	public void close() {
		quizDB.close();
	}

	@Test
	public void openServesTheBundledRowsInColumnOrder() {
		assertTrue(quizDB.open());
		// The bundled database holds four rows; the column constants index into the cursor, so
		// their order matters.
		assertEquals(4, quizDB.getNoOfEntries());

		Cursor all = quizDB.getAllRows();
		assertEquals(4, all.getCount());
		assertTrue(all.moveToFirst());
		assertEquals(1, all.getInt(QuizDB.COL_QUESTION_NO));
		assertEquals("Red Fort", all.getString(QuizDB.COL_OPTION1));
		assertEquals("Humayun's Tomb", all.getString(QuizDB.COL_OPTION4));
		assertEquals("Taj Mahal", all.getString(QuizDB.COL_ANSWER));
		assertEquals("taj_mahal.png", all.getString(QuizDB.COL_IMAGE));
		assertTrue(all.getString(QuizDB.COL_HINT).contains("Yamuna"));
		all.close();

		Cursor one = quizDB.getOneRow(3);
		assertTrue(one.moveToFirst());
		assertEquals(3, one.getInt(QuizDB.COL_QUESTION_NO));
		assertTrue(one.getString(QuizDB.COL_QUESTION).contains("Rome"));
		assertEquals("Colosseum", one.getString(QuizDB.COL_OPTION4));
		one.close();

		// An unknown question number gives an empty cursor rather than null.
		Cursor unknown = quizDB.getOneRow(99);
		assertEquals(0, unknown.getCount());
		unknown.close();
	}

	@Test
	public void removedRowIsGoneUntilTheNextOpen() {
		assertTrue(quizDB.open());
		quizDB.remove(2);
		assertEquals(3, quizDB.getNoOfEntries());
		Cursor removed = quizDB.getOneRow(2);
		assertEquals(0, removed.getCount());
		removed.close();

		// Calling open again on the same object counts all four rows once more, so a removal does
		// not survive a fresh open.
		assertTrue(quizDB.open());
		assertEquals(4, quizDB.getNoOfEntries());
	}

	@Test
	public void upgradeOverAnInstalledFileRestoresEveryRow() {
		assertTrue(quizDB.open());
		quizDB.close();

		// Same file name at version 2, after open has installed the file; the helper must still
		// find all four rows in the table.
		QuizDBHelper helper = new QuizDBHelper(context, "world_monuments_quiz.db", null, 2);
		SQLiteDatabase db = helper.openDataBase();
		assertEquals(4, DatabaseUtils.queryNumEntries(db, "world_monuments_quiz"));
		db.close();
		helper.close();
	}
}
