/*
 * Shows the known sensors in a single static JList shared by every instance and by the static
 * helpers. A context menu and keys let the user delete, rename, retype, create, load, save and
 * print sensors. New sensors arrive through enqueue, which puts them on a queue; a background
 * thread started in the static initializer waits on it and adds each sensor to the model on the
 * Swing event thread, pausing delay milliseconds between additions. The constructor connects the
 * list to a scroll pane, SensorCellRenderer, mouse, key and drag handlers, and sets that pause.
 * Menu items and keys all go through actionPerformed by command string, acting on the current
 * selection and handing the work to SensorRegistry, FileOperations and the dialog classes.
 */
package com.lorvetro.gui;

import com.lorvetro.core.EepProfile;
import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.SensorIdDialog;
import com.lorvetro.tools.SensorPrinter;
import com.lorvetro.tools.SensorRenameDialog;
import com.lorvetro.tools.SensorTransferable;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.jorphan.gui.MenuScroller;

public final class SensorListPanel implements ActionListener, ListSelectionListener
{
    /**
     * Static, so every SensorListPanel and every static method below works on this one model and
     * list.
     */
    private static DefaultListModel<Sensor> model = new DefaultListModel<Sensor>();
    private static Properties language = LanguageUtil.getLanguage();
    private static JList<Sensor> sensorList = new JList<Sensor>(model);
    private static SensorCellRenderer renderer = new SensorCellRenderer();
    /**
     * Written by enqueue on any thread and drained only by the worker thread. The queue object
     * also serves as the monitor for wait and notifyAll.
     */
    private static volatile Queue<Sensor> queue = new ConcurrentLinkedQueue<Sensor>();
    private static JScrollPane scrollPane;
    private static Thread thread;
    /**
     * Modifier state kept by the global key dispatcher, so mouse handlers can ignore clicks made
     * with shift or control held.
     */
    private static boolean shiftDown;
    private static boolean controlDown;
    /**
     * Pause in milliseconds after each sensor is added. It is 0 until a constructor sets it, and
     * the latest constructor call wins.
     */
    private static int delay;
    
    static
    {
        // Registered once for the whole application. It sees every key event before any component
        // does.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() 
        {
            @Override
            public final boolean dispatchKeyEvent(KeyEvent e) 
            {
                shiftDown = e.isShiftDown();
                controlDown = e.isControlDown();
                // Returning false lets the event continue to its normal target; the dispatcher
                // only records modifiers.
                return false;
            }
        });

        // Worker that moves sensors from the queue into the model. It starts as soon as the class
        // loads, even before any panel exists.
        thread = new Thread(new Runnable()
        {

            @Override
            public final void run() 
            {
                while (true)
                {
                    try
                    {
                        Sensor sensor = null;
                        while (true)
                        {
                            synchronized (queue)
                            {
                                // The worker waits only when the queue is empty, and enqueue's
                                // notifyAll wakes it. Because this is an if rather than a loop, a
                                // wake-up with nothing queued leads to a null poll, which the
                                // check below handles.
                                if (queue.isEmpty())
                                {
                                    try
                                    {
                                        queue.wait();
                                    }
                                    catch (final Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try
                            {
                                synchronized (queue)
                                {
                                    // poll returns null instead of throwing when the queue is
                                    // empty.
                                    sensor = queue.poll();
                                }
                            }
                            catch (final Exception e)
                            {
                                Thread.sleep(10);
                                continue;
                            }
                            
                            // An empty poll sleeps 10 ms and goes back to waiting rather than
                            // spinning.
                            if (sensor == null)
                            {
                                Thread.sleep(10);
                                continue;
                            }
                            
                            // Copied into a final local so the event-thread task can capture it;
                            // the model is only changed on the Swing thread.
                            final Sensor added = sensor;
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    model.addElement(added);
                                }
                            });

                            // Spaces additions out, so a burst of enqueued sensors appears one at
                            // a time.
                            Thread.sleep(delay);
                        }
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setName("SensorScrollPane");
        thread.start();
    }
    
    /**
     * Sets the shared pause and builds a new scroll pane around the same static list. Every call
     * adds another selection, mouse and key listener to that list.
     */
    public SensorListPanel(int delay)
    {
        SensorListPanel.delay = delay;
        
        scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        scrollPane.setViewportView(sensorList);
        sensorList.setCellRenderer(renderer);
        sensorList.addListSelectionListener(this);
        
        sensorList.addMouseListener(new MouseAdapter()
        {
            @Override
            public final void mouseReleased(MouseEvent evt)
            {
                // Clicks with shift or control held are left to JList's own multi-selection
                // handling.
                if (!shiftDown && !controlDown)
                {
                    // Either the platform's popup trigger on release or any button numbered above
                    // 2 opens the menu.
                    if (evt.isPopupTrigger() || evt.getButton() > 2)
                    {
                        showContextMenu(evt);
                    }
                }
            }

            @Override
            public final void mousePressed(MouseEvent e)
            {
                // Selects the row under the pointer on press so that a right-click acts on that
                // row. A multi-row selection is kept so the menu can offer delete-all for it; on
                // an empty list locationToIndex gives -1.
                if (!shiftDown && !controlDown)
                {
                    if (sensorList.getSelectedIndices().length < 2)
                    {
                        sensorList.setSelectedIndex(sensorList.locationToIndex(e.getPoint()));
                    }
                }
            }
        });
        
        sensorList.addKeyListener(new KeyListener()
        {

            @Override
            public final void keyTyped(KeyEvent ke)
            {
                // Keyed on the typed character; the Delete key arrives as the character with the
                // same code as VK_DELETE.
                switch(ke.getKeyChar())
                {
                    case KeyEvent.VK_DELETE:
                        // One or no selected row maps to "delete", two or more to "deleteALL".
                        if (sensorList.getSelectedIndices().length < 2)
                        {
                            actionPerformed(new ActionEvent(this, 0, "delete"));
                        }
                        else
                        {
                            actionPerformed(new ActionEvent(this, 0, "deleteALL"));
                        }
                    default:
                        break;
                }
            }

            @Override
            public final void keyPressed(KeyEvent ke)
            {
                switch(ke.getKeyCode())
                {
                    case KeyEvent.VK_F2:
                        // Rename works on a single row, so F2 does nothing when two or more rows
                        // are selected.
                        if (sensorList.getSelectedIndices().length < 2)
                        {
                            actionPerformed(new ActionEvent(this, 0, "rename"));
                        }
                    default:
                        break;
                }
                
            }

            @Override
            public final void keyReleased(KeyEvent ke) { }
        });

        // A null property name means no property is transferred. Dragging creates a
        // SensorTransferable from the selected sensors, and only copying is offered.
        TransferHandler handler = new TransferHandler(null)
        { 
            private static final long serialVersionUID = 1L;

            @Override protected final Transferable createTransferable(JComponent component)
            {
                return new SensorTransferable(((JList<?>)component).getSelectedValues());
            }
            @Override public final int getSourceActions(JComponent component){ return COPY; }
        };
        
        sensorList.setTransferHandler(handler);
        sensorList.setDragEnabled(true);
    }

    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
        // Skips the intermediate events sent while a selection change is still in progress.
        if (event.getValueIsAdjusting()) { return; }
        
        try
        {
            Sensor sensor = null;
            // When the selection is cleared the index is -1 and model.get throws; the catch below
            // then returns without showing any details.
            if ((sensor = model.get(sensorList.getSelectedIndex())) == null) { return; }   
            
            AirSpy.showSensorDetails(sensor, true);
        }
        catch (final Exception e) { return; }
    }
    
    /**
     * Can be called from any thread. notifyAll wakes the worker if it is waiting on an empty
     * queue, and the sensor appears in the list after the worker's next hand-off to the Swing
     * thread.
     */
    public static void enqueue(Sensor sensor)
    {
        synchronized (queue)
        {
            queue.add(sensor);
            queue.notifyAll();
        }
    }
    
    public static void removeSensor(Sensor sensor)
    {
        // Removes the first model element equal to the given sensor, if there is one.
        model.removeElement(sensor);
    }
    
    public static JScrollPane getScrollPane()
    {
        return scrollPane;
    }

    public static void refreshList()
    {
        // Repainting makes the renderer read each sensor's current flash value, RSSI and
        // description again.
        sensorList.repaint();
    }
    
    /**
     * Builds a new popup each time it is opened, so the profile lists reflect SensorRegistry at
     * that moment.
     */
    public final void showContextMenu(MouseEvent event)
    {
        JPopupMenu menu = new JPopupMenu();
        
        JMenuItem deleteItem = new JMenuItem(language.getProperty("SensorScrollPane.Menu.Delete"));
        deleteItem.addActionListener(this);
        // With several rows selected the menu holds only the delete item, set to the delete-all
        // command.
        if (sensorList.getSelectedIndices().length > 1)
        {
            deleteItem.setActionCommand("deleteALL");
            menu.add(deleteItem);
        }
        else
        {
            // With a row selected the loop runs twice, first building the change-type menu and
            // then the new-sensor menu. With nothing selected it runs once and builds only the
            // new-sensor menu.
            for (boolean selected : sensorList.getSelectedIndex() >= 0 ? new boolean[] { true, false } : new boolean[] { false })     // Change profile (selected), New sensor by ID
            {
                JMenu changeMenu = new JMenu(selected ? language.getProperty("SensorScrollPane.Menu.ChangeType") : language.getProperty("SensorScrollPane.Menu.New"));
                menu.add(changeMenu);
                
                // For the change menu the profile keys come from the selected sensor's org byte;
                // for the new menu -1 is passed instead.
                Vector<String> profiles = SensorRegistry.getProfileKeys(selected ? model.get(sensorList.getSelectedIndex()).getOrgByte() : -1);
                
                JMenu profilesMenu[] = new JMenu[profiles.size()];
                
                // Sized by the total number of profiles, since cnt runs across all prefix groups
                // rather than restarting for each group.
                JMenuItem item[] = new JMenuItem[SensorRegistry.getProfiles().size()];
                int cnt = 0;
                
                for (int i = 0; i < profiles.size(); i++)
                {
                    profilesMenu[i] = new JMenu(profiles.get(i));
                    
                    changeMenu.add(profilesMenu[i]);

                    Vector<EepProfile> prof = SensorRegistry.getProfilesByPrefix(profiles.get(i));
                    
                    for (int b = 0; b < prof.size(); b++)
                    {
                        item[cnt] = new JMenuItem(prof.get(b).getProfile() + " " + prof.get(b).getDescription());
                        // The command is the prefix "change" or "new" followed by the profile
                        // name. The bottom of actionPerformed strips that prefix off again.
                        item[cnt].setActionCommand((selected ? "change" : "new") + prof.get(b).getProfile());
                        item[cnt].addActionListener(this);
                        profilesMenu[i].add(item[cnt]);
                        cnt++;
                    }
                    // Wraps the prefix submenu in a MenuScroller so long profile lists scroll
                    // inside the menu.
                    new MenuScroller(profilesMenu[i], 8, 125, 3, 1);
                }
            }
            
            menu.addSeparator();
            // The same delete item is reused here with the single-row command.
            deleteItem.setActionCommand("delete");
            menu.add(deleteItem);
            menu.addSeparator();
            
            JMenuItem renameItem = new JMenuItem(language.getProperty("SensorScrollPane.Menu.Rename"));
            renameItem.setActionCommand("rename");
            renameItem.addActionListener(this);
            menu.add(renameItem);
            menu.addSeparator();
            
            JMenuItem loadSItem = new JMenuItem(language.getProperty("SensorScrollPane.Menu.LoadSingle"));
            loadSItem.setActionCommand("loads");
            loadSItem.addActionListener(this);
            JMenuItem loadLItem = new JMenuItem(language.getProperty("SensorScrollPane.Menu.LoadList"));
            loadLItem.setActionCommand("loadl");
            loadLItem.addActionListener(this);
            menu.add(loadSItem);
            menu.add(loadLItem);
            menu.addSeparator();
            
            JMenuItem saveSItem = new JMenuItem(language.getProperty("SensorScrollPane.Menu.SaveSingle"));
            saveSItem.setActionCommand("saves");
            saveSItem.addActionListener(this);
            JMenuItem saveLItem = new JMenuItem(language.getProperty("SensorScrollPane.Menu.SaveList"));
            saveLItem.setActionCommand("savel");
            saveLItem.addActionListener(this);
            JMenuItem printSItem = new JMenuItem(language.getProperty("SensorScrollPane.Menu.PrintSingle"));
            printSItem.setActionCommand("prints");
            printSItem.addActionListener(this);
            JMenuItem printLItem = new JMenuItem(language.getProperty("SensorScrollPane.Menu.PrintList"));
            printLItem.setActionCommand("printl");
            printLItem.addActionListener(this);
            menu.add(saveSItem);
            menu.add(saveLItem);
            menu.addSeparator();
            menu.add(printSItem);
            menu.add(printLItem);
        }
        
        menu.show(sensorList, event.getX(), event.getY());
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Commands that start with "new" or "change" match no case here and are handled after the
        // switch.
        switch (event.getActionCommand())
        {
            case "delete":
                int index = sensorList.getSelectedIndex();
                // Moves the selection up one row before removing the record, which makes
                // valueChanged show the previous sensor. From row 0 this sets index -1 and clears
                // the selection.
                sensorList.setSelectedIndex(index - 1);
                SensorRegistry.removeRecord(model.get(index));
                break;
                
            case "deleteALL":
                // Selected indices come in ascending order. Subtracting i assumes that each
                // earlier removeRecord call has taken one row out of the model. For a selection of
                // {2, 5}, the second pass reads index 4, where row 5 has moved to.
                int[] selection = sensorList.getSelectedIndices();
                for (int i = 0; i < selection.length; i++)
                {
                    int ind = selection[i] - i;
                    SensorRegistry.removeRecord(model.get(ind));
                }
                break;
                
            case "rename":
                Sensor sensor = model.get(sensorList.getSelectedIndex());
                // The registry update and repaint run after setVisible returns, using whatever the
                // dialog has set on the sensor by then.
                new SensorRenameDialog(sensor).setVisible(true);
                SensorRegistry.updateSensorDescription(sensor.getID(), sensor.getProfile(), sensor.getShortDescription(), sensor.getLongDesc());
                sensorList.repaint();
                break;
                
            case "loads":
                // false imports a single sensor and true imports a list; a false return brings up
                // a fixed English error dialog.
                if (!FileOperations.importSensorData(false))
                {
                    JOptionPane.showMessageDialog(scrollPane, "Error loading sensor(s)", "Error", JOptionPane.ERROR_MESSAGE);
                }
                break;
            case "loadl":
                if (!FileOperations.importSensorData(true))
                {
                    JOptionPane.showMessageDialog(scrollPane, "Error loading sensor(s)", "Error", JOptionPane.ERROR_MESSAGE);
                }
                break;

            case "saves":
                FileOperations.exportSensor(model.get(sensorList.getSelectedIndex()));
                break;
            case "savel":
                // null is passed instead of one sensor, while "saves" passes the selected sensor.
                FileOperations.exportSensor(null);
                break;

            case "prints":
                new SensorPrinter(model.get(sensorList.getSelectedIndex()));
                break;

            case "printl":
                // Prints every record in SensorRegistry, not only the rows shown in the list.
                new SensorPrinter(SensorRegistry.getRecords());
                break;
        }
        
        if (event.getActionCommand().startsWith("new"))
        {
            // Strips the three-letter "new" prefix and opens the ID dialog for that profile.
            new SensorIdDialog(event.getActionCommand().substring(3)).setVisible(true);
        }
        else if (event.getActionCommand().startsWith("change"))
        {
            // Strips the six-letter "change" prefix and sets that profile on the selected sensor.
            // selectSensor then passes the updated sensor back to AirSpy.
            model.get(sensorList.getSelectedIndex()).setProfile(event.getActionCommand().substring(6));
            AirSpy.selectSensor(model.get(sensorList.getSelectedIndex()));
        }
    }
    
    public static String[] getSensorNames()
    {
        // The result is two longer than the list: "all" and "manual" come first and then one entry
        // per sensor, so 3 sensors give 5 names.
        int length = sensorList.getModel().getSize();
        String[] sensorNames = new String[length + 2];
        sensorNames[0] = "all";
        sensorNames[1] = "manual";
        // When the sensor list is visible the names are hex ids; otherwise they are decimal IDs.
        if (AirSpy.isSensorListVisible())
        {
            for (int i = 0; i < length; i++)
            { 
                sensorNames[i+2] = model.getElementAt(i).getHexId();
            }
        }
        else
        {
            for (int i = 0; i < length; i++)
            { 
                sensorNames[i+2] = Long.toString(model.getElementAt(i).getID());
            }
        }
        
        return sensorNames;
    }
    
    public static void clearSensors() 
    {
        // Clears only the model; sensors still waiting in the queue are added after this.
        model.removeAllElements();
    }
    
    public static void setAutoScroll(boolean enabled)
    {
        if (enabled)
        {
            // Each adjustment forces the scrollbar to its maximum, so the view stays on the newest
            // sensors at the bottom. Each enabling call adds another such listener.
            scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
            {
                @Override
                public final void adjustmentValueChanged(AdjustmentEvent e)
                {
                    e.getAdjustable().setValue(e.getAdjustable().getMaximum()); 
                }
            });
        }
        else
        {
            // Disabling removes only the listener at index 0 of the scrollbar's adjustment
            // listeners.
            scrollPane.getVerticalScrollBar().removeAdjustmentListener(scrollPane.getVerticalScrollBar().getAdjustmentListeners()[0]);
        }
    }
}
