package com.telnenor.mobile.plugin.framework;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * PluginInfo
 * <p/>
 * 描述: 插件信息，记载了插件的名称版本等信息，父类加载器，APK路径等信息
 * 插件文件命名规则：name-version.apk
 *
 */

public class PluginInfo {
    /**
     * 插件名称：例如：adv_profile
     */
    private String name;
    /**
     * 插件版本：例如：1.0.0.1
     */
    private String version;
    /**
     * 插件apk存放的路径
     */
    private String mApkFilePath;
    /**
     * 本插件的全局loader
     */
    private ClassLoader pClassLoader;
    /**
     * 本插件的全局resource
     */
    private Resources pResources;
    /**
     * 本包的Package信息对象
     */
    private PackageInfo packageInfo;

    private String dependentPlugin;

    private String nativeLibrary;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }


    public String getmApkFilePath() {
        return mApkFilePath;
    }

    public void setmApkFilePath(String mApkFilePath) {
        this.mApkFilePath = mApkFilePath;
    }

    public ClassLoader getpClassLoader() {
        return pClassLoader;
    }

    public void setpClassLoader(ClassLoader pClassLoader) {
        this.pClassLoader = pClassLoader;
    }

    public Resources getpResources() {
        return pResources;
    }

    public void setpResources(Resources pResources) {
        this.pResources = pResources;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }


    public String getDependentPlugin() {
        return dependentPlugin;
    }

    public void setDependentPlugin(String dependentPlugin) {
        this.dependentPlugin = dependentPlugin;
    }

    public String getNativeLibrary() {
        return nativeLibrary;
    }

    public void setNativeLibrary(String nativeLibrary) {
        this.nativeLibrary = nativeLibrary;
    }

    public void setFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            String[] names = fileName.split("-");
            //暂时只支持这种模式
            if (names != null && names.length == 2) {
                this.name = names[0];
                this.version = names[1].replace(".apk", "");
            }
        }
    }

    public boolean isCorrect() {
        boolean isPass = false;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(mApkFilePath)) {
            isPass = true;
        }
        return isPass;
    }

}
