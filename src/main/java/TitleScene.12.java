/*
 * Draws one frame of the level's scripted effects and its objects. Both methods read flat int
 * arrays, `lvlEffects` (8 ints per effect) and `lvlObjects` (25 ints per object), where a zero
 * type slot marks an empty entry. Positions go through `toGameX`/`toGameY`, or through view offsets from
 * `TileMap`, before `Animation.draw` is called with `MainCanvas.instance.msElapsed` as the clock.
 * `DrawEffects` writes the current height and position back into each effect's slots. The boss-4
 * branch of `DrawObjects` writes pipe end points into `pb6PartPipeX`/`pb6PartPipeY` for other code
 * to read. In levels 20 to 22 `DrawObjects` also decides when the hero is painted among the
 * objects.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TitleScene{
	public static TitleScene instance = null;
	private Random random;
	/**
	 * These timer values and `defaultTimer` are plain constants here; `defaultTimer` is the only
	 * one used below, where four times it (18000) is the full scale of the boss-4 health bar.
	 */
	private long timerLimit = 18500L;
	private long timerWarning = 18000L;
	private long timerDelay = 4000L;
	private int defaultTimer = 4500;
	/**
	 * Divisors that turn elapsed milliseconds into pixels; a larger value makes the fall or move
	 * slower.
	 */
	private int dropSlowdown = 4;
	private int bossMoveSlowdown = 6;
	private int carMoveSlowdown = 6;
	private int carRiseSlowdown = 7;
	public static int[] specialIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
	/**
	 * Compared against an object's level x slot, not its screen x, in levels 20 to 22.
	 */
	private int layerSplitX = 100;
	public int status = 0;
	public int levelIndex = -1;
	/**
	 * Each object takes 25 ints. The slots read here are: 0 type (0 means empty), 1 subtype, 2 a
	 * long passed to `Animation.draw`, 5 and 6 position, 15 cache flag, 16 path id and 24 length
	 * of the extending part.
	 */
	private int[] lvlObjects;
	/**
	 * Each effect takes 8 ints: type, x, y, start height, current height, current y, start time
	 * and last drawn time.
	 */
	private int[] lvlEffects;
	/**
	 * Effect type codes stored in slot 0 of an effect; 0 is kept for an empty slot.
	 */
	private int efDropBoss = 1;
	private int efMoveDownBoss = 2;
	private int efMoveDownCar = 3;
	private int efMoveUpCar = 4;
	private int efDropCar = 5;
	/**
	 * Four parts of the type-1020 boss, indexed alike: path type, time of last shot, health share,
	 * and pipe end point.
	 */
	private int[] pb6PartPath = new int[4];
	private int[] pb6PartShotTime = new int[4];
	private int[] pb6PartHSHealth = new int[4];
	private int[] pb6PartPipeX = new int[4];
	private int[] pb6PartPipeY = new int[4];
	private int counter = 0;
	/**
	 * Maps point names to int arrays; for "Y3" index 2 is read as a level y.
	 */
	private Hashtable lvlPoints = null;

/** FUNCTIONS ***************************************************************************************/
	/* DRAWS THE MOVING EFFECTS OF THE LEVEL */
	private void DrawEffects(Graphics g){
		/* each effect takes 8 entries */
		int effectCount = this.lvlEffects.length/8;
		// The loop uses `!=`, so it relies on `effectCount` being the exact number of whole 8-int
		// records.
		for(int i=0;i!=effectCount;i++){
			int effectOffset = i*8;
			int effectTime;
			
			/* only effects that exist and have started */
			if(this.lvlEffects[effectOffset] != 0 && (effectTime = MainCanvas.instance.msElapsed-this.lvlEffects[effectOffset+6]) >= 0){
				// Slot 7 is stamped with the frame time on every draw; nothing in this method
				// reads it back.
				this.lvlEffects[effectOffset+7] = MainCanvas.instance.msElapsed;
				
				/* dropping effects: lower the height over time and draw a shadow on the ground */
				if(this.lvlEffects[effectOffset] == this.efDropBoss || this.lvlEffects[effectOffset] == this.efDropCar){
					int height;
					// Height drops by `effectTime / dropSlowdown` and is clamped at 0. For
					// example, start height 200 after 400 ms gives 200 - 400/4 = 100, and after
					// 900 ms it gives 0.
					if((height = this.lvlEffects[effectOffset+3]-effectTime/this.dropSlowdown) < 0){
						height = 0;
					}
					// The height is stored in slot 4 because the sprite offset below reads it from
					// there.
					this.lvlEffects[effectOffset+4] = height;
					
					int effectX = this.toGameX(this.lvlEffects[effectOffset+1],this.lvlEffects[effectOffset+2]);
					int effectY = this.toGameY(this.lvlEffects[effectOffset+1],this.lvlEffects[effectOffset+2]);
					// The shadow stays at the ground point while the sprite above is lifted by the
					// stored height.
					Animation.draw(g,"17","interface_2.anm3",false,effectX,effectY,MainCanvas.instance.msElapsed,0L,true,false);
					
					if(this.lvlEffects[effectOffset] == this.efDropBoss){
						Animation.draw(g,"15","boss_3.anm3",false,effectX,effectY-this.lvlEffects[effectOffset+4],MainCanvas.instance.msElapsed,0L,true,false);
					}
					if(this.lvlEffects[effectOffset] == this.efDropCar){
						Animation.draw(g,"15","enemy_car.anm3",false,effectX,effectY-this.lvlEffects[effectOffset+4],MainCanvas.instance.msElapsed,0L,true,false);
					}
				}
				
				/* moving effects: shift the position over time */
				if(this.lvlEffects[effectOffset] == this.efMoveDownBoss){
					// y grows by `effectTime / 6`: 600 ms after the start the boss is 100 units
					// below its start y, and slot 5 keeps that value.
					this.lvlEffects[effectOffset+5] = this.lvlEffects[effectOffset+2]+effectTime/this.bossMoveSlowdown;
					Animation.draw(g,"20","boss_3.anm3",false,this.toGameX(this.lvlEffects[effectOffset+1],this.lvlEffects[effectOffset+5]),this.toGameY(this.lvlEffects[effectOffset+1],this.lvlEffects[effectOffset+5]),MainCanvas.instance.msElapsed,0L,true,false);
				}
				if(this.lvlEffects[effectOffset] == this.efMoveDownCar){
					this.lvlEffects[effectOffset+5] = this.lvlEffects[effectOffset+2]+effectTime/this.carMoveSlowdown;
					Animation.draw(g,"15","enemy_car.anm3",false,this.toGameX(this.lvlEffects[effectOffset+1],this.lvlEffects[effectOffset+5]),this.toGameY(this.lvlEffects[effectOffset+1],this.lvlEffects[effectOffset+5]),MainCanvas.instance.msElapsed,0L,true,false);
				}
				if(this.lvlEffects[effectOffset] == this.efMoveUpCar){
					// Same as the downward moves but subtracted and divided by 7, so 700 ms lifts
					// the car by 100.
					this.lvlEffects[effectOffset+5] = this.lvlEffects[effectOffset+2]-effectTime/this.carRiseSlowdown;
					Animation.draw(g,"12","enemy_car.anm3",false,this.toGameX(this.lvlEffects[effectOffset+1],this.lvlEffects[effectOffset+5]),this.toGameY(this.lvlEffects[effectOffset+1],this.lvlEffects[effectOffset+5]),MainCanvas.instance.msElapsed,0L,true,false);
				}
			}
		}
	}
	
	/* DRAWS THE OBJECTS OF THE LEVEL */
	private void DrawObjects(Graphics g){
		/* set once the hero has been drawn between the objects */
		boolean layerDrawn = false;
		
		/* for the 2nd layer of objects */
		for(int i=0;i!=2;i++){
			/* for all the objects */
			for(int j=0;j!=this.lvlObjects.length/25;j++){
				// Records are read in array order, which is also the draw order, so later entries
				// paint over earlier ones.
				int objectOffset = j*25;
				
				/* check if the object exists */
				int objType = 0;
				// The type is assigned inside the condition so it can be reused below.
				if((objType = this.lvlObjects[objectOffset]) == 0) continue;
				
				/* check if the object is on this layer */
				if(1 != i) continue;
			
				/* get the state of the object */
				int objSubtype = this.lvlObjects[objectOffset+1];
				
				/* get the position of the object */
				int objX = this.toGameX(this.lvlObjects[objectOffset+5],this.lvlObjects[objectOffset+6]);
				int objY = this.toGameY(this.lvlObjects[objectOffset+5],this.lvlObjects[objectOffset+6]);
			
				/* check if the object is on screen */
				if(!((objX >= -120 && objX <= 360 && objY >= -148 && objY <= 388) || objType == 1010 || objType == 1019 || objType == 1020)) continue;
				
				/* get the name of the sprite */
				String objName = TitleScene.getSpriteCode(objType,objSubtype);
				
				/* get the mirror status of the object */
				boolean objMirror = ((objType == 1000 || objType == 1011 || objType == 1017)
						&& (objSubtype == 1 || objSubtype == 2 || objSubtype == 17 || objSubtype == 31 || objSubtype == 29 || objSubtype == 30 || objSubtype == 35 || objSubtype == 38))
					|| (objType == 1005 && (objSubtype == 1 || objSubtype == 2 || objSubtype == 17 || objSubtype == 38))
					|| (objType == 2022 && (objSubtype == 45 || objSubtype == 46))
					|| (objType == 1001 && (objSubtype == 8 || objSubtype == 9))
					|| (objType == 1002 && (objSubtype == 12 || objSubtype == 13))
					|| objType == 1003
					|| objType == 1009
					|| (objType == 1004 && objSubtype == 14)
					|| (objType == 1006 && objSubtype == 19)
					|| objType == 1007 || objType == 1020
					|| (objType == 1012 && (objSubtype == 8 || objSubtype == 9))
					|| (objType == 1015 && (objSubtype == 8 || objSubtype == 9 || objSubtype == 32 || objSubtype == 33 || objSubtype == 34))
					|| objType == 1010 || objType == 1019
					|| objType == 1008;
				
				String objFile = TitleScene.getSheetName(objType);
				boolean objCache = false;
				// The cache argument is true only when slot 15 is 0, and types 1002 and 1006 never
				// get it.
				if(this.lvlObjects[objectOffset+15] == 0) objCache = true;
				if(objType == 1002) objCache = false;
				if(objType == 1006) objCache = false;
				
				/* in these levels the hero goes between the objects */
				if((this.levelIndex == 20 || this.levelIndex == 21 || this.levelIndex == 22) && !layerDrawn && this.lvlObjects[objectOffset+5] > this.layerSplitX){
					layerDrawn = true;
					this.drawHero(g);
				}
				
				/* draw the object */
				if(!objName.equals("no")) Animation.draw(g,objName,objFile,objCache,objX,objY,MainCanvas.instance.msElapsed,this.lvlObjects[objectOffset+2],objMirror,false);
				
				/* get the name of the hit bounds sprite */
				String hitName = TitleScene.getHitCode(objType,objSubtype);
				
				/* get the mirror status of the object */
				boolean hitMirror = ((objType == 1000 || objType == 1011 || objType == 1017 || objType == 1005) && objSubtype == 5) || objType == 1003;
				
				String hitFile = TitleScene.getBoxSheetName(objType);
				boolean hitCache = false;
				if(this.lvlObjects[objectOffset+15] == 0) hitCache = true;
				
				/* objects of type 1003 take their position from their path */
				if(objType == 1003){
					int[] pathPoint = new int[2];
					int[] pathData = new int[1];
					// Path point 0 of the path in slot 16 replaces the hotspot position, so the
					// hotspot follows the path rather than the object.
					getPathPoint(this.lvlObjects[objectOffset+16],0,pathPoint,pathData);
					objX = pathPoint[0]-TileMap.getViewX();
					objY = pathPoint[1]-TileMap.getViewY();
				}
				
				/* draw the hotspot */
				if(!hitName.equals("no")) Animation.draw(g,hitName,hitFile,hitCache,objX,objY,MainCanvas.instance.msElapsed,this.lvlObjects[objectOffset+2],hitMirror,false);
				
				if(objType == 1010){
					int[] pathPoint = new int[2];
					int[] pathData = new int[1];
					// Two path points are each marked with sprite "34", and the second call also
					// moves `objX`/`objY` to path point 0 for the code after it.
					getPathPoint(this.lvlObjects[objectOffset+16],50000000,pathPoint,pathData);
					Animation.draw(g,"34","objects.anm3",false,pathPoint[0]-TileMap.getViewX(),pathPoint[1]-TileMap.getViewY(),MainCanvas.instance.msElapsed,this.lvlObjects[objectOffset+2],true,false);
					
					getPathPoint(this.lvlObjects[objectOffset+16],0,pathPoint,pathData);
					objX = pathPoint[0]-TileMap.getViewX();
					objY = pathPoint[1]-TileMap.getViewY();
					Animation.draw(g,"34","objects.anm3",false,objX,objY,MainCanvas.instance.msElapsed,this.lvlObjects[objectOffset+2],true,false);
				}
				if(objType == 1019){
					int[] pathPoint = new int[2];
					int[] pathData = new int[1];
					getPathPoint(this.lvlObjects[objectOffset+16],0,pathPoint,pathData);
					objX = pathPoint[0]-TileMap.getViewX();
					objY = pathPoint[1]-TileMap.getViewY();
					Animation.draw(g,"34","objects.anm3",false,objX,objY,MainCanvas.instance.msElapsed,this.lvlObjects[objectOffset+2],true,false);
				}
				
				/* draw the left and right parts attached to the boss 1 sprite */
				if(objType == 1007 && objSubtype == 23){
					// Markers FAERL and FAERR of boss_1 frame "14" give the offsets of the two
					// side parts from the object position.
					Animation bossAnim = Animation.find("boss_1.anm3","14");
					int offLeftX = Animation.getMarkerX(bossAnim,"FAERL");
					int offLeftY = Animation.getMarkerY(bossAnim,"FAERL");
					int offRightX = Animation.getMarkerX(bossAnim,"FAERR");
					int offRightY = Animation.getMarkerY(bossAnim,"FAERR");
					
					Animation.draw(g,"22","set_boss_1.anm3",false,objX+offLeftX,objY+offLeftY,MainCanvas.instance.msElapsed,0L,true,false);
					// The two calls differ only in position and the fourth argument.
					Animation.draw(g,"22","set_boss_1.anm3",true,objX+offRightX,objY+offRightY,MainCanvas.instance.msElapsed,0L,true,false);
				}
				
				/* draw the boss 4 parts */
				if(objType == 1020){
					int offPartX = 0;
					int offPartY = 0;
					
					/* draw the parts */
					for(int k=0;k!=this.pb6PartPath.length;k++){
						int partType = this.pb6PartPath[k];
						
						String partName = "12";
						if(partType == 4 || partType == 3){
							partName = k == 0 || k == 3 ? "12" : "13";
						}
							
						if(partType == 0){
							partName = "14";
						}
						
						if(partType == 1){
							partName = "14";
						}
						
						if(partType == 5){
							if(k == 0) partName = "24";
							if(k == 1 || k == 2) partName = "25";
							if(k == 3) partName = "26";
						}
						
						// Markers D1 to D4 of boss_4 frame "10" place parts 0 to 3 relative to the
						// boss.
						Animation partFile = Animation.find("boss_4.anm3","10");
						if(k == 0){
							offPartX = Animation.getMarkerX(partFile,"D1");
							offPartY = Animation.getMarkerY(partFile,"D1");
						}
						if(k == 1){
							offPartX = Animation.getMarkerX(partFile,"D2");
							offPartY = Animation.getMarkerY(partFile,"D2");
						}
						if(k == 2){
							offPartX = Animation.getMarkerX(partFile,"D3");
							offPartY = Animation.getMarkerY(partFile,"D3");
						}
						if(k == 3){
							offPartX = Animation.getMarkerX(partFile,"D4");
							offPartY = Animation.getMarkerY(partFile,"D4");
						}
						
						// Subtracting the part's shot time restarts its animation clock from the
						// moment that part last fired.
						Animation.draw(g,partName,"boss_4.anm3",false,objX+offPartX,objY+offPartY,MainCanvas.instance.msElapsed-this.pb6PartShotTime[k],0L,true,false);
						
						/* draw the pipe reaching down to the Y3 point */
						if(partType == 1 || partType == 3){
							int partX = objX + offPartX;
							int partY = objY + offPartY;
							
							// The pipe runs from the part down to the Y3 point, in screen pixels.
							int reach = ((int[]) this.lvlPoints.get("Y3"))[2]-TileMap.getViewY()-partY;
							int step = Animation.getMarkerY(Animation.find("boss_4.anm3","16"),"D");
							int stepX = Math.abs(Animation.getMarkerY(Animation.find("boss_4.anm3","21"),"D"));
							
							TextRenderer.setClip(new Rect(0,partY,240,reach));
								// One segment more than fits, so a remainder is still covered and
								// the clip trims the excess. For example, reach 100 with step 24
								// gives 5 segments spanning 120.
								int laserStep = reach/step+1;
								int laserStep2 = reach/stepX+1;
									
								// The loop counts with `!=`, so a count of zero or less from a
								// negative reach must not enter it.
								if (laserStep > 0) {
									for (int m = 0; m != laserStep; m++) {
										Animation.draw(g, "16", "boss_4.anm3", false, partX, partY + m * step, MainCanvas.instance.msElapsed, 0L, true, false);
									}
								}
								
								// Only type 3 adds a second run of "21" segments laid upward from
								// the pipe end. Their count comes from the absolute marker of
								// frame "21".
								if (laserStep2 > 0 && partType == 3) {
									for (int m = 0; m != laserStep2; m++) {
										Animation.draw(g, "21", "boss_4.anm3", false, partX, partY + reach - m * stepX, MainCanvas.instance.msElapsed, 0L, true, false);
									}
								}
							TextRenderer.setClip(null);
							
							// The end piece sits at the pipe end outside the clip, so it is never
							// cut off.
							Animation.draw(g, "18", "boss_4.anm3", false, partX, partY + reach, MainCanvas.instance.msElapsed, 0L, true, false);
							
							// The pipe end is stored after conversion by `toScreenX`/`toScreenY`, for use
							// outside drawing.
							this.pb6PartPipeX[k] = this.toScreenX(partX);
							this.pb6PartPipeY[k] = this.toScreenY(partY + reach);
						}
					}
					
					/* calculate health */
					int hsHealth = 0;
					// The health shown is the sum of all four parts' shares.
					for(int k = 0;k!=this.pb6PartPath.length;k++){
						hsHealth += this.pb6PartHSHealth[k];
					}
					
					/* draw the health */
					Animation.draw(g,"32","boss_4.anm3",false,0,0,MainCanvas.instance.msElapsed,0L,true,false);
					
					Animation healthFile = Animation.find("boss_4.anm3","32");
					int offHealthX = Animation.getMarkerX(healthFile,"HP");
					int offHealthY = Animation.getMarkerY(healthFile,"HP");
	
					// Full width is reached at 4 * 4500 = 18000 total health. For example, with
					// marker x 40 and total 9000 the bar is 9000 * 200 / 18000 = 100 pixels wide.
					int healthWidth = hsHealth*(240-offHealthX)/(this.defaultTimer<<2);
					
					TextRenderer.setClip(new Rect(offHealthX,0,healthWidth,297));
					
					// The fill sprite is drawn at time 0 and cut to `healthWidth` by the clip set
					// just above.
					Animation.draw(g,"33","boss_4.anm3",false,offHealthX,offHealthY,0L,0L,false,false);
					
					TextRenderer.resetClip();
				}
				
				/* draw the extending part of this object */
				if(objType == 1006 && objSubtype == 19){
					/* calculate the offset of the part */
					String boxName = TitleScene.getSpriteCode(objType,objSubtype);
					String boxFile = TitleScene.getSheetName(objType);
					
					Animation boxAnim = Animation.find(boxFile,boxName);
					int offRingX = Animation.getMarkerX(boxAnim,"FAER");
					int offRingY = Animation.getMarkerY(boxAnim,"FAER");
					
					// This part works in level coordinates minus the view, not through
					// `toGameX`/`toGameY`.
					int objPosX = this.lvlObjects[objectOffset+5];
					int objPosY = this.lvlObjects[objectOffset+6];
					int objDist = this.lvlObjects[objectOffset+24];
					
					/* draw the repeated segments */
					int drawHoleStep = Animation.getMarkerY(Animation.find(boxFile,"22"),"D");
					int offDistY = objPosY+offRingY-TileMap.getViewY();
					// The clip starts at the ring and is `objDist` tall, so the segments never
					// show past the part's length.
					TextRenderer.setClip(new Rect(0,offDistY,240,objDist));
					// For example, length 50 with spacing 16 gives 4 segments covering 64, and the
					// clip trims them back to 50.
					int additionalSteps = objDist/drawHoleStep + 1;
					
					if(additionalSteps > 0){
						for(int k = 0;k!=additionalSteps;k++){
							Animation.draw(g,"22",boxFile,hitCache,objPosX+offRingX-TileMap.getViewX(),objPosY+offRingY+k*drawHoleStep-TileMap.getViewY(),MainCanvas.instance.msElapsed,0L,true,false);
						}
					}

					TextRenderer.setClip(null);
						// The end piece "23" is drawn unclipped, exactly `objDist` below the ring.
						Animation.draw(g,"23",boxFile,hitCache,objPosX+offRingX-TileMap.getViewX(),objPosY+offRingY-TileMap.getViewY()+objDist,MainCanvas.instance.msElapsed,0L,true,false);
				}
			}
		}
		
		/* draw the hero if no object was past it */
		if((this.levelIndex == 20 || this.levelIndex == 21 || this.levelIndex == 22) && !layerDrawn){
			this.drawHero(g);
		}
	}
}
