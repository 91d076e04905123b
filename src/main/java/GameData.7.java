/*
 * Holds per-level play state and draws the in-game HUD on a 480x640 MIDP Graphics: pulsing
 * selection brackets, arrows, a scrolling background strip, black top and bottom bands, the weapon
 * icon, two energy bars, timed scrolling messages and an upgrade-point panel. All timing is taken
 * from GameCanvas.instance.elapsed, compared against stored tick fields. Drawing uses
 * MenuScreen.instance for its UI sheet and helpers, and stores the TouchRegionTracker ids it
 * registers back into MenuScreen fields. The counting helpers scan the anchors table, whose keys
 * parse to integer lists with the object type first, and effectData, a flat array of five-int
 * records.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameData {

    public static GameData instance = null;
    private Random random;
    private long bossSpawnDelay = 18000, delayM = 3500;
    /**
     * Starting 5000 below zero makes elapsed minus the tick at least 2500 at start, so neither
     * message shows until its tick is set.
     */
    private int lastCoinTick = -5000, lastCheckpointTick = -5000;
    public static int frameIds[] = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
    private int lastUnlock = 0;
    private long unlockTime = 0;
    /**
     * Button and icon positions are centres in screen pixels; buttonBottom is measured up from the
     * bottom edge, so the button centre is at (195, 590).
     */
    private int buttonX = 195, buttonBottom = 50;
    private int iconOneX = 195, iconOneY = 21;
    private int iconTwoX = 140, iconTwoY = 21;
    /**
     * trailingSkip is how many trailing strip entries are left out of the scroll wrap period.
     */
    private int buttonSize = 45, iconSize = 43, trailingSkip = 4;
    /**
     * energyBarScale turns energy into pixels (20 gives 20*59/100 = 11), bar2Width does the same
     * for energy2 out of 10000, and bandHeight is the height of both black bands.
     */
    private int energyBarScale = 59, bar2Width = 100, bandHeight = 18;
    /**
     * energy2 below 1000 also plays a looping warning animation in drawStatusPanel.
     */
    private int energy = 20, energy2 = 10000;
    public int bonusCount = 0, score = 0;
    private String hintText = "";
    /**
     * Same -5000 start as the tick fields, so no hint scrolls until hintTime is set.
     */
    private int hintTime = -5000;
    private SpriteSheet backgroundSprite = null;
    private int attackType = 0;
    public int mode = -1;
    /**
     * hitIndex of -1 suppresses the counter drawn with spawnScore.
     */
    private int hitIndex = -1, spawnScore = -1;
    private int[] effectData, bullets2;
    private Hashtable anchors = null;
    private int cameraMode = -1;
    public static int levelIndex = 0, maxLevel = 1;
    /**
     * A locator coordinate of -1 is looked up from the "11" animation in drawStatusPanel, and the
     * stored value is reused on later frames; lastKey 53 is the MIDP key code for the 5 key.
     */
    private int l2X, l2Y, l1X, l1Y, l4X, l4Y, lastKey;
    private int[] viewOffset;
    /**
     * Indexed by MenuScreen.findThresholdIndex(levelIndex); a value above 3 shows the first touch
     * icon and above 4 the second.
     */
    public static int[] weights = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};

    private void drawSelectionBox(Graphics g, int aa, int ab, int ac, int ad){
        int t, i1 = 1000, i0 = 9;
        // Maps each 1000-unit cycle onto 0..17; the fold below turns that into a rise to 9 and a
        // fall back, e.g. elapsed 1250 gives 4 and then a margin of 4/2+4 = 6.
        t = (GameCanvas.instance.elapsed % i1) * (i0 * 2) / i1;
        if(t > i0) t = (i0 * 2) - t;
        t = t - i0 + i0;
        // Margin ranges from 4 to 8 pixels; the box grows by it on every side, so width and height
        // grow by twice it.
        t = t / 2 + 4;
        aa -= t;
        ab -= t;
        ac += t * 2;
        ad += t * 2;
        g.setClip(0, 0, 480, 640);
        g.setColor(0, 240, 0);
        Rect limits = new Rect(aa, ab, ac, ad);
        // Eight lines draw only the corner brackets, two 16-pixel arms per corner, leaving the
        // middle of each edge open.
        g.drawLine(limits.x, limits.y, limits.x + 16, limits.y);
        g.drawLine(limits.x + limits.width - 16, limits.y, limits.x + limits.width, limits.y);
        g.drawLine(limits.x + limits.width, limits.y, limits.x + limits.width, limits.y + 16);
        g.drawLine(limits.x + limits.width, limits.y + limits.height - 16, limits.x + limits.width, limits.y + limits.height);
        g.drawLine(limits.x + limits.width, limits.y + limits.height , limits.x + limits.width - 16, limits.y + limits.height);
        g.drawLine(limits.x, limits.y + limits.height , limits.x + 16, limits.y + limits.height);
        g.drawLine(limits.x, limits.y + limits.height - 16, limits.x, limits.y + limits.height);
        g.drawLine(limits.x, limits.y, limits.x, limits.y + 16);
    }

    private static void drawArrow(Graphics g, int x, int y, int x2, int y2) {
	// Angle of the reversed segment vector plus 90 degrees gives a direction perpendicular to the
	// segment.
	int rot =  MathUtil.angle(-(x2 - x), -(y2 - y));
	rot += 90;
	// Each offset is the MathUtil cosine or sine shifted left 2 and divided by 1024, i.e. divided
	// by 256; y is subtracted because screen y grows downward.
	int headX1 = x + (((MathUtil.cos ((rot + 180))) << 2) / (4 << 8));
	int headY1 = y -  (((MathUtil.sin  ((rot + 180))) << 2) / (4 << 8));
	int headX2 = x2 + (((MathUtil.cos ((rot + 180))) << 2) / (4 << 8));
	int headY2 = y2 -  (((MathUtil.sin  ((rot + 180))) << 2) / (4 << 8));
	int headX3 = x2 + (((MathUtil.cos ((rot))) << 2) / (4 << 8));
	int headY3 = y2 -  (((MathUtil.sin  ((rot))) << 2) / (4 << 8));
	int headX4 = x + (((MathUtil.cos ((rot))) << 2) / (4 << 8));
	int headY4 = y -  (((MathUtil.sin  ((rot))) << 2) / (4 << 8));

        //arrow-body
        g.setColor(0, 255, 0);
        // Points 1 and 4 flank the start and points 2 and 3 flank the end, so these two triangles
        // fill a band around the segment.
        g.fillTriangle(headX1, headY1, headX2, headY2, headX3, headY3);
        g.fillTriangle(headX1, headY1, headX3, headY3, headX4, headY4);
        g.setColor(255, 255, 255);
        g.drawLine(x, y, x2, y2);
        // The white line across points 1 and 4 caps the start of the band.
        g.drawLine(headX1, headY1, headX4, headY4);
    }
    
    private void advanceLevel() {
        // Sound stops before the index moves; maxLevel only ever rises, and score is added to
        // bonusCount before save so the saved state holds the new progress.
        SoundPlayer.stop2();
        levelIndex++;
        if(maxLevel < levelIndex)
            maxLevel = levelIndex;
        bonusCount += score;
        save();
        // Reaching one past the last level switches to state 27, then the clamp pulls the index
        // back so levels[levelIndex] stays valid; with 3 levels, index 2 becomes 3, triggers state
        // 27 and is clamped back to 2.
        if(levelIndex == levels.length)
            setState(27);
        levelIndex = MathUtil2.clamp(levelIndex, 0, levels.length - 1);
    }

    /**
     * Draws nothing unless background is true.
     */
    private void drawScrollingStrip(Graphics g, boolean background, int posAY) {
        int i,j;
        if (background) {
            int[] a = {3, 3, 3, 3, 4, 5, 5, 5, 5, 4, 5, 3, 3, 3, 3, 3};
            int[] a2 = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
            int pos = 0;
            int pos1 = 0;
            // The wrap period sums only the first a.length - trailingSkip frame widths (12 of 16),
            // while all 16 are drawn, so the extra frames cover the gap left once the strip has
            // scrolled; the sum must be non-zero or the modulo throws.
            for(i=0;i!=a.length-trailingSkip;i++) pos += backgroundSprite.frames[a[i]].width;
            for(i=0;i!=a2.length-trailingSkip;i++) pos1 += backgroundSprite.frames[a2[i]].width;
            // The strip scrolls one pixel per 5 elapsed units and wraps every period.
            pos = (GameCanvas.instance.elapsed / 5) % pos;
            pos1 = (GameCanvas.instance.elapsed / 5) % pos1;
            int ra = -pos;
            for(i = 0;i != a2.length; i++){
                // Each frame is drawn with its bottom on posAY and shifted by viewOffset[1]; the
                // fill loop below does not use that shift.
                SpriteDraw.drawGlyph(g, backgroundSprite, a[i], false, ra + viewOffset[1], posAY - backgroundSprite.frames[a[i]].height);
                ra += backgroundSprite.frames[a[i]].width;
            }
            ra = -pos1;
            for(i = 0;i != a2.length; i++){
                int d = (posAY - backgroundSprite.frames[3].height);
                // Stacks frame 1 tiles upward from posAY minus frame 3's height, using d /
                // tileHeight + 1 tiles so the column reaches the top of the screen.
                if(d > 0)
                    for(j = 0;j != d / backgroundSprite.frames[1].height + 1;j++)
                        SpriteDraw.drawGlyph(g, backgroundSprite, 1, false, ra, d - (backgroundSprite.frames[1].height * (j + 1)));
                ra += backgroundSprite.frames[a2[i]].width;
            }
        }
    }

    private void drawBottomBar(Graphics g) {
	g.setClip(0, 0, 480, 640);
        g.setColor(0x000000);
        g.fillRect(0, 0, 480, bandHeight);
        g.fillRect(0, 640 - bandHeight, 480, bandHeight);

        // Outside mode 6, frame 2 sits at the bottom left with a touch region twice its size in
        // that corner, its id kept in spareId; mode 6 instead shows frame 3 at the bottom right
        // with no region.
        if(mode != 6) {
            SpriteDraw.drawGlyph(g, MenuScreen.instance.uiSheet, 2, false, MenuScreen.instance.uiSheet.frames[2].width / 2, 640  -(MenuScreen.instance.uiSheet.frames[2].height << 2) / 3);
            MenuScreen.instance.spareId = TouchRegionTracker.addRegion(0, 640 - (MenuScreen.instance.uiSheet.frames[2].height << 1), MenuScreen.instance.uiSheet.frames[2].width << 1, MenuScreen.instance.uiSheet.frames[2].height << 1);
        }
        if(mode == 6)
            SpriteDraw.drawGlyph(g, MenuScreen.instance.uiSheet, 3, false, 480 - (MenuScreen.instance.uiSheet.frames[3].width << 2) / 3, 640 - (MenuScreen.instance.uiSheet.frames[3].height << 2) / 3);
    }

    private void drawStatusPanel(Graphics g) {
        if(hitIndex != -1)
            MenuScreen.instance.drawCounter(g, spawnScore);
        // Frame 83 is the pressed look, shown while lastKey is 53, and 84 is the idle look.
        if(lastKey != 2147483642 && lastKey == 53)
            SpriteDraw.drawGlyph(g, MenuScreen.instance.uiSheet, 83, false, buttonX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        else
            SpriteDraw.drawGlyph(g, MenuScreen.instance.uiSheet, 84, false, buttonX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        MenuScreen.instance.drawBottomIcon(g);

	//touch icons
	if(cameraMode == 0 || cameraMode == 1 || cameraMode == 6 || cameraMode == 3 || cameraMode == 9) {

            int mul = 1;
            // mul stays 1 when the threshold index falls outside weights, so neither touch icon
            // appears.
            int u2 = MenuScreen.instance.findThresholdIndex(levelIndex);
            if(u2 >= 0 && u2 < weights.length)
                mul = weights[u2];
            if(mul > 3){
                SpriteDraw.drawGlyph(g, MenuScreen.instance.uiSheet, 88, false, iconOneX - iconSize / 2, iconOneY - iconSize / 2);
                MenuScreen.instance.spareCount = TouchRegionTracker.addRegion(iconOneX - iconSize / 2, iconOneY - iconSize / 2, iconSize, iconSize);
            }
            if(mul > 4){
                SpriteDraw.drawGlyph(g, MenuScreen.instance.uiSheet, 90, false, iconTwoX - iconSize / 2, iconTwoY - iconSize / 2);
                MenuScreen.instance.spareLimit = TouchRegionTracker.addRegion(iconTwoX - iconSize / 2, iconTwoY - iconSize / 2, iconSize, iconSize);
            }	
	}
	//weapon
	Animation.draw(g, "11", "interface.anm3", false, 0, 0, 0, 0, false, false);
	Animation anim = Animation.find("interface.anm3", "11");
        if(l2X == -1)
            l2X = Animation.locatorX(anim, "L2");
        if(l2Y == -1)
            l2Y = Animation.locatorY(anim, "L2");
        int ml = l2X, mt = l2Y;

  	// Attack types 0 to 4 use clips 12 to 16, type 5 reuses 16, and any other value draws no
  	// weapon clip.
  	if (attackType == 0) {
            Animation.draw(g, "12", "interface.anm3", false, ml + 0, mt + 0, 0, 0, false, false);
	}
	else if (attackType == 1) {
            Animation.draw(g, "13", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}
	else if (attackType == 2) {
            Animation.draw(g, "14", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}
	else if (attackType == 3) {
            Animation.draw(g, "15", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}
	else if (attackType == 4) {
            Animation.draw(g, "16", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}
	if (attackType == 5) {
            Animation.draw(g, "16", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}

	//energy
        if(l1X == -1)
            l1X = Animation.locatorX(anim, "L1");
        if(l1Y == -1)
            l1Y = Animation.locatorY(anim, "L1");
        // The clip width reveals that share of clip "18"; energy 20 gives 11 pixels.
        int l = l1X, t = l1Y, w2 = energy * energyBarScale / 100;
        SpriteDraw.restoreClip(new Rect(l, 0, w2, 640));
	Animation.draw(g, "18", "interface.anm3", false, l, t + 0, 0, 0, false, false);
        SpriteDraw.resetClip();

	//energy2
        if(l4X == -1)
            l4X = Animation.locatorX(anim, "L4");
        if(l4Y == -1)
            l4Y = Animation.locatorY(anim, "L4");
        l = l4X;
        t = l4Y;
        w2 = (energy2 * bar2Width) / 10000;
        // The clip starts bar2Width left of locator L4 and extends w2 to the right, so energy2
        // 5000 shows the left 50 of 100 pixels.
        SpriteDraw.restoreClip(new Rect(l - bar2Width, 0, w2, 640));
        Animation.draw(g, "25", "interface.anm3", false, l, t + 0, 0, 0, false, false);
        SpriteDraw.resetClip();
	if(energy2 < 1000)
            Animation.draw(g, "26", "interface.anm3", false, l, t + 0, GameCanvas.instance.elapsed, 0, true, false);

	if(GameCanvas.instance.elapsed - hintTime < 2500)
            MenuScreen.instance.drawScrollText(g, GameCanvas.instance.elapsed - hintTime, 2500, hintText);
	if(GameCanvas.instance.elapsed - lastCheckpointTick < 2500){
            String text = ResourceLoader.getText(324);
            MenuScreen.instance.drawScrollText(g, GameCanvas.instance.elapsed - lastCheckpointTick, 2500, text);
	}
	if(GameCanvas.instance.elapsed - lastCoinTick < 2500){
            String text = ResourceLoader.getText(325);
            MenuScreen.instance.drawScrollText(g, GameCanvas.instance.elapsed - lastCoinTick, 2500, text);
            Animation anim1;
            // Frame 68 of sheet "24" sets the icon size for the coin panel.
            int ht = (anim1=Animation.find("interface.anm3", "24")).getSheet().frames[68].height;
            int width = anim1.getSheet().frames[68].width;
            int max = countUpgradePoints();
            int l1 = countTypeThreeEntries();
            int set = 1 * (width / 10);
            // Icons are spaced by a tenth of their width, with one extra width of margin; width 40
            // and max 3 give set 4 and wh 120+40+8 = 168, so the panel starts at x 156.
            int wh = max * width + width + (set * (max - 1));
            MenuScreen.instance.drawPanel(g, ht, (640 - ht) / 2, wh, (480 - wh) / 2, true);
            for (int i = 0; i != max; i++) {
                // Icon centres step by width plus set; with the numbers above they land at 176,
                // 220 and 264.
                int ra = (480 - wh) / 2 + (i * width + width / 2) + (i > 0 ? (set * i): 0);
                // The first max - l1 slots show frame 68 and the remaining l1 slots frame 81; the
                // last frame-68 slot blinks every 40 units during the first 833 units after
                // lastCoinTick.
                if (i < max - l1){
                    if(i == max - l1 - 1){
                        if((GameCanvas.instance.elapsed % 80) > 40 || (GameCanvas.instance.elapsed - lastCoinTick) > 833){
                            SpriteDraw.drawGlyph(g, anim1.getSheet(), 68, false, ra, 320 - ht / 2);
                        }
                    } else {
                        SpriteDraw.drawGlyph(g, anim1.getSheet(), 68, false, ra, 320 - ht / 2);
                    }
		}
                else
                    SpriteDraw.drawGlyph(g, anim1.getSheet(), 81, false, ra, 320 - ht / 2);
            }
	}
	// Level info is shown for 1000 units after unlockTime, for lastUnlock.
	if(GameCanvas.instance.elapsed  - unlockTime < 1000)
            MenuScreen.instance.drawLevelInfo(g, (int)(GameCanvas.instance.elapsed - unlockTime), lastUnlock);
    }

    /**
     * Counts anchor keys whose first parsed integer is 42; a key that parses to no integers throws
     * on arr[0], which is caught and logged, so it is skipped, and anchors must be non-null.
     */
    public final int countUpgradePoints() {
        Enumeration e = anchors.keys();
        int[] arr;
        int i = 0;
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            arr = MathUtil2.parseInts(k);
            anchors.get(k);
            try {
                switch (arr[0]) {
                    case 42:
			++i;

                        break;
                    default:
			break;
		}
            } catch (Exception ex) {
                System.out.println("GetTotalUpgradePointsOnLevel: " + k);
            }
	}
        return i;
    }

    /**
     * Returns true at the first key whose first integer equals objectType, and false for an empty
     * table or no match; keys that fail to parse are logged and passed over.
     */
    private boolean hasObjectType(int objectType) {
        Enumeration e = anchors.keys();
        int[] arr;
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            arr = MathUtil2.parseInts(k);
            anchors.get(k);
            try {
                if (arr[0] != objectType) {
                    continue;
                } else {
                    return true;
                }
            } catch (Exception ex) {
                System.out.println("IfGeometryObjectOnLevel: " + k);
            }
            
        }
        return false;
    }

    private boolean hasObjectWithTag(int tagType) {
        Enumeration e = anchors.keys();
        int[] arr;
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            arr = MathUtil2.parseInts(k);
            anchors.get(k);
            try {
                // Type 50 keys need at least nine values before the ninth is compared with
                // tagType, so short keys are skipped without an exception.
                if (arr[0] != 50 || arr.length <= 8 || tagType != arr[8])
                    continue;
                else {
                    return true;
                }
            }
            catch (Exception ex) {
                System.out.println("IfGeometryObjectOnLevel: " + k);
            }
            
        }
        return false;
    }

    public final int countTypeThreeEntries() {
        int a = 0;
        // effectData holds five-int records with the type first; integer division drops any
        // trailing partial record, so a length of 12 checks two records.
        for(int i=0;i!=effectData.length / 5;i++){
            if(effectData[i * 5] == 3)
                a++;
        }
        return a;
    }

    private int countTypeOneOrTwo() {
        int a = 0;
        // Same record scan as countTypeThreeEntries, counting types 1 and 2 together.
        for(int i=0;i!=effectData.length / 5;i++){
            if(effectData[i * 5] == 2 || effectData[i * 5] == 1)
                a++;
        }
        return a;
    }
}
