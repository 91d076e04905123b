/*
 * Runs each tick's behaviour for entities kept as fixed-offset records in the shared objects
 * array: walking and ambushing enemies, pickups, hazards that scroll up or down and fire, and a
 * boss in several phases with four lasers. Each step method reads a record's state code at base+1
 * and the time that state began at base+2. It compares the elapsed milliseconds with animation
 * lengths or the timing fields, then moves the record on through setEnemyState. The hero position
 * (heroX2, heroY), score, anchor points and the laser arrays are shared by all three methods, and
 * contact with the hero is reported through handleHeroInput codes or resetCycle.
 */
import java.util.Hashtable;
import java.util.Random;

public final class TitleScene 
{
	public static TitleScene instance = null;

	private Random random;
	private long bonusTime		= 18500;
	private long bossDelay		= 18000;
	private long bonusInterval	=	10000;	
	private long dropSpeed		= 6000;
	private long attackInterval	=	4000;
	private long dropInterval	= 4000;
	private long attackDelay	= 4000;
	private long chargeDelay	= 4000;
	private long delayShort	= 2000;
	private long cooldownTime	=	3500;
	private long blinkDelay2	= 2000;
	/**
	 * Horizontal walk speed for state 1 sprites, in pixels per 100000 ms: 4000 gives 40 pixels
	 * after one second in the state.
	 */
	private long chaseSpeed		=	4000;
	private long grabDelay			= 1400;
	/**
	 * Milliseconds a sprite stays in state 35 before returning to state 2.
	 */
	private long bossTimeout		= 5400;
	/**
	 * Used as a time: milliseconds a sprite waits in state 31 before moving to state 35.
	 */
	private long alertRange		= 10000;
	/**
	 * Minimum milliseconds between projectiles fired along the CAM1 to CAM2 span during boss state
	 * 43.
	 */
	private long camInterval	= 350;
	/**
	 * Milliseconds the boss stays in state 43 before moving to state 40.
	 */
	private long phaseTimeout	= 7000;
	/**
	 * Duration of each boss move between the Y1 and Y2 anchor values in states 40 and 41.
	 */
	private long phaseDelay	= 2000;
	/**
	 * In state 42, lasers switch on after volleyDelay and the boss leaves the state after
	 * volleyTimeout.
	 */
	private long volleyTimeout = 5000;
	private long volleyDelay	=	250;
	/**
	 * Interval between the pairs of 2021 enemies spawned at each laser in state 1.
	 */
	private long flashDelay2	= 3000;
	/**
	 * Interval between hit marks scattered over the boss in state 44.
	 */
	private long tickInterval2	=	100;
	/**
	 * Base shot interval for hazards in states 45 and 46; each record adds ten times its base+10
	 * value.
	 */
	private long sweepInterval	=	4000;
	/**
	 * Fall speed of state 49 hazards per 100000 ms: 22000 moves them 220 pixels per second.
	 */
	private long scrollSpeed   = 22000;

	public int difficulty	=	0;
	public static int[] frameIds = { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };
	/**
	 * Probe distance ahead of a walking sprite when testing tiles for ground and walls.
	 */
	private int stepSize			=	15;
	/**
	 * hitWidth and hitHeight form the contact box, centred on x and rising from the y foot point.
	 */
	private int hitWidth		=	15;
	private int hitHeight		=	50;
	/**
	 * Vertical tolerance for the state 1 ambush check and, tripled to 108, for state 2.
	 */
	private int maxHorizontalGap		=	36;
	private int maxSideOffset		=	35;
	/**
	 * Body box used once per state 7 for the grab test.
	 */
	private int bodyWidth		=	120;
	private int bodyHeight		=	50;
	/**
	 * Half-width and height of each laser column, which reaches sideHeight upward from laserY.
	 */
	private int sideWidth		=	7;
	private int sideHeight		=	150;
	/**
	 * Offset from the hazard position where state 47 shots start.
	 */
	private int gunOffsetX		=	10;
	private int gunOffsetY		=  -30;
	private int launchOffsetY	=  -20;
	private int state			   =	10;
	/**
	 * Random target area for hazard shots that are not aimed at the hero.
	 */
	private Rect playArea = new Rect(48, 89, 240, 222);
	/**
	 * Half extents of the hero box used against hazards, giving 54 by 90 pixels.
	 */
	private int halfW		=	27;
	private int halfH		=	45;
	private int phase2			=	0;
	/**
	 * When 1, the hero box for hazard hits reaches from 135 above heroY down to 90 below it.
	 */
	private int bonusMode2		=	2;
	/**
	 * The hazard box spans hatchW to the left of x and hatchH above and below y.
	 */
	private int hatchW		=	34;
	private int hatchH		=	45;

	public int phase		         =	0;
	public int score		         =	0;
	private int attackPhase		=	0;

	public int mode		=	-1;
	/**
	 * Named level anchors; CAM entries are read at index 1, Y entries at index 2.
	 */
	private Hashtable anchorTable =	null;
	/**
	 * Clock value the boss prelude is measured from; state 43 starts the encounter once 90 ms have
	 * passed.
	 */
	private int startTime;
	/**
	 * Period of resetCycle calls during boss state 44.
	 */
	private int cycleMs	=	1000;
	private int heroX2 = 100, heroY = 194;
	private Object[] tiles;
	/**
	 * Entity records: +0 type (0 frees the slot), +1 state, +2 state start time, +3/+4 origin x/y,
	 * +5/+6 current x/y, +7 last step time, +8 last shot time, +13 grab-done flag, +14 state to
	 * return to, +15 facing (0 left, 1 right), +21 vertical speed.
	 */
	private int[] objects;
	/**
	 * Trigger id set before the boss intro screen (525) and the door lock screen (524).
	 */
	private int currentTrigger=	-1;

	private int[] cameraBuffer;
	/**
	 * Bullet kinds: dropKind for state 48 drops, kindTiny for state 47 shots, kindHuge for state
	 * 45/46 shots.
	 */
	private int dropKind	 =	3;
	private int kindTiny	=	4;
	private int kindHuge		=	5;
	/**
	 * bossStarted and doorLocked let each of the two screen sequences run at most once.
	 */
	private boolean bossStarted =	false;
	private boolean doorLocked =	false;
	private int cameraTime	=	0;
	/**
	 * Cleared on every boss step; set only while the hero overlaps an active laser during state 59
	 * or 60.
	 */
	private boolean enraged=	false;


	/**
	 * Last hit-mark time, last resetCycle time in state 44, and last K1/K2 spawn time.
	 */
	private int chimeTime	=	0;
	private int spawnTime	=	0;
	private int keyTime	=	0;

	// специфические поля финальной фазы
	private int[] bossPartTypes= new int[4];
	/**
	 * Per-laser data indexed 0..3: state code (0 pending, 1 active, 3 taking damage, 4 after a
	 * volley, 5 destroyed), last timing stamp, health, position and last spawn time.
	 */
	private int[] laserTimes=new int[4];
	private int[] laserHealth	=	new int[4];
	private int[] laserX	=	new int[4];
	private int[] laserY	=	new int[4];
	private int[] laserFlashTime	=	new int[4];

	/**
	 * Advances one sprite record by its state code; most branches wait for an animation or a timer
	 * and then call setEnemyState, and states 1, 7, 2 and 35 also check walls and hero contact at
	 * the end.
	 */
	private void stepSprite(int base)
	{	
		int y1		=	objects[base + 6];
		int direction	=	objects[base + 15];
		int kind		=	objects[base + 1];
		// Milliseconds since the record entered its current state; every timer and position in
		// this method comes from it.
		int elapsedMs		=	MainCanvas.instance.elapsedMillis - objects[base + 2];

		if(kind == 1){
			 final int pursuitRadius= maxSideOffset;
			 final int maxVerticalGap=maxHorizontalGap;

			int speed = (stepSize);
			int nextX;

			// Position is recomputed from the origin at base+3, not accumulated: after 500 ms
			// facing left, x = origin - 4000*500/100000 = origin - 20.
			if (direction == 0){ 																						
				nextX = objects[base + 3] - (int) (chaseSpeed * elapsedMs / 100000);	
				speed = -stepSize;																			
			}
																														   
			else{																											
				nextX = objects[base + 3] + (int) (chaseSpeed * elapsedMs / 100000);
			}																																																																																												
								
			int distanceX = objects[base + 5] - heroX2;		// дистанция до игрока
			int deltaY	=	Math.abs(objects[base + 6] - heroY);
																																																									
			// A positive distanceX means the hero is left of the sprite, so each flag is true only
			// when the sprite faces the hero.
			boolean onLeft = (distanceX > 0) && (direction == 0); // герой слева, спрайт направлен налево
			boolean onRight = (distanceX < 0) && (direction == 1);	// герой справа, спрайт направлен направо																	

			// Ambush when within 35 pixels horizontally and 36 vertically while facing the hero.
			if (Math.abs(distanceX) < pursuitRadius && (onLeft || onRight)&& Math.abs(deltaY) < maxVerticalGap) {
				setEnemyState(base, 2);						
			}
																												
			// проверка тайлов впереди
			if (checkHit(nextX + speed, y1 + 1, tiles,false,true,false)!= 0 && checkHit(nextX + speed, y1, tiles,false,true,false)== 0){		
				objects[base + 5] = nextX;	
			}else{
				// смена направления
				direction	=	direction == 0 ? 1 : 0;
				objects[base + 15] =	direction;
				setEnemyState(base, 1);					
			}		 		      

			updateEnemyApproach(base);
			
		}else if(kind == 7){
			// Once the animation ends the sprite turns to face the hero, then picks state 2 within
			// 120 pixels and state 1 otherwise.
			String setName = getSheetName(objects[base]); 
			Animation an = Animation.get(setName, getSpriteCode(objects[base], kind));
			
			if(elapsedMs>an.duration()){
				int distanceX = objects[base + 5] - heroX2;																//Дистанция до игрока 
				boolean onLeft = (distanceX > 0) && (direction == 0);												//Герой левее, смотрим влево ..
				boolean onRight = (distanceX < 0) && (direction == 1);												//Герой правее, смотрим вправо ..
				if((onLeft||onRight)==false){
					direction	=	direction == 0 ? 1 : 0;																
					objects[base + 15] =	direction;
				}
				if(Math.abs(distanceX)<120){
					setEnemyState(base, 2);		
				}else{
					setEnemyState(base, 1);	
				}
			}

            // base+13 limits the grab test to once per state, after grabDelay (1400 ms), and it
            // uses the wider body box instead of the contact box.
            if(objects[base+13]==0 && elapsedMs > grabDelay){
                objects[base+13]=1;	
								
                Rect ourTr = getHitBox();
                Rect monstrHitBox = new Rect(objects[base+5]-bodyWidth/2, objects[base+6]-bodyHeight, bodyWidth, bodyHeight);

				if((isIdle() == false)  && monstrHitBox.intersects(ourTr)){
					handleHeroInput(2007);														
				}
								
			}
		}else if(kind == 38){
			int distanceX = objects[base + 5] - heroX2;		//дистанция до игрока 
	
			boolean onLeft = (distanceX > 0) && (direction == 0);	//герой левее, смотрим влево ..
			boolean onRight = (distanceX < 0) && (direction == 1);	//герой правее, смотрим вправо ..
	
			int maxvertical=59; 
			int distanceY	=	Math.abs(objects[base + 6] - heroY);
			// Wakes into state 1 when facing the hero within 180 pixels horizontally and 59
			// vertically.
			if(Math.abs(distanceX)<180 && (onLeft || onRight) && Math.abs(distanceY)<maxvertical){
				setEnemyState(base, 1);	
			}					
		}else if(kind == 2){
			int distanceX = objects[base + 5] - heroX2;		//дистанция до игрока 
			int deltaY= Math.abs(objects[base + 6] - heroY);
								
			boolean onLeft = (distanceX > 0) && (direction == 0);	// левее и влево 
			boolean onRight = (distanceX < 0) && (direction == 1);		//правее и вправо

			// Leaves for state 1 unless it faces the hero within maxSideOffset horizontally and
			// 108 vertically; facing away also flips the direction.
			if(Math.abs(distanceX)>maxSideOffset && (onLeft || onRight)){
				setEnemyState(base, 1);	
			}else if(!(onLeft || onRight) ){
				setEnemyState(base, 1);	
				direction	=	direction == 0 ? 1 : 0;
				objects[base + 15] =	direction;
			}else{
				if(deltaY > maxHorizontalGap *3) {
					setEnemyState(base, 1);	
				}	 
			}		
			updateEnemyApproach(base);
		}else if(kind == 3){
			// These states end with their animation: 3 goes to 37, then 37, 18 and 36 go to 2, 4
			// goes to 5, and 29 goes to 31.
			String setName = getSheetName(objects[base]); 
			Animation an = Animation.get(setName, getSpriteCode(objects[base], kind));
			if(elapsedMs>an.duration()){
					setEnemyState(base, 37); 
				}
		}else if(kind == 37){
			String setName = getSheetName(objects[base]); 
			Animation an = Animation.get(setName, getSpriteCode(objects[base], kind));
			if(elapsedMs>an.duration()){
				setEnemyState(base, 2);		
			}	
		}else if(kind == 18){
			String setName = getSheetName(objects[base]); 
			Animation an = Animation.get(setName, getSpriteCode(objects[base], kind));
			if(elapsedMs>an.duration()){
				setEnemyState(base, 2);		
			}	
		}else if(kind == 35){
			if(elapsedMs > bossTimeout){
				setEnemyState(base, 2);	
			}
		}else if(kind == 36){
			String setName = getSheetName(objects[base]); 
			Animation an = Animation.get(setName, getSpriteCode(objects[base], kind));
			if(elapsedMs>an.duration()){
				setEnemyState(base, 2);	
														
			}	
		}else if(kind == 4){
			String setName = getSheetName(objects[base]); 
			Animation an = Animation.get(setName, getSpriteCode(objects[base], kind));
			if(elapsedMs>an.duration()){
				setEnemyState(base, 5);	
			}	
		}else if(kind == 5){
			// подбор героем в радиусе 30
			int distX = heroX2 - objects[base + 5];
			int distY = heroY - objects[base + 6];
			// Comparing squared distances avoids a square root: offsets 18 and 24 give
			// 324+576=900, which is not below 900, so that pickup misses.
			if(distX * distX + distY * distY < 30 * 30){
				setEnemyState(base, 6);	
				int spriteId = 15;
				// Difficulty picks the reward and the hit-mark sprite: 10, 50 or 100 points.
				if(difficulty==0){	spriteId = 15;		score += 10;}
				if(difficulty==1){	spriteId = 16;		score += 50;}
				if(difficulty==2){	spriteId = 4;		score += 100;}
				addHitMark(spriteId, heroX2, heroY);
			}		   
		}else if(kind == 6){
			String setName = getBoxSheetName(objects[base]); 
			Animation an = Animation.get(setName,getHitCode(objects[base], kind) );
			if(elapsedMs>an.duration()){
				// A zero type frees the slot once the hit animation has played.
				objects[base] = 0;
			}
		}else if(kind == 29){
			String setName = getSheetName(objects[base]); 
			Animation an = Animation.get(setName, getSpriteCode(objects[base], kind));
			if(elapsedMs>an.duration()){
				setEnemyState(base, 31);	
			}
		}else if(kind == 31){
			if(elapsedMs>alertRange){
				setEnemyState(base, 35);		
			}
		}else if(kind == 17){
			// State 17 holds a sprite stuck in a wall until its contact box clears the walls.
			if(!collidesWithWall(new Rect(objects[base+5]-hitWidth/2, objects[base+6]-hitHeight, hitWidth, hitHeight))){
				setEnemyState(base, 2);		
			}	
			
		}
		
		// These moving states are pushed into state 17 on wall overlap, and the same box is used
		// for contact with the hero.
		if((kind == 7) || (kind == 2) || (kind == 1) || (kind == 35)) {  
			
			if(collidesWithWall(new Rect(objects[base+5]-hitWidth/2, objects[base+6]-hitHeight, hitWidth, hitHeight))){
				setEnemyState(base, 17);	
			}
		}

		Rect ourTr = getHitBox();
		if((kind == 7) || (kind == 2) || (kind == 1) || (kind == 35)) {  
			// столкновение с героем
			Rect monstrHitBox = new Rect(objects[base+5]-hitWidth/2, objects[base+6]-hitHeight, hitWidth, hitHeight);

			if((isIdle() == false)  && monstrHitBox.intersects(ourTr)){
				handleHeroInput(1000);														
			}
		}
	
		
		objects[base+7]	=	MainCanvas.instance.elapsedMillis;
	
	}

	/**
	 * Moves hazard records vertically, fires from them at a per-record interval, and turns any
	 * hazard the hero touches into the falling state 49.
	 */
	private void stepHazard(int base)
	{	
		int y1		=	objects[base + 6];
		int kind		=	objects[base + 1];
		int elapsedMs		=	MainCanvas.instance.elapsedMillis - objects[base + 2];
 		
		// Records in shooting states 47 or 48 keep moving because the state saved at base+14 is 45
		// or 46.
		if(kind == 45 || kind==46 || objects[base+14]==45 || objects[base+14]==46){
			int nexty = y1;
			if(kind==45 || objects[base+14]==45){
				// The speed at base+21 is per 100000 ms: 5000 over 2000 ms moves 100 pixels, down
				// for 45 and up for 46.
				nexty	=	objects[base + 4] + (objects[base + 21] * elapsedMs / 100000);	
			}
			if(kind==46 || objects[base+14]==46){
				nexty	=	objects[base + 4] - (objects[base + 21] * elapsedMs / 100000);	
			}
			
			// Only records actually in states 45 and 46 are freed past 445 and -297.
			if(kind==45){
				if(nexty>445){
					objects[base]=0;
				}
			}
			if(kind==46){
				if(nexty<-297){
					objects[base]=0;
				}
			}
			
			objects[base+6] =	nexty;
			
			int shotCooldown =  objects[base + 8];		//время последнего выстрела
			// The interval grows by 10 ms per unit of base+10: a value of 50 gives 4000 + 500 =
			// 4500 ms.
			long shotCooldownEnd = sweepInterval  + (objects[base + 10]*10);			//через сколько шотим
			int elapsedTime =  MainCanvas.instance.elapsedMillis - shotCooldown;
			
			int deltaY	=	objects[base + 6] - heroY;
			
			// The shot time is stamped before the roll, so each interval gives at most one
			// attempt.
			if(elapsedTime > shotCooldownEnd && (kind==45 || kind==46) ){
				objects[base+8]=MainCanvas.instance.elapsedMillis;
				// shoot
				if(deltaY<0){
					
					// When the hazard's y is less than the hero's, it fires a large bullet at a
					// random point in playArea, or at the hero when the roll is above 70;
					// otherwise the same roll sends it to state 47.
					int randomX = randomRange(playArea.x,playArea.x + playArea.width);
					int randomY = randomRange(playArea.y,playArea.y + playArea.height);
					int randomV = randomRange(0,100);
					if(randomV>70){
						randomX	=	heroX2;
						randomY	=	heroY;
					}
					addIsoBullet( randomX, randomY,  0, kindHuge);	
				}else{
					int randomV = randomRange(0,100);
					if(randomV>70){
						setEnemyState(base, 47);	
					}
				}
			}
		}
		
		if(kind == 49){
			// State 49 falls from its origin at scrollSpeed and is freed past 445.
			int nextY	=	objects[base + 4] + (int) (scrollSpeed * elapsedMs / 100000);
			
			if(kind==49){
				if(nextY>445){
					objects[base]=0;
				}
			}
			
			objects[base + 6] =	nextY;
			
		}
		
		if(kind == 48){
		String setName = getSheetName(objects[base]); 
		Animation dr = Animation.get(setName, getSpriteCode(objects[base], kind));
		if(MainCanvas.instance.elapsedMillis-objects[base + 2]>dr.duration()){
			// After the animation the bullet is spawned and the record returns to the state saved
			// at base+14.
			addIsoBullet(objects[base+5], objects[base + 6] + launchOffsetY, 0, dropKind);
			setEnemyState(base, objects[base+14]);
		}
		}
		
		// шоты
		if(kind == 47){				
			String setName = getSheetName(objects[base]); 
			Animation shoot= Animation.get(setName, getSpriteCode(objects[base], kind));
			if(MainCanvas.instance.elapsedMillis-objects[base + 2]>shoot.duration()){
				addIsoBullet(objects[base+5]+gunOffsetX, objects[base + 6] + gunOffsetY, 0, kindTiny);
				setEnemyState(base, objects[base+14]);	
			}
		}
		objects[base+7]=MainCanvas.instance.elapsedMillis;
		
		
		// столкновение с героем
		Rect boxHero = new Rect(heroX2 - halfW, heroY - halfH, halfW<<1,  halfH<<1);
		if(bonusMode2==1){
			boxHero = new Rect(heroX2 - halfW, heroY - halfH*3, halfW<<1,  halfH*5);
		}
		Rect boxHazard = new Rect(objects[base+5]- hatchW, objects[base+6] - hatchH , hatchW<<1, hatchH<<1);
		
		 // A touch turns the hazard into state 49 and calls resetCycle; the kind!=49 test stops a
		 // falling hazard from being converted again every tick.
		 if(boxHero.intersects(boxHazard) && (kind!=49)){
			 setEnemyState(base, 49);	
			 resetCycle();
		 }
	}
	
	
	
	/**
	 * Runs the boss as the cycle 43, 40, 42, 41 and back to 43; laser damage and the laser count
	 * are checked on every call, and state 44 follows once all four lasers are destroyed.
	 */
	private void stepBoss(int base)
		{	
			int y1;
			int kind		=	objects[base + 1];
			int elapsedMs		=	MainCanvas.instance.elapsedMillis - objects[base + 2];
			int prelude		=	MainCanvas.instance.elapsedMillis - startTime;
			
			 if(kind == 43){															
				 if(bossStarted==false){
					 if(prelude>90){
						bossStarted = true;
						currentTrigger= 525;
						setState(14);
						
						// Shared with the door lock: set the trigger and state 14, call
						// changeState with 59 when attackPhase is 4 and 10 otherwise, show screen
						// 1, then pause.
						if(attackPhase!=4 ){
							changeState(10);
						}else{
							changeState(59);
						}
						MenuScreens.instance.setScreen(1);					
						MainCanvas.instance.pause();
					}	
				 }	
				// объекты в точках K1 и K2
				 int keyInt = MainCanvas.instance.elapsedMillis - keyTime;
				 // Every 6000 ms spawns 1015 at K1 and K2; a missing anchor is skipped.
				 if(keyInt>6000){
					 int[] keyPos  = (int[]) anchorTable.get("K1");
					 keyTime = MainCanvas.instance.elapsedMillis;
					if(keyPos!=null){
						addObject(1015, null, keyPos);
					}
									
					keyPos  = (int[]) anchorTable.get("K2");	
					if(keyPos!=null){
						addObject(1015, null, keyPos);
					}
				}
				
				// снаряд между точками CAM1 и CAM2
				int camInt = MainCanvas.instance.elapsedMillis - cameraTime;
				if(camInt>camInterval){
					cameraTime = MainCanvas.instance.elapsedMillis;
					// A missing CAM anchor leaves 0 as that end of the random x range.
					int cam1=0;	int cam2=0;
					if(anchorTable.containsKey("CAM1")){
						int[] pos  = (int[]) anchorTable.get("CAM1");
						cam1 = pos[1];
					}
					if(anchorTable.containsKey("CAM2")){
						int[] pos  = (int[]) anchorTable.get("CAM2");
						cam2 = pos[1];
					}
					int screenX = randomRange(cam1,cam2);
					int screenY = toScreenY(-19);
					addBullet(2011,screenX,screenY,270,cameraBuffer);	
				}
				
				// переход в следующую фазу
				if(elapsedMs > phaseTimeout){
					// The return skips the laser checks for this call.
					setEnemyState(base, 40);	
					return;
				}
			 }
			
			// фаза 1
			
			 if(kind==40){
				 
				int yMax=0;	int yMin=0;
				if(anchorTable.containsKey("Y1")){
					int[] pos  = (int[]) anchorTable.get("Y1");
					yMax = pos[2];
				}
				if(anchorTable.containsKey("Y2")){
					int[] pos  = (int[]) anchorTable.get("Y2");
					yMin = pos[2];
				}
				
				// y moves between the Y1 and Y2 anchor values over phaseDelay through
				// MathUtil2.interpolate.
				y1 = MathUtil2.interpolate(yMax, yMin, phaseDelay, elapsedMs, 10);
				objects[base + 6] = y1;
								
				if(elapsedMs>phaseDelay){
					
					setEnemyState(base, 42);
					if(doorLocked==false){
						doorLocked = true;
						currentTrigger= 524;
						setState(14);
						
						if(attackPhase!=4 ){
							changeState(10);
						}else{
							changeState(59);
						}
						MenuScreens.instance.setScreen(1);					
						MainCanvas.instance.pause();
					}	
					
					// Lasers not destroyed are reset to 0 and stamped so state 42 can activate
					// them.
					for(int b=0; b!=bossPartTypes.length; b++){
						int laser = bossPartTypes[b];
						if(laser!=5){
							bossPartTypes[b]=0;
							laserTimes[b] = MainCanvas.instance.elapsedMillis;
						}
					}
					return;
				}
				
				
			 }	
			 
			 
			 if(kind==42){
				 for(int b=0; b!=bossPartTypes.length; b++){
						int laser = bossPartTypes[b];
						if(laser==0){
							// Pending lasers become active after 250 ms; their stamp is refreshed
							// on every call while pending, so laserTimes ends near the activation
							// time.
							if(elapsedMs > volleyDelay){
								bossPartTypes[b] = 1;
							}
							laserTimes[b] = MainCanvas.instance.elapsedMillis;
						}
					}
				 
				 // After 5000 ms every surviving laser becomes 4 and the boss starts moving back.
				 if(elapsedMs>volleyTimeout){
					 setEnemyState(base, 41);	
					 for(int b=0; b!=bossPartTypes.length; b++){
							int laser = bossPartTypes[b];
							if(laser!=5){
								bossPartTypes[b] = 4;
								laserTimes[b] = MainCanvas.instance.elapsedMillis;
							}
					 }
					 return;
				 }
				 
			 }
			 
			// фаза 2
			 
			 if(kind==41){
					int yMax=0;	int yMin=0;
					if(anchorTable.containsKey("Y1")){
						int[] pos  = (int[]) anchorTable.get("Y1");
						yMax = pos[2];
					}
					if(anchorTable.containsKey("Y2")){
						int[] pos  = (int[]) anchorTable.get("Y2");
						yMin = pos[2];
					}
					
					y1 = MathUtil2.interpolate(yMin, yMax, phaseDelay, elapsedMs, 10);
					objects[base + 6] = y1;				
									
					if(elapsedMs>phaseDelay){				
						setEnemyState(base, 43);			
					}
				 }
			 
			 // урон лазерам
			 for(int b=0; b!=bossPartTypes.length; b++){
				 
				 int laser = bossPartTypes[b];
				 // Damage equals elapsed ms, applied only after more than 50 ms have built up: a
				 // 60 ms gap removes 60 health and restamps.
				 if(laser==3){
					 int deltaTime  = MainCanvas.instance.elapsedMillis - laserTimes[b];
					  if(deltaTime > 50){
						  laserTimes[b] = MainCanvas.instance.elapsedMillis;
						  laserHealth[b]-=deltaTime;
					  }
					  if(laserHealth[b]<=0 && laser!=5){
						laserHealth[b]=0;
						bossPartTypes[b] = 5;
						addHitMark(14, laserX[b], objects[base + 6]); 
						resetCycle();
					}
				 }			
			}
			int existLasers = 0;
			for(int b=0; b!=bossPartTypes.length; b++){
				 
				 int laser = bossPartTypes[b];
				 if(laser!=5){
					 existLasers++;	 
				 }
			}
			
			// Runs in every state, but kind was read at the start, so the state 44 branch first
			// runs on the next call.
			if(existLasers==0 && kind!=44){
				setEnemyState(base, 44);	
			}
			
			// фаза 3
			  if(kind==44){
			
					int singDt = MainCanvas.instance.elapsedMillis - chimeTime;
					 if(singDt>tickInterval2){
						 chimeTime = MainCanvas.instance.elapsedMillis;		 				 
						int chimeX = randomRange(laserX[0],laserX[3]);
						int chimeY = randomRange(objects[base + 6] - 29, objects[base + 6] + 29);						  		
						addHitMark(9, chimeX, chimeY);	  
					}
						
					int spawnDt  = MainCanvas.instance.elapsedMillis - spawnTime;
					  if(spawnDt > cycleMs){
						  spawnTime = MainCanvas.instance.elapsedMillis;
						  resetCycle();
					  }
						
					// After 4000 ms in state 44, changeState(49) and setState(25) run while mode
					// is not 25.
					if(elapsedMs>4000 && mode!=25){
						changeState(49);
						setState(25);
						
					}
						
					  
					
			  }	 
			 
			 enraged = false;
			 // столкновения героя с лазерами
			 if(kind == 42){
				 for(int b=0; b!=bossPartTypes.length; b++){
					 int laser = bossPartTypes[b];
					 if(laser==1 || laser==3){
						 Rect ourTr = getHitBox();
						 // The laser column is 14 pixels wide, centred on laserX, and reaches 150
						 // pixels up from laserY.
						 Rect laserRect = new Rect(laserX[b]-sideWidth, laserY[b]-sideHeight, sideWidth<<1,  sideHeight);
						 boolean alive = ourTr.intersects(laserRect) && (isIdle()==false);
						 if(alive){
							 handleHeroInput(2008);
						 }
						 
						 // In state 59 or 60, overlap switches the laser to 3; the stamp is set
						 // only on entry so damage counts from the first overlap.
						 boolean shooting = (state==60) || (state==59);
						 if( ourTr.intersects(laserRect) && shooting){
							 enraged= true; 
							 if(laser!=3){
								 bossPartTypes[b] = 3; 
								 // установить время при старте атаки лазеров
								 laserTimes[b] = MainCanvas.instance.elapsedMillis;	
							 }
							
						 }
						 
						 // laser holds the value from the start of the iteration, so a laser
						 // switched to 3 on this call is not reverted here; leaving the column
						 // later returns it to 1.
						 if(!(ourTr.intersects(laserRect)) && laser==3){
							 bossPartTypes[b] = 1;	 
							 laserTimes[b] = MainCanvas.instance.elapsedMillis;
						 }
						 
					 }
					  // Active lasers spawn two 2021 enemies every 3000 ms, one with argument 0
					  // and one with argument 1.
					  if(laser==1){
						  if((MainCanvas.instance.elapsedMillis-laserFlashTime[b])>flashDelay2){
							laserFlashTime[b]=MainCanvas.instance.elapsedMillis;
						  spawnEnemy(2021, laserX[b],laserY[b], 0,null);
						  spawnEnemy(2021, laserX[b],laserY[b], 1,null);
						  }
					  }
				 }
			 }
		}
		
		

}
