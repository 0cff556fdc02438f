package com.telnenor.mobile.plugin.framework;

import android.content.Context;
import android.content.res.Resources;

import java.util.Map;

/**
 * Stand-in for the ad SDK's plugin entry point, which no registry serves: what each plugin's service
 * class (loaded by name by the in-tree PluginHandler, through a no-argument constructor) does to
 * start, given the plugin's resources and class loader; it answers whether it started.
 */
public interface IPluginService {

	boolean initPlugin(Context context, Resources resources, ClassLoader classLoader, Map<String, Object> params);
}
