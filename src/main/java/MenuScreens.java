/*
 * Runs the game's front-end menus as a numbered screen state: `screen` decides what paint draws
 * and how keyPressed reacts, and keyPressed moves between states through setScreen, which also
 * resets or restores the scroll and selection fields that every list and text screen shares.
 * Layout helpers build framed boxes, panels and banners by tiling numbered sheet frames inside the
 * 240 by 297 area that every method clips to, and the list and text painters clamp scroll and
 * selection while they draw. init fills the item tables and loads three sheets, and loadResources
 * supplies frameSheet and the cover image that drawWindow and the main menu read; releaseResources
 * frees those two again. Other public draw methods (fades, level titles, bios, counters, a stats
 * panel) are driven from outside by their own stage or value arguments.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuScreens {
  /**
   * Set by the constructor to the newest object; the draw code calls drawBanner and levelIndex
   * through it rather than through this.
   */
  public static MenuScreens instance = null;
  /**
   * Current screen id; paint and keyPressed compare it with plain integers, so a new screen needs
   * a branch in both and, where its list position matters, a reset rule in setScreen.
   */
  private int screen;
  /**
   * Screen that was active before the last setScreen call; the back keys on text pages return to
   * it, setScreen saves the profile when it equals 6, and screen 8 uses it to decide whether to
   * restore its saved list position.
   */
  private int previousScreen;
  private Image coverImage;
  /**
   * Text ids shown one at a time on screen 0; keyPressed compares the same ids to choose the
   * action, so an id here is both the label and the action code.
   */
  private int[] mainMenuItems;
  /**
   * Text ids listed on screen 4; as on the main menu, keyPressed dispatches on the id stored at
   * the selected index.
   */
  private int[] pauseMenuItems;
  /**
   * Committed main-menu entry; the select keys act on it, while nextMenuIndex is the slide target
   * that paint copies in once menuAnimDuration has passed.
   */
  private int menuIndex;
  private int nextMenuIndex;
  /**
   * Label widths in fontPrimary pixels; paint gives both to Interpolator when sizing the label bar
   * during a slide.
   */
  private int menuLabelWidth;
  private int nextMenuLabelWidth;
  /**
   * Level-list position stored on entering screen 9 and restored when screen 8 is entered from any
   * screen but 0; screen 9 also reads savedSelection as the level it describes.
   */
  private int savedSelection;
  private int savedScroll;
  /**
   * statNames, statIcons, statIds and statBonus are parallel: entry i of each belongs to upgrade
   * row i.
   */
  private int[] statNames;
  private int[] statIcons;
  private int[] statIds;
  /**
   * Parallel to levelStarts: the switch for screen 7 in keyPressed maps each id here to the
   * levelStarts value at the same index.
   */
  private int[] levelOptionTexts;
  private int[] optionItems;
  private int[] difficultyItems;
  /**
   * First level number of each group, ascending; levelIndex needs the ascending order to find the
   * group a level belongs to.
   */
  private int[] levelStarts;
  /**
   * Points added on screen 6 that are not yet written into the stats; each point has already cost
   * one coin, and setScreen zeroes the array whenever screen 6 is entered.
   */
  private int[] statBonus;
  /**
   * Stat id whose description screen 16 shows; paint has texts for ids 0 to 4 and shows an empty
   * page for any other value.
   */
  private int chosenStat;
  /**
   * elapsedMillis at the last main-menu move; paint and keyPressed measure the slide from it.
   */
  private long menuChangeTime;
  public Sheet interfaceSheet;
  private Sheet frameSheet;
  private Sheet pictureSheet;
  private Sheet iconSheet;
  /**
   * One scroll/selection pair serves every screen, which is why setScreen resets or restores it on
   * most transitions.
   */
  private int scroll;
  public int selection;
  private String versionText;
  private long menuAnimDuration;
  private int menuTextOffsetY;
  private int bioVisibleLines;
  private int captionIconX;
  private int captionIconY;
  private int footerIconX;
  private int footerIconY;
  private int headerOffsetY;
  private int titleMarginX;
  private int titleY;
  private int levelIconX;
  private int levelIconY;
  private int statPanelHeight;
  private int statRowGap;
  private int statIconX;
  private int statIconY;
  private int reserved;

  /**
   * Sets pixel layout constants and the 400 ms slide length; the arrays and sheets stay null until
   * init, so paint and keyPressed need init to have run first.
   */
  public MenuScreens() {
    this.screen = 10;
    this.previousScreen = 10;
    this.coverImage = null;
    this.mainMenuItems = null;
    this.pauseMenuItems = null;
    this.menuIndex = 0;
    this.nextMenuIndex = menuIndex;
    this.menuLabelWidth = 0;
    this.nextMenuLabelWidth = 0;
    this.savedSelection = 0;
    this.savedScroll = 0;
    this.statNames = null;
    this.statIcons = null;
    this.statIds = null;
    this.levelOptionTexts = null;
    this.optionItems = null;
    this.difficultyItems = null;
    this.levelStarts = null;
    this.statBonus = null;
    this.chosenStat = 0;
    this.menuChangeTime = 0L;
    this.interfaceSheet = null;
    this.frameSheet = null;
    this.pictureSheet = null;
    this.iconSheet = null;
    this.scroll = 0;
    this.selection = scroll;
    this.versionText = "";
    this.menuAnimDuration = 400L;
    this.menuTextOffsetY = 6;
    this.bioVisibleLines = 5;
    this.captionIconX = 5;
    this.captionIconY = 13;
    this.footerIconX = 18;
    this.footerIconY = 13;
    this.headerOffsetY = -3;
    this.titleMarginX = 58;
    this.titleY = 5;
    this.levelIconX = 8;
    this.levelIconY = 6;
    this.statPanelHeight = 9;
    this.statRowGap = 43;
    this.statIconX = 9;
    this.statIconY = -7;

    this.reserved = 0;
    // Published here, so a second construction replaces the object the draw code reaches through
    // instance.
    instance = this;
  }

  /**
   * Needs MainCanvas.instance and its primary font to exist, since it reads the clock and measures
   * the first menu label.
   */
  public final void init() {
    this.pauseMenuItems = new int[] {3, 71, 7, 22};
    // A non-zero sessionMode puts item 3 in front, which keyPressed uses to resume at that level;
    // setScreen(0) rebuilds the same arrays so the choice follows later changes of sessionMode.
    if (TitleScene.sessionMode == 0)
      this.mainMenuItems = new int[] {1, 44, 72, 5, 8, 7, 9};
    else
      this.mainMenuItems = new int[] {3, 1, 44, 72, 5, 8, 7, 9};
    this.statNames = new int[] {49, 50, 51, 52, 53};
    this.statIcons = new int[] {31, 6, 17, 35, 30};
    this.statIds = new int[] {0, 1, 2, 3, 4};
    this.statBonus = new int[] {0, 0, 0, 0, 0};
    this.optionItems = new int[] {74, 23, 14};
    this.difficultyItems = new int[] {75, 76, 77};
    this.levelOptionTexts = new int[] {
      127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140
    };
    this.levelStarts = new int[] {
      0, 3, 5, 7, 9, 10, 13, 15, 17, 21, 22, 24, 26, 28
    };
    // Starting the clock now makes paint treat the next 400 ms as a slide, but menuIndex equals
    // nextMenuIndex, so the same label shows throughout.
    this.menuChangeTime = MainCanvas.instance.elapsedMillis;
    this.menuIndex = 0;
    nextMenuIndex = menuIndex;

    // All three sheets take their frame layout from interface.obj with a different image each;
    // they are prepared here and releaseResources does not free them.
    interfaceSheet =
      ResourceLoader.loadSheet("interface.obj", "interface.png");
    ResourceLoader.prepareSheet(interfaceSheet);

    iconSheet =
      ResourceLoader.loadSheet("interface.obj", "interface_1.png");
    ResourceLoader.prepareSheet(iconSheet);

    pictureSheet =
      ResourceLoader.loadSheet("interface.obj", "picture.png");
    ResourceLoader.prepareSheet(pictureSheet);
    menuLabelWidth = MainCanvas.fontPrimary.width(ResourceLoader.text(mainMenuItems[menuIndex]));
    // Both widths start equal, so the first slide frame neither grows nor shrinks the label bar.
    nextMenuLabelWidth = MainCanvas.fontPrimary.width(ResourceLoader.text(mainMenuItems[menuIndex]));
  }

  /**
   * Loads each resource only while its field is null, so repeated calls cost nothing; must run
   * before drawWindow or the main menu, which read frameSheet and coverImage.
   */
  public final void loadResources() {
    if (frameSheet == null) {
      frameSheet =
        ResourceLoader.loadSheet("interface.obj", "interface_3.png");
      ResourceLoader.prepareSheet(frameSheet);
    }
    if (coverImage == null)
      coverImage = ResourceLoader.loadImage("cover.jpg");
  }

  /**
   * Frees by the same file names that loadResources used and nulls the fields, so the next
   * loadResources loads them again.
   */
  public final void releaseResources() {

    if (frameSheet != null) {
      ResourceLoader.releaseSheet(frameSheet);
      frameSheet = null;
    }

    if (coverImage != null) {
      ResourceLoader.releaseImage("cover.jpg");
      coverImage = null;
    }
  }

  /**
   * Returns the index of the last levelStarts entry not above nValue. For nValue 6 the loop passes
   * 0, 3 and 5, stops at 7 and returns 2; for 28 or more it ends at 13; a negative value stops at
   * index 0 and returns 0.
   */
  public final int levelIndex(int nValue) {
    for (int iC = 0; iC != levelStarts.length; iC++)
      if (levelStarts[iC] > nValue)
        if (iC > 0)
          return iC - 1;
        else
          return 0;
    return levelStarts.length - 1;
  }

  /**
   * Each screen id is tested with its own if, so a known id runs exactly one branch and ids with
   * no branch here draw nothing.
   */
  public final void paint(Graphics g) {
    if (screen == 2)
      drawTextPage(g, drawWindow(g, ResourceLoader.text(7), true, false), ResourceLoader.text(42), false);
    // Chained conditionals pick one of five description texts for chosenStat 0 to 4.
    if (screen == 16)
      drawTextPage(g, drawWindow(g, ResourceLoader.text(47), true, false), chosenStat == 0 ? ResourceLoader.text(55) : "" + (chosenStat == 1 ? ResourceLoader.text(56) : "" + (chosenStat == 2 ? ResourceLoader.text(57) : "" + (chosenStat == 3 ? ResourceLoader.text(58) : "" + (chosenStat == 4 ? ResourceLoader.text(59) : "")))), false);
    // The level title and description come from savedSelection, stored when the level list opened
    // this screen.
    if (screen == 9)
      drawTextPage(g, drawWindow(g, ResourceLoader.text(TitleScene.levelNames[savedSelection]), true, false), ResourceLoader.text(TitleScene.levelDescs[savedSelection]), false);
    if (screen == 3)
      drawTextPage(g, drawWindow(g, ResourceLoader.text(8), true, false), ResourceLoader.text(41) + versionText, false);
    // Screens 10 and 13 share one two-choice prompt; they differ only in what keyPressed does with
    // the choice.
    if ((screen == 10) || (screen == 13))
      drawSoundPrompt(g);
    if (screen == 15)
      drawQuitConfirm(g);
    if (screen == 11)
      drawMenuList(g, drawWindow(g, ResourceLoader.text(5), true, true), optionItems, optionItems.length);
    if (screen == 12)
      drawMenuList(g, drawWindow(g, ResourceLoader.text(74), true, false), difficultyItems, difficultyItems.length);
    // Shows only the start points reached so far: sessionMode 9 gives levelIndex 4, so five
    // entries are drawn out of fourteen.
    if (screen == 7)
      drawMenuList(g, drawWindow(g, ResourceLoader.text(44), true, true), levelOptionTexts, levelIndex(TitleScene.sessionMode) + 1);
    if (screen == 8)
      drawLevelSelect(g);
    if (screen == 6)
      drawUpgrades(g);
    if (screen == 14)
      drawResetConfirm(g);
    // The pause list window has a footer icon but no caption.
    if (screen == 4)
      drawMenuList(g, drawWindow(g, ResourceLoader.text(43), false, true), pauseMenuItems, pauseMenuItems.length);
    if (screen == 0) {
      g.setClip(0, 0, 240, 297);
      g.drawImage(coverImage, 0, 0, 0);
      // Example: a key at 1000 ms shows the old label up to 1200 ms, the next label from 1201 ms,
      // and from 1400 ms the branch below commits the move.
      long lElapsed = MainCanvas.instance.elapsedMillis - menuChangeTime;
      String strA = ResourceLoader.text(mainMenuItems[menuIndex]);
      // the label switches to the next item halfway through the slide
      if ((lElapsed < menuAnimDuration) && (lElapsed > (menuAnimDuration / 2L)))
        strA = ResourceLoader.text(mainMenuItems[nextMenuIndex]);
      // The bar width comes from Interpolator given both label widths, the slide length and the
      // elapsed time, so the plate resizes while the label changes.
      int nWidth = Interpolator.interpolate(menuLabelWidth, nextMenuLabelWidth, menuAnimDuration, lElapsed, 10L);
      fillTiled(g, frameSheet, 29, new Rect(0, 297 - frameSheet.frames[29].height, 240, frameSheet.frames[29].height));
      // Caps 1 and 2 sit at the bottom left and 8 and 7 at the bottom right, all aligned to the
      // height of frame 1; frame 10 fills the gap between them.
      int iBottomY = 297 - frameSheet.frames[1].height;
      TextRenderer.drawFrame(g, frameSheet, 1, false, 0, iBottomY);
      TextRenderer.drawFrame(g, frameSheet, 2, false, frameSheet.frames[1].width, iBottomY);
      TextRenderer.drawFrame(g, frameSheet, 8, false, 240 - frameSheet.frames[8].width, iBottomY);
      TextRenderer.drawFrame(g, frameSheet, 7, false, 240 - frameSheet.frames[8].width - frameSheet.frames[7].width, iBottomY);
      int middleLeft = frameSheet.frames[1].width + frameSheet.frames[2].width;
      int middleRight = 240 - frameSheet.frames[7].width - frameSheet.frames[8].width;
      fillTiled(g, frameSheet, 10, new Rect(middleLeft, iBottomY, middleRight - middleLeft, frameSheet.frames[10].height));
      // The right cap starts where the centred fill ends: with nWidth 80 the fill spans x 80 to
      // 160, endX is 160, and the left cap sits one frame-3 width left of 80.
      int controlX = ((240 - nWidth) / 2) - frameSheet.frames[3].width;
      int endX = controlX + nWidth + frameSheet.frames[3].width;
      TextRenderer.drawFrame(g, frameSheet, 6, false, controlX, iBottomY);
      TextRenderer.drawFrame(g, frameSheet, 3, false, endX, iBottomY);
      int iTextWidth = (240 - nWidth) / 2;
      fillTiled(g, frameSheet, 5, new Rect(iTextWidth, iBottomY, nWidth, frameSheet.frames[5].height));
      int iTextHeight = iBottomY + menuTextOffsetY;
      // During the slide the label is centred by its own width; once the slide ends the committed
      // entry is centred by the width recomputed below.
      if (lElapsed < menuAnimDuration) {
        TextRenderer.drawText(g, (240 - MainCanvas.fontPrimary.width(strA)) / 2, iTextHeight, strA, MainCanvas.fontPrimary);
        TextRenderer.resetTypewriter();
      }
      else {
        // The slide is committed here in paint, not in keyPressed, so the select keys act on the
        // new entry only after a frame past 400 ms has been painted.
        if (nextMenuIndex != menuIndex)
          menuIndex = nextMenuIndex;
        menuLabelWidth = MainCanvas.fontPrimary.width(ResourceLoader.text(mainMenuItems[menuIndex]));
        String text = ResourceLoader.text(mainMenuItems[menuIndex]);
        TextRenderer.drawText(g, (240 - menuLabelWidth) / 2, iTextHeight, text, MainCanvas.fontPrimary);
      }
      drawFooterIcon(g);
    }
  }

  /**
   * Centres the wrapped question plus two spare lines in the window, then draws the two choices,
   * putting a banner behind the selected one.
   */
  private void drawResetConfirm(Graphics g) {
    Rect rect = drawWindow(g, ResourceLoader.text(24), true, true);
    String[] text = MainCanvas.fontSecondary.wrap(ResourceLoader.text(25), rect.width);
    // Block height in pixels: three wrapped lines at 12 px give 36 + 24 = 60, so in a 200 px
    // window the first line starts 70 px below its top.
    int center = (text.length * MainCanvas.fontSecondary.lineHeight()) + (2 * MainCanvas.fontSecondary.lineHeight());
    int y = rect.y + ((rect.height - center) / 2);
    for (int i = 0; i != text.length; ++i) {
      // Each y is a row's centre line; text is drawn half a line higher so it sits on the banner
      // that drawBanner centres on the same y.
      drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), text[i], MainCanvas.fontSecondary);
      y += MainCanvas.fontSecondary.lineHeight();
    }
    y += MainCanvas.fontPrimary.lineHeight();
    // Only choices 0 and 1 exist, so a selection moved past either end by keyPressed is pulled
    // back here on the next paint.
    selection = Interpolator.clamp(selection, 0, 1);
    if (selection == 0)
      instance.drawBanner(g, y, 120);
    drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), ResourceLoader.text(12), MainCanvas.fontSecondary);
    y += MainCanvas.fontPrimary.lineHeight();
    if (selection == 1)
      instance.drawBanner(g, y, 120);
    drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), ResourceLoader.text(13), MainCanvas.fontSecondary);
  }

  /**
   * Same layout as drawResetConfirm but with four spare lines in the block and two primary lines
   * of gap before the choices.
   */
  private void drawSoundPrompt(Graphics g) {
    Rect rect = drawWindow(g, ResourceLoader.text(23), false, true);
    String[] text = MainCanvas.fontSecondary.wrap(ResourceLoader.text(20), rect.width);
    int center = (text.length * MainCanvas.fontSecondary.lineHeight()) + (4 * MainCanvas.fontSecondary.lineHeight());
    int y = rect.y + ((rect.height - center) / 2);
    for (int i = 0; i != text.length; ++i) {
      drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), text[i], MainCanvas.fontSecondary);
      y += MainCanvas.fontSecondary.lineHeight();
    }
    y += (MainCanvas.fontPrimary.lineHeight() << 1);
    selection = Interpolator.clamp(selection, 0, 1);
    if (selection == 0)
      instance.drawBanner(g, y, 120);
    drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), ResourceLoader.text(12), MainCanvas.fontSecondary);
    y += MainCanvas.fontPrimary.lineHeight();
    if (selection == 1)
      instance.drawBanner(g, y, 120);
    drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), ResourceLoader.text(13), MainCanvas.fontSecondary);
  }

  /**
   * Same two-choice layout as drawSoundPrompt, with the window title and question of the quit
   * prompt.
   */
  private void drawQuitConfirm(Graphics g) {
    Rect rect = drawWindow(g, ResourceLoader.text(9), false, true);
    String[] text = MainCanvas.fontSecondary.wrap(ResourceLoader.text(21), rect.width);
    int center = (text.length * MainCanvas.fontSecondary.lineHeight()) + (4 * MainCanvas.fontSecondary.lineHeight());
    int y = rect.y + ((rect.height - center) / 2);
    for (int i = 0; i != text.length; ++i) {
      drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), text[i], MainCanvas.fontSecondary);
      y += MainCanvas.fontSecondary.lineHeight();
    }
    y += (MainCanvas.fontPrimary.lineHeight() << 1);
    selection = Interpolator.clamp(selection, 0, 1);
    if (selection == 0)
      instance.drawBanner(g, y, 120);
    drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), ResourceLoader.text(12), MainCanvas.fontSecondary);
    y += MainCanvas.fontPrimary.lineHeight();
    if ((selection == 1))
      instance.drawBanner(g, y, 120);
    drawCentered(g, y - (MainCanvas.fontSecondary.lineHeight() / 2), ResourceLoader.text(13), MainCanvas.fontSecondary);
  }

  /**
   * Scrolling list of all levels, one drawLevelEntry row each, with arrow frames at the bottom
   * when rows lie above or below the visible part.
   */
  private void drawLevelSelect(Graphics g) {
    Rect rect = drawWindow(g, ResourceLoader.text(72), true, true);
    // Extends the content area 3 px upward while keeping its bottom edge where it was.
    rect.y -= 3;
    rect.height += 3;
    // Row pitch: a 40 px icon, levelIconY 6 and a 16 px line give 40 + 12 + 9 = 61 px.
    int height = iconSheet.frames[1].height + (levelIconY << 1) + ((MainCanvas.fontSecondary.lineHeight() * 9) / 16);
    int visibleCount = (rect.height - interfaceSheet.frames[53].height) / height;
    // Pulls scroll back so the last page is full; when every level fits this goes negative and the
    // clamp below lifts it to 0.
    if ((scroll + visibleCount) > TitleScene.levelUnlocked.length)
      scroll = TitleScene.levelUnlocked.length - visibleCount;
    scroll = Interpolator.clamp(scroll, 0, TitleScene.levelUnlocked.length - 1);
    selection = Interpolator.clamp(selection, 0, TitleScene.levelUnlocked.length - 1);
    // Keeps the selection on screen: with 4 visible rows, scroll 0 and selection 6, offset 6 is at
    // least 4, so scroll becomes 3 and rows 3 to 6 show.
    int offset = selection - scroll;
    if (offset < 0)
      scroll = selection;
    if (offset >= visibleCount)
      scroll = (selection - visibleCount) + 1;
    int iCurrentItem = scroll;
    int iTop = rect.y;
    // A list that fits entirely is centred vertically instead of starting at the top.
    if (TitleScene.levelUnlocked.length <= visibleCount)
      iTop = rect.y + ((rect.height - (TitleScene.levelUnlocked.length * height)) / 2) + (MainCanvas.fontSecondary.lineHeight() / 2);
    for (int iC = 0; iC != visibleCount; iC++) {
      if ((iCurrentItem >= 0) && (iCurrentItem < TitleScene.levelUnlocked.length)) {
        String strText = ResourceLoader.text(TitleScene.levelNames[iCurrentItem]);
        if (selection == iCurrentItem)
          drawLevelEntry(g, strText, iCurrentItem, iTop, true, rect.width);
        else
          drawLevelEntry(g, strText, iCurrentItem, iTop, false, rect.width);
        iTop += height;
      }
      iCurrentItem++;
    }
    boolean bHasPreviousOption = false;
    boolean bHasNextOption = false;
    // The up arrow shows while rows are hidden above and the down arrow while rows are hidden
    // below; the pair is centred horizontally as one strip.
    if (scroll > 0)
      bHasPreviousOption = true;
    if ((scroll + visibleCount) < TitleScene.levelUnlocked.length)
      bHasNextOption = true;
    int nArrowStackWidth = 0;
    if (bHasPreviousOption == true)
      nArrowStackWidth += interfaceSheet.frames[53].width;
    if (bHasNextOption == true)
      nArrowStackWidth += interfaceSheet.frames[52].width;
    int nArrowsTop = rect.bottom() - interfaceSheet.frames[53].height;
    int nArrowsLeft = (240 - nArrowStackWidth) / 2;
    if (bHasPreviousOption == true) {
      TextRenderer.drawFrame(g, interfaceSheet, 53, false, nArrowsLeft, nArrowsTop);
      nArrowsLeft += interfaceSheet.frames[53].width;
    }
    if (bHasNextOption == true)
      TextRenderer.drawFrame(g, interfaceSheet, 52, false, nArrowsLeft, nArrowsTop);
  }

  /**
   * Statistics panel eight secondary lines tall, centred on screen, with a heading, four
   * label/value rows between two divider lines, and a total row.
   */
  public final void drawLogo(Graphics g) {
    int height = 8 * MainCanvas.fontSecondary.lineHeight();
    int top = (297 - height) / 2;
    int edge = interfaceSheet.frames[59].width;
    drawPanel(g, height, top, 240, 0, false);
    drawCentered(g, top, ResourceLoader.text(6), MainCanvas.fontSecondary);
    // pos advances one line per row; the half-line steps leave room around the dividers.
    int pos = top + (MainCanvas.fontSecondary.lineHeight() / 2);
    pos += MainCanvas.fontSecondary.lineHeight();
    g.setClip(0, 0, 240, 297);
    g.setColor(5026303);
    g.fillRect(edge, pos, 240 - (edge << 1), 1);
    pos += (MainCanvas.fontSecondary.lineHeight() / 2);
    TextRenderer.drawText(g, edge, pos, ResourceLoader.text(141), MainCanvas.fontSecondary);
    // Values are right-aligned by subtracting their width from the inner right edge, which lies
    // one frame-59 width in from the screen edge.
    String strScore = "" + TitleScene.profile.totalScore;
    TextRenderer.drawText(g, 240 - edge - MainCanvas.fontSecondary.width(strScore), pos, strScore, MainCanvas.fontSecondary);
    pos += MainCanvas.fontSecondary.lineHeight();
    TextRenderer.drawText(g, edge, pos, ResourceLoader.text(144), MainCanvas.fontSecondary);
    String bestScore = "" + TitleScene.profile.bestScore;
    TextRenderer.drawText(g, 240 - edge - MainCanvas.fontSecondary.width(bestScore), pos, bestScore, MainCanvas.fontSecondary);
    // Remaining levels are the profile's total minus those done.
    int remaining = TitleScene.profile.levelsTotal() - TitleScene.profile.levelsDone();
    pos += MainCanvas.fontSecondary.lineHeight();
    TextRenderer.drawText(g, edge, pos, ResourceLoader.text(145), MainCanvas.fontSecondary);
    String strRemaining = "" + remaining;
    TextRenderer.drawText(g, 240 - edge - MainCanvas.fontSecondary.width(strRemaining), pos, strRemaining, MainCanvas.fontSecondary);
    pos += MainCanvas.fontSecondary.lineHeight();
    TextRenderer.drawText(g, edge, pos, ResourceLoader.text(142), MainCanvas.fontSecondary);
    String coins = "" + TitleScene.profile.points;
    TextRenderer.drawText(g, 240 - edge - MainCanvas.fontSecondary.width(coins), pos, coins, MainCanvas.fontSecondary);
    pos += MainCanvas.fontSecondary.lineHeight();
    pos += (MainCanvas.fontSecondary.lineHeight() / 2);
    g.setClip(0, 0, 240, 297);
    g.setColor(5026303);
    g.fillRect(edge, pos, 240 - (edge << 1), 1);
    pos += (MainCanvas.fontSecondary.lineHeight() / 2);
    TextRenderer.drawText(g, edge, pos, ResourceLoader.text(143), MainCanvas.fontSecondary);
    // The total row adds points and bonus, which the rows above do not show together.
    int totalCoins = TitleScene.profile.points + TitleScene.profile.bonus;
    String totalEarnedText = "" + totalCoins;
    TextRenderer.drawText(g, 240 - edge - MainCanvas.fontSecondary.width(totalEarnedText), pos, totalEarnedText, MainCanvas.fontSecondary);
  }

  /**
   * Upgrade screen: the header shows the selected stat's name and the coin count, and each row
   * below shows a stat icon with five level markers, or a scrolling locked text when that stat is
   * not yet available at the selected level.
   */
  private void drawUpgrades(Graphics g) {
    selection = Interpolator.clamp(selection, 0, (statNames.length - 1));
    // levelSlots at the selected level's group gives how many rows are unlocked; a group outside
    // levelSlots leaves only the first row unlocked.
    int coins = instance.levelIndex(TitleScene.selectedLevel);
    int iLevelCoins = 1;
    if ((coins >= 0) && (coins < TitleScene.levelSlots.length))
      iLevelCoins = TitleScene.levelSlots[coins];
    Rect rect = drawWindow(g, ResourceLoader.text(71), true, true);
    rect.x += (MainCanvas.fontSecondary.lineHeight() / 4);
    rect.width -= (MainCanvas.fontSecondary.lineHeight() / 2);
    rect.y += (MainCanvas.fontSecondary.lineHeight() / 2);
    rect.height -= (MainCanvas.fontSecondary.lineHeight() / 2);

    String statTitle = ResourceLoader.text(statNames[selection]);
    // The name may use the row width minus frame 68 and two lines, leaving room for frame 69 and
    // the coin count to its right.
    int iMaxX = (rect.width - interfaceSheet.frames[68].width)
            - (MainCanvas.fontSecondary.lineHeight() << 1);
    int iTextY = (interfaceSheet.frames[68].height - MainCanvas.fontPrimary.lineHeight())
            / 2;

    TextRenderer.drawText(g, statTitle, MainCanvas.fontPrimary,
            MainCanvas.instance.elapsedMillis, 20, false, true, rect.x,
            (rect.y + iTextY), iMaxX, MainCanvas.fontPrimary.lineHeight());

    TextRenderer.drawFrame(g, interfaceSheet, 69, false, rect.x + iMaxX
            + (MainCanvas.fontSecondary.lineHeight() / 2), rect.y);

    String strCoins = "" + TitleScene.getCoins();
    int iCoinTextY = (interfaceSheet.frames[68].height - MainCanvas.fontSecondary.lineHeight()) / 2;
    TextRenderer.drawText(g, rect.x + iMaxX + MainCanvas.fontSecondary.lineHeight()
            + interfaceSheet.frames[68].width, rect.y + iCoinTextY,
            strCoins, MainCanvas.fontSecondary);

    int iY = interfaceSheet.frames[68].height
            + (MainCanvas.fontSecondary.lineHeight() / 4);
    g.setClip(0, 0, 240, 297);
    g.setColor(5026303);
    g.fillRect(rect.x, rect.y + iY, rect.width, 1);
    // rect.y is moved down past the header for the rows and moved back after the loop, so the
    // arrows are placed from the window's own bottom.
    rect.y += interfaceSheet.frames[68].width
            + MainCanvas.fontSecondary.lineHeight();

    // Row pitch: statPanelHeight 9 plus statRowGap 43 gives 52 px per row.
    int level = statPanelHeight + statRowGap;
    // Rows that fit below the header and above the arrows; with 160 px left that is 3 rows of 52
    // px.
    int max = (rect.height - interfaceSheet.frames[53].height - iY) / level;

    // Same scroll and selection rules as the level list, applied to the five stat rows.
    if ((scroll + max) > statNames.length)
      scroll = statNames.length - max;
    scroll = Interpolator.clamp(scroll, 0, (statNames.length - 1));

    int offset = selection - scroll;
    if (offset < 0)
      scroll = selection;
    if (offset >= max)
      scroll = (selection - max) + 1;

    int iCurrentItem = scroll;
    int iTop = rect.y;
    if (statNames.length <= max) {
      rect.height -= interfaceSheet.frames[68].width
              + MainCanvas.fontSecondary.lineHeight();
      iTop = rect.y + ((rect.height - (statNames.length * level)) / 2)
              + (MainCanvas.fontSecondary.lineHeight() / 2);
    }
    // Frames 76 and 75 of the selected row start four frame-76 widths in from the row's right
    // edge, the strip the marker area leaves free.
    int iCoinStartX = (rect.x + rect.width)
            - (interfaceSheet.frames[76].width << 2);
    for (int iC = 0; iC != max; iC++) {
      if ((iCurrentItem >= 0) && (iCurrentItem < statNames.length)) {
        // The plain panel is drawn first and the selected row's highlighted panel on top of it.
        drawPanel(g, statPanelHeight, iTop, rect.width, rect.x, false);

        if (selection == iCurrentItem) {
          drawPanel(g, statPanelHeight, iTop, rect.width, rect.x, true);
          int iArrowY = (interfaceSheet.frames[70].height - interfaceSheet.frames[76].height) / 2;
          TextRenderer.drawFrame(g, interfaceSheet, 76, false, iCoinStartX, iTop + statIconY + iArrowY);
          TextRenderer.drawFrame(g, interfaceSheet, 75, false,
                  iCoinStartX + ((interfaceSheet.frames[76].width * 3) / 2), iTop + statIconY + iArrowY);
        }

        // Every icon cell is as wide as frame 6, and the row's own icon frame is centred in it
        // over a tiled frame-70 background.
        int WIDTH = interfaceSheet.frames[6].width;
        int iStatIndex = statIcons[iCurrentItem];
        int i = (WIDTH - interfaceSheet.frames[iStatIndex].width) / 2;
        fillTiled(g, interfaceSheet, 70, new Rect(rect.x + statIconX, iTop + statIconY, WIDTH, interfaceSheet.frames[70].height));
        TextRenderer.drawFrame(g, interfaceSheet, iStatIndex, false, rect.x + statIconX + i, iTop +
                statIconY);

        if (iCurrentItem < iLevelCoins) {
          int iStatAreaWidth = rect.width - WIDTH - statIconX - (interfaceSheet.frames[76].width << 2);
          int iStatCoinStartX = rect.x + WIDTH + statIconX;
          // The marker area is split into five equal slots with one marker centred in each; 150 px
          // gives 30 px slots with centres at 15, 45, 75, 105 and 135.
          int iStatCoinSkip = iStatAreaWidth / 5;
          int markerOffsetY = (interfaceSheet.frames[70].height - interfaceSheet.frames[73].height) / 2;
          for (int iC_ = 0; iC_ != 5; iC_++) {
            // Marker iC uses frame 74 when iC is at most stat plus bonus, otherwise 73; stat 1
            // with bonus 1 gives 2, so the first three markers use 74.
            int i_ = TitleScene.getStat(statIds[iCurrentItem]) + statBonus[iCurrentItem];
            int iX2 = (iStatCoinStartX + (iStatCoinSkip * iC_) + (iStatCoinSkip / 2)) -
                    (interfaceSheet.frames[73].width / 2);
            if (iC_ <= i_)
              TextRenderer.drawFrame(g, interfaceSheet, 74, false, iX2, (iTop + statIconY) +
                      markerOffsetY);
            else
              TextRenderer.drawFrame(g, interfaceSheet, 73, false, iX2, (iTop + statIconY) +
                      markerOffsetY);
          }
        }
        else {
          // Locked rows show text 48 in the marker area, scrolled through TextRenderer when wider
          // than that area.
          int iLockedX = rect.x + WIDTH + statIconX;
          int iLockedWidth = rect.width - WIDTH - statIconX - (interfaceSheet.frames[76].width << 2);
          int iLockedY = (interfaceSheet.frames[70].height - MainCanvas.fontSecondary.lineHeight()) / 2;
          TextRenderer.drawText(g, ResourceLoader.text(48), MainCanvas.fontSecondary,
                  MainCanvas.instance.elapsedMillis, 20, false, true, iLockedX,
                  iTop + statIconY + iLockedY, iLockedWidth, MainCanvas.fontSecondary.lineHeight());
        }
        iTop += level;
      }
      iCurrentItem++;
    }

    rect.y -= interfaceSheet.frames[68].width
            + MainCanvas.fontSecondary.lineHeight();

    boolean bHasPreviousOption = false;
    boolean bHasNextOption = false;

    if (scroll > 0)
      bHasPreviousOption = true;
    if ((scroll + max) < statNames.length)
      bHasNextOption = true;

    int nArrowStackWidth = 0;
    if (bHasPreviousOption == true)
      nArrowStackWidth += interfaceSheet.frames[53].width;

    if (bHasNextOption == true)
      nArrowStackWidth += interfaceSheet.frames[52].width;

    int nArrowsTop = rect.bottom()
            - interfaceSheet.frames[53].height;

    int nArrowsLeft = (240 - nArrowStackWidth)
            / 2;

    if (bHasPreviousOption) {
      TextRenderer.drawFrame(g, interfaceSheet, 53, false,
              nArrowsLeft, nArrowsTop);
      nArrowsLeft += interfaceSheet.frames[53].width;
    }

    if (bHasNextOption)
      TextRenderer.drawFrame(g, interfaceSheet, 52, false,
              nArrowsLeft, nArrowsTop);
  }

  /**
   * Centres on the 240 px width; y is passed through, so it is the top that TextRenderer draws
   * from.
   */
  public static void drawCentered(Graphics g, int y, String text, BitmapFont font) {
    TextRenderer.drawText(g, (240 - font.width(text)) / 2, y, text, font);
  }

  /**
   * Switches screens and applies per-screen entry rules; the old screen is kept in previousScreen
   * first, so the rules below can look at both.
   */
  public final void setScreen(int newScreen) {
    previousScreen = this.screen;
    this.screen = newScreen;
    // Rebuilds both menus so the resume item follows the current sessionMode; menuIndex is kept as
    // it is.
    if (this.screen == 0) {
      pauseMenuItems = new int[] {3, 71, 7, 22};
      if (TitleScene.sessionMode == 0)
        mainMenuItems = new int[] {1, 44, 72, 5, 8, 7, 9};
      else
        mainMenuItems = new int[] {3, 1, 44, 72, 5, 8, 7, 9};
    }
    // Leaving screen 6 saves the profile after any stats committed there.
    if (previousScreen == 6)
      TitleScene.profile.save();
    // These screens open at the top with the first item selected; 0, 8, 9, 12, 13 and 15 keep the
    // values, which keyPressed relies on when screen 10 reads selection after switching to 0.
    if (newScreen == 1 || newScreen == 2 || newScreen == 3 || newScreen == 4 || this.screen == 5 || this.screen == 6
            || this.screen == 7 || this.screen == 10 || this.screen == 14 || this.screen == 11) {
      scroll = 0;
      selection = 0;
    }
    // Entering the level list from the main menu starts at the top; any other way back, such as
    // from screen 9, restores the position saved there.
    if (this.screen == 8) {
      if (previousScreen == 0) {
        scroll = 0;
        selection = 0;
      }
      else {
        scroll = savedScroll;
        selection = savedSelection;
      }
    }
    // Saves the level list position; the description page then scrolls with the same scroll field.
    if (this.screen == 9) {
      savedSelection = selection;
      savedScroll = scroll;
    }
    // Reads the MIDlet-Version attribute through MIDlet.getAppProperty for the page shown on
    // screen 3.
    if (newScreen == 3)
      versionText = ((MIDlet) MainCanvas.instance.midlet).getAppProperty("MIDlet-Version");
    // Bonuses start at zero on every entry, so points committed earlier are not added twice.
    if (newScreen == 6) {
      for (int iC = 0; iC != statBonus.length; iC++)
        statBonus[iC] = 0;
    }
    // Preselects the row that matches the stored difficulty, 0 to 2; other values keep the current
    // selection.
    if (newScreen == 12) {
      if (TitleScene.profile.difficulty == 0)
        selection = 0;
      if (TitleScene.profile.difficulty == 1)
        selection = 1;
      if (TitleScene.profile.difficulty == 2)
        selection = 2;
    }
  }

  /**
   * Each screen reacts to its own keys; 50, 52, 54, 56 and 42 are the Canvas codes for the 2, 4,
   * 6, 8 and star keys, and the list and text screens also move scroll or selection at the end.
   */
  public final void keyPressed(int keyCode) {
    if (screen == 0) {
      // Input is ignored while a slide runs: after a key at 1000 ms the next one counts only from
      // 1401 ms.
      if (MainCanvas.instance.elapsedMillis - menuChangeTime > menuAnimDuration) {
        // The 4 key steps back and the 6 key forward, and each restarts the slide clock.
        if (keyCode == 52) {
          nextMenuIndex = menuIndex - 1;
          menuChangeTime = MainCanvas.instance.elapsedMillis;
        }
        if (keyCode == 54) {
          nextMenuIndex = menuIndex + 1;
          menuChangeTime = MainCanvas.instance.elapsedMillis;
        }
        // Wraps around: with seven items, stepping back from entry 0 targets entry 6, and stepping
        // forward from 6 targets 0.
        if (nextMenuIndex < 0)
          nextMenuIndex = mainMenuItems.length - 1;
        if (nextMenuIndex >= mainMenuItems.length)
          nextMenuIndex = 0;
        // Measured on every key, including keys that do not move, so the width used by paint
        // always belongs to nextMenuIndex.
        nextMenuLabelWidth = MainCanvas.fontPrimary.width(ResourceLoader.text(mainMenuItems[nextMenuIndex]));
        // Select acts on the committed entry, not on the slide target.
        if (keyCode == -7 || keyCode == 53) {
          // With a session running, starting anew goes through the reset prompt on screen 14;
          // otherwise the game starts straight away.
          if (mainMenuItems[menuIndex] == 1) {
            if (TitleScene.sessionMode != 0)
              setScreen(14);
            else
              MainCanvas.instance.startGame();
          }
          // Item 3 exists only when sessionMode is non-zero and resumes at that level.
          if (mainMenuItems[menuIndex] == 3) {
            TitleScene.selectedLevel = TitleScene.sessionMode;
            MainCanvas.instance.startGame();
          }
          if (mainMenuItems[menuIndex] == 9)
            setScreen(15);
          if (mainMenuItems[menuIndex] == 7)
            setScreen(2);
          if (mainMenuItems[menuIndex] == 5)
            setScreen(11);
          if (mainMenuItems[menuIndex] == 8)
            setScreen(3);
          if (mainMenuItems[menuIndex] == 44)
            setScreen(7);
          if (mainMenuItems[menuIndex] == 72) {
            setScreen(8);
            return;
          }
        }
      }
    }
    else if (screen != 2 && screen != 3 && screen != 9 && screen != 16) {
      if (screen == 10) {
        if (keyCode == -7 || keyCode == 53) {
          // setScreen(0) keeps selection, so the choice made on the prompt can still be read after
          // switching.
          setScreen(0);
          if (selection == 0) {
            SoundPlayer.setEnabled(true);
            SoundPlayer.play(0);
          }
          return;
        }
      }
      else if (screen == 11) {
        // The options list: row 0 opens difficulty, row 1 the sound prompt, row 2 returns to the
        // main menu, as does key -6.
        if (keyCode == -6) {
          setScreen(0);
          return;
        }
        if (keyCode == -7 || keyCode == 53) {
          if (selection == 0)
            setScreen(12);
          else if (selection == 1)
            setScreen(13);
          else if (selection == 2)
            setScreen(0);
        }
      }
      else if (screen == 12) {
        // Difficulty is stored and saved only on key -6, which then returns to the options list.
        if (keyCode == -6) {
          if (selection == 0)
            TitleScene.profile.difficulty = 0;
          if (selection == 1)
            TitleScene.profile.difficulty = 1;
          if (selection == 2)
            TitleScene.profile.difficulty = 2;
          TitleScene.profile.save();
          setScreen(11);
        }
      }
      else if (screen == 13) {
        // Choice 0 turns sound on and plays sound 0, choice 1 turns it off and stops playback;
        // either way the options list comes back.
        if (keyCode == -7 || keyCode == 53) {
          if (selection == 0) {
            SoundPlayer.setEnabled(true);
            SoundPlayer.play(0);
          }
          if (selection == 1) {
            SoundPlayer.setEnabled(false);
            SoundPlayer.stop();
          }
          setScreen(11);
        }
      }
      else if (screen == 15) {
        // Choice 0 ends the application through MainCanvas, choice 1 returns to the main menu.
        if (keyCode == -7 || keyCode == 53) {
          if (selection == 0)
            MainCanvas.instance.exit();
          if (selection == 1)
            setScreen(0);
        }
      }
      else if (screen == 14) {
        // Choice 0 wipes and saves the profile and starts from level 0 with sessionMode 0; choice
        // 1 or key -6 goes back.
        if (keyCode == -7 || keyCode == 53) {
          if (selection == 0) {
            TitleScene.selectedLevel = 0;
            TitleScene.sessionMode = 0;
            TitleScene.profile.reset();
            TitleScene.profile.save();
            MainCanvas.instance.startGame();
          }
          if (selection == 1)
            setScreen(0);
        }
        if (keyCode == -6)
          setScreen(0);
      }
      else if (screen == 7) {
        // Each start-point text id maps to the first level of its group, the same number
        // levelStarts holds at that index; an unknown id starts at level 0.
        if (keyCode == 42 || keyCode == -7 || keyCode == 53) {
          int textId = levelOptionTexts[selection];
          int startLevel = 0;
          switch (textId) {
            case 127:
              startLevel = 0;
              break;
            case 128:
              startLevel = 3;
              break;
            case 129:
              startLevel = 5;
              break;
            case 130:
              startLevel = 7;
              break;
            case 131:
              startLevel = 9;
              break;
            case 132:
              startLevel = 10;
              break;
            case 133:
              startLevel = 13;
              break;
            case 134:
              startLevel = 15;
              break;
            case 135:
              startLevel = 17;
              break;
            case 136:
              startLevel = 21;
              break;
            case 137:
              startLevel = 22;
              break;
            case 138:
              startLevel = 24;
              break;
            case 139:
              startLevel = 26;
              break;
            case 140:
              startLevel = 28;
              break;
            default:
              break;
          }
          TitleScene.selectedLevel = startLevel;
          MainCanvas.instance.startGame();
        }
        if (keyCode == -6)
          setScreen(0);
      }
    }
    else if (keyCode == 42 || keyCode == -6 || keyCode == 53) {
      // Text pages return to whatever screen opened them; after this, previousScreen holds the
      // text page.
      setScreen(previousScreen);
      return;
    }
    // Scroll is stepped here and selection again at the end; the list painter recomputes scroll
    // from selection on the next paint.
    if (screen == 4) {
      if (keyCode == 50)
        scroll--;
      if (keyCode == 56)
        scroll++;
      if (keyCode == -7 || keyCode == 53) {
        if (pauseMenuItems[selection] == 3) {
          MainCanvas.instance.startGame();
          return;
        }
        if (pauseMenuItems[selection] == 71) {
          setScreen(6);
          return;
        }
        if (pauseMenuItems[selection] == 7) {
          setScreen(2);
          return;
        }
        // Returning to the main menu from pause also plays sound 0.
        if (pauseMenuItems[selection] == 22) {
          setScreen(0);
          SoundPlayer.play(0);
          return;
        }
      }
    }
    if (screen == 6) {
      // Key -6 writes every bonus into its stat and goes back to pause, where setScreen saves the
      // profile.
      if (keyCode == -6) {
        for (int iC = 0; iC != statBonus.length; iC++)
          TitleScene.setStat(statIds[iC], TitleScene.getStat(statIds[iC]) + statBonus[iC]);
        setScreen(4);
        return;
      }
      int slot = instance.levelIndex(TitleScene.selectedLevel);
      int unlockedStats = 1;
      if (slot >= 0 && slot < TitleScene.levelSlots.length)
        unlockedStats = TitleScene.levelSlots[slot];
      // Only unlocked rows can take or give back points; the same slot rule as drawUpgrades
      // decides how many rows are unlocked.
      if (selection < unlockedStats) {
        // The 4 key removes one bonus point and refunds its coin; it stops at zero bonus.
        if (keyCode == 52 && statBonus[selection] > 0) {
          statBonus[selection]--;
          TitleScene.setCoins(TitleScene.getCoins() + 1);
        }
        // The 6 key spends a coin only while stat plus bonus is below 4, so a stat tops out at 4,
        // which fills all five markers.
        if (keyCode == 54 && TitleScene.getCoins() > 0 && TitleScene.getStat(statIds[selection]) + statBonus[selection] < 4) {
          statBonus[selection]++;
          TitleScene.setCoins(TitleScene.getCoins() - 1);
        }
        // Confirm writes the bonuses into the stats, then opens the description of the selected
        // stat; re-entering screen 6 zeroes the bonuses, so they are not counted again.
        if (keyCode == -7 || keyCode == 53) {
          for (int iC = 0; iC != statBonus.length; iC++)
            TitleScene.setStat(statIds[iC], TitleScene.getStat(statIds[iC]) + statBonus[iC]);
          chosenStat = statIds[selection];
          setScreen(16);
          return;
        }
      }
    }
    if (screen == 16 && (keyCode == -6 || keyCode == 53)) {
      setScreen(6);
      return;
    }
    // From the level list, key -6 goes back to the main menu and select opens the level
    // description.
    if (screen == 8) {
      if (keyCode == -6) {
        setScreen(0);
        return;
      }
      if (keyCode == -7 || keyCode == 53) {
        setScreen(9);
        return;
      }
    }
    // Text pages scroll line by line with the 2 and 8 keys; paint clamps the result.
    if (screen == 1 || screen == 2 || screen == 3 || screen == 9 || screen == 16) {
      if (keyCode == 50)
        scroll--;
      if (keyCode == 56)
        scroll++;
    }
    // List screens move the selection with the 2 and 8 keys without range checks; each painter
    // clamps it to its own rows.
    if (screen == 4 || screen == 5 || screen == 6 || screen == 7 || screen == 8 || screen == 10 || screen == 11
            || screen == 12 || screen == 13 || screen == 14 || screen == 15) {
      if (keyCode == 50)
        selection--;
      if (keyCode == 56)
        selection++;
    }
  }

  // Repeats one frame of the sheet over the area, clipped to it.
  private static void fillTiled(Graphics g, Sheet sheet, int frame, Rect area) {
    // The caller's clip is saved and restored, so tiles never spill outside the area and the
    // caller's clip survives.
    Rect oldClip = TextRenderer.getClip();
    TextRenderer.setClip(area.x, area.y, area.width, area.height);
    int left = area.x;
    int top = area.y;
    int right = left + area.width;
    int bottom = top + area.height;
    int tileHeight = sheet.frames[frame].height;
    int tileWidth = sheet.frames[frame].width;
    // Both bounds are inclusive and tiles overhang the area: with width 100 and 30 px tiles, x
    // runs 0, 30, 60, 90 and the clip cuts the last tile; a frame needs a non-zero size for the
    // steps to advance.
    for (int y = top; y <= bottom; y += tileHeight)
      for (int x = left; x <= right; x += tileWidth)
        TextRenderer.drawFrame(g, sheet, frame, false, x, y);
    TextRenderer.setClip(oldClip);
  }

  /**
   * Horizontal banner w pixels wide, centred on the screen and vertically on cy, with cap frames
   * 29 and 33 just outside the tiled frame-32 middle.
   */
  public final void drawBanner(Graphics g, int cy, int w) {
    int left = (240 - w) / 2;
    cy -= interfaceSheet.frames[29].height / 2;
    TextRenderer.drawFrame(g, interfaceSheet, 29, false, left - interfaceSheet.frames[29].width, cy);
    TextRenderer.drawFrame(g, interfaceSheet, 33, false, left + w, cy);
    fillTiled(g, interfaceSheet, 32, new Rect(left, cy, w, interfaceSheet.frames[32].height));
  }

  /**
   * One step of a title transition: below stage 50 the screen is filled with one colour, between
   * 50 and 200 a band from Interpolator shrinks around the middle with a changing red component,
   * and from 150 on the framed title box and text are drawn.
   */
  public final void drawFadeTitle(Graphics g, int stage, String text) {
    BitmapFont font = MainCanvas.fontSecondary;
    if (stage < 50) {
      g.setClip(0, 0, 240, 297);
      g.setColor(16646143);
      g.fillRect(0, 0, 240, 297);
    }
    if ((stage > 50) && (stage < 200)) {
      int barY = Interpolator.interpolate(stage - 50, 0L, 0, 148, 150);
      int red = Interpolator.interpolate(stage - 50, 0L, 253, 130, 150);
      g.setClip(0, 0, 240, 297);
      g.setColor(red, 255, 255);
      g.fillRect(0, barY, 240, 297 - (barY << 1));
    }
    if (stage < 150)
      return;
    // lift is the difference between the corner and edge frame heights, used to pull the box's
    // content area up to the frame edge.
    int lift = interfaceSheet.frames[56].height - interfaceSheet.frames[57].height;
    int boxHeight = interfaceSheet.frames[4].height - (lift << 1);
    int barTop = (297 - boxHeight) / 2;
    int textY = barTop - lift;
    drawCenteredBox(g, boxHeight);
    int iTextHeight = (interfaceSheet.frames[4].height - font.lineHeight()) / 2;
    TextRenderer.drawText(g, ((240 - interfaceSheet.frames[59].width) - font.width(text)) / 2,
            textY + iTextHeight, text, font);
  }

  /**
   * Same stage transition as drawFadeTitle, but the box holds a panel with a caption, the level
   * name and that level's icon.
   */
  public final void drawLevelTitle(Graphics g, int stage, int level) {
    if (stage < 50) {
      g.setClip(0, 0, 240, 297);
      g.setColor(16646143);
      g.fillRect(0, 0, 240, 297);
    }
    if ((stage > 50) && (stage < 200)) {
      int barY = Interpolator.interpolate(stage - 50, 0L, 0, 148, 150);
      int red = Interpolator.interpolate(stage - 50, 0L, 253, 130, 150);
      g.setClip(0, 0, 240, 297);
      g.setColor(red, 255, 255);
      g.fillRect(0, barY, 240, 297 - (barY << 1));
    }
    if (stage < 150)
      return;
    int lift = interfaceSheet.frames[56].height - interfaceSheet.frames[57].height;
    // Box top centres the box height plus one secondary line on the 297 px screen.
    int boxTop = (297 - (interfaceSheet.frames[4].height - (lift << 1) + MainCanvas.fontSecondary.lineHeight())) / 2;
    int textTop = boxTop - lift;
    String name = ResourceLoader.text(TitleScene.levelNames[level]);
    int panelHeight = iconSheet.frames[1].height - (levelIconY << 1) + (MainCanvas.fontPrimary.lineHeight() << 1);
    int panelTop = textTop + interfaceSheet.frames[56].height;
    drawPanel(g, panelHeight, panelTop, 240, 0, false);
    // levelUnlocked holds an icon frame index per level; frame 24 replaces it while the level is
    // not available.
    int icon = TitleScene.levelUnlocked[level];
    if (!TitleScene.levelAvailable[level])
      icon = 24;
    int captionY = panelTop + MainCanvas.fontPrimary.lineHeight() / 3;
    TextRenderer.drawText(g, ResourceLoader.text(73), MainCanvas.fontPrimary, MainCanvas.instance.elapsedMillis, 20,
            false, true, MainCanvas.fontPrimary.lineHeight(), captionY, 240 - MainCanvas.fontPrimary.lineHeight(),
            MainCanvas.fontPrimary.lineHeight());
    int nameTop = captionY + MainCanvas.fontPrimary.lineHeight() * 3 / 2;
    int nameOffsetY = (interfaceSheet.frames[4].height - MainCanvas.fontSecondary.lineHeight()) / 2;
    int nameX = 0 + iconSheet.frames[1].width + MainCanvas.fontSecondary.lineHeight() / 2;
    int nameWidth = 240 - iconSheet.frames[1].width - MainCanvas.fontSecondary.lineHeight();
    TextRenderer.drawText(g, name, MainCanvas.fontSecondary, MainCanvas.instance.elapsedMillis, 20, false, true,
            nameX, nameTop + nameOffsetY, nameWidth, MainCanvas.fontSecondary.lineHeight());
    TextRenderer.drawFrame(g, iconSheet, icon, false, 0 + levelIconX, nameTop - levelIconY);
  }

  /**
   * One row of the level list: a panel of width width centred on the screen, the level icon at its
   * left and the scrolled name beside it.
   */
  private void drawLevelEntry(Graphics g, String text, int level, int top, boolean highlighted, int width) {
    // The panel is 2 × levelIconY shorter than the icon and the icon starts levelIconY above the
    // panel, so it overhangs the same amount at top and bottom.
    int panelHeight = iconSheet.frames[1].height - (levelIconY << 1);
    int panelTop = top + interfaceSheet.frames[56].height;
    drawPanel(g, panelHeight, panelTop, width, (240 - width) / 2, highlighted);
    int icon = TitleScene.levelUnlocked[level];
    if (!TitleScene.levelAvailable[level])
      icon = 24;
    int textOffsetY = (interfaceSheet.frames[4].height - MainCanvas.fontSecondary.lineHeight()) / 2;
    int textX = (240 - width) / 2 + iconSheet.frames[1].width + MainCanvas.fontSecondary.lineHeight() / 2;
    int textWidth = width - iconSheet.frames[1].width - MainCanvas.fontSecondary.lineHeight();
    TextRenderer.drawText(g, text, MainCanvas.fontSecondary, MainCanvas.instance.elapsedMillis, 20, false, true,
            textX, panelTop + textOffsetY, textWidth, MainCanvas.fontSecondary.lineHeight());
    TextRenderer.drawFrame(g, iconSheet, icon, false, (240 - width) / 2 + levelIconX, panelTop - levelIconY);
  }

  /**
   * Banner of wrapped text that slides down from above the screen during stages 0 to 175, stays at
   * the top, and slides back up after stage 2325.
   */
  public final void drawScrollingText(Graphics g, int stage, int gray, String text) {
    BitmapFont font = MainCanvas.fontSecondary;
    int barY = 0;
    // Leaves one line of margin on each side of the 240 px width.
    String[] lines = MainCanvas.fontSecondary.wrap(text, 240 - (font.lineHeight() << 1));
    // Banner height: wrapped lines plus one spare line; four lines at 12 px give 60 px.
    int fade = (lines.length * font.lineHeight()) + font.lineHeight();
    if (stage < 175)
      barY = Interpolator.interpolate(-fade - interfaceSheet.frames[12].height, 0L, 175, stage, 10L);
    if (stage > 2325)
      barY = Interpolator.interpolate(0L, -fade -
              interfaceSheet.frames[12].height, 175, stage - 2325,
              10L);
    // The frame-12 edge is tiled directly under the filled area, so it moves with the banner.
    fillTiled(g, interfaceSheet, 12, new Rect(0, barY + fade, 240, interfaceSheet.frames[12].height));
    g.setClip(0, 0, 240, 297);
    g.setColor(929355);
    g.fillRect(0, barY, 240, fade);
    int iTextY = barY + (font.lineHeight() / 2);
    for (int iC = 0; iC != lines.length; iC++) {
      drawCentered(g, iTextY, lines[iC], font);
      iTextY += font.lineHeight();
    }
  }

  /**
   * Clears the screen and draws the full window frame: bottom bar, optional caption and footer
   * icons, header with the scrolled title, and the content box; returns a new Rect for the box
   * interior that callers may shrink freely.
   */
  private Rect drawWindow(Graphics g, String strTitle, boolean draw_caption,
          boolean draw_footer) {
    g.setClip(0, 0, 240, 297);
    g.setColor(929355);
    g.fillRect(0, 0, 240, 297);
    Rect rect = new Rect();
    // Needs frameSheet from loadResources; each call builds a new Rect.
    int bottomBarY = 297 - frameSheet.frames[25].height;
    fillTiled(g, frameSheet, 25, new Rect(0, bottomBarY, 240, frameSheet.frames[25].height));
    if (draw_caption == true) {
      TextRenderer.drawFrame(g, frameSheet, 28, true, 0, 297 - frameSheet.frames[28].height);
      TextRenderer.drawFrame(g, frameSheet, 27, false, captionIconX,
              297 - frameSheet.frames[28].height + captionIconY);
    }
    if (draw_footer == true)
      drawFooterIcon(g);
    // headerOffsetY is -3, so the header strip starts 3 px above the screen top.
    fillTiled(g, frameSheet, 29, new Rect(0, headerOffsetY, 240, frameSheet.frames[29].height));
    TextRenderer.drawFrame(g, frameSheet, 2, false, 0, 0);
    TextRenderer.drawFrame(g, frameSheet, 2, true, 240 - frameSheet.frames[2].width, 0);
    int middleLeft = frameSheet.frames[2].width;
    int middleRight = 240 - frameSheet.frames[2].width - frameSheet.frames[3].width;
    TextRenderer.drawFrame(g, frameSheet, 6, false, middleLeft, 0);
    TextRenderer.drawFrame(g, frameSheet, 3, false, middleRight, 0);
    int fillLeft = middleLeft + frameSheet.frames[6].width;
    fillTiled(g, frameSheet, 5, new Rect(fillLeft, 0, middleRight - fillLeft, frameSheet.frames[5].height));
    // The title may use 240 minus twice titleMarginX, 124 px with the constructor's 58.
    TextRenderer.drawText(g, strTitle, MainCanvas.fontPrimary, MainCanvas.instance
            .elapsedMillis,
            20, false, true, titleMarginX, titleY,
            240 - (titleMarginX << 1), MainCanvas.fontPrimary.lineHeight());
    // The box fills the gap between the header and the bottom bar, less one corner height above
    // and below for its frame.
    drawBox(g, 297 - frameSheet.frames[25].height - frameSheet.frames[29].height - headerOffsetY
            - (interfaceSheet.frames[36].height << 1),
            frameSheet.frames[29].height + headerOffsetY + interfaceSheet.frames[36].height);
    // The interior is inset by the side edge width and the top edge height, so content starts
    // inside the frame pieces.
    rect = new Rect(interfaceSheet.frames[59].width,
            frameSheet.frames[29].height + headerOffsetY + interfaceSheet.frames[57].height,
            240 - (interfaceSheet.frames[59].width << 1),
            297 - frameSheet.frames[25].height - frameSheet.frames[29].height - headerOffsetY
                    - (interfaceSheet.frames[57].height << 1));
    return rect;
  }

  /**
   * Draws a full-width framed box whose content spans top to top plus height; corners and edges
   * are placed outside that span and the fill reaches under them by the corner-height difference.
   */
  public final void drawBox(Graphics g, int height, int top) {
    g.setClip(0, 0, 240, 297);
    g.setColor(929355);
    // iExtraLift extends the fill up and down so no gap shows between the fill and the corner
    // frames.
    int iExtraLift = interfaceSheet.frames[36].height - interfaceSheet.frames[26].height;
    g.fillRect(interfaceSheet.frames[26].height, top - iExtraLift,
            240 - (interfaceSheet.frames[26].height << 1), height + (iExtraLift << 1));
    TextRenderer.drawFrame(g, interfaceSheet, 36, false, 0, top - interfaceSheet.frames[36].height);
    TextRenderer.drawFrame(g, interfaceSheet, 56, false, 240 - interfaceSheet.frames[56].width,
            top - interfaceSheet.frames[56].height);
    TextRenderer.drawFrame(g, interfaceSheet, 54, false, 0, top + height);
    TextRenderer.drawFrame(g, interfaceSheet, 55, false, 240 - interfaceSheet.frames[55].width, top + height);
    fillTiled(g, interfaceSheet, 57, new Rect(interfaceSheet.frames[36].width, top - interfaceSheet.frames[36].height,
            240 - (interfaceSheet.frames[36].width << 1), interfaceSheet.frames[57].height));
    fillTiled(g, interfaceSheet, 58, new Rect(interfaceSheet.frames[36].width,
            top + height + interfaceSheet.frames[54].height - interfaceSheet.frames[58].height,
            240 - (interfaceSheet.frames[36].width << 1), interfaceSheet.frames[58].height));
    fillTiled(g, interfaceSheet, 59, new Rect(0, top, interfaceSheet.frames[59].width, height));
    fillTiled(g, interfaceSheet, 60, new Rect(240 - interfaceSheet.frames[60].width, top,
            interfaceSheet.frames[60].width, height));
  }

  /**
   * Framed panel of the given width at left; the plain style uses its own set of frames and
   * returns early, the highlighted style reuses the drawBox frames.
   */
  public final void drawPanel(Graphics g, int height, int top, int width, int left,
          boolean highlighted) {
    if (highlighted == false) {
      g.setClip(0, 0, 240, 297);
      g.setColor(929355);
      int iExtraLift = interfaceSheet.frames[36].height - interfaceSheet.frames[26].height;
      g.fillRect(interfaceSheet.frames[26].height + left, top - iExtraLift,
              width - (interfaceSheet.frames[26].height << 1), height + (iExtraLift << 1));
      TextRenderer.drawFrame(g, interfaceSheet, 11, false, left,
              top - interfaceSheet.frames[11].height);
      TextRenderer.drawFrame(g, interfaceSheet, 45, false, width - interfaceSheet.frames[45].width +
              left, top - interfaceSheet.frames[45].height);
      TextRenderer.drawFrame(g, interfaceSheet, 13, false, left,
              top + height);
      TextRenderer.drawFrame(g, interfaceSheet, 14, false, width - interfaceSheet.frames[14].width +
              left, top + height);
      fillTiled(g, interfaceSheet, 26, new Rect(interfaceSheet.frames[11].width + left,
              top - interfaceSheet.frames[11].height, width - (interfaceSheet.frames[11].width << 1),
              interfaceSheet.frames[26].height));
      fillTiled(g, interfaceSheet, 12, new Rect(interfaceSheet.frames[11].width + left,
              top + height + interfaceSheet.frames[13].height - interfaceSheet.frames[12].height,
              width - (interfaceSheet.frames[11].width << 1), interfaceSheet.frames[12].height));
      fillTiled(g, interfaceSheet, 37, new Rect(left, top, interfaceSheet.frames[37].width, height));
      fillTiled(g, interfaceSheet, 43, new Rect(width - interfaceSheet.frames[43].width + left, top,
              interfaceSheet.frames[43].width, height));
      return;
    }
    // the highlighted frame is wider, so it is widened around the plain one
    int outerLeft = left - (interfaceSheet.frames[36].width - interfaceSheet.frames[11].width);
    // Shift binds looser than minus, so this widens by twice the edge difference, one difference
    // on each side.
    int outerWidth = width + (interfaceSheet.frames[36].width - interfaceSheet.frames[11].width << 1);
    g.setClip(0, 0, 240, 297);
    g.setColor(929355);
    int iExtraLift = interfaceSheet.frames[36].height - interfaceSheet.frames[26].height;
    g.fillRect(interfaceSheet.frames[26].height + outerLeft, top - iExtraLift,
            outerWidth - (interfaceSheet.frames[26].height << 1), height + (iExtraLift << 1));
    TextRenderer.drawFrame(g, interfaceSheet, 36, false, outerLeft, top - interfaceSheet.frames[36].height);
    TextRenderer.drawFrame(g, interfaceSheet, 56, false, outerWidth - interfaceSheet.frames[56].width + outerLeft,
            top - interfaceSheet.frames[56].height);
    TextRenderer.drawFrame(g, interfaceSheet, 54, false, outerLeft, top + height);
    TextRenderer.drawFrame(g, interfaceSheet, 55, false, outerWidth - interfaceSheet.frames[55].width + outerLeft,
            top + height);
    fillTiled(g, interfaceSheet, 57, new Rect(interfaceSheet.frames[36].width + outerLeft,
            top - interfaceSheet.frames[36].height, outerWidth - (interfaceSheet.frames[36].width << 1),
            interfaceSheet.frames[57].height));
    fillTiled(g, interfaceSheet, 58, new Rect(interfaceSheet.frames[36].width + outerLeft,
            top + height + interfaceSheet.frames[54].height - interfaceSheet.frames[58].height,
            outerWidth - (interfaceSheet.frames[36].width << 1), interfaceSheet.frames[58].height));
    fillTiled(g, interfaceSheet, 59, new Rect(outerLeft, top, interfaceSheet.frames[59].width, height));
    fillTiled(g, interfaceSheet, 60, new Rect(outerWidth - interfaceSheet.frames[60].width + outerLeft, top,
            interfaceSheet.frames[60].width, height));
  }

  /**
   * Vertical list of count text ids, two secondary lines per row, with a banner behind the
   * selected row and arrow frames when not everything fits; count may be less than items.length.
   */
  public final void drawMenuList(Graphics g, Rect rect, int[] items, int count) {
    rect.x += MainCanvas.fontSecondary.lineHeight() / 2;
    rect.width -= MainCanvas.fontSecondary.lineHeight();
    rect.y += MainCanvas.fontSecondary.lineHeight() / 2;
    rect.height -= MainCanvas.fontSecondary.lineHeight();
    int rowHeight = MainCanvas.fontSecondary.lineHeight() << 1;
    // Rows that fit above the arrows: 140 px at 12 px lines gives 140 / 24 = 5 rows.
    int visibleCount = (rect.height - interfaceSheet.frames[53].height) / rowHeight;
    // With count 3 and 5 rows the last-page rule gives scroll -2, which the clamp lifts to 0; a
    // zero count skips the clamps.
    if (scroll + visibleCount > count)
      scroll = count - visibleCount;
    if (count > 0) {
      scroll = Interpolator.clamp(scroll, 0, count - 1);
      selection = Interpolator.clamp(selection, 0, count - 1);
    }
    int offset = selection - scroll;
    if (offset < 0)
      scroll = selection;
    if (offset >= visibleCount)
      scroll = selection - visibleCount + 1;
    int iCurrentItem = scroll;
    int iTop = rect.y;
    // Centring is decided by items.length, not count, so a list cut short by count stays
    // top-aligned while the full array does not fit.
    if (items.length <= visibleCount)
      iTop = rect.y + (rect.height - items.length * rowHeight) / 2 + MainCanvas.fontSecondary.lineHeight() / 2;
    // The text area leaves two lines of margin on each side; the label is scrolled by TextRenderer
    // when it is wider.
    int margin = MainCanvas.fontSecondary.lineHeight() << 2;
    for (int iC = 0; iC != visibleCount; iC++) {
      if (iCurrentItem >= 0 && iCurrentItem < count) {
        int bannerWidth = MainCanvas.fontSecondary.width(ResourceLoader.text(items[iCurrentItem]));
        // Long labels cap the banner at the width minus five lines; the banner then adds a quarter
        // of the margin, so a 100 px label at 12 px lines gets a 112 px banner.
        if (bannerWidth > 240 - (MainCanvas.fontSecondary.lineHeight() << 2))
          bannerWidth = 240 - margin - MainCanvas.fontSecondary.lineHeight();
        TextRenderer.drawText(g, ResourceLoader.text(items[iCurrentItem]), MainCanvas.fontSecondary,
                MainCanvas.instance.elapsedMillis, 20, false, true, margin / 2, iTop, 240 - margin,
                MainCanvas.fontSecondary.lineHeight());
        if (selection == iCurrentItem)
          instance.drawBanner(g, iTop + MainCanvas.fontSecondary.lineHeight() / 2, bannerWidth + margin / 4);
        iTop += rowHeight;
      }
      iCurrentItem++;
    }
    boolean bHasPreviousOption = false;
    boolean bHasNextOption = false;
    // Unlike the other lists, arrows here follow the selection, and neither shows when every row
    // fits.
    if (selection > 0)
      bHasPreviousOption = true;
    if (selection < count - 1)
      bHasNextOption = true;
    if (visibleCount >= count) {
      bHasNextOption = false;
      bHasPreviousOption = false;
    }
    int nArrowStackWidth = 0;
    if (bHasPreviousOption)
      nArrowStackWidth += interfaceSheet.frames[53].width;
    if (bHasNextOption)
      nArrowStackWidth += interfaceSheet.frames[52].width;
    int nArrowsTop = rect.bottom() - interfaceSheet.frames[53].height;
    int nArrowsLeft = (240 - nArrowStackWidth) / 2;
    if (bHasPreviousOption) {
      TextRenderer.drawFrame(g, interfaceSheet, 53, false, nArrowsLeft, nArrowsTop);
      nArrowsLeft += interfaceSheet.frames[53].width;
    }
    if (bHasNextOption)
      TextRenderer.drawFrame(g, interfaceSheet, 52, false, nArrowsLeft, nArrowsTop);
  }

  /**
   * Wraps text to the inner width and shows as many lines as fit above the arrows, starting at
   * scroll; the last page is kept full as in the lists.
   */
  private void drawTextPage(Graphics g, Rect rect, String text, boolean flag) {
    rect.x += MainCanvas.fontSecondary.lineHeight() / 2;
    rect.width -= MainCanvas.fontSecondary.lineHeight();
    rect.y += MainCanvas.fontSecondary.lineHeight() / 2;
    rect.height -= MainCanvas.fontSecondary.lineHeight();
    String[] lines = MainCanvas.fontSecondary.wrap(text, rect.width);
    // Lines that fit: 150 px, less a 10 px arrow frame, at 14 px lines gives 10 lines.
    int visibleLines = (rect.height - interfaceSheet.frames[53].height) / MainCanvas.fontSecondary.lineHeight();
    if (scroll + visibleLines > lines.length)
      scroll = lines.length - visibleLines;
    scroll = Interpolator.clamp(scroll, 0, lines.length - 1);
    int iCurrentLine = scroll;
    int iTop = rect.y;
    for (int iC = 0; iC != visibleLines; iC++) {
      if (iCurrentLine >= 0 && iCurrentLine < lines.length) {
        TextRenderer.drawText(g, rect.x, iTop, lines[iCurrentLine], MainCanvas.fontSecondary);
        iTop += MainCanvas.fontSecondary.lineHeight();
      }
      iCurrentLine++;
    }
    boolean bHasPreviousOption = false;
    boolean bHasNextOption = false;
    if (scroll > 0)
      bHasPreviousOption = true;
    if (scroll + visibleLines < lines.length)
      bHasNextOption = true;
    int nArrowStackWidth = 0;
    if (bHasPreviousOption)
      nArrowStackWidth += interfaceSheet.frames[53].width;
    if (bHasNextOption)
      nArrowStackWidth += interfaceSheet.frames[52].width;
    int nArrowsTop = rect.bottom() - interfaceSheet.frames[53].height;
    int nArrowsLeft = (240 - nArrowStackWidth) / 2;
    if (bHasPreviousOption) {
      TextRenderer.drawFrame(g, interfaceSheet, 53, false, nArrowsLeft, nArrowsTop);
      nArrowsLeft += interfaceSheet.frames[53].width;
    }
    if (bHasNextOption)
      TextRenderer.drawFrame(g, interfaceSheet, 52, false, nArrowsLeft, nArrowsTop);
  }

  /**
   * Centres a drawBox of the given content height on the 297 px screen.
   */
  private void drawCenteredBox(Graphics g, int height) {
    drawBox(g, height, (297 - height) / 2);
  }

  /**
   * Centred box with a portrait from pictureSheet at the top left, a name beside it, a divider
   * under it, and up to bioVisibleLines wrapped lines that scroll.
   */
  public final void drawCharacterBio(Graphics g, String text, int character) {
    BitmapFont font = MainCanvas.fontSecondary;
    String[] lines = font.wrap(text, 240 - (interfaceSheet.frames[56].width << 1) - font.lineHeight() / 2);
    // Characters 0 to 5 each pick a portrait frame and a name; any other value keeps portrait 1
    // and an empty name.
    int portrait = 1;
    String name = "";
    if (character == 0) {
      portrait = 2;
      name = "Megamind";
    }
    if (character == 1) {
      portrait = 1;
      name = "Minion";
    }
    if (character == 2) {
      portrait = 3;
      name = "Roxanne";
    }
    if (character == 3) {
      portrait = 4;
      name = "Destruction Worker";
    }
    if (character == 4) {
      portrait = 5;
      name = "Psycho Delic";
    }
    if (character == 5) {
      portrait = 6;
      name = "Conductor";
    }
    // Same last-page and range rules as drawTextPage, with the fixed page of bioVisibleLines
    // lines.
    if (scroll + bioVisibleLines > lines.length)
      scroll = lines.length - bioVisibleLines;
    scroll = Interpolator.clamp(scroll, 0, lines.length - 1);
    int length = lines.length;
    if (length > bioVisibleLines)
      length = bioVisibleLines;
    int padding = font.lineHeight() << 1;
    boolean bHasPreviousOption = false;
    boolean bHasNextOption = false;
    if (scroll > 0)
      bHasPreviousOption = true;
    if (scroll + bioVisibleLines < lines.length)
      bHasNextOption = true;
    // Box height: shown lines, two lines of padding, the portrait, and the difference between
    // bottom corner and edge heights; five 12 px lines with an 80 px portrait and no difference
    // give 60 + 24 + 80 = 164.
    int boxHeight = length * font.lineHeight() + padding + pictureSheet.frames[portrait].height
            + (interfaceSheet.frames[54].height - interfaceSheet.frames[58].height);
    // Room for the arrow row is added only when there is something to scroll.
    if (bHasPreviousOption || bHasNextOption)
      boxHeight += interfaceSheet.frames[52].height;
    int boxTop = (297 - boxHeight) / 2;
    drawCenteredBox(g, boxHeight);
    // The portrait sits at the top of the box interior, lifted by the corner height and lowered
    // again by the edge height.
    int portraitY = boxTop - interfaceSheet.frames[36].height + interfaceSheet.frames[57].height;
    g.setClip(0, 0, 240, 297);
    g.setColor(5026303);
    g.fillRect(interfaceSheet.frames[59].width + pictureSheet.frames[portrait].width / 2,
            portraitY + pictureSheet.frames[portrait].height - 1,
            240 - (interfaceSheet.frames[59].width << 1) - pictureSheet.frames[portrait].width / 2, 1);
    TextRenderer.drawFrame(g, pictureSheet, portrait, false, interfaceSheet.frames[59].width, portraitY);
    int iCurrentLine = scroll;
    // Text starts below the portrait plus half the padding.
    int iTextY = boxTop + pictureSheet.frames[portrait].height + padding / 2;
    for (int iC = 0; iC != bioVisibleLines; iC++) {
      if (iCurrentLine >= 0 && iCurrentLine < lines.length) {
        drawCentered(g, iTextY, lines[iCurrentLine], font);
        iTextY += font.lineHeight();
      }
      iCurrentLine++;
    }
    int nameY = portraitY + (pictureSheet.frames[portrait].height - MainCanvas.fontPrimary.lineHeight()) / 2;
    int nameX = (interfaceSheet.frames[59].width << 1) + pictureSheet.frames[portrait].width;
    TextRenderer.drawText(g, name, MainCanvas.fontPrimary, MainCanvas.instance.elapsedMillis, 20, false, true,
            nameX, nameY, 240 - interfaceSheet.frames[59].width * 3 - pictureSheet.frames[portrait].width,
            MainCanvas.fontPrimary.lineHeight());
    int nArrowStackWidth = 0;
    if (bHasPreviousOption)
      nArrowStackWidth += interfaceSheet.frames[53].width;
    if (bHasNextOption)
      nArrowStackWidth += interfaceSheet.frames[52].width;
    // Arrows sit on the box's last pixels, inside the room added for them.
    int nArrowsTop = boxTop + boxHeight - interfaceSheet.frames[52].height;
    int nArrowsLeft = (240 - nArrowStackWidth) / 2;
    if (bHasPreviousOption) {
      TextRenderer.drawFrame(g, interfaceSheet, 53, false, nArrowsLeft, nArrowsTop);
      nArrowsLeft += interfaceSheet.frames[53].width;
    }
    if (bHasNextOption)
      TextRenderer.drawFrame(g, interfaceSheet, 52, false, nArrowsLeft, nArrowsTop);
  }

  /**
   * Icon frame 34 centred near the top with value to its right, then a screen border whose two
   * inner lines blink.
   */
  public final void drawCounter(Graphics g, int value) {
    int iconX = (240 - interfaceSheet.frames[34].width) / 2;
    int iconY = interfaceSheet.frames[34].height / 2;
    TextRenderer.drawFrame(g, interfaceSheet, 34, false, iconX, iconY);
    TextRenderer.drawText(g, iconX + interfaceSheet.frames[34].width * 3 / 2, iconY, "" + value,
            MainCanvas.fontSecondary);
    g.setClip(0, 0, 240, 297);
    // This outer border is drawn in whatever colour g already holds.
    g.drawRect(0, 0, 240, 297);
    // the border blinks between two colours
    if (MainCanvas.instance.elapsedMillis % 200 > 100)
      g.setColor(13959967);
    else
      g.setColor(16762368);
    // The inner two lines change colour every 100 ms: elapsedMillis 250 gives 50 and the second
    // colour, 350 gives 150 and the first.
    g.drawRect(1, 1, 238, 295);
    g.drawRect(2, 2, 236, 293);
  }

  /**
   * Frame 28 at the bottom right corner with frame 30 inside it at footerIconX and footerIconY;
   * used by drawWindow and the main menu.
   */
  private void drawFooterIcon(Graphics g) {
    TextRenderer.drawFrame(g, frameSheet, 28, false, 240 - frameSheet.frames[28].width,
            297 - frameSheet.frames[28].height);
    TextRenderer.drawFrame(g, frameSheet, 30, false, 240 - frameSheet.frames[28].width + footerIconX,
            297 - frameSheet.frames[28].height + footerIconY);
  }

  /**
   * Frame 51 inset from the bottom right corner by a quarter of its own width and height.
   */
  public final void drawCornerIcon(Graphics g) {
    TextRenderer.drawFrame(g, interfaceSheet, 51, false, 240 - interfaceSheet.frames[51].width -
            interfaceSheet.frames[51].width / 4, 297 -
            interfaceSheet.frames[51].height - interfaceSheet.frames[51].height / 4);
  }
}
