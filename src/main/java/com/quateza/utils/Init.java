/*
 * Holds process-wide static settings and cached data shared by the activities: the server API
 * root, the theme applied in onCreate, JSON arrays loaded for screens, current ids, login fields
 * and located coordinates. Every field is mutable with no synchronisation, so any class can read
 * or overwrite it.
 */
package com.quateza.utils;

import com.quateza.jobEtp.R;

import org.json.JSONArray;

public class Init {
	public static String ip = "http://203.0.113.10:8888/job/api/";// 服务器后台接口根路径
	public static String version = "etp";// 版本标识

	/**
	 * Activities pass this to setTheme in onCreate before inflating their layout.
	 */
	public static int theme=R.style.Quateza_Theme_Blue;//皮肤样式
	
	/**
	 * Stays null until filled; the home ad carousel reads its length when built.
	 */
	public static JSONArray Home_Top_Ads = null;// 首页顶部广告
	public static JSONArray HotJobs = null;
	public static JSONArray FullJobs = null;
	public static String jobid = "";// 工作招聘详情id
	public static String etpid = "";// 企业基本信息ID
	public static String token = "";
	public static String action = "";
	// 定位之后的纬度和经度
	public static double lat_me = 0.0, lon_me = 0.0, lon_dest = 0.0,
			lat_dest = 0.0;

	public static String id = "";// 用户ID
	public static String j = "";// {0/1} 记住密码JS
	public static String z = "";// {0/1} 科室正选标志
	public static String s = "";// {0/1} 人气排行S
	public static String psw = "";// 密码
	public static String url = "";// 网址
	public static String phone = "";// 手机号码
	public static String name = "";// 联系人
	public static JSONArray jobType = null;// 工作分类
	public static JSONArray sort = null;// 地区分站信息
	public static String offerid = ""; // 工作岗位id
	public static String newversion = ""; // 新版本号
	public static String updatelogs = ""; // 版本更新日志
	public static String downloadurl = ""; // 文件下载地址
	public static String chatid = ""; // 接入会话id
	public static String chatname = ""; // 接入会话名称
	// 消息数量，用于设置图标状态
	public static int mount = 0;

	public static String cityid = "";// 城市id
	// 记录上一个活动
	public static String from = "";
	// 工作列表全职兼职
	public static String full = "";
}
