/*
 * Subclasses AbstractTheme without adding members; AcrylLookAndFeel.setTheme takes it as its
 * parameter type.
 */
package com.jtattoo.plaf.acryl;

import com.jtattoo.plaf.AbstractTheme;

public class AcrylDefaultTheme extends AbstractTheme { 
    
}
