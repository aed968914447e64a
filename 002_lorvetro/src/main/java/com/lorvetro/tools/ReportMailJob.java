package com.lorvetro.tools;

import com.lorvetro.gui.ReportDialog;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Scheduled report (started by SensorRegistry at the stored report times):
 * exports the telegrams since the last report in the stored file format and
 * sends the file by e-mail and/or FTP, as the stored report settings say,
 * through the report dialog's own sending code.
 */
public class ReportMailJob implements Job {

	public ReportMailJob() {
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			SwingUtilities.invokeAndWait(() -> new ReportDialog().sendStoredReport());	// Swing on the event thread
		} catch (InterruptedException | InvocationTargetException e) {
			throw new JobExecutionException(e);
		}
	}
}
