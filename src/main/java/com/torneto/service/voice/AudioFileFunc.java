package com.torneto.service.voice;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音参数与录音文件位置。文件放在<external storage>/wav/下，与SendTakeTool的临时文件同一目录；
 * 每次开始录音时换一个按时间命名的WAV文件名
 */
public class AudioFileFunc {
    public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    public static final int AUDIO_SAMPLE_RATE = 8000;
    public static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static final String AUDIO_RAW_FILENAME = "RawAudio.raw";

    private static String fileName = "";

    static void newFileName() {
        fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".wav";
    }

    private static String getDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/wav/";
    }

    static String getRawFilePath() {
        return getDirPath() + AUDIO_RAW_FILENAME;
    }

    /**
     * 当前录音的WAV文件名，尚未录音时为空串
     */
    public static String getFileName() {
        return fileName;
    }

    public static String getWavFilePath() {
        return getDirPath() + fileName;
    }
}
