/*
 * Checks the font tables and the text resources they load, turning the stored glyph bytes back
 * into letters to compare them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FontTest extends GameTestBase {

    // a text as the fonts hold it: reversed, shifted by the text offset of fonts 0 to 2
    static String text(byte[] glyphs) {
        // Walks the bytes from last to first and adds 32 to each, so the bytes {48, 53} come out
        // as "UP": 53 + 32 is U and 48 + 32 is P.
        StringBuilder s = new StringBuilder();
        for (int i = glyphs.length; --i >= 0;) {
            s.append((char) (glyphs[i] + 32));
        }
        return s.toString();
    }

    @Test
    public void theTablesReadCrLfLinesSplitAtSlashesLastLineFirst() {
        assertEquals(5, Font.FONT_NUM);
        assertEquals(32, Font.fontData[Font.FONT_GREEN][2]);
        assertEquals(48, Font.fontData[Font.FONT_BIG2][2]);
        assertEquals(5, Font.fontData[Font.FONT_BIG2][3]);
        assertEquals(Font.fontImage[Font.FONT_BIG1].getHeight() / 10, Font.fontData[Font.FONT_BIG1][1]);

        assertEquals("PRESS 5", text(Font.getText("press")));
        // Lookups match the id exactly, so a capitalised id finds nothing.
        assertNull(Font.getText("Press"));
        byte[][] categories = Font.getTextArray("upgrade_categories");
        String[] expected = {"MONEY", "REPAIR", "ENGINE", "TURBO", "CONTINUE"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(categories[i]));
        }
        byte[][] engines = Font.getTextArray("engine_names");
        // Two names more than MAX_ENGINE, and the last one is the stock engine.
        assertEquals(Garage.MAX_ENGINE + 2, engines.length);
        assertEquals("STOCK", text(engines[engines.length - 1]));
        assertEquals(Garage.MAX_TURBO + 2, Font.getTextArray("turbo_names").length);

        String[] ids = {"about", "help", "highscore", "exit", "score", "tips", "bonus", "pause",
                "garage_help", "engine_names", "turbo_names"};
        for (String id : ids) {
            assertNotNull(id, Font.getText(id));
        }
        for (int i = 0; i < Game.TIPS_NUM; i++) {
            assertNotNull(Font.getTextArray("tips_text_" + i));
        }
    }
}
