/*
 * Declares an empty class whose only member is the implicit default constructor.
 */
package com.jtattoo.plaf.texture;

public class TextureLookAndFeel {

    
       
    
}
