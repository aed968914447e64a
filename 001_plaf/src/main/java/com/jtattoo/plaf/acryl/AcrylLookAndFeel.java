package com.jtattoo.plaf.acryl;

/**
 * Extends only Object, so it is not a Swing LookAndFeel; it offers just static setTheme.
 */
public class AcrylLookAndFeel {

    
    // No-op: the given theme is not applied
    public static void setTheme(final AcrylDefaultTheme theme){
    }

       
    
}
