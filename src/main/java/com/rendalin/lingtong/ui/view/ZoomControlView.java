/*
 * Inflates a pair of zoom-in and zoom-out image buttons and passes their clicks to a
 * ZoomControlEvent listener instead of changing the map itself. setBaiduMap must come first: it
 * reads the map's minimum and maximum zoom levels. Until a map is set, every click and every
 * refreshZoomButtonStatus call throws a NullPointerException. The listener is optional, and
 * without one a click does nothing after that check.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.fenlezo.zhihuihezi.R;

public class ZoomControlView extends LinearLayout implements View.OnClickListener {

	private ImageButton mButtonZoomin, mButtonZoomout;
	private BaiduMap baiduMap;
	/**
	 * Read once in setBaiduMap and not refreshed afterwards.
	 */
	private float maxZoomLevel, minZoomLevel;
	private ZoomControlEvent zoomControlEvent;

	public ZoomControlView(Context context) {
		super(context);
		initView(context);
	}

	public ZoomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_zoom_controls, this);
		mButtonZoomin = (ImageButton) view.findViewById(R.id.ib_zoom_in);
		mButtonZoomout = (ImageButton) view.findViewById(R.id.ib_zoom_out);
		mButtonZoomin.setOnClickListener(this);
		mButtonZoomout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (baiduMap == null) {
			throw new NullPointerException();
		}
		switch (v.getId()) {
		case R.id.ib_zoom_in:
			// 放大地图级别

			if (zoomControlEvent != null) {
				zoomControlEvent.zoomIn();
			}
			break;
		case R.id.ib_zoom_out:
			// 缩小地图级别
			if (zoomControlEvent != null) {
				zoomControlEvent.zoonOut();
			}
			break;
		}

	}

	public void setBaiduMap(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
		maxZoomLevel = baiduMap.getMaxZoomLevel();
		minZoomLevel = baiduMap.getMinZoomLevel();
	}

	public void setZoomControlEventProcesser(ZoomControlEvent zoomControlEvent) {
		this.zoomControlEvent = zoomControlEvent;
	}

	/**
	 * Passes true, so this form only checks that a map is set and leaves both buttons as they are.
	 */
	public void refreshZoomButtonStatus(float zoomLevel) {
		refreshZoomButtonStatus(zoomLevel, true);
	}

	public void refreshZoomButtonStatus(float zoomLevel, boolean isAlwayValid) {
		if (baiduMap == null) {
			throw new NullPointerException("you can call setMapView(MapView mapView) at first");
		}
		// With isAlwayValid false, the buttons follow the level by exact float comparison. A level
		// strictly between the limits enables both buttons, a level equal to the minimum disables
		// zoom-out, and one equal to the maximum disables zoom-in. Any other level, such as one
		// outside the limits, changes nothing.
		if (!isAlwayValid) {
			if (zoomLevel > minZoomLevel && zoomLevel < maxZoomLevel) {
				mButtonZoomin.setEnabled(true);
				mButtonZoomout.setEnabled(true);
			} else if (zoomLevel == minZoomLevel) {
				mButtonZoomout.setEnabled(false);
			} else if (zoomLevel == maxZoomLevel) {
				mButtonZoomin.setEnabled(false);
			}
		}
	}

	/**
	 * Callbacks for the two buttons: zoomIn for ib_zoom_in, zoonOut for ib_zoom_out.
	 */
	public interface ZoomControlEvent {
		void zoomIn();

		void zoonOut();
	}

}
