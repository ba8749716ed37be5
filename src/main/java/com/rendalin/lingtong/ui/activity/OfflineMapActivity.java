/*
 * Manages offline maps with two fragments sharing one container, switched by a two-button segment
 * control. The city list (UnDownloadMapFragment) starts visible and download management
 * (DownloadCompleteMapFragment) starts hidden. A single MKOfflineMap is created in init and passed
 * through BMapMKListener.transferMK to whichever fragment is being shown, so both work on the same
 * instance. bMapMKListener follows the fragment most recently shown or attached.
 */
package com.rendalin.lingtong.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BMapMKListener;
import com.rendalin.lingtong.ui.fragment.DownloadCompleteMapFragment;
import com.rendalin.lingtong.ui.fragment.UnDownloadMapFragment;
import com.rendalin.lingtong.ui.view.UISegmentControl;

@ContentView(R.layout.activity_offline_map)
public class OfflineMapActivity extends TitleViewActivity implements
		BMapMKListener {
	@ViewInject(R.id.segment_offline)
	private UISegmentControl segment;
	private FragmentManager fragmentManager;
	private UnDownloadMapFragment unDownloadMapFragment;
	private DownloadCompleteMapFragment completeFragment;
	private FragmentTransaction ft;
	private BMapMKListener bMapMKListener;
	private MKOfflineMap mkOfflineMap;

	@Override
	public void init() {
		// Must run before initFragments, which passes this instance on straight away.
		mkOfflineMap = new MKOfflineMap();
		initTitleBar();
		initUISegmentControl();
		initFragments();
	}

	/**
	 * 
	 * 功能:初始化标题栏
	 * 
	 */
	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.offine_line_map));
	}

	/**
	 * 
	 * 功能:初始化碎片
	 * 
	 */
	private void initFragments() {
		unDownloadMapFragment = new UnDownloadMapFragment();
		completeFragment = new DownloadCompleteMapFragment();
		fragmentManager = getSupportFragmentManager();
		ft = fragmentManager.beginTransaction();
		// Each fragment is added once and afterwards only hidden or shown, so neither is recreated
		// and each keeps its state across switches.
		ft.add(R.id.content_offline, unDownloadMapFragment).add(
				R.id.content_offline, completeFragment);
		ft.hide(completeFragment).show(unDownloadMapFragment).commit();
		try {
			bMapMKListener = unDownloadMapFragment;
		} catch (Exception e) {
		}
		// commit() only schedules the transaction, so the city list may receive the map before the
		// transaction has actually run.
		bMapMKListener.transferMK(mkOfflineMap);

	}

	/**
	 * 
	 * 功能:切换中间的view
	 * 
	 */
	private void initUISegmentControl() {
		segment.setBtnTv(
				getResources().getString(R.string.city_list),
				getResources().getString(R.string.download_manage));
		segment.getBtnLeft().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// This listener fires on both check and uncheck; only the button becoming
						// checked switches fragments.
						if (isChecked) {
							// A fresh transaction is needed each time because a committed one
							// cannot be reused.
							ft = fragmentManager.beginTransaction();
							ft.hide(completeFragment);
							ft.show(unDownloadMapFragment);
							ft.commit();
							try {
								bMapMKListener = unDownloadMapFragment;
							} catch (Exception e) {
							}
							bMapMKListener.transferMK(mkOfflineMap);
						}
					}
				});

		segment.getBtnRight().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ft = fragmentManager.beginTransaction();
							ft.hide(unDownloadMapFragment);
							ft.show(completeFragment);
							ft.commit();
							try {
								bMapMKListener = completeFragment;
							} catch (Exception e) {
							}
							bMapMKListener.transferMK(mkOfflineMap);
						}
					}
				});
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			// Any attached fragment that does not implement BMapMKListener throws
			// ClassCastException here, which is swallowed and leaves the previous listener in
			// place.
			bMapMKListener = (BMapMKListener) fragment;
		} catch (Exception e) {
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The activity satisfies BMapMKListener but ignores any map handed to it.
	 */
	@Override
	public void transferMK(MKOfflineMap mkOfflineMap) {

	}

}
