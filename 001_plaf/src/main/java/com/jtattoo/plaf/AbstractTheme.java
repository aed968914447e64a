/*
 * Declares an empty base class with no members, which AcrylDefaultTheme extends.
 */
package com.jtattoo.plaf;

public class AbstractTheme { 
    
}
