/*
 * Records microphone audio to one fixed AAC file and returns it to JavaScript as Base64 text.
 * startRecord checks the record-audio permission, then builds and starts a MediaRecorder with a
 * length limit. It keeps the recorder and the starting call's callback in static fields, which
 * survive the new instance the bridge creates for each call. Recording ends either when the limit
 * fires the info listener or when stopRecord is called. Both paths go through sendData, which
 * stops the recorder and answers the startRecord callback with the file's contents.
 */
package com.wellebex.plugin;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Base64;

import com.wellebex.gmubase.JSAPI.IPluginCallback;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.permission.PermissionsChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONObject;

/**
 * <h2>录音JSAPI</h2>
 * <ul>
 * <li>{@link #startRecord(org.json.JSONObject)} - 开始录音</li>
 * <li>{@link #stopRecord(org.json.JSONObject)} - 停止录音</li>
 * </ul>
 */
public class MediaJSAPI {
    private IPluginCallback mPluginCallback = null;        //回调
    private String mOutputFilePath;

    /**
     * Static so that a later stopRecord call, running on a different instance, finds the recorder
     * that startRecord began.
     */
    private static MediaRecorder mRecorder = null;        //recorder实例
    /**
     * Callback of the startRecord call that is recording, and sendData replies through it.
     * stopRecord's own callback is answered only when no recorder exists or stopping throws.
     */
    private static IPluginCallback mNotfyFinished = null;                    //录音时长到结束时的回调

    private int mDefDuration = 60 * 60;                //默认的录音时长
    private String[] perssions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Every recording uses this same path, mediaAudioRecordFile.aac in a data folder under the
     * app's files directory, so each new recording replaces the last.
     */
    private String buildFilePath() {
        String path = HybridApplication.getInstance().getContext().getFilesDir().getAbsolutePath() + "/data";

        return path + "/mediaAudioRecordFile.aac";
    }

    public void setPluginCallback(IPluginCallback mCallback) {
        this.mPluginCallback = mCallback;
    }

    /**
     * <p>startRecord</p>
     * <p><开始录音</p>
     * <pre>
     * gmuJSBridge.invoke("media.audio.startRecord", {
     * "duration":5
     * });
     * </pre>
     *
     * @param params:{"duration":5}
     */
    public void startRecord(JSONObject params) {
        try {
            PermissionsChecker permissionsChecker = new PermissionsChecker(HybridApplication.getInstance().getContext());
            // Without RECORD_AUDIO, the call fails at once with code 10000 and no recorder is
            // created.
            if (permissionsChecker.lacksPermissions(perssions)) {
                JSONObject result = new JSONObject();
                result.put("result", "lack audio record permission");
                mPluginCallback.sendFailInfoJavascript(result, "10000", "lack audio record permission");
                return;
            }

            int duration = 60;            //录音时长默认值为60
            if (params != null) {
                if (params.has("duration")) {
                    // duration is in seconds and read as a string, so both 5 and "5" work; a
                    // non-numeric value throws NumberFormatException, which the catch below
                    // reports as a failure.
                    duration = Integer.parseInt(params.getString("duration"));
                }
            }

            // A recorder still present from an earlier startRecord is reset and dropped before the
            // new one is built.
            if (mRecorder != null) {        //已经开始录音
                mRecorder.reset();
                mRecorder = null;
            }

            mRecorder = new MediaRecorder();
            //录音的原始采样
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //录音的输出格式
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            //录音文件编码
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            //所有android系统都支持的采样频率
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            //通常MPEG-4和AAC一起使用
            mRecorder.setAudioEncodingBitRate(9600);
            //录音时长，单位ms
            mRecorder.setMaxDuration(duration * 1000);
            //录音结束监听
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    switch (what) {
                        // Fires when the setMaxDuration limit is reached, for example after 5000
                        // ms when duration is 5, and sends the file without waiting for
                        // stopRecord.
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:        //录音时长结束
                            sendData();
                            break;
                        default:
                            break;
                    }
                }
            });

            //输出录音文件
            mOutputFilePath = buildFilePath();
            // Any file left by an earlier recording is deleted first.
            File file = new File(mOutputFilePath);
            if (file.exists())
                file.delete();
            mRecorder.setOutputFile(mOutputFilePath);

            // Both clocks are read around prepare and start to measure how long starting took.
            long elapsedStart = SystemClock.elapsedRealtime();
            long clockStart = new Date().getTime();

            /** 开始录音 */
            mRecorder.prepare();
            mRecorder.start();

            long elapsedEnd = SystemClock.elapsedRealtime();
            long clockEnd = new Date().getTime();

            // If starting took more than 800 ms on either clock, the recording is stopped and
            // discarded, and JavaScript gets a "need check permission" failure instead of a
            // recording.
            if (clockEnd - clockStart > 800 || elapsedEnd - elapsedStart > 800) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
                JSONObject result = new JSONObject();
                result.put("result", "need check permission");
                mPluginCallback.sendFailInfoJavascript(result, "10000", "need check permission");
            } else {
                // Only a recording that started within the limit keeps this call's callback for
                // the finishing reply.
                mNotfyFinished = mPluginCallback;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>stopRecord</p>
     * <p>停止录音</p>
     * <pre>
     * gmuJSBridge.invoke("media.audio.stopRecord", {});
     * </pre>
     */
    public void stopRecord(JSONObject params) {
        try {
            // With no active recorder there is nothing to send, so the failure goes to this call's
            // own callback.
            if (mRecorder != null) {
                sendData();
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10000", "已经停止或者没启动录制");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    private void sendData() {
        // The recorder is stopped and released before the file is read, and the static field is
        // cleared so that a later stopRecord reports the not-recording failure.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;

        //读取语音文件
        try {
            FileInputStream inputStream = new FileInputStream(buildFilePath());
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            // The file is read in 100-byte chunks into memory, then Base64-encoded with DEFAULT
            // flags, which insert line breaks into the encoded text.
            byte[] buffer = new byte[100];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                arrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            String str = new String(Base64.encode(arrayOutputStream.toByteArray(), Base64.DEFAULT));

            JSONObject result = new JSONObject();
            result.put("result", str);
            mNotfyFinished.sendSuccessInfoJavascript(result);        //返回结果
        } catch (Exception e) {
            e.printStackTrace();
            // Read or encode failures go to the startRecord callback, like the success reply.
            mNotfyFinished.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }
}
