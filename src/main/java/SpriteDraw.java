import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteDraw
{
	private static int g_clipX, g_clipY, g_clipW, g_clipH;  // clip rect
	private static boolean g_clipRect = false;  // true if clip rect is valid

	public static final void drawText(Graphics g, int x, int y, String str, BitmapFont font)
	{
		// draw each character of 'str' starting at (x, y), each glyph centered vertically in the font's line height
		if (str == null)
			return;

		Rect[] a_chars = font.sheet.frames;//cache speeds this up a bit.

		int ind, i, fh = font.getHeight(), offs, px;
		// characters missing from the font advance by the default character's width
		final int ww = a_chars[BitmapFont.indexOf(font.defaultChar, font)].width;

		// An empty string draws nothing. Each drawn glyph advances x by its width plus the font
		// spacing.
		for (i = 0; i != str.length(); i ++)
		{
			final char c = str.charAt(i);
			ind = BitmapFont.indexOf(c, font);
			if (ind < 0 || a_chars[ind] == null)
			{
				x += ww;
				continue;
			}

			// draw a single character
			final Rect dr = a_chars[ind];
			// Subtraction binds tighter than the shift, so this is (fh - height) / 2. For example,
			// a line height of 12 and a glyph height of 8 give an offset of 2.
			offs = fh - dr.height >> 1;

			drawTextGlyph(g, font.sheet, ind, false, x, y + offs);
			px = font.getSpacing();
			x += px + dr.width;
		}
	}

	public static final void drawTextGlyphs(Graphics g, int x, int y, String str, final BitmapFont font, int clipWidth, int clipHeight)
	{
		if (str == null)
			return;

		final Rect[] a_chars = font.sheet.frames;//cache speeds this up a bit.

		int ind, i, fh = font.getHeight(), offs, px;
		// characters missing from the font advance by the default character's width
		final int ww = a_chars[BitmapFont.indexOf(font.defaultChar, font)].width;

		for (i = 0; i != str.length(); i ++)
		{
			final char c = str.charAt(i);
			ind = BitmapFont.indexOf(c, font);
			if (ind < 0 || a_chars[ind] == null)
			{
				x += ww;
				continue;
			}

			// draw a single character
			final Rect dr = a_chars[ind];
			offs = fh - dr.height >> 1;

			drawClipped(g, font.sheet.image, false, x, y + offs, a_chars[ind], 0, 0, clipWidth, clipHeight);
			px = font.getSpacing();
			x += px + dr.width;
		}
	}

	public static final void drawAlignedText(Graphics g, String string, BitmapFont font, int readFrame,
											 int dxDirection, boolean alignCenterVert, boolean bounceText,
											 int x, int y, int width, int height)
	{
		final int strLen = font.stringWidth(string);

		Rect clipRect = new Rect(x, y, width, height);

		boolean centerHorizontal = true;
		boolean centerVertical = false;
		int scrollSpeed = 20;

		int dy = clipRect.y;
		if (centerVertical)
			dy = (clipRect.height - font.getHeight() >> 1) + clipRect.y;

		int dx = clipRect.x;
		final int margin = font.stringWidth("" + font.defaultChar);

		final int spare = clipRect.width - strLen;
		if (spare < 0)
		{
			// the string doesn't fit in the box, so it scrolls back and forth over time
			int overflow = spare - (margin << 1);
			int left = dx + margin;
			// The offset is held in thousandths, plus a rounding half. For a 100 px box, a 130 px
			// string and a 5 px margin: spare is -30, overflow is -40, offset is -39500, period is
			// 1975 frames and range is -39.
			int offset = overflow * 1000;
			offset += 500;
			int period = -offset / Math.abs(scrollSpeed);
			// The scroll reverses on every other period, so the text sweeps one way and then back.
			boolean backwards = ((readFrame / period) & 1) == 1;
			int phase = MathUtil.fraction(readFrame % period, period);
			int range = offset / 1000;

			if (backwards)
				dx = left + range - MathUtil.scale(range, phase);
			else
				dx = left + MathUtil.scale(range, phase);
		}
		else if (centerHorizontal)
			dx += spare >> 1;

		// The caller's stored clip rect is saved and put back afterwards, so this method leaves it
		// as it found it.
		final Rect oldClip = getClip();
		// The box becomes the stored clip that drawClipped applies to every glyph.
		restoreClip(clipRect);

		drawText(g, dx, dy, string, font);

		restoreClip(oldClip);
	}

	public static final void drawTextGlyph(Graphics g, GlyphSheet img, int ch, boolean flip, int x, int y)
	{
		// draw a single character at (x, y)
		final Rect dr = img.frames[ch];
		drawClipped(g, img.image, flip, x, y, dr, 0, 0, 480, 640);
	}

	// private:

	private static void drawClipped(Graphics g, Image img, boolean renderImage,
									int x, int y, Rect src, int clipX, int clipY, int clipW, int clipH)
	{
		// draws the src region of img at (x, y), clipped to the given rectangle and to the stored clip rect if set;
		// renderImage draws it mirrored horizontally
		final int srcX = x, srcY = y;
		int srcW = src.width, srcH = src.height;

		// A sprite lying wholly left of or above the clip area is skipped. A partly visible one is
		// cut down to its visible part.
		if (x < clipX)
		{
			if ((x += srcW) <= clipX)
				return;

			srcW = (x - clipX);
			x = clipX;
		}
		if (y < clipY)
		{
			if ((y += srcH) <= clipY)
				return;

			srcH = (y - clipY);
			y = clipY;
		}
		if (y + srcH >= clipY + clipH)
			srcH = (clipY + clipH - y);

		if (x + srcW >= (clipX + clipW))
			srcW = ((clipX + clipW) - x);

		// check finally that clipping has negated the candidate-render-quad:
		if (x >= clipX + clipW)
			return;

		if (y >= clipY + clipH)
			return;

		if (x < clipX)
		{
			srcW = srcW - clipX - x;
			x = clipX;
		}

		if (x + srcW > clipX + clipW)
			srcW = clipX - clipW;

		if (srcW <= 0)
			return;

		if (y < clipY)
		{
			srcH = srcH - clipY + y;
			y = clipY;
		}

		if (y + srcH > clipY + clipH)
			srcH = clipY - clipH;

		if (srcH <= 0)
			return;

		// if a clip rect is set: restrict rendering inside it
		if (g_clipRect)
		{
			if (x < g_clipX)
			{
				srcW = srcW - g_clipX + x;
				x = g_clipX;
			}

			if (y < g_clipY)
			{
				srcH = srcH - g_clipY + y;
				y = g_clipY;
			}

			if (x + srcW > g_clipX + g_clipW)
				srcW = (g_clipX + g_clipW) - x;

			if (y + srcH > g_clipY + g_clipH)
				srcH = (g_clipY + g_clipH) - y;
		}

		if (srcW > 0 && srcH > 0)
		{
			if (renderImage)
			{
				// The device clip does the actual cropping, while the image is still placed at the
				// unclipped srcX/srcY so that only the visible window of the glyph shows.
				g.setClip(x, y, srcW, srcH);
				// Transform 2 is Sprite.TRANS_MIRROR, and anchor 20 is TOP | LEFT.
				g.drawRegion(img, src.x, src.y, src.width, src.height, 2, srcX, srcY, 20);
			}
			else
			{
				g.setClip(x, y, srcW, srcH);
				// The whole sheet is drawn, shifted by the region origin, so the region lands at
				// (srcX, srcY).
				g.drawImage(img, srcX - src.x, srcY - src.y, 20);
			}

			// return to the given clip
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	public static final Rect getClip()
	{
		// returns the current clip rect, or null if none is set
		if (g_clipRect)
			return new Rect(g_clipX, g_clipY, g_clipW, g_clipH);

		return null;
	}

	public static final Rect restoreClip(Rect restoreClip)
	{
		// sets the clip rect to the given one; null clears it
		if (restoreClip == null)
		{
			// The call still returns the previous clip, and the flag is then cleared, so getClip
			// returns null.
			final Rect ret = setClipRect(0, 0, 0, 0);
			g_clipRect = false;
			return ret;
		}

		return setClipRect(restoreClip.x, restoreClip.y, restoreClip.width, restoreClip.height);
	}

	public static final Rect setClipRect(int clipX, int clipY, int clipW, int clipH)
	{
		// returns the previous clip rect, or null if none was set
		Rect prevClip = (g_clipRect) ? new Rect(g_clipX, g_clipY, g_clipW, g_clipH) : null;

		g_clipX = clipX;
		g_clipY = clipY;
		g_clipW = clipW;
		g_clipH = clipH;
		// Any rectangle, even one of zero size, turns the stored clip on.
		g_clipRect = true;
		return prevClip;
	}

	public static final void resetClip()
	{
		g_clipRect = false;
	}
}
