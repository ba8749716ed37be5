/*
 * Lists the package groups from the upgrade manager's newest version info, and tapping a row
 * starts a download for that row's id. A download listener set up during init posts REFRESH_UI
 * when a download starts, succeeds or fails, so the handler rebuilds the list on its own thread.
 * Progress goes to a notification keyed by notiNum, which is cancelled on success or failure.
 * onDestroy clears the listener before calling super.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.torneto.service.service.Service;
import com.torneto.service.service.upgrade.DownloadListener;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.adapter.TermPackageManagerAdapter;
import com.rendalin.lingtong.ui.util.NotificationUtil;
import com.rendalin.lingtong.ui.view.MyListView;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_term_package_manager)
public class TermPackageManagerActivity extends TitleViewActivity {
    private TermPackageManagerAdapter mainAdapter;

    @ViewInject(R.id.main_listview)
    private MyListView mainListView;

    private MyHandler myHandler = new MyHandler(this);

    private static final int REFRESH_UI = 1000;

    @Override
    public void init() {
        // Adapter and listener are set up once per creation here, not on each resume.
        initTileBar();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the upgrade manager from calling back into this activity
        // after it is gone.
        Service.getInstance().getTermUpgradeManager().setDownloadListener(null);
        super.onDestroy();
    }

    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.term_package));
        initAdapter();
        registerDownloadProcessor();
    }

    private void initAdapter() {
        // The groups are read afresh on each call, so a REFRESH_UI message shows whatever state
        // the upgrade manager holds at that moment.
        mainAdapter = new TermPackageManagerAdapter(this.getApplicationContext(), Service.getInstance().getTermUpgradeManager().getNewestVersionInfo().getGroups());
        mainListView.setAdapter(mainAdapter);
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id supplied by TermPackageManagerAdapter, narrowed to int, selects the
                // package to download.
                Service.getInstance().getTermUpgradeManager().downloadPackage((int) id);
            }
        });
    }


    /**
     * Static, with a weak reference to the activity, so a pending REFRESH_UI cannot keep a
     * finished activity alive; such a message is simply ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TermPackageManagerActivity> mainActivityReference;

        public MyHandler(TermPackageManagerActivity activity) {
            mainActivityReference = new WeakReference<TermPackageManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TermPackageManagerActivity curActivity = mainActivityReference.get();
            if (null != curActivity) {
                switch (msg.what) {
                    case REFRESH_UI:
                        curActivity.initAdapter();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void registerDownloadProcessor() {
        Service.getInstance().getTermUpgradeManager().setDownloadListener(new DownloadListener() {

            @Override
            public void onStart() {
                myHandler.sendEmptyMessage(REFRESH_UI);
            }

            @Override
            public void onSuccess(int notiNum) {
                myHandler.sendEmptyMessage(REFRESH_UI);
                NotificationUtil.cancelNotification(notiNum);
            }

            @Override
            public void onLoading(int notiNum, long total, long current, boolean isUploading) {
                // Progress updates change only the notification and never trigger a list rebuild.
                NotificationUtil.showTermNotification(notiNum, current, total);
            }

            @Override
            public void onFailure(int notiNum) {
                myHandler.sendEmptyMessage(REFRESH_UI);
                NotificationUtil.cancelNotification(notiNum);
            }
        });
    }
}
