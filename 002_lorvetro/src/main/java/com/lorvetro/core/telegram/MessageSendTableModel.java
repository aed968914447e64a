/*
 * Backs a read-only Swing table of the telegrams queued for sending, one row per Telegram in a
 * Vector, with eight String columns. getValueAt reads Telegram's package-private fields directly
 * and picks each cell's text from the code byte: 0xFF marks a delay row, 0xFE a goto row, 0xFD a
 * remote management row, and any other code a radio telegram shown in hex. Rows are dropped in
 * batches by removeRows, and containsName lets callers check a name before adding a row.
 */
package com.lorvetro.core.telegram;

import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.LanguageUtil;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
* Table model to display the telegrams to send in the main window
* 
* 
*/

public final class MessageSendTableModel extends AbstractTableModel{
  
	private static final long serialVersionUID = 5467918167992284446L;
	private static Properties language = LanguageUtil.getLanguage();
    /**
     * Row index equals Vector index, so the table order is the order of this list.
     */
    Vector<Telegram> telegrams = null;

    
    /**
    * MessageSendTableModel constructor
    */
    public MessageSendTableModel() {
    	         
         telegrams = new Vector<Telegram>();
         
    }
    
  
    //* Return Number of rows
    public final int getRowCount()	{
        return telegrams.size();
    }

    //* Return number of columns
    public final int getColumnCount()
    	{ return 8; }

    /**
    * return title of column
    */
    public final String getColumnName(int columnIndex) {
	    // An index outside 0 to 7 matches no case and returns null.
	    String colName = null;
	    
	    switch(columnIndex) {
	      case 0:
	    	colName = language.getProperty("MessageSendTableModel.Name");
	        break;
	
	      case 1:
	    	colName = language.getProperty("MessageSendTableModel.ORGByte");
	        break;
	
	      case 2:
	    	colName = language.getProperty("MessageSendTableModel.ID");
	        break;

	      case 3:
	    	colName = language.getProperty("MessageSendTableModel.Payload");
	        break;

	      case 4:
	    	colName = language.getProperty("MessageSendTableModel.Destination");
	        break;

	      case 5:
	    	colName = language.getProperty("MessageSendTableModel.Status");
	        break;

	      case 6:
	    	colName = language.getProperty("MessageSendTableModel.SubtelCount");
	        break;
	        
	      case 7:
		    colName = language.getProperty("MessageSendTableModel.Message");
		 	break;
	    }
	    
	    return colName;	    
    }	

    /**
    * return Column Class type
    */
	public final Class<?> getColumnClass(int columnIndex) {
		
		// Every column is String because getValueAt only ever builds strings.
		return String.class;		
	}
	
    /**
    * table cells are not editable
    */ 
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		
		return false;
	}

	//* Return value of cell
    public final Object getValueAt(int rowIndex, int columnIndex) {
        
     String cellObject = null;
     Telegram tempTelegram;
     
        // Each case fetches the row again with Vector.get, so a rowIndex outside the list throws
        // ArrayIndexOutOfBoundsException.
        switch(columnIndex) {

            case 0: 			//Name
				tempTelegram = (Telegram)telegrams.get(rowIndex);
				cellObject = tempTelegram.name;	
			    break;
            case 1: 			//ORG Byte
				// code is a byte, so it is compared with (byte)0xFF, which is -1; a plain int 0xFF
				// (255) would never match the sign-extended byte.
				if (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFF)
					cellObject = "Delay";
				else if (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFE)
						cellObject = "Goto";
					else if (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFD)
							cellObject = "RmtMgmt";
						else
							cellObject = "0x"+ByteUtil.toHex(((Telegram)(telegrams.get(rowIndex))).code);
			    break;	
			case 2: 			//Chip ID  
				// Delay and goto rows are built with a null id, destination and payload, so they
				// show "-/-" instead of formatting null; remote management rows carry real
				// addresses and fall through to hex.
				if ((((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFF) | (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFE))
						cellObject = "-/-";
				else 
						cellObject = "0x"+ByteUtil.toHexString(((Telegram)(telegrams.get(rowIndex))).id);
			    break;
	    	case 3: 			//Payload				 	
				if ((((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFF) | (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFE))
						cellObject = "-/-";
				else			
			    		cellObject = "0x"+ByteUtil.toHexString(((Telegram)(telegrams.get(rowIndex))).payload);
			    break;	
			case 4: 			//Destination
				if ((((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFF) | (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFE))
						cellObject = "-/-";
				else 
						cellObject = "0x"+ByteUtil.toHexString(((Telegram)(telegrams.get(rowIndex))).destination);
			    break;
			case 5: 			//Status
				// Status and sub-telegram count are hidden for all three non-radio codes, since
				// delay, goto and remote management rows set no status and a sub count of 0.
				if ((((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFF) | (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFE) | (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFD))
						cellObject = "-";
				else
			    		cellObject = "0x"+ByteUtil.toHex(((Telegram)(telegrams.get(rowIndex))).status);						
			    break;
			case 6:				//Subtelegram count
				if ((((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFF) | (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFE) | (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFD)) 
						cellObject = "-";						
				else								
			    		cellObject = (((Telegram)(telegrams.get(rowIndex))).subTelCount)+"";
			    break;
			case 7:				//Message
				// A delay of 250 shows as "250 ms" and a goto row shows its target text; remote
				// management and radio rows show the frame built when the Telegram was created.
				if (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFF)
			    		cellObject = ((Telegram)(telegrams.get(rowIndex))).delay + " ms";
			    else if (((Telegram)(telegrams.get(rowIndex))).code == (byte)0xFE)
			    			cellObject = ((Telegram)(telegrams.get(rowIndex))).target;
						else
				    		cellObject = ByteUtil.toHexString(((Telegram)(telegrams.get(rowIndex))).frame);
			    break;
        }
            
        return cellObject;
    }

    /**
    * table cells are not editable
    */ 
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	  	  	  
    } 
    	
    /**
    * listeners are ignored
    */ 
    public final void addTableModelListener(TableModelListener l) {}
    
    /**
    * listeners are ignored
    */ 
    public final void removeTableModelListener(TableModelListener l) {	}
    
    /**
    * Remove Rows Of Telegrams from model (sorts the given array)
    * @param rows  rows to remove 
    */ 
	public final void removeRows(final int[] rows)  {
		// Sorting ascending lets each removal be offset by the number already removed. For rows
		// {5, 2}, sorting gives {2, 5}; row 2 is removed, then index 5-1=4, which is the former
		// row 5. The caller's array is reordered in place.
		Arrays.sort(rows);
		
		for(int i=0; i<rows.length; i++)  {
			 telegrams.remove(rows[i] - i);
		}	
	} 
	
	 // Check if a telegram with the given name is in the model
	public final boolean containsName(String t1) {
		// The match is exact and case-sensitive through equals, and the loop stops at the first
		// row with that name.
		boolean contains = false;
		Telegram tmp;
		for(int i=0 ; i < telegrams.size(); i++){
			tmp = (Telegram)telegrams.get(i);
			if (tmp.name.equals(t1)) {
				contains = true;
				break;
			}
		}
		return contains;
	} 
}
