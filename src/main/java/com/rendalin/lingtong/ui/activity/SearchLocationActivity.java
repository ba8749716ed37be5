/*
 * Lets the user pick a place by keyword search within a chosen city and returns its coordinates to
 * the caller. Start-up reads optional "city" and "content" extras and builds the title bar, the
 * result list and a side-indexed city picker. If both fields already hold text, it then runs a
 * search at once. Searches go through the map SDK's POI search, whose callback refills the shared
 * dataList behind the result list. Picking a city from the overlay writes it into the city field,
 * hides the overlay and searches again; tapping a result that has a location returns it under
 * "latlng" and finishes.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.adapter.SearchResultAdapter;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.citylist.CityAdapter;
import com.rendalin.lingtong.ui.util.citylist.CityBean;
import com.rendalin.lingtong.ui.util.citylist.DividerItemDecoration;
import com.rendalin.lingtong.ui.util.citylist.HeaderRecyclerAndFooterWrapperAdapter;
import com.rendalin.lingtong.ui.util.citylist.IndexBar;
import com.rendalin.lingtong.ui.util.citylist.SuspensionDecoration;
import com.rendalin.lingtong.ui.util.citylist.ViewHolder;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_search_location)
public class SearchLocationActivity extends TitleViewActivity implements OnGetPoiSearchResultListener {

    private static final String TAG = "SearchLocationActivity";

    @ViewInject(R.id.search_text)
    private EditText searchContentText;

    @ViewInject(R.id.search_city)
    private TextView cityText;

    @ViewInject(R.id.arrow)
    private ImageView arrow;

    @ViewInject(R.id.search_list)
    private ListView searchList;

    @ViewInject(R.id.city_list_layout)
    private FrameLayout cityListLayout;

    @ViewInject(R.id.search_btn)
    private TextView searchBtn;

    private Intent intent;

    private SearchResultAdapter sugAdapter;
    private PoiSearch mPoiSearch;
    private SuggestionSearch mSuggestionSearch;
    /**
     * Shared by the POI callback, which refills it, and by the result adapter and item click
     * handler, which read it by position; it is also cleared whenever the city overlay opens.
     */
    private List<PoiInfo> dataList = new ArrayList<PoiInfo>();

    /**
     * Stays null until the delayed load in initDatas runs, so the city adapter and decoration are
     * created with null and get the real list later through their setters.
     */
    private List<CityBean> mDatas;
    private RecyclerView mRv;
    private CityAdapter mAdapter;
    private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;
    private LinearLayoutManager mManager;
    private TextView mTvSideBarHint;
    private IndexBar mIndexBar;
    private SuspensionDecoration mDecoration;

    @Override
    public void init() {
        // Order matters: initView creates the POI search before clickSearch uses it, so a keyword
        // and city passed in by the caller are searched as soon as the screen opens; if either is
        // empty, clickSearch does nothing.
        super.init();
        initTitle();
        initView();
        initCityList();
        clickSearch();
    }

    /**
     * 加载标题栏
     */
    private void initTitle() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.search_location_title));
    }

    /**
     * 加载UI
     */
    private void initView() {
        // Each extra is optional; a missing intent, bundle, key or null value leaves the field as
        // laid out.
        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("city")
                && getIntent().getExtras().get("city") != null) {
            cityText.setText(getIntent().getExtras().get("city").toString());
        }

        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("content")
                && getIntent().getExtras().get("content") != null) {
            searchContentText.setText(getIntent().getExtras().get("content").toString());
            // Puts the cursor after the last character of the prefilled keyword, e.g. at index 4
            // for "park".
            searchContentText.setSelection(searchContentText.getText().toString().length());
        }

        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        // Results arrive in onGetPoiResult on this activity; the suggestion search created next
        // gets no listener here and is released in onDestroy.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();

        sugAdapter = new SearchResultAdapter(this, dataList);
        searchList.setAdapter(sugAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The size check covers a click on a row that is no longer in the list, and
                // entries without a location are ignored, so the result set here always carries a
                // non-null location.
                if (dataList != null
                        && dataList.size() > position
                        && dataList.get(position).location != null) {
                    intent = new Intent();
                    intent.putExtra("latlng", dataList.get(position).location);
                    // The caller receives the "latlng" extra with result code 0, and the activity
                    // ends right after.
                    SearchLocationActivity.this.setResult(0, intent);
                    SearchLocationActivity.this.finish();
                }
            }
        });
    }

    /**
     * Widget 点击事件
     *
     * @param view
     */
    @OnClick({R.id.tv_left, R.id.search_btn, R.id.search_text, R.id.search_city, R.id.arrow})
    private void onClick(View view) {
        // The city text and the arrow both toggle the city overlay; tapping the search text makes
        // its cursor visible again after a search or the overlay hid it.
        switch (view.getId()) {
            case R.id.tv_left:
                this.finish();
                break;
            case R.id.search_btn:
                clickSearch();
                break;
            case R.id.search_city:
            case R.id.arrow:
                clickChangeCity();
                break;
            case R.id.search_text:
                clickSearchText();
                break;
        }
    }

    private void clickSearchText() {
        searchContentText.setCursorVisible(true);
    }

    private void clickSearch() {

        // Both keyword and city must be non-empty; otherwise a tap, the start-up call or a city
        // pick does nothing.
        if (searchContentText == null
                || searchContentText.getText() == null
                || searchContentText.getText().toString() == null
                || searchContentText.getText().toString().isEmpty()
                || cityText == null
                || cityText.getText() == null
                || cityText.getText().toString() == null
                || cityText.getText().toString().isEmpty()) {
            return;
        }

        // The search is asynchronous; the cursor stays hidden until the field is tapped, and
        // results replace the list later in onGetPoiResult.
        CommonUtils.closeKeyboard(this.getApplicationContext(), searchContentText);
        searchContentText.setCursorVisible(false);

        // Asks for up to 45 results per page; no page number is set.
        mPoiSearch.searchInCity((new PoiCitySearchOption())
                .city(cityText.getText().toString())
                .keyword(searchContentText.getText().toString())
                .pageCapacity(45));
    }

    private void clickChangeCity() {
        // The overlay's visibility is the toggle state, and each branch switches the arrow icon to
        // match it.
        if(cityListLayout.getVisibility() == View.VISIBLE) {
            dimissCityList();
        } else {
            showCityList();
        }
    }

    private void showCityList() {

        CommonUtils.closeKeyboard(this.getApplicationContext(), searchContentText);
        searchContentText.setCursorVisible(false);
        // The keyword field is disabled while the overlay is shown; dimissCityList enables it
        // again.
        searchContentText.setEnabled(false);

        if (dataList != null && sugAdapter != null) {
            // Old results are dropped, so the list is empty when the overlay closes until a new
            // search fills it.
            dataList.clear();
            sugAdapter.notifyDataSetChanged();
        }

        arrow.setImageResource(R.drawable.icon_arrow_up);
        searchList.setVisibility(View.GONE);
        cityListLayout.setVisibility(View.VISIBLE);
    }

    private void dimissCityList() {
        searchContentText.setCursorVisible(true);
        searchContentText.setEnabled(true);
        arrow.setImageResource(R.drawable.icon_arrow_down);
        searchList.setVisibility(View.VISIBLE);
        cityListLayout.setVisibility(View.GONE);
    }

    private void initCityList() {
        mRv = (RecyclerView) this.findViewById(R.id.rv);
        // The layout manager is kept in mManager because the index bar is given it below.
        mRv.setLayoutManager(this.mManager = new LinearLayoutManager(this));
        mAdapter = new CityAdapter(this, mDatas);
        // Wraps the city adapter so header rows can be added; each header binds its object, cast
        // to a String, into tvCity.
        mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o) {
                holder.setText(R.id.tvCity, (String) o);
            }
        };
        mRv.setAdapter(mHeaderAdapter);
        // The decoration, and later the index bar, are given the wrapper's header count so their
        // positions match the wrapped adapter.
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(this, mDatas).setHeaderViewCount(mHeaderAdapter.getHeaderViewCount()));
        mRv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        mIndexBar    = (IndexBar) findViewById(R.id.indexBar);

        mIndexBar.setmPressedShowTextView(mTvSideBarHint)
                .setNeedRealIndex(true)//有index数据就设置为true，没有就设置为false
                .setmLayoutManager(mManager);


        // Loads the provinces array as the city entries; the load is deferred, so the list starts
        // empty.
        initDatas(getResources().getStringArray(R.array.provinces));
        mAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String city) {
                // A picked city replaces the city field, closes the overlay and reruns the search
                // with the current keyword.
                if (city != null) {
                    cityText.setText(city);
                    dimissCityList();
                    clickSearch();
                }

            }
        });

    }

    /**
     * 加载城市列表
     *
     * @param data
     */
    private void initDatas(final String[] data) {

        // Runs 200 ms later through the decor view, then builds one CityBean per array entry, in
        // array order, and hands the same list to the index bar, adapter and decoration.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDatas = new ArrayList<>();
                for (int i = 0; i < data.length; i++) {
                    CityBean cityBean = new CityBean();
                    cityBean.setCity(data[i]);//设置城市名称
                    mDatas.add(cityBean);
                }

                mIndexBar.setmSourceDatas(mDatas)//设置数据
                        .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount())
                        .invalidate();

                mAdapter.setDatas(mDatas);
                mHeaderAdapter.notifyDataSetChanged();
                mDecoration.setmDatas(mDatas);
            }
        }, 200);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Only an error-free result replaces the list; on any error, including not found, the
        // previous results stay on screen.
        if (poiResult != null && poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND
                && poiResult.error == SearchResult.ERRORNO.NO_ERROR && dataList != null) {
            dataList.clear();
            // POIs without a name are skipped, so the list can be shorter than the returned page.
            for (PoiInfo info : poiResult.getAllPoi()) {
                if (info.name != null) {
                    dataList.add(info);
                }
            }
            sugAdapter.notifyDataSetChanged();
            // Scrolls back to the first entry so a new result set is not shown from the middle.
            searchList.setSelection(0);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    protected void onDestroy() {
        // Both search objects are released before the superclass teardown.
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();

        super.onDestroy();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }
}
