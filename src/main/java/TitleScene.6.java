/*
 * Renders every screen of the play scene from one paint call, choosing what to draw from the
 * integer mode and from sub-state fields that other code updates between frames. The mode checks
 * are separate if-blocks, not exclusive, so some modes stack several layers in one call: mode 4
 * draws the tile-map level and then the menu overlay, mode 12 draws the boss arena and then a
 * timed fade overlay, and mode 28 draws the animation screen and then the stats screen. World
 * positions from anchorTable, the flat int tables and the boss and train fields become screen
 * positions either through toGameX/toGameY or by subtracting the TileMap scroll. A per-frame
 * camera sway is added and then removed inside the same call. Timed overlays measure showTime from
 * startTime against MainCanvas.instance.elapsedMillis, and some of them call advanceLevel and
 * setState from inside paint once their delay has passed.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScene {

    public static TitleScene instance = null;
    private Random random;
    private long bonusTime = 18500;
    private long dropInterval = 4000;
    private long cooldownTime = 3500;
    /**
     * Time in milliseconds over which the fill bar of a train part in state 0 grows to
     * hpBarLength; at 1300 ms in that state the bar is 1300 * 30 / 2600 = 15 pixels wide.
     */
    private int cooldownA = 2600;
    
    public static int[] frameIds = new int[] 
    {78,79,80,
    81,82,83,
    84,85,86,
    87,88,89,
    90,91,92,
    93,95,96,
    97,98,99,
    100};
    /**
     * Half width of the tile-map hero's box; with heroYOffset the box spans heroX2 ± 7 and the 34
     * pixels above heroY, a 14 × 34 rectangle whose bottom edge sits on the hero's foot point.
     */
    private int heroHalfWidth = 7;
    private int heroYOffset = -34;
    /**
     * Gap below the first train anchor's screen y; the black fill and the scrolling background in
     * the train modes both start there.
     */
    private int trainTopMargin = 30;
    
    /**
     * Distance of the train-scene hero from the bottom of the 297-pixel-high area, so the hero is
     * drawn at y = 297 - 74 = 223.
     */
    private int heroBottomMargin = 74;
    
    /**
     * Fixed screen x of the hero in the train modes, and also the centre between the two arrow
     * origins.
     */
    private int heroX = 26;
    /**
     * With radiatorHeight this places the arrow origins at x = 26 ± 25 (1 and 51) and y = 297 - 74
     * - 32 = 191.
     */
    private int radiatorHalfWidth = 25;
    private int radiatorHeight = 32;
    /**
     * Largest width in pixels of a part's timed fill bar, reached when its time in state equals
     * cooldownA.
     */
    private int hpBarLength = 30;
    /**
     * Size of the corner box drawn at a train part whose state is 5.
     */
    private int enemyBoxW = 30;
    private int enemyBoxH = 30;
    
    /**
     * Half sizes of the box drawn around the carX2/carY2 point when phase2 is 5, which gives a 66
     * × 66 square centred on that point.
     */
    private int hitHalfWidth2 = 33;
    private int hitHalfHeight2 = 33;
    
    /**
     * Height in pixels by which the interface indicator is lifted above the bomb or above an id-1
     * object.
     */
    private int indicatorOffset = 45;
    /**
     * Half width and full height of an id-1 bossTable object's box, which spans its x ± 10 and the
     * 45 pixels above its anchor.
     */
    private int hitMarginX = 10;
    private int hitMarginY = 45;
    
    /**
     * Sub-state read only in the train modes: 61 and 62 pick the hero clip, 62 also adds the
     * blinking arrows, and 63 adds the overlay that blinks after a hit.
     */
    private int state = 10;
    
    /**
     * World foot point of the tile-map hero; its box is built from this point for the bomb and
     * object tests.
     */
    private int heroX2 = 100;
    private int heroY = 194;
    
    public int phase = 0;

    /**
     * Selected entry of the two-option menu in modes 4, 13, 22 and 26. 0 puts the banner behind
     * the first line and 1 puts it behind the second.
     */
    private int menuCursor = 0;   
    
    /**
     * Compared with 20 only while mode is 14, so the level-2 arena is still drawn under the text
     * page.
     */
    private int prevKnownState = -1;

    /**
     * Selects which blocks of paint run; -1 matches none of them, so paint then only sets the
     * clip.
     */
    public int mode = -1;
    
    /**
     * Time stamp in elapsedMillis units; the timed overlays subtract it from the clock to get
     * showTime.
     */
    private int startTime;

    /**
     * Sheet and clip of the single animation drawn centred at (120, 148) in modes 5 and 28, played
     * at the fixed time backgroundTime.
     */
    private String animSetName = "";
    private String animSetVariant = "";
    private int backgroundTime = 0;

    /**
     * Text and id passed to drawTextPage in mode 6.
     */
    private int messageId = 0;
    private String messageText = "";
    
    /**
     * World position of the mode-15 marker. A 48 × 48 box around it also lights any id-1 object it
     * overlaps.
     */
    private int targetX = 0;
    private int targetY = 0;

    /**
     * When equal to 6, the mode-15 marker switches clips and is timed from moveStartTime instead
     * of the global clock.
     */
    private int moveDirection = 0;
    private int moveStartTime = 0;

    /**
     * Drawn at the top-left corner, when non-null, in the tile-map modes and the animation-screen
     * modes.
     */
    private Image backgroundImage = null;
    /**
     * Flat records of 16 ints: [0] id (0 marks an empty slot), [1] state, [2] extra value passed
     * to the draw, [3] and [4] world x and y.
     */
    private int[] barrelTable = null;

    /**
     * Index passed to ResourceLoader to get the mode-14 text and its type.
     */
    private int currentTrigger = -1;
    /**
     * Passed to drawBullets in the train and tile-map modes; effectsB goes through the same call
     * right after it in the tile-map modes.
     */
    private int[] cameraBuffer;
    private int[] effectsB;
    /**
     * Flat records of 7 ints whose first five slots follow the barrelTable layout: id, state,
     * extra value, world x, world y.
     */
    private int[] bossTable;
    /**
     * Flat records of 5 ints: id, state, spawn time, world x, world y. A record in state 2 is
     * cleared once its clip has run past its duration.
     */
    private int[] bonusItems;
    /**
     * Scaled so that 100000 fills the 48-pixel bomb bar; 50000 gives 24 pixels.
     */
    private int bombCharge = 0;
    /**
     * Picks the clips at the obj1 and obj2 anchors. 4 shows clip 19; 2 shows clip 20 for 2500 ms
     * counted from bonusCounter and clip 10 after that; any other value draws nothing there.
     */
    private int bonusLevel = 2;
    private int bonusCounter = 0;
    /**
     * Camera offsets for the train modes; the sway is added to these instead of cameraOffsetX/Y.
     */
    private int camX2 = 0;
    private int camY2 = 0;
    /**
     * World point of the train-scene target. It is drawn when phase2 is 0, 2, 4 or 5, and the
     * arrows point at it.
     */
    private int eventX = 0;
    private int eventY = 0;
    /**
     * Time of the last hit; the state-63 overlay blinks for 600 ms after it.
     */
    private long lastHitTime =0;
    /**
     * State and type of each signal at the first train anchor, with carHitFrames holding
     * interleaved x,y offsets. State 0 or 1 combined with type 0–2 picks one of six clips.
     */
    private int[] carHitFlags;
    private int[] carHitSeeds;
    private int[] carHitFrames;
    /**
     * Train-scene phase. Values 0, 2, 4 and 5 show the target, 5 also boxes the carX2 point, and 7
     * draws the hit marks again above the hero.
     */
    private int phase2 = 0;
    /**
     * Interleaved x,y offsets from the second train anchor. carFlagsA gives visibility (1 means
     * drawn) and carKindsA gives the kind, 0–2, which picks the clip.
     */
    private int[] carFrames;
    private int[] carFlagsA;
    private int[] carKindsA;
    /**
     * Its length, 3, sets how many parts the second-anchor part loop draws.
     */
    private String[] carNames2 = {new String("D"), new String("D_2"), new String("D_3")};
    /**
     * State and state-start time of each second-anchor part; carX/carY are filled with each part's
     * world position during paint.
     */
    private int[] carKindsB;
    private int[] carStateTimes;
    private int[] carX;
    private int[] carY;
    /**
     * Its length, 2, sets how many parts are drawn at the third train anchor.
     */
    private String[] bossNames = {new String("D"), new String("D_3")};
    /**
     * Interleaved x,y offsets of the second-anchor parts: bossFrames for the upper clip and
     * carOffsetsC for the base clip.
     */
    private int[] bossFrames;
    private int[] carOffsetsC;
    /**
     * Same layout for the third-anchor parts: bossFramesA holds the upper offsets and bossFramesB
     * the base offsets, bossTimers the states, bossStarts the start times, and bossStates/bossHits
     * are filled with the base world positions.
     */
    private int[] bossFramesA;
    private int[] bossFramesB;
    private int[] bossTimers;
    private int[] bossStarts;
    private int[] bossStates;
    private int[] bossHits;
    private int trainCounter = 0;
    /**
     * Value from 0 to 100, split into five bands of 20 that choose the central train clip.
     * flashPhase 1 swaps each band to its alternate clip and adds clip 42 underneath.
     */
    private int lifeMeter;
    private int flashPhase;
    /**
     * Time base for the central train clips; the local named boxW holds elapsedMillis minus this
     * value.
     */
    private int flashStart;
    private int carX2 = 0;
    private int carY2 = 0;
    /**
     * Camera offsets for the boss arena and the level-2 arena, shifted by the sway during paint
     * and restored before each block ends.
     */
    private int cameraOffsetX = 0;
    private int cameraOffsetY = 0;
    /**
     * Time subtracted from the clock for the boss clips that restart when a move begins.
     */
    private int bossMoveStep = 0;
    /**
     * Boss pose. 0 has static arms, 1 has animated arms, 2 uses one fixed set of clips, 3 to 6
     * share another set, and 7 shows the final clip plus hit marks.
     */
    private int bossPhase = 0;
    /**
     * Value from 0 to 1000 that scales the boss bar from the HP point to the right edge.
     */
    private int bossLife = 1000;
    /**
     * Time at which the last hit mark was added around the boss in phase 7.
     */
    private int lastBossShotTime = 0;
    private int bossX = 0;
    private int bossY = 0;
    /**
     * Each flag picks, for its own side, between two arm clips in phases 0 and 1.
     */
    private boolean bossLeftArmUp = true;
    private boolean bossRightArmUp = true;
    /**
     * Maps anchor names to int arrays whose [1] and [2] hold world x and y. The train, bomb and
     * obj anchors must be present when their block runs, because Hashtable.get returns null for a
     * missing key.
     */
    private Hashtable anchorTable = null;
    /**
     * Level type. 3 adds the scrolling background, 9 and 6 paint a flat fill, 1 enables the bomb
     * block, and 0, 1 and 6 leave room for the hero clip in the menu overlay.
     */
    private int levelType2 = -1;
    /**
     * Set to true every time mode 5 or mode 28 is painted.
     */
    private boolean eventsEnabled = false;


/**
 * Draws one frame for the current mode. Each block is a separate if, so a mode can match several
 * blocks and they run top to bottom; the later blocks are overlays drawn on top of what the
 * earlier ones produced.
 */
public final void paint(Graphics g) {
            // All drawing happens inside the 240 × 297 area; several blocks set this same clip
            // again after calls to helpers.
            g.setClip(0, 0, 240, 297);
            if (mode == 11 || mode == 12 || mode == 13) {
                int[] cp = new int[2];
                
                // shake the camera for this frame, restored below
                computeSway(cp);
                // Keep the unshaken offsets so the sway added for this frame is removed at the end
                // and does not build up over frames.
                int originalX = cameraOffsetX;
                int originalY = cameraOffsetY;
                cameraOffsetX = cameraOffsetX + cp[0];
                cameraOffsetY = cameraOffsetY + cp[1];
                
                
                drawBackground(g);
                
                // Screen position of the boss; every boss clip uses it as the origin so the parts
                // stay aligned.
                int boss_r = toGameX(bossX, bossY);
                int boss_y = toGameY(bossX, bossY);
                
                String body = "10";
                
                String set = "boss_3.anm3";
                
                // Phase 0 draws both arms at time 0, so they stay on their first frame while the
                // body and clip 16 follow the global clock.
                if (bossPhase == 0) {
                    
                    // The left arm is drawn before the body and the right arm after it, so the
                    // body covers the left arm and the right arm covers the body.
                    if(bossLeftArmUp) Animation.draw(g, "11", set, false, boss_r, boss_y, 0, 0, true, false);
                    else Animation.draw(g, "23", set, false, boss_r, boss_y, 0, 0, true, false);
                    
                    Animation.draw(g, body, set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis, 0, true, false);
                    Animation.draw(g, "16", set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis, 0, true, false);
                    
                    if(bossRightArmUp) Animation.draw(g, "12", set, false, boss_r, boss_y, 0, 0, true, false);
                    else Animation.draw(g, "24", set, false, boss_r, boss_y, 0, 0, true, false);
                    
                }
                
                // Phase 1 times the arms for the true flag, and clip 16, from bossMoveStep so they
                // restart when a move begins; the clips for the false flag stay on frame 0.
                if (bossPhase == 1) {
                    if(bossLeftArmUp) Animation.draw(g, "11", set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis - bossMoveStep, 0, true, false);
                    else Animation.draw(g, "23", set, false, boss_r, boss_y, 0, 0, true, false);
                    
                    Animation.draw(g, body, set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis, 0, true, false);
                    Animation.draw(g, "16", set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis - bossMoveStep, 0, true, false);
                    
                    if(bossRightArmUp) Animation.draw(g, "12", set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis - bossMoveStep, 0, true, false);
                    else Animation.draw(g, "24", set, false, boss_r, boss_y, 0, 0, true, false);
                }
                
                // Phase 2 always shows clips 23 and 24 on the two sides whatever the arm flags
                // say, and adds clip 18 timed from the move.
                if (bossPhase == 2) {
                    Animation.draw(g, "23", set, false, boss_r, boss_y, 0, 0, true, false);
                    
                    Animation.draw(g, body, set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis, 0, true, false);
                    Animation.draw(g, "18", set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis - bossMoveStep, 0, true, false);
                    
                    
                    Animation.draw(g, "24", set, false, boss_r, boss_y, 0, 0, true, false);
                }
                
                // Phases 3 to 6 look the same: clips 23 and 24 on the sides plus clip 26 timed
                // from bossMoveStep.
                if (bossPhase == 3 || bossPhase == 4 || bossPhase == 5 || bossPhase == 6) {
                    
                    
                    Animation.draw(g, "23", set, false, boss_r, boss_y, 0, 0, true, false);
                    
                    Animation.draw(g, body, set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis, 0, true, false);
                    Animation.draw(g, "26", set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis - bossMoveStep, 0, true, false);
                    
                    
                    Animation.draw(g, "24", set, false, boss_r, boss_y, 0, 0, true, false);
                }
                
                // Phase 7 replaces all the parts with clip 17 on the global clock.
                if (bossPhase == 7) {
                    
                    
                    Animation.draw(g, "17", set, false, boss_r, boss_y, MainCanvas.instance.elapsedMillis, 0, true, false);
                    
                    
                    
                    // Because the mark is spawned from paint, the rate depends on frame timing.
                    // With a frame every 40 ms, a mark appears every third frame, 120 ms apart.
                    int delay = MainCanvas.instance.elapsedMillis - lastBossShotTime;
                    
                    // spawn a hit mark around the boss at most every 100 ms
                    if (delay > 100) {
                        lastBossShotTime = MainCanvas.instance.elapsedMillis;
                        // Marks land inside a 34 × 34 square centred on the boss's world position.
                        addHitMark(9, randomRange(bossX - 17, bossX + 17), randomRange(bossY - 17, bossY + 17));
                    }
                }
                
                // Enemies, the hero car and the HUD are drawn over the boss, and the boss bar is
                // drawn over all of them.
                drawEnemies(g);
                drawHeroCar(g);
                
                drawHud(g);
                
                //draw hp bar
                Animation.draw(g, "15", "interface_2.anm3", false, 0, 0, MainCanvas.instance.elapsedMillis, 0, true, false);
                // The bar origin is read from the HP point of interface clip 15, so the bar
                // follows that artwork.
                Animation hpAnim = Animation.get("interface_2.anm3", "15");
                int bar_r = Animation.pointX(hpAnim, "HP");
                int bar_y = Animation.pointY(hpAnim, "HP");
                // The width scales the space to the right of the origin by bossLife/1000. An
                // origin of 40 and bossLife 500 give (240 - 40) * 500 / 1000 = 100 pixels;
                // bossLife 0 gives an empty clip.
                int bar_w = (240 - bar_r) * bossLife / 1000;
                
                // Clip 16 is drawn whole and cut to the bar width by the clip rectangle, and the
                // clip is then reset.
                TextRenderer.setClip(new Rect(bar_r, 0, bar_w, 297));
                Animation.draw(g, "16", "interface_2.anm3", false, bar_r, bar_y, 0, 0, false, false);
                TextRenderer.resetClip();
                
                cameraOffsetX = originalX;
                
                cameraOffsetY = originalY;
            }
            // This arena is also drawn under mode 14 when the previous state was 20, so the text
            // page drawn later in this same call appears over the live arena.
            if (mode == 20 || mode == 21 || mode == 22 || (prevKnownState == 20 && mode == 14)) {
            	int[] cp = new int[2];
            	
                computeSway(cp);
                
                int originalX = cameraOffsetX;
                int originalY = cameraOffsetY;
                
                cameraOffsetX = cameraOffsetX + cp[0];
                cameraOffsetY = cameraOffsetY + cp[1];
                
                // The black fill comes first so that any area the background does not cover shows
                // black.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 297);
                g.setClip(0, 0, 240, 297);
                
                drawBackground(g);
                
                drawEnemies(g);
                
               	// Objects are drawn after the enemies and before the HUD, so the HUD stays on top.
               	drawObjects(g);
    
                
                drawHud(g);
                
                cameraOffsetX = originalX;
                
                cameraOffsetY = originalY;
            }
            
            
            if(mode==18 || mode==19 || mode==26)
            {
            	int[] cp = new int[2];
            	
                computeSway(cp);
                // The train scene uses camX2/camY2 as its camera, so the sway is applied to those
                // and undone on them at the end.
                int originalX = camX2;
                int originalY = camY2;
                
                camX2 = camX2 + cp[0];
                camY2 = camY2 + cp[1];

                // Three anchors place the train sections; each holds x in [1] and y in [2].
                int[] trainPos1 = (int[]) anchorTable.get("TRAIN1");
                int x1 = trainPos1[1];
                int y1 = trainPos1[2];
                
                
                int[] trainPos2 = (int[]) anchorTable.get("TRAIN2");
                int x2 = trainPos2[1];
                int y2 = trainPos2[2];
                
                int[] trainPos3 = (int[]) anchorTable.get("TRAIN3");
                int x3 = trainPos3[1];
                int y3 = trainPos3[2];
                
                int gx1 = toGameX(x1, y1);
                int gy1 = toGameY(x1, y1);
                
                
                int gx2 = toGameX(x2, y2);
                int gy2 = toGameY(x2, y2);
                
                int gx3 = toGameX(x3, y3);
                int gy3 = toGameY(x3, y3);
                
                g.setColor(0x000000);
                
                //draw background
                g.fillRect(0, gy1 + trainTopMargin, 240, 297 - gy1 - trainTopMargin);
                
                // The scrolling background starts at the same y as the black fill, trainTopMargin
                // below the first anchor's screen y.
                drawScrollingBackground(g, true, gy1 + trainTopMargin);
                
                
                
                
                //draw controller
                Animation.draw(g, "11", "train.anm3", false, gx3, gy3, MainCanvas.instance.elapsedMillis, 0, true, false);
                
                Animation controller3Anim = Animation.get("train.anm3", "11");
                
                // The part count comes from bossNames.length, which is 2, so bossFramesA and
                // bossFramesB need two pairs and bossTimers, bossStarts, bossStates and bossHits
                // need two entries.
                int controller3HitCount = bossNames.length;
                
                
                
                for (int i3 = 0; i3 != controller3HitCount; i3++) {
                    // Offsets are stored as x,y pairs, so part i reads indices 2i and 2i+1; part 1
                    // reads [2] and [3].
                    int tx = bossFramesA[(i3<<1)];
                    int ty = bossFramesA[(i3<<1)+1];
                    int tx2 = bossFramesB[(i3<<1)];
                    int ty2 = bossFramesB[(i3<<1)+1];
                    
                    int hitFlag = bossTimers[i3];
                    int hitTime = bossStarts[i3];
                    
                    // Base clip: 14 by default, 20 for state 2 and 40 for state 3.
                    String anim = "14";
                    
                    if (hitFlag == 2) anim = "20";
                    
                    if (hitFlag == 3) anim = "40";
                    
                    // Upper clip by state: 0 gives 15, 1 gives 19, 2 gives 18, 3 gives 15, 4 gives
                    // 17 and 5 gives 16; any other state keeps 14.
                    String anim2 = "14";
                    
                    if (hitFlag == 0) anim2 = "15";
                    
                    if (hitFlag == 1) anim2 = "19";
                    
                    if (hitFlag == 2) anim2 = "18";
                    
                    if (hitFlag == 3) anim2 = "15";
                    
                    if (hitFlag == 4) anim2 = "17";
                    
                    if (hitFlag == 5) anim2 = "16";
                    
                    // The base's world position is recorded every frame, so these arrays follow
                    // the third anchor as it moves.
                    bossStates[i3] = tx2 + x3;
                    bossHits[i3] = ty2 + y3;
                    
                    // Both clips play from the time the part entered its state, so a change of
                    // state restarts them.
                    int time = MainCanvas.instance.elapsedMillis - hitTime;
                    
                    int hpX = toGameX(tx + x3, y3 + ty);
                    int hpY = toGameY(tx + x3, y3 + ty);
                    
                    boolean flip = false;
                    
                    // The ninth draw argument is true only for state 2 in this loop.
                    if (hitFlag == 2) flip = true;
                    
                    Animation.draw(g, anim, "train.anm3", false, toGameX(tx2 + x3, y3 + ty2), toGameY(tx2 + x3, y3 + ty2), time, 0, flip, false);
                    Animation.draw(g, anim2, "train.anm3", false, hpX, hpY, time, 0, flip, false);
                    
                    if (hitFlag == 5) {
                        drawCornerBox(g, hpX, hpY, enemyBoxW, enemyBoxH);
                    }
                    
                    // State 0 adds a fill bar that grows with time in state: at 2600 ms it is
                    // hpBarLength wide, 30 pixels, and w keeps growing after that.
                    if (hitFlag == 0) {
                        int w = time * hpBarLength / cooldownA;
                        TextRenderer.setClip(new Rect(hpX, 0, w, 297));
                        Animation.draw(g, "13", "train.anm3", false, hpX, hpY, 0, 0, false, false);
                        TextRenderer.resetClip();
                    }
                }
                
                //draw controller2
                int controller2Offset = Animation.markerCoord(controller3Anim, true, 0, "D_2", true);
                int controller2Offset2 = Animation.markerCoord(controller3Anim, false, 0, "D_2", true);
                
                String anim = "30";
                
                // lifeMeter 65 falls in the 60–79 band and shows clip 31, or 36 when flashPhase is
                // not 0. Values above 100 or below 0 match no band and keep clip 30.
                if (lifeMeter <= 100 && lifeMeter >= 80) {
                    anim = "30";
                    if (flashPhase == 0) anim = "30";
                    else anim = "35";
                }
                
                if (lifeMeter < 80 && lifeMeter >= 60) {
                    anim = "31";
                    if (flashPhase == 0) anim = "31";
                    else anim = "36";
                }
                
                if (lifeMeter < 60 && lifeMeter >= 40) {
                    anim = "32";
                    if (flashPhase == 0) anim = "32";
                    else anim = "37";
                }
                
                if (lifeMeter < 40 && lifeMeter >= 20) {
                    anim = "33";
                    if (flashPhase == 0) anim = "33";
                    else anim = "38";
                }
                
                if (lifeMeter < 20 && lifeMeter >= 0) {
                    anim = "34";
                    if (flashPhase == 0) anim = "34";
                    else anim = "39";
                }
                
                // Despite its name, this is the time elapsed since flashStart, and it times both
                // central clips.
                int boxW = MainCanvas.instance.elapsedMillis - flashStart;
                
                
                
                // Clip 42 is drawn under the central clip only while flashPhase is 1.
                if (flashPhase == 1) Animation.draw(g, "42", "train.anm3", false, toGameX(controller2Offset + x3, y3 + controller2Offset2), toGameY(controller2Offset + x3, y3 + controller2Offset2), boxW, 0, true, false);
                
                // carX2/carY2 keep this world point after paint returns; the phase-5 box below is
                // centred on it.
                carX2 = controller2Offset + x3;
                carY2 = controller2Offset2 + y3;
                
                
                Animation.draw(g, anim, "train.anm3", false, toGameX(carX2, carY2), toGameY(carX2, carY2), boxW, 0, true, false);
                
                if (phase2 == 5) {
                    // The box's top-left corner is the world point minus the half sizes, so the
                    // box is centred on carX2/carY2.
                    drawCornerBox(g, toGameX(carX2 - hitHalfWidth2, carY2 - hitHalfHeight2), toGameY(carX2 - hitHalfWidth2, carY2 - hitHalfHeight2), hitHalfWidth2 << 1, hitHalfHeight2 << 1);
                }
                
                Animation.draw(g, "10", "train.anm3", false, gx2, gy2, MainCanvas.instance.elapsedMillis, 0, true, false);
                
                Animation.get("train.anm3", "10");
                
                 // Parts of the second anchor are drawn only when their flag is 1; kinds 1 and 2
                 // replace clip 21 with 22 or 23.
                 int controller2HitCount = carFlagsA.length;
                
                for (int i4 = 0; i4 != controller2HitCount; i4++) {
                    int ConHitsX = carFrames[(i4<<1)];
                    int controller2FramesY = carFrames[(i4<<1)+1];
                    int hitFlag = carFlagsA[i4];
                    
                    String anim2 = "21";
                    
                    if (carKindsA[i4] == 1) anim2 = "22";
                    
                    if (carKindsA[i4] == 2) anim2 = "23";
                    
                    // Adding i4 * 200 ms shifts each part's clip in time so neighbouring parts do
                    // not animate in step.
                    if (hitFlag == 1) Animation.draw(g, anim2, "train.anm3", false, toGameX(ConHitsX + x2, y2 + controller2FramesY), toGameY(ConHitsX + x2, y2 + controller2FramesY), MainCanvas.instance.elapsedMillis + (i4 * 200), 0, true, false);
                }
                
                
                // Uses the same state rules as the third-anchor loop, for three parts over the
                // second anchor; carX/carY are filled with each base position.
                int controller1HitCount = carNames2.length;
                
                for (int i2 = 0; i2 != controller1HitCount; i2++) {
                    int Tx = bossFrames[(i2<<1)];
                    int ty = bossFrames[(i2<<1)+1];
                    int tx2 = carOffsetsC[(i2<<1)];
                    int ty2 = carOffsetsC[(i2<<1)+1];
                    
                    int hitFlag = carKindsB[i2];
                    int hitTime = carStateTimes[i2];
                    
                    String bodyAnim = "14";
                    
                    if (hitFlag == 2) bodyAnim = "20";
                    
                    if (hitFlag == 3) bodyAnim = "40";
                    
                    String anim2 = "14";
                    
                    if (hitFlag == 0) anim2 = "15";
                    
                    if (hitFlag == 1) anim2 = "19";
                    
                    if (hitFlag == 2) anim2 = "18";
                    
                    if (hitFlag == 3) anim2 = "15";
                    
                    if (hitFlag == 4) anim2 = "17";
                    
                    if (hitFlag == 5) anim2 = "16";
                    
                    carX[i2] = tx2 + x2;
                    carY[i2] = ty2 + y2;
                    
                    int time = MainCanvas.instance.elapsedMillis - hitTime;
                    
                    int three2 = toGameX(Tx + x2, y2 + ty);
                    int controller4FramesX = toGameY(Tx + x2, y2 + ty);
                    
                    boolean flip = false;
                    
                    if (hitFlag == 2) flip = true;
                    
                    Animation.draw(g, bodyAnim, "train.anm3", false, toGameX(tx2 + x2, y2 + ty2), toGameY(tx2 + x2, y2 + ty2), time, 0, flip, false);
                    Animation.draw(g, anim2, "train.anm3", false, three2, controller4FramesX, time, 0, flip, false);
                    
                    if (hitFlag == 5) {
                        drawCornerBox(g, three2, controller4FramesX, enemyBoxW, enemyBoxH);
                    }
                    
                    if (hitFlag == 0) {
                        int w = time * hpBarLength / cooldownA;
                        TextRenderer.setClip(new Rect(three2, 0, w, 297));
                        Animation.draw(g, "13", "train.anm3", false, three2, controller4FramesX, 0, 0, false, false);
                        TextRenderer.resetClip();
                    }
                }
                
                //draw controller
                Animation.draw(g, "12", "train.anm3", false, gx1, gy1, MainCanvas.instance.elapsedMillis, 0, true, false);
                
                 Animation.get("train.anm3", "12");
                
                // Signals of the first anchor: the count comes from carHitSeeds.length and the
                // offsets from the carHitFrames pairs.
                int controllerHitCount = carHitSeeds.length;
                
                
                for (int i = 0; i != controllerHitCount; i++) {
                    int enemyX = carHitFrames[(i<<1)];
                    int enemyY = carHitFrames[(i<<1)+1];
                    int hitFlag = carHitFlags[i];
                    int hitType = carHitSeeds[i];
                    
                    // Flag 0 uses clips 24–26 and flag 1 uses 27–29, picked by type 0–2; any other
                    // combination keeps 24.
                    String signalAnim = "24";
                    
                    if (hitFlag == 0) {
                        if (hitType == 0) signalAnim = "24";
                        if (hitType == 1) signalAnim = "25";
                        if (hitType == 2) signalAnim = "26";
                    }
                    
                    if (hitFlag == 1) {
                        if (hitType == 0) signalAnim = "27";
                        if (hitType == 1) signalAnim = "28";
                        if (hitType == 2) signalAnim = "29";
                    }
                    
                    Animation.draw(g, signalAnim, "train.anm3", false, toGameX(enemyX + x1, y1 + enemyY), toGameY(enemyX + x1, y1 + enemyY), MainCanvas.instance.elapsedMillis + (i * 200), 0, true, false);
                }
                
                // Hit marks and bullets are drawn over the train, and the target, arrows and hero
                // are drawn over them.
                drawHitMarks(g);
                
                drawBullets(g, cameraBuffer);
                
                if (phase2 == 0 || phase2 == 2 || phase2 == 4 || phase2 == 5) {
                    Animation.draw(g, "14", "hero_radiator.anm3", false, toGameX(eventX, eventY), toGameY(eventX, eventY), MainCanvas.instance.elapsedMillis, 0, true, false);
                    
                    if (state == 62) {
                        // In this block hitFlag and hitType hold the two arrow x positions (1 and
                        // 51), hpX holds their shared y of 191, and hpY/arrowTargetY hold the
                        // target's screen point.
                        int hitFlag = heroX - radiatorHalfWidth;
                        int hitType = heroX + radiatorHalfWidth;
                        int hpX = 297 - heroBottomMargin - radiatorHeight;
                        int hpY = toGameX(eventX, eventY);
                        int arrowTargetY = toGameY(eventX, eventY);
                        
                        // The arrows show only when elapsedMillis % 100 is between 71 and 99,
                        // about 29 ms in every 100.
                        if (MainCanvas.instance.elapsedMillis % 100 > 70) {
                            drawArrow(g, hitFlag, hpX, hpY, arrowTargetY);
                            drawArrow(g, hitType, hpX, hpY, arrowTargetY);
                        }
                    }
                }
                
                //draw hero
                if (state == 61) Animation.draw(g, "10", "hero_radiator.anm3", false, heroX, 297 - heroBottomMargin, MainCanvas.instance.elapsedMillis, 0, true, false);
                
                if (state == 62) Animation.draw(g, "11", "hero_radiator.anm3", false, heroX, 297 - heroBottomMargin, MainCanvas.instance.elapsedMillis, 0, true, false);
                
                // State 63 draws the base hero and then clip 13, held at time 40000, on top of it.
                if (state == 63) {
                    Animation.draw(g, "10", "hero_radiator.anm3", false, heroX, 297 - heroBottomMargin, MainCanvas.instance.elapsedMillis, 0, true, false);
                    
                    boolean drawHero = true;
                    
                    // blink for a short while after a hit
                    if (MainCanvas.instance.elapsedMillis - lastHitTime < 600) {
                        if (MainCanvas.instance.elapsedMillis % 100 > 50) drawHero = false;
                    }
                    
                    if (drawHero) Animation.draw(g, "13", "hero_radiator.anm3", false, heroX, 297 - heroBottomMargin, 40000, 0, false, false);
                }
                
                // Phase 7 draws the hit marks a second time so they also cover the hero.
                if (phase2 == 7) {
                    drawHitMarks(g);
                }
                
                
                drawLevelOverlay(g);
                
                // Restore the unshaken train camera before leaving the block.
                camX2 = originalX;
                
                camY2 = originalY;
            }
            // Animation screen: a flat fill, an optional scrolling background, an optional image,
            // and then one named clip centred in the area.
            if (mode == 5||mode==28) {
                g.setClip(0, 0, 240, 297);
                g.setColor(0x0E2E4B);
                g.fillRect(0, 0, 240, 297);
                
                // The scrolling background's y is the tile map's base y minus its vertical scroll.
                if(levelType2 == 3) drawScrollingBackground(g, true, TileMap.getBaseY() - TileMap.getScrollY());
                
                TextRenderer.resetClip();
                g.setClip(0, 0, 240, 297);
                
                if (backgroundImage != null) g.drawImage(backgroundImage, 0, 0, 0);
                
                
                // Played at backgroundTime rather than at the clock, so the frame shown depends
                // only on that field.
                Animation.draw(g, animSetVariant, animSetName, false, 120, 148, backgroundTime, 0, false, true);
                drawBottomBars(g);
                
                eventsEnabled = true;
            }
            if (mode == 17) {
            	
            	// The panel is tall enough for six secondary-font lines and centred vertically. A
            	// 20-pixel font gives a height of 120, placed at (297 - 120) / 2 = 88.
            	int totalH = 6 * MainCanvas.fontSecondary.getHeight();
                
        		Rect ormoc = new Rect(0, (297 - totalH) / 2, 240,totalH);
        		
        		MenuScreens.instance.drawPanelFrame(g, ormoc.height, ormoc.top);
                
                int ommoc[] = new int[] 
                {3,22};
                
            	MenuScreens.instance.drawIconList(g, ormoc, ommoc, ommoc.length);
            }
            
            if (mode == 6) {
            	MenuScreens.instance.drawTextPage(g, messageText, messageId);
            	
                drawBottomBars(g);
            }
            
            // Tile-map play modes, drawn in this order: lower layers, the bomb and bonus markers,
            // objects, items, the hero, effects, the top layer, and then the overlays.
            if (mode == 0||mode==4 || mode==2||mode==1||mode == 3||mode == 7||mode == 8||mode == 10||mode == 15|| mode == 24 || mode == 25) {
                if (backgroundImage != null) g.drawImage(backgroundImage, 0, 0, 0);
                
                if (levelType2 == 9||levelType2 == 6) {
                    g.setClip(0, 0, 240, 297);
                    g.setColor(0x0E2E4B);
                    g.fillRect(0, 0, 240, 297);
                }
                
                if(levelType2 == 3) drawScrollingBackground(g, true, TileMap.getBaseY() - TileMap.getScrollY());
                
                // draw every layer except the last one below the objects
                TileMap.layerVisible[TileMap.layerVisible.length - 1] = false;
                TileMap.draw(g, 0, 0, MainCanvas.instance.elapsedMillis);
                
                if (levelType2 == 1) {
                    // Besides bomb, this block reads bomb_indicator, and for bonusLevel 2 or 4 it
                    // also reads obj1 and obj2 from anchorTable.
                    if (anchorTable.containsKey("bomb")) {
                        int[] di = (int[]) anchorTable.get("bomb_indicator");
                        
                        int bombX = di[1];
                        int bombY = di[2];
                        
                        
                        // A charge of 75000 gives 75000 * 48 / 100000 = 36 pixels of fill.
                        int chargeWidth = bombCharge * 48 / 100000;
                        
                        g.setClip(0, 0, 240, 297);
                        g.setColor(0x00FA00);
                        
                        // Converts world to screen by subtracting the scroll, the same way as for
                        // every tile-map object below.
                        bombX = bombX - TileMap.getScrollX();
                        bombY = bombY - TileMap.getScrollY();
                        
                        // The 48-wide outline is centred on the indicator x, and the fill grows
                        // from its left edge.
                        g.drawRect(bombX - 24, bombY, 48, 12); //fill bomb power bar
                        g.fillRect(bombX - 24, bombY, chargeWidth, 12);
                        
                            if (bonusLevel == 4||bonusLevel == 2) {
                                // Time elapsed since bonusCounter; it drives both obj clips.
                                int pastTime = MainCanvas.instance.elapsedMillis - bonusCounter;
                                
                                int[] po1 = (int[]) anchorTable.get("obj1");
                                int pox = po1[1];
                                int poy = po1[2];
                                
                                pox = pox - TileMap.getScrollX();
                                poy = poy - TileMap.getScrollY();
                                
                                int[] po2 = (int[]) anchorTable.get("obj2");
                                int pox2 = po2[1];
                                int poy2 = po2[2];
                                pox2 = pox2 - TileMap.getScrollX();
                                poy2 = poy2 - TileMap.getScrollY();
                                
                                if (bonusLevel == 4) {
                                    Animation.draw(g, "19", "set_boss_1.anm3", false, pox, poy, pastTime, 0, false, false);
                                    Animation.draw(g, "19", "set_boss_1.anm3", false, pox2, poy2, pastTime, 0, false, false);
                                }
                                
                                if (bonusLevel == 2) {
                                    // For bonusLevel 2, clip 20 plays for the first 2500 ms and
                                    // clip 10 after that; at 3000 ms clip 10 is shown.
                                    if (pastTime < 2500) {
                                        Animation.draw(g, "20", "set_boss_1.anm3", false, pox, poy, pastTime, 0, false, false);
                                        Animation.draw(g, "20", "set_boss_1.anm3", false, pox2, poy2, pastTime, 0, false, false);
                                    } else {
                                        Animation.draw(g, "10", "set_boss_1.anm3", false, pox, poy, pastTime, 0, true, false);
                                        Animation.draw(g, "10", "set_boss_1.anm3", false, pox2, poy2, pastTime, 0, true, false);
                                    }
                                }
                            }
                        
                            if (anchorTable.containsKey("bomb")) {
                                // The indicator appears above the bomb only when the bomb's world
                                // point lies inside the hero's 14 × 34 box.
                                Rect bounds = new Rect(heroX2 - heroHalfWidth, heroY + heroYOffset, heroHalfWidth << 1, -heroYOffset);
                                
                                int[] bb = (int[]) anchorTable.get("bomb");
                                int bbx = bb[1];
                                int bby = bb[2];
                                
                                if (bounds.contains(bbx, bby)) Animation.draw(g, "10", "interface.anm3", false, bbx - TileMap.getScrollX(), bby - TileMap.getScrollY() - indicatorOffset, MainCanvas.instance.elapsedMillis, MainCanvas.instance.elapsedMillis, true, false);
                            }
                    }
                }
                
                // Records with id 0 are skipped, as are records whose screen x is below -40 or
                // above 346. A barrel at world x 500 with a scroll of 100 has screen x 400 and is
                // skipped.
                for (int i = 0; i != (barrelTable.length / 16); i++) {
                    int j = i * 16;
                    
                    int id = barrelTable[j];
                    
                    if (id == 0) continue;
                    
                    int topOffset = barrelTable[j + 1];
                    int leftOffset = barrelTable[j + 3];
                    int rightOffset = leftOffset - TileMap.getScrollX();
                    int lowerOffset = barrelTable[j + 4] - TileMap.getScrollY();
                    String animName = "no";
                    
                    if (rightOffset < -40) continue;
                    if (rightOffset > 346) continue;
                    
                    // Ids 1 to 6 map to clips, and state 3 selects the other clip for ids 2, 3 and
                    // 6. Any other id keeps "no" and is skipped.
                    int offset = topOffset;
                    if (id == 1) animName = "28";
                    
                    if (id == 2 || id == 3) {
                        if (offset == 3) animName = "26";
                        else animName = "27";
                    }
                    
                    if (id == 6) {
                        if (offset == 3) animName = "59";
                        else animName = "63";
                    }
                    
                    if (id == 4 || id == 5) animName = "48";
                    
                    if (animName.equals("no")) continue;
                    
                    Animation.draw(g, animName, "objects.anm3", false, rightOffset, lowerOffset, MainCanvas.instance.elapsedMillis, barrelTable[j + 2], true, false);
                }
                
                for (int i = 0; i != (bossTable.length / 7); i++) {
                    int j = i * 7;
                    
                    int id = bossTable[j];
                    
                    if (id == 0) continue;
                    
                    int topOffset = bossTable[j + 1];
                    int leftOffset = bossTable[j + 3];
                    int rightOffset = leftOffset - TileMap.getScrollX();
                    int lowerOffset = bossTable[j + 4] - TileMap.getScrollY();
                    
                    String animName = "no";
                    
                    if (rightOffset < -40) continue;
                    if (rightOffset > 346) continue;
                    
                    // Id-1 objects in state 1 react to the hero, state 2 uses clip 14, and state 3
                    // uses clip 13.
                    if (id == 1)
                    {
                        if (topOffset == 1)
                        {
        
                            // The hero box is 14 × 34 above the foot point; the object box is 20
                            // wide and 45 tall above its anchor.
                            Rect heroHitbox = new Rect(heroX2 - heroHalfWidth, heroY + heroYOffset, heroHalfWidth << 1, -heroYOffset);
                            Rect carRect = new Rect(bossTable[j + 3] - hitMarginX, bossTable[j + 4] - hitMarginY, hitMarginX << 1, hitMarginY);
                     		
                            // The object shows clip 12 when the hero overlaps it. In mode 15, the
                            // 48 × 48 box around the target also makes it show clip 12; otherwise
                            // it shows clip 13.
                            if (carRect.intersects(heroHitbox)) {
                                animName = "12";
                            }
                            else 
                            {
                            	if (mode == 15)
                            	{
                                        Rect tarRect = new Rect(targetX - 24, targetY - 24, 48, 48);
                                        if(tarRect.intersects(carRect))
                                        {
                                                animName = "12";
                                        }else
                        		{
                                        	animName = "13";
                        		}
                            	}
                            	else
                            	{
                            		animName = "13";
                            	}
                            }
                        } else if (topOffset == 2)
                        {
                            animName = "14";
                        } else if (topOffset == 3)
                        {
                            animName = "13";
                        }
                    }
                    
                    if (animName.equals("no")) continue;
                    
                    // Slot 2 of the record is passed through as the extra draw argument.
                    int subKind = bossTable[j + 2];
                    
                    Animation.draw(g, animName, "objects.anm3", false, rightOffset, lowerOffset , MainCanvas.instance.elapsedMillis, subKind, true, false);
                    
                    // Only id-1 objects in state 1 get the interface indicator, lifted by
                    // indicatorOffset.
                    if (id == 1) {
                        if (topOffset == 1) {
                            
                            animName = "10";
                            
                            Animation.draw(g, animName, "interface.anm3", false, rightOffset, lowerOffset - indicatorOffset, MainCanvas.instance.elapsedMillis, subKind, true, false);
                        }
                    }
                }
                
                // drawBullets with true runs below the objects and the hero, while the call with
                // false further down draws over them.
                drawBullets(g, true);
                drawObjects(g);
                
                for (int i = 0; i != (bonusItems.length / 5); i++) {
                    int j = i * 5;
                    // Slot 2 is used both as the spawn time for the removal test and as the extra
                    // draw argument.
                    int spawnTime = bonusItems[j + 2];
                    int spawnTime2 = MainCanvas.instance.elapsedMillis - spawnTime;
                    
                    
                    int id = bonusItems[j];
                    
                    if (id == 0) continue;
                    int offset = bonusItems[j + 1];
                    
                    int leftOffset = bonusItems[j + 3];
                    int rightOffset = leftOffset - TileMap.getScrollX();
                    int lowerOffset = bonusItems[j + 4] - TileMap.getScrollY();
                    
                    if (rightOffset < -40) continue;
                    if (rightOffset > 346) continue;
        
                    //bonus control
                    boolean draw = true;
                    String animName = "no";
                    String sheet = "objects.anm3";
                    
                    // Items with ids 1 to 4 show their state-1 clip; for ids 1 to 3, state 2
                    // switches to a pickup clip drawn with the ninth argument set to false.
                    if (id == 1) {
                        if (offset == 1) animName = "16";
                        
                        if (offset == 2) {
                            animName = "17";
                            draw = false;
                        }
                    }
                    
                    if (id == 2) {
                        if (offset == 1) animName = "32";
                        
                        if (offset == 2) {
                            animName = "33";
                            draw = false;
                        }
                    }
                    
                    if (id == 3) {
                        if (offset == 1) animName = "24";
                        // Ids 3 and 4 use the interface sheet whatever their state.
                        sheet = "interface.anm3";
                        
                        if (offset == 2) {
                            animName = "24";
                            draw = false;
                        }
                    }
                    
                    if (id == 4) {
                        if (offset == 1) animName = "10";
                        sheet = "interface.anm3";
                    }
                    
                    
                    if (animName.equals("no")) continue;
                    
                    Animation.draw(g, animName, sheet, false, rightOffset, lowerOffset, MainCanvas.instance.elapsedMillis, bonusItems[j + 2], draw, false);
                    
                    // The duration is read from the clip just drawn. Once the time since slot 2
                    // exceeds it for a state-2 item, slot 0 is zeroed so later frames skip the
                    // item; with a duration of 400 and a spawn at 1000, it is cleared at the first
                    // paint after 1400.
                    Animation an = Animation.get(sheet, animName);
                    
                    // a finished pickup animation removes the item
                    if (spawnTime2 > an.getDuration() && offset == 2) bonusItems[j] = 0;
                }
                
                // The hero goes over the items, and the bullet, effect and hit-mark layers go over
                // the hero.
                drawHero(g);
                drawBullets(g, cameraBuffer);
                drawBullets(g, effectsB);
                drawHitMarks(g);
                drawBullets(g, false);
                
                // now draw only the last layer over the objects
                TileMap.layerVisible[TileMap.layerVisible.length - 1] = true;
                
                // After only the top layer has been drawn, the lower layers are made visible
                // again, so every layer ends this block visible.
                for (int i = 0; i != TileMap.layerVisible.length - 1; i++) {
                    TileMap.layerVisible[i] = false;
                }
                
                TileMap.draw(g, 0, 0, MainCanvas.instance.elapsedMillis);
                
                for (int i = 0; i != TileMap.layerVisible.length - 1; i++) {
                    TileMap.layerVisible[i] = true;
                }

                // A second scrolling-background pass, called with false, is drawn after the top
                // layer.
                if(levelType2 == 3) drawScrollingBackground(g, false, TileMap.getBaseY() - TileMap.getScrollY());
                
                // The mode-15 marker is placed at the target's screen position; direction 6
                // switches the clip and times it from moveStartTime.
                if (mode == 15) {
                	int toa = targetX - TileMap.getScrollX();
                	int tal = targetY - TileMap.getScrollY();
                  
                  if(moveDirection!=6){
                    Animation.draw(g, "56", "objects.anm3", false, toa, tal, MainCanvas.instance.elapsedMillis, 0, true, false);
                  }else
                  {
                    Animation.draw(g, "57", "objects.anm3", false, toa, tal, MainCanvas.instance.elapsedMillis-moveStartTime, 0, false, false);
                  }
                }
                
                drawLevelOverlay(g);
            }
            
            // Text page for the current trigger; when the previous state was 20, it is drawn over
            // the arena from the block above.
            if (mode == 14) {
            	String tekst = ResourceLoader.getTriggerText(currentTrigger);
            	byte ID = ResourceLoader.getTriggerType(currentTrigger);
            	
            	MenuScreens.instance.drawTextPage(g, tekst, ID);
            }
            
            // Timed overlay: the title from 2000 ms, closing bands from 3000 ms, and text 19 with
            // an ellipsis from 3200 ms.
            if (mode == 12 || mode == 19 ||mode==21 || mode == 24 || mode == 25) {
                int showTime = MainCanvas.instance.elapsedMillis - startTime;
                
                // The title's own timer starts at 0 when showTime passes 2000.
                if (showTime > 2000) MenuScreens.instance.drawFadeTitle(g, showTime - 2000, ResourceLoader.getText(45));
                
                if (showTime > 3000) {
                    int xx = 150;
                    
                    // The eased height y is used for a top band and a mirrored bottom band, so the
                    // two close in symmetrically.
                    int y = MathUtil2.ease(showTime - 3000, 0, 0, xx, 200);
                    
                    g.setClip(0, 0, 240, 297);
                    g.setColor(0x0E2E4B);
                    TextRenderer.resetClip();
                    g.fillRect(0, 0, 240, y);
                    g.fillRect(0, 297 - y, 240, y);
                    
                    
                }
                
                if (showTime > 3200) {
                    // The text is centred by subtracting its width from 240 and halving the
                    // result, and drawn at y 148.
                    TextRenderer.drawString(g, (240 - MainCanvas.fontPrimary.stringWidth(ResourceLoader.getText(19) + "...")) / 2, 148, ResourceLoader.getText(19) + "...", MainCanvas.fontPrimary);
                    
                    // advanceLevel runs before setState(9); both are called from inside paint on
                    // every frame in this mode once showTime passes 4500 ms.
                    if (showTime > 4500) {
                        advanceLevel();
                        setState(9);
                    }
                }
            }
            // Shorter variant: the bands start at 500 ms, and at 1500 ms the text, advanceLevel
            // and setState(9) all happen in the same frame.
            if (mode == 23) {
                int showTime = MainCanvas.instance.elapsedMillis - startTime;
                
                if (showTime > 500) {
                    int ram = 150;
                    
                    int clear = 500;
                    int y = MathUtil2.ease(showTime - 500, clear, 0, ram, 200);
                    g.setClip(0, 0, 240, 297);
                    g.setColor(0x0E2E4B);
                    
                    g.fillRect(0, 0, 240, y);
                    g.fillRect(0, 297 - y, 240, y);
                }
                
                if (showTime > 1500) {
                    TextRenderer.drawString(g, (240 - MainCanvas.fontPrimary.stringWidth(ResourceLoader.getText(19) + "...")) / 2, 148, ResourceLoader.getText(19) + "...", MainCanvas.fontPrimary);
                    advanceLevel();
                    setState(9);
                }
            }
            
            // Mode 28 also ran the animation-screen block above, so this title and the stats are
            // drawn over it. The title shows only between 1000 and 2500 ms, and the stats from
            // 3000 ms.
            if (mode == 8||mode==28) {
                int showTime = MainCanvas.instance.elapsedMillis - startTime;
                if(showTime<2500)
                {
                  if (showTime > 1000) MenuScreens.instance.drawFadeTitle(g, showTime - 1000, ResourceLoader.getText(45));
                }
                
                if (showTime > 3000) MenuScreens.instance.drawStats(g);
            }
            
            if (mode == 27) {
                // Passes a fixed time of 2000, so this title is drawn at the same point of its
                // fade every frame.
                MenuScreens.instance.drawFadeTitle(g, 2000, ResourceLoader.getText(46));
            }
            
            // The bands start at once, with 1000 passed to the ease. At 1500 ms the text shows and
            // setState(9) is called without advanceLevel.
            if (mode == 16) {
                int showTime = MainCanvas.instance.elapsedMillis - startTime;
                
                int ram = 150;
                
                int y = MathUtil2.ease(showTime, 1000, 0, ram, 200);
                g.setClip(0, 0, 240, 297);
                g.setColor(0x0E2E4B);
                
                
                g.fillRect(0, 0, 240, y);
                g.fillRect(0, 297 - y, 240, y);
                
                if (showTime > 1500) {
                    TextRenderer.drawString(g, (240 - MainCanvas.fontPrimary.stringWidth(ResourceLoader.getText(19) + "...")) / 2, 148, ResourceLoader.getText(19) + "...", MainCanvas.fontPrimary);
                    setState(9);
                }
            }
            
            // Menu overlay: bands after 1000 ms, then after 1150 ms a wrapped message, an optional
            // hero clip and two options with the banner at menuCursor. Mode 4 puts it over the
            // tile map, 13 over the boss arena, 22 over the level-2 arena and 26 over the train.
            if (mode == 4||mode == 13||mode == 22||mode==26) {
                int showTime = MainCanvas.instance.elapsedMillis - startTime;
                
                if (showTime > 1000)
                {
                    int ram = 150;
                    
                    int y = MathUtil2.ease(showTime, 1000, 0, ram, 200);
                    g.setClip(0, 0, 240, 297);
                    g.setColor(0x0E2E4B);
                    
                    g.fillRect(0, 0, 240, y);
                    g.fillRect(0, 297 - y, 240, y);
                    
                    
                    if (showTime > 1150) {
                        
                        
                        String[] lines = MainCanvas.fontSecondary.wrap(ResourceLoader.getText(39), 180);
                        // Five primary lines are reserved when the hero clip is shown and three
                        // otherwise. With two wrapped lines of a 16-pixel font and a 20-pixel
                        // primary font, the height is 32 + 100 = 132, so y2 starts at (297 - 132)
                        // / 2 = 82.
                        int H1 =   lines.length * MainCanvas.fontSecondary.getHeight() +  MainCanvas.fontPrimary.getHeight() * 5;
                        
                        if(levelType2 !=0 && levelType2!=1 && levelType2!=6){
                            H1 =  lines.length * MainCanvas.fontSecondary.getHeight() + MainCanvas.fontPrimary.getHeight() * 3;
                        }
                        
                        int y2 = (297 - H1) / 2;
                        
                        for (int i = 0; i != lines.length; i++) {
                            // Each line is drawn half a line above y2, so y2 marks the middle of
                            // the line.
                            MenuScreens.drawCenteredText(g, y2 - MainCanvas.fontSecondary.getHeight() / 2, lines[i], MainCanvas.fontSecondary);
                            
                            y2 = y2 + MainCanvas.fontSecondary.getHeight();
                        }
                        
                        if(levelType2 ==0 || levelType2 == 1||levelType2==6){
                                // The hero clip sits two and a half primary lines below the text,
                                // and the first option comes two primary lines below that.
                                y2 = y2 + MainCanvas.fontPrimary.getHeight() * 5 / 2;
                                Animation.draw(g, "22", "hero.anm3", false, 120, y2, MainCanvas.instance.elapsedMillis, 0, true, false);
                        }
                        
                        y2 = y2 + MainCanvas.fontPrimary.getHeight() * 2;
            
                        // The banner is drawn before the option text so the selected line appears
                        // on top of it.
                        if (menuCursor == 0) {
                            MenuScreens.instance.drawBanner(g, y2, 120);
                        }
                        
                        MenuScreens.drawCenteredText(g, y2 - MainCanvas.fontSecondary.getHeight() / 2, ResourceLoader.getText(12), MainCanvas.fontSecondary);
                        
                        y2 = y2 + MainCanvas.fontPrimary.getHeight();
                        
                        if (menuCursor == 1) {
                            MenuScreens.instance.drawBanner(g, y2, 120);
                        }
                        
                        MenuScreens.drawCenteredText(g, y2 - MainCanvas.fontSecondary.getHeight() / 2, ResourceLoader.getText(13), MainCanvas.fontSecondary);
                        
                        // The logo is drawn last, over the rest of the overlay.
                        MenuScreens.instance.drawLogo(g);
                    }
                }
            }
        }

}
