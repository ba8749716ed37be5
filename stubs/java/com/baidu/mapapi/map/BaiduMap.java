// Stands in for Baidu map SDK's BaiduMap: keeps overlays, map status, info window and listeners; draws nothing.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final float MIN_ZOOM_LEVEL = 4;
    private static final float MAX_ZOOM_LEVEL = 21;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean statusReportPending;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    /** The SDK opens on Beijing at zoom 12. */
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private View infoWindowView;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapStatusChangeListener onMapStatusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> optionsList) {
        List<Overlay> added = new ArrayList<Overlay>();
        for (OverlayOptions options : optionsList) {
            added.add(addOverlay(options));
        }
        return added;
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM_LEVEL;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /** Applies the update at once (zoom kept within the limits); a real change is reported to the listener on the main looper. */
    public void setMapStatus(MapStatusUpdate update) {
        LatLng target = update.target != null ? update.target : mapStatus.target;
        float zoom = Float.isNaN(update.zoom) ? mapStatus.zoom + update.zoomBy : update.zoom;
        zoom = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoom));
        if (target.latitude == mapStatus.target.latitude && target.longitude == mapStatus.target.longitude
                && zoom == mapStatus.zoom) {
            return;
        }
        mapStatus = new MapStatus(target, zoom);
        if (statusReportPending) {
            return;
        }
        statusReportPending = true;
        // Changes made before the report runs are reported once, as the map's state when it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusReportPending = false;
                MapStatus changed = mapStatus;
                if (onMapStatusChangeListener != null) {
                    onMapStatusChangeListener.onMapStatusChangeStart(changed);
                    onMapStatusChangeListener.onMapStatusChange(changed);
                    onMapStatusChangeListener.onMapStatusChangeFinish(changed);
                }
            }
        });
    }

    /** The window's view becomes a child of the map view, replacing any shown before. */
    public void showInfoWindow(final InfoWindow infoWindow) {
        hideInfoWindow();
        View view = infoWindow.view;
        if (infoWindow.bitmapDescriptor != null) {
            view = infoWindow.bitmapDescriptor.view;
            if (view == null) {
                view = new ImageView(mapView.getContext());
                ((ImageView) view).setImageResource(infoWindow.bitmapDescriptor.resourceId);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoWindow.listener.onInfoWindowClick();
                }
            });
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mapView.addView(view);
        infoWindowView = view;
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowView = null;
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }
}
