package com.lorvetro.ede;

import com.bapi.database.DatabaseIo;
import com.lorvetro.gui.AirConfig;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 
 * This class is to export database information to an excel file. 
 * 
 */
public final class ExcelExporter
{
	
    private static final String[] columnHeaders = new String[]{"SensorID", "SensorName", 
    												"ObjectName", "KeyName", "ObjectType",
													"ObjectInstance", "Profile", "Description",
													"Location", "pvDefault", "minValue", "maxValue",
													"settable",	"supportsCOV",	"hiLimit", "lowLimit",
													"Unit", "StateTexts", "WebCTRL Url"};
		
    /**
     * Writes the database contents to an Excel file.
     *
     * @param dbIo 		the instance of the database i/o class.
     * @param filePathName The exported file path name.
     * @return 2 if filePathName is null, 
     * 			1 if success, 
     * 			0 if failed
     */
	public static int exportToExcel(DatabaseIo dbIo, final String filePathName)
	{
		if (filePathName == null)
		{
			return 2;
		}
				
		try
		{
			FileOutputStream out = new FileOutputStream(filePathName);

			Workbook wb = new XSSFWorkbook();
			Sheet worksheet = wb.createSheet( AirConfig.brandName + " Data Export");
			worksheet.setColumnWidth(0, 5376);
			worksheet.setColumnWidth(1, 5376);
			worksheet.setColumnWidth(2, 10240);
			worksheet.setColumnWidth(3, 10240);
			worksheet.setColumnWidth(4, 3840);
			worksheet.setColumnWidth(5, 3840);
			worksheet.setColumnWidth(6, 3840);
			worksheet.setColumnWidth(7, 12800);
			worksheet.setColumnWidth(8, 6400);
			worksheet.setColumnWidth(9, 2816);
			worksheet.setColumnWidth(10, 2816);
			worksheet.setColumnWidth(11, 2816);
			worksheet.setColumnWidth(12, 2816);
			worksheet.setColumnWidth(13, 3072);
			worksheet.setColumnWidth(14, 2304);
			worksheet.setColumnWidth(15, 2304);
			worksheet.setColumnWidth(16, 7680);
			worksheet.setColumnWidth(17, 25600);
			worksheet.setColumnWidth(18, 25600);
			worksheet.setColumnWidth(19, 5376);
			
			CellStyle cellStyleDate = wb.createCellStyle();
			cellStyleDate.setDataFormat(wb.createDataFormat().getFormat("m/d/yy"));
			cellStyleDate.setAlignment(HorizontalAlignment.LEFT);
			
			CellStyle cellStyleHeader = wb.createCellStyle();
			cellStyleHeader.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			cellStyleHeader.setVerticalAlignment(VerticalAlignment.CENTER);
			cellStyleHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			cellStyleHeader.setWrapText(true);

						
			Row row0 = worksheet.createRow(0);
			Row row1 = worksheet.createRow(1);
			Row row2 = worksheet.createRow(2);
			Row row3 = worksheet.createRow(3);
			Row row4 = worksheet.createRow(4);
			Row row5 = worksheet.createRow(5);
			Row row6 = worksheet.createRow(6);
						
			row0.createCell(0);
			row0.createCell(1);
			
			row1.createCell(0);
			row1.createCell(1);
		
			row2.createCell(0);
			row2.createCell(1);
			
			row3.createCell(0);
			row3.createCell(1);
			
			row4.createCell(0);
			row4.createCell(1);
			
			row5.createCell(0);
			row5.createCell(1);
			
			row6.createCell(0);
			row6.createCell(1);
			
			row0.getCell(0).setCellValue("Project:");
			row0.getCell(1).setCellValue(dbIo.getProjectName());
			row1.getCell(0).setCellValue("Author:");
			row1.getCell(1).setCellValue(dbIo.getAuthor());
			row2.getCell(0).setCellValue("GW Serial:");
			row2.getCell(1).setCellValue(dbIo.getGatewaySerial());
			row5.getCell(0).setCellValue("Location:");
			row5.getCell(1).setCellValue(dbIo.getLocation());
			row6.getCell(0).setCellValue("Timestamp:");
			row6.getCell(1).setCellStyle(cellStyleDate);
			row6.getCell(1).setCellValue(new Date(System.currentTimeMillis()));
			row3.getCell(0).setCellValue("IP address:");
			row3.getCell(1).setCellValue(dbIo.getIP());
			row4.getCell(0).setCellValue("BACnet ID:");
			row4.getCell(1).setCellValue(dbIo.getBacnetId() + "");
						
			Row row8 = worksheet.createRow(8);
			row8.setHeightInPoints(20);
			for(int loop=0; loop<19; loop++)
			{
				Cell cellTemp = row8.createCell(loop);
				cellTemp.setCellValue(columnHeaders[loop]);
				cellTemp.setCellStyle(cellStyleHeader);	
			}
			
			Vector<SensorPoint> points = dbIo.getSensorPoints();
			points.remove(0);
			Collections.sort(points);
				
			for (int loop=0; loop<points.size(); loop++)
			{
				Row rowTemp = worksheet.createRow(loop+9);
				
				rowTemp.createCell(0);
				rowTemp.createCell(1);
				rowTemp.createCell(2);
				rowTemp.createCell(3);
				rowTemp.createCell(3);
				rowTemp.createCell(4);
				rowTemp.createCell(5);
				rowTemp.createCell(6);
				rowTemp.createCell(7);
				rowTemp.createCell(8);
				rowTemp.createCell(9);
				rowTemp.createCell(10);
				rowTemp.createCell(11);
				rowTemp.createCell(12);
				rowTemp.createCell(13);
				rowTemp.createCell(14);
				rowTemp.createCell(15);
				rowTemp.createCell(16);
				rowTemp.createCell(17);
				rowTemp.createCell(18);
				rowTemp.createCell(19);
				
				rowTemp.getCell(0).setCellValue("0x" + points.get(loop).getSensorSerial());
				rowTemp.getCell(1).setCellValue(points.get(loop).getSensorName());
				rowTemp.getCell(2).setCellValue(points.get(loop).getObjName());
				rowTemp.getCell(3).setCellValue(points.get(loop).getKeyName());
				
				switch(Integer.parseInt(points.get(loop).getObjType()))
				{
					case 0:		rowTemp.getCell(4).setCellValue("analogInput");
								rowTemp.getCell(17).setCellValue("n/a");
								break;
					case 1:		rowTemp.getCell(4).setCellValue("analogOutput");
								rowTemp.getCell(17).setCellValue("n/a");
								break;
					case 3:		rowTemp.getCell(4).setCellValue("binaryInput");
								rowTemp.getCell(17).setCellValue("off,on");
								break;
				}
				
				rowTemp.getCell(5).setCellValue(points.get(loop).getObjInstance());
				rowTemp.getCell(6).setCellValue(points.get(loop).getProfile());
				rowTemp.getCell(7).setCellValue(points.get(loop).getDescription());
				rowTemp.getCell(8).setCellValue(points.get(loop).getLocation());
				rowTemp.getCell(9).setCellValue(points.get(loop).getPvDefault());
				rowTemp.getCell(10).setCellValue(points.get(loop).getMinValue());
				rowTemp.getCell(11).setCellValue(points.get(loop).getMaxValue());
				rowTemp.getCell(12).setCellValue(points.get(loop).getFlagN());
				rowTemp.getCell(13).setCellValue(points.get(loop).getFlagY());
				rowTemp.getCell(14).setCellValue(points.get(loop).getHiLimit());
				rowTemp.getCell(15).setCellValue(points.get(loop).getLowLimit());
				
				switch(Integer.parseInt(points.get(loop).getUnitCode()))
				{
					case 5:		rowTemp.getCell(16).setCellValue("volts");
								break;
					case 27:	rowTemp.getCell(16).setCellValue("luxes");
								break;
					case 29:	rowTemp.getCell(16).setCellValue("percentRelativeHumidity");
								break;
					case 54:	rowTemp.getCell(16).setCellValue("kilopascals");
								break;
					case 62:	rowTemp.getCell(16).setCellValue("degreesCelsius");
								break;
					case 64:	rowTemp.getCell(16).setCellValue("degreesFahrenheit");
								break;
					case 73:	rowTemp.getCell(16).setCellValue("seconds");
								break;
					case 95:	rowTemp.getCell(16).setCellValue("noUnits");
								break;
					case 98:	rowTemp.getCell(16).setCellValue("percent");
								break;
					case 199:	rowTemp.getCell(16).setCellValue("decibels");
								break;
				}
				
				String objTempName = "";
				switch(Integer.parseInt(points.get(loop).getObjType()))
				{
					case 0:		objTempName = "analog-input";
								break;
					case 1:		objTempName = "analog-output";
								break;
					case 2:		objTempName = "analog-value";
								break;
					case 3:		objTempName = "binary-input";
								break;
					case 4: 	objTempName = "binary-output";
								break;
					case 5: 	objTempName = "binary-value";
								break;
					case 13:	objTempName = "multistate-input";
								break;
					case 14:	objTempName = "multistate-output";
								break;
					case 19:	objTempName = "multistate-value";
								break;
				}
						
				String link = "bacnet://" + dbIo.getBacnetId() + "/" +
							objTempName + ":" + points.get(loop).getObjInstance() + "/";
						
				rowTemp.getCell(18).setCellValue(link);
				
				if (points.get(loop).getExtraText() != null)
				{
					rowTemp.getCell(19).setCellValue("0x" + points.get(loop).getExtraText());
				}
			}
						
			wb.write(out);
			wb.close();
			out.flush();
			out.close();
			
			return 1;
						
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
}
