/*
 * Test screen that records audio on one button and stops on the other, logging the upload progress
 * reported back through a result handler. onCreate binds the two buttons and two text views, makes
 * this activity their click listener, builds the handler and then asks for external storage
 * read/write access with request code 1. The answer to that request comes back to
 * onRequestPermissionsResult. A start click hands the shared recorder instance a fixed identifier
 * string and the handler, and the handler's three callbacks only write log lines.
 */
package com.rendalin.lingtong.ui.test;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torneto.service.service.termdata.SendTakeTool;
import com.torneto.service.util.Logger;
import com.torneto.service.voice.AudioFileFunc;
import com.torneto.service.voice.AudioRecordFunc;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.util.PermissionUtils;

/**
 * Description: 录音并上传测试
 */
@SuppressLint("NewApi")
public class VoiceActivity extends TitleViewActivity implements View.OnClickListener{
    private TextView btn_record_wav;
    private TextView btn_stop;
    private static final int CMD_RECORDING_TIME = 2000;
    private static final int CMD_RECORDFAIL = 2001;
    private static final int CMD_STOP = 2002;
    private static final int NULL = 2003;
    private static final int FLAG_WAV = 0;
    private static final int FLAG_AMR = 1;
    private int mState = -1;
    private TextView txt;
    private TextView txt1;
    /**
     * Return value of the last start call, kept only so it can be logged; it stays -1 until the
     * first start click.
     */
    int mResult = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viceo);
        findViewByIds();
        setListeners();
        // getruslt runs inside onCreate, before any click can arrive, so the handler passed on a
        // start click is already built rather than null.
        init();
        getruslt();
        // Request code 1 here must match the case handled in onRequestPermissionsResult.
        PermissionUtils.isGrantExternalRW(this,1);
    }

    private void findViewByIds() {
        btn_record_wav = (TextView) findViewById(R.id.tv_sure);
        btn_stop = (TextView) findViewById(R.id.tv_clean);
        txt = (TextView)findViewById(R.id.txt);
        txt1 = (TextView)findViewById(R.id.txt1);
    }

    private void setListeners() {
        btn_record_wav.setOnClickListener(this);
        btn_stop.setOnClickListener(this);
    }

    @Override
    public void init() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_clean:
                // Stops through the same singleton recorder that the start click used, passing an
                // empty string.
                AudioRecordFunc.getInstance().stopRecordAndFile("");
                break;
            case R.id.tv_sure:
                // The recorder receives resultHandler, whose callbacks report the upload that
                // follows the recording.
                mResult  =  AudioRecordFunc.getInstance().startRecordAndFile("CAM-010729FF18000037", resultHandler);
                Logger.log("HTTP 开始录音" + mResult);
                break;
        }
    }

    private SendTakeTool.ResultHandler resultHandler;

    private void getruslt(){
        resultHandler = new SendTakeTool.ResultHandler() {
            @Override
            public void onStartUpload(){
                Logger.log("HTTP 开始上传");
                // File name and path are read from the recorder's file helper at the moment the
                // upload starts.
                Logger. log("HTTP 录音文件名称"+AudioFileFunc.getFileName());
                Logger.log("HTTP 录音文件地址"+AudioFileFunc.getWavFilePath());
            }

            @Override
            public void onSucceed(String msg){
                Logger.log("HTTP 返回结果"+msg);
            }

            @Override
            public void onFailure(SendTakeTool.FailCode failCode){
                Logger.log("HTTP  fail, failCode:%s", failCode);
            }
        };


    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A grant shows a toast only when external storage is also mounted; an empty
                // result array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(this, "获得授权", Toast.LENGTH_LONG).show();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VoiceActivity.this,
                                    "没有权限", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                break;
        }
        // Passing the result on keeps the base class's own permission handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
