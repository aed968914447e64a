/*
 * Declares an empty class with no fields or methods beyond the default constructor.
 */
package com.jtattoo.plaf.hifi;

public class HiFiLookAndFeel {

    
       
    
}
