/*
 * Persists two kinds of inbox messages, device events and system notices, in two SQLite tables,
 * and reads them back as one time-ordered list of Message objects. Writes and deletes go to the
 * table the method names, through OpenHelperUtil and the shared MplanetDBOpenHelper. Reads join
 * both tables with a UNION that tags each row with its source, so getMessage can rebuild the
 * matching subclass. Enum types and the isNew flag are turned into stored integers by the
 * to*Int/to*Type pairs and CursorUtil, and picture lists are stored as one comma-joined string.
 * The four BaseTable methods do no database work and return -1 or null; the overloads that take a
 * table name do the work.
 */
package com.torneto.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torneto.service.service.user.EventMessage;
import com.torneto.service.service.user.Message;
import com.torneto.service.service.user.SystemMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageBoxTable implements BaseTable
{
    private MplanetDBOpenHelper openHelper;

    //Table Name
    private final String EVENTMESSAGETABLE = "table_event_message";
    private final String SYSTEMMESSAGETABLE = "table_system_message";

    private final String ID = "id";
    private final String MESSAGETYPE = "messageType";
    /**
     * Tag values for the messageType column, which exists only in union query results and never in
     * a stored table; getMessage compares against them to pick the subclass.
     */
    private final String MESSAGETYPE_EVENT = "event";
    private final String MESSAGETYPE_SYSTEM = "system";
    private final String MESSAGETIME = "messageTime";
    private final String MESSAGEDESCRIPTION = "messageDescription";
    private final String EVENTTYPE = "eventType";
    private final String ISNEW = "isNew";
    private final String PICTURES = "pictures";
    private final String URL = "url";
    private final String SYSTEMTYPE = "systemType";

    /**
     * Separator used to join picture entries into one column. An entry that itself contains a
     * comma comes back as two entries.
     */
    private static final String PICTURE_SPLIT = ",";

    /**
     * Stored codes for SystemMessage.SystemType. toSystemInt and toSystemType must stay mirror
     * images, or saved rows read back as another type or as null.
     */
    private final int SYSTEM_OTHER = 10;
    private final int SYSTEM_GENERALIZE = 11;
    private final int SYSTEM_ADVERTISE = 12;

    /**
     * Stored codes for EventMessage.EventType. toEventType reads -1 and any unlisted code as
     * UNKNOWN.
     */
    private final int EVENT_VIBRATION = 1;       //震动(报警)
    private final int EVENT_LOW_BATTERY = 2;         //低电量
    private final int EVENT_LOW_FLOW = 3;        //低流量
    private final int EVENT_VIBRATION_IMAGE = 6;     //震动后拍照
    private final int EVENT_UNKNOWN = -1;

    public MessageBoxTable(MplanetDBOpenHelper openHelper)
    {
        this.openHelper = openHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Both tables use the same names for the time, description, isNew and pictures columns,
        // which lets the union queries line them up. A LONG column gets numeric affinity in
        // SQLite, so epoch milliseconds sort as numbers.
        String eventMessageTable = "create TABLE if not exists " + this.EVENTMESSAGETABLE +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                this.MESSAGETIME + " LONG," +
                this.MESSAGEDESCRIPTION + " varchar(64)," +
                this.EVENTTYPE + " INTEGER," +
                this.ISNEW + " INTEGER," +
                this.PICTURES + " TEXT" +
                ");";
        String systemMessageTable = "create TABLE if not exists " + this.SYSTEMMESSAGETABLE +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                this.MESSAGETIME + " LONG," +
                this.MESSAGEDESCRIPTION + " varchar(64)," +
                this.URL + " varchar(64)," +
                this.SYSTEMTYPE + " INTEGER," +
                this.ISNEW + " INTEGER," +
                this.PICTURES + " TEXT" +
                ");";
        db.execSQL(eventMessageTable);
        db.execSQL(systemMessageTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Both tables and all their messages are dropped on any version change before being
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS " + this.EVENTMESSAGETABLE);
        db.execSQL("DROP TABLE IF EXISTS " + this.SYSTEMMESSAGETABLE);
        onCreate(db);
    }

    @Override
    public int delete(String whereClause, String whereArgs)
    {
        //此处返回-1
        return -1;
    }

    @Override
    public long insert(ContentValues values)
    {
        //此处返回-1
        return -1;
    }

    @Override
    public Cursor query(String selectTarget, String selectValue)
    {
        //此处返回null
        return null;
    }

    @Override
    public long update(ContentValues values, String selectTarget, String selectValue)
    {
        //此处返回-1
        return -1;
    }

    /**
     * Unlike the BaseTable query, this overload takes the table name, so one instance serves both
     * message tables.
     */
    protected Cursor query(String table, String selectTarget, String selectValue)
    {
        return OpenHelperUtil.query(openHelper.getReadableDatabase(), table, selectTarget, selectValue);
    }

    protected long update(ContentValues values, String table, String selectTarget, String selectValue)
    {
        return OpenHelperUtil.update(openHelper.getWritableDatabase(), table, values, selectTarget, selectValue);
    }

    /**
     * 联合查询
     * 若maxValue未0，则不以最大时间值作为搜索范围。默认使用最大时间字段进行查询
     *
     * @param selectTarget
     * @param maxValue
     * @param maxNum
     */
    protected Cursor unionQuery(String selectTarget, long maxValue, int maxNum)
    {
        // Opens a readable database on each call. The returned cursor must be closed by whoever
        // reads it, as getMessage does.
        return unionQuery(openHelper.getReadableDatabase(), selectTarget, maxValue, maxNum);
    }

    /**
     * 联合查询全部事件消息和系统消息
     */
    protected Cursor unionQuery()
    {
        return unionQuery(openHelper.getReadableDatabase());
    }

    /**
     * Returns -1 for a null message; otherwise it returns the insert result. The message's own id
     * is not written, so the row receives a new AUTOINCREMENT id.
     */
    public long insertEventMessage(EventMessage message)
    {
        if (message == null) return -1;
        ContentValues values = new ContentValues();
        values = packetEventContentValue(message);
        return OpenHelperUtil.insert(openHelper.getWritableDatabase(), EVENTMESSAGETABLE, values);
    }

    public long insertSystemMessage(SystemMessage message)
    {
        if (message == null) return -1;
        ContentValues values = new ContentValues();
        values = packetSystemContentValue(message);
        return OpenHelperUtil.insert(openHelper.getWritableDatabase(), SYSTEMMESSAGETABLE, values);
    }

    /**
     * Deletes by the message's id, so the object must carry the id it was read with; an unmatched
     * id removes nothing.
     */
    public long deleteEventMessage(EventMessage message)
    {
        if (message == null) return -1;
        return OpenHelperUtil.delete(openHelper.getWritableDatabase(), EVENTMESSAGETABLE, ID, String.valueOf(message.getId()));
    }

    public long deleteSystemMessage(SystemMessage message)
    {
        if (message == null) return -1;
        return OpenHelperUtil.delete(openHelper.getWritableDatabase(), SYSTEMMESSAGETABLE, ID, String.valueOf(message.getId()));
    }

    /**
     * Looks the row up by id first and returns -1 if it is absent, so the update runs only on an
     * existing row. When the row exists, all written columns are replaced from the message.
     */
    public long updateEventMessage(EventMessage eventMessage)
    {
        if (eventMessage == null) return -1;

        EventMessage oldData = queryEventMessageByID(eventMessage.getId());
        if (oldData != null) return updateEventMessageByID(eventMessage);
        else return -1;
    }

    /**
     * getDate() must be non-null, because packetEventContentValue calls getTime on it.
     */
    protected long updateEventMessageByID(EventMessage eventMessage)
    {
        if (eventMessage == null) return -1;
        ContentValues values = new ContentValues();
        values = packetEventContentValue(eventMessage);
        return OpenHelperUtil.update(openHelper.getWritableDatabase(), EVENTMESSAGETABLE, values, ID, String.valueOf(eventMessage.getId()));
    }

    protected long updateSystemMessageByID(SystemMessage systemMessage)
    {
        if (systemMessage == null) return -1;
        ContentValues values = new ContentValues();
        values = packetSystemContentValue(systemMessage);
        return OpenHelperUtil.update(openHelper.getWritableDatabase(), SYSTEMMESSAGETABLE, values, ID, String.valueOf(systemMessage.getId()));
    }

    /**
     * id is the primary key, so at most one row matches. Returns null when none does.
     */
    protected EventMessage queryEventMessageByID(long id)
    {
        EventMessage userData = null;
        Cursor cursor = OpenHelperUtil.query(openHelper.getReadableDatabase(), EVENTMESSAGETABLE, ID, String.valueOf(id));
        if (cursor == null) return null;
        while (cursor.moveToNext())
        {
            userData = packetEventMessageFormCursor(cursor);
        }
        cursor.close();
        return userData;
    }

    protected SystemMessage querySystemMessageByID(long id)
    {
        SystemMessage userData = null;
        Cursor cursor = OpenHelperUtil.query(openHelper.getReadableDatabase(), SYSTEMMESSAGETABLE, ID, String.valueOf(id));
        if (cursor == null) return null;
        while (cursor.moveToNext())
        {
            userData = packetSystemMessageFormCursor(cursor);
        }
        cursor.close();
        return userData;
    }

    /**
     * Same existence check as updateEventMessage, applied to the system table.
     */
    public long updateSystemMessage(SystemMessage systemMessage)
    {
        if (systemMessage == null) return -1;

        SystemMessage oldData = querySystemMessageByID(systemMessage.getId());
        if (oldData != null) return updateSystemMessageByID(systemMessage);
        else return -1;
    }

    /**
     * 分页查询
     * 若maxValue为null，则不以最大时间值作为搜索范围，即从最新的时间开始查询
     * maxNum为每页显示的数量
     *
     * @param maxValue
     * @param maxNum
     */
    public List<Message> getMessage(Date maxValue, int maxNum)
    {
        // A null date leaves maxTime at 0, which unionQuery treats as no filter, so the newest
        // messages come first. A Date at epoch 0 behaves the same as null. For the next page, pass
        // the oldest date seen: the filter is strict less-than, so that date itself is excluded.
        List<Message> dataList = new ArrayList<Message>();
        long maxTime = 0;
        if (maxValue != null) maxTime = maxValue.getTime();
        Cursor cursor = unionQuery(MESSAGETIME, maxTime, maxNum);
        // Returns null, not an empty list, when the database is null or closed.
        if (cursor == null) return null;
        while (cursor.moveToNext())
        {
            // The tag from the union decides which column set is read from the row. A row matching
            // neither tag is skipped.
            String messageType = cursor.getString(cursor.getColumnIndex(MESSAGETYPE));
            if (TextUtils.equals(messageType, MESSAGETYPE_EVENT))
            {
                EventMessage data = new EventMessage();
                data = packetEventMessageFormCursor(cursor);
                dataList.add(data);
            } else if (TextUtils.equals(messageType, MESSAGETYPE_SYSTEM))
            {
                SystemMessage data = new SystemMessage();
                data = packetSystemMessageFormCursor(cursor);
                dataList.add(data);
            }
        }
        cursor.close();
        return dataList;
    }

    /**
     * 查询全部消息
     */
    public List<Message> getMessage()
    {
        // No ORDER BY is applied, so the list follows whatever row order SQLite yields for the
        // UNION, not message time.
        List<Message> dataList = new ArrayList<Message>();
        Cursor cursor = unionQuery();
        if (cursor == null) return null;
        while (cursor.moveToNext())
        {
            String messageType = cursor.getString(cursor.getColumnIndex(MESSAGETYPE));
            if (TextUtils.equals(messageType, MESSAGETYPE_EVENT))
            {
                EventMessage data = new EventMessage();
                data = packetEventMessageFormCursor(cursor);
                dataList.add(data);
            } else if (TextUtils.equals(messageType, MESSAGETYPE_SYSTEM))
            {
                SystemMessage data = new SystemMessage();
                data = packetSystemMessageFormCursor(cursor);
                dataList.add(data);
            }
        }
        cursor.close();
        return dataList;
    }

    /**
     * Reads columns by name, so it works both on event-table rows and on union rows, where event
     * columns keep their names.
     */
    protected EventMessage packetEventMessageFormCursor(Cursor cursor)
    {
        EventMessage temp = new EventMessage();
        if (cursor != null)
        {
            int id = cursor.getColumnIndex(ID);
            int messageTime = cursor.getColumnIndex(MESSAGETIME);
            int messageDescription = cursor.getColumnIndex(MESSAGEDESCRIPTION);
            int eventType = cursor.getColumnIndex(EVENTTYPE);
            int isNew = cursor.getColumnIndex(ISNEW);
            int picture = cursor.getColumnIndex(PICTURES);

            temp.setId(cursor.getInt(id));
            temp.setDate(new Date(cursor.getLong(messageTime)));
            temp.setDescription(cursor.getString(messageDescription));
            temp.setEventType(toEventType(cursor.getInt(eventType)));
            temp.setNew(CursorUtil.parserIntToBoolean(cursor.getInt(isNew)));
            temp.setPictures(toPictureList(cursor.getString(picture)));
        } else temp = null;
        return temp;
    }

    /**
     * The id is left out, so inserts get a fresh id and updates by id keep the row's id.
     */
    protected ContentValues packetEventContentValue(EventMessage eventMessage)
    {
        ContentValues values = new ContentValues();
        values.put(MESSAGETIME, eventMessage.getDate().getTime());
        values.put(MESSAGEDESCRIPTION, eventMessage.getDescription());
        values.put(ISNEW, CursorUtil.parserBooleanToInt(eventMessage.isNew()));
        values.put(EVENTTYPE, toEventInt(eventMessage.getEventType()));
        values.put(PICTURES, toPictureString(eventMessage.getPictures()));
        return values;
    }

    /**
     * Pictures are not read here, in step with packetSystemContentValue, which does not write
     * them.
     */
    protected SystemMessage packetSystemMessageFormCursor(Cursor cursor)
    {
        SystemMessage temp = new SystemMessage();
        if (cursor != null)
        {
            int id = cursor.getColumnIndex(ID);
            int messageTime = cursor.getColumnIndex(MESSAGETIME);
            int systemType = cursor.getColumnIndex(SYSTEMTYPE);
            int description = cursor.getColumnIndex(MESSAGEDESCRIPTION);
            int url = cursor.getColumnIndex(URL);
            int isNew = cursor.getColumnIndex(ISNEW);
            temp.setId(cursor.getInt(id));
            temp.setDate(new Date(cursor.getLong(messageTime)));
            temp.setDescription(cursor.getString(description));
            temp.setSystemType(toSystemType(cursor.getInt(systemType)));
            temp.setNew(CursorUtil.parserIntToBoolean(cursor.getInt(isNew)));
            temp.setUrl(cursor.getString(url));
        } else temp = null;
        return temp;
    }

    protected ContentValues packetSystemContentValue(SystemMessage systemEvent)
    {
        ContentValues values = new ContentValues();
        values.put(MESSAGETIME, systemEvent.getDate().getTime());
        values.put(MESSAGEDESCRIPTION, systemEvent.getDescription());
        values.put(SYSTEMTYPE, toSystemInt(systemEvent.getSystemType()));
        values.put(URL, systemEvent.getUrl());
        values.put(ISNEW, CursorUtil.parserBooleanToInt(systemEvent.isNew()));
        return values;
    }

    /**
     * A null type gives -1, which matches no system code, so toSystemType reads it back as null.
     */
    protected int toSystemInt(SystemMessage.SystemType systemType)
    {
        int tempType = -1;
        if (systemType == null) return tempType;
        switch (systemType)
        {
            case ADVERTISE:
                tempType = SYSTEM_ADVERTISE;
                break;
            case GENERALIZE:
                tempType = SYSTEM_GENERALIZE;
                break;
            case OTHER:
                tempType = SYSTEM_OTHER;
                break;
            default:
                break;
        }
        return tempType;
    }

    /**
     * Any code other than the three system codes, including -1, gives null rather than a default
     * type.
     */
    protected SystemMessage.SystemType toSystemType(int type)
    {
        SystemMessage.SystemType tempType = null;
        switch (type)
        {
            case SYSTEM_ADVERTISE:
                tempType = SystemMessage.SystemType.ADVERTISE;
                break;
            case SYSTEM_GENERALIZE:
                tempType = SystemMessage.SystemType.GENERALIZE;
                break;
            case SYSTEM_OTHER:
                tempType = SystemMessage.SystemType.OTHER;
                break;
            default:
                tempType = null;
                break;
        }
        return tempType;
    }

    /**
     * A null type gives -1. Any other value outside the four listed cases, UNKNOWN included, also
     * falls to -1, which toEventType reads back as UNKNOWN.
     */
    protected int toEventInt(EventMessage.EventType eventType)
    {
        int tempType = -1;
        if (eventType == null) return tempType;
        switch (eventType)
        {
            case VIBRATION:
                tempType = EVENT_VIBRATION;
                break;
            case LOW_BATTERY:
                tempType = EVENT_LOW_BATTERY;
                break;
            case LOW_FLOW:
                tempType = EVENT_LOW_FLOW;
                break;
            case VIBRATION_IMAGE:
                tempType = EVENT_VIBRATION_IMAGE;
                break;
            default:
                break;
        }
        return tempType;
    }

    /**
     * Each entry is followed by a comma, including the last: [a.jpg, b.jpg] becomes
     * "a.jpg,b.jpg,". A null or empty list stores null.
     */
    protected String toPictureString(List<String> list)
    {
        String picture = null;

        if (list == null || list.size() == 0) return picture;
        StringBuffer tempBuffer = new StringBuffer();

        for (String con : list)
        {
            tempBuffer.append(con).append(PICTURE_SPLIT);
        }
        picture = tempBuffer.toString();

        return picture;
    }

    /**
     * String.split drops trailing empty strings, so the final comma adds no entry: "a.jpg,b.jpg,"
     * gives [a.jpg, b.jpg]. Null or empty text gives an empty list, never null.
     */
    protected List<String> toPictureList(String pictures)
    {
        List<String> tempList = null;
        if (TextUtils.isEmpty(pictures))
        {
            tempList = new ArrayList<String>();
        } else
        {
            tempList = new ArrayList<String>();
            String[] tmp = pictures.split(PICTURE_SPLIT);
            for (String con : tmp)
            {
                tempList.add(con);
            }
        }
        return tempList;
    }

    /**
     * Codes with no case, such as 4 or 5, give UNKNOWN rather than null, unlike toSystemType.
     */
    protected EventMessage.EventType toEventType(int type)
    {
        EventMessage.EventType tempType = null;
        switch (type)
        {
            case EVENT_VIBRATION:
                tempType = EventMessage.EventType.VIBRATION;
                break;
            case EVENT_LOW_BATTERY:
                tempType = EventMessage.EventType.LOW_BATTERY;
                break;
            case EVENT_LOW_FLOW:
                tempType = EventMessage.EventType.LOW_FLOW;
                break;
            case EVENT_VIBRATION_IMAGE:
                tempType = EventMessage.EventType.VIBRATION_IMAGE;
                break;
            case EVENT_UNKNOWN:
                tempType = EventMessage.EventType.UNKNOWN;
                break;
            default:
                tempType = EventMessage.EventType.UNKNOWN;
                break;
        }
        return tempType;
    }

    /**
     * 联合查询
     * 若maxValue未0，则不以最大时间值作为搜索范围。默认使用最大时间字段进行查询
     *
     * @param selectTarget
     * @param maxValue
     * @param maxNum
     */
    protected Cursor unionQuery(SQLiteDatabase sqLiteDatabase, String selectTarget, long maxValue, int maxNum)
    {
        // Returns null when the database is null or closed, which getMessage passes on as a null
        // list.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return null;
        // selectTarget and maxValue are joined into the SQL text, and the same filter goes on both
        // selects, so selectTarget has to name a column present in both tables.
        String selectSQL = " where " + selectTarget + " < " + maxValue;
        // maxValue 0 drops the filter entirely, giving the first page of newest messages.
        if (maxValue == 0) selectSQL = "";
        // ORDER BY and LIMIT apply to the combined result: newest first, the newest maxNum rows
        // plus any other rows sharing the oldest time among them, so a page may exceed maxNum. The
        // type tag makes rows from the two tables differ, so UNION's duplicate removal never
        // merges an event row with a system row.
        String unionSQL =
                "select " + "\"" + MESSAGETYPE_EVENT + "\"" + " as " + MESSAGETYPE + " , " +
                        ID + " , " +
                        MESSAGETIME + " , " +
                        MESSAGEDESCRIPTION + " , " +
                        " 0 as " + URL + " , " +
                        EVENTTYPE + " , " +
                        " 0 as " + SYSTEMTYPE + " , " +
                        ISNEW + " , " +
                        PICTURES + " from " + EVENTMESSAGETABLE + selectSQL +
                        " union select " + "\"" + MESSAGETYPE_SYSTEM + "\"" + " as " + MESSAGETYPE + " , " +
                        ID + " , " +
                        MESSAGETIME + " , " +
                        MESSAGEDESCRIPTION + " , " +
                        URL + " , " +
                        " 0 as " + EVENTTYPE + " , " +
                        SYSTEMTYPE + " , " +
                        ISNEW + " , " +
                        PICTURES + " from " + SYSTEMMESSAGETABLE + selectSQL;
        // Each select fills the columns its table lacks with 0, so both sides have the same nine
        // columns. maxNum is bound as the LIMIT of the inner query, which yields the oldest time
        // among the newest maxNum rows; the outer query keeps every row at or after that time.
        // Example: times 50, 40, 40, 30 with maxNum 2 give a minimum of 40, so 50, 40, 40 are
        // returned. With maxNum 0, the minimum is NULL and no row is returned. A negative maxNum
        // means no limit in SQLite, so every row is returned.
        Cursor cursor = sqLiteDatabase.rawQuery(
                "select * from (" + unionSQL + ") where " + MESSAGETIME + " >= (select min(" + MESSAGETIME + ") from (" +
                        unionSQL + " order by " + MESSAGETIME + " desc " + " limit ?))" +
                        " order by " + MESSAGETIME + " desc ", new String[]{String.valueOf(maxNum)});
        return cursor;
    }


    /**
     * 联合查询全部事件消息和系统消息
     */
    protected Cursor unionQuery(SQLiteDatabase sqLiteDatabase)
    {
        // Same columns and tags as the paged query, but with no time filter, limit or ordering.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return null;
        Cursor cursor = sqLiteDatabase.rawQuery(
                "select " + "\"" + MESSAGETYPE_EVENT + "\"" + " as " + MESSAGETYPE + " , " +
                        ID + " , " +
                        MESSAGETIME + " , " +
                        MESSAGEDESCRIPTION + " , " +
                        " 0 as " + URL + " , " +
                        EVENTTYPE + " , " +
                        " 0 as " + SYSTEMTYPE + " , " +
                        ISNEW + " , " +
                        PICTURES + " from " + EVENTMESSAGETABLE +
                        " union select " + "\"" + MESSAGETYPE_SYSTEM + "\"" + " as " + MESSAGETYPE + " , " +
                        ID + " , " +
                        MESSAGETIME + " , " +
                        MESSAGEDESCRIPTION + " , " +
                        URL + " , " +
                        " 0 as " + EVENTTYPE + " , " +
                        SYSTEMTYPE + " , " +
                        ISNEW + " , " +
                        PICTURES + " from " + SYSTEMMESSAGETABLE, null);
        return cursor;
    }
}
