/*
 * Loads and saves the tool's sensor records, filter rules, captured telegrams, report settings and
 * device-info database, and exports telegram logs. Interactive operations first call chooseFile,
 * which shows a Swing dialog filtered by an extension from the shared language properties and
 * returns the picked file, or null on cancel; the caller then reads or writes that file. Filter
 * rules and telegrams are stored as serialized Vectors. Sensor lists, logs and device info go
 * through XMLReader and XMLExport, and report settings go through Simple XML. Imported data is
 * pushed into SensorRegistry, and exportData uses the registry's last-update mark so each export
 * starts where the previous one ended.
 */
package com.lorvetro.tools;

import com.lorvetro.core.FilterEntry;
import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.core.telegram.Telegram;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.sensorinfo.SensorInfo;
import com.lorvetro.sensorinfo.Uploader;
import com.sun.java.swing.plaf.windows.WindowsFileChooserUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 
 * FileOperations helps to provide general file operations, incl.
 * 
 * - filter rules (import, export) - sensor data (export, import) - messages (save, load) - log/report export
 * (csv, xls, xml) - sensor info (database)
 * 
 * 
 */
public final class FileOperations {

  /**
   * Loaded once when the class initialises and shared by every method. All start paths, file
   * names, extensions and filter descriptions are looked up here, so a missing key yields null,
   * which string concatenation turns into the text "null".
   */
  private static Properties language = LanguageUtil.getLanguage();

  /**
   * Imports sensor records from the given file
   */
  private static boolean importSensors(File file) {
    // Any failure is printed and turns into false: a missing file, an unreadable stream or a
    // top-level object that is not a Vector. importSensorData only gets here after the XML reader
    // has rejected the file.
    try {
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));

      // read sensors
      Vector<Sensor> l = (Vector<Sensor>) in.readObject();
      in.close();

      // A null top-level object counts as failure, while an empty Vector succeeds and adds
      // nothing.
      if (l != null) {
        // add all sensors to the sensor registry
        for (int i = 0; i < l.size(); i++) {
          // Records are handed to the registry one at a time in file order, and addRecord decides
          // what happens to repeats.
          SensorRegistry.addRecord(l.get(i));
        }

        return true;
      }

    } catch (Exception e) {
      e.printStackTrace();
    } 

    return false;
  }

  /**
   * Imports filter information
   * 
   * @return &lt;Vector&lt;FilterEntry&gt;&gt; List of filter entries
   */
  @SuppressWarnings("unchecked")
  private static Vector<FilterEntry> readEntries(File file) {
    // Unlike importSensors, every exception here is swallowed without output and shows up only as
    // a null result, which importRules treats as nothing to import.
    try {
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));

      // read filter entries
      Vector<FilterEntry> l = (Vector<FilterEntry>) in.readObject();
      in.close();

      return l;

    } catch (Exception e) {

    }
    return null;
  }

  /*
   * General Dialog: lets the user choose a file of the given kind to load or store
   */
  private static File chooseFile(int reason, final boolean store, boolean first) {
    // new File("") resolves to the working directory. The property is appended to its absolute
    // path as a plain string, so the property must start with a separator to point into a
    // subdirectory.
    File dir = new File("");
    File startPath = new File(dir.getAbsolutePath()
        + language.getProperty("Filenames.File.SensorFilePath"));
    final JFileChooser fc = new JFileChooser(startPath);
    // This frame is never shown. It only serves as the dialogs' parent and carries the disk icon.
    JFrame jf = new JFrame();
    fc.setOpaque(true);
    WindowsFileChooserUI fui = new WindowsFileChooserUI(fc);
    jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    fui.installUI(fc);
    jf.setIconImage(IconLoader.getHddIcon());
    // The reason code selects the file kind: 0 for sensors, 253 for messages, 252 for logs and 254
    // for filter rules. Any other code reaches default and returns null without showing a dialog.
    switch (reason) {

    /*
     * 0 - Sensor definition file
     */
    case 0:
      // For sensor files, first selects the single-sensor extension (true) or the sensor-list
      // extension (false). store selects a save or an open dialog, and each pair of filters
      // differs only in its description text.
      if (first) {
        // Sensor file

        // add sensor file filter
        int returnVal;
        if (store) {
          fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

            public boolean accept(File file) {

              String filename = file.getName().toLowerCase();

              // accept the file?
              boolean ok = false;
              // Directories are accepted so the user can browse into them. A file matches when its
              // lower-cased name ends with the configured extension.
              if (file.isDirectory()) {
                ok = true;
              } else {
                if (filename.endsWith(language.getProperty("Filenames.File.SensorFileExtension"))) {
                  ok = true;
                }
              }
              return ok;
            }

            public String getDescription() {
              // description
              return language.getProperty("FileOperations.EnOceanSensorFile");
            }
          });
          returnVal = fc.showSaveDialog(jf);
        } else {
          fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

            public boolean accept(File file) {

              String filename = file.getName().toLowerCase();

              // accept the file?
              boolean ok = false;
              if (file.isDirectory()) {
                ok = true;
              } else {
                if (filename.endsWith(language.getProperty("Filenames.File.SensorFileExtension"))) {
                  ok = true;
                }
              }
              return ok;
            }

            public String getDescription() {
              // description
              return language.getProperty("FileOperations.EnOceanSensorFiles");
            }
          });
          returnVal = fc.showOpenDialog(jf);
        }

        // Both branches of case 0 return, so control never falls through into case 253. A
        // cancelled or failed dialog yields null.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          // remember the file
          return fc.getSelectedFile();
        } else {
          return null;
        }

      } else {
        // Sensor list file

        // add sensor list filter
        int r;
        if (store) {
          fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

            public boolean accept(File file) {

              String filename = file.getName().toLowerCase();

              // accept the file?
              boolean ok = false;
              if (file.isDirectory()) {
                ok = true;
              } else {
                if (filename.endsWith(language
                    .getProperty("Filenames.File.SensorListFileExtension"))) {
                  ok = true;
                }
              }
              return ok;
            }

            public String getDescription() {
              // description
              return language.getProperty("FileOperations.EnOceanSensorListFile");
            }
          });
          r = fc.showSaveDialog(jf);
        } else {
          fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

            public boolean accept(File file) {

              String filename = file.getName().toLowerCase();

              // accept the file?
              boolean ok = false;
              if (file.isDirectory()) {
                ok = true;
              } else {
                if (filename.endsWith(language
                    .getProperty("Filenames.File.SensorListFileExtension"))) {
                  ok = true;
                }
              }
              return ok;
            }

            public String getDescription() {
              // description
              return language.getProperty("FileOperations.EnOceanSensorListFiles");
            }
          });
          r = fc.showOpenDialog(jf);
        }

        if (r == JFileChooser.APPROVE_OPTION) {
          // remember the file
          return fc.getSelectedFile();
        } else {
          return null;
        }

      }

      /*
       * 253 - Message files
       */
    case 253:

      // add filter message
      int rr;
      // Message files use the same extension and description whether saving or loading.
      if (store) {
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

          public boolean accept(File file) {

            String filename = file.getName().toLowerCase();

            // accept the file?
            boolean ok = false;
            if (file.isDirectory()) {
              ok = true;
            } else {
              if (filename.endsWith(language.getProperty("Filenames.File.MessageExtension"))) {
                ok = true;
              }
            }
            return ok;
          }

          public String getDescription() {
            // description
            return language.getProperty("FileOperations.Messages");
          }
        });
        rr = fc.showSaveDialog(jf);
      } else {
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

          public boolean accept(File file) {

            String filename = file.getName().toLowerCase();

            // accept the file?
            boolean ok = false;
            if (file.isDirectory()) {
              ok = true;
            } else {
              if (filename.endsWith(language.getProperty("Filenames.File.MessageExtension"))) {
                ok = true;
              }
            }
            return ok;
          }

          public String getDescription() {
            // description
            return language.getProperty("FileOperations.Messages");
          }
        });
        rr = fc.showOpenDialog(jf);
      }

      if (rr == JFileChooser.APPROVE_OPTION) {
        // remember the file
        return fc.getSelectedFile();
      } else {
        return null;
      }

      /* 
       * 252 - Log files (XML)
       */
    case 252:

      // add log file filter
      fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

        public boolean accept(File file) {

          String filename = file.getName().toLowerCase();

          // accept the file?
          boolean ok = false;
          if (file.isDirectory()) {
            ok = true;
          } else {
            if (filename.endsWith(language.getProperty("Filenames.File.LogfileExtension"))) {
              ok = true;
            }
          }
          return ok;
        }

        public String getDescription() {
          // description
          return language.getProperty("FileOperations.LogfileFilter");
        }
      });
      // Logs can only be opened: store is ignored and an open dialog is always shown.
      int u = fc.showOpenDialog(jf);

      if (u == JFileChooser.APPROVE_OPTION) {
        // remember the file
        return fc.getSelectedFile();
      } else {
        return null;
      }

      /*
       * 254 - Filter rules
       */
    case 254:

      // add filter rule file filter
      int r;
      if (store) {
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

          public boolean accept(File file) {

            String filename = file.getName().toLowerCase();

            // accept the file?
            boolean ok = false;
            if (file.isDirectory()) {
              ok = true;
            } else {
              if (filename.endsWith(language.getProperty("Filenames.File.FilterFileExtension"))) {
                ok = true;
              }
            }
            return ok;
          }

          public String getDescription() {
            // description
            return language.getProperty("FileOperations.EnOceanMessageFilter");
          }
        });
        r = fc.showSaveDialog(jf);
      } else {
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

          public boolean accept(File file) {

            String filename = file.getName().toLowerCase();

            // accept the file?
            boolean ok = false;
            if (file.isDirectory()) {
              ok = true;
            } else {
              if (filename.endsWith(language.getProperty("Filenames.File.FilterFileExtension"))) {
                ok = true;
              }
            }
            return ok;
          }

          public String getDescription() {
            // description
            return language.getProperty("FileOperations.EnOceanMessageFilter");
          }
        });
        r = fc.showOpenDialog(jf);
      }
      if (r == JFileChooser.APPROVE_OPTION) {
        // remember the file
        return fc.getSelectedFile();
      } else {
        return null;
      }

    default:
      break;
    }

    return null;

  }

  /*
   * PUBLIC METHODS
   */

  /**
   * Imports sensor data
   */
  public static boolean importSensorData(boolean nogui) {

    // read sensors from selected file
    File file;
    // nogui is inverted into first, so nogui false offers single-sensor files and nogui true
    // offers sensor-list files.
    if ((file = chooseFile(0, false, !nogui)) != null) {
      // The XML reader is tried first. Only when it returns false is the same file re-read as a
      // serialized Vector, so a file that fails both readers leaves false.
      File modernFormat = file;
      // try to import the file as XML first
      if (XMLReader.readSensorList(file.getAbsolutePath())) {
        return true;
      } else if (importSensors(modernFormat)) {
        // fall back to the object stream format
        return true;
      }
    }

    return false;
  }

  /**
   * Imports Filter rules
   */
  public static void importRules() {
    /*
     * Filters
     */
    File file;

    Vector<FilterEntry> entries;
    // A cancelled dialog or an unreadable file adds nothing. Entries are added in file order, and
    // renumberFilters runs once after the whole batch rather than after each entry.
    if ((file = chooseFile(254, false, false)) != null) {
      if ((entries = readEntries(file)) != null) {
        for (int i = 0; i < entries.size(); i++) {
          SensorRegistry.addFilter(entries.get(i));
        }
        SensorRegistry.renumberFilters();
      }
    }
  }

  /**
   * Exports a single sensor, or all registered sensors if sensor is null
   */
  public static void exportSensor(Sensor sensor) {
    /*
     * Sensors (as list)
     */
    File file = null;

    // A null sensor opens the sensor-list dialog; a given sensor opens the single-sensor dialog.
    if (sensor == null) {
      file = chooseFile(0, true, false);
    } else {
      file = chooseFile(0, true, true);
    }

    if (file != null) {
      if (sensor == null) {
        Vector<Sensor> sensors = SensorRegistry.getRecords();
        try {
          // The list extension from the properties is appended to the chosen absolute path.
          // Failures are printed and the method returns normally.
          XMLExport.writeXMLSensor(sensors, file.getAbsolutePath()
              + language.getProperty("Filenames.Files.SensorList.2"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // export only the single sensor
        if (sensor instanceof Sensor) {
          // The single sensor is wrapped in a one-element Vector so one writer serves both cases.
          // Unlike the list branch, this call has no catch, so an exception propagates to the
          // caller.
          Vector<Sensor> singleSensor = new Vector<Sensor>();
          singleSensor.add((Sensor) sensor);
          XMLExport.writeXMLSensor(singleSensor, file.getAbsolutePath()
              + language.getProperty("Filenames.Files.Sensor.2"));
        }
      }
    }
  }

  /**
   * Writes all filter rules from SensorRegistry as one serialized Vector, the form readEntries
   * reads back. The path is the chosen path plus the filter extension; a cancelled dialog writes
   * nothing and write errors are ignored.
   */
  public static void exportFilters() {
    File file;

    if ((file = chooseFile(254, true, false)) != null) {
      ObjectOutputStream out;

      // gets the filter rules from the sensor registry
      Vector<FilterEntry> filters = SensorRegistry.getFilters();
      try {
        // filename
        String filename = file.getAbsolutePath()
            + language.getProperty("Filenames.File.FilterFileExtension");
        // A file already at that name is overwritten.
        out = new ObjectOutputStream(new FileOutputStream(new File(filename)));
        // write objects to stream
        out.writeObject(filters);
        // close stream
        out.close();

      } catch (Exception ex) {
      }
    }
  }

  /**
   * save the report user account to disk
   */
  public static void saveReport(ReportSettings rs) {
    // The account file name comes from the properties, and a relative name resolves against the
    // working directory. The file is rewritten on every save, and serialization errors are
    // dropped.
    File xmlFile = new File(language.getProperty("Filenames.Files.ReportAccount"));
    Serializer serializer = new Persister();

    try {
      serializer.write(rs, xmlFile);
    } catch (Exception e) {

    }
  }

  /**
   * Loads the saved report account from disk
   */
  public static ReportSettings loadReport() {
    Serializer serializer = new Persister();

    File file;
    // A missing file or any read error returns null, so callers must handle the case where no
    // account was saved.
    if ((file = new File(language.getProperty("Filenames.Files.ReportAccount"))).exists()) {
      try {
        ReportSettings rs = serializer.read(ReportSettings.class, file);
        return rs;
      } catch (Exception e) {

      }
    }

    return null;
  }

  /**
   * Export log/report data to CSV/XLS/XML
   */
  public static String exportData(int format) {
    long time = System.currentTimeMillis();
    Date cdate = new Date(time);

    Calendar cal = Calendar.getInstance();
    cal.setTime(cdate);
    // Calendar months are zero-based, hence the added one. No field is zero-padded, so a time of
    // 9:07 gives the time part "9-7".
    int monat = cal.get(Calendar.MONTH) + 1;
    int tag = cal.get(Calendar.DAY_OF_MONTH);
    int jahr = cal.get(Calendar.YEAR);

    int stunde = cal.get(Calendar.HOUR_OF_DAY);
    int minute = cal.get(Calendar.MINUTE);

    // The stamp has only minute resolution, so two exports of the same format within one minute
    // get the same name.
    String datetime = monat + "-" + tag + "-" + jahr + "_" + stunde + "-" + minute;

    String filename = datetime;
    Vector<SensorMessage> tele = null;

    switch (format) {

    /*
     * CSV
     */
    case 0:

      filename = datetime + language.getProperty("CSVExport.FileExtension");

      // Only telegrams since the registry's last update time are exported. markUpdated then moves
      // that mark, so the next export starts from this point.
      tele = SensorRegistry.getTelegramsSince(SensorRegistry.getLastUpdateMillis());

      CsvExporter.exportTelegrams(tele, filename);

      // refresh the last update time
      SensorRegistry.markUpdated();

      break;

    /*
     * XLS
     */
    case 1:

      filename = datetime + language.getProperty("ExcelExport.FileExtension");

      tele = SensorRegistry.getTelegramsSince(SensorRegistry.getLastUpdateMillis());

      XlsExporter.exportTelegrams(tele, filename);

      // refresh the last update time
      SensorRegistry.markUpdated();

      break;

    /* 
     * XML
     */
    case 2:

      filename = datetime + language.getProperty("XMLExport.FileExtension");

      tele = SensorRegistry.getTelegramsSince(SensorRegistry.getLastUpdateMillis());

      XMLExport.writeXML(tele, filename);

      // refresh the last update time
      SensorRegistry.markUpdated();

      break;

    // An unknown format exports nothing, leaves the update mark unchanged and returns the bare
    // date-time stamp.
    default:
      break;
    }

    // The returned name is the exact one handed to the exporter, so the caller can report or open
    // it.
    return filename;
  }

  /**
   * Save monitored messages
   */
  public static void saveMessages(Vector<Telegram> t) {

    // A null vector skips the dialog entirely. Otherwise the message extension is appended to the
    // chosen path, the Vector is serialized whole, and write errors are ignored.
    if (t != null) {
      File file = null;

      if ((file = chooseFile(253, true, true)) != null) {
        ObjectOutputStream out;

        try {
          // filename
          String filename = file.getAbsolutePath()
              + language.getProperty("Filenames.File.MessageExtension");
          out = new ObjectOutputStream(new FileOutputStream(new File(filename)));
          // write objects to stream
          out.writeObject(t);
          // close stream
          out.close();

        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Load a set of EnOcean esp messages
   * 
   * @return Vector of telegrams
   */
  public static Vector<Telegram> loadMessages() {
    File file = null;

    // Null means either that the dialog was cancelled or that the file could not be read.
    if ((file = chooseFile(253, false, true)) != null) {
      return readMessages(file);
    }

    return null;
  }

  /**
   * Read messages from file
   */
  @SuppressWarnings("unchecked")
  private static Vector<Telegram> readMessages(File file) {
    try {
      // resolveClass is overridden so every class named in the stream is checked by
      // isAllowedMessageClass before it is loaded. A rejected name throws InvalidClassException,
      // which the catch below turns into null.
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
            ClassNotFoundException {
          if (!isAllowedMessageClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "class not allowed");
          }
          return super.resolveClass(desc);
        }
      };

      // read messages
      Vector<Telegram> l = (Vector<Telegram>) in.readObject();
      in.close();

      return l;

    } catch (Exception e) {

    }
    return null;
  }

  /**
   * Classes that may appear in a message file
   */
  private static boolean isAllowedMessageClass(String name) {
    // Accepted names are those under com.lorvetro. and java.util., those under java.lang. except
    // the reflect and invoke subpackages, and array descriptors, which start with "[". For
    // example, java.lang.Integer passes, while java.lang.reflect.Proxy and javax.swing.JButton are
    // rejected.
    return name.startsWith("com.lorvetro.") || name.startsWith("java.util.")
        || (name.startsWith("java.lang.") && !name.startsWith("java.lang.reflect.")
            && !name.startsWith("java.lang.invoke."))
        || name.startsWith("[");
  }

  /**
   * Imports a log/report file (XML)
   */
  public static boolean importLog() {
    File file = null;

    // Logs are read only through the XML reader, and its boolean result is returned; a cancelled
    // dialog returns false.
    if ((file = chooseFile(252, false, false)) != null) {

      return XMLReader.readLog(file);

    }

    return false;
  }

  /**
   * Loads the EnOcean device information - SensorInfo - from disk
   */
  @SuppressWarnings("unchecked")
  public static void restoreSensorInfo() {

    // sensor info database in the user's home directory
    if (new File(System.getProperty("user.home") + "/airSpy/SensorInfo.bin").exists()) {
      // A successful XML read ends the method. Only a file that exists but cannot be read as XML
      // is treated as the older object-stream format and migrated.
      if (!XMLReader.readSensorInfoList(System.getProperty("user.home")
          + "/airSpy/SensorInfo.bin")) {

        // copy file to another location (.old)
        try {
          System.gc();

          Path ax = Paths.get(System.getProperty("user.home") + "/airSpy/SensorInfo.bin");
          // A copy named SensorInfo.old is made beside the original before the original is deleted
          // further down, replacing any earlier copy. If the copy fails, the error is printed and
          // migration continues.
          Files.copy(ax, ax.resolveSibling("SensorInfo.old"),
              StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // read
        ObjectInputStream in = null;
        try {
          in = new ObjectInputStream(new FileInputStream(
              System.getProperty("user.home") + "/airSpy/SensorInfo.bin"));
          // read sensors
          Vector<SensorInfo> sensors = (Vector<SensorInfo>) in.readObject();
          Vector<SensorInfo> deviceFile = new Vector<SensorInfo>();
          in.close();

          for (int i = 0; i < sensors.size(); i++) {
            // Only records with a positive ID and a non-null profile are kept. Other records go
            // neither into the registry nor onto the upload list.
            if (sensors.get(i).getEnOceanID() > 0
                && sensors.get(i).getProfile() != null) {
              // add the sensor
              SensorRegistry.addSensorInfo(sensors.get(i));
              // add the sensor to the device file for upload
              if (!sensors.get(i).isUpdated()) {
                // Records not yet marked as updated are also collected for upload.
                deviceFile.add(sensors.get(i));
              }

            }
          }

          // remove the file after reading the data
          try {
            // The old file is deleted before saveSensorInfo writes XML to the same path, so the
            // next start reads it through the XML branch above.
            new File(System.getProperty("user.home") + "/airSpy/SensorInfo.bin").delete();
          } catch (Exception e) {
          }

          // store the sensors in the current format (XML)
          saveSensorInfo(SensorRegistry.getSensorInfos());

          /*
           *  upload the sensor information that is not marked as updated,
           *  if uploading is enabled and such records were found in the old file
           */
          if (LanguageUtil.cloudEnabled && deviceFile.size() > 0) {
            // Creating the Uploader is the whole upload step here. It happens only when the cloud
            // flag is set and at least one record not marked as updated was found.
            new Uploader(deviceFile);
          }

        } catch (Exception e) {
          // close sensor file. It seems that the data is corrupted
          try {
            // in is still null if opening the stream failed. The resulting exception is caught and
            // printed, and the file is deleted anyway.
            in.close();
          } catch (Exception e1) {
            e1.printStackTrace();
          }
          // and finally delete it
          try {
            new File(System.getProperty("user.home") + "/airSpy/SensorInfo.bin").delete();
          } catch (Exception e1) {
          }
        }
      }
    }
  }

  /**
   * Saves the EnOcean device information
   */
  public static void saveSensorInfo(Vector<SensorInfo> input) {
    try {
      // XML is written to the same .bin path that restoreSensorInfo checks, so the extension does
      // not tell the format apart. Errors are printed, not thrown.
      XMLExport.writeXMLSensorInfo(input,
          System.getProperty("user.home") + "/airSpy/SensorInfo.bin");
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
