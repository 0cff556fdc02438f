/*
 * Keeps plugin APKs in a local directory, named simpleName-version.apk. It installs copies from an
 * asset folder or moves files from a download-complete directory, but only when the incoming
 * version is newer than every local file with the same simple name. After an install it deletes
 * the other versions of that plugin. getLocalPlugins reads each APK's package info and dependency
 * and native-library metadata. It keeps the plugins that pass isCorrect and sorts them so that
 * plugins others depend on come first.
 */
package com.telnenor.mobile.plugin.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnenor.mobile.plugin.framework.utile.L;
import com.telnenor.mobile.plugin.framework.utile.PluginFileFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalPluginManager
{
    /**
     * Both keys are read from the APK's application meta-data bundle.
     */
    private static final String META_DATA_NATIVE_LIBRARY = "Alimm_Plugin_Native_Library";

    private static final String META_DATA_DEPEND = "Alimm_Plugin_Depend";

    private Context appContext;

    private String appDataDir;

    private File pluginLocalDir;

    public LocalPluginManager(Context context, String appDataDir)
    {
        this.appContext = context;
        this.appDataDir = appDataDir;
        // The directory may be null; the listing and version checks return early in that case.
        pluginLocalDir = PluginFileFactory.getPluginLocalDir(appDataDir);
    }

    /**
     * 获取Local插件列表, 仅获取有效的插件
     */
    public List<PluginInfo> getLocalPlugins()
    {
        // Returns null when there is no local directory, otherwise a list that may be empty.
        List<PluginInfo> localPlugins = null;
        if (pluginLocalDir != null) {
            File[] pluginArray = pluginLocalDir.listFiles();
            localPlugins = new ArrayList<PluginInfo>();
            for (File plugin : pluginArray) {
                if (plugin != null && plugin.isFile()) {
                    PluginInfo pluginInfo = new PluginInfo();
                    pluginInfo.setFileName(plugin.getName());
                    pluginInfo.setmApkFilePath(plugin.getAbsolutePath());
                    // 获取包的信息PackageInfo
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageArchiveInfo(
                        pluginInfo.getmApkFilePath(),
                        PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
                    // An archive that cannot be parsed keeps no PackageInfo; whether it is still
                    // listed is left to isCorrect.
                    if (packageInfo != null && packageInfo.applicationInfo != null) {
                        Bundle bundle = packageInfo.applicationInfo.metaData;
                        if (bundle != null) {
                            if (bundle.containsKey(META_DATA_DEPEND)) {
                                String dependPlugin = bundle.getString(META_DATA_DEPEND);
                                pluginInfo.setDependentPlugin(dependPlugin);
                            }
                            if (bundle.containsKey(META_DATA_NATIVE_LIBRARY)) {
                                String nativeLibrary = bundle.getString(META_DATA_NATIVE_LIBRARY);
                                pluginInfo.setNativeLibrary(nativeLibrary);
                            }
                        }

                        pluginInfo.setPackageInfo(packageInfo);
                    }
                    if (pluginInfo.isCorrect()) {
                        localPlugins.add(pluginInfo);
                    }
                }
            }

            /*
             * 排序，被依赖的包在前面
             */
            Collections.sort(localPlugins, new Comparator<PluginInfo>()
                {

                    @Override
                    public int compare(PluginInfo lp, PluginInfo rp)
                    {
                        // Example: lp depends on "core" and rp is named "core" with no dependency,
                        // so the first branch is taken, lp's dependency contains rp's name, and 1
                        // puts lp after rp. A plugin with no dependency against one that has one
                        // gives -1. Matching uses contains, so a dependency string listing several
                        // names matches any of them.
                        if (TextUtils.isEmpty(lp.getDependentPlugin()) && TextUtils.isEmpty(rp.getDependentPlugin())) {
                            return 0;
                        }
                        if (!TextUtils.isEmpty(lp.getDependentPlugin())
                            && (TextUtils.isEmpty(rp.getDependentPlugin()) || !rp.getDependentPlugin()
                                .contains(lp.getName()))) {
                            if ((!TextUtils.isEmpty(lp.getDependentPlugin()) && lp.getDependentPlugin()
                                .contains(rp.getName())) || TextUtils.isEmpty(rp.getDependentPlugin())) {
                                return 1;
                            }
                            return 0;
                        }
                        return -1;
                    }

                });
        }
        return localPlugins;
    }

    private boolean isMatchInstallPlugin(String name)
    {
        // Returns true unless the name cannot be parsed, the directory is null, an exception
        // occurs, or a local file with the same simple name has an equal or higher version.
        // Example: with yrender-1.2.apk present, yrender-1.3.apk gives compareVersion("1.3","1.2")
        // > 0 and is allowed, while yrender-1.2.apk is refused.
        boolean canInstall = true;
        try {
            String[] pluginInfo = getSimpleNameAndVersionByFileName(name);
            if (pluginInfo == null || pluginLocalDir == null) {
                return false;
            }
            String simpleName = pluginInfo[0];
            String version = pluginInfo[1];

            for (File plugin : pluginLocalDir.listFiles()) {
                if (plugin != null) {
                    String[] localPluginInfo = getSimpleNameAndVersionByFileName(plugin.getName());
                    if (localPluginInfo != null) {
                        String localSimpleName = localPluginInfo[0];
                        String localVersion = localPluginInfo[1];
                        // 如果已经存在了，只需要判断新的版本号即可
                        if (localSimpleName.equals(simpleName)) {
                            if (compareVersion(version, localVersion) <= 0) {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            canInstall = false;
        }
        return canInstall;
    }

    private int compareVersion(String v1, String v2)
    {
        // Segments split on dots are compared in pairs: numerically when both are 1 to 18 digits,
        // which always fits in a long, otherwise as strings. If all shared segments match, the one
        // with more segments is higher. Example: "1.10" vs "1.9" gives 10 > 9, and "1.2" vs
        // "1.2.0" gives -1.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int c;
            if (a[i].matches("\\d{1,18}") && b[i].matches("\\d{1,18}")) {
                c = Long.valueOf(a[i]).compareTo(Long.valueOf(b[i]));
            } else {
                c = a[i].compareTo(b[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        return a.length - b.length;
    }

    private void deleteOtherPluginVersions(String name)
    {
        // Removes every local file with the same simple name except the exact file name given;
        // delete results are ignored.
        String[] pluginInfo = getSimpleNameAndVersionByFileName(name);
        if (pluginInfo == null || pluginLocalDir == null) {
            return;
        }
        for (File plugin : pluginLocalDir.listFiles()) {
            if (plugin != null && !plugin.getName().equals(name)) {
                String[] localPluginInfo = getSimpleNameAndVersionByFileName(plugin.getName());
                if (localPluginInfo != null && localPluginInfo[0].equals(pluginInfo[0])) {
                    plugin.delete();
                }
            }
        }
    }

    /**
     * 
     * @param name yrender-1.2.O.apk
     */
    private String[] getSimpleNameAndVersionByFileName(String name)
    {
        // Requires exactly one hyphen. Example: "yrender-1.2.0.apk" gives {"yrender","1.2.0"},
        // while "my-plugin-1.0.apk" splits into three parts and yields null.
        String[] result = null;
        if (!TextUtils.isEmpty(name)) {
            String[] names = name.split("-");
            if (names != null && names.length == 2) {
                String simpleName = names[0];
                String version = names[1];
                // Every ".apk" in the version part is removed, not only a trailing one.
                version = version.replace(".apk", "");
                result = new String[] {
                        simpleName, version
                };
            }
        }
        return result;
    }

    /**
     * 拷贝Asset中的插件
     */
    public void installAssetsPlugin(AssetManager assetManager, String pluginName)
    {
        try {
            if (assetManager != null && !TextUtils.isEmpty(pluginName)) {
                // Each file directly inside the named asset folder is treated as one plugin APK.
                String[] localPluginfiles = assetManager.list(pluginName);
                for (String localPluginfile : localPluginfiles) {

                    // 拷贝assets下面的原始插件
                    InputStream is = assetManager.open(pluginName + "/" + localPluginfile);
                    // The asset is read fully into memory before the version check, so a refused
                    // plugin is still read.
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    is.close();

                    // FileOutputStream replaces any existing file of the same name; older versions
                    // are then removed by name.
                    if (isMatchInstallPlugin(localPluginfile)) {
                        File pfile = new File(pluginLocalDir, localPluginfile);
                        //还没安装、或者需要替换的版本。
                        FileOutputStream fos = new FileOutputStream(pfile);
                        fos.write(buffer);
                        fos.close();
                        deleteOtherPluginVersions(localPluginfile);
                    }

                }
            }
        } catch (Exception e) {
            // The first failure stops the remaining assets from being processed and is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * 检查插件下载的目录，将已经下载完成的插件移动到本地插件目录下面
     */
    public void installDownloadPlugin()
    {
        File downloadDir = PluginFileFactory.getPluginDownloadCompleteDir(appDataDir);
        // An absent or empty download directory returns early.
        File pluginFiles[] = downloadDir.listFiles();

        if (pluginFiles == null || pluginFiles.length == 0) {
            L.i("installDownloadPlugin downloadCompleteDir is empty");
            return;
        }

        for (File pluginFile : pluginFiles) {
            if (pluginFile != null && pluginFile.isFile()) {
                boolean canInstall = isMatchInstallPlugin(pluginFile.getName());
                if (canInstall) {
                    // 将文件重命名，移动到本地插件目录中即可。
                    File apkPlugin = new File(pluginLocalDir, pluginFile.getName());
                    // renameTo moves the file in one step; if it fails, the download stays where
                    // it was and no version is deleted.
                    boolean b = pluginFile.renameTo(apkPlugin);
                    if (b) {
                        deleteOtherPluginVersions(pluginFile.getName());
                        L.i("installDownloadPlugin install success , name is " + pluginFile.getName());
                    } else {
                        L.e("installDownloadPlugin install fail errorMsg: copy to LocalPluginDir fail , name is "
                            + pluginFile.getName());
                    }
                } else {
                    // This branch also covers names that cannot be parsed, and such files are left
                    // in the download directory.
                    L.i("installDownloadPlugin install file is exists , name is " + pluginFile.getName());
                }
            } else {
                L.e("installDownloadPlugin install fail errorMsg: pluginFile is null or is empty");
            }
        }
    }
}
