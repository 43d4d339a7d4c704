/*
 * Shows the strings passed in the "menulist" extra as a bottom menu whose content view animates in
 * with misc_in. Tapping a row returns its index under "dialogPosition" with RESULT_OK. Cancel, or
 * a press outside the list, closes the screen without setting a result. The inner adapter inflates
 * one row layout per item and fills it with that item's string. finish is overridden so every
 * close path first attaches misc_out to the content view.
 */
package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.List;

/**
 * 自定义dilog
 */
public class ActivityDialogInBottom extends BaseActivity{
	private ListView mMenuListview;
	/**
	 * Content root that carries both the entry and exit animations.
	 */
	private View mView;
	private TextView mCancleButton;
	private List<String> mMenuList;
	private DialogMenuAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misc_ui_dialog_bottom_page);
		// The index of each string in this list is the value the caller gets back on a tap.
		mMenuList=getIntent().getStringArrayListExtra("menulist");
		mCancleButton= (TextView) findViewById(R.id.misc_ui_bt_dialogbotoom_cancle);
		mCancleButton.setText(LanguageUtil.getInstance().getString("common_cancel"));
		mMenuListview=(ListView) findViewById(R.id.misc_ui_list_dialogbotoom_menu);
		mView=findViewById(R.id.activity_content);
		mCancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// No ImageHelper is passed, because the rows hold only text.
		mAdapter=new DialogMenuAdapter(ActivityDialogInBottom.this,null);
		mAdapter.setData(mMenuList);
		mMenuListview.setAdapter(mAdapter);
		Animation animation= AnimationUtils.loadAnimation(this,R.anim.misc_in);
		// setAnimation attaches misc_in, and it plays when the view is next drawn.
		mView.setAnimation(animation);
		mMenuListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it=new Intent();
				// position is the row's index in mMenuList, so tapping the third row returns 2.
				it.putExtra("dialogPosition",position);
				setResult(RESULT_OK,it);
				finish();
				// Called after finish, this turns off the window transition, leaving only the
				// misc_out view animation that finish attached.
				overridePendingTransition(0,0);
			}
		});
	}

	@Override
	public void initNavigationBar() {

	}
	@Override
	public void finish() {
		// Cancel, a row tap and an outside press all close through here, so each of them gets
		// misc_out.
		Animation alpha= AnimationUtils.loadAnimation(this, R.anim.misc_out);
		mView.setAnimation(alpha);
		super.finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press is tested, so a drag that starts inside the list does not close
		// the menu.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(isOutOfBounds(this,event)){
				finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		int x= (int) event.getX();
		int y= (int) event.getY();
		// Compares the touch point with the list's size, not its position. With a list 400 wide, a
		// press at x=500 counts as outside. Only points to the right of or below that size are
		// treated as outside.
		if(x>mMenuListview.getWidth()||y>mMenuListview.getHeight()){
			return true;
		}
		return false;
	}
	private class ViewHoder{
		TextView vTV;
	}
	public class DialogMenuAdapter extends BaseViewHolderAdapter<String,ViewHoder>{

		public DialogMenuAdapter(Context ctx,ImageHelper imgloader){
			super(ctx,imgloader);
		}

		@Override
		public View createItemView(LayoutInflater inflater, int position){
			return ActivityDialogInBottom.this.getLayout(R.layout.misc_ui_dialog_bottom_item);
		}

		@Override
		public ViewHoder createAndBindViewHolder(View view, int position){
			ViewHoder vViewHoder = new ViewHoder();
			vViewHoder.vTV= (TextView) view.findViewById(R.id.misc_ui_bt_dialogbotoom_item_menuitem);
			// This placeholder text is replaced by the row's string in bindDataToView.
			vViewHoder.vTV.setText(LanguageUtil.getInstance().getString("common_cancel"));
			return vViewHoder;
		}

		@Override
		public void bindDataToView(ViewHoder holder, String s,int position){
			holder.vTV.setText(s);
		}
	}

}
