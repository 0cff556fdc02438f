package com.telnenor.mobile.plugin.framework.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telnenor.mobile.plugin.framework.net.NetworkConnection;
import com.telnenor.mobile.plugin.framework.utile.L;
import com.telnenor.mobile.plugin.framework.utile.MD5Util;
import com.telnenor.mobile.plugin.framework.utile.PluginFileFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginUpdater {

    private Context context;
    private NetworkConnection connection;// 请求后台服务器任务器

    public PluginUpdater(Context context) {
        this.context = context;
        connection = NetworkConnection.getInstance();
    }

    /**
     * 插件更新
     */
    public synchronized void updatePlugin(String appDataDir) {
        // 获取更新插件列表
        List<PluginConfigInfo> list = getPluginConfigInfos();

        if (list == null || list.size() == 0) {
            L.e("update Plugin list is null or size is 0");
            return;
        }

        try {
            File downCompleteDir = PluginFileFactory.getPluginDownloadCompleteDir(appDataDir);
            for (PluginConfigInfo job : list) {
                File file = new File(downCompleteDir, job.getName());
                if (file.exists()) {
                    L.i("Download end Plugin exists, name is " + job.getName());
                    continue;
                }

                File tempFile = downloadPlugin(job.getDownloadUrl(), job.getName(), appDataDir);
                if (tempFile == null) {
                    L.e("Plugin download fail errorMsg : tempFile is null , name is "
                            + job.getName());
                    continue;
                }

                if (!validate(job.getSign(), tempFile)) {
                    tempFile = downloadPlugin(job.getDownloadUrl(), job.getName(), appDataDir);
                    if (tempFile == null) {
                        L.e("Plugin download fail errorMsg : tiwce tempFile is null , name is "
                                + job.getName());
                        continue;
                    }
                    if (!validate(job.getSign(), tempFile)) {
                        if (tempFile != null) {
                            tempFile.delete();
                        }
                        L.e("Plugin download fail errorMsg : validate is false , name is "
                                + job.getName());
                        continue;
                    }
                }

                File newPlugin = new File(downCompleteDir, tempFile.getName());
                boolean successed = tempFile.renameTo(newPlugin);
                if (successed) {
                    L.i("Plugin download success name is " + job.getName());
                } else {
                    L.e("Plugin download fail errorMsg : copy to CompleteDir , name is "
                            + job.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新插件配置文件信息
     */
    private List<PluginConfigInfo> getPluginConfigInfos() {
        List<PluginConfigInfo> list = new ArrayList<PluginConfigInfo>();
        try {
            PluginConfigInfoRequest request = new PluginConfigInfoRequest(context);// 同步请求更新格式
            JSONObject jsonObject = connection.addSynchRequest(request);
            updatePluginInitSwitch(jsonObject);
            JSONArray plugins = jsonObject.getJSONArray("plugins");
            for (int i = 0; i < plugins.length(); i++) {
                JSONObject job = plugins.getJSONObject(i);
                PluginConfigInfo pci = new PluginConfigInfo();
                pci = pci.wrap(job);
                if (pci != null) {
                    list.add(pci);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 更新插件初始化开关
     */
    private void updatePluginInitSwitch(JSONObject cfJson) {
        try {
            JSONArray jsonArray = cfJson.optJSONArray("modules");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject modulescfJson = jsonArray.optJSONObject(i);
                String name = modulescfJson.optString("name");
                if (!TextUtils.isEmpty(name) && name.equals("PLUGIN")) {
                    boolean switches = modulescfJson.optBoolean("enable", true);// 默认开启
                    PluginFileFactory.getPluginConfigSharePreferences(context).edit()
                            .putBoolean("init_switch_key", switches).commit();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载插件
     */
    private File downloadPlugin(String downloadUrl, String downloadFileName, String appDataDir) {
        File loadingFile = null;
        File tempFile = PluginFileFactory.getPluginDownloadTempDir(appDataDir);
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            in = conn.getInputStream();
            loadingFile = new File(tempFile, downloadFileName);
            out = new FileOutputStream(loadingFile);
            byte[] buffer = new byte[10240];
            int len = 0;
            // 读写中断时仍返回已下载的文件，由校验决定是否可用
            try {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            loadingFile = null;
            Log.e("E", "", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return loadingFile;
    }

    /**
     * 验证
     */
    private boolean validate(String sign, File file) {
        boolean isValidate = false;
        try {
            String md5 = MD5Util.getFileMD5String(file);
            L.i("validate check md5 = " + file.getName());
            if (sign.equalsIgnoreCase(md5)) {
                isValidate = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isValidate;
    }
}
