/*
 * Reads the device contacts through ContentResolver into ContactsBean objects, one per row of the
 * contacts table, each with its phone numbers stripped of dashes and spaces. The async getContacts
 * runs the blocking overload on a new thread and hands the list back through a Handler on the
 * calling thread. getContactsPhoto looks up a contact's photo by id, checks BitmapCache2 first,
 * and caches whatever it ends up returning, including the fallback.
 */
package com.renvibex.ken_util.info;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.renvibex.ken_util.bean.ContactsBean;
import com.renvibex.ken_util.image.BitmapCache2;
import com.renvibex.ken_util.save_and_load.sd_card.MySDUtil2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {

    /**
     * 异步
     */
    public static void getContacts(final Context context,final boolean getPhoto,final Bitmap defaultPhoto, final ContactsCallback callback) {
        // The Handler binds to the calling thread's Looper, so the callback runs on that thread;
        // calling from a thread without a Looper throws before any work starts.
        final Handler handler = new Handler();

        new Thread() {

            @Override
            public void run() {
                // This is null when the contacts query returns no cursor, and the callback
                // receives it unchanged.
                final List<ContactsBean> list = getContacts(context,getPhoto, defaultPhoto);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(list);
                    }
                });

            }
        }.start();

    }
    public static List<ContactsBean> getContacts(final Context context) {
        return getContacts(context, false, null);
    }
    /**
     * Failures are caught and printed, so the caller gets the contacts added before the exception;
     * only a null contacts cursor yields null.
     */
    public static List<ContactsBean> getContacts(final Context context, boolean getPhoto,Bitmap defaultPhoto) {
        List<ContactsBean> contacts = new ArrayList<ContactsBean>();
        try {
            List<String> phones = null;
            ContentResolver cr = context.getContentResolver();
            // 取得电话本中开始一项的光标
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                ContactsBean contactsBean = new ContactsBean();
                // 取得联系人ID
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // 取得联系人姓名
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactsBean.setId(contactId);
                contactsBean.setName(name);
                phones = new ArrayList<String>();
                // Phone rows are matched by CONTACT_ID, so a contact with no numbers still gets a
                // bean with an empty list.
                Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phone.moveToNext()) {
                    String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (phoneNumber == null) {
                        continue;
                    }
                    // Example: "138-0000 1111" becomes "13800001111".
                    phoneNumber = phoneNumber.replace("-", "");
                    phoneNumber = phoneNumber.replace(" ", "");
                    phones.add(phoneNumber);
                }

                // 联系人头像
                if(getPhoto){
                    // This only fills the photo cache for this id; the bean itself gets no photo
                    // here.
                    getContactsPhoto(context,contactId,defaultPhoto);
                }

                contactsBean.setPhones(phones);
                phone.close();
                contacts.add(contactsBean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contacts;
    }

    /**
     * 获取联系人图标，通过contactsId
     */
    public static Bitmap getContactsPhoto(final Context context,String contactsId,Bitmap defaultPhoto){


        // Example: id "42" gives key "contacts_photo_id=42".
        String imgKey = "contacts_photo_"+"id="+contactsId;

        /** 先检查内存缓存 */
        Bitmap bitmap = BitmapCache2.getInstance().loadImageFromCache(imgKey);
        if (bitmap != null){
            Li.i("\u8bfb\u7f13\u5b58\u7684\u56fe");
            return bitmap;
        }


        InputStream input = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // A non-numeric id throws NumberFormatException here, which is caught and leads to the
            // default photo.
            Uri uri=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactsId));  //内容提供者地址，和哪一个ID
            input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            MySDUtil2.close(input);
        }

        // A missing photo or a failed decode falls back to defaultPhoto.
        if (bitmap == null) {
            Li.i("\u6ca1\u8bfb\u5230\u8054\u7cfb\u4eba\u7684\u56fe\uff0c\u7528\u9ed8\u8ba4\u7684\u56fe");
            bitmap = defaultPhoto;
        }


        Li.i("\u8bfb\u5230\u8054\u7cfb\u4eba\u7684\u56fe\uff0c\u653e\u5230\u7f13\u5b58");
        /** 最后更新内存缓存 */
        BitmapCache2.getInstance().put(imgKey, bitmap);



        return bitmap;
    }

}
