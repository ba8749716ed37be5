/*
 * Lets the user set their sex to male, female or secret and sends the choice to the service. At
 * init, the current sex from the service's user data decides which options lose their compound
 * drawables, so only the current option keeps the one set in the layout. A tap builds a
 * ModifySexParam and calls Service.modifySex. The result callback posts a message to myHandler,
 * which shows a toast and closes the screen on success.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.ModifySexParam;
import com.torneto.service.service.result.ModifySexResult;
import com.torneto.service.service.user.Sex;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.ToastUtils;

@ContentView(R.layout.activity_modify_sex)
public class ModifySexActivity extends TitleViewActivity {

    @ViewInject(R.id.male)
    private TextView sexMale;

    @ViewInject(R.id.female)
    private TextView sexFemale;

    @ViewInject(R.id.secret)
    private TextView sexSecret;

    private static final int MODIFY_SEX_SUCCESS = 1000;
    private static final int MODIFY_SEX_FAILED = 1001;

    /**
     * Built in a field initializer with the no-argument constructor, so it binds to the looper of
     * the thread that creates the activity. Toasts and finish() then run there, not on whichever
     * thread the service uses to call the result processor.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODIFY_SEX_FAILED:
                    ToastUtils.showToast(msg.obj.toString());
                    break;

                // Only success closes the screen. A failure leaves it open so the user can tap
                // again.
                case MODIFY_SEX_SUCCESS:
                    ToastUtils.showToast(msg.obj.toString());
                    finish();
                    break;
            }
        }
    };

    /**
     * Each of the three option views maps to one Sex value. Any other id does nothing.
     */
    @OnClick({ R.id.male, R.id.female, R.id.secret })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.male:
                modifySex(Sex.MALE);
                break;

            case R.id.female:
                modifySex(Sex.FEMALE);
                break;

            case R.id.secret:
                modifySex(Sex.SECRET);
                break;

            default:
                break;
        }
    }

    private void modifySex(Sex sex) {
        ModifySexParam param = new ModifySexParam();
        param.setSex(sex);
        // The cast below assumes the service hands this processor a ModifySexResult. A code of 0
        // means success, and any other value, negative or positive, is treated as failure.
        Service.getInstance().modifySex(param, new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult result) {
                ModifySexResult modifySexResult = (ModifySexResult) result;
                if (modifySexResult.getResult() != 0) {
                    // The toast text is resolved here and carried in msg.obj, so handleMessage
                    // only calls toString() on it.
                    sendMessage(MODIFY_SEX_FAILED, getResources().getString(R.string.modify_failed));
                } else {
                    sendMessage(MODIFY_SEX_SUCCESS, getResources().getString(R.string.modify_success));
                }
            }
        });
    }

    @Override
    public void init() {
        initTitleBar();
        initUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUserData() {
        Sex curSex = Service.getInstance().getUserData().getSex();
        // Clears the drawables on the two options that are not the current sex. For example,
        // FEMALE clears male and secret, leaving female's drawable in place. A value outside the
        // three cases clears nothing.
        switch (curSex) {
            case MALE:
                sexFemale.setCompoundDrawables(null, null, null, null);
                sexSecret.setCompoundDrawables(null, null, null, null);
                break;

            case FEMALE:
                sexMale.setCompoundDrawables(null, null, null, null);
                sexSecret.setCompoundDrawables(null, null, null, null);
                break;

            case SECRET:
                sexMale.setCompoundDrawables(null, null, null, null);
                sexFemale.setCompoundDrawables(null, null, null, null);
                break;

            default:
                break;
        }
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.sex_hint));
    }

    /**
     * obtainMessage takes a Message from the pool that is already targeted at myHandler, and
     * sendToTarget queues it there.
     */
    private void sendMessage(int flag, Object message) {
        Message msg = myHandler.obtainMessage();
        msg.what = flag;
        msg.obj = message;
        msg.sendToTarget();
    }
}
