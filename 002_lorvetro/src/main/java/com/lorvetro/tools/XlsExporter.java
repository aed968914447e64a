/*
 * Builds a one-sheet .xls workbook from sensor messages and saves it to a file, asking for the
 * name in a Swing save dialog when none is given. exportTelegrams writes ten telegram columns.
 * exportOutputs and exportOutput gather messages from answers and pass them to writeOutputs, which
 * writes a six-column layout. Both layouts first add a header through addHeader, which looks each
 * column key up in the shared language properties. They then add one row per message through
 * addRow and finish in write, which saves and closes the workbook. Rows are appended in call
 * order, so the header must come first to land in row 0.
 */
package com.lorvetro.tools;

import com.lorvetro.core.Answer;
import com.lorvetro.core.message.SensorMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

// Excel (.xls) export with the columns of the CSV export (CsvExporter)
public final class XlsExporter
{
	/**
	 * Read once when the class is initialised; it supplies the column titles and the file
	 * extension that getFileName uses.
	 */
	private static Properties language = LanguageUtil.getLanguage();
	
	public static void exportTelegrams(Vector<SensorMessage> sensorMessages, String fileName)
	{
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		
		// The value order in the addRow call below must follow these ten keys column by column.
		addHeader(sheet, "CSVExport.Time", "CSVExport.ObjectID", "CSVExport.ORG", "CSVExport.Data", "CSVExport.Status",
				"CSVExport.Repeated", "CSVExport.RSSI", "CSVExport.SubTelCount", "CSVExport.Security", "CSVExport.Destination");
		
		for (int i=0;i<sensorMessages.size();i++)
		{
			SensorMessage sm = sensorMessages.get(i);
			// The arguments are evaluated before addRow runs, so a getter that throws leaves no
			// partial row. The empty row added instead keeps one row per message after the header.
			try
			{
				// Data and frame hex share one cell joined by "_". The sub-telegram count becomes
				// a string by appending "".
				addRow(sheet, sm.getTime(), Answer.getDisplayId(sm.getSenderId()), sm.getProfileName(),
						sm.getDataHex()+"_"+sm.getFrameHex(), sm.getStatusHex(), sm.getRepeated(), sm.getRssiLabel(),
						sm.getSubTelCount() + "", sm.getSecurity(), sm.getDestination());
			}
			catch (Exception e)
			{
				System.out.print("XLS exception");
				addRow(sheet);
			}
		}
		write(workbook, fileName);
	}
	
	public static void exportOutputs(Vector<Answer> answers, String fileName)
	{
		// One message per answer, taken from getMessage(), in the answers' order.
		Vector<SensorMessage> sensorMessages = new Vector<SensorMessage>();
		
		for (int i=0;i<answers.size();i++)
			sensorMessages.add(answers.get(i).getMessage());
		
		writeOutputs(sensorMessages, fileName);
	}
	
	public static void exportOutput(Answer answer, String fileName)
	{
		// One answer's whole message list becomes the rows.
		writeOutputs(answer.getMessages(), fileName);
	}
	
	private static void writeOutputs(Vector<SensorMessage> sensorMessages, String fileName)
	{
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		
		addHeader(sheet, "CSVExport.Time", "CSVExport.ObjectID", "CSVExport.RSSI_OUT", "CSVExport.RSSI_IN",
				"CSVExport.SubTelCount_IN", "CSVExport.Status_IN");
		
		for (int i=0;i<sensorMessages.size();i++)
		{
			SensorMessage sm = sensorMessages.get(i);
			// The outgoing RSSI is the negated fifth data byte; a byte of 60 gives the cell "-60".
			// Each message's data must hold at least five bytes, since nothing is caught in this
			// loop.
			addRow(sheet, sm.getTime(), Answer.getDisplayId(sm.getSenderId()), -sm.getData()[4] + "",
					sm.getRssiLabel(), sm.getSubTelCount() + "", sm.getStatusHex());
		}
		write(workbook, fileName);
	}
	
	private static void addHeader(Sheet sheet, String... keys)
	{
		String[] names = new String[keys.length];
		for (int i=0;i<keys.length;i++)
			names[i] = language.getProperty(keys[i]);
		addRow(sheet, names);
	}
	
	private static void addRow(Sheet sheet, String... values)
	{
		// getPhysicalNumberOfRows counts the rows created so far. Rows are only added here, in
		// order, so that count is the next free index: the header goes to 0 and the first message
		// to 1.
		Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
		for (int i=0;i<values.length;i++)
			row.createCell(i).setCellValue(values[i]);
	}
	
	// without a given file name the user is asked for one
	private static void write(HSSFWorkbook workbook, String fileName)
	{
		try
		{
			// A null name opens the dialog. If that is cancelled too, nothing is saved, but the
			// workbook is still closed.
			if (fileName == null) fileName = getFileName();
			if (fileName != null)
			{
				FileOutputStream out = new FileOutputStream(fileName);
				workbook.write(out);
				out.close();
			}
			workbook.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static String getFileName()
	{
		// The same extension drives both the dialog's filter and the suffix appended to the chosen
		// name.
		final String extension = language.getProperty("ExcelExport.FileExtension");
		JFileChooser chooser = new JFileChooser(new File(""));
		// This frame exists only as the dialog's parent, so that the dialog carries the disk icon.
		JFrame frame = new JFrame();
		frame.setIconImage(IconLoader.getHddIcon());
		
		chooser.setFileFilter(new FileFilter() {
			@Override
			public final boolean accept(File f) {
				// Directories always pass so the user can move between folders; files are matched
				// on their lower-cased name.
				return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
			}
			@Override
			public final String getDescription() {
				return "Excel (*" + extension + ")";
			}
		});
		
		if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
			
			// append the extension unless the user already typed it
			if (chooser.getSelectedFile().getAbsolutePath().endsWith(extension)) {
				return chooser.getSelectedFile().getAbsolutePath();
			}
			// A name typed without the extension, such as "list", becomes its absolute path plus
			// the extension.
			return chooser.getSelectedFile().getAbsolutePath() + extension;
		}
		// null means the dialog was cancelled; write then saves nothing.
		return null;
	}
}
