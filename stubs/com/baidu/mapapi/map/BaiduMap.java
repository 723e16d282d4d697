// Plain stand-in for the Baidu map SDK's BaiduMap (the real SDK is a native map renderer that
// can't run here): keeps the markers, my-location data, map status and listeners the app gives
// it, and has its MapView show them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    MapStatus mapStatus;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    MyLocationConfiguration myLocationConfiguration;
    OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapView.setLoadedCallback(callback);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.redraw();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        mapView.redraw();
    }

    /** Moves at once; the listener hears the start, the change and the end. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (mapStatusChangeListener != null) mapStatusChangeListener.onMapStatusChangeStart(update.status);
        mapStatus = update.status;
        mapView.redraw();
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChange(mapStatus);
            mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        // Only markers are kept and shown; any other overlay is built and returned but never
        // drawn, whereas the Baidu map draws every overlay type.
        if (overlay instanceof Marker) markers.add((Marker) overlay);
        mapView.redraw();
        return overlay;
    }

    /** Removes every marker; the my-location layer stays. */
    public void clear() {
        markers.clear();
        mapView.redraw();
    }

    /** The map's centre: the status target, else my location, else the first marker. */
    LatLng centre() {
        if (mapStatus != null && mapStatus.target != null) return mapStatus.target;
        if (myLocationData != null) return new LatLng(myLocationData.latitude, myLocationData.longitude);
        return markers.isEmpty() ? null : markers.get(0).getPosition();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
