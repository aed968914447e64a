/*
 * Persists sensor data in three forms: the SensorInfo list as a binary file at a fixed path under
 * the user's home directory, sensor lists as XML files picked in a file dialog, and custom names
 * as XML through the Simple XML Persister. Binary and sensor XML reading and writing go through
 * DatabaseIo, while DeviceManager supplies what gets saved and receives restored infos and loaded
 * custom names. resumeUploads reloads the binary file and hands every SensorInfo not marked
 * updated to a new UploadThread when the cloud is connected. chooseFile backs all interactive
 * import and export and remembers the last directory in BitOps.
 */
package com.lorvetro.util;

import com.bapi.database.DatabaseIo;
import com.lorvetro.db.SensorInfo;
import com.lorvetro.db.UploadThread;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.sun.java.swing.plaf.windows.WindowsFileChooserUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
* This class contains the functionality to store the sensor state to a binary file, import/export
* sensors to/from XML files and to store/retrieve custom names to/from a file.
 */

public final class SensorStorage {
  
  /**
  * Export the given vector of sensors to an XML file.
   */
  private static void writeXml(File file, Vector<Sensor> sensors) {
    // Exceptions, including any from DatabaseIo, are only printed, so the caller gets no sign that
    // the export failed.
    try {
      String filename = file.getAbsolutePath();
      // The extension check ignores case: a chosen name of data.XML is kept as is, while data
      // becomes data.xml.
      if (!file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
        filename += ".xml";
      }

      DatabaseIo.writeSensorsXml(sensors, filename);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Save the state of all sensors.
   */
    public static void saveBinary(Vector<SensorInfo> sensors) {
        try {
            // resumeUploads reads and deletes this same fixed path.
            String filename = System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin";
            DatabaseIo.writeSensorInfos(sensors, filename);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restore the stored sensor infos and start an upload of those that are not yet updated.
     * If the stored file cannot be loaded, it is backed up, read directly and rewritten.
     */
     public static void resumeUploads() {
         ObjectInputStream ois = null;
         File file = new File(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin");
         // Without a stored file there is nothing to restore, and the method does nothing.
         if(file.exists()){
             try {
                 // A false result from DatabaseIo selects the fallback path, which reads the file
                 // as one plain serialized Vector of SensorInfo.
                 if(!DatabaseIo.loadSensorInfos(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin")){
                     Vector<SensorInfo> tempV;
                    try{
                        System.gc();
                        Path pSource = Paths.get(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin");
                        // The current file is first copied to SensorInfo.old in the same
                        // directory, replacing any earlier copy; a failed copy is only printed,
                        // and the read still goes ahead.
                        Files.copy(pSource, pSource.resolveSibling("SensorInfo.old"), StandardCopyOption.REPLACE_EXISTING);
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    try {
                        ois = new ObjectInputStream(new FileInputStream(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin"));
                        tempV = (Vector<SensorInfo>) ois.readObject();
                        Vector<SensorInfo> upload = new Vector<>(); 
                        ois.close();
                        // Each restored info is handed to DeviceManager, and those not marked
                        // updated are also kept for upload.
                        for (int i=0; i<tempV.size(); i++) {
                            DeviceManager.addSensorInfo(tempV.get(i));
                            if (!tempV.get(i).isUpdated()) {
                                upload.add(tempV.get(i));
                            }
                        }
                        // The old file is deleted before saveBinary writes a new one, built from
                        // DeviceManager's current list rather than from tempV.
                        try{file = new File(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin");
                        file.delete();}
                        catch(Exception ex){
                        }
                        saveBinary(DeviceManager.getSensorInfos());
                        // Uploads start only when the cloud is connected and at least one info is
                        // pending; otherwise the pending list is dropped.
                        if (AirConfig.isCloudConnected() && upload.size() > 0) {
                            new UploadThread(upload);
                        }
                    }
                    catch (Exception e) {
                        // If the stream never opened, ois is null and close throws, which skips
                        // the first delete, so the file is deleted again below. The .old copy is
                        // kept, and no upload starts.
                        try{
                            ois.close();
                            file = new File(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin");
                            file.delete();
                        }
                        catch(Exception ex){}
                        try{
                            file = new File(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin");
                            file.delete();
                        }
                        catch(Exception ex){}
       
                        return;
                    }
                 }
                else{
                    // On this path the pending infos are taken from DeviceManager's current list,
                    // not read from the file directly.
                    Vector<SensorInfo> tempV = DeviceManager.getSensorInfos();
                    Vector<SensorInfo> upload = new Vector<>();
                    for(int i = 0; i< tempV.size(); i++){
                        if (!tempV.get(i).isUpdated()) {
                            upload.add(tempV.get(i));
                        }
                    }
                    if (AirConfig.isCloudConnected() && upload.size() > 0) {
                        new UploadThread(upload);
                    }
                    
                }
             }
             catch(Exception e){
                 // Any exception that escapes the inner handling, including one thrown by
                 // loadSensorInfos, deletes the stored file without first making a backup copy.
                 file = new File(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/SensorInfo.bin");
                 file.delete();
             }
         }
     }
  
  /**
  * Prompt the user to choose a file.
  * 
  * @param save true to prompt for a save dialog, false to prompt for an open dialog
  */
  private static File chooseFile(boolean save, final String ending, final String description) {
    // open the file chooser  
    JFileChooser fc = new JFileChooser(BitOps.getLastDirectory());
    // The Windows look-and-feel UI is installed on this chooser alone, whatever the application's
    // current look and feel is.
    fc.setOpaque(true);
    WindowsFileChooserUI ui = new WindowsFileChooserUI(fc);
    ui.installUI(fc);
    fc.setFileFilter(new FileFilter() {
     
      public final boolean accept(File file) {
        String fileName = file.getName().toLowerCase();
        // Directories always pass the filter so the user can browse into them. The name is
        // lowercased, so ending must be given in lower case to match.
        if (file.isDirectory()) return true;
        else if (fileName.endsWith(ending)) return true;
        
        return false;
      }
      
      public final String getDescription() {
        return description;
      }
      
    });
  
    int returnVal;
    if (save) returnVal = fc.showSaveDialog(AirConfig.getFrame());
    else returnVal = fc.showOpenDialog(AirConfig.getFrame());
    
    // choose a file
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      // An approved directory becomes the last directory and is returned unchanged, without the
      // ending.
      if (file.isDirectory()) {
        BitOps.setLastDirectory(file);
      }
      else {
        BitOps.setLastDirectory(file.getParentFile());
        // A file name without the ending gets it appended, so Sensors becomes Sensors.xml; its
        // parent directory is remembered for the next dialog.
        if (!file.getAbsolutePath().toLowerCase().endsWith(ending)) {
          file = new File(file.getAbsolutePath() + ending);
        }
      }
      
      return file;
    }
    else return null;
  }
  
  /**
   * Import all the sensors from an XML file. (*.xml)
   */
  public static boolean importXml() {
    File file = chooseFile(false, ".xml", "XML File");
    if (file != null) {
      // False means either a cancelled dialog or a failed read; the two cases are not told apart.
      if (DatabaseIo.readSensorsXml(file.getAbsolutePath())) {
        return true;
      }
      else {
        return false;
      }
    }
    
    return false;
  }
  
  /**
  * Export a single sensor to an XML file (*.xml), or all sensors if the given sensor is null.
   */
    public static void exportSensor(Sensor sensor) {
        File file = chooseFile(true, ".xml", "XML File");
        if (file != null) {
            // A null sensor exports every sensor DeviceManager holds, through writeXml.
            if (sensor == null){
                writeXml(file, DeviceManager.getSensors());
            }
            else{
                Sensor temp = sensor;
                File f = file;
                try {	
                    String filename = f.getAbsolutePath();
                    if (!f.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                        filename += ".xml";
                    }
                    if(temp instanceof Sensor){
                        // A single sensor is wrapped in a one-element vector so it goes through
                        // the same DatabaseIo writer as a full export.
                        Vector<Sensor> sensors = new Vector<>();
                        sensors.add((Sensor)temp);
                        DatabaseIo.writeSensorsXml(sensors, filename);
                    }
                    else{
                        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(filename)));
                        oos.writeObject(temp);
                        oos.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
  
  /**
  * Export a vector of sensors to an XML file. (*.xml)
   */
  public static void exportSensors(Vector<Sensor> sensors) {
    File file = chooseFile(true, ".xml", "XML File");
    if (file != null) {
      writeXml(file, sensors);
    }
  }
  
  /**
   * Save custom names.
   */
  public static boolean saveCustomNames() {
    // create a custom name store from the device manager's custom names data
    try {
    // Any exception while building or writing the store is printed and reported as false.
    CustomNameStore customNames = new CustomNameStore(DeviceManager.getCustomNames());
    File file = new File(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/customnames.xml");
    Serializer serializer = new Persister();
    // The Persister writes the whole store to customnames.xml, replacing the previous file.
    serializer.write(customNames, file);
    }
    
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("write error");
      return false;
    }
    
    return true;
  }
  
  /**
   * Load custom names.
   */
  public static boolean loadCustomNames() {    
    try {
      File file = new File(System.getProperty("user.home") + "/BAPI/airConfig (Linx)/customnames.xml");
      // A missing names file is not an error: nothing is loaded, and true is returned.
      if (file.exists()) {
        Serializer serializer = new Persister();
        CustomNameStore store = serializer.read(CustomNameStore.class, file);
        DeviceManager.loadCustomNames(store.getVector());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("Wrong file");
      return false;
    }
    
    return true;
  }
  
}
