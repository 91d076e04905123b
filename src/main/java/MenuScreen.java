/*
 * Drives every menu screen from one integer, screenState: paint draws the screen for the current
 * state and records the touch-region id of each button it draws, handleInput turns touch presses
 * and releases into the key codes handleKey receives, and handleKey moves focus or scroll and
 * switches state, mostly through setScreen. Region ids are rebuilt on every paint, so handleInput
 * only matches regions from the last frame drawn. loadAssets must run before any painting, and
 * loadScreenAssets before any screen that draws with pageSheet or coverImage, because the drawing
 * code uses them without null checks. Several public helpers take an elapsed time and draw panels
 * that do not depend on screenState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Класс обрабатывает логику экранов меню и их отрисовку
public final class MenuScreen {

    /**
     * Set by the constructor. Methods such as paintConfirm and drawIconList call
     * instance.drawFrame, so they draw through whichever MenuScreen was constructed last.
     */
    public static MenuScreen instance = null;

    // Идентификаторы сенсорных областей кнопок
    public int firstOptionId = 0;
    public int secondOptionId = 0;
    public int backButtonId = 0;
    public int cornerButtonId = 0;
    public int prevPageId = 0;
    public int nextPageId = 0;
    public int spareId = 0;
    /**
     * Region ids of the visible rows drawn by drawIconList, one per row, in display order. A press
     * on entry i focuses item scrollOffset + i, and a release on any entry sends key 53. Each
     * paint sets this to null first, so screens without an icon list never match it.
     */
    public int[] itemIds = null;
    /**
     * Region ids of the visible mission rows from paintLevelSelect. They are handled exactly like
     * itemIds: a press focuses the row and a release sends 53.
     */
    private int[] listItemIds = null;
    /**
     * Region ids of the upgrade rows from paintLevelDetail. Unlike the other lists, releasing on a
     * row that is not focused only focuses it, and a second release on the now focused row sends
     * 53.
     */
    private int[] extraItemIds = null;
    /**
     * Minus, plus and ok regions are registered only on the main menu bar and on the focused
     * upgrade row. handleInput maps their releases to keys 52, 54 and 53.
     */
    private int minusButtonId = 0;
    private int plusButtonId = 0;
    private int okButtonId = 0;

    public int spareCount = 0;
    public int spareLimit = 0;

    // Текущий экран меню
    private int screenState = 10;
    /**
     * Holds the state that was active before the last setScreen call. The plain-text states 2, 3,
     * 9 and 16 return to it on keys 42, -6 or 53, and leaving state 6 triggers a save when it is
     * checked in setScreen.
     */
    private int previousScreen = 10;

    // Обложка меню
    private Image coverImage = null;

    /**
     * String ids of the main-menu carousel. Each value is used twice, as the label through
     * ResourceLoader.getString and as the action selector compared in handleKey, so a new entry
     * needs both a string and a matching branch there.
     */
    private int[] mainMenuItems = null;
    /**
     * String ids of the state-4 list; handleKey compares settingsItems[focusIndex] against 3, 71,
     * 7 and 22 to choose the action.
     */
    private int[] settingsItems = null;

    /**
     * selectedIndex is the carousel entry in effect, and nextIndex is the one a left or right key
     * is moving to. paint copies nextIndex into selectedIndex only after transitionDelay has
     * passed since screenStartTime.
     */
    private int selectedIndex = 0;
    private int nextIndex = 0;
    /**
     * titleWidth is the pixel width of the current title and cachedWidth that of the next one. The
     * bar behind the title is sized by interpolating between the two during a transition.
     */
    private int titleWidth = 0;
    private int cachedWidth = 0;
    /**
     * Mission-list position saved on entry to state 9 and restored on entry to state 8 from
     * anywhere other than state 0, so returning from a mission description keeps the list where it
     * was.
     */
    private int savedIndex = 0;
    private int savedPage = 0;

    /**
     * The three arrays are parallel, one entry per row of the upgrade screen: the row title
     * string, the icon frame in uiSheet, and the slot number passed to GameData.getUpgradeLevel
     * and setUpgradeLevel.
     */
    private int[] levelNameIds = null;
    private int[] levelIconIds = null;
    private int[] levelSlots = null;

    /**
     * upgradeIds and upgradeThresholds are parallel, 14 entries each. The chapter list in state 7
     * shows the first findThresholdIndex(GameData.maxLevel) + 1 labels, and the switch in
     * handleKey maps each label back to the threshold at the same position.
     */
    private int[] upgradeIds = null;
    private int[] confirmIds = null;
    private int[] dialogIds = null;
    private int[] upgradeThresholds = null;

    /**
     * Upgrade steps bought on the upgrade screen but not yet written to GameData, one per row. The
     * points for them have already been taken with GameData.setPoints, so they must either be
     * committed or refunded before being cleared.
     */
    private int[] pendingUpgrades = null;
    /**
     * Slot number copied from levelSlots when an upgrade row is opened; state 16 picks its
     * description string from it, with values 0 to 4 each mapped to one string and any other value
     * leaving the text empty.
     */
    private int chosenLevel = 0;

    /**
     * Value of GameCanvas.instance.elapsed when the current carousel transition began. loadAssets
     * sets it, and each left or right key on the main menu resets it.
     */
    private long screenStartTime = 0L;

    // Набор ui элементов и спрайтов
    public GlyphSheet uiSheet = null;

    private GlyphSheet pageSheet = null;
    private GlyphSheet pictureSheet = null;

    // Набор ui элементов для списка миссий
    private GlyphSheet listSheet = null;

    /**
     * Shared by every list and text screen: first visible row or line. Each painter recomputes it
     * against its own list length, and setScreen zeroes it for most states, so a value carried
     * over from another screen is corrected on the next paint.
     */
    private int scrollOffset = 0;
    /**
     * Index of the highlighted row or option. handleKey may push it one past either end, so each
     * painter clamps it before use; dialogs clamp it to 0 or 1 and lists to their item count.
     */
    public int focusIndex = 0;

    private String appVersion = "";

    /**
     * Length of one carousel transition in units of GameCanvas.instance.elapsed. The title text
     * switches halfway through, after transitionDelay / 2, and new left or right keys are ignored
     * until the whole delay has passed.
     */
    private long transitionDelay = 400L;

    // Отступы заголовков, списков и рамок
    private int lineGap = 6;

    /**
     * Maximum number of wrapped text lines drawLevelInfo shows at once before it adds scroll
     * arrows.
     */
    private int visibleRows = 5;

    /**
     * Layout offsets in pixels. The constructor replaces the values of every field from here
     * through iconTopPad, as well as lineGap, so drawing only ever sees the constructor's numbers.
     */
    private int titleX = 5;
    private int titleY = 13;
    private int cornerDx = 18;
    private int cornerDy = 13 - 1 + 1;

    private int headerOffset = -3;
    private int titleInset = 58;

    private int titleTop = 5;
    private int iconInset = 8;
    private int rowInset = 6;
    private int rowHeight = 9;

    private int rowPitch = 43;
    private int iconPad = 9;
    private int iconDy = -7;
    private int iconTopPad = 0;

    /**
     * Registers this object as instance and sets the layout offsets; for example titleInset 116
     * leaves a title strip 480 - 2 * 116 = 248 pixels wide in drawHeader. No assets are loaded
     * here.
     */
    public MenuScreen() {
        instance = this;

        // Vertical gap from the top of the main-menu bar to the title text baseline area, here 17
        // pixels.
        this.lineGap = 10 + 12 - 5;

        this.titleInset = 116;
        this.titleTop = 20;
        this.headerOffset = -3 - 3;
        this.titleX = 5 + 13;
        this.titleY = 13 + 7;
        this.cornerDx = 18 + 2;
        this.cornerDy = 13 + 7;
        this.iconPad = 9 - 2;
        this.iconDy = -7 - 7;
        this.rowHeight = 9 + 3;
        this.rowPitch = 43 + 5;
        this.iconTopPad = 0 + 6;
    }

    // Загрузка набора ui и спрайтов
    public final void loadAssets() {

        // Пункты меню экрана 4
        this.settingsItems = new int[] {3, 71, 7, 22};

        // Если прогресса ещё нет, пункта продолжения нет
        if (GameData.maxLevel == 0) {
            // With no progress recorded, the list leaves out id 3, the entry that continues from
            // GameData.maxLevel; setScreen(0) rebuilds both lists the same way, so the entry
            // appears or disappears as progress changes.
            this.mainMenuItems = new int[]{1, 44, 72, 5, 8, 7, 9};
        } else {
            this.mainMenuItems = new int[]{3, 1, 44, 72, 5, 8, 7, 9};
        }

        // Five upgrade rows; levelSlots is the identity mapping, so row i reads and writes upgrade
        // slot i.
        this.levelNameIds = new int[] {49, 50, 51, 52, 53};
        this.levelIconIds = new int[] {31, 6, 17, 35, 30};
        this.levelSlots = new int[] {0, 1, 2, 3, 4};

        // Nothing is pending at start; setScreen(6) zeroes this again each time the upgrade screen
        // opens.
        this.pendingUpgrades = new int[] {0, 0, 0, 0, 0};

        // confirmIds is the three-entry list of state 11, where focus 0 opens state 12, focus 1
        // opens state 13 and focus 2 returns to the main menu. dialogIds is the three-entry list
        // of state 12, whose focus index becomes GameData.instance.difficulty.
        this.confirmIds = new int[] {74, 23, 14};
        this.dialogIds = new int[] {75, 76, 77};
        this.upgradeIds = new int[] {127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140};
        this.upgradeThresholds = new int[] { 0, 3, 5, 7, 9, 10, 13, 15, 17, 21, 22, 24, 26, 28 };

        // Стартовое время для анимированных переходов
        this.screenStartTime = GameCanvas.instance.elapsed;
        // Starting with selectedIndex equal to nextIndex means the first transition after loading,
        // triggered by screenStartTime being now, swaps the title to itself and so shows no
        // visible change.
        this.selectedIndex = 0;
        this.nextIndex = this.selectedIndex;

        // Загрузка ресурсов меню
        this.uiSheet = ResourceLoader.loadSheet("interface.obj", "interface.png");
        ResourceLoader.registerSheet(this.uiSheet);

        this.listSheet = ResourceLoader.loadSheet("interface.obj", "interface_1.png");
        ResourceLoader.registerSheet(this.listSheet);

        this.pictureSheet = ResourceLoader.loadSheet("interface.obj", "picture.png");
        ResourceLoader.registerSheet(this.pictureSheet);

        // Both widths start equal, so the bar behind the first title has a constant width until
        // the user moves the carousel.
        this.titleWidth = GameCanvas.font1.stringWidth(ResourceLoader.getString(this.mainMenuItems[this.selectedIndex]));
        this.cachedWidth = GameCanvas.font1.stringWidth(ResourceLoader.getString(this.mainMenuItems[this.selectedIndex]));
    }

    // Ресурсы экрана загружаются при входе
    public final void loadScreenAssets() {
        // Loads only what is missing, so calling this repeatedly does not reload or register the
        // sheet twice.
        if (this.pageSheet == null) {
            this.pageSheet = ResourceLoader.loadSheet("interface.obj", "interface_3.png");
            ResourceLoader.registerSheet(this.pageSheet);
        }
        if (this.coverImage == null) {
            this.coverImage = ResourceLoader.loadImage("cover.jpg");
        }
    }

    // Выгрузка ресурсов экрана при выходе
    public final void unloadScreenAssets() {
        // Releases and nulls each resource so a later loadScreenAssets reloads it; painting a
        // screen that uses pageSheet after this and before reloading would fail on the null sheet.
        if (this.pageSheet != null) {
            ResourceLoader.releaseSheet(this.pageSheet);
            this.pageSheet = null;
        }
        if (this.coverImage != null) {
            ResourceLoader.releaseImage("cover.jpg");
            this.coverImage = null;
        }
    }

    // Поиск нужного порога
    public final int findThresholdIndex(int value) {
        // Returns the index of the last threshold not greater than value. With {0, 3, 5, ...} and
        // value 4, the loop stops at i = 2 where 5 > 4 and returns 1; value 3 also returns 1,
        // value 5 returns 2. A value below the first threshold returns 0, and the array must have
        // been set by loadAssets.
        for (int i = 0; i != this.upgradeThresholds.length; i = i + 1) {
            if (this.upgradeThresholds[i] > value) {
                if (i > 0) {
                    return i - 1;
                }
                return 0;
            }
        }
        // No threshold exceeds value, for example value 30 against a last threshold of 28, so the
        // last index, 13, is returned.
        return this.upgradeThresholds.length - 1;
    }

    // Ввод для тача
    public final void handleInput() {
        // If a second touch is pending, onTouchUp is called before the hits are read.
        if (TouchRegionTracker.hasSecondTouch()) {
            TouchRegionTracker.onTouchUp();
        }
        // The first hit id is used only to move focus; activation is handled below with the second
        // hit id, so tapping a row highlights it on press and acts on release.
        int pressed = TouchRegionTracker.getFirstHit();

        // Выбираем первый и второй вариант
        if (pressed == this.firstOptionId) {
            this.focusIndex = 0;
        }

        if (pressed == this.secondOptionId) {
            this.focusIndex = 1;
        }

        // Стрелка следующей страницы
        if (pressed == this.nextPageId) {
            handleKey(56);
        }

        // Стрелка предыдущей страницы
        if (pressed == this.prevPageId) {
            handleKey(50);
        }

        // Элементы из списка
        if (this.itemIds != null) {
            // Row i of the visible window maps to list index scrollOffset + i; with scrollOffset 3
            // a press on the second row focuses index 4.
            for (int i = 0; i != this.itemIds.length; i = i + 1) {
                if (this.itemIds[i] == pressed) {
                    this.focusIndex = this.scrollOffset + i;
                }
            }
        }

        if (this.listItemIds != null) {
            for (int i = 0; i != this.listItemIds.length; i = i + 1) {
                if (this.listItemIds[i] == pressed) {
                    this.focusIndex = this.scrollOffset + i;
                }
            }
        }

        // Отпущенная кнопка
        pressed = TouchRegionTracker.getSecondHit();
        // Releasing on either dialog option sends 53, which acts on focusIndex; the press on that
        // option has already set focusIndex to 0 or 1 above. Back sends -6 and the corner button
        // sends -7.
        if (pressed == this.firstOptionId || pressed == this.secondOptionId) {
            handleKey(53);
        } else if (pressed == this.backButtonId) {
            handleKey(-6);
        } else if (pressed == this.cornerButtonId) {
            handleKey(-7);
        } else if (pressed == this.minusButtonId) {
            handleKey(52);
        } else if (pressed == this.plusButtonId) {
            handleKey(54);
        } else if (pressed == this.okButtonId) {
            handleKey(53);
        }

        // Элементы из списка
        if (this.itemIds != null) {
            for (int i = 0; i != this.itemIds.length; i = i + 1) {
                // A release on a list row always sends 53 and relies on the earlier press having
                // focused that row.
                if (this.itemIds[i] == pressed) { handleKey(53); }
            }
        }

        if (this.listItemIds != null) {
            for (int i = 0; i != this.listItemIds.length; i = i + 1) {
                if (this.listItemIds[i] == pressed) {
                    handleKey(53);
                }
            }
        }

        if (this.extraItemIds != null) {
            for (int i = 0; i != this.extraItemIds.length; i = i + 1) {
                if (this.extraItemIds[i] == pressed) {
                    // Example: scrollOffset 1 and a release on row 2 gives index 3. If focusIndex
                    // is not 3 it becomes 3 and nothing else happens; if it already is 3, key 53
                    // opens that slot's description.
                    if (this.focusIndex != this.scrollOffset + i) {
                        this.focusIndex = this.scrollOffset + i;
                    } else {
                        handleKey(53);
                    }
                }
            }
        }
    }

    // Отрисовка меню разных состояний
    public final void paint(Graphics graphics) {

        // Стираем сенсорные области при отрисовке
        TouchRegionTracker.clearRegions();

        // -100 marks an id as "no area this frame". It must not collide with any id
        // TouchRegionTracker.addRegion returns, or a stale button would match a press.
        this.firstOptionId = -100;
        // Every button id is reset before any screen draws, so only buttons drawn in this frame
        // can be matched by handleInput; each drawing routine below stores the new id when it adds
        // the region.
        this.secondOptionId = -100;
        this.backButtonId = -100;
        this.cornerButtonId = -100;
        this.prevPageId = -100;
        this.nextPageId = -100;

        this.itemIds = null;
        this.listItemIds = null;
        this.extraItemIds = null;
        this.minusButtonId = -100;
        this.plusButtonId = -100;
        this.okButtonId = -100;


        // Текстовый экран
        if (this.screenState == 2) {
            Rect rect = this.drawHeader(graphics, ResourceLoader.getString(7), true, false);
            this.drawTextPanel(graphics, rect, ResourceLoader.getString(42), false);
        }

        // Описание выбранного слота улучшения
        if (this.screenState == 16)
        {
            // Slot description screen: the body text depends only on chosenLevel, so the state
            // must be entered through the upgrade screen's select path, which sets chosenLevel
            // first.
            Rect rect = this.drawHeader(graphics, ResourceLoader.getString(47), true, false);
            String slotText = "";

            if (this.chosenLevel == 0) slotText = ResourceLoader.getString(55);
            if (this.chosenLevel == 1) slotText = ResourceLoader.getString(56);
            if (this.chosenLevel == 2) slotText = ResourceLoader.getString(57);
            if (this.chosenLevel == 3) slotText = ResourceLoader.getString(58);
            if (this.chosenLevel == 4) slotText = ResourceLoader.getString(59);

            this.drawTextPanel(graphics, rect, slotText, false);
        }

        // Описание миссии
        if (this.screenState == 9)
        {
            // Mission description for the saved list position; savedIndex is written on entry to
            // state 9, so it always matches the row that was selected.
            Rect rect = this.drawHeader(graphics, ResourceLoader.getString(GameData.levelNameIds[this.savedIndex]), true, false);
            this.drawTextPanel(graphics, rect, ResourceLoader.getString(GameData.ANIM_FRAMES_B[this.savedIndex]), false);
        }

        // Об игре
        if (this.screenState == 3) {
            Rect rect = this.drawHeader(graphics, ResourceLoader.getString(8), true, false);
            // The about text is followed by appVersion, which setScreen(3) reads from the
            // MIDlet-Version application property each time the screen opens.
            this.drawTextPanel(graphics, rect, ResourceLoader.getString(41) + this.appVersion, false);
        }

        // Диалог включения звука
        if ((this.screenState == 10) || (this.screenState == 13)) {
            // States 10 and 13 share one yes/no dialog layout; only handleKey treats them
            // differently.
            this.paintOptionDialog(graphics);
        }

        // Диалог выхода
        if (this.screenState == 15) {
            this.paintMessageDialog(graphics);
        }

        // Опции
        if (this.screenState == 11) {
            Rect rect = this.drawHeader(graphics, ResourceLoader.getString(5), true, true);
            // The option list passes its full length, so all three entries are always shown.
            this.drawIconList(graphics, rect, this.confirmIds, this.confirmIds.length);
        }

        // Выбор уровня качества
        if (this.screenState == 12) {
            Rect rect = this.drawHeader(graphics, ResourceLoader.getString(74), true, false);
            this.drawIconList(graphics, rect, this.dialogIds, this.dialogIds.length);
        }

        // Список открытых глав
        if (this.screenState == 7)
        {
            Rect rect = this.drawHeader(graphics, ResourceLoader.getString(44), true, true);
            // Only unlocked chapters are listed. Example: GameData.maxLevel 6 gives threshold
            // index 2, so three entries, 127 to 129, are passed as itemCount.
            this.drawIconList(graphics, rect, this.upgradeIds, this.findThresholdIndex(GameData.maxLevel) + 1);
        }

        // Список миссий
        if (this.screenState == 8) {
            this.paintLevelSelect(graphics);
        }

        // Улучшения
        if (this.screenState == 6) {
            this.paintLevelDetail(graphics);
        }

        // Подтверждение новой игры
        if (this.screenState == 14) {
            this.paintConfirm(graphics);
        }

        // Меню экрана 4
        if (this.screenState == 4) {
            Rect rect = this.drawHeader(graphics, ResourceLoader.getString(43), false, true);
            this.drawIconList(graphics, rect, this.settingsItems, this.settingsItems.length);
        }

        // Main menu: cover image, a bottom bar with left and right arrows, and the current title
        // centered between them.
        if (this.screenState == 0) {
            // Сброс клипа
            graphics.setClip(0, 0, 480, 640);
            // Отрисовка обложки
            graphics.drawImage(this.coverImage, 0, 0, 0);

            // Time since the last carousel move decides both the title text and the width of its
            // backdrop.
            long sinceSwitch = GameCanvas.instance.elapsed - this.screenStartTime;
            String itemTitle = ResourceLoader.getString(this.mainMenuItems[this.selectedIndex]);

            // During the second half of a transition, after 200 and before 400 units with the
            // default delay, the incoming title is shown instead of the current one.
            if (sinceSwitch < this.transitionDelay && sinceSwitch > this.transitionDelay / 2L) {
                itemTitle = ResourceLoader.getString(this.mainMenuItems[this.nextIndex]);
            }

            // The backdrop width is passed through MathUtil2.interpolate from titleWidth toward
            // cachedWidth over transitionDelay, so the arrows slide as the bar resizes.
            int menuTitleWidth
                    = MathUtil2.interpolate(this.titleWidth, this.cachedWidth, this.transitionDelay, sinceSwitch, 10L);

            // Отрисовка нижнего бара
            int barY = 640 - this.pageSheet.frames[29].height;
            // The bottom bar is tiled across the whole width first, then its edge pieces and
            // middle filler are drawn over it.
            drawTiledRegion(graphics, this.pageSheet, 29, new Rect(0, barY, 480, this.pageSheet.frames[29].height));

            // Края бара
            barY = 640 - this.pageSheet.frames[1].height;
            SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 1, false, 0, barY);
            SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 2, false, this.pageSheet.frames[1].width, barY);
            SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 8, false, 480 - this.pageSheet.frames[8].width, barY);
            SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 7, false, 480 - this.pageSheet.frames[8].width - this.pageSheet.frames[7].width, barY);

            // Середина
            int midFrameSpriteX = this.pageSheet.frames[1].width + this.pageSheet.frames[2].width;
            int midFrameSpriteW = 480 - this.pageSheet.frames[7].width - this.pageSheet.frames[8].width - midFrameSpriteX;
            drawTiledRegion(graphics, this.pageSheet, 10, new Rect(midFrameSpriteX, barY, midFrameSpriteW, this.pageSheet.frames[10].height));

            // The arrows hug the title backdrop. Example: width 100 and frame 37 width 30 give
            // cursorX (480 - 100) / 2 - 30 = 160 for the left arrow; the right arrow ends at 160 +
            // 100 + 30 = 290, which is (480 + 100) / 2.
            int cursorX = (480 - menuTitleWidth) / 2 - this.pageSheet.frames[37].width;
            int rightArrowX = cursorX + menuTitleWidth;

            // Стрелки переключения пунктов
            SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 38, false, cursorX, barY);
            // The left arrow region becomes the minus button, which handleInput turns into key 52.
            this.minusButtonId =
                    TouchRegionTracker.addRegion(cursorX, barY, this.pageSheet.frames[38].width, this.pageSheet.frames[38].height);

            // Adds the width of frame 37 so the right arrow starts exactly at the right edge of
            // the title backdrop.
            rightArrowX += this.pageSheet.frames[37].width;

            SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 37, false, rightArrowX, barY);

            this.plusButtonId =
                    TouchRegionTracker.addRegion(rightArrowX, barY, this.pageSheet.frames[37].width, this.pageSheet.frames[37].height);

            // Подложка текста главного меню
            cursorX = (480 - menuTitleWidth) / 2;

            // Title backdrop, tiled from frame 5 across the interpolated width so it grows or
            // shrinks with the transition.
            drawTiledRegion(graphics, this.pageSheet, 5, new Rect(cursorX, barY, menuTitleWidth, this.pageSheet.frames[5].height));

            int textY = barY + this.lineGap;

            // While a transition runs the title is drawn without a touch region, so the ok button
            // cannot fire until the carousel has settled.
            if (sinceSwitch < this.transitionDelay) {
                SpriteDraw.drawText(graphics, (480 - GameCanvas.font1.stringWidth(itemTitle)) / 2, textY, itemTitle, GameCanvas.font1);
                SpriteDraw.resetClip();
            } else {
                // The transition is finished, so the target entry becomes current. titleWidth is
                // recomputed from it so the next transition starts from the right width.
                if (this.nextIndex != this.selectedIndex) {
                    this.selectedIndex = this.nextIndex;
                }

                this.titleWidth = GameCanvas.font1.stringWidth(ResourceLoader.getString(this.mainMenuItems[this.selectedIndex]));
                String selectedTitle = ResourceLoader.getString(this.mainMenuItems[this.selectedIndex]);

                SpriteDraw.drawText(graphics, (480 - this.titleWidth) / 2, textY, selectedTitle, GameCanvas.font1);

                // The ok region is three font lines tall, starting one line above the text, which
                // gives a larger target than the glyphs themselves.
                this.okButtonId = TouchRegionTracker.addRegion((480 - this.titleWidth) / 2, textY - GameCanvas.font1.getHeight(), this.titleWidth, GameCanvas.font1.getHeight() * 3);
            }

            // The corner button is also drawn on the main menu; its region maps to key -7, which
            // selects the current entry like 53.
            this.drawCornerButton(graphics);
        }

    }

    // Диалог подтверждения новой игры
    private void paintConfirm(Graphics graphics) {
        // Yes/no confirmation shown before progress is wiped; focus 0 resets progress and focus 1
        // returns to the main menu, as handled in handleKey.
        Rect rect = this.drawHeader(graphics, ResourceLoader.getString(24), true, true);
        String[] lines = GameCanvas.font2.wrap(ResourceLoader.getString(25), rect.width);

        // Block height is the wrapped message plus two extra font2 lines and 40 pixels for the
        // options. It is centered in the content area by halving the spare height.
        int blockHeight = lines.length * GameCanvas.font2.getHeight() + 2 * GameCanvas.font2.getHeight() + 40;

        // Example: content height 400 and a block of 200 put the first line at rect.y + 100; a
        // block taller than the area gives a negative offset and starts above rect.y.
        int lineY = rect.y + (rect.height - blockHeight) / 2;

        for (int line = 0; line != lines.length; ++line) {
            drawCenteredText(graphics, lineY - GameCanvas.font2.getHeight() / 2, lines[line], GameCanvas.font2);
            lineY += GameCanvas.font2.getHeight();
        }

        int optionY = lineY + GameCanvas.font1.getHeight();

        // handleKey may have moved focus to -1 or 2 with keys 50 or 56, so it is clamped to the
        // two options before drawing the highlight.
        this.focusIndex = MathUtil2.clamp(this.focusIndex, 0, 1);
        if (this.focusIndex == 0) {
            instance.drawFrame(graphics, optionY, 240);
        }

        drawCenteredText(graphics, optionY - GameCanvas.font2.getHeight() / 2, ResourceLoader.getString(12), GameCanvas.font2);

        // The option region spans the full screen width and one font2 line centered on the
        // option's y.
        this.firstOptionId = TouchRegionTracker.addRegion(0, optionY - GameCanvas.font2.getHeight() / 2, 480, GameCanvas.font2.getHeight());

        // The second option sits one font1 line plus 20 pixels below the first.
        optionY = optionY + (GameCanvas.font1.getHeight() + 20);
        if (this.focusIndex == 1) {
            instance.drawFrame(graphics, optionY, 240);
        }

        drawCenteredText(graphics, optionY - GameCanvas.font2.getHeight() / 2, ResourceLoader.getString(13), GameCanvas.font2);

        this.secondOptionId = TouchRegionTracker.addRegion(0, optionY - GameCanvas.font2.getHeight() / 2, 480, GameCanvas.font2.getHeight());
    }

    // Диалог включения звука
    private void paintOptionDialog(Graphics graphics) {
        // Same layout as paintConfirm but with a different title and message, four extra lines in
        // the block height and two font1 lines before the first option.
        Rect rect = this.drawHeader(graphics, ResourceLoader.getString(23), false, true);
        String[] lines = GameCanvas.font2.wrap(ResourceLoader.getString(20), rect.width);

        // The extra four lines and 20 pixels reserve room for the two options and the gap between
        // them.
        int blockHeight = lines.length * GameCanvas.font2.getHeight() + 4 * GameCanvas.font2.getHeight() + 20;

        int lineY = rect.y + (rect.height - blockHeight) / 2;

        for (int line = 0; line != lines.length; ++line) {
            drawCenteredText(graphics, lineY - GameCanvas.font2.getHeight() / 2, lines[line], GameCanvas.font2);
            lineY += GameCanvas.font2.getHeight();
        }

        // The first option starts two font1 lines below the message, the shift by one doubling the
        // height.
        int optionY = lineY + (GameCanvas.font1.getHeight() << 1);

        this.focusIndex = MathUtil2.clamp(this.focusIndex, 0, 1);
        if (this.focusIndex == 0) {
            instance.drawFrame(graphics, optionY, 240);
        }

        drawCenteredText(graphics, optionY - GameCanvas.font2.getHeight() / 2, ResourceLoader.getString(12), GameCanvas.font2);

        this.firstOptionId = TouchRegionTracker.addRegion(0, optionY - GameCanvas.font2.getHeight() / 2, 480, GameCanvas.font2.getHeight());

        optionY = optionY + (GameCanvas.font1.getHeight() + 20);
        if (this.focusIndex == 1) {
            instance.drawFrame(graphics, optionY, 240);
        }

        drawCenteredText(graphics, optionY - GameCanvas.font2.getHeight() / 2, ResourceLoader.getString(13), GameCanvas.font2);

        this.secondOptionId = TouchRegionTracker.addRegion(0, optionY - GameCanvas.font2.getHeight() / 2, 480, GameCanvas.font2.getHeight());

    }

    // Диалог выхода
    private void paintMessageDialog(Graphics graphics) {
        // A third copy of the two-option layout used for state 15, where focus 0 stops the game
        // through GameCanvas.instance.stop and focus 1 returns to the main menu.
        Rect rect = this.drawHeader(graphics, ResourceLoader.getString(9), false, true);
        String[] lines = GameCanvas.font2.wrap(ResourceLoader.getString(21), rect.width);

        int blockHeight = lines.length * GameCanvas.font2.getHeight() + 4 * GameCanvas.font2.getHeight() + 20;

        int lineY = rect.y + (rect.height - blockHeight) / 2;

        for (int line = 0; line != lines.length; ++line) {
            drawCenteredText(graphics, lineY - GameCanvas.font2.getHeight() / 2, lines[line], GameCanvas.font2);
            lineY += GameCanvas.font2.getHeight();
        }

        int optionY = lineY + (GameCanvas.font1.getHeight() << 1);

        this.focusIndex = MathUtil2.clamp(this.focusIndex, 0, 1);
        if (this.focusIndex == 0) {
            instance.drawFrame(graphics, optionY, 240);
        }

        drawCenteredText(graphics, optionY - GameCanvas.font2.getHeight() / 2, ResourceLoader.getString(12), GameCanvas.font2);

        this.firstOptionId = TouchRegionTracker.addRegion(0, optionY - GameCanvas.font2.getHeight() / 2, 480, GameCanvas.font2.getHeight());

        optionY = optionY + (GameCanvas.font1.getHeight() + 20);
        if (this.focusIndex == 1) {
            instance.drawFrame(graphics, optionY, 240);
        }

        drawCenteredText(graphics, optionY - GameCanvas.font2.getHeight() / 2, ResourceLoader.getString(13), GameCanvas.font2);

        this.secondOptionId = TouchRegionTracker.addRegion(0, optionY - GameCanvas.font2.getHeight() / 2, 480, GameCanvas.font2.getHeight());
    }

    // Список миссий
    private void paintLevelSelect(Graphics graphics) {
        // Mission list: one row per entry of GameData.levelIcons, scrolled so the focused row
        // stays visible, with page arrows under it.
        Rect rect = this.drawHeader(graphics, ResourceLoader.getString(72), true, true);

        // Высота строки списка
        int listHeight
                = this.listSheet.frames[1].height + GameCanvas.font2.getHeight() * 25 / 16;

        // Rows that fit after reserving one arrow height. Example: content height 420, arrow
        // height 30 and row height 85 give (420 - 30) / 85 = 4 rows.
        int visibleCount = (rect.height - this.uiSheet.frames[53].height) / listHeight;
        // Pulls the window back so it does not run past the end of the list; with 10 missions and
        // 4 rows the offset stops at 6.
        if (this.scrollOffset + visibleCount > GameData.levelIcons.length) {
            this.scrollOffset = GameData.levelIcons.length - visibleCount;
        }

        // scrollOffset and focusIndex are then passed to MathUtil2.clamp with bounds 0 and the
        // last mission index.
        this.scrollOffset = MathUtil2.clamp(this.scrollOffset, 0, GameData.levelIcons.length - 1);
        this.focusIndex = MathUtil2.clamp(this.focusIndex, 0, GameData.levelIcons.length - 1);

        int focusRow;
        // Scrolls the window just enough to contain the focus: focus above the window makes it the
        // first row, focus below makes it the last row.
        if ((focusRow = this.focusIndex - this.scrollOffset) < 0) {
            this.scrollOffset = this.focusIndex;
        }

        if (focusRow >= visibleCount) {
            this.scrollOffset = this.focusIndex - visibleCount + 1;
        }

        int levelIndex = this.scrollOffset;

        int rowY = rect.y;

        // When every mission fits, the rows are centered vertically instead of starting at the top
        // of the content area.
        if (GameData.levelIcons.length <= visibleCount) {
            rowY = rect.y + (rect.height - GameData.levelIcons.length * listHeight) / 2 + GameCanvas.font2.getHeight() / 2;
        }

        // One slot per visible row; rows past the end of the list keep -100 so they can never
        // match a touch.
        this.listItemIds = new int[visibleCount];

        for (int i = 0; i != visibleCount; i = i + 1) {
            // Убираем ID кнопки
            this.listItemIds[i] = -100;
            // The row is skipped, and rowY is not advanced, when the index falls outside the
            // mission list.
            if (levelIndex >= 0 && levelIndex < GameData.levelIcons.length) {
                String levelName = ResourceLoader.getString(GameData.levelNameIds[levelIndex]);
                if (this.focusIndex == levelIndex) {
                    this.drawListEntry(graphics, levelName, levelIndex, rowY, true, rect.width);
                } else {
                    this.drawListEntry(graphics, levelName, levelIndex, rowY, false, rect.width);
                }

                // The whole screen width of the row is touchable, not only the drawn panel.
                this.listItemIds[i] = TouchRegionTracker.addRegion(0, rowY, 480, listHeight);

                rowY += listHeight;
            }
            ++levelIndex;
        }

        // Arrows appear only when there is content above or below the window; both can show at
        // once and are centered as a pair.
        boolean canScrollUp = false;
        boolean canScrollDown = false;
        if (this.scrollOffset > 0) {
            canScrollUp = true;
        }

        if (this.scrollOffset + visibleCount < GameData.levelIcons.length) {
            canScrollDown = true;
        }

        int arrowsWidth = 0;
        if (canScrollUp) {
            arrowsWidth += this.uiSheet.frames[53].width;
        }

        if (canScrollDown) {
            arrowsWidth += this.uiSheet.frames[52].width;
        }

        // The arrows sit on the bottom edge of the content area, in the height reserved when
        // visibleCount was computed.
        int arrowsY = rect.bottom() - this.uiSheet.frames[53].height;
        int arrowX = (480 - arrowsWidth) / 2;
        if (canScrollUp) {
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 53, false, arrowX, arrowsY);
            this.prevPageId = TouchRegionTracker.addRegion(arrowX, arrowsY, this.uiSheet.frames[53].width, this.uiSheet.frames[53].height);

            arrowX += this.uiSheet.frames[53].width;
        }

        if (canScrollDown) {
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 52, false, arrowX, arrowsY);
            this.nextPageId = TouchRegionTracker.addRegion(arrowX, arrowsY, this.uiSheet.frames[53].width, this.uiSheet.frames[53].height);
        }
    }

    // Панель статистики
    public final void paintStats(Graphics graphics) {
        // Centered stats panel eight font2 lines tall: a title, a divider, four label-value rows,
        // a second divider and a total row.
        int panelHeight = 8 * GameCanvas.font2.getHeight();
        int panelY = (640 - panelHeight) / 2;
        // The left margin equals the width of the border piece, frame 59, so the text lines up
        // inside the panel frame.
        int margin = this.uiSheet.frames[59].width;

        this.drawPanel(graphics, panelHeight, panelY, 480, 0, false);

        drawCenteredText(graphics, panelY, ResourceLoader.getString(6), GameCanvas.font2);

        int rowY = panelY + GameCanvas.font2.getHeight() / 2;

        rowY += GameCanvas.font2.getHeight();
        graphics.setClip(0, 0, 480, 640);
        graphics.setColor(5026303);
        graphics.fillRect(margin, rowY, 480 - (margin << 1), 1);

        rowY += GameCanvas.font2.getHeight() / 2;

        SpriteDraw.drawText(graphics, margin, rowY, ResourceLoader.getString(141), GameCanvas.font2);
        // Each value is right-aligned by subtracting its rendered width from the right margin; the
        // number is turned into a string by appending it to an empty StringBuffer.
        SpriteDraw.drawText(graphics, 480 - margin - GameCanvas.font2.stringWidth(new StringBuffer().append("").append(GameData.instance.kills).toString()), rowY, new StringBuffer().append("").append(GameData.instance.kills).toString(), GameCanvas.font2);

        rowY += GameCanvas.font2.getHeight();

        SpriteDraw.drawText(graphics, margin, rowY, ResourceLoader.getString(144), GameCanvas.font2);
        SpriteDraw.drawText(graphics, 480 - margin - GameCanvas.font2.stringWidth(new StringBuffer().append("").append(GameData.instance.destroyedCount).toString()), rowY, new StringBuffer().append("").append(GameData.instance.destroyedCount).toString(), GameCanvas.font2);

        // The third row shows countUpgradePoints minus countTypeThreeEntries; the same variable is
        // reused later for the total row.
        int statValue = GameData.instance.countUpgradePoints() - GameData.instance.countTypeThreeEntries();

        rowY += GameCanvas.font2.getHeight();

        SpriteDraw.drawText(graphics, margin, rowY, ResourceLoader.getString(145), GameCanvas.font2);
        SpriteDraw.drawText(graphics, 480 - margin - GameCanvas.font2.stringWidth(new StringBuffer().append("").append(statValue).toString()), rowY, new StringBuffer().append("").append(statValue).toString(), GameCanvas.font2);

        rowY += GameCanvas.font2.getHeight();

        SpriteDraw.drawText(graphics, margin, rowY, ResourceLoader.getString(142), GameCanvas.font2);
        SpriteDraw.drawText(graphics, 480 - margin - GameCanvas.font2.stringWidth(new StringBuffer().append("").append(GameData.instance.baseStat).toString()), rowY, new StringBuffer().append("").append(GameData.instance.baseStat).toString(), GameCanvas.font2);

        rowY += GameCanvas.font2.getHeight();

        rowY += GameCanvas.font2.getHeight() / 2;

        graphics.setClip(0, 0, 480, 640);
        graphics.setColor(5026303);
        graphics.fillRect(margin, rowY, 480 - (margin << 1), 1);

        rowY += GameCanvas.font2.getHeight() / 2;

        SpriteDraw.drawText(graphics, margin, rowY, ResourceLoader.getString(143), GameCanvas.font2);

        // The total row is baseStat plus bonusCount.
        statValue = GameData.instance.baseStat + GameData.instance.bonusCount;
        SpriteDraw.drawText(graphics, 480 - margin - GameCanvas.font2.stringWidth(new StringBuffer().append("").append(statValue).toString()), rowY, new StringBuffer().append("").append(statValue).toString(), GameCanvas.font2);

    }

    // Экран улучшений
    private void paintLevelDetail(Graphics graphics) {
        // Upgrade screen: one row per slot with an icon, five stars for the slot level, and minus
        // and plus buttons on the focused row. Focus is clamped to the five rows first.
        this.focusIndex = MathUtil2.clamp(focusIndex, 0, this.levelNameIds.length - 1);

        // The number of open slots comes from GameData.weights at the chapter index of the current
        // level, and defaults to 1 when that index is outside weights.
        int chapterIndex = instance.findThresholdIndex(GameData.levelIndex);

        int openSlots = 1;

        // handleKey repeats this computation, so both use the same limit on which rows can be
        // changed.
        if ((chapterIndex >= 0) && (chapterIndex < GameData.weights.length)) {
            openSlots = GameData.weights[chapterIndex];
        }

        Rect rect = this.drawHeader(graphics, ResourceLoader.getString(71), true, true);

        // The content area is inset by a quarter line on the left, half a line in total width and
        // half a line at the top.
        rect.x = rect.x + (GameCanvas.font2.getHeight() / 4);
        rect.width = rect.width - (GameCanvas.font2.getHeight() / 2);

        // Сдвигаем вниз
        rect.y = rect.y + (GameCanvas.font2.getHeight() / 2);

        rect.height = rect.height - (GameCanvas.font2.getHeight() / 2);

        // Название выбранного слота
        String text = ResourceLoader.getString(this.levelNameIds[this.focusIndex]);

        // The title gets the width left after the points icon, frame 68, and two font2 lines of
        // spacing; the available points are drawn to its right.
        int titleAreaWidth = rect.width - this.uiSheet.frames[68].width - GameCanvas.font2.getHeight() * 2;

        int offsetY = (this.uiSheet.frames[68].height - GameCanvas.font1.getHeight()) / 2;

        // drawAlignedText receives the elapsed time and a width, so titles longer than the area
        // are handled by that call rather than being cut here.
        SpriteDraw.drawAlignedText(graphics, text, GameCanvas.font1, GameCanvas.instance.elapsed, 20, false, true, rect.x, rect.y + offsetY, titleAreaWidth, GameCanvas.font1.getHeight());

        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 69, false, rect.x + titleAreaWidth + GameCanvas.font2.getHeight() / 2, rect.y);

        // Доступные очки
        text = new StringBuffer().append("").append(GameData.getPoints()).toString();

        offsetY = (this.uiSheet.frames[68].height - GameCanvas.font2.getHeight()) / 2;

        SpriteDraw.drawText(graphics, rect.x + titleAreaWidth + GameCanvas.font2.getHeight() + this.uiSheet.frames[68].width, rect.y + offsetY, text, GameCanvas.font2);

        // Divider offset below the header row: the height of frame 68 plus a quarter line,
        // measured from rect.y.
        int separatorY = this.uiSheet.frames[68].height + GameCanvas.font2.getHeight() / 4;

        graphics.setClip(0, 0, 480, 640);

        // Разделительная линия
        graphics.setColor(5026303);

        graphics.fillRect(rect.x, rect.y + separatorY, rect.width, 1);

        // Rows start below the header. The same amount is subtracted again after the loop so the
        // arrows use the original bottom edge.
        rect.y += this.uiSheet.frames[68].width + GameCanvas.font2.getHeight();

        // One row takes the panel height plus the pitch; with the constructor's values that is 12
        // + 48 = 60 pixels.
        int rowStep = this.rowHeight + this.rowPitch;

        // Visible rows after reserving the arrow height and the header; for example (400 - 30 -
        // 40) / 60 = 5 shows all five slots.
        int visibleCount
                = (rect.height - this.uiSheet.frames[53].height - separatorY) / rowStep;

        if (this.scrollOffset + visibleCount > this.levelNameIds.length) {
            this.scrollOffset = this.levelNameIds.length - visibleCount;
        }

        this.scrollOffset = MathUtil2.clamp(scrollOffset, 0, this.levelNameIds.length - 1);

        int focusRow;

        if ((focusRow = this.focusIndex - this.scrollOffset) < 0) {
            this.scrollOffset = this.focusIndex;
        }

        if (focusRow >= visibleCount) {
            this.scrollOffset = this.focusIndex - visibleCount + 1;
        }

        int itemIndex = this.scrollOffset;

        int rowY = (rect.y);

        // If all slots fit, the rows are centered in the remaining height instead of starting at
        // the top.
        if (this.levelNameIds.length <= visibleCount) {
            rect.height -= this.uiSheet.frames[68].width + GameCanvas.font2.getHeight();

            rowY = rect.y + (rect.height - this.levelNameIds.length * rowStep) / 2 + GameCanvas.font2.getHeight() / 2;
        }

        // Row ids reset for every paint, like listItemIds. The minus and plus pair occupies the
        // last three frame-76 widths of the row, with a gap of half a button between them.
        this.extraItemIds = new int[visibleCount];

        // Позиция кнопок уменьшения и увеличения
        int buttonsX = rect.x + (rect.width - (this.uiSheet.frames[76].width * 3));

        for (int row = 0; row != visibleCount; row = row + 1) {

            // Убираем ID кнопки
            this.extraItemIds[row] = -100;
            if (itemIndex >= 0 && itemIndex < this.levelNameIds.length) {

                this.drawPanel(graphics, this.rowHeight, rowY, rect.width, rect.x, false);

                // Запомнить ID кнопки строки
                this.extraItemIds[row] = TouchRegionTracker.addRegion(0, rowY, 480, rowStep);

                // Подсвечиваем выбранную строку
                if (this.focusIndex == itemIndex) {

                    // The focused row is drawn again with the wider selected panel on top of the
                    // plain one.
                    this.drawPanel(graphics, this.rowHeight, rowY, rect.width, rect.x, true);

                    // Centers the buttons vertically within the icon frame height, frame 70.
                    int btnY = (this.uiSheet.frames[70].height - this.uiSheet.frames[76].height) / 2;

                    // Уменьшаем и увеличиваем
                    SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 76, false, buttonsX,  rowY + this.iconDy + btnY);

                    // The plus button starts one and a half button widths after the minus button,
                    // leaving half a button of space.
                    SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 75, false, buttonsX + (this.uiSheet.frames[76].width * 3) / 2,  rowY + this.iconDy + btnY);

                    // These ids exist only for the focused row, so a tap on minus or plus always
                    // acts on focusIndex.
                    this.minusButtonId = TouchRegionTracker.addRegion(buttonsX, rowY + this.iconDy + btnY, this.uiSheet.frames[76].width, this.uiSheet.frames[76].height);
                    this.plusButtonId = TouchRegionTracker.addRegion(buttonsX + (this.uiSheet.frames[76].width * 3) / 2, rowY + this.iconDy + btnY, this.uiSheet.frames[76].width, this.uiSheet.frames[76].height);
                }

                // 6 - рамка для иконки, её ширина
                int iconFrameWidth = this.uiSheet.frames[6].width;

                // Each row's icon is centered horizontally inside a tiled frame the width of frame
                // 6.
                int iconId = this.levelIconIds[itemIndex];

                int iconShift = (iconFrameWidth - this.uiSheet.frames[iconId].width) / 2;
                drawTiledRegion(graphics, this.uiSheet, 70, new Rect(rect.x + this.iconPad, rowY + this.iconDy, iconFrameWidth, this.uiSheet.frames[70].height));

                SpriteDraw.drawTextGlyph(graphics, this.uiSheet, iconId, false, rect.x + this.iconPad + iconShift, rowY + this.iconDy + this.iconTopPad);

                // Звёзды уровня улучшения для открытых слотов
                if (itemIndex < openSlots) {

                    // Stars share the space between the icon frame and the button area, each
                    // getting a fifth of it, and each star is centered in its cell.
                    int starsWidth = rect.width - iconFrameWidth - this.iconPad - this.uiSheet.frames[76].width * 3;
                    int starsX = rect.x + iconFrameWidth + this.iconPad;
                    // Ширина ячейки одной звезды
                    int starStep = starsWidth / 5;

                    int starY = (this.uiSheet.frames[70].height - this.uiSheet.frames[73].height) / 2;
                    // Star k is filled when k <= stored level + pending. Example: level 1 with 1
                    // pending gives 2, so stars 0 to 2 are filled and 3 and 4 are empty; level 0
                    // still fills one star and level 4 fills all five.
                    for (int star = 0; star != 5; star++) {

                        // Текущий уровень слота с учётом несохранённых изменений
                        int slotLevel = GameData.getUpgradeLevel(this.levelSlots[itemIndex]) + this.pendingUpgrades[itemIndex];

                        if (star <= slotLevel) {
                            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 74, false, starsX + starStep * star + starStep / 2 - this.uiSheet.frames[73].width / 2,  rowY + this.iconDy + starY);
                        }
                        else {
                            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 73, false, starsX + starStep * star + starStep / 2 - this.uiSheet.frames[73].width / 2,  rowY + this.iconDy + starY);
                        }
                    }
                } else {

                    // Слот ещё закрыт
                    int textX = rect.x + this.iconPad + iconFrameWidth;
                    // Locked rows show string 48 in the space up to four button widths from the
                    // right edge, since no buttons or stars are drawn for them.
                    int textWidth = rect.width - iconFrameWidth - this.iconPad - (this.uiSheet.frames[76].width << 2);

                    int textY = (this.uiSheet.frames[70].height - GameCanvas.font2.getHeight()) / 2;

                    // Locked rows still get a touch region, so they can be focused, but handleKey
                    // ignores minus, plus and select for them.
                    SpriteDraw.drawAlignedText(graphics, ResourceLoader.getString(48), GameCanvas.font2, GameCanvas.instance.elapsed, 20, false, true, textX, rowY + this.iconDy + textY, textWidth, GameCanvas.font2.getHeight());

                }

                rowY = rowY + rowStep;
            }
            ++itemIndex;
        }

        // Undoes the earlier header shift so rect.bottom() is again the content area's bottom for
        // placing the arrows.
        rect.y -= this.uiSheet.frames[68].width + GameCanvas.font2.getHeight();

        boolean canScrollUp = false;
        boolean canScrollDown = false;
        if (this.scrollOffset > 0) {
            canScrollUp = true;
        }

        // Down arrow only while rows remain below the window; with all five slots visible neither
        // arrow is drawn.
        if (this.scrollOffset + visibleCount < this.levelNameIds.length) {
            canScrollDown = true;
        }

        int arrowsWidth = 0;
        if (canScrollUp) {
            arrowsWidth += this.uiSheet.frames[53].width;
        }

        if (canScrollDown) {
            arrowsWidth += this.uiSheet.frames[52].width;
        }

        int arrowsY = rect.bottom() - this.uiSheet.frames[53].height;
        int arrowX = (480 - arrowsWidth) / 2;
        if (canScrollUp) {
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 53, false, arrowX, arrowsY);
            this.prevPageId = TouchRegionTracker.addRegion(arrowX, arrowsY, this.uiSheet.frames[53].width, this.uiSheet.frames[53].height);

            arrowX += this.uiSheet.frames[53].width;
        }

        if (canScrollDown) {
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 52, false, arrowX, arrowsY);
            this.nextPageId = TouchRegionTracker.addRegion(arrowX, arrowsY, this.uiSheet.frames[53].width, this.uiSheet.frames[53].height);
        }
    }

    /**
     * Centers horizontally on the 480-pixel screen using font.stringWidth; text wider than the
     * screen gets a negative x.
     */
    public static void drawCenteredText(Graphics graphics, int y, String text, BitmapFont font) {
        SpriteDraw.drawText(graphics, (480 - font.stringWidth(text)) / 2, y, text, font);
    }

    /**
     * Central state switch: records the old state, then applies entry effects of the new state and
     * exit effects of the old one, in the order below.
     */
    public final void setScreen(int screen) {
        this.previousScreen = this.screenState;
        this.screenState = screen;

        // Rebuilds both menu lists on every return to the main menu, so a progress reset or a new
        // first clear changes whether the continue entry, id 3, is listed.
        if (this.screenState == 0) {

            // Пункты меню экрана 4
            settingsItems = new int[] {3, 71, 7, 22};

            // Если прогресса ещё нет, пункта продолжения нет
            if (GameData.maxLevel == 0) {
                mainMenuItems = new int[]{1, 44, 72, 5, 8, 7, 9};
            } else {
                mainMenuItems = new int[]{3, 1, 44, 72, 5, 8, 7, 9};
            }

        }

        // Уход с экрана улучшений сохраняет данные
        if (this.previousScreen == 6) {
            // Any exit from the upgrade screen saves GameData. Both exit paths commit
            // pendingUpgrades to GameData before calling setScreen, so the save includes them.
            GameData.instance.save();
        }

        // These states start at the top with the first item focused. screen and this.screenState
        // hold the same value at this point, so mixing the two names makes no difference.
        if (screen == 1
                || screen == 2
                || screen == 3
                || screen == 4
                || this.screenState == 5
                || this.screenState == 6
                || this.screenState == 7
                || this.screenState == 10
                || this.screenState == 14
                || this.screenState == 11) {
            this.scrollOffset = 0;
            this.focusIndex = 0;
        }

        // Список миссий
        if (this.screenState == 8) {
            // Coming from the main menu starts the list fresh; coming back from a mission
            // description restores the saved position.
            if (this.previousScreen == 0) {
                this.scrollOffset = 0;
                this.focusIndex = 0;
            } else {
                this.scrollOffset = this.savedPage;
                this.focusIndex = this.savedIndex;
            }
        }

        if (this.screenState == 9) {
            // Saving on entry to state 9 is what lets the return to state 8, through
            // previousScreen, restore the list.
            this.savedIndex = this.focusIndex;
            this.savedPage = this.scrollOffset;
        }

        // Об игре, взять версию
        if (screen == 3) {
            // The version is read from the MIDlet's application properties each time the about
            // screen opens, and shown after the about text.
            this.appVersion = ((MIDlet) GameCanvas.instance.midlet).getAppProperty("MIDlet-Version");
        }

        // Сброс несохранённых улучшений
        if (screen == 6) {
            // Entering the upgrade screen always starts with nothing pending. Points spent on
            // pending steps are only safe here because both exits commit them before switching.
            for (int i = 0; i != this.pendingUpgrades.length; i = i + 1) {
                this.pendingUpgrades[i] = 0;
            }
        }

        // Выбор качества, текущее значение
        if (screen == 12) {

            // The selection list opens on the current difficulty, 0 to 2; any other value leaves
            // focus at whatever it was.
            if (GameData.instance.difficulty == 0) {
                this.focusIndex = 0;
            }

            if (GameData.instance.difficulty == 1) {
                this.focusIndex = 1;
            }

            if (GameData.instance.difficulty == 2) {
                this.focusIndex = 2;
            }
        }

    }

    // Обработка клавиш и стрелок
    public final void handleKey(int keyVal) {
        // Key codes used here: 50 and 56 move up and down, 52 and 54 left and right, 53 and -7
        // select, -6 goes back, and 42 acts like select or back in some states. handleInput
        // produces the same codes from touches.
        int key = keyVal;

        // Main menu. Keys are ignored until the current transition has finished, so a quick second
        // press does not skip past an entry.
        if (this.screenState == 0) {

            // Measured against screenStartTime, which the key handling below resets on every move.
            long sinceSwitch = GameCanvas.instance.elapsed - this.screenStartTime;

            // Переходим между пунктами главного меню
            if (sinceSwitch > this.transitionDelay) {

                // A move only sets nextIndex and restarts the timer; paint swaps the title halfway
                // through and sets selectedIndex when the delay has passed.
                if (key == 52) {
                    this.nextIndex = this.selectedIndex - 1;
                    this.screenStartTime = GameCanvas.instance.elapsed;
                }

                if (key == 54) {
                    this.nextIndex = this.selectedIndex + 1;
                    this.screenStartTime = GameCanvas.instance.elapsed;
                }

                // Следующий индекс по кругу
                if (this.nextIndex < 0)
                    this.nextIndex = this.mainMenuItems.length - 1;
                // Wraps around: from the first entry, left goes to the last; from the last, right
                // goes to the first. This and the width update run for any key once the delay has
                // passed.
                if (this.nextIndex >= this.mainMenuItems.length)
                    this.nextIndex = 0;

                // Целевая ширина подложки названия
                this.cachedWidth
                        = GameCanvas.font1.stringWidth(ResourceLoader.getString(this.mainMenuItems[this.nextIndex]));

                // Выбор пункта
                if (key == -7 || key == 53) {

                    // Actions are chosen by the string id of the entry, not by its position,
                    // because the continue entry shifts the others by one.
                    if (this.mainMenuItems[this.selectedIndex] == 1) {

                        // With progress recorded, starting a new game goes through the
                        // confirmation in state 14; without progress it goes straight to
                        // GameCanvas.instance.returnToMenu.
                        if (GameData.maxLevel != 0) {
                            this.setScreen(14);
                        } else {
                            GameCanvas.instance.returnToMenu();
                        }
                    }

                    if (this.mainMenuItems[this.selectedIndex] == 3) {

                        // Continue sets the current level to the highest reached one before
                        // handing over to GameCanvas.
                        GameData.levelIndex = GameData.maxLevel;

                        GameCanvas.instance.returnToMenu();
                    }

                    if (this.mainMenuItems[this.selectedIndex] == 9) {
                        this.setScreen(15);
                    }

                    if (this.mainMenuItems[this.selectedIndex] == 7) {
                        this.setScreen(2);
                    }

                    if (this.mainMenuItems[this.selectedIndex] == 5) {
                        this.setScreen(11);
                    }

                    if (this.mainMenuItems[this.selectedIndex] == 8) {
                        this.setScreen(3);
                    }

                    if (this.mainMenuItems[this.selectedIndex] == 44) {
                        this.setScreen(7);
                    }

                    // Returns at once so the shared key handling below does not act on the newly
                    // entered mission list.
                    if (this.mainMenuItems[this.selectedIndex] == 72) {
                        this.setScreen(8);
                        return;
                    }
                }
            }

        } else if (this.screenState != 2
                && this.screenState != 3
                && this.screenState != 9
                && this.screenState != 16) {

            // State 10 opens the main menu on select; sound is turned on and sound 0 started only
            // when the first option was focused.
            if (this.screenState == 10) {

                if (key == -7 || key == 53) {
                    this.setScreen(0);
                    if (this.focusIndex == 0) {
                        SoundPlayer.setEnabled(true);
                        SoundPlayer.play(0);
                    }

                    return;
                }

            } else if (this.screenState == 11) {

                // In state 11 back returns to the main menu, and select opens the entry at
                // focusIndex.
                if (key == -6) {
                    this.setScreen(0);
                    return;
                }

                // Entries 0 and 1 open states 12 and 13; entry 2 returns to the main menu.
                if (key == -7 || key == 53) {
                    if (this.focusIndex == 0) {
                        this.setScreen(12);
                    } else if (this.focusIndex == 1) {
                        this.setScreen(13);
                    } else if (this.focusIndex == 2) {
                        this.setScreen(0);
                    }
                }

            } else if (this.screenState == 12) {

                // In state 12 only the back key acts: it stores the focused entry, 0 to 2, as
                // difficulty, saves and returns to state 11, so the selection is applied by
                // leaving the list.
                if (key == -6) {

                    if (this.focusIndex == 0) {
                        GameData.instance.difficulty = 0;
                    }

                    if (this.focusIndex == 1) {
                        GameData.instance.difficulty = 1;
                    }

                    if (this.focusIndex == 2) {
                        GameData.instance.difficulty = 2;
                    }

                    // Saved right away because leaving this state does not pass through the save
                    // that only leaving state 6 triggers.
                    GameData.instance.save();

                    this.setScreen(11);
                }

            } else if (this.screenState == 13) {

                // Focus 0 turns sound on and plays sound 0; focus 1 turns it off and calls
                // SoundPlayer.stop2. Either way the state returns to 11.
                if (key == -7 || key == 53) {
                    if (this.focusIndex == 0) {
                        SoundPlayer.setEnabled(true);
                        SoundPlayer.play(0);
                    }
                    if (this.focusIndex == 1) {
                        SoundPlayer.setEnabled(false);
                        SoundPlayer.stop2();
                    }
                    this.setScreen(11);
                }

            } else if (this.screenState == 15) {

                if ((key == -7 || key == 53)) {

                    // Focus 0 calls GameCanvas.instance.stop; focus 1 cancels back to the main
                    // menu.
                    if (this.focusIndex == 0) {
                        GameCanvas.instance.stop();
                    }

                    if (this.focusIndex == 1) {
                        this.setScreen(0);
                    }
                }

            } else if (this.screenState == 14) {

                if (key == -7 || key == 53) {
                    // Confirming wipes progress: both level counters are zeroed,
                    // GameData.instance.resetProgress runs and the result is saved before control
                    // returns to the game canvas.
                    if (this.focusIndex == 0) {
                        GameData.levelIndex = 0;
                        GameData.maxLevel = 0;
                        // Saving after the reset makes the wipe persistent, not only in memory.
                        GameData.instance.resetProgress();
                        GameData.instance.save();

                        GameCanvas.instance.returnToMenu();
                    }

                    if (this.focusIndex == 1) {
                        this.setScreen(0);
                    }
                }

                if (key == -6) {
                    this.setScreen(0);
                }

            } else if (this.screenState == 7) {

                if (key == 42 || key == -7 || key == 53) {

                    // Chapter selection uses the focused label to pick the start level. The cases
                    // repeat upgradeThresholds entry for entry, so the two tables must be changed
                    // together.
                    int chapterId = this.upgradeIds[this.focusIndex];
                    int startLevel = 0;
                    // Example: focus 2 gives label 129, which starts at level 5, the same value as
                    // upgradeThresholds[2]; an unknown label falls to default and starts at level
                    // 0.
                    switch (chapterId) {
                        case 127: {
                            startLevel = 0;
                            break;
                        }
                        case 128: {
                            startLevel = 3;
                            break;
                        }
                        case 129: {
                            startLevel = 5;
                            break;
                        }
                        case 130: {
                            startLevel = 7;
                            break;
                        }
                        case 131: {
                            startLevel = 9;
                            break;
                        }
                        case 132: {
                            startLevel = 10;
                            break;
                        }
                        case 133: {
                            startLevel = 13;
                            break;
                        }
                        case 134: {
                            startLevel = 15;
                            break;
                        }
                        case 135: {
                            startLevel = 17;
                            break;
                        }
                        case 136: {
                            startLevel = 21;
                            break;
                        }
                        case 137: {
                            startLevel = 22;
                            break;
                        }
                        case 138: {
                            startLevel = 24;
                            break;
                        }
                        case 139: {
                            startLevel = 26;
                            break;
                        }
                        case 140: {
                            startLevel = 28;
                            break;
                        }
                        default:
                            break;
                    }

                    // Устанавливаем стартовый уровень
                    GameData.levelIndex = startLevel;

                    // After the start level is set, GameCanvas.instance.returnToMenu takes over.
                    GameCanvas.instance.returnToMenu();
                }

                if (key == -6) {
                    this.setScreen(0);
                }

            }

        } else if (key == 42 || key == -6 || key == 53) {
            // Text-only states 2, 3, 9 and 16 go back to whatever state opened them; the return
            // stops the scroll handling below from also running.
            this.setScreen(this.previousScreen);
            return;
        }

        // State 4 list actions: id 3 calls GameCanvas.instance.returnToMenu, 71 opens the upgrade
        // screen, 7 opens the text screen and 22 returns to the main menu, playing sound 0.
        if (this.screenState == 4) {

            if (key == 50) {
                this.scrollOffset = this.scrollOffset - 1;
            }

            if (key == 56) {
                this.scrollOffset = this.scrollOffset + 1;
            }

            if ((key == -7) || (key == 53)) {

                // focusIndex was clamped by the last paint of this list, so it indexes
                // settingsItems within its four entries.
                if (this.settingsItems[this.focusIndex] == 3) {
                    GameCanvas.instance.returnToMenu();
                    return;
                }

                if (this.settingsItems[this.focusIndex] == 71) {
                    this.setScreen(6);
                    return;
                }

                if (this.settingsItems[this.focusIndex] == 7) {
                    this.setScreen(2);
                    return;
                }

                if (this.settingsItems[this.focusIndex] == 22) {
                    this.setScreen(0);
                    // Returns after each action so the focus movement below cannot run on the
                    // state that was just entered.
                    SoundPlayer.play(0);
                    return;
                }

            }

        }

        // Upgrade screen. Minus and plus move single steps between GameData points and
        // pendingUpgrades; back and select commit everything pending.
        if (this.screenState == 6) {

            // Back writes every pending step into GameData before setScreen(4), whose exit
            // handling for state 6 then saves the new levels.
            if (key == -6) {

                // Adds each row's pending steps to the stored level of its slot; rows with 0
                // pending are written back unchanged.
                for (int i = 0; i != this.pendingUpgrades.length; i = i + 1) {
                    GameData.setUpgradeLevel(this.levelSlots[i], GameData.getUpgradeLevel(this.levelSlots[i]) + this.pendingUpgrades[i]);
                }

                this.setScreen(4);
                return;
            }

            // Same open-slot rule as paintLevelDetail, so locked rows that are focused cannot be
            // changed or opened.
            int chapterIndex = instance.findThresholdIndex(GameData.levelIndex);

            int openSlots = 1;

            if ((chapterIndex >= 0) && (chapterIndex < GameData.weights.length)) {
                openSlots = GameData.weights[chapterIndex];
            }

            // Out-of-range focus values, for example -1 after a key 50 press, fail this test and
            // are clamped by the next paint.
            if (this.focusIndex < openSlots) {

                // Уменьшаем
                if (key == 52 && this.pendingUpgrades[this.focusIndex] > 0) {
                    // Undoing a pending step refunds the point, and never goes below what is
                    // stored, since pending must be above 0.
                    this.pendingUpgrades[this.focusIndex] = this.pendingUpgrades[this.focusIndex] - 1;
                    GameData.setPoints(GameData.getPoints() + 1);
                }

                // Увеличиваем, если есть очки и уровень ниже максимума
                if (key == 54 && GameData.getPoints() > 0 && (GameData.getUpgradeLevel(this.levelSlots[this.focusIndex]) + this.pendingUpgrades[this.focusIndex]) < 4) {
                    // Buying is allowed only with at least one point and a combined level below 4.
                    // Example: stored 3 plus pending 1 is 4, so a further plus is refused.
                    this.pendingUpgrades[this.focusIndex] = this.pendingUpgrades[this.focusIndex] + 1;
                    GameData.setPoints(GameData.getPoints() - 1);
                }

                if (key == -7 || key == 53) {

                    // Select commits all rows first, because returning from state 16 goes through
                    // setScreen(6), which zeroes pendingUpgrades; without the commit, the points
                    // already spent would be lost.
                    for (int i = 0; i != this.pendingUpgrades.length; i = i + 1) {
                        GameData.setUpgradeLevel(this.levelSlots[i], GameData.getUpgradeLevel(this.levelSlots[i]) + this.pendingUpgrades[i]);
                    }

                    // Records the slot, not the row, so state 16 shows the matching description.
                    this.chosenLevel = this.levelSlots[this.focusIndex];
                    this.setScreen(16);

                    return;
                }
            }

        }

        if (this.screenState == 16 && (key == -6 || key == 53)) {
            this.setScreen(6);
            return;
        }

        if (this.screenState == 8) {

            // Mission list: back returns to the main menu and select opens the description of the
            // focused mission through state 9, which saves the list position.
            if (key == -6) {
                this.setScreen(0);
                return;
            }

            if (key == -7 || key == 53) {
                this.setScreen(9);
                return;
            }

        }

        // Text states scroll their content with keys 50 and 56; the painter clamps the offset
        // afterwards.
        if (this.screenState == 1 || this.screenState == 2 || this.screenState == 3 || this.screenState == 9 || this.screenState == 16) {
            if (key == 50) {
                --this.scrollOffset;
            }

            if (key == 56) {
                ++this.scrollOffset;
            }
        }

        // List and dialog states move the focus instead. The value is not bounded here and relies
        // on the next paint's clamp, so the highlight stops at either end.
        if (this.screenState == 4 || this.screenState == 5 || this.screenState == 6 || this.screenState == 7 || this.screenState == 8 || this.screenState == 10 || this.screenState == 11 || this.screenState == 12 || this.screenState == 13 || this.screenState == 14 || this.screenState == 15) {

            if (key == 50) {
                --this.focusIndex;
            }

            if (key == 56) {
                ++this.focusIndex;
            }
        }

    }

    // Статичный метод рисовки тайлов
    private static void drawTiledRegion(Graphics graphics, GlyphSheet glyphSheet, int frame, Rect rect) {
        // Saves the current clip, clips to rect, tiles the frame from the rect's top-left corner
        // and restores the clip. Tiles may overhang the right and bottom edges and are cut by the
        // clip.
        Rect savedClip = SpriteDraw.getClip();

        // The clip must be set before tiling because the last tile in each row and column usually
        // extends past the rect.
        SpriteDraw.setClipRect(rect.x, rect.y, rect.width, rect.height);

        int left = rect.x;
        int top = rect.y;
        int right = left + rect.width;
        int bottom = top + rect.height;
        // A frame with zero width or height would stop the loops from advancing, so tiled frames
        // must have nonzero size.
        int tileHeight = glyphSheet.frames[frame].height;
        int tileWidth = glyphSheet.frames[frame].width;

        // The condition is <=, so a tile is still drawn when the position lands exactly on the
        // right or bottom edge; it is fully clipped.
        for (int tileY = top; tileY <= bottom; tileY += tileHeight) {
            for (int tileX = left; tileX <= right; tileX += tileWidth) {
                SpriteDraw.drawTextGlyph(graphics, glyphSheet, frame, false, tileX, tileY);
            }
        }

        // Restoring the saved clip keeps callers' clipping unaffected by the tiling.
        SpriteDraw.restoreClip(savedClip);
    }

    // Подсветка выбранной строки заданной ширины
    public final void drawFrame(Graphics graphics, int y, int width) {
        // Highlight bar centered on the screen and vertically on y. Example: width 240 gives left
        // 120; the end caps sit just outside, from 120 minus the cap width to 360 plus the right
        // cap.
        int left = (480 - width) / 2;
        int top = y - this.uiSheet.frames[29].height / 2;

        // The end caps come from frames 29 and 33, while the middle is tiled from frame 32 across
        // exactly width pixels.
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 29, false, left - this.uiSheet.frames[29].width, top);
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 33, false, left + width, top);

        drawTiledRegion(graphics, this.uiSheet, 32, new Rect(left, top, width, this.uiSheet.frames[32].height));
    }

    /**
     * Timed overlay: before 50 units the whole screen is filled, from 50 to 200 a shrinking band
     * is drawn, and from 150 on a centered panel shows text in font2.
     */
    public final void drawFadeText(Graphics graphics, int elapsed, String text) {
        BitmapFont font = GameCanvas.font2;
        int fadeY;
        int fadeRed;

        // While elapsed is below 50 the screen is a single flat color.
        if (elapsed < 50) {
            graphics.setClip(0, 0, 480, 640);
            graphics.setColor(16646143);
            graphics.fillRect(0, 0, 480, 640);
        }

        // The band covers fadeY to 640 - fadeY. fadeY comes from MathUtil.ease with start 0 and
        // end 320 over 150 units; at 320 the band has zero height at the screen's middle.
        if ((elapsed > 50) && (elapsed < 200)) {
            fadeY = MathUtil.ease(elapsed - 50, 0L, 0, 320, 150);

            fadeRed = MathUtil.ease(elapsed - 50, 0L, 253, 130, 150);

            graphics.setClip(0, 0, 480, 640);

            graphics.setColor(fadeRed, 255, 255);
            // The band's red channel is also eased, from 253 to 130, while green and blue stay at
            // 255.
            graphics.fillRect(0, fadeY, 480, 640 - (fadeY << 1));
        }

        // Nothing else is drawn before 150, so from 150 to 200 the band and the panel overlap.
        if (elapsed < 150) {
            return;
        }

        // borderDelta is how much taller the corner piece, frame 56, is than the top edge, frame
        // 57; the panel height is frame 4's height minus that amount on both sides.
        int borderDelta = this.uiSheet.frames[56].height - this.uiSheet.frames[57].height;
        // Example: frame 4 height 80 and a delta of 6 give a panel body of 68 pixels.
        int panelHeight = this.uiSheet.frames[4].height - (borderDelta << 1);

        int panelY = (640 - panelHeight) / 2;

        int topY = panelY - borderDelta;

        this.drawCenteredBorderPanel(graphics, panelHeight);

        int textOffset = (this.uiSheet.frames[4].height - font.getHeight()) / 2;

        // The text is centered in the width left after one frame-59 border width, and vertically
        // within frame 4's height.
        SpriteDraw.drawText(graphics, (480 - this.uiSheet.frames[59].width - font.stringWidth(text)) / 2, topY + textOffset, text, font);
    }

    /**
     * Same fade timing as drawFadeText, then a panel with a status heading, the level name and its
     * icon, or icon 24 when the level is not marked in GameData.achieved.
     */
    public final void drawFrameCentered(Graphics graphics, int elapsed, int levelIndex) {
        int fadeY;
        int fadeRed;

        if (elapsed < 50) {
            graphics.setClip(0, 0, 480, 640);
            graphics.setColor(16646143);
            graphics.fillRect(0, 0, 480, 640);
        }

        if ((elapsed > 50) && (elapsed < 200)) {

            fadeY = MathUtil.ease(elapsed - 50, 0L, 0, 320, 150);

            fadeRed = MathUtil.ease(elapsed - 50, 0L, 253, 130, 150);

            graphics.setClip(0, 0, 480, 640);

            graphics.setColor(fadeRed, 255, 255);
            graphics.fillRect(0, fadeY, 480, 640 - (fadeY << 1));
        }

        if (elapsed < 150) {
            return;
        }

        int borderDelta = this.uiSheet.frames[56].height - this.uiSheet.frames[57].height;

        // The panel is centered with one extra font2 line added to its height, so it sits a half
        // line higher than in drawFadeText.
        int panelY = (640 - (this.uiSheet.frames[4].height - (borderDelta << 1) + GameCanvas.font2.getHeight())) / 2;

        int topY = panelY - borderDelta;

        String levelName = ResourceLoader.getString(GameData.levelNameIds[levelIndex]);

        // Отрисовка рамки
        int frameHeight = this.listSheet.frames[1].height - (this.rowInset << 1) + (GameCanvas.font1.getHeight() << 1);
        // The inner panel is as tall as a mission-list row, frame 1 of listSheet minus the row
        // insets, plus two font1 lines for the heading.
        int frameY = topY + this.uiSheet.frames[56].height;
        this.drawPanel(graphics, frameHeight, frameY, 480, 0, false);

        // Icons come from listSheet using the GameData.levelIcons entry; levelIndex must be a
        // valid index into levelIcons, levelNameIds and achieved.
        int iconId = GameData.levelIcons[levelIndex];

        // Levels not marked in GameData.achieved show frame 24 instead of their own icon.
        if (!GameData.achieved[levelIndex]) {
            iconId = 24;
        }

        int textY = frameY + GameCanvas.font1.getHeight() / 3;

        // Заголовок статуса
        SpriteDraw.drawAlignedText(graphics, ResourceLoader.getString(73), GameCanvas.font1, GameCanvas.instance.elapsed, 20, false, true, GameCanvas.font1.getHeight(), textY, 480 - GameCanvas.font1.getHeight(), GameCanvas.font1.getHeight());

        textY += GameCanvas.font1.getHeight() * 3 / 2;

        int nameOffset = (this.uiSheet.frames[4].height - GameCanvas.font2.getHeight()) / 2;

        // Название уровня
        SpriteDraw.drawAlignedText(graphics, levelName, GameCanvas.font2, GameCanvas.instance.elapsed, 20, false, true, 0 + this.listSheet.frames[1].width + GameCanvas.font2.getHeight() / 2, textY + nameOffset, 480 - this.listSheet.frames[1].width - GameCanvas.font2.getHeight(), GameCanvas.font2.getHeight());

        // Иконка с уровнем
        SpriteDraw.drawTextGlyph(graphics, this.listSheet, iconId, false, 0 + this.iconInset, textY - this.rowInset);
    }

    /**
     * Draws one mission row: a panel, a highlighted variant when selected, the level icon or icon
     * 24, and the name to the right of the icon. stringId is the already resolved name text.
     */
    private void drawListEntry(Graphics graphics, String stringId, int index, int spriteY, boolean selected, int width) {
        // Panel height is the icon frame height minus the row inset above and below, so the icon,
        // drawn rowInset higher, overhangs the panel on both edges.
        int panelHeight = this.listSheet.frames[1].height - (this.rowInset << 1);

        // Shifts the row down by the corner height so the panel's top border stays inside the row
        // slot reserved by paintLevelSelect.
        spriteY += this.uiSheet.frames[56].height;

        drawPanel(graphics, panelHeight, spriteY, width, (480 - width) / 2, selected);

        int picRef = GameData.levelIcons[index];

        // Unreached levels show frame 24 instead of their own icon.
        if (!GameData.achieved[index]) {
            picRef = 24;
        }

        int textOffset = (this.uiSheet.frames[4].height - GameCanvas.font2.getHeight()) / 2;
        int spriteX = (480 - width) / 2 + this.listSheet.frames[1].width + GameCanvas.font2.getHeight() / 2;

        int textWidth = width - this.listSheet.frames[1].width - GameCanvas.font2.getHeight();
        SpriteDraw.drawAlignedText(graphics, stringId, GameCanvas.font2, GameCanvas.instance.elapsed, 20, false, true, spriteX, spriteY + textOffset, textWidth, GameCanvas.font2.getHeight());
        // The icon is drawn at the row's left edge plus iconInset and rowInset above the panel.
        SpriteDraw.drawTextGlyph(graphics, this.listSheet, picRef, false, (480 - width) / 2 + this.iconInset, spriteY - this.rowInset);

    }

    // Выезжающая сверху плашка с текстом
    public final void drawScrollText(Graphics graphics, int elapsed, int timeLimit, String text) {
        // A panel that slides down from the top, holds, then slides back up. Movement happens in
        // the first 175 units and after 2325, so the whole cycle takes 2500.
        BitmapFont font = GameCanvas.font2;
        int offsetY = 0;

        // Text wraps to the screen width less one font2 line of margin on each side, and the block
        // gets half a line of padding above and below.
        String[] lines = GameCanvas.font2.wrap(text, 480 - (font.getHeight() << 1));
        // Example: 3 lines of height 20 give a block of 80 pixels.
        int blockHeight = lines.length * font.getHeight() + font.getHeight();

        // Выезд вниз
        if (elapsed < 175) {
            // While sliding in, the offset goes through MathUtil2.interpolate from the full panel
            // height plus the bottom edge above the screen to 0.
            offsetY = MathUtil2.interpolate(-blockHeight - this.uiSheet.frames[12].height, 0L, 175, elapsed, 10L);
        }

        // Уезд вверх
        if (elapsed > 2325) {
            // Sliding out uses the same distance in reverse, timed from 2325.
            offsetY = MathUtil2.interpolate(0L, -blockHeight - this.uiSheet.frames[12].height, 175, elapsed - 2325, 10L);
        }

        // Нижняя кромка плашки
        drawTiledRegion(graphics, this.uiSheet, 12, new Rect(0, offsetY + blockHeight, 480, this.uiSheet.frames[12].height));

        // The bottom edge is tiled first and the body is filled after it; the body rectangle ends
        // at blockHeight, where the edge starts, so they do not overlap.
        graphics.setClip(0, 0, 480, 640);
        graphics.setColor(929355);
        graphics.fillRect(0, offsetY, 480, blockHeight);

        // The first line starts half a line below the panel top, matching the padding in
        // blockHeight.
        offsetY += font.getHeight() / 2;

        for (int line = 0; line != lines.length; ++line) {
            drawCenteredText(graphics, offsetY, lines[line], font);
            offsetY += font.getHeight();
        }
    }

    // Отрисовка хедера
    private Rect drawHeader(Graphics graphics, String title, boolean drawBackButton, boolean drawFooter) {
        // Common frame for every full-screen menu: clears the screen, draws the bottom bar with
        // optional back and corner buttons, the top bar with the title, and the bordered content
        // panel. It returns the rectangle inside the border.
        graphics.setClip(0, 0, 480, 640);
        graphics.setColor(929355);
        graphics.fillRect(0, 0, 480, 640);

        Rect contentRect = new Rect();

        // The bottom bar is tiled from frame 25 across the full width at the screen's bottom edge.
        int footerY = 640 - this.pageSheet.frames[25].height;

        drawTiledRegion(graphics, this.pageSheet, 25, new Rect(0, footerY, 480, this.pageSheet.frames[25].height));

        if (drawBackButton) {

            // The back button reuses the corner frame 28 with the flip flag set, at the left edge,
            // with its icon offset by titleX and titleY.
            SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 28, true, 0, 640 - this.pageSheet.frames[28].height);
            SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 27, false, this.titleX, 640 - this.pageSheet.frames[28].height + this.titleY);

            // The back region covers the whole frame 28, so a tap anywhere on the plate sends key
            // -6.
            this.backButtonId = TouchRegionTracker.addRegion(0, 640 - this.pageSheet.frames[28].height, this.pageSheet.frames[28].width, this.pageSheet.frames[28].height);

        }

        if (drawFooter) {
            this.drawCornerButton(graphics);
        }

        // The top bar is drawn at headerOffset, -6 after the constructor, so its top rows are off
        // screen.
        drawTiledRegion(graphics, this.pageSheet, 29, new Rect(0, this.headerOffset, 480, this.pageSheet.frames[29].height));

        SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 2, false, 0, 0);
        SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 2, true, 480 - this.pageSheet.frames[2].width, 0);

        int leftX = this.pageSheet.frames[2].width;
        // The end piece, frame 2, is drawn at both corners, the second time flipped; frames 6 and
        // 3 follow inward, and frame 5 is tiled over the gap between them.
        int rightX = 480 - this.pageSheet.frames[2].width - this.pageSheet.frames[3].width;

        SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 6, false, leftX, 0);
        SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 3, false, rightX, 0);

        int middleX = leftX + this.pageSheet.frames[6].width;

        drawTiledRegion(graphics, this.pageSheet, 5, new Rect(middleX, 0, rightX - middleX, this.pageSheet.frames[5].height));

        // The title gets the strip between titleInset and 480 - titleInset at titleTop, and
        // drawAlignedText receives the elapsed time for text that does not fit.
        SpriteDraw.drawAlignedText(graphics, title, GameCanvas.font1, GameCanvas.instance.elapsed, 20, false, true, this.titleInset, this.titleTop, 480 - (this.titleInset << 1), GameCanvas.font1.getHeight());

        // The border panel fills the height between the top and bottom bars minus one corner
        // height above and below, starting right under the top bar.
        int panelHeight = 640 - this.pageSheet.frames[25].height - this.pageSheet.frames[29].height - this.headerOffset - (this.uiSheet.frames[36].height << 1);

        int panelY = this.pageSheet.frames[29].height + this.headerOffset + this.uiSheet.frames[36].height;

        this.drawBorderPanel(graphics, panelHeight, panelY);

        // Content rect: inside the side borders horizontally, and between the top edge piece and
        // the bottom bar vertically. Callers inset it further and may change its fields, since a
        // new Rect is returned each call.
        contentRect = new Rect(this.uiSheet.frames[59].width, this.pageSheet.frames[29].height + this.headerOffset + this.uiSheet.frames[57].height, 480 - (this.uiSheet.frames[59].width << 1), 640 - this.pageSheet.frames[25].height - this.pageSheet.frames[29].height - this.headerOffset - (this.uiSheet.frames[57].height << 1));

        return contentRect;
    }

    /**
     * Draws a full-width bordered panel whose body starts at y and is height pixels tall; the
     * corners and edges are drawn outside that body, above and below it.
     */
    public final void drawBorderPanel(Graphics graphics, int height, int y) {
        int screenWidth = 480;

        graphics.setClip(0, 0, 480, 640);
        graphics.setColor(929355);

        // edge is how far the corner pieces reach beyond the top edge piece; the fill is extended
        // by that much above and below so no gap shows behind the corners.
        int edge = this.uiSheet.frames[36].height - this.uiSheet.frames[26].height;

        // The fill is inset horizontally by the edge frame's height on each side.
        graphics.fillRect(this.uiSheet.frames[26].height, y - edge, screenWidth - (this.uiSheet.frames[26].height << 1), height + (edge << 1));

        // The corners are frames 36, 56, 54 and 55, placed above the body on top and below it at
        // the bottom.
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 36, false, 0, y - this.uiSheet.frames[36].height);
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 56, false, screenWidth - this.uiSheet.frames[56].width, y - this.uiSheet.frames[56].height);
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 54, false, 0, y + height);
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 55, false, screenWidth - this.uiSheet.frames[55].width, y + height);

        // Top and bottom edges are tiled between the corners, with the bottom edge aligned to the
        // lower end of the bottom corners; the sides are tiled along the body height.
        drawTiledRegion(graphics, this.uiSheet, 57, new Rect(this.uiSheet.frames[36].width, y - this.uiSheet.frames[36].height, screenWidth - (this.uiSheet.frames[36].width << 1), this.uiSheet.frames[57].height));
        drawTiledRegion(graphics, this.uiSheet, 58, new Rect(this.uiSheet.frames[36].width, y + height + this.uiSheet.frames[54].height - this.uiSheet.frames[58].height, screenWidth - (this.uiSheet.frames[36].width << 1), this.uiSheet.frames[58].height));
        drawTiledRegion(graphics, this.uiSheet, 59, new Rect(0, y, this.uiSheet.frames[59].width, height));
        drawTiledRegion(graphics, this.uiSheet, 60, new Rect(screenWidth - this.uiSheet.frames[60].width, y, this.uiSheet.frames[60].width, height));

    }

    // Отрисовка панели
    public final void drawPanel(Graphics graphics, int height, int y, int width, int x, boolean selected) {
        // Draws a bordered panel at x of the given width; the unselected variant uses one set of
        // frames and the selected variant a wider frame set.
        int edge;

        // Unselected rows use corners 11, 45, 13 and 14, with edges 26, 12, 37 and 43.
        if (!selected) {

            graphics.setClip(0, 0, 480, 640);
            graphics.setColor(929355);

            edge = this.uiSheet.frames[36].height - this.uiSheet.frames[26].height;

            graphics.fillRect(x + this.uiSheet.frames[26].height, y - edge, width - (this.uiSheet.frames[26].height << 1), height + (edge << 1));

            // Corners are placed relative to x and width, so the panel can sit anywhere, unlike
            // drawBorderPanel, which always spans the screen.
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 11, false, x, y - this.uiSheet.frames[11].height);
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 45, false, width - this.uiSheet.frames[45].width + x, y - this.uiSheet.frames[45].height);
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 13, false, x, y + height);
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 14, false, width - this.uiSheet.frames[14].width + x, y + height);

            drawTiledRegion(graphics, this.uiSheet, 26, new Rect(x + this.uiSheet.frames[11].width, y - this.uiSheet.frames[11].height, width - (this.uiSheet.frames[11].width << 1), this.uiSheet.frames[26].height));
            drawTiledRegion(graphics, this.uiSheet, 12, new Rect(x + this.uiSheet.frames[11].width, y + height + this.uiSheet.frames[13].height - this.uiSheet.frames[12].height, width - (this.uiSheet.frames[11].width << 1), this.uiSheet.frames[12].height));
            drawTiledRegion(graphics, this.uiSheet, 37, new Rect(x, y, this.uiSheet.frames[37].width, height));
            drawTiledRegion(graphics, this.uiSheet, 43, new Rect(x - this.uiSheet.frames[43].width + width, y, this.uiSheet.frames[43].width, height));

            return;
        }

        // The selected variant grows outward so its larger corners, frame 36, line up with the
        // smaller ones of the unselected panel drawn below it.
        int panelX = x;

        int panelWidth = width;

        panelX -= this.uiSheet.frames[36].width - this.uiSheet.frames[11].width;

        // The shift binds after the subtraction, so the width grows by twice the width difference.
        // Example: frame 36 width 20 and frame 11 width 14 move x left by 6 and add 12 to the
        // width.
        panelWidth += this.uiSheet.frames[36].width - this.uiSheet.frames[11].width << 1;

        graphics.setClip(0, 0, 480, 640);
        graphics.setColor(929355);

        edge = this.uiSheet.frames[36].height - this.uiSheet.frames[26].height;

        graphics.fillRect(panelX + this.uiSheet.frames[26].height, y - edge, panelWidth - (this.uiSheet.frames[26].height << 1), height + (edge << 1));

        // Uses the same corner and edge frames as drawBorderPanel, placed on the widened
        // rectangle.
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 36, false, panelX, y - this.uiSheet.frames[36].height);
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 56, false, panelWidth - this.uiSheet.frames[56].width + panelX, y - this.uiSheet.frames[56].height);
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 54, false, panelX, y + height);
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 55, false, panelWidth - this.uiSheet.frames[55].width + panelX, y + height);

        drawTiledRegion(graphics, this.uiSheet, 57, new Rect(panelX + this.uiSheet.frames[36].width, y - this.uiSheet.frames[36].height, panelWidth - (this.uiSheet.frames[36].width << 1), this.uiSheet.frames[57].height));
        drawTiledRegion(graphics, this.uiSheet, 58, new Rect(panelX + this.uiSheet.frames[36].width, y + height + this.uiSheet.frames[54].height - this.uiSheet.frames[58].height, panelWidth - (this.uiSheet.frames[36].width << 1), this.uiSheet.frames[58].height));
        drawTiledRegion(graphics, this.uiSheet, 59, new Rect(panelX, y, this.uiSheet.frames[59].width, height));
        drawTiledRegion(graphics, this.uiSheet, 60, new Rect(panelX - this.uiSheet.frames[60].width + panelWidth, y, this.uiSheet.frames[60].width, height));
    }

    // Отрисовка списка
    public final void drawIconList(Graphics graphics, Rect rect, int[] items, int itemCount) {
        // Insets the content rect by half a font2 line on each side. The caller's Rect is changed
        // in place, which is safe because drawHeader returns a new one each call.
        rect.x += GameCanvas.font2.getHeight() / 2;
        rect.width -= GameCanvas.font2.getHeight();
        rect.y += GameCanvas.font2.getHeight() / 2;
        rect.height -= GameCanvas.font2.getHeight();

        // Высота строки списка
        int listHeight
                = GameCanvas.font2.getHeight() << 1;

        // Суммарный горизонтальный отступ текста
        int drawX = GameCanvas.font2.getHeight() << 2;

        // Rows are two font2 lines tall. Example: height 400, arrow height 30 and line height 20
        // give (400 - 30) / 40 = 9 visible rows.
        int visibleItems = (rect.height - this.uiSheet.frames[53].height) / listHeight;
        // Keeps the window from running past the end; with fewer items than rows this makes the
        // offset negative, which the following clamp corrects.
        if (this.scrollOffset + visibleItems > itemCount) {
            this.scrollOffset = itemCount - visibleItems;
        }

        // The clamp is skipped for an empty list, whose upper bound would be -1.
        if (itemCount > 0) {
            this.scrollOffset = MathUtil2.clamp(this.scrollOffset, 0, itemCount - 1);
            this.focusIndex = MathUtil2.clamp(this.focusIndex, 0, itemCount - 1);
        }

        // drawY here is the focused row's position in the window, not a pixel value; it decides
        // whether to scroll up or down to keep the focus visible.
        int drawY = (this.focusIndex - this.scrollOffset);
        if (drawY < 0) {
            this.scrollOffset = this.focusIndex;
        }

        if (drawY >= visibleItems) {
            this.scrollOffset = this.focusIndex - visibleItems + 1;
        }

        int itemIndex = this.scrollOffset;

        int spriteY = rect.y;
        // Centering uses items.length, the full array, while the rows drawn are limited to
        // itemCount.
        if (items.length <= visibleItems) {
            spriteY = rect.y + (rect.height - items.length * listHeight) / 2 + GameCanvas.font2.getHeight() / 2;
        }

        // One id per visible row; rows beyond itemCount keep -100.
        this.itemIds = new int[visibleItems];

        for (int i = 0; i != visibleItems; ++i) {

            // Сброс ID кнопок
            this.itemIds[i] = -100;

            if (itemIndex >= 0 && itemIndex < itemCount) {

                // Проверка ширины текста
                int textWidth = GameCanvas.font2.stringWidth(ResourceLoader.getString(items[itemIndex]));

                if (textWidth > 480 - (GameCanvas.font2.getHeight() << 2)) {
                    textWidth = 480 - drawX - GameCanvas.font2.getHeight();
                }

                // Надпись с прокруткой длинного текста
                SpriteDraw.drawAlignedText(graphics, ResourceLoader.getString(items[itemIndex]), GameCanvas.font2, GameCanvas.instance.elapsed, 20, false, true, drawX / 2, spriteY, 480 - drawX, GameCanvas.font2.getHeight());

                // The region covers the full screen width and one font2 line at the label's y.
                this.itemIds[i] = TouchRegionTracker.addRegion(0, spriteY, 480, GameCanvas.font2.getHeight());

                if (this.focusIndex == itemIndex) {
                    // The highlight is a quarter of the text indent wider than the label and
                    // centered on the label's vertical middle.
                    instance.drawFrame(graphics, spriteY + GameCanvas.font2.getHeight() / 2, textWidth + drawX / 4);
                }

                spriteY += listHeight;
            }
            ++itemIndex;
        }

        boolean canScrollUp = false;
        boolean canScrollDown = false;

        // Unlike the other lists, the arrows follow focus rather than the window: up shows when
        // focus is above the first item, down when it is before the last.
        if (this.focusIndex > 0) {
            canScrollUp = true;
        }

        if (this.focusIndex < itemCount - 1) {
            canScrollDown = true;
        }

        // When every item fits, no arrows are drawn, whatever the focus is.
        if (visibleItems >= itemCount) {
            canScrollDown = false;
            canScrollUp = false;
        }

        int arrowsWidth = 0;

        if (canScrollUp) {
            arrowsWidth += this.uiSheet.frames[53].width;
        }

        if (canScrollDown) {
            arrowsWidth += this.uiSheet.frames[52].width;
        }

        int arrowsY = rect.bottom() - this.uiSheet.frames[53].height;
        int arrowX = (480 - arrowsWidth) / 2;

        if (canScrollUp) {
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 53, false, arrowX, arrowsY);
            this.prevPageId = TouchRegionTracker.addRegion(arrowX, arrowsY, this.uiSheet.frames[53].width, this.uiSheet.frames[53].height);
            arrowX += this.uiSheet.frames[53].width;
        }

        if (canScrollDown) {
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 52, false, arrowX, arrowsY);
            this.nextPageId = TouchRegionTracker.addRegion(arrowX, arrowsY, this.uiSheet.frames[53].width, this.uiSheet.frames[53].height);
        }

    }

    /**
     * Scrollable text page: wraps content to the inset width, shows as many lines as fit above the
     * arrow row, starting at scrollOffset, and adds arrows when lines are hidden above or below.
     */
    private void drawTextPanel(Graphics graphics, Rect rect, String content, boolean drawFooter) {

        // Смещаем на пол строки текста слева
        rect.x += GameCanvas.font2.getHeight() / 2;

        // Ширина уменьшается на строку
        rect.width -= GameCanvas.font2.getHeight();

        // Сдвигаем вниз
        rect.y += GameCanvas.font2.getHeight() / 2;

        // Высота уменьшается на строку
        rect.height -= GameCanvas.font2.getHeight();

        // Wrapping happens on every paint, so the line count follows the current string and width.
        String[] lines = GameCanvas.font2.wrap(content, rect.width);

        int visibleItems = (rect.height - uiSheet.frames[53].height) / GameCanvas.font2.getHeight();
        if (scrollOffset + visibleItems > lines.length) {
            scrollOffset = lines.length - visibleItems;
        }

        // Like the lists, the offset is pulled back so the last page is full, then passed to
        // MathUtil2.clamp with bounds 0 and the last line index.
        scrollOffset = MathUtil2.clamp(scrollOffset, 0, lines.length - 1);
        int itemIndex = scrollOffset;
        int spriteY = rect.y;
        // Lines outside the text are skipped without advancing y, so a short text is drawn from
        // the top with no gaps.
        for (int i = 0; i != visibleItems; ++i) {
            if (itemIndex >= 0 && itemIndex < lines.length) {
                SpriteDraw.drawText(graphics, rect.x, spriteY, lines[itemIndex], GameCanvas.font2);
                spriteY += GameCanvas.font2.getHeight();
            }
            ++itemIndex;
        }
        int canScrollUp = 0;
        int canScrollDown = 0;
        if (scrollOffset > 0) {
            canScrollUp = 1;
        }
        // The down arrow shows only while lines remain below the window; keys 50 and 56 change
        // scrollOffset in handleKey and this paint limits it.
        if (scrollOffset + visibleItems < lines.length) {
            canScrollDown = 1;
        }
        int arrowsWidth = 0;
        if (canScrollUp != 0) {
            arrowsWidth += uiSheet.frames[53].width;
        }
        if (canScrollDown != 0) {
            arrowsWidth += uiSheet.frames[52].width;
        }
        int arrowsY = rect.bottom() - uiSheet.frames[53].height;
        int arrowX = (480 - arrowsWidth) / 2;
        if (canScrollUp != 0) {
            SpriteDraw.drawTextGlyph(graphics, uiSheet, 53, false, arrowX, arrowsY);
            prevPageId = TouchRegionTracker.addRegion(arrowX, arrowsY, uiSheet.frames[53].width, uiSheet.frames[53].height);
            arrowX += uiSheet.frames[53].width;
        }
        if (canScrollDown != 0) {
            SpriteDraw.drawTextGlyph(graphics, uiSheet, 52, false, arrowX, arrowsY);
            nextPageId = TouchRegionTracker.addRegion(arrowX, arrowsY, uiSheet.frames[53].width, uiSheet.frames[53].height);
        }
    }

    /**
     * Centers a full-width bordered panel of the given body height vertically on the 640-pixel
     * screen.
     */
    private void drawCenteredBorderPanel(Graphics graphics, int height) {
        this.drawBorderPanel(graphics, height, (640 - height) / 2);
    }

    // Реплика персонажа с портретом
    public final void drawLevelInfo(Graphics graphics, String text, int speakerIndex) {
        // Dialogue panel: a speaker portrait with the name beside it, the wrapped line under it,
        // at most visibleRows lines at once, and scroll arrows when more exist.
        BitmapFont font = GameCanvas.font2;
        // Text wraps to the screen width minus two corner widths and half a font2 line.
        String[] lines = font.wrap(text, 480 - (this.uiSheet.frames[56].width << 1) - font.getHeight() / 2);

        // speakerIndex 0 to 5 selects a portrait frame in pictureSheet and a fixed name; other
        // values keep portrait 1 and an empty name.
        int portraitId = 1;
        String speakerName = "";

        switch (speakerIndex) {
            case 0: {

                portraitId = 2;
                speakerName = "Megamind";

                break;
            }
            case 1: {

                portraitId = 1;
                speakerName = "Minion";

                break;
            }
            case 2: {

                portraitId = 3;
                speakerName = "Roxanne";

                break;
            }
            case 3: {

                portraitId = 4;
                speakerName = "Destruction Worker";

                break;
            }
            case 4: {

                portraitId = 5;
                speakerName = "Psycho Delic";

                break;
            }
            case 5: {

                portraitId = 6;
                speakerName = "Conductor";

                break;
            }
        }

        // Обеспечиваем влезание в пределы видимости
        if (this.scrollOffset + this.visibleRows > lines.length) {
            // Keeps a full page of five lines when possible; for shorter texts the offset goes
            // negative and is then passed to the clamp with 0 as its lower bound.
            this.scrollOffset = lines.length - this.visibleRows;
        }

        this.scrollOffset = MathUtil2.clamp(this.scrollOffset, 0, lines.length - 1);

        // Сколько строк показать
        int shownLines;
        // Shows all lines when there are five or fewer, otherwise five.
        if ((shownLines = lines.length) > this.visibleRows) {
            shownLines = this.visibleRows;
        }

        int textPadding = font.getHeight() << 1;

        boolean canScrollUp = false;
        boolean canScrollDown = false;

        // Если отступ больше нуля - показываем стрелку вверх
        if (this.scrollOffset > 0) {
            canScrollUp = true;
        }

        // Если ниже видимых строк ещё есть текст
        if (this.scrollOffset + this.visibleRows < lines.length) {
            canScrollDown = true;
        }

        // Panel height is the shown lines, two lines of padding, the portrait height and the
        // bottom corner overhang, plus an arrow row when either arrow is needed.
        int panelHeight = shownLines * font.getHeight() + textPadding + this.pictureSheet.frames[portraitId].height + (this.uiSheet.frames[54].height - this.uiSheet.frames[58].height);
        if (canScrollUp || canScrollDown) {
            panelHeight += this.uiSheet.frames[52].height;
        }

        int panelY = (640 - panelHeight) / 2;

        // Отрисовка целой рамки
        this.drawCenteredBorderPanel(graphics, panelHeight);

        // The portrait is placed just under the top edge piece of the panel, overlapping the
        // corner area.
        int portraitY = panelY - this.uiSheet.frames[36].height + this.uiSheet.frames[57].height;

        graphics.setClip(0, 0, 480, 640);
        graphics.setColor(5026303);
        // A one-pixel rule runs from the middle of the portrait to the right border, along the
        // portrait's bottom row.
        graphics.fillRect(this.uiSheet.frames[59].width + this.pictureSheet.frames[portraitId].width / 2, portraitY + this.pictureSheet.frames[portraitId].height - 1, 480 - (this.uiSheet.frames[59].width << 1) - this.pictureSheet.frames[portraitId].width / 2, 1);

        SpriteDraw.drawTextGlyph(graphics, this.pictureSheet, portraitId, false, this.uiSheet.frames[59].width, portraitY);

        int lineIndex = this.scrollOffset;

        // Text starts below the portrait, after one line of padding, half of textPadding.
        int lineY = panelY + this.pictureSheet.frames[portraitId].height + textPadding / 2;

        for (int row = 0; row != this.visibleRows; ++row) {
            if (lineIndex >= 0 && lineIndex < lines.length) {
                drawCenteredText(graphics, lineY, lines[lineIndex], font);
                lineY += font.getHeight();
            }
            ++lineIndex;
        }

        int nameY = portraitY + (this.pictureSheet.frames[portraitId].height - GameCanvas.font1.getHeight()) / 2;

        // The name starts one border width to the right of the portrait, and its area ends one
        // border width before the right edge.
        int nameX = (this.uiSheet.frames[59].width << 1) + this.pictureSheet.frames[portraitId].width;

        SpriteDraw.drawAlignedText(graphics, speakerName, GameCanvas.font1, GameCanvas.instance.elapsed, 20, false, true, nameX, nameY, 480 - this.uiSheet.frames[59].width * 3 - this.pictureSheet.frames[portraitId].width, GameCanvas.font1.getHeight());

        int arrowsWidth = 0;
        if (canScrollUp) {
            arrowsWidth += this.uiSheet.frames[53].width;
        }

        if (canScrollDown) {
            arrowsWidth += this.uiSheet.frames[52].width;
        }

        // The arrows sit in the extra row added to panelHeight at the panel's bottom.
        int arrowsY = panelY + panelHeight - this.uiSheet.frames[52].height;
        int arrowX = (480 - arrowsWidth) / 2;

        if (canScrollUp) {
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 53, false, arrowX, arrowsY);
            // The arrow regions are three arrow heights tall, starting one height above the arrow,
            // for a larger touch target.
            this.prevPageId = TouchRegionTracker.addRegion(arrowX, arrowsY - this.uiSheet.frames[53].height, this.uiSheet.frames[53].width, this.uiSheet.frames[53].height * 3);

            arrowX += this.uiSheet.frames[53].width;
        }

        if (canScrollDown) {
            SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 52, false, arrowX, arrowsY);
            this.nextPageId = TouchRegionTracker.addRegion(arrowX, arrowsY - this.uiSheet.frames[53].height, this.uiSheet.frames[53].width, this.uiSheet.frames[53].height * 3);
        }

    }

    // Счётчик вверху экрана и мигающая рамка
    public final void drawCounter(Graphics graphics, int value) {
        // Counter icon, frame 34, centered horizontally and placed two icon heights from the top,
        // with the value in font2 starting half an icon width to its right.
        int iconX = (480 - this.uiSheet.frames[34].width) / 2;
        // Example: icon height 20 places it at y 40.
        int iconY = this.uiSheet.frames[34].height << 1;

        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 34, false, iconX, iconY);
        SpriteDraw.drawText(graphics, iconX + this.uiSheet.frames[34].width * 3 / 2, iconY, new StringBuffer().append("").append(value).toString(), GameCanvas.font2);

        graphics.setClip(0, 0, 480, 640);

        // The outer rectangle is drawn with whatever color the graphics context currently holds.
        graphics.drawRect(0, 0, 480, 640);

        // The border blinks between two colors with a period of 200 ms of GameCanvas.instance.elapsed.
        if ((GameCanvas.instance.elapsed % 200) > 100) {
            graphics.setColor(13959967);
        } else {
            graphics.setColor(16762368);
        }

        // Two nested rectangles one pixel apart make the blinking border two pixels thick.
        graphics.drawRect(1, 1, 478, 638);
        graphics.drawRect(2, 2, 476, 636);
    }

    // Кнопка в правом нижнем углу
    private void drawCornerButton(Graphics graphics) {
        // Frame 28 in the bottom-right corner with icon 30 offset by cornerDx and cornerDy; the
        // region covers the whole plate and maps to key -7.
        SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 28, false, 480 - this.pageSheet.frames[28].width, 640 - this.pageSheet.frames[28].height);
        SpriteDraw.drawTextGlyph(graphics, this.pageSheet, 30, false, 480 - this.pageSheet.frames[28].width + this.cornerDx, 640 - this.pageSheet.frames[28].height + this.cornerDy);

        // Overwrites cornerButtonId; if drawCornerIcon also runs in the same frame, only the last
        // one drawn can be matched.
        this.cornerButtonId = TouchRegionTracker.addRegion(480 - this.pageSheet.frames[28].width, 640 - this.pageSheet.frames[28].height, this.pageSheet.frames[28].width, this.pageSheet.frames[28].height);
    }

    public final void drawCornerIcon(Graphics graphics) {
        // Icon 51 is drawn a quarter of its size in from the bottom-right corner.
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 51, false, 480 - this.uiSheet.frames[51].width - (this.uiSheet.frames[51].width / 4), 640 - this.uiSheet.frames[51].height - (this.uiSheet.frames[51].height / 4));

        // The region is twice the icon size starting at the icon's corner, so it reaches past the
        // screen's right and bottom edges. Example: width 40 gives x 430 and a region 80 wide.
        this.cornerButtonId = TouchRegionTracker.addRegion(480 - this.uiSheet.frames[51].width - (this.uiSheet.frames[51].width / 4), 640 - this.uiSheet.frames[51].height - (this.uiSheet.frames[51].height / 4), this.uiSheet.frames[51].width << 1, this.uiSheet.frames[51].height << 1);
    }

    // Кнопка назад нижняя
    public final void drawBottomIcon(Graphics graphics) {
        // Back icon, frame 82, at the bottom-left corner; its region covers the icon exactly and
        // is stored as backButtonId, which handleInput maps to key -6.
        SpriteDraw.drawTextGlyph(graphics, this.uiSheet, 82, false, 0, 640 - this.uiSheet.frames[82].height);

        this.backButtonId = TouchRegionTracker.addRegion(0, 640 - this.uiSheet.frames[82].height, this.uiSheet.frames[82].width, this.uiSheet.frames[82].height);
    }
}
