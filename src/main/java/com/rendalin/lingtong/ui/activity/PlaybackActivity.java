/*
 * Plays one video full screen from the path in the "FILE_PATH" intent extra and closes itself when
 * playback completes or the buffering dialog is cancelled. init sets the full-screen flag, wires
 * the VideoView to a MediaController, registers this activity as completion and info listener, and
 * then shows the buffering dialog. After that, onInfo hides the dialog and starts the player when
 * buffering ends, and pauses the player and shows the dialog again when buffering starts. onResume
 * and onPause pair TermDataManager's stopVa and startVa calls with the activity being in the
 * foreground.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

@ContentView(R.layout.activity_playback)
public class PlaybackActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    @ViewInject(R.id.videoViewPlayback)
    private VideoView videoView;

    private MediaController videoController;

    private void initVideo() {
        Vitamio.isInitialized(getApplicationContext());
        // The launching intent must carry extras, since getExtras() is dereferenced directly; the
        // path is handed to the VideoView unchanged.
        String filePath = getIntent().getExtras().getString("FILE_PATH");
        Logger.log("playback path:%s", filePath);
        videoView.setVideoPath(filePath);

        // 2.初始化视频播放控制器
        videoController = new MediaController(this);
        videoView.setMediaController(videoController);

        // 3.设置videoview获取焦点
        videoView.requestFocus();

        // 4.设置播放完成和缓冲信息监听
        videoView.setOnCompletionListener(this);
        // Registering for info events is what lets onInfo close the buffering dialog that init
        // opens.
        videoView.setOnInfoListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TermDataManager.getInstance().stopVa();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // startVa mirrors the stopVa in onResume, so every resume/pause cycle issues one call of
        // each.
        TermDataManager.getInstance().startVa();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers onStop running when the injected view was never set; pausing only
        // when playing avoids pausing an idle player.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void init() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initVideo();
        // The dialog is opened right after the path is set so it covers the first load; onInfo
        // closes it on MEDIA_INFO_BUFFERING_END.
        showProgressDialog(getResources().getString(R.string.video_buffering), true);
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        Logger.log("finish playing");
        finish();
    }


    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Only the two buffering codes are acted on; every other code falls through and still
        // reports the event as handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.log("buffering start");
                // The pause and the dialog happen only if the player is playing, yet BUFFERING_END
                // always closes the dialog and starts the player.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showProgressDialog(getResources().getString(R.string.video_buffering), true);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.log("buffering end");
                closeProgressDialog();
                mediaPlayer.start();
                break;
        }
        return true;
    }

    @Override
    protected void onCancelProgressDialog() {
        Logger.log("cancel buffering");
        super.onCancelProgressDialog();
        finish();
    }
}
