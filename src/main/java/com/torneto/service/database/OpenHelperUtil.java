/*
 * Static helpers wrap SQLiteDatabase calls and return a sentinel instead of touching a database
 * that is null or closed: -1 for writes and null for queries. Filtered operations accept one
 * column name and one value, which become a single "column = ?" condition with the value bound as
 * an argument. Inserts turn a database-level failure into an SQLException, so -1 comes back only
 * when the database could not be used.
 */
package com.torneto.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class OpenHelperUtil {

	public static int delete(SQLiteDatabase sqLiteDatabase, String table, String whereClause, String whereArgs) {
		int deleteNum = -1;
		if(sqLiteDatabase ==null){

		}else if(!sqLiteDatabase.isOpen()){

		}else{
			// whereClause is a column name, not a full clause; ("termName", "T1") becomes
			// "termName =?" bound to {"T1"}. The result is the number of rows removed.
			deleteNum = sqLiteDatabase.delete(table, whereClause + " =?", new String[] { whereArgs });
		}
		return deleteNum;
	}

	public static int deleteAll(SQLiteDatabase sqLiteDatabase,String tableName){
		int deleteNum = -1;
		if(sqLiteDatabase ==null){

		}else if(!sqLiteDatabase.isOpen()){

		}else{
			// A null where clause removes every row, and the count removed is returned.
			deleteNum = sqLiteDatabase.delete(tableName,null, null);
		}
		return deleteNum;
	}


	public static long insert(SQLiteDatabase sqLiteDatabase,String table,ContentValues contentValues){
		long    rowId = -1;
		if(sqLiteDatabase == null){

		}else if(!sqLiteDatabase.isOpen()){

		}else{
			// The "id" null-column hack lets an empty ContentValues still insert a row. A -1 from
			// the insert itself is rethrown, so callers with an open database get either a real
			// row id or an exception.
			rowId = sqLiteDatabase.insert(table, "id", contentValues);
			if (rowId == -1) {
				throw new SQLException("Failed to insert row into " + table);
			}
		}
		return rowId;
	}

	public static Cursor query(SQLiteDatabase sqLiteDatabase,String tableName,String selectTarget,String selectValue){
		Cursor mCursor = null;
		if(sqLiteDatabase == null){

		}else if(!sqLiteDatabase.isOpen()){

		}else {
			// A null or empty column name means no filter, and the whole table is returned. The
			// caller owns any returned cursor and must close it.
			if(TextUtils.isEmpty(selectTarget)){
				mCursor = sqLiteDatabase.rawQuery("select * from " + tableName,null);
			}else {
				// The table and column names are joined into the SQL text, and only the value is
				// bound.
				mCursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where " + selectTarget + " = ? ", new String[]{selectValue});
			}
		}
		return mCursor;
	}


	public static long update(SQLiteDatabase sqLiteDatabase,String tableName,ContentValues contentValues,String selectTarget,String selectVlaue){
		long numRow = -1;
		if(sqLiteDatabase == null){

		}else if(!sqLiteDatabase.isOpen()){

		}else{
			// Returns the number of rows changed, which is 0 when no row has that column value.
			numRow = sqLiteDatabase.update(tableName,contentValues,selectTarget +"=?",new String[]{selectVlaue});
		}
		return numRow;
	}

}
