// Plain stand-in for the Baidu map SDK's MapView (the real SDK is a native map renderer that
// can't run here): child 0 is a plain map surface showing each marker's icon and a my-location
// dot, placed around the centre by their distance from the map's target; child 1 is a small
// placeholder for the vendor logo.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final FrameLayout surface;
    private final BaiduMap map;
    private boolean laidOut;
    private BaiduMap.OnMapLoadedCallback loadedCallback;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        surface = new FrameLayout(context);
        surface.setBackgroundColor(0xFFF2EFE9);
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View logo = new View(context);
        logo.setBackgroundColor(0xFFBDBDBD);
        addView(logo, new LayoutParams((int) (60 * density), (int) (20 * density), Gravity.BOTTOM | Gravity.LEFT));
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        // No scale bar is drawn.
    }

    public void showZoomControls(boolean show) {
        // No zoom buttons are drawn.
    }

    /**
     * The lifecycle calls do nothing here; the Baidu MapView uses them to pause, resume and
     * release its native map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void setLoadedCallback(BaiduMap.OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (laidOut) postLoaded();
    }

    private void postLoaded() {
        final BaiduMap.OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Rebuilds the surface's views from what the map keeps. */
    void redraw() {
        surface.removeAllViews();
        for (final Marker marker : map.markers) {
            ImageView view = new ImageView(getContext());
            if (marker.icon != null) view.setImageResource(marker.icon.resId);
            view.setTag(marker.getPosition());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.markerClickListener != null) map.markerClickListener.onMarkerClick(marker);
                }
            });
            surface.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            ImageView dot = new ImageView(getContext());
            MyLocationConfiguration config = map.myLocationConfiguration;
            int size = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (config != null && config.customMarker != null) {
                dot.setImageResource(config.customMarker.resId);
            } else {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(0xFF3385FF);
                dot.setImageDrawable(circle);
                size = (int) (12 * getResources().getDisplayMetrics().density);
            }
            dot.setTag(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
            surface.addView(dot, new LayoutParams(size, size));
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
        place();
        if (loadedCallback != null) postLoaded();
    }

    /** Offsets each view from the centre linearly by its distance from the map's centre, kept inside. */
    private void place() {
        LatLng centre = map.centre();
        float zoom = map.mapStatus != null ? map.mapStatus.zoom : 12f;
        double pxPerDegree = 256 * Math.pow(2, zoom) / 360;
        int width = surface.getWidth();
        int height = surface.getHeight();
        // zoomed out as far as needed for every view to stay apart inside the surface
        for (int i = 0; centre != null && i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            LatLng position = (LatLng) child.getTag();
            double dx = Math.abs(position.longitude - centre.longitude);
            double dy = Math.abs(position.latitude - centre.latitude);
            if (dx > 0) pxPerDegree = Math.min(pxPerDegree, (width / 2.0 - child.getWidth()) / dx);
            if (dy > 0) pxPerDegree = Math.min(pxPerDegree, (height / 2.0 - child.getHeight()) / dy);
        }
        for (int i = 0; i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            LatLng position = (LatLng) child.getTag();
            double x = (width - child.getWidth()) / 2.0;
            double y = (height - child.getHeight()) / 2.0;
            if (centre != null && position != null) {
                x += (position.longitude - centre.longitude) * pxPerDegree;
                y -= (position.latitude - centre.latitude) * pxPerDegree;
            }
            child.setX((float) Math.max(0, Math.min(x, width - child.getWidth())));
            child.setY((float) Math.max(0, Math.min(y, height - child.getHeight())));
        }
    }
}
