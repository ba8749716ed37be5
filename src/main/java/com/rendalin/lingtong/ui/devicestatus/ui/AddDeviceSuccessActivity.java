/*
 * Shown after a machine is added; it reads the new machine's "id" extra. The scan row opens
 * CaptureActivity with that id as "car_id" and a "from" marker and closes this screen, while
 * cancel only closes it.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.activity.CaptureActivity;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;

import io.vov.vitamio.R;

@ContentView(com.fenlezo.zhihuihezi.R.layout.activity_add_device_success)
public class AddDeviceSuccessActivity extends TitleViewActivity {
  @ViewInject(com.fenlezo.zhihuihezi.R.id.rl_scan)
  private RelativeLayout rl_scan;
  @ViewInject(com.fenlezo.zhihuihezi.R.id.tv_canel)
  private TextView tv_canel;
  /**
   * Stays null when the launching intent has no "id", and in that case the scan passes a null
   * car_id.
   */
  private String id;

  @OnClick({com.fenlezo.zhihuihezi.R.id.tv_canel, com.fenlezo.zhihuihezi.R.id.rl_scan})
  public void onClick(View v) {
    switch (v.getId()) {
      case com.fenlezo.zhihuihezi.R.id.rl_scan://scan binding
       Intent mIntent =
              new Intent(this, CaptureActivity.class)
                  .putExtra("from", "MplanetFragment").putExtra(
                      "car_id", id);
          startActivity(mIntent);
          // Finishing here means leaving the scanner does not return to this screen.
          AddDeviceSuccessActivity.this.finish();
        break;
      case com.fenlezo.zhihuihezi.R.id.tv_canel: //cancel button
    	  AddDeviceSuccessActivity.this.finish();
        break;
      default:
        break;
    }

  }

  @Override
  public void init() {
    initTileBar();
    // Each step is checked, so an intent without extras or without the key leaves id unset instead
    // of failing.
    if (getIntent() != null && getIntent().getExtras() != null
        && getIntent().getExtras().containsKey("id")) {
      id = getIntent().getExtras().getString("id");
    }
  }

  /*
   * Info: init title
   */
  private void initTileBar() {
    initTitleView();
    initLeftBackView(null);
    setCenterViewContent(getResources().getString(com.fenlezo.zhihuihezi.R.string.add_device_success));
  }



}
