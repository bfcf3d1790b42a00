/*
 * Holds the game's static file and persistence helpers: reading jar resources, a three-record
 * store, recolouring a PNG palette in place and turning a track file into a grid of cells. init
 * must run first. It writes the default records on an empty store, allocates maps and sets
 * loading, and then each progressBar call reads one track until loading reaches 0; getMap works
 * only on tracks read this way. Records are read and written as a whole array through getRecord
 * and setRecord, so saveLevel writes the other two back unchanged. loadPNG fills the shared png
 * buffer, HLS edits it and getPNGImage decodes its current bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class LoadSave {

    static final String RECORD_STORE_NAME = "motorace";
    /**
     * Records are addressed by id i + 1, which relies on the ids 1 to 3 that the first three
     * addRecord calls on an empty store produce.
     */
    static final int RECORD_NUM = 3;
    /**
     * Each entry is an int score and three two-byte chars, 10 bytes, so the third record holds 100
     * bytes.
     */
    static final int hiscoreListLength = 10;
    static final int LEVEL_NUM = 10;
    // track files: one line per road, one character per cell; the index is Game's OBJECT_ code
    static final String MAP_CELLS = ".123456-D-X";

    /**
     * Counts the track files still to read: LEVEL_NUM after init, 0 once progressBar has run
     * LEVEL_NUM times.
     */
    static int loading = 0;
    /**
     * Screens of the track last passed to getMap, four cells each.
     */
    static int scrNum;
    /**
     * Raw track files by level, filled by progressBar; a file that cannot be read leaves null.
     */
    static byte[][] maps;
    /**
     * Working copy of the PNG being recoloured; HLS changes it in place, so each call starts from
     * the colours the last one left until loadPNG reads the file again.
     */
    static byte[] png;

    public LoadSave() {
    }

    // the bytes of a resource at the suite jar's root, or null
    static byte[] getFile(String name) {
        // A missing resource gives a null stream, and reading it throws; the catch turns that into
        // null, as it does any read failure.
        try {
            InputStream is = Screen.class.getResourceAsStream("/" + name);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                bs.write(buf, 0, len);
            }
            is.close();
            return bs.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    static Image getImage(String name) {
        byte[] data = getFile(name);
        return Image.createImage(data, 0, data.length);
    }

    // opens the record store, writes the default records on the first run
    static void init() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            // Only an empty store gets defaults, so the settings, saved game and scores of earlier
            // runs survive a restart.
            if (rs.getNumRecords() == 0) {
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                DataOutputStream ds = new DataOutputStream(bs);
                for (int i = 0; i < hiscoreListLength; i++) {
                    // Default scores rise with the index, 1000 at entry 0 up to 10000 at entry 9.
                    ds.writeInt((i + 1) * 1000);
                    ds.writeChars("AAA");
                }
                // sound on, tips and garage help to show; no saved game; the hiscore table
                byte[][] RS = {{1, 3}, {0}, bs.toByteArray()};
                // Added in the order settings, saved game, hiscores, so they get ids 1, 2 and 3.
                for (int i = 0; i < RECORD_NUM; i++) {
                    rs.addRecord(RS[i], 0, RS[i].length);
                }
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
        // Runs even when the store fails, since the catch is empty and tracks come from the jar,
        // not the store.
        maps = new byte[LEVEL_NUM][];
        loading = LEVEL_NUM;
    }

    // one loading step a frame: reads one track file and draws the bar
    static void progressBar(Graphics g) {
        // The index LEVEL_NUM - loading runs 0 to 9 as loading falls from 10 to 1, so 0.map is
        // read first; each call needs loading above 0.
        maps[LEVEL_NUM - loading] = getFile((LEVEL_NUM - loading) + ".map");
        loading--;

        g.setClip(0, 0, 130, 130);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(14, 60, 101, 9);
        // Width grows with the files read: after the first call loading is 9, giving 1 * 98 / 10 =
        // 9 pixels, and after the tenth 98, inside the frame drawn at x 14.
        g.fillRect(16, 62, (LEVEL_NUM - loading) * 98 / LEVEL_NUM, 6);
    }

    // closes the store on every path; rs is null when opening failed
    static void close(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads all three records into entries 0 to 2; if opening or a read fails, the entries not yet
     * read stay null. Callers change the returned arrays and pass them back to setRecord.
     */
    static byte[][] getRecord() {
        byte[][] RS = new byte[RECORD_NUM][];
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            for (int i = 0; i < RECORD_NUM; i++) {
                RS[i] = rs.getRecord(i + 1);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
        return RS;
    }

    /**
     * Overwrites all three records with RS, so a caller changing one record first reads the others
     * with getRecord; every entry must be non-null. Failures are swallowed.
     */
    static void setRecord(byte[][] RS) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            for (int i = 0; i < RECORD_NUM; i++) {
                rs.setRecord(i + 1, RS[i], 0, RS[i].length);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    // the saved game: a flag, then the next track and what the player has
    static void saveLevel() {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            // The leading true is the saved-game flag read at byte 0 of the record; the default
            // record {0} means there is no saved game.
            ds.writeBoolean(true);
            ds.writeInt(Game.level);
            ds.writeInt(Game.money);
            ds.writeInt(Game.score);
            ds.writeInt(Game.damage);
            ds.writeInt(Game.motor);
            ds.writeInt(Game.turbo);
            byte[][] RS = getRecord();
            RS[1] = bs.toByteArray();
            setRecord(RS);
        } catch (Exception e) {
        }
    }

    static void loadLevel() {
        try {
            // Fields are read in the order saveLevel wrote them. On the one-byte default record
            // the boolean read succeeds and the first readInt throws, leaving every Game field as
            // it was.
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(getRecord()[1]));
            ds.readBoolean();
            Game.level = ds.readInt();
            Game.money = ds.readInt();
            Game.score = ds.readInt();
            Game.damage = ds.readInt();
            Game.motor = ds.readInt();
            Game.turbo = ds.readInt();
        } catch (Exception e) {
        }
    }

    //=================== recoloured PNG
    static void loadPNG(String name) {
        // Replaces the working buffer, which undoes earlier HLS calls.
        png = getFile(name);
    }

    static Image getPNGImage() {
        // Decodes png as it is now, so call it after HLS to get the new colours.
        return Image.createImage(png, 0, png.length);
    }

    // shifts every colour of the palette by hue degrees, lightness and saturation (0..255)
    static void HLS(int hue, int lightness, int saturation) {
        // Skips the 8-byte PNG signature; each chunk is a 4-byte big-endian data length, a 4-byte
        // type, the data and a 4-byte CRC.
        int pos = 8;
        while (pos < png.length) {
            int len = ((png[pos] & 0xff) << 24) | ((png[pos + 1] & 0xff) << 16) | ((png[pos + 2] & 0xff) << 8) | (png[pos + 3] & 0xff);
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                // Each palette entry is three bytes, red, green and blue, turned into hue in
                // degrees and lightness and saturation on a 0 to 255 scale.
                for (int i = pos + 8; i < pos + 8 + len; i += 3) {
                    int r = png[i] & 0xff, g = png[i + 1] & 0xff, b = png[i + 2] & 0xff;
                    int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                    int d = max - min, h = 0, l = (max + min) >> 1, s = 0;
                    // Grey entries (d 0) keep hue and saturation 0, so only their lightness
                    // changes.
                    if (d > 0) {
                        s = l < 128 ? d * 255 / (max + min) : d * 255 / (510 - max - min);
                        if (r == max) {
                            h = 60 * (g - b) / d;
                        } else if (g == max) {
                            h = 120 + 60 * (b - r) / d;
                        } else {
                            h = 240 + 60 * (r - g) / d;
                        }
                    }
                    // Hue is not wrapped here; hueToRGB brings any sum back into 0 to 359.
                    h += hue;
                    l = Math.min(255, Math.max(0, l + lightness));
                    s = Math.min(255, Math.max(0, s + saturation));
                    // Back to RGB through the levels q and p. For red (255, 0, 0) with hue 120: l
                    // 127, s 255, h 120, q 127 * 510 / 255 = 254, p 0; the red channel at h 240
                    // gives 0, green at 120 gives 254, blue at 0 gives 0, so red becomes green.
                    int q = l < 128 ? l * (255 + s) / 255 : l + s - l * s / 255;
                    int p = 2 * l - q;
                    png[i] = (byte) hueToRGB(p, q, h + 120);
                    png[i + 1] = (byte) hueToRGB(p, q, h);
                    png[i + 2] = (byte) hueToRGB(p, q, h - 120);
                }
                // CRC-32 of the chunk's type and data
                int crc = -1;
                // The palette changed, so the chunk's CRC-32 is recomputed bit by bit over its
                // type and data with the reflected polynomial, without a table.
                for (int i = pos + 4; i < pos + 8 + len; i++) {
                    crc ^= png[i] & 0xff;
                    for (int k = 8; --k >= 0;) {
                        crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
                    }
                }
                crc = ~crc;
                // Written big-endian: the low byte goes last, at offset 3.
                for (int i = 4; --i >= 0;) {
                    png[pos + 8 + len + i] = (byte) crc;
                    crc >>>= 8;
                }
                // Only the first PLTE chunk is changed; a PNG without one is left as it was.
                return;
            }
            // Next chunk: the data plus 12 bytes of length, type and CRC.
            pos += len + 12;
        }
    }

    /**
     * Maps a hue in degrees to one channel between p and q: rising from p over 0 to 60, at q up to
     * 180, falling back to p by 240, at p after that.
     */
    static int hueToRGB(int p, int q, int h) {
        // Brings any hue, negative ones too, into 0 to 359, so -120 becomes 240.
        h = (h % 360 + 360) % 360;
        if (h < 60) {
            return p + (q - p) * h / 60;
        }
        if (h < 180) {
            return q;
        }
        if (h < 240) {
            return p + (q - p) * (240 - h) / 60;
        }
        return p;
    }

    //=================== tracks
    // the track as field[cell][road]; sets scrNum and Game.maxCells, the finish
    static byte[][] getMap(int level) {
        byte[] map = maps[level];
        int len = 0;
        // The first line ends at its CR, so its length is the number of cells in a line.
        while (map[len] != 13) {
            len++;
        }
        // Rounded down to whole screens of four cells: a 105-character line gives scrNum 26 and
        // maxCells 104, and the last character is ignored.
        scrNum = len >> 2;
        Game.maxCells = scrNum << 2;
        // The two rows past maxCells stay 0, the first index of MAP_CELLS, beyond the finish.
        byte[][] field = new byte[Game.maxCells + 2][4];
        for (int road = 4; --road >= 0;) {
            for (int cell = Game.maxCells; --cell >= 0;) {
                // Lines end in CR LF, so road r starts at r * (len + 2); a character not in
                // MAP_CELLS gives -1.
                field[cell][road] = (byte) MAP_CELLS.indexOf(map[road * (len + 2) + cell]);
            }
        }
        return field;
    }
}
