/*
 * Shows the signed-in user's profile, lets the user replace the avatar, and logs the user out.
 * Tapping the header opens a bottom menu, and that choice leads to a camera capture or an album
 * pick, then a square crop, then an upload of the cropped file and a profile update. Each step
 * returns through onActivityResult and reads state left by the step before it: mPhotoName,
 * mInputUri, mOutputUri and mImgUrl. The result of updateUser arrives as an EventBus event, and
 * that handler saves and shows the new avatar URL.
 */
package com.fennovel.app.modules.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.album.JMAblumActivity;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.utils.display.ImageLoader;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The view fields below are bound from this layout by their ViewInject ids.
 */
@ContentView(R.layout.user_my_page)
public class MyPageActivity extends BaseActivity {

	@ViewInject(R.id.my_page_account)
	TextView account;
	@ViewInject(R.id.my_page_nick)
	TextView nick;
	@ViewInject(R.id.user_icon)
	TextView user_icon;
	@ViewInject(R.id.nickname)
	TextView nickname;
	@ViewInject(R.id.account)
	TextView accountStr;
	@ViewInject(R.id.my_page_iv)
	ImageView mImageView;
	@ViewInject(R.id.user_my_exit)
	Button user_my_exit;
	
	/**
	 * These request codes route results in onActivityResult; the crop result comes back under
	 * Crop.REQUEST_CROP instead.
	 */
	private static final int REQUEST_CODE_SELECT = 1;
	private static final int REQUEST_CODE_CAMERA = 2;
	private static final int REQUEST_CODE_PICK = 3;
	
	/**
	 * Menu labels in order, so index 0 takes a photo and index 1 opens the album, matching the
	 * index checks in onActivityResult.
	 */
	private ArrayList<String> mSelectData;
	private UploadManager mUploadManager;
	/**
	 * Set when the upload finishes and read when the updateUser reply arrives; it stays empty
	 * until an upload succeeds.
	 */
	private String mImgUrl = "";
	/**
	 * One timestamp names the raw photo, the crop file and the upload key, so all three stay
	 * linked for one attempt.
	 */
	private String mPhotoName;
	private SharedPre mSharedPre;
	private Handler mHandler = new Handler();
	private Uri mInputUri;
	private Uri mOutputUri;
	
	/**
	 * 20 * 1000 = 20000 ms, so the upload watchdog fires after 20 seconds.
	 */
	private int timeOut = 20 * 1000;// 定义超时时间
	/**
	 * The upload's cancellation signal reads isCancelled, and the completion handler sets success;
	 * both are reset for each crop result.
	 */
	private boolean isCancelled = false;
    private boolean success = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events reach only a live screen.
		EventBus.getDefault().register(this);
		mSharedPre = SharedPre.getInstance(this);
		user_icon.setText(LanguageUtil.getInstance().getString("user_icon"));
		nickname.setText(LanguageUtil.getInstance().getString("nickname"));
		accountStr.setText(LanguageUtil.getInstance().getString("account"));
		user_my_exit.setText(LanguageUtil.getInstance().getString("common_exit_app"));
		mSelectData = new ArrayList<String>();
		mSelectData.add(LanguageUtil.getInstance().getString("take_photo"));
		mSelectData.add(LanguageUtil.getInstance().getString("select_from_album"));
		
		
		Configuration config = new Configuration.Builder().zone(Zone.httpAutoZone).build();
	    mUploadManager = new UploadManager(config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing in onResume lets a nickname changed in ModifyInfoActivity show on return.
		nick.setText(mSharedPre.getUserNick());
		account.setText(mSharedPre.getAccount());
		String vImgUrl = mSharedPre.getImgUrl();
		if (vImgUrl != null && !vImgUrl.isEmpty()) {
		    ImageLoader.getInstance().displayImage(this, vImgUrl, mImageView);
		}
	}
	
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(LanguageUtil.getInstance().getString("personal_information"));
	}
	
	@OnClick({ R.id.mine_info_header, R.id.mine_info_nick, R.id.user_my_exit })
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.mine_info_header:
			// The bottom dialog returns the chosen row as "dialogPosition" under
			// REQUEST_CODE_SELECT.
			Intent vIntent = new Intent(this, ActivityDialogInBottom.class);
			vIntent.putStringArrayListExtra("menulist", mSelectData);
			startActivityForResult(vIntent, REQUEST_CODE_SELECT);
			break;
		case R.id.mine_info_nick:
			startActivity(ModifyInfoActivity.class);
			break;
		case R.id.user_my_exit:
			AlertDialog.Builder vBuilder = new AlertDialog.Builder(this);
			vBuilder.setTitle(LanguageUtil.getInstance().getString("confirm_exit_app"))
				.setNegativeButton(LanguageUtil.getInstance().getString("common_cancel"), null)
				.setPositiveButton(LanguageUtil.getInstance().getString("confirm_text"), 
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface pDialogInterface, int pI) {
							// Clears the stored token and account and the in-memory token and
							// address before the login screen opens.
							mSharedPre.saveUserToken("");
							mSharedPre.saveAccount("");
							GlobalData.setToken("");
							GlobalData.setAddress("");
							startActivity(LoginActivity.class);
							// The caller receives RESULT_CODE to tell it the user logged out.
							setResult(MineInfoActivity.RESULT_CODE);
							finish();
						}
					})
				.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK and 404 are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_SELECT:
				// A missing extra defaults to 0, which takes the camera path.
				int index = data.getIntExtra("dialogPosition", 0);
				File dir = new File(Environment.getExternalStorageDirectory() + "/mibike_photos");
				if(!dir.exists()){
					dir.mkdirs();
				}
				// For example, 5000 gives the photo file 5000.jpeg and the crop file
				// 5000_crop.jpeg in the cache directory.
				mPhotoName = String.valueOf(System.currentTimeMillis());
				File photoFile = new File(dir, mPhotoName + ".jpeg");
				mInputUri = Uri.fromFile(photoFile);
				File vCropFile = new File(getCacheDir(), mPhotoName + "_crop.jpeg");
				// The crop target is created beforehand, so mOutputUri points to an existing file.
				if(!vCropFile.exists()){
					try {
						vCropFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mOutputUri = Uri.fromFile(vCropFile);
				// Any index other than 0 or 1 starts nothing.
				if (index == 0) {
					Intent vIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					vIntent.putExtra("orientation", 0);
					vIntent.putExtra(MediaStore.EXTRA_OUTPUT, mInputUri);
					startActivityForResult(vIntent, REQUEST_CODE_CAMERA);
				} else if (index == 1) {
					Intent vIntent = new Intent(this, JMAblumActivity.class);
					vIntent.putExtra("flag", "headImg");
					startActivityForResult(vIntent, REQUEST_CODE_PICK);
				}
				break;
			case REQUEST_CODE_CAMERA:
				// The camera wrote to mInputUri through EXTRA_OUTPUT; the crop reads that file and
				// writes to mOutputUri.
				Crop.of(mInputUri, mOutputUri).asSquare().start(this);
				break;
			case REQUEST_CODE_PICK:
				if (data != null) {
					// The album returns a file path in "images", which replaces the planned camera
					// path as the crop input.
					mInputUri = Uri.fromFile(new File(data.getStringExtra("images")));
					Crop.of(mInputUri, mOutputUri).asSquare().start(this);
				}
				break;
			case Crop.REQUEST_CROP:
				// With no network, the method stops before the watchdog or dialog starts.
				if (Functions.getNetworkState(this) == Functions.NETWORN_NONE) {
					showToast(LanguageUtil.getInstance().getString("check_no_network"));
					break;
				}
				isCancelled = false;
				success = false;
				// An earlier upload's watchdog must not judge this one.
				mHandler.removeCallbacksAndMessages(null);
				// If no success has been recorded after timeOut, the watchdog cancels the upload
				// through isCancelled, closes the dialog and shows a failure toast. Success is set
				// once the upload finishes, so the watchdog does not wait for the updateUser
				// reply.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!success) {
							Log.e("yzy", "超时啦------------------");
							isCancelled = true;
							closeProgressDialog();
							showToast(LanguageUtil.getInstance().getString("upload_img_fail"));
						}
					}
				}, timeOut);
				
				String vHeadUri = mOutputUri.getPath();
				Log.e("yzy", "vHeadUri--------: " + vHeadUri);
				// For example, account 123 and photo name 5000 give the key 123_5000.
				String key = mSharedPre.getAccount() + "_" + mPhotoName;
				String vQiNiuToken = mSharedPre.getQiNiuToken();
				
				showProgressDialog(LanguageUtil.getInstance().getString("uploading_header"), false);
			    mUploadManager.put(vHeadUri, key, vQiNiuToken, new UpCompletionHandler() {
			        @Override
			        public void complete(String pKey, ResponseInfo info, JSONObject response) {
			            // On success the public URL is the host constant plus the key. The dialog
			            // stays open until the updateUser reply closes it in onEventMainThread.
			            if(info.isOK()){
			            	success = true;
			                Log.i("qiniu", "Upload Success");
	                        mImgUrl = Constant.QINIU_HOST + pKey;
	                        Log.e("yzy", "url---------: " + mImgUrl);
	                        ServiceApi.getInstance().updateUser(URLEncoder.encode(mSharedPre.getUserNick()), mImgUrl, mSharedPre.getUserToken());
			            }else {
	                        // On failure the dialog is closed here, because no updateUser call
	                        // follows.
	                        closeProgressDialog();
	                        showToast(LanguageUtil.getInstance().getString("upload_img_fail"));
	                    }
			            Log.e("yzy", "complete: " + info.error);
			        }
			    }, new UploadOptions(null, null, false, null, new UpCancellationSignal(){
					@Override
					public boolean isCancelled() {
						return isCancelled;
					}
			    }));
			    break;
			default:
				break;
			}
		} else if(resultCode == 404) {
			// A child screen reports 404 when the image cannot be found.
			showToast(LanguageUtil.getInstance().getString("img_not_found"));
		}
	}
	
	// 通过action=com.android.camera.action.CROP 和 extradata 裁剪图片
	@SuppressWarnings("unused")
	private void cropImg(Uri uri, int requestCode){
	    // Builds a system crop request with a 1:1 aspect ratio. The result comes back under
	    // whatever requestCode the caller passes.
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    // aspectX aspectY 是宽高的比例
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    // 设置保存后的图片大小
	    intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

	    // The output URI is the input URI, so the crop overwrites the source image.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	    intent.putExtra("circleCrop", true);
	    intent.putExtra("return-data", false);
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    intent.putExtra("noFaceDetection", true);
	    startActivityForResult(intent, requestCode);
	}
	
	/**
	 * EventBus delivers this on the main thread. The dialog is closed for any event, but only the
	 * updateUser success flag of this screen's request is handled here.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel){
        // The progress dialog is closed for every event, even ones this screen does not handle.
        closeProgressDialog();
        // Only this screen's own upload; the nickname screen's updateUser reply is not for it.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("updateUser")) && pEventBusModel.caller.startsWith("MyPageActivity")) {
            int vCode = pEventBusModel.getCode();
            // Code 0 means the server accepted the new URL. Saving it lets onResume show it later;
            // any other code is shown as its RetCode message.
            if (vCode == 0) {
                mSharedPre.saveImgUrl(mImgUrl);
                if (mImgUrl != null && !mImgUrl.isEmpty()) {
                    ImageLoader.getInstance().displayImage(this, mImgUrl, mImageView);
                }
            } else {
                showToast(RetCode.getCodeMsg(this, vCode));
            }
        }
	}
	

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Removes a pending watchdog so it cannot toast or touch the dialog after the screen is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
