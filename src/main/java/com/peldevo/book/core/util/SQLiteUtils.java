package com.peldevo.book.core.util;

import android.database.sqlite.SQLiteStatement;

public class SQLiteUtils {

	/**
	 * bindString does not accept null, so a null value is bound as NULL.
	 */
	public static void bindString(SQLiteStatement statement, int index, String value) {
		if (value != null) {
			statement.bindString(index, value);
		} else {
			statement.bindNull(index);
		}
	}
}
