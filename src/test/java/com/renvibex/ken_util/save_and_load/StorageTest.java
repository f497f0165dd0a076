/*
 * Robolectric tests of the library's storage helpers running against the emulated Android
 * environment: shared preferences, a file-per-key store on external storage, raw external file
 * access, a disk LRU cache and a SQLite helper. Each test gets the helper for the test
 * application, writes values, reads them back and removes them. It asserts on the returned flags,
 * nulls and defaults rather than on internals. External storage is marked mounted before every
 * test because the external-file helpers report failure when it is not. One test unmounts it at
 * its end to check exactly that.
 */
package com.renvibex.ken_util.save_and_load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.renvibex.ken_util.save_and_load.cache.diskltucache.DiskLruCacheUtil;
import com.renvibex.ken_util.save_and_load.sd_card.MySDUtil2;
import com.renvibex.ken_util.save_and_load.sqlite.SQLiteUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Robolectric's test application; each helper's factory takes it as its context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountExternalStorage() {
        // Runs before each test; checkSD reads this state, and the end of the external-file test
        // shows every read and write failing once it is unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void preferencesAreSavedLoadedAndRemoved() {
        SharedPreferencesUnit preferences = SharedPreferencesUnit.getInstance(app);
        preferences.saveString(SharedPreferencesUnit.USER_NAME, "ann");
        preferences.saveInt("count", 3);
        // 1L << 40 is 1099511627776, beyond the int range, so the long survives the round trip
        // only if it is stored as a long.
        preferences.saveLong("big", 1L << 40);

        assertEquals("ann", preferences.loadString(SharedPreferencesUnit.USER_NAME));
        assertEquals(3, preferences.loadInt("count"));
        assertEquals(1L << 40, preferences.loadLong("big"));
        // A missing int key loads as 0, the same as a stored 0, so contains is the way to tell
        // absence apart.
        assertEquals(0, preferences.loadInt("missing"));
        assertFalse(preferences.contains("missing"));

        preferences.remove("count");
        assertFalse(preferences.contains("count"));
        preferences.removeAll();
        // After removeAll, a string key loads as null rather than an empty string.
        assertNull(preferences.loadString(SharedPreferencesUnit.USER_NAME));
    }

    @Test
    public void keyValuesAreFilesNamedAfterTheKey() {
        IKeyValueSaveUtil store = SDKeyValueSaveUtil.getInstance(app);
        store.saveString("token", "abc");

        // The store keeps each key as a file named key plus ".txt" in a "caldalix" folder under
        // the external storage root, so the test checks the file directly.
        File file = new File(Environment.getExternalStorageDirectory(), "caldalix/token.txt");
        assertTrue(file.isFile());
        assertEquals("abc", store.loadString("token"));
        store.remove("token");
        assertFalse(file.exists());
        assertNull(store.loadString("token"));
    }

    @Test
    public void externalFilesAreWrittenReadAndDeleted() {
        String dir = MySDUtil2.getSDPath("data");
        // getSDPath joins the external storage root and the folder name with a slash and creates
        // nothing that the test relies on.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data", dir);

        assertTrue(MySDUtil2.saveToSD(new byte[]{1, 2, 3}, dir, "a.bin"));
        assertArrayEquals(new byte[]{1, 2, 3}, MySDUtil2.loadFromSD(dir, "a.bin"));
        // An empty byte array counts as nothing to save and returns false.
        assertFalse(MySDUtil2.saveToSD(new byte[0], dir, "empty.bin"));
        assertNull(MySDUtil2.loadFromSD(dir, "missing.bin"));

        assertTrue(MySDUtil2.saveStringToSD("a\nb", dir, "a.txt"));
        // Line breaks are not kept: "a\nb" loads back as "ab".
        assertEquals("ab", MySDUtil2.loadStringFromSD(dir + "/a.txt"));
        // This form takes one full path whose "deep" folder does not exist yet; reading it back
        // proves the save created the folder.
        assertTrue(MySDUtil2.saveStringToSD("c", dir + "/deep/c.txt"));
        assertEquals("c", MySDUtil2.loadStringFromSD(dir + "/deep", "c.txt"));

        // The format comes from the extension regardless of case, and a name with no extension
        // falls back to JPEG.
        assertEquals(Bitmap.CompressFormat.PNG, MySDUtil2.getCompressFormat("x.PNG"));
        assertEquals(Bitmap.CompressFormat.JPEG, MySDUtil2.getCompressFormat("x"));
        assertTrue(MySDUtil2.saveBitmapToSD(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir + "/p.png", 100));
        assertTrue(new File(dir, "p.png").length() > 0);

        assertTrue(MySDUtil2.deleteFile(dir, "a.bin"));
        // A second delete finds no file and returns false.
        assertFalse(MySDUtil2.deleteFile(dir, "a.bin"));

        // With storage unmounted, checkSD is false and the later calls fail, including the load of
        // a.txt, which still exists on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(MySDUtil2.checkSD());
        assertFalse(MySDUtil2.saveToSD(new byte[]{1}, dir, "b.bin"));
        assertFalse(MySDUtil2.saveStringToSD("b", dir, "b.txt"));
        assertNull(MySDUtil2.loadFromSD(dir, "a.txt"));
    }

    @Test
    public void diskCacheGivesBackSavedBitmapsAndStrings() {
        DiskLruCacheUtil cache = DiskLruCacheUtil.getInstant(app);
        Bitmap bitmap = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        // PNG bytes at quality 100; the cache stores whatever bytes it is given under the URL key.
        byte[] png = com.renvibex.ken_util.datatype.DataTransferUtil.bitMapToBytes(bitmap, 100, Bitmap.CompressFormat.PNG);

        assertTrue(cache.saveToDiskLruCache(png, "http://host/a.png"));
        Bitmap back = cache.loadBitMapFromDiskLruCache("http://host/a.png");
        // The decoded bitmap keeps its 6 x 3 size, so the PNG bytes came back unchanged enough to
        // decode.
        assertEquals(6, back.getWidth());
        assertEquals(3, back.getHeight());
        assertNull(cache.loadBitMapFromDiskLruCache("http://host/none.png"));

        assertTrue(cache.saveString("hello", "greeting"));
        assertEquals("hello", cache.loadString("greeting"));
        assertNull(cache.loadString("unknown"));
        cache.flush();

        String path = cache.getDiskLruCachePath("http://host/a.png");
        assertTrue(path.startsWith(cache.getDefaultCachePath() + "/"));
        // A cache file is named with 32 lowercase hex characters derived from the key, plus the
        // key's own ".png" extension.
        assertTrue(path.matches(".*/[0-9a-f]{32}\\.png"));
        // getDefaultCacheFilePath only appends the name to the cache folder.
        assertEquals(cache.getDefaultCachePath() + "/x.txt", cache.getDefaultCacheFilePath("x.txt"));
    }

    @Test
    public void sqliteRunsStatementsAndQueriesAndAddressesFollowTheirUser() {
        SQLiteUtil db = SQLiteUtil.getInstance(app);
        assertTrue(db.execSQL("insert into user (name, password) values (?, ?)", new Object[]{"ann", "pw"}));
        assertTrue(db.execSQL("insert into user (name, password) values (?, ?)", new Object[]{"bob", "pw"}));
        Map<String, Object> ann = db.queryOneRow("select * from user where name = ?", new String[]{"ann"});
        // Column values come back as strings; the first user in a fresh database gets id "1".
        assertEquals("1", ann.get("id"));
        // No matching row gives an empty map, not null.
        assertTrue(db.queryOneRow("select * from user where name = ?", new String[]{"nobody"}).isEmpty());

        for (String user : new String[]{"1", "1", "2"}) {
            // Two addresses go to user 1 and one to user 2 (bob).
            assertTrue(db.execSQL("insert into address (uid, image, name, phone) values (?, 0, 'home', '1')", new Object[]{user}));
        }
        List<Map<String, Object>> addresses = db.queryMany("select * from address where uid = ?", new String[]{"1"});
        assertEquals(2, addresses.size());
        // No user has id 9, so this insert fails; addresses must point at an existing user.
        assertFalse(db.execSQL("insert into address (uid, image, name, phone) values (?, 0, 'x', '1')", new Object[]{"9"}));
        // A failing statement, here an unknown table, is reported as false rather than thrown.
        assertFalse(db.execSQL("insert into nowhere values (1)", new Object[0]));

        assertTrue(db.execSQL("delete from user where id = ?", new Object[]{1}));
        // Deleting user 1 also removed both of its addresses.
        assertTrue(db.queryMany("select * from address where uid = ?", new String[]{"1"}).isEmpty());
        // Null selection args are accepted; only bob's address is left.
        assertEquals(1, db.queryMany("select * from address", null).size());
    }
}
