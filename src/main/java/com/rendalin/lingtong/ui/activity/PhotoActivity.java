/*
 * Lets the user choose an image, either from device albums read through MediaStore or by taking a
 * new photo, and sends the chosen file to CropImageActivity. A successful crop makes this activity
 * return RESULT_OK and finish. init sets up the title bar, asks for camera permission and builds
 * the album popup. If storage read permission is already granted, it then starts ImageAsyncTask.
 * That task groups every image into listImageInfo in the background, and its onPostExecute binds
 * the popup list and shows the first album in the grid. Picking an album in the popup swaps the
 * grid adapter and its item listener to that album's index, so grid positions always refer to the
 * album currently shown.
 */
package com.rendalin.lingtong.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.adapter.PhotoGridAdapter;
import com.rendalin.lingtong.ui.adapter.PhotoListAdapter;
import com.rendalin.lingtong.ui.entity.AlbumInfo;
import com.rendalin.lingtong.ui.entity.PhotoInfo;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.util.photo.CameraUtil;
import com.rendalin.lingtong.ui.util.photo.CheckImageLoaderConfiguration;
import com.rendalin.lingtong.ui.util.photo.ThumbnailsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_photo)
public class PhotoActivity extends TitleViewActivity {
    /**
     * Set in init and read by ImageAsyncTask on its background thread for both MediaStore queries.
     */
    private ContentResolver cr;
    @ViewInject(R.id.photo_ablum_name)
    private TextView ablumName;
    @ViewInject(R.id.main_gridview)
    private GridView gridView;
    @ViewInject(R.id.main_botton_menu)
    private LinearLayout bottomMenu;
    /**
     * Inflated in initPopWindow, which must run before initListView because the list view is
     * looked up inside this layout.
     */
    private View popView;
    private ListView listview;
    private PopupWindow mPopupWindow;
    private PhotoListAdapter listAdapter;
    private PhotoGridAdapter gridAdapter;
    /**
     * Shown when the popup opens and hidden again by the popup's dismiss listener, so the two
     * always toggle together.
     */
    @ViewInject(R.id.photo_ablum_name_shade)
    private ImageView shade;

    /**
     * Holds one AlbumInfo per bucket, in the order each bucket is first met while scanning
     * newest-first, so index 0 is the album of the most recently modified image. Its indices match
     * the popup list positions that MyGridOnItemListener receives.
     */
    private List<AlbumInfo> listImageInfo = new ArrayList<>(); // 图片信息集合
    public Intent intent;
    Bundle bundle;
    /**
     * Used for the crop screen in both the camera and grid flows; an OK result here ends this
     * picker.
     */
    private static final int REQEST_CODE_CROP_RESULT = 103;
    String filename;
    /**
     * Despite its name, this code is used for the camera capture; its OK result then opens the
     * crop screen.
     */
    private static final int REQEST_CODE_CROP = 102;

    public static Bitmap bimap;
    /**
     * Used to match the camera permission request that comes from the title button. The request
     * made in checkPermission uses code 0 instead, and onRequestPermissionsResult ignores it.
     */
    public static int CAMERA_REQUEST_CODE_TO = 4;

    @OnClick(R.id.main_botton_menu)
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.main_botton_menu:
                shade.setVisibility(View.VISIBLE);
                // The y offset equals the bottom menu's height, so the popup sits just above that
                // menu instead of covering it.
                mPopupWindow.showAtLocation(ablumName, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomMenu.getHeight());
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
    }

    @Override
    public void init() {
        cr = getContentResolver();

        initTitleBar();

        // Only the camera permission is requested here. Storage is checked only once below, so
        // without that grant no album scan starts and the grid stays empty.
        checkPermission();

        this.initPopWindow();
        this.initListView();

        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new ImageAsyncTask().execute();
        }

    }

    private void initListView() {
        listview = (ListView) popView.findViewById(R.id.main_listview);
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) listview.getLayoutParams();
        // The height is two thirds of the window, with the multiply done first in integer math,
        // e.g. 1920 * 2 / 3 = 1280.
        params.height = this.getWindowHeight() * 2 / 3;

        listview.setLayoutParams(params);
    }

    @SuppressLint("InflateParams")
    private void initPopWindow() {
        this.popView = LayoutInflater.from(this).inflate(R.layout.layout_photo_pop, null);

        mPopupWindow = new PopupWindow(this.popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
        mPopupWindow.setFocusable(true);
        // With a background drawable set and outside touch enabled, tapping outside closes the
        // popup, and the listener below then hides the shade.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();

        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                shade.setVisibility(View.GONE);
            }
        });
    }

    private void initTitleBar() {
        this.initTitleView();
        this.initLeftBackView(null);

        this.setCenterViewContent(this.getResources().getString(R.string.photo));

        this.initRightView(this.getResources().getString(R.string.camera));
        this.setRightViewOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // On API 23 and above, a missing grant triggers a runtime request, and
                // onRequestPermissionsResult opens the camera once it is granted. Below 23, the
                // no-argument intent is used only when the permission already checks as granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(PhotoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(CameraUtil.getCameraIntent(PhotoActivity.this), REQEST_CODE_CROP);
                    } else {
                        ActivityCompat.requestPermissions(PhotoActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE_TO);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(PhotoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(CameraUtil.getCameraIntent(), REQEST_CODE_CROP);
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQEST_CODE_CROP:
                if (resultCode == RESULT_OK) {
                    filename = CameraUtil.getRealFilePath();
                    Intent intent = new Intent(PhotoActivity.this, CropImageActivity.class);
                    intent.putExtra("PATH", "file://" + filename);
                    startActivityForResult(intent, REQEST_CODE_CROP_RESULT);
                }
                break;
            case REQEST_CODE_CROP_RESULT:
                if (resultCode == RESULT_OK) {
                    // Only a successful crop is passed back to the caller; a cancelled crop leaves
                    // the picker open.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode == CAMERA_REQUEST_CODE_TO) {
                // Only one permission is requested under this code, so only the first result is
                // checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(CameraUtil.getCameraIntent(PhotoActivity.this), REQEST_CODE_CROP);
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.camera_forbidden));
                }
            }
        }

    private void checkPermission() {
        // Collects the permissions that are still missing and requests them in one call; the list
        // is empty below API 23 or when the camera is already granted.
        List<String> permissionLists = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissionLists.add(Manifest.permission.CAMERA);
        }
        if (!permissionLists.isEmpty()) {
            ActivityCompat.requestPermissions(PhotoActivity.this, permissionLists.toArray(new String[permissionLists.size()]), 0);
        }
    }


    /**
     * paramInt is fixed to the album index when the listener is built, and arg2 is the position
     * inside that album's photo list. A new listener is created each time the shown album changes,
     * which keeps the two in step.
     */
    class MyGridOnItemListener implements OnItemClickListener {
        int paramInt;

        MyGridOnItemListener(int paramInt) {
            this.paramInt = paramInt;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            intent = new Intent(PhotoActivity.this, CropImageActivity.class);
            bundle = new Bundle();
            intent.putExtra("PATH", ((PhotoInfo) (listImageInfo.get(paramInt).getList().get(arg2))).getPath_file());
            startActivityForResult(intent, REQEST_CODE_CROP_RESULT);
        }

    }

    /**
     * doInBackground fills ThumbnailsUtil and listImageInfo off the main thread, and onPostExecute
     * binds the adapters on the main thread once that is done.
     */
    private class ImageAsyncTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            ThumbnailsUtil.clear();

            String[] projection = {MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
            Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);

            // moveToFirst returns false for an empty result, which skips the loop, and each cursor
            // is still closed below.
            if (cur != null && cur.moveToFirst()) {
                int image_idColumn = cur
                        .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    // Get the field values
                    int image_id = cur.getInt(image_idColumn);
                    String image_path = cur.getString(dataColumn);

                    ThumbnailsUtil.put(image_id, "file://" + image_path);

                } while (cur.moveToNext());
            }
            if (cur != null) {
                cur.close();
            }

            String _path = MediaStore.Images.Media.DATA;
            String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

            // Sorting by date_modified DESC puts the newest images first, both in the album order
            // and inside each album's list.
            Cursor cursor = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, "date_modified DESC");

            HashMap<String, AlbumInfo> myhash = new HashMap<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int _id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    String path = cursor.getString(cursor.getColumnIndex(_path));
                    String album = cursor.getString(cursor.getColumnIndex(_album));

                    List<PhotoInfo> stringList = new ArrayList<PhotoInfo>();
                    PhotoInfo photoInfo = new PhotoInfo();

                    // For a known album, the photo is appended to that same AlbumInfo object, and
                    // set and put store that object back. For example, rows from buckets A, B, A
                    // give [A with 2 photos, B with 1].
                    if (myhash.containsKey(album)) {
                        int index = 0;
                        AlbumInfo albumInfo = myhash.remove(album);
                        if (listImageInfo.contains(albumInfo)) {
                            index = listImageInfo.indexOf(albumInfo);
                        }
                        photoInfo.setImage_id(_id);
                        photoInfo.setPath_file("file://" + path);
                        photoInfo.setPath_absolute(path);
                        albumInfo.getList().add(photoInfo);
                        listImageInfo.set(index, albumInfo);
                        myhash.put(album, albumInfo);
                    } else {
                        // The first row seen for a bucket, which is its newest image, becomes that
                        // album's cover id and paths.
                        AlbumInfo albumInfo = new AlbumInfo();
                        stringList.clear();
                        photoInfo.setImage_id(_id);
                        photoInfo.setPath_file("file://" + path);
                        photoInfo.setPath_absolute(path);
                        stringList.add(photoInfo);
                        albumInfo.setImage_id(_id);
                        albumInfo.setPath_file("file://" + path);
                        albumInfo.setPath_absolute(path);
                        albumInfo.setName_album(album);
                        albumInfo.setList(stringList);
                        listImageInfo.add(albumInfo);
                        myhash.put(album, albumInfo);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The list adapter is set even when nothing was found, so the popup opens with an
            // empty list. The early return then leaves the grid without an adapter and the album
            // name unchanged.
            listAdapter = new PhotoListAdapter(getBaseContext(), listImageInfo);
            listview.setAdapter(listAdapter);

            if (listImageInfo == null || listImageInfo.size() == 0)
                return;

            // Album 0, the one holding the newest image, is shown by default, and the grid
            // listener is built with that same index.
            ablumName.setText((listImageInfo.get(0)).getName_album());
            gridAdapter = new PhotoGridAdapter(getBaseContext(), (listImageInfo.get(0)).getList(),
                    getWindowWith());
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new MyGridOnItemListener(0));
            // Choosing an album rebuilds the grid adapter and listener for that index, updates the
            // title, and closes the popup, which also hides the shade.
            listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
                                        int paramInt, long paramLong) {
                    gridAdapter = new PhotoGridAdapter(getBaseContext(), (listImageInfo.get(paramInt)).getList(),
                            getWindowWith());
                    gridView.setAdapter(gridAdapter);
                    gridView.setOnItemClickListener(new MyGridOnItemListener(paramInt));
                    ablumName.setText((listImageInfo.get(paramInt)).getName_album());
                    mPopupWindow.dismiss();
                }
            });
        }

    }

}
