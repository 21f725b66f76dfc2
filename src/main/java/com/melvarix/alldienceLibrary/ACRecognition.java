package com.melvarix.alldienceLibrary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Service that listens to the microphone in turns, looks for a watermark in each turn with
 * WMProcessing and posts what it recognised to the server at most once every sendTimeMinutes.
 */
public class ACRecognition extends Service implements Runnable
{

    private static String TAG = "ACRecognition";
    public static final String EXTRA_USER_ID = "userId";
    private static final int SAMPLE_RATE = 44100;

    private Thread thread;
    private volatile String userId;

    public static void startACRService(Context context, String userId) {
        context.startService(new Intent(context, ACRecognition.class).putExtra(EXTRA_USER_ID, userId));
    }

    public static void stopACRService(Context context) {
        context.stopService(new Intent(context, ACRecognition.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        userId = intent.getStringExtra(EXTRA_USER_ID);
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this, TAG);
            thread.start();
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        thread.interrupt();
        thread = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        long sendMillis = getResources().getInteger(R.integer.sendTimeMinutes) * 60000L;
        byte[] chunk = new byte[getResources().getInteger(R.integer.recognitionTimeSeconds) * SAMPLE_RATE * 2];
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        JSONArray found = new JSONArray();
        long lastSend = System.currentTimeMillis();
        try {
            record.startRecording();
            while (true) {
                // One turn; reads are short so a stop is seen quickly.
                int len = 0;
                while (len < chunk.length) {
                    if (Thread.interrupted()) return;
                    int n = record.read(chunk, len, Math.min(size, chunk.length - len));
                    if (n < 0) return;
                    len += n;
                }
                String wm = WMProcessing.recognizeWP(chunk, len, WMProcessing.payloadLength, SAMPLE_RATE, WMProcessing.freq);
                long now = System.currentTimeMillis();
                if (!wm.isEmpty()) {
                    found.put(new JSONObject().put("watermark", wm).put("timestamp", now)
                            .put("reliability", WMProcessing.getReliability()));
                }
                if (found.length() > 0 && now - lastSend >= sendMillis) {
                    lastSend = now;
                    if (send(found)) found = new JSONArray();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "recognition stopped", e);
        } finally {
            record.release();
        }
    }

    /** Posts the recognitions as JSON with basic auth; true when the server took them. */
    private boolean send(JSONArray recognitions) {
        HttpURLConnection conn = null;
        try {
            String body = new JSONObject().put("memberID", getString(R.string.memberID))
                    .put("userId", userId).put("recognitions", recognitions).toString();
            String auth = getString(R.string.accessKey) + ":" + getString(R.string.accessSecret);
            conn = (HttpURLConnection) new URL(getString(R.string.serverURL)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            return code == 200 || code == 201;
        } catch (Exception e) {
            Log.e(TAG, "send failed", e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
