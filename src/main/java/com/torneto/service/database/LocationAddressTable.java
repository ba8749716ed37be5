/*
 * Stores address records keyed by a path, each with a creation time and a user name, in one SQLite
 * table reached through MplanetDBOpenHelper. The generic BaseTable operations hand this table's
 * name to OpenHelperUtil. The entity-level methods convert AddressEntitiy objects to and from
 * ContentValues and cursor rows. Before each insert, the row with the smallest id is removed once
 * the count is above MAX_NUM. A schema upgrade drops the table and its rows, then recreates it.
 */
package com.torneto.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationAddressTable implements BaseTable
{
    //Table Name
    private final String LOCATIONADDRESSTABLE = "table_location_address";
    private final String CREATETIME = "createTime";
    private final String USERNAME = "userName";
    private final String ADDRESSPATH = "addressPath";
    private final String ADDRESSCONTENT = "addressContent";
    /**
     * Row limit checked before each insert, with a strict greater-than. At 100 rows no delete
     * happens and the count becomes 101; at 101 rows one delete and one insert keep it at 101.
     */
    private final Long MAX_NUM = 100L;

    private MplanetDBOpenHelper openHelper;

    public LocationAddressTable(MplanetDBOpenHelper openHelper)
    {
        this.openHelper = openHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The table name is written out here, so it has to stay equal to LOCATIONADDRESSTABLE,
        // which every other statement uses.
        String addressTable = "create TABLE if not exists " + "table_location_address(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                this.CREATETIME + " varchar(64)," +
                this.USERNAME + " varchar(64)," +
                this.ADDRESSPATH + " varchar(128)," +
                this.ADDRESSCONTENT + " varchar(128)" +
                ");";
        db.execSQL(addressTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every stored address is lost on any version change, whatever oldVersion and newVersion
        // are.
        db.execSQL("DROP TABLE IF EXISTS " + this.LOCATIONADDRESSTABLE);
        onCreate(db);
    }

    @Override
    public int delete(String whereClause, String whereArgs)
    {
        return OpenHelperUtil.delete(openHelper.getWritableDatabase(),
                this.LOCATIONADDRESSTABLE, whereClause, whereArgs);
    }

    @Override
    public long insert(ContentValues values)
    {
        return OpenHelperUtil.insert(openHelper.getWritableDatabase(),
                this.LOCATIONADDRESSTABLE, values);
    }

    @Override
    public Cursor query(String selectTarget, String selectValue)
    {
        return OpenHelperUtil.query(openHelper.getReadableDatabase(),
                this.LOCATIONADDRESSTABLE, selectTarget, selectValue);
    }

    @Override
    public long update(ContentValues values, String selectTarget, String selectValue)
    {
        return OpenHelperUtil.update(openHelper.getWritableDatabase(),
                this.LOCATIONADDRESSTABLE, values, selectTarget, selectValue);
    }

    /**
     * Returns -1 for a null entity; otherwise it returns the result from OpenHelperUtil.insert.
     * Any trimming happens before the new row is written.
     */
    public long insertRecorderAddress(AddressEntitiy addressEntity)
    {
        if (addressEntity == null) return -1;

        ContentValues values = new ContentValues();
        values = packetContentValue(addressEntity);
        // The count is read before the insert, so the new row is not part of it.
        Long cout = getCount();
        if (cout > MAX_NUM) deleteFirstData();
        return insert(values);
    }

    /**
     * Rewrites every row whose addressPath equals the entity's path. The createTime is reset to
     * now, because packetContentValue always stamps the current time.
     */
    public long updateAddressByPath(AddressEntitiy addressEntitiy)
    {
        if (addressEntitiy == null) return -1;
        ContentValues values = new ContentValues();
        values = packetContentValue(addressEntitiy);
        return this.update(values, this.ADDRESSPATH, addressEntitiy.getAddressPath());
    }

    /**
     * If several rows share the path, each loop pass overwrites the result, so the last row the
     * cursor yields wins. Returns null for an empty path or no match.
     */
    public AddressEntitiy queryRecorderAddressByPath(String path)
    {
        if (TextUtils.isEmpty(path)) return null;
        AddressEntitiy entitiy = null;
        Cursor cursor = query(this.ADDRESSPATH, path);
        if (cursor == null) return null;
        while (cursor.moveToNext())
        {
            entitiy = packetRecorderAddressFormCursor(cursor);
        }
        cursor.close();
        return entitiy;
    }

    /**
     * Every address stored for the path, oldest first; empty for an empty path or no match.
     */
    public List<AddressEntitiy> queryRecorderAddressListByPath(String path)
    {
        List<AddressEntitiy> list = new ArrayList<AddressEntitiy>();
        if (TextUtils.isEmpty(path)) return list;
        Cursor cursor = query(this.ADDRESSPATH, path);
        if (cursor == null) return list;
        while (cursor.moveToNext())
        {
            list.add(packetRecorderAddressFormCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the four stored columns of the current row by name; the id column is not copied. A
     * null cursor gives null.
     */
    protected AddressEntitiy packetRecorderAddressFormCursor(Cursor cursor)
    {
        AddressEntitiy temp = new AddressEntitiy();
        if (cursor != null)
        {
            int createTime = cursor.getColumnIndex(this.CREATETIME);
            int userName = cursor.getColumnIndex(this.USERNAME);
            int path = cursor.getColumnIndex(this.ADDRESSPATH);
            int content = cursor.getColumnIndex(this.ADDRESSCONTENT);
            temp.setCreateTime(cursor.getString(createTime));
            temp.setAccount(cursor.getString(userName));
            temp.setAddressPath(cursor.getString(path));
            temp.setAddressContent(cursor.getString(content));
        } else temp = null;
        return temp;
    }

    protected ContentValues packetContentValue(AddressEntitiy addressEntity)
    {
        ContentValues values = new ContentValues();
        // The entity's own creation time is ignored; the current epoch milliseconds are stored in
        // the varchar column instead.
        values.put(CREATETIME, System.currentTimeMillis());
        values.put(USERNAME, addressEntity.getAccount());
        values.put(ADDRESSPATH, addressEntity.getAddressPath());
        values.put(ADDRESSCONTENT, addressEntity.getAddressContent());

        return values;
    }

    private long getCount()
    {
        // Counts every row in the table, with no filter by user or path.
        Cursor cursor = openHelper.getReadableDatabase().rawQuery("select count(*)from " + LOCATIONADDRESSTABLE, null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    /**
     * With AUTOINCREMENT, SQLite never reuses or lowers ids, so the smallest id is the earliest
     * inserted row still present.
     */
    private void deleteFirstData()
    {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String sql = "delete from " + LOCATIONADDRESSTABLE + " where "
                + "id " + "in (select min(id) from " + LOCATIONADDRESSTABLE + ")";
        db.execSQL(sql);
    }
}
