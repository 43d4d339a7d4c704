package com.fennovel.app.common;

import android.widget.ImageView;

import com.fennovel.app.utils.display.ImageLoader;

/**
 * The image loader that list adapters are given for the pictures of their rows.
 */
public class ImageHelper {

    /** Shows the picture at pUri (http(s) URL or file path) in the view, loaded off the main thread. */
    public void display(ImageView pView, String pUri) {
        ImageLoader.getInstance().displayImage(pView.getContext(), pUri, pView);
    }
}
