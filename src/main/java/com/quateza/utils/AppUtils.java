/*
 * Reads the signed-in user's details from row 1 of the Config table in job.db, opening the
 * database through MainEtpActivity.ctx on every call, and substitutes a fallback when a field is
 * null, empty or the text "null".
 */
package com.quateza.utils;

import android.content.Intent;

import com.quateza.jobEtp.R;
import com.quateza.load.LoginActivity;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;

public class AppUtils {
	/**
	 * Sentinel that getUserid returns when no user id is stored.
	 */
	public static String NOT_LOGIN = "NOT_LOGIN";
	// 身份ID,为0或者null都表示未登录
	public static String getUserid() {
		// 从数据库中读取
		QuatezaDB db = QuatezaDB.create(MainEtpActivity.ctx, "job.db");
		Config cfg = db.findById(1, Config.class);
		// A user id counts only if it is not null, empty, the text "null" or 0; the value is
		// returned as a string.
		if (cfg.getUserid() != null && !"".equals(cfg.getUserid()) && !"null".equals(cfg.getUserid()) && cfg.getUserid() != 0) {
			return cfg.getUserid()+"";
		}
		return NOT_LOGIN;
	}
	
	public static String getName() {
		// 从数据库中读取
		QuatezaDB db = QuatezaDB.create(MainEtpActivity.ctx, "job.db");
		Config cfg = db.findById(1, Config.class);
		if (cfg.getName() != null && !"".equals(cfg.getName()) && !"null".equals(cfg.getName())) {
			return cfg.getName()+"";
		}
		// Without a stored name a fixed prompt text is returned instead.
		return "点击头像登录";
	}
	
	// 用户名为空时跳转到登录页
		public static String getUsername() {
			String username = "";
			// 从数据库中读取
			QuatezaDB db = QuatezaDB.create(MainEtpActivity.ctx, "job.db");
			Config cfg = db.findById(1, Config.class);
			// With no stored username the login screen is started with a left-slide transition and
			// an empty string is returned, so callers get "" rather than null.
			if (cfg.getUsername() != null && !"".equals(cfg.getUsername()) && !"null".equals(cfg.getUsername())) {
				username = cfg.getUsername()+"";
			} else {
				Intent intent = new Intent(MainEtpActivity.ctx, LoginActivity.class);
				MainEtpActivity.ctx.startActivity(intent);
				MainEtpActivity.ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			return username;
		}
	
}
