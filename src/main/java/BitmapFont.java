import java.util.Vector;

/**
 * A font drawn from a sheet: frame i is the glyph of character firstChar + i. Characters without a
 * glyph advance by the width of defaultChar, the first glyph.
 */
public final class BitmapFont {
    public GlyphSheet sheet;

    public char defaultChar;

    private int spacing;

    private int lineHeight;

    // The last two flags are not used by this font.
    public BitmapFont(String objFile, String pngFile, char firstChar, int spacing, int lineHeight, boolean flag1, boolean flag2) {
        this.sheet = ResourceLoader.loadSheet(objFile, pngFile);
        this.defaultChar = firstChar;
        this.spacing = spacing;
        this.lineHeight = lineHeight;
        // a line height of 0 means the height of the tallest glyph
        if (lineHeight == 0) {
            for (int i = 0; i < sheet.frames.length; i++) {
                this.lineHeight = Math.max(this.lineHeight, sheet.frames[i].height);
            }
        }
    }

    // the frame of c in the font's sheet, or -1 when the font has no glyph for it
    public static int indexOf(char c, BitmapFont font) {
        int index = c - font.defaultChar;
        return index >= 0 && index < font.sheet.frames.length ? index : -1;
    }

    // the advance SpriteDraw.drawText gives the string
    public int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int index = indexOf(text.charAt(i), this);
            width += index < 0 ? sheet.frames[0].width : sheet.frames[index].width + spacing;
        }
        return width;
    }

    public int getHeight() {
        return lineHeight;
    }

    public void setLineSpacing(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getSpacing() {
        return spacing;
    }

    // the words of text in lines no wider than maxWidth; a longer word keeps a line to itself
    public String[] wrap(String text, int maxWidth) {
        Vector lines = new Vector();
        String line = "";
        for (int start = 0, end; start <= text.length(); start = end + 1) {
            end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && stringWidth(joined) > maxWidth) {
                lines.addElement(line);
                joined = word;
            }
            line = joined;
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
