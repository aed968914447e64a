/*
 * Holds the fully qualified class names of JTattoo look-and-feel classes as static strings;
 * MiriLor.apply passes one to UIManager.setLookAndFeel, which loads the class by that name, so a
 * misspelled value fails silently there.
 */
package mirilor;

public class Theme {
    
    public static String acryl = "com.jtattoo.plaf.acryl.AcrylLookAndFeel";
    public static String aero = "com.jtattoo.plaf.aero.AeroLookAndFeel";
    public static String aluminium = "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel";
    /**
     * The no-argument MiriLor.apply uses this as its default theme.
     */
    public static String hifi = "com.jtattoo.plaf.hifi.HiFiLookAndFeel";
    public static String mcwin = "com.jtattoo.plaf.mcwin.McWinLookAndFeel";
    public static String noire = "com.jtattoo.plaf.noire.NoireLookAndFeel";
    public static String smart = "com.jtattoo.plaf.smart.SmartLookAndFeel";
    
    public static String bernstein = "com.jtattoo.plaf.bernstein.BernsteinLookAndFeel";
    public static String fast = "com.jtattoo.plaf.fast.FastLookAndFeel";
    public static String graphite = "com.jtattoo.plaf.graphite.GraphiteLookAndFeel";
    public static String luna = "com.jtattoo.plaf.luna.LunaLookAndFeel";
    public static String mint = "com.jtattoo.plaf.mint.MintLookAndFeel";
    
}
