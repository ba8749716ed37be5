/*
 * Lets the user edit the device number of the selected terminal's machine and save it to the
 * service. The edit box is filled from an intent extra when one is given, or else from a
 * device-info request. The save button in the title bar sends the trimmed text through setMachine.
 * Every service callback only posts a message code to ViewHandler, and the handler is where the
 * toast, the text refresh and the finish happen. viewHandler is created in initView before any
 * request that could post to it.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceInfoData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.result.SetMachineHttpResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.TitleBarView;

/**
 * 修改轨道机设备编号
 */
@ContentView(R.layout.activity_modify_machine_serial)
public class ModifyMachineSerialActivity extends TitleViewActivity {

    private final String TAG = "ModifyMachineSerial";

    @ViewInject(R.id.edittext_name)
    private EditText nameEditText;

    @ViewInject(R.id.title_view)
    private TitleBarView titleBarView;

    /**
     * Created once in initView. All service callbacks in this class deliver their results through
     * it instead of touching views directly.
     */
    private ViewHandler viewHandler;

    /**
     * Message codes shared by the service callbacks and ViewHandler.handleMessage. Success closes
     * the screen, failure only toasts, and refresh copies data into the edit box.
     */
    private final int MODIFY_MACHINE_SERIAL_SUCCESS = 2000;
    private final int MODIFY_MACHINE_SERIAL_FAILED = 2001;
    private final int REFRESH_BASE_INFO = 2002;

    /**
     * Taken from the sn extra and used only as the first argument to setRailSerial. It stays null
     * when the extra is absent.
     */
    private String sn;
    /**
     * Written by the device-info callback just before it posts REFRESH_BASE_INFO, then read by
     * refreshSerial.
     */
    private GetDeviceInfoData data;

    @Override
    public void init() {
        initTitleBar();
        initView();
    }
    
    private void initTitleBar(){
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.rail_machine_code));
        titleBarView.setRightViewContent(getResources().getString(R.string.save_hint));
        titleBarView.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is rejected with a toast, and no request is made.
                if(nameEditText.getText() == null || nameEditText.getText().toString().trim().isEmpty()){
                    ToastUtils.showToast(getResources().getString(R.string.rail_machine_code_empty));
                    return;
                }
                // Without a selected terminal there is no car_id to send, so the click silently
                // does nothing.
                if(Service.getInstance().getTermManager().getSelectedTerminal() == null){
                    return;
                }
                setMachine(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id() , nameEditText.getText().toString().trim());
            }
        });
    }
    
    private void initView(){
        if(viewHandler == null){
            viewHandler = new ViewHandler();
        }
        // With no extras at all, the field stays empty, no request is made and sn stays null.
        if(getIntent() != null && getIntent().getExtras() != null){
            // machineserial takes priority over serial. In either case the cursor is moved to the
            // end of the prefilled text.
            if(getIntent().getExtras().containsKey("machineserial") && getIntent().getExtras().getString("machineserial") != null){
                nameEditText.setText(getIntent().getExtras().getString("machineserial"));
                nameEditText.setSelection(nameEditText.getText().toString().length());
            }else if(getIntent().getExtras().containsKey("serial") && getIntent().getExtras().getString("serial") != null){
                nameEditText.setText(getIntent().getExtras().getString("serial"));
                nameEditText.setSelection(nameEditText.getText().toString().length());
            }else{
                // Asynchronous. The field is filled later by refreshSerial when REFRESH_BASE_INFO
                // arrives.
                getDeviceBaseInfo();
            }
            if(getIntent().getExtras().containsKey("sn") && getIntent().getExtras().getString("sn") != null){
                sn = getIntent().getExtras().getString("sn");
            }
        }
    }
    
    /**
     * Sends sn with the new serial and maps the reply to the two message codes. A
     * GeneralRailHttpResult whose result code equals its RESULT_OK value counts as success and any
     * other code as failure. A null or differently typed reply posts nothing.
     */
    private void modifyMachineSerial(String serial){
        Service.getInstance().setRailSerial(sn, serial, new ServiceResultProcessor() {
            
            @Override
            public void process(ServiceResult serviceResult) {
                if(serviceResult == null || !(serviceResult instanceof GeneralRailHttpResult)){
                    return ; 
                }
                GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
                if(result == null || result.getRESULT_OK() != result.getResultCode()){
                    viewHandler.sendEmptyMessage(MODIFY_MACHINE_SERIAL_FAILED);
                    return ;
                }
                viewHandler.sendEmptyMessage(MODIFY_MACHINE_SERIAL_SUCCESS);
            }
        });
    }
    
    /**
     * Sends only the device number, and the other three string fields go out empty. A result code
     * of 0 posts success and any other code posts failure. A reply that is not a
     * SetMachineHttpResult posts nothing, so the user sees no toast.
     */
    private void setMachine(String car_id , String number){
        Service.getInstance().setMachine(car_id, "", "", number, "", new ServiceResultProcessor() {
            
            @Override
            public void process(ServiceResult serviceResult) {
                if(serviceResult == null || !(serviceResult instanceof SetMachineHttpResult)){
                    return ;
                }
                SetMachineHttpResult result = (SetMachineHttpResult) serviceResult;
                if(result.getResultCode() == 0){
                    viewHandler.sendEmptyMessage(MODIFY_MACHINE_SERIAL_SUCCESS);
                }else{
                    viewHandler.sendEmptyMessage(MODIFY_MACHINE_SERIAL_FAILED);
                }
            }
            
        });
    }
    
    /**
     * Does nothing when no terminal is selected. The reply must be a GeneralRailHttpResult
     * carrying GetDeviceInfoData; otherwise it is dropped and the field keeps its current text.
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
     * A null machine serial leaves the current text untouched. Otherwise the cursor is placed
     * after the last character.
     */
    private void refreshSerial(){
        if(data != null && data.getMachine_serial() != null){
            nameEditText.setText(data.getMachine_serial());
            nameEditText.setSelection(data.getMachine_serial().length());
        }
    }
    
    /**
     * Handles messages on the looper of the thread that created it in initView, so the view
     * updates and finish run there rather than inside the service callbacks.
     */
    class ViewHandler extends Handler{
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MODIFY_MACHINE_SERIAL_SUCCESS:
                ToastUtils.showToast(getResources().getString(R.string.modify_success));
                // Success closes the screen, while failure keeps it open so the user can retry.
                finish();
                break;
            case MODIFY_MACHINE_SERIAL_FAILED:
                ToastUtils.showToast(getResources().getString(R.string.modify_failed));
                break;
            case REFRESH_BASE_INFO:
                refreshSerial();
                break;
            default:
                break;
            }
        }
    }

}
