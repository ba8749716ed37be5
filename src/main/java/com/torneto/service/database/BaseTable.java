/*
 * Contract for one table class: create or rebuild its schema on a given database, then insert,
 * delete, query and update rows on its own table, filtering on a single column and value.
 */
package com.torneto.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface BaseTable
{
    public void onCreate(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * The match value is a single string rather than an array, so one column and one value select
     * the rows.
     */
    public int delete(String whereClause, String whereArgs);

    public long insert(ContentValues values);

    /**
     * @param selectTarget 搜索的字段名
     * @param selectValue  搜索的字段值
     */
    public Cursor query(String selectTarget, String selectValue);

    public long update(ContentValues values, String selectTarget, String selectValue);
}
