package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.ModifyTermApnResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改APN
 * 
 */
@ContentView(R.layout.activity_modify_apn)
public class ModifyApnActivity extends TitleViewActivity
{
    @ViewInject(R.id.et_apn)
    private EditText et_apn;

    @Override
    public void init()
    {
        super.init();
        initTitleBar();
        loadDate();
    }

    private void loadDate()
    {
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("apn") && getIntent().getExtras().getString("apn") != null)
        {
            et_apn.setText(getIntent().getStringExtra("apn"));
            et_apn.setSelection(getIntent().getStringExtra("apn").length());
        }
    }

    private void initTitleBar()
    {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.modify_apn_title));
    }

    @OnClick({ R.id.complete })
    private void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.complete:
            modifyApnDialog();
            break;
        }
    }

    private void modifyApnDialog()
    {
        if (et_apn.getText() == null || et_apn.getText().toString().trim().equals("")) { return; }
        // 判断是否有中文汉字
        String regEx = "([\\u4e00-\\u9fa5])";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(et_apn.getText().toString());
        boolean rs = matcher.find();
        if (rs)
        {
            ToastUtils.showToast(getResources().getString(R.string.apn_can_not_has_chinese));
            return;
        }

        AlertTool.warn(this, getResources().getString(R.string.warning_hint), getResources().getString(R.string.modify_apn_alert), getResources().getString(R.string.affirm), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                modifyApn();
            }
        }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AlertTool.dismiss();
            }
        });
    }

    private void modifyApn()
    {
        if (et_apn.getText() == null || et_apn.getText().toString().trim().equals("")) { return; }

        Service.getInstance().modifyTermApn(et_apn.getText().toString(), new ServiceResultProcessor()
        {
            @Override
            public void process(ServiceResult serviceResult)
            {
                if (serviceResult instanceof ModifyTermApnResult)
                {
                    ModifyTermApnResult result = (ModifyTermApnResult) serviceResult;
                    if (result.getResult() == 0)
                    {
                    }
                    finish();
                }
            }
        });
    }
}
