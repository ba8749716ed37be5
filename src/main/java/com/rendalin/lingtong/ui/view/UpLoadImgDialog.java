/*
 * Bottom dialog that offers camera, gallery and cancel rows from dialog_upload_img. The caller's
 * listener is attached to both the camera and gallery rows and receives the clicked view, while
 * cancel only dismisses. The window is pinned to the bottom before the layout is set.
 */
package com.rendalin.lingtong.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.vov.vitamio.R;

public class UpLoadImgDialog extends Dialog {
    public UpLoadImgDialog(Context context,View.OnClickListener itemsOnClick) {
        super(context, com.fenlezo.zhihuihezi.R.style.BottomDialog);
        //填充对话框的布局
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(com.fenlezo.zhihuihezi.R.layout.dialog_upload_img, null);
        //设置最小宽度
        layout.setMinimumWidth(10000);
        //初始化按键
        TextView btnCamera = (TextView) layout.findViewById(com.fenlezo.zhihuihezi.R.id.tv_dialog_camera);
        // The same listener serves both rows, so it has to tell them apart by the clicked view's
        // id.
        btnCamera.setOnClickListener(itemsOnClick);
        TextView btnGallery = (TextView) layout.findViewById(com.fenlezo.zhihuihezi.R.id.tv_dialog_gallery);
        btnGallery.setOnClickListener(itemsOnClick);
        TextView btnCancel = (TextView)layout.findViewById(com.fenlezo.zhihuihezi.R.id.tv_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Window wm = getWindow();
        WindowManager.LayoutParams wmlp = wm.getAttributes();
        wmlp.x = 0;//x方向移动多少
        wmlp.y = -1000;//y方向移动多少

        // onWindowAttributesChanged applies the edited attributes to the window.
        wmlp.gravity = Gravity.BOTTOM;//显示再对话框的底部
        onWindowAttributesChanged(wmlp);
        // Touches outside do not dismiss, so the cancel row or the back key closes it.
        setCanceledOnTouchOutside(false);
        setContentView(layout);//将布局设置给Dialog

    }
}
