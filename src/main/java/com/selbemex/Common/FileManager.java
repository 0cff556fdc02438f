/*
 * Builds the save-file path under CommonUtil.getRootFilePath(); both branches return the same
 * string.
 */
package com.selbemex.Common;

public class FileManager {

 
	
	public static String getSaveFilePath(){
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "com.geniusgithub/files/";
		} else {
			return CommonUtil.getRootFilePath() + "com.geniusgithub/files/";
		}
	}
	
}
