package com.fennovel.app.modules.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.AppDriver;
import com.fennovel.app.R;
import com.fennovel.app.modules.misc.album.JMAblumActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** The album picker lists the pictures MediaStore knows, by folder; one pick or up to "count". */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private File mDir;

    /** MediaStore of a device whose camera folder holds three pictures. */
    public static class Media extends ContentProvider {
        static String[] sPaths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the DATA column is offered, and the projection, selection and sort are ignored,
            // so every query lists all paths in array order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : sPaths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void pictures() throws Exception {
        mDir = mFolder.newFolder("DCIM");
        // Real PNG bytes are copied so the files decode as images; the relative path resolves
        // against the module directory the tests run from.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/album_selected.png"));
        Media.sPaths = new String[3];
        for (int i = 0; i < 3; i++) {
            File file = new File(mDir, "p" + i + ".png");
            Files.write(file.toPath(), png);
            Media.sPaths[i] = file.getAbsolutePath();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under the MediaStore authority routes the activity's image queries to Media
        // instead of a device store.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
    }

    /**
     * Leaves the flag extra absent when flag is null; waits until all three cells exist, so it
     * requires sPaths to hold three entries.
     */
    private JMAblumActivity open(String flag, int count) {
        android.content.Intent intent = new android.content.Intent().putExtra("count", count);
        if (flag != null) {
            intent.putExtra("flag", flag);
        }
        intent.setClassName("com.fennovel.mibike", JMAblumActivity.class.getName());
        final JMAblumActivity album = Robolectric.buildActivity(JMAblumActivity.class, intent).setup().get();
        final GridView grid = album.findViewById(R.id.misc_album_gridView);
        // Pictures load asynchronously, so the grid is polled for up to 5000 ms before any tap.
        assertTrue(AppDriver.until(() -> grid.getChildCount() == 3, 5000));
        return album;
    }

    /** Taps the picture at index of the grid; answers its path. */
    private String tap(JMAblumActivity album, int index) {
        GridView grid = album.findViewById(R.id.misc_album_gridView);
        grid.getChildAt(index).findViewById(R.id.misc_album_item_image).performClick();
        AppDriver.step();
        // The adapter item is joined to the folder path, so the test expects items to be bare file
        // names such as p1.png.
        return mDir + "/" + grid.getAdapter().getItem(index);
    }

    @Test
    public void multiplePickStopsAtTheLimit() {
        JMAblumActivity album = open(null, 2);
        String first = tap(album, 0);
        // With count 2, picks 0 and 2 fill the limit; the tap on 1 must be refused, and the result
        // keeps tap order, not grid order.
        String second = tap(album, 2);
        tap(album, 1);
        ((ViewGroup) album.findViewById(R.id.views_nav_right_bar)).getChildAt(0).performClick();
        // The first child of the right nav bar acts as confirm; the result must be OK with the
        // list under "images".
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        ArrayList<String> picked = shadowOf(album).getResultIntent().getStringArrayListExtra("images");
        assertEquals(Arrays.asList(first, second), picked);
    }

    @Test
    public void confirmWithNoPicturesReturnsNone() {
        // Emptied before the activity is built; open() is bypassed because it would wait for three
        // cells that never come.
        Media.sPaths = new String[0];
        android.content.Intent intent = new android.content.Intent().setClassName("com.fennovel.mibike", JMAblumActivity.class.getName());
        JMAblumActivity album = Robolectric.buildActivity(JMAblumActivity.class, intent).setup().get();
        assertTrue("no pictures, says the toast", AppDriver.until(() -> ShadowToast.shownToastCount() == 1, 5000));
        ((ViewGroup) album.findViewById(R.id.views_nav_right_bar)).getChildAt(0).performClick();
        // An empty list, not a missing extra, is expected.
        assertEquals(Arrays.asList(), shadowOf(album).getResultIntent().getStringArrayListExtra("images"));
    }

    @Test
    public void headImageReturnsTheTappedPicture() {
        // The "headImg" flag makes a single tap finish with one string extra, so count 8 does not
        // apply.
        JMAblumActivity album = open("headImg", 8);
        // the folder list pops up from the bottom bar; picking the folder shows its pictures
        album.findViewById(R.id.misc_album_bottom_ly).performClick();
        PopupWindow folders = shadowOf(album.getApplication()).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        ListView list = folders.getContentView().findViewById(R.id.misc_album_folder_list);
        // Lets the popup's list lay out its rows before one is clicked.
        AppDriver.step();
        // Row 0 is the only folder, since all three files sit in DCIM.
        shadowOf(list).performItemClick(0);
        assertEquals("DCIM", ((TextView) album.findViewById(R.id.misc_album_choose_dir)).getText().toString());
        AppDriver.step();
        String path = tap(album, 1);
        assertEquals(path, shadowOf(album).getResultIntent().getStringExtra("images"));
    }
}
