package com.telnenor.mobile.plugin.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.telnenor.mobile.plugin.framework.update.PluginUpdater;
import com.telnenor.mobile.plugin.framework.utile.L;
import com.telnenor.mobile.plugin.framework.utile.PluginFileFactory;
import com.telnenor.mobile.plugin.framework.utile.ReflectUtil;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * PluginFrameworkManager
 * <p/>
 * 描述: 插件框架加载入口部分逻辑
 * 1.初始化框架，注册内置插件
 *
 */
public class PluginFrameworkManager {


    private static PluginFrameworkManager frameworkManager;

    public static final String WEBVIEW_GOOGLE_PATH = "/system/app/WebViewGoogle/WebViewGoogle.apk";

    public static String SDK_VERSION = "";
    public static String PLUGIN_VERSION = "";

    public static final String CONFIG_INIT_SWITCH_KEY = "init_switch_key";
    /**
     * 本地插件管理器引用
     */
    private LocalPluginManager localPluginManager;
    /**
     * 宿主应用的上下文context
     */
    private Context appContext;
    /**
     * 宿主应用的加载ClassLoader
     */
    private ClassLoader appClassLoader;
    /**
     * 插件全局加载的ClassLoader
     */
    private GlobalPluginClassLoader globalPluginClassLoader;
    /**
     * 插件资源存放根目录
     */
    private String appDataDir;
    /**
     * 缓存已加载的插件，为全局加载ClassLoader提供服务
     */
    private Map<String, PluginInfo> loadPlugins = new HashMap<String, PluginInfo>();


    private PluginFrameworkManager() {

    }

    /**
     * 获取实例
     *
     * @return 单例
     */
    public static PluginFrameworkManager getInstance() {
        if (frameworkManager == null) {
            frameworkManager = new PluginFrameworkManager();
        }
        return frameworkManager;
    }

    /**
     * 框架初始化，注册内置插件
     * 1.初始化框架环境
     * 2.加载内置插件Apk
     * 3.加载已下载的插件Apk
     * 4.初始化全局plugin的classloader
     *
     * @param context    app的context
     * @param sdkVersion sdk版本
     * @param assetsDir  assets目录下的内置插件目录
     * @return 插件是否加载成功
     */
    public boolean init(Context context, String sdkVersion, String assetsDir) throws Exception {
        this.appContext = context;
        this.appDataDir = context.getFilesDir().getAbsolutePath();
        SDK_VERSION = sdkVersion;
        boolean isResult = false;

        try {
            if (!getInitSwitchEnable(context)) {
                throw new Exception("\u63d2\u4ef6\u521d\u59cb\u5316\u5f00\u5173\u72b6\u6001\u4e3a\uff1a\u5173\u95ed");
            }
            //开关状态打开的情况下再加载插件框架
            localPluginManager = new LocalPluginManager(context, appDataDir);
            appClassLoader = context.getClassLoader();
            globalPluginClassLoader = new GlobalPluginClassLoader(appClassLoader, loadPlugins);

            localPluginManager.installAssetsPlugin(appContext.getAssets(), assetsDir);
            localPluginManager.installDownloadPlugin();
            isResult = loadPlugins();
            PLUGIN_VERSION = "";
            for (Map.Entry<String, PluginInfo> entry : loadPlugins.entrySet()) {
                PluginInfo info = entry.getValue();
                String pluginMsg = info.getName() + ":" + info.getVersion();
                PLUGIN_VERSION = PLUGIN_VERSION + pluginMsg + ",";
            }
            L.i("load Plugins Massage is " + PLUGIN_VERSION);
        } catch (Exception e) {
            throw e;
        } finally {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new PluginUpdater(appContext).updatePlugin(appDataDir);
                }
            }).start();
        }
        return isResult;
    }

    /**
     * 获取开关状态：true 插件初始化，false 跳过插件初始化
     *
     * @param context 上下文
     * @return boolean true 插件初始化，false 跳过插件初始化
     */
    private boolean getInitSwitchEnable(Context context) {
        boolean initSwitchEnable = true;
        try {
            SharedPreferences preferences = PluginFileFactory.getPluginConfigSharePreferences(context);
            if(preferences!=null){
                initSwitchEnable = preferences.getBoolean(CONFIG_INIT_SWITCH_KEY, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return initSwitchEnable;
    }

    /**
     * 替换classloader，使插件的类可以正确加载
     */
    private void replaceClassLoader() {
        try {
            Context base = (Context) ReflectUtil.getFieldValue(appContext, "mBase", true);
            ReflectUtil.setFieldValue(base, "mPackageInfo.mBaseClassLoader", globalPluginClassLoader, true);
            ReflectUtil.setFieldValue(base, "mPackageInfo.mClassLoader", globalPluginClassLoader, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取对应的插件信息
     *
     * @param name 插件命名 例如：adv_profile
     * @return PluginInfo 插件info实体类
     */
    public PluginInfo getPluginInfo(String name) {
        return loadPlugins.get(name);
    }

    /**
     * 加载插件，ClassLoader，Resource
     * 1.初始化插件类加载器即pClassLoader(dependent->PathClassloader->apkfile)
     * 2.初始化插件资源即pResources
     *
     * @return 是否全部加载成功
     */
    private boolean loadPlugins() {
        boolean isSuccess = true;
        boolean isRepleceAppClassLoader = false;
        if (localPluginManager == null || TextUtils.isEmpty(appDataDir) || appClassLoader == null) {
            isSuccess = false;
            L.e("load Plugin fail localPluginManager is " + localPluginManager + " and appDataDir is " + appDataDir + "appClassLoader is " + appClassLoader);

        } else {
            List<PluginInfo> pluginInfos = localPluginManager.getLocalPlugins();
            if (pluginInfos == null || pluginInfos.size() <= 0) {
                isSuccess = false;
            } else {
                String optimizedDirectory = PluginFileFactory.getOptimizedDirectory(appDataDir).getAbsolutePath();
                for (PluginInfo pluginInfo : pluginInfos) {
                    if (pluginInfo != null) {
                        //1.初始化类加载器
                        ClassLoader parentLoader = appClassLoader;
                        if (!TextUtils.isEmpty(pluginInfo.getDependentPlugin())) {
                            PluginInfo dependInfo = new PluginInfo();
                            dependInfo.setFileName(pluginInfo.getDependentPlugin());
                            if (TextUtils.isEmpty(dependInfo.getName()) || TextUtils.isEmpty(dependInfo.getVersion())) {
                                isSuccess = false;
                                break;
                            }
                            PluginInfo loadDepend = getPluginInfo(dependInfo.getName());
                            if (loadDepend == null || !loadDepend.getVersion().equals(dependInfo.getVersion())) {
                                isSuccess = false;
                                break;
                            }
                            parentLoader = loadDepend.getpClassLoader();
                        }
                        String nativeLibraryDir = PluginFileFactory.getPluginNativeLibDir(appDataDir).getAbsolutePath();
                        if (!TextUtils.isEmpty(pluginInfo.getNativeLibrary())) {
                            copyNativeLibraryDir(pluginInfo.getmApkFilePath(), nativeLibraryDir, pluginInfo.getNativeLibrary());
                            if (!new File(nativeLibraryDir, pluginInfo.getNativeLibrary()).exists()) {
                                isSuccess = false;
                                break;
                            }
                            isRepleceAppClassLoader = true;
                        }
                        DexClassLoader classLoader = new DexClassLoader(pluginInfo.getmApkFilePath(), optimizedDirectory, nativeLibraryDir, parentLoader);
                        pluginInfo.setpClassLoader(classLoader);

                        //2.初始化资源管理
                        AssetManager pluginAssetManager = null;
                        try {
                            pluginAssetManager = AssetManager.class.newInstance();
                            Method addAssetPath = pluginAssetManager.getClass().getMethod("addAssetPath", String.class);
                            addAssetPath.invoke(pluginAssetManager, pluginInfo.getmApkFilePath());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                String webViewPath = WEBVIEW_GOOGLE_PATH;
                                addAssetPath.invoke(pluginAssetManager, webViewPath);
                            }
                            Resources appResource = appContext.getResources();
                            Resources pluginResources = null;
                            if (appResource != null && appResource.getClass().getName().equals("android.content.res.MiuiResources") && Build.VERSION.SDK_INT <= 20) {
                                Class miuiResClazz = Class.forName("android.content.res.MiuiResources");
                                Constructor resConstructor = miuiResClazz.getDeclaredConstructor(new Class[]{AssetManager.class, DisplayMetrics.class, Configuration.class});
                                resConstructor.setAccessible(true);
                                pluginResources = (Resources) resConstructor.newInstance(new Object[]{pluginAssetManager, appResource.getDisplayMetrics(), appResource.getConfiguration()});
                            } else {
                                pluginResources = new Resources(pluginAssetManager, appResource.getDisplayMetrics(), appResource.getConfiguration());
                            }
                            pluginInfo.setpResources(pluginResources);
                        } catch (Exception e) {
                            e.printStackTrace();
                            L.e(e.getMessage());
                            isSuccess = false;
                            break;
                        }
                        loadPlugins.put(pluginInfo.getName(), pluginInfo);
                    }
                }
            }
            if (isSuccess && isRepleceAppClassLoader) {
                replaceClassLoader();
            }
        }

        return isSuccess;
    }

    private String[] getAbis() {
        String[] abis = new String[0];
        try {
            Class c = getClass().getClassLoader().loadClass("android.os.Build");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Field ABIS = c.getDeclaredField("SUPPORTED_ABIS");
                ABIS.setAccessible(true);
                abis = (String[]) ABIS.get(null);
            } else {
                Field CPU_ABI = c.getDeclaredField("CPU_ABI");
                CPU_ABI.setAccessible(true);
                Field CPU_ABI2 = c.getDeclaredField("CPU_ABI2");
                CPU_ABI2.setAccessible(true);
                abis = new String[]{(String) CPU_ABI.get(null), (String) CPU_ABI2.get(null)};
            }
            StringBuilder abi = new StringBuilder();
            for (String str : abis) {
                abi.append(str);
                abi.append(',');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abis;

    }

    /**
     * 复制插件的native库到指定目录下
     *
     * @param apkPath           插件apk路径
     * @param copyPath          native库目标目录
     * @param nativeLibraryName native库文件名
     */
    private void copyNativeLibraryDir(String apkPath, String copyPath, String nativeLibraryName) {
        try {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                File cPath = new File(copyPath);
                if (!cPath.exists()) {
                    cPath.mkdir();
                }
                File libFile = new File(copyPath, nativeLibraryName);
                if (!libFile.exists()) {
                    String filePath = "";
                    String libParttern = "lib/";
                    String fileLibDir = "";
                    String abiFlag = "armeabi";

                    String[] abis = getAbis();
                    if (abis.length > 0) {
                        abiFlag = abis[0];
                    }
                    // The first supported ABI that the plugin ships the library for.
                    ZipFile apkZip = new ZipFile(apkFile);
                    try {
                        for (String supported : abis) {
                            if (apkZip.getEntry(libParttern + supported + "/" + nativeLibraryName) != null) {
                                abiFlag = supported;
                                break;
                            }
                        }
                    } finally {
                        apkZip.close();
                    }
                    ZipInputStream zin = new ZipInputStream(new FileInputStream(apkFile));
                    try {
                    ZipEntry ze;
                    while ((ze = zin.getNextEntry()) != null) {
                        filePath = ze.getName();
                        if (filePath.startsWith(libParttern)) {
                            fileLibDir = filePath.substring(filePath.indexOf("/") + 1, filePath.lastIndexOf("/"));
                            if (abiFlag.equals(fileLibDir)) {
                                L.i("NativeLibraryDir filePath is " + filePath);
                                File targetFile = new File(copyPath, filePath.substring(filePath.lastIndexOf("/")));
                                if (!targetFile.exists()) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[1024];
                                    int count = 0;
                                    while ((count = zin.read(buffer)) != -1) {
                                        baos.write(buffer, 0, count);
                                    }
                                    FileOutputStream fos = new FileOutputStream(targetFile.getAbsoluteFile());
                                    boolean written = false;
                                    try {
                                        fos.write(baos.toByteArray());
                                        written = true;
                                    } finally {
                                        fos.close();
                                        if (!written) {
                                            targetFile.delete();
                                        }
                                    }

                                    baos.close();
                                } else {
                                    L.i("NativeLibraryDir libFile exists filePath is " + filePath);
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }

                    zin.closeEntry();
                    } finally {
                        zin.close();
                    }
                } else {
                    L.i("NativeLibraryDir libFile exists filePath is " + nativeLibraryName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public GlobalPluginClassLoader getGlobalPluginClassLoader() {
        return globalPluginClassLoader;
    }
}
