/*
 * Turns a URI string into a bitmap shown in an ImageView. displayImage tags the view with the URI
 * and answers from the shared LRU cache when it can; otherwise it hands the work to a pool of
 * three daemon threads. On those threads, read pulls the whole file or HTTP body into a byte
 * array, and load decodes it twice: once for the size only, then subsampled. The result is cached
 * under the URI and posted to the main thread, where the view's tag decides whether it is still
 * wanted. The single instance from getInstance owns the cache and the pool.
 */
package com.fennovel.app.utils.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.fennovel.app.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an image (http(s) URL or local file path) into an ImageView: read and decoded, scaled
 * down to about the view's size, on worker threads, kept in a memory cache, and set on the main
 * thread unless the view has been given another image meanwhile.
 */
public class ImageLoader {
    private static final int DEFAULT_SIZE = 480;
    private static ImageLoader mInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The budget is an eighth of the heap limit, in bytes, because sizeOf counts bytes. With a 256
     * MB limit, about 32 MB of bitmaps are kept before the least recently used ones are evicted.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most three loads run at once and the rest queue. The threads are daemons, so they do not
     * keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread vThread = new Thread(r, "ImageLoader");
            vThread.setDaemon(true);
            return vThread;
        }
    });

    /**
     * Synchronized so that two first callers cannot create two instances, each with its own cache
     * and pool.
     */
    public static synchronized ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    public void displayImage(Context pContext, final String pUri, final ImageView pView) {
        // The tag is set before the cache check. A pending load for an earlier URI on the same
        // view then finds a different tag and does not overwrite this image.
        pView.setTag(R.id.image_loader_uri, pUri);
        Bitmap vCached = mCache.get(pUri);
        if (vCached != null) {
            pView.setImageBitmap(vCached);
            return;
        }
        // The target is the larger side of the view, but at least 480. A view not yet laid out
        // reports 0, so 480 is used; a 300x720 view gives 720.
        final int vSize = Math.max(Math.max(pView.getWidth(), pView.getHeight()), DEFAULT_SIZE);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A failed load returns null. Nothing is cached or shown, so a later call for the
                // URI tries again.
                final Bitmap vBitmap = load(pUri, vSize);
                if (vBitmap == null) {
                    return;
                }
                // The key is the URI alone, so a bitmap decoded for one view's size is reused for
                // every view, whatever its size.
                mCache.put(pUri, vBitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calling equals on pUri also copes with a view whose tag is null.
                        if (pUri.equals(pView.getTag(R.id.image_loader_uri))) {
                            pView.setImageBitmap(vBitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String pUri, int pSize) {
        try {
            byte[] vBytes = read(pUri);
            BitmapFactory.Options vOptions = new BitmapFactory.Options();
            // This pass fills in outWidth and outHeight only; no pixel memory is allocated.
            vOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(vBytes, 0, vBytes.length, vOptions);
            int vSample = 1;
            // Doubles the sample while a further halving still leaves a side at least pSize. For a
            // 4000x3000 image and pSize 480 it stops at 8, giving 500x375. If the bytes are not an
            // image, the sides are -1, so the sample stays 1 and the second decode returns null.
            while (vOptions.outWidth / (vSample * 2) >= pSize || vOptions.outHeight / (vSample * 2) >= pSize) {
                vSample *= 2;
            }
            // New options, so that inJustDecodeBounds is false again and this decode produces
            // pixels.
            vOptions = new BitmapFactory.Options();
            vOptions.inSampleSize = vSample;
            return BitmapFactory.decodeByteArray(vBytes, 0, vBytes.length, vOptions);
        } catch (IOException e) {
            LogUtil.e("ImageLoader", pUri + ": " + e);
            return null;
        }
    }

    private static byte[] read(String pUri) throws IOException {
        InputStream vIn;
        HttpURLConnection vConn = null;
        if (pUri.startsWith("http://") || pUri.startsWith("https://")) {
            vConn = (HttpURLConnection) new URL(pUri).openConnection();
            vConn.setConnectTimeout(15000);
            vConn.setReadTimeout(15000);
            // Only status 200 is accepted. Any other status, including other 2xx codes, becomes an
            // IOException that load logs.
            if (vConn.getResponseCode() != 200) {
                vConn.disconnect();
                throw new IOException("HTTP " + vConn.getResponseCode());
            }
            vIn = vConn.getInputStream();
        } else {
            vIn = new FileInputStream(pUri.startsWith("file://") ? pUri.substring(7) : pUri);
        }
        try {
            ByteArrayOutputStream vOut = new ByteArrayOutputStream();
            byte[] vBuf = new byte[8192];
            int n;
            while ((n = vIn.read(vBuf)) != -1) {
                vOut.write(vBuf, 0, n);
            }
            return vOut.toByteArray();
        } finally {
            // Runs whether the copy succeeds or throws, so the stream and the connection are
            // released in both cases.
            vIn.close();
            if (vConn != null) {
                vConn.disconnect();
            }
        }
    }
}
