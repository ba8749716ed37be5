/*
 * Lets the user pick a four-level machine type for a terminal and save the id of the last level to
 * the service. Each level is chosen in ModifyMachineTypeItemActivity, which is started with the
 * level number as request code and the texts of the earlier levels as extras. onActivityResult
 * stores the returned text and id and clears every later level. Initial values come from intent
 * extras, or, when no type1 extra is given, from a device-info request that fills all four fields
 * and then resolves the fourth text to an id via getMachineType. Service callbacks only post
 * message codes to ViewHandler, and when needSerial is set, back navigation is blocked and a
 * successful save continues to ModifyMachineSerialActivity.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceInfoData;
import com.torneto.service.service.data.GetMachineTypeData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.result.GetDeviceHttpResult;
import com.torneto.service.service.result.SetMachineHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.TitleBarView;

import java.util.List;

@ContentView(R.layout.activity_modify_machine_type)
public class ModifyMachineTypeActivity extends TitleViewActivity {

    private final String TAG = "ModifyMachineTypeActivity";

    @ViewInject(R.id.edittext_machine_type1)
    private EditText type1EditText;
    @ViewInject(R.id.edittext_machine_type2)
    private EditText type2EditText;
    @ViewInject(R.id.edittext_machine_type3)
    private EditText type3EditText;
    @ViewInject(R.id.edittext_machine_type4)
    private EditText type4EditText;

    @ViewInject(R.id.title_view)
    private TitleBarView titleBarView;

    /**
     * Type list from the latest getMachineType reply. initEditText4 searches it to turn the fourth
     * field's text into checked_id4.
     */
    private List<GetMachineTypeData> dataListTemp;
    private ViewHandler viewHandler;

    /**
     * Level numbers, used both as request codes for the picker and as the order that canChoose and
     * initEditTextView compare against.
     */
    private final int type1 = 1;
    private final int type2 = 2;
    private final int type3 = 3;
    private final int type4 = 4;

    /**
     * Comes from the sn extra. It is forwarded to ModifyMachineSerialActivity after a save, and
     * setDeviceBaseInfo prefers it over the terminal's user name.
     */
    private String sn = null;
    
    //需要在车初始化  在返回的时候到设置车设备编号界面
    private boolean needSerial = false;
    
    /**
     * Ids of the chosen type at each level. An id is an empty string after initEditTextView resets
     * its level and null when never set. checked_id4 must be non-empty before the use button sends
     * anything.
     */
    private String checked_id1 , checked_id2 , checked_id3 , checked_id4 ;

    /**
     * Message codes posted by the service callbacks and dispatched in ViewHandler.
     */
    private final int MODIFY_SUCCESS = 1001;
    private final int MODIFY_FAILED = 1002;
    private final int REFRESH_BASE_INFO = 1003;
    private final int REFRESH_DATA = 1004;
    private final int REFRESH_DEVICE_INFO = 1005;
    
    /**
     * getDeviceBaseInfo fills data and getDeviceBaseInfoNew fills deviceInfodata. Each is read
     * only by its own refresh method.
     */
    private GetDeviceInfoData data;
    private GetDeviceInfoData deviceInfodata;
    
    /**
     * Comes from the car_id extra. When it is empty, getDeviceBaseInfoNew fills it from the
     * selected terminal.
     */
    private String car_id;

    @Override
    public void init() {
        super.init();
        initTitleBar();
        initIntent();
        initView();
    }

    private void initTitleBar() {
        initTitleView();
        setLeftViewOnClickListener(new View.OnClickListener() {  //SN 车初始化返回键处理
            @Override
            public void onClick(View view) {
                // While needSerial is set, the title back button does nothing, keeping the user on
                // this screen until a save succeeds.
                if (!needSerial)
                    finish();
            }
        });
        setCenterViewContent(getResources().getString(R.string.rail_modify_machine_type));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // SN号车辆初始化 返回键需要处理到车设备编号界面

            if (!needSerial)
                finish();
            // The back press is consumed in both cases, so default back handling never runs.
            // Key-up events and other keys fall through to super.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads each extra independently. The type1 to type3 values are stored both as the checked ids
     * and as field text. type4 is only shown, and its id is resolved later by getMachineType from
     * the first three.
     */
    private void initIntent() {
        // Without extras nothing is read here, and the request below is made.
        if (getIntent() == null || getIntent().getExtras() == null) {
        } else {
            if (isIntentContains("sn"))
                sn = getIntent().getExtras().getString("sn");
            if (isIntentContains("type1")) {
                checked_id1 = getIntent().getExtras().getString("type1");
                type1EditText.setText(checked_id1);
            }
            if (isIntentContains("type2")) {
                checked_id2 = getIntent().getExtras().getString("type2");
                type2EditText.setText(checked_id2);
            }
            if (isIntentContains("type3")) {
                checked_id3 = getIntent().getExtras().getString("type3");
                type3EditText.setText(checked_id3);
            }
            if (isIntentContains("type4")) {
                type4EditText.setText(getIntent().getExtras().getString("type4"));
                // Uses checked_id1 to checked_id3 as set by the lines above, so it relies on type4
                // being read after them. A missing earlier extra leaves its id null.
                getMachineType(checked_id1 , checked_id2 , checked_id3);
            }
            if(getIntent().getExtras().containsKey("needSerial")){
                needSerial = getIntent().getExtras().getBoolean("needSerial");
            }
            if(getIntent().getExtras().containsKey("car_id")){
                car_id = getIntent().getExtras().getString("car_id");
            }
        }
        
        // A missing type1 extra means there is nothing to show, so the current values are fetched.
        // This runs after the extras are read, so a car_id extra is already in place.
        if(checked_id1 == null){
            getDeviceBaseInfoNew();
        }
    }
    
    /**
     * Replies that are not a GeneralRailHttpResult carrying GetDeviceInfoData are dropped. No
     * request is made when no terminal is selected.
     */
    private void getDeviceBaseInfo(){
        if(Service.getInstance().getTermManager().getSelectedTerminal() != null){
            Service.getInstance().getDeviceBaseInfo(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), new ServiceResultProcessor() {
                
                @Override
                public void process(ServiceResult serviceResult) {
                    if(serviceResult == null || !(serviceResult instanceof GeneralRailHttpResult)){
                        return ;
                    }
                    GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
                    if(result.getGeneralHttpData() == null || !(result.getGeneralHttpData() instanceof GetDeviceInfoData)){
                        return ;
                    }
                    data = (GetDeviceInfoData) result.getGeneralHttpData();
                    viewHandler.sendEmptyMessage(REFRESH_BASE_INFO);
                }
            });
        }
    }
    
    /**
     * A terminal must be selected even when car_id came from the extras, because the check wraps
     * the whole request. The reply must be a GetDeviceHttpResult with non-null device info.
     */
    private void getDeviceBaseInfoNew(){
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            if (TextUtils.isEmpty(car_id)) {
                car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();
            }
            Service.getInstance().getDeviceInfo(car_id, new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {
                    if (serviceResult == null || !(serviceResult instanceof GetDeviceHttpResult)) {
                        return;
                    }
                    GetDeviceHttpResult result = (GetDeviceHttpResult) serviceResult;
                    if (result.getDeviceInfoData() == null || !(result.getDeviceInfoData() instanceof GetDeviceInfoData)) {
                        return;
                    }
                    deviceInfodata = result.getDeviceInfoData();
                    viewHandler.sendEmptyMessage(REFRESH_DEVICE_INFO);
                }
            });
        }
    }
    
    private void refreshBaseInfo(){
        // Skipped entirely while needSerial is set, so the fields keep what the extras gave them.
        if(data != null && !needSerial){
            checked_id1 = data.getMachineType1();
            type1EditText.setText(checked_id1);
            checked_id2 = data.getMachineType2();
            type2EditText.setText(checked_id2);
            checked_id3 = data.getMachineType3();
            type3EditText.setText(checked_id3);
            type4EditText.setText(data.getMachineModule());
            // The fourth field holds only text. This lookup turns it into checked_id4 through
            // REFRESH_DATA and initEditText4.
            getMachineType(checked_id1 , checked_id2 , checked_id3);
        }
    }

    /**
     * Works like refreshBaseInfo but has no needSerial check.
     */
    private void refreshDeviceInfo() {
        if (deviceInfodata != null) {
            checked_id1 = deviceInfodata.getMachineType1();
            type1EditText.setText(checked_id1);
            checked_id2 = deviceInfodata.getMachineType2();
            type2EditText.setText(checked_id2);
            checked_id3 = deviceInfodata.getMachineType3();
            type3EditText.setText(checked_id3);
            type4EditText.setText(deviceInfodata.getMachineModule());
            getMachineType(checked_id1, checked_id2, checked_id3);
        }
    }
    /**
     * Assumes extras are non-null, and it is only called inside the branch that checked that. A
     * key mapped to a null string counts as absent.
     */
    private boolean isIntentContains(String string) {
        return getIntent().getExtras().containsKey(string) && getIntent().getExtras().getString(string) != null;
    }

    private void initView() {
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
    }

    /**
     * Each type field opens the picker only when all earlier fields have text, and passes those
     * texts so the picker can narrow its list. Cancel closes the screen without saving.
     */
    @OnClick(value = { R.id.edittext_machine_type1, R.id.edittext_machine_type2, R.id.edittext_machine_type3, R.id.edittext_machine_type4, R.id.textview_cancel, R.id.textview_use })
    private void onClick(View view) {
        switch (view.getId()) {
        case R.id.edittext_machine_type1:
            if (canChoose(type1)) {
                Intent intent = new Intent(this, ModifyMachineTypeItemActivity.class);
                intent.putExtra("type", type1);
                startActivityForResult(intent, type1);
            }

            break;
        case R.id.edittext_machine_type2:
            if (canChoose(type2)) {
                Intent intent = new Intent(this, ModifyMachineTypeItemActivity.class);
                intent.putExtra("type", type2);
                intent.putExtra("type1", type1EditText.getText().toString());
                startActivityForResult(intent, type2);
            }
            break;
        case R.id.edittext_machine_type3:
            if (canChoose(type3)) {
                Intent intent = new Intent(this, ModifyMachineTypeItemActivity.class);
                intent.putExtra("type", type3);
                intent.putExtra("type1", type1EditText.getText().toString());
                intent.putExtra("type2", type2EditText.getText().toString());
                startActivityForResult(intent, type3);
            }
            break;
        case R.id.edittext_machine_type4:
            if (canChoose(type4)) {
                Intent intent = new Intent(this, ModifyMachineTypeItemActivity.class);
                intent.putExtra("type", type4);
                intent.putExtra("type1", type1EditText.getText().toString());
                intent.putExtra("type2", type2EditText.getText().toString());
                intent.putExtra("type3", type3EditText.getText().toString());
                startActivityForResult(intent, type4);
            }
            break;
        case R.id.textview_cancel:
            finish();
            break;
        case R.id.textview_use:
            if (checked_id4 == null || checked_id4.isEmpty()) {
                // Called only for its toast. 5 is above every level, so it names the first empty
                // field, and nothing is sent.
                canChoose(5);
            } else if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
                //请求
                Logger.verbose("HTTP" + checked_id4);
                // Sends the chosen fourth-level id as the model and the terminal's serial as the
                // number, with an empty license.
                updateDeviceInfo(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), "", checked_id4, Service.getInstance().getTermManager().getSelectedTerminal().getSerial());
            }
            break;
        }
    }

    /**
     * Compares each item's type with the fourth field's text. There is no break, so the last match
     * wins; with no match, checked_id4 keeps its old value.
     */
    private void initEditText4() {
        if(dataListTemp != null){
            for (GetMachineTypeData data : dataListTemp) {
                if(data != null && data.getType().equals(type4EditText.getText().toString())){
                    checked_id4 = data.getId();
                }
            }
        }
    }

    /**
     * An unsuccessful code or an empty list is ignored, leaving dataListTemp and checked_id4
     * unchanged. The list is cast unchecked to GetMachineTypeData.
     */
    private void getMachineType(String typeString1 , String typeString2 , String typeString3) {
        Service.getInstance().getMachineType(typeString1 , typeString2 , typeString3, new ServiceResultProcessor() {

            @Override
            public void process(ServiceResult serviceResult) {
                if (serviceResult == null || !(serviceResult instanceof GeneralRailHttpResult)) {
                    return;
                }
                GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
                if (result.getRESULT_OK() != result.getResultCode() || result.getGeneralHttpDatasList() == null || result.getGeneralHttpDatasList().size() == 0) {
                    return;
                }
                dataListTemp = (List<GetMachineTypeData>) result.getGeneralHttpDatasList();
                // 设置id
                viewHandler.sendEmptyMessage(REFRESH_DATA);
            }
        });
    }

    /**
     * Saves checked_id4 under sn, or under the selected terminal's user name when sn is null, and
     * needs a selected terminal. Any result code other than RESULT_OK posts MODIFY_FAILED.
     */
    private void setDeviceBaseInfo() {
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            Service.getInstance().setDeviceBaseInfo(sn != null? sn : Service.getInstance().getTermManager().getSelectedTerminal().getUserName(), "", "", "", checked_id4, new ServiceResultProcessor() {

                @Override
                public void process(ServiceResult serviceResult) {
                    if (serviceResult == null || !(serviceResult instanceof GeneralRailHttpResult)) {
                        return;
                    }
                    GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
                    if (result.getRESULT_OK() != result.getResultCode()) {
                        viewHandler.sendEmptyMessage(MODIFY_FAILED);
                    } else {
                        viewHandler.sendEmptyMessage(MODIFY_SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * Result code 0 means success and any other code posts MODIFY_FAILED. A reply of another type
     * posts nothing.
     */
    private void updateDeviceInfo(String car_id , String license , String model , String number) {
        Service.getInstance().setMachine(car_id, license, model, number, "", new ServiceResultProcessor() {
            
            @Override
            public void process(ServiceResult serviceResult) {
                if(serviceResult == null || !(serviceResult instanceof SetMachineHttpResult)){
                    return;
                }
                SetMachineHttpResult result = (SetMachineHttpResult) serviceResult;
                if(result.getResultCode() == 0){
                    viewHandler.sendEmptyMessage(MODIFY_SUCCESS);
                }else{
                    viewHandler.sendEmptyMessage(MODIFY_FAILED);
                }
            }
        });
    }

    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MODIFY_SUCCESS:
                ToastUtils.showToast(getResources().getString(R.string.modify_success));
                if(needSerial){
                    // The serial screen gets the same sn. This screen closes whether or not it is
                    // started.
                    startActivity(new Intent(ModifyMachineTypeActivity.this , ModifyMachineSerialActivity.class).putExtra("sn" , sn));
                }
                finish();
                break;
            case MODIFY_FAILED:
                ToastUtils.showToast(getResources().getString(R.string.modify_failed));
                break;
            case REFRESH_BASE_INFO:
                refreshBaseInfo();
                break;
            case REFRESH_DATA:
                initEditText4();
                break;
            case REFRESH_DEVICE_INFO:
                refreshDeviceInfo();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case type1:
            // Accepts only resultCode 0 with both checked_id and checked_type extras present.
            // Anything else leaves the field unchanged.
            if (resultCode == 0 && isIntentValid(data, "checked_id") && isIntentValid(data, "checked_type")) {
                type1EditText.setText(data.getExtras().getString("checked_type"));
                checked_id1 = data.getExtras().getString("checked_id");
                // Clears levels 2 to 4, because their earlier choices depend on level 1.
                initEditTextView(type1);
            }
            break;
        case type2:
            if (resultCode == 0 && isIntentValid(data, "checked_id") && isIntentValid(data, "checked_type")) {
                type2EditText.setText(data.getExtras().getString("checked_type"));
                checked_id2 = data.getExtras().getString("checked_id");
                initEditTextView(type2);
            }
            break;
        case type3:
            if (resultCode == 0 && isIntentValid(data, "checked_id") && isIntentValid(data, "checked_type")) {
                type3EditText.setText(data.getExtras().getString("checked_type"));
                checked_id3 = data.getExtras().getString("checked_id");
                initEditTextView(type3);
            }
            break;
        case type4:
            if (resultCode == 0 && isIntentValid(data, "checked_id") && isIntentValid(data, "checked_type")) {
                type4EditText.setText(data.getExtras().getString("checked_type"));
                checked_id4 = data.getExtras().getString("checked_id");
                // Level 4 is the last one, so nothing is cleared.
                initEditTextView(type4);
            }
            break;
        }
    }

    private boolean isIntentValid(Intent intent, String string) {
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey(string) && intent.getExtras().getString(string) != null;
    }

    // 选择后初始化后面的控件
    private void initEditTextView(int type) {
        // Clears every level above the given one. For example, type 2 keeps levels 1 and 2 and
        // empties 3 and 4, setting their ids to "". The type < type1 branch never runs for the
        // level numbers 1 to 4 passed here.
        if (type < type1) {
            type1EditText.setText("");
            checked_id1 = "";
        }
        if (type < type2) {
            type2EditText.setText("");
            checked_id2 = "";
        }
        if (type < type3) {
            type3EditText.setText("");
            checked_id3 = "";
        }
        if (type < type4) {
            type4EditText.setText("");
            checked_id4 = "";
        }
    }

    // 验证是否合法
    private boolean canChoose(int type) {
        // Checks earlier levels in order and stops at the first empty one. For example,
        // canChoose(3) with level 1 filled and level 2 empty shows the level-2 toast and returns
        // false. canChoose(1) always returns true.
        if (type1EditText.getText().toString().isEmpty() && type1 < type) {
            ToastUtils.showToast(getResources().getString(R.string.rail_choose_machine_type1));
            return false;
        } else if (type2EditText.getText().toString().isEmpty() && type2 < type) {
            ToastUtils.showToast(getResources().getString(R.string.rail_choose_machine_type2));
            return false;
        } else if (type3EditText.getText().toString().isEmpty() && type3 < type) {
            ToastUtils.showToast(getResources().getString(R.string.rail_choose_machine_type3));
            return false;
        } else if (type4EditText.getText().toString().isEmpty() && type4 < type) {
            ToastUtils.showToast(getResources().getString(R.string.rail_choose_machine_type4));
            return false;
        }
        return true;
    }

}
