/*
 * Draws bitmap-font text and sprite-sheet tiles onto a fixed 240×400 canvas, with an optional
 * software clip rectangle kept in static fields. drawAlignedText measures a string, then either
 * centres it or works out a back-and-forth scroll offset from the time value. It saves the current
 * clip, narrows it to the target rectangle, calls drawText and then restores the saved clip.
 * drawText places each glyph by calling drawTile. drawTile intersects the tile with the screen and
 * the static clip before drawing through the Graphics clip. Because the clip is static, it is
 * shared by every caller and every Graphics context.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClipPainter {

	// //////////////////////////////////////////////////////////////////////////
	// VARIABLES
	// //////////////////////////////////////////////////////////////////////////

	private static int clipX, clipY, clipWidth, clipHeight;
	/**
	 * Screen bounds that drawTile clips against, and the size it restores the Graphics clip to
	 * after each tile.
	 */
	private static final int canvasWidth = 240;
	private static final int canvasHeight = 400;
	/**
	 * When false, drawTile ignores clipX, clipY, clipWidth and clipHeight, and getClip returns
	 * null.
	 */
	private static boolean clipEnabled = false;

	// //////////////////////////////////////////////////////////////////////////
	// METHODS
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Draws a string of characters to screen using the specified Font.
	 * Unsupported or invalid characters are skipped, advancing the cursor by
	 * the width of the font's fallback character. The text starts at the
	 * specified horizontal coordinate and each glyph is vertically centered
	 * within the font height below the specified vertical coordinate.
	 * 
	 * @param g
	 *            Graphics context used to record the text.
	 * @param x
	 *            Horizontal coordinate of the text origin.
	 * @param y
	 *            Vertical coordinate of the text origin.
	 * @param text
	 *            String to be rendered.
	 * @param font
	 *            Font to use for text rendering.
	 * 
	 * @see Font#fallbackChar
	 */
	public static final void drawText(Graphics g, int x, int y, String text,
			Font font) {
		// return early if string is null
		if (text == null) {
			return;
		}

		// establish text cursor
		int cursorX = 0;

		// establish tile and tile dimensions
		final Glyph[] glyphs = font.sheet.regions;
		// Glyphs shorter than this height are centred vertically within it.
		final int fontHeight = font.height();

		// set text cursor to the left edge
		cursorX += x;

		// cache index of the fallback character
		final int fallback = Font.indexOf(font.fallbackChar, font);

		// determine the default advance for missing or invalid glyphs.
		final int defaultAdvance = glyphs[fallback].width;

		// render text to screen
		for (int i = 0; i != text.length(); i++) {
			// determine index of character
			final int index = Font.indexOf(text.charAt(i), font);

			// A negative index or an empty slot in the glyph table takes the else branch, so the
			// character is skipped but still takes up space.
			if (index >= 0 && glyphs[index] != null) {
				final Glyph glyph = glyphs[index];
				// Subtraction binds tighter than the shift, so with fontHeight 12 and glyph height
				// 8, deltaY is (12 - 8) >> 1 = 2.
				final int deltaY = fontHeight - glyph.height >> 1;

				// draw character
				drawTile(g, font.sheet, index, false, cursorX, y + deltaY);

				// advance cursor
				cursorX += font.spacing() + glyph.width;
			} else {
				// advance cursor by the default advance.
				cursorX += defaultAdvance;
			}
		}
	}

	/**
	 * Draws a string to screen bounded to the region contained within the
	 * defined rectangle. The text is clipped according to the bounds of the
	 * rectangle. Text that fits is centered horizontally; text that is wider
	 * than the rectangle scrolls back and forth at a fixed speed.
	 * 
	 * @param g
	 *            Graphics context used to record the text.
	 * @param text
	 *            String to be drawn.
	 * @param font
	 *            Font to use for text rendering.
	 * @param time
	 *            Animation time used to scroll the text.
	 * @param speed
	 *            Not used.
	 * @param px
	 *            Not used.
	 * @param py
	 *            Not used.
	 * @param minX
	 *            Left coordinate of the region.
	 * @param minY
	 *            Top coordinate of the region.
	 * @param maxX
	 *            Width of the region.
	 * @param maxY
	 *            Height of the region.
	 */
	public static final void drawAlignedText(Graphics g, String text,
			Font font, int time, int speed, boolean px, boolean py, int minX,
			int minY, int maxX, int maxY) {
		// calculate the actual text width.
		final int width = font.stringWidth(text);

		// cache initial text cursor
		int cursorX = 0;
		int cursorY = 0;

		// establish bounds for alignment parameters
		final Glyph region = new Glyph(minX, minY, maxX, maxY);

		// alignment is fixed: centered horizontally, top aligned vertically
		final int hCenter = 1;
		// With vCenter at 0, the vertical-centering block below is skipped and the text stays at
		// the top edge of the region.
		final int vCenter = 0;

		// scrolling speed
		final int scrollSpeed = 20;

		// set cursor to origin of bounds rectangle
		cursorX = region.x;
		cursorY = region.y;

		// calculate rendering width for single character.
		final int glyph = font.stringWidth(new StringBuffer().append("")
				.append(font.fallbackChar).toString());

		// set cursor to top center of rectangle
		if (vCenter != 0) {
			final int regionHeight = region.height;
			final int textHeight = font.height();
			final int centerY = regionHeight - textHeight >> 1;

			// apply to cursor.
			cursorY = centerY + region.y;
		}

		// check to see if text fits within rectangle
		final int regionWidth = region.width;
		// A negative value means the text is wider than the region. For example, a region 100 wide
		// and text 130 wide give -30.
		final int deltaX = regionWidth - width;
		if (deltaX < 0) {
			// string doesn't fit, therefore scroll the text
			final int range = deltaX - (glyph << 1);
			// The scroll starts one fallback-glyph width in from the region's left edge.
			final int minX2 = cursorX + glyph;

			// determine the duration of a single sweep across the range
			final int dxAbsoluteTime = 1000;
			final int dxOffset = 500;
			// Continuing the example with a fallback width of 6, range is -30 - 12 = -42, so
			// scaledRange is -42000 + 500 = -41500. range is always at most -1, so scaledRange is
			// at most -500 and interval below is always at least 25, never zero.
			final int scaledRange = range * dxAbsoluteTime + dxOffset;
			// With a speed of 20, the example gives an interval of 41500 / 20 = 2075 time units
			// per sweep.
			final int interval = -scaledRange / Math.abs(scrollSpeed);

			// odd sweeps make the scrolling appear in reverse.
			final boolean reverse = ((time / interval) & 1) == 1;
			// progress is the position within the current sweep, computed by IntMath from the
			// remainder of time and the interval. distance is -41 in the example, because integer
			// division truncates -41.5.
			final int progress = IntMath.divide(time % interval, interval);
			final int distance = scaledRange / dxAbsoluteTime;

			// At time 3000, 3000 / 2075 = 1 is odd, so the sweep runs in the opposite direction to
			// an even-numbered one.
			if (reverse) {
				cursorX = minX2 + distance
						- IntMath.multiply(distance, progress);
			} else {
				cursorX = minX2 + IntMath.multiply(distance, progress);
			}
		} else {
			// string fits in display, align according to parameters.

			// adjust cursor for center alignment.
			if (hCenter != 0) {
				// Text that fits is centred. A region 100 wide with text 70 wide shifts the cursor
				// by 15.
				cursorX += deltaX >> 1;
			}
		}

		// draw string to screen within bounds of rect.
		final Glyph saveClip = getClip();
		setClip(region);
		drawText(g, cursorX, cursorY, text, font);
		setClip(saveClip);
	}

	/**
	 * Renders a single tile at the specified coordinate, clipped to the screen
	 * and to the current clip rectangle, if any.
	 * 
	 * @param g
	 *            Graphics context used to record the tile.
	 * @param map
	 *            Map containing spritesheet and tile region data.
	 * @param index
	 *            Index of tile to draw.
	 * @param IMG_TRANS_FLIPY
	 *            Whether to draw the tile mirrored.
	 * @param rotate
	 *            Horizontal coordinate at which to begin rendering.
	 * @param gx2
	 *            Vertical coordinate at which to begin rendering.
	 */
	public static final void drawTile(Graphics g, SpriteSheet map, int index,
			boolean IMG_TRANS_FLIPY, int rotate, int gx2) {
		// index must be a valid position in map.regions. Each region gives the tile's source
		// rectangle in the sheet image.
		final Glyph glyph = map.regions[index];
		final Image image = map.image;
		final int width = canvasWidth;
		final int height = canvasHeight;
		final Glyph region = glyph;
		final int x = rotate;
		final int y = gx2;
		final boolean t = IMG_TRANS_FLIPY;
		final Graphics g2d = g;
		final Image image2 = image;
		final int tileWidth = region.width;
		final int tileHeight = region.height;

		// clip tile dimensions against the screen
		int width3 = tileWidth;
		int height3 = tileHeight;

		// constrain tx and ty to be positive or zero
		int tx2 = x;
		int ty2 = y;

		// clip
		if (tx2 < 0) {
			// A tile 16 wide at x = -5 keeps 11 visible columns starting at screen x 0. A tile
			// lying entirely left of or above the screen returns here.
			width3 += tx2;
			if (width3 <= 0) {
				return;
			}
			tx2 = 0;
		}
		if (ty2 < 0) {
			height3 += ty2;
			if (height3 <= 0) {
				return;
			}
			ty2 = 0;
		}

		// ensure that tile bottom and right lies within the view
		if (height3 + ty2 >= height) {
			// Trims the visible height so the tile stops at the bottom of the canvas.
			height3 = height - ty2;
		}

		// A tile 16 wide at x = 230 is cut to 240 - 230 = 10 columns.
		if (width3 + tx2 >= width) {
			width3 = width - tx2;
		}

		// early exits
		// check to see if tile lies wholly outside the view
		if (tx2 >= width || ty2 >= height) {
			// Tiles whose visible origin is at or past the right or bottom edge are not drawn.
			return;
		}

		// clip
		if (tx2 < 0) {
			width3 -= tx2;
			tx2 = 0;
		}

		if (tx2 + width3 > width) {
			width3 = -width;
		}

		if (width3 <= 0) {
			return;
		}

		// clip
		if (ty2 < 0) {
			height3 += ty2;
			ty2 = 0;
		}

		if (ty2 + height3 > height) {
			height3 = -height;
		}

		if (height3 <= 0) {
			return;
		}

		int tmpX = tx2;
		int tmpY = ty2;
		int tmpWidth = width3;
		int tmpHeight = height3;

		// Intersects the screen-clipped rectangle with the static clip rectangle. A tile outside
		// the clip ends up with zero or negative size and returns below.
		if (clipEnabled) {
			if (tmpX < clipX) {
				tmpWidth -= clipX - tmpX;
				tmpX = clipX;
			}

			if (tmpY < clipY) {
				tmpHeight -= clipY - tmpY;
				tmpY = clipY;
			}

			if (tmpX + tmpWidth > clipX + clipWidth) {
				tmpWidth = clipX + clipWidth - tmpX;
			}
			if (tmpY + tmpHeight > clipY + clipHeight) {
				tmpHeight = clipY + clipHeight - tmpY;
			}
		}

		// early exit if region completely clipped
		if (tmpWidth <= 0 || tmpHeight <= 0) {
			// Returning here also skips the Graphics clip reset, so nothing is drawn and the
			// Graphics state is left untouched.
			return;
		}

		// draw tile

		// if tile is flipped, draw the mirrored region
		if (t) {
			// The Graphics clip limits drawing to the intersected rectangle. The mirrored region
			// is drawn from the sheet using the tile's source rectangle.
			g2d.setClip(tmpX, tmpY, tmpWidth, tmpHeight);
			g2d.drawRegion(image2, region.x, region.y, region.width,
					region.height, 2, rotate, gx2, 20);
		} else {
			g2d.setClip(tmpX, tmpY, tmpWidth, tmpHeight);
			// The whole sheet image is drawn, shifted so the tile's source corner lands at (x, y).
			// The clip set just above hides everything except that tile.
			g2d.drawImage(image2, x - region.x, y - region.y, 20);
		}

		// restore screen-wide clip region
		g2d.setClip(0, 0, canvasWidth, canvasHeight);
	}

	/**
	 * Retrieves the current clip rectangle, if specified.
	 * 
	 * @return Clip rectangle, or null if clipping is disabled.
	 */
	public static final Glyph getClip() {
		// Returns a new Glyph each time, so a caller changing it does not alter the stored clip.
		return clipEnabled ? new Glyph(clipX, clipY, clipWidth, clipHeight)
				: null;
	}

	/**
	 * Sets the clip rectangle to that specified by the supplied rectangle,
	 * replacing any previous clip rectangle. Setting this clip rectangle to
	 * null disables clipping.
	 * 
	 * @param g2d
	 *            Clip rectangle.
	 * @return Previous clip rectangle, or null if clipping was disabled.
	 */
	public static final Glyph setClip(Glyph g2d) {
		if (g2d == null) {
			// Goes through setClipRegion so the previous rectangle is captured, then disables
			// clipping. The stored coordinates are left at zero.
			final Glyph oldClip = setClipRegion(0, 0, 0, 0);
			clipEnabled = false;
			return oldClip;
		}
		return setClipRegion(g2d.x, g2d.y, g2d.width, g2d.height);
	}

	/**
	 * Sets the clip rectangle to be used for masking further drawing.
	 * 
	 * @param x
	 *            Left coordinate of the clip rectangle.
	 * @param y
	 *            Top coordinate of the clip rectangle.
	 * @param width
	 *            Width of the clip rectangle.
	 * @param height
	 *            Height of the clip rectangle.
	 * @return Previous clip rectangle, or null if clipping was disabled.
	 */
	public static final Glyph setClipRegion(int x, int y, int width, int height) {
		// The returned rectangle is a snapshot taken before the fields are overwritten, which is
		// what lets callers restore the earlier clip later.
		final Glyph oldClip = clipEnabled ? new Glyph(clipX, clipY, clipWidth,
				clipHeight) : null;
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
		clipEnabled = true;
		return oldClip;
	}

	/**
	 * Turns off any clip rectangle in effect.
	 */
	public static final void resetClip() {
		// The stored coordinates are kept. A later setClipRegion call replaces them and re-enables
		// clipping.
		clipEnabled = false;
	}
}
