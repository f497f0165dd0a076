/*
 * Reads phone numbers from the contacts provider into ManagerBean objects and strips dashes and
 * spaces from each number. getPhoneManager walks every phone row on the device, while
 * getManagerFromUri resolves one picked contact's URI to its name and all its numbers;
 * applyPermission only runs a throwaway query. Reading requires READ_CONTACTS.
 */
package com.renvibex.ken_util.info;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.renvibex.ken_util.bean.ManagerBean;

import java.util.ArrayList;
import java.util.List;

public class ManagerUtil {

    /**
     * A query on the phone table is enough to hit the provider's READ_CONTACTS check; without the
     * permission the resolver throws SecurityException, and the cursor is closed unread.
     */
    public static void applyPermission(Context context){
        Cursor mCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        mCursor.close();
    }

    /**
     * need permission：<uses-permission android:name="android.permission.READ_CONTACTS" />
     *
     * @return
     */
    public static List<ManagerBean> getPhoneManager(Context context){
        List<ManagerBean> managerBeanList = new ArrayList<>();

        Cursor mCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        // Beans are made per phone row, not per contact: a contact with two numbers yields two
        // beans that share one name.
        while (mCursor.moveToNext()) {
            //创建联系人
            ManagerBean managerBean = new ManagerBean();

            //1.获取联系人名称
            String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            managerBean.setName(name);

            //2.获取联系人号码
            String phoneNumber = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // A row with a null number is skipped, as in getManagerFromUri.
            if (phoneNumber == null) {
                continue;
            }
            phoneNumber = phoneNumber.replace("-", "");//去掉-;
            phoneNumber =  phoneNumber.replace(" ", "");//去掉空格
            managerBean.setPhone(phoneNumber);

            //3.添加联系人
            managerBeanList.add(managerBean);

            Li.i("phone:" + phoneNumber);

        }
        mCursor.close();

        return managerBeanList;
    }

    /**
     * @param context
     * @param uri 选中联系人的uri
     * @return
     */
    public static ManagerBean getManagerFromUri(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        ManagerBean managerBean = new ManagerBean();

        // Both cursors start as null, so the finally block closes only those actually opened, even
        // when a query or column lookup throws.
        Cursor contactData = null;
        Cursor phone = null;
        try {
            contactData = contentResolver.query(uri, null, null, null, null);
            // Only the first row of the picked URI is used; when there is none, the returned bean
            // keeps its defaults and no phone query runs.
            if (contactData.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the rows lack the
                // column; the catch below logs it and the bean is returned as filled so far.
                String contactId = contactData.getString(contactData.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String contactName = contactData.getString(contactData.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                List<String> phoneList = new ArrayList<String>();
                // Example: contact id 7 selects the phone rows with contact_id = 7.
                phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                if (phone.moveToFirst()) {
                    do {
                        String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (phoneNumber != null) {
                            phoneNumber = phoneNumber.replace("-", "");
                            phoneNumber = phoneNumber.replace(" ", "");
                            phoneList.add(phoneNumber);
                        }

                    } while (phone.moveToNext());
                }

                managerBean.setName(contactName);
                managerBean.setPhoneList(phoneList);
            }

        } catch (Exception e) {
            // Exceptions are printed and logged but not rethrown, so callers always get a bean,
            // possibly empty.
            e.printStackTrace();
            Li.i("e.getMessage():" + e.getMessage());
            Li.i("e.toString():" + e.toString());
        } finally {
            if (contactData != null) {
                contactData.close();
            }
            if (phone != null) {
                phone.close();
            }

        }
        return managerBean;
    }


}
