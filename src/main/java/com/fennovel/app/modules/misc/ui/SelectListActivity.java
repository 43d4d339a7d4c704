/*
 * Shows the strings from the "selectList" extra as rows with check boxes and returns the checked
 * ones. mCheckMap maps each checked row's index to its string and is the only selection state. The
 * check-box listeners and the select-all button write to it, and bindDataToView reads it to draw
 * every row. Done wraps the map in a SerializableMap under "selectListResult" and returns it with
 * RESULT_OK. Back closes without setting a result.
 */
package com.fennovel.app.modules.misc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.SerializableMap;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectListActivity extends BaseActivity implements View.OnClickListener {
	private TextView mBack;
	private TextView mCommit;
	private Button mCheckAll;
	private List<String> mList;
	private ListView mListView;
	/**
	 * Keys are indices in mList. Checking rows 0 and 2 of [a, b, c] gives {0=a, 2=c}.
	 */
	private Map<Integer,String> mCheckMap;
	private SelectListAdapter mAdapter;
	/**
	 * Select all checks or clears every row, overriding individual choices.
	 */
	private boolean mIsAll=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misc_ui_select_list_page);
		mList=getIntent().getStringArrayListExtra("selectList");
		// Starts empty on every create, so a new screen shows nothing checked.
		mCheckMap=new HashMap<Integer, String>();
		mBack= (TextView) findViewById(R.id.misc_ui_selectlist_title_back);
		mCommit= (TextView) findViewById(R.id.misc_ui_text_selectlist_title_commit);
		mCheckAll=(Button) findViewById(R.id.misc_ui_selectlist_checkall);
		mListView= (ListView) findViewById(R.id.misc_ui_select_list);
		TextView common_send = (TextView) findViewById(R.id.common_send);
		mBack.setText(LanguageUtil.getInstance().getString("common_back"));
		mCommit.setText(LanguageUtil.getInstance().getString("common_done"));
		mCheckAll.setText(LanguageUtil.getInstance().getString("select_all"));
		common_send.setText(LanguageUtil.getInstance().getString("common_send"));
		mBack.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mCheckAll.setOnClickListener(this);
		mAdapter=new SelectListAdapter(this,null);
		mAdapter.addData(mList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initNavigationBar() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.misc_ui_selectlist_title_back:
				finish();
				break;
			case R.id.misc_ui_text_selectlist_title_commit:
				SerializableMap<Integer,String> vSM=new SerializableMap<Integer,String>();
				// The result holds exactly the rows checked at this moment, and it is an empty map
				// if none are.
				vSM.setMap(mCheckMap);
				Intent it=new Intent();
				Bundle vBundle=new Bundle();
				vBundle.putSerializable("selectListResult",vSM);
				it.putExtras(vBundle);
				setResult(RESULT_OK,it);
				finish();
				break;
			case R.id.misc_ui_selectlist_checkall:
				// The flag flips whatever the individual boxes show. After select all and then
				// unchecking row 1, a second press clears everything rather than re-checking row
				// 1.
				if(mIsAll){
					mIsAll=false;
				}else{
					mIsAll=true;
				}

				// Every row, shown or not, joins or leaves the result; the visible rows are then
				// rebound to show it.
				mCheckMap.clear();
				// When mIsAll is false the loop runs zero times, so the map stays cleared.
				for (int i = 0; mIsAll && i < mList.size(); i++) {
					mCheckMap.put(i, mList.get(i));
				}
				// Rebinding redraws the check boxes from the map, so they match it.
				mAdapter.notifyDataSetChanged();
				break;
		}
	}
	private class ViewHoder{

		TextView vTv;

		CheckBox vCb;
	}
	public class SelectListAdapter extends BaseViewHolderAdapter<String, ViewHoder>{
		public SelectListAdapter(Context ctx, ImageHelper imgloader){
			super(ctx, imgloader);
		}

		@Override
		public View createItemView(LayoutInflater inflater, int position){
			return SelectListActivity.this.getLayout(R.layout.misc_ui_select_list_item);
		}

		@Override
		public ViewHoder createAndBindViewHolder(View view, int position){
			ViewHoder vViewHoder = new ViewHoder();
			vViewHoder.vTv= (TextView) view.findViewById(R.id.misc_ui_text_selectlist_item);
			vViewHoder.vCb= (CheckBox) view.findViewById(R.id.misc_ui_box_selectlist_item);
			return vViewHoder;
		}

		@Override
		public void bindDataToView(ViewHoder holder, String s,final int position){
			// The text is read from mList by position, the same index that is used as the map key.
			holder.vTv.setText(mList.get(position));
			// A recycled row still has its old row's listener, which must not see this change.
			holder.vCb.setOnCheckedChangeListener(null);
			// A row is checked only if its position is in the map, which keeps recycled rows
			// correct after scrolling.
			holder.vCb.setChecked(mCheckMap.containsKey(position));
			holder.vCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Keeps the map in step with the box. The containsKey guards make a repeated
					// event with the same state change nothing.
					if(isChecked){
						if(!mCheckMap.containsKey(position)){
							mCheckMap.put(position,mList.get(position));
						}
					}else{
						if(mCheckMap.containsKey(position)){
							mCheckMap.remove(position);
						}
					}
				}
			});
		}
	}

}
