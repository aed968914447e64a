package com.lorvetro.gui;

import com.jtattoo.plaf.AbstractTheme;

/**
 * Application theme<br>
 * 
 * Just a wrapper around JTatoo Theme
 * 
 *
 */
public final class AirTheme extends AbstractTheme {
	
	public final void setUpColor() {
		backgroundPattern = false;
		// Logo text is the brand name and the app name joined by one space.
		logoString = new StringBuilder(String.valueOf(AirConfig.brandName)).append(" ").append(AirConfig.appName).toString();
	}
}
