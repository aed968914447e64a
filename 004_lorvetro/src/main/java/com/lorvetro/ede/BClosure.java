package com.lorvetro.ede;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the Excel export chooser.
 */
final class BClosure extends FileFilter {

	// made by the export frame for its chooser
	BClosure(EdeExportFrame frame) {
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".xlsx");
	}

	@Override
	public String getDescription() {
		return "Excel file (*.xlsx)";
	}
}
