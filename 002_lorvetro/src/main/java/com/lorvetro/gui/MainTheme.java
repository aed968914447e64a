package com.lorvetro.gui;

import com.jtattoo.plaf.AbstractTheme;

import java.util.Properties;

/**
 * Implements the main frame theme
 */
public final class MainTheme extends AbstractTheme {
	/**
	 * Read once at class load, so later language changes don't reach the logo.
	 */
	private static Properties language = AirSpy.getLanguageProperties();
	
	/**
	 * Set up the theme settings
	 */
	@Override
	public final void setUpColor() {
		// disable background picture
		backgroundPattern = false;
		logoString = language.getProperty("Main_Name");
	}
}
