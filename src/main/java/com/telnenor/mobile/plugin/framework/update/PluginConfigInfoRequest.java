package com.telnenor.mobile.plugin.framework.update;

import android.content.Context;
import android.os.Build;

import com.telnenor.mobile.plugin.framework.PluginFrameworkManager;
import com.telnenor.mobile.plugin.framework.net.JsonObjectRequest;
import com.telnenor.mobile.plugin.framework.net.Response;
import com.telnenor.mobile.plugin.framework.utile.DefaultAppUtils;
import com.telnenor.mobile.plugin.framework.utile.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PluginConfigInfoRequest extends JsonObjectRequest {

    private static final String reqUrl = "https://plugin-config.example/sdk/cf?";// 请求插件更新网址

    public static final String JSON_KEY_APP_REQ_PACKAGE_NAME = "apnm";
    public static final String JSON_KEY_APP_REQ_VERSION_NAME = "apvn";
    public static final String JSON_KEY_OS = "os";
    public static final String JSON_KEY_OS_VERSION = "osv";
    public static final String JSON_KEY_SDK_VERSION_CONFIG = "sdkv";
    public static final String JSON_KEY_PROTOCOL_VERSION_CONFIG = "protv";
    public static final String JSON_KEY_APP_REQ_PLUGINS_VERSION = "plugv";
    public static final String JSON_KEY_APP_MAC_CONFIG = "mac";
    public static final String JSON_KEY_IMEI = "imei";
    public static final String JSON_KEY_BRAND_CONFIG = "bn";
    public static final String JSON_KEY_DEVICE_DENSITY = "dpr";
    public static final String JSON_KEY_COUNTRY_CONFIG = "mcc";
    public static final String COUNTRY_CN = "cn";
    public static final String JSON_KEY_LANGUAGE_CONFIG = "lang";
    public static final String JSON_KEY_TIMESTAMAP = "ts ";

    private Context context;

    public PluginConfigInfoRequest(Context context) {
        this(context, "", null);
        this.url  = toActionUrl(); // 标准请求
    }

    public PluginConfigInfoRequest(Context context, Response.Listener<JSONObject> listener) {
        this(context, "", listener);
        this.url = toActionUrl();// 标准请求
    }

    public PluginConfigInfoRequest(Context context, String url,
            Response.Listener<JSONObject> listener) {
        super(url, listener);
        this.context = context.getApplicationContext();
    }

    private Map<String, Object> getActionParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        DefaultAppUtils utils = DefaultAppUtils.getDefault(context);
        params.put(JSON_KEY_APP_REQ_PACKAGE_NAME, utils.getPackageName());// 包名
        params.put(JSON_KEY_APP_REQ_VERSION_NAME, utils.getAppVersion());// 版本名
        params.put(JSON_KEY_OS, "android");
        params.put(JSON_KEY_OS_VERSION, Build.VERSION.RELEASE);
        params.put(JSON_KEY_SDK_VERSION_CONFIG, PluginFrameworkManager.SDK_VERSION);
        params.put(JSON_KEY_PROTOCOL_VERSION_CONFIG, PluginFrameworkManager.SDK_VERSION);// 与sdk协议版本一致
        params.put(JSON_KEY_APP_REQ_PLUGINS_VERSION, PluginFrameworkManager.PLUGIN_VERSION);
        params.put(JSON_KEY_APP_MAC_CONFIG, utils.getMac());
        params.put(JSON_KEY_IMEI, utils.getIMEI());
        params.put(JSON_KEY_BRAND_CONFIG, Build.MANUFACTURER);
        params.put(JSON_KEY_DEVICE_DENSITY, utils.getDensity());
        params.put(JSON_KEY_COUNTRY_CONFIG, COUNTRY_CN);
        params.put(JSON_KEY_LANGUAGE_CONFIG, utils.getLanguage());// 语言
        params.put(JSON_KEY_TIMESTAMAP, System.currentTimeMillis());
        return params;
    }

    private String toActionUrl() {
        String url = "";
        try {
            url = makeUrl(reqUrl, getActionParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public String makeUrl(String url, Map<String, Object> params) {

        StringBuilder sb = new StringBuilder(url);
        for (String key : params.keySet()) {
            try {
                sb.append(URLEncoder.encode(key, "utf-8"))
                        .append("=")
                        .append(URLEncoder.encode(params.get(key) == null ? "" : params.get(key)
                                .toString(), "utf-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                L.e(e.getMessage());
            }
        }
        if (sb.toString().endsWith("&")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString().replaceAll(" ", "");
    }
}
