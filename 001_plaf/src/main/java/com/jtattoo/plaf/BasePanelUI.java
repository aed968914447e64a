package com.jtattoo.plaf;

import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Extends Swing's BasicPanelUI without overriding anything, so it behaves exactly like
 * BasicPanelUI.
 */
public class BasePanelUI extends BasicPanelUI {
    
}
