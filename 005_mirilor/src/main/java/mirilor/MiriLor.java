package mirilor;

import javax.swing.UIManager;

public class MiriLor {
    
    public static void main(String[] args) {
        
    }
    
    /**
     * Apply desired theme
     * @param theme The theme to use
     */
    public static void apply(String theme) {
        try {
            // If loading fails, the exception is swallowed and the current look and feel stays.
            UIManager.setLookAndFeel(theme);
        } catch (Exception e) {
            // Fail silently
        }
    }
    
    /**
     * Apply hifi theme
     */
    public static void apply() {
        apply(Theme.hifi);
    }
    
}
