/*
 * Holds the per-level game state and draws shots and entities each frame, and it checks the hero's
 * item pickups. Shots, entities and items live in flat int arrays of fixed-size records (8, 25 and
 * 5 ints), where a first field of 0 marks an empty slot. drawShots and drawEntities recompute
 * positions from GameCanvas.instance.elapsed while drawing, so shot heights, chain lengths and
 * boss arm hit points are written back during rendering. collectPickups tests item records against
 * a box around the hero; a checkpoint item copies the entity and shot arrays into their saved
 * twins and records the hero position.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameData {
    /**
     * Static handle to a GameData object; assigning it is left to callers.
     */
    public static GameData instance = null;
    private Random random;
    private long longDelay = 18000L;
    private long mediumDelay = 4000L;
    private long shortDelay = 500L;
    private int approachDivA = 4;   // Делитель скорости снижения высоты снаряда
    /**
     * Divisor for kind 2 shots: their moving coordinate grows by one unit per 6 ticks of age.
     */
    private int approachDivB = 6;
    /**
     * Divisor for kind 3 shots, used the same way as approachDivB.
     */
    private int approachDivC = 6;
    /**
     * Divisor for kind 4 shots, which move the opposite way: the coordinate shrinks by one unit
     * per 7 ticks.
     */
    private int retreatDiv = 7;
    /**
     * Set to elapsed when a type 3 item is collected; holds -5000 until then, as
     * lastCheckpointTick does for checkpoints.
     */
    private int lastCoinTick = -5000;
    private int lastCheckpointTick = -5000;
    public int difficulty        = 0; // Уровень сложности
    public static int[] frameIds =
    {78,79,80,81,82,83,84,85,86,87,88,89,90,91,92,93,95,96,97,98,99,100};

    /**
     * Used only by collectPickups to build the hero's pickup box; see there for the resulting
     * numbers.
     */
    private int heroHalfWidth    = 7;    // Полуширина хитбокса по X
    private int diagDropY        = -34;  // Вертикальное смещение хитбокса

    //---------------------------------------------------------------------
    // Состояние героя и игра

    private static int bonusPoints    = 0;      // Собранные очки
    private int        heroX          = 100;    // Текущая X координата героя
    private int        heroY          = 194;    // Текущая Y координата героя

    private int        checkpointX    = 100;    // X координата чекпоинта
    private int        checkpointY    = 194;    // Y координата чекпоинта

    /**
     * Only the energy branch of collectPickups clamps this to 0..100, right after adding to it.
     */
    private int        energy         = 20;     // Энергия игрока (0..100)

    /**
     * Set to true by a type 4 pickup; nothing in this class clears it.
     */
    private boolean    checkpointSaved = false; // Активен ли чекпоинт
    /**
     * Incremented for every type 1 or 2 item picked up, whichever reward branch runs.
     */
    public int         kills          = 0;      // Счётчик подобранных предметов
    public int         bonusCount     = 0;      // Счётчик бонусов
    public int         score          = 0;      // Очки в рантайме
    public int         mode           = -1;     // Текущий режим игры

    //---------------------------------------------------------------------
    private int[]      enEmies;                  // Сущности, по 25 полей на запись
    /**
     * Receives an element-by-element copy of enEmies at a checkpoint, so it must be at least as
     * long as enEmies.
     */
    private int[]      savedEntities;
    private int[]      bullets;
    private int[]      savedBullets;             // Сейв выстрелов
    /**
     * Record layout as read by drawShots: [0] kind (0 = empty), [1] and [2] iso position, [3]
     * starting height, [4] current height, [5] moving coordinate, [6] start tick, [7] last drawn
     * tick.
     */
    private int[]      bulletData;               // Актуальные данные пули 8 полей на пулю
    /**
     * Values compared with bulletData[0]; kinds 1 and 5 lose height over time, and kinds 2 to 4
     * move along the second coordinate.
     */
    private int         kindBossAim = 1;
    private int kindBossSpread = 2;
    private int kindBossHoming = 3;
    private int kindBossRetreat = 4;
    private int kindEnemyCar = 5;

    /**
     * Record layout as used by collectPickups: [0] type (0 = empty), [1] state (1 = active, 2 =
     * collected), [2] tick of collection, [3] and [4] world position tested against the hero box.
     */
    private int[]      effectData;              // Подбираемые предметы, по 5 полей на запись

    /**
     * Indexed 0..3 for the four arms of a kind 1020 entity; drawEntities handles values 0, 1, 3, 4
     * and 5, and any other value keeps frame "12".
     */
    private int[]      armFrames    = new int[4];  // состояния четырёх конечностей
    private int[]      armOffsetY   = new int[4];  // сдвиг времени анимации конечностей
    /**
     * armHitX and armHitY are written while drawing: each arm's chain end, converted back to world
     * coordinates.
     */
    private int[]      armHitX      = new int[4];  // X координаты хитбокса
    private int[]      armHitY      = new int[4];  // Y координаты хитбокса


    private int[]      bullets2;
    /**
     * Values are int arrays, and index 2 of the "Y3" entry is used as a world Y; the map must hold
     * "Y3" before a kind 1020 arm in frame 1 or 3 is drawn, or the lookup fails.
     */
    private Hashtable anchors = null;     // Точки привязки по именам
    /**
     * These anchor and step caches are read from the animation only while they hold -1.
     */
    private int d1IndexA;     // Кэш смещений точек привязки
    private int d1IndexB;
    private int d2IndexA;
    private int d2IndexB;
    private int d3IndexA;
    private int d3IndexB;
    private int d4IndexA;
    private int d4IndexB;
    private int chainStepA;
    private int chainStepB;
    private int anchorX3;
    private int anchorY3;
    private int faerStep;
    private int faerlIndexA;
    private int faerlIndexB;
    private int faerrIndexA;
    private int faerrIndexB;
    public static int[] stageGroups = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};




    //---------------------------------------------------------------------
    //
    // Рендер пулек
    //---------------------------------------------------------------------
    private void drawShots(Graphics g) {
        // Each shot uses 8 consecutive ints; the loop uses != so the array length must be a
        // multiple of 8.
        int shots2 = bulletData.length / 8; // количество записей
        for (int i2 = 0; i2 != shots2; i2++) {
            int field2 = i2 * 8;

            // A zero kind marks a free slot, which is skipped.
            if (bulletData[field2] != 0) {

                // Age of the shot in ticks; a negative age means its start tick is still ahead, so
                // it is neither moved nor drawn this frame.
                int dt3 = GameCanvas.instance.elapsed - bulletData[field2 + 6];
                if (dt3 >= 0) {
                    // Сохраняем текущее время пули
                    bulletData[field2 + 7] = GameCanvas.instance.elapsed;

                    // Falling shots: height is recomputed from the starting height, not decreased
                    // step by step, so a skipped frame cannot leave it wrong.
                    if (bulletData[field2] == kindBossAim
                            || bulletData[field2] == kindEnemyCar) {
                        int speedY = bulletData[field2 + 3];
                        // Example: starting height 100 at age 200 gives 100 - 200/4 = 50; at age
                        // 500 it would be -25 and is clamped to 0.
                        int newY = speedY - dt3 / approachDivA;
                        if (newY < 0) {
                            newY = 0;
                        }

                        // Stored height is then used both here and by any other code that reads
                        // field 4.
                        bulletData[field2 + 4] = newY;

                        int sx = isoToScreenX(bulletData[field2 + 1], bulletData[field2 + 2]);
                        int sy = isoToScreenY(bulletData[field2 + 1], bulletData[field2 + 2]);

                        // Frame "17" is drawn at the ground position and the shot sprite above it,
                        // lifted by the current height.
                        Animation.draw(g, "17", "interface_2.anm3", false,
                                sx, sy, GameCanvas.instance.elapsed, 0, true, false);
                        if (bulletData[field2] == kindBossAim) {
                            Animation.draw(g, "15", "boss_3.anm3", false,
                                    sx, sy - bulletData[field2 + 4], GameCanvas.instance.elapsed, 0, true, false);
                        }
                        if (bulletData[field2] == kindEnemyCar) {
                            Animation.draw(g, "15", "enemy_car.anm3", false,
                                    sx, sy - bulletData[field2 + 4], GameCanvas.instance.elapsed, 0, true, false);
                        }
                    }

                    // Kind 2 moves along the second iso axis; example: base 40 at age 600 gives 40
                    // + 600/6 = 140, drawn at iso (field1, 140).
                    if (bulletData[field2] == kindBossSpread) {
                        bulletData[field2 + 5] = bulletData[field2 + 2] + dt3 / approachDivB;

                        Animation.draw(g, "20", "boss_3.anm3", false,
                                isoToScreenX(bulletData[field2 + 1], bulletData[field2 + 5]),
                                isoToScreenY(bulletData[field2 + 1], bulletData[field2 + 5]),
                                GameCanvas.instance.elapsed, 0, true, false);
                    }

                    if (bulletData[field2] == kindBossHoming) {
                        // Kind 3 uses the same rule with approachDivC and draws a different
                        // sprite.
                        bulletData[field2 + 5] = bulletData[field2 + 2] + dt3 /approachDivC;
                        Animation.draw(g, "15", "enemy_car.anm3", false,
                                isoToScreenX(bulletData[field2 + 1], bulletData[field2 + 5]),
                                isoToScreenY(bulletData[field2 + 1], bulletData[field2 + 5]),
                                GameCanvas.instance.elapsed, 0, true, false);
                    }

                    // Kind 4 runs backwards: base 40 at age 700 gives 40 - 700/7 = -60.
                    if (bulletData[field2] == kindBossRetreat) {
                        bulletData[field2 + 5] = bulletData[field2 + 2] - dt3 /retreatDiv;
                        Animation.draw(g, "12", "enemy_car.anm3", false,
                                isoToScreenX(bulletData[field2 + 1], bulletData[field2 + 5]),
                                isoToScreenY(bulletData[field2 + 1], bulletData[field2 + 5]),
                                GameCanvas.instance.elapsed, 0, true, false);
                    }
                }
            }
        }
    }

    // Отрисовка сущнсотей
    private void drawEntities(Graphics g) {
        // Set to 1 once the hero has been drawn between entities during this call, so the fallback
        // after the loops does not draw it again.
        int field3 = 0;
        int kind;
        int sface;
        java.lang.String animName;
        java.lang.String fname2;
        boolean e3;
        boolean e5;
        boolean flip2;
        int[] tips;
        int[] dims;
        int[] tips3;
        int[] dims3;
        int x2;
        int f5;
        int anim;
        int iw;
        int stepA;
        int stepB;
        int need;
        int count;

        // Two passes over the same records; the distance test runs in both, but drawing happens
        // only when pass equals 1.
        for (int pass = 0; pass != 2; pass++) {
            for (int i1 = 0; i1 != enEmies.length / 25; i1++) {
                int field = i1 * 25;
                if ((kind = enEmies[field]) != 0) {
                    // Squared distance from the hero to the entity's world position, compared
                    // without a square root.
                    int dx1 = heroX - enEmies[field + 5];
                    int dy1 = heroY - enEmies[field + 6];
                    // Entities more than 640 units away (squared distance above 409600) are
                    // skipped, except for the listed kinds, which are always drawn however far
                    // they are.
                    if ((dx1 * dx1 + dy1 * dy1 > 409600) && enEmies[field] != 1014 && enEmies[field] != 1018 && enEmies[field] != 1020 && enEmies[field] != 1007 && enEmies[field] != 1010 && enEmies[field] != 2022 && enEmies[field] != 1003) {
                        continue;
                    }

                    if (1 == pass) {
                        sface = enEmies[field + 1];
                        int sx = isoToScreenX(enEmies[field + 5], enEmies[field + 6]);
                        int sy = isoToScreenY(enEmies[field + 5], enEmies[field + 6]);

                        // Screen cull: a position outside -240..720 by -320..800 is skipped,
                        // except for kinds 1010, 1019 and 1020, whose parts are drawn at other
                        // positions.
                        if ((sx < -240 || sx > 720 || sy < -320 || sy > 800)
                                && (kind != 1010 && kind != 1019 && kind != 1020)) {
                            continue;
                        }

                        // A name of "no" means no main frame for this kind and face; the extra
                        // parts below still run.
                        animName = frameNameFor(kind, sface);

                        // The result goes to Animation.draw as its ninth argument for the main
                        // frame, decided by kind and face.
                        boolean hasTwin = ((kind == 1000 || kind == 1011 || kind == 1017)
                                && (sface == 1 || sface == 2 || sface == 17 || sface == 31
                                || sface == 29 || sface == 30 || sface == 35 || sface == 38))
                                || (kind == 1005 && (sface == 1 || sface == 2 || sface == 17 || sface == 38))
                                || (kind == 2022 && (sface == 45 || sface == 46))
                                || (kind == 1001 && (sface == 8 || sface == 9))
                                || (kind == 1002 && (sface == 12 || sface == 13))
                                || (kind == 1003)
                                || (kind == 1009)
                                || (kind == 1004 && sface == 14)
                                || (kind == 1006 && sface == 19)
                                || (kind == 1007 || kind == 1020)
                                || (kind == 1012 && (sface == 8 || sface == 9))
                                || (kind == 1015 && (sface == 8 || sface == 9 || sface == 32 || sface == 33 || sface == 34))
                                || (kind == 1010 || kind == 1019)
                                || (kind == 1008);

                        e3 = hasTwin;
                        java.lang.String path = animFileFor(kind);

                        boolean forward = false;
                        // Field 15 set to 0 gives true for the flip argument; kinds 1002 and 1006
                        // always pass false for the main frame.
                        if (enEmies[field + 15] == 0) {
                            forward = true;
                        }
                        if (kind == 1002) {
                            forward = false;
                        }
                        if (kind == 1006) {
                            forward = false;
                        }

                        // In modes 20 to 22 the hero is drawn just before the first entity, in
                        // array order, whose world X is greater than the hero's, so that entity
                        // and all later ones draw over the hero.
                        if ((mode == 20 || mode == 21 || mode == 22)
                                && field3 == 0 && enEmies[field + 5] > heroX) {
                            field3 = 1;
                            renderHero(g);
                        }

                        if (!animName.equals("no")) {
                            Animation.draw(g,
                                    animName,
                                    path,
                                    forward,
                                    sx,
                                    sy,
                                    GameCanvas.instance.elapsed,
                                    enEmies[field + 2],
                                    e3,
                                    false);
                        }

                        // Second layer with its own frame name, file and ninth argument; it uses
                        // the unoverridden flag from field 15, so kinds 1002 and 1006 can flip
                        // here even though their main frame does not.
                        fname2 = altFrameNameFor(kind, sface);
                        e5 = ((kind == 1000 || kind == 1011 || kind == 1017 || kind == 1005) && sface == 5)
                                || kind == 1003;
                        java.lang.String apath = boxFileFor(kind);


                        boolean back = false;
                        if (enEmies[field + 15] == 0) {
                            back = true;
                        }

                        // For kind 1003 the second layer is moved to the path point at parameter
                        // 0, converted to screen space by subtracting the camera position.
                        if (kind == 1003) {
                            tips = new int[2];
                            dims = new int[1];
                            getPathPoint(enEmies[field + 16], 0, tips, dims);
                            sx = tips[0] - Camera.getX();
                            sy = tips[1] - Camera.getY();
                        }

                        if (!fname2.equals("no")) {
                            Animation.draw(g,
                                    fname2,
                                    apath,
                                    back,
                                    sx,
                                    sy,
                                    GameCanvas.instance.elapsed,
                                    enEmies[field + 2],
                                    e5,
                                    false);
                        }

                        // Kind 1010 draws frame "34" twice, at path parameters 50000000 and 0,
                        // independent of the screen cull above.
                        if (kind == 1010) {
                            tips3 = new int[2];
                            dims3 = new int[1];

                            getPathPoint(enEmies[field + 16], 50000000, tips3, dims3);
                            x2 = tips3[0] - Camera.getX();
                            f5 = tips3[1] - Camera.getY();
                            anim = GameCanvas.instance.elapsed;
                            iw = enEmies[field + 2];
                            Animation.draw(g, "34", "objects.anm3", false, x2, f5, anim, iw, true, false);

                            getPathPoint(enEmies[field + 16], 0, tips3, dims3);
                            flip2 = false;
                            x2 = tips3[0] - Camera.getX();
                            f5 = tips3[1] - Camera.getY();
                            anim = GameCanvas.instance.elapsed;
                            iw = enEmies[field + 2];
                            Animation.draw(g, "34", "objects.anm3", flip2, x2, f5, anim, iw, true, false);
                        }

                        // Kind 1019 draws "34" at path parameter 0; it reassigns sx and sy, which
                        // nothing later in this iteration reads.
                        if(kind == 1019) {
                            tips3 = new int[2];
                            dims3 = new int[1];

                            getPathPoint(enEmies[field + 16], 0, tips3, dims3);
                            sx = tips3[0] - Camera.getX();
                            sy = tips3[1] - Camera.getY();

                            anim = GameCanvas.instance.elapsed;
                            iw = enEmies[field + 2];
                            Animation.draw(g, "34", "objects.anm3", false, sx, sy, anim, iw, true, false);
                        }

                        // Two copies of frame "22" are placed at the FAERL and FAERR anchors of
                        // frame "14", relative to the entity's screen position.
                        if (kind == 1007 && sface == 23) {

                            // точки привязки FAERL / FAERR из кадра "14"
                            Animation aN = Animation.get("boss_1.anm3", "14");


                            if(faerlIndexA == -1) faerlIndexA = Animation.pointX(aN, "FAERL");
                            if(faerlIndexB == -1) faerlIndexB = Animation.pointY(aN, "FAERL");
                            if(faerrIndexA == -1) faerrIndexA = Animation.pointX(aN, "FAERR");
                            if(faerrIndexB == -1) faerrIndexB = Animation.pointY(aN, "FAERR");


                            int sLX = faerlIndexA, sLY = faerlIndexB;
                            int sRX = faerrIndexA, sRY = faerrIndexB;

                            // левый кадр обычный, правый зеркальный
                            Animation.draw(g, "22", "set_boss_1.anm3",
                                    false,
                                    sx + sLX,
                                    sy + sLY,
                                    GameCanvas.instance.elapsed,
                                    0L,
                                    true, false );
                            // The right copy passes true for the flip argument, mirroring the left
                            // one.
                            Animation.draw(g, "22", "set_boss_1.anm3",
                                    true,
                                    sx + sRX,
                                    sy + sRY,
                                    GameCanvas.instance.elapsed,
                                    0L,
                                    true, false);

                        }


                        // Four arms, each drawn at its own anchor of frame "10" with a frame
                        // chosen by its armFrames state; states 1 and 3 also draw a chain down to
                        // the Y3 anchor.
                        if (kind == 1020) {
                            int bosY = sy;
                            int bosX = sx;
                            int offX = 0;
                            int offY = 0;


                            for (int i = 0; i != armFrames.length; i++) {
                                int frame = armFrames[i];
                                java.lang.String ppath = "boss_4.anm3";
                                java.lang.String pname = "12";
                                // выбор кадра по состоянию
                                if(frame == 4 || frame == 3)  {
                                    // States 3 and 4 use "12" for the outer arms 0 and 3 and "13"
                                    // for arms 1 and 2.
                                    pname = ((i == 0) || (i == 3)) ? "12" : "13";
                                }
                                if(frame == 0) {
                                    pname = "14";
                                }
                                if(frame == 1) {
                                    pname = "14";
                                }

                                // State 5 gives each arm its own frame: "24" for arm 0, "25" for
                                // arms 1 and 2, "26" for arm 3.
                                if(frame == 5) {
                                    if (i == 0) {
                                        pname = "24";
                                    }
                                    if (i == 1 || i == 2) {
                                        pname = "25";
                                    }
                                    if (i == 3) {
                                        pname = "26";
                                    }
                                }


                                Animation aN = Animation.get(ppath, "10");

                                // Arms 0..3 read anchors D1..D4, and each arm keeps its own pair
                                // of cache fields.
                                if(i == 0) {
                                    if (d1IndexA == -1) d1IndexA = Animation.pointX(aN, "D1");
                                    if (d1IndexB == -1) d1IndexB = Animation.pointY(aN, "D1");
                                    offX = d1IndexA;
                                    offY = d1IndexB;

                                }

                                if(i == 1) {
                                    if (d2IndexA == -1) d2IndexA = Animation.pointX(aN, "D2");
                                    if (d2IndexB == -1) d2IndexB = Animation.pointY(aN, "D2");
                                    offX = d2IndexA;
                                    offY = d2IndexB;
                                }

                                if(i == 2) {
                                    if (d3IndexA == -1) d3IndexA = Animation.pointX(aN, "D3");
                                    if (d3IndexB == -1) d3IndexB = Animation.pointY(aN, "D3");
                                    offX = d3IndexA;
                                    offY = d3IndexB;
                                }

                                if(i == 3) {
                                    if (d4IndexA == -1) d4IndexA = Animation.pointX(aN, "D4");
                                    if (d4IndexB == -1) d4IndexB = Animation.pointY(aN, "D4");
                                    offX = d4IndexA;
                                    offY = d4IndexB;
                                }

                                // The animation time is shifted back by armOffsetY[i], so arms in
                                // the same state can be at different points of their cycle.
                                Animation.draw(g, pname, "boss_4.anm3", false,
                                        bosX + offX,
                                        bosY + offY,
                                        GameCanvas.instance.elapsed - armOffsetY[i], 0L, true,false);

                                // отрисовка звеньев до точки Y3
                                if(frame == 1|| frame == 3) {
                                    // The chain starts at the arm's screen position; cL is the
                                    // screen distance down to Y3 and may be zero or negative when
                                    // Y3 is above the arm.
                                    int chX = bosX + offX;
                                    int chY = bosY + offY;

                                    // точка привязки Y3
                                    int[] p1 = (int[]) anchors.get("Y3");
                                    // конечная точка Y
                                    int endY = p1[2] - Camera.getY();
                                    // длина по Y
                                    int cL = endY - chY;

                                    Animation aN3 = Animation.get(ppath, "16");

                                    // шаги кадров вычисляются один раз
                                    if(chainStepA == -1) {
                                        chainStepA = Animation.pointY(aN3, "D");
                                    }
                                    if(chainStepB == -1) {
                                        chainStepB = Animation.pointY(Animation.get(ppath, "21"), "D");
                                    }

                                    stepA = chainStepA;
                                    // The step for "21" is taken as a magnitude, while stepA is
                                    // used as read.
                                    stepB = java.lang.Math.abs(chainStepB);

                                    // Tiles drawn past the chain's end are cut off by this clip
                                    // band starting at chY with height cL.
                                    Rect chainClip = new Rect(0, chY,480,cL);
                                    SpriteDraw.setClip(chainClip);

                                    // Tile counts round up by one. Example: cL 100 and stepA 24
                                    // give 100/24 + 1 = 5 tiles starting at offsets 0..96, and the
                                    // clip trims the last one. A step of 0 makes the division
                                    // throw.
                                    need = cL / stepA + 1;
                                    count = cL / stepB + 1;

                                    // The positive check keeps the != loop from running away when
                                    // a negative cL gives a count below zero; for cL -30 and step
                                    // 24 the count is 0 and nothing is drawn.
                                    if(need > 0) {
                                        for (int k = 0; k != need; k++) {
                                            Animation.draw(g, "16", "boss_4.anm3", false,
                                                    chX,
                                                    chY + k * stepA,
                                                    GameCanvas.instance.elapsed, 0L, true, false);
                                        }
                                    }
                                    // State 3 also tiles "21" upward from the chain end, offset by
                                    // stepA.
                                    if(count > 0 && (frame == 3)) {
                                        for (int k = 0; k != count; k++) {
                                            Animation.draw(g, "21", "boss_4.anm3", false,
                                                    chX,
                                                    chY+cL - k * stepA,
                                                    GameCanvas.instance.elapsed, 0L, true, false);
                                        }
                                    }

                                    // закрываем обрезку
                                    SpriteDraw.setClip(null);

                                    // конечный кадр в точке Y3
                                    Animation.draw(g, "18", "boss_4.anm3", false,
                                            chX,
                                            chY + cL,
                                            GameCanvas.instance.elapsed, 0L, true, false);

                                    // перевод в мировые координаты
                                    armHitX[i] = toWorldX(chX);
                                    // The chain end converted to world coordinates becomes this
                                    // arm's hit point for the frame; arms not in state 1 or 3 keep
                                    // their previous values.
                                    armHitY[i] = toWorldY(chY + cL);

                                }
                            }
                        }

                        // Same idea as the boss arm chain, for one column: frame "22" tiled down
                        // from the FAER anchor over the length in field 24, clipped, and capped
                        // with "23".
                        if (kind == 1006 && sface == 19) {
                            java.lang.String aname = frameNameFor(kind, sface);
                            java.lang.String atlas = animFileFor(kind);

                            Animation an8 = Animation.get(atlas, aname);

                            if (anchorX3 == -1) anchorX3 = Animation.pointX(an8, "FAER");
                            if (anchorY3 == -1) anchorY3 = Animation.pointY(an8, "FAER");

                            // смещения точки привязки "FAER"
                            int fx = anchorX3;
                            int fy = anchorY3;

                            // позиция сущности (мировые)
                            int cx = enEmies[field + 5];
                            // World position plus the anchor offset minus the camera gives the
                            // column's screen position.
                            int cy = enEmies[field + 6];

                            // длина из данных сущности
                            int len = enEmies[field + 24];

                            Animation midAnim = Animation.get(atlas, "22");
                            if (faerStep == -1) faerStep = Animation.pointY(midAnim, "D");
                            int step = faerStep; // шаг "D"

                            // верхняя граница клипа в экранных координатах
                            int clipY = cy + fy - Camera.getY();

                            // Clip band from the column top with height len; a negative len gives
                            // a negative height.
                            Rect cclip = new Rect(0, clipY, 480, len);
                            SpriteDraw.setClip(cclip);

                            // рисуем "22" с шагом step внутри клипа
                            int chunkCount = len / step + 1;
                            // Example: len 50 and step 16 give 50/16 + 1 = 4 tiles at offsets 0,
                            // 16, 32 and 48, with the last clipped at 50.
                            if (chunkCount > 0) {
                                for (int j = 0; j != chunkCount; j++) {
                                    Animation.draw(g, "22", atlas, back,
                                            cx + fx - Camera.getX(),
                                            cy + fy + j * step - Camera.getY(),
                                            GameCanvas.instance.elapsed, 0L, true, false);
                                }
                            }

                            // The clip is cleared before the cap so frame "23" is not cut by it.
                            SpriteDraw.setClip(null);

                            // нижний кадр "23" на конце длины
                            Animation.draw(g, "23", atlas, back,
                                    cx + fx - Camera.getX(),
                                    cy + fy - Camera.getY() + len,
                                    GameCanvas.instance.elapsed, 0L, true, false);
                        }
                    }

                }
            }

        }
        // If no entity to the right of the hero was found in modes 20 to 22, the hero is drawn
        // last, on top of everything.
        if ((mode == 20 || mode == 21 || mode == 22) && field3 == 0) {
            renderHero(g);
        }

    }

    /**
     * Runs each item record against a box above the hero's feet and applies the item's effect
     * once, by moving it out of state 1 or clearing its slot.
     */
    private void collectPickups() {
        // Формируем хитбокс героя
        Rect rect = new Rect(
                heroX - heroHalfWidth,
                heroY + diagDropY + diagDropY,
                heroHalfWidth + heroHalfWidth,
                -diagDropY - diagDropY);

        // Five ints per item; the array length must be a multiple of 5 for the != loop to end.
        int count = effectData.length / 5;

        for (int i = 0; i != count; i++) {
            int field = i * 5;
            // Type 0 marks a free slot.
            if (effectData[field] == 0) {
                continue;
            }

            int type  = effectData[field];
            int state = effectData[field + 1];
            // Проверяем, попадает ли предмет в хитбокс героя
            if (!rect.contains(effectData[field + 3], effectData[field + 4])) {
                // Only the item's point at fields 3 and 4 is tested, not an item box.
                continue;
            }

            // Предметы типа 1 и 2: очки или энергия в зависимости от случая
            if ((type == 1 || type == 2) && state == 1) {
                // Collection sets state 2 and stamps the tick, so the item cannot be collected
                // again while it keeps that state.
                this.kills++;
                effectData[field + 1] = 2;
                effectData[field + 2] = GameCanvas.instance.elapsed;
                // A result above 70 gives a score reward; otherwise energy. The odds depend on
                // randomInRange, which is not shown here.
                if (randomInRange(0, 100) > 70) {
                    int amount = 3;
                    // Separate ifs rather than else-if; difficulty values are disjoint so at most
                    // one applies, and any value outside 0..2 keeps amount 3 with no score added.
                    if (difficulty == 0) {
                        amount = 15;
                        this.score += 10;

                    } if (difficulty == 1) {
                        amount = 16;
                        this.score += 50;
                    } if (difficulty == 2) {
                        amount = 4;
                        this.score += 100;
                    }
                    // amount is passed to addAnimation together with the hero position.
                    addAnimation(amount, heroX, heroY);
                } else {
                    // Energy branch: difficulty 0 adds 50 and 1 or 2 add 10; other values add
                    // nothing but still animate with amount 3.
                    int amount = 3;
                    if (difficulty == 0) {
                        amount = 17;
                        energy += 50;
                    } if (difficulty == 1) {
                        amount = 3;
                        energy += 10;
                    } if (difficulty == 2){
                        amount = 3;
                        energy += 10;
                    }
                    addAnimation(amount, heroX, heroY);
                    // Example: energy 80 plus 50 at difficulty 0 gives 130, clamped to 100.
                    energy = MathUtil2.clamp(energy, 0, 100);
                }
                continue;
            }

            // Предмет типа 3 увеличивает счётчик бонусных очков
            if (type == 3 && state == 1) {
                // Type 3 goes to state 2 like types 1 and 2, but adds only to the static
                // bonusPoints, which all instances share.
                effectData[field + 1] = 2;
                effectData[field + 2] = GameCanvas.instance.elapsed;
                bonusPoints++;
                this.lastCoinTick = GameCanvas.instance.elapsed;
                continue;
            }

            // Чекпоинт Сохранена текущая карта врагов, пуль и позиция
            if (type == 4 && state == 1) {
                // A checkpoint clears its whole slot instead of moving to state 2, so it is never
                // tested again.
                effectData[field] = 0;
                this.checkpointSaved = true;
                // Copying happens after the slot is cleared, but effectData itself is not part of
                // the snapshot; only entities, shots and the hero position are saved.
                for (int i1 = 0; i1 != this.enEmies.length; i1++) {
                    this.savedEntities[i1] = this.enEmies[i1];
                }
                for (int i2 = 0; i2 != this.bullets.length; i2++) {
                    this.savedBullets[i2] = this.bullets[i2];
                }
                // Restoring later would put the hero back where the checkpoint was touched, not at
                // the item's own position.
                this.checkpointX   = this.heroX;
                this.checkpointY   = this.heroY;

                this.lastCheckpointTick = GameCanvas.instance.elapsed;
            }
        }
    }
}
