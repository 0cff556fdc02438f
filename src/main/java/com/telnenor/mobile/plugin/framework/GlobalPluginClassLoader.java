/*
 * Class loader that first asks its parent and, only if that fails, tries the class loader of each
 * plugin in the supplied map, returning the first class found. The map is kept by reference, so
 * plugins added to it later are searched by later lookups. A class found nowhere ends in
 * ClassNotFoundException naming the class.
 */
package com.telnenor.mobile.plugin.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局的classloader，提供所有已经加载的插件类
 */
public class GlobalPluginClassLoader extends ClassLoader
{
    /**
     * The initial empty map is replaced by the constructor argument, which may be null;
     * loadPluginClass then searches no plugins.
     */
    private Map<String, PluginInfo> loadPlugins = new HashMap<String, PluginInfo>();
    
    public GlobalPluginClassLoader(ClassLoader parent, Map<String, PluginInfo> loadPlugins)
    {
        super(parent);
        this.loadPlugins = loadPlugins;
    }
    
    @Override
    protected Class<?> loadClass(String className, boolean resolve)
        throws ClassNotFoundException
    {
        Class<?> clazz = null;
        try {
            // The parent's ClassNotFoundException is swallowed so the plugin loaders still get a
            // chance.
            clazz = super.loadClass(className, resolve);
        } catch (ClassNotFoundException e) {
            
        }
        
        if (clazz == null) {
            clazz = loadPluginClass(className);
        }
        
        if (clazz == null) {
            throw new ClassNotFoundException(className + " not found!");
        } else {
            return clazz;
        }
    }
    
    private Class<?> loadPluginClass(String className)
    {
        Class<?> clazz = null;
        
        if (loadPlugins != null) {
            // Plugins are tried in the map's iteration order; if two plugins hold the same class
            // name, the first one iterated wins, which for a HashMap has no fixed order.
            for (Map.Entry<String, PluginInfo> entry : loadPlugins.entrySet()) {
                PluginInfo pluginInfo = entry.getValue();
                // Entries with no PluginInfo or no class loader are skipped rather than failing
                // the lookup.
                if (pluginInfo != null && pluginInfo.getpClassLoader() != null) {
                    try {
                        // The single-argument loadClass is used, so the resolve flag is not passed
                        // on to plugin loaders.
                        clazz = pluginInfo.getpClassLoader().loadClass(className);
                    } catch (ClassNotFoundException e) {
                    }
                    if (clazz != null) {
                        break;
                    }
                } else {
                    continue;
                }
            }
        }
        
        return clazz;
    }
}
