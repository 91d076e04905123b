/*
 * Runs one update pass over every object in the scene. Objects are packed as 25-int records in
 * objects: slot 0 holds the kind code, 1 the state, 2 the time the state was entered, 5/6 the
 * current position and 7 the time of the last update. Each kind's branch measures elapsed time
 * against MainCanvas.instance.elapsedMillis, moves the object, and changes its state through
 * setEnemyState. When the hero's box overlaps something harmful, the branch calls handleHeroInput
 * with a code. The hero's position, state and health, the boss bomb charge and the anchor table
 * are fields shared by all branches, so one object's update can change what later objects see in
 * the same pass.
 */
import java.util.Hashtable;
import java.util.Random;

public final class TitleScene {
	public static TitleScene instance = null;
	private Random random;
	private long NO_DAMAGE_TIME=18500L;
	private long BOSS2_ATTACK_TIME=18000L;
	private long BOSS2_BONUS_TIME=10000L;
	private long BOSS2_FALL_DELAY=6000L;
	/**
	 * Compared with now minus slot 8 of a path shooter (1001) or turret (1002), so either may
	 * start a new shot at most once every 4000 ms.
	 */
	private long SHOOTER_FIRE_INTERVAL=4000L;
	private long TURRET_FIRE_INTERVAL=4000L;
	private long ACCACIA_FIRE_INTERVAL=850L;
	private long SHOOTER_DROP_DELAY=500L;
	private long TURRET_SHOT_DELAY=400L;
	private long BULLET_DELAY=4000L;
	/**
	 * Not a duration: it is multiplied by milliseconds in state and divided by 100000, so 4000
	 * moves a walker 40 pixels per second, for example 20 pixels after 500 ms.
	 */
	private long WALKER_SPEED=4000L;
	private long WALKER_PUNCH_DELAY=1500L;
	/**
	 * Same scale as WALKER_SPEED: 5000 gives 50 pixels per second for the bomber.
	 */
	private long BOMBER_SPEED=5000L;
	private long BOMBER_CHARGE_TIME=2000L;
	private long BOMBER_REST_TIME=6000L;
	private long BOMB_DROP_INTERVAL=700L;
	private long BOMB_RAIN_TIME=8000L;
	private long FLAME_INTERVAL=100L;
	/**
	 * With the /100000 scale a lift moves 35 pixels per second, so crossing the full LIFT_RANGE of
	 * 120 takes about 3.4 s.
	 */
	private long LIFT_SPEED=3500L;
	private long MOLE_REC_TIME=2000L;
	/**
	 * bombCharge loses this much per elapsed millisecond in boss state 25, so a full charge of
	 * 100000 drains in about 33 s.
	 */
	private long BOSS3_DECAY_CHARGE_RATE=3L;
	public int difficulty=0;
	public static int[] WALLS={78,79,80,81,82,83,84,85,86,87,88,89,90,91,92,93,95,96,97,98,99,100};
	/**
	 * The hero box is built as (heroX-7, heroY-34, 14, 34). The negative HERO_HEIGHT puts the box
	 * above heroY, and its negation gives the positive height.
	 */
	private int HERO_WIDTH=7;
	private int HERO_HEIGHT=-34;
	/**
	 * Look-ahead distance for the ground and wall probes of walking enemies; 1005 flips its sign
	 * when facing lower x.
	 */
	private int MOVEMENT_STEP=15;
	private int ENEMY_WIDTH=15;
	private int ENEMY_HEIGHT=50;
	/**
	 * A walker (1005) switches from walking to attacking only inside this vertical distance. It
	 * drops back to walking once the hero is more than three times this far away (108).
	 */
	private int ATTACK_RANGE_Y=36;
	private int ATTACK_RANGE_X=35;
	private int BOMBER_ATTACK_RANGE=35;
	private int BOMB_WIDTH=40;
	private int BOMB_HEIGHT=12;
	private int BOMB2_WIDTH=20;
	private int BOMB2_HEIGHT=12;
	private int TURRET_WIDTH=70;
	private int TURRET_HEIGHT=50;
	private int ROPE_WIDTH=10;
	private int ZONE_WIDTH=40;
	private int ZONE_HEIGHT=50;
	/**
	 * The wider contact box used only while the bomber is in charge state 21: 80 pixels instead of
	 * ZONE_WIDTH's 40.
	 */
	private int ZONE_WIDTH2=80;
	private int TURRET2_WIDTH=17;
	private int TURRET2_HEIGHT=17;
	private int TURRET3_WIDTH=13;
	private int TURRET3_HEIGHT=13;
	/**
	 * A lift (1009) travels between its slot 21 value minus this range and slot 21 itself.
	 */
	private int LIFT_RANGE=120;
	private int BOMB3_WIDTH=7;
	private int BOMB3_HEIGHT=7;
	/**
	 * The hero's state code. The branches test it for 10, 11, 36 and 37 (bomb trigger), 20 (grab),
	 * 36 (no bomber contact) and 49 (bomber forced to rest).
	 */
	private int state=10;
	private int heroDirection=1;
	private int heroX=100;
	private int heroY=194;
	private int heroHealth =20;
	public int gameOver=0;
	public int score =0;
	public int bossType=-1;
	/**
	 * Milliseconds between resetCycle calls while the boss is in its destroyed state 28.
	 */
	private int cycleTime=1000;
	private Object[] tiles;
	/**
	 * Flat table of object records, 25 ints each. A record whose slot 0 is 0 is free: the spawner
	 * (1016) fills such slots, and a collected walker (state 6) is freed by writing 0 there.
	 */
	private int[] objects;
	private int[] cameraBuffer;
	/**
	 * Boss bomb charge, always clamped to 0..100000 after each decay step. When it reaches 0 with
	 * bossType 0, the boss enters its destroyed state.
	 */
	private int bombCharge=0;
	/**
	 * Timestamp of the last bomb charge decay step. In this method it is advanced only in boss
	 * state 25.
	 */
	private int bossDamageTimer=0;
	private boolean activeBomb=false;
	/**
	 * While this is 2, the "electro1" and "electro2" anchor boxes hurt the hero, whatever state
	 * the boss is in.
	 */
	private int bossUpdateState=2;
	private int lastBombDropTime=0;
	private int lastTimeFlame=0;
	private int lastTimeBullet=0;
	private int bossBatch=0;
	/**
	 * Maps anchor names ("zone", "zone2", "bomb", "electro1", "electro2") to int arrays. Slots 1
	 * and 2 hold the centre and slots 3 and 4 the half width and half height, so each box spans
	 * (x-w, y-h, 2w, 2h). Some kind 1007 states read entries without checking the key first.
	 */
	private Hashtable anchorTable = null;

	// Each object occupies 25 ints in objects; the first one is its type.
	private void updateEntities(){
		// Each kind is tested with its own if, not else-if. A record runs more than one branch
		// only if a branch rewrites its slot 0 during the pass.
		for (int i=0; i!=objects.length/25; i++) {
			int j=i*25;
			// Kinds 1000 and 1011 share updateEnemy.
			if(objects[j]==1000)
				updateEnemy(j);
			// Path shooter: states 8 and 9 ride back and forth along a path, and state 7 is the
			// firing animation; slot 14 holds the state to resume after firing.
			if(objects[j]==1001){
				int k=j;
				TitleScene game=this;
				int value =game.objects[k+1];
				// l is the time spent in the current state; sl is the time since this record was
				// last updated.
				int l=MainCanvas.instance.elapsedMillis-game.objects[k+2];
				int sl=MainCanvas.instance.elapsedMillis-game.objects[k+7];
				// After a gap of more than 500 ms, the object only re-enters its current state
				// this pass and skips movement, so a long pause never becomes one large jump.
				if(sl>500)
					game.setEnemyState(k, value);
				else{
					if(value!=8&&value!=9){
						if(value==7){
							Animation animation=Animation.get(getSheetName(game.objects[k]), getSpriteCode(game.objects[k],value));
							if(l>animation.getDuration())
								game.setEnemyState(k, game.objects[k+14]);
							// Slot 13 is a one-shot flag for this firing state: the shot leaves
							// once, 500 ms in, at the animation's "D" anchor, with angle 270.
							if(game.objects[k+13]==0&&l>game.SHOOTER_DROP_DELAY){
								int ax = Animation.anchorX(animation, "D");
								int ay = Animation.anchorY(animation, "D");
								spawnBullet(4, ax+game.objects[k+5], ay+game.objects[k+6], 270, game.cameraBuffer);
								game.objects[k+13]=1;
							}
						}
					}else{
						// Progress is kept in slot 18 as 0..10000 of the path length in slot 17,
						// which must be nonzero. For a 2000-long path and a 20 ms step, m =
						// 20*10000/2000 = 100 units (1%), so the whole path takes about as many
						// milliseconds as it is long.
						int m=sl*10000/game.objects[k+17];
						int n=game.objects[k+18];
						if(value==8)n+=m;
						if(value==9)n-=m;
						// Reaching either end clamps progress and reverses direction: 8 becomes 9
						// at 10000, and 9 becomes 8 at 0.
						if(n>10000){game.setEnemyState(k, 9); n=10000;}
						if(n<0){game.setEnemyState(k, 8); n=0;}
						game.objects[k+7]=MainCanvas.instance.elapsedMillis;
						game.objects[k+18]=n;
						// Converts progress back to path distance: n=5000 on a path of length 2000
						// gives 1000. getPathPoint then writes the x and y for that distance on
						// path slot 16.
						int distance=game.objects[k+17]*n/10000;
						int[] pos=new int[2];
						int[] sect=new int[1];
						game.getPathPoint(game.objects[k+16], distance, pos,sect);
						game.objects[k+5]=pos[0];
						game.objects[k+6]=pos[1];
						int dx=game.objects[k+5]-game.heroX;
						int dy=game.objects[k+6]-game.heroY;
						int csl = MainCanvas.instance.elapsedMillis-game.objects[k+8];
						// Fires only if slot 12 is under 100, 4000 ms have passed since the last
						// shot, and the hero is within 240 pixels horizontally. The hero must also
						// be less than 594 pixels away vertically, with a y greater than the
						// shooter's.
						if(game.objects[k+12]<100&&csl>game.SHOOTER_FIRE_INTERVAL&&Math.abs(dx)<240&&Math.abs(dy)<594&&dy<0){
							game.objects[k+8]=MainCanvas.instance.elapsedMillis;
							game.setEnemyState(k, 7);
						}
					}
					game.objects[k+7]=MainCanvas.instance.elapsedMillis;
				}
			}
			// Wall turret: state 2 watches the hero. State 12 or 13 is a wind-up that leads to 10
			// or 11, which fire left (angle 180) or right (angle 0) and then return to 2.
			if(objects[j]==1002){
				int k=j;
				TitleScene game=this;
				int value =game.objects[k+1];
				int l=MainCanvas.instance.elapsedMillis-game.objects[k+2];
				int sl=MainCanvas.instance.elapsedMillis-game.objects[k+7];
				// Unlike the shooter, this kind stamps slot 7 before its checks, so each pass
				// measures sl from the previous pass.
				game.objects[k+7]=MainCanvas.instance.elapsedMillis;
				if(sl>500)
					game.setEnemyState(k, value);
				else if(value==2){
					int dx=game.objects[k+5]-game.heroX;
					int dy=Math.abs(game.objects[k+6]-game.heroY);
					int csl = MainCanvas.instance.elapsedMillis - game.objects[k+8];
					// A shot starts only if the hero is within 49 pixels vertically and 180
					// horizontally, 4000 ms have passed since slot 8, and the turret body is not
					// inside a wall. dx>0 means the hero is at lower x, which leads to state 10
					// and angle 180.
					if(Math.abs(dy)<49&&Math.abs(dx)<180&&csl>game.TURRET_FIRE_INTERVAL
							&&!game.collidesWithWall(new Rect(game.objects[k+5]-game.ENEMY_WIDTH/2, game.objects[k+6]-game.ENEMY_HEIGHT, game.ENEMY_WIDTH, game.ENEMY_HEIGHT))){
						game.objects[k+8]=MainCanvas.instance.elapsedMillis;
						if(dx>0){
							game.setEnemyState(k, 12);
						}else{
							game.setEnemyState(k, 13);
						}
					}
				}else if(value!=12&&value!=13){
					if(value==10||value==11){
						Animation animation=Animation.get(getSheetName(game.objects[k]), getSpriteCode(game.objects[k],value));
						if(l>animation.getDuration())
							game.setEnemyState(k, 2);
						// Slot 13 makes the bullet leave once per firing state, 400 ms in, from
						// the "FAER" anchor.
						if(game.objects[k+13]==0&&l>game.TURRET_SHOT_DELAY){
							game.objects[k+13]=1;
							int ax = Animation.anchorX(animation, "FAER");
							int ay = Animation.anchorY(animation, "FAER");
							int angle=0;
							if(value==10)
								angle=180;
							spawnBullet(5, ax+game.objects[k+5], ay+game.objects[k+6], angle, game.cameraBuffer);
						}
					}
				}else{
					Animation animation=Animation.get(getSheetName(game.objects[k]), getSpriteCode(game.objects[k],value));
					if(l>animation.getDuration()){
						if(value==12)
							game.setEnemyState(k, 10);
						else
							game.setEnemyState(k, 11);
					}
				}
			}
			// Looping path hazard. In state 14, progress runs forward only and wraps from past
			// 10000 back to 0 instead of reversing.
			if(objects[j]==1003){
				int k=j;
				TitleScene game=this;
				int value =game.objects[k+1];
				int sl=MainCanvas.instance.elapsedMillis-game.objects[k+7];
				if(sl>500)
					game.setEnemyState(k, value);
				else{
					if(value==14){
						int m=sl*10000/game.objects[k+17];
						int n=game.objects[k+18];
						if(value==14)
							n+=m;
						if(n>10000)
							n=0;
						game.objects[k+7]=MainCanvas.instance.elapsedMillis;
						game.objects[k+18]=n;
						int distance=game.objects[k+17]*n/10000;
						int[] pos=new int[2];
						int[] sect=new int[1];
						game.getPathPoint(game.objects[k+16], distance, pos,sect);
						game.objects[k+5]=pos[0];
						game.objects[k+6]=pos[1];
					}
					Rect heroBox = game.getHitBox();
					if(value==14){
						int[] pos=new int[2];
						int[] sect=new int[1];
						game.getPathPoint(game.objects[k+16], 0, pos,sect);
						// The hit area is an 80x24 box centred on the path's start point (distance
						// 0), not on the moving position in slots 5/6.
						Rect area=new Rect(pos[0]-game.BOMB_WIDTH,pos[1]-game.BOMB_HEIGHT,game.BOMB_WIDTH*2,game.BOMB_HEIGHT*2);
						if(!game.isIdle()&&area.intersects(heroBox)){
							game.handleHeroInput(2008);
						}
						// When the hero is in state 20 and inside the area, the hero is moved by
						// its current animation's "D" anchor, mirrored when heroDirection is 0,
						// and switched to state 18.
						if(game.state==20&&area.intersects(heroBox)){
							Animation animation=Animation.get("hero.anm3", game.getHeroSpriteCode(game.state));
							int ax = Animation.anchorX(animation, "D");
							int ay = Animation.anchorY(animation, "D");
							if(game.heroDirection ==0) ax=-ax;
							game.heroX+=ax;
							game.heroY+=ay;
							game.changeState(18);
						}
					}
					game.objects[k+7]=MainCanvas.instance.elapsedMillis;
				}
			}
			// Trigger that reacts to the hero in states 10, 11, 36 or 37. On contact it goes to
			// state 16, sends code 102, and returns to 14 once the state 16 animation has played.
			if(objects[j]==1004){
				int k=j;
				TitleScene game=this;
				int value =game.objects[k+1];
				if(value==14){
					Rect heroBox = game.getHitBox();
					Rect area=new Rect(game.objects[k+5]-game.BOMB2_WIDTH,game.objects[k+6]-game.BOMB2_HEIGHT,game.BOMB2_WIDTH*2,game.BOMB2_HEIGHT*2);
					if((game.state ==11||game.state ==10||game.state ==37||game.state ==36)&&heroBox.intersects(area)&&!game.isIdle())
					{
						game.setEnemyState(k, 16);
						game.handleHeroInput(102);
					}
				}else if(value==16){
					Animation animation=Animation.get(getSheetName(game.objects[k]), getSpriteCode(game.objects[k],value));
					if(MainCanvas.instance.elapsedMillis - game.objects[k+2]>animation.getDuration())
						game.setEnemyState(k, 14);
				}
				game.objects[k+7]= MainCanvas.instance.elapsedMillis;
			}
			// Walking enemy. States: 1 walks, 2 stands near the hero, 7 punches, 38 waits for the
			// hero, 3 and 18 play out back to 2, 4 leads to 5, 5 waits to be collected, 6 frees
			// the slot, and 17 is stuck in a wall.
			if(objects[j]==1005){
				int k=j;
				TitleScene game=this;
				int y=game.objects[k+6];
				int dir=game.objects[k+15];
				int value =game.objects[k+1];
				int l=MainCanvas.instance.elapsedMillis-game.objects[k+2];
				if(value==1)
				{
					int step = game.MOVEMENT_STEP;
					int x;
					if(dir==0)
					{
						// Position is recomputed from the start x in slot 3 and the time in state,
						// not accumulated per frame. Direction 0 moves toward lower x.
						x=game.objects[k+3]-(int)(game.WALKER_SPEED*l/100000L);
						step=-game.MOVEMENT_STEP;
					}else{
						x=game.objects[k+3]+(int)(game.WALKER_SPEED*l/100000L);
					}
					int dx=game.objects[k+5]-game.heroX;
					int dy=Math.abs(game.objects[k+6]-game.heroY);
					boolean heroSide=false;
					// heroSide is true when the hero lies in the facing direction: at lower x for
					// direction 0, at higher x for direction 1.
					if((dx>0&&dir==0)||(dx<0&&dir==1))
						heroSide=true;
					if(Math.abs(dx)<game.ATTACK_RANGE_X&&heroSide&&Math.abs(dy)<game.ATTACK_RANGE_Y)
					{
						game.setEnemyState(k, 2);
					}
					// walk on only while there is ground ahead and no wall
					if(game.checkHit(x+step, y+1, game.tiles, false, true, false)!=0
							&&game.checkHit(x+step, y, game.tiles, false, true, false)==0)
					{
						game.objects[k+5]=x;
					}else{
						// At a ledge or a wall the walker turns around and restarts state 1.
						game.objects[k+15]=(dir==0)?1:0;
						game.setEnemyState(k, 1);
					}
					game.updateEnemyApproach(k);
				}else if(value==7){
					Animation animation=Animation.get(getSheetName(game.objects[k]), getSpriteCode(game.objects[k],value));
					if(l>animation.getDuration())
					{
						int dx=game.objects[k+5]-game.heroX;
						boolean heroSide=false;
						if((dx>0&&dir==0)||(dx<0&&dir==1))
							heroSide=true;
						if(!heroSide)
							game.objects[k+15]=(game.objects[k+15]==0)?1:0;
						// When the punch ends, the walker turns to face the hero if needed. It
						// stays in state 2 if the hero is within 120 pixels, otherwise it walks.
						if(Math.abs(dx)<120)
						{
							game.setEnemyState(k, 2);
						}else{
							game.setEnemyState(k, 1);
						}
					}
					// The punch lands once, 1500 ms into state 7, using a 70x50 box above the
					// walker's feet; a hit sends code 1000.
					if(game.objects[k+13]==0&&l>game.WALKER_PUNCH_DELAY)
					{
						game.objects[k+13]=1;
						Rect heroBox=new Rect(game.heroX-game.HERO_WIDTH, game.heroY+game.HERO_HEIGHT, game.HERO_WIDTH*2, -game.HERO_HEIGHT);
						Rect area=new Rect(game.objects[k+5]-game.TURRET_WIDTH/2, game.objects[k+6]-game.TURRET_HEIGHT, game.TURRET_WIDTH, game.TURRET_HEIGHT);
						if(!game.isIdle()&&area.intersects(heroBox))
							game.handleHeroInput(1000);
					}
				}else if(value==38){
					int dx=game.objects[k+5]-game.heroX;
					int dy=Math.abs(game.objects[k+6]-game.heroY);
					boolean heroSide=false;
					if((dx>0&&dir==0)||(dx<0&&dir==1))
						heroSide=true;
					// A waiting walker wakes and walks once the hero is ahead of it, within 180
					// pixels horizontally and 59 vertically.
					if(Math.abs(dx)<180&&heroSide&&Math.abs(dy)<59)
					{
						game.setEnemyState(k, 1);
					}
				}else if(value==2){
					int dx=game.objects[k+5]-game.heroX;
					int dy=Math.abs(game.objects[k+6]-game.heroY);
					boolean heroSide=false;
					if((dx>0&&dir==0)||(dx<0&&dir==1))
						heroSide=true;
					// State 2 returns to walking when the hero moves out of range ahead, goes
					// behind the walker (which also turns), or is more than 108 pixels away
					// vertically.
					if(Math.abs(dx)>game.ATTACK_RANGE_X&&heroSide)
					{
						game.setEnemyState(k, 1);
					}else if(!heroSide){
						game.setEnemyState(k, 1);
						game.objects[k+15]=(game.objects[k+15]==0)?1:0;
					}else if(dy>game.ATTACK_RANGE_Y*3){
						game.setEnemyState(k, 1);
					}
					game.updateEnemyApproach(k);
				}else if(value==3){
					Animation animation=Animation.get(getSheetName(game.objects[k]), getSpriteCode(game.objects[k],value));
					if(l>animation.getDuration())
						game.setEnemyState(k, 2);
				}else if(value==18){
					Animation animation=Animation.get(getSheetName(game.objects[k]), getSpriteCode(game.objects[k],value));
					if(l>animation.getDuration())
						game.setEnemyState(k, 2);
				}else if(value==4){
					Animation animation=Animation.get(getSheetName(game.objects[k]), getSpriteCode(game.objects[k],value));
					if(l>animation.getDuration())
						game.setEnemyState(k, 5);
				}else if(value==5){
					int dx=game.heroX - game.objects[k+5];
					int dy=game.heroY - game.objects[k+6];
					// 900 is a 30 pixel radius squared: a hero offset of (20, 20) gives 800 and
					// collects the item.
					if((dx*dx)+(dy*dy)<900){
						game.setEnemyState(k, 6);
						int bt=15;
						// Difficulty 0, 1 and 2 give hit mark 15, 16 and 4 and add 10, 50 and 100
						// points. Any other value keeps mark 15 and adds nothing.
						if(game.difficulty==0){bt=15;game.score=game.score+10;}
						if(game.difficulty==1){bt=16;game.score=game.score+50;}
						if(game.difficulty==2){bt=4;game.score=game.score+100;}
						game.addHitMark(bt, game.heroX, game.heroY);
					}
				}else if(value==6){
					Animation animation=Animation.get(getBoxSheetName(game.objects[k]), getHitCode(game.objects[k],value));
					if(l>animation.getDuration())
						game.objects[k]=0;
				}else if(value==17&&!game.collidesWithWall(new Rect(game.objects[k+5]-game.ENEMY_WIDTH/2, game.objects[k+6]-game.ENEMY_HEIGHT, game.ENEMY_WIDTH, game.ENEMY_HEIGHT))){
					game.setEnemyState(k, 2);
				}

				// Walking, standing or punching while the body box overlaps a wall sends the
				// walker to state 17. The branch above releases it to 2 once it is clear.
				if((value==7||value==2||value==1)&&game.collidesWithWall(new Rect(game.objects[k+5]-game.ENEMY_WIDTH/2, game.objects[k+6]-game.ENEMY_HEIGHT, game.ENEMY_WIDTH, game.ENEMY_HEIGHT)))
				{
					game.setEnemyState(k, 17);
				}

				Rect heroBox = game.getHitBox();
				// Contact damage, code 1000, applies only in the active states 1, 2 and 7.
				if(value==7||value==2||value==1){
					Rect area=new Rect(game.objects[k+5]-game.ENEMY_WIDTH/2, game.objects[k+6]-game.ENEMY_HEIGHT, game.ENEMY_WIDTH, game.ENEMY_HEIGHT);
					if(!game.isIdle()&&area.intersects(heroBox))
					{
						game.handleHeroInput(1000);
					}
				}
				game.objects[k+7]= MainCanvas.instance.elapsedMillis;
			}
			// Rope dropper. State 2 measures the drop once; after that the object cycles between
			// 20 (waiting slot 22 ms) and 19 (rope out for slot 21 ms).
			if(objects[j]==1006){
				int k=j;
				TitleScene game=this;
				int value =game.objects[k+1];
				int l=MainCanvas.instance.elapsedMillis-game.objects[k+2];
				int sl = MainCanvas.instance.elapsedMillis-game.objects[k+7];
				if(sl>500)
					game.setEnemyState(k, value);
				else{
					if(value==2){
						Animation animation=Animation.get(getSheetName(game.objects[k]),"21");
						int ax = Animation.anchorX(animation, "FAER");
						int ay = Animation.anchorY(animation, "FAER");
						int sx=game.objects[k+5];
						int sy=game.objects[k+6];
						// The rope length in slot 24 is the scan result minus the "FAER" anchor
						// height; the scan searches downward up to 400 pixels below that anchor.
						int floorY=game.scanForSolidY(sy+ay, sy+ay+400, ax+sx, false);
						game.objects[k+24]=floorY-(sy+ay);
						game.setEnemyState(k, 20);
						// Moving slots 2 and 7 back by slot 23 ms makes the current state look
						// that much older when its time is next checked.
						game.objects[k+2]-=game.objects[k+23];
						game.objects[k+7]-=game.objects[k+23];
					}else if(value==19){
						if(l>game.objects[k+21])
							game.setEnemyState(k, 20);
						Animation animation=Animation.get(getSheetName(game.objects[k]),"21");
						int ax = Animation.anchorX(animation, "FAER");
						int ay = Animation.anchorY(animation, "FAER");
						// The rope's hit box is 20 pixels wide, hangs from the anchor and is slot
						// 24 long; touching it sends code 7.
						if(game.getHitBox().intersects(new Rect(game.objects[k+5]-game.ROPE_WIDTH+ax,game.objects[k+6]+ay,game.ROPE_WIDTH*2,game.objects[k+24]))
								&&!game.isIdle()){
							game.handleHeroInput(7);
						}
					}else if (value==20&&l>game.objects[k+22]){
						game.setEnemyState(k, 19);
					}
					game.objects[k+7]= MainCanvas.instance.elapsedMillis;
				}
			}
			// Bomber boss. States: 1 walks, 2 decides, 21 charges, 22 rests, 24 runs to the bomb,
			// 23 and 25 react to the zones, 26 rains bombs, 27 pauses, and 28 is destroyed.
			if(objects[j]==1007){
				int k=j;
				TitleScene game=this;
				int y=game.objects[k+6];
				int dir=game.objects[k+15];
				int value =game.objects[k+1];
				int l=MainCanvas.instance.elapsedMillis-game.objects[k+2];
				int dx=game.objects[k+5]-game.heroX;
				Math.abs(game.objects[k+6]-game.heroY);
				boolean heroSide=false;
				if((dx>0&&dir==0)||(dx<0&&dir==1))
					heroSide=true;
				// While the hero is in state 49, the bomber is forced to rest.
				if(game.state==49&&value!=22){
					game.setEnemyState(k, 22);
				}
				// The body is skipped only when the hero is in state 49 and the object was already
				// in state 22 at the start of the pass. On the pass that forces 22, it still runs
				// with the old state value.
				if(game.state!=49||value!=22){
					if(value==1)
					{
						int step = game.MOVEMENT_STEP;
						int x;
						if(dir==0)
						{
							x=game.objects[k+3]-(int)(game.BOMBER_SPEED*l/100000L);
							step=-game.MOVEMENT_STEP;
						}else{
							x=game.objects[k+3]+(int)(game.BOMBER_SPEED*l/100000L);
						}
						if(Math.abs(dx)<game.BOMBER_ATTACK_RANGE&&heroSide)
						{
							game.setEnemyState(k, 2);
						}
						if(game.checkHit(x+step, y+1, game.tiles, false, true, false)!=0
								&&game.checkHit(x+step, y, game.tiles, false, true, false)==0)
						{
							game.objects[k+5]=x;
						}else{
							game.objects[k+15]=(dir==0)?1:0;
							game.setEnemyState(k, 1);
						}
					}else if(value==2){
						// Turns to face the hero. It walks if the hero is beyond 35 pixels,
						// otherwise it starts a charge.
						if(!heroSide)
							dir=(dir==0)?1:0;
						if(Math.abs(dx)>game.BOMBER_ATTACK_RANGE)
						{
							game.objects[k+15]=dir;
							game.setEnemyState(k, 1);
						}
						else{game.objects[k+15]=dir;
							game.setEnemyState(k, 21);}
					}else if (value==21){
						if(Math.abs(dx)>game.BOMBER_ATTACK_RANGE)
						{
							game.objects[k+15]=dir;
							game.setEnemyState(k, 2);
						}
						else if(l>game.BOMBER_CHARGE_TIME){
							game.setEnemyState(k, 22);
						}
					}else if(value==22){
						if(l>game.BOMBER_REST_TIME){
							game.setEnemyState(k, 2);
						}
					}else if(value==23){
						if(game.anchorTable.containsKey("zone"))
						{
							int[] zone=(int[])game.anchorTable.get("zone");
							int zx = zone[1];
							int zy = zone[2];
							int height = zone[4];
							int width = zone[3];
							if(!game.getHitBox().intersects(new Rect(zx-width,zy-height,width*2,height*2)))
								game.setEnemyState(k, 25);
						}
					}else if(value==24){
						int x;
						if(dir==0)
						{
							x=game.objects[k+3]-(int)(game.BOMBER_SPEED*l/100000L);
						}else{
							x=game.objects[k+3]+(int)(game.BOMBER_SPEED*l/100000L);
						}
						if(game.anchorTable.containsKey("bomb"))
						{
							int[] bomb=(int[])game.anchorTable.get("bomb");
							int bx = bomb[1];
							// Reaching or passing the bomb's x snaps the bomber onto it. It then
							// waits in 23 if the hero is in "zone", or goes to 25 otherwise.
							if((dir==0&&x<bx)||(dir==1&&x>bx))
							{
								game.objects[k+5]=bx;
								int[] zone=(int[])game.anchorTable.get("zone");
								int zx=zone[1];
								int zy = zone[2];
								int height = zone[4];
								int width = zone[3];
								if(game.getHitBox().intersects(new Rect(zx-width,zy-height,width*2,height*2)))
									game.setEnemyState(k, 23);
								else{
									game.setEnemyState(k, 25);
								}
							}else{
								game.objects[k+5]=x;
							}
						}
					}else if(value==25){
						// In state 25, the hero entering "zone2" sends the bomber to 23, and a
						// bomber body inside a wall sends it to the bomb rain state 26.
						int[] zone=(int[])game.anchorTable.get("zone2");
						int zx = zone[1];
						int zy = zone[2];
						int height = zone[4];
						int width = zone[3];
						if(new Rect(game.heroX-game.HERO_WIDTH, game.heroY+game.HERO_HEIGHT, game.HERO_WIDTH*2, -game.HERO_HEIGHT)
								.intersects(new Rect(zx-width,zy-height,width*2,height*2)))
							game.setEnemyState(k, 23);
						if(game.collidesWithWall(new Rect(game.objects[k+5]-game.ZONE_WIDTH/2, game.objects[k+6]-game.ZONE_HEIGHT, game.ZONE_WIDTH, game.ZONE_HEIGHT)))
							game.setEnemyState(k, 26);
						// the bomb charge decays over time
						long elapsed = MainCanvas.instance.elapsedMillis-game.bossDamageTimer;
						// Example: 200 ms since the last step at rate 3 removes 600 from the
						// charge before clamping.
						game.bombCharge=(int)(game.bombCharge-((int)elapsed)*game.BOSS3_DECAY_CHARGE_RATE);
						game.bombCharge=MathUtil2.clamp(game.bombCharge, 0, 100000);
						game.bossDamageTimer=MainCanvas.instance.elapsedMillis;
						if(game.bombCharge==0&&game.bossType==0)
						{
							game.setState(7);
							game.setEnemyState(k, 28);
						}
					}else if(value==28){
						// Every 100 ms, a flame hit mark appears at a random offset of about ±120
						// horizontally and ±37 vertically around the bomb anchor.
						if(MainCanvas.instance.elapsedMillis-game.lastTimeFlame>game.FLAME_INTERVAL)
						{
							game.lastTimeFlame=MainCanvas.instance.elapsedMillis;
							int[] bomb=(int[])game.anchorTable.get("bomb");
							int cx=bomb[1];
							int cy=bomb[2];
							game.addHitMark(9, cx+(game.randomRange(0,240)-120), cy+(game.randomRange(0,74)-37));
						}
						if(MainCanvas.instance.elapsedMillis-game.lastTimeBullet>game.cycleTime)
						{
							game.lastTimeBullet=MainCanvas.instance.elapsedMillis;
							game.resetCycle();
						}
						// After 2500 ms in state 28, bossType 0 or 7 moves the scene to state 4.
						if(l>2500&&(game.bossType==0||game.bossType==7))
						{
							game.setState(4);
						}
					}else if(value==26){
						if(MainCanvas.instance.elapsedMillis-game.lastBombDropTime>game.BOMB_DROP_INTERVAL)
						{
							// Every 700 ms a type 4 bullet drops from y 10 straight above the hero
							// (angle 270), for 8000 ms. State 27 then pauses 2500 ms and returns
							// to 2.
							spawnBullet(4, game.heroX, 10, 270, game.cameraBuffer);
							game.lastBombDropTime=MainCanvas.instance.elapsedMillis;
						}
						if(l>game.BOMB_RAIN_TIME){
							game.setEnemyState(k, 27);
						}
					}else if(value==27&&l>2500){
						game.setEnemyState(k,2);
					}
					// This check runs after the state branches. On a pass where a bomb is active
					// and the bomber was walking or deciding, the last state set is 24, facing the
					// bomb.
					if((value==2||value==1)&&game.anchorTable.containsKey("bomb")&&game.activeBomb){
						int[] bomb=(int[])game.anchorTable.get("bomb");
						int bx = bomb[1];
						int newDir;
						if(game.objects[k+5]>bx)
							newDir=0;
						else
							newDir=1;
						game.objects[k+15]=newDir;
						game.setEnemyState(k, 24);
					}
					Rect heroBox=new Rect(game.heroX-game.HERO_WIDTH, game.heroY+game.HERO_HEIGHT, game.HERO_WIDTH*2, -game.HERO_HEIGHT);
					// States not listed below keep this default-constructed Rect for the contact
					// test.
					Rect area=new Rect();
					if(value==27||value==2||value==1||value==26||value==22||value==24)
					{
						area=new Rect(game.objects[k+5]-game.ZONE_WIDTH/2, game.objects[k+6]-game.ZONE_HEIGHT, game.ZONE_WIDTH, game.ZONE_HEIGHT);
					}
					if(value==21)
					{
						area=new Rect(game.objects[k+5]-game.ZONE_WIDTH2/2, game.objects[k+6]-game.ZONE_HEIGHT, game.ZONE_WIDTH2, game.ZONE_HEIGHT);
					}
					// Body contact sends code 2001, except when the hero is in state 36.
					if(!game.isIdle()&&area.intersects(heroBox)&&game.state!=36)
					{
						game.handleHeroInput(2001);
					}
					if(value==23)
					{
						int[] zone=(int[])game.anchorTable.get("zone2");
						int xi = zone[1];
						int yi = zone[2];
						int height = zone[4];
						int width = zone[3];
						Rect zonerect=new Rect(xi-width,yi-height,width*2,height*2);
						if(!game.isIdle()&&zonerect.intersects(heroBox)){
							// This repeats on every pass while the hero stays in "zone2", costing
							// 35 health each time, with health clamped to 0..100.
							game.heroHealth =game.heroHealth -35;
							game.heroHealth =MathUtil2.clamp(game.heroHealth, 0, 100);
							game.handleHeroInput(2002);
						}
					}
					if(game.bossUpdateState==2)
					{
						int[] rk=(int[])game.anchorTable.get("electro1");
						int[] rl=(int[])game.anchorTable.get("electro2");
						int xi = rk[1];
						int yi = rk[2];
						int height = rk[4];
						int width = rk[3];
						Rect zonerect=new Rect(xi-width,yi-height,width*2,height*2);
						int xi2 = rl[1];
						int yi2 = rl[2];
						int height2 = rl[4];
						int width2 = rl[3];
						Rect zonerect2=new Rect(xi2-width2,yi2-height2,width2*2,height2*2);

						if(!game.isIdle()&&zonerect.intersects(heroBox)||(!game.isIdle()&&zonerect2.intersects(heroBox))){
							game.handleHeroInput(2003);
						}
					}
				}
			}

			// Path hazard that moves like the shooter, bouncing between the path ends. Its hit box
			// is 34x17 and sits above its position; contact sends code 5.
			if(objects[j]==1008){
				int k=j;
				TitleScene game=this;
				int value =game.objects[k+1];
				int sl=MainCanvas.instance.elapsedMillis-game.objects[k+7];
				if(sl>500)
					game.setEnemyState(k, value);
				else{
					if(value==8||value==9){
						int m=sl*10000/game.objects[k+17];
						int n=game.objects[k+18];
						if(value==8)n+=m;
						if(value==9)n-=m;
						if(n>10000){game.setEnemyState(k, 9); n=10000;}
						if(n<0){game.setEnemyState(k, 8); n=0;}
						game.objects[k+7]=MainCanvas.instance.elapsedMillis;
						game.objects[k+18]=n;
						int distance=game.objects[k+17]*n/10000;
						int[] pos=new int[2];
						int[] sect=new int[1];
						game.getPathPoint(game.objects[k+16], distance, pos,sect);
						game.objects[k+5]=pos[0];
						game.objects[k+6]=pos[1];
					}
					if(game.getHitBox().intersects(new Rect(game.objects[k+5]-game.TURRET2_WIDTH,game.objects[k+6]-game.TURRET2_HEIGHT,game.TURRET2_WIDTH*2,game.TURRET2_HEIGHT))&&!game.isIdle())
					{
						game.handleHeroInput(5);
					}
					game.objects[k+7]=MainCanvas.instance.elapsedMillis;
				}
			}

			// Lift. It moves up (state 8) or down (state 9) from its start y in slot 4, clamped to
			// slot 21 minus 120 up to slot 21.
			if(objects[j]==1009){
				int k=j;
				TitleScene game=this;
				int value =game.objects[k+1];
				int l=MainCanvas.instance.elapsedMillis-game.objects[k+2];
				int sl=MainCanvas.instance.elapsedMillis-game.objects[k+7];
				if(sl>500)
					game.setEnemyState(k, value);
				else{
					int z=game.objects[k+4];
					if(value==8)
					{
						z=game.objects[k+4]-(int)(game.LIFT_SPEED*l/100000L);
					}
					if(value==9)
					{
						z=game.objects[k+4]+(int)(game.LIFT_SPEED*l/100000L);
					}
					int clamped=MathUtil2.clamp(z, game.objects[k+21]-game.LIFT_RANGE, game.objects[k+21]);
					// Hitting either limit reverses the lift. Example: slot 21=300 and a computed
					// z of 170 clamp to 180, the upper limit, so state 8 turns into 9.
					if(clamped==game.objects[k+21]-game.LIFT_RANGE||clamped==game.objects[k+21])
						game.setEnemyState(k, value==8?9:8);

					game.objects[k+6]=clamped;
					// This 13x13 box starts at the lift position rather than being centred on it.
					if(game.getHitBox().intersects(new Rect(game.objects[k+5],game.objects[k+6],game.TURRET3_WIDTH,game.TURRET3_HEIGHT))&&!game.isIdle()){
						game.handleHeroInput(2008);
					}
					game.objects[k+7]=MainCanvas.instance.elapsedMillis;
				}
			}

			// Same bouncing path motion as 1008, with a 14x7 box above the position; contact sends
			// code 2008.
			if(objects[j]==1010){
				int k=j;
				TitleScene game=this;
				int value =game.objects[k+1];
				int sl=MainCanvas.instance.elapsedMillis-game.objects[k+7];
				if(sl>500)
					game.setEnemyState(k, value);
				else{
					if(value==8||value==9){
						int m=sl*10000/game.objects[k+17];
						int n=game.objects[k+18];
						if(value==8)n+=m;
						if(value==9)n-=m;
						if(n>10000){game.setEnemyState(k, 9); n=10000;}
						if(n<0){game.setEnemyState(k, 8); n=0;}
						game.objects[k+7]=MainCanvas.instance.elapsedMillis;
						game.objects[k+18]=n;
						int distance=game.objects[k+17]*n/10000;

						int[] pos=new int[2];
						int[] sect=new int[1];
						game.getPathPoint(game.objects[k+16], distance, pos,sect);
						game.objects[k+5]=pos[0];
						game.objects[k+6]=pos[1];
					}
					if(game.getHitBox().intersects(new Rect(game.objects[k+5]-game.BOMB3_WIDTH,game.objects[k+6]-game.BOMB3_HEIGHT,game.BOMB3_WIDTH*2,game.BOMB3_HEIGHT))&&!game.isIdle())
					{
						game.handleHeroInput(2008);
					}
					game.objects[k+7]=MainCanvas.instance.elapsedMillis;
				}
			}

			if(objects[j]==1019){
				int k=j;
				TitleScene game=this;
				int sl=MainCanvas.instance.elapsedMillis-game.objects[k+7];
				// angle is kept in thousandths of a degree
				int m=(int)((long)sl*360*1000/game.objects[k+23]%360000L);
				game.objects[k+22]=(game.objects[k+22]+m)%360000;
				int n=game.objects[k+22]/1000%360;
				// Circles around the centre in slots 3/4 with radius slot 21. MMC1024 cos and sin
				// are scaled by 1024, so the product is divided by 1024.
				game.objects[k+5]=game.objects[k+3]+MMC1024.cos(n)*game.objects[k+21]/1024;
				game.objects[k+6]=game.objects[k+4]+MMC1024.sin(n)*game.objects[k+21]/1024;
				if(game.getHitBox().intersects(new Rect(game.objects[k+5]-game.BOMB3_WIDTH,game.objects[k+6]-game.BOMB3_HEIGHT,game.BOMB3_WIDTH*2,game.BOMB3_HEIGHT))&&!game.isIdle()){
					game.handleHeroInput(2008);
				}
				game.objects[k+7]=MainCanvas.instance.elapsedMillis;
			}
			if(objects[j]==1011){
				updateEnemy(j);
			}
			if(objects[j]==1012){
				updateShooter(j);
			}
			if(objects[j]==1015){
				updateMover(j);
			}
			// Spawner. Slot 11 holds the spawns left, 21 the minimum gap, 22 the most movers
			// allowed at once, and 23 the last spawn time.
			if(objects[j]==1016){
				int k=j;
				TitleScene game=this;
				int recoveryTime=MainCanvas.instance.elapsedMillis-game.objects[k+23];
				if(recoveryTime>game.objects[k+21]&&game.objects[k+11]>0)
				{
					int[] pos=new int[2];
					int[] pos2=new int[2];
					int[] dummy=new int[1];
					// The x range covers the path points at distances 0 and 10000000, swapped into
					// order. The vertical window runs from 148 above to 297 below the start.
					game.getPathPoint(game.objects[k+16], 0, pos, dummy);
					game.getPathPoint(game.objects[k+16], 10000000, pos2, dummy);
					int l1=pos[0];
					int l2=pos2[0];
					if(l1>l2){
						l1=pos2[0];
						l2=pos[0];
					}
					int count =game.countObjectsInArea(l1, l2, pos[1]-148, pos[1]+297, 1015);
					if(count<game.objects[k+22]){
						// The timer and the remaining count are consumed before a free slot is
						// searched for, so a full table still uses up a spawn.
						game.objects[k+23]=MainCanvas.instance.elapsedMillis;
						game.objects[k+11]=game.objects[k+11]-1;
						int sectionIndex=game.objects[k+16];
						boolean placed=false;
						// Takes the first free record (slot 0 == 0) and builds a 1015 mover at the
						// path start. Slot 1 is written as 8 and then overwritten with 39 at the
						// end.
						for (int slotIndex=0; slotIndex!=game.objects.length/25; slotIndex++) {
							int j1=slotIndex*25;
							if(game.objects[j1]==0){
								game.objects[j1]=1015;
								game.objects[j1+1]=8;
								game.objects[j1+19]=8;
								game.objects[j1+2]= MainCanvas.instance.elapsedMillis;
								int[] pos3=new int[2];
								game.getPathPoint(sectionIndex, 0, pos3, new int[1]);
								game.objects[j1+3]=pos3[0];
								game.objects[j1+4]=pos3[1];
								game.objects[j1+5]=pos3[0];
								game.objects[j1+6]=pos3[1];
								game.objects[j1+7]= MainCanvas.instance.elapsedMillis;
								game.objects[j1+9]=3;
								game.objects[j1+8]=0;
								// Math.abs keeps these random values non-negative.
								game.objects[j1+10]=Math.abs(game.randomRange(0,100));
								game.objects[j1+12]=Math.abs(game.randomRange(0,100));
								game.objects[j1+13]=0;
								game.objects[j1+15]=0;
								game.objects[j1+16]=sectionIndex;
								game.objects[j1+17]=game.getPathLength(sectionIndex);
								game.objects[j1+18]=0;
								game.objects[j1+11]=1000;
								game.objects[j1+1]=39;
								placed=true;
								break;
							}
						}
						if(!placed)
							System.out.println("dedected no room for new enemy ");
					}
				}
			}

			if(objects[j]==1014){
				updateTurret(j);
			}

			if(objects[j]==1018){
				updateRotor(j);
			}
			if(objects[j]==1017){
				stepSprite(j);
			}
			if(objects[j]==1020){
				stepBoss(j);
			}
			if(objects[j]==2021){
				updateHomer(j);
			}
			if(objects[j]==2022){
				stepHazard(j);
			}
		}

	}

}
