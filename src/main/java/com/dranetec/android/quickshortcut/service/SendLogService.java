/*
 * Uploads one log record per intent to a remote server as JSON. Each request carries device,
 * display, memory, CPU and network details and a persistent per-install reporter id kept in
 * default SharedPreferences. onHandleIntent reads a LogDetail from the intent and passes it to
 * sendLog, which builds the payload, posts it to the URL stored under "log_server_url" and checks
 * the JSON reply. When the upload succeeds for a crash-type record, the stored crash log is
 * deleted.
 */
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

/**
 * Started with an intent whose "log" extra holds a Parcelable LogDetail; intents lacking it are
 * ignored.
 */
public class SendLogService extends IntentService {
    /**
     * Tag passed to every AppLog call in this class.
     */
    private static final String logTag = SendLogService.class.getSimpleName();

    /**
     * IntentService uses this name for its worker thread.
     */
    public SendLogService() {
        super(SendLogService.class.getSimpleName());
    }

    /**
     * The id is stable per install: the first call stores a random UUID under "reporter_id", and
     * later calls read it back. The "error" fallback applies only if the key exists but holds no
     * string value.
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
        // commit writes synchronously, so a second call on the same worker thread already sees the
        // stored id.
        editor.commit();
        return result;
    }

    /**
     * Parses "key : value" lines of /proc/cpuinfo into an insertion-ordered map. A line needs
     * exactly one colon: "Processor : ARMv7 rev 10" yields key "Processor", value "ARMv7 rev 10".
     * Lines with extra colons are dropped, as is "foo:", since split discards the trailing empty
     * part and leaves one element. Repeated keys keep the last value.
     */
    @SuppressLint("UseSparseArrays")
    private Map<String, String> readCpuInfo() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        File file = new File("/proc/cpuinfo");
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(":");
                    if (parts != null && parts.length == 2)
                        map.put(parts[0].trim(), parts[1].trim());
                }
                if (br != null)
                    br.close();
                // Never returns null: a missing file gives an empty map, and an IOException
                // mid-read returns what was parsed so far.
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
            JSONObject report = new JSONObject();
            report.put("type", "Android");
            report.put("app_id", context.getPackageName());
            // Constant 0 is sent for every report from this service.
            report.put("debug", 0);

            // log detail
            JSONObject details = new JSONObject();
            details.put("uuid", getReporterId(context));
            details.put("brand", Build.BRAND);
            details.put("model", Build.MODEL);
            details.put("product", Build.PRODUCT);
            details.put("display", Build.DISPLAY);
            details.put("device", Build.DEVICE);
            details.put("version_release", Build.VERSION.RELEASE);
            // Chosen by SDK level; see getRadioVersion.
            details.put("radio_version", getRadioVersion());
            details.put("country", Locale.getDefault().getCountry());
            details.put("board", Build.BOARD);
            details.put("bootloader", Build.BOOTLOADER);
            details.put("cpu_abi", Build.CPU_ABI);
            details.put("cpu_abi2", Build.CPU_ABI2);
            details.put("hardware", Build.HARDWARE);
            details.put("manufacturer", Build.MANUFACTURER);
            details.put("tags", Build.TAGS);
            details.put("type", Build.TYPE);
            details.put("version_code_name", Build.VERSION.CODENAME);
            details.put("version_incremental", Build.VERSION.INCREMENTAL);
            // Sent as a number; the other Build fields here are strings.
            details.put("version_sdk_int", Build.VERSION.SDK_INT);
            details.put("os_version", System.getProperty("os.version"));

            @SuppressLint("UseSparseArrays") Map<String, String> cpuInfo = readCpuInfo();
            // The key is case-sensitive and only some kernels print "Processor"; otherwise the
            // field is left out.
            if (cpuInfo != null && cpuInfo.containsKey("Processor")) {
                details.put("processor", cpuInfo.get("Processor"));
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Metrics come from the default display, so they describe the main screen only.
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // Refresh rate is a float in frames per second.
            details.put("refresh_rate", display.getRefreshRate());
            details.put("density", metrics.density);
            details.put("density_dpi", metrics.densityDpi);
            details.put("height_pixels", metrics.heightPixels);
            details.put("width_pixels", metrics.widthPixels);
            details.put("scaled_density", metrics.scaledDensity);
            details.put("xdpi", metrics.xdpi);
            details.put("ydpi", metrics.ydpi);
            details.put("language", Locale.getDefault().getLanguage());

            final Runtime rt = Runtime.getRuntime();
            details.put("available_processors", rt.availableProcessors());
            // maxMemory is the heap limit of this process in bytes, not device RAM.
            details.put("max_memory", rt.maxMemory());

            Map<String, String> memInfo = readMemInfo();
            // Only a "MemTotal" entry adds the field; if /proc/meminfo is unreadable the key is
            // omitted.
            if (memInfo != null && memInfo.containsKey("MemTotal")) {
                try {
                    // "1877432 kB" becomes the string "1877432"; the value stays a string, not a
                    // number.
                    details.put("mem_total", memInfo.get("MemTotal").replaceAll("kB", "").trim());
                } catch (NumberFormatException e) {
                    details.put("mem_total", "0");
                }
            }

            details.put("user_agent", CrashReporter.getUserAgent(context));
            details.put("app_version", VersionUtil.getVersionCode(context));
            details.put("app_version_name", VersionUtil.getVersionName(context));

            // getNetworkOperator returns MCC followed by MNC as digits, so the first three
            // characters are the MCC.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();

            if (networkOperator != null) {
                // "310260" gives mcc "310" and mnc "260"; a value of three characters or fewer,
                // such as "", is sent whole as mcc with an empty mnc.
                if (networkOperator.length() > 3) {
                    details.put("mcc", networkOperator.substring(0, 3));
                    details.put("mnc", networkOperator.substring(3));
                } else {
                    details.put("mcc", networkOperator);
                    details.put("mnc", "");
                }
            }

            // The caller's log fields go in last and override nothing, since their keys differ
            // from the device keys above.
            details.put("log_type", logDetail.logType);
            details.put("log_created_at", logDetail.logCreatedAt);
            details.put("exception", logDetail.exception);
            details.put("log", logDetail.log);
            // The device details are nested under "log" in the outer object.
            report.put("log", details);

            // The server address can be changed through preferences; otherwise the built-in
            // default is used.
            HttpPost post = new HttpPost(PreferenceManager.getDefaultSharedPreferences(context).getString("log_server_url", "https://report.example/api/log"));
            String sendJson = report.toString();
            // The full payload, including the reporter id, goes to the debug log.
            AppLog.debug(logTag, "send: " + sendJson);

            // The body is encoded as UTF-8 so non-ASCII text in log or exception survives.
            StringEntity entity = new StringEntity(sendJson, "UTF-8");
            post.setEntity(entity);

            HttpParams params = new BasicHttpParams();
            // Turning off Expect: 100-continue sends the body at once instead of waiting for the
            // server's interim reply.
            HttpProtocolParams.setUseExpectContinue(params, false);

            // A new client is built on every call, so no connection is reused between uploads.
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(post);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The whole reply is buffered in memory; toString decodes it with the platform default
            // charset.
            response.getEntity().writeTo(os);

            final String responseStr = os.toString();
            // A non-JSON reply or a missing integer "result" throws JSONException, which the outer
            // catch turns into false.
            JSONObject jsonRes = new JSONObject(responseStr);
            int res = jsonRes.getInt("result");

            // Result 0 means accepted. Any other code also reads "msg", and a missing "msg" throws
            // into the same catch.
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

    /**
     * Same line parsing as readCpuInfo, applied to /proc/meminfo, where lines look like "MemTotal:
     * 1877432 kB".
     */
    @SuppressLint("UseSparseArrays")
    private Map<String, String> readMemInfo() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        File file = new File("/proc/meminfo");
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/meminfo")));
                String line;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(":");
                    if (parts != null && parts.length == 2)
                        map.put(parts[0].trim(), parts[1].trim());
                }
                if (br != null)
                    br.close();
                // Returns an empty or partial map on a missing file or read error, never null.
                return map;
            } catch (IOException e) {
                AppLog.error(logTag, "Failed to get memory info: " + e.getMessage(), e);
            }
        }
        return map;
    }

    /**
     * The static RADIO field serves API levels below 14; newer levels call getRadioVersion, which
     * replaced it.
     */
    @SuppressWarnings("deprecation")
    private String getRadioVersion() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? android.os.Build.RADIO : android.os.Build.getRadioVersion();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The LogDetail must have been put under the "log" key as a Parcelable.
            LogDetail logDetail = intent.getParcelableExtra("log");
            // With no record there is nothing to send and no crash log is touched.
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
                // Only crash-type records remove the stored crash log; other log types never touch
                // it.
                CrashReporter.deleteCrashLog(getApplicationContext());
            }

            AppLog.debug(logTag, "Finished sending log: " + logDetail.logType);
        } catch (Exception e) {
            // Catches everything so one bad intent cannot crash the service and later queued
            // intents still run.
            AppLog.error(logTag, "Error while sending logs: " + e.getMessage(), e);
        }
    }
}
