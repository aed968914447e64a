package com.lorvetro.tools;

import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Properties;
import java.util.Vector;

public final class SensorPrinter {
	private static Properties language = LanguageUtil.getLanguage();
	private static Color color1;
	private static Color color2;
	private static Object printData;

	
	public SensorPrinter(Object printData){
		SensorPrinter.printData = printData;
		
		try {
			SensorPrinter.color1 = new Color(Integer.parseInt(language.getProperty("PrintClass.Color1.R")),
											 Integer.parseInt(language.getProperty("PrintClass.Color1.G")),
											 Integer.parseInt(language.getProperty("PrintClass.Color1.B")));
		} catch (Exception exceptionColor1) {
			SensorPrinter.color1 = Color.GREEN;
		}
		
		try {
			SensorPrinter.color2 = new Color(Integer.parseInt(language.getProperty("PrintClass.Color2.R")),
											 Integer.parseInt(language.getProperty("PrintClass.Color2.G")),
											 Integer.parseInt(language.getProperty("PrintClass.Color2.B")));
		} catch (Exception exceptionColor2) {
			SensorPrinter.color2 = Color.BLUE;
		}
		
		PrinterJob printJob = PrinterJob.getPrinterJob();
		if(!printJob.printDialog())
			return;
		
		printJob.setPrintable(new PagePrinter());
		
		try {
			printJob.print();
		} catch (PrinterException error) {
		}
	}
	
	//================================================
	// Prints one sensor or a vector of sensors
	//================================================
	static final class PagePrinter implements Printable{
		private static Font titleFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 15);
		private static Font labelFont = new Font("SansSerif", Font.BOLD, 10);
		private static Font profileFont = new Font("SansSerif", Font.BOLD, 8);
		private static Font descriptionFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 6);
		
		public final int print(Graphics g, PageFormat format, int index){
			if(index >= 1 && !(printData instanceof Vector<?>))
				return Printable.NO_SUCH_PAGE;
						
			BufferedImage oemImage = IconLoader.getOemPrintIcon();
			
			Graphics2D g2d = (Graphics2D)g;
			g2d.translate(format.getImageableX(), format.getImageableY());
			
			int x;
			int y;
			
			if(printData instanceof Sensor){
				y = 10;
				g2d.drawImage(oemImage, 10, y, null);
				
				Sensor sensor = (Sensor)printData;
				y = 23;
				x = 10 + oemImage.getWidth() + 10;
				
				drawEntry(g2d, x, y, sensor);			
			}
			
			// Vector with objects
			else if(printData instanceof Vector<?>){
				Sensor sensor;
				Vector<?> printVector = (Vector<?>) printData;
				x = 10 + oemImage.getWidth() + 10;
				y = 10;
				// entries of other pages are drawn where they don't show, to lay out the pages
				Graphics2D hidden = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
				int page = 0;
				for(int i = 0; i < printVector.size(); i++){
					// an entry that would run past the bottom starts the next page
					if(y > 10 && drawEntry(hidden, x, y + 13, (Sensor)printVector.get(i)) > format.getImageableHeight()){
						page++;
						y = 10;
					}
					// Draw OEM logo
					
					(page == index ? g2d : hidden).drawImage(oemImage, 10, y, null);
					
					sensor = (Sensor)printVector.get(i);
					y += 13;
					y = drawEntry(page == index ? g2d : hidden, x, y, sensor);
					y += 50;
				}
				if(index > page)
					return Printable.NO_SUCH_PAGE;
			}
			return Printable.PAGE_EXISTS;
		}
		
		
		//=====================================
		// draw sensor entry
		//=====================================
		private static int drawEntry(Graphics2D g2d, int x, int y, Sensor sensor){
			
			//===============
			// Draw ID
			//===============
			g2d.setFont(titleFont);
			g2d.setColor(color1);
			g2d.drawString("ID: 0x" + ByteUtil.toHex(sensor.getID(), false), x, y);
			y += 20;
			g2d.setColor(color2);
			g2d.drawString("dec: " + sensor.getID(), x, y);
			
			//===========================
			// Draw profile and model
			//===========================
			g2d.setColor(color1);
			y += 20;
			g2d.setFont(labelFont);
			g2d.drawString("Profile:     "  + sensor.getProfile(), 10, y);
			
			if(sensor.getShortDescription() != null){
				g2d.setColor(color2);
				g2d.drawString(sensor.getShortDescription(), x, y);
			}
			
			if(SensorRegistry.getProfileDescription(sensor.getProfile()) != "" ){
				g2d.setColor(color1);
				g2d.setFont(profileFont);
				y += 15;
				g2d.drawString(SensorRegistry.getProfileDescription(sensor.getProfile()), 10, y);
			}
			
			if(!sensor.getLongDesc().equals("")){
				g2d.setColor(color2);
				g2d.setFont(descriptionFont);
				y += 15;
				String longDesc = sensor.getLongDesc();
				
				while(longDesc.contains("\n")){
					g2d.drawString(longDesc.substring(0, longDesc.indexOf("\n")), 10, y);
					y += 8;
					longDesc = longDesc.substring(longDesc.indexOf("\n") + 1);
				}
				
				g2d.drawString(longDesc, 10, y);
			}
			
			return y;
		}
	}
}
