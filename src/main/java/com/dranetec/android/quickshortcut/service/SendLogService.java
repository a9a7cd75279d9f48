package com.dranetec.android.quickshortcut.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dranetec.android.quickshortcut.entity.LogDetail;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.CrashReporter;
import com.dranetec.android.quickshortcut.util.ErrorType;
import com.dranetec.android.quickshortcut.util.VersionUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class SendLogService extends IntentService {
    private static final String logTag = SendLogService.class.getSimpleName();

    public SendLogService() {
        super(SendLogService.class.getSimpleName());
    }

    /**
     * Returns a random UUID created on first use and kept in default preferences, so every report
     * from this install carries the same id until app data is cleared.
     */
    private String getReporterId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.contains("reporter_id")) {
            return pref.getString("reporter_id", "error");
        }

        UUID uuid = UUID.randomUUID();
        String result = uuid.toString();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("reporter_id", result);
        // commit() writes synchronously; this is acceptable here because the service already runs
        // off the main thread.
        editor.commit();
        return result;
    }

    @SuppressLint("UseSparseArrays")
    private Map readCpuInfo() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        File file = new File("/proc/cpuinfo");
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                while ((line = br.readLine()) != null) {
                    // A line such as "Processor : ARMv7" gives key "Processor" and value "ARMv7"
                    // after trimming.
                    String[] lines = line.split(":");
                    if (lines != null && lines.length == 2)
                        map.put(lines[0].trim(), lines[1].trim());
                }
                if (br != null)
                    br.close();
                return map;
            } catch (IOException e) {
                AppLog.error(logTag, "Failed to get CPU info: " + e.getMessage(), e);
            }
        }
        return map;
    }

    /**
     * Builds one JSON envelope with app fields plus a nested "log" object of device, display,
     * memory and network details, and posts it. Every failure, including a malformed response, is
     * caught and logged here and is never rethrown; it returns true only when the server took it.
     */
    private boolean sendLog(Context context, LogDetail logDetail) {
        try {
            // app information
            JSONObject jsonArray = new JSONObject();
            jsonArray.put("type", "Android");
            jsonArray.put("app_id", context.getPackageName());
            jsonArray.put("debug", 0);

            // log detail
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", getReporterId(context));
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("product", Build.PRODUCT);
            jsonObject.put("display", Build.DISPLAY);
            jsonObject.put("device", Build.DEVICE);
            jsonObject.put("version_release", Build.VERSION.RELEASE);
            jsonObject.put("radio_version", getRadioVersion());
            jsonObject.put("country", Locale.getDefault().getCountry());
            jsonObject.put("board", Build.BOARD);
            jsonObject.put("bootloader", Build.BOOTLOADER);
            jsonObject.put("cpu_abi", Build.CPU_ABI);
            jsonObject.put("cpu_abi2", Build.CPU_ABI2);
            jsonObject.put("hardware", Build.HARDWARE);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("tags", Build.TAGS);
            jsonObject.put("type", Build.TYPE);
            jsonObject.put("version_code_name", Build.VERSION.CODENAME);
            jsonObject.put("version_incremental", Build.VERSION.INCREMENTAL);
            jsonObject.put("version_sdk_int", Build.VERSION.SDK_INT);
            jsonObject.put("os_version", System.getProperty("os.version"));

            @SuppressLint("UseSparseArrays") Map cpuInfo = readCpuInfo();
            if (cpuInfo != null && cpuInfo.containsKey("Processor")) {
                jsonObject.put("processor", cpuInfo.get("Processor"));
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            jsonObject.put("refresh_rate", display.getRefreshRate());
            jsonObject.put("density", metrics.density);
            jsonObject.put("density_dpi", metrics.densityDpi);
            jsonObject.put("height_pixels", metrics.heightPixels);
            jsonObject.put("width_pixels", metrics.widthPixels);
            jsonObject.put("scaled_density", metrics.scaledDensity);
            jsonObject.put("xdpi", metrics.xdpi);
            jsonObject.put("ydpi", metrics.ydpi);
            jsonObject.put("language", Locale.getDefault().getLanguage());

            final Runtime rt = Runtime.getRuntime();
            jsonObject.put("available_processors", rt.availableProcessors());
            jsonObject.put("max_memory", rt.maxMemory());

            Map memInfo = readMemInfo();
            if (memInfo != null && memInfo.containsKey("MemTotal")) {
                try {
                    // Strips the unit so "1024000 kB" is sent as the string "1024000"; the value
                    // is not converted to a number.
                    jsonObject.put("mem_total", ((String) memInfo.get("MemTotal")).replaceAll("kB", "").trim());
                } catch (NumberFormatException e) {
                    jsonObject.put("mem_total", "0");
                }
            }

            jsonObject.put("user_agent", CrashReporter.getUserAgent(context));
            jsonObject.put("app_version", VersionUtil.getVersionCode(context));
            jsonObject.put("app_version_name", VersionUtil.getVersionName(context));

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();

            if (networkOperator != null) {
                // The operator string is MCC followed by MNC, where the MCC is always the first
                // three digits: "44010" splits into mcc "440" and mnc "10". A string of three
                // characters or fewer is sent whole as mcc with an empty mnc.
                if (networkOperator.length() > 3) {
                    jsonObject.put("mcc", networkOperator.substring(0, 3));
                    jsonObject.put("mnc", networkOperator.substring(3));
                } else {
                    jsonObject.put("mcc", networkOperator);
                    jsonObject.put("mnc", "");
                }
            }

            jsonObject.put("log_type", logDetail.logType);
            jsonObject.put("log_created_at", logDetail.logCreatedAt);
            jsonObject.put("exception", logDetail.exception);
            jsonObject.put("log", logDetail.log);
            // The device details are nested under "log" in the outer object, even though the
            // variable is named jsonArray.
            jsonArray.put("log", jsonObject);

            HttpPost post = new HttpPost(PreferenceManager.getDefaultSharedPreferences(context).getString("log_server_url", "https://report.example/api/log"));
            String sendJson = jsonArray.toString();
            AppLog.debug(logTag, "send: " + sendJson);

            StringEntity entity = new StringEntity(sendJson, "UTF-8");
            post.setEntity(entity);

            HttpParams params = new BasicHttpParams();
            // Turns off "Expect: 100-continue" so the body is sent with the headers in one request
            // instead of waiting for an interim reply.
            HttpProtocolParams.setUseExpectContinue(params, false);

            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(post);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            response.getEntity().writeTo(os);

            final String responseStr = os.toString();
            JSONObject jsonRes = new JSONObject(responseStr);
            // The server reports success with result 0; any other value is expected to come with a
            // "msg", and getString throws if it is absent, which falls through to the catch below.
            int res = jsonRes.getInt("result");

            if (res == 0) {
                AppLog.debug(logTag, "Sent logs successfully.");
                return true;
            } else {
                String msg = jsonRes.getString("msg");
                AppLog.debug(logTag, "Failed to send log: " + "code: " + res + ", msg: " + msg);
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Failed to send log: " + e.getMessage(), e);
        }
        return false;
    }

    @SuppressLint("UseSparseArrays")
    private Map readMemInfo() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        File file = new File("/proc/meminfo");
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/meminfo")));
                String line;
                while ((line = br.readLine()) != null) {
                    String[] lines = line.split(":");
                    if (lines != null && lines.length == 2)
                        map.put(lines[0].trim(), lines[1].trim());
                }
                if (br != null)
                    br.close();
                return map;
            } catch (IOException e) {
                AppLog.error(logTag, "Failed to get memory info: " + e.getMessage(), e);
            }
        }
        return map;
    }

    @SuppressWarnings("deprecation")
    private String getRadioVersion() {
        // Build.getRadioVersion() exists only from API 14, so older devices fall back to the
        // Build.RADIO field.
        return (Build.VERSION.SDK_INT < 14) ? android.os.Build.RADIO : android.os.Build.getRadioVersion();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing "log" extra is logged and skipped rather than thrown, so a bad intent
            // never stops the queue.
            LogDetail logDetail = intent.getParcelableExtra("log");
            if (logDetail == null) {
                AppLog.debug(logTag, "Log detail not specified");
                return;
            }

            // Runs on the IntentService worker thread, so the blocking HTTP call and file reads
            // here do not stall the UI; intents are handled one at a time in arrival order.
            // The crash log is deleted only once it was sent; after a failure it stays for a later
            // try.
            if (sendLog(getApplicationContext(), logDetail)
                    && ErrorType.CRASH.name().equals(logDetail.logType)) {
                AppLog.debug(logTag, "Delete crash log");
                CrashReporter.deleteCrashLog(getApplicationContext());
            }

            AppLog.debug(logTag, "Finished sending log: " + logDetail.logType);
        } catch (Exception e) {
            AppLog.error(logTag, "Error while sending logs: " + e.getMessage(), e);
        }
    }
}
