import javax.microedition.lcdui.Image;

/**
 * A picture and the frame rectangles cut from it, in image pixels; frame i is frames[i].
 */
public final class GlyphSheet {
    public Rect[] frames;

    public Image image;
}
