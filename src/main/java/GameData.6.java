/*
 * Draws one frame of the game by testing the current mode against fixed values. More than one
 * block can run in a frame, so a gameplay view can be followed by a results, title or prompt
 * overlay. The fields hold world positions, per-entity state codes and start times, all set
 * outside paint; paint reads the times against GameCanvas.instance.elapsed to drive the
 * animations. Each scene block asks updatePattern for a shake offset, adds it to its scroll pair
 * and restores the pair before it ends. Paint also writes state: it rebuilds the touch zones,
 * records some world positions, frees finished effect slots, can call finishLevel and setState,
 * and stores per-section timings.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the play state and one paint method that turns it into a frame on a 480x640 screen. The
 * public static instance starts as null, and paint reads MenuScreen.instance and
 * GameCanvas.instance, so all three must be set before the first frame.
 */
public final class GameData
{
   public static GameData instance = null;
   private Random random;
   private long firstDelay = 4000L;
   private long secondDelay = 3500L;
   /**
    * Milliseconds for a state-0 gunner or enemy bar to reach full width. It is used as a divisor,
    * so it must not be zero.
    */
   private int timerDuration = 2600;
   public int points = 0;
   /**
    * This array, descriptionTextIds and unlocked all have 22 entries.
    */
   public static int[] titleTextIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98,
      99, 100};
   public static int[] descriptionTextIds = {101, 102, 104, 105, 106, 107, 108, 110, 111, 112, 114, 115, 116, 117, 118,
      119, 121, 122, 123, 124, 125, 126};
   public static boolean[] unlocked = new boolean[22];
   /**
    * Together with heroTopOffset this builds the hero's world box. With heroX 100 and heroY 194 it
    * is Rect(93, 160, 14, 34): 14 wide, rising 34 pixels above the foot point.
    */
   private int heroHalfWidth = 7;
   /**
    * This is negative because the box extends above heroY. Its negation is used as the box height.
    */
   private int heroTopOffset = -34;
   /**
    * The black fill below the train starts this many pixels under wagon 1's screen y.
    */
   private int trainFloorOffset = 30;
   /**
    * The radiator is drawn at screen y 640 - 160 = 480, so the value is measured up from the
    * bottom edge.
    */
   private int radiatorOffsetY = 160;
   private int radiatorX = 53;
   /**
    * Sets the spray nozzles at radiatorX ± 25, which is x 28 and 78 with the defaults.
    */
   private int nozzleSpread = 25;
   /**
    * Nozzle y is 640 - 160 - 32 = 448.
    */
   private int nozzleHeight = 32;
   /**
    * Full width in pixels of the timer bar drawn over a state-0 gunner or enemy.
    */
   private int timerBarWidth = 30;
   /**
    * Width and height of the hit box drawn at a state-5 gunner or enemy.
    */
   private int targetWidth = 30;
   private int targetHeight = 30;
   /**
    * Half sizes of the core hit box, so the box is 66x66 around coreX and coreY.
    */
   private int coreHalfWidth = 33;
   private int coreHalfHeight = 33;
   /**
    * Pixels above an object at which the interface marker is drawn.
    */
   private int markerOffset = 45;
   /**
    * An item's box spans 2*10 = 20 pixels wide and 45 pixels up from the item's foot point.
    */
   private int objectHalfWidth = 10;
   private int objectHeight = 45;
   /**
    * The boss bar is bossHealth * 480 / 1000 wide. A health of 500 gives 240 pixels.
    */
   private int bossBarWidth = 480;
   /**
    * The train scene only reacts to 61, 62 and 63, so the starting 10 draws no radiator.
    */
   private int radiatorState = 10;
   /**
    * World position of the hero's feet, used to build the hero box for bomb and item checks.
    */
   private int heroX = 100;
   private int heroY = 194;
   public int stage = 0;
   /**
    * Which prompt row has the cursor: 0 for the first row, 1 for the second.
    */
   private int selectedOption = 0;
   /**
    * Read with mode: when this is 20 and mode is 14, the arena scene keeps drawing under the
    * mode-14 hint.
    */
   private int previousMode = -1;
   /**
    * Chooses which paint blocks run. At -1 none of them match.
    */
   public int mode = -1;
   /**
    * Time at which the current mode began. Transition blocks subtract it from elapsed.
    */
   private int stateStartTime;
   /**
    * Animation file and name for the cutscene drawn in modes 5 and 28.
    */
   private String cutsceneFile = "";
   private String cutsceneAnim = "";
   /**
    * Passed as the time argument of the cutscene draw, unchanged from frame to frame.
    */
   private int cutsceneStart = 0;
   /**
    * Value and text handed to the mode-6 message panel.
    */
   private int messageValue = 0;
   private String messageText = "";
   /**
    * World centre of the mode-15 zone. Items within its 96x96 square are highlighted.
    */
   private int zoneX = 0;
   private int zoneY = 0;
   /**
    * State 6 plays the zone's closing animation, timed from zoneStateTime. Any other state loops
    * the idle one.
    */
   private int zoneState = 0;
   private int zoneStateTime = 0;
   /**
    * Drawn at the top-left corner before the map when not null.
    */
   private Image background = null;
   /**
    * Flat records of 16 ints each: [0] type (0 means an empty slot), [1] variant, [2] extra time
    * argument, [3] world x, [4] world y.
    */
   private int[] objects = null;
   private int hintId = -1;
   /**
    * Hero and enemy shot arrays, both passed as they are to drawBullets.
    */
   private int[] heroShots;
   private int[] enemyShots;
   /**
    * Flat records of 7 ints with the same first five slots as objects.
    */
   private int[] items;
   /**
    * Flat records of 5 ints: type, variant, start time, world x, world y. Paint sets a type to 0
    * once a one-shot effect has played out.
    */
   private int[] effectData;
   /**
    * Scaled to a 96-pixel bar as bombProgress * 96 / 100000, so 50000 gives 48 pixels.
    */
   private int bombProgress = 0;
   /**
    * Only states 2 and 4 draw the two objective animations, timed from bombStateTime.
    */
   private int bombState = 2;
   private int bombStateTime = 0;
   /**
    * Scroll pair of the train scene. It is shaken only for the length of one frame.
    */
   private int trainScrollX = 0;
   private int trainScrollY = 0;
   /**
    * World point of the crosshair and the target of both sprays.
    */
   private int aimX = 0;
   private int aimY = 0;
   /**
    * The radiator overlay blinks for 600 ms after this time.
    */
   private long radiatorHitTime = 0L;
   /**
    * Window arrays: type 0 or 1, state 0 to 2, and x,y pairs relative to wagon 1.
    */
   private int[] windowTypes;
   private int[] windowStates;
   private int[] windowPositions;
   /**
    * Phases 0, 2, 4 and 5 show the crosshair. Phase 5 adds the core hit box, and phase 7 draws
    * blasts a second time.
    */
   private int trainPhase = 0;
   /**
    * Lamp x,y pairs relative to wagon 2, with a visible flag (only 1 draws) and a type from 0 to
    * 2.
    */
   private int[] lampPositions;
   private int[] lampVisible;
   private int[] lampTypes;
   /**
    * Only the length is read here: it sets how many enemies are drawn from the parallel enemy
    * arrays.
    */
   private String[] enemyMarkers = {new String("D"), new String("D_2"), new String("D_3")};
   /**
    * Per-enemy state code from 0 to 5 and the time that state began.
    */
   private int[] enemyStates;
   private int[] enemyTimes;
   /**
    * Written by paint each frame with each enemy's base position in world coordinates. Paint never
    * reads it back.
    */
   private int[] enemyBaseX;
   private int[] enemyBaseY;
   /**
    * Its length sets the gunner count, 2, for the gunner arrays.
    */
   private String[] gunnerMarkers = {new String("D"), new String("D_3")};
   /**
    * Body and base offsets as x,y pairs, stored at indices 2i and 2i+1.
    */
   private int[] enemyPositions;
   private int[] enemyBasePositions;
   private int[] gunnerPositions;
   private int[] gunnerBasePositions;
   private int[] gunnerStates;
   private int[] gunnerTimes;
   private int[] gunnerBaseX;
   private int[] gunnerBaseY;
   /**
    * Core health is drawn in bands of 20 from 100 down to 0. coreState 1 switches to the second
    * set of animations.
    */
   private int coreHealth;
   /**
    * coreState 1 also draws an extra looping layer under the core.
    */
   private int coreState;
   private int coreStateTime;
   private int coreX = 0;
   private int coreY = 0;
   private int bossScrollX = 0;
   private int bossScrollY = 0;
   /**
    * Start time of the current bossState, used so that animations begin from their first frame
    * when the state changes.
    */
   private int bossStateTime = 0;
   /**
    * Boss states 0 to 7 each pick a set of layers. State 7 also spawns debris.
    */
   private int bossState = 0;
   /**
    * Assumed to range from 0 to 1000 because the bar scales by /1000.
    */
   private int bossHealth = 1000;
   /**
    * Limits debris spawning to one every 100 ms.
    */
   private int lastDebrisTime = 0;
   private int bossX = 0;
   private int bossY = 0;
   /**
    * When false, the arm is drawn with its destroyed layer and no animation time.
    */
   private boolean leftArmIntact = true;
   private boolean rightArmIntact = true;
   /**
    * Maps marker names to int arrays whose slots [1] and [2] hold world x and y. Missing keys that
    * paint reads would throw.
    */
   private Hashtable markers = null;
   /**
    * Level type 1 has the bomb display, 3 draws the timer, 6 and 9 fill the screen first, and 0, 1
    * and 6 get the taller prompt layout.
    */
   private int levelType = -1;
   /**
    * Index into hintIds for the hint shown in modes 29 to 31. It must be a valid index.
    */
   private int hintIndex;
   private int[] hintIds;
   /**
    * Filled at the end of paint with millisecond timings keyed by section name.
    */
   private Hashtable timings;
   /**
    * HP anchor of the boss HUD. A value of -1 makes paint read the anchor once and cache it.
    */
   private int hpBarX;
   private int hpBarY;
   /**
    * Set to true after a cutscene frame has been drawn.
    */
   private boolean cutsceneShown;
   /**
    * 14 entries with values from 1 to 5.
    */
   public static int[] stageChapters = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};

   /**
    * Builds the frame in a fixed order: it resets input zones, draws the scene the mode selects,
    * then the overlays, and last records timings. The blocks are not exclusive, so later ones draw
    * on top of earlier ones.
    */
   public final void paint(Graphics g)
   {
      this.timings.clear();

      long paintStart = System.currentTimeMillis();
      long mapTime = 0L;
      long heroTime = 0L;
      long interfaceTime = 0L;
      long enemyTime = 0L;
      long objectsTime = 0L;

      // Zones are rebuilt each frame. The -100 values keep a zone from a past frame from matching
      // this one's touches.
      TouchZones.clear();
      MenuScreen.instance.upZone = -100;
      MenuScreen.instance.downZone = -100;
      MenuScreen.instance.yesZone = -100;
      MenuScreen.instance.noZone = -100;
      MenuScreen.instance.leftZone = -100;
      MenuScreen.instance.rightZone = -100;
      MenuScreen.instance.fireZone = -100;
      MenuScreen.instance.softLeftZone = -100;
      MenuScreen.instance.softRightZone = -100;

      g.setClip(0, 0, 480, 640);

      // Boss arena scene. The body and the layers in front of it depend on bossState and on which
      // arms are still intact.
      if (this.mode == 11 || this.mode == 12 || this.mode == 13)
      {
         // the shake offset only applies while this frame is drawn
         int[] shake = {0, 0};
         // updatePattern writes the x,y shake into the array. The offset is applied only until the
         // scroll is restored at the end of the block.
         this.updatePattern(shake);

         int savedX = this.bossScrollX;
         int savedY = this.bossScrollY;
         this.bossScrollX += shake[0];
         this.bossScrollY += shake[1];

         this.drawArena(g);

         // Screen position of the boss from its world position, after the shake was added to the
         // scroll.
         int x = this.isoToScreenX(this.bossX, this.bossY);
         int y = this.isoToScreenY(this.bossX, this.bossY);

         String body = "10";
         String file = "boss_3.anm3";

         // In state 0 the arm layers get time 0 and so hold still, while the body and layer 16
         // play from elapsed.
         if (this.bossState == 0)
         {
            if (this.leftArmIntact)
            {
               Animation.drawAnimation(g, "11", file, false, x, y, 0L, 0L, true, false);
            }
            else
            {
               Animation.drawAnimation(g, "23", file, false, x, y, 0L, 0L, true, false);
            }

            Animation.drawAnimation(g, body, file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);
            Animation.drawAnimation(g, "16", file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);

            if (this.rightArmIntact)
            {
               Animation.drawAnimation(g, "12", file, false, x, y, 0L, 0L, true, false);
            }
            else
            {
               Animation.drawAnimation(g, "24", file, false, x, y, 0L, 0L, true, false);
            }
         }

         // In state 1 the arms and layer 16 are timed from bossStateTime, so they start from their
         // first frame when the state begins. A lost arm stays static.
         if (this.bossState == 1)
         {
            if (this.leftArmIntact)
            {
               Animation.drawAnimation(g, "11", file, false, x, y,
                  GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);
            }
            else
            {
               Animation.drawAnimation(g, "23", file, false, x, y, 0L, 0L, true, false);
            }

            Animation.drawAnimation(g, body, file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);
            Animation.drawAnimation(g, "16", file, false, x, y,
               GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);

            if (this.rightArmIntact)
            {
               Animation.drawAnimation(g, "12", file, false, x, y,
                  GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);
            }
            else
            {
               Animation.drawAnimation(g, "24", file, false, x, y, 0L, 0L, true, false);
            }
         }

         // State 2 draws the lost-arm layers for both sides whatever the arm flags say, with layer
         // 18 timed from the state start.
         if (this.bossState == 2)
         {
            Animation.drawAnimation(g, "23", file, false, x, y, 0L, 0L, true, false);
            Animation.drawAnimation(g, body, file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);
            Animation.drawAnimation(g, "18", file, false, x, y,
               GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);
            Animation.drawAnimation(g, "24", file, false, x, y, 0L, 0L, true, false);
         }

         // States 3 to 6 share one look, with layer 26 timed from the state start.
         if (this.bossState == 3 || this.bossState == 4 || this.bossState == 5 || this.bossState == 6)
         {
            Animation.drawAnimation(g, "23", file, false, x, y, 0L, 0L, true, false);
            Animation.drawAnimation(g, body, file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);
            Animation.drawAnimation(g, "26", file, false, x, y,
               GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);
            Animation.drawAnimation(g, "24", file, false, x, y, 0L, 0L, true, false);
         }

         if (this.bossState == 7)
         {
            Animation.drawAnimation(g, "17", file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);

            // Spawns at most one debris animation every 100 ms, placed randomly within 34 world
            // units of the boss on each axis.
            if (GameCanvas.instance.elapsed - this.lastDebrisTime > 100)
            {
               this.lastDebrisTime = GameCanvas.instance.elapsed;
               this.addAnimation(9,
                  this.randomInRange(this.bossX - 34, this.bossX + 34),
                  this.randomInRange(this.bossY - 34, this.bossY + 34));
            }
         }

         // Projectiles, debris and flashes are drawn after the boss, so they appear over it.
         this.drawProjectiles(g);
         this.drawBossDebris(g);
         this.drawBossFlashes(g);

         // The HUD is anchored at x 480, the right edge, so the HP anchor values are added to 480.
         Animation.drawAnimation(g, "15", "interface_2.anm3", false, 480, 0, GameCanvas.instance.elapsed, 0L, true,
            false);

         Animation hud = Animation.loadAnimation("interface_2.anm3", "15");

         // Caches the anchor so the lookup on the loaded animation runs only while the cached
         // value is -1.
         if (this.hpBarX == -1)
         {
            this.hpBarX = Animation.getAnchorX(hud, "HP");
         }

         if (this.hpBarY == -1)
         {
            this.hpBarY = Animation.getAnchorY(hud, "HP");
         }

         int barX = this.hpBarX;
         int barY = this.hpBarY;
         int barWidth = this.bossHealth * this.bossBarWidth / 1000;

         // The clip is only barWidth wide, so the bar sprite is cut to the health fraction. At 250
         // health only the first 120 pixels show.
         SpritePanel.restoreClip(new Rect(barX + 480, 0, barWidth, 640));
         Animation.drawAnimation(g, "16", "interface_2.anm3", false, barX + 480, barY, 0L, 0L, false, false);
         SpritePanel.resetClip();

         // Restores the unshaken scroll so the shake does not build up from frame to frame.
         this.bossScrollX = savedX;
         this.bossScrollY = savedY;
      }

      // Arena with enemies for modes 20 to 22. It is also drawn under the mode-14 hint when that
      // hint came from mode 20.
      if (this.mode == 20 || this.mode == 21 || this.mode == 22 || this.previousMode == 20 && this.mode == 14)
      {
         int[] shake = {0, 0};
         this.updatePattern(shake);

         int savedX = this.bossScrollX;
         int savedY = this.bossScrollY;
         this.bossScrollX += shake[0];
         this.bossScrollY += shake[1];

         g.setColor(0, 0, 0);
         g.fillRect(0, 0, 480, 640);
         g.setClip(0, 0, 480, 640);

         this.drawArena(g);
         this.drawProjectiles(g);
         this.drawEnemies(g);
         this.drawBossFlashes(g);

         this.bossScrollX = savedX;
         this.bossScrollY = savedY;
      }

      // Train scene. Wagon 3 is drawn first with its gunners and core, then wagon 2 with its lamps
      // and enemies, then wagon 1 with its windows, so nearer wagons cover the farther ones.
      if (this.mode == 18 || this.mode == 19 || this.mode == 26)
      {
         int[] shake = {0, 0};
         this.updatePattern(shake);

         int savedX = this.trainScrollX;
         int savedY = this.trainScrollY;
         this.trainScrollX += shake[0];
         this.trainScrollY += shake[1];

         // Each wagon's world origin comes from a marker. Every part on a wagon is placed by
         // adding its offset to that origin.
         int[] train1 = (int[]) this.markers.get("TRAIN1");
         int train1X = train1[1];
         int train1Y = train1[2];

         int[] train2 = (int[]) this.markers.get("TRAIN2");
         int train2X = train2[1];
         int train2Y = train2[2];

         int[] train3 = (int[]) this.markers.get("TRAIN3");
         int train3X = train3[1];
         int train3Y = train3[2];

         int screen1X = this.isoToScreenX(train1X, train1Y);
         int screen1Y = this.isoToScreenY(train1X, train1Y);
         int screen2X = this.isoToScreenX(train2X, train2Y);
         int screen2Y = this.isoToScreenY(train2X, train2Y);
         int screen3X = this.isoToScreenX(train3X, train3Y);
         int screen3Y = this.isoToScreenY(train3X, train3Y);

         // Paints black below wagon 1's floor line, then draws the timer along that line.
         g.setColor(0);
         g.fillRect(0, screen1Y + this.trainFloorOffset, 480, 640 - screen1Y - this.trainFloorOffset);
         this.drawTimer(g, true, screen1Y + this.trainFloorOffset);

         Animation.drawAnimation(g, "11", "train.anm3", false, screen3X, screen3Y, GameCanvas.instance.elapsed, 0L,
            true, false);

         // Loaded so the core's D_2 marker can be read from wagon 3's animation.
         Animation wagon = Animation.loadAnimation("train.anm3", "11");

         for (int i = 0; i != this.gunnerMarkers.length; ++i)
         {
            int bodyX = this.gunnerPositions[i << 1];
            int bodyY = this.gunnerPositions[(i << 1) + 1];
            int baseX = this.gunnerBasePositions[i << 1];
            int baseY = this.gunnerBasePositions[(i << 1) + 1];
            int state = this.gunnerStates[i];
            int startTime = this.gunnerTimes[i];

            // State to animation: the base uses 20 in state 2 and 40 in state 3, otherwise 14. The
            // body uses 15, 19, 18, 15, 17, 16 for states 0 to 5, and 14 for anything else.
            String baseAnim = "14";

            if (state == 2)
            {
               baseAnim = "20";
            }

            if (state == 3)
            {
               baseAnim = "40";
            }

            String bodyAnim = "14";

            if (state == 0)
            {
               bodyAnim = "15";
            }

            if (state == 1)
            {
               bodyAnim = "19";
            }

            if (state == 2)
            {
               bodyAnim = "18";
            }

            if (state == 3)
            {
               bodyAnim = "15";
            }

            if (state == 4)
            {
               bodyAnim = "17";
            }

            if (state == 5)
            {
               bodyAnim = "16";
            }

            // Records the base position in world coordinates, wagon origin plus offset, for code
            // outside paint.
            this.gunnerBaseX[i] = baseX + train3X;
            this.gunnerBaseY[i] = baseY + train3Y;

            int time = GameCanvas.instance.elapsed - startTime;

            int x = this.isoToScreenX(bodyX + train3X, train3Y + bodyY);
            int y = this.isoToScreenY(bodyX + train3X, train3Y + bodyY);

            // Only state 2 loops. The other states play once from startTime.
            boolean loop = false;

            if (state == 2)
            {
               loop = true;
            }

            Animation.drawAnimation(g, baseAnim, "train.anm3", false,
               this.isoToScreenX(baseX + train3X, train3Y + baseY),
               this.isoToScreenY(baseX + train3X, train3Y + baseY),
               time, 0L, loop, false);
            Animation.drawAnimation(g, bodyAnim, "train.anm3", false, x, y, time, 0L, loop, false);

            if (state == 5)
            {
               this.drawHitBox(g, x, y, this.targetWidth, this.targetHeight);
            }

            if (state == 0)
            {
               // fuse bar shrinks as the timer runs
               int barWidth = time * this.timerBarWidth / this.timerDuration;

               // The clip shows the bar sprite up to time * 30 / 2600 pixels. At 1300 ms that is
               // 15 pixels, and the full 30 is reached at 2600 ms.
               SpritePanel.restoreClip(new Rect(x, 0, barWidth, 640));
               Animation.drawAnimation(g, "13", "train.anm3", false, x, y, 0L, 0L, false, false);
               SpritePanel.resetClip();
            }
         }

         int markerX = Animation.getMarkerPosition(wagon, true, 0, "D_2", true);
         int markerY = Animation.getMarkerPosition(wagon, false, 0, "D_2", true);

         // Health bands choose the core sprite. Health 55 gives 32 in core state 0 and 37 in state
         // 1. Health above 100 or below 0 keeps 30.
         String coreAnim = "30";

         if (this.coreHealth <= 100 && this.coreHealth >= 80)
         {
            coreAnim = this.coreState == 0 ? "30" : "35";
         }

         if (this.coreHealth < 80 && this.coreHealth >= 60)
         {
            coreAnim = this.coreState == 0 ? "31" : "36";
         }

         if (this.coreHealth < 60 && this.coreHealth >= 40)
         {
            coreAnim = this.coreState == 0 ? "32" : "37";
         }

         if (this.coreHealth < 40 && this.coreHealth >= 20)
         {
            coreAnim = this.coreState == 0 ? "33" : "38";
         }

         if (this.coreHealth < 20 && this.coreHealth >= 0)
         {
            coreAnim = this.coreState == 0 ? "34" : "39";
         }

         int coreTime = GameCanvas.instance.elapsed - this.coreStateTime;

         // In core state 1 a looping layer 42 is drawn at the marker before the core, so it sits
         // behind it.
         if (this.coreState == 1)
         {
            Animation.drawAnimation(g, "42", "train.anm3", false,
               this.isoToScreenX(markerX + train3X, train3Y + markerY),
               this.isoToScreenY(markerX + train3X, train3Y + markerY),
               coreTime, 0L, true, false);
         }

         // Stores the core's world position each frame so other code can read it.
         this.coreX = markerX + train3X;
         this.coreY = markerY + train3Y;

         Animation.drawAnimation(g, coreAnim, "train.anm3", false,
            this.isoToScreenX(this.coreX, this.coreY),
            this.isoToScreenY(this.coreX, this.coreY),
            coreTime, 0L, true, false);

         // The hit box starts at the screen point of the core's top-left world corner and spans
         // 66x66 pixels.
         if (this.trainPhase == 5)
         {
            this.drawHitBox(g,
               this.isoToScreenX(this.coreX - this.coreHalfWidth, this.coreY - this.coreHalfHeight),
               this.isoToScreenY(this.coreX - this.coreHalfWidth, this.coreY - this.coreHalfHeight),
               this.coreHalfWidth << 1,
               this.coreHalfHeight << 1);
         }

         Animation.drawAnimation(g, "10", "train.anm3", false, screen2X, screen2Y, GameCanvas.instance.elapsed, 0L,
            true, false);
         Animation.loadAnimation("train.anm3", "10");

         // Lamp type 0 uses 21, 1 uses 22 and 2 uses 23. Adding i * 200 to the time offsets each
         // lamp's animation by 200 ms from the one before.
         for (int i = 0; i != this.lampVisible.length; ++i)
         {
            int lampX = this.lampPositions[i << 1];
            int lampY = this.lampPositions[(i << 1) + 1];
            int visible = this.lampVisible[i];

            String anim = "21";

            if (this.lampTypes[i] == 1)
            {
               anim = "22";
            }

            if (this.lampTypes[i] == 2)
            {
               anim = "23";
            }

            if (visible == 1)
            {
               Animation.drawAnimation(g, anim, "train.anm3", false,
                  this.isoToScreenX(lampX + train2X, train2Y + lampY),
                  this.isoToScreenY(lampX + train2X, train2Y + lampY),
                  GameCanvas.instance.elapsed + i * 200, 0L, true, false);
            }
         }

         // Same state mapping and bar as the gunners, placed relative to wagon 2.
         for (int i = 0; i != this.enemyMarkers.length; ++i)
         {
            int bodyX = this.enemyPositions[i << 1];
            int bodyY = this.enemyPositions[(i << 1) + 1];
            int baseX = this.enemyBasePositions[i << 1];
            int baseY = this.enemyBasePositions[(i << 1) + 1];
            int state = this.enemyStates[i];
            int startTime = this.enemyTimes[i];

            String baseAnim = "14";

            if (state == 2)
            {
               baseAnim = "20";
            }

            if (state == 3)
            {
               baseAnim = "40";
            }

            String bodyAnim = "14";

            if (state == 0)
            {
               bodyAnim = "15";
            }

            if (state == 1)
            {
               bodyAnim = "19";
            }

            if (state == 2)
            {
               bodyAnim = "18";
            }

            if (state == 3)
            {
               bodyAnim = "15";
            }

            if (state == 4)
            {
               bodyAnim = "17";
            }

            if (state == 5)
            {
               bodyAnim = "16";
            }

            this.enemyBaseX[i] = baseX + train2X;
            this.enemyBaseY[i] = baseY + train2Y;

            int time = GameCanvas.instance.elapsed - startTime;

            int x = this.isoToScreenX(bodyX + train2X, train2Y + bodyY);
            int y = this.isoToScreenY(bodyX + train2X, train2Y + bodyY);

            boolean loop = false;

            if (state == 2)
            {
               loop = true;
            }

            Animation.drawAnimation(g, baseAnim, "train.anm3", false,
               this.isoToScreenX(baseX + train2X, train2Y + baseY),
               this.isoToScreenY(baseX + train2X, train2Y + baseY),
               time, 0L, loop, false);
            Animation.drawAnimation(g, bodyAnim, "train.anm3", false, x, y, time, 0L, loop, false);

            if (state == 5)
            {
               this.drawHitBox(g, x, y, this.targetWidth, this.targetHeight);
            }

            if (state == 0)
            {
               int barWidth = time * this.timerBarWidth / this.timerDuration;

               SpritePanel.restoreClip(new Rect(x, 0, barWidth, 640));
               Animation.drawAnimation(g, "13", "train.anm3", false, x, y, 0L, 0L, false, false);
               SpritePanel.resetClip();
            }
         }

         Animation.drawAnimation(g, "12", "train.anm3", false, screen1X, screen1Y, GameCanvas.instance.elapsed, 0L,
            true, false);
         Animation.loadAnimation("train.anm3", "12");

         // Type 0 windows use 24 to 26 and type 1 use 27 to 29 for states 0 to 2. Any other type
         // or state draws 24.
         for (int i = 0; i != this.windowStates.length; ++i)
         {
            int windowX = this.windowPositions[i << 1];
            int windowY = this.windowPositions[(i << 1) + 1];
            int type = this.windowTypes[i];
            int state = this.windowStates[i];

            String anim = "24";

            if (type == 0)
            {
               if (state == 0)
               {
                  anim = "24";
               }

               if (state == 1)
               {
                  anim = "25";
               }

               if (state == 2)
               {
                  anim = "26";
               }
            }

            if (type == 1)
            {
               if (state == 0)
               {
                  anim = "27";
               }

               if (state == 1)
               {
                  anim = "28";
               }

               if (state == 2)
               {
                  anim = "29";
               }
            }

            Animation.drawAnimation(g, anim, "train.anm3", false,
               this.isoToScreenX(windowX + train1X, train1Y + windowY),
               this.isoToScreenY(windowX + train1X, train1Y + windowY),
               GameCanvas.instance.elapsed + i * 200, 0L, true, false);
         }

         this.drawBlasts(g);
         this.drawBullets(g, this.heroShots);

         // The crosshair is drawn at the aim point only in phases 0, 2, 4 and 5.
         if (this.trainPhase == 0 || this.trainPhase == 2 || this.trainPhase == 4 || this.trainPhase == 5)
         {
            Animation.drawAnimation(g, "14", "hero_radiator.anm3", false,
               this.isoToScreenX(this.aimX, this.aimY),
               this.isoToScreenY(this.aimX, this.aimY),
               GameCanvas.instance.elapsed, 0L, true, false);

            // While the radiator is in state 62, two sprays run from the nozzles at (28,448) and
            // (78,448) to the crosshair's screen point.
            if (this.radiatorState == 62)
            {
               int leftX = this.radiatorX - this.nozzleSpread;
               int rightX = this.radiatorX + this.nozzleSpread;
               int nozzleY = 640 - this.radiatorOffsetY - this.nozzleHeight;
               int targetX = this.isoToScreenX(this.aimX, this.aimY);
               int targetY = this.isoToScreenY(this.aimX, this.aimY);

               // elapsed % 100 > 70 holds for 29 ms of every 100, so the spray flickers.
               if (GameCanvas.instance.elapsed % 100 > 70)
               {
                  this.drawSpray(g, leftX, nozzleY, targetX, targetY);
                  this.drawSpray(g, rightX, nozzleY, targetX, targetY);
               }
            }
         }

         // States 61 and 63 draw radiator body 10 and state 62 draws 11, all at x radiatorX and y
         // 480.
         if (this.radiatorState == 61)
         {
            Animation.drawAnimation(g, "10", "hero_radiator.anm3", false, this.radiatorX, 640 - this.radiatorOffsetY,
               GameCanvas.instance.elapsed, 0L, true, false);
         }

         if (this.radiatorState == 62)
         {
            Animation.drawAnimation(g, "11", "hero_radiator.anm3", false, this.radiatorX, 640 - this.radiatorOffsetY,
               GameCanvas.instance.elapsed, 0L, true, false);
         }

         if (this.radiatorState == 63)
         {
            Animation.drawAnimation(g, "10", "hero_radiator.anm3", false, this.radiatorX, 640 - this.radiatorOffsetY,
               GameCanvas.instance.elapsed, 0L, true, false);

            // blinks for a short while after a hit
            boolean visible = true;

            // Within 600 ms of a hit the overlay hides whenever elapsed % 100 is above 50, which
            // gives a blink. Its fixed, non-looping time of 40000 shows a single frame.
            if (GameCanvas.instance.elapsed - this.radiatorHitTime < 600L && GameCanvas.instance.elapsed % 100 > 50)
            {
               visible = false;
            }

            if (visible)
            {
               Animation.drawAnimation(g, "13", "hero_radiator.anm3", false, this.radiatorX,
                  640 - this.radiatorOffsetY, 40000L, 0L, false, false);
            }
         }

         // In phase 7 the blasts are drawn again so they show over the radiator.
         if (this.trainPhase == 7)
         {
            this.drawBlasts(g);
         }

         this.renderHud(g);

         this.trainScrollX = savedX;
         this.trainScrollY = savedY;
      }

      // Cutscene: the screen is filled, the optional background drawn, and the cutscene animation
      // centred at (240,320).
      if (this.mode == 5 || this.mode == 28)
      {
         g.setClip(0, 0, 480, 640);
         g.setColor(929355);
         g.fillRect(0, 0, 480, 640);

         // The timer's line here is the ground y minus the scroll.
         if (this.levelType == 3)
         {
            this.drawTimer(g, true, TileMap.getGroundY() - TileMap.getScrollY());
         }

         SpritePanel.resetClip();
         g.setClip(0, 0, 480, 640);

         if (this.background != null)
         {
            g.drawImage(this.background, 0, 0, 0);
         }

         Animation.drawAnimation(g, this.cutsceneAnim, this.cutsceneFile, false, 240, 320, this.cutsceneStart, 0L,
            false, true);
         this.drawSkipHint(g);
         this.cutsceneShown = true;
      }

      // Panel six menu lines tall, centred on the screen. With 30-pixel lines it is 180 high and
      // starts at y 230.
      if (this.mode == 17)
      {
         int height = GameCanvas.menuFont.getHeight() * 6;
         Rect area = new Rect(0, (640 - height) / 2, 480, height);

         MenuScreen.instance.drawPanel(g, area.height, area.y);

         int[] texts = {3, 22};
         MenuScreen.instance.drawTexts(g, area, texts, texts.length);
      }

      if (this.mode == 6)
      {
         MenuScreen.instance.drawMessage(g, this.messageText, this.messageValue);
         this.drawSkipHint(g);
      }

      // Gameplay modes draw the map, objects, enemies, effects, hero and HUD. Modes 8, 24, 25, 29
      // and 30 also add an overlay further down.
      if (this.mode == 0 || this.mode == 4 || this.mode == 2 || this.mode == 1 || this.mode == 3 || this.mode == 7
         || this.mode == 8 || this.mode == 10 || this.mode == 15 || this.mode == 24 || this.mode == 25
         || this.mode == 29 || this.mode == 30)
      {
         long mapStart = System.currentTimeMillis();

         if (this.background != null)
         {
            g.drawImage(this.background, 0, 0, 0);
         }

         // Level types 6 and 9 fill the screen, which covers any background image drawn just
         // before.
         if (this.levelType == 9 || this.levelType == 6)
         {
            g.setClip(0, 0, 480, 640);
            g.setColor(929355);
            g.fillRect(0, 0, 480, 640);
         }

         if (this.levelType == 3)
         {
            this.drawTimer(g, true, worldToScreenY(TileMap.getGroundY()));
         }

         // the top layer is drawn later, over the sprites
         TileMap.layerVisible[TileMap.layerVisible.length - 1] = false;
         // Draws every layer except the last one, hidden on the line above.
         TileMap.draw(g, 0, 0, GameCanvas.instance.elapsed);

         mapTime = System.currentTimeMillis() - mapStart;

         long objectsStart = System.currentTimeMillis();

         // Only in level type 1 with a bomb marker. This draws a 96x24 outline with a fill that
         // grows with bombProgress, centred on the indicator marker.
         if (this.levelType == 1 && this.markers.containsKey("bomb"))
         {
            int[] indicator = (int[]) this.markers.get("bomb_indicator");
            int indicatorX = indicator[1];
            int indicatorY = indicator[2];

            int progress = this.bombProgress * 96 / 100000;

            g.setClip(0, 0, 480, 640);
            g.setColor(0, 250, 0);

            int x = worldToScreenX(indicatorX);
            int y = worldToScreenY(indicatorY);

            g.drawRect(x - 48, y, 96, 24);
            g.fillRect(x - 48, y, progress, 24);

            if (this.bombState == 4 || this.bombState == 2)
            {
               int time = GameCanvas.instance.elapsed - this.bombStateTime;

               int[] first = (int[]) this.markers.get("obj1");
               int firstX = worldToScreenX(first[1]);
               int firstY = worldToScreenY(first[2]);

               int[] second = (int[]) this.markers.get("obj2");
               int secondX = worldToScreenX(second[1]);
               int secondY = worldToScreenY(second[2]);

               if (this.bombState == 4)
               {
                  Animation.drawAnimation(g, "19", "set_boss_1.anm3", false, firstX, firstY, time, 0L, false, false);
                  Animation.drawAnimation(g, "19", "set_boss_1.anm3", false, secondX, secondY, time, 0L, false,
                     false);
               }

               if (this.bombState == 2)
               {
                  // For state 2 the first 2500 ms play animation 20 once at both objectives, and
                  // after that animation 10 loops.
                  if (time < 2500)
                  {
                     Animation.drawAnimation(g, "20", "set_boss_1.anm3", false, firstX, firstY, time, 0L, false,
                        false);
                     Animation.drawAnimation(g, "20", "set_boss_1.anm3", false, secondX, secondY, time, 0L, false,
                        false);
                  }
                  else
                  {
                     Animation.drawAnimation(g, "10", "set_boss_1.anm3", false, firstX, firstY, time, 0L, true,
                        false);
                     Animation.drawAnimation(g, "10", "set_boss_1.anm3", false, secondX, secondY, time, 0L, true,
                        false);
                  }
               }
            }

            // The marker is drawn over the bomb only while the bomb's world point lies inside the
            // hero box, which runs from heroY - 34 to heroY.
            if (this.markers.containsKey("bomb"))
            {
               Rect heroBox = new Rect(this.heroX - this.heroHalfWidth, this.heroY + this.heroTopOffset,
                  this.heroHalfWidth << 1, -this.heroTopOffset);

               int[] bomb = (int[]) this.markers.get("bomb");
               int bombX = bomb[1];
               int bombY = bomb[2];

               if (heroBox.contains(bombX, bombY))
               {
                  Animation.drawAnimation(g, "10", "interface.anm3", false, worldToScreenX(bombX),
                     worldToScreenY(bombY) - this.markerOffset, GameCanvas.instance.elapsed,
                     GameCanvas.instance.elapsed, true, false);
               }
            }
         }

         // length / 16 rounds down, so a partial record at the end is skipped. Objects with screen
         // x outside -80..746 are not drawn.
         for (int i = 0; i != this.objects.length / 16; ++i)
         {
            int base = i * 16;
            int type = this.objects[base];

            if (type != 0)
            {
               int variant = this.objects[base + 1];
               int x = worldToScreenX(this.objects[base + 3]);
               int y = worldToScreenY(this.objects[base + 4]);

               if (x >= -80 && x <= 746)
               {
                  // Type 1 draws 28. Types 2 and 3 draw 26 for variant 3, else 27. Type 6 draws 59
                  // for variant 3, else 63. Types 4 and 5 draw 48. Any other type gives no, which
                  // skips the draw.
                  String anim = type == 1 ? "28"
                     : type != 2 && type != 3
                        ? type == 6 ? variant == 3 ? "59" : "63" : type != 4 && type != 5 ? "no" : "48"
                        : variant == 3 ? "26" : "27";

                  if (!anim.equals("no"))
                  {
                     Animation.drawAnimation(g, anim, "objects.anm3", false, x, y, GameCanvas.instance.elapsed,
                        this.objects[base + 2], true, false);
                  }
               }
            }
         }

         // Items use 7-int records and a narrower screen x range, -80..560.
         for (int i = 0; i != this.items.length / 7; ++i)
         {
            int base = i * 7;
            int type = this.items[base];

            if (type != 0)
            {
               int variant = this.items[base + 1];
               int x = worldToScreenX(this.items[base + 3]);
               int y = worldToScreenY(this.items[base + 4]);

               if (x >= -80 && x <= 560)
               {
                  String anim;

                  if (type == 1)
                  {
                     if (variant == 1)
                     {
                        Rect heroBox = new Rect(this.heroX - this.heroHalfWidth, this.heroY + this.heroTopOffset,
                           this.heroHalfWidth << 1, -this.heroTopOffset);
                        Rect itemBox = new Rect(this.items[base + 3] - this.objectHalfWidth,
                           this.items[base + 4] - this.objectHeight, this.objectHalfWidth << 1, this.objectHeight);

                        // A variant-1 item shows 12 when its box overlaps the hero box or, in mode
                        // 15, the 96x96 zone square. Otherwise it shows 13.
                        anim = itemBox.intersects(heroBox) ? "12"
                           : this.mode == 15
                              && new Rect(this.zoneX - 48, this.zoneY - 48, 96, 96).intersects(itemBox) ? "12"
                                 : "13";
                     }
                     else if (variant == 2)
                     {
                        anim = "14";
                     }
                     else if (variant == 3)
                     {
                        anim = "13";
                     }
                     else
                     {
                        anim = "no";
                     }
                  }
                  else
                  {
                     anim = "no";
                  }

                  if (!anim.equals("no"))
                  {
                     Animation.drawAnimation(g, anim, "objects.anm3", false, x, y, GameCanvas.instance.elapsed,
                        this.items[base + 2], true, false);

                     // Variant-1 items also get the interface marker 45 pixels above them.
                     if (type == 1 && variant == 1)
                     {
                        Animation.drawAnimation(g, "10", "interface.anm3", false, x, y - this.markerOffset,
                           GameCanvas.instance.elapsed, this.items[base + 2], true, false);
                     }
                  }
               }
            }
         }

         // This first animation pass, flagged true, is drawn before the enemies. The pass flagged
         // false is drawn after the hero.
         this.drawAnimations(g, true);

         objectsTime = System.currentTimeMillis() - objectsStart;

         long enemyStart = System.currentTimeMillis();
         this.drawEnemies(g);
         enemyTime = System.currentTimeMillis() - enemyStart;

         // An effect's time counts from its start slot. Types 1 and 2 use the objects file, and
         // types 3 and 4 switch to the interface file.
         for (int i = 0; i != this.effectData.length / 5; ++i)
         {
            int base = i * 5;
            int time = GameCanvas.instance.elapsed - this.effectData[base + 2];
            int type = this.effectData[base];

            if (type != 0)
            {
               int variant = this.effectData[base + 1];
               int x = worldToScreenX(this.effectData[base + 3]);
               int y = worldToScreenY(this.effectData[base + 4]);

               if (x >= -80 && x <= 746)
               {
                  String anim = "no";
                  boolean loop = true;
                  String file = "objects.anm3";

                  // Variant 1 loops. Variant 2 plays once and marks the effect as one-shot.
                  if (type == 1)
                  {
                     if (variant == 1)
                     {
                        anim = "16";
                     }

                     if (variant == 2)
                     {
                        loop = false;
                        anim = "17";
                     }
                  }

                  if (type == 2)
                  {
                     if (variant == 1)
                     {
                        anim = "32";
                     }

                     if (variant == 2)
                     {
                        loop = false;
                        anim = "33";
                     }
                  }

                  if (type == 3)
                  {
                     if (variant == 1)
                     {
                        anim = "24";
                     }

                     file = "interface.anm3";

                     if (variant == 2)
                     {
                        loop = false;
                        anim = "24";
                     }
                  }

                  if (type == 4)
                  {
                     if (variant == 1)
                     {
                        anim = "10";
                     }

                     file = "interface.anm3";
                  }

                  if (!anim.equals("no"))
                  {
                     Animation.drawAnimation(g, anim, file, false, x, y, GameCanvas.instance.elapsed,
                        this.effectData[base + 2], loop, false);

                     // one-shot effects are removed once played through
                     Animation a = Animation.loadAnimation(file, anim);
                     // A variant-2 effect frees its slot once its elapsed time passes the
                     // animation's duration. The check runs only for effects inside the drawn x
                     // range.
                     if (time > a.getDuration() && variant == 2)
                     {
                        this.effectData[base] = 0;
                     }
                  }
               }
            }
         }

         long heroStart = System.currentTimeMillis();
         this.drawHero(g);
         heroTime = System.currentTimeMillis() - heroStart;

         // Bullets, blasts and the second animation pass are drawn over the hero.
         this.drawBullets(g, this.heroShots);
         this.drawBullets(g, this.enemyShots);
         this.drawBlasts(g);
         this.drawAnimations(g, false);

         // now only the top layer
         TileMap.layerVisible[TileMap.layerVisible.length - 1] = true;

         for (int i = 0; i != TileMap.layerVisible.length - 1; ++i)
         {
            TileMap.layerVisible[i] = false;
         }

         TileMap.draw(g, 0, 0, GameCanvas.instance.elapsed);

         for (int i = 0; i != TileMap.layerVisible.length - 1; ++i)
         {
            TileMap.layerVisible[i] = true;
         }

         // The timer is drawn a second time after the top layer, with the false flag.
         if (this.levelType == 3)
         {
            this.drawTimer(g, false, worldToScreenY(TileMap.getGroundY()));
         }

         // The mode-15 zone loops animation 56, or plays 57 once from zoneStateTime when zoneState
         // is 6.
         if (this.mode == 15)
         {
            int x = worldToScreenX(this.zoneX);
            int y = worldToScreenY(this.zoneY);

            if (this.zoneState != 6)
            {
               Animation.drawAnimation(g, "56", "objects.anm3", false, x, y, GameCanvas.instance.elapsed, 0L, true,
                  false);
            }
            else
            {
               Animation.drawAnimation(g, "57", "objects.anm3", false, x, y,
                  GameCanvas.instance.elapsed - this.zoneStateTime, 0L, false, false);
            }
         }

         long interfaceStart = System.currentTimeMillis();
         this.renderHud(g);
         interfaceTime = System.currentTimeMillis() - interfaceStart;
      }

      if (this.mode == 29 || this.mode == 30)
      {
         // Hint text and style both come from the id at hintIndex, drawn over the gameplay frame.
         String text = ResourceLoader.getHintText(this.hintIds[this.hintIndex]);
         byte style = ResourceLoader.getHintStyle(this.hintIds[this.hintIndex]);
         MenuScreen.instance.drawHint(g, text, style);
      }

      if (this.mode == 31)
      {
         g.setClip(0, 0, 480, 640);
         g.setColor(929355);
         g.fillRect(0, 0, 480, 640);

         String text = ResourceLoader.getHintText(this.hintIds[this.hintIndex]);
         byte style = ResourceLoader.getHintStyle(this.hintIds[this.hintIndex]);
         MenuScreen.instance.drawHint(g, text, style);
      }

      // Mode 14 takes its hint from hintId rather than hintIds.
      if (this.mode == 14)
      {
         String text = ResourceLoader.getHintText(this.hintId);
         byte style = ResourceLoader.getHintStyle(this.hintId);
         MenuScreen.instance.drawHint(g, text, style);
      }

      // End sequence: title text 45 after 2 s, closing bars after 3 s, the loading text after 3.2
      // s, and finishLevel after 4.5 s. State 9 is set only if finishLevel has not moved the mode
      // to 27.
      if (this.mode == 12 || this.mode == 19 || this.mode == 21 || this.mode == 24 || this.mode == 25)
      {
         int time = GameCanvas.instance.elapsed - this.stateStartTime;

         if (time > 2000)
         {
            MenuScreen.instance.drawTitle(g, time - 2000, ResourceLoader.getText(45));
         }

         if (time > 3000)
         {
            // The same eased height is used for a top bar and a bottom bar, so a height of 320
            // would cover the whole 640-pixel screen.
            int bar = MathUtil.ease(time - 3000, 0L, 0, 320, 200);

            g.setClip(0, 0, 480, 640);
            g.setColor(929355);
            SpritePanel.resetClip();
            g.fillRect(0, 0, 480, bar);
            g.fillRect(0, 640 - bar, 480, bar);
         }

         if (time > 3200)
         {
            String loading = new StringBuffer().append(ResourceLoader.getText(19)).append("...").toString();
            SpritePanel.drawString(g, (480 - GameCanvas.textFont.stringWidth(loading)) / 2, 320, loading,
               GameCanvas.textFont);

            if (time > 4500)
            {
               this.finishLevel();

               if (this.mode != 27)
               {
                  this.setState(9);
               }
            }
         }
      }

      // A shorter close: the bars start at 500 ms, and from 1.5 s on it shows the loading text,
      // finishes the level and sets state 9.
      if (this.mode == 23)
      {
         int time = GameCanvas.instance.elapsed - this.stateStartTime;

         if (time > 500)
         {
            int bar = MathUtil.ease(time - 500, 500, 0, 320, 200);

            g.setClip(0, 0, 480, 640);
            g.setColor(929355);
            g.fillRect(0, 0, 480, bar);
            g.fillRect(0, 640 - bar, 480, bar);
         }

         if (time > 1500)
         {
            String loading = new StringBuffer().append(ResourceLoader.getText(19)).append("...").toString();
            SpritePanel.drawString(g, (480 - GameCanvas.textFont.stringWidth(loading)) / 2, 320, loading,
               GameCanvas.textFont);

            this.finishLevel();
            this.setState(9);
         }
      }

      // Modes 8 and 28 show title text 45 between 1 and 2.5 s, then the results from 3 s on.
      if (this.mode == 8 || this.mode == 28)
      {
         int time = GameCanvas.instance.elapsed - this.stateStartTime;

         if (time < 2500 && time > 1000)
         {
            MenuScreen.instance.drawTitle(g, time - 1000, ResourceLoader.getText(45));
         }

         if (time > 3000)
         {
            MenuScreen.instance.drawResults(g);
         }
      }

      if (this.mode == 27)
      {
         MenuScreen.instance.drawTitle(g, 2000, ResourceLoader.getText(46));
      }

      // Closes with bars from the mode's start and moves to state 9 once 1.5 s have passed.
      if (this.mode == 16)
      {
         int time = GameCanvas.instance.elapsed - this.stateStartTime;
         int bar = MathUtil.ease(time, 1000, 0, 320, 200);

         g.setClip(0, 0, 480, 640);
         g.setColor(929355);
         g.fillRect(0, 0, 480, bar);
         g.fillRect(0, 640 - bar, 480, bar);

         if (time > 1500)
         {
            String loading = new StringBuffer().append(ResourceLoader.getText(19)).append("...").toString();
            SpritePanel.drawString(g, (480 - GameCanvas.textFont.stringWidth(loading)) / 2, 320, loading,
               GameCanvas.textFont);

            this.setState(9);
         }
      }

      int time;

      // time is assigned inside the condition, so it is computed only for modes 4, 13, 22 and 26.
      // The prompt appears once more than 1000 ms have passed.
      if ((this.mode == 4 || this.mode == 13 || this.mode == 22 || this.mode == 26)
         && (time = GameCanvas.instance.elapsed - this.stateStartTime) > 1000)
      {
         int bar = MathUtil.ease(time, 1000, 0, 320, 200);

         g.setClip(0, 0, 480, 640);
         g.setColor(929355);
         g.fillRect(0, 0, 480, bar);
         g.fillRect(0, 640 - bar, 480, bar);

         if (time > 1150)
         {
            String[] lines = GameCanvas.menuFont.wrap(ResourceLoader.getText(39), 360);
            int height = lines.length * GameCanvas.menuFont.getHeight() + GameCanvas.textFont.getHeight() * 5;

            // Level types 0, 1 and 6 reserve five text lines so the hero animation fits. Other
            // types reserve three.
            if (this.levelType != 0 && this.levelType != 1 && this.levelType != 6)
            {
               height = lines.length * GameCanvas.menuFont.getHeight() + GameCanvas.textFont.getHeight() * 3;
            }

            int y = (640 - height) / 2;

            for (int i = 0; i != lines.length; ++i)
            {
               // y is each line's centre, so half a line height is subtracted to get the top of
               // the text.
               MenuScreen.drawCenteredText(g, y - GameCanvas.menuFont.getHeight() / 2, lines[i], GameCanvas.menuFont);
               y += GameCanvas.menuFont.getHeight();
            }

            if (this.levelType == 0 || this.levelType == 1 || this.levelType == 6)
            {
               y += GameCanvas.textFont.getHeight() * 5 / 2;
               Animation.drawAnimation(g, "22", "hero.anm3", false, 240, y, GameCanvas.instance.elapsed, 0L, true,
                  false);
            }

            // The first option sits two text lines below the content, and the second one text line
            // plus 20 pixels lower. Each row registers a full-width touch zone of one menu line.
            int yesY = y + (GameCanvas.textFont.getHeight() << 1);

            if (this.selectedOption == 0)
            {
               MenuScreen.instance.drawCursor(g, yesY, 240);
            }

            MenuScreen.drawCenteredText(g, yesY - GameCanvas.menuFont.getHeight() / 2, ResourceLoader.getText(12),
               GameCanvas.menuFont);
            MenuScreen.instance.yesZone = TouchZones.add(0, yesY - GameCanvas.menuFont.getHeight() / 2, 480,
               GameCanvas.menuFont.getHeight());

            int noY = yesY + (GameCanvas.textFont.getHeight() + 20);

            if (this.selectedOption == 1)
            {
               MenuScreen.instance.drawCursor(g, noY, 240);
            }

            MenuScreen.drawCenteredText(g, noY - GameCanvas.menuFont.getHeight() / 2, ResourceLoader.getText(13),
               GameCanvas.menuFont);
            MenuScreen.instance.noZone = TouchZones.add(0, noY - GameCanvas.menuFont.getHeight() / 2, 480,
               GameCanvas.menuFont.getHeight());

            MenuScreen.instance.drawButtons(g);
         }
      }

      // The timings are stored as Long objects. Sections that did not run in this mode are stored
      // as 0.
      long paintTime = System.currentTimeMillis() - paintStart;

      this.timings.clear();
      this.timings.put("paintAll", new Long(paintTime));
      this.timings.put("map", new Long(mapTime));
      this.timings.put("hero", new Long(heroTime));
      this.timings.put("interface", new Long(interfaceTime));
      this.timings.put("enemy", new Long(enemyTime));
      this.timings.put("objects", new Long(objectsTime));
   }
}
