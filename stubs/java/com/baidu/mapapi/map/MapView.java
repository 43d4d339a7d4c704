/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a real Android view (usable in
 * layouts) holding a BaiduMap. It draws no tiles: a plain background, the lines, markers and the
 * user's location, the info window as a child view and the zoom buttons. Dragging pans the map
 * (status change start, change, finish); a tap on a marker calls the marker click listener; every
 * touch goes to the map touch listener. The map is "loaded" once it is first laid out.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);
    private final LinearLayout mZoomControls;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mZoomControls = new LinearLayout(context);
        mZoomControls.addView(zoomButton(context, "+", 1));
        mZoomControls.addView(zoomButton(context, "-", -1));
        addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    private Button zoomButton(Context context, String text, final int step) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> mMap.animateMapStatus(MapStatusUpdateFactory.zoomBy(step)));
        return button;
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showZoomControls(boolean show) {
        mZoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /** Nothing renders continuously here, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Clears the overlays and drops the listeners only, while the SDK's onDestroy also releases
     * the map itself.
     */
    public void onDestroy() {
        mMap.clear();
        mMap.mStatusListener = null;
        mMap.mTouchListener = null;
        mMap.mMarkerListener = null;
        mMap.mLoadedCallback = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Loaded here means first laid out with a nonzero size, and onMapLoaded is posted then;
        // the SDK calls it once its map has finished loading.
        if (!mMap.mLoaded && getWidth() > 0 && getHeight() > 0) {
            mMap.mLoaded = true;
            post(() -> {
                if (mMap.mLoadedCallback != null) {
                    mMap.mLoadedCallback.onMapLoaded();
                }
            });
        }
        InfoWindow window = mMap.mInfoWindow;
        if (window != null && mMap.mLoaded) {
            Point p = mMap.getProjection().toScreenLocation(window.mPosition);
            int w = window.mView.getMeasuredWidth(), h = window.mView.getMeasuredHeight();
            int x = p.x - w / 2, y = p.y + window.mYOffset - h;
            window.mView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The satellite type only darkens the background fill, while the SDK shows satellite
        // imagery.
        canvas.drawColor(mMap.mMapType == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF3B4D3B : 0xFFF2EFE9);
        Projection projection = mMap.getProjection();
        if (projection == null) {
            return;
        }
        for (Overlay overlay : mMap.mOverlays) {
            if (!(overlay instanceof Marker)) {
                overlay.draw(canvas, projection);
            }
        }
        for (Overlay overlay : mMap.mOverlays) {
            if (overlay instanceof Marker) {
                overlay.draw(canvas, projection);
            }
        }
        MyLocationData data = mMap.mMyLocationData;
        if (mMap.mMyLocationEnabled && data != null) {
            Point p = projection.toScreenLocation(new com.baidu.mapapi.model.LatLng(data.latitude, data.longitude));
            MyLocationConfiguration config = mMap.mMyLocationConfiguration;
            if (config != null && config.mCustomMarker != null) {
                canvas.drawBitmap(config.mCustomMarker.mBitmap, p.x - config.mCustomMarker.mBitmap.getWidth() / 2f,
                        p.y - config.mCustomMarker.mBitmap.getHeight() / 2f, null);
            } else {
                double metresPerPixel = Math.cos(Math.toRadians(data.latitude)) * 40075016.7
                        / Projection.worldSize(mMap.mStatus.zoom);
                mPaint.setColor(0x332B7BE4);
                canvas.drawCircle(p.x, p.y, (float) (data.accuracy / metresPerPixel), mPaint);
                mPaint.setColor(0xFF2B7BE4);
                canvas.drawCircle(p.x, p.y, 10, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap.mTouchListener != null) {
            mMap.mTouchListener.onTouch(event);
        }
        float x = event.getX(), y = event.getY();
        // Only one-finger drags and taps are read, so pinch and double-tap zoom, which the SDK's
        // map handles, do nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                int dx = Math.round(x - mLastX), dy = Math.round(y - mLastY);
                if (mDragging && mMap.mLoaded && (dx != 0 || dy != 0)) {
                    Point centre = new Point(getWidth() / 2 - dx, getHeight() / 2 - dy);
                    mMap.move(new MapStatus(mMap.getProjection().fromScreenLocation(centre), mMap.mStatus.zoom));
                    mLastX += dx;
                    mLastY += dy;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.endMove();
                } else {
                    tap((int) x, (int) y);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(int x, int y) {
        Projection projection = mMap.getProjection();
        if (projection == null || mMap.mMarkerListener == null) {
            return;
        }
        for (int i = mMap.mOverlays.size() - 1; i >= 0; i--) {
            Overlay overlay = mMap.mOverlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).hit(projection, x, y)) {
                mMap.mMarkerListener.onMarkerClick((Marker) overlay);
                return;
            }
        }
    }
}
