/*
 * Shows the device answers that SensorRegistry currently reports as active, in a sortable table
 * with buttons to export them and to toggle auto-refresh and auto-scroll. The table, its model and
 * the list of open detail windows are static, so the static closeDetails and each method work on
 * whichever dialog was built last. refreshTable rebuilds the model's answers list from the
 * registry, re-sorts and repaints, then refreshes every open detail window. A right-click on a
 * selected row opens a popup whose items send the "details" and "delete" commands back through
 * actionPerformed, the same handler the buttons use. The export buttons pass the model's current
 * answers list to the exporters.
 */
package com.lorvetro.gui;

import com.lorvetro.core.Answer;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.XMLExport;
import com.lorvetro.tools.XlsExporter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class AnswerListDialog extends JDialog implements ActionListener, MouseListener {

    private static final long serialVersionUID = 8289766069309744824L;

    /**
     * Loaded once when the class is initialised and shared by every instance; all visible texts
     * and icon file names are looked up from it.
     */
    private static Properties language = LanguageUtil.getLanguage();

    private final JPanel contentPanel = new JPanel();
    /**
     * Static and replaced by each new dialog, so after a second dialog is built every method,
     * including those of an older instance, works on the newest table.
     */
    private static JTable answerTable;
    private static AllAnswerTableModel answerModel = null;
    private JToggleButton autoRefreshButton;
    private JToggleButton autoScrollButton;
    /**
     * Open history windows, at most one per sensor as checked in the "details" case. It is static
     * so closeDetails can reach it without a dialog instance, and refreshTable refreshes each
     * entry.
     */
    private static Vector<SingleAnswerListDialog> detailWindows = new Vector<SingleAnswerListDialog>();

    public AnswerListDialog() {
        setTitle(language.getProperty("AllAnswerListDialog.Border"));
        this.setIconImage(IconLoader.getOemSoftwareIcon());
        AnswerListDialog.answerModel = new AllAnswerTableModel();
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(final WindowEvent event) {
				// Lets AirSpy know the answer window is closing; the dialog itself is disposed by
				// DISPOSE_ON_CLOSE.
				AirSpy.closeAnswerWindow();
            }
        });

        AirSpy.setAutoRefreshAnswer(true);
        setBounds(100, 100, 963, 525);
        getContentPane().setLayout(new BorderLayout());
        this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(this.contentPanel, BorderLayout.CENTER);
        // Zero rows and one column means the grid adds rows as needed, so the single titled panel
        // fills the whole area.
        this.contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
        {
            final JPanel panel = new JPanel();
            panel.setBorder(new TitledBorder(null, language.getProperty("AllAnswerListDialog.Border"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
            this.contentPanel.add(panel);
            panel.setLayout(new GridLayout(0, 1, 0, 0));
            {
                // table with automatic row sorting
                AnswerListDialog.answerTable = new JTable(answerModel);
                
                // Registered for Object.class, so every column whose class resolves to Object is
                // drawn by CellRenderer.
                answerTable.setDefaultRenderer(Object.class, new CellRenderer());
                
                // Sets preferred widths for the first six columns by looking each column up
                // through its header name; the model must supply at least six columns, or the
                // lookup of a missing index fails.
                AnswerListDialog.answerTable.getColumn(AnswerListDialog.answerTable.getColumnName(0)).setPreferredWidth(130);
                AnswerListDialog.answerTable.getColumn(AnswerListDialog.answerTable.getColumnName(1)).setPreferredWidth(80);
                AnswerListDialog.answerTable.getColumn(AnswerListDialog.answerTable.getColumnName(2)).setPreferredWidth(40);
                AnswerListDialog.answerTable.getColumn(AnswerListDialog.answerTable.getColumnName(3)).setPreferredWidth(40);
                AnswerListDialog.answerTable.getColumn(AnswerListDialog.answerTable.getColumnName(4)).setPreferredWidth(40);
                AnswerListDialog.answerTable.getColumn(AnswerListDialog.answerTable.getColumnName(5)).setPreferredWidth(40);
                // Once the rows are sorted, view indices no longer match model indices, which is
                // why the "details" and "delete" cases convert with convertRowIndexToModel. This
                // also creates the row sorter that refreshTable relies on.
                AnswerListDialog.answerTable.setAutoCreateRowSorter(true);
                AnswerListDialog.answerTable.addMouseListener(this);
                panel.add(new JScrollPane(AnswerListDialog.answerTable));
            }
        }
        {
            final JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);
            
            this.autoRefreshButton = new JToggleButton(language.getProperty("AllAnswerListDialog.btnAutoRefresh.Title"));
            this.autoRefreshButton.setToolTipText(language.getProperty("AllAnswerListDialog.btnAutoRefresh.Tooltip"));
            this.autoRefreshButton.setActionCommand("refresh");
            this.autoRefreshButton.setSelected(AirSpy.isAutoRefreshAnswer());
            this.autoRefreshButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_refresh"))));
            this.autoRefreshButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_refresh_r"))));
            this.autoRefreshButton.addActionListener(this);

            // Auto scroll button
            this.autoScrollButton = new JToggleButton(language.getProperty("AllAnswerListDialog.btnAutoScroll.Title"));
            this.autoScrollButton.setToolTipText(language.getProperty("AllAnswerListDialog.btnAutoScroll.Tooltip"));
            this.autoScrollButton.setActionCommand("scroll");
            this.autoScrollButton.setSelected(AirSpy.isAutoScrollAnswer());
            this.autoScrollButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log"))));
            this.autoScrollButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log_r"))));
            this.autoScrollButton.addActionListener(this);

            final JButton export_CSVButton = new JButton(language.getProperty("AllAnswerListDialog.btnExportCSV.Title"));
            export_CSVButton.setToolTipText(language.getProperty("AllAnswerListDialog.btnExportCSV.Tooltip"));
            
            export_CSVButton.setActionCommand("exportCSV");
            export_CSVButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_csv"))));
            export_CSVButton.addActionListener(this);

            buttonPane.add(export_CSVButton);

            // XML button
            final JButton export_XMLButton = new JButton(language.getProperty("AllAnswerListDialog.btnExportXML.Title"));
            export_XMLButton.setToolTipText(language.getProperty("AllAnswerListDialog.btnExportXML.Tooltip"));
            export_XMLButton.setActionCommand("exportXML");
            export_XMLButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_xml"))));
            export_XMLButton.addActionListener(this);
            buttonPane.add(export_XMLButton);

            // XLS button
            final JButton export_XLSButton = new JButton(language.getProperty("AllAnswerListDialog.btnExportXLS.Title"));
            export_XLSButton.setToolTipText(language.getProperty("AllAnswerListDialog.btnExportXLS.Tooltip"));
            export_XLSButton.setActionCommand("exportXLS");
            export_XLSButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_xls"))));
            export_XLSButton.addActionListener(this);
            buttonPane.add(export_XLSButton);

            buttonPane.add(this.autoRefreshButton);
            buttonPane.add(this.autoScrollButton);
        }
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {

        // Dispatches on the command strings set on the buttons and popup items; any other command
        // falls through and does nothing.
        switch (event.getActionCommand()) {
            case "refresh":
                // Turning auto-refresh on reloads the table at once, before the new state is
                // stored in AirSpy; turning it off only stores the state.
                if (this.autoRefreshButton.isSelected()) {
                    refreshTable();
                }
                AirSpy.setAutoRefreshAnswer(this.autoRefreshButton.isSelected());
                break;
            case "exportXML":
                // All three exports receive the model's live answers list, which refreshTable
                // replaces rather than clears, and null as the second argument.
                XMLExport.writeXML_TestMessages(AnswerListDialog.answerModel.answers, null);
                break;
            case "exportXLS":
                XlsExporter.exportOutputs(AnswerListDialog.answerModel.answers, null);
                break;
             case "exportCSV":
                com.lorvetro.tools.CsvExporter.exportOutputs(AnswerListDialog.answerModel.answers, null);
                break;
            case "details":
                final int[] selectedRow = AnswerListDialog.answerTable.getSelectedRows();
                // selected rows are view indices of the sorted table
                final int modelRow = AnswerListDialog.answerTable.convertRowIndexToModel(selectedRow[0]);

                boolean exist = false;
                for (int i = 0; i < AnswerListDialog.detailWindows.size(); i++) {
                    // How a window is matched to the row depends on AirSpy.isSensorListVisible:
                    // when true, by comparing the window's title suffix with column 1 of the row;
                    // when false, by EnOcean ID. For example, when the sensor list is hidden and a
                    // window for ID 0x0180A2B3 is already open, no second window is created.
                    if (AirSpy.isSensorListVisible()) {
                        if (AnswerListDialog.detailWindows.get(i).getTitleSuffix().equals(AnswerListDialog.answerModel.getValueAt(modelRow, 1))) {
                            exist = true;
                            break;
                        }
                    } else {
                        if (AnswerListDialog.detailWindows.get(i).getEnoceanID() == AnswerListDialog.answerModel.answers.get(modelRow).getEnOceanID()) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    long enoceanID;
                    String title;
                    // The title follows the same choice: column 1 text when the sensor list is
                    // visible, otherwise the ID formatted by SensorRegistry.formatEnOceanId.
                    if (AirSpy.isSensorListVisible()) {
                        title = (String) AnswerListDialog.answerModel.getValueAt(modelRow, 1);
                        enoceanID = AnswerListDialog.answerModel.answers.get(modelRow).getEnOceanID();
                    } else {
                        enoceanID = AnswerListDialog.answerModel.answers.get(modelRow).getEnOceanID();
                        title = SensorRegistry.formatEnOceanId(enoceanID);
                    }
                    AnswerListDialog.detailWindows.add(new SingleAnswerListDialog(enoceanID, title));
                }
                break;

            case "delete":
                final int[] rows = AnswerListDialog.answerTable.getSelectedRows();
                if (rows.length > 0) {
                    // Each selected view row is converted to its model row before its answer is
                    // looked up; all devices are disabled first and the table is reloaded once
                    // afterwards.
                    for (int i = 0; i < rows.length; i++) {
                        SensorRegistry.disableDevice(AnswerListDialog.answerModel.answers.get(AnswerListDialog.answerTable.convertRowIndexToModel(rows[i])).getEnOceanID());
                    }
                    refreshTable();
                }
                break;

            case "scroll":
                if (this.autoScrollButton.isSelected()) {
                    // Scrolls to the rectangle of the last row's first cell. Turning auto-scroll
                    // off does not scroll, it only stores the new state in AirSpy.
                    AnswerListDialog.answerTable.scrollRectToVisible(AnswerListDialog.answerTable.getCellRect(AnswerListDialog.answerTable.getRowCount() - 1, 0, true));
                }
                AirSpy.setAutoScrollAnswer(this.autoScrollButton.isSelected());
                break;
        }
    }

    /**
     * Builds a new list holding only the registry entries whose isActive returns true, installs it
     * on the model, and then brings the view up to date.
     */
    public final void refreshTable() {
        AnswerListDialog.answerModel.answers = new Vector<Answer>();
        Vector<Answer> dataStates = SensorRegistry.getDeviceStates();
        for (int i = 0; i < dataStates.size(); i++) {
            if (dataStates.get(i).isActive()) {
                AnswerListDialog.answerModel.answers.add(dataStates.get(i));
            }
        }
        // The model's data is swapped without firing model events, so the table is repainted and
        // the sorter is told that all rows changed, which re-sorts the new list; the scroll to the
        // end comes only after that, so it uses the re-sorted row count.
        AnswerListDialog.answerTable.updateUI();
        AnswerListDialog.answerTable.getRowSorter().allRowsChanged();
        if (this.autoScrollButton.isSelected()) {
            AnswerListDialog.answerTable.scrollRectToVisible(AnswerListDialog.answerTable.getCellRect(AnswerListDialog.answerTable.getRowCount() - 1, 0, true));
        }
        // Open detail windows are refreshed with their parent table, so they keep the same state
        // as the registry.
        for (int i = 0; i < AnswerListDialog.detailWindows.size(); i++) {
            AnswerListDialog.detailWindows.get(i).refreshTable();
        }
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
        // The popup only reacts to mouse button 3 on release and uses the table's current
        // selection, not the row under the pointer; with no selection nothing is shown.
        if (e.getButton() == MouseEvent.BUTTON3) {
            int row = AnswerListDialog.answerTable.getSelectedRow();
            if (row >= 0) {
                final JPopupMenu popup = new JPopupMenu();

                final JMenuItem detailsItem = new JMenuItem();
                detailsItem.setText(language.getProperty("AllAnswerListDialog.itemHistory.Title"));
                detailsItem.setToolTipText(language.getProperty("AllAnswerListDialog.itemHistory.Tooltip"));
                // Both items use this dialog as their listener, so a choice ends up in
                // actionPerformed as "details" or "delete".
                detailsItem.setActionCommand("details");
                detailsItem.addActionListener(this);
                popup.add(detailsItem);

                popup.addSeparator();

                final JMenuItem deleteItem = new JMenuItem();
                deleteItem.setText(language.getProperty("AllAnswerListDialog.itemDelete.Title"));
                deleteItem.setToolTipText(language.getProperty("AllAnswerListDialog.itemDelete.Title"));
                deleteItem.setActionCommand("delete");
                deleteItem.addActionListener(this);

                popup.add(deleteItem);

                // The coordinates are relative to the component that got the click, so the popup
                // opens at the pointer.
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    @Override
    public final void mouseEntered(final MouseEvent e) {
    }

    @Override
    public final void mouseExited(final MouseEvent e) {
    }

    /**
     * Hides, disposes and drops from detailWindows the windows whose EnOcean ID equals the given
     * one. It is static, so it can be called without a reference to a dialog.
     */
    public static void closeDetails(final long enoceanID) {
        for (int i = 0; i < AnswerListDialog.detailWindows.size(); i++) {
            SingleAnswerListDialog current = AnswerListDialog.detailWindows.get(i);
            if (current.getEnoceanID() == enoceanID) {
                current.setVisible(false);
                current.dispose();
                AnswerListDialog.detailWindows.remove(current);
            }
        }
    }

}
