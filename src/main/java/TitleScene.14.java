/*
 * Keeps the scene's moving things (hit marks, spawn entries, enemies, movie instances, bullets,
 * effects and explosions) in flat int arrays, where each has a fixed number of ints per slot and a
 * slot whose first int is 0 is free. The add methods fill the first free slot. The update and draw
 * methods read the same slots on each frame. Every age and trajectory is measured from
 * Engine.instance.elapsedMillis. So the add methods stamp a start time, and updateBullets later
 * turns the age into a position, tests it against tiles and the hero's box, and records hit marks
 * that drawHitMarks plays once and then frees.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TitleScene
{
    public static TitleScene instance = null;
    private Random random;

    private long longInterval = 18500L;
    private long mediumInterval = 10500L;
    private long baseInterval = 10000L;
    private long shortInterval = 3500L;
    /**
     * Used only as the least number of milliseconds since the timer in enemy slot 8 before
     * updateEnemyRetreat may switch that enemy to state 7.
     */
    private long dropSpeed = 6000L;
    private long cooldownDelay = 4000L;
    /**
     * The matching least wait, in milliseconds, for updateEnemyApproach.
     */
    private long attackDelay = 4000L;
    private long recoverDelay = 4000L;
    private long minInterval = 2000L;
    private long pauseInterval = 2000L;
    /**
     * Taken from health when a cameraBuffer bullet hits the hero in mode 18 outside state 63.
     * Health is then clamped to 0..100, so from 20 one hit leaves 3 and a second leaves 0, not
     * -14.
     */
    private int hitCost = 17;

    /**
     * These speeds are divisors in updateBullets (position = origin + velocity * age / speed), so
     * a larger value moves slower. With 10000, a bullet 5000 ms old has covered half its velocity
     * component.
     */
    private long bulletSpeed = 10000L;
    private long missileSpeed = 9000L;
    private long bombSpeed = 9000L;
    private long bossShotSpeed = 16000L;
    /**
     * Arc terms for type 6 bullets, with dist the age clamped to arcRangeLimit. x moves
     * 2000*dist/30000 from the origin, which is 80 at dist 1200. y = origin - 3000*dist/30000 +
     * 18*dist*dist/30/3000. That gives -13 at dist 250 (the peak), +12 at 600 and +168 at 1200.
     */
    private long arcHorizontalFactor = 2000L;
    private long arcDropFactor = 3000L;
    private long arcQuadraticFactor = 18L;
    /**
     * Past arcRangeLimit, y keeps falling linearly by 4000*overflow/30000, for example 40 more
     * units 300 ms past the limit.
     */
    private long arcOverflowFactor = 4000L;
    private int arcRangeLimit = 1200;

    public static int[] codes = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};

    /**
     * Enemy approach and retreat checks use these three. maxHorizontalGap bounds the vertical
     * distance to the hero, approach needs a horizontal distance below maxSideOffset, and retreat
     * needs one above minSideOffset.
     */
    private int minSideOffset = 45;
    private int maxHorizontalGap = 36;
    private int maxSideOffset = 35;
    /**
     * Compared with 63 when the hero is hit in mode 18: state 63 records lastHitTime instead of
     * taking damage.
     */
    private int state = 10;
    private int heroX2 = 100;
    private int heroY = 194;
    private int health = 20;
    /**
     * -1 means no item is selected; see selectItem.
     */
    private int selectedItem = -1;
    private boolean selectionConfirmed = false;
    public int mode = -1;

    private static int[] cursorXs;
    private static int[] cursorYs;
    private static int cursorX;
    private static int cursorY;

    private Object[] tiles;
    private int[] objects;
    private int[] spawnSlots;
    private int[] movies;
    private boolean movieLoaded = false;
    private int[] explosions;
    /**
     * updateBullets runs the hero collision test only when it is handed this exact array, compared
     * by reference.
     */
    private int[] cameraBuffer;
    private int[] effects;
    /**
     * Effect kinds for addIsoBullet: kindLarge and kindHuge start with 445 in effect slots 3 and
     * 4, while the other three kinds start with 0.
     */
    private int kindLarge = 1;
    private int kindSmall = 2;
    private int dropKind = 3;
    private int kindTiny = 4;
    private int kindHuge = 5;
    private int[] effects2;
    private int stepCount = 0;

    /**
     * Seven ints per mark: 0 type, 1-2 start position, 3 and 4 creation time, 5-6 drawn position.
     * Age is taken from slot 3.
     */
    private int[] hitMarks; //0==type,
    /**
     * damageTime, bonusLevel1 and bonusCounter are set when an enemy enters state 25 or 27 in
     * setEnemyState.
     */
    private int damageTime = 0;
    private boolean bombArmed = false;
    private int bonusLevel1 = 2;
    private int bonusCounter = 0;

    private long lastHitTime = 0L;
    /**
     * When 3, computeSway replaces the vertical sway with a sine wave.
     */
    private int levelType2 = -1;

    /**
     * Length in milliseconds of one pass through the swayX/swayY tables after resetCycle.
     */
    private int cycleMs = 1000;

    private long lastTick = 0L;
    /**
     * Twelve offset pairs played in order over cycleMs. Entry 0 is used at the start and entry 6,
     * (4,4), at 500 ms. The last pair is (0,0), so the sway settles at rest.
     */
    private static int swayX[] =    {-3,  5, -5,  6, -5, 4, -4, 3, -2, 2, -1,  0};
    private static int swayY[] =    { 4,  4, -5, -6,  3, 4, -2, 3, -2, 2, -1,  0};


    /**
     * Writes the sway into ai[0] and ai[1] only during the cycleMs after lastTick. Outside that
     * window ai is left as the caller passed it, except that level type 3 always overwrites ai[1].
     * lastTick starts at 0, so a cycle also plays during the first cycleMs of elapsed time.
     */
    private void computeSway(int ai[])
    {
        if(Engine.instance.elapsedMillis - lastTick < cycleMs)
        {
            // Index = age * 12 / cycleMs, clamped to the table. For example, 250 ms gives index 3,
            // which is (6,-6).
            int i = Engine.instance.elapsedMillis - (int)lastTick;
            int j = MathUtil2.clamp(i * swayX.length / cycleMs, 0, swayX.length - 1);
            ai[0] = swayX[j];
            ai[1] = swayY[j];
        }
        if(levelType2 == 3)
            ai[1] = MathUtil.sin(Engine.instance.elapsedMillis % 360) * 3 / 1024 - 3;
    }

    /**
     * Restarts the sway cycle; updateBullets calls this when a type 4 bullet hits inside the
     * screen.
     */
    private void resetCycle()
    {
        lastTick = Engine.instance.elapsedMillis;
    }


    /**
     * Uses the first free seven-int slot. If all are taken, the mark is dropped without notice.
     */
    private void addHitMark(int type, int x, int y)
    {
        for(int i = 0; i != hitMarks.length / 7; i++)
        {
            int k = i * 7;
            if(hitMarks[k] == 0)
            {
                hitMarks[k] = type;
                hitMarks[k + 1] = x;
                hitMarks[k + 2] = y;
                hitMarks[k + 5] = x;
                hitMarks[k + 6] = y;
                hitMarks[k + 4] = Engine.instance.elapsedMillis;
                hitMarks[k + 3] = Engine.instance.elapsedMillis;
                return;
            }
        }

    }

    /**
     * A real item places the cursor at a fixed offset from the hero and resets the lanes from the
     * first entry of cursorXs/cursorYs, which must already exist. Passing -1 clears the selection
     * and only updates the aim target.
     */
    private void selectItem(int item)
    {
        selectedItem = item;
        if(item != -1)
        {
            selectionConfirmed = false;
            cursorX = heroX2 + 30;
            cursorY = heroY - 48;
            resetLanes(cursorXs[0], cursorYs[0], true);
            return;
        }
        updateAimTarget(true);
    }

    /**
     * Thirteen ints per spawn. Slots 10 and 11 always start at 0, and the entry is dropped without
     * notice when every slot is full.
     */
    private void addSpawn(int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9, int value12, int kind)
    {
        for(int i = 0; i != spawnSlots.length / 13; i++)
        {
            int k = i * 13;
            if(spawnSlots[k] == 0)
            {
                spawnSlots[k] = kind;
                spawnSlots[k + 1] = value1;
                spawnSlots[k + 2] = value2;
                spawnSlots[k + 3] = value3;
                spawnSlots[k + 4] = value4;
                spawnSlots[k + 5] = value5;
                spawnSlots[k + 6] = value6;
                spawnSlots[k + 7] = value7;
                spawnSlots[k + 8] = value8;
                spawnSlots[k + 9] = value9;
                spawnSlots[k + 10] = 0;
                spawnSlots[k + 11] = 0;
                spawnSlots[k + 12] = value12;
                return;
            }
        }
    }

    /**
     * Twenty-five ints per enemy: 0 type, 1 state (starts at 0), 2 and 7 state start time, 5-6
     * position, 8 timer for the approach and retreat checks, 21-23 caller values. The arguments
     * are not in slot order: y is the third parameter.
     */
    private void addEnemy(int x, int value21, int y, int value22, int value23, int type)
    {
        for(int i = 0; i != objects.length / 25; i++)
        {
            int k = i * 25;
            if(objects[k] == 0)
            {
                objects[k] = type;
                objects[k + 1] = 0;
                objects[k + 2] = Engine.instance.elapsedMillis;
                objects[k + 5] = x;
                objects[k + 6] = y;
                objects[k + 7] = Engine.instance.elapsedMillis;
                objects[k + 8] = 0;
                objects[k + 21] = value21;
                objects[k + 22] = value22;
                objects[k + 23] = value23;
                return;
            }
        }
    }

    /**
     * The animation file is built from the movieId of the first call only; later calls reuse it
     * whatever id they pass. Each instance keeps its own id in slot 6, starts with slot 5 at 0,
     * and is dropped when the nine-int slots are full.
     */
    private void addMovie(int value1, int value2, int value3, int value4, int movieId, int value7, int value8)
    {
        //the movie file is loaded only once
        if(!movieLoaded)
        {
            movieLoaded = true;
            Animation.load("" + movieId + ".mov3");
        }
        for(int i = 0; i != movies.length / 9; i++)
        {
            int k = i * 9;
            if(movies[k] == 0)
            {
                movies[k] = 1;
                movies[k + 1] = value1;
                movies[k + 2] = value2;
                movies[k + 3] = value3;
                movies[k + 4] = value4;
                movies[k + 5] = 0;
                movies[k + 6] = movieId;
                movies[k + 7] = value7;
                movies[k + 8] = value8;
                return;
            }
        }
    }

    /**
     * i is the base offset of an enemy slot (a multiple of 25), not an enemy index. Slot 14 keeps
     * the last state that differed from the new one, while slot 19 keeps the previous state even
     * when it is unchanged. Slots 3-4 snapshot the position at the time of the change.
     */
    private void setEnemyState(int i, int j)
    {
        if(objects[i + 1] != j)
            objects[i + 14] = objects[i + 1];
        objects[i + 19] = objects[i + 1];
        objects[i + 1] = j;
        objects[i + 2] = Engine.instance.elapsedMillis;
        objects[i + 3] = objects[i + 5];
        objects[i + 4] = objects[i + 6];

        objects[i + 7] = Engine.instance.elapsedMillis;
        // Entering state 7, 10 or 11 clears slot 13.
        if(j == 7 || j == 10 || j == 11)
            objects[i + 13] = 0;

        // State 25 disarms the bomb and records the damage time; both 25 and 27 restart the bonus
        // counter at different levels.
        if(j == 25)
        {
            bombArmed = false;
            damageTime = Engine.instance.elapsedMillis;
            bonusLevel1 = 4;
            bonusCounter = Engine.instance.elapsedMillis;
        }
        if(j == 27)
        {
            bonusLevel1 = 2;
            bonusCounter = Engine.instance.elapsedMillis;
        }
    }

    /**
     * Each mark is drawn at slots 5-6 with an animation time equal to its age. Once the age passes
     * that animation's duration, the slot is freed, so each mark plays once.
     */
    private void drawHitMarks(Graphics g)
    {
        String anm = null;
        String an = null;

        for(int i = 0; i != hitMarks.length / 7; i++)
        {
            int k = i * 7;
            int time = Engine.instance.elapsedMillis - hitMarks[k + 3];

            int type = hitMarks[k];
            if(type != 0)
            {
                int x = toGameX(hitMarks[k + 5], hitMarks[k + 6]);
                int y = toGameY(hitMarks[k + 5], hitMarks[k + 6]);

                if(type == 1)  {anm = "shot.anm3";an = "14";}
                if(type == 2)  {anm = "interface.anm3";an = "20";}
                if(type == 3)  {anm = "interface.anm3";an = "21";}
                if(type == 17) {anm = "interface.anm3";an = "31";}
                if(type == 4)  {anm = "interface.anm3";an = "22";}
                if(type == 15) {anm = "interface.anm3";an = "27";}
                if(type == 16) {anm = "interface.anm3";an = "28";}
                if(type == 5)  {anm = "enemy_1.anm3"; an = "17";}
                if(type == 6)  {anm = "enemy_4.anm3"; an = "25";}
                if(type == 7)  {anm = "hero.anm3";    an = "87";}
                if(type == 8)  {anm = "shot.anm3"; an = "15";}
                if(type == 13)  {anm = "objects.anm3"; an = "39";}
                if(type == 9) {anm = "shot.anm3"; an = "10";}
                if(type == 10) {anm = "shot.anm3"; an = "23";}
                if(type == 14) {anm = "shot.anm3"; an = "27";}

                if(type == 11) {anm = "shot.anm3"; an = "21";}
                if(type == 12) {anm = "shot.anm3"; an = "22";}

                if(an != null )
                {
                    Animation.draw(g, an, anm, false,  x, y, time, 0L, true, false);

                    Animation j1 = Animation.get(anm, an);
                    if(time > j1.getDuration() )
                        hitMarks[k] = 0;
                }
            }

        }

    }

    /**
     * Nine ints per bullet: 0 type, 1-2 velocity from cos and negated sin of dir, 3-4 origin, 5
     * birth time, 6 last update, 7-8 current position. Slots 7-8 start at the origin so the bullet
     * can be drawn before its first update. When every slot is full, the bullet is dropped and a
     * console message is printed.
     */
    private static void addBullet(int typ,int x, int y, int dir, int[] bullets)
    {
        int i = 0;
        do
        {
            if(i == bullets.length / 9)
                break;
            int j = i * 9;
            if(bullets[j] == 0)
            {
                bullets[j] = typ;
                bullets[j + 1] = MathUtil.cos(dir); //velocity
                bullets[j + 2] = -MathUtil.sin(dir);
                bullets[j + 3] = x;
                bullets[j + 4] = y;
                bullets[j + 7] = x;
                bullets[j + 8] = y;
                bullets[j + 5] = Engine.instance.elapsedMillis;
                bullets[j + 6] = Engine.instance.elapsedMillis;
                return;
            }

            i++;
        } while(true);
        System.out.println("dedected no room for new bullet: ");
    }

    /**
     * Eight ints per effect. The size argument is added to both timestamps, which shifts the
     * effect's clock forward by that many milliseconds. Slot 5 is never written here.
     */
    private void addIsoBullet(int x, int y, int size, int type)
    {
        int i = 0;
        do
        {
            if(i == effects.length / 8)
                break;
            int j = i * 8;
            if(effects[j] == 0)
            {
                effects[j] = type;
                effects[j + 1] = x;
                effects[j + 2] = y;
                if(type == kindLarge || type == kindHuge)
                {
                    effects[j + 3] = 445;
                    effects[j + 4] = 445;
                }
                if(type == kindSmall || type == dropKind || type == kindTiny)
                {
                    effects[j + 3] = 0;
                    effects[j + 4] = 0;
                }
                effects[j + 6] = Engine.instance.elapsedMillis + size;
                effects[j + 7] = Engine.instance.elapsedMillis + size;

                return;
            }

            i++;
        } while(true);
        System.out.println("dedected no room for new iso bullet: ");
    }

    /**
     * Moves every bullet from its origin and age rather than step by step, so a skipped frame
     * never changes the path. It then culls bullets, tests them against tiles, spawns hit marks
     * and effects, and for cameraBuffer tests them against the hero.
     */
    private void updateBullets(int[] bullets)
    {
        Rect hitBox = new Rect(-120, -148, 480, 594);//screen with margin
        Rect rect   = new Rect(0, 0, 240, 297);  //screen

        Rect rect3;
        int i;
        int j;
        for(i = 0; i != bullets.length / 9; i++)
        {
            j = i * 9;
            // Age is computed for empty slots too; the type checks below keep those slots from
            // doing anything.
            int time = Engine.instance.elapsedMillis - bullets[j + 5];

            bullets[j + 6] = Engine.instance.elapsedMillis;

            int type = bullets[j];
            int o = (int)bulletSpeed;

            // Picks the speed divisor by type. Types not listed keep bulletSpeed.
            switch(bullets[j])//type
            {
                case 4:
                    o = (int)missileSpeed;
                    break;

                case 6:
                    break;

                case 2008:
                    o = (int)bombSpeed;
                    break;
                case 2010:
                    o = (int)bossShotSpeed;
                    break;
                case 2009:
                    o = (int)bombSpeed;
                    break;
                case 2011:
                    o = (int)bombSpeed;
                    break;
                case 1:
                    o = (int)bulletSpeed;
                    break;
                default:
                    break;
            }

            // Every live type except 6 moves in a straight line from its origin.
            if(bullets[j] != 0 && bullets[j] != 6)
            {       //fly straight
                bullets[j + 7] = bullets[j + 3] + bullets[j + 1] * time / o;
                bullets[j + 8] = bullets[j + 4] + bullets[j + 2] * time / o;
            }else if(bullets[j] == 6) //arcing bullet
            {
                int dist = 0;

                if(time > arcRangeLimit)
                    dist = arcRangeLimit;
                else
                    dist = time;
                bullets[j + 8] = (int)(bullets[j + 4] - arcDropFactor  * dist / 30000 + arcQuadraticFactor * dist * dist / 30 / 3000);

                if(time > arcRangeLimit)
                {
                    int overflow = time - arcRangeLimit;
                    bullets[j + 8] = (int)(bullets[j + 8] + arcOverflowFactor * overflow / 30000);
                }

                // Only the sign of the stored x velocity is used for an arcing bullet; its size is
                // ignored.
                if(bullets[j + 1] < 0)
                    bullets[j + 7] = (int)(bullets[j + 3] - arcHorizontalFactor * dist / 1 / 30000);
                else
                    bullets[j + 7] = (int)(bullets[j + 3] + arcHorizontalFactor * dist / 1 / 30000);
            }

            int x = toGameX(bullets[j + 7], bullets[j + 8]);
            int y = toGameY(bullets[j + 7], bullets[j + 8]);


            // These types vanish once they leave the wider margin box. Types 4 and 2008 vanish
            // only when they drop below the ground line.
            if(bullets[j] == 2 || bullets[j] == 5 || bullets[j] == 2004 || bullets[j] == 2005 || bullets[j] == 2009 || bullets[j] == 2010)
            {
                if(!hitBox.contains(x, y))
                    bullets[j] = 0;
            }else if(bullets[j] == 4 || bullets[j] == 2008)
            {
                short sh = Stage.getGroundY(); //vertical limit for these shots
                if(bullets[j + 8] > sh)
                    bullets[j] = 0;
            }

            // The test uses type, read before the culling above, so a bullet removed this step can
            // still hit a tile and leave a mark. The tile test works on world coordinates.
            if((type == 2 || type == 5 || type == 4 || type == 6
                    || type == 2004 || type == 2005 || type == 2008 || type == 2011) &&
                    checkHit(bullets[j + 7], bullets[j + 8], tiles, false, true, false) != 0)
            {
                bullets[j] = 0;
                // Marks are added only when the impact lies within the margin box. A type 4 impact
                // inside the screen also restarts the sway.
                if(hitBox.contains(x, y))
                {
                    if(type == 2)
                        addHitMark(1, bullets[j + 7], bullets[j + 8]);
                    if(type == 5)
                        addHitMark(6, bullets[j + 7], bullets[j + 8]);
                    if(type == 2008 || type == 2005 || type == 2011)
                    {
                        addHitMark(13, bullets[j + 7], bullets[j + 8]);
                    }
                    if(type == 4)
                    {
                        addHitMark(5, bullets[j + 7], bullets[j + 8]);
                        addHitMark(7, bullets[j + 7], bullets[j + 8]);
                        if(rect.contains(x, y))
                            resetCycle();
                    }

                    // A type 6 impact writes one six-int entry into the first free effects2 slot:
                    // kind 1, value 2, the current time, and the impact x and y. The entry is
                    // skipped without notice when every slot is full.
                    if(type == 6)//split into an effect
                    {
                        addHitMark(1, bullets[j + 7], bullets[j + 8]);

                        int sizeSmall = bullets[j + 7];
                        int kindSmall2 = bullets[j + 8];



                        int yLower = sizeSmall;
                        int kindSmall = 1;

                        int typ = kindSmall;
                        int x2 = 2;
                        int size = yLower;

                        int i2 = 0;
                        do
                        {
                            if(i2 == effects2.length / 6)
                                break;
                            int j2 = i2 * 6;
                            if(effects2[j2] == 0)
                            {
                                effects2[j2] = typ;
                                effects2[j2 + 1] = x2;
                                effects2[j2 + 2] = Engine.instance.elapsedMillis;
                                effects2[j2 + 3] = size;
                                effects2[j2 + 4] = kindSmall2;
                                break;
                            }
                            i2++;
                        } while(true);


                    }
                }
            }

            // Hero collisions apply only to the cameraBuffer array and only when the hero is not
            // idle. Every hit removes the bullet, whichever branch it takes.
            if(bullets == cameraBuffer && bullets[j] != 0)
            {
                rect3 = getHitBox();
                if(rect3.contains(bullets[j + 7], bullets[j + 8]) && !isIdle())
                {
                    if(mode != 18)
                    {
                        // Outside mode 18, the hit goes to handleHeroInput with the bullet type.
                        // In mode 18 it costs health unless state is 63.
                        handleHeroInput(bullets[j]);

                        addHitMark(1, bullets[j + 7], bullets[j + 8]);
                    }else
                    {
                        if(state != 63)
                        {
                            health -= hitCost;
                            health = MathUtil2.clamp(health, 0, 100);
                            addHitMark(9, bullets[j + 7], bullets[j + 8]);
                        } else
                        {
                            addHitMark(13, bullets[j + 7], bullets[j + 8]);
                            lastHitTime = Engine.instance.elapsedMillis;
                        }
                    }
                    bullets[j] = 0;
                }
            }
        }
    }

    /**
     * Draws each live bullet by type at its projected position. Directional sprites are flipped
     * only when the x velocity is zero or negative.
     */
    private void drawBullets(Graphics g, int[] bullets)
    {
        int i = 0;
        do
        {
            if(i == bullets.length / 9)
                break;
            int j = i * 9;
            int time = Engine.instance.elapsedMillis - bullets[j + 5];
            int x = toGameX(bullets[j + 7],bullets[j + 8]);
            int y = toGameY(bullets[j + 7],bullets[j + 8]);
            boolean flag1 = true;
            if(bullets[j] == 2)
            {
                flag1 = true;
                if(bullets[j + 1] > 0)
                    flag1 = false;
                Animation.draw(g, "17", "enemy_2.anm3", flag1, x, y, time, 0L, true, false);
            }
            if(bullets[j] == 2005)
                Animation.draw(g, "18", "hero_bots.anm3", true, x, y, time, 0L, true, false);
            if(bullets[j] == 2004)
            {
                flag1 = true;
                if(bullets[j + 1] > 0)
                    flag1 = false;
                Animation.draw(g, "17", "enemy_5.anm3", flag1, x, y, time, 0L, true, false);
            }

            if(bullets[j] == 2008)
            {
                flag1 = true;
                if(bullets[j + 1] > 0)
                    flag1 = false;
                Animation.draw(g, "35", "objects.anm3", flag1, x, y, time, 0L, true, false);
            }

            if(bullets[j] == 4)
            {
                // A type 4 bullet above y -19 is also drawn as an indicator fixed at y 19, so it
                // stays visible while off the top.
                if(y < -19)
                    Animation.draw(g, "23", "interface.anm3", false, x, 19, time, 0L, true, false);
                Animation.draw(g, "12", "enemy_1.anm3", false, x, y, time, 0L, true, false);
            }
            if(bullets[j] == 5)
            {
                flag1 = true;
                if(bullets[j + 1] > 0)
                    flag1 = false;
                Animation.draw(g, "16", "enemy_4.anm3", flag1, x, y, time, 0L, true, false);
            }
            if(bullets[j] == 6)
                Animation.draw(g, "14", "shot.anm3", true, x, y, 0L, 0L, true, false);
            if(bullets[j] == 2009)
                Animation.draw(g, "35", "objects.anm3", true, x, y, 0L, 0L, true, false);
            if(bullets[j] == 2010)
                Animation.draw(g, "43", "train.anm3", true, x, y, 0L, 0L, true, false);
            if(bullets[j] == 2011)
                Animation.draw(g, "35", "boss_4.anm3", false, x, y, Engine.instance.elapsedMillis, 0L, true, false);

            i++;
        } while(true);
    }

    /**
     * Seven ints per explosion, with slot 0 marking it in use and slot 5 starting at 0. The
     * explosion is dropped without notice when all slots are taken.
     */
    private void addExplosion(int x, int y,  int prog,int aniSize, int ani)
    {
        int i = 0;
        do
        {
            if(i == explosions.length / 7)
                break;
            int j = i * 7;
            if(explosions[j] == 0)
            {
                explosions[j] = 1;
                explosions[j + 1] = x;
                explosions[j + 2] = y;
                explosions[j + 3] = prog;
                explosions[j + 4] = aniSize;
                explosions[j + 5] = 0;
                explosions[j + 6] = ani;
                return;
            }

            i++;
        } while(true);
    }

    /**
     * Switches enemy slot i into state 7 when all of these hold: slot 12 is below 100, the
     * vertical gap is under maxHorizontalGap, attackDelay has passed on the slot 8 timer, the
     * horizontal gap is under maxSideOffset, slot 15 matches the side the hero is on, and the
     * enemy is inside the 240-wide view.
     */
    private void updateEnemyApproach(int i)
    {
        int j = objects[i + 15];
        int k = Math.abs(objects[i + 6] - heroY);//vertical distance to hero
        int xdist = objects[i + 5] - heroX2;
        int elapsed = Engine.instance.elapsedMillis - objects[i + 8];
        boolean flag1 = false;
        // The side check is met when slot 15 is 0 and the enemy is right of the hero, or slot 15
        // is 1 and the enemy is left of it. At equal x it is never met.
        if((xdist > 0 && j == 0) || (xdist < 0 && j == 1))
            flag1 = true;
        int i1;
        if(objects[i + 12] < 100 && k < maxHorizontalGap && (elapsed > attackDelay) && (Math.abs(xdist) < maxSideOffset)
                && flag1 && (i1 = objects[i + 5] - Stage.getScrollX()) > 0 && i1 < 240 )
        {
            // Restarting the slot 8 timer keeps the enemy from retriggering until the delay passes
            // again.
            objects[i + 8] = Engine.instance.elapsedMillis;
            setEnemyState(i, 7);
        }
    }

    /**
     * Same checks as updateEnemyApproach, but it waits dropSpeed and needs a horizontal gap above
     * minSideOffset. A gap from 35 to 45 satisfies neither check, and both checks lead into state
     * 7.
     */
    private void updateEnemyRetreat(int i)
    {
        int j = objects[i + 15];
        int k = Math.abs(objects[i + 6] - heroY);//vertical distance to hero
        int xdist = objects[i + 5] - heroX2;
        int elapsed = Engine.instance.elapsedMillis - objects[i + 8];
        boolean flag1 = false;
        if((xdist > 0 && j == 0) || (xdist < 0 && j == 1))
            flag1 = true;
        int i1;
        if(objects[i + 12] < 100 && k < maxHorizontalGap
                && (elapsed > dropSpeed)   && (Math.abs(xdist) > minSideOffset) &&
                flag1 && (i1 = objects[i + 5] - Stage.getScrollX()) > 0 && i1 < 240)
        {
            objects[i + 8] = Engine.instance.elapsedMillis;
            setEnemyState(i, 7);
        }
    }

}
