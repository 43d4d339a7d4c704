/*
 * Lets the user pick JPEG or PNG images from the device and returns their full paths. On a
 * background thread it scans the media store, groups the images by parent folder and counts the
 * matching files in each one. A main-thread handler then fills the grid with the largest folder
 * and builds the folder popup. The worker thread writes mImageFloders, totalCount, mPicsSize and
 * mImgDir, and the UI reads them only after the handler message. The result goes back under
 * "images": an ArrayList of paths from the confirm button, or a single String path in "headImg"
 * mode.
 */
package com.fennovel.app.modules.misc.album;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.NavigationView;
import com.lidroid.xutils.view.annotation.ContentView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@ContentView(R.layout.misc_album_page)
public class JMAblumActivity extends BaseActivity implements JMMenuListPopup.OnImageDirSelected, JMGridAdapter.OnSelectImageListener {

    private GridView mGirdView;
    private TextView mChooseDir;
    private List<JMImageFloderInfo> mImageFloders = new ArrayList<JMImageFloderInfo>();
    private TextView mImageCount;

    private ProgressDialog mProgressDialog;

    private File mImgDir;
    private List<String> mImgs;

    private RelativeLayout mBottomLy;
    private JMMenuListPopup mListImageDirPopupWindow;

    private int mScreenHeight;

    private View mBackgroundMask;

    private NavigationView mNavigationView;

    /**
     * Sum of matching file counts over every distinct folder found by the scan, so it can differ
     * from the number of media-store rows.
     */
    int totalCount = 0;

    /**
     * Largest folder count seen so far during the scan, starting at 0, so a folder needs at least
     * one matching file to be chosen.
     */
    private int mPicsSize;
    private JMGridAdapter mAdapter;
    private ArrayList<String> selectList = new ArrayList<>();

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * after the scan thread finishes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            data2View();
            initListDirPopupWindw();
        }
    };

    /**
     * Becomes null if the intent has no "flag" extra, which the equals checks treat as
     * multi-select mode.
     */
    private String mFlag = "";
    /**
     * Upper limit on how many pictures the grid lets the user select.
     */
    private int count = 8;

    private void data2View() {
        // Null when no scanned folder had a matching file, or when no scan ran. The method then
        // returns without an adapter, so mImgs stays unset.
        if (mImgDir == null) {
            Toast.makeText(getApplicationContext(), LanguageUtil.getInstance().getString("album_not_picture"), Toast.LENGTH_SHORT).show();
            return;
        }
        mImgs = filterFile(mImgDir);

        mAdapter = new JMGridAdapter(this, mImgs, R.layout.misc_album_grid_item, mImgDir.getAbsolutePath(), mFlag);
        mAdapter.setCount(count);
        mAdapter.mDelegate = this;
        mGirdView.setAdapter(mAdapter);
        // Shows the total across all folders, not the count of the folder on screen.
        mImageCount.setText(totalCount + LanguageUtil.getInstance().getString("album_picture_unit"));
    }

    private void initListDirPopupWindw() {
        // The popup takes full width and 70% of the screen height. For example, a height of 1920
        // pixels gives (int) 1344.0 = 1344.
        mListImageDirPopupWindow = new JMMenuListPopup(JMAblumActivity.this, ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.misc_album_folder_list, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Undoes the mask shown by the bottom bar's click handler, whether the popup
                // closes by outside touch or by a folder choice.
                mBackgroundMask.setVisibility(View.GONE);

            }
        });

        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;

        Intent vIntent = getIntent();
        if (vIntent != null) {
            mFlag = vIntent.getStringExtra("flag");
            count = vIntent.getIntExtra("count", 8);
        }

        // In "headImg" mode the right navigation bar is cleared, and a picture comes back through
        // onSelectImage when it is tapped.
        if ("headImg".equals(mFlag))
            getNavigation().clearRightBar();

        // initView must run before getImages, because the handler that the scan triggers writes to
        // these views.
        initView();
        getImages();
        initEvent();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString("album_picture_title"));
        TextView vTextView = new TextView(this);
        vTextView.setText(LanguageUtil.getInstance().getString("confirm_text"));
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // Full paths built as folder + "/" + file name, sent as an ArrayList under
                // "images". Single-select mode sends a plain String under the same key instead.
                // With no pictures shown there is no adapter, and the empty list is sent.
                if (mAdapter != null) {
                    // Only the current adapter's selections are sent, because onSelectedDir
                    // replaces the adapter and the new one starts with an empty list.
                    selectList = mAdapter.getSelectImgs();
                }
                for (String str : selectList) {
                    Log.e("JMAblumActivity", "onClick: " + str);
                }
                Intent data = new Intent();
                data.putExtra("images", selectList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        getNavigation().addRightBar(vTextView);
    }

    private void getImages() {
        // Without mounted storage no dialog is shown and no scan runs, so the folder popup is
        // never created.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, LanguageUtil.getInstance().getString("album_not_fount_sdcard"), Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = ProgressDialog.show(this, null, LanguageUtil.getInstance().getString("common_loading"));

        new Thread(new Runnable() {
            @Override
            public void run() {

                String firstImage = null;

                HashSet<String> dirPaths = new HashSet<String>();

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = JMAblumActivity.this.getContentResolver();

                // Only jpeg and png MIME types are queried, ordered by modification time
                // ascending. The first row met for a folder becomes its cover image.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    File existFile = new File(path);
                    // Drops rows whose file no longer exists, whose name is over 255 characters or
                    // whose name contains '%', which are the same name rules filterFile applies.
                    if (!existFile.exists() || existFile.getName().length() > 255 || existFile.getName().indexOf("%") != -1) {
                        continue;
                    }

                    if (firstImage == null && existFile.isFile())
                        firstImage = path;

                    File parentFile = existFile.getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    JMImageFloderInfo imageFloder = null;

                    // each folder is listed only once
                    if (dirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        dirPaths.add(dirPath);
                        imageFloder = new JMImageFloderInfo();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }

                    // Lists the folder from disk rather than counting cursor rows, so files the
                    // media store doesn't know about are counted too. Folders holding 5, 5 and 9
                    // files give totalCount 19.
                    int picSize = filterFile(parentFile).size();
                    totalCount += picSize;
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    // A strict comparison keeps the earlier folder on a tie. With 5, 5 and 9, the
                    // third folder becomes mImgDir.
                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                        mImgDir = parentFile;
                    }
                }
                mCursor.close();

                // The handler never reads the what value, so any message dismisses the dialog and
                // builds the grid and the popup.
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();

    }

    private void initView() {
        mGirdView = (GridView) findViewById(R.id.misc_album_gridView);
        mChooseDir = (TextView) findViewById(R.id.misc_album_choose_dir);
        mImageCount = (TextView) findViewById(R.id.misc_album_total_count);

        mBackgroundMask = findViewById(R.id.misc_album_mask);

        mBottomLy = (RelativeLayout) findViewById(R.id.misc_album_bottom_ly);
        mChooseDir.setText(LanguageUtil.getInstance().getString("album_all_picture"));
    }

    private void initEvent() {

        mBottomLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without external storage no scan ran and no folder list was built.
                if (mListImageDirPopupWindow == null) {
                    return;
                }
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.misc_album_anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                mBackgroundMask.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Matches .jpg, .jpeg and .png case-insensitively and applies the same name rules as the scan.
     * Returns a fixed-size list, empty for a folder that cannot be listed.
     */
    private List<String> filterFile(File dir) {

        String[] vNames = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Lowercasing lets names such as "A.JPG" pass the suffix test.
                String lowerFileName = filename.toLowerCase();
                if (lowerFileName.length() > 255 || lowerFileName.indexOf("%") != -1) {
                    return false;
                }

                if (lowerFileName.endsWith(".jpg") || lowerFileName.endsWith(".png")
                        || lowerFileName.endsWith(".jpeg")) {
                    return true;
                }

                return false;

            }
        });
        return vNames == null ? new ArrayList<String>() : Arrays.asList(vNames);
    }

    @Override
    public void onSelectedDir(JMImageFloderInfo floder) {
        // Rebuilds the grid for the chosen folder with a new adapter, so selections made in the
        // previous folder are no longer reachable.
        mImgDir = new File(floder.getDir());
        mImgs = filterFile(mImgDir);
        mAdapter = new JMGridAdapter(this, mImgs, R.layout.misc_album_grid_item, mImgDir.getAbsolutePath(), mFlag);
        mAdapter.setCount(count);
        mAdapter.mDelegate = this;
        mGirdView.setAdapter(mAdapter);
        // Uses the count stored during the scan rather than the size of the list just read.
        mImageCount.setText(floder.getCount() + LanguageUtil.getInstance().getString("album_picture_unit"));
        mChooseDir.setText(floder.getName());

        // Dismissing the popup also fires its dismiss listener, which hides the mask.
        mListImageDirPopupWindow.dismiss();
    }

    @Override
    public void onSelectImage(String path) {
        Intent data = new Intent();
        data.putExtra("images", path);
        setResult(RESULT_OK, data);
        finish();
    }
}
