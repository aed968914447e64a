package com.lorvetro.tools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

//==================================================
/*
 * This class is used to transfer data as object
 * via D&D.
 */
//==================================================

public final class SensorTransferable implements Transferable{
	private Object data;
	/**
	 * A JVM-local flavour hands over the object reference itself, so drops only work within the
	 * same JVM.
	 */
	private static DataFlavor localObjectFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + "; class=java.lang.Object", "Local Object");
	
	/*
	 * Constructor
	 */
	public SensorTransferable(Object data){
		this.data = data;
	}

	public final DataFlavor[] getTransferDataFlavors(){
		
		return new DataFlavor[] { localObjectFlavor };
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor){
		
		return flavor.equals(localObjectFlavor);
	}

	/**
	 * Returns null for an unsupported flavour rather than throwing.
	 */
	public final Object getTransferData(DataFlavor flavor){
		if(flavor.equals(localObjectFlavor))
			return data;
		else
			return null;
	}
}
