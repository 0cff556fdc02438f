/*
 * Maps plugin names to the service classes that set up each plugin. initPlugin asks the
 * PluginFrameworkManager singleton whether the plugin is known, then loads the mapped class
 * through the framework's global plugin class loader and creates an instance. It calls that
 * instance's initPlugin with the plugin's resources. The name map is filled once in the
 * constructor and only read afterwards.
 */
package com.telnenor.mobile.sdk.config.system;

import android.content.Context;

import com.telnenor.mobile.plugin.framework.IPluginService;
import com.telnenor.mobile.plugin.framework.PluginFrameworkManager;
import com.telnenor.mobile.plugin.framework.PluginInfo;

import java.util.HashMap;
import java.util.Map;

public class PluginHandler {
    public static final String PLUGIN_NAME_COMMON = "CommonPlugin";
    public static final String PLUGIN_NAME_BANNER = "BannerPlugin";
    public static final String PLUGIN_NAME_INSERT = "InsertPlugin";
    public static final String PLUGIN_NAME_WELCOME = "WelcomePlugin";
    public static final String PLUGIN_NAME_FEED = "FeedPlugin";
    public static final String PLUGIN_NAME_LOOPIMAGE = "LoopImagePlugin";
    public static final String PLUGIN_NAME_HANDLEVIEW = "HandleViewPlugin";
    public static final String PLUGIN_NAME_TAE = "TAEPlugin";
    
    private static final String PLUGIN_INIT_CLASSNAME_COMMON = "com.telnenor.mobile.plugin.service.CommonPluginService";
    private static final String PLUGIN_INIT_CLASSNAME_BANNER = "com.telnenor.mobile.plugin.service.BannerPluginService";
    private static final String PLUGIN_INIT_CLASSNAME_INSERT = "com.telnenor.mobile.plugin.service.InsertPluginService";
    private static final String PLUGIN_INIT_CLASSNAME_WELCOME = "com.telnenor.mobile.plugin.service.WelcomePluginService";
    private static final String PLUGIN_INIT_CLASSNAME_FEED = "com.telnenor.mobile.plugin.service.FeedPluginService";
    private static final String PLUGIN_INIT_CLASSNAME_LOOPIMAGE = "com.telnenor.mobile.plugin.service.LoopImagePluginService";
    private static final String PLUGIN_INIT_CLASSNAME_HANDLEVIEW = "com.telnenor.mobile.plugin.service.HandleViewService";
    private static final String PLUGIN_INIT_CLASSNAME_TAE = "com.telnenor.mobile.plugin.service.TAEPluginService";

    /**
     * Holds eight entries, keyed by the PLUGIN_NAME_ constants.
     */
    private Map<String, String> pluginInitClassNames = new HashMap<String, String>();
    private PluginFrameworkManager pluginFramework;

    public PluginHandler() {
        // One framework singleton is kept per handler and used for both plugin lookup and class
        // loading.
        pluginFramework = PluginFrameworkManager.getInstance();
        pluginInitClassNames.put(PLUGIN_NAME_COMMON, PLUGIN_INIT_CLASSNAME_COMMON);
        pluginInitClassNames.put(PLUGIN_NAME_BANNER, PLUGIN_INIT_CLASSNAME_BANNER);
        pluginInitClassNames.put(PLUGIN_NAME_INSERT, PLUGIN_INIT_CLASSNAME_INSERT);
        pluginInitClassNames.put(PLUGIN_NAME_WELCOME, PLUGIN_INIT_CLASSNAME_WELCOME);
        pluginInitClassNames.put(PLUGIN_NAME_FEED, PLUGIN_INIT_CLASSNAME_FEED);
        pluginInitClassNames.put(PLUGIN_NAME_LOOPIMAGE, PLUGIN_INIT_CLASSNAME_LOOPIMAGE);
        pluginInitClassNames.put(PLUGIN_NAME_HANDLEVIEW, PLUGIN_INIT_CLASSNAME_HANDLEVIEW);
        pluginInitClassNames.put(PLUGIN_NAME_TAE, PLUGIN_INIT_CLASSNAME_TAE);
    }

    /**
     * Returns false without loading anything when the framework has no PluginInfo for the name;
     * otherwise it returns the service's own initPlugin result.
     */
    public boolean initPlugin(Context context, String pluginName, Map<String, Object> params) throws Exception {
        boolean isPass = false;
        try {
            PluginInfo pluginInfo = pluginFramework.getPluginInfo(pluginName);
            if (null != pluginInfo) {
                // Only the eight registered names yield a class name here; any other name gives
                // null.
                String className = pluginInitClassNames.get(pluginName);
                Class<?> clazz = pluginFramework.getGlobalPluginClassLoader().loadClass(className);
                // The loaded class needs an accessible no-argument constructor and must implement
                // IPluginService, or this line throws.
                IPluginService service = (IPluginService) clazz.newInstance();
                // The service receives the same global class loader that loaded it, together with
                // the caller's params map.
                isPass = service.initPlugin(context, pluginInfo.getpResources(),  pluginFramework.getGlobalPluginClassLoader(), params);
            }
        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the original loading,
            // instantiation or init failure.
            throw e;
        }
        return isPass;
    }
}
