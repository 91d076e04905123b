/*
 * Manages fixed-size slot tables for moving objects (25 ints per slot), enemies (16 per slot),
 * bullets (9 per slot) and effects (6 per slot), plus a pool of polyline paths that drive their
 * motion. The spawners turn a point record's waypoints into a path with addPath, claim the first
 * slot whose type field is 0, and seed it with the path's start point, path handle and total
 * duration. Collision helpers test a point against tiles, enemy boxes, bullet boxes and door
 * anchors. The hero damage handler lowers health and picks a hit or death state from whether the
 * current state counts as airborne or grounded. Timestamps come from
 * MainCanvas.instance.elapsedMillis, so that instance must exist before spawning or damage
 * handling.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TitleScene {
  public static TitleScene instance = null;

  private Random random;

  private long delayShort = 2000;
  private long flashDelay = 1500;
  private long moveSpeed = 5000;
  private long chaseTime = 6000;
  private long bonusTime = 18500;
  private long bonusDelay = 700;
  private long longTimeout = 8000;
  private long bombPeriod = 100;

  /**
   * These values are passed to addPath as time_total, which acts as a speed: a path covers
   * time_total distance units per 10000 time units. A 100-unit segment with 20000 therefore lasts
   * 100*10000/20000 = 50 time units, so larger values give faster motion.
   */
  private int attackRangeA = 20000;
  private int attackRangeB = 20000;
  private int attackRangeC = 40000;
  private int attackRangeD = 22000;
  private int attackRangeE = 12000;

  private long dropInterval = 4000;

  public static int[] frameIds =
      {
        78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100
      };
  /**
   * In collidesWithWall the wall box is twice this wide but only hitHalfHeight tall, and it
   * extends upward from the effect's y.
   */
  private int hitHalfWidth = 20;
  private int hitHalfHeight = 60;

  /**
   * Used as the half-width and half-height of the hit box of enemy types 1 to 5 (enemy slot fields
   * 8 and 9).
   */
  private int jumpSpeed = 30;
  private int jumpHeight = 20;

  /**
   * Used as the half-width and half-height of the hit box of enemy type 6.
   */
  private int dashSpeed = 70;
  private int dashHeight = 20;

  /**
   * Added to an enemy's y before its hit box is centred, so the box sits lower than the stored
   * position.
   */
  private int bodyHeight2 = 13;

  /**
   * Hero state code. The starting value 10 is listed in isAirborne, so a fresh hero counts as
   * airborne.
   */
  private int state = 10;
  private int facing = 1;
  private int heroX2 = 100;

  private int heroY = 194;
  /**
   * Each hit in handleHeroInput removes 10, so the starting 20 reaches 0 on the second hit.
   */
  private int health = 20;
  private int lastEventTime = -10000;

  public int selectedIndex = -1;

  /**
   * Object slots of 25 ints: field 0 is the type (0 means free), 1 the state, 3/4 the spawn point,
   * 5/6 the current position, 16 the path handle and 17 the path duration.
   */
  private int[] objects;
  /**
   * Enemy slots of 16 ints: field 0 is the type (0 means free), 1 the state, 15 the previous
   * state, 3/4 the position, 8/9 the hit-box half extents and 12 the target id.
   */
  private int[] barrelTable = null;
  /**
   * Read at activeEnemyIndex offsets in checkHit: +1 and +2 are left and right x, +3 is bottom y
   * and +12 is height.
   */
  private int[] cameraPoints;
  private int activeEnemyIndex = -1;
  private int[] effects2;
  private int[] bullets;
  /**
   * Sixty path handles. A null entry is free, and each used entry holds one 9-int row per segment.
   */
  private int[][][] paths = new int[1 * 60][][];
  private int bonusLevel = 2;
  private int phase2 = 0;
  /**
   * Maps anchor names to int arrays. Door entries hold x, y, half-width and half-height in indices
   * 1 to 4.
   */
  private Hashtable anchorTable = null;
  private int levelType2 = -1;

  public static int sharedState = 0;

  public static int[] levelTable = new int[] {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};

  /**
   * Reads the point record (point[0] must be 4; [1],[2] origin; [5] waypoint count; waypoint codes
   * from [8]) and builds a path whose speed depends on type. Returns the slot's base offset, or
   * -1. A type not listed gets handle -1, so it starts at (0,0) with duration 0.
   */
  private int addObject(int type, int[] argv, int[] point) {
    int pathIndex;

    pathIndex = -1;
    if (point[0] != 4) {
      System.out.println("Add moving object type error.  ");
      return -1;
    }

    int x2;
    int y;
    int i;
    x2 = point[1];
    y = point[2];

    int[] points;
    // Interleaved x,y pairs: waypoint k's coordinates sit at indices 2k and 2k+1.
    points = new int[point[5] << 1];
    for (i = 0; i != point[5]; i++) {
      points[i << 1] = x2 + ResourceLoader.getOffsetX(point[i + 8]);
      points[(i << 1) + 1] = y + ResourceLoader.getOffsetY(point[i + 8]);
    }

    if (type == 1001) {
      pathIndex = addPath(points, attackRangeB);
    }
    if (type == 1003) {
      pathIndex = addPath(points, attackRangeC);
    }
    if (type == 1008) {
      // Type 1008 takes its path speed from argv[2] when present, otherwise 5000.
      int speed;
      speed = 5000;
      if (argv.length > 2) {
        speed = argv[2];
      }
      pathIndex = addPath(points, speed);
    }
    if (type == 1010) {
      pathIndex = addPath(points, attackRangeD);
    }
    if (type == 1012) {
      pathIndex = addPath(points, attackRangeE);
    }
    if (type == 1015 || type == 1016) {
      pathIndex = addPath(points, attackRangeE);
    }
    if (type == 1019) {
      pathIndex = addPath(points, attackRangeD);
    }

    // Takes the first free slot. Fields 2 and 7 both record the spawn time, and 3/4 and 5/6 both
    // start at the path's first point.
    for (i = 0; i != objects.length / 25; i++) {
      if (objects[i * 25] == 0) {
        objects[i * 25] = type;
        objects[i * 25 + 1] = 8;
        if (type == 1003) {
          objects[i * 25 + 1] = 14;
        }
        objects[i * 25 + 19] = 8;
        objects[i * 25 + 2] = MainCanvas.instance.elapsedMillis;
        int[] temp2 = new int[2];
        int[] angle = new int[1];
        getPathPoint(pathIndex, 0, temp2, angle);

        objects[i * 25 + 3] = temp2[0];
        objects[i * 25 + 4] = temp2[1];
        objects[i * 25 + 5] = temp2[0];
        objects[i * 25 + 6] = temp2[1];
        objects[i * 25 + 7] = MainCanvas.instance.elapsedMillis;
        objects[i * 25 + 9] = 3;
        objects[i * 25 + 8] = 0;
        // randomRange(0, 100) is inclusive, so fields 10 and 12 get values from 0 to 100.
        objects[i * 25 + 10] = Math.abs(randomRange(0, 100));
        objects[i * 25 + 12] = Math.abs(randomRange(0, 100));
        objects[i * 25 + 13] = 0;
        objects[i * 25 + 15] = 0;
        objects[i * 25 + 16] = pathIndex;
        objects[i * 25 + 17] = getPathLength(pathIndex);
        objects[i * 25 + 18] = 0;
        objects[i * 25 + 11] = getSpeedFor(type);

        if (type == 1010) {
          if (argv.length > 2) {
            // Converts a percentage to a fraction of 10000, so argv[2] = 50 stores 5000.
            objects[i * 25 + 18] = argv[2] * 10000 / 100;
          }
        }

        if (type == 1019) {
          // Asks for a time far past any normal path duration, so the path's final point is
          // returned. Field 21 then holds the horizontal distance from start to end.
          getPathPoint(pathIndex, 10000000, temp2, angle);
          objects[i * 25 + 21] = Math.abs(temp2[0] - objects[i * 25 + 3]);
          objects[i * 25 + 22] = argv[2] * 1000;
          objects[i * 25 + 23] = argv[3];
        }
        if (type == 1003) {
          if (argv.length > 2) {
            objects[i * 25 + 20] = argv[2];
          }
        }
        if (type == 1016) {
          if (argv.length > 2) {
            objects[i * 25 + 21] = argv[2];
            if (argv.length > 3) {
              objects[i * 25 + 22] = argv[3];
            }
            objects[i * 25 + 23] = 0;
            // Default of 100000 written when at least three args exist. A fifth arg overrides it.
            objects[i * 25 + 11] = 0x186a0;
          }
          if (argv.length > 4) {
            objects[i * 25 + 11] = argv[4];
          }
        }
        // A base offset (i*25), not a slot number.
        return i * 25;
      }
    }

    System.out.println("dedected no room for new enemy ");
    return -1;
  }

  /**
   * Parses waypoints the same way as addObject. Types 1 to 6 move at attackRangeA and all others
   * at 100. When no slot is free, it returns without spawning.
   */
  private void addEnemy(int type, int[] argv, int[] point) {
    int pathIndex;
    if (point[0] != 4) {
      System.out.println("Add moving object type error.  ");
      return;
    }

    int x2;
    int y;
    int i;
    x2 = point[1];
    y = point[2];

    int[] points;
    points = new int[point[5] << 1];
    for (i = 0; i != point[5]; i++) {
      points[i << 1] = x2 + ResourceLoader.getOffsetX(point[i + 8]);
      points[(i << 1) + 1] = y + ResourceLoader.getOffsetY(point[i + 8]);
    }
    pathIndex =
        addPath(
            points,
            type == 1
                    || type == 2
                    || type == 3
                    || type == 4
                    || type == 5
                    || type == 6
                ? attackRangeA
                : 100);

    for (i = 0; i != barrelTable.length / 16; i++) {
      if (barrelTable[i * 16] == 0) {
        barrelTable[i * 16] = type;
        // Types 3 and 5 start in state 1 and the others in state 3. Field 15 mirrors the state so
        // changeEnemyState has a previous value to keep.
        barrelTable[i * 16 + 1] = 3;
        barrelTable[i * 16 + 15] = 3;
        if (type == 3 || type == 5) {
          barrelTable[i * 16 + 1] = 1;
          barrelTable[i * 16 + 15] = 1;
        }
        barrelTable[i * 16 + 2] = MainCanvas.instance.elapsedMillis;
        int[] temp2 = new int[2];
        getPathPoint(pathIndex, 0, temp2, new int[1]);

        barrelTable[i * 16 + 3] = temp2[0];
        barrelTable[i * 16 + 4] = temp2[1];
        // Fields 10/11 keep the spawn point, while 3/4 are the current position.
        barrelTable[i * 16 + 10] = temp2[0];
        barrelTable[i * 16 + 11] = temp2[1];
        barrelTable[i * 16 + 2] = MainCanvas.instance.elapsedMillis;
        barrelTable[i * 16 + 5] = MainCanvas.instance.elapsedMillis;
        barrelTable[i * 16 + 6] = pathIndex;
        barrelTable[i * 16 + 7] = getPathLength(pathIndex);
        barrelTable[i * 16 + 8] = 20;
        barrelTable[i * 16 + 9] = 40;
        if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5) {
          barrelTable[i * 16 + 8] = jumpSpeed;
          barrelTable[i * 16 + 9] = jumpHeight;
        }
        if (type == 6) {
          barrelTable[i * 16 + 8] = dashSpeed;
          barrelTable[i * 16 + 9] = dashHeight;
        }
        // A target of -1 means none. findEnemyByTarget(-1) therefore matches any enemy spawned
        // without a target arg.
        barrelTable[i * 16 + 12] = -1;
        // Argument layout for types 1, 2, 4 and 6: argv[2] is the target, argv[3] goes to field
        // 14, and argv[4] is a percentage stored as a fraction of 10000 (25 becomes 2500).
        if (type == 1 || type == 2 || type == 4 || type == 6) {
          barrelTable[i * 16 + 12] = -1;
          if (argv.length > 2) {
            barrelTable[i * 16 + 12] = argv[2];
          }
          barrelTable[i * 16 + 14] = 0;
          if (argv.length > 3) {
            barrelTable[i * 16 + 14] = argv[3];
          }
          if (argv.length > 4) {
            barrelTable[i * 16 + 13] = argv[4] * 10000 / 100;
          }
        }
        // Types 3 and 5 shift the layout down by one: argv[2] goes to field 14 and argv[3] is the
        // percentage.
        if (type == 3 || type == 5) {
          barrelTable[i * 16 + 14] = 0;
          if (argv.length > 2) {
            barrelTable[i * 16 + 14] = argv[2];
          }
          if (argv.length > 3) {
            barrelTable[i * 16 + 13] = argv[3] * 10000 / 100;
          }
        }
        return;
      }
    }
  }

  /**
   * index is an enemy slot's base offset (i*16). The old state is copied to field 15 before it is
   * overwritten, and both timestamps are reset so state timing restarts from now.
   */
  private void changeEnemyState(int index, int state) {
    barrelTable[index + 15] = barrelTable[index + 1];
    barrelTable[index + 1] = state;
    barrelTable[index + 2] = MainCanvas.instance.elapsedMillis;
    barrelTable[index + 5] = MainCanvas.instance.elapsedMillis;
  }

  /**
   * index is a bullet slot's base offset (i*9). Only the state and its start time change.
   */
  private void changeBulletState(int index, int state) {
    bullets[index + 1] = state;
    bullets[index + 2] = MainCanvas.instance.elapsedMillis;
  }

  /**
   * Tests rect against a box built around each effect of type 1. An effect at (100, 200) gives a
   * box with x from 80 to 120 and y from 140 to 200. Returns on the first overlap.
   */
  private boolean collidesWithWall(Rect rect) {
    Rect _rect;
    int i;
    _rect = new Rect();
    _rect.width = hitHalfWidth << 1;
    _rect.height = hitHalfHeight;
    for (i = 0; i != effects2.length / 6; i++) {
      if (effects2[i * 6] == 1) {
        _rect.x = effects2[i * 6 + 3] - hitHalfWidth;
        _rect.y = effects2[i * 6 + 4] - hitHalfHeight;
        if (_rect.intersects(rect)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * A state that appears in neither this list nor isGrounded gets neither treatment in
   * handleHeroInput.
   */
  private boolean isAirborne() {
    if (state == 11
        || state == 34
        || state == 39
        || state == 38
        || state == 37
        || state == 10
        || state == 60
        || state == 59) return true;

    return false;
  }

  private boolean isGrounded() {
    if (state == 18
        || state == 15
        || state == 26
        || state == 28
        || state == 27
        || state == 25
        || state == 30
        || state == 16) return true;

    return false;
  }

  /**
   * Applies one hit of kind param. At zero health it chooses a death state unless one is already
   * active, otherwise a hit reaction state. Every branch that reacts adds a hit mark at the hero's
   * position.
   */
  private void handleHeroInput(int param) {
    health -= 10;
    health = MathUtil2.clamp(health, 0, 100);
    if (health == 0) {
      // States 45, 46, 47 and 57 are the death states set below, so a repeated fatal hit does not
      // restart them.
      if (state != 45
          && state != 47
          && state != 46
          && state != 57) {
        // For param 2, a hero that is neither airborne nor grounded keeps its state but still gets
        // a hit mark.
        if (param == 2) {
          if (isAirborne()) {
            changeState(45);
          } else {
            if (isGrounded()) {
              changeState(46);
            }
          }
          addHitMark(2, heroX2, heroY);
        } else if (param == 7
            || param == 2008
            || param == 102
            || param == 2003
            || param == 2011) {
          if (isAirborne()) {
            changeState(57);
          } else {
            if (isGrounded()) {
              changeState(46);
            }
          }
          addHitMark(2, heroX2, heroY);
        } else {
          if (isAirborne()) {
            changeState(47);
          } else {
            changeState(46);
          }
          addHitMark(2, heroX2, heroY);
        }
      }
    } else {
      boolean buffed;
      boolean grounded;
      buffed = isAirborne();
      grounded = isGrounded();
      if (param == 2
          || param == 4
          || param == 5
          || param == 1000
          || param == 2001
          || param == 2002
          || param == 2004
          || param == 2005
          || param == 2006
          || param == 2007) {
        // lastEventTime is only stamped on non-airborne hits, except for 2001 and 2002, which
        // always stamp it below.
        if (buffed) {
          changeState(41);
        } else {
          if (grounded) {
            changeState(42);
          }
          lastEventTime = MainCanvas.instance.elapsedMillis;
        }
        if (param == 2001 || param == 2002) {
          lastEventTime = MainCanvas.instance.elapsedMillis;
        }
        addHitMark(2, heroX2, heroY);
      }
      if (param == 7
          || param == 2008
          || param == 2011) {
        if (buffed) {
          changeState(43);
        } else {
          if (grounded) {
            changeState(42);
          }
          lastEventTime = MainCanvas.instance.elapsedMillis;
        }
        addHitMark(2, heroX2, heroY);
      }
      if (param == 102) {
        changeState(43);
        addHitMark(2, heroX2, heroY);
        lastEventTime = MainCanvas.instance.elapsedMillis;
      }
      if (param == 2003) {
        if (buffed) {
          changeState(43);
        } else if (state == 20) {
          Animation anm2;
          int x2;
          int y;
          anm2 = Animation.load("hero.anm3", getFrameCode(state));
          x2 = Animation.getPointX(anm2, "D");
          y = Animation.getPointY(anm2, "D");
          if (facing == 0) {
            x2 = -x2;
          }
          heroX2 += x2;
          heroY += y;
          changeState(18);
        }
        addHitMark(2, heroX2, heroY);
        lastEventTime = MainCanvas.instance.elapsedMillis;
      }
    }
  }

  /**
   * Returns the base offset (i*16) of the first occupied enemy whose field 12 equals target, or -1
   * when there is none.
   */
  private int findEnemyByTarget(int target) {
    int i;

    for (i = 0; i != barrelTable.length / 16; i++) {
      if (barrelTable[i * 16] != 0) {
        if (barrelTable[i * 16 + 12] == target) {
          return i * 16;
        }
      }
    }
    return -1;
  }

  /**
   * Draws only type 1 bullets whose screen x lies from -40 to 346. States 100 and 3 appear only
   * when mirror is true, while state 102 has a separate tag for each mirror value. Animation time
   * is measured from the bullet's last state change.
   */
  private void drawBullets(Graphics g, boolean mirror) {
    int i;
    for (i = 0; i != bullets.length / 9; i++) {
      int type;
      int timeSinceUpdate;
      timeSinceUpdate = MainCanvas.instance.elapsedMillis - bullets[i * 9 + 2];
      type = bullets[i * 9];
      if (type != 0) {
        String prot;
        String tag;
        int state;
        int x2;
        int y;
        int px;
        state = bullets[i * 9 + 1];
        x2 = bullets[i * 9 + 3];
        px = x2 - Camera.getX();
        y = bullets[i * 9 + 4] - Camera.getY();
        if (px >= -40 && px <= 346) {
          tag = "no";
          if (type == 1) {
            if (state == 100 && mirror) {
              tag = "40";
            }
            if (state == 102 && mirror) {
              tag = "41";
            }
            if (state == 102 && !mirror) {
              tag = "42";
            }
            if (state == 3 && mirror) {
              tag = "43";
            }
          }
          if (!tag.equals("no")) {
            prot = "no";
            if (type == 1) {
              prot = "objects.anm3";
            }
            Animation.draw(g, tag, prot, false, px, y, timeSinceUpdate, 0, true, false);
          }
        }
      }
    }
  }

  // Each segment holds: start x/y, end x/y, length, duration, velocity x/y, angle.
  private int addPath(int[] points, int time_total) {
    int id;
    int i;
    int n;
    id = 0;
    n = -1;
    // Reuses the first free handle. If the pool is full, it prints a message and returns handle 0,
    // which the caller then shares.
    for (i = 0; i != paths.length; i++) {
      if (paths[i] == null) {
        n = i;
        id = i;
        break;
      }
    }
    if (n == -1) {
      System.out.println("dedected max limit in path_AddPath ");
      return 0;
    }
    // N waypoints give N-1 segments, each one row of 9 ints.
    paths[n] = new int[points.length / 2 - 1][9];
    for (i = 0; i != paths[n].length; i++) {
      paths[n][i][0] = points[i << 1];
      paths[n][i][1] = points[(i << 1) + 1];
      paths[n][i][2] = points[i + 1 << 1];
      paths[n][i][3] = points[(i + 1 << 1) + 1];
      int width, height, d, t, vx, vy, angle;
      width = points[i << 1];
      height = points[(i << 1) + 1];
      d = points[i + 1 << 1];
      t = points[(i + 1 << 1) + 1];
      width = d - width;
      height = t - height;
      // Duration is length*10000/time_total, and the velocity is scaled so start +
      // v*duration/10000 lands on the end. For (0,0)→(30,40) with time_total 20000: d=50,
      // duration=25, vx=12000, vy=16000, and at time 25, x = 12000*25/10000 = 30.
      d = (int) MathUtil.sqrt(width * width + height * height);
      t = d * 10000 / time_total;
      vx = d == 0 ? 0 : width * time_total / d;
      vy = d == 0 ? 0 : height * time_total / d;
      angle = MathUtil.angle(width, height);
      paths[n][i][4] = d;
      paths[n][i][5] = t;
      paths[n][i][6] = vx;
      paths[n][i][7] = vy;
      paths[n][i][8] = angle;
    }
    return id;
  }

  /**
   * Frees every handle. Slots still holding a handle then read (0,0) and duration 0.
   */
  private void clearPaths() {
    int i;
    for (i = 0; i != paths.length; i++) {
      paths[i] = null;
    }
  }

  /**
   * Writes the position at time along the path and the segment angle into argv[0]. Returns false
   * while time falls inside a segment, and true past the end (last endpoint) or for an invalid
   * handle (point (0,0), angle untouched). With segment durations 25 and 40, time 30 resolves to
   * segment 2 at local time 5.
   */
  private boolean getPathPoint(int handle, int time, int[] point, int[] argv) {
    int i;
    int t;
    point[0] = 0;
    point[1] = 0;
    if (handle < 0 || handle > paths.length - 1) {
      return true;
    }
    if (paths[handle] == null || paths[handle].length == 0) {
      return true;
    }
    t = 0;
    if (time < 0) {
      time = 0;
    }
    for (i = 0; i != paths[handle].length; i++) {
      // Both bounds are inclusive, so a time exactly at a boundary resolves to the earlier
      // segment.
      if (time >= t && time <= t + paths[handle][i][5]) {
        time = time - t;
        point[0] = paths[handle][i][0] + paths[handle][i][6] * time / 10000;
        point[1] = paths[handle][i][1] + paths[handle][i][7] * time / 10000;
        argv[0] = paths[handle][i][8];
        return false;
      }
      t += paths[handle][i][5];
    }
    i = paths[handle].length - 1;
    point[0] = paths[handle][i][2];
    point[1] = paths[handle][i][3];
    argv[0] = paths[handle][i][8];
    return true;
  }

  /**
   * The sum of segment durations, in the same units as getPathPoint's time. It is 0 for an invalid
   * or freed handle.
   */
  private int getPathLength(int handle) {
    int i, t;
    if (handle < 0 || handle > paths.length - 1) {
      return 0;
    }
    if (paths[handle] == null) {
      return 0;
    }
    t = 0;
    for (i = 0; i != paths[handle].length; i++) {
      t += paths[handle][i][5];
    }
    return t;
  }

  /**
   * Returns a value from min to max inclusive. When max < min it returns Integer.MIN_VALUE. The
   * random field must be assigned before this is called.
   */
  private int randomRange(int min, int max) {
    if (max == min) {
      return min;
    }
    if (max < min) {
      return 0x80000000;
    }
    return Math.abs(this.random.nextInt()) % (max - min + 1) + min;
  }

  /**
   * Returns 1 when the point is blocked, otherwise the tile result. Checks run in order: the
   * active region bounds (when checkBounds is set), enemy boxes (only when attack is false),
   * bullet boxes (when scan is set), then doors.
   */
  private int checkHit(int x2, int y, Object[] param, boolean attack, boolean scan, boolean checkBounds) {
    Rect enemyRect;
    enemyRect = new Rect();
    int basicResult;
    basicResult = ResourceLoader.checkTile(x2, y, param, 0, 0);

    Rect camera;
    if (activeEnemyIndex != -1) {
      if (checkBounds) {
        // Region spans x from [+1] to [+2] and y from [+3]-[+12] to [+3]. A point outside it
        // counts as blocked.
        camera =
            new Rect(
                cameraPoints[activeEnemyIndex + 1],
                cameraPoints[activeEnemyIndex + 3] - cameraPoints[activeEnemyIndex + 12],
                cameraPoints[activeEnemyIndex + 2] - cameraPoints[activeEnemyIndex + 1],
                cameraPoints[activeEnemyIndex + 12]);
        if (!camera.contains(x2, y)) {
          return 1;
        }
      }
    }

    if (!attack) {
      for (int i = 0; i != barrelTable.length / 16; i++) {
        int baseOffset = i * 16;

        if (barrelTable[baseOffset] != 0) {

          int enemyX = barrelTable[baseOffset + 3];
          int enemyY = barrelTable[baseOffset + 4] + bodyHeight2;
          int halfWidth = barrelTable[baseOffset + 8];
          int halfHeight = barrelTable[baseOffset + 9];

          enemyRect.set(enemyX - halfWidth, enemyY - halfHeight, halfWidth << 1, halfHeight << 1);

          if (enemyRect.contains(x2, y)) {
            return 1;
          }
        }
      }
    }

    if (scan) {
      int bulletIndex = 0;
      for (int i = 0; i != bullets.length / 9; i++) {
        bulletIndex = i * 9;

        int bulletType = bullets[bulletIndex];
        int bulletState = bullets[bulletIndex + 1];
        // type 1 bullets in state 102 do not block
        if (bulletType != 0 && (bulletType != 1 || bulletState != 102)) {

          int bulletX = bullets[bulletIndex + 3];
          int bulletY = bullets[bulletIndex + 4];
          int halfWidth = bullets[bulletIndex + 6];
          int halfHeight = bullets[bulletIndex + 7];

          // The bullet box is only halfHeight tall and is shifted down by field 8, unlike enemy
          // boxes, which are doubled.
          enemyRect.set(
              bulletX - halfWidth, bulletY - halfHeight + bullets[bulletIndex + 8],
              halfWidth << 1, halfHeight);

          if (enemyRect.contains(x2, y)) {
            return 1;
          }
        }
      }
    }
    // Doors block only when levelType2 is 1 and bonusLevel is 4. Once door1 exists, door2 is read
    // without a presence check.
    if (levelType2 == 1
        && anchorTable.containsKey("door1")
        && bonusLevel == 4) {
      int doorLeftX;
      int doorLeftY;
      int doorLeftWidth;
      int doorLeftHeight;
      int[] doorLeft = (int[]) anchorTable.get("door1");
      doorLeftX = doorLeft[1];
      doorLeftY = doorLeft[2];
      doorLeftWidth = doorLeft[3];
      doorLeftHeight = doorLeft[4];
      Rect doorLeftRect =
          new Rect(
              doorLeftX - doorLeftWidth, doorLeftY - doorLeftHeight, doorLeftWidth << 1,
              doorLeftHeight << 1);
      if (doorLeftRect.contains(x2, y)) {
        return 1;
      }

      int doorRightX;
      int doorRightY;
      int doorRightWidth;
      int doorRightHeight;
      int[] doorRight = (int[]) anchorTable.get("door2");
      doorRightX = doorRight[1];
      doorRightY = doorRight[2];
      doorRightWidth = doorRight[3];
      doorRightHeight = doorRight[4];
      Rect doorRightRect =
          new Rect(
              doorRightX - doorRightWidth, doorRightY - doorRightHeight, doorRightWidth << 1,
              doorRightHeight << 1);
      if (doorRightRect.contains(x2, y)) {
        return 1;
      }
    }

    return basicResult;
  }

  /**
   * Unlike findEnemyByTarget, returns the slot number i, not the base offset, or -1 when no box
   * contains the point.
   */
  private int findEnemyAt(int x2, int y) {

    Rect enemyRect = new Rect();
    for (int i = 0; i != barrelTable.length / 16; i++) {
      int baseOffset = i * 16;

      if (barrelTable[baseOffset] != 0) {
        int enemyX = barrelTable[baseOffset + 3];
        int enemyY = barrelTable[baseOffset + 4] + bodyHeight2;
        int halfWidth = barrelTable[baseOffset + 8];
        int halfHeight = barrelTable[baseOffset + 9];
        enemyRect.set(enemyX - halfWidth, enemyY - halfHeight, halfWidth << 1, halfHeight << 1);
        if (enemyRect.contains(x2, y)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * x2 is the left edge and x1 the right. Matches objects of exactly type whose current position
   * (fields 5/6) lies inside, for example x2=0, x1=100 spans x from 0 to 100.
   */
  private int countObjectsInArea(int x2, int x1, int y1, int y2, int type) {
    int count, i;
    count = 0;
    Rect rect = new Rect(x2, y1, x1 - x2, y2 - y1);
    for (i = 0; i != objects.length / 25; i++) {

      if (objects[i * 25] == type) {

        if (rect.contains(objects[i * 25 + 5], objects[i * 25 + 6])) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Counts pickups of types 1000, 1005, 1011 and 1017 with x from x2 up to but not including
   * heroX2, and y strictly between the converted 74 and 297 bounds. Objects in states 5 or 6 are
   * not counted.
   */
  private int countPickupsAhead(int x2) {
    int i, count;
    int x1, y, y1, y2;
    y1 = toScreenY(74);
    y2 = toScreenY(297);
    count = 0;

    for (i = 0; i != objects.length / 25; i++) {
      int type;
      type = objects[i * 25];
      x1 = objects[i * 25 + 5];
      y = objects[i * 25 + 6];
      int state;
      state = objects[i * 25 + 1];
      if (type == 1000
          || type == 1011
          || type == 1017
          || type == 1005) {
        if (heroX2 > x1 && x2 <= x1 && y1 < y && y2 > y) {
          if (state != 5 && state != 6) {
            count++;
          }
        }
      }
    }
    return count;
  }

  /**
   * Mirror of countPickupsAhead: counts those pickups with x above heroX2 and up to x2 inclusive,
   * under the same y band and state filter.
   */
  private int countPickupsBehind(int x2) {
    int i, count;
    int x1, y1, y2;
    y1 = toScreenY(74);
    y2 = toScreenY(297);
    count = 0;
    for (i = 0; i != objects.length / 25; i++) {
      int state;
      state = objects[i * 25 + 1];
      if (!(objects[i * 25] == 1000
          || objects[i * 25] == 1011
          || objects[i * 25] == 1017
          || objects[i * 25] == 1005)) {
        continue;
      }
      x1 = objects[i * 25 + 5];

      if (heroX2 < x1 && x2 >= x1 && y1 < objects[i * 25 + 6] && y2 > objects[i * 25 + 6]) {
        if (state != 5 && state != 6) {
          count++;
        }
      }
    }
    return count;
  }
}
