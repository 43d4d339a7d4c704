/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: an icon whose bottom centre sits
 * on its position, with a bundle of extra data.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng mPosition;
    final BitmapDescriptor mIcon;
    private Bundle mExtraInfo;

    Marker(LatLng position, BitmapDescriptor icon) {
        mPosition = position;
        mIcon = icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        changed();
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    /** Whether the screen point falls on the icon. */
    boolean hit(Projection projection, int x, int y) {
        Point p = projection.toScreenLocation(mPosition);
        int w = mIcon.mBitmap.getWidth(), h = mIcon.mBitmap.getHeight();
        return x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        Point p = projection.toScreenLocation(mPosition);
        canvas.drawBitmap(mIcon.mBitmap, p.x - mIcon.mBitmap.getWidth() / 2f, p.y - mIcon.mBitmap.getHeight(), null);
    }
}
