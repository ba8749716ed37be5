/*
 * Opens one SQLite database file per user name and owns four table objects that share it. Each
 * table gets a reference back to this helper and uses it to fetch a readable or writable database.
 * When the file is first created, onCreate builds every table's schema through a TableManager.
 * When DATABASE_VERSION differs from the stored version, onUpgrade passes that change to every
 * table the same way. The table fields are set at construction, before any database is opened, so
 * they are ready when SQLiteOpenHelper calls onCreate or onUpgrade.
 */
package com.torneto.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MplanetDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open; each table here drops
     * and recreates itself there, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 27;
    private UserInfoTable userInfoTable = new UserInfoTable(this);
    private MessageBoxTable messageBoxTable = new MessageBoxTable(this);
    private TermBindListTable termBindListTable = new TermBindListTable(this);
    private LocationAddressTable locationAddressTable = new LocationAddressTable(this);

    public MplanetDBOpenHelper(Context context,String userName) {
        // The file name comes from the user name, for example "alice" gives "alice.db"; each user
        // therefore gets a separate database.
        super(context,userName + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableManager tableManager = new TableManager(db);
        tableManager.createTable(userInfoTable);
        tableManager.createTable(messageBoxTable);
        tableManager.createTable(termBindListTable);
        tableManager.createTable(locationAddressTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old and new version numbers are passed to every table, but the tables shown ignore
        // them and always rebuild.
        TableManager tableManager = new TableManager(db);
        tableManager.upgradeTable(userInfoTable, oldVersion, newVersion);
        tableManager.upgradeTable(messageBoxTable, oldVersion, newVersion);
        tableManager.upgradeTable(termBindListTable, oldVersion, newVersion);
        tableManager.upgradeTable(locationAddressTable, oldVersion, newVersion);
    }

    public UserInfoTable getUserInfoTable() {
        return userInfoTable;
    }

    /**
     * onCreate and onUpgrade read these fields when they run, so a table swapped in by a setter
     * before the database is opened is the one whose schema gets built.
     */
    public void setUserInfoTable(UserInfoTable userInfoTable) {
        this.userInfoTable = userInfoTable;
    }

    public MessageBoxTable getMessageBoxTable() {
        return messageBoxTable;
    }

    public void setMessageBoxTable(MessageBoxTable messageBoxTable) {
        this.messageBoxTable = messageBoxTable;
    }

    public TermBindListTable getTermBindListTable() {
        return termBindListTable;
    }

    public void setTermBindListTable(TermBindListTable termBindListTable) {
        this.termBindListTable = termBindListTable;
    }

    public LocationAddressTable getLocationAddressTable() {
        return locationAddressTable;
    }

    public void setLocationAddressTable(LocationAddressTable locationAddressTable) {
        this.locationAddressTable = locationAddressTable;
    }
}
