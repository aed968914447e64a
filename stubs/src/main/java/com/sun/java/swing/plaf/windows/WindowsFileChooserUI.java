/*
 * Stand-in for the Windows-only JDK class com.sun.java.swing.plaf.windows.WindowsFileChooserUI.
 * It only exists so that the programs compile and run off Windows: installUI installs nothing, so the
 * file chooser keeps the UI of the current look and feel.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;

public class WindowsFileChooserUI extends ComponentUI {

    public WindowsFileChooserUI(JFileChooser chooser) {
    }
}
