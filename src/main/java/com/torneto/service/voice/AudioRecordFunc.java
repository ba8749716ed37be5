package com.torneto.service.voice;

import android.media.AudioRecord;
import android.os.Environment;

import com.torneto.service.service.termdata.SendTakeTool;
import com.torneto.service.util.FileUtils;
import com.torneto.service.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音并上传：startRecordAndFile开始把麦克风PCM写入原始文件，stopRecordAndFile结束录音；
 * 录音线程随后把原始文件转成WAV，并通过SendTakeTool上传
 */
public class AudioRecordFunc {
    public static final int SUCCESS = 0;
    // 没有外部存储
    public static final int E_NOSDCARD = 1;
    // 正在录音
    public static final int E_STATE_RECORDING = 2;
    // 录音设备不可用
    public static final int E_UNKNOWN = 3;

    private static AudioRecordFunc instance;

    private AudioRecord audioRecord;
    private int bufferSize;
    private volatile boolean isRecord = false;
    // 上传地址，空串时SendTakeTool使用配置中的上传地址
    private volatile String uploadUrl = "";

    public synchronized static AudioRecordFunc getInstance() {
        if (instance == null) {
            instance = new AudioRecordFunc();
        }
        return instance;
    }

    public synchronized int startRecordAndFile(String devSn, SendTakeTool.ResultHandler resultHandler) {
        if (isRecord) {
            return E_STATE_RECORDING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return E_NOSDCARD;
        }
        bufferSize = AudioRecord.getMinBufferSize(AudioFileFunc.AUDIO_SAMPLE_RATE,
                AudioFileFunc.AUDIO_CHANNEL, AudioFileFunc.AUDIO_ENCODING);
        audioRecord = new AudioRecord(AudioFileFunc.AUDIO_INPUT, AudioFileFunc.AUDIO_SAMPLE_RATE,
                AudioFileFunc.AUDIO_CHANNEL, AudioFileFunc.AUDIO_ENCODING, bufferSize);
        if (bufferSize <= 0 || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            return E_UNKNOWN;
        }
        AudioFileFunc.newFileName();
        new File(AudioFileFunc.getRawFilePath()).getParentFile().mkdirs();
        audioRecord.startRecording();
        isRecord = true;
        new Thread(new AudioRecordThread(audioRecord, devSn, resultHandler)).start();
        return SUCCESS;
    }

    /**
     * The recording thread stops and releases the recorder once its current read returns.
     *
     * @param url 上传地址，空串表示使用配置中的上传地址
     */
    public synchronized void stopRecordAndFile(String url) {
        if (audioRecord != null) {
            uploadUrl = url;
            isRecord = false;
            audioRecord = null;
        }
    }

    class AudioRecordThread implements Runnable {
        private AudioRecord record;
        private String devSn;
        private SendTakeTool.ResultHandler resultHandler;

        AudioRecordThread(AudioRecord record, String devSn, SendTakeTool.ResultHandler resultHandler) {
            this.record = record;
            this.devSn = devSn;
            this.resultHandler = resultHandler;
        }

        @Override
        public void run() {
            boolean written = writeRawFile();
            record.stop();
            record.release();
            if (!written || !copyWaveFile(AudioFileFunc.getRawFilePath(), AudioFileFunc.getWavFilePath())) {
                return;
            }
            if (resultHandler != null) {
                resultHandler.onStartUpload();
            }
            new SendTakeTool().sendTake(new File(AudioFileFunc.getWavFilePath()), uploadUrl,
                    AudioFileFunc.getFileName(), devSn, resultHandler);
        }

        private boolean writeRawFile() {
            byte[] buffer = new byte[bufferSize];
            OutputStream out = null;
            try {
                out = new FileOutputStream(AudioFileFunc.getRawFilePath());
                while (isRecord) {
                    int length = record.read(buffer, 0, bufferSize);
                    if (length > 0) {
                        out.write(buffer, 0, length);
                    }
                }
                return true;
            } catch (Exception e) {
                Logger.error("write raw audio fail:%s", e);
                return false;
            } finally {
                FileUtils.close(out);
            }
        }
    }

    /**
     * Prefixes the raw PCM with the 44-byte RIFF/WAVE header (mono, 16-bit).
     */
    private boolean copyWaveFile(String rawPath, String wavPath) {
        InputStream in = null;
        DataOutputStream out = null;
        try {
            File rawFile = new File(rawPath);
            int dataLength = (int) rawFile.length();
            int byteRate = AudioFileFunc.AUDIO_SAMPLE_RATE * 2;
            in = new FileInputStream(rawFile);
            out = new DataOutputStream(new FileOutputStream(wavPath));
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataLength));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1)); // PCM
            out.writeShort(Short.reverseBytes((short) 1)); // channels
            out.writeInt(Integer.reverseBytes(AudioFileFunc.AUDIO_SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(byteRate));
            out.writeShort(Short.reverseBytes((short) 2)); // block align
            out.writeShort(Short.reverseBytes((short) 16)); // bits per sample
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLength));
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            Logger.error("make wav file fail:%s", e);
            return false;
        } finally {
            FileUtils.close(in);
            FileUtils.close(out);
        }
    }
}
