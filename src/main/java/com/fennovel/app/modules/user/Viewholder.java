/*
 * Keeps an image view and a button that are passed in together.
 */
package com.fennovel.app.modules.user;

import android.widget.Button;
import android.widget.ImageView;

class Viewholder{
	ImageView iv;
	Button bt;
	public Viewholder(ImageView pIv,Button pBt){
		iv = pIv;
		bt = pBt;
	}
}
