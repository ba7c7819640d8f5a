/*
 * Checks that the success style's background follows the current theme colour, while the failure
 * style, and even the plain string "success", get the fixed red; the success text colour is white.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.utils.Init;

import org.junit.Test;

public class QuatezaConfigTest extends AppTestCase {

	@Test
	public void colourFollowsThemeAndRedForAnythingButSuccess() {
		int[] themes = { R.style.Quateza_Theme_Blue, R.style.Quateza_Theme_Cyan, R.style.Quateza_Theme_Green,
				R.style.Quateza_Theme_Orange, R.style.Quateza_Theme_Pink, R.style.Quateza_Theme_Red };
		String[] colours = { "#0073c4", "#01a2aa", "#2eb624", "#fc641b", "#fb7277", "#e70012" };
		for (int i = 0; i < themes.length; i++) {
			Init.theme = themes[i];
			assertEquals(colours[i], QuatezaConfig.getConfig(QuatezaConfig.SUCCESS).backgroundColor);
			assertEquals("#c50505", QuatezaConfig.getConfig(QuatezaConfig.FAIL).backgroundColor);
		}
		// The lowercase literal is not matched as SUCCESS, so it gets the non-success colour.
		assertEquals("#c50505", QuatezaConfig.getConfig("success").backgroundColor);
		assertEquals("#ffffff", QuatezaConfig.getConfig(QuatezaConfig.SUCCESS).textColor);
	}
}
