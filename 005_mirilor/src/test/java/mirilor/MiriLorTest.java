package mirilor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class MiriLorTest {

    @Test
    void appliesThemeByNameAndKeepsCurrentOnUnknownName() {
        MiriLor.apply(Theme.acryl);
        assertEquals(Theme.acryl, UIManager.getLookAndFeel().getClass().getName());

        // An unknown class name leaves acryl active instead of throwing.
        MiriLor.apply("com.jtattoo.plaf.none.NoLookAndFeel");
        assertEquals(Theme.acryl, UIManager.getLookAndFeel().getClass().getName());

        // Without an argument, hifi is the default.
        MiriLor.apply();
        assertEquals(Theme.hifi, UIManager.getLookAndFeel().getClass().getName());
    }
}
