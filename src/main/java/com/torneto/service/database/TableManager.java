/*
 * Holds one database handle and forwards schema creation and upgrade calls to each BaseTable it is
 * given, skipping null tables.
 */
package com.torneto.service.database;

import android.database.sqlite.SQLiteDatabase;

public class TableManager {
	private SQLiteDatabase sqLiteDatabase;

	public TableManager(SQLiteDatabase db) {
		this.sqLiteDatabase = db;
	}

	public void createTable(BaseTable baseTable) {
		if (baseTable != null)
			baseTable.onCreate(sqLiteDatabase);
	}

	public void upgradeTable(BaseTable baseTable, int oldVersion, int newVersion) {
		if (baseTable != null)
			baseTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
	}
}
