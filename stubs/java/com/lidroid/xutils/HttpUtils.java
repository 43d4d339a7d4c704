// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): download(url, target, ...) fetches the URL
// into the target file on a worker thread (resuming a partial file when asked) and reports
// onStart, onLoading, onSuccess or onFailure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    /**
     * Progress reports here are throttled to a fixed 300 ms, while xUtils 2 throttles by the rate
     * set on the RequestCallBack.
     */
    private static final int PROGRESS_STEP_MS = 300;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mPoolSize = 3;
    private ExecutorService mExecutor;

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        mPoolSize = Math.max(1, threadPoolSize);
        return this;
    }

    /**
     * autoRename (naming the file after the server's Content-Disposition) is not supported: the
     * file always gets the target name.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         boolean autoRename, final RequestCallBack<File> callBack) {
        // download returns nothing in this stub, so a download cannot be cancelled and onCancelled
        // is never called; in xUtils 2 it returns an HttpHandler whose cancel stops the transfer.
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(mPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    final File file = fetch(url, new File(target), autoResume, callBack);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final HttpException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private File fetch(String url, File file, boolean autoResume, final RequestCallBack<File> callBack)
            throws HttpException {
        HttpURLConnection conn = null;
        try {
            long have = autoResume && file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = conn.getResponseCode();
            if (status == 416 && have > 0) {
                // The partial file already holds the whole resource.
                return file;
            }
            if (status != 200 && status != 206) {
                // The HTTP status is kept only in the message here, while xUtils 2's HttpException
                // also carries it as an exception code.
                throw new HttpException(status + " " + conn.getResponseMessage(), null);
            }
            boolean append = status == 206;
            final long start = append ? have : 0;
            long length = conn.getContentLengthLong();
            final long total = length < 0 ? -1 : start + length;
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                long current = start;
                long lastReport = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_STEP_MS) {
                        lastReport = now;
                        progress(callBack, total, current);
                    }
                }
                progress(callBack, total, current);
            }
            return file;
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(final RequestCallBack<File> callBack, final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void post(Runnable r) {
        mMain.post(r);
    }
}
