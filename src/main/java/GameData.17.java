/*
 * Runs one level's moving objects as flat int arrays with fixed strides: enemies use 25 slots
 * each, blockers 16, effects 6, animations 9 and refresh items 7. A slot is free while its type
 * entry is 0. addPath turns a point list into timed segments stored in paths. addEnemy and
 * addBullet2 claim a free slot, build a path and keep its id and total length. updateBullets then
 * walks blockers along that path using GameCanvas.instance.elapsed. checkCollisions and
 * triggerHeroAction decide pickups, kills and the hero's damage states.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Level logic: movement paths, enemies, blockers, effects, animations and hero damage.
 */
public final class GameData
{
	//singleton
	public static GameData instance=null;
	private Random randomID;

	private long level_delay=12500;
	private long spawn_delay=4000;
	private long hit_delay=1500;
	private long message_delay=5000;
	private long flash_delay=2000;
	private long bonus_delay=6000;
	private long blink_delay=700;
	private long bomb_delay=8000;
	private long tick_delay=100;

	/**
	 * Used by updateEffects as the interval between dust animations spawned by a live effect, in
	 * elapsed units.
	 */
	private int immortal_time=100;
	/**
	 * Base lifetime of an effect; updateEffects adds 2000 per upgrade level in hero_items[0].
	 */
	private int effect_life_time=7000;
	private int bid_slow_speed=20000;
	/**
	 * Path speeds are in pixels per 10000 elapsed units: at 20000 a 50-pixel segment takes
	 * 50*10000/20000 = 25 units.
	 */
	private int obj_speed=20000;
	private int obj_fast_speed=40000;
	private int obj_medium_speed=22000;
	private int obj_slow_speed=12000;
	/**
	 * How long a blocker waits at a path end (states 4 and 5) before it reverses.
	 */
	private int turn_time=2000;

	/**
	 * Read by updateEffects as hero_items[0], so it must be assigned before any effect is updated.
	 */
	private static int[] hero_items=null;

    public static int[] devicesDrop= new int[]{78,79,80,81,82,83,84,85,86,87,88,89,90,91,92,93,95,96,97,98,99,100};

    private int killCount = 0;

    /**
     * Hero-side box half width and height used around each effect in hitsEffect; the box is 40
     * wide and 60 tall.
     */
    private int HitBoxW=20;
    private int HitBoxH=60;
    private int enemyHitBoxW=15;
    private int enemyHitBoxH=50;
    private int bomb_hitboxW=45;
    private int bomb_hitboxH=40;
    private int bid_hitboxW=60;
    private int bid_hitboxH=60;
    private int duck_hitboxW=30;
    private int duck_hitboxH=20;
    private int large_hitboxW=70;
    private int large_hitboxH=20;
    private int refresh_hitboxW=10;
    private int refresh_hitboxH=45;

    private int hero_state=10;
    private int face_direction=1;
    private int hero_x=100;
    private int hero_y=194;

    /**
     * triggerHeroAction takes 10 per hit and clamps to 0..100, so the starting 20 survives exactly
     * one hit.
     */
    private int hitpoints=20;
    /**
     * Set to the current elapsed time when a hit grants immunity; it starts far in the past.
     */
    private int immuneFromHit = -10000;

	public int GameMode=-1;

	/**
	 * Centre of the 96 by 96 box that checkCollisions tests against refresh items and enemies.
	 */
	private int targetX = 0;
	private int targetY = 0;

	// 25 ints per enemy: type, state, state time, x, y, old x, old y, move time, ..., path id (16), path length (17), path offset (18)
	private int[] enemies;
	// 16 ints per blocker: type, state, state time, x, y, move time, path id, path length, w, h, old x, old y, target, path offset, end mode, previous state
    private int[] blockers=null;
	/**
	 * 7 ints per refresh item; checkCollisions reads type [0], state [1], x [3] and y [4], and
	 * ignores items in state 2.
	 */
	private int[] refresh;
	// 6 ints per effect: type, -, born time, x, y, last dust time
	private int[] effects2;
	// 9 ints per animation: type, state, state time, x, y, ...
    private int[] animations;

	/**
	 * Path slots; each holds one row of 9 ints per segment: start x, y, end x, y, pixel length,
	 * duration, step x, step y, angle.
	 */
	private int[][][] paths= new int[60][][];

    private int[] flies;

	//Levels
	public static int level_id=0;
	public static int[] levels_weights= new int[]{1,2,2,2,2,3,4,4,4,4,5,5,5,5};


	/**
	 * Returns the enemy's offset, or -1 when path is not of kind 4 or every slot is taken. path
	 * holds the origin at [1],[2], the point count at [5] and point references from [8]. A type
	 * with no speed branch keeps path_id -1, so it is placed at 0,0 with length 0.
	 */
	private int addEnemy( int enemy_t,int[] data,int[] path)
	{
		int path_id=-1;
        if (path[0]==4)
		{
			final int addx=path[1];
			final int addy=path[2];
			final int point_count=path[5];
			final int[] path_data= new int[point_count<<1];
            for (int i=0;i!=point_count;i++)
             {
				// Each point reference is turned into an offset from the path origin by
				// ResourceLoader.
				path_data[i<<1]=addx+ResourceLoader.getOffsetX(path[i+8]);
				path_data[(i<<1)+1]=addy+ResourceLoader.getOffsetY(path[i+8]);
            }

                if (enemy_t==1001) {
                    path_id=addPath(path_data,obj_speed);
                }

                if (enemy_t==1003) {
                    path_id=addPath(path_data,obj_fast_speed);
                }

                if (enemy_t==1008) {
					// Type 1008 takes its speed from data[2] and falls back to 5000.
					int speed=5000;
					if (data.length>2) speed=data[2];
                    path_id=addPath(path_data,speed);
                }

                if (enemy_t==1010) {
                    path_id=addPath(path_data,obj_medium_speed);
                }

                if (enemy_t==1012) {
                    path_id=addPath(path_data,obj_slow_speed);
                }

                if (enemy_t==1015||enemy_t==1016) {
                    path_id=addPath(path_data,obj_slow_speed);
                }

                if (enemy_t==1019) {
                    path_id=addPath(path_data,obj_medium_speed);
                }

		  // First free slot wins; the scan stops at the first entry whose type is 0.
		  for (int i=0;i!= (enemies.length/25);++i)
            {

                final  int offset=i*25;
                if (enemies[offset]== 0)
                {
                    enemies[offset]=enemy_t;
                    // State 8 is the default start; type 1003 starts in 14 instead. [19] keeps 8
                    // either way.
                    enemies[offset+1]= 8;
                    if (enemy_t==1003) enemies[offset+1]= 14;
                    enemies[offset+19]= 8;
					enemies[offset+2]= GameCanvas.instance.elapsed;
					int[]result= new int[2];
					int[]angle= new int[1];
					 // Start and previous position both come from the path's first point, so the
					 // first frame shows no movement.
					 getPathPoint(path_id,0,result,angle);
					enemies[offset+3]=result[0];
                    enemies[offset+4]=result[1];
                    enemies[offset+5]=result[0];
                    enemies[offset+6]=result[1];
					enemies[offset+7]=GameCanvas.instance.elapsed;

                    enemies[offset+9]=3;
                    enemies[offset+8]=0;
                    enemies[offset+10]=Math.abs(randomInRange(0,100));
                    enemies[offset+12]=Math.abs(randomInRange(0,100));
                    enemies[offset+13]=0;
                    enemies[offset+15]=0;
                    enemies[offset+16]=path_id;
                    enemies[offset+17]=getPathLength(path_id);
                    enemies[offset+18]=0;
                    enemies[offset+11]=getSpawnDelay(enemy_t);

                     if (enemy_t==1010 &&  data.length > 2) {
                        // data[2] is a percentage turned into the 0..10000 path scale, e.g. 25
                        // gives a start offset of 2500.
                        enemies[offset+18]= data[2]*10000/100;
                    }
                     if (enemy_t==1019) {
						// A point far beyond any segment makes getPathPoint clamp to the path end,
						// so [21] becomes the horizontal span of the whole path. This branch
						// expects data to hold at least four entries.
						getPathPoint(path_id,10000000,result,angle);
                        enemies[offset+21]=Math.abs(result[0]-enemies[offset+3]);
                        enemies[offset+22]= data[2]*1000;
						enemies[offset+23]= data[3];
                    }

                     if (enemy_t==1003 &&  data.length > 2) {
						  enemies[offset+20]= data[2];
                    }

		   			if (enemy_t==1016)
            		{
                    	if (data.length > 2)
                    {
						 enemies[offset+21]= data[2];
						 enemies[offset+22]= data[3];
						 enemies[offset+23]= 0;
						 // Default [11] for type 1016 is 100000, which data[4] overrides when
						 // present.
						 enemies[offset+11]= 100*1000;
                    }

						if (data.length > 4)
                    {
						  enemies[offset+11]= data[4];
                    }

               		}

                    return offset;

                }

            }

            System.out.println("dedected no room for new enemy ");
            return -1;
        }
        else
        {
            System.out.println("Add moving object type error.  ");
            return -1;
        }
    }

	/**
	 * Always writes type 1015 into the first free slot; only pathId shapes the result. The state
	 * is first set to 8 and then to 39, while [19] keeps 8. Prints a message and does nothing when
	 * no slot is free.
	 */
	private void spawnSimpleEnemy(int enemyType,int pathId)
    {

		 for (int i=0;i!= (enemies.length/25);++i)
            {
               final  int offset=i*25;
                if (enemies[offset]== 0)
                {
						enemies[offset]=1015;
						enemies[offset+1]= 8;
						enemies[offset+19]= 8;
						enemies[offset+2]= GameCanvas.instance.elapsed;
						int[]result= new int[2];
						getPathPoint(pathId,0,result,new int[1]);
						enemies[offset+3]=result[0];
						enemies[offset+4]=result[1];
						enemies[offset+5]=result[0];
						enemies[offset+6]=result[1];
						enemies[offset+7]=GameCanvas.instance.elapsed;
						enemies[offset+9]=3;
						enemies[offset+8]=0;
                    	enemies[offset+10]=Math.abs(randomInRange(0,100));
                    	enemies[offset+12]=Math.abs(randomInRange(0,100));
						enemies[offset+13]=0;
                    	enemies[offset+15]=0;
                    	enemies[offset+16]=pathId;
                    	enemies[offset+17]=getPathLength(pathId);
						enemies[offset+18]=0;
                    	enemies[offset+11]=1000;
						enemies[offset+1]= 39;
                    	return ;
                }

            }

            System.out.println("dedected no room for new enemy ");
    }

	/**
	 * Creates a blocker on a new path from the same kind-4 layout as addEnemy. Types 1 to 6 use
	 * bid_slow_speed and any other type crawls at 100. It returns without a trace when blockers
	 * are full.
	 */
	private void addBullet2(int bullet_t,int[] data,int[] path)
	{
        if (path[0]==4)
		{
			final int addx=path[1];
			final int addy=path[2];
			final int point_count=path[5];
			final int[] path_data= new int[point_count<<1];
            for (int i=0;i!=point_count;i++)
             {
				path_data[i<<1]=addx+ResourceLoader.getOffsetX(path[i+8]);
				path_data[(i<<1)+1]=addy+ResourceLoader.getOffsetY(path[i+8]);

            }
            int path_id=-1;
           int speed = 100;
			 switch(bullet_t)
			 {
			 case 1: case 2:case 3: case 4:case 5: case 6:
				 speed = bid_slow_speed;
				 break;
			 }

			    path_id=addPath(path_data,speed );

		  for (int i=0;i!= (blockers.length/16);++i)
            {

                final  int offset=i*16;
                if (blockers[offset]== 0)
                {
                    blockers[offset]=bullet_t;
                    // State 3 leaves the blocker still in updateBullets; types 3 and 5 start in
                    // state 1 and move at once.
                    blockers[offset+1]= 3;
                    blockers[offset+15]= 3;
                    if (bullet_t==3||bullet_t==5)
                    {
                    	blockers[offset+1]= 1;
                    	blockers[offset+15]= 1;
                    }
                    blockers[offset+2]= GameCanvas.instance.elapsed;

					int[]result= new int[2];
					 getPathPoint(path_id,0,result,new int[1]);

                    blockers[offset+3]=result[0];
                    blockers[offset+4]=result[1];
                    blockers[offset+10]=result[0];
                    blockers[offset+11]=result[1];

                    blockers[offset+2]= GameCanvas.instance.elapsed;
                    blockers[offset+5]= GameCanvas.instance.elapsed;

                    blockers[offset+6]=path_id;
                    blockers[offset+7]=getPathLength(path_id);

                    blockers[offset+8]=20;
                    blockers[offset+9]=40;
                    // Hitbox width and height go to [8] and [9]: 20 by 40 by default, the small
                    // box for types 1 to 5 and the large box for type 6.
                    if (bullet_t==1||bullet_t==2||bullet_t==3||bullet_t==4||bullet_t==5)
					{
                     blockers[offset+8]=duck_hitboxW;
		             blockers[offset+9]=duck_hitboxH;
					}
					if (bullet_t==6)
					{
                     blockers[offset+8]=large_hitboxW;
		             blockers[offset+9]=large_hitboxH;
					}
                     blockers[offset+12]=-1;
                    // Types 1, 2, 4 and 6 read target, end mode and start percentage from
                    // data[2..4]. Types 3 and 5 have no target and read end mode and percentage
                    // from data[2..3]. The percentage is scaled to 0..10000.
                    if (bullet_t==1||bullet_t==2||bullet_t==4||bullet_t==6)
                    {
						blockers[offset+12]=-1;
						if (data.length>2) blockers[offset+12]=data[2];

						blockers[offset+14]= 0;
						if (data.length>3) blockers[offset+14]=data[3];

						if (data.length>4) blockers[offset+13]=data[4]*10000/100;

                     }
					  if (bullet_t==3||bullet_t==5)
                    {
						blockers[offset+14]=0;
						if (data.length>2) blockers[offset+14]=data[2];
						if (data.length>3) blockers[offset+13]=data[3]*10000/100;

                     }
                    return;
                }
            }
            return;
		}
			System.out.println("Add moving object type error.  ");
    }

	/**
	 * The old state is saved in [15], and both timers restart so the next move delta is measured
	 * from now.
	 */
	private void setBulletState(int offset,int new_state)
	{
        blockers[offset+15]=blockers[offset+1];
		blockers[offset+1]=new_state;
		blockers[offset+2]= GameCanvas.instance.elapsed;
        blockers[offset+5]= GameCanvas.instance.elapsed;
	}

	private void setAnimState(int offset,int new_state)
	{
		animations[offset+1]=new_state;
		animations[offset+2]= GameCanvas.instance.elapsed;
	}

	/**
	 * Tests target against each live effect's box: 40 wide, centred on the effect x, and reaching
	 * 60 above its y. Returns on the first overlap.
	 */
	private boolean hitsEffect(Rect target)
	{
        Rect rrr= new Rect();
		rrr.width=HitBoxW<<1;
		rrr.height=HitBoxH;

		 for (int i=0;i!= (effects2.length/6);++i)
            {
                final  int offset=i*6;
                if (effects2[offset]== 1)
                {
					rrr.x=effects2[offset+3]-HitBoxW;
					rrr.y=effects2[offset+4]-HitBoxH;
					 if (rrr.intersects(target))
                    {
						return true;
                    }
                }
            }
			return false;
	}

	private void updateEffects()
	{
		 for (int i=0;i!= (effects2.length/6);++i)
            {
                final  int offset=i*6;
                if (effects2[offset]== 1)
                {
					int time_life=GameCanvas.instance.elapsed-effects2[offset+5];
					int born_life=GameCanvas.instance.elapsed-effects2[offset+2];

					 // While alive, an effect spawns an animation of type 8 at a random spot
					 // inside that same box every immortal_time.
					 if (time_life>immortal_time)
                    {
						effects2[offset+5]= GameCanvas.instance.elapsed;
						addAnimation(8,
							effects2[offset+3]+randomInRange(0,HitBoxW<<1)-HitBoxW,
							effects2[offset+4]
							-randomInRange(0,HitBoxH));
                    }
					// the effect lasts longer with each upgrade level
					int time_life_max=effect_life_time;
					// Values above 4 keep the base time, e.g. level 3 gives 7000 + 6000 = 13000.
					switch (hero_items[0])
					{
					case 0: {

						time_life_max=effect_life_time;
						break;
					}
					case 1: {

						time_life_max=effect_life_time+2*1000;
						break;
					}
					case 2: {

						time_life_max=effect_life_time+4*1000;
						break;
					}
					case 3: {

						time_life_max=effect_life_time+6*1000;
						break;
					}
					case 4: {

						time_life_max=effect_life_time+8*1000;
						break;
					}
					}

					 if (born_life>time_life_max)
                    {
						// Clearing the type frees the slot for reuse.
						effects2[offset]= 0;
                    }

                }
            }
	}

	/**
	 * Moves blockers along their paths. [13] is the position as a fraction of the path out of
	 * 10000, and [7] is the path's total duration. State 1 moves forward, state 2 moves back, and
	 * states 4 and 5 wait at the start or end.
	 */
	private void updateBullets() {

        for (int ci=0;ci!= (blockers.length/16);++ci)
            {
               final  int offset=ci*16;
                switch (blockers[offset])
                {
					case 1: case 2: case 3: case 4: case 5: case 6:
						{
							int old_state=blockers[offset+1];

                            if (blockers[offset+1]==2 ||blockers[offset+1]==1)
							{

							   	// Fraction advanced since the last tick: with duration 5000 and
							   	// 100 units elapsed this gives 200, or 2% of the path.
							   	int move_count=(GameCanvas.instance.elapsed-blockers[offset+5])*10000/blockers[offset+7];
							    int delta_t=blockers[offset+13];

								if (blockers[offset+1]==1) delta_t+=move_count;
								if (blockers[offset+1]==2){ delta_t-=move_count;}

								// Past the end, end mode 0 parks the blocker at the end in state
								// 5, and end mode 1 restarts it at 0 still moving forward. Going
								// below 0 parks it at the start in state 4.
								if (delta_t>10000)
								{
								  if (blockers[offset+14]==0){setBulletState(offset,5);delta_t=10000;}
								  if (blockers[offset+14]==1){setBulletState(offset,1);delta_t=0;}
								}
								if (delta_t<0){setBulletState(offset,4); delta_t=0; }

								blockers[offset+13]=delta_t;

								// Maps the fraction back to a path time for getPathPoint, e.g.
								// 5000*2500/10000 = 1250.
								int ddd=(blockers[offset+7]*delta_t)/10000;
							int move_pos[] = new int[2];
							int dccc[] = new int[1];
							getPathPoint(blockers[offset+6],ddd,move_pos,dccc);

							// The previous position is kept in [10],[11] before moving, and
							// checkCollisions-style code can compare the two.
							blockers[offset+10]=blockers[offset+3];
							blockers[offset+11]=blockers[offset+4];

							blockers[offset+3]=move_pos[0];
							blockers[offset+4]=move_pos[1];

							}
							else if (old_state==4||old_state==5)
						{
							blockers[offset+10]=blockers[offset+3];
							blockers[offset+11]=blockers[offset+4];
							int btime=GameCanvas.instance.elapsed-blockers[offset+2];
								 // After turn_time in a parked state, every type except 1 and 6
								 // reverses: from the start forward, from the end backward.
								 if (btime>turn_time && blockers[offset]!=1 &&blockers[offset]!=6)
								{
								 if (blockers[offset+1]==4){	setBulletState(offset,1);	blockers[offset+13]=0;}
								 else {setBulletState(offset,2); blockers[offset+13]=10000;}
							}
						}

						break;}
				}

			 	// Stamped for every slot each tick, including empty ones, so move deltas always
			 	// cover one tick only.
			 	blockers[offset+5]= GameCanvas.instance.elapsed;

				}

   }

	private void updateAnimations()
	{
		for (int i=0;i!=(animations.length/9);i++)
		{
			int offset=i*9;
			int time=GameCanvas.instance.elapsed-animations[offset+2];
			int type=animations[offset];
			if (type!=0)
			{
				int state=animations[offset+1];
				// A type 1 animation in state 3 moves to state 102 once the objects.anm3 clip 43
				// has played through. The clip is loaded for every such slot on each call.
				if (type==1&&state==3&&time>Animation.load("objects.anm3","43").getDuration())
				{
					setAnimState(offset,102);
				}
			}
		}
	}

	/**
	 * Hero states counted as standing on the ground; triggerHeroAction uses this to choose between
	 * ground and air reactions.
	 */
	private boolean isGroundState()
	{
		 if (hero_state!=11&&hero_state!=34&&hero_state!=37&&hero_state!=39
		 &&hero_state!=38&&hero_state!=10&&hero_state!=60&&hero_state!=59)
			 return false;
		return true;
	}
	private boolean isAirState()
	{
		 if (hero_state!=18&&hero_state!=15&&hero_state!=26&&hero_state!=28
		 &&hero_state!=27&&hero_state!=25&&hero_state!=30&&hero_state!=16)
			 return false;
		return true;
	}

	/**
	 * Applies one hit of 10 hitpoints, then picks the hero's reaction from action_id and the state
	 * before the change. When hitpoints reach 0 a death state is chosen, unless the hero is
	 * already in one of 45, 46, 47 or 57. Otherwise a hurt state is chosen and immuneFromHit is
	 * stamped for most air hits.
	 */
	private void triggerHeroAction(int action_id)
	{
		hitpoints-=10;
        hitpoints=MathUtil2.clamp(hitpoints,0,100);
        if (hitpoints==0)
		{
           if (hero_state!=45&&hero_state!=47&&hero_state!=46&&hero_state!=57)
           {
           boolean onGround=isGroundState();
           boolean inAir   =isAirState();
           // Action 2 when dead: 45 on the ground, 46 in the air. A hero in neither group keeps
           // its state but still gets animation 2.
           if (action_id==2)
           {
                if (onGround)
                    changeHeroState(45);
                 else if (inAir)
                    changeHeroState(46);
			     addAnimation(2,hero_x,hero_y);
           }
           else
           {
				// Actions outside 7, 2008, 102, 2003 and 2011 use 47 or, off the ground, 46. The
				// listed ones use 57 on the ground or 46 in the air.
				if (action_id!=7&&action_id!=2008&&action_id!=102&&action_id!=2003&&action_id!=2011)
				{
                if (onGround)
                    changeHeroState(47);
                 else
                    changeHeroState(46);
			     addAnimation(2,hero_x,hero_y);
			     return;
				}
                if (onGround)
                    changeHeroState(57);
                 else if (inAir)
                    changeHeroState(46);
			     addAnimation(2,hero_x,hero_y);
           }
           }
		}
        else
        {
        boolean onGround=isGroundState();
        boolean inAir   = isAirState();
		// First group of actions when alive: 41 on the ground. Off the ground the hero gets 42 if
		// airborne, and immunity is stamped even when neither state group matches.
		if (action_id==2||action_id==4||action_id==5||action_id==1000||action_id==2001||action_id==2002||action_id==2004||action_id==2005
				||action_id==2006||action_id==2007)
        {
                if (onGround)
                    changeHeroState(41);
                 else
                 {
                    if (inAir)
                        changeHeroState(42);
				    immuneFromHit=GameCanvas.instance.elapsed;
                 }
            if (action_id==2001||action_id==2002) immuneFromHit=GameCanvas.instance.elapsed;
			    addAnimation(2,hero_x,hero_y);
		}

		 if (action_id==7||action_id==2008||action_id==2011)
           {
                if (onGround)
                    changeHeroState(43);
                 else
                 {
                    if (inAir)
                        changeHeroState(42);
				    immuneFromHit=GameCanvas.instance.elapsed;
                 }
			     addAnimation(2,hero_x,hero_y);
           }
			 // Action 102 always switches to 43 and stamps immunity, wherever the hero is.
			 if (action_id==102)
		{
       changeHeroState(43);
       addAnimation(2,hero_x,hero_y);
			immuneFromHit=GameCanvas.instance.elapsed;
		}
	if (action_id==2003)
		{
       		   if (onGround)
       		        changeHeroState(43);
				else if (hero_state==20)
				{
            				    Animation anim2;
						    anim2=Animation.load("hero.anm3",getIntAnim2(hero_state));
            				    int ddx=Animation.getOffsetX(anim2,"D");
          				      int  ddy=Animation.getOffsetY(anim2,"D");
					    if (face_direction==0)ddx=-ddx;
					    hero_x += ddx;
	     			    hero_y += ddy;
					    changeHeroState(18);
				}
       			    addAnimation(2,hero_x,hero_y);
				immuneFromHit=GameCanvas.instance.elapsed;
		}
     }
	}

	/**
	 * Returns the offset of the first occupied blocker whose target [12] equals target_id, or -1.
	 * Blockers without a target hold -1, so passing -1 matches the first of them.
	 */
	private int findBulletByTarget(int target_id)
	{
		for (int bi=0;bi!=(blockers.length/16);bi++)
               {
                 int offset=bi*16;
                 if (blockers[offset]==0) continue;

				if (blockers[offset+12]== target_id)
				{
					return offset;
				}
		   }
		return -1;
	}

	/**
	 * Draws type 1 animations with the elapsed time since their state began, so clips restart on
	 * every state change. Slots more than 80 pixels left of the screen or past x 746 are skipped.
	 * Only the state and mode pairs named below have a clip, and every other pair draws nothing.
	 */
	private void drawAnimations(Graphics g,boolean monochromatic)
	{
		for (int i=0;i!=(animations.length/9);i++)
               {
                 int offset=i*9;
                 int ttttt= GameCanvas.instance.elapsed-animations[offset+2];
                 int ttt=animations[offset];
				 if (ttt==0)continue;
				 int ttt2=animations[offset+1];
                 int draw_x=animations[offset+3];
				int screenX =draw_x- Camera.getX();
				int screenY =animations[offset+4]-Camera.getY();
				if (screenX<-80||screenX>746)
				continue;

			 String ttttt2="no";

		if (ttt==1)
		{
			if (ttt2==100&&monochromatic) ttttt2="40";
			if (ttt2==102&&monochromatic) ttttt2="41";
			if (ttt2==102&&!monochromatic) ttttt2="42";
			if (ttt2==3&&monochromatic) ttttt2="43";
		}

			if (!ttttt2.equals("no"))
			{
			String file="no";
			if (ttt==1) file="objects.anm3";
         Animation.draw(g,ttttt2,file,false,screenX,screenY,ttttt,0L,true,false);
			}
		}
	}

	private void checkCollisions()
	{
        // One pickup or one kill is handled per call: the method returns right after the first
        // one.
        Rect player_hitbox = new Rect(targetX-48,targetY-48,96,96);

        for (int i=0;i!= (refresh.length/7);i++)
			{
          int offset=i*7;
		   if (refresh[offset]!=0 && refresh[offset+1]!=2
				&& new Rect(refresh[offset+3]-refresh_hitboxW,refresh[offset+4]-refresh_hitboxH,refresh_hitboxW<<1,refresh_hitboxH).intersects(player_hitbox))
			{
			// A collected refresh item ends the call, so no enemy is tested that frame.
			collectRefresh(offset);
            return;
            }
		  }

		Rect enemy_hitbox = null;
		  for (int ci=0;ci!= (enemies.length/25);ci++)
			{
          int offset=ci*25;
		 final int enemy_state=enemies[offset+1];
					if (enemies[offset]==1011)
				 	{
					// Enemy boxes are built from the previous position [5],[6]: centred
					// horizontally and standing on that point.
					enemy_hitbox = new Rect(enemies[offset+5]-(enemyHitBoxW/2),enemies[offset+6]-enemyHitBoxH,enemyHitBoxW,enemyHitBoxH);
					}

                    if (enemies[offset]==1012||enemies[offset]==1015)
				 	{
					enemy_hitbox = new Rect(enemies[offset+5]-(bomb_hitboxW/2),enemies[offset+6]-bomb_hitboxH,bomb_hitboxW,bomb_hitboxH);
					}

                     if (enemies[offset]==1017)
				 	{
					enemy_hitbox = new Rect(enemies[offset+5]-(bid_hitboxW/2),enemies[offset+6]-bid_hitboxH,bid_hitboxW,bid_hitboxH);
					}

					 if (enemy_hitbox!=null &&enemy_hitbox.intersects(player_hitbox) )
			{
		   			 // Types 1011 and 1017 go to state 29 unless already in 4, 5, 6, 29, 30 or 31.
		   			 // Types 1012 and 1015 go to state 6 unless already in 5 or 6. Each kill adds
		   			 // to killCount.
		   			 if (enemies[offset]==1011&&enemy_hitbox!=null&&enemy_state!=29&&enemy_state!=30&&enemy_state!=31&&enemy_state!=29&&enemy_state!=4&&enemy_state!=6
			&&enemy_state!=5)
				{
					killCount++;
					setEnemyState(offset,29);
				return;
				}
		   			 if (enemies[offset]==1017&&enemy_hitbox!=null&&enemy_state!=29&&enemy_state!=30&&enemy_state!=31&&enemy_state!=29&&enemy_state!=4&&enemy_state!=6
			&&enemy_state!=5)
				{
					killCount++;
					setEnemyState(offset,29);
				return;
				}
			if (enemies[offset]==1012&&enemy_hitbox!=null&&enemy_state!=6&&enemy_state!=5)
				{
					killCount++;
					setEnemyState(offset,6);
				return;
				}
			if (enemies[offset]==1015&&enemy_hitbox!=null&&enemy_state!=6&&enemy_state!=5)
				{
					killCount++;
					setEnemyState(offset,6);
				return;
				}
			}
			}
	}

	/**
	 * Needs at least two points, and consecutive points are expected to differ because length is a
	 * divisor. Returns 0 when all 60 slots are in use. Example: (0,0) to (30,40) at speed 20000
	 * gives length 50, duration 25 and steps 12000 and 16000, so 25 units reach 12000*25/10000 =
	 * 30.
	 */
	private int addPath(int[] data_in,int speed)
	{
		int m_id=0;
		int id =-1;
		 for (int i=0;i!=paths.length;i++)
		 	{
				if (paths[i]==null)
				{
					id=i;
					m_id=i;
					break;
                }
			}

		if (id==-1)
		{
			System.out.println("dedected max limit in path_AddPath ");
			return 0;
		}

		paths[id]  = new int[(data_in.length>>1)-1][9];

		for (int i=0;i!=paths[id].length;i++)
		{
			paths[id][i][0]= data_in[i<<1];
			paths[id][i][1]= data_in[(i<<1)+1];
			paths[id][i][2]= data_in[(i+1)<<1];
			paths[id][i][3]= data_in[((i+1)<<1)+1];
            int x1=data_in[i<<1];
			int y1=data_in[(i<<1)+1];
			int x2=data_in[(i+1)<<1];
			int y2=data_in[((i+1)<<1)+1];
			int dx=x2-x1;
            int dy=y2-y1;
            // Duration [5] is the segment length scaled by speed, while [6] and [7] are the
            // per-10000 movement per unit of that duration.
            int length=(int)MathUtil.sqrt((long)(dx*dx+dy*dy));
			int ratio=(length*10000)/speed;
			int mx=(dx*speed)/length;
			int my=(dy*speed)/length;
			paths[id][i][4]=length;
			paths[id][i][5]=ratio;
			paths[id][i][6]=mx;
			paths[id][i][7]=my;
			paths[id][i][8]=MathUtil.angle((long)dx, (long)dy);

		}
		return m_id;
	}
	/**
	 * Frees every slot, after which the path ids held by enemies and blockers no longer resolve.
	 */
	private void clearPaths()
	{
		 for (int i=0;i!=paths.length;i++)
		 	{
				 paths[i]=null;
		 	}
	}
	/**
	 * Converts a path time into a position and heading. Returns false when the time lies inside a
	 * segment. Returns true for an unknown id, which gives 0,0 with the angle untouched, or for a
	 * time past the end, which clamps to the last endpoint. Negative times count as 0.
	 */
	private boolean getPathPoint(int id, int point, int[] result,int[]angle)
	{
    result[0]=0;
     result[1]=0;

	if (id<0||id>paths.length-1)
		 	{
				 return true;
		 	}
   	if (paths[id]==null) return true;
	int length=0;
		if (point<0)point=0;
		for (int i=0;i!=paths[id].length;i++)
		{
			int plen=paths[id][i][5];
			// The range is inclusive at both ends, so a time exactly at a joint uses the earlier
			// segment's end.
			if 	((point>=length)&&(point<=length+plen))
			{
				int delta=point-length;
				result[0]  =paths[id][i][0]+(paths[id][i][6]*delta)/10000;
				result[1]  =paths[id][i][1]+(paths[id][i][7]*delta)/10000;
				angle[0]  =paths[id][i][8];
				return false;
			}
			length+=plen;
		}
		result[0]  =paths[id][paths[id].length-1][2];
		result[1]  =paths[id][paths[id].length-1][3];
		angle[0]  =paths[id][paths[id].length-1][8];
        return true;
    }
	/**
	 * Total path duration as the sum of segment durations; 0 for an unknown or freed id.
	 * updateBullets divides by the value stored from this.
	 */
	private int getPathLength(int id)
	{
    	 if (id<0||id>paths.length-1)
		 	{
				 return 0;
		 	}
   	if (paths[id]==null) return 0;
    int length=0;
		for (int i=0;i!=paths[id].length;i++)
		{
			 length+=paths[id][i][5];
		}
	return length;
    }
}
