/*
 * Manages one shared Swing list of gateways, handling its renderer, mouse, keys and drag, a
 * context menu, and XML save, load, copy and paste through the Simple XML Persister. All list
 * state is static, so every instance and every static helper act on the same list. The constructor
 * wires the listeners and creates the scroll pane returned by getScrollPane. Selecting a row
 * passes the gateway to AirConfig.showDevice, and adding or removing rows updates AirConfig's
 * gateway count. A global key dispatcher records shift and ctrl so that clicks made with either
 * held are left to the list's own multi-selection.
 */
package com.lorvetro.gui;

import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.GatewayConfigDialog;
import com.lorvetro.util.LocalObjectTransferable;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

public final class GatewayListPanel implements DropTargetListener, ActionListener, ListSelectionListener {

	/**
	 * Every element is cast to GatewayConfig elsewhere, so only gateways may be added.
	 */
	private static DefaultListModel<Object> listModel = new DefaultListModel<Object>();
	private static JList<Object> list = new JList<Object>(listModel);
	/**
	 * Set only by the constructor, so getScrollPane returns null until an instance exists.
	 */
	private static JScrollPane scrollPane;
	private static SmartDeviceCellRenderer renderer = new SmartDeviceCellRenderer();

	/**
	 * Written by the static key dispatcher on every key event, so they reflect the last key event
	 * seen anywhere.
	 */
	private static boolean shiftDown = false;
	private static boolean ctrlDown = false;

	// configuration copied with F3, pasted with F4
	private static GatewayConfig copiedGateway = null;

	// file form of a gateway list
	@Root(name="Gateways")
	private static final class GatewayList {
		/**
		 * inline writes each gateway directly under Gateways with no wrapper element;
		 * required=false lets a file without gateways load as an empty list.
		 */
		@ElementList(inline=true, required=false)
		private Vector<GatewayConfig> gateways = new Vector<GatewayConfig>();
	}

	public GatewayListPanel() {
		scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(list);
		list.setCellRenderer(renderer);
		list.addListSelectionListener(this);
		list.setDragEnabled(true);

		// drop() rejects everything, so the list acts only as a drag source.
		DropTarget dropTarget = new DropTarget(list, this);
		list.setDropTarget(dropTarget);

		list.addMouseListener(new MouseAdapter() {

			@Override
			public final void mouseReleased(MouseEvent evt) {
				lastMouseEvent = evt;
				// Opens the menu on the platform popup trigger or any button above 2, and only
				// when neither shift nor ctrl is held.
				if ((!shiftDown) && (!ctrlDown) && (evt.isPopupTrigger() || (evt.getButton() > 2))) {
					showPopupMenu(evt);
				}
			}

			@Override
			public final void mousePressed(MouseEvent evt) {
				lastMouseEvent = evt;
				GatewayConfig sd;

				if ((!shiftDown) && (!ctrlDown)) {
					// A click moves the selection to the row under the pointer, but an existing
					// multi-row selection is kept so the popup can act on all of it.
					if (list.getSelectedIndices().length < 2) {
						list.setSelectedIndex(list.locationToIndex(evt.getPoint()));
					}

					// A button below 2 (left, or none) on a gateway not yet configured opens its
					// GatewayConfigDialog at once.
					if ((lastMouseEvent.getButton() < 2) && (list.getSelectedIndex() >= 0)) {
						Object temp = listModel.get(list.getSelectedIndex());

						if (temp instanceof GatewayConfig) {
							sd = (GatewayConfig) listModel.get(list.getSelectedIndex());

							if (sd.isConfigured() == false) {
								GatewayConfigDialog dialog = new GatewayConfigDialog(sd);
								dialog.setVisible(true);
							}
						}
					}
				}
			}
		});

		list.addKeyListener(new KeyListener() {

			@Override
			public final void keyTyped(KeyEvent ke) {

				// Delete arrives as a typed character. Fewer than two selected rows use delete;
				// several rows use deleteALL.
				switch (ke.getKeyChar()) {
				case KeyEvent.VK_DELETE:
					if (list.getSelectedIndices().length < 2) {
						// The source is the anonymous listener; actionPerformed reads only the
						// command string.
						actionPerformed(new ActionEvent(this, 0, "delete"));
					} else {
						actionPerformed(new ActionEvent(this, 0, "deleteALL"));
					}
					break;
				}

			}

			@Override
			public final void keyReleased(KeyEvent ke) {
			}

			@Override
			public final void keyPressed(KeyEvent ke) {
				// F3 and F4 work only while at most one row is selected.
				if (list.getSelectedIndices().length < 2) {
					switch (ke.getKeyCode()) {
					case KeyEvent.VK_F3:
						actionPerformed(new ActionEvent(this, 0, "copy"));
						break;
					case KeyEvent.VK_F4:
						actionPerformed(new ActionEvent(this, 0, "paste"));
						break;
					}
				}
			}
		});

		TransferHandler sourceHandler = new TransferHandler(null) {
			private static final long serialVersionUID = 1L;

			@Override
			protected final Transferable createTransferable(JComponent c) {
				// Drags export the selected gateway objects themselves, and only as a copy.
				return new LocalObjectTransferable(((JList<?>) c).getSelectedValues());
			}

			@Override
			public final int getSourceActions(JComponent c) {
				return TransferHandler.COPY;
			}
		};

		list.setTransferHandler(sourceHandler);
		list.setDragEnabled(true);
	}

	@Override
	public final void valueChanged(ListSelectionEvent arg0) {

		// Acts only on the final event of a selection gesture, so showDevice runs once per change.
		if (arg0.getValueIsAdjusting()) {
			return;
		}

		// An empty list or no selection (index -1) clears the device view.
		if (listModel.getSize() != 0) {
			if (list.getSelectedIndex() >= 0) {
				AirConfig.showDevice((GatewayConfig) listModel.get(list.getSelectedIndex()));
			} else {
				AirConfig.showDevice(null);
			}
		} else {
			AirConfig.showDevice(null);
		}
	}

	public static void clearAll() {
		listModel.removeAllElements();
		AirConfig.setGatewayCount(0);
	}

	public static void addSensor(GatewayConfig argSensor) {
		listModel.addElement(argSensor);
		AirConfig.setGatewayCount(listModel.getSize());
	}

	public static JScrollPane getScrollPane() {
		return scrollPane;
	}

	private static MouseEvent lastMouseEvent = null;

	public final void showPopupMenu(MouseEvent evt) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem delete = new JMenuItem("Delete <DEL>");
		delete.addActionListener(this);



		// Several selected rows get only save-selected and delete-all, and one row gets the full
		// menu. With nothing selected, no menu is shown.
		if (list.getSelectedIndices().length > 1) {
			JMenuItem saveSome = new JMenuItem("Save selected");
			saveSome.setActionCommand("savesome");
			saveSome.addActionListener(this);

			menu.add(saveSome);
			menu.addSeparator();

			delete.setActionCommand("deleteALL");
			menu.add(delete);

		} else {
			if (list.getSelectedIndex() >= 0) {

				delete.setActionCommand("delete");

				JMenuItem loadConf = new JMenuItem("Load configuration");
				loadConf.setActionCommand("loadcfg");
				loadConf.addActionListener(this);

				JMenuItem saveConf = new JMenuItem("Save configuration");
				saveConf.setActionCommand("savecfg");
				saveConf.addActionListener(this);

				JMenuItem loadList = new JMenuItem("Load gateway list");
				loadList.setActionCommand("loadlst");
				loadList.addActionListener(this);

				JMenuItem saveList = new JMenuItem("Save gateway list");
				saveList.setActionCommand("savelst");
				saveList.addActionListener(this);

				JMenuItem copyConf = new JMenuItem("Copy <F3>");
				copyConf.setActionCommand("copy");
				copyConf.addActionListener(this);

				JMenuItem pasteConf = new JMenuItem("Paste <F4>");
				pasteConf.setActionCommand("paste");
				pasteConf.addActionListener(this);

				menu.add(delete);
				menu.addSeparator();
				menu.add(loadConf);
				menu.add(saveConf);
				menu.addSeparator();
				menu.add(loadList);
				menu.add(saveList);
				menu.addSeparator();
				menu.add(copyConf);
				menu.add(pasteConf);
				menu.addSeparator();

			} else {
				return;
			}
		}
		menu.show(list, evt.getX(), evt.getY());
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {

		// The device view is cleared before any command, whichever one it is.
		AirConfig.clearDeviceView();

		// Resolved once up front; savecfg, loadcfg, copy and paste all act on this lead row.
		GatewayConfig selected = (list.getSelectedIndex() >= 0) ? (GatewayConfig) listModel.get(list.getSelectedIndex()) : null;
		GatewayList gatewayList = new GatewayList();
		try {
			switch (arg0.getActionCommand()) {
			case "delete":
				deleteSelected();
				break;
			case "deleteALL":
				// Each selected gateway leaves both DeviceManager and the model, and the count is
				// updated once at the end.
				for (Object gateway : list.getSelectedValuesList()) {
					DeviceManager.removeGatewayDevice((GatewayConfig) gateway);
					listModel.removeElement(gateway);
				}
				AirConfig.setGatewayCount(listModel.getSize());
				break;
			case "savecfg":
				File file = chooseFile(true);
				if (file != null) {
					new Persister().write(selected, file);
				}
				break;
			case "loadcfg":
				file = chooseFile(false);
				if (file != null) {
					// Applies the file to the selected gateway instead of adding a new one.
					copyConfig(new Persister().read(GatewayConfig.class, file), selected);
				}
				break;
			case "savesome":
			case "savelst":
				// savesome takes the selected rows and savelst takes every row in list order; both
				// are wrapped in GatewayList so a single file holds them.
				for (Object gateway : arg0.getActionCommand().equals("savesome") ? list.getSelectedValuesList() : Collections.list(listModel.elements())) {
					gatewayList.gateways.add((GatewayConfig) gateway);
				}
				file = chooseFile(true);
				if (file != null) {
					new Persister().write(gatewayList, file);
				}
				break;
			case "loadlst":
				file = chooseFile(false);
				if (file != null) {
					for (GatewayConfig gateway : new Persister().read(GatewayList.class, file).gateways) {
						// Loaded gateways go through DeviceManager.addGateway, not straight into
						// the model.
						DeviceManager.addGateway(gateway);
					}
				}
				break;
			case "copy":
				// Stores a reference, not a copy, so later edits to that gateway change what a
				// paste applies.
				copiedGateway = selected;
				break;
			case "paste":
				// Does nothing when nothing is copied or selected, or when pasting onto the copied
				// gateway itself.
				if (copiedGateway != null && selected != null && copiedGateway != selected) {
					copyConfig(copiedGateway, selected);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static File chooseFile(boolean save) {
		JFileChooser fc = new JFileChooser(BitOps.getLastDirectory());
		fc.setFileFilter(new FileNameExtensionFilter("XML File", "xml"));
		int returnVal = save ? fc.showSaveDialog(AirConfig.getFrame()) : fc.showOpenDialog(AirConfig.getFrame());
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// Remembers the chosen folder so the next chooser opens there.
		BitOps.setLastDirectory(fc.getSelectedFile().getParentFile());
		return fc.getSelectedFile();
	}

	// the settings of one gateway into another, which keeps its serial, firmware version and MAC address
	private static void copyConfig(GatewayConfig from, GatewayConfig to) throws Exception {
		// The source is written to XML. The first Serial, ControllerVersion and MAC_Address
		// elements are replaced with the target's values, and the edited text is read back into
		// the target object.
		StringWriter xml = new StringWriter();
		new Persister().write(from, xml);
		String text = xml.toString().replaceFirst("<Serial>.*?</Serial>", "<Serial>" + to.getSerial() + "</Serial>")
				.replaceFirst("<ControllerVersion>.*?</ControllerVersion>", "<ControllerVersion>" + to.getVersionString() + "</ControllerVersion>")
				.replaceFirst("<MAC_Address>.*?</MAC_Address>", "<MAC_Address>" + to.getMacAddress() + "</MAC_Address>");
		to.clearSensors();
		new Persister().read(to, text);
		to.markDirty();
		AirConfig.refreshDeviceView();
	}

	public static void repaintList() {
		list.repaint();
	}

	public static void deleteSelected() {
		// The gateway is fetched before the row is removed, since the index no longer points at it
		// afterwards.
		int indexToDelete = list.getSelectedIndex();
		DeviceManager.removeGatewayDevice((GatewayConfig) listModel.get(indexToDelete));
		listModel.remove(indexToDelete);
		AirConfig.setGatewayCount(listModel.getSize());
	}

	/**
	 * Removes only the first row with a matching serial and, unlike deleteSelected, leaves
	 * DeviceManager untouched.
	 */
	public static void removeGateway(String serial) {
		for (int i = 0; i < listModel.getSize(); i++) {
			if (((GatewayConfig) listModel.get(i)).getSerial().equals(serial)) {
				listModel.remove(i);
				AirConfig.setGatewayCount(listModel.getSize());
				return;
			}
		}
	}

	@Override
	public final void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public final void dragOver(DropTargetDragEvent dtde) {
	}

	@Override
	public final void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public final void dragExit(DropTargetEvent dte) {
	}

	@Override
	public final void drop(DropTargetDropEvent arg0) {
		arg0.rejectDrop();
	}

	static {
		// track modifier keys globally so list clicks can ignore shift/ctrl selections
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			@Override
			public final boolean dispatchKeyEvent(KeyEvent e) {
				// Returning false lets the key event continue to its normal target.
				shiftDown = e.isShiftDown();
				ctrlDown = e.isControlDown();
				return false;
			}
		});
	}
}
