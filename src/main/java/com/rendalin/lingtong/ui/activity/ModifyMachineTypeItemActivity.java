/*
 * Shows a searchable, letter-indexed list of machine types fetched from the service and returns
 * the one the user taps to the calling screen. Intent extras set the title and the three filter
 * strings sent with the request. The service reply fills a full copy of the list and then posts a
 * message to a handler that rebuilds the displayed list. The search box and the cancel button
 * filter that displayed list in place, and the side letter bar scrolls it. Tapping a row finishes
 * the screen with the row's id and type as result extras.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import com.torneto.service.service.data.GetMachineTypeData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.adapter.MachineTypeItemAdapter;
import com.rendalin.lingtong.ui.entity.GetMachineTypeModel;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.view.QuickLocationBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_modify_machine_type_item)
public class ModifyMachineTypeItemActivity extends TitleViewActivity {

	/**
	 * Value of the "type" extra; only 1 to 4 change the title, and any other value, including the
	 * default 0 when the extra is absent, keeps the title set by initTitleBar.
	 */
	private int type;

	/**
	 * Filters sent to the machine type request; they stay empty strings unless the intent carries
	 * a non-null extra of the same name.
	 */
	private String type1 = "";
	private String type2 = "";
	private String type3 = "";

	@ViewInject(R.id.listview_type)
	private ListView typeListView;

	private MachineTypeItemAdapter adapter;

	@ViewInject(R.id.city_loactionbar)
	private QuickLocationBar city_loactionbar;

	@ViewInject(R.id.textview_cancel)
	private TextView cancelTextView;

	@ViewInject(R.id.edittext_search_content)
	private EditText searchContentEditText;

	private ViewHandler viewHandler;

	private List<GetMachineTypeData> dataList = new ArrayList<GetMachineTypeData>();
	private List<GetMachineTypeData> dataListTemp;
	/**
	 * modellist is the list instance the adapter was built with and is refilled in place;
	 * modellistTemp holds the full parsed reply and stays null until a reply parses.
	 */
	private List<GetMachineTypeModel> modellist = new ArrayList<GetMachineTypeModel>();
	private List<GetMachineTypeModel> modellistTemp;

	private final int REFRESH_DATA = 1001;

	@Override
	public void init() {
		super.init();
		// initTitleBar must run before initIntent so the type-specific title overrides the default
		// one, and initIntent and initView must run before getMachineType so the filters are set
		// and the handler and adapter exist when the reply arrives.
		initTitleBar();
		initIntent();
		initView();
		getMachineType();

	}

	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.rail_modify_machine_type));
	}

	private void initView() {

		if (viewHandler == null)
			viewHandler = new ViewHandler();
		city_loactionbar.setOnTouchLitterChangedListener(new LetterListViewListener());
		// Default result if the user leaves without choosing; a row tap replaces it with
		// RESULT_CANCELED plus the chosen extras.
		setResult(RESULT_OK);

		if (adapter == null) {
			adapter = new MachineTypeItemAdapter(this, modellist);
			typeListView.setAdapter(adapter);
			typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads from modellist, the currently shown and possibly filtered list, so the
					// position matches the row the user sees.
					Intent intent=new Intent();
					intent.putExtra("checked_id", modellist.get(position).getId());
					intent.putExtra("checked_type", modellist.get(position).getType());
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});
		}
		searchContentEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes only the search action; any other action returns
						// false and gets the default editor handling.
						boolean isOK = true;
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							CommonUtils.closeKeyboard(ModifyMachineTypeItemActivity.this, searchContentEditText);
							filtrate(searchContentEditText.getText().toString());
							break;
						default:
							isOK = false;
						}

						return isOK;
					}
				});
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
				// The cancel button is visible only while the search box has text.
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

	/**
	 * 过滤数据
	 * 
	 * @param keyWords
	 */

	private void filtrate(String keyWords) {
		// Blank or whitespace-only input shows the full list again; for example "  " trims to
		// empty and goes to refreshData.
		if (keyWords == null || keyWords.trim().isEmpty()) {
			refreshData();
			return;
		}
		// Before the first reply has parsed there is nothing to filter, so the call does nothing.
		if (modellist == null || modellistTemp == null || adapter == null)
			return;
		modellist.clear();
		for (GetMachineTypeModel data : modellistTemp) {
			// Case-insensitive substring match: a keyword "ab" keeps an entry whose type is
			// "XAB-1".
			if (data != null && data.getType().toLowerCase().contains(keyWords.toLowerCase())) {
				modellist.add(data);
			}
		}
		// Sorted with the model's natural ordering, the same as refreshData, so filtered and full
		// lists appear in the same order.
		Collections.sort(modellist);
		adapter.setData(modellist);

	}

	private void initIntent() {
		if (getIntent() != null && getIntent().getExtras() != null) {

			if (getIntent().getExtras().containsKey("type")) {

				type = getIntent().getExtras().getInt("type");

				switch (type) {
				case 1:
					setCenterViewContent(getResources().getString(R.string.rail_choose_machine_type1));
					break;
				case 2:
					setCenterViewContent(getResources().getString(R.string.rail_choose_machine_type2));
					break;
				case 3:
					setCenterViewContent(getResources().getString(R.string.rail_choose_machine_type3));
					break;
				case 4:
					setCenterViewContent(getResources().getString(R.string.rail_choose_machine_type4));
					break;
				}

			}

			// A non-null string is required before overwriting, so the empty-string defaults
			// survive a missing or null extra.
			if (getIntent().getExtras().getString("type1") != null
					&& getIntent().getExtras().containsKey("type1")) {
				type1 = getIntent().getExtras().getString("type1");
			}

			if (getIntent().getExtras().getString("type2") != null
					&& getIntent().getExtras().containsKey("type2")) {
				type2 = getIntent().getExtras().getString("type2");
			}

			if (getIntent().getExtras().getString("type3") != null
					&& getIntent().getExtras().containsKey("type3")) {
				type3 = getIntent().getExtras().getString("type3");
			}

		}
	}

	private void getMachineType() {
		Service.getInstance().getMachineType(type1, type2, type3,
				new ServiceResultProcessor() {
					@Override
					public void process(ServiceResult serviceResult) {
						// Any null or non-GeneralRailHttpResult reply is ignored and the list
						// stays as it was.
						if (serviceResult == null
								|| !(serviceResult instanceof GeneralRailHttpResult))
							return;
						GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
						// Only a success code with a non-empty data list leads to parsing the
						// "data" array from the raw JSON object.
						if (result.getRESULT_OK() == result.getResultCode()
								&& result.getGeneralHttpDatasList() != null
								&& result.getGeneralHttpDatasList().size() != 0) {

							JsonObject obj = result.getObj();
							try {
								Gson gson = new Gson();
								if (obj.has("data")) {
									Type dataListType = new TypeToken<ArrayList<GetMachineTypeModel>>() {
									}.getType();
									// If parsing throws or "data" is absent, modellistTemp keeps
									// its previous value; a null value makes refreshData return
									// early.
									modellistTemp = gson.fromJson(obj.get("data"), dataListType);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The refresh goes through viewHandler so the list and adapter are
							// changed on the handler's thread rather than in the service callback.
							viewHandler.sendEmptyMessage(REFRESH_DATA);
						}
					}
				});
	}

	/**
	 * Replaces the displayed list with the full parsed list, sorted; clearing and refilling the
	 * same instance keeps the adapter's reference valid.
	 */
	private void refreshData() {
		if (modellist == null || modellistTemp == null || adapter == null)
			return;
		modellist.clear();
		modellist.addAll(modellistTemp);
		Collections.sort(modellist);
		adapter.setData(modellist);
	}

	/**
	 * Maps a touched letter to a list position through the adapter's letter map; a letter with no
	 * entry in the map leaves the list where it is.
	 */
	private class LetterListViewListener implements QuickLocationBar.OnTouchLetterChangedListener {

		@Override
		public void touchLetterChanged(String s) {
			Map<String, Integer> alphaIndexer = ModifyMachineTypeItemActivity.this.adapter.getCityMap();
			Logger.verbose("HTTP", "" + alphaIndexer.size());
			if (alphaIndexer.get(s) != null) {

				int position = alphaIndexer.get(s);
				Logger.verbose("HTTP", "" + position);
				typeListView.setSelection(position);
			}

		}

	}

	class ViewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_DATA:
				refreshData();

			default:
				break;
			}
		}

	}
	
	@OnClick(R.id.textview_cancel)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.textview_cancel:
			// Clearing the text hides the button through the text watcher as well, and
			// filtrate("") takes the blank path and shows the full list.
			searchContentEditText.setText("");
			filtrate("");
			cancelTextView.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
