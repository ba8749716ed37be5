/*
 * Collects one maintenance record for the currently selected terminal and uploads it. The form
 * takes work hours, date, operator, content, reason and up to four photos. init builds the title
 * bar and form, prefills work hours from the terminal's counters, and sets today's date. Photos
 * come from the camera or a picker, pass through Luban compression, and are kept in two lists in
 * step: the adapter's grid and selectingParams. send validates the fields, encodes each photo as
 * Base64 and calls sendMaintenance. The service callback reports success or failure by posting a
 * message code to ViewHandler, which dismisses the progress dialog and shows a toast.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.MaintenanceParam;
import com.torneto.service.service.result.MaintainHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.MaintenanceAdapter;
import com.rendalin.lingtong.ui.devicestatus.entity.ChooseImage;
import com.rendalin.lingtong.ui.entity.Day;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.FileUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.util.photo.CameraUtil;
import com.rendalin.lingtong.ui.view.GridItemDecoration;
import com.rendalin.lingtong.ui.view.TitleBarView;
import com.rendalin.lingtong.ui.view.UpLoadImgDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_maintenance_record)
public class MaintenanceRecordActivity extends TitleViewActivity implements MaintenanceAdapter.OnItemClickListener, MaintenanceAdapter.OndeleteItemClickListener {
    /**
     * Request code for the startup bulk permission request made by checkPermission.
     */
    public static final int PERMISSIONS = 125;
    private static final int PREVIEW_PHOTO = 112;
    /**
     * Request code shared by the storage-permission request and the photo-picker activity result.
     */
    public static final int REQUEST_PHONE = 299;
    /**
     * Request code shared by the camera-permission request and the camera activity result.
     */
    private static final int REQUEST_PHOTO = 100;
    private static final int SELECT_DATE = 113;
    private MaintenanceAdapter adapter;
    private Calendar calendar;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.et_edit)
    private EditText et_edit;
    /**
     * Backing list handed to MaintenanceAdapter; it starts with a single type-0 entry, the
     * add-photo tile.
     */
    private ArrayList<ChooseImage> params;
    @ViewInject(R.id.rv_image_gird)
    private RecyclerView rv_image_gird;
    /**
     * Only the compressed photos of type 2, in the order they were added. send uploads these and
     * the preview screen receives them.
     */
    private ArrayList<ChooseImage> selectingParams;
    @ViewInject(R.id.textview_date)
    private TextView textview_date;
    @ViewInject(R.id.textview_time)
    private EditText textview_time;
    @ViewInject(R.id.textview_user)
    private EditText textview_user;
    @ViewInject(R.id.title_view)
    private TitleBarView title_view;
    private UpLoadImgDialog upLoadImgDialog;
    private ViewHandler viewHandler;
    /**
     * Permissions checked at startup. checkPermission overwrites each already-granted entry with
     * an empty string, so this array changes after the first check.
     */
    String[] requestPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Message codes that sendMaintenance's callback posts to ViewHandler. Each one dismisses the
     * progress dialog started in send.
     */
    private final int  SUCCESS= 1006;
    private final int ERROR= 1007;
    private final int HTTP_ERROR= 1008;

    /**
     * Routes upload results to the looper of the thread that creates it, so the toasts and finish
     * run there and not on the service callback's thread. Only SUCCESS closes the screen; ERROR
     * and HTTP_ERROR leave the form open so the user can retry.
     */
    class ViewHandler extends Handler {
        ViewHandler() {
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    dimissProgress();
                    ToastUtils.showToast(getResources().getString(R.string.send_success));
                    finish();
                    break;
                case ERROR:
                    dimissProgress();
                    ToastUtils.showToast(getResources().getString(R.string.send_error));
                    break;
                case HTTP_ERROR:
                    dimissProgress();
                    ToastUtils.showToast(getResources().getString(R.string.http_error));
                    break;
            }
        }
    }

    /**
     * Click handler for the upload dialog's two options. Each option dismisses the dialog before
     * the permission check, which may then open a system prompt or another activity.
     */
    class ImageListener implements View.OnClickListener {
        ImageListener() {
        }

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_camera:
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }
                    checkTakePhotoPermission();
                    break;
                case R.id.tv_dialog_gallery:
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }
                    checkWriteStoragePermission();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Order matters: initView creates viewHandler and the adapter, and initdata sets today, which
     * the date row passes on when tapped.
     */
    public void init() {
        checkPermission();
        initTileBar();
        initView();
        initdata();
    }

    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.maintenance_record));
    }

    /**
     * A null or empty label keeps the title bar's default left text; the back action always
     * finishes the screen.
     */
    public void initLeftBackView(String content) {
        if (!TextUtils.isEmpty(content)) {
            title_view.setLeftViewContont(content);
        }
        title_view.setLeftViewOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MaintenanceRecordActivity.this.finish();
            }
        });
    }

    /**
     * Prefills work hours from the selected terminal's two counter strings. Worked_hour is
     * truncated to int, work_hour_total is added, and the sum is truncated again and divided by
     * 10. Example: "35" and "120.7" give (int)(35+120.7)=155, shown as "15.5". With no terminal,
     * or both strings empty, the field shows "0.0", which send rejects.
     */
    private void initView() {
        if (this.viewHandler == null) {
            this.viewHandler = new ViewHandler();
        }
        selectingParams = new ArrayList();
        initRecyclerView();
        closeKeyboard();
        int workTime = 0;
        if (!(Service.getInstance().getTermManager().getSelectedTerminal() == null || TextUtils.isEmpty(Service.getInstance().getTermManager().getSelectedTerminal().getWorked_hour()))) {
            workTime = ((int) CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(Service.getInstance().getTermManager().getSelectedTerminal().getWorked_hour())) + 0;
        }
        if (!(Service.getInstance().getTermManager().getSelectedTerminal() == null || TextUtils.isEmpty(Service.getInstance().getTermManager().getSelectedTerminal().getWork_hour_total()))) {
            workTime = (int) (workTime + CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(Service.getInstance().getTermManager().getSelectedTerminal().getWork_hour_total()));
        }
        double workTimew = 0.0d;
        if (workTime != 0) {
            workTimew = ((double) workTime) / 10.0d;
        }
        textview_time.setText("" + workTimew);
        dotReservedTwo();
    }

    /**
     * Sets up a 4-column grid whose only item at first is the type-0 add tile; picked photos are
     * appended after it through adapter.addItem.
     */
    private void initRecyclerView() {
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        rv_image_gird.setLayoutManager(mLayoutManager);
        rv_image_gird.setItemAnimator(new DefaultItemAnimator());
        rv_image_gird.addItemDecoration(new GridItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        params = new ArrayList();
        ChooseImage param0 = new ChooseImage();
        param0.setType(0);
        params.add(param0);
        adapter = new MaintenanceAdapter(this, params);
        adapter.setOnItemClickListener(this);
        adapter.setOndeleteItemClickListener(this);
        rv_image_gird.setAdapter(adapter);
    }

    /**
     * Type 0 is the add tile and opens the camera/gallery dialog. Type 2 is a picked photo and
     * opens PreviewActivity with all of selectingParams and the tapped position. Other types do
     * nothing.
     */
    public void onItemClick(int position, int type, ChooseImage param) {
        switch (type) {
            case 0:
                showImageDialog();
                return;
            case 2:
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putParcelableArrayListExtra("select", selectingParams);
                intent.putExtra("initPosition", position);
                startActivityForResult(intent, PREVIEW_PHOTO);
                return;
            default:
                return;
        }
    }

    /**
     * Removes the entry at the adapter-reported position from selectingParams, so later uploads
     * and previews no longer include it.
     */
    public void ondeleteItemClick(int position) {
        selectingParams.remove(position);
    }

    /**
     * Calendar months are zero-based, and Day keeps that value; dayToString adds one when
     * formatting.
     */
    private void initdata() {
        calendar = Calendar.getInstance(Locale.CHINA);
        today = new Day(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_WEEK), false);
        textview_date.setText(dayToString(today));
    }

    /**
     * Bound by the xUtils annotation to the date row and the send button. The date row opens the
     * calendar picker seeded with today, and its result arrives in onActivityResult under
     * SELECT_DATE.
     */
    @OnClick({R.id.rl_date, R.id.btn_send})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_date:
                Intent intent = new Intent(this, SelectCalendarActivity.class);
                intent.putExtra("today",today);
                startActivityForResult(intent, SELECT_DATE);
                return;
            case R.id.btn_send:
                send();
                return;
            default:
                return;
        }
    }

    private Day today = null;
    /**
     * Checks fields in order and stops at the first failure with its own toast: work time empty or
     * zero ("0", "0.0", "0."), operator, content, reason. If all pass, it builds a
     * MaintenanceParam, encodes each selected photo file to Base64 and starts the upload.
     */
    private void send() {
        if (TextUtils.isEmpty(textview_time.getText())) {
            ToastUtils.showToast(getResources().getString(R.string.work_time));
        } else if ("0".equals(textview_time.getText().toString().trim()) || "0.0".equals(textview_time.getText().toString().trim()) || "0.".equals(textview_time.getText().toString().trim())) {
            ToastUtils.showToast(getResources().getString(R.string.work_time));
        } else if (TextUtils.isEmpty(textview_user.getText().toString())) {
            ToastUtils.showToast(getResources().getString(R.string.mainenance_user));
        } else if (TextUtils.isEmpty(et_content.getText().toString())) {
            ToastUtils.showToast(getResources().getString(R.string.mainenance_content));
        } else if (TextUtils.isEmpty(et_edit.getText().toString())) {
            ToastUtils.showToast(getResources().getString(R.string.mainenance_besuse));
        } else {
            MaintenanceParam param = new MaintenanceParam();
            if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
                param.setId(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id());
            }
            if (!TextUtils.isEmpty(textview_time.getText())) {
                // A trailing dot is dropped before parsing, so "12." is sent as 12.0.
                if (textview_time.getText().toString().endsWith(".")) {
                    param.setHour(Double.valueOf(textview_time.getText().toString().substring(0, textview_time
                            .getText().toString().length() - 1)));
                } else {
                    param.setHour(Double.valueOf(textview_time.getText().toString()));
                }
            }
            if (!TextUtils.isEmpty(textview_date.getText())) {
                param.setOperator_at(textview_date.getText().toString());
            }
            if (!TextUtils.isEmpty(textview_user.getText())) {
                param.setOperator(textview_user.getText().toString());
            }
            if (!(TextUtils.isEmpty(et_content.getText()))) {
                param.setContent(et_content.getText().toString());
            }

            if (!(TextUtils.isEmpty(et_edit.getText()))) {
                param.setReason(et_edit.getText().toString());
            }

            // A photo whose file cannot be read or encoded is skipped after logging, so the rest
            // still upload; the file list is set only when at least one photo encoded.
            List<String> list = new ArrayList<>();
            if (selectingParams != null || selectingParams.size() > 0) {
                for (ChooseImage cimage : selectingParams) {
                    try {
                        File file = new File(cimage.getPath());
                        String picture = FileUtil.fileToBase64(file);
                        list.add(picture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            if (list.size() > 0) {
                param.setFile(list);
            }
            showProgressDialog("正在上传", true);
            sendMaintenance(param);
        }
    }

    /**
     * Besides hiding the keyboard for the four inputs, this attaches the character counters to the
     * content and reason fields.
     */
    private void closeKeyboard() {
        CommonUtils.closeKeyboard(getApplicationContext(), textview_time);
        CommonUtils.closeKeyboard(getApplicationContext(), textview_user);
        CommonUtils.closeKeyboard(getApplicationContext(), et_content);
        CommonUtils.closeKeyboard(getApplicationContext(), et_edit);
        et_content.addTextChangedListener(contentTextWatcher);
        et_edit.addTextChangedListener(etTextWatcher);
    }

    /**
     * The dialog is created once and reused, with one ImageListener handling both of its buttons.
     */
    private void showImageDialog() {
        if (upLoadImgDialog == null) {
            upLoadImgDialog = new UpLoadImgDialog(this, new ImageListener());
        }
        upLoadImgDialog.show();
    }

    @SuppressLint("NewApi")
    private void checkTakePhotoPermission() {
        // Before API 23, permissions are granted at install time, so the photo is taken at once.
        // Otherwise both camera and storage must be granted (0 is PERMISSION_GRANTED), or both are
        // requested under REQUEST_PHOTO.
        if (Build.VERSION.SDK_INT < 23 || (ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0 && ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0)) {
            takePhoto();
        } else {
            requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_PHOTO);
        }
    }

    @SuppressLint("NewApi")
    private void checkWriteStoragePermission() {
        // Same pattern for the gallery, needing only storage; the grant result is handled under
        // REQUEST_PHONE.
        if (Build.VERSION.SDK_INT < 23 || ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            chooseFromPhone();
        } else {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_PHONE);
        }
    }

    private void takePhoto() {
        // Checked again because onRequestPermissionsResult also calls this; without camera
        // permission nothing starts.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
            startActivityForResult(CameraUtil.getCameraIntent(this), REQUEST_PHOTO);
        }
    }

    private void chooseFromPhone() {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        // Tells the picker how many slots remain out of four, counting photos already in the
        // adapter; one existing photo gives 3.
        intent.putExtra("maxLeftCount", 4 - adapter.getImgCount());
        startActivityForResult(intent, REQUEST_PHONE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK, so cancelled camera, picker or calendar results are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUEST_PHOTO:
                    handlePhoto();
                    return;
                case REQUEST_PHONE:
                    handlePhone(data);
                    return;
                case SELECT_DATE:
                    if (data != null) {
                        try {
                            // The date string is re-parsed with the resource date format; a
                            // ParseException is logged and leaves the already-updated date text in
                            // place.
                            SimpleDateFormat sdfOne = new SimpleDateFormat(getResources().getString(R.string.date_format_year2day));
                            Day startTime = (Day) data.getSerializableExtra("startTime");
                            textview_date.setText(dayToString(startTime));
                            long dateFromTime = sdfOne.parse(dayToString(startTime)).getTime() / 1000;
                            return;
                        } catch (ParseException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Produces year-month-day with the zero-based month shifted up by one and zero-padded. The day
     * is not padded: month index 2, day 5 gives "Y-03-5", and month index 10, day 15 gives
     * "Y-11-15".
     */
    private String dayToString(Day time) {
        String start;
        if (time.getMonth() + 1 < 10) {
            start = time.getYear() + "-0" + (time.getMonth() + 1) + "-" + time.getDay();
        } else {
            start = time.getYear() + "-" + (time.getMonth() + 1) + "-" + time.getDay();
        }
        return start;
    }

    /**
     * The camera writes to a path CameraUtil keeps, so no Intent data is read; an empty path shows
     * a toast and stops.
     */
    private void handlePhoto() {
        String filename = CameraUtil.getRealFilePath();
        if (filename.isEmpty()) {
            showToast("拍摄照片为空");
            return;
        }
        List<String> fileList = new ArrayList();
        fileList.add(filename);
        luBan(fileList);
    }

    /**
     * Reads the picked images from the "data" extra and sends their paths to compression. A
     * missing list raises an exception, which is caught and logged.
     */
    private void handlePhone(Intent data) {
        if (data == null) {
            Logger.verbose("从手机中获取数据失败");
            return;
        }

        ArrayList<ChooseImage> params = data.getParcelableArrayListExtra("data");
        try {
            if (params.size() == 0) {
                Logger.verbose("Intent返回数据为空:" + data);
                return;
            }
            List<String> fileList = new ArrayList();
            for (ChooseImage obj : params) {
                fileList.add(obj.getPath());
            }
            luBan(fileList);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Does nothing when no terminal is selected. Otherwise the callback maps a null or unexpected
     * result type, and the HTTP error code, to HTTP_ERROR; RESULT_OK to SUCCESS; and any other
     * code to ERROR. Each is posted through viewHandler.
     */
    private void sendMaintenance(MaintenanceParam param) {
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            Service.getInstance().sendMaintenanRecord(param, new ServiceResultProcessor() {
                public void process(ServiceResult serviceResult) {
                    if (serviceResult == null || !(serviceResult instanceof MaintainHttpResult)) {
                        if (MaintenanceRecordActivity.this.viewHandler != null) {
                            MaintenanceRecordActivity.this.viewHandler.sendEmptyMessage(HTTP_ERROR);
                        }
                    } else {
                        MaintainHttpResult result = (MaintainHttpResult) serviceResult;
                        if (result.getRESULT_OK() == result.getResultCode()) {
                            if (MaintenanceRecordActivity.this.viewHandler != null) {
                                MaintenanceRecordActivity.this.viewHandler.sendEmptyMessage(SUCCESS);
                            }
                        } else if (result.getHttpError() == result.getResultCode()) {
                            if (MaintenanceRecordActivity.this.viewHandler != null) {
                                MaintenanceRecordActivity.this.viewHandler.sendEmptyMessage(HTTP_ERROR);
                            }
                        } else {
                            if (MaintenanceRecordActivity.this.viewHandler != null) {
                                MaintenanceRecordActivity.this.viewHandler.sendEmptyMessage(ERROR);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Compresses each path into CameraUtil's directory; files under the ignoreBy threshold are
     * returned uncompressed. onSuccess runs once per output file and adds a type-2 entry to both
     * the adapter and selectingParams, so the grid and the upload list stay the same length. A
     * failed compression only skips that file.
     */
    private void luBan(List<String> paths) {
        Luban.with(this).load(paths).ignoreBy(1024).setTargetDir(CameraUtil.getFilePath()).setFocusAlpha(false).setCompressListener(new OnCompressListener() {
            public void onStart() {
            }

            public void onSuccess(File file) {
                Logger.verbose(file.getAbsolutePath());
                String filepath;
                try {
                    filepath =file.getAbsolutePath();
                    ChooseImage param = new ChooseImage();
                    param.setType(2);
                    param.setPath(filepath);
                    adapter.addItem(param);
                    selectingParams.add(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onError(Throwable e) {
            }
        }).launch();
    }

    /**
     * On API 23 and above, granted permissions are blanked in the array and a request is made only
     * if any is missing. The request is passed the whole array, blanks included.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean needGrantedPermissions = false;
            int size = requestPermissions.length;
            for (int i = 0; i < size; i++) {
                if (ActivityCompat.checkSelfPermission(this, requestPermissions[i]) != 0) {
                    needGrantedPermissions = true;
                } else {
                    requestPermissions[i] = "";
                }
            }
            if (needGrantedPermissions) {
                ActivityCompat.requestPermissions(this, requestPermissions, PERMISSIONS);
            }
        }
    }

    public MaintenanceRecordActivity() {
        this.today =null;
    }

    @SuppressLint({"Override"})
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHOTO:
                if (grantResults.length >= 2 && grantResults[0] == 0 && grantResults[1] == 0) {
                    Logger.verbose("请求拍照权限成功");
                    takePhoto();
                    return;
                }
                return;
            case PERMISSIONS:
                // For the startup request, nothing more happens when the returned array is empty
                // or matches requestPermissions in length; otherwise the returned permissions are
                // requested again under code 10010, which falls to the default branch.
                if (permissions == null || permissions.length == 0 || permissions.length == requestPermissions.length) {
                    return;
                }
                ActivityCompat.requestPermissions(this, permissions, 10010);
                return;
            case REQUEST_PHONE:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    chooseFromPhone();
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Shows the content field's length as "n/50". The counter view is looked up on every change.
     */
    TextWatcher contentTextWatcher = new TextWatcher() {
        private TextView view;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            this.view = (TextView) MaintenanceRecordActivity.this.findViewById(R.id.textnumber1);
            int num = s.length();
            this.view.setText(num + "/50");
        }
    };
    /**
     * Same counter for the reason field, shown in a separate TextView.
     */
    TextWatcher etTextWatcher = new TextWatcher() {
        private TextView view;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            this.view = (TextView) MaintenanceRecordActivity.this.findViewById(R.id.textnumber);
            int num = s.length();
            this.view.setText(num + "/50");
        }
    };

    // Keeps the work time to one decimal digit and strips leading zeros
    private void dotReservedTwo() {
        textview_time.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the text to one digit after the dot: "12.345" becomes "12.3", and the
                // cursor moves to the end.
                if (s.toString().contains(".") && (s.length() - 1) - s.toString().indexOf(".") > 1) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                    MaintenanceRecordActivity.this.textview_time.setText(s);
                    MaintenanceRecordActivity.this.textview_time.setSelection(s.length());
                }
                // A lone "." becomes "0." with the cursor after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    MaintenanceRecordActivity.this.textview_time.setText(s);
                    MaintenanceRecordActivity.this.textview_time.setSelection(2);
                }
                // A leading zero not followed by a dot is collapsed to "0", so typing "05" leaves
                // "0".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    MaintenanceRecordActivity.this.textview_time.setText(s.subSequence(0, 1));
                    MaintenanceRecordActivity.this.textview_time.setSelection(1);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }
}
