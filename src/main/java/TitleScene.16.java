/*
 * Per-frame behaviour for scene objects kept in flat int arrays, plus first-free-slot insertion
 * into three fixed-stride pools. Each update method takes the base index of one entry in objects,
 * where slot +1 holds the state, +2 the time the state began and +7 the time of the last update.
 * Times are measured against MainCanvas.instance.elapsedMillis. Methods switch states through
 * setEnemyState and test overlap with the box from getHitBox, which is built from the shared hero
 * fields heroX2, heroY, state, facing and mode. Writing 0 to an entry's first slot frees it, and
 * the spawn methods look for that 0 when they pick a slot.
 */
import java.util.Random;

public final class TitleScene
{
	/**
	 * Static shared instance; this class never assigns it.
	 */
	public static TitleScene instance = null;
	private Random random; 
	private long bonusTime= 18500;
	private long bossDelay = 18000;
	/**
	 * Used as a walking speed: x shifts by flashDelay3*time/100000, so 3500 over a time of 1000
	 * moves 35 pixels.
	 */
	private long flashDelay3= 3500;	
	/**
	 * A firing enemy shoots once its state is older than this.
	 */
	private long fireInterval = 850;
	private long bumpSpeed= 500;
	private long blinkDelay= 400;
	private long attackDelay = 4000;
	private long chargeDelay = 4000;
	private long flashDelay = 1500;
	private long moveSpeed = 5000;
	private long delayShort = 2000;
	/**
	 * Minimum gap between the shots of updateShooter, counted from objects[index+8].
	 */
	private long blinkDelay2 = 2000;
	private long delayTiny= 200;
	/**
	 * Same scale as flashDelay3: 4500 over a time of 1000 moves 45 pixels while diving or moving
	 * straight.
	 */
	private long diveSpeed = 4500;
	/**
	 * Used as a duration, not a distance: state 31 waits this long before it goes to state 30.
	 */
	private long alertRange = 10000;
	public int difficulty= 0;
	public static int[] frameIds = new int[]{ 0x4e, 0x4f, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x5b, 0x5c, 0x5d, 0x5f, 0x60, 0x61, 0x62, 0x63, 0x64 };
	private int heroHalfWidth= 7;
	private int heroYOffset = -34;
	private int stepSize= 15;
	private int hitWidth= 15;
	private int hitHeight= 50;
	private int altHitHeight= 20;
	private int sideOffset= 10;
	/**
	 * Vertical tolerance for starting a rush. Three times this value, 108, is the gap that ends
	 * one.
	 */
	private int maxHorizontalGap= 36;
	private int pickupHalfWidth= 20;
	private int pickupHalfHeight = 12;
	private int minSideDist= 40;
	private int maxSideDist = 150;
	private int detectRange= 150;
	private int bodyOffset= 15;
	private int sensorHalfWidth= 20;
	private int sensorHalfHeight= 20;
	private int heroBottomMargin= 74;
	private int heroX= 26;
	private int altWidth= 33;
	private int altHeight= 50;
	private int bigWidth= 45;
	private int bigHeight= 65;
	private int bulletSpeed2= 25;
	private int bulletLife= 80;
	private int bulletDamage= 20;
	/**
	 * Hero state. getHitBox reads it, and updateMover reads it as this.state because a local
	 * variable there hides it.
	 */
	private int state= 10;
	private int facing= 1;
	private int heroX2= 100;
	private int heroY= 194;
	public int phase= 0;
	public int score= 0;
	public int mode= -1;
	private Object[] tiles;
	/**
	 * Entries are indexed from a base i, with fields read up to i+23.
	 */
	private int[] objects;
	private int[] cameraBuffer;
	/**
	 * Pool with entries of 7 ints, filled by spawnShot.
	 */
	private int[] bossTable;
	/**
	 * Pool with entries of 5 ints, filled by spawnParticle.
	 */
	private int[] bonusItems;
	/**
	 * Pool with entries of 9 ints, filled by spawnExplosion.
	 */
	private int[] bullets;
	private int phase2= 0;
  
	/*Function:  updateEnemy
	 * Purpose:  Update enemy state and action
	 */
	private void updateEnemy(int i)
	{
		//init y,dir,state,time
		int x0 = objects[i+6];//y
		int dir = objects[i+15];//direction
		int type = objects[i+1];//state
		// time is counted from the start of the current state, not from the last frame, so
		// positions derived from it are absolute.
		int time=(MainCanvas.instance.elapsedMillis - objects[i+2]); //time			

		//Restart the state if not updated for a while
		int timeDiff=(MainCanvas.instance.elapsedMillis - objects[i+7]);	
		// An entry skipped for more than 500 re-enters its current state and does nothing else
		// this frame. This keeps a large time value from making it jump.
		if(timeDiff>500)
		{	setEnemyState(i,type); return; }

		//Walking
		if(type==1)
		{
			int tempx = stepSize;
			int x=objects[i+3];
			// Position is measured from the stored start x at +3. For example, a time of 2000
			// gives 3500*2000/100000 = 70 pixels left or right. The long operand keeps the product
			// from overflowing int.
			if(dir==0) { x = x - (int)((flashDelay3*time)/100000); tempx= - stepSize; }
			else { x = x + (int)((flashDelay3*time)/100000); }

			//Calculate if attacks
			int dx = objects[i+5]-heroX2;
			int dy = Math.abs(objects[i+6]-heroY);
			// The hero is ahead when the enemy is to its right while facing 0 (moving to lower x),
			// or to its left while facing 1.
			boolean ahead=false; if((dx>0 && dir==0) || (dx<0 && dir==1)) ahead=true;			
			//Attack if close
			if(Math.abs(dx)<90 && ahead)
			{
				//Closer on y
				if(Math.abs(dy)<maxHorizontalGap)
				{ 				
					setEnemyState(i,2);
				}
			}

			//Check for ground and wall ahead
			int w=checkHit(x+tempx, x0+1, tiles, false, true,false);
			// The probe sits one step ahead. A 0 one pixel below the foot row at x0+1 means a
			// hole, and a hit at the foot row means a wall. Either one reverses direction and
			// restarts walking without moving. Otherwise the new x is committed.
			if(w==0 || checkHit(x+tempx, x0, tiles, false, true, false)!=0) //hole or wall
			{	
				int dir2 = dir; if (dir == 0) dir2 = 1; else dir2 = 0;
				objects[i+15] = dir2;
				setEnemyState(i, 1);
			} else objects[i+5] = x;
			// This runs after any attack switch above, so the checks below still see the type read
			// at entry.
			updateEnemyRetreat(i);
		}
		//Firing
		else if(type==7)
		{
			Animation anim = Animation.get(getSheetName(objects[i]),  getSpriteCode(objects[i], type));
			//If finished reload
			if( time > anim.getDuration())
			{
				int dx = objects[i+5]-heroX2;
				boolean aim=false;
				if((dx>0 && dir==0) || (dx<0 && dir==1)) aim=true;
				// When reload ends the enemy first turns to face the hero. It then rushes if the
				// hero is within 120, otherwise it walks.
				if(!aim) objects[i+15]=objects[i+15]==0?1:0;

				if(Math.abs(dx)<120) setEnemyState(i,2);
				else setEnemyState(i,1);
			}
			//Fire projectile
			if (objects[i + 13] == 0 && time > fireInterval)
			{
				int offx = Animation.getMarkerX(anim, "FAER");
				int offy = Animation.getMarkerY(anim, "FAER");
				int dir2=0;
				if(dir == 0) { offx = -offx; dir2=180; }
				if(objects[i]==1000) addBullet(2, offx + objects[i+5], offy + objects[i+6], dir2, cameraBuffer);
				if(objects[i]==1011) addBullet(2004, offx + objects[i+5], offy + objects[i+6], dir2, cameraBuffer);
				objects[i + 13] = 1;
			}
		}
		//Waiting for the hero to come in range
		else if(type==38)
		{
			int dx = objects[i+5]-heroX2;
			int dy = Math.abs(objects[i+6]-heroY);
			boolean aim=false;
			if((dx>0 && dir==0) || (dx<0 && dir==1)) aim=true;
			// Triggers when the hero is ahead, within 180 horizontally and within 59 vertically.
			if(Math.abs(dx)<180  && aim && Math.abs(dy)<59)
			{				
				setEnemyState(i,1);				
			}
		}
		//Rushing
		else if(type==2)
		{
			int dx = objects[i+5]-heroX2;
			int dy = Math.abs(objects[i+6]-heroY);
			boolean ahead=false; if((dx>0 && dir==0) || (dx<0 && dir==1)) ahead=true;
			// The rush drops back to walking when the hero is more than 90 ahead, when the hero is
			// behind (the enemy also turns), or when the vertical gap exceeds 108.
			if(Math.abs(dx) > 90 && ahead) setEnemyState(i,1);
			//Turn around
			else if(!ahead) { setEnemyState(i,1); objects[i+15]=objects[i+15]==0?1:0; }
			else if(dy > maxHorizontalGap*3) setEnemyState(i,1);

			updateEnemyRetreat(i);
		}
		//Rush after the animation
		else if(type==3)
		{
			int tt = Animation.get(getSheetName(objects[i]),  getSpriteCode(objects[i], type)).getDuration();
			if( time > tt) setEnemyState(i,2);
		}
		//Rush after the animation
		else if(type==18)
		{
			int tt = Animation.get(getSheetName(objects[i]),  getSpriteCode(objects[i], type)).getDuration();
			if( time > tt) setEnemyState(i,2);
		}
		//Collected when the hero touches it
		else if(type==5)
		{
			int dx = heroX2-objects[i+5];
			int dy = heroY-objects[i+6];
			// Squared-distance test with radius 30. For example, dx=20 and dy=20 give 800 < 900,
			// so the item is collected. Score and hit mark id depend on difficulty: 10, 50 or 100
			// points.
			if(dx*dx+dy*dy < 30*30)
			{	
				setEnemyState(i,6);				
				int tt = 15;
				if(this.difficulty==0) { tt=15; score+=10; }
				if(this.difficulty==1) { tt=16; score+=50; }
				if(this.difficulty==2) { tt=4; score+=100; }
				addHitMark(tt,heroX2,heroY);
			}
		}
		//Removed after the animation
		else if(type==6)
		{
			int tt = Animation.get(getBoxSheetName(objects[i]), getHitCode(objects[i], type)).getDuration();
			if( time > tt) 
			{				
				// Zeroing the first slot frees the entry. The last-update stamp below is still
				// written.
				objects[i] = 0;
			}
		}
		//State 5 after the animation
		else if(type==4)
		{
			int tt = Animation.get(getSheetName(objects[i]),  getSpriteCode(objects[i], type)).getDuration();
			if( time > tt)
			{ setEnemyState(i, 5); }
		}
		//Stuck in a wall
		else if(type==17)
		{
			// Box of hitWidth centred on x, reaching hitHeight above the foot y. It is the same
			// box used for the wall bump and contact checks.
			Rect r1 = new Rect(objects[i + 5] - (hitWidth / 2), objects[i + 6] - hitHeight, hitWidth, hitHeight);
			if (!collidesWithWall(r1)) setEnemyState(i, 2);
		}
		else if(type==29)
		{
			int tt = Animation.get(getSheetName(objects[i]),  getSpriteCode(objects[i], type)).getDuration();
			if( time > tt) setEnemyState(i,31);
		}
		else if(type==31)
		{ if(time > alertRange) setEnemyState(i,30); }
		else if(type==30)
		{
			int tt = Animation.get(getSheetName(objects[i]),  getSpriteCode(objects[i], type)).getDuration();
			if( time > tt) setEnemyState(i,2);
		}

		// Only walking, rushing and firing enemies can become stuck (state 17) or deal contact
		// damage.
		if(type==7 || type==2 || type==1)
		{
			//Check if bumped a wall
			Rect r1 = new Rect(objects[i + 5] - (hitWidth / 2), objects[i + 6] - hitHeight, hitWidth, hitHeight);
			if (collidesWithWall(r1)) { setEnemyState(i, 17); }			
		}

		//Hero hitbox
		Rect eb = getHitBox();

		//Hurt the hero on contact
		if(type==7 || type==2 || type==1)
		{
			Rect r1 = new Rect(objects[i+5]-(hitWidth/2),objects[i+6]-hitHeight,hitWidth,hitHeight);
			// No damage is dealt while isIdle() is true.
			if(!isIdle() && r1.intersects(eb)) handleHeroInput(1000);
		}

		objects[i+7]=MainCanvas.instance.elapsedMillis;//last update
	}

	private Rect getHitBox()
	{
		// The default box is 14 wide and spans the 34 pixels above heroY. With heroX2=100 and
		// heroY=194 it is (93, 160, 14, 34).
		Rect eb = new Rect(heroX2-heroHalfWidth, heroY+heroYOffset, heroHalfWidth*2, -heroYOffset);
		if(state==36)
		{   eb.y=heroY-altHitHeight; eb.height=altHitHeight; }
		if(state==20)
		{ eb.x = heroX2+sideOffset; if(facing==1) eb.x = heroX2-sideOffset; eb.y = heroY; }
		// Mode 18 replaces the box with one derived from heroX and screen row 297-74: 90x65 in
		// state 63, 66x50 otherwise.
		if(mode==18)
		{
			if(state==63)
			{
				eb.width = bigWidth*2;
				eb.height = bigHeight;
				eb.x = toScreenX(heroX)-bigWidth;
				eb.y = toScreenY(297-heroBottomMargin)-bigHeight;
			} else {
				eb.width = altWidth*2;
				eb.height = altHeight;
				eb.x = toScreenX(heroX)-altWidth;
				eb.y = toScreenY(297-heroBottomMargin)-altHeight;
			}
		}
		return eb;
	}

	/* Function: updateTurret
	 * Purpose:  Fires at the hero while the hero is inside the turret's zone
	 */
	private void updateTurret(int i)
	{
		int time = (MainCanvas.instance.elapsedMillis - objects[i+8]); //time
		// objects[i+23] is the firing period and +8 the time of the last check. The timer resets
		// even when the hero is outside the zone, so at most one bullet is fired per period.
		if(time > objects[i+23])
		{
			objects[i+8]=MainCanvas.instance.elapsedMillis;
			int rx=objects[i+5];
			int ry=objects[i+6];
			int rw = objects[i+21] - objects[i+5];
			// The zone runs from corner (+5, +6) to corner (+21, +22). Width and height are
			// derived from it.
			int rh = objects[i+22] - objects[i+6];

			Rect r = new Rect(rx, ry, rw, rh);
			if (r.contains(heroX2, heroY)) {            
				int tx= (heroX2+randomRange(-18,18));
				boolean bias2 = false;
				if(randomRange(0,100)>60) bias2=true;
				if(bias2==true) tx=(randomRange(objects[i+5],objects[i+21]-objects[i+5]));
				// The bullet starts 356 above the hero with heading 270.
				int ty=heroY-356;
				int degrees=270;
				addBullet(4, tx, ty, degrees, cameraBuffer);
			}
		}
	}

	/* Function: updateRotor
	 * Purpose:  Fires at the hero while the hero is inside the rotor's zone
	 * 
	 */
	private void updateRotor(int i)
	{
		//Fire at time x,y,w,h
		int time = (MainCanvas.instance.elapsedMillis - objects[i+8]); //time
		// Same period and zone logic as updateTurret.
		if(time > objects[i+23])
		{
			objects[i+8]=MainCanvas.instance.elapsedMillis;
			int rx=objects[i+5];
			int ry=objects[i+6];
			int rw = objects[i+21] - objects[i+5];
			int rh = objects[i+22] - objects[i+6];
			Rect r = new Rect(rx, ry, rw, rh);
			if (r.contains(heroX2, heroY)) 
			{            
				// The x is random between the zone's left and right edges, and the y is fixed at
				// toScreenY(-19).
				int tx= (randomRange(objects[i+5],objects[i+21]));
				int ty=toScreenY(-19);
				int degrees=270;
				addBullet(2008, tx, ty, degrees, cameraBuffer);
			}
		}
	}

	/*Function:  updateMover
	 * Purpose:  State machine for moving enemy
	 */
	private void updateMover(int index)
	{		
		// State and type hold the same value, so either name selects a branch.
		int state = objects[index + 1];
		int type = objects[index + 1];
		int time = (MainCanvas.instance.elapsedMillis - objects[index + 2]); //time

		//Restart the state if not updated for a while
		int timeDiff=(MainCanvas.instance.elapsedMillis - objects[index + 7]);
		if(timeDiff>500)
		{setEnemyState(index, type); return; }

		//Oscillate Enemy
		if (state == 8 || state == 9)
		{
			// +18 stores the progress along path +16 in units of 1/10000, and +17 is the path
			// length, which must be non-zero. With a length of 200 and a gap of 20, tdiff is 1000,
			// which is 20 pixels or one per time unit.
			int tdiff = timeDiff*10000/objects[index + 17];
			int rounddist = objects[index + 18];
			if (state == 8) rounddist += tdiff;
			if (state == 9) rounddist -= tdiff;
			//Change direction
			if (rounddist > 10000) { setEnemyState(index, 9); rounddist = 10000; }
			if (rounddist < 0) { setEnemyState(index, 8); rounddist = 0; }
			objects[index + 7]=(MainCanvas.instance.elapsedMillis); //last update
			objects[index + 18] = rounddist;//roundtrip pos
			//calc actual location
			int curdist = (objects[index + 17] * rounddist) / 10000;
			int[] returns = new int[2];
			int[] returns2 = new int[1];
			getPathPoint(objects[index + 16], curdist, returns, returns2);
			// returns2[0] is compared as an angle in degrees. Between 90 and 270 the facing is
			// flipped relative to the forward-moving case.
			if(returns2[0] >90 && returns2[0]<270) objects[index + 15]= (state == 8?1:0); //direction
			else objects[index + 15]= (state == 8?0:1); //direction
			objects[index + 5] = returns[0]; //x
			objects[index + 6] = returns[1]; //y

			int x1= heroX2-objects[index + 5];
			int y1= heroY-objects[index + 6];
			//Dive if the hero is close and below
			int range=detectRange;			
			// Dives when the hero is within detectRange (150 squared is 22500) and heroY is
			// greater than the enemy's y. The target y is heroY-34, and the enemy faces the hero.
			if(x1*x1+y1*y1 < range*range)
			{
				int dy = y1;
				if(dy >0)
				{
					objects[index+21]=(int)(heroY+heroYOffset);//dive target y
					boolean bias=false;
					if(heroX2< objects[index + 5]) bias=true;
					if(bias) objects[index + 15]=0; //direction
					else objects[index + 15]=1; //direction

					setEnemyState(index, 32);
				}
			}
		}
		//Dive down
		else if(type==32)
		{
			// Descends from the stored start y at +4 at 45 per 1000 of time. When it passes the
			// target it snaps to the target and switches to moving straight.
			int y= objects[index + 4]+(int)((diveSpeed*time)/100000);
			if(y > objects[index+21])//dive target y
			{objects[index + 6]=objects[index+21]; setEnemyState(index, 33); }
			else { objects[index + 6]=y; }

			if(heroX2 < objects[index + 5]) objects[index + 15]= 0; //direction
			else objects[index + 15]= 1; //direction
		}
		//Move straight
		else if(type==33)
		{
			int x= objects[index + 3];//x pos
			//time based speed
			if(objects[index+15]==0) x = x - (int)( (diveSpeed*time)/100000);
			else x = x + (int)( (diveSpeed*time)/100000);
			objects[index + 5]=x;
		}
		//Death animation
		else if(state==6)
		{
			int tt = Animation.get(getSheetName(objects[index]),  getSpriteCode(objects[index], state)).getDuration();
			// After the death animation the slot is freed. The early return skips the collision
			// checks and the timestamp.
			if( time > tt) { objects[index + 0] =0; return; }
		}
		//Death2 animation
		else if(state==39)
		{
			int tt = Animation.get(getSheetName(objects[index]),  getSpriteCode(objects[index], state)).getDuration();
			if( time > tt) setEnemyState(index, 8);
		}

		Rect eb = getHitBox();
		if(state!=6)
		{
			//Enemy hitbox
			Rect er = new Rect(objects[index+5]-sensorHalfWidth,objects[index+6]-sensorHalfHeight,sensorHalfWidth*2,sensorHalfHeight*2);
			// Contact with a hero who is not idle hurts the hero and kills this enemy.
			if(!isIdle() && er.intersects(eb))
			{
				handleHeroInput(2006);
				setEnemyState(index, 6);
			}
			// While the hero is in state 59 or 60, overlap kills the enemy without hurting the
			// hero, whether or not the hero is idle.
			if((this.state==60 || this.state==59) && er.intersects(eb)) { setEnemyState(index, 6); }
		}

		if(state!=6)
		{
			int tempx = bodyOffset; if (objects[index + 15] == 0) tempx = -bodyOffset;
			// Any tile hit bodyOffset ahead in the facing direction kills the enemy.
			int w=checkHit(objects[index + 5] + tempx, objects[index + 6], tiles, false, true,false);			
			if (w!=0)
			{				
				setEnemyState(index, 6);//dead
			}
		}


		objects[index + 7]=(MainCanvas.instance.elapsedMillis); //last update
	}

	/* Function: updateShooter
	 * Purpose:  State machine for moving shooting enemy
	 *
	 */
	private void updateShooter(int index)
	{
		int state = objects[index + 1];
		int type = objects[index + 1];
		int time = (MainCanvas.instance.elapsedMillis - objects[index + 2]); //time

		//Restart the state if not updated for a while
		int timeDiff=(MainCanvas.instance.elapsedMillis - objects[index + 7]);
		if(timeDiff>500)
		{setEnemyState(index, type); return; }

		//Oscillate Enemy
		if (state == 8 || state == 9)
		{
			int tdiff = timeDiff*10000/objects[index + 17];
			int rounddist = objects[index + 18];
			if (state == 8) rounddist += tdiff;
			if (state == 9) rounddist -= tdiff;
			//Change direction
			if (rounddist > 10000) { setEnemyState(index, 9); rounddist = 10000; }
			if (rounddist < 0) {setEnemyState(index, 8); rounddist = 0; }
			objects[index + 7]=(MainCanvas.instance.elapsedMillis); //last update
			objects[index + 18] = rounddist; //roundtrip pos
			//calc actual location
			int curdist = (objects[index + 17] * rounddist) / 10000;
			int[] returns = new int[2];
			int[] returns2 = new int[1];
			getPathPoint(objects[index + 16], curdist, returns, returns2);
			if(returns2[0] >90 && returns2[0]<270) objects[index + 15]= (state == 8?1:0); //direction
			else objects[index + 15]= (state == 8?0:1); //direction
			objects[index + 5] = returns[0]; //x
			objects[index + 6] = returns[1]; //y

			//fire at player at correct direction
			int x1= heroX2-objects[index + 5];
			int y1= heroY-objects[index + 6];
			boolean bias=false;
			// A shot is wanted when the hero is ahead in the facing direction, more than 40 and
			// less than 150 away horizontally, and y1 < 297. It then waits for the 2000 cooldown.
			if(x1 > 0 && objects[index+15]==1 && Math.abs(x1)>minSideDist  && Math.abs(x1)<maxSideDist && y1 < 297)
			{ bias=true; }
			if(x1 <0 && objects[index+15]==0 && Math.abs(x1)>minSideDist && Math.abs(x1)<maxSideDist && y1 < 297)
			{ bias=true; }
			int timed = MainCanvas.instance.elapsedMillis - objects[index + 8]; //time since last shot
			if(timed > blinkDelay2 && bias == true)
			{
				objects[index + 8]=(MainCanvas.instance.elapsedMillis); //time
				setEnemyState(index, 7);
			}
		}
		else if(state==7)
		{
			Animation anim = Animation.get(getSheetName(objects[index]),  getSpriteCode(objects[index], state));
			int tt = anim.getDuration();
			// Fires once per entry when the state is older than delayTiny or than the animation.
			// The bullet leaves from the mirrored FAER marker at heading 315 when facing 1 and 225
			// when facing 0.
			if(objects[index + 13] == 0 && (time > delayTiny || time > tt))
			{
				int offx = Animation.getMarkerX(anim, "FAER");
				int offy = Animation.getMarkerY(anim, "FAER");
				int offy2= (objects[index + 5]); if(objects[index + 15]==0) offx=-offx;
				int dir2=(objects[index + 6]);
				int tempd = 315; if(objects[index + 15]==0) tempd=225;
				addBullet(2005,offx+offy2,offy+dir2,tempd,cameraBuffer);
				objects[index + 13] = 1;
			}
			// After the animation the shooter returns to the state saved at +14.
			if( time > tt) setEnemyState(index,objects[index + 14]);
		}
		//Death animation
		else if(state==6)
		{
			int tt = Animation.get(getSheetName(objects[index]),  getSpriteCode(objects[index], state)).getDuration();
			if( time > tt)
			{
				objects[index + 0] =0;
			}
		}
		//Death2 animation
		else if(state==39)
		{
			int tt = Animation.get(getSheetName(objects[index]),  getSpriteCode(objects[index], state)).getDuration();
			if( time > tt) setEnemyState(index,8);
		}

		Rect eb = getHitBox();
		if(state!=6)
		{
			//Enemy hitbox
			Rect er = new Rect(objects[index+5]-sensorHalfWidth,objects[index+6]-sensorHalfHeight,sensorHalfWidth*2,sensorHalfHeight*2);
			// Same contact rule as updateMover, without the state 59/60 kill or the wall probe.
			if(!isIdle() && er.intersects(eb))
			{
				handleHeroInput(2006);
				setEnemyState(index, 6);
			}
		}

		objects[index + 7]=(MainCanvas.instance.elapsedMillis); //last update
	}

	private void updateHomer(int index)
	{
		int state = objects[index + 1];
		int time = (MainCanvas.instance.elapsedMillis - objects[index + 2]); //time
		Rect eb = getHitBox();
		Animation anim = Animation.get(getSheetName(objects[index]),  getSpriteCode(objects[index], state));
		// The harmful box follows marker D through the animation. Its x offset is subtracted when
		// facing 1, the reverse of the FAER mirroring elsewhere.
		int offx = Animation.getMarkerOffset(anim, true, time, "D", true);
		int offy = Animation.getMarkerOffset(anim, false, time, "D", true);
		int offy2= (objects[index + 5])+offx; if(objects[index + 15]==1) offy2= (objects[index + 5])-offx;
		int dir2=(objects[index + 6])+offy;
		// The box is 40x24, centred on the marker point.
		Rect er2 = new Rect(offy2-pickupHalfWidth,dir2-pickupHalfHeight,pickupHalfWidth*2,pickupHalfHeight*2);
		if(eb.intersects(er2) && !isIdle()) handleHeroInput(2);
		// The entry lives for exactly one run of its animation. It has no stale-state reset.
		if(time > anim.getDuration()) { objects[index + 0] = 0; }
		objects[index + 7]=(MainCanvas.instance.elapsedMillis); //last update
	}
  
  
  /*Function:  spawnShot
   *Purpose:  Add a new entry into the first free slot of the pool
   */
  private void spawnShot(int tag, int c[], int r[])
  {
  	// Scans whole 7-int entries; trailing ints beyond a multiple of 7 are ignored. When no slot is
  	// free nothing is added and no error is raised.
  	for(int i=0; i!=bossTable.length/7; i++)
    {
    	int index = i*7;
        if(bossTable[index]==0)
        {
        	bossTable[index]=1;
	
        	//state
        	bossTable[index+1]=1;
			
        	//time started
        	bossTable[index+2]=MainCanvas.instance.elapsedMillis;
			
        	//origin
        	if(c.length>2) bossTable[index+5]=c[2];
			
        	// r must have at least 3 elements, because r[1] and r[2] fill +3 and +4.
        	bossTable[index+3]=r[1];
			
        	bossTable[index+4]=r[2];
			
        	//path, -1 if none given
        	bossTable[index+6]=-1;
        	// Path -1 means no path, whether c is short or c[3] is -1.
        	if(c.length>3 && !(c[3]==-1)) bossTable[index+6]=c[3];
		
        	return;
        }
    }//for
  }
  
  /*Function:  spawnParticle
   *Purpose:  Add a new particle into the first free slot of the pool
   */
  private void spawnParticle(int tag, int c[])
  {
  	// Same first-free scan over 5-int entries. Here the tag itself marks the slot as used, so a
  	// tag of 0 would leave it looking free.
  	for(int i=0; i!=bonusItems.length/5; i++)
    {
    	int index = i*5;
        if(bonusItems[index]==0)
        {
        	bonusItems[index]=tag;
			
        	//state
        	bonusItems[index+1]=1;
			
        	//time started
        	bonusItems[index+2]=MainCanvas.instance.elapsedMillis;
			
        	bonusItems[index+3]=c[1];
			
        	bonusItems[index+4]=c[2];
			
        	return;
        }
    }//for
  }

   /*Function:  spawnExplosion
   *Purpose:  Add a new explosion into the first free slot of the pool
   */
  private void spawnExplosion(int tag, int c[], int r[])
  {
  	// Same first-free scan over 9-int entries. Each new entry starts in state 100.
  	for(int i=0; i!=bullets.length/9; i++)
    {
    	int index = i*9;
        if(bullets[index]==0)
        {
        	bullets[index]=1;
			
        	//state
        	bullets[index+1]=100;
			
        	//time started
        	bullets[index+2]=MainCanvas.instance.elapsedMillis;
			
        	//origin
        	if(c.length>2) bullets[index+5]=c[2];
			
        	bullets[index+3]=r[1];
			
        	bullets[index+4]=r[2];
			
        	// Speed, life and damage are copied from the fields at spawn, so later field changes
        	// do not affect existing entries.
        	bullets[index+6]=this.bulletSpeed2;
        	bullets[index+7]=this.bulletLife;
        	bullets[index+8]=this.bulletDamage;
			
        	return;
        }
    }//for
  }
  
  /*Function:  getSpeedFor
   *Purpose:  Speed value for an object type, by difficulty
   */
  private int getSpeedFor(int type)
  {
	// Unknown types get 1000 at every difficulty.
	int sv=1000;
	if(type==1000)
		sv=500;
	if(type==1005)
		sv=700;
	if(type==1011)
		sv=600;
	if(type==1017)
		sv=1200;
		      
	// Difficulties 1 and 2 override the base value. For example, type 1005 gives 700, 800 or 850.
	// Other difficulty values keep the base.
	if(difficulty==1) 
	{
		if(type==1000)          sv=600;
		if(type==1005)          sv=800;
		if(type==1011)
		sv=700;
		if(type==1017)
		sv=1300;
	}
	if(difficulty==2)
	{
		if(type==1000)          sv=700;
		if(type==1005)          sv=850;
		if(type==1011) sv=760;
		if(type==1017)
		sv=1350;
	}

	return sv;
  }//getSpeedFor

}//TitleScene
