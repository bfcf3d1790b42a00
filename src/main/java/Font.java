/*
 * Loads bitmap fonts and a keyed text table at startup, and draws strings by sliding a vertical
 * strip of glyphs behind a clip one glyph high. init parses the font info file into fontData and
 * loads one f<n>.png per font, then calls loadText, which splits the text file into ID and data
 * byte arrays. getText and getTextArray turn stored text into reversed glyph indices, using the
 * offset of whichever font is selected when they run. The byte-array draw methods walk those
 * arrays from the end, so glyphs come out in reading order. setFont caches the chosen font's image
 * and metrics in the current* fields that every draw call reads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Font {
    // font's names are unified separately for convenience
    // or in game, they are numbers to be quickly identified.
    static final int FONT_DEFAULT = 0;
    static final int FONT_YELLOW = 1;
    static final int FONT_GREEN = 2;
    static final int FONT_BIG1 = 3;
    static final int FONT_BIG2 = 4;
    static final int VERTICAL_LINE_SPACE = 2;

    //=================== text
    static final String TEXT_FILE_NAME = "a.txt";
    static final String FONT_INFO_FILE_NAME = "a.f";
    //=================== font
    static int FONT_NUM = 0;
    static int TEXT_LINE_NUM = 0;
    static final int TEXT_NEXT_LINE = '/';
    static byte TEXT_ID[][];
    static byte TEXT_DATA[][];
    static Image fontImage[];
    /**
     * Per font: [0] glyph advance width, [1] glyph height, [2] character code subtracted to get a
     * glyph index, [3] number of glyphs stacked in the image.
     */
    static int fontData[][];

    //=================== current font & text
    static int currentFontID = -1;
    static Image currentFontImage;
    static int currentFontWidth, currentFontHeight, currentFontRealHeight;
    static int currentTextOffset;

    //===================
    public Font() {
    }

    // should be called at loading software.
    // - reading font data
    // - reading text data
    static void init() {
	// read font info
	byte temp[] = LoadSave.getFile(FONT_INFO_FILE_NAME);
	// Counting and parsing both leave out the last two bytes of the file; temp_space marks where
	// parsing stops.
	int len = temp.length - 2, temp_space = temp.length - 2;
	int beginIndex = 0, index = 0;

	// Each CR found adds a font, and index 0 adds one for the first line; e.g. "1,2\r\n3,4\r\n"
	// has its CRs at 3 and 8, the scan covers 7..0, and the count is 2.
	while (--len >= 0) {
	    if (temp[len] == 13 || len == 0) // cr
		FONT_NUM++;
	}

	fontImage = new Image[FONT_NUM];
	fontData = new int[FONT_NUM][4];

	len = 0;

	// each line holds "text offset,glyph count"
	while (true) {
	    // len starts one past beginIndex and runs to the comma that ends the text offset field.
	    if (temp[++len] != ',')
		continue;
	    fontData[index][2] = Integer.parseInt(new String(temp,
		    beginIndex, len - beginIndex));
	    beginIndex = ++len;
	    // The glyph count field runs to the next CR or to temp_space, whichever comes first.
	    while (++len <= temp_space && temp[len] != 13)
		;
	    fontData[index++][3] = Integer.parseInt(new String(
		    temp, beginIndex, len - beginIndex));
	    // skip cr and the following byte
	    beginIndex = ++len + 1;
	    // Parsing stops once a field has reached the end of the parsed region.
	    if (len >= temp_space)
		break;
	}

	temp_space = FONT_NUM;
	while (--temp_space >= 0) {
	    fontImage[temp_space] = LoadSave.getImage(new StringBuffer().append(
		    "f").append(temp_space).append(".png").toString());
	    // narrow glyph images get one extra pixel of spacing
	    fontData[temp_space][0] = fontImage[temp_space].getWidth() < 6 ? fontImage[temp_space]
		    .getWidth() + 1
		    : fontImage[temp_space].getWidth();
	    // Glyphs sit one above another, so strip height divided by glyph count is one glyph's
	    // height; e.g. a 120-pixel strip with 10 glyphs gives 12.
	    fontData[temp_space][1] = fontImage[temp_space].getHeight()
		    / fontData[temp_space][3];
	}
	// Selecting the default font here sets currentTextOffset before any getText call can use it.
	setFont(FONT_DEFAULT);
	loadText();
    }

    //================ loading text =====================
    static void loadText() {
	System.gc();
	int textLength = 0, lineLength = 0, ch = 0, maxLength = 0;
	// read file data
	byte temp[] = LoadSave.getFile(TEXT_FILE_NAME);

	// Uses the same line count as init, and also tracks the longest line, so the single scratch
	// buffer mid fits any ID or data run.
	int i = temp.length - 2;
	while (--i >= 0) {
	    if (temp[i] == 13 || i == 0) {
		TEXT_LINE_NUM++;
		if (maxLength < textLength)
		    maxLength = textLength;
		textLength = 0; // back to count
	    } else {
		textLength++;
	    }
	}

	byte mid[] = new byte[maxLength + 1];
	TEXT_ID = new byte[TEXT_LINE_NUM][];
	TEXT_DATA = new byte[TEXT_LINE_NUM][];
	// must start from 0
	i = 0;
	// stop at last char
	int last = temp.length - 1;

	for (int line = 0; i <= last;) {
	    lineLength = 0;
	    // The ID runs up to the first space or CR.
	    while (i <= last && (ch = temp[i++]) != ' ' && ch != 13)
		mid[lineLength++] = (byte) ch;

	    // If the file ends while an ID is being read, loading stops without storing that partial
	    // line.
	    if (i > last) {
		mid = null;
		temp = null;
		return; // end of proc.
	    }
	    TEXT_ID[line] = new byte[lineLength];
	    System.arraycopy(mid, 0, TEXT_ID[line], 0, lineLength);
	    lineLength = 0;
	    // string is just identifier
	    if (ch == 13) {
		i++; // skip cr
		// An ID with no text after it gets a single space as its data.
		TEXT_DATA[line] = new byte[1];
		TEXT_DATA[line][0] = ' ';
	    } else {
		// ch == ' '
		while (i <= last && (ch = temp[i++]) != 13)
		    mid[lineLength++] = (byte) ch;
		// skip cr
		i++;
		TEXT_DATA[line] = new byte[lineLength];
		System
			.arraycopy(mid, 0, TEXT_DATA[line], 0, lineLength);
	    }
	    line++;
	}
    }
    
    // returns the text for ID, reversed and shifted by the current text offset
    static byte[] getText(String ID) {
        try {
            // IDs are compared as bytes in the platform default encoding and searched from the
            // last line back, so with duplicate IDs the later line wins.
            byte[] temp = ID.getBytes();
            int len = temp.length;
            
            int pos = TEXT_LINE_NUM;
            while(--pos >= 0) {
                
                int i = TEXT_ID[pos].length;
                if (i == len) {
                    while (--i >= 0 && TEXT_ID[pos][i] == temp[i])
                        ;

                    if (i < 0) {
                        // get data
                        temp = null;
                        i = TEXT_DATA[pos].length;
                        len = i - 1;
                        temp = new byte[i];
                        while (--i >= 0) {
                            // Reverses and offsets the data: with data "AB" and offset 65, temp[1]
                            // = 'A'-65 = 0 and temp[0] = 'B'-65 = 1, giving {1, 0}.
                            temp[i] = (byte) (TEXT_DATA[pos][len - i] - currentTextOffset);
                        }
                        return temp;
                    }
                }
            }
            temp = null;
        } catch(Exception e) {
            
        }
        // Returns null when no ID matches, and also when an exception is raised during the search,
        // such as when loadText has not yet filled TEXT_ID.
        return null;
    }    
    
    /**
     * Splits a getText result at separator bytes ('/' minus the current offset). Because the input
     * is reversed, slot 0 holds the last text line and the highest slot the first, each still
     * reversed; e.g. "AB/C" becomes {"C", "BA"} in glyph terms.
     */
    static byte[][] getTextArray(String ID) {
        byte temp[] = getText(ID);
        int i = temp.length;
        int arraySize = 1, lineLength = 0;
        while (--i >= 0) {
            if (temp[i] == TEXT_NEXT_LINE - currentTextOffset)
                arraySize++;
        }
        byte[][] text = new byte[arraySize][];
        i = temp.length;
        while (--i >= 0) {
            if (temp[i] == TEXT_NEXT_LINE  - currentTextOffset) {
                // At each separator, the bytes collected after it since the previous separator
                // fill the next slot from the top.
                text[--arraySize] = new byte[lineLength];
                System.arraycopy(temp, i + 1, text[arraySize], 0, lineLength);
                lineLength = 0;
            } else {
                lineLength++;
            }
        }
        // The bytes before the lowest separator are the text's last line.
        text[0] = new byte[lineLength];
        System.arraycopy(temp, 0, text[0], 0, lineLength);
        return text;
    }


    //================= font ==============================
    static void setFont(int fontID) {
	if (fontID == currentFontID)
	    return;
	currentFontID = fontID;
	currentFontImage = fontImage[fontID];
	currentFontWidth = fontData[fontID][0];
	currentFontRealHeight = fontData[fontID][1];
	// space between two lines
	currentFontHeight = currentFontRealHeight + VERTICAL_LINE_SPACE;
	// offset of text
	currentTextOffset = fontData[fontID][2];
    }

    //===================
    //==== arrays
    //===================

    static void drawStringHCenter(StringBuffer text, int x, int y, Graphics g) {
	// The clip is one glyph high at y across a 130-pixel width, so drawing the strip at y minus
	// index*height brings only that glyph into view.
	g.setClip(0, y, 130, currentFontRealHeight);
	int i = 0, len = text.length();

	// Centers the string on x; e.g. 5 characters at width 6 start 15 pixels left of x.
	x -= (len * currentFontWidth) >> 1;
	while (i < len) {
	    g.drawImage(currentFontImage, x, y
		    - ((text.charAt(i++) - currentTextOffset) * currentFontRealHeight),
		    0);
	    x += currentFontWidth;
	}
    }

    static void drawStringHCenter(byte text[], int x, int y, Graphics g) {
	g.setClip(0, y, 130, currentFontRealHeight);
	int i = text.length;
	x -= (i * currentFontWidth) >> 1;
	// Walks from the end because getText stores text reversed, so this draws left to right in
	// reading order.
	while (--i >= 0) {
	    g.drawImage(currentFontImage, x, y - text[i] * currentFontRealHeight, 0);
	    x += currentFontWidth;
	}
    }

    static void drawStringHCenter(byte text[][], int x, int y, Graphics g) {
	int line = text.length;
	int i;
	// Draws from the highest slot down, which puts the text's first line on top, with each line
	// currentFontHeight below the one before.
	while (--line >= 0) {
	    g.setClip(0, y, 130, currentFontRealHeight);
	    int lineX = x, lineY = y;
	    i = text[line].length;
	    lineX -= (i * currentFontWidth) >> 1;
	    while (--i >= 0) {
		g.drawImage(currentFontImage, lineX, lineY - text[line][i]
			* currentFontRealHeight, 0);
		lineX += currentFontWidth;
	    }
	    y += currentFontHeight;
	}
    }

    // text: byte[][], only draw with index in text
    static void drawStringHCenter(byte text[][], int index, int len, int x,
	    int y, Graphics g) {
	// Draws len lines, starting at the index-th text line (0 = first), because slot
	// text.length-1-index holds it; index+len must not exceed text.length.
	int line = text.length - index, lineX, lineY;
	int i;
	while (--len >= 0) {
	    g.setClip(0, y, 130, currentFontRealHeight);
	    lineX = x;
	    lineY = y;

	    i = text[--line].length;
	    lineX -= (i * currentFontWidth) >> 1;
	    while (--i >= 0) {
		g.drawImage(currentFontImage, lineX, lineY - text[line][i]
			* currentFontRealHeight, 0);
		lineX += currentFontWidth;
	    }
	    y += currentFontHeight;
	}
    }

    static int drawString(byte text[], int x, int y, Graphics g) {
	g.setClip(0, y, 130, currentFontRealHeight);
	int i = text.length;

	while (--i >= 0) {
	    g.drawImage(currentFontImage, x, y - (text[i] * currentFontRealHeight), 0);
	    x += currentFontWidth;
	}
	// Returns the x just past the last glyph, so further drawing can continue from there.
	return x;
    }

    /**
     * Characters are offset here, while the byte[] versions take indices that getText has already
     * offset.
     */
    static int drawString(StringBuffer text, int x, int y, Graphics g) {
	g.setClip(0, y, 130, currentFontRealHeight);
	int i = 0, len = text.length(), b = 0;
	while (i < len) {
	    b = text.charAt(i++);
	    // the second big font maps digits 5..9 onto the glyphs of 0..4
	    if ((currentFontID == FONT_BIG2) && ((b >= '5') && (b <= '9'))) {
		b -= 5;
	    }
	    g
		    .drawImage(currentFontImage, x, y - ((b - currentTextOffset) * currentFontRealHeight),
			    0);
	    x += currentFontWidth;
	}
	return x;
    }

}
