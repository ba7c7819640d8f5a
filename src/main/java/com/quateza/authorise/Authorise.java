/*
 * Holds app-wide mutable static fields (package name, display name, a checked flag starting false
 * and a server address) that any class can read or overwrite.
 */
package com.quateza.authorise;

public class Authorise{

	// 包名
	public static String pkg_name = "com.quateza.yilu66";
	// app中文名
	public static String display_name = "一路66";
	// 是否已通过校验
	public static boolean isChecked = false;
	// 当前IP
	public static String ip = "203.0.113.10:8080";
	
}
