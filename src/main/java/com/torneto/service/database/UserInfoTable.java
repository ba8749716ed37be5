/*
 * Persists UserData in table_userinfo using the same pattern as the other tables. Generic
 * BaseTable operations go through OpenHelperUtil, and two converters map records to ContentValues
 * and cursor rows back to records. Writes are upserts keyed by userName. Sex and the two
 * notification flags are stored as integers: they are encoded with Sex and CursorUtil on write and
 * decoded with the matching calls on read. Any version change drops the table and rebuilds it
 * empty.
 */
package com.torneto.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torneto.service.service.user.Sex;
import com.torneto.service.service.user.UserData;

public class UserInfoTable implements BaseTable{
	/**
	 * Provides the database for every call; it is the helper shared by all tables.
	 */
	private MplanetDBOpenHelper openHelper;
	public final String USERINFOTABLE = "table_userinfo";
	public final String USERNAME ="userName";
	public final String PASSOWRD ="password";
	public final String NICKNAME = "nickName";
	public final String GOLD = "gold";
	public final String SEX ="sex";
	public final String RECVPUSHMESSAGE ="recvPushMessage";
	public final String RECVLIVETELECASTINVITATION = "recvLiveTelecastInvitation";
	public final String THIRDPARTLOGINTYPE = "thirdpartlogintype";
	public final String THIRDPARTLOGINUID = "thirdpartloginuid";
	public final String JSON = "json";

	public UserInfoTable(MplanetDBOpenHelper openHelper){
		this.openHelper = openHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("create TABLE if not exists ");
		sqlString.append(USERINFOTABLE + "(");
		// userName has no UNIQUE constraint; one row per user is kept only by the lookup in
		// insertUserInfo.
		sqlString.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlString.append(USERNAME + " varchar(32),");
		sqlString.append(PASSOWRD + " varchar(32),");
		sqlString.append(NICKNAME + " varchar(32),");
		// gold is declared as varchar but written as a Long and read with getInt; SQLite converts
		// between the stored value and the requested type.
		sqlString.append(GOLD + " varchar(32),");
		sqlString.append(SEX + " INTEGER,");
		sqlString.append(RECVPUSHMESSAGE + " INTEGER,");
		sqlString.append(RECVLIVETELECASTINVITATION + " INTEGER,");
		sqlString.append(THIRDPARTLOGINTYPE + " INTEGER,");
		sqlString.append(THIRDPARTLOGINUID + " varchar(64),");
		// SQLite does not enforce varchar lengths, so longer json text is still stored.
		sqlString.append(JSON + " varchar(350));");
		db.execSQL(sqlString.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Old and new versions are ignored; the table is always rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + USERINFOTABLE);
		onCreate(db);
	}

	@Override
	public int delete(String whereClause, String whereArgs) {
		return OpenHelperUtil.delete(openHelper.getWritableDatabase(), USERINFOTABLE, whereClause, whereArgs);
	}

	@Override
	public long insert(ContentValues contentValues) {
		return OpenHelperUtil.insert(openHelper.getWritableDatabase(), USERINFOTABLE, contentValues);
	}

	@Override
	public Cursor query(String selectTarget, String selectValue) {
		return OpenHelperUtil.query(openHelper.getReadableDatabase(), USERINFOTABLE, selectTarget, selectValue);
	}

	@Override
	public long update(ContentValues contentValues, String selectTarget, String selectValue) {
		return OpenHelperUtil.update(openHelper.getWritableDatabase(), USERINFOTABLE, contentValues, selectTarget, selectValue);
	}

	/**
	 * Upserts by user name. It returns the new row id after an insert, the count of rows changed
	 * after an update, and -1 for null input. An empty user name never matches, so it always
	 * inserts.
	 */
	public long insertUserInfo(UserData userData){
		long resultRowId = -1;
		if(userData == null){

		}else {
			ContentValues contentValues = new ContentValues();
			contentValues = packetContentValue(userData);
			UserData userData1 = queryUserData(userData.getUserName());
			if(userData1 != null){
				resultRowId = updateUserInfo(userData);
			}else {
				resultRowId = insert(contentValues);
			}
		}
		return  resultRowId;
	}

	/**
	 * Overwrites every column of all rows whose userName matches and returns how many changed,
	 * which is 0 when the user is not stored.
	 */
	public long updateUserInfo(UserData userData){
		long resultRowId = -1;
		if(userData == null){

		}else {
			ContentValues contentValues = new ContentValues();
			contentValues = packetContentValue(userData);
			resultRowId = update(contentValues,USERNAME,userData.getUserName());
		}
		return  resultRowId;
	}

	public int deleteUserInfo(UserData userData){
		// Deletes by exact userName match and returns the count removed, or -1 if the database is
		// unavailable.
		return delete(USERNAME,userData.getUserName());
	}

	/**
	 * Returns null for an empty name or no match; with duplicate rows, the last one read wins.
	 */
	public UserData queryUserData(String username){
		UserData userData = null;
		if(TextUtils.isEmpty(username)){
		}else {
			Cursor cursor = query(USERNAME,username);
			if (cursor == null) {
			} else {
				while (cursor.moveToNext()) {
					userData = packetUserDataFormCursor(cursor);
				}
				cursor.close();
			}
		}

		return userData;
	}



	/**
	 * Decodes the cursor's current row; the caller must have positioned the cursor first. A null
	 * cursor yields null.
	 */
	protected UserData packetUserDataFormCursor(Cursor cursor){
		UserData temp = new UserData();
		if(cursor != null){
			int userName_key = cursor.getColumnIndex(USERNAME);
			int password_key = cursor.getColumnIndex(PASSOWRD);
			int nickname_key = cursor.getColumnIndex(NICKNAME);
			int gold_key = cursor.getColumnIndex(GOLD);
			int sex_key = cursor.getColumnIndex(SEX);
			int recvpush_key = cursor.getColumnIndex(RECVPUSHMESSAGE);
			int recvlivetelecast_key = cursor.getColumnIndex(RECVLIVETELECASTINVITATION);
			int thirdpartlogintype_key = cursor.getColumnIndex(THIRDPARTLOGINTYPE);
			int thirdpartloginuid_key = cursor.getColumnIndex(THIRDPARTLOGINUID);
			int json_key = cursor.getColumnIndex(JSON);
			temp.setUserName(cursor.getString(userName_key));
			temp.setPasswd(cursor.getString(password_key));
			temp.setNickname(cursor.getString(nickname_key));
			temp.setGoldNum(cursor.getInt(gold_key));
			// The integer is decoded with Sex.fromInt, the counterpart of the Sex.toInt used in
			// packetContentValue.
			temp.setSex(Sex.fromInt(cursor.getInt(sex_key)));
			temp.setRecvPushMessage(CursorUtil.parserIntToBoolean(cursor.getInt(recvpush_key)));
			temp.setRecvLiveTelecastInvitation(CursorUtil.parserIntToBoolean(cursor.getInt(recvlivetelecast_key)));
			temp.setThirdPartLoginType(cursor.getInt(thirdpartlogintype_key));
			temp.setThirdPartLoginUid(cursor.getString(thirdpartloginuid_key));
			temp.setJson(cursor.getString(json_key));
		}else{
			temp = null;
		}
		return  temp;
	}

	/**
	 * userData must be non-null. All columns are written, so an update replaces every stored
	 * field.
	 */
	protected ContentValues packetContentValue(UserData userData){
		ContentValues contentValue = new ContentValues();
		contentValue.put(USERNAME, userData.getUserName());
		contentValue.put(PASSOWRD, userData.getPasswd());
		contentValue.put(NICKNAME, userData.getNickname());
		// The gold count is boxed as a Long for ContentValues.
		contentValue.put(GOLD, Long.valueOf(userData.getGoldNum()));
		contentValue.put(SEX, Sex.toInt(userData.getSex()));
		contentValue.put(RECVPUSHMESSAGE, CursorUtil.parserBooleanToInt(userData.isRecvPushMessage()));
		contentValue.put(RECVLIVETELECASTINVITATION, CursorUtil.parserBooleanToInt(userData.isRecvLiveTelecastInvitation()));
		contentValue.put(THIRDPARTLOGINTYPE, userData.getThirdPartLoginType());
		contentValue.put(THIRDPARTLOGINUID, userData.getThirdPartLoginUid());
		contentValue.put(JSON, userData.getJson());
		return  contentValue;
	}
}
