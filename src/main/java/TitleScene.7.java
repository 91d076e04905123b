/*
 * Draws the in-game HUD and backdrop and answers level queries, all from one shared scene object.
 * The draw helpers take a Graphics for a 240 by 297 area and read
 * MainCanvas.instance.elapsedMillis on each call, so pulses, scrolling, blinking and message
 * timeouts come from the clock rather than stored animation state. The HUD reads the counters
 * health, energy, attackPhase and mode, and the event times lastNoticeTime, lastBossHitTime,
 * lastAlertTime and achievementTime. The count and has-object helpers scan anchorTable keys or
 * bonusItems records, so both must be filled before those helpers or the alert panel run.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TitleScene
{
	public static TitleScene instance = null;
	private Random   random;
	
	private long bonusTime = 18500;
	private long bossDelay = 18000;
	private long cooldownTime = 3500;
	/**
	 * Event times start at -5000 so that at a clock of 0 the gap is already 5000, past the 2500 ms
	 * message window, and no message shows at startup.
	 */
	private int lastAlertTime  = -5000;
	private int lastBossHitTime = -5000;

	public static int[] frameIds = { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };

	private int flashLevel   = 0;
	
	private long achievementTime          = 0;
	private int hiddenCount      = 4;
	/**
	 * Used as a percentage: the health bar width is health * 59 / 100, so the starting health of
	 * 20 gives 11.
	 */
	private int leftBarPercent = 59; //%
	/**
	 * Serves as both the full energy bar width and the distance the bar starts left of the L4
	 * anchor; energy runs 0 to 10000, so the full 10000 gives 100.
	 */
	private int rightBarInset = 100;
	private int borderHeight     = 18;
	
	private int health      = 20;
	private int energy      = 10000;
	public  int phase           = 0;
	public  int score       = 0;
	
	private String messageText2  = "";
	private int lastNoticeTime  = -5000;
	private Atlas atlas = null;

		
	private int attackPhase = 0;
	
	public int mode = -1;
	private int activeEnemyIndex = -1;
	private int cachedDrawY   = -1;
	
	private int[] bonusItems;

	private int  phase2 = 0;
	private Hashtable anchorTable = null;
	
	public static int frameCounter = 0;
	public static int maxLevel         = 1;
	
    private void drawCornerBox(Graphics g, int x, int y, int width, int height) 
    {
        final int BORDER_LENGTH = 8;
        int borderSize = 4;
        // pulsing margin around the box, one cycle per second
        int tmpborderSize = (MainCanvas.instance.elapsedMillis % 1000) * 8 / 1000 ;
        if (tmpborderSize > borderSize) {
            tmpborderSize = 2 * borderSize - tmpborderSize;
        }
        borderSize = (tmpborderSize - 4 + 4) / 2 + 2;
     
        g.setClip(0, 0, 240, 297);
        g.setColor(0, 240, 0);

        // The box grows by the margin on every side, so the brackets pulse outward around the
        // fixed rectangle.
        x -= borderSize;
        y -= borderSize;
        width  += borderSize * 2;
        height += borderSize * 2;
        
        Rect bounds = new Rect(x, y, width, height);
        
        // Eight lines, two per corner, each BORDER_LENGTH long along one edge, draw corner
        // brackets instead of a full outline.
        g.drawLine(bounds.x, bounds.y, bounds.x + BORDER_LENGTH, bounds.y);
        g.drawLine(bounds.x + bounds.width - BORDER_LENGTH, bounds.y, bounds.x + bounds.width, bounds.y);
        g.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.y + BORDER_LENGTH);
        g.drawLine(bounds.x + bounds.width, bounds.y + bounds.height - BORDER_LENGTH, bounds.x + bounds.width, bounds.y + bounds.height);
        g.drawLine(bounds.x + bounds.width, bounds.y + bounds.height, bounds.x + bounds.width - BORDER_LENGTH, bounds.y + bounds.height);
        g.drawLine(bounds.x, bounds.y + bounds.height, bounds.x + BORDER_LENGTH, bounds.y + bounds.height);
        g.drawLine(bounds.x, bounds.y + bounds.height - BORDER_LENGTH, bounds.x, bounds.y + bounds.height);
        g.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + BORDER_LENGTH);
    }

	private static void drawArrow(Graphics g, int x1, int y1, int x2, int y2) 
	{
		final int arrowWidth = 2;
		
        int arrowAngle = MathUtil.a((long) -(x2 - x1), (long) -(y2 - y1)) + 90;
        
        // p1 and p2 are the two segment ends offset by arrowAngle + 180, and p4 and p3 are the
        // same ends offset by arrowAngle; the triangles p1-p2-p3 and p1-p3-p4 share the diagonal
        // p1-p3, so together they fill the quadrilateral.
        final int p1x = x1 + arrowWidth * MathUtil.b(arrowAngle + 180) / 1024;
        final int p1y = y1 - arrowWidth * MathUtil.a(arrowAngle + 180) / 1024;
        final int p2x = x2 + arrowWidth * MathUtil.b(arrowAngle + 180) / 1024;
        final int p2y = y2 - arrowWidth * MathUtil.a(arrowAngle + 180) / 1024;
        final int p3x = x2 + arrowWidth * MathUtil.b(arrowAngle) / 1024;
        final int p3y = y2 - arrowWidth * MathUtil.a(arrowAngle) / 1024;
        final int p4x = x1 + arrowWidth * MathUtil.b(arrowAngle) / 1024;
        final int p4y = y1 - arrowWidth * MathUtil.a(arrowAngle) / 1024;
        
		g.setColor(0x0000FF00);
		
		g.fillTriangle(p1x, p1y, p2x, p2y, p3x, p3y);
		g.fillTriangle(p1x, p1y, p3x, p3y, p4x, p4y);
				
		// A white line is drawn over the green fill along the segment and across its start.
		g.setColor(0xFFFFFFFF);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(p1x, p1y, p4x, p4y);
	}

	
    private void advanceLevel()
    {
    	AssetLoader.a();
        // maxLevel keeps the highest counter ever reached, and phase adds this level's score
        // before saveGame, so the saved data holds the new values.
        frameCounter++;
        if (maxLevel < frameCounter)
            maxLevel = frameCounter;
        phase += score;
        saveGame();
        if (frameCounter == stageData.length) {
        	setState(27);
        }
        frameCounter = MathUtil2.a(frameCounter, 0, stageData.length - 1);
    }

	private void drawScrollingBackground(Graphics g, boolean top, int bottomY)
	{
		if (top) {
			int[] anchorIDs_top = {3, 3, 3, 3, 4, 5, 5, 5, 5, 4, 5, 3, 3, 3, 3, 3};
			int[] anchorIDs_bottom = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,1};
	        int    s              = 0;
	        int    s2     = 0;
	        // Only the first length - hiddenCount widths are summed (12 of 16 while hiddenCount is
	        // 4); that sum is the wrap period, so it must be nonzero or the modulo below throws.
	        for (int i = 0; i != anchorIDs_top.length - hiddenCount; ++i)
	            s += this.atlas.regions[anchorIDs_top[i]].width;
	        for (int i = 0; i != anchorIDs_bottom.length - hiddenCount; ++i)
	            s2 += this.atlas.regions[anchorIDs_bottom[i]].width;
			 // Scrolls 1 pixel per 5 ms, or 200 pixels per second, wrapping at s and s2.
			 int scoll   = MainCanvas.instance.elapsedMillis / 5;
			 int xOffset = scoll % s;
			 int yOffset = scoll % s2;
			int startX = -xOffset;
			
			  for (int i = 0; i != anchorIDs_bottom.length; ++i) {
					// Each top tile sits with its bottom edge on bottomY, shifted by
					// scrollOffset[1].
					TextRenderer.a(g, this.atlas, anchorIDs_top[i], false, startX + scrollOffset[1], bottomY - this.atlas.regions[anchorIDs_top[i]].height);
					startX += this.atlas.regions[anchorIDs_top[i]].width;
				}
			  int startY = -yOffset;
			  for (int i = 0; i != anchorIDs_bottom.length; ++i) {
				  int minY = bottomY - this.atlas.regions[3].height;
					if (minY > 0) {
						// fill the space above the top strip with stacked tiles
						int j = (minY / (this.atlas.regions[1].height )) + 1 ;
						    for (int x = 0; x!= j; ++x) {
						    	TextRenderer.a(g, this.atlas, 1, false, startY, minY - this.atlas.regions[1].height * (x + 1));	
						    }
					    }
								    
					startY += this.atlas.regions[anchorIDs_bottom[i]].width;
					
				}
		}
	}
	
	
	private void drawBottomBars(Graphics g)
	{
		 g.setClip(0, 0, 240, 297);
		    g.setColor(0x00000000);
		    // Black bands borderHeight tall cover both the top and the bottom of the 297-high
		    // area.
		    g.fillRect(0, 0, 240, borderHeight);
		    g.fillRect(0, 297 - borderHeight, 240, borderHeight);
		    // Exactly one corner sprite is drawn: region 2 at bottom left in every mode except 6,
		    // and region 3 at bottom right in mode 6.
		    if(mode != 6)
		    	{
		    	TextRenderer.a(g, MenuScreens.instance.uiSheet, 2, false, MenuScreens.instance.uiSheet.regions[2].width / 2, 297 - MenuScreens.instance.uiSheet.regions[2].height * 4 / 3);
		    	}
		    if(mode == 6)
		    	{
		    	TextRenderer.a(g, MenuScreens.instance.uiSheet, 3, false, 240 - MenuScreens.instance.uiSheet.regions[3].width * 4 / 3, 297 - MenuScreens.instance.uiSheet.regions[3].height * 4 / 3);	
		    	}
	}
	
	private void drawLevelOverlay(Graphics g)
	{
			   if (activeEnemyIndex != -1)
			    {
			        MenuScreens.instance.drawFrameWithValue(g, cachedDrawY );
			    }
			 
			    int  horizontalOffset     = 0;
			    int offsetY              = 0;
			    
			    Animation.a(g,"11", "interface.anm3", false, 0, 297, 0L, 0L, false, false);
			    
			    Animation res;
			    // Positions L1, L2 and L4 are read from animation 11 of interface.anm3, so moving
			    // those anchors moves the pieces drawn here.
			    horizontalOffset     = Animation.a(res = Animation.a("interface.anm3", "11"), "L2");
			    offsetY              = Animation.b(res, "L2");
			    
			    // attackPhase 0 to 4 selects sprites 12 to 16, phase 5 reuses 16, and any other
			    // value draws nothing here.
			    if (attackPhase == 0) {
			    	 Animation.a(g,"12", "interface.anm3", false, horizontalOffset + 0, offsetY + 297, 0L, 0L, false, false);
				}
			    else if (attackPhase == 1) {
			    	Animation.a(g,"13", "interface.anm3", false, horizontalOffset, offsetY+ 297, 0L, 0L, false, false);
				}
			    else  if (attackPhase == 2) {
			    	Animation.a(g,"14", "interface.anm3", false, horizontalOffset , offsetY+ 297, 0L, 0L, false, false);
				}
			    else if (attackPhase == 3) {
			    	Animation.a(g,"15", "interface.anm3", false, horizontalOffset, offsetY+ 297, 0L, 0L, false, false);
				}
			    else if (attackPhase == 4) {
			    	Animation.a(g,"16", "interface.anm3", false, horizontalOffset, offsetY+ 297, 0L, 0L, false, false);
				}
			    if(attackPhase == 5){
			    	Animation.a(g,"16", "interface.anm3", false, horizontalOffset, offsetY + 297, 0L, 0L, false, false);    	
			    }
			    horizontalOffset   = Animation.a(res, "L1");
			    offsetY        = Animation.b(res, "L1");
			    int    health2 = health * leftBarPercent / 100;
			    // Each sprite is drawn between a TextRenderer.a(Rect) call and TextRenderer.b(),
			    // and the Rect width scales with the value the bar shows.
			    TextRenderer.a(new Rect(horizontalOffset, 0, health2, 297));
			    Animation.a(g, "18", "interface.anm3", false, horizontalOffset, offsetY + 297, 0L, 0L, false, false);
			    TextRenderer.b();
			    
			    horizontalOffset     = Animation.a(res, "L4");
			    offsetY              = Animation.b(res, "L4");
			    int energy2     = this.energy * this.rightBarInset / 10000;
			    TextRenderer.a(new Rect(horizontalOffset - this.rightBarInset, 0, energy2, 297));
			    Animation.a(g, "25", "interface.anm3", false, horizontalOffset, offsetY + 297, 0L, 0L, false, false);
			    TextRenderer.b();
			    // Below 1000 of 10000, a time-driven sprite is added over the energy bar.
			    if (energy < 1000) {
			        Animation.a(g, "26", "interface.anm3", false, horizontalOffset, offsetY + 297, MainCanvas.instance.elapsedMillis, 0L, true, false);
			    }
			    
			 
			    // Each message scrolls for 2500 ms after its time was stored; the three checks are
			    // separate, so they can overlap.
			    if (MainCanvas.instance.elapsedMillis - lastNoticeTime < 2500) {
			        MenuScreens.instance.drawScrollingText(g, MainCanvas.instance.elapsedMillis - lastNoticeTime, 2500, messageText2);
			    }
			    if (MainCanvas.instance.elapsedMillis - lastBossHitTime < 2500) {
			        String bossHitMessage = ResourceLoader.c(324);
			        MenuScreens.instance.drawScrollingText(g, MainCanvas.instance.elapsedMillis - lastBossHitTime, 2500, bossHitMessage);
			    }
			    if (MainCanvas.instance.elapsedMillis - lastAlertTime < 2500) {
			        String alertMessage = ResourceLoader.c(325);
			        MenuScreens.instance.drawScrollingText(g, MainCanvas.instance.elapsedMillis - lastAlertTime, 2500, alertMessage);
			        
			        Animation purchase;
			        int    frameHeight = (purchase = Animation.a("interface.anm3", "24")).d().regions[68].height;
			        int    frameWidth  = purchase.d().regions[68].width;
			        int    total        = countUpgradePoints();
			        int    markers     = countMarkers();
			        int    gap         = frameWidth  / 10;
			        // Holds total icons plus one extra width plus the gaps: width 20 and total 4
			        // give gap 2 and 80 + 20 + 6 = 106.
			        int    boxWidth  = frameWidth  * total + frameWidth  + (total - 1) * gap;
			        MenuScreens.instance.drawPanel(g, frameHeight, (297 - frameHeight) / 2, boxWidth, (240 - boxWidth) / 2, true);
			        for (int i = 0; i != total; ++i) {
			        	int offsetPanelX  = (240 - boxWidth) / 2 + i * frameWidth + frameWidth / 2 + ((i > 0) ? gap * i : 0);
			            int offsetPanelY  = 297 / 2 - frameHeight / 2;
			            // The first total - markers icons use region 68 and the rest use 81. With
			            // total 4 and markers 1, icons 0 and 1 are steady, icon 2 blinks, and icon
			            // 3 uses 81.
			            if (i < total - markers) {
			                if (i == total - markers - 1) {
			                    // The last region-68 icon shows for half of each 80 ms cycle
			                    // during the first 833 ms (2500 / 3) after the alert, then stays
			                    // on.
			                    if (MainCanvas.instance.elapsedMillis % 80 > 40 || MainCanvas.instance.elapsedMillis - lastAlertTime > 2500 / 3) {
			                        TextRenderer.a(g, purchase.d(), 68, false, offsetPanelX, offsetPanelY);
			                    }
			                }
			                else {
			                    TextRenderer.a(g, purchase.d(), 68, false, offsetPanelX, offsetPanelY);
			                }
			            }
			            else {
			                TextRenderer.a(g, purchase.d(), 81, false, offsetPanelX, offsetPanelY);
			            }
			        }
			    }
			    if (MainCanvas.instance.elapsedMillis - achievementTime < 1000L) {
			        MenuScreens.instance.drawFadedBackground(g, (int) (MainCanvas.instance.elapsedMillis - achievementTime), flashLevel);
			    }
	}
    public final int countUpgradePoints()
    {
        int toCount = 0;               
        
            // Counts keys whose parsed first value is 42; a key whose parse leaves no element 0
            // throws, which is caught, logged with the key, and skipped.
            for (Enumeration e = anchorTable.keys(); e.hasMoreElements();)
		{
			String key = (String)(e.nextElement());
			int[] vals = MathUtil2.a(key);
			anchorTable.get(key);
			try
			{
				switch (vals[0])
				{
					    case 42:
				            toCount++;
				            break;				    
				  }
				
			}
			catch (Exception ex)
			{
				System.out.println("GetTotalUpgradePointsOnLevel: "+ key);
			}
		}
        return toCount;
    }
    private boolean hasObjectOfType(int objectType)
    {
		for (Enumeration e = anchorTable.keys(); e.hasMoreElements();)
		{
			String key = (String)(e.nextElement());
			int[] vals = MathUtil2.a(key);
			anchorTable.get(key);
			try
			{
				// Returns on the first match, so the order in which the table gives its keys does
				// not change the result.
				if (vals[0] == objectType)
				    return true;
				
			}
			catch (Exception ex)
			{
				System.out.println("IfGeometryObjectOnLevel: "+ key);
			}
		}
        return false;
    }
    private boolean hasObjectWithParam(int objectType)
    {
		for (Enumeration e = anchorTable.keys(); e.hasMoreElements();)
		{
			String key = (String)(e.nextElement());
			int[] vals = MathUtil2.a(key);
			anchorTable.get(key);
			try
			{
				// Only entries whose first value is 50 and that have at least nine values are
				// compared, and the argument is matched against element 8.
				if (vals[0] == 50)
				{
				    if (vals.length > 8)
				    {
				        if (objectType == vals[8])
				        {
				            return true;
				        }
				    }
				}
			}
			catch (Exception ex)
			{
				System.out.println("IfGeometryObjectOnLevel: "+ key);
			}
		}
        return false;
    }
    public final int countMarkers()
    {
    	int toCount = 0;

        // bonusItems is read as records of five ints with the type first; a trailing partial
        // record is ignored because the division rounds down.
        for (int i = 0; i != bonusItems.length / 5; ++i) {
            if (bonusItems[i * 5] == 3) {
                ++toCount;
            }
        }

        return toCount;
        
    }
    private int countBlocks()
    {
    	int toCount = 0;

        for (int i = 0; i != bonusItems.length / 5; ++i) {
            // Types 1 and 2 are counted together, and type 3 is counted separately by
            // countMarkers.
            if (bonusItems[i * 5] == 2 || bonusItems[i * 5] == 1) {
                ++toCount;
            }
        }

        return toCount;
    }

    /**
     * Only element 1 is read, as an extra x shift for the top strip of the scrolling background.
     */
    private int[] scrollOffset = {0, 0};
}
