/*
 * Builds the style for pop-up notifications. A success message takes the accent color of the theme
 * in Init.theme, and any other type gets a fixed red, always with white centered text of up to
 * three lines.
 */
package com.quateza.ui;

import android.view.Gravity;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.quateza.jobEtp.R;
import com.quateza.utils.Init;

public class QuatezaConfig {
	public static String SUCCESS = "SUCCESS";
	public static String FAIL = "FAIL";

	public static Configuration getConfig(String type) {
		String color = "";
		if (Init.theme == R.style.Quateza_Theme_Red) {
			color = "#e70012";
		}
		if (Init.theme == R.style.Quateza_Theme_Blue) {
			color = "#0073c4";
		}
		if (Init.theme == R.style.Quateza_Theme_Orange) {
			color = "#fc641b";
		}
		if (Init.theme == R.style.Quateza_Theme_Pink) {
			color = "#fb7277";
		}
		if (Init.theme == R.style.Quateza_Theme_Cyan) {
			color = "#01a2aa";
		}
		if (Init.theme == R.style.Quateza_Theme_Green) {
			color = "#2eb624";
		}
		// Placed after the theme checks so it overrides them: any type other than exactly
		// "SUCCESS", FAIL included, gets the error color.
		if (!type.equals("SUCCESS")) {
			color = "#c50505";
		}

		Configuration cfg = new Configuration.Builder()
				.setAnimDuration(700).setDispalyDuration(2500)
				.setBackgroundColor(color).setTextColor("#ffffff")
				.setTextPadding(5).setViewHeight(50).setTextLines(3)
				.setTextGravity(Gravity.CENTER)
				.build();
		return cfg;
	}
}
