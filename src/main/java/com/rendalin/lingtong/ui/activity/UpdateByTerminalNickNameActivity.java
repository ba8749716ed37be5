/*
 * Lets the user rename the terminal: the field is prefilled from the intent's "nickName" extra,
 * and tapping the complete button sends the new name to the service. The service callback turns
 * the result code into a SUCCESS or FAILED message for MyHandler. The handler shows a failure
 * toast or a confirmation dialog, and confirming opens MainViewActivity and closes this screen.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.ModifyTermNameParam;
import com.torneto.service.service.result.ModifyTermNameResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CommonUtils;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_modify_nick_name)
public class UpdateByTerminalNickNameActivity extends TitleViewActivity {
    @ViewInject(R.id.et_nickname)
    private EditText nickName;

    /**
     * Message codes passed from the service callback to MyHandler.
     */
    private static final int SUCCESS = 1000;
    private static final int FAILED = 1001;

    /**
     * Built together with the activity, so it runs messages on the looper of the thread that
     * created the activity, which is where the callback's outcome reaches the UI.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    public void init() {
        loadDate();
        initTitleBar();
    }

    private void loadDate() {
        nickName.setText(getIntent().getStringExtra("nickName"));
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.modify_wifi_name));
    }

    protected void modifyNickName() {
        // Only an empty field is rejected; a name made of spaces alone passes and is sent as it
        // is.
        if (TextUtils.isEmpty(nickName.getText().toString())) {
            showToast(getResources().getString(R.string.modify_nickname_error));
        } else {
            CommonUtils.closeKeyboard(getApplicationContext(), nickName);
            ModifyTermNameParam modifyTermNameParam = new ModifyTermNameParam();
            modifyTermNameParam.setTermName(nickName.getText().toString());
            // Any result code other than 0 counts as failure.
            Service.getInstance().modifyTermName(modifyTermNameParam, new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {
                    ModifyTermNameResult modifyTermNameResult = (ModifyTermNameResult) serviceResult;
                    if (modifyTermNameResult.getResult() == 0) {
                        myHandler.sendEmptyMessage(SUCCESS);
                    } else {
                        myHandler.sendEmptyMessage(FAILED);
                    }
                }
            });
        }
    }

    /**
     * Bound to the complete button by the view-injection annotation; the switch acts on that id
     * alone.
     */
    @OnClick(R.id.complete)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.complete:
                modifyNickName();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly, so a reply that arrives after the activity has been collected is
     * dropped instead of keeping the activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<UpdateByTerminalNickNameActivity> mainActivityReference;

        public MyHandler(UpdateByTerminalNickNameActivity activity) {
            this.mainActivityReference = new WeakReference<UpdateByTerminalNickNameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateByTerminalNickNameActivity curActivity = mainActivityReference.get();
            if (curActivity != null) {
                switch (msg.what) {
                    case SUCCESS:
                        curActivity.modifySuccess();
                        break;
                    case FAILED:
                        curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));
                        break;
                    default:
                        break;
                }
            }

        }

    }

    /**
     * Shows a confirmation dialog whose confirm button starts MainViewActivity and finishes this
     * screen, so the edit form is removed from the back stack.
     */
    private void modifySuccess() {
        AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.modify_wifi_name_success),
                getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UpdateByTerminalNickNameActivity.this, MainViewActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }, null, null);
    }

}
