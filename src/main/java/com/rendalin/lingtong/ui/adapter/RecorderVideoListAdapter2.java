/*
 * Feeds a ListView with rows for recorded videos, each showing the formatted date, a thumbnail, a
 * place name, a checkbox in edit mode and a download progress bar. Thumbnails and GPS files are
 * requested from TermDataManager only for the rows in view when scrolling stops, and once on the
 * first layout. A result comes back either directly or through downloadVideoListener, and both
 * routes post a message to myHandler, which fills in the location text and loads the thumbnail.
 * Views are found again by tags built from the file name plus "image" or "text", so a late result
 * only lands on a row that still shows that file. localThumbnaiList and localGPSList cache results
 * per file name until setData clears them, and the static progressList maps download paths to the
 * progress view currently bound to them.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torneto.service.database.AddressEntitiy;
import com.torneto.service.service.Service;
import com.torneto.service.service.termdata.DownloadVideoDescListener;
import com.torneto.service.service.termdata.DownloadVideoDescResult;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.TermDataManager;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.TrackGeoEntity;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.util.map.XMLParser;
import com.rendalin.lingtong.ui.view.NativeImageLoader;
import com.rendalin.lingtong.ui.view.ProgressView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecorderVideoListAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener{

    /**
     * Message.what value for every message posted to myHandler; it is the only case handleMessage
     * acts on.
     */
    private final int LOAD_NATIVE_IMAGE = 1000;
    /**
     * Static, so it is shared by every instance: the key is the download path of a remote record
     * and the value is the progress view currently bound to it, re-pointed whenever getView
     * rebinds a row.
     */
    public static Map<String, ProgressView> progressList = new HashMap<>();
    private List<RecordData> mDataList;
    private Context context;
    /**
     * Size passed to NativeImageLoader for each thumbnail, 200 by 200.
     */
    private Point mPoint = new Point(200, 200);
    private ListView mListView;
    /**
     * Passed inverted as the second argument of downloadVideoDesc.
     */
    private boolean isRecord = true;
    /**
     * True until the first onScroll with visible rows runs a download pass; setData sets it again
     * so a new list loads without waiting for a scroll.
     */
    private boolean isFirstEnter = true;

    /**
     * Thumbnail path keyed by file name without folder or extension; only the first path seen for
     * a name is kept.
     */
    private Map<String, String> localThumbnaiList = new HashMap<>();
    /**
     * Resolved address keyed by file name plus "text", the same string used as the location view's
     * tag.
     */
    private Map<String, String> localGPSList = new HashMap<>();
    private boolean isEditMode = false;
    /**
     * Last values reported by onScroll, reused when scrolling stops and by notifyDataSetChanged to
     * keep the position.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private ItemClickListener itemClickListener;

    /**
     * Registers this adapter as the list's scroll listener, which replaces any listener set before
     * it; the list is stored as given, so changes the caller makes to it show on the next refresh.
     */
    public RecorderVideoListAdapter2(Context context, List<RecordData> recordDataList, ListView mListView, boolean isRecord){
        this.mListView = mListView;
        this.mDataList = recordDataList;
        this.context = context;
        this.mListView.setOnScrollListener(this);
        this.isRecord = isRecord;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the RecordData; callers that need the record must index
        // their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void notifyDataSetChanged(){
        // Re-selects the first visible row before redrawing so a refresh keeps the scroll
        // position; that row is moved to the top of the list.
        mListView.setSelection(mFirstVisibleItem);
        super.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View mView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (mView == null) {
            viewHolder = new ViewHolder();
            mView = LayoutInflater.from(context).inflate(R.layout.item_video_capture_grid, null);
            viewHolder.headerImg = (ImageView) mView.findViewById(R.id.header_img);
            viewHolder.date = (TextView) mView.findViewById(R.id.date);
            viewHolder.location = (TextView) mView.findViewById(R.id.location);
            viewHolder.checkBox = (CheckBox) mView.findViewById(R.id.main_checkbox);
            viewHolder.delete = (ImageView) mView.findViewById(R.id.delete);
            viewHolder.share = (ImageView) mView.findViewById(R.id.share);
            viewHolder.progressView = (ProgressView) mView.findViewById(R.id.main_progressview);
            viewHolder.shadow = (TextView) mView.findViewById(R.id.operation_shadow);
            mView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) mView.getTag();
        }
        final RecordData recordData = mDataList.get(position);
        viewHolder.checkBox.setVisibility(isEditMode?View.VISIBLE:View.GONE);
        // The listener is set before setChecked, so when a recycled checkbox differs from the
        // record's stored state, restoring it fires a CHECKED event for this row's position.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                ItemClickEvent event = new ItemClickEvent();
                event.setItemClickEventType(ItemClickEventType.CHECKED);
                event.setChecked(isChecked);
                event.setPosition(position);
                sendItemClickEvent(event);
            }
        });
        viewHolder.checkBox.setChecked(recordData.isChecked());
        viewHolder.delete.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ItemClickEvent event = new ItemClickEvent();
                event.setItemClickEventType(ItemClickEventType.DELETE);
                event.setPosition(position);
                event.setRecordData(recordData);
                sendItemClickEvent(event);
            }
        });
        viewHolder.share.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ItemClickEvent event = new ItemClickEvent();
                event.setItemClickEventType(ItemClickEventType.SHARE);
                event.setPosition(position);
                event.setRecordData(recordData);
                sendItemClickEvent(event);
            }
        });
        // The share button is hidden on every row, so its listener above cannot fire while this
        // stays.
        viewHolder.share.setVisibility(View.GONE);
        // Two spaces separate the date from the time.
        String time = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault()).format(recordData.getDate());
        viewHolder.date.setText(time);

        // For example, "/sdcard/v/rec_01.mp4" gives "rec_01", which keys both caches and builds
        // both view tags.
        String positionRecordName = getFileName(recordData.getPlayFilePath());
        // A recycled row gets the new tag here, so a thumbnail still arriving for its previous
        // file no longer matches it.
        viewHolder.headerImg.setTag(positionRecordName + "image");
        // Only the memory cache is read here; otherwise the image is cleared so a recycled row
        // does not keep showing the previous file's thumbnail until the download pass fills it.
        if(localThumbnaiList.containsKey(positionRecordName)){
            String localThumbnailPath = localThumbnaiList.get(positionRecordName);
            Bitmap bitmap = NativeImageLoader.getInstance().loadMemoryImage(localThumbnailPath, mPoint);
            viewHolder.headerImg.setImageBitmap(bitmap);
        }else{
            viewHolder.headerImg.setImageBitmap(null);
        }
        // Tapping to play is disabled while the record is downloading or waiting to download.
        viewHolder.headerImg.setEnabled(!recordData.isDownloading() && !recordData.isWaitForDownload());
        viewHolder.location.setTag(positionRecordName + "text");
        // Shows the error string until myHandler or the geocoder supplies an address for this
        // file.
        if(localGPSList.containsKey(positionRecordName + "text")){
            String localGPSName = localGPSList.get(positionRecordName + "text");
            viewHolder.location.setText(localGPSName);
        }else{
            viewHolder.location.setText(context.getResources().getString(R.string.parse_address_error));
        }
        viewHolder.headerImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.playVideo(context, recordData.getPlayFilePath(), recordData.isRemote());
            }

        });
        viewHolder.progressView.setVisibility(recordData.isDownloading() ? View.VISIBLE : View.GONE);
        viewHolder.progressView.setfMax(100f);
        // Removes one mapping that still points at this recycled progress view, so a download for
        // the previously shown file stops driving it before the view is registered again.
        progressList.values().remove(viewHolder.progressView);
        if(recordData.isRemote()){
            progressList.put(recordData.getDownloadFilePath(), viewHolder.progressView);
        }
        // The shadow shows only under the last row.
        viewHolder.shadow.setVisibility(position == (mDataList.size()-1) ? View.VISIBLE : View.GONE);
        return mView;
    }

    /**
     * Moves the progress view registered for this download path; an unknown path does nothing and
     * any exception is printed and swallowed.
     */
    public void setProgress(String progressTag, int percent){
        if(progressList.size() != 0){
            try{
                if(progressList.containsKey(progressTag)){
                    progressList.get(progressTag).setProgress(percent);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the progress view for a finished path; a null or empty path is ignored.
     */
    public static void chearProgressList(String filePath){
        if(!TextUtils.isEmpty(filePath) && progressList.containsKey(filePath)){
            progressList.remove(filePath);
        }
    }

    /**
     * Resets the first-pass flag and both caches but does not redraw; the caller still has to call
     * notifyDataSetChanged. progressList is left as it is.
     */
    public void setData(List<RecordData> list) {
        isFirstEnter = true;
        this.mDataList = list;
        localThumbnaiList.clear();
        localGPSList.clear();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Events are dropped when no listener is set.
     */
    private void sendItemClickEvent(ItemClickEvent event) {
        if(itemClickListener != null) {
            itemClickListener.clickEvent(event);
        }
    }

    /**
     * Redraws at once so the checkboxes appear or hide.
     */
    public void setEditMode(boolean isEditMode){
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView headerImg;
        public TextView date, location;
        public CheckBox checkBox;
        private ProgressView progressView;
        private ImageView delete;
        private ImageView share;
        private TextView shadow;
    }

    /**
     * Callback route for thumbnails that NativeImageLoader finishes after loadNativeImage has
     * returned.
     */
    class LoadImage implements NativeImageLoader.NativeImageCallBack {
        @Override
        public void onImageLoader(Bitmap bitmap, String path) {
            loadImage(bitmap, path);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case LOAD_NATIVE_IMAGE:
                    EventInfo info = (EventInfo) msg.obj;
                    //根据path查询缓存中的地址信息
                    TextView location = (TextView) mListView.findViewWithTag(info.getPosRecordName() + "text");
                    // A stored address takes precedence; the GPS file is only geocoded when there
                    // is no stored record or its content is null.
                    AddressEntitiy addressEntitiy = Service.getInstance().queryRecordAddressByPath(info.getPlayFilePath());
                    // If no row on screen carries the tag any more, the address step is skipped
                    // entirely, but the thumbnail load below still runs.
                    if (location != null) {
                        if (addressEntitiy != null && addressEntitiy.getAddressContent() != null) {
                            // A stored empty address leaves the text unchanged and does not
                            // trigger geocoding.
                            if (!TextUtils.isEmpty(addressEntitiy.getAddressContent())) {
                                location.setText(addressEntitiy.getAddressContent());
                                if(!localGPSList.containsKey(info.getPosRecordName() + "text")) {
                                    localGPSList.put(info.getPosRecordName() + "text", addressEntitiy.getAddressContent());
                                }
                            }
                        } else {
                            parserGPS(info.getLocalGPSPath(), location, info.getPlayFilePath());
                        }
                    }
                    NativeImageLoader.getInstance().loadNativeImage(info.getLocalThumbPath(), mPoint, new LoadImage());
                    break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Requests data for the rows in view only once scrolling stops; any other state cancels
        // pending description downloads so rows passed over quickly are not queued.
        if (scrollState == SCROLL_STATE_IDLE) {
            downloadEventThumAndPath(view, mFirstVisibleItem, mVisibleItemCount);
        } else {
            TermDataManager.getInstance().cancelDownloadVideoDesc(false);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.mFirstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount;
        // The first pass runs here because no scroll-state change happens before the user touches
        // the list.
        if(isFirstEnter && visibleItemCount > 0 && mDataList != null && mDataList.size() > 0) {
            downloadEventThumAndPath(absListView, firstVisibleItem, visibleItemCount);
            isFirstEnter = false;
        }
    }

    private void downloadEventThumAndPath(AbsListView absListView, int firstVisibleItem, int visibleItemCount) {
        // i runs one ahead of the position: with firstVisibleItem 3 and visibleItemCount 4 it
        // covers positions 3 to 6, and with only 5 items the size bound stops it after positions 3
        // and 4.
        for (int i = firstVisibleItem + 1; i < (firstVisibleItem + visibleItemCount + 1) && i < (mDataList.size() + 1); i++) {
            String playFilePath = mDataList.get(i - 1).getPlayFilePath();
            // A non-null result is handled right here; the listener passed in is the other route,
            // which posts the same message.
            DownloadVideoDescResult result = TermDataManager.getInstance().downloadVideoDesc(playFilePath, isRecord ? false : true, new downloadVideoListener(playFilePath));
            if (result != null) {
                String positionRecordName = getFileName(playFilePath);
                if (result.getLocalThumbnailPath() != null) {
                    if (!localThumbnaiList.containsKey(positionRecordName)) {
                        localThumbnaiList.put(positionRecordName, result.getLocalThumbnailPath());
                    }
                    // When loadNativeImage returns a bitmap it is applied now, otherwise LoadImage
                    // applies it when loading finishes.
                    Bitmap retBitmap = NativeImageLoader.getInstance().loadNativeImage(result.getLocalThumbnailPath(), mPoint, new LoadImage());
                    if (retBitmap != null) {
                        loadImage(retBitmap, result.getLocalThumbnailPath());
                    }
                }
                // Posted even when the thumbnail path is null, so the handler still resolves the
                // address.
                Message msg = myHandler.obtainMessage();
                EventInfo info = new EventInfo();
                info.setLocalThumbPath(result.getLocalThumbnailPath());
                info.setPosRecordName(positionRecordName);
                info.setPlayFilePath(playFilePath);
                info.setLocalGPSPath(result.getLocalGPSPath());
                msg.what = LOAD_NATIVE_IMAGE;
                msg.obj = info;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Uses only the first track point, converts it with BMapUtil to Baidu map coordinates and
     * starts a reverse geocode; each call makes its own GeoCoder, destroyed after the result or
     * right away when conversion gives null. An empty path or empty track does nothing.
     */
    private void parserGPS(String localGPSPath, TextView location, String playFilePath) {
        TrackGeoEntity trackGeoEntity = null;
        if(!TextUtils.isEmpty(localGPSPath)) {
            List<TrackGeoEntity> dataList = XMLParser.parserTrackXMLFile(context, localGPSPath);
            if (dataList != null && dataList.size() > 0) {
                trackGeoEntity = dataList.get(0);
            }
        }
        if(trackGeoEntity != null) {
            LatLng latLng = new LatLng(trackGeoEntity.getLatitude(), trackGeoEntity.getLongitude());
            latLng = BMapUtil.GPSToBaiduMapGPS(latLng);
            GeoCoder mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(new GeoCodeResultListener(location, playFilePath, mSearch));
            if(latLng != null) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            } else {
                mSearch.destroy();
            }
        }
    }

    /**
     * Remembers the location view's tag at request time, so the result only changes the text if
     * the recycled view still shows the same file.
     */
    class GeoCodeResultListener implements OnGetGeoCoderResultListener {

        private TextView location;
        private String path;
        private GeoCoder mSearch;
        private Object tag;

        public GeoCodeResultListener(TextView location, String path, GeoCoder mSearch) {
            this.location = location;
            this.tag = location.getTag();
            this.path = path;
            this.mSearch = mSearch;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            try {
                // A failed search leaves the text unchanged; the finally block still destroys the
                // GeoCoder.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
                // The shown, stored and cached text is built from components.
                String address = add.province + add.city + add.district + add.street + add.streetNumber;
                if (location != null) {
                    // The view may now show another file, but the address is still cached and
                    // stored below under the original tag.
                    if (tag.equals(location.getTag())) {
                        location.setText(address);
                    }
                    // Only the first result per file is cached and written through
                    // insertRecorderAddress, so later handler passes find it in storage instead of
                    // geocoding again.
                    if(!localGPSList.containsKey(tag.toString())) {
                        localGPSList.put(tag.toString(), address);
                        AddressEntitiy addressEntity = new AddressEntitiy();
                        addressEntity.setAddressPath(path);
                        addressEntity.setAddressContent(address);
                        Service.getInstance().insertRecorderAddress(addressEntity);
                    }

                }
            } finally {
                mSearch.destroy();
            }
        }
    }

    /**
     * Caches the thumbnail path and posts the same LOAD_NATIVE_IMAGE message the direct route
     * posts, leaving all view work to myHandler.
     */
    class downloadVideoListener implements DownloadVideoDescListener{

        private String playFilePath;
        public downloadVideoListener(String playFilePath){
            this.playFilePath = playFilePath;
        }
        @Override
        public void notifyResult(String localThumbnailPath, String localGPSPath) {
            Message msg = myHandler.obtainMessage();
            String positionRecordName = getFileName(playFilePath);
            if (!localThumbnaiList.containsKey(positionRecordName)) {
                localThumbnaiList.put(positionRecordName, localThumbnailPath);
            }
            EventInfo info = new EventInfo();
            info.setLocalThumbPath(localThumbnailPath);
            info.setPosRecordName(positionRecordName);
            info.setPlayFilePath(playFilePath);
            info.setLocalGPSPath(localGPSPath);
            msg.what = LOAD_NATIVE_IMAGE;
            msg.obj = info;
            msg.sendToTarget();
        }

    }

    /**
     * Payload carried in msg.obj from both download routes to myHandler.
     */
    private class EventInfo{
        private String localThumbPath;
        private String posRecordName;
        private String playFilePath;
        private String localGPSPath;

        public String getLocalThumbPath() {
            return localThumbPath;
        }

        public void setLocalThumbPath(String localThumbPath) {
            this.localThumbPath = localThumbPath;
        }

        public String getPosRecordName() {
            return posRecordName;
        }

        public void setPosRecordName(String posRecordName) {
            this.posRecordName = posRecordName;
        }

        public String getPlayFilePath() {
            return playFilePath;
        }

        public void setPlayFilePath(String playFilePath) {
            this.playFilePath = playFilePath;
        }

        public String getLocalGPSPath() {
            return localGPSPath;
        }

        public void setLocalGPSPath(String localGPSPath) {
            this.localGPSPath = localGPSPath;
        }
    }


    /**
     * Finds the row by the file name taken from the thumbnail path plus "image", so it matches
     * only when the thumbnail and video share a base name; a missing row or null bitmap is
     * ignored.
     */
    private void loadImage(Bitmap bitmap, String path) {
        String positionRecordName = getFileName(path);
        ImageView mImageView = (ImageView) mListView.findViewWithTag(positionRecordName + "image");
        if (mImageView != null && bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Strips the folder and the last extension, for example "/a/b/rec.mp4" gives "rec"; a path
     * with no slash or no dot is returned unchanged.
     */
    private String getFileName(String filePath){
        int begIndex = filePath.lastIndexOf('/');
        int endIndex = filePath.lastIndexOf('.');
        if(begIndex == -1 || endIndex == -1){
            return filePath;
        }else{
            return filePath.substring(begIndex + 1, endIndex);
        }
    }
}
