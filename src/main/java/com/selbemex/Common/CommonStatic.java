/*
 * Holds string constants that the class comment calls interface names, such as getuser and
 * baoming.
 */
package com.selbemex.Common;

import java.io.Serializable;

/**
 * 静态变量。
 */
public class CommonStatic implements Serializable{


	
	private static final long serialVersionUID = 1L;
	/*接口名*/
	public static final String SAOMA="saoma";
	public static final String GETUSER="getuser";
	public static final String BAOMING="baoming";
	public static final String UPDATEUSERINFO="updateuserinfo";
	public static final String GUANGBO="GUANGBO";
	
}
