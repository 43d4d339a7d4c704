// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a sharing platform. Sharing goes
// through the platform's own app: share() hands the text and link to that app when it is
// installed and reports onComplete, else onError as the SDK does on a device without the app.
// Answers come on the main thread.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_SHARE = 9;

    private final Context mContext;
    private PlatformActionListener mListener;

    protected Platform(Context context) {
        mContext = context;
    }

    public abstract String getName();

    /** The package of the platform's app, which does the sharing. */
    protected abstract String getClientPackage();

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        Throwable error = null;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(getClientPackage())
                .putExtra(Intent.EXTRA_SUBJECT, params.mTitle)
                .putExtra(Intent.EXTRA_TEXT, params.mText + " " + params.mUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
            error = new IllegalStateException(getName() + " client is not installed");
        } else {
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                error = e;
            }
        }
        final Throwable result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (result != null) {
                    mListener.onError(Platform.this, ACTION_SHARE, result);
                } else {
                    mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {
        String mTitle;
        String mText;
        String mUrl;
        String mTitleUrl;
        String mImagePath;
        int mShareType;

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setTitleUrl(String titleUrl) {
            mTitleUrl = titleUrl;
        }

        public void setImagePath(String imagePath) {
            mImagePath = imagePath;
        }

        public void setShareType(int shareType) {
            mShareType = shareType;
        }
    }
}
