/*
 * Stores BindInfo records in table_term_bindlist, one column per BindInfo field. termName holds
 * the BindInfo user name and serves as the lookup key. The generic BaseTable operations pass this
 * table's name and a database from the shared helper to OpenHelperUtil. The higher-level methods
 * convert BindInfo to ContentValues with packetContentValue and back with
 * packetBindInfoFormCursor. Writes are upserts: a lookup by user name decides between update and
 * insert. Any schema version change drops and recreates the table, so the stored list does not
 * survive an upgrade.
 */
package com.torneto.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torneto.service.net.type.BindInfo;

import java.util.ArrayList;
import java.util.List;

public class TermBindListTable implements BaseTable{

    /**
     * Supplies the databases for every call; it is the same helper the other tables use, so they
     * all work on one database file.
     */
    private MplanetDBOpenHelper openHelper;
    /**
     * These column names are used in onCreate, packetContentValue and packetBindInfoFormCursor
     * alike. A name changed in one place and not the others breaks reads or writes for that
     * column.
     */
    private final String TERMBINDLISTTABLE = "table_term_bindlist";
    private final String TERMNAME = "termName";
    private final String WIFINAME = "wiFiName";
    private final String UID = "uid";
    private final String WORKSTATE ="workState";
    private final String IDNAME = "idName";
    private final String TERMTYPE ="termType";
    private final String MC_TYPE1 = "mcType1";
    private final String MC_TYPE2 = "mcType2";
    private final String MC_TYPE3 = "mcType3";
    private final String MC_MODULE = "mcModule";
    private final String MODULE = "module";
    private final String SERIAL = "serial";
    private final String VIDEO = "video";
    private final String MACHINESTATE ="machineState";
    private final String CARID = "car_id";
    private final String SN = "sn";
    private final String DEVICE_ID = "devices_id";
    private final String RAIL_ID = "rail_id";
    private final String MOTORCADE_ID ="motorcade_id";
    private final String MOTORCADE_NAME = "motorcade_name";
    private final String WANGING_SW = "warning_sw";
    private final String OWNER = "owner";
    private final String WORKED_HOUR = "worked_hour";
    private final String WORK_HOUR_TOTAL = "work_hour_total";

    public TermBindListTable(MplanetDBOpenHelper openHelper){
        this.openHelper = openHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sqlString = new StringBuilder();
        sqlString.append("create TABLE if not exists ");
        sqlString.append(TERMBINDLISTTABLE + "(");
        // termName has no UNIQUE constraint; one row per name is kept only by the
        // lookup-then-update logic in insertBindInfo and insertBindList.
        sqlString.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlString.append(TERMNAME + " varchar(32),");
        sqlString.append(WIFINAME + " varchar(32),");
        sqlString.append(UID + " varchar(32),");
        // workState and termType are stored as integers from byte fields; the rest are text.
        sqlString.append(WORKSTATE + " INTEGER,");
        sqlString.append(TERMTYPE + " INTEGER,");
        sqlString.append(IDNAME + " varchar(32),");
        sqlString.append(MC_TYPE1 + " varchar(32),");
        sqlString.append(MC_TYPE2 + " varchar(32),");
        sqlString.append(MC_TYPE3 + " varchar(32),");
        sqlString.append(MC_MODULE + " varchar(32),");
        sqlString.append(MODULE + " varchar(32),");
        sqlString.append(SERIAL + " varchar(32),");
        sqlString.append(VIDEO + " varchar(32),");
        sqlString.append(MACHINESTATE + " varchar(32),");
        sqlString.append(CARID + " varchar(32),");
        sqlString.append(SN + " varchar(32),");
        sqlString.append(DEVICE_ID + " varchar(32),");
        sqlString.append(RAIL_ID + " varchar(32),");
        sqlString.append(MOTORCADE_ID + " varchar(32),");
        sqlString.append(MOTORCADE_NAME + " varchar(32),");
        sqlString.append(OWNER + " varchar(32),");
        sqlString.append(WORKED_HOUR + " varchar(32),");
        sqlString.append(WORK_HOUR_TOTAL + " varchar(32),");
        sqlString.append(WANGING_SW + " varchar(32));");
        db.execSQL(sqlString.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are not consulted; every upgrade drops the table with all its rows
        // and rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TERMBINDLISTTABLE);
        onCreate(db);
    }

    @Override
    public int delete(String whereClause, String whereArgs) {
        // whereClause is a column name such as TERMNAME, matched for equality against whereArgs.
        return OpenHelperUtil.delete(openHelper.getWritableDatabase(), TERMBINDLISTTABLE, whereClause, whereArgs);
    }

    @Override
    public long insert(ContentValues contentValues) {
        return OpenHelperUtil.insert(openHelper.getWritableDatabase(), TERMBINDLISTTABLE, contentValues);
    }

    @Override
    public Cursor query(String selectTarget, String selectValue) {
        // A null or empty selectTarget returns all rows. The caller must close the cursor, which
        // is null if the database is unavailable.
        return OpenHelperUtil.query(openHelper.getReadableDatabase(), TERMBINDLISTTABLE, selectTarget, selectValue);
    }

    @Override
    public long update(ContentValues contentValues, String selectTarget, String selectValue) {
        return OpenHelperUtil.update(openHelper.getWritableDatabase(), TERMBINDLISTTABLE, contentValues, selectTarget, selectValue);
    }

    /**
     * Inserts or updates one record keyed by its user name. The result is a new row id after an
     * insert, but the count of rows changed after an update, and -1 for null input.
     */
    public long insertBindInfo(BindInfo bindInfo){

        long resultRowId = -1;
        if(bindInfo == null){

        }else{
            ContentValues contentValues = new ContentValues();
            contentValues = packetContentValue(bindInfo);
            // An empty or null user name makes the lookup return null, so such a record is always
            // inserted as a new row.
            BindInfo bindInfo1 = queryBindInfo(bindInfo.getUserName());
            if(bindInfo1 != null){
                resultRowId = updateBindInfoByTermName(bindInfo);
            }else {
                // The insert throws SQLException rather than returning -1 if the row cannot be
                // written.
                resultRowId = insert(contentValues);
            }
        }

        return resultRowId;
    }


    /**
     * Upserts each element in turn with no combined result; a null or empty list does nothing.
     */
    public void insertBindList(List<BindInfo> bindInfoList){
        if(bindInfoList == null || bindInfoList.size() == 0){

        }else {
            for (BindInfo bindInfo: bindInfoList){
                BindInfo bindInfoTemp = queryBindInfo(bindInfo.getUserName());
                ContentValues contentValues = new ContentValues();
                contentValues = packetContentValue(bindInfo);
                if(bindInfoTemp == null){
                    insert(contentValues);
                }else {
                    // A stored non-empty idName wins over the incoming one and is written back
                    // into the caller's object. For example, stored "A" and incoming "B" leave "A"
                    // in both the row and the BindInfo. An empty stored idName lets the incoming
                    // value through.
                    if(!TextUtils.isEmpty(bindInfoTemp.getIdName())){
                        bindInfo.setIdName(bindInfoTemp.getIdName());
                    }
                    updateBindInfoByTermName(bindInfo);
                }
            }
        }

    }

    /**
     * Rewrites every column of every row whose termName equals the user name and returns how many
     * rows changed.
     */
    private long updateBindInfoByTermName(BindInfo bindInfo){

        long resultRowId = -1;
        if(bindInfo == null){

        }else{
            ContentValues contentValues = new ContentValues();
            contentValues = packetContentValue(bindInfo);
            resultRowId = update(contentValues,TERMNAME,bindInfo.getUserName());
        }

        return  resultRowId;
    }

    public int deleteBindInfo(BindInfo bindInfo){
        // Removes all rows whose termName equals the record's user name; the result is the count
        // removed, or -1 if the database is unavailable.
        return delete(TERMNAME,bindInfo.getUserName());
    }


    public void deleteAllBindList(){
        // The count removed is discarded.
        OpenHelperUtil.deleteAll(openHelper.getWritableDatabase(),TERMBINDLISTTABLE);
    }

    /**
     * Returns null, not an empty list, when no cursor is available, and an empty list when the
     * table has no rows. The query has no ORDER BY, so the row order is whatever SQLite returns.
     */
    public List<BindInfo> queryBindList(){
        List<BindInfo> bindInfoList = new ArrayList<BindInfo>();
        Cursor cursor = query(null,null);
        if(cursor == null){
            bindInfoList = null;
        }else {

            while (cursor.moveToNext()) {
                BindInfo  bindInfo = packetBindInfoFormCursor(cursor);
                bindInfoList.add(bindInfo);
            }
            cursor.close();
        }

        return bindInfoList;
    }

    /**
     * Returns null for an empty name or no match. If several rows share the name, the loop
     * overwrites earlier matches, so the last row read is returned.
     */
    public BindInfo queryBindInfo(String username){
        BindInfo bindInfo = null;
        if(TextUtils.isEmpty(username)){
        }else {
            Cursor cursor = query(TERMNAME,username);
            if (cursor == null) {
            } else {
                while (cursor.moveToNext()) {
                    bindInfo = packetBindInfoFormCursor(cursor);
                }
                cursor.close();
            }
        }
        return bindInfo;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor to a valid row.
     * Indexes come from getColumnIndex on each name; the queries here use "select *", so every
     * column is present.
     */
    protected BindInfo packetBindInfoFormCursor(Cursor cursor){
        BindInfo temp = new BindInfo();
        if(cursor != null){
            int userName_key = cursor.getColumnIndex(TERMNAME);
            int wifiname_key = cursor.getColumnIndex(WIFINAME);
            int uid_key = cursor.getColumnIndex(UID);
            int workstate_key = cursor.getColumnIndex(WORKSTATE);
            int termtype_key = cursor.getColumnIndex(TERMTYPE);
            int idname_key = cursor.getColumnIndex(IDNAME);
            int mc_type1_key = cursor.getColumnIndex(MC_TYPE1);
            int mc_type2_key = cursor.getColumnIndex(MC_TYPE2);
            int mc_type3_key = cursor.getColumnIndex(MC_TYPE3);
            int mc_module_key = cursor.getColumnIndex(MC_MODULE);
            int module_key = cursor.getColumnIndex(MODULE);
            int serial_key = cursor.getColumnIndex(SERIAL);
            int video_key = cursor.getColumnIndex(VIDEO);
            int machine_state_key = cursor.getColumnIndex(MACHINESTATE);
            int car_key = cursor.getColumnIndex(CARID);
            int sn_key = cursor.getColumnIndex(SN);
            int devices_id_key = cursor.getColumnIndex(DEVICE_ID);
            int rail_id_key = cursor.getColumnIndex(RAIL_ID);
            int motorcade_id_key = cursor.getColumnIndex(MOTORCADE_ID);
            int motorcade_name_key = cursor.getColumnIndex(MOTORCADE_NAME);
            int warning_sw_key = cursor.getColumnIndex(WANGING_SW);
            int owner_key = cursor.getColumnIndex(OWNER);
            int worked_hour_key = cursor.getColumnIndex(WORKED_HOUR);
            int work_hour_total_key = cursor.getColumnIndex(WORK_HOUR_TOTAL);
            temp.setUserName(cursor.getString(userName_key));
            temp.setWifiName(cursor.getString(wifiname_key));
            temp.setUid(cursor.getString(uid_key));
            // The values were written from bytes, so narrowing back to byte restores them; for
            // example, a stored -1 reads back as -1.
            temp.setWorkState((byte)cursor.getInt(workstate_key));
            temp.setTermType((byte)cursor.getInt(termtype_key));
            temp.setIdName(cursor.getString(idname_key));
            temp.setMc_type1(cursor.getString(mc_type1_key));
            temp.setMc_type2(cursor.getString(mc_type2_key));
            temp.setMc_type3(cursor.getString(mc_type3_key));
            temp.setMc_module(cursor.getString(mc_module_key));
            temp.setModule(cursor.getString(module_key));
            temp.setSerial(cursor.getString(serial_key));
            temp.setVideo(cursor.getString(video_key));
            temp.setMachine_state(cursor.getString(machine_state_key));
            temp.setCar_id(cursor.getString(car_key));
            temp.setSn(cursor.getString(sn_key));
            temp.setDevices_id(cursor.getString(devices_id_key));
            temp.setRail_id(cursor.getString(rail_id_key));
            temp.setMotorcade_id(cursor.getString(motorcade_id_key));
            temp.setMotorcade_name(cursor.getString(motorcade_name_key));
            temp.setWarning_sw(cursor.getString(warning_sw_key));
            temp.setOwner(cursor.getString(owner_key));
            temp.setWorked_hour(cursor.getString(worked_hour_key));
            temp.setWork_hour_total(cursor.getString(work_hour_total_key));
        }else{
            temp = null;
        }
        return  temp;
    }

    /**
     * bindInfo must be non-null. Every column except id is filled, so an update overwrites all
     * stored fields, including with nulls.
     */
    protected ContentValues packetContentValue(BindInfo bindInfo){
        ContentValues contentValue = new ContentValues();
        contentValue.put(TERMNAME, bindInfo.getUserName());
        contentValue.put(WIFINAME, bindInfo.getWifiName());
        contentValue.put(UID, bindInfo.getUid());
        // The byte fields are boxed as Byte, which ContentValues stores as an integer.
        contentValue.put(WORKSTATE, Byte.valueOf(bindInfo.getWorkState()));
        contentValue.put(TERMTYPE, Byte.valueOf(bindInfo.getTermType()));
        contentValue.put(IDNAME, bindInfo.getIdName());
        contentValue.put(MC_TYPE1, bindInfo.getMc_type1());
        contentValue.put(MC_TYPE2, bindInfo.getMc_type2());
        contentValue.put(MC_TYPE3, bindInfo.getMc_type3());
        contentValue.put(MC_MODULE, bindInfo.getMc_module());
        contentValue.put(MODULE, bindInfo.getModule());
        contentValue.put(SERIAL, bindInfo.getSerial());
        contentValue.put(VIDEO, bindInfo.getVideo());
        contentValue.put(MACHINESTATE, bindInfo.getMachine_state());
        contentValue.put(CARID, bindInfo.getCar_id());
        contentValue.put(SN, bindInfo.getSn());
        contentValue.put(DEVICE_ID, bindInfo.getDevices_id());
        contentValue.put(RAIL_ID, bindInfo.getRail_id());
        contentValue.put(MOTORCADE_ID, bindInfo.getMotorcade_id());
        contentValue.put(MOTORCADE_NAME, bindInfo.getMotorcade_name());
        contentValue.put(OWNER, bindInfo.getOwner());
        contentValue.put(WANGING_SW, bindInfo.getWarning_sw());
        contentValue.put(WORKED_HOUR, bindInfo.getWorked_hour());
        contentValue.put(WORK_HOUR_TOTAL, bindInfo.getWork_hour_total());
        return  contentValue;
    }
}
