/*
 * The scan lives from onResume to onPause: onResume starts a new decode thread and sound pool,
 * then opens the camera once a preview surface exists, either at once or later in surfaceCreated.
 * Each frame goes from the camera to the decode thread and back to the main handler, and only a
 * frame without a code asks for the next. onPause clears mDecodeHandler first, which ends that
 * loop, then quits the thread, resets the torch state and closes the camera.
 */
package com.ning.app.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.ning.app.zxing.camera.CameraManager;
import com.ning.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The scanner: the camera preview (camera.CameraManager) behind a viewfinder; preview frames are
 * decoded with zxing core on a decode thread, one at a time, until a QR code is read. The text
 * goes back as "result" with RESULT_OK (after a beep). "Input bike number" returns
 * "openManualUnlockActivity" instead; the torch entry switches the light (LightControl). Texts
 * come from the "textmap" extra (input_bike_num, open_light, item_text_scan) and the "title"
 * extra, else from the strings of the same names.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {
    /**
     * Handed back as the "result" text when the user picks manual entry instead of scanning.
     */
    public static final String MANUAL_INPUT = "openManualUnlockActivity";

    private final LightControl mLight = new LightControl();
    /**
     * Limited to QR codes by the hints set in onCreate; it decodes on the decode thread and is
     * reset after every frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private HashMap<String, String> mTexts;
    private TextView mOpenLight;
    private boolean mHasSurface;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private SoundPool mSounds;
    private int mBeep;

    /** On the main thread: a decoded text ends the scan, a frame without a code asks for the next. */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                handleDecode((String) msg.obj);
            } else if (msg.what == R.id.decode_failed && mDecodeHandler != null) {
                // The mDecodeHandler check drops a failed frame that arrives after onPause, so no
                // frame is requested once the decode thread is gone.
                CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Null when the caller passes no "textmap"; text() then uses the resource strings.
        mTexts = (HashMap<String, String>) getIntent().getSerializableExtra("textmap");
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With only QR_CODE among the possible formats, the reader tries no other barcode format
        // on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        mReader.setHints(hints);

        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.textview_title)).setText(title != null ? title : text("scan_to_unlock", R.string.scan_to_unlock));
        ((ViewfinderView) findViewById(R.id.viewfinder_view)).setHint(text("item_text_scan", R.string.item_text_scan));
        TextView input = (TextView) findViewById(R.id.tv_input_number);
        input.setText(text("input_bike_num", R.string.input_bike_num));
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(MANUAL_INPUT);
            }
        });
        mOpenLight = (TextView) findViewById(R.id.tv_open_light);
        mOpenLight.setText(text("open_light", R.string.open_light));
        mOpenLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLight.getIsOn()) {
                    mLight.turnOff();
                } else {
                    mLight.turnOn();
                }
                // The entry's selected look mirrors whatever state the light reports after the
                // switch.
                mOpenLight.setSelected(mLight.getIsOn());
            }
        });
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String text(String key, int defaultId) {
        // A missing or empty entry falls back to the resource string, so a partial textmap still
        // fills every label.
        String text = mTexts == null ? null : mTexts.get(key);
        return text != null && !text.isEmpty() ? text : getString(defaultId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, because onPause quits the old one; mDecodeHandler must
        // exist before initCamera, which sends the first frame request to it.
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // If the surface outlived the pause, surfaceCreated has already run and will not fire
        // again, so the camera is opened here.
        if (mHasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
        // Recreated on each resume because onPause releases it.
        mSounds = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mBeep = mSounds.load(this, R.raw.beep, 1);
    }

    @Override
    protected void onPause() {
        // Cleared before the thread quits, so a decode_failed handled afterwards requests no
        // further frames.
        mDecodeHandler = null;
        mDecodeThread.quit();
        // The torch flag and its entry are reset because the camera they refer to is closed below.
        mLight.m_isOn = false;
        mOpenLight.setSelected(false);
        CameraManager.get().closeDriver();
        // The callback only waits when no surface has come yet; removing it keeps a later
        // surfaceCreated from opening the camera while paused.
        if (!mHasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        mSounds.release();
        mSounds = null;
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            // no camera to be had (or it is taken): the manual entry stays
            return;
        }
        // This first request starts the decode loop; every later request comes from a
        // decode_failed message.
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
    }

    /** On the decode thread. */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            // The whole preview frame is decoded, not just the part inside the viewfinder square.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(CameraManager.get().buildLuminanceSource(data, width, height)));
            text = mReader.decodeWithState(bitmap).getText();
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset in finally, whether a code was found or not, so the reader's state from this
            // frame does not carry into the next.
            mReader.reset();
        }
        // A failed frame must be reported too: only decode_failed asks the camera for the next
        // frame, so without it scanning would stop.
        Message.obtain(mHandler, text != null ? R.id.decode_succeeded : R.id.decode_failed, text).sendToTarget();
    }

    private void handleDecode(String text) {
        // mSounds is null after onPause, so a result handled late finishes without the beep.
        if (mSounds != null) {
            mSounds.play(mBeep, 1, 1, 0, 0, 1);
        }
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        finishWith(text);
    }

    /**
     * Both a scanned text and MANUAL_INPUT leave with RESULT_OK, so callers tell them apart only
     * by the "result" string.
     */
    private void finishWith(String result) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated surfaceCreated from running initCamera and requesting frames a
        // second time.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; the camera itself is closed in onPause.
        mHasSurface = false;
    }
}
