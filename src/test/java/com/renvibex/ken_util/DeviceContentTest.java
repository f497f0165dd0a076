/*
 * Checks ManagerUtil and ImageContentResolver against fake content providers registered with
 * Robolectric. TableProvider serves rows given as maps and returns only the columns a query
 * projects. Contacts imitates the contact and phone tables; Media imitates the image and thumbnail
 * tables. The tests check how contacts are grouped and their numbers cleaned, how thumbnails are
 * matched, and which paths reach the media scanner.
 */
package com.renvibex.ken_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.renvibex.ken_util.bean.ManagerBean;
import com.renvibex.ken_util.image.ImageContentResolver;
import com.renvibex.ken_util.image.ImageItem;
import com.renvibex.ken_util.info.ManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Contacts and photos of the device, served by the host's content providers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceContentTest {

    /** Rows of a table, answering with the columns a query asks for. */
    public abstract static class TableProvider extends ContentProvider {
        /**
         * Subclasses choose rows from the URI and the raw selection string; query handles
         * projecting them into columns.
         */
        abstract List<Map<String, Object>> rows(Uri uri, String selection);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<Map<String, Object>> rows = rows(uri, selection);
            // With a null projection the columns come from the first row's keys, so at least one
            // row must be returned then.
            String[] columns = projection != null ? projection : rows.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column missing from a row is filled with null.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports a successful start to the framework.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Takes alternating keys and values. The count must be even, or i + 1 runs past the end of the
     * array.
     */
    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    public static class Contacts extends TableProvider {
        @Override
        List<Map<String, Object>> rows(Uri uri, String selection) {
            if (uri.getPath().startsWith("/contacts/")) {
                // A path under /contacts/ is the lookup of a single contact, and it always finds
                // contact 7.
                return Arrays.asList(row("_id", 7, "display_name", "张三"));
            }
            List<Map<String, Object>> phones = Arrays.asList(
                    row("contact_id", 7, "display_name", "张三", "data1", "138 0013-8000"),
                    row("contact_id", 7, "display_name", "张三", "data1", "010-1234"),
                    row("contact_id", 8, "display_name", "李四", "data1", "139 0000 0000"),
                    row("contact_id", 9, "display_name", "王五", "data1", null));
            // Four phone rows over three contacts; contact 9 (王五) has a null number.
            if (selection == null) {
                return phones;
            }
            // The filter works on the end of the text only. Selection "... = 7" gives both of 张三's
            // numbers, and any other selection gives only 李四's single row.
            return selection.endsWith("= 7") ? phones.subList(0, 2) : phones.subList(2, 3);
        }
    }

    public static class Media extends TableProvider {
        @Override
        List<Map<String, Object>> rows(Uri uri, String selection) {
            if (uri.getPath().contains("thumbnails")) {
                // The thumbnails URI returns one thumbnail, for image_id 1.
                return Arrays.asList(row("", 10, "image_id", 1, "_data", "/thumbs/1.jpg"));
            }
            // Two images; only image 1 has a matching thumbnail.
            return Arrays.asList(row("", "1", "_data", "/photos/1.jpg"), row("", "2", "_data", "/photos/2.jpg"));
        }
    }

    @Test
    public void contactsAreReadWithTheirNumbersCleaned() {
        // Registered under the contacts authority, so ContactsContract URIs reach this fake.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        ManagerUtil.applyPermission(RuntimeEnvironment.getApplication());
        List<ManagerBean> managers = ManagerUtil.getPhoneManager(RuntimeEnvironment.getApplication());
        // Three beans from four rows: 张三 twice (one per number) and 李四 once. 王五's row has a null
        // number and gives no bean.
        assertEquals(3, managers.size());
        assertEquals("张三", managers.get(0).getName());
        // "138 0013-8000" must lose its spaces and hyphen.
        assertEquals("13800138000", managers.get(0).getPhone());
        assertEquals("0101234", managers.get(1).getPhone());

        ManagerBean picked = ManagerUtil.getManagerFromUri(RuntimeEnvironment.getApplication(),
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
        assertEquals("张三", picked.getName());
        // Picking contact 7 gathers both of its numbers, in row order, into the phone list.
        assertEquals(Arrays.asList("13800138000", "0101234"), picked.getPhoneList());

        ManagerBean nothing = ManagerUtil.getManagerFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://nobody/1"));
        // An unknown authority still gives a bean, just with no name set.
        assertNull(nothing.getName());
    }

    @Test
    public void devicePhotosComeWithTheirThumbnailsAndPathsAreScanned() {
        // "media" is the MediaStore authority, so image queries land on this fake.
        Robolectric.setupContentProvider(Media.class, "media");
        ImageContentResolver resolver = ImageContentResolver.getInstance(RuntimeEnvironment.getApplication());

        List<ImageItem> items = resolver.getImageItems(false);
        assertEquals(2, items.size());
        assertEquals("1", items.get(0).getImageId());
        assertEquals("/photos/1.jpg", items.get(0).getImagePath());
        assertEquals("/thumbs/1.jpg", items.get(0).getThumbnailPath());
        // Image 2 has no thumbnail row, so its thumbnail path stays null.
        assertNull(items.get(1).getThumbnailPath());

        resolver.scanMedia("/photos/3.jpg", null);
        // An empty path must not be scanned: only "/photos/3.jpg" is saved.
        resolver.scanMedia("", null);
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/photos/3.jpg"));
    }
}
