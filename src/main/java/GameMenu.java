/*
 * Runs a game's front-end menu on a fixed 128x160 canvas as a state machine keyed by integer
 * screen ids. setScreen switches the current screen and resets or restores the shared cursor and
 * scrollOffset. handleKey turns key codes into cursor moves, upgrade purchases and screen changes,
 * and paint draws whichever screen is current from sprite-sheet frames. handleKey only nudges
 * cursor and scrollOffset; the paint helpers clamp them and keep the cursor inside the visible
 * window on the next frame. loadAssets must run before any painting, and loadMenuAssets before any
 * screen that uses the interface sheet or the cover image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMenu
{
	/**
	 * Holds the most recently constructed menu; code here also reaches findThresholdIndex and
	 * drawTitleBar through it.
	 */
	public static GameMenu instance = null;
	
	/**
	 * Current screen id. paint and handleKey branch on it and only setScreen changes it, so the
	 * first paint shows screen 10, the two-option dialog whose first option turns music on.
	 */
	private int screen = 10;
	/**
	 * The screen that the last setScreen call replaced. Text screens 2, 3, 9 and 16 return to it,
	 * and setScreen checks it to see that screen 6 is being left so it can save progress.
	 */
	private int previousScreen = 10;
	
	private Image coverImage = null;
	
	/**
	 * Text ids for the options list (screen 4) and the main carousel (screen 0). handleKey
	 * compares each entry against fixed ids to pick an action, so these ids also act as action
	 * codes.
	 */
	private int[] mainMenuItems = null;
	private int[] optionsItems = null;
	/**
	 * selectedItem is the carousel entry in effect; pendingItem is the entry being animated
	 * toward, and paint copies it into selectedItem once the transition time has passed.
	 */
	private int selectedItem = 0;
	private int pendingItem = 0;
	/**
	 * Pixel widths in fontPrimary of the selected and pending labels, used as the two end points
	 * of the highlight bar's width animation.
	 */
	private int itemWidth = 0;
	private int nextItemWidth = 0;
	
	/**
	 * Cursor and scroll of the level list (screen 8), stored when screen 9 opens so the list
	 * returns at the same row and screen 9 knows which level to describe.
	 */
	private int savedCursor = 0;
	private int savedScroll = 0;
	
	/**
	 * submenuLabels, itemIcons, statIds and pendingStats are index-aligned: entry i of each
	 * describes row i of the upgrade list on screen 6.
	 */
	private int[] submenuLabels = null;
	private int[] itemIcons = null;
	private int[] statIds = null;
	/**
	 * keyCodes holds the text ids listed on screen 7 and lines up with thresholds. The switch in
	 * handleKey turns keyCodes[i] into the level thresholds[i], so both arrays and that switch
	 * must change together.
	 */
	private int[] keyCodes = null;
	private int[] optionLabelsA = null;
	private int[] optionLabelsB = null;
	private int[] thresholds = null;
	/**
	 * Upgrade steps bought for each row since screen 6 was entered. Coins are taken at purchase
	 * time, but the steps reach the stored stats only when the screen is left.
	 */
	private int[] pendingStats = null;
	/**
	 * Stat id whose description text screen 16 shows.
	 */
	private int selectedStat = 0;
	
	/**
	 * GameCanvas.elapsedMillis at the last accepted carousel move. paint measures the transition
	 * from it, and handleKey ignores keys until animationDelay has passed.
	 */
	private long lastInputTime = 0;
	
	public SpriteSheet spriteSheet = null;
	private SpriteSheet interfaceSheet = null;
	private SpriteSheet pictureSheet = null;
	private SpriteSheet extraSheet = null;
	
	/**
	 * Top visible row or line of whichever list or text is on screen. Every screen shares it, so
	 * setScreen resets or restores it.
	 */
	private int scrollOffset = 0;
	
	/**
	 * Highlighted row on list and dialog screens. handleKey moves it without bounds checks, and
	 * the painting code clamps it.
	 */
	public int cursor = 0;
	
	private String appVersion = "";
	/**
	 * Length in milliseconds of a carousel transition, and also of the input lockout after each
	 * move.
	 */
	private long animationDelay = 400;
	
	private int textOffsetY = 6;
	/**
	 * Number of wrapped text lines drawCharacterSelect shows at once.
	 */
	private int visibleRows = 5;
	private int pictureOffsetX = 5;
	private int pictureOffsetY = 13;
	private int iconOffsetX = 18;
	private int iconOffsetY = 13;
	private int bannerOffsetY = -3;
	private int titleX = 58;
	private int titleY = 5;
	private int textIconX = 8;
	private int textIconY = 6;
	private int highlightHeight = 9;
	private int rowGap = 43;
	private int iconGap = 9;
	private int selectionOffsetY = -7;
		
	private int spare = 0;
	
	public GameMenu()
	{
		// The constructor publishes itself as instance first and then replaces the default layout
		// offsets.
		instance = this;
		
		// Layout values for the 128x160 screen
		this.textOffsetY = -1;
		this.titleX = 24;
		this.titleY = -1;
		this.bannerOffsetY = -1;
		this.pictureOffsetX = 1;
		this.pictureOffsetY = 2;
		this.iconOffsetX = 9;
		this.iconOffsetY = 3;
		this.iconGap = 7;
		this.selectionOffsetY = -4;
		this.rowGap = 20;
		this.highlightHeight = 4;
	}
	
	public final void loadAssets()
	{
		// Fills every id table that paint, handleKey and findThresholdIndex index into; these
		// fields are null until this runs.
		this.optionsItems = new int[] {3, 71, 7, 22 };
		
		// The extra entry, id 3, is offered only when bonusUnlocked is nonzero. setScreen(0)
		// rebuilds these two arrays with the same rule, so the carousel follows the latest value.
		if (MenuScreen.bonusUnlocked == 0)
		{
			this.mainMenuItems = new int[] {1, 44, 5, 8, 7, 9 };
		}
		else
		{
			this.mainMenuItems = new int[] {3, 1, 44, 5, 8, 7, 9 };
		}
		
		this.submenuLabels = new int[] {49, 50, 51, 52, 53 };
		this.itemIcons = new int[] {31, 6, 17, 35, 30 };
		this.statIds = new int[] {0, 1, 2, 3, 4 };
		this.pendingStats = new int[] {0, 0, 0, 0, 0 };
		this.optionLabelsA = new int[] {74, 23, 14 };
		this.optionLabelsB = new int[] {75, 76, 77 };
		this.keyCodes = new int[] {127, 128, 129, 137, 138, 139, 140 };
		this.thresholds = new int[] {0, 2, 4, 6, 8, 10, 12 };
		
		// Starting the clock here keeps the carousel in its animating branch, and makes handleKey
		// ignore keys, for the first animationDelay milliseconds. Both labels are the same entry,
		// so the bar does not change size.
		this.lastInputTime = GameCanvas.instance.elapsedMillis;
		this.selectedItem = 0;
		this.pendingItem = this.selectedItem;
		
		// Three sheets share one frame layout file but use different images. spriteSheet supplies
		// borders, bars, pips and scroll indicators, extraSheet supplies level icons and
		// pictureSheet supplies portraits.
		this.spriteSheet = ResourceLoader.loadSheet("interface.obj", "interface.png");
		ResourceLoader.retainSheet(this.spriteSheet);
		this.extraSheet = ResourceLoader.loadSheet("interface.obj", "interface_1.png");
		ResourceLoader.retainSheet(this.extraSheet);
		this.pictureSheet = ResourceLoader.loadSheet("interface.obj", "picture.png");
		ResourceLoader.retainSheet(this.pictureSheet);
		// Both widths start at the first label's width, so the bar stays steady until the first
		// move.
		this.itemWidth = GameCanvas.fontPrimary.stringWidth(ResourceLoader.getText(this.mainMenuItems[this.selectedItem]));
		this.nextItemWidth = GameCanvas.fontPrimary.stringWidth(ResourceLoader.getText(this.mainMenuItems[this.selectedItem]));
	}
	
	public final void loadMenuAssets()
	{
		// The null checks mean repeated calls load nothing new; releaseMenuAssets clears these
		// fields so the next call reloads them.
		if (this.interfaceSheet == null)
		{
			this.interfaceSheet = ResourceLoader.loadSheet("interface.obj", "interface_3.png");
			ResourceLoader.retainSheet(this.interfaceSheet);
		}
		
		if (this.coverImage == null)
		{
			this.coverImage = ResourceLoader.loadImage("cover.jpg");
		}
	}
	
	/**
	 * Releases only what loadMenuAssets holds. spriteSheet, extraSheet and pictureSheet, retained by
	 * loadAssets, stay loaded.
	 */
	public final void releaseMenuAssets()
	{
		if (this.interfaceSheet != null)
		{
			ResourceLoader.releaseSheet(this.interfaceSheet);
			this.interfaceSheet = null;
		}
		
		if (this.coverImage != null)
		{
			ResourceLoader.releaseImage("cover.jpg");
			this.coverImage = null;
		}
	}
	
	/**
	 * Returns the index of the last threshold not greater than value, assuming thresholds ascend.
	 * For value 5 the scan stops at 6 (index 3) and returns 2; a value below the first entry gives
	 * 0.
	 */
	public final int findThresholdIndex(int value)
	{
		for (int index = 0; index != this.thresholds.length; ++index)
		{
			if (this.thresholds[index] > value)
			{
				if (index > 0)
				{
					return index - 1;
				}
				
				return 0;
			}
		}
		
		// No threshold exceeds value (for example 12 or more), so the last index is returned.
		return this.thresholds.length - 1;
	}
	
	public final void paint(Graphics g)
	{
		Rect panel;
		
		// Each screen id reaches at most one branch below. Ids with no branch, such as 1 and 5,
		// get nothing drawn by this method.
		if (this.screen == 2)
		{
			this.drawWrappedText(g, this.drawPanel(g, ResourceLoader.getText(7), true, false), ResourceLoader.getText(42), false);
		}
		
		String text;
		
		if (this.screen == 16)
		{
			panel = this.drawPanel(g, ResourceLoader.getText(47), true, false);
			text = "";
			
			// selectedStat holds a statIds entry from 0 to 4, and each has its own description
			// text. Any other value leaves text empty.
			if (this.selectedStat == 0)
			{
				text = ResourceLoader.getText(55);
			}
			
			if (this.selectedStat == 1)
			{
				text = ResourceLoader.getText(56);
			}
			
			if (this.selectedStat == 2)
			{
				text = ResourceLoader.getText(57);
			}
			
			if (this.selectedStat == 3)
			{
				text = ResourceLoader.getText(58);
			}
			
			if (this.selectedStat == 4)
			{
				text = ResourceLoader.getText(59);
			}
			
			this.drawWrappedText(g, panel, text, false);
		}
		
		if (this.screen == 9)
		{
			// savedCursor was stored when screen 9 opened, so this title and description belong to
			// the level picked on screen 8.
			panel = this.drawPanel(g, ResourceLoader.getText(MenuScreen.levelTitleIds[this.savedCursor]), true, false);
			this.drawWrappedText(g, panel, ResourceLoader.getText(MenuScreen.levelDescIds[this.savedCursor]), false);
		}
		
		if (this.screen == 3)
		{
			panel = this.drawPanel(g, ResourceLoader.getText(8), true, false);
			// appVersion is read from the MIDlet-Version property by setScreen(3) and appended to
			// text 41.
			this.drawWrappedText(g, panel, ResourceLoader.getText(41) + this.appVersion, false);
		}
		
		// Screens 10 and 13 draw the same dialog; only handleKey gives them different actions.
		if (this.screen == 10 || this.screen == 13)
		{
			this.paintChoiceDialog(g);
		}
		
		if (this.screen == 15)
		{
			this.paintInfoDialog(g);
		}
		
		if (this.screen == 11)
		{
			panel = this.drawPanel(g, ResourceLoader.getText(5), true, true);
			this.drawScrollList(g, panel, this.optionLabelsA, this.optionLabelsA.length);
		}
		
		if (this.screen == 12)
		{
			panel = this.drawPanel(g, ResourceLoader.getText(74), true, false);
			this.drawScrollList(g, panel, this.optionLabelsB, this.optionLabelsB.length);
		}
		
		if (this.screen == 7)
		{
			panel = this.drawPanel(g, ResourceLoader.getText(44), true, true);
			// Only the first findThresholdIndex(bonusUnlocked) + 1 entries are listed.
			// bonusUnlocked 5 gives index 2 and so three entries; 12 or more shows all seven.
			this.drawScrollList(g, panel, this.keyCodes, this.findThresholdIndex(MenuScreen.bonusUnlocked) + 1);
		}
		
		if (this.screen == 8)
		{
			this.paintLevelList(g);
		}
		
		if (this.screen == 6)
		{
			this.paintUpgradeList(g);
		}
		
		if (this.screen == 14)
		{
			this.paintConfirmDialog(g);
		}
		
		if (this.screen == 4)
		{
			panel = this.drawPanel(g, ResourceLoader.getText(43), false, true);
			this.drawScrollList(g, panel, this.optionsItems, this.optionsItems.length);
		}
		
		if (this.screen == 0)
		{
			g.setClip(0, 0, 128, 160);
			g.drawImage(this.coverImage, 0, 0, 0);
			
			text = ResourceLoader.getText(this.mainMenuItems[this.selectedItem]);
			// With animationDelay 400 and a move at time 1000, the old label shows until 1200 and
			// the pending label from 1200 to 1400. From 1400 the else branch below commits the
			// move.
			long elapsed = GameCanvas.instance.elapsedMillis - this.lastInputTime;
			
			// Switch to the new label halfway through the transition
			if (elapsed < this.animationDelay && elapsed > this.animationDelay / 2)
			{
				text = ResourceLoader.getText(this.mainMenuItems[this.pendingItem]);
			}
			
			// The bar width comes from MathUtil.interpolate between the two label widths over
			// animationDelay, so the bar resizes while the label changes.
			int barWidth = MathUtil.interpolate(this.itemWidth, this.nextItemWidth, this.animationDelay, elapsed, 10L);
			
			// Background strip along the bottom edge, made of frame 29 tiled across the full
			// width.
			int bannerTop = 160 - this.interfaceSheet.frames[29].height;
			this.tileRegion(g, this.interfaceSheet, 29, new Rect(0, bannerTop, 128, this.interfaceSheet.frames[29].height));
			
			int barTop = 160 - this.interfaceSheet.frames[1].height;
			
			// End pieces of the bottom bar: frames 1 and 2 run in from the left edge, and frames 8
			// and 7 run in from the right edge. Frame 10 fills the gap between them.
			Draw.drawFrame(g, this.interfaceSheet, 1, false, 0, barTop);
			Draw.drawFrame(g, this.interfaceSheet, 2, false, this.interfaceSheet.frames[1].width, barTop);
			Draw.drawFrame(g, this.interfaceSheet, 8, false, 128 - this.interfaceSheet.frames[8].width, barTop);
			Draw.drawFrame(g, this.interfaceSheet, 7, false, 128 - this.interfaceSheet.frames[8].width - this.interfaceSheet.frames[7].width, barTop);
			
			int leftEdge = this.interfaceSheet.frames[1].width + this.interfaceSheet.frames[2].width;
			int rightEdge = 128 - this.interfaceSheet.frames[7].width - this.interfaceSheet.frames[8].width;
			
			this.tileRegion(g, this.interfaceSheet, 10, new Rect(leftEdge, barTop, rightEdge - leftEdge, this.interfaceSheet.frames[10].height));
			
			// The caps sit just outside the centred bar. With barWidth 50 and a frame 3 width of
			// 4, capLeft = 39 - 4 = 35, the bar spans 39 to 89, and the right cap starts at 89.
			int capLeft = (128 - barWidth) / 2 - this.interfaceSheet.frames[3].width;
			int capRight = capLeft + barWidth + this.interfaceSheet.frames[3].width;
			
			Draw.drawFrame(g, this.interfaceSheet, 6, false, capLeft, barTop);
			Draw.drawFrame(g, this.interfaceSheet, 3, false, capRight, barTop);
			
			int barLeft = (128 - barWidth) / 2;
			this.tileRegion(g, this.interfaceSheet, 5, new Rect(barLeft, barTop, barWidth, this.interfaceSheet.frames[5].height));
			
			int textY = barTop + this.textOffsetY;
			
			// While the transition runs, the chosen label is drawn centred at its own width.
			// Afterwards the move is committed here, so handleKey acts on the new entry only after
			// a paint has run past the delay.
			if (elapsed < this.animationDelay)
			{
				Draw.drawString(g, (128 - GameCanvas.fontPrimary.stringWidth(text)) / 2, textY, text, GameCanvas.fontPrimary);
				Draw.resetEffect();
			}
			else
			{
				if (this.pendingItem != this.selectedItem)
				{
					this.selectedItem = this.pendingItem;
				}
				
				// itemWidth is reset to the committed label so the next transition starts from it.
				// When idle, both end points then match.
				this.itemWidth = GameCanvas.fontPrimary.stringWidth(ResourceLoader.getText(this.mainMenuItems[this.selectedItem]));
				String label = ResourceLoader.getText(this.mainMenuItems[this.selectedItem]);
				
				Draw.drawString(g, (128 - this.itemWidth) / 2, textY, label, GameCanvas.fontPrimary);
			}
			
			this.drawCorners(g);
		}
	}
	
	/**
	 * Yes/no confirmation for screen 14: a wrapped message centred in the panel, then texts 12 and
	 * 13, with the highlight bar behind the one at cursor.
	 */
	private void paintConfirmDialog(Graphics g)
	{
		Rect panel = this.drawPanel(g, ResourceLoader.getText(24), true, true);
		
		String[] lines;
		// Height reserved for the message plus two option rows. For example, 3 lines at font
		// height 10 give 50, so in a 100-pixel panel the text starts 25 pixels below its top.
		int blockHeight = (lines = GameCanvas.fontSecondary.wrap(ResourceLoader.getText(25), panel.width)).length * GameCanvas.fontSecondary.height() + 2 * GameCanvas.fontSecondary.height();
		int y = panel.y + (panel.height - blockHeight) / 2;
		
		for (int line = 0; line != lines.length; ++line)
		{
			drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, lines[line], GameCanvas.fontSecondary);
			y += GameCanvas.fontSecondary.height();
		}
		
		// Only a quarter of a primary-font row separates the message from the options here,
		// against two full rows in the other two dialogs.
		y += GameCanvas.fontPrimary.height() / 4;
		// handleKey moves cursor freely. Clamping it to 0 or 1 keeps both the highlight and the
		// chosen action on one of the two options.
		this.cursor = MathUtil.clamp(this.cursor, 0, 1);
		
		if (this.cursor == 0)
		{
			this.instance.drawTitleBar(g, y, 64);
		}
		
		drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, ResourceLoader.getText(12), GameCanvas.fontSecondary);
		y += GameCanvas.fontPrimary.height();
		
		if (this.cursor == 1)
		{
			this.instance.drawTitleBar(g, y, 64);
		}
		
		drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, ResourceLoader.getText(13), GameCanvas.fontSecondary);
	}
	
	private void paintChoiceDialog(Graphics g)
	{
		Rect panel = this.drawPanel(g, ResourceLoader.getText(23), false, true);
		String[] lines;
		// Same layout as paintConfirmDialog with its own title and message; four rows are reserved
		// beyond the message to match the two-row gap added before the options.
		int blockHeight = (lines = GameCanvas.fontSecondary.wrap(ResourceLoader.getText(20), panel.width)).length * GameCanvas.fontSecondary.height() + 4 * GameCanvas.fontSecondary.height();
		int y = panel.y + (panel.height - blockHeight) / 2;
		
		for (int line = 0; line != lines.length; ++line)
		{
			drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, lines[line], GameCanvas.fontSecondary);
			y += GameCanvas.fontSecondary.height();
		}
		
		y += GameCanvas.fontPrimary.height() << 1;
		this.cursor = MathUtil.clamp(this.cursor, 0, 1);
		
		if (this.cursor == 0)
		{
			this.instance.drawTitleBar(g, y, 64);
		}
		
		drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, ResourceLoader.getText(12), GameCanvas.fontSecondary);
		y += GameCanvas.fontPrimary.height();
		
		if (this.cursor == 1)
		{
			this.instance.drawTitleBar(g, y, 64);
		}
		
		drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, ResourceLoader.getText(13), GameCanvas.fontSecondary);
	}
	
	private void paintInfoDialog(Graphics g)
	{
		// Dialog for screen 15, laid out like paintChoiceDialog. handleKey calls GameCanvas.stop
		// on the first option and returns to screen 0 on the second.
		Rect panel = this.drawPanel(g, ResourceLoader.getText(9), false, true);
		String[] lines;
		int blockHeight = (lines = GameCanvas.fontSecondary.wrap(ResourceLoader.getText(21), panel.width)).length * GameCanvas.fontSecondary.height() + 4 * GameCanvas.fontSecondary.height();
		int y = panel.y + (panel.height - blockHeight) / 2;
		
		for (int line = 0; line != lines.length; ++line)
		{
			drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, lines[line], GameCanvas.fontSecondary);
			y += GameCanvas.fontSecondary.height();
		}
		
		y += GameCanvas.fontPrimary.height() << 1;
		this.cursor = MathUtil.clamp(this.cursor, 0, 1);
		
		if (this.cursor == 0)
		{
			this.instance.drawTitleBar(g, y, 64);
		}
		
		drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, ResourceLoader.getText(12), GameCanvas.fontSecondary);
		y += GameCanvas.fontPrimary.height();
		
		if (this.cursor == 1)
		{
			this.instance.drawTitleBar(g, y, 64);
		}
		
		drawCenteredText(g, y - GameCanvas.fontSecondary.height() / 2, ResourceLoader.getText(13), GameCanvas.fontSecondary);
	}
	
	private void paintLevelList(Graphics g)
	{
		Rect panel = this.drawPanel(g, ResourceLoader.getText(72), true, true);
		// Each level row is one extraSheet frame 1 tall plus five eighths of a font row; visible
		// counts the whole rows that fit above the scroll indicator strip.
		int rowHeight = this.extraSheet.frames[1].height + GameCanvas.fontSecondary.height() * 5 / 8;
		int visible = (panel.height - this.spriteSheet.frames[53].height) / rowHeight;
		
		// Window repair as in drawScrollList: pull scrollOffset back so the last page is full,
		// clamp both values, then shift the window just far enough to contain the cursor.
		if (this.scrollOffset + visible > MenuScreen.levelIcons.length)
		{
			this.scrollOffset = MenuScreen.levelIcons.length - visible;
		}
		
		this.scrollOffset = MathUtil.clamp(this.scrollOffset, 0, MenuScreen.levelIcons.length - 1);
		this.cursor = MathUtil.clamp(this.cursor, 0, MenuScreen.levelIcons.length - 1);
		int relative;
		
		if ((relative = this.cursor - this.scrollOffset) < 0)
		{
			this.scrollOffset = this.cursor;
		}
		
		if (relative >= visible)
		{
			this.scrollOffset = this.cursor - visible + 1;
		}
		
		int level = this.scrollOffset;
		int y = panel.y;
		
		// When every level fits, the rows are centred vertically instead of starting at the panel
		// top.
		if (MenuScreen.levelIcons.length <= visible)
		{
			y = panel.y + (panel.height - MenuScreen.levelIcons.length * rowHeight) / 2 + GameCanvas.fontSecondary.height() / 2;
		}
		
		for (int row = 0; row != visible; ++row)
		{
			// Rows outside the level range are skipped without advancing y.
			if (level >= 0 && level < MenuScreen.levelIcons.length)
			{
				if (this.cursor == level)
				{
					this.drawLevelButton(g, ResourceLoader.getText(MenuScreen.levelTitleIds[level]), level, y, true, panel.width);
				}
				else
				{
					this.drawLevelButton(g, ResourceLoader.getText(MenuScreen.levelTitleIds[level]), level, y, false, panel.width);
				}
				
				y += rowHeight;
			}
			
			++level;
		}
		
		// Frame 53 appears only when rows lie above the window and frame 52 only when rows lie
		// below it; whichever appear are centred together along the panel bottom.
		int canScrollUp = 0;
		int canScrollDown = 0;
		
		if (this.scrollOffset > 0)
		{
			canScrollUp = 1;
		}
		
		if (this.scrollOffset + visible < MenuScreen.levelIcons.length)
		{
			canScrollDown = 1;
		}
		
		int arrowsWidth = 0;
		
		if (canScrollUp != 0)
		{
			arrowsWidth += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			arrowsWidth += this.spriteSheet.frames[52].width;
		}
		
		int arrowsY = panel.bottom() - this.spriteSheet.frames[53].height;
		int arrowsX = (128 - arrowsWidth) / 2;
		
		if (canScrollUp != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 53, false, arrowsX, arrowsY);
			arrowsX += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 52, false, arrowsX, arrowsY);
		}
		
	}
	
	private void paintUpgradeList(Graphics g)
	{
		// The header shows the label of the cursor row, so cursor is clamped before it is used as
		// an index.
		this.cursor = MathUtil.clamp(this.cursor, 0, this.submenuLabels.length - 1);
		// Rows at or beyond unlockedCount are locked. The count is the levelCaps entry for
		// selectedLevel's threshold band, or 1 when that index is out of range; handleKey applies
		// the same rule.
		int capIndex = instance.findThresholdIndex(MenuScreen.selectedLevel);
		int unlockedCount = 1;
		
		if (capIndex >= 0 && capIndex < MenuScreen.levelCaps.length)
		{
			unlockedCount = MenuScreen.levelCaps[capIndex];
		}
		
		Rect panel = this.drawPanel(g, ResourceLoader.getText(71), true, true);
		// area is the same object as panel, so the insets below change it in place.
		Rect area = panel;
		area.x += GameCanvas.fontSecondary.height() / 4;
		area.width -= GameCanvas.fontSecondary.height() / 2;
		area.y += GameCanvas.fontSecondary.height() / 2;
		area.height -= GameCanvas.fontSecondary.height() / 2;
		String label = ResourceLoader.getText(this.submenuLabels[this.cursor]);
		int labelWidth = area.width - this.spriteSheet.frames[68].width - (GameCanvas.fontSecondary.height() << 1);
		int labelOffset = (this.spriteSheet.frames[68].height - GameCanvas.fontPrimary.height()) / 2;
		// Header: the cursor row's label on the left, then frame 69 and the coin count to its
		// right, all positioned from frame 68's size.
		Draw.drawText(g, label, GameCanvas.fontPrimary, GameCanvas.instance.elapsedMillis, 20, false, true, area.x, area.y + labelOffset, labelWidth, GameCanvas.fontPrimary.height());
		Draw.drawFrame(g, this.spriteSheet, 69, false, area.x + labelWidth + GameCanvas.fontSecondary.height() / 2, area.y);
		String coins = "" + MenuScreen.getCoins();
		int coinsOffset = (this.spriteSheet.frames[68].height - GameCanvas.fontSecondary.height()) / 2;
		Draw.drawString(g, area.x + labelWidth + GameCanvas.fontSecondary.height() + this.spriteSheet.frames[68].width, area.y + coinsOffset, coins, GameCanvas.fontSecondary);
		// A one-pixel separator line is drawn just below the header.
		int headerHeight = this.spriteSheet.frames[68].height + GameCanvas.fontSecondary.height() / 4;
		g.setClip(0, 0, 128, 160);
		g.setColor(5026303);
		g.fillRect(area.x, area.y + headerHeight, area.width, 1);
		// The list starts below the header. This shift is undone after the rows are drawn, before
		// the scroll indicators are placed.
		area.y += this.spriteSheet.frames[68].width + GameCanvas.fontSecondary.height();
		// Row pitch is highlightHeight plus rowGap, which is 24 pixels with the constructor's
		// values of 4 and 20.
		int rowHeight = this.highlightHeight + this.rowGap;
		int visible = (area.height - this.spriteSheet.frames[53].height - headerHeight) / rowHeight;
		
		if (this.scrollOffset + visible > this.submenuLabels.length)
		{
			this.scrollOffset = this.submenuLabels.length - visible;
		}
		
		this.scrollOffset = MathUtil.clamp(this.scrollOffset, 0, this.submenuLabels.length - 1);
		int relative;
		
		if ((relative = this.cursor - this.scrollOffset) < 0)
		{
			this.scrollOffset = this.cursor;
		}
		
		if (relative >= visible)
		{
			this.scrollOffset = this.cursor - visible + 1;
		}
		
		int item = this.scrollOffset;
		int y = area.y;
		
		// When all rows fit, the header shift is also taken off the height, and the rows are
		// centred in what remains.
		if (this.submenuLabels.length <= visible)
		{
			area.height -= this.spriteSheet.frames[68].width + GameCanvas.fontSecondary.height();
			y = area.y + (area.height - this.submenuLabels.length * rowHeight) / 2 + GameCanvas.fontSecondary.height() / 2;
		}
		
		// A column at the right edge, four frame-76 widths wide, which the cursor row's frames 76
		// and 75 occupy and the pip area avoids.
		int arrowX = area.x + area.width - (this.spriteSheet.frames[76].width << 2);
		
		for (int row = 0; row != visible; ++row)
		{
			if (item >= 0 && item < this.submenuLabels.length)
			{
				// Every row gets a plain box first; the cursor row then gets the wider selected
				// box drawn over it.
				this.drawFramedBox(g, this.highlightHeight, y, area.width, area.x, false);
				
				if (this.cursor == item)
				{
					this.drawFramedBox(g, this.highlightHeight, y, area.width, area.x, true);
					int arrowOffset = (this.spriteSheet.frames[70].height - this.spriteSheet.frames[76].height) / 2;
					Draw.drawFrame(g, this.spriteSheet, 76, false, arrowX, y + this.selectionOffsetY + arrowOffset);
					Draw.drawFrame(g, this.spriteSheet, 75, false, arrowX + this.spriteSheet.frames[76].width * 3 / 2, y + this.selectionOffsetY + arrowOffset);
				}
				
				// The icon sits centred in a box as wide as frame 6, over a tiled frame 70
				// background, indented by iconGap.
				int iconBoxWidth = this.spriteSheet.frames[6].width;
				int icon = this.itemIcons[item];
				int iconOffset = (iconBoxWidth - this.spriteSheet.frames[icon].width) / 2;
				this.tileRegion(g, this.spriteSheet, 70, new Rect(area.x + this.iconGap, y + this.selectionOffsetY, iconBoxWidth, this.spriteSheet.frames[70].height));
				Draw.drawFrame(g, this.spriteSheet, icon, false, area.x + this.iconGap + iconOffset, y + this.selectionOffsetY);
				
				if (item < unlockedCount)
				{
					int pipsWidth = area.width - iconBoxWidth - this.iconGap - (this.spriteSheet.frames[76].width << 2);
					int pipsX = area.x + iconBoxWidth + this.iconGap;
					// Five pips share the width left after the icon box and the right column, each
					// centred in its own fifth.
					int pipSpacing = pipsWidth / 5;
					int pipOffset = (this.spriteSheet.frames[70].height - this.spriteSheet.frames[73].height) / 2;
					
					for (int pip = 0; pip != 5; ++pip)
					{
						// The shown level is the stored stat plus the steps bought this visit.
						// Stat 1 with 1 pending gives 2, so pips 0 to 2 use frame 74 and pips 3
						// and 4 use frame 73.
						int level = MenuScreen.getStat(this.statIds[item]) + this.pendingStats[item];
						int pipX = pipsX + pipSpacing * pip + pipSpacing / 2 - this.spriteSheet.frames[73].width / 2;
						
						if (pip <= level)
						{
							Draw.drawFrame(g, this.spriteSheet, 74, false, pipX, y + this.selectionOffsetY + pipOffset);
						}
						else
						{
							Draw.drawFrame(g, this.spriteSheet, 73, false, pipX, y + this.selectionOffsetY + pipOffset);
						}
					}
				}
				else
				{
					// Locked rows show text 48 in the pip area instead of pips.
					int lockedX = area.x + iconBoxWidth + this.iconGap;
					int lockedWidth = area.width - iconBoxWidth - this.iconGap - (this.spriteSheet.frames[76].width << 2);
					int lockedOffset = (this.spriteSheet.frames[70].height - GameCanvas.fontSecondary.height()) / 2;
					Draw.drawText(g, ResourceLoader.getText(48), GameCanvas.fontSecondary, GameCanvas.instance.elapsedMillis, 20, false, true, lockedX, y + this.selectionOffsetY + lockedOffset, lockedWidth, GameCanvas.fontSecondary.height());
				}
				
				y += rowHeight;
			}
			
			++item;
		}
		
		// Undoes the shift applied before the rows, so area.bottom() places the scroll indicators.
		area.y -= this.spriteSheet.frames[68].width + GameCanvas.fontSecondary.height();
		int canScrollUp = 0;
		int canScrollDown = 0;
		
		if (this.scrollOffset > 0)
		{
			canScrollUp = 1;
		}
		
		if (this.scrollOffset + visible < this.submenuLabels.length)
		{
			canScrollDown = 1;
		}
		
		int arrowsWidth = 0;
		
		if (canScrollUp != 0)
		{
			arrowsWidth += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			arrowsWidth += this.spriteSheet.frames[52].width;
		}
		
		int arrowsY = area.bottom() - this.spriteSheet.frames[53].height;
		int arrowsX = (128 - arrowsWidth) / 2;
		
		if (canScrollUp != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 53, false, arrowsX, arrowsY);
			arrowsX += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 52, false, arrowsX, arrowsY);
		}
		
	}
	
	/**
	 * Centres text horizontally on the 128-pixel-wide canvas at the given y.
	 */
	public static void drawCenteredText(Graphics g, int y, String text, Font font)
	{
		Draw.drawString(g, (128 - font.stringWidth(text)) / 2, y, text, font);
	}
	
	/**
	 * Switches screens and prepares the shared state the new screen expects. The checks run in
	 * order, and several can apply to one call.
	 */
	public final void setScreen(int newScreen)
	{
		this.previousScreen = this.screen;
		this.screen = newScreen;
		
		// Returning to the carousel rebuilds its item tables, so a changed bonusUnlocked adds or
		// removes entry 3.
		if (this.screen == 0)
		{
			this.optionsItems = new int[] {3, 71, 7, 22 };
			
			if (MenuScreen.bonusUnlocked == 0)
			{
				this.mainMenuItems = new int[] {1, 44, 5, 8, 7, 9 };
			}
			else
			{
				this.mainMenuItems = new int[] {3, 1, 44, 5, 8, 7, 9 };
			}
		}
		
		// Every way out of the upgrade screen passes through here, so progress is saved after
		// handleKey has committed the purchases.
		if (this.previousScreen == 6)
		{
			MenuScreen.instance.saveProgress();
		}
		
		// These screens always open at the top with the first row highlighted.
		if (newScreen == 1 || newScreen == 2 || newScreen == 3 || newScreen == 4 || this.screen == 5 || this.screen == 6 || this.screen == 7 || this.screen == 10 || this.screen == 14 || this.screen == 11)
		{
			this.scrollOffset = 0;
			this.cursor = 0;
		}
		
		// The level list starts fresh when opened from the carousel; from any other screen it
		// returns to the position saved when screen 9 opened.
		if (this.screen == 8)
		{
			if (this.previousScreen == 0)
			{
				this.scrollOffset = 0;
				this.cursor = 0;
			}
			else
			{
				this.scrollOffset = this.savedScroll;
				this.cursor = this.savedCursor;
			}
		}
		
		// Entering screen 9 stores the level list position before anything else can change cursor.
		if (this.screen == 9)
		{
			this.savedCursor = this.cursor;
			this.savedScroll = this.scrollOffset;
		}
		
		if (newScreen == 3)
		{
			// The version is fetched on each visit to screen 3; GameCanvas.instance.midlet is cast
			// to MIDlet so getAppProperty can be called.
			this.appVersion = ((MIDlet)GameCanvas.instance.midlet).getAppProperty("MIDlet-Version");
		}
		
		if (newScreen == 6)
		{
			// Clears the purchase buffer, so steps already added to the stats are not added again
			// at the next commit.
			for (int index = 0; index != this.pendingStats.length; ++index)
			{
				this.pendingStats[index] = 0;
			}
		}
		
		// The difficulty list opens on the row of the current difficulty; any other difficulty
		// value leaves cursor at its previous value.
		if (newScreen == 12)
		{
			if (MenuScreen.instance.difficulty == 0)
			{
				this.cursor = 0;
			}
			
			if (MenuScreen.instance.difficulty == 1)
			{
				this.cursor = 1;
			}
			
			if (MenuScreen.instance.difficulty == 2)
			{
				this.cursor = 2;
			}
		}
		
	}
	
	/**
	 * Interprets one key code for the current screen. 50, 52, 53, 54, 56 and 42 are the MIDP codes
	 * for the 2, 4, 5, 6, 8 and star keys; -7 mostly acts like 5, and -6 leaves most screens. The
	 * first if/else chain handles the carousel, dialogs and back navigation. The later independent
	 * ifs read this.screen again, so a screen set earlier sees the same key unless a return
	 * intervened.
	 */
	public final void handleKey(int key)
	{
		if (this.screen == 0)
		{
			long elapsed;
			// Keys are ignored until animationDelay has passed since the last accepted move, so a
			// move cannot start mid-transition.
			if ((elapsed = GameCanvas.instance.elapsedMillis - this.lastInputTime) > this.animationDelay)
			{
				if (key == 52)
				{
					this.pendingItem = this.selectedItem - 1;
					this.lastInputTime = GameCanvas.instance.elapsedMillis;
				}
				
				if (key == 54)
				{
					this.pendingItem = this.selectedItem + 1;
					this.lastInputTime = GameCanvas.instance.elapsedMillis;
				}
				
				// Wrap-around: with six entries, 4 pressed at entry 0 gives -1 and lands on entry
				// 5; 6 pressed at entry 5 lands on entry 0.
				if (this.pendingItem < 0)
				{
					this.pendingItem = this.mainMenuItems.length - 1;
				}
				
				if (this.pendingItem >= this.mainMenuItems.length)
				{
					this.pendingItem = 0;
				}
				
				// Sets the width the bar animates toward; without a move it is recomputed for the
				// same pending entry.
				this.nextItemWidth = GameCanvas.fontPrimary.stringWidth(ResourceLoader.getText(this.mainMenuItems[this.pendingItem]));
				
				// Confirm acts on selectedItem, the entry paint has committed, not on pendingItem.
				if (key == -7 || key == 53)
				{
					if (this.mainMenuItems[this.selectedItem] == 1)
					{
						// Entry 1 opens screen 14 first when bonusUnlocked is nonzero; that
						// screen's first option zeroes selectedLevel and bonusUnlocked before
						// showMenu. With bonusUnlocked at zero, showMenu runs directly.
						if (MenuScreen.bonusUnlocked != 0)
						{
							this.setScreen(14);
						}
						else
						{
							GameCanvas.instance.showMenu();
						}
					}
					
					// Entry 3 copies bonusUnlocked into selectedLevel before showMenu.
					if (this.mainMenuItems[this.selectedItem] == 3)
					{
						MenuScreen.selectedLevel = MenuScreen.bonusUnlocked;
						GameCanvas.instance.showMenu();
					}
					
					if (this.mainMenuItems[this.selectedItem] == 9)
					{
						this.setScreen(15);
					}
					
					if (this.mainMenuItems[this.selectedItem] == 7)
					{
						this.setScreen(2);
					}
					
					if (this.mainMenuItems[this.selectedItem] == 5)
					{
						this.setScreen(11);
					}
					
					if (this.mainMenuItems[this.selectedItem] == 8)
					{
						this.setScreen(3);
					}
					
					if (this.mainMenuItems[this.selectedItem] == 44)
					{
						this.setScreen(7);
					}
					
					if (this.mainMenuItems[this.selectedItem] == 72)
					{
						this.setScreen(8);
						return;
					}
				}
			}
		}
		else if (this.screen != 2 && this.screen != 3 && this.screen != 9 && this.screen != 16)
		{
			// Remaining interactive screens. Keys not handled here fall through to the cursor and
			// scroll handling below.
			if (this.screen == 10)
			{
				if (key == -7 || key == 53)
				{
					// setScreen(0) leaves cursor unchanged, so the check below still sees the
					// dialog's choice.
					this.setScreen(0);
					
					if (this.cursor == 0)
					{
						Music.setEnabled(true);
						Music.play(0);
					}
					
					return;
				}
			}
			else if (this.screen == 11)
			{
				if (key == -6)
				{
					this.setScreen(0);
					return;
				}
				
				if (key == -7 || key == 53)
				{
					// Options rows: 0 opens the difficulty list, 1 opens the music dialog on
					// screen 13, and 2 returns to the carousel.
					if (this.cursor == 0)
					{
						this.setScreen(12);
					}
					else if (this.cursor == 1)
					{
						this.setScreen(13);
					}
					else if (this.cursor == 2)
					{
						this.setScreen(0);
					}
					
				}
			}
			else if (this.screen == 12)
			{
				// The difficulty follows the highlighted row and is saved only when -6 leaves the
				// list; the confirm keys do nothing on this screen.
				if (key == -6)
				{
					if (this.cursor == 0)
					{
						MenuScreen.instance.difficulty = 0;
					}
					
					if (this.cursor == 1)
					{
						MenuScreen.instance.difficulty = 1;
					}
					
					if (this.cursor == 2)
					{
						MenuScreen.instance.difficulty = 2;
					}
					
					MenuScreen.instance.saveProgress();
					this.setScreen(11);
				}
			}
			else if (this.screen == 13)
			{
				// The first option enables and starts music, the second disables and stops it;
				// either way the options list comes back.
				if (key == -7 || key == 53)
				{
					if (this.cursor == 0)
					{
						Music.setEnabled(true);
						Music.play(0);
					}
					
					if (this.cursor == 1)
					{
						Music.setEnabled(false);
						Music.stop();
					}
					
					this.setScreen(11);
				}
			}
			else if (this.screen == 15)
			{
				if (key == -7 || key == 53)
				{
					if (this.cursor == 0)
					{
						GameCanvas.instance.stop();
					}
					
					if (this.cursor == 1)
					{
						this.setScreen(0);
					}
				}
			}
			else if (this.screen == 14)
			{
				// The first option clears level progress, saves it and opens the game menu; the
				// second option, or -6, returns to the carousel.
				if (key == -7 || key == 53)
				{
					if (this.cursor == 0)
					{
						MenuScreen.selectedLevel = 0;
						MenuScreen.bonusUnlocked = 0;
						MenuScreen.instance.resetProgress();
						MenuScreen.instance.saveProgress();
					
						GameCanvas.instance.showMenu();
					}
					
					if (this.cursor == 1)
					{
						this.setScreen(0);
					}
				}
				
				if (key == -6)
				{
					this.setScreen(0);
				}
			}
			else if (this.screen == 7)
			{
				// Star, 5 and -7 start at the level matching the highlighted entry. cursor is used
				// as an index as it stands, within the range the last paint clamped it to.
				if (key == 42 || key == -7 || key == 53)
				{
					int textId = this.keyCodes[this.cursor];
					int level = 0;
					
					// Each case gives thresholds[i] for keyCodes[i]; an id not listed leaves level
					// at 0.
					switch (textId)
					{
						case 127:
						{
							level = 0;
							break;
						}
						
						case 128:
						{
							level = 2;
							break;
						}
						
						case 129:
						{
							level = 4;
							break;
						}
						
						case 137:
						{
							level = 6;
							break;
						}
						
						case 138:
						{
							level = 8;
							break;
						}
						
						case 139:
						{
							level = 10;
							break;
						}
						
						case 140:
						{
							level = 12;
							break;
						}
					}
					
					MenuScreen.selectedLevel = level;
					GameCanvas.instance.showMenu();
				}
				
				if (key == -6)
				{
					this.setScreen(0);
				}
			}
		}
		else if (key == 42 || key == -6 || key == 53)
		{
			// Text screens 2, 3, 9 and 16 return to the screen they were opened from on star, -6
			// or 5; other keys fall through to the scrolling below.
			this.setScreen(this.previousScreen);
			return;
		}
		
		if (this.screen == 4)
		{
			// On the options list, 2 and 8 move scrollOffset here as well as cursor further down;
			// drawScrollList then clamps scrollOffset and keeps the cursor inside the window.
			if (key == 50)
			{
				--this.scrollOffset;
			}
			
			if (key == 56)
			{
				++this.scrollOffset;
			}
			
			if (key == -7 || key == 53)
			{
				if (this.optionsItems[this.cursor] == 3)
				{
					GameCanvas.instance.showMenu();
					return;
				}
				
				if (this.optionsItems[this.cursor] == 71)
				{
					this.setScreen(6);
					return;
				}
				
				if (this.optionsItems[this.cursor] == 7)
				{
					this.setScreen(2);
					return;
				}
				
				if (this.optionsItems[this.cursor] == 22)
				{
					this.setScreen(0);
					Music.play(0);
					return;
				}
			}
		}
		
		if (this.screen == 6)
		{
			// -6 adds every row's bought steps to its stat and switches to screen 4; setScreen
			// then saves, because the previous screen was 6.
			if (key == -6)
			{
				for (int index = 0; index != this.pendingStats.length; ++index)
				{
					MenuScreen.setStat(this.statIds[index], MenuScreen.getStat(this.statIds[index]) + this.pendingStats[index]);
				}
				
				this.setScreen(4);
				return;
			}
			
			// Same unlockedCount rule as paintUpgradeList; locked rows ignore purchase and confirm
			// keys.
			int capIndex = instance.findThresholdIndex(MenuScreen.selectedLevel);
			int unlockedCount = 1;
			
			if (capIndex >= 0 && capIndex < MenuScreen.levelCaps.length)
			{
				unlockedCount = MenuScreen.levelCaps[capIndex];
			}
			
			if (this.cursor < unlockedCount)
			{
				// 4 refunds one step bought this visit and returns its coin. Steps already stored
				// cannot be sold back here.
				if (key == 52 && this.pendingStats[this.cursor] > 0)
				{
					--this.pendingStats[this.cursor];
					MenuScreen.setCoins(MenuScreen.getCoins() + 1);
				}
				
				// 6 buys a step only while coins remain and the stored plus pending level is below
				// 4; for example, stat 3 with 1 pending cannot go higher.
				if (key == 54 && MenuScreen.getCoins() > 0 && MenuScreen.getStat(this.statIds[this.cursor]) + this.pendingStats[this.cursor] < 4)
				{
					++this.pendingStats[this.cursor];
					MenuScreen.setCoins(MenuScreen.getCoins() - 1);
				}
				
				// Confirm commits all rows the same way -6 does, then opens the cursor row's
				// description on screen 16. setScreen saves progress, and returning to screen 6
				// zeroes the buffer.
				if (key == -7 || key == 53)
				{
					for (int index = 0; index != this.pendingStats.length; ++index)
					{
						MenuScreen.setStat(this.statIds[index], MenuScreen.getStat(this.statIds[index]) + this.pendingStats[index]);
					}
					
					this.selectedStat = this.statIds[this.cursor];
					this.setScreen(16);
					return;
				}
			}
		}
		
		if (this.screen == 16)
		{
			if (key == -6 || key == 53)
			{
				this.setScreen(6);
				return;
			}
		}
		
		if (this.screen == 8)
		{
			if (key == -6)
			{
				this.setScreen(0);
				return;
			}
			
			if (key == -7 || key == 53)
			{
				this.setScreen(9);
				return;
			}
		}
		
		// Text screens scroll their lines; drawWrappedText clamps scrollOffset.
		if (this.screen == 1 || this.screen == 2 || this.screen == 3 || this.screen == 9 || this.screen == 16)
		{
			if (key == 50)
			{
				--this.scrollOffset;
			}
			
			if (key == 56)
			{
				++this.scrollOffset;
			}
		}
		
		// List and dialog screens move the cursor; the painting code clamps it and scrolls to keep
		// it visible.
		if (this.screen == 4 || this.screen == 5 || this.screen == 6 || this.screen == 7 || this.screen == 8 || this.screen == 10 || this.screen == 11 || this.screen == 12 || this.screen == 13 || this.screen == 14 || this.screen == 15)
		{
			if (key == 50)
			{
				--this.cursor;
			}
			
			if (key == 56)
			{
				++this.cursor;
			}
		}
		
	}
	
	/**
	 * Fills area by repeating one frame from the area's top-left corner under a clip of exactly
	 * that area, then restores the previous clip. The frame must have a positive width and height
	 * for the loops to advance.
	 */
	private static void tileRegion(Graphics g, SpriteSheet sheet, int frame, Rect area)
	{
		Rect savedClip = Draw.saveClip();
		Draw.setClip(area.x, area.y, area.width, area.height);
		int left = area.x;
		int top = area.y;
		int right = left + area.width;
		int bottom = top + area.height;
		int stepY = sheet.frames[frame].height;
		int stepX = sheet.frames[frame].width;
		
		// The <= bounds draw up to one extra row and column of tiles; the clip cuts them off at
		// the area edge.
		for (int y = top; y <= bottom; y += stepY)
		{
			for (int x = left; x <= right; x += stepX)
			{
				Draw.drawFrame(g, sheet, frame, false, x, y);
			}
		}
		
		Draw.restoreClip(savedClip);
	}
	
	/**
	 * Highlight bar of the given inner width, centred horizontally with its middle on y: frame 29
	 * as the left cap, frame 33 as the right cap and frame 32 tiled between.
	 */
	public final void drawTitleBar(Graphics g, int y, int width)
	{
		int left = (128 - width) / 2;
		int top = y - this.spriteSheet.frames[29].height / 2;
		
		Draw.drawFrame(g, this.spriteSheet, 29, false, left - this.spriteSheet.frames[29].width, top);
		Draw.drawFrame(g, this.spriteSheet, 33, false, left + width, top);
		tileRegion(g, this.spriteSheet, 32, new Rect(left, top, width, this.spriteSheet.frames[32].height));
	}
	
	/**
	 * Three phases by time: a full-screen fill below 50; a band between 50 and 200 whose inset and
	 * red channel come from MathUtil.interpolate; and from 150 a centred framed box with text
	 * drawn over the band.
	 */
	public final void drawSplash(Graphics g, int time, String text)
	{
		if (time < 50)
		{
			g.setClip(0, 0, 128, 160);
			g.setColor(16646143);
			g.fillRect(0, 0, 128, 160);
		}
		
		// The band is 128 wide and 160 - 2 * inset tall, so an inset of 80 leaves nothing visible;
		// red is derived the same way between 253 and 130.
		if (time > 50 && time < 200)
		{
			int inset = MathUtil.interpolate(time - 50, 0L, 0, 80, 150);
			int red = MathUtil.interpolate(time - 50, 0L, 253, 130, 150);
			g.setClip(0, 0, 128, 160);
			g.setColor(red, 255, 255);
			g.fillRect(0, inset, 128, 160 - (inset << 1));
		}
		
		// border is how far corner frame 56 extends beyond top edge tile 57; the box is frame 4's
		// height less that border at both ends, centred vertically.
		if (time >= 150)
		{
			int border = this.spriteSheet.frames[56].height - this.spriteSheet.frames[57].height;
			int boxHeight = this.spriteSheet.frames[4].height - (border << 1);
			int top = (160 - boxHeight) / 2;
			int boxTop = top - border;
			this.drawFrameCentered(g, boxHeight);
			int textOffset = (this.spriteSheet.frames[4].height - GameCanvas.fontSecondary.height()) / 2;
			Draw.drawString(g, (128 - this.spriteSheet.frames[59].width - GameCanvas.fontSecondary.stringWidth(text)) / 2, boxTop + textOffset, text, GameCanvas.fontSecondary);
		}
	}
	
	/**
	 * Full-width framed box whose inner area is height pixels tall starting at top. The background
	 * is filled, corner frames 36, 56, 54 and 55 sit outside that area, edges 57 and 58 are tiled
	 * above and below, and 59 and 60 run down the sides.
	 */
	public final void drawFrame(Graphics g, int height, int top)
	{
		g.setClip(0, 0, 128, 160);
		g.setColor(929355);
		// The fill reaches overlap pixels beyond top and bottom, the difference between the frame
		// 36 and frame 26 heights, so it runs under the border frames.
		int overlap = this.spriteSheet.frames[36].height - this.spriteSheet.frames[26].height;
		g.fillRect(this.spriteSheet.frames[26].height, top - overlap, 128 - (this.spriteSheet.frames[26].height << 1), height + (overlap << 1));
		Draw.drawFrame(g, this.spriteSheet, 36, false, 0, top - this.spriteSheet.frames[36].height);
		Draw.drawFrame(g, this.spriteSheet, 56, false, 128 - this.spriteSheet.frames[56].width, top - this.spriteSheet.frames[56].height);
		Draw.drawFrame(g, this.spriteSheet, 54, false, 0, top + height);
		Draw.drawFrame(g, this.spriteSheet, 55, false, 128 - this.spriteSheet.frames[55].width, top + height);
		tileRegion(g, this.spriteSheet, 57, new Rect(this.spriteSheet.frames[36].width, top - this.spriteSheet.frames[36].height, 128 - (this.spriteSheet.frames[36].width << 1), this.spriteSheet.frames[57].height));
		tileRegion(g, this.spriteSheet, 58, new Rect(this.spriteSheet.frames[36].width, top + height + this.spriteSheet.frames[54].height - this.spriteSheet.frames[58].height, 128 - (this.spriteSheet.frames[36].width << 1), this.spriteSheet.frames[58].height));
		tileRegion(g, this.spriteSheet, 59, new Rect(0, top, this.spriteSheet.frames[59].width, height));
		tileRegion(g, this.spriteSheet, 60, new Rect(128 - this.spriteSheet.frames[60].width, top, this.spriteSheet.frames[60].width, height));
	}
	
	/**
	 * Like drawFrame, but at any left and width. The unselected box uses the smaller frames 11,
	 * 45, 13 and 14 at the corners, 26 and 12 on the top and bottom, and 37 and 43 on the sides;
	 * the selected box uses drawFrame's set.
	 */
	public final void drawFramedBox(Graphics g, int height, int top, int width, int left, boolean selected)
	{
		if (!selected)
		{
			g.setClip(0, 0, 128, 160);
			g.setColor(929355);
			int overlap = this.spriteSheet.frames[36].height - this.spriteSheet.frames[26].height;
			g.fillRect(this.spriteSheet.frames[26].height + left, top - overlap, width - (this.spriteSheet.frames[26].height << 1), height + (overlap << 1));
			Draw.drawFrame(g, this.spriteSheet, 11, false, left, top - this.spriteSheet.frames[11].height);
			Draw.drawFrame(g, this.spriteSheet, 45, false, width - this.spriteSheet.frames[45].width + left, top - this.spriteSheet.frames[45].height);
			Draw.drawFrame(g, this.spriteSheet, 13, false, left, top + height);
			Draw.drawFrame(g, this.spriteSheet, 14, false, width - this.spriteSheet.frames[14].width + left, top + height);
			
			tileRegion(g, this.spriteSheet, 26, new Rect(this.spriteSheet.frames[11].width + left, top - this.spriteSheet.frames[11].height, width - (this.spriteSheet.frames[11].width << 1), this.spriteSheet.frames[26].height));
			tileRegion(g, this.spriteSheet, 12, new Rect(this.spriteSheet.frames[11].width + left, top + height + this.spriteSheet.frames[13].height - this.spriteSheet.frames[12].height, width - (this.spriteSheet.frames[11].width << 1), this.spriteSheet.frames[12].height));
			
			tileRegion(g, this.spriteSheet, 37, new Rect(left, top, this.spriteSheet.frames[37].width, height));
			tileRegion(g, this.spriteSheet, 43, new Rect(width - this.spriteSheet.frames[43].width + left, top, this.spriteSheet.frames[43].width, height));
			return;
		}
		
		// The selected box uses the larger border frames, so it is widened to keep the same inner area
		int outerLeft = left - (this.spriteSheet.frames[36].width - this.spriteSheet.frames[11].width);
		// The shift binds after the subtraction, so each side grows by the width difference:
		// widths 6 and 4 move the box left by 2 and add 4 to its width.
		int outerWidth = width + (this.spriteSheet.frames[36].width - this.spriteSheet.frames[11].width << 1);
		g.setClip(0, 0, 128, 160);
		g.setColor(929355);
		int overlap = this.spriteSheet.frames[36].height - this.spriteSheet.frames[26].height;
		g.fillRect(this.spriteSheet.frames[26].height + outerLeft, top - overlap, outerWidth - (this.spriteSheet.frames[26].height << 1), height + (overlap << 1));
		Draw.drawFrame(g, this.spriteSheet, 36, false, outerLeft, top - this.spriteSheet.frames[36].height);
		Draw.drawFrame(g, this.spriteSheet, 56, false, outerWidth - this.spriteSheet.frames[56].width + outerLeft, top - this.spriteSheet.frames[56].height);
		Draw.drawFrame(g, this.spriteSheet, 54, false, outerLeft, top + height);
		Draw.drawFrame(g, this.spriteSheet, 55, false, outerWidth - this.spriteSheet.frames[55].width + outerLeft, top + height);
		tileRegion(g, this.spriteSheet, 57, new Rect(this.spriteSheet.frames[36].width + outerLeft, top - this.spriteSheet.frames[36].height, outerWidth - (this.spriteSheet.frames[36].width << 1), this.spriteSheet.frames[57].height));
		tileRegion(g, this.spriteSheet, 58, new Rect(this.spriteSheet.frames[36].width + outerLeft, top + height + this.spriteSheet.frames[54].height - this.spriteSheet.frames[58].height, outerWidth - (this.spriteSheet.frames[36].width << 1), this.spriteSheet.frames[58].height));
		tileRegion(g, this.spriteSheet, 59, new Rect(outerLeft, top, this.spriteSheet.frames[59].width, height));
		tileRegion(g, this.spriteSheet, 60, new Rect(outerWidth - this.spriteSheet.frames[60].width + outerLeft, top, this.spriteSheet.frames[60].width, height));
	}
	
	/**
	 * Draws count rows of textIds in fontSecondary inside area, with the highlight bar behind the
	 * cursor row and scroll indicators along the bottom. It also repairs cursor and scrollOffset,
	 * which handleKey may have pushed out of range.
	 */
	public final void drawScrollList(Graphics g, Rect area, int[] textIds, int count)
	{
		// area is narrowed in place by half a font row on each side.
		area.x += GameCanvas.fontSecondary.height() / 2;
		area.width -= GameCanvas.fontSecondary.height();
		area.y += GameCanvas.fontSecondary.height() / 2;
		area.height -= GameCanvas.fontSecondary.height();
		// Rows are two font rows apart; visible counts the whole rows that fit above the scroll
		// indicator strip.
		int rowHeight = GameCanvas.fontSecondary.height() << 1;
		int visible = (area.height - this.spriteSheet.frames[53].height) / rowHeight;
		// Window repair: with count 7, visible 3, cursor 5 and scrollOffset 0, the first steps
		// leave scrollOffset at 0, then relative 5 >= 3 sets it to 3, showing rows 3 to 5. With
		// count 3 and visible 5, the first step gives -2 and the clamp brings it back to 0.
		if (this.scrollOffset + visible > count)
		{
			this.scrollOffset = count - visible;
		}
		
		if (count > 0)
		{
			this.scrollOffset = MathUtil.clamp(this.scrollOffset, 0, count - 1);
			this.cursor = MathUtil.clamp(this.cursor, 0, count - 1);
		}
		
		int relative;
		
		if ((relative = this.cursor - this.scrollOffset) < 0)
		{
			this.scrollOffset = this.cursor;
		}
		
		if (relative >= visible)
		{
			this.scrollOffset = this.cursor - visible + 1;
		}
		
		int item = this.scrollOffset;
		int y = area.y;
		
		// Rows are centred vertically when textIds.length fits in the window, and start at the top
		// otherwise.
		if (textIds.length <= visible)
		{
			y = area.y + (area.height - textIds.length * rowHeight) / 2 + GameCanvas.fontSecondary.height() / 2;
		}
		
		// With h as the font height, each row's text is drawn by Draw.drawText in the middle 128 -
		// 3h pixels.
		int sideMargin = GameCanvas.fontSecondary.height() * 3;
		
		for (int row = 0; row != visible; ++row)
		{
			if (item >= 0 && item < count)
			{
				int textWidth;
				// The bar follows the text width but is capped: with h = 10, text wider than 88
				// counts as 88, and the bar adds sideMargin / 4 = 7 for a width of 95.
				if ((textWidth = GameCanvas.fontSecondary.stringWidth(ResourceLoader.getText(textIds[item]))) > 128 - (GameCanvas.fontSecondary.height() << 2))
				{
					textWidth = 128 - sideMargin - GameCanvas.fontSecondary.height();
				}
				
				Draw.drawText(g, ResourceLoader.getText(textIds[item]), GameCanvas.fontSecondary, GameCanvas.instance.elapsedMillis, 20, false, true, sideMargin / 2, y, 128 - sideMargin, GameCanvas.fontSecondary.height());
				
				if (this.cursor == item)
				{
					instance.drawTitleBar(g, y + GameCanvas.fontSecondary.height() / 2, textWidth + sideMargin / 4);
				}
				
				y += rowHeight;
			}
			
			++item;
		}
		
		int canScrollUp = 0;
		int canScrollDown = 0;
		
		// The arrows here follow the cursor against count rather than scrollOffset. Both
		// are hidden when all count rows fit.
		if (this.cursor > 0)
		{
			canScrollUp = 1;
		}
		
		if (this.cursor < count - 1)
		{
			canScrollDown = 1;
		}
		
		if (visible >= count)
		{
			canScrollDown = 0;
			canScrollUp = 0;
		}
		
		int arrowsWidth = 0;
		
		if (canScrollUp != 0)
		{
			arrowsWidth += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			arrowsWidth += this.spriteSheet.frames[52].width;
		}
		
		int arrowsY = area.bottom() - this.spriteSheet.frames[53].height;
		int arrowsX = (128 - arrowsWidth) / 2;
		
		if (canScrollUp != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 53, false, arrowsX, arrowsY);
			arrowsX += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 52, false, arrowsX, arrowsY);
		}
		
	}
	
	/**
	 * Wraps text to the inset area's width and shows the lines from scrollOffset, as many as fit
	 * above the scroll indicator strip. scrollOffset is pulled back so the last page is full, then
	 * clamped to the line range.
	 */
	private void drawWrappedText(Graphics g, Rect area, String text, boolean centered)
	{
		area.x += GameCanvas.fontSecondary.height() / 2;
		area.width -= GameCanvas.fontSecondary.height();
		area.y += GameCanvas.fontSecondary.height() / 2;
		area.height -= GameCanvas.fontSecondary.height();
		String[] lines = GameCanvas.fontSecondary.wrap(text, area.width);
		int visible = (area.height - this.spriteSheet.frames[53].height) / GameCanvas.fontSecondary.height();
		
		if (this.scrollOffset + visible > lines.length)
		{
			this.scrollOffset = lines.length - visible;
		}
		
		this.scrollOffset = MathUtil.clamp(this.scrollOffset, 0, lines.length - 1);
		
		int line = this.scrollOffset;
		int y = area.y;
		
		for (int row = 0; row != visible; ++row)
		{
			if (line >= 0 && line < lines.length)
			{
				Draw.drawString(g, area.x, y, lines[line], GameCanvas.fontSecondary);
				y += GameCanvas.fontSecondary.height();
			}
			
			++line;
		}
		
		int canScrollUp = 0;
		int canScrollDown = 0;
		
		if (this.scrollOffset > 0)
		{
			canScrollUp = 1;
		}
		
		if (this.scrollOffset + visible < lines.length)
		{
			canScrollDown = 1;
		}
		
		int arrowsWidth = 0;
		
		if (canScrollUp != 0)
		{
			arrowsWidth += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			arrowsWidth += this.spriteSheet.frames[52].width;
		}
		
		int arrowsY = area.bottom() - this.spriteSheet.frames[53].height;
		int arrowsX = (128 - arrowsWidth) / 2;
		
		if (canScrollUp != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 53, false, arrowsX, arrowsY);
			arrowsX += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 52, false, arrowsX, arrowsY);
		}
		
	}
	
	private void drawFrameCentered(Graphics g, int height)
	{
		this.drawFrame(g, height, (160 - height) / 2);
	}
	
	/**
	 * Text box with the portrait and name for character values 0 to 5 at the top, then up to
	 * visibleRows wrapped lines from scrollOffset, with scroll indicators when lines remain above
	 * or below. Any other character value keeps portrait 1 and an empty name.
	 */
	public final void drawCharacterSelect(Graphics g, String text, int character)
	{
		Font font = GameCanvas.fontSecondary;
		// Lines wrap to the screen width less two frame-56 widths and half a font row.
		String[] lines = font.wrap(text, 128 - (this.spriteSheet.frames[56].width << 1) - font.height() / 2);
		int portrait = 1;
		String name = "";
		
		if (character == 0)
		{
			portrait = 2;
			name = "Megamind";
		}
		
		if (character == 1)
		{
			portrait = 1;
			name = "Minion";
		}
		
		if (character == 2)
		{
			portrait = 3;
			name = "Roxanne";
		}
		
		if (character == 3)
		{
			portrait = 4;
			name = "Destruction Worker";
		}
		
		if (character == 4)
		{
			portrait = 5;
			name = "Psycho Delic";
		}
		
		if (character == 5)
		{
			portrait = 6;
			name = "Conductor";
		}
		
		// Same window rule as the lists, with visibleRows as the page size.
		if (this.scrollOffset + this.visibleRows > lines.length)
		{
			this.scrollOffset = lines.length - this.visibleRows;
		}
		
		this.scrollOffset = MathUtil.clamp(this.scrollOffset, 0, lines.length - 1);
		int rows;
		
		// rows is the number of lines the box is sized for, at most visibleRows.
		if ((rows = lines.length) > this.visibleRows)
		{
			rows = this.visibleRows;
		}
		
		int padding = font.height() / 2;
		int canScrollUp = 0;
		int canScrollDown = 0;
		
		if (this.scrollOffset > 0)
		{
			canScrollUp = 1;
		}
		
		if (this.scrollOffset + this.visibleRows < lines.length)
		{
			canScrollDown = 1;
		}
		
		// Box height covers the shown lines, half a row of padding, the portrait, the difference
		// between the frame 54 and frame 58 heights, and one indicator row only when scrolling is
		// possible.
		int boxHeight = rows * font.height() + padding + this.pictureSheet.frames[portrait].height + (this.spriteSheet.frames[54].height - this.spriteSheet.frames[58].height);
		
		if (canScrollUp != 0 || canScrollDown != 0)
		{
			boxHeight += this.spriteSheet.frames[52].height;
		}
		
		int top = (160 - boxHeight) / 2;
		this.drawFrameCentered(g, boxHeight);
		// headerY puts the portrait just under the top edge tile, frame 57, of the frame drawn
		// above.
		int headerY = top - this.spriteSheet.frames[36].height + this.spriteSheet.frames[57].height;
		g.setClip(0, 0, 128, 160);
		g.setColor(5026303);
		// One-pixel line along the portrait's bottom edge, starting halfway across the portrait
		// and running to the right border.
		g.fillRect(this.spriteSheet.frames[59].width + this.pictureSheet.frames[portrait].width / 2, headerY + this.pictureSheet.frames[portrait].height - 1, 128 - (this.spriteSheet.frames[59].width << 1) - this.pictureSheet.frames[portrait].width / 2, 1);
		Draw.drawFrame(g, this.pictureSheet, portrait, false, this.spriteSheet.frames[59].width, headerY);
		int line = this.scrollOffset;
		// The text starts a quarter font row below the portrait's height.
		int lineY = top + this.pictureSheet.frames[portrait].height + padding / 2;
		
		for (int row = 0; row != this.visibleRows; ++row)
		{
			if (line >= 0 && line < lines.length)
			{
				drawCenteredText(g, lineY, lines[line], font);
				lineY += font.height();
			}
			
			++line;
		}
		
		// The name is vertically centred on the portrait and placed to its right, with one
		// frame-59 width between them and one at the right edge.
		int nameY = headerY + (this.pictureSheet.frames[portrait].height - GameCanvas.fontPrimary.height()) / 2;
		int nameX = (this.spriteSheet.frames[59].width << 1) + this.pictureSheet.frames[portrait].width;
		Draw.drawText(g, name, GameCanvas.fontPrimary, GameCanvas.instance.elapsedMillis, 20, false, true, nameX, nameY, 128 - this.spriteSheet.frames[59].width * 3 - this.pictureSheet.frames[portrait].width, GameCanvas.fontPrimary.height());
		int arrowsWidth = 0;
		
		if (canScrollUp != 0)
		{
			arrowsWidth += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			arrowsWidth += this.spriteSheet.frames[52].width;
		}
		
		// The scroll indicators sit on the last indicator-height row inside the box.
		int arrowsY = top + boxHeight - this.spriteSheet.frames[52].height;
		int arrowsX = (128 - arrowsWidth) / 2;
		
		if (canScrollUp != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 53, false, arrowsX, arrowsY);
			arrowsX += this.spriteSheet.frames[53].width;
		}
		
		if (canScrollDown != 0)
		{
			Draw.drawFrame(g, this.spriteSheet, 52, false, arrowsX, arrowsY);
		}
		
	}
	
	/**
	 * One level row. The framed box is shorter than extraSheet frame 1 by textIconY at both ends,
	 * and the icon is drawn textIconY above the box top, so an icon of that height overhangs both
	 * edges equally; frame 1 at 30 tall with textIconY 6 gives an 18-pixel box.
	 */
	private void drawLevelButton(Graphics g, String title, int level, int y, boolean selected, int width)
	{
		int boxHeight = this.extraSheet.frames[1].height - (this.textIconY << 1);
		int boxTop = y + this.spriteSheet.frames[56].height;
		this.drawFramedBox(g, boxHeight, boxTop, width, (128 - width) / 2, selected);
		int icon = MenuScreen.levelIcons[level];
		
		// Locked levels show icon 24 instead of their own.
		if (!MenuScreen.levelUnlocked[level])
		{
			icon = 24;
		}
		
		int textOffset = (this.spriteSheet.frames[4].height - GameCanvas.fontSecondary.height()) / 2;
		// The title starts one font row past the icon width and fills the rest of the row.
		int textX = (128 - width) / 2 + this.extraSheet.frames[1].width + GameCanvas.fontSecondary.height();
		int textWidth = width - this.extraSheet.frames[1].width - GameCanvas.fontSecondary.height();
		Draw.drawText(g, title, GameCanvas.fontSecondary, GameCanvas.instance.elapsedMillis, 20, false, true, textX, boxTop + textOffset, textWidth, GameCanvas.fontSecondary.height());
	
		Draw.drawFrame(g, this.extraSheet, icon, false, (128 - width) / 2 + this.textIconX, boxTop - this.textIconY);
		
	}
	
	/**
	 * Same fill and band timing as drawSplash. From time 150, a full-width box shows text 73 with
	 * the level's icon and title below it, using icon 24 when the level is locked.
	 */
	public final void drawFadeScreen(Graphics g, int time, int level)
	{
		if (time < 50)
		{
			g.setClip(0, 0, 128, 160);
			g.setColor(16646143);
			g.fillRect(0, 0, 128, 160);
		}
		
		if (time > 50 && time < 200)
		{
			int inset = MathUtil.interpolate(time - 50, 0L, 0, 80, 150);
			int red = MathUtil.interpolate(time - 50, 0L, 253, 130, 150);
			g.setClip(0, 0, 128, 160);
			g.setColor(red, 255, 255);
			g.fillRect(0, inset, 128, 160 - (inset << 1));
		}
		
		if (time < 150)
		{
			return;
		}
		int border = this.spriteSheet.frames[56].height - this.spriteSheet.frames[57].height;
		// Vertical position derived like drawSplash's box, with one font row added to the height
		// being centred.
		int top = (160 - (this.spriteSheet.frames[4].height - (border << 1) + GameCanvas.fontSecondary.height())) / 2;
		int boxTop = top - border;
		String title = ResourceLoader.getText(MenuScreen.levelTitleIds[level]);
		// Box height leaves room for the icon row plus two primary-font rows for the heading.
		int boxHeight = this.extraSheet.frames[1].height - (this.textIconY << 1) + (GameCanvas.fontPrimary.height() << 1);
		int contentTop = boxTop + this.spriteSheet.frames[56].height;
		this.drawFramedBox(g, boxHeight, contentTop, 128, 0, false);
		int icon = MenuScreen.levelIcons[level];
		
		if (!MenuScreen.levelUnlocked[level])
		{
			icon = 24;
		}
		
		// The heading sits a third of a row below the box top; the icon row follows one and a half
		// rows lower.
		int headerY = contentTop + GameCanvas.fontPrimary.height() / 3;
		Draw.drawText(g, ResourceLoader.getText(73), GameCanvas.fontPrimary, GameCanvas.instance.elapsedMillis, 20, false, true, GameCanvas.fontPrimary.height(), headerY, 128 - GameCanvas.fontPrimary.height(), GameCanvas.fontPrimary.height());
		int rowY = headerY + GameCanvas.fontPrimary.height() * 3 / 2;
		int textOffset = (this.spriteSheet.frames[4].height - GameCanvas.fontSecondary.height()) / 2;
		int textX = this.extraSheet.frames[1].width + GameCanvas.fontSecondary.height() / 2;
		int textWidth = 128 - this.extraSheet.frames[1].width - GameCanvas.fontSecondary.height();
		Draw.drawText(g, title, GameCanvas.fontSecondary, GameCanvas.instance.elapsedMillis, 20, false, true, textX, rowY + textOffset, textWidth, GameCanvas.fontSecondary.height());
	
		Draw.drawFrame(g, this.extraSheet, icon, false, this.textIconX, rowY - this.textIconY);
		
	}
	
	/**
	 * Top banner of wrapped text with an edge strip of frame 12 beneath it. time sets its
	 * position: it slides in over 0 to 175, rests at offset 0, and slides out over the 175 units
	 * after 2325.
	 */
	public final void drawNotification(Graphics g, int time, int duration, String text)
	{
		Font font = GameCanvas.fontSecondary;
		int offsetY = 0;
		String[] lines;
		// Banner height is one font row per line plus one row of padding, split half above and
		// half below the text.
		int bannerHeight = (lines = GameCanvas.fontSecondary.wrap(text, 128 - (font.height() << 1))).length * font.height() + font.height();
		
		// Slide the banner in at the start and out again at the end
		if (time < 175)
		{
			// The hidden position puts the banner and its edge strip entirely above the screen.
			offsetY = MathUtil.interpolate(-bannerHeight - this.spriteSheet.frames[12].height, 0L, 175, time, 10L);
		}
		
		if (time > 2325)
		{
			offsetY = MathUtil.interpolate(0L, -bannerHeight - this.spriteSheet.frames[12].height, 175, time - 2325, 10L);
		}
		
		// The edge strip sits under the banner and moves with it.
		tileRegion(g, this.spriteSheet, 12, new Rect(0, offsetY + bannerHeight, 128, this.spriteSheet.frames[12].height));
		g.setClip(0, 0, 128, 160);
		g.setColor(929355);
		g.fillRect(0, offsetY, 128, bannerHeight);
		int y = offsetY + font.height() / 2;
		
		for (int line = 0; line != lines.length; ++line)
		{
			drawCenteredText(g, y, lines[line], font);
			y += font.height();
		}
	}
	
	/**
	 * Clears the screen and draws the standard panel: a tiled footer, optional bottom-left picture
	 * and bottom-right corner art, the header banner and a title bar with the title, and a framed
	 * content box between header and footer. Returns a new rect for the inner content area, which
	 * callers may shrink in place.
	 */
	private Rect drawPanel(Graphics g, String title, boolean showPicture, boolean showCorners)
	{
		g.setClip(0, 0, 128, 160);
		g.setColor(929355);
		g.fillRect(0, 0, 128, 160);
		new Rect();
		// The footer is frame 25 tiled across the bottom of the screen.
		int footerTop = 160 - this.interfaceSheet.frames[25].height;
		tileRegion(g, this.interfaceSheet, 25, new Rect(0, footerTop, 128, this.interfaceSheet.frames[25].height));
		
		// Frame 28, drawn with Draw.drawFrame's flag set, goes at the bottom left, with frame 27
		// over it offset by pictureOffsetX and pictureOffsetY; drawCorners places frame 28 without
		// the flag at the bottom right.
		if (showPicture)
		{
			Draw.drawFrame(g, this.interfaceSheet, 28, true, 0, 160 - this.interfaceSheet.frames[28].height);
			Draw.drawFrame(g, this.interfaceSheet, 27, false, this.pictureOffsetX, 160 - this.interfaceSheet.frames[28].height + this.pictureOffsetY);
		}
		
		if (showCorners)
		{
			this.drawCorners(g);
		}
		
		// Header banner of frame 29 tiled from bannerOffsetY, then the title bar: frame 2 at both
		// ends (the right one with the flag set), caps 6 and 3, and frame 5 tiled between.
		tileRegion(g, this.interfaceSheet, 29, new Rect(0, this.bannerOffsetY, 128, this.interfaceSheet.frames[29].height));
		Draw.drawFrame(g, this.interfaceSheet, 2, false, 0, 0);
		Draw.drawFrame(g, this.interfaceSheet, 2, true, 128 - this.interfaceSheet.frames[2].width, 0);
		int leftEdge = this.interfaceSheet.frames[2].width;
		int rightEdge = 128 - this.interfaceSheet.frames[2].width - this.interfaceSheet.frames[3].width;
		Draw.drawFrame(g, this.interfaceSheet, 6, false, leftEdge, 0);
		Draw.drawFrame(g, this.interfaceSheet, 3, false, rightEdge, 0);
		int barLeft = leftEdge + this.interfaceSheet.frames[6].width;
		tileRegion(g, this.interfaceSheet, 5, new Rect(barLeft, 0, rightEdge - barLeft, this.interfaceSheet.frames[5].height));
		// The title fills the space between titleX margins on both sides, which is 80 pixels with
		// titleX 24.
		Draw.drawText(g, title, GameCanvas.fontPrimary, GameCanvas.instance.elapsedMillis, 20, false, true, this.titleX, this.titleY, 128 - (this.titleX << 1), GameCanvas.fontPrimary.height());
		// The content frame runs from just below the banner to just above the footer, leaving one
		// frame-36 height for the border at each end.
		this.drawFrame(g, 160 - this.interfaceSheet.frames[25].height - this.interfaceSheet.frames[29].height - this.bannerOffsetY - (this.spriteSheet.frames[36].height << 1), this.interfaceSheet.frames[29].height + this.bannerOffsetY + this.spriteSheet.frames[36].height);
		// The returned area sits inside the border: one frame-59 width in from each side and one
		// frame-57 height in from the top and bottom.
		return new Rect(this.spriteSheet.frames[59].width, this.interfaceSheet.frames[29].height + this.bannerOffsetY + this.spriteSheet.frames[57].height, 128 - (this.spriteSheet.frames[59].width << 1), 160 - this.interfaceSheet.frames[25].height - this.interfaceSheet.frames[29].height - this.bannerOffsetY - (this.spriteSheet.frames[57].height << 1));
	}
	
	/**
	 * Counter overlay: frame 34 centred near the top with value drawn to its right, and a
	 * two-pixel border around the screen whose colour alternates.
	 */
	public final void drawCounter(Graphics g, int value)
	{
		int iconX = (128 - this.spriteSheet.frames[34].width) / 2;
		int iconY = this.spriteSheet.frames[34].height / 2;
		Draw.drawFrame(g, this.spriteSheet, 34, false, iconX, iconY);
		Draw.drawString(g, iconX + this.spriteSheet.frames[34].width * 3 / 2, iconY, "" + value, GameCanvas.fontSecondary);
		g.setClip(0, 0, 128, 160);
		g.drawRect(0, 0, 128, 160);
		// Blinking border
		if (GameCanvas.instance.elapsedMillis % 200 > 100)
		{
			// The colour switches every 100 ms: elapsedMillis 1150 leaves remainder 150 and picks
			// this colour, while 1250 leaves 50 and picks the other.
			g.setColor(13959967);
		}
		else
		{
			g.setColor(16762368);
		}
		
		g.drawRect(1, 1, 126, 158);
		g.drawRect(2, 2, 124, 156);
		
	}
	
	/**
	 * Stats box: a centred framed box eight font rows tall, with title text 6, a line, four rows
	 * of label and right-aligned value, another line, and a total row.
	 */
	public final void paintStats(Graphics g)
	{
		int boxHeight = 8 * GameCanvas.fontSecondary.height();
		int top = (160 - boxHeight) / 2;
		int margin = this.spriteSheet.frames[59].width + 1;
		this.drawFramedBox(g, boxHeight, top, 128, 0, false);
		drawCenteredText(g, top, ResourceLoader.getText(6), GameCanvas.fontSecondary);
		int titleBottom = top + GameCanvas.fontSecondary.height() / 2;
		int lineY = titleBottom + GameCanvas.fontSecondary.height();
		g.setClip(0, 0, 128, 160);
		g.setColor(5026303);
		g.fillRect(margin, lineY, 128 - (margin << 1), 1);
		int rowY = lineY + GameCanvas.fontSecondary.height() / 2;
		String value;
		
		Draw.drawString(g, margin, rowY, ResourceLoader.getText(141), GameCanvas.fontSecondary);
		value = "" + MenuScreen.instance.bestScore;
		Draw.drawString(g, 128 - margin - GameCanvas.fontSecondary.stringWidth(value), rowY, value, GameCanvas.fontSecondary);
		rowY += GameCanvas.fontSecondary.height();
		
		Draw.drawString(g, margin, rowY, ResourceLoader.getText(144), GameCanvas.fontSecondary);
		value = "" + MenuScreen.instance.totalScore;
		Draw.drawString(g, 128 - margin - GameCanvas.fontSecondary.stringWidth(value), rowY, value, GameCanvas.fontSecondary);
		
		// The third row shows getEarned minus getSpent.
		int balance = MenuScreen.instance.getEarned() - MenuScreen.instance.getSpent();
		rowY += GameCanvas.fontSecondary.height();
		Draw.drawString(g, margin, rowY, ResourceLoader.getText(145), GameCanvas.fontSecondary);
		value = "" + balance;
		Draw.drawString(g, 128 - margin - GameCanvas.fontSecondary.stringWidth(value), rowY, value, GameCanvas.fontSecondary);
		
		rowY += GameCanvas.fontSecondary.height();
		Draw.drawString(g, margin, rowY, ResourceLoader.getText(142), GameCanvas.fontSecondary);
		value = "" + MenuScreen.instance.starCount;
		Draw.drawString(g, 128 - margin - GameCanvas.fontSecondary.stringWidth(value), rowY, value, GameCanvas.fontSecondary);
		
		rowY += GameCanvas.fontSecondary.height();
		lineY = rowY + GameCanvas.fontSecondary.height() / 2;
		g.setClip(0, 0, 128, 160);
		g.setColor(5026303);
		g.fillRect(margin, lineY, 128 - (margin << 1), 1);
		rowY = lineY + GameCanvas.fontSecondary.height() / 2;
		
		Draw.drawString(g, margin, rowY, ResourceLoader.getText(143), GameCanvas.fontSecondary);
		// The total row adds bonusPoints to starCount.
		int total = MenuScreen.instance.starCount + MenuScreen.instance.bonusPoints;
		value = "" + total;
		Draw.drawString(g, 128 - margin - GameCanvas.fontSecondary.stringWidth(value), rowY, value, GameCanvas.fontSecondary);
	}
	
	/**
	 * Bottom-right corner art: frame 28, with frame 30 over it offset by iconOffsetX and
	 * iconOffsetY.
	 */
	private void drawCorners(Graphics g)
	{
		Draw.drawFrame(g, this.interfaceSheet, 28, false, 128 - this.interfaceSheet.frames[28].width, 160 - this.interfaceSheet.frames[28].height);
		Draw.drawFrame(g, this.interfaceSheet, 30, false, 128 - this.interfaceSheet.frames[28].width + this.iconOffsetX, 160 - this.interfaceSheet.frames[28].height + this.iconOffsetY);
	}
	
	/**
	 * Frame 51 at the bottom right, inset by a quarter of its own size; a 20 by 20 frame lands at
	 * 103, 135.
	 */
	public final void drawCornerBadge(Graphics g)
	{
		Draw.drawFrame(g, this.spriteSheet, 51, false, 128 - this.spriteSheet.frames[51].width - this.spriteSheet.frames[51].width / 4, 160 - this.spriteSheet.frames[51].height - this.spriteSheet.frames[51].height / 4);
	}
}
