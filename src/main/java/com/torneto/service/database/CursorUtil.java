/*
 * Stores booleans inverted: true is stored as 0 and false as 1, and only 0 reads back as true.
 */
package com.torneto.service.database;

public class CursorUtil
{
    public static boolean parserIntToBoolean(int isRecv)
    {
        return isRecv == 0;
    }

    public static int parserBooleanToInt(boolean isRecv)
    {
        return isRecv ? 0 : 1;
    }
}
