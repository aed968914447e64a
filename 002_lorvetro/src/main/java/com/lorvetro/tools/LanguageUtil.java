package com.lorvetro.tools;

import com.lorvetro.gui.AirSpy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JComponent;
import javax.swing.filechooser.FileSystemView;

/**
 * Holds the settings read from and written to settings.ini in the user's home folder, plus the
 * loaded language properties. All state is static, so every caller shares one configuration.
 */
public final class LanguageUtil {

	public static boolean autoLog = false;
	public static String logFile = null;
	public static int logFrequency = 10;
	public static int guiRefreshDelay = 70;
	private static int languageId = 0;

	
	public static int threshold5 = 75;
	public static int threshold6 = 80;
	public static int threshold0 = 80;
	public static int threshold1 = 74;
	public static int threshold2 = 68;
	public static int threshold3 = 62;
	public static int threshold4 = 56;
	
	private static Locale locale;
	private static Properties language;
	
	private static String englishUrl = "jar:file:./languages/english.jar!/";
	private static String germanUrl = "jar:file:./languages/german.jar!/";
	private static String frenchUrl = "jar:file:./languages/french.jar!/";
	private static String spanishUrl = "jar:file:./languages/spanish.jar!/";
	
	public static boolean fahrenheit = false;
	public static boolean cloudEnabled = false;
	
	private static String fileName = System.getProperty("user.home") + "/airSpy/settings.ini";
	
	//==============================================================
	// read configuration file of the program
	//==============================================================
	public static void readConfiguration(){
		File inputFile = new File(fileName);
		
		// With no settings file present, defaults are chosen, written to a new file, and the
		// language loaded from them.
		if(inputFile.exists()){
			
			try{
				Properties properties = new Properties();
				properties.load(new FileInputStream(inputFile));
				// Any missing key falls back to its default. A non-numeric value throws, so the
				// fields read before it keep their new values and the rest keep their old ones.
				languageId = Integer.parseInt(properties.getProperty("LANGUAGE", "0"));
				guiRefreshDelay = Integer.parseInt(properties.getProperty("GUI_REFRESH_DELAY", "70"));
				
				threshold0 = Integer.parseInt(properties.getProperty("THRESHOLD_0", "80"));
				threshold1 = Integer.parseInt(properties.getProperty("THRESHOLD_1", "74"));
				threshold2 = Integer.parseInt(properties.getProperty("THRESHOLD_2", "68"));
				threshold3 = Integer.parseInt(properties.getProperty("THRESHOLD_3", "62"));
				threshold4 = Integer.parseInt(properties.getProperty("THRESHOLD_4", "56"));
				
				autoLog = Boolean.parseBoolean(properties.getProperty("AUTO_LOG", "false"));
				
				logFile = properties.getProperty("LOG_FILE");
				logFrequency = Integer.parseInt(properties.getProperty("LOG_FREQUENCY", "10"));
				
				// Without a LOG_FILE entry, the log path is derived: when getOsType() returns 1 it
				// sits under the default directory with a backslash separator, otherwise under
				// ~/airSpy.
				if(logFile == null)	
				{	if(AirSpy.getOsType() == 1){
						logFile = FileSystemView.getFileSystemView().getDefaultDirectory().getPath() + "\\logging";
					}
					else{
						logFile = System.getProperty("user.home") + "/airSpy/logging";
					}
				}
				// A missing CLOUD key means enabled, not the field's initial false.
				cloudEnabled = Boolean.parseBoolean(properties.getProperty("CLOUD", "true"));
				
				String temperatureUnit = properties.getProperty("UNIT", "C");
			
				// Only "f" or "F" changes the unit. Any other value leaves fahrenheit as it was;
				// it is not reset to false.
				if(temperatureUnit.toLowerCase().equals("f")){
					fahrenheit = true;
				}
			}
			catch(Exception e){
			}
			// Runs even when parsing failed, with whatever languageId holds at that point.
			setLanguage(languageId);
		}
		else{
			// Must run before the switch, which reads CommListener.USBOEMID from the loaded
			// language. If that key is missing or not numeric, parseInt throws out of this method.
			setLanguage(0);
			
			try{
				File folder = new File(System.getProperty("user.home") + "/airSpy");
				folder.mkdirs();
			}
			catch(Exception e){}
			
			Properties properties = new Properties();
			
			// Case 1703 writes German (LANGUAGE 1) with Celsius; every other value writes English
			// (LANGUAGE 0) with Fahrenheit. Thresholds are the same in both.
			switch(Integer.parseInt(language.getProperty("CommListener.USBOEMID"))){
				//------------------------------------
				case 1703	:
				//------------------------------------
					properties.setProperty("GUI_REFRESH_DELAY", "70");
					
					properties.setProperty("THRESHOLD_0", "88");
					properties.setProperty("THRESHOLD_1", "80");
					properties.setProperty("THRESHOLD_2", "72");
					properties.setProperty("THRESHOLD_3", "64");
					properties.setProperty("THRESHOLD_4", "56");
					
					properties.setProperty("AUTO_LOG", "false");
					properties.setProperty("UNIT", "C");
					properties.setProperty("LANGUAGE", "1");
					
					guiRefreshDelay = 70;
					threshold0 = 88;
					threshold1 = 80;
					threshold2 = 72;
					threshold3 = 64;
					threshold4 = 56;
					autoLog = false;
					
					fahrenheit = false;		
					languageId = 1;
					cloudEnabled = true;
					
					logFrequency = 10;
					if(AirSpy.getOsType() == 1){
						logFile = FileSystemView.getFileSystemView().getDefaultDirectory().getPath() + "\\logging";
					}
					else{
						logFile = System.getProperty("user.home") + "/airSpy/logging";
					}
					break;
				//------------------------------------
				default		:
				//------------------------------------
					properties.setProperty("GUI_REFRESH_DELAY", "70");
					
					properties.setProperty("THRESHOLD_0", "88");
					properties.setProperty("THRESHOLD_1", "80");
					properties.setProperty("THRESHOLD_2", "72");
					properties.setProperty("THRESHOLD_3", "64");
					properties.setProperty("THRESHOLD_4", "56");
					
					properties.setProperty("AUTO_LOG", "false");
					properties.setProperty("UNIT", "F");
					properties.setProperty("LANGUAGE", "0");
					
					guiRefreshDelay = 70;
					threshold0 = 88;
					threshold1 = 80;
					threshold2 = 72;
					threshold3 = 64;
					threshold4 = 56;
					autoLog = false;
					
					fahrenheit = true;		
					languageId = 0;
					cloudEnabled = true;
					
					logFrequency = 10;
					if(AirSpy.getOsType() == 1){
						logFile = FileSystemView.getFileSystemView().getDefaultDirectory().getPath() + "\\logging";
					}
					else{
						logFile = System.getProperty("user.home") + "/airSpy/logging";
					}
					break;
			}
			
			try {
				properties.store(new FileOutputStream(new File(fileName)), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// Loads again because the switch may have changed languageId from 0 to 1.
			setLanguage(languageId);
		
		}
	}
	
	//====================================
	// Save configuration file
	// of the program
	//====================================
	public static void saveConfiguration(){
		
		File outputFile = new File(fileName);
		
		Properties properties = new Properties();
		
		properties.setProperty("LANGUAGE", Integer.toString(languageId));
		
		properties.setProperty("GUI_REFRESH_DELAY", Integer.toString(guiRefreshDelay));
		
		properties.setProperty("THRESHOLD_0", Integer.toString(threshold0));
		properties.setProperty("THRESHOLD_1", Integer.toString(threshold1));
		properties.setProperty("THRESHOLD_2", Integer.toString(threshold2));
		properties.setProperty("THRESHOLD_3", Integer.toString(threshold3));
		properties.setProperty("THRESHOLD_4", Integer.toString(threshold4));
		
		properties.setProperty("LOG_FREQUENCY", Integer.toString(logFrequency));
		
		properties.setProperty("AUTO_LOG", Boolean.toString(autoLog));
		
		properties.setProperty("CLOUD", Boolean.toString(cloudEnabled));
		
		if(fahrenheit)
			properties.setProperty("UNIT", "F");
		else
			properties.setProperty("UNIT", "C");
		
		try {
			properties.store(new FileOutputStream(outputFile), null);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
	//=====================================================
	// This method does nothing.
	//=====================================================
	public static void noop(String s1, String s2, String s3){}
	
	//===================================
	// load language file
	//===================================
	public static void setLanguage(int loadLanguage){
		
		String url = englishUrl;
		
		// Set before loading, so the id stays even if the jar fails and the bundled file is used.
		languageId = loadLanguage;
		
		switch(loadLanguage){
		
		case 1 : 
			url = germanUrl;
			break;
			
		case 2 : 
			url = frenchUrl;
			break;
			
		case 3 : 
			url = spanishUrl;
			break;
		}
		
		try {
			
			// The jar paths are relative to the working directory, not to the program's own
			// location.
			URL jarUrl = new URL(url);
			JarURLConnection connection = (JarURLConnection) jarUrl.openConnection();
			JarFile jarFile = connection.getJarFile();
			ZipEntry entry = jarFile.getEntry("language.properties");
			InputStream inputStream = jarFile.getInputStream(entry);
			language = new Properties();
			language.load(inputStream);
			inputStream.close();
		}
		catch (Exception e) {
			// Any failure, including a missing entry, falls back to the language.properties on the
			// classpath.
			System.err.println("Language file not found - loading standard language.");
			loadDefaultLanguage();
		}
		applyLocale();
	}
	
	
	//===================================
	// Loads default language file
	//===================================
	private static void loadDefaultLanguage(){
		InputStream inputStream = LanguageUtil.class.getResourceAsStream("/language.properties"); // default language
		language = new Properties();
		try{
			language.load(inputStream);
			inputStream.close();
		} catch(IOException e){
			e.printStackTrace();
		}
		applyLocale();
	}
	
	
	//===============================
	// apply current locale
	//===============================
	private static void applyLocale(){
		// The properties must hold "Language" and "Country". The locale becomes the JVM default
		// and the default for Swing components created after this.
		locale = new Locale(getLanguage().getProperty("Language"), getLanguage().getProperty("Country"));
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
	}
	
	
	//===================================================
	// getter method for the language properties
	//===================================================
	public static Properties getLanguage(){
		// Loads the bundled language on first use if neither setLanguage nor readConfiguration has
		// run.
		if(language == null)
			loadDefaultLanguage();
		return language;
	}
	
	//===================================================
	// getter method for the language id
	//===================================================
	public static int getLanguageId(){
		return languageId;
	}
}
