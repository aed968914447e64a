/*
 * Writes sensor messages to comma-separated files, with header labels taken from the shared
 * language properties. exportTelegrams writes one ten-column row per message, either to the given
 * path or, when that is null, to a path picked in a save dialog. exportOutputs and exportOutput
 * write six-column rows to a path picked in the dialog: one row per Answer, or one row per message
 * of a single Answer. getFileName builds that dialog and adds the configured extension when it is
 * missing. Each export catches its exceptions and prints them instead of passing them to the
 * caller.
 */
package com.lorvetro.tools;

import com.lorvetro.core.Answer;
import com.lorvetro.core.message.SensorMessage;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public final class CsvExporter
{	
	/**
	 * Loaded once when the class initialises; all header labels, the file extension and the
	 * dialog's file-type text are read from it.
	 */
	private static Properties language = LanguageUtil.getLanguage();
	
	public static void exportTelegrams(Vector<SensorMessage> sensorMessages, String fileName)
	{
		FileWriter fw;
		
		// If the dialog is cancelled, getFileName returns null, the FileWriter constructor throws,
		// and the outer catch only prints the trace, so no file is written.
		try
		{
			// without a given file name the user is asked for one
			if (fileName == null) fw = new FileWriter(getFileName());
			else fw = new FileWriter(fileName);
			
			// The header order must match the field order appended for each message below: ten
			// columns, with a line break after the last.
			fw.append(language.getProperty("CSVExport.Time"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.ObjectID"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.ORG"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.Data"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.Status"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.Repeated"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.RSSI"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.SubTelCount"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.Security"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.Destination"));
			fw.append('\n');
			
			for (int i=0;i<sensorMessages.size();i++)
			{
				// A failure on one message does not stop the export: fields already appended for
				// it stay in the file, two line breaks follow and the loop moves on, leaving a
				// cut-off row and a blank line.
				try
				{
					fw.append(sensorMessages.get(i).getTime());
					fw.append(',');
					fw.append(Answer.getDisplayId(sensorMessages.get(i).getSenderId()));
					fw.append(',');
					fw.append(sensorMessages.get(i).getProfileName());
					fw.append(',');
					// Data and frame hex are joined with an underscore, so together they fill one
					// column.
					fw.append(sensorMessages.get(i).getDataHex()+"_"+sensorMessages.get(i).getFrameHex());
					fw.append(',');
					fw.append(sensorMessages.get(i).getStatusHex());
					fw.append(',');
					fw.append(sensorMessages.get(i).getRepeated());
					fw.append(',');
					fw.append(sensorMessages.get(i).getRssiLabel());
					fw.append(',');
					fw.append(sensorMessages.get(i).getSubTelCount() + "");
					fw.append(',');
					fw.append(sensorMessages.get(i).getSecurity());
					fw.append(',');
					fw.append(sensorMessages.get(i).getDestination());
					fw.append('\n');
				}
				catch (Exception e)
				{
					System.out.print("CSV exeption");	
					fw.append('\n');
					fw.append('\n');
				}
			}

			// Reached only after the header and every row are written; an exception thrown earlier
			// jumps to the catch without reaching these calls.
			fw.flush();
			fw.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static void exportOutputs(Vector<Answer> answers, String fileName)
	{
		FileWriter fw;
		
		try
		{
			fw = new FileWriter(getFileName());
			fw.append(language.getProperty("CSVExport.Time"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.ObjectID"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.RSSI_OUT"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.RSSI_IN"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.SubTelCount_IN"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.Status_IN"));
			fw.append('\n');
			// One row per Answer, taken from its getMessage(); with no per-row catch, an exception
			// on any answer ends the whole export at the outer catch.
			for (int i=0;i<answers.size();i++)
			{
				SensorMessage sm = answers.get(i).getMessage();
				fw.append(sm.getTime());
				fw.append(',');
				fw.append(Answer.getDisplayId(sm.getSenderId()));
				fw.append(',');
				// The RSSI_OUT column holds the fifth data element negated, e.g. a stored 70 is
				// written as -70; data with fewer than five elements throws and ends the export.
				fw.append(-sm.getData()[4] + "");
				fw.append(',');
				fw.append(sm.getRssiLabel());
				fw.append(',');
				fw.append(sm.getSubTelCount() + "");
				fw.append(',');
				fw.append(sm.getStatusHex());
				fw.append('\n');
			}

			fw.flush();
			fw.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void exportOutput(Answer answer, String fileName)
	{
		FileWriter fw;
		
		try
		{
			fw = new FileWriter(getFileName());
			fw.append(language.getProperty("CSVExport.Time"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.ObjectID"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.RSSI_OUT"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.RSSI_IN"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.SubTelCount_IN"));
			fw.append(',');
			fw.append(language.getProperty("CSVExport.Status_IN"));
			fw.append('\n');
			
			// Every message of the one Answer becomes a row, in the same six-column layout as
			// exportOutputs.
			Vector<SensorMessage> sensorMessages = answer.getMessages();
			
			for (int i=0;i<sensorMessages.size();i++)
			{
				fw.append(sensorMessages.get(i).getTime());
				fw.append(',');
				fw.append(Answer.getDisplayId(sensorMessages.get(i).getSenderId()));
				fw.append(',');
				fw.append(-sensorMessages.get(i).getData()[4] + "");
				fw.append(',');
				fw.append(sensorMessages.get(i).getRssiLabel());
				fw.append(',');
				fw.append(sensorMessages.get(i).getSubTelCount() + "");
				fw.append(',');
				fw.append(sensorMessages.get(i).getStatusHex());
				fw.append('\n');
			}
			
			fw.flush();
			fw.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static String getFileName()
	{
		File currentDirectory = new File("");
		JFileChooser chooser = new JFileChooser(currentDirectory);
		// The frame exists only to parent the save dialog, so the dialog carries the icon from
		// IconLoader.getHddIcon.
		JFrame frame = new JFrame();
		frame.setIconImage(IconLoader.getHddIcon());
		
		chooser.setFileFilter(new FileFilter() {
		@Override
		public final boolean accept(File f) {
		String extension;
		// Directories are always accepted so the user can navigate. The name is lowercased before
		// the suffix test, so files whose extension differs only in letter case are listed when
		// the property is lowercase.
		String s = f.getName().toLowerCase();	
		if (f.isDirectory()) {
			return true;
		}
		extension = language.getProperty ("CSVExport.FileExtension");
		if (s.endsWith(extension)) return true;
		return false;
	}
			@Override
			public final String getDescription() {
				return language.getProperty ("CSVExport.FileType");
			}
		});
		
		int returnVal = chooser.showSaveDialog(frame); 
			
		// Any result other than approve, such as cancel, gives null, which exportTelegrams hands
		// straight to FileWriter.
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			// append the extension unless the user already typed it
			if (chooser.getSelectedFile().getAbsolutePath().endsWith(language.getProperty ("CSVExport.FileExtension"))){
				return chooser.getSelectedFile().getAbsolutePath();
			}
			return chooser.getSelectedFile().getAbsolutePath() + language.getProperty ("CSVExport.FileExtension");
		}
		return null;
	}
}
