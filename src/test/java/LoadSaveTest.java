/*
 * Checks LoadSave against a fresh in-memory store and the jar's files, in name order: the default
 * records and a saved game that round-trips, the palette recolouring of player.png, and the rules
 * every track file keeps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadSaveTest extends GameTestBase {

    @Test
    public void s1_aNewStoreHasTheDefaultsAndTheSavedGameRoundTrips() throws IOException {
        byte[][] RS = LoadSave.getRecord();
        // Default settings, and no saved game.
        assertArrayEquals(new byte[] {1, 3}, RS[0]);
        assertEquals(0, RS[1][0]);
        DataInputStream ds = new DataInputStream(new ByteArrayInputStream(RS[2]));
        // Each hiscore entry is an int then three letters read as chars; the scores rise strictly,
        // and nothing is left after ten entries.
        int last = -1;
        for (int i = 0; i < LoadSave.hiscoreListLength; i++) {
            int score = ds.readInt();
            assertTrue(score > last);
            last = score;
            for (int k = 0; k < 3; k++) {
                assertTrue(Character.isLetter(ds.readChar()));
            }
        }
        assertEquals(0, ds.available());

        serially(() -> {
            Game.level = 3;
            Game.money = 1234;
            Game.score = 5678;
            Game.damage = 5;
            Game.motor = 2;
            Game.turbo = 1;
            LoadSave.saveLevel();
            // Zeroed after saving, so only loadLevel can bring the values back.
            Game.level = Game.money = Game.score = Game.damage = Game.motor = Game.turbo = 0;
        });
        assertNotEquals(0, LoadSave.getRecord()[1][0]);
        serially(LoadSave::loadLevel);
        assertArrayEquals(new int[] {3, 1234, 5678, 5, 2, 1},
                new int[] {Game.level, Game.money, Game.score, Game.damage, Game.motor, Game.turbo});
    }

    @Test
    public void s2_hlsTurnsThePaletteAndKeepsTheChunksValid() {
        LoadSave.loadPNG("player.png");
        // A copy taken before HLS, to check that every chunk but the palette is unchanged byte for
        // byte.
        byte[] before = LoadSave.png.clone();
        LoadSave.HLS(120, 0, 0);
        byte[] png = LoadSave.png;
        assertEquals(before.length, png.length);
        int pos = 8, palettes = 0;
        while (pos < png.length) {
            int len = ByteBuffer.wrap(png, pos, 4).getInt();
            CRC32 crc = new CRC32();
            // java.util.zip.CRC32 over each chunk's type and data must equal the stored CRC, so
            // the CRC that HLS writes matches the standard one.
            crc.update(png, pos + 4, len + 4);
            assertEquals((int) crc.getValue(), ByteBuffer.wrap(png, pos + 8 + len, 4).getInt());
            if (new String(png, pos + 4, 4).equals("PLTE")) {
                palettes++;
            } else {
                for (int i = pos; i < pos + len + 12; i++) {
                    assertEquals(before[i], png[i]);
                }
            }
            pos += len + 12;
        }
        // Exactly one palette chunk.
        assertEquals(1, palettes);
        // red turned by 120 degrees is green
        Image image = LoadSave.getPNGImage();
        int[] rgb = new int[1];
        // Pixel (0, 0) of the recoloured player image.
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        int r = (rgb[0] >> 16) & 0xff, g = (rgb[0] >> 8) & 0xff, b = rgb[0] & 0xff;
        assertTrue(g > 200 && r < 40 && b < 40);
    }

    @Test
    public void s3_tracksSetTheFinishCanBeFinishedAndGetHarder() {
        int lastCells = 0, lastJunk = -1, lastDirt = -1;
        for (int level = 0; level < LoadSave.LEVEL_NUM; level++) {
            byte[][] field = LoadSave.getMap(level);
            // maxCells is whole screens of four cells.
            assertEquals(LoadSave.scrNum * 4, Game.maxCells);
            assertTrue(field.length >= Game.maxCells + 2);
            assertTrue(Game.maxCells > lastCells);
            int junk = 0, dirt = 0;
            for (int cell = 0; cell < field.length; cell++) {
                int junkRoads = 0;
                for (int road = 0; road < 4; road++) {
                    int object = field[cell][road];
                    if (cell >= Game.maxCells) {
                        assertEquals(Game.OBJECT_NULL, object);
                    }
                    junkRoads += object == Game.OBJECT_JUNK ? 1 : 0;
                    dirt += object == Game.OBJECT_DIRT ? 1 : 0;
                    // A rising hill cell is followed on the same road by its falling cell, three
                    // codes higher, and a falling cell is preceded by its rising one.
                    if (object >= Game.OBJECT_SU && object <= Game.OBJECT_BU) {
                        assertEquals(object + 3, field[cell + 1][road]);
                        // the longest jump (big hill, full engine and turbo) ends 25 cells on; one that
                        // crosses the finish never ends
                        assertTrue(cell + 26 <= Game.maxCells);
                    }
                    if (object >= Game.OBJECT_SD && object <= Game.OBJECT_BD) {
                        assertEquals(object - 3, field[cell - 1][road]);
                    }
                }
                // At least one road is free of junk in every cell.
                assertTrue(junkRoads < 4);
                junk += junkRoads;
            }
            // Each track has more junk and more dirt than the one before.
            assertTrue(junk > lastJunk && dirt > lastDirt);
            lastCells = Game.maxCells;
            lastJunk = junk;
            lastDirt = dirt;
        }
        LoadSave.getMap(0);
        // Track one reaches more than four cells past the position of the last tip.
        assertTrue(Game.maxCells > Game.TIPS_PERIOD[Game.TIPS_NUM - 1] + 4);
    }
}
