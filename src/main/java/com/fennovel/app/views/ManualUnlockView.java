/*
 * Shows a numeric keypad that fills a row of digit boxes and hands the finished bike number to a
 * listener. The constructor inflates the layout, indexes the boxes under tv_parent by position and
 * waits for the first global layout. That pass sizes a 3 by 4 grid of twelve keys: positions 0 to
 * 8 are digits 1 to 9, position 9 is a blank grey cell, position 10 is 0 and position 11 is
 * delete. Key presses move the shared inputIndex cursor through the boxes. The confirm button
 * passes the joined digits on only when every box is filled.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;

import me.drakeet.uiview.UIButton;

public class ManualUnlockView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,View.OnClickListener {
	private GridView mGridView;
	private ViewTreeObserver mViewTreeObserver;
	private LinearLayout mLinearLayout;
	private UIButton mConfirmButton;
	/**
	 * Index of the next box to fill; the key handler advances it on each digit and steps it back
	 * on delete.
	 */
	private int inputIndex = 0;
	private final int TEXTBUTTONCOUNT = 12;
	/**
	 * Digit boxes keyed 0, 1, 2, … in the order they appear in tv_parent, so reading keys in order
	 * spells the number.
	 */
	private SparseArray<TextView> mSparseArray = new SparseArray<>();
	private Context context;
	public OnBikeNumberInputCompleteListener listener;

	public ManualUnlockView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.manual_unlock_layout, null, false);
		addView(view);
		initChildView(context,view);

	}

	public ManualUnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view  = LayoutInflater.from(context).inflate(R.layout.manual_unlock_layout, null, false);
		addView(view);
		initChildView(context,view);
	}

	private void initChildView(Context context,View view){
		// The grid's size is unknown until layout, so the adapter is installed later, from
		// onGlobalLayout.
		mViewTreeObserver = getViewTreeObserver();
		mViewTreeObserver.addOnGlobalLayoutListener(this);
		mGridView = (GridView) view.findViewById(R.id.grid_view);
		mGridView.setOnItemClickListener(this);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.tv_parent);
		mConfirmButton = (UIButton) view.findViewById(R.id.commit_number);
		mConfirmButton.setOnClickListener(this);
		for (int i = 0;i< mLinearLayout.getChildCount();i++){
			TextView inputText = (TextView) mLinearLayout.getChildAt(i);
			// Boxes start empty, which is also what isCorrectInputNumber checks for.
			inputText.setText("");
			mSparseArray.put(i,inputText);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Delete steps back first, then clears: after three digits inputIndex is 3, so it becomes
		// 2 and the third box is cleared. At 0 it stays 0 and clears the first box again.
		if (position == 11) {
			inputIndex -= 1;
			if (inputIndex < 0) {
				inputIndex = 0;
			}
			mSparseArray.get(inputIndex).setText(null);
		} else if(position != 11 && position != 9){
			// Digits are accepted only while the cursor is at most 9; once it reaches 10, further
			// digit keys are ignored.
			if(inputIndex <= 9){
				// Digit cells are inflated as Buttons, so the label set by the adapter is the
				// digit that gets copied.
				Button button = (Button)view;
				CharSequence text =  button.getText();
				mSparseArray.get(inputIndex).setText(text);
				inputIndex++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Confirms only when no box is empty. With no listener set, a full entry does nothing.
		if(isCorrectInputNumber()){
			if(listener != null){
				String bikenumber = getBikenumber();
				listener.onBikeNumBerInputComplete(bikenumber);
			}
		} else {
			ToastUtil.showToast(getContext(), LanguageUtil.getInstance().getString("please_input_correct_number"));
		}
	}

	public interface OnBikeNumberInputCompleteListener {
		/**
		 *输入完整时回调车辆号码
		 * @param bikeNumber
		 */
		void onBikeNumBerInputComplete(String bikeNumber);
	}

	/**
	 *
	 * 设置车辆号码输入回调监听器
	 *
	 */
	public void setOnBikeNumBerInputCompleteListener(OnBikeNumberInputCompleteListener bikeNumBerInputListener){
		this.listener = bikeNumBerInputListener;
	}

	public String getBikenumber(){
		// Empty boxes add nothing, so the result is just the entered digits in box order.
		StringBuffer bikeNumberString = new StringBuffer();
		for(int i=0;i< mSparseArray.size();i++){
			TextView bikeNumber = mSparseArray.get(i);
			bikeNumberString.append(bikeNumber.getText());
		}
		return bikeNumberString.toString();
	}

	private boolean isCorrectInputNumber(){
		boolean enableInput = true;
		// Stops at the first empty box. If there are no boxes at all, it returns true.
		for(int i=0;i< mSparseArray.size();i++){
			TextView textView = mSparseArray.get(i);
			String inputNumber = textView.getText().toString();
			if(TextUtils.isEmpty(inputNumber)){
				enableInput = false;
				break;
			}
		}
		return enableInput;
	}

	@Override
	public void onGlobalLayout() {
		Log.e("dbg", " onGlobalLayout+++++++++++++++++++++ ");
		// Unregisters right away so the grid is sized and the adapter created only once.
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		int mMeasuredWidth = mGridView.getMeasuredWidth();
		int mMeasuredHeight = mGridView.getMeasuredHeight();
		// Three columns leave two 1dp gaps and four rows leave three. For example, a 302px-wide
		// grid at 1px per dp gives (302 − 2) / 3 = 100px per cell.
		int requireWidth = (mMeasuredWidth - Functions.dip2px(context, 1.0F) * 2) / 3;
		int requireHeight = (mMeasuredHeight - Functions.dip2px(context, 1.0F) * 3) / 4;
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(requireWidth, requireHeight);
		// Each cell gets the same fixed LayoutParams, so every key is exactly one cell in size.
		mGridView.setAdapter(new TextButtonAdapter(layoutParams));
	}


	public class TextButtonAdapter extends BaseAdapter {
		private final int NUMBER_INPUT_TYPE = 1;
		private final int NUBMER_DELETE_TYPE = 2;
		private final AbsListView.LayoutParams layoutParams;
		private Button mTextButton;
		/**
		 * The shared LayoutParams set the size of every cell this adapter inflates.
		 */
		public TextButtonAdapter(AbsListView.LayoutParams layoutParams) {
			this.layoutParams = layoutParams;
		}

		@Override
		public int getCount() {
			return TEXTBUTTONCOUNT;
		}

		@Override
		public Object getItem(int position) {
			// No item objects exist; positions alone decide each key's role.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Position 11 uses the delete layout; every other position uses the digit button
				// layout.
				int itemViewType = getItemViewType(position);
				if (itemViewType == NUBMER_DELETE_TYPE) {
					convertView = LayoutInflater.from(context).inflate(R.layout.text_delete_item_layout, null);
					convertView.setLayoutParams(layoutParams);
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.text_button_item_layout, null);
					convertView.setLayoutParams(layoutParams);
				}
			}
			// The digit cell to label is the one returned, recycled or new.
			if (getItemViewType(position) == NUMBER_INPUT_TYPE) {
				mTextButton = (Button) convertView;
			}
			initTextButton(position);
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 11)
				return NUBMER_DELETE_TYPE;
			return NUMBER_INPUT_TYPE;
		}

		/**
		 *初始化按钮，包括文字、背景
		 */
		private void initTextButton(int position) {
			// Position 11 is left alone. mTextButton may still point at an earlier digit cell
			// then, so nothing must touch it in that case.
			switch (position) {
				case 0:
					mTextButton.setText("1");
					break;
				case 1:
					mTextButton.setText("2");
					break;
				case 2:
					mTextButton.setText("3");
					break;
				case 3:
					mTextButton.setText("4");
					break;
				case 4:
					mTextButton.setText("5");
					break;
				case 5:
					mTextButton.setText("6");
					break;
				case 6:
					mTextButton.setText("7");
					break;
				case 7:
					mTextButton.setText("8");
					break;
				case 8:
					mTextButton.setText("9");
					break;
				case 9:
					mTextButton.setText("");
					// Marks the blank cell that onItemClick ignores.
					mTextButton.setBackgroundColor(Color.parseColor("#7a7a7a"));
					break;
				case 10:
					mTextButton.setText("0");
					break;
				case 11:
					break;
			}
		}
	}
}
