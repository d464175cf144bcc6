/*
 * Renders text with a bitmap font: load reads one PNG sheet and derives a line height, and
 * drawText walks the upper-cased string, looks each character up with glyphIndex and unpacks that
 * glyph's pair of ints from glyphData. Each glyph is drawn by narrowing the clip to its
 * destination rectangle and drawing the whole sheet shifted so that the glyph's source corner
 * lands there. The caller's clip is put back at the end. measureText reads the same advance field,
 * so the anchoring matches what is drawn.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from one image using glyphData; call load before drawText, which needs the image and
 * maxHeight.
 */
public final class BitmapFont {  
/**
 * pageImage is the sheet drawImage reads; after a successful load all three fields refer to the
 * same Image, and they stay null if loading fails.
 */
private Image pageImage, fontImage, sourceImage;  
  public BitmapFont() {
    // -1 marks the height as not yet computed; load derives it only while it still holds -1, so a
    // value assigned beforehand, or found by an earlier load, is kept.
    maxHeight = -1;
  }
  
  // used when rendering the font
  public int maxHeight;
  
  public final void load() {
    try {
     fontImage = Image.createImage("/font.png");
      
      sourceImage = "/font.png".equals("/font.png") ? fontImage : Image.createImage("/font.png");
   
      pageImage = sourceImage;
      
      if (maxHeight == -1) {
        // find the largest glyph height plus vertical offset
        maxHeight = (BitmapFont.glyphData[0] & 0xff) + ((BitmapFont.glyphData[1] & 0xff0000) >> 16);

        // Each glyph takes two ints, so the loop steps by 2; a glyph's height is the low byte of
        // its first int and its vertical draw offset is bits 16 to 23 of its second, so height 9
        // with offset 2 counts as 11.
        for (int i = 0; i < BitmapFont.glyphData.length; i += 2) {
          if ((BitmapFont.glyphData[i] & 0xff) + ((BitmapFont.glyphData[i + 1] & 0xff0000) >> 16) > maxHeight) {
            maxHeight = (BitmapFont.glyphData[i] & 0xff) + ((BitmapFont.glyphData[i + 1] & 0xff0000) >> 16);
          }
        }
      }
    } catch (IOException ex) {
      // If the image is missing, the images stay null and maxHeight keeps its value of -1.
      System.out.println("dosya yok.0:" + "/font.png");
      System.out.println("dosya yok.1:" + "/font.png");
      System.out.println("dosya yok.ex:" + ex);
    }
  }

  /**
   * Sums the advance byte (bits 8 to 15 of each glyph's second int) over the characters that have
   * a glyph; unmapped characters add nothing and an empty string gives 0.
   */
  private int measureText(String text) {
    int width = 0;

    for (int i = 0; i < text.length(); i++) {
      int glyph;

      // -559038737 is the value glyphIndex returns for a character it has no entry for.
      if ((glyph = BitmapFont.glyphIndex(text.charAt(i))) != -559038737) {
        width += (BitmapFont.glyphData[glyph + 1] & 0xff00) >> 8;
      }
    }

    return width;
  }

  /**
   * Uses the MIDP anchor bits: RIGHT (8) or HCENTER (1) shift x left by the full or half measured
   * width, BOTTOM (32) or VCENTER (2) shift y up by all or half of maxHeight, and otherwise (x, y)
   * is the top-left; a width of 40 with HCENTER and x = 100 starts the text at 80.
   */
  public final void drawText(Graphics g, String text, int x, int y, int anchor) {
    // Upper-casing before both measuring and drawing means ASCII lowercase letters are looked up
    // as capitals, so the table entries for codes 97 to 122 are not reached from here.
    text = text.toUpperCase();
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    if ((anchor & 8) != 0) {
      x -= measureText(text);
    } else if ((anchor & 1) != 0) {
      x -= measureText(text) / 2;
    }

    // The shift uses the font-wide maxHeight rather than the glyphs in this string, so every line
    // moves by the same amount; with maxHeight 12, BOTTOM moves y up 12 and VCENTER moves it up 6.
    if ((anchor & 32) != 0) {
      y -= maxHeight;
    } else if ((anchor & 2) != 0) {
      y -= maxHeight / 2;
    }

    int offset = 0;

    for (int i = 0; i < text.length(); i++) {
      int glyph;

      // A character without a glyph is skipped entirely: nothing is drawn and x does not move.
      if ((glyph = BitmapFont.glyphIndex(text.charAt(i))) != -559038737) {
        // unpack source position, size, drawing offsets and advance of the glyph
        int srcX = ((BitmapFont.glyphData[glyph] & 0xff000000) >>> 24) | ((BitmapFont.glyphData[glyph + 1] & 0xf0)
                << 4);
        // Source coordinates are 12 bits each, with the low 8 bits from the top two bytes of the
        // first int and the high 4 bits from the second int (bits 4 to 7 for srcX, bits 0 to 3 for
        // srcY); a top byte of 0x34 with 0x2 in bits 4 to 7 gives srcX = 0x234 = 564.
        int srcY = ((BitmapFont.glyphData[glyph] & 0xff0000) >>> 16)
                | ((BitmapFont.glyphData[glyph + 1] & 0xf) << 8);
        int glyphWidth = (BitmapFont.glyphData[glyph] & 0xff00) >> 8;
        int glyphHeight = BitmapFont.glyphData[glyph] & 0xff;
        // drawX uses a signed shift, so a top byte of 0xFF gives -1 and moves the glyph left of
        // the pen, while drawY's mask keeps it between 0 and 255.
        int drawX = (BitmapFont.glyphData[glyph + 1] & 0xff000000) >> 24;
        int drawY = (BitmapFont.glyphData[glyph + 1] & 0xff0000) >> 16;
        int advance = (BitmapFont.glyphData[glyph + 1] & 0xff00) >> 8;
        // The offsets place the glyph relative to the pen at x, but only advance moves the pen.
        drawX += x;
        drawY += y + offset;

        // Intersects the glyph's rectangle with the caller's saved clip rather than the previous
        // glyph's clip, so each glyph stays inside the original clip; a clip starting at x 10 and
        // a glyph at drawX 6 with width 8 give clipLeft 10 and clipW 4.
        int clipLeft = Math.max(drawX, clipX);
        int clipTop = Math.max(drawY, clipY);
        int clipW = Math.min(drawX + glyphWidth, clipX + clipWidth) - clipLeft;
        int clipH = Math.min(drawY + glyphHeight, clipY + clipHeight) - clipTop;

        g.setClip(clipLeft, clipTop, clipW, clipH);
        // Anchor 20 is TOP | LEFT, so the sheet's top-left corner is shifted back by the source
        // position and the clip hides everything but this glyph.
        g.drawImage(pageImage, drawX - (srcX + offset), drawY - (srcY + offset),
                20);
        x += advance;
      }
    }

    // The loop leaves the last glyph's clip set, which would otherwise limit whatever the caller
    // draws next.
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Maps a character code to the even index of its first int in glyphData: codes 32 to 126 map in
   * order as (code - 32) * 2, so 'A' (65) gives 66, nine further codes from 190 upward follow at
   * 190 to 206, and any other code gets the sentinel.
   */
  private static int glyphIndex(char ch) {
    switch (ch) {
      case 32:
        return 0;

      case 33:
        return 2;

      case 34:
        return 4;

      case 35:
        return 6;

      case 36:
        return 8;

      case 37:
        return 10;

      case 38:
        return 12;

      case 39:
        return 14;

      case 40:
        return 16;

      case 41:
        return 18;

      case 42:
        return 20;

      case 43:
        return 22;

      case 44:
        return 24;

      case 45:
        return 26;

      case 46:
        return 28;

      case 47:
        return 30;

      case 48:
        return 32;

      case 49:
        return 34;

      case 50:
        return 36;

      case 51:
        return 38;

      case 52:
        return 40;

      case 53:
        return 42;

      case 54:
        return 44;

      case 55:
        return 46;

      case 56:
        return 48;

      case 57:
        return 50;

      case 58:
        return 52;

      case 59:
        return 54;

      case 60:
        return 56;

      case 61:
        return 58;

      case 62:
        return 60;

      case 63:
        return 62;

      case 64:
        return 64;

      case 65:
        return 66;

      case 66:
        return 68;

      case 67:
        return 70;

      case 68:
        return 72;

      case 69:
        return 74;

      case 70:
        return 76;

      case 71:
        return 78;

      case 72:
        return 80;

      case 73:
        return 82;

      case 74:
        return 84;

      case 75:
        return 86;

      case 76:
        return 88;

      case 77:
        return 90;

      case 78:
        return 92;

      case 79:
        return 94;

      case 80:
        return 96;

      case 81:
        return 98;

      case 82:
        return 100;

      case 83:
        return 102;

      case 84:
        return 104;

      case 85:
        return 106;

      case 86:
        return 108;

      case 87:
        return 110;

      case 88:
        return 112;

      case 89:
        return 114;

      case 90:
        return 116;

      case 91:
        return 118;

      case 92:
        return 120;

      case 93:
        return 122;

      case 94:
        return 124;

      case 95:
        return 126;

      case 96:
        return 128;

      case 97:
        return 130;

      case 98:
        return 132;

      case 99:
        return 134;

      case 100:
        return 136;

      case 101:
        return 138;

      case 102:
        return 140;

      case 103:
        return 142;

      case 104:
        return 144;

      case 105:
        return 146;

      case 106:
        return 148;

      case 107:
        return 150;

      case 108:
        return 152;

      case 109:
        return 154;

      case 110:
        return 156;

      case 111:
        return 158;

      case 112:
        return 160;

      case 113:
        return 162;

      case 114:
        return 164;

      case 115:
        return 166;

      case 116:
        return 168;

      case 117:
        return 170;

      case 118:
        return 172;

      case 119:
        return 174;

      case 120:
        return 176;

      case 121:
        return 178;

      case 122:
        return 180;

      case 123:
        return 182;

      case 124:
        return 184;

      case 125:
        return 186;

      case 126:
        return 188;

      case 190:
        return 190;

      case 199:
        return 192;

      case 214:
        return 194;

      case 220:
        return 196;

      case 231:
        return 198;

      case 246:
        return 200;

      case 252:
        return 202;

      case 350:
        return 204;

      case 351:
        return 206;
    }

    return -559038737;
  }
  // two packed ints per glyph: source position and size, then offsets and advance
  public static final int[] glyphData = new int[]{
            256, 918528, 1125057291, 16909568, 218891781,
            67088, -184546805, 133632, 2062, 67584,
            -838857461, 134400, -385873141, 133376, 336331525,
            66320, 687867150, 66816, 788530446, 66816,
            -552859897, 67584, 1594755337, 264448, -234093306,
            590848, 738985475, 460048, 487326468, 17368080,
            150996750, -16710400, -1694496757, 133136, 984843,
            16910336, -1543501813, 133136, -1392506869, 133136, 922749195,
            133136, -1241511925, 133136, -1090516981, 133136, -939522037,
            133136, -788527093, 133136, -637532149, 133136, -619969783,
            17040640, 923731211, 263424, 1762527497, 264448,
            51120389, 330000, 1930299657, 264448, 135202571,
            132864, 2113932300, 134144, 2571, -16644080,
            -486537205, 133136, 1090521355, 133392, 1258293515, 133392,
            -335542261, 133136, -184547317, 132880, 1426065675, 133392,
            1593837835, 133392, 1024394507, 132352, 806290955, -16644864,
            -33552373, 133136, 117442571, 132896, 184551947, 133648,
            1761609995, 133392, 369101323, 133648, 268437515, 133152,
            1258293773, 133632, 1929382155, 133136, 419432459, 133152,
            2097154315, -16644336, -2030040821, 133392, 553650699, -16644080,
            -1107292405, -16642816, 738200075, -16644080, -1862268661, -16644336,
            570427403, 133152, 889193742, 66816, 285214478, -16710400,
            989857038, 66816, -418641402, 133632, 554437123, -15988720,
            403440644, 16844816, -2029189111, 264192, -1962932212, 67584,
            -1274214647, 263680, -1811937268, 67584, -1878194167, 264192,
            -1358952948, -16710656, 721422347, 264224, -1660942324, 67584,
            -1241513204, 66304, 1090520334, -16710656, -1509947380, 67328,
            -1174404340, 66304, 1192168201, 264960, -1727199223, 264192,
            -1576204279, 264192, 872417291, 264224, 1023412235, 264224,
            -737409527, 263424, -1139996919, 263936, 269420299, -16644864,
            -1425209335, 264192, -1005844727, 263936, 1393429257, 264960,
            2098071817, -16513280, 403638027, 263936, -871626999, 263936,
            419432206, 67584, 1191183118, 16844032, 553649934, 16844800,
            -133428731, 395776, -603976693, 134144, 1627392269, 133376,
            1442843149, 2560, 1795164429, 2304, 537855755, 263680,
            1174407179, 133152, 1325402123, 133152, 1962936333, 133120,
            672073483, 263936

    };
}
