/*
 * Lays out plugin storage under a caller-given app data directory: a root folder holding
 * subfolders for installed plugins, downloads in progress, finished downloads, optimized output
 * and native libraries, plus a private preferences file for plugin config. Each directory getter
 * resolves the root through getPluginLocalRootDir, then creates any missing folder with mkdirs
 * before returning it, so callers can write straight into the result.
 */
package com.telnenor.mobile.plugin.framework.utile;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class PluginFileFactory {

	/**
	 * These names are public and non-final, so changing one moves that folder for every later
	 * call.
	 */
	public static String PLUGIN_ROOT = "mmplugins";
	
	public static String PLUGIN_DIR = "plugins";
	
	public static String PLUGIN_DOWNLOAD_TMP_DIR = "downloadtmp";
	
	public static String PLUGIN_DOWNLOAD_COMPLETE_DIR = "downloadcomplete";
	
	public static String OPTIMIZED_DIR = "opt";
	
	public static String NATIVELIB_DIR = "nativelib";
	
	public static String PLUFIN_CONGFIG_SHAREPREFERENCES_NAME = "mmu_plugin_config";
	
	
	public static File getPluginLocalDir(String appDataDir){
		 File pluginLocalRootDir = getPluginLocalRootDir(appDataDir);
		 // For appDataDir D this yields D/mmplugins/plugins; the File is returned whether or not
		 // mkdirs succeeded.
		 File pluginLocalDir = new File(pluginLocalRootDir, PLUGIN_DIR);
		 if(pluginLocalDir != null && !pluginLocalDir.exists()){
			 pluginLocalDir.mkdirs();
		 }
		 return pluginLocalDir;
	}
	
	public static File getOptimizedDirectory(String appDataDir){
		File pluginLocalRootDir = getPluginLocalRootDir(appDataDir);
		File pluginOptDir = new File(pluginLocalRootDir, OPTIMIZED_DIR);
		if(pluginOptDir != null && !pluginOptDir.exists()){
			pluginOptDir.mkdirs();
	    }
		return pluginOptDir;
	}
	
	public static File getPluginDownloadTempDir(String appDataDir){
		File pluginLocalRootDir = getPluginLocalRootDir(appDataDir);
		File pluginTmpDir= new File(pluginLocalRootDir, PLUGIN_DOWNLOAD_TMP_DIR);
		if(pluginTmpDir != null && !pluginTmpDir.exists()){
			pluginTmpDir.mkdirs();
	    }
		return pluginTmpDir;
	}
	
	public static File getPluginDownloadCompleteDir(String appDataDir){
		File pluginLocalRootDir = getPluginLocalRootDir(appDataDir);
		File pluginCompleteDir = new File(pluginLocalRootDir, PLUGIN_DOWNLOAD_COMPLETE_DIR);
		if(pluginCompleteDir != null && !pluginCompleteDir.exists()){
			pluginCompleteDir.mkdirs();
	    }
		return pluginCompleteDir;
	}
	
	public static File getPluginNativeLibDir(String appDataDir){
		File pluginLocalRootDir = getPluginLocalRootDir(appDataDir);
		File pluginNativeLibDir = new File(pluginLocalRootDir, NATIVELIB_DIR);
		if(pluginNativeLibDir != null && !pluginNativeLibDir.exists()){
			pluginNativeLibDir.mkdirs();
	    }
		return pluginNativeLibDir;
	}
	
	public static SharedPreferences getPluginConfigSharePreferences(Context context){
		// MODE_PRIVATE keeps the file readable only by this app, and calls with the same name
		// share one preferences file.
		SharedPreferences config = context.getSharedPreferences(PLUFIN_CONGFIG_SHAREPREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		return config;
	}
	
	public static File getPluginLocalRootDir(String appDataDir){
		// A null appDataDir resolves mmplugins against the current working directory.
		File pluginLocalRootDir = new File(appDataDir, PLUGIN_ROOT);
		if(pluginLocalRootDir != null && !pluginLocalRootDir.exists()){
			pluginLocalRootDir.mkdirs();
	    }
		
		return pluginLocalRootDir;
	}
}
