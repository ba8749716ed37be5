/*
 * Reads a phone number for a contact from the system contacts provider, given a cursor positioned
 * on a contact row.
 */
package com.torneto.service.database;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.torneto.service.SDKInitializer;

public class DBUtil
{
    public static String getContactPhone(Cursor cursor)
    {
        /** 取得电话号码(可能存在多个号码) */
        String phoneNumber = "";
        // A HAS_PHONE_NUMBER value of 0 skips the lookup, and the result stays the empty string.
        int phoneNum = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
        if (phoneNum > 0)
        {
            // The incoming row's _id becomes the CONTACT_ID filter below, so the cursor has to be
            // on a contact row.
            int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            String contactId = cursor.getString(idIndex);
            // Uses the application context held by SDKInitializer; the contact id is joined
            // straight into the selection text.
            Cursor phones = SDKInitializer.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phones.moveToFirst())
            {
                // Each pass overwrites phoneNumber, so a contact with several numbers yields only
                // the number on the last row.
                while (!phones.isAfterLast())
                {
                    int typeIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phoneNumber = phones.getString(typeIndex);
                    phones.moveToNext();
                }
            }
            if (!phones.isClosed())
            {
                phones.close();
            }
        }
        return phoneNumber;
    }
}
