/*
 * Builds a localized confirm dialog with a message and cancel and OK buttons. Callers construct
 * it, then call createDialog, which inflates the layout, sizes the window and looks up the views.
 * setMsg and the two listener setters use those views, so they must be called after createDialog.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

public class AlertDialog extends Dialog {

    private Button cancel;
    private Button ok;

    private Activity mContext;
    
    private TextView  msg;
    
    public AlertDialog(Activity context, int theme) {
        super(context, theme);
        mContext=context;
    }

    public AlertDialog(Activity context) {
        this(context, R.style.views_alert_dialog);
        mContext=context;
    }

    
    public AlertDialog createDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.views_alert_dialog, null);

        this.setContentView(layout);
        
        Window dialogWindow = this.getWindow();
        // The window width is set to a share of the screen width in pixels; with a 1080-pixel-wide
        // screen the int cast gives 756.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.7); // 宽度设置为屏幕的0.7
        dialogWindow.setAttributes(lp);
        
        msg = (TextView) layout.findViewById(R.id.views_msg);
        
        cancel = (Button) layout.findViewById(R.id.views_cancel);
        ok = (Button) layout.findViewById(R.id.views_ok);
        
        cancel.setText(LanguageUtil.getInstance().getString("common_cancel"));
        ok.setText(LanguageUtil.getInstance().getString("common_ok"));

        // Only cancel gets a default handler, which dismisses the dialog; OK does nothing until
        // setOkOnClickListener is called. Returning this lets construction and createDialog be
        // chained.
        cancel.setOnClickListener(mOnClickListener);
        return this;
    }

    public void setMsg(CharSequence pMsg){
    	msg.setText(pMsg);
    }
    /**
     * 
     *  取消事件
     */
    public void setCancelOnClickListener(View.OnClickListener pOnClickListener){
    	// Replaces the default dismissing handler, so a caller's listener must dismiss the dialog
    	// itself if the dialog should close.
    	cancel.setOnClickListener(pOnClickListener);
    }
    
    /**
     * 
     *  确定事件监听
     */
    public void setOkOnClickListener(View.OnClickListener pOnClickListener){
    	ok.setOnClickListener(pOnClickListener);
    }

    /**
     * The switch has no case labels, so a click on any view this listener is attached to dismisses
     * the dialog.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
               
                default:
                    // 关闭对话框
                    dismiss();
                    break;
            }
        }
    };

}
