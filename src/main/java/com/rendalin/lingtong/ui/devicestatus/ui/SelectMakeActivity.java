/*
 * Shows a searchable, letter-indexed list of machine types for the caller to pick one. The types
 * are fetched once from the service using the type1–type3 intent extras. The parsed list is kept
 * in modellistTemp. A handler message then copies it into modellist, which the adapter displays.
 * Search and clear rebuild modellist from modellistTemp, so the fetched copy is never altered.
 * Tapping a row returns its type and id to the caller through the result intent and closes the
 * screen.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.adapter.MachineTypeItemAdapter;
import com.rendalin.lingtong.ui.entity.GetMachineTypeModel;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.view.QuickLocationBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_select_make)
public class SelectMakeActivity extends TitleViewActivity {

	@ViewInject(R.id.city_loactionbar)
	private QuickLocationBar city_loactionbar;
	@ViewInject(R.id.listview_type)
	private ListView typeListView;

	@ViewInject(R.id.edittext_search_content)
	private EditText searchContentEditText;
	@ViewInject(R.id.textview_cancel)
	private TextView cancelTextView;

	private MachineTypeItemAdapter adapter;
	/**
	 * Level read from the "type" int extra; 1 to 4 choose the title text, and any other value
	 * keeps the default title.
	 */
	private int type;

	/**
	 * Id of the tapped row, sent back as the "id" extra.
	 */
	private String typeId = "";
	private String type1 = "";
	private String type2 = "";
	private String type3 = "";
	/**
	 * Preselected type from the "type4" extra; a tap replaces it and sends it back as the "type"
	 * extra.
	 */
	private String type4 = "";
	
	
	
	/**
	 * Full list as parsed from the service reply; it stays null until a reply with a "data" member
	 * has been parsed.
	 */
	private List<GetMachineTypeModel> modellistTemp;
	
	
	/**
	 * List the adapter is built on; each refresh or search clears and refills this same instance.
	 */
	private List<GetMachineTypeModel> modellist = new ArrayList<GetMachineTypeModel>();

	private MyHandler viewHandler;

	private  final int REFRESH_DATA = 1001;
	/**
	 * The order matters: initIntent fills type4 before initView passes it to the adapter as the
	 * default row. It also fills type1–type3 before getMachineType sends them. Its title also
	 * replaces the one set by initTileBar.
	 */
	@Override
	public void init() {
		initTileBar();
		initIntent();
		initView();
		getMachineType();
	}

	/**
	 * 初始化title栏
	 */
	private void initTileBar() {
		// 初始化导航栏
		initTitleView();
		// 初始化后退键
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(
				R.string.select_device_type));

	}

	private void initView() {
		if (viewHandler == null) {
			// Created with no Looper, so it delivers messages on the thread that runs init.
			viewHandler = new MyHandler(this);
		}

		city_loactionbar.setOnTouchLitterChangedListener(new LetterListViewListener());

		// Makes a back press return RESULT_OK with no data; only a row tap adds the "type" and
		// "id" extras.
		setResult(RESULT_OK);
		if (adapter == null) {
			adapter = new MachineTypeItemAdapter(this, modellist);
			if (!TextUtils.isEmpty(type4)) {
				adapter.setDefSelect(type4);
			}
			typeListView.setAdapter(adapter);
			typeListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Reads from modellist, so the position is right for whatever the list
							// currently shows, filtered or not.
							type4 = modellist.get(position).getType();
							typeId = modellist.get(position).getId();
							adapter.setDefSelect(type4);
							Intent intent = getIntent();
							intent.putExtra("type", type4);
							intent.putExtra("id", typeId);
							setResult(RESULT_OK, intent);
							finish();
						}
					});

		}

		searchContentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isOK = true;
				// Only the keyboard's search action is consumed; for other actions it returns
				// false, and the editor keeps its default handling.
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					CommonUtils.closeKeyboard(SelectMakeActivity.this,
							searchContentEditText);
					filtrate(searchContentEditText.getText().toString());
					break;

				default:
					isOK = false;
					break;
				}
				return isOK;

			}

		});

		// 搜索
		searchContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					if (s.toString().isEmpty()) {
						cancelTextView.setVisibility(View.INVISIBLE);
					} else {
						cancelTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}

	@OnClick(R.id.textview_cancel)
	public void onClick(View view) {
		switch (view.getId()) {
		// 清除
		case R.id.textview_cancel:
			searchContentEditText.setText("");
			// An empty keyword makes filtrate restore the full, sorted list.
			filtrate("");
			cancelTextView.setVisibility(View.INVISIBLE);
			break;

		default:
			break;

		}
	}

	private void initIntent() {

		// Extras are read only when present, so the fields keep their empty defaults and the
		// request goes out with empty strings.
		if (null != getIntent() && null != getIntent().getExtras()) {
			if (getIntent().getExtras().containsKey("type")) {
				type = getIntent().getExtras().getInt("type");
			}
			switch (type) {

			case 1:
				setCenterViewContent(getResources().getString(
						R.string.rail_choose_machine_type1));
				break;
			case 2:
				setCenterViewContent(getResources().getString(
						R.string.rail_choose_machine_type2));
				break;
			case 3:
				setCenterViewContent(getResources().getString(
						R.string.rail_choose_machine_type3));
				break;
			case 4:
				setCenterViewContent(getResources().getString(
						R.string.rail_choose_machine_type4));
				break;
			default:
				break;

			}
			if (null != getIntent() && null != getIntent().getExtras()
					&& getIntent().getExtras().containsKey("type1")) {
				type1 = getIntent().getExtras().getString("type1");
			}

			if (null != getIntent() && null != getIntent().getExtras()
					&& getIntent().getExtras().containsKey("type2")) {
				type2 = getIntent().getExtras().getString("type2");
			}

			if (null != getIntent() && null != getIntent().getExtras()
					&& getIntent().getExtras().containsKey("type3")) {
				type3 = getIntent().getExtras().getString("type3");
			}

			if (null != getIntent() && null != getIntent().getExtras()
					&& getIntent().getExtras().containsKey("type4")) {
				type4 = getIntent().getExtras().getString("type4");
			}
		}

	}

	private class LetterListViewListener implements
			QuickLocationBar.OnTouchLetterChangedListener {
		@Override
		public void touchLetterChanged(String s) {
			// Map from index letter to list position; a letter with no entry is ignored, and the
			// list does not scroll.
			Map<String, Integer> alphaIndexer = adapter.getCityMap();
			Logger.verbose("HTTP", alphaIndexer.size() + "");
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);

				Logger.verbose("HTTP", position + "");
				typeListView.setSelection(position);
			}
		}

	}

	private static class MyHandler extends Handler {
		/**
		 * The weak reference lets a message still queued after the screen closes be dropped
		 * instead of keeping the activity alive.
		 */
		private final WeakReference<SelectMakeActivity> activityReference;

		public MyHandler(SelectMakeActivity activity) {
			activityReference = new WeakReference<SelectMakeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SelectMakeActivity curActivity = activityReference.get();
			if (null != curActivity) {
				switch (msg.what) {
				// Same value as REFRESH_DATA.
				case 1001:
					curActivity.refreshData();
					break;
				default:
					break;
				}

			}
		}
	}
	
	private void getMachineType() {
		Service.getInstance().getMachineType(type1, type2, type3,
				new ServiceResultProcessor() {

					@Override
					public void process(ServiceResult serviceResult) {
						if (serviceResult != null
								&& serviceResult instanceof GeneralRailHttpResult) {
							GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
							// Only a success code with a non-empty data list leads to parsing and
							// a refresh; any other reply leaves the list as it is.
							if (result.getRESULT_OK() == result.getResultCode()
									&& result.getGeneralHttpDatasList() != null
									&& result.getGeneralHttpDatasList().size() != 0) {
								
								JsonObject obj = result.getObj();
								try{
									Gson gson = new Gson();
									if(obj.has("data")){
										Type dataListType = new TypeToken<ArrayList<GetMachineTypeModel>>(){}.getType();
										// Parses the "data" array into model objects. If parsing
										// throws, modellistTemp keeps its earlier value, yet the
										// refresh message is still sent.
										modellistTemp = gson.fromJson(obj.get("data"), dataListType);
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								
							    // Hands the update to viewHandler, so modellist and the adapter
							    // are changed on its thread.
							    viewHandler.sendEmptyMessage(REFRESH_DATA);

							}

						}

					}

				});
	}
	
	private void refreshData(){
		if(modellist != null && modellistTemp != null && adapter != null){
			modellist.clear();
			modellist.addAll(modellistTemp);
			// Sorts by the model's own ordering; the index map the letter bar uses is read from
			// the adapter.
			Collections.sort(modellist);
			adapter.setData(modellist);
		}
	}
	
	/**
	 * Matches keywords as case-insensitive substrings of each type. For example, "ab" keeps a type
	 * "CAB" but drops "CBA". Null entries are skipped. Nothing changes until the fetched list
	 * exists.
	 */
	private void filtrate(String keyWords){
		if(keyWords == null || keyWords.trim().isEmpty()){
			refreshData();
		}else{
			if(modellist != null && modellistTemp != null && adapter != null){
				modellist.clear();
				for(GetMachineTypeModel data : modellistTemp){
					if(data != null){
						if(data.getType().toLowerCase().contains(keyWords.toLowerCase())){
							modellist.add(data);
						}
					}
				}
				Collections.sort(modellist);
	    		adapter.setData(modellist);
			}
		}
	}
}
