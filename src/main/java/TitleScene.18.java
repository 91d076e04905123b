/*
 * Runs a staged, time-driven encounter. updateStage moves a stage counter (counterA) through
 * phases 0–7, where a moving aim point (eventX/eventY) is tested against hit boxes: targets,
 * turrets or boss parts on the anchor-placed body for each phase, then flying shots and a final
 * box. updatePlayer moves a second point and its camera, and when an attack animation ends it
 * tests a 48x48 box against table entries and objects. All timing compares
 * MainCanvas.instance.elapsedMillis with stored start stamps. Entity data lives in flat int arrays
 * with fixed strides, and these arrays, the rects and anchorTable must be set before either update
 * runs, because they are dereferenced without checks.
 */
import java.util.Hashtable;
import java.util.Random;

public final class TitleScene
{
	public static TitleScene		instance				= null;		

	private Random					random;
	
	private long					idleLimitA			= 12500;
	/**
	 * bonusTime and bossDelay are updatePlayer's x and y speeds in units per 100 seconds: position
	 * = origin ± speed*dt/100000, so 100 ms moves 18 units horizontally (18500*100/100000,
	 * truncated).
	 */
	private long					bonusTime				= 18500;
	private long					bossDelay				= 18000;
	/**
	 * cameraSpeedX (x) and bonusInterval (y) are the aim point's speeds in updateStage, scaled
	 * like bonusTime: 400 ms gives 10500*400/100000 = 42 units in x.
	 */
	private long					cameraSpeedX			= 10500;
	private long					bonusInterval			= 10000;	
	private long					flashDelay3				= 3500;
	private long					attackDelay				= 4000;	
	private long					chargeDelay				= 4000;	
	private long					chaseTime				= 6000;
	private long					bonusDelay				= 700;	
	private long					cooldownTime			= 3500;	
	private long					blinkDelay2				= 2000;		
	
	/**
	 * Energy regained per 100 ms: a 50 ms gap adds 50*20/100 = 10 energy, and the result is
	 * clamped to 0..10000.
	 */
	private int						scoreRate					= 20;	
	/**
	 * Length in ms of one state-62 round; the hit test fires once after three quarters of it (450
	 * ms).
	 */
	private int						roundLength					= 600;
	/**
	 * Turret timers: cooldownA holds kind 0 before it becomes 3, cooldownB holds kinds 1 and 4,
	 * and cooldownC holds kind 3 before it fires.
	 */
	private int						cooldownA		 			= 2600;	
	private int 					cooldownB					= 350;	
	private int						cooldownC						= 350;		
	/**
	 * How long a turret stays in kind 5, the only kind that can be hit, before it drops to 4.
	 */
	private int						idleTimeout 				= 5000;		
	/**
	 * In phase 5, cameraWaitTime passes before a volley is armed and cameraInterval more before
	 * its four shots launch, so a volley comes about every 8750 ms.
	 */
	private int 					cameraWaitTime		 			= 7000;
	private int 					cameraInterval	 				= 1750;

	/**
	 * Minimum gap in ms between the random spark marks of phases 6 and 7.
	 */
	private long 					tickInterval				= 100;	
	
	public int 		    			difficulty 					= 0;
	
	public static int[]				frameIds = { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };
	
	private int 					hitCount 						= 0;
	
	/**
	 * Full width and height of the 1011 object box, centred on the object's x and rising from its
	 * y.
	 */
	private int						hitWidth				= 15;		
	private int						hitHeight				= 50;
	private int						attackWidth				= 45;	
	private int						attackHeight			= 40;		
	/**
	 * bigBoxHalfW is used as the full width of the 1017 box, which is centred and rises bigBoxH
	 * from the object's y.
	 */
	private int						bigBoxHalfW			= 60;
	private int 					bigBoxH			= 60;
	/**
	 * Turrets aim at the game-space point (heroX, 297 - heroBottomMargin), i.e. (26, 223).
	 */
	private int						heroBottomMargin 			= 74;	
	private int						heroX 					= 26;	
	private int 					enemyBoxW				= 30;
	private int 					enemyBoxH				= 30;		
	private int 					coinHalfW			= 15;		
	private int 					coinHalfH			= 15;		
	/**
	 * Half extents of the final-phase box around carX2/carY2, giving 66x66.
	 */
	private int					hitHalfWidth2 			= 33;
	private int				 	hitHalfHeight2 			= 33;
	/**
	 * obstacleHalfW is a half width, but obstacleHalfH is the full height of a box that rises from
	 * its anchor; the small and wide shapes below follow the same pattern.
	 */
	private int 					obstacleHalfW		= 9;
	private int 					obstacleHalfH		= 40;		
	private int 					smallBoxHalfW				= 10;		
	private int						smallBoxH				= 25;		
	private int						wideBoxHalfW			= 12;		
	private int						wideBoxH				= 41;		
	/**
	 * Half extents of the square 28x28 box around each carFrames point.
	 */
	private int 					railHalfW				= 14;
	private int						railHalfH				= 14;	
	/**
	 * hitMarginX is a half width and hitMarginY a full height for bossTable boxes that rise from
	 * the entry's point.
	 */
	private int 					hitMarginX				= 10;	
	private int						hitMarginY				= 45;			
	
	private int 					state				= 10;
	
	private long 					stateStartTime 					= 0;
	private long 					lastScoreTick 					= 0;
	
	/**
	 * When this reaches 0, updateStage switches to phase 7.
	 */
	private int						health					= 20;	
	private int						energy     					= 10000;
	
	public int 		    			score     					= 0;
	
	/**
	 * Set when the state-62 hit test runs, so it fires only once per round.
	 */
	private boolean 				bonusTriggered 	= false;


	/**
	 * 14 suppresses the prompts in updateStage; 19 and 26 are the states that phases 6 and 7 end
	 * in.
	 */
	public int 		    			mode     						= -1;
	/**
	 * Base time for the 700 ms delay before the first prompt.
	 */
	private int						startTime;
	
	private int						targetX 						= 0;
	private int						targetY				 			= 0;
	private int						moveDirection 					= 0;
	private int						originX 						= 0;
	private int				 		originY 						= 0;
	private int						cameraX 						= 0;
	private int						cameraY 						= 0;
	private int						moveStartTime 					= 0;
	
	private Rect 					cameraBounds		= null;
	private Rect				 	panelBox		 	= null;
	
	/**
	 * Interval in ms between resetCycle calls during phase 6.
	 */
	private int						cycleMs 				= 1000;
	/**
	 * Records of 25 ints: [0] type, [1] state, [5] and [6] the point that the box is built on.
	 */
	private int[]					objects;
	private int 					currentTrigger 				= -1;
	/**
	 * Records of 9 ints: [0] id (2010 marks a shootable shot and is set to 0 when hit), [7] and
	 * [8] its position.
	 */
	private int[] 					cameraBuffer;
	/**
	 * Records of 7 ints: [0] kind (0 never collides), [1] state (2 is skipped), [3] and [4] the
	 * box anchor.
	 */
	private int[] 					bossTable;
	
	private int 					camX2					= 0;
	private int 					camY2					= 0;
	private int 					camStartX				= 0;
	private int 					eventX					= 0;
	private int						eventY					= 0;
	/**
	 * Direction code of the aim point: 2 left, 3 right, 4 up, 5 down, 7 left-up, 8 left-down, 9
	 * right-up, 10 right-down; other values leave it still.
	 */
	private int				 		eventSubState			= 0;
	/**
	 * Position and time at which the current move began; the position is recomputed from this
	 * snapshot each tick instead of being accumulated.
	 */
	private int						prevEventX				= 0;
	private int 					prevEventY				= 0;
	private int				 		eventTime						= 0;
	
	/**
	 * Camera clamp range and aim-point range, rebuilt from anchors when phases 1 and 3 finish.
	 */
	private Rect 					cameraLimits		= null;
	private Rect				 	cameraRectB		 	= null;
	
	/**
	 * counterA is the stage phase; counterB is the time stamp at which the current phase began.
	 */
	private int counterA = 0;
	private int counterB = 0;
	
	/**
	 * Parallel per-target arrays for phase 0: flag (0 live, 1 hit), shape (0, 1 or 2) and x,y
	 * offset pairs at [2i] and [2i+1].
	 */
	private int[] carHitFlags;
	private int[] carHitSeeds;
	private int[] carHitFrames;	
	/**
	 * Offset pairs and live flags (0 live) for the phase-2 square targets.
	 */
	private int[] carFrames;
	private int[] carFlagsA;	
	private int lastTick2	= 0;
	private int lastSpawnTime 	= 0;
	
 	/**
 	 * Its length gives the number of phase-2 turrets; carKindsB holds each one's state,
 	 * carStateTimes its state start, carHits its remaining hits, and carX/carY its position.
 	 */
 	private String[] carNames2 = { new String( "D" ), new String( "D_2" ), new String( "D_3" ) };
	private int[] carKindsB;
	private int[] carStateTimes;
	private int[] carHits;
	private int[] carX;
	private int[] carY;		
	
 	/**
 	 * Its length gives the number of phase-4 parts, which use the same state machine as the
 	 * turrets with the boss arrays.
 	 */
 	private String[] bossNames = { new String( "D" ), new String( "D_3" ) };
	private int[] bossFrames;
	private int[] bossFramesA;
	private int[] bossStates;
	private int[] bossStarts;
	private int[] bossHits;
	private int[] bossX;		
	private int[] bossY;	
	
	/**
	 * Time stamp at which state 61 began; state 61 turns into 62 after 700 ms.
	 */
	private int phase2              = 0;
	/**
	 * Kept within 0..100; each phase-5 hit removes 5, and reaching 0 starts phase 6.
	 */
	private int lifeMeter;	
	/**
	 * flashPhase 0 waits cameraWaitTime and 1 waits cameraInterval, both measured from flashStart.
	 */
	private int flashPhase;      
	private int flashStart;       	
	
	private int carX2 = 0;
	private int carY2 = 0;
	
	/**
	 * One-shot guards, so that each prompt in updateStage is shown at most once.
	 */
	private boolean flagA = false;
	private boolean flagB = false;
	private boolean flagC = false;
	private boolean flagD = false;
	private boolean flagE = false;
	private boolean flagF = false;

	/**
	 * Maps string keys to int arrays in which [1] is x and [2] is y.
	 */
	private Hashtable anchorTable = null;
	
	/**
	 * Runs one tick: prompts, aim-point and camera movement, phase transitions, the timed hit
	 * test, turret AI, volleys, the end sequences and energy regen, in that order, so a phase
	 * change made early takes effect later in the same tick.
	 */
	private void updateStage()
	{
		boolean need = false;
		int t = MainCanvas.instance.elapsedMillis - startTime;
		// The else-if makes the second prompt of a phase wait for a later tick. At t = 701 with
		// counterA 0, trigger 518 is set; on the next call, trigger 203.
		if( !flagA && t > 700 && counterA == 0 && mode != 14 ) { need = true; flagA = true; currentTrigger = 518; }
		else if( !flagB && flagA && counterA == 0 && mode != 14 ) { need = true; flagB = true; currentTrigger = 203; }
		if( !flagC && counterA == 2 && mode != 14 ) { need = true; flagC = true; currentTrigger = 509; }
		else if( flagC && !flagD && counterA == 2 && mode != 14 ) { need = true; flagD = true; currentTrigger = 202; }
		if( !flagE && counterA == 4 && mode != 14 ) { need = true; flagE = true; currentTrigger = 510; }
		if( !flagF && counterA == 5 && mode != 14 ) { need = true; flagF = true; currentTrigger = 511; }
		
		// Entering state 14 also makes the prompt checks above fail until the mode changes.
		if( need )
		{
			setState( 14 );
			MenuScreens.instance.setScreen( 1 );
			MainCanvas.instance.pause();
		}
		
		if( counterA == 0 || counterA == 2 || counterA == 4 || counterA == 5 )
		{
			long dt = MainCanvas.instance.elapsedMillis - eventTime;		
			// Example: direction 7 with dt = 200 ms gives eventX = prevEventX - 21 and eventY =
			// prevEventY - 20.
			if( eventSubState == 2 || eventSubState == 7 || eventSubState == 8 ) eventX = (int) (prevEventX - ( cameraSpeedX * dt / 100000 ) );
			if( eventSubState == 3 || eventSubState == 9 || eventSubState == 10 ) eventX = (int) (prevEventX + ( cameraSpeedX * dt / 100000 ) );
			if( eventSubState == 4 || eventSubState == 7 || eventSubState == 9 ) eventY = (int) (prevEventY - ( bonusInterval * dt / 100000 ) );
			if( eventSubState == 5 || eventSubState == 8 || eventSubState == 10 ) eventY = (int) (prevEventY + ( bonusInterval * dt / 100000 ) );
			eventX = MathUtil2.clamp( eventX, cameraRectB.x, cameraRectB.x + cameraRectB.width );
			eventY = MathUtil2.clamp( eventY, cameraRectB.y, cameraRectB.y + cameraRectB.height );
			// The camera trails with a dead zone of ±60 in x and ±59 in y: with eventX 500 and
			// camX2 420 the gap is 80, so camX2 becomes 440.
			if( eventX - camX2 < -60 ) camX2 = eventX + 60;
			if( eventX - camX2 > 60 ) camX2 = eventX - 60;
			if( eventY - camY2 < -59 ) camY2 = eventY + 59;
			if( eventY - camY2 > 59 ) camY2 = eventY - 59;
			camX2 = MathUtil2.clamp( camX2, cameraLimits.x, cameraLimits.x + cameraLimits.width );
			camY2 = MathUtil2.clamp( camY2, cameraLimits.y, cameraLimits.y + cameraLimits.height );
		}
		
		// Rounds alternate: state 61 waits 700 ms and then moves to 62.
		if( state == 61 && ( counterA == 0 || counterA == 2 || counterA == 4 || counterA == 5 ) )
		{
			int tf = MainCanvas.instance.elapsedMillis - phase2;
			if( tf > 700 )
			{
				phase2 = MainCanvas.instance.elapsedMillis;
				changeState( 62 );		
			}
		}
		
		// Phase 1 pans the camera over 3000 ms to the midpoint of the CAM2 and CAM2_2 x values;
		// with 1000 and 1480 that is 1240.
		if( counterA == 1 )
		{
			long dt = MainCanvas.instance.elapsedMillis - counterB;
			
			int[] n = (int[]) anchorTable.get("CAM2"); 
			int[] m = (int[]) anchorTable.get( "CAM2_2" );
			int targetCamX = ( m[ 1 ] - n[ 1 ] ) / 2 + n[ 1 ];
			
			camX2 = MathUtil2.interpolate( camStartX, targetCamX, 3000, dt, 10 );
			
			if( dt > 3000 )
			{	
				int[] train = (int[]) anchorTable.get("TRAIN2");
				// The camera range is inset 120 on each side horizontally, 148 at the top and 149
				// at the bottom (297 in total) from the aim-point range.
				cameraLimits = new Rect( n[ 1 ] + 120, n[ 2 ] + 148, (m[ 1 ] - n[ 1 ] ) - 240, ( train[ 2 ] - n[ 2 ] ) - 297 );
				cameraRectB = new Rect( n[ 1 ], n[ 2 ], ( m[ 1 ] - n[ 1 ] ), ( train[ 2 ] - n[ 2 ] ) );	
				int[] floor = (int[]) anchorTable.get( "100" ); 
				eventX = targetCamX;
				// The aim point restarts at the pan target, 148 above the "100" anchor's y.
				eventY = floor[ 2 ] - 148;		
				counterA = 2;
				counterB = MainCanvas.instance.elapsedMillis;	
			}						
		}	
		
		if( counterA == 3 )
		{
			long dt = MainCanvas.instance.elapsedMillis - counterB;
			
			int[] n = (int[]) anchorTable.get("CAM3"); 
			int[] m = (int[]) anchorTable.get( "CAM3_2" );
			int targetCamX = ( m[ 1 ] - n[ 1 ] ) / 2 + n[ 1 ];
			
			camX2 = MathUtil2.interpolate( camStartX, targetCamX, 3000, dt, 10 );
			
			if( dt > 3000 )
			{	
				int[] train = (int[]) anchorTable.get("TRAIN3");
				cameraLimits = new Rect( n[ 1 ] + 120, n[ 2 ] + 148, (m[ 1 ] - n[ 1 ] ) - 240, ( train[ 2 ] - n[ 2 ] ) - 297 );
				cameraRectB = new Rect( n[ 1 ], n[ 2 ], ( m[ 1 ] - n[ 1 ] ), ( train[ 2 ] - n[ 2 ] ) );	
				int[] floor = (int[]) anchorTable.get( "100" ); 
				eventX = targetCamX;
				eventY = floor[ 2 ] - 148;		
				counterA = 4;
				counterB = MainCanvas.instance.elapsedMillis;	
			}								
		}				
		
		if( counterA == 0 )
		{			
			int v= 0;
			// The loop is bounded by carHitSeeds but reads carHitFlags, so the two arrays must be
			// the same length; the phase ends when no target is still live.
			for( int i = 0; i!= carHitSeeds.length; i++ )
			{
				int f = carHitFlags[ i ];
				if( f == 0 ) v++;
			}
			
			if( v == 0 )
			{
				counterA = 1;
				counterB = MainCanvas.instance.elapsedMillis;
				camStartX = camX2;
			}
		}
		
		// Phase 2 ends only when every turret is in kind 2.
		if( counterA == 2 )
		{
			int v= 0;
			for( int i = 0; i!= carKindsB.length; i++ )
			{
				int f = carKindsB[ i ];
				if( f != 2 ) v++;
			}
			
			if( v == 0 )
			{
				counterA = 3;
				counterB = MainCanvas.instance.elapsedMillis;
				camStartX = camX2;
			}
		}
		
		if( counterA == 4 )
		{
			int v = 0;
			for( int i = 0; i!= bossStates.length; i++ )
			{
				int f = bossStates[ i ];
				if( f != 2 ) v++;
			}
			
			if( v == 0 )
			{
				counterA = 5;
				counterB = MainCanvas.instance.elapsedMillis;
				camStartX = camX2;
			}		
		}
		
		if( state == 62 )
		{
			long dt;
			// The round ends once dt passes roundLength; the hit test below fires once dt passes
			// 450 ms.
			if( ( dt = ( MainCanvas.instance.elapsedMillis - stateStartTime ) ) > roundLength ) changeState( 61 );		
			if( dt > ( ( roundLength * 3 ) / 4 ) && !bonusTriggered )
			{
				bonusTriggered = true;
				if( counterA == 0 )
				{
					int[] nums;
					int trainNum = ( nums = (int[]) anchorTable.get("TRAIN1") )[1]; 
					int trainY = nums[2];
					Animation.get("train.anm3", "12");	
					Rect cageBox;
					for( int ti = 0; ti!= carHitSeeds.length; ++ti )
					{
						int x = carHitFrames[ ti << 1 ];
						int y = carHitFrames[ ( ti << 1 ) + 1 ];
						int f = carHitFlags[ ti ];
						int k = carHitSeeds[ ti ];										
						// Shape 0 is 18x40, shape 1 is 20x25 and shape 2 is 24x41; each is centred
						// on the target's x and rises from its y.
						cageBox = new Rect( trainNum + x - obstacleHalfW, trainY + y - obstacleHalfH, obstacleHalfW << 1, obstacleHalfH );
						if( k == 1 ) cageBox = new Rect( trainNum + x - smallBoxHalfW, trainY + y - smallBoxH, smallBoxHalfW << 1, smallBoxH );
						if( k == 2 ) cageBox = new Rect( trainNum + x - wideBoxHalfW, trainY + y - wideBoxH, wideBoxHalfW << 1, wideBoxH );							
					
						if( f == 0 )
						{
							if( cageBox.contains( eventX, eventY ) )
							{
								carHitFlags[ ti ] = 1;
								addHitMark( 10, trainNum + x, trainY + y - smallBoxH / 2 );
								resetCycle();										
								int huu = 15;
								// Difficulty 0, 1 and 2 award 10, 50 and 100 points with marks 15,
								// 16 and 4; any other value awards no points and uses mark 15.
								if( difficulty == 0 ){ huu = 15; score += 10; }
								if( difficulty == 1 ){ huu = 16; score += 50; }
								if( difficulty == 2 ){ huu = 4; score += 100; }								
								addHitMark( huu, trainNum + x, trainY + y - smallBoxH / 2  );								
							}
						}
					}
				}		
				
				if( counterA == 2 )
				{
					int[] nums;
					int trainNum = ( nums = (int[]) anchorTable.get("TRAIN2") )[1]; 
					int trainY = nums[2];
					Animation.get("train.anm3", "10");				
					
					for( int ti = 0; ti!= carFlagsA.length; ++ti )
					{
						int x = carFrames[ ti << 1 ];
						int y = carFrames[ ( ti << 1 ) + 1 ];
						int f = carFlagsA[ ti ];
						
						Rect cageBox = new Rect( trainNum + x - railHalfW, trainY + y - railHalfH, railHalfW << 1, railHalfH << 1 );
				
						if( f == 0 )
						{
							if( cageBox.contains( eventX, eventY ) )
							{
								carFlagsA[ ti ] = 1;
								addHitMark( 9, trainNum + x, trainY + y );
								resetCycle();														
							}
						}
					}
		
					for( int i = 0; i!= carNames2.length; i++ )
					{
						int x = bossFrames[ i << 1 ];
						int y = bossFrames[ ( i << 1 ) + 1 ];
						int kind = carKindsB[ i ];
						Rect box;
						if( kind == 5 )
						{
							// The box's top-left corner is the turret offset, and it can be hit
							// only while the turret is in kind 5.
							box = new Rect( x + trainNum, trainY + y, enemyBoxW, enemyBoxH );
							
							if( box.contains( eventX, eventY ) )
							{							
								carHits[ i ]--;
								// A turret is destroyed only when its count drops below 0, so a
								// count of 2 takes three hits: 1, 0, then -1.
								if( carHits[ i ] < 0 )
								{
									carKindsB[ i ] = 2;
									addHitMark( 9, eventX, eventY );
									resetCycle();
									addHitMark( 10, carX[ i ], carY[ i ] );					
									addHitMark( 4, carX[ i ], carY[ i ] );									
								} else
								{
									addHitMark( 9, eventX, eventY );
									resetCycle();
								}
							}
						}						
					}						
				}	
				
				if( counterA == 4 )
				{
					int[] nums;
					int trainNum = ( nums = (int[]) anchorTable.get("TRAIN3") )[1]; 
					int trainY = nums[2];
					Animation.get("train.anm3", "11");				
		
					for( int i = 0; i!= bossNames.length; i++ )
					{
						int x = bossFramesA[ i << 1 ];
						int y = bossFramesA[ ( i << 1 ) + 1 ];
						int kind = bossStates[ i ];
						Rect box;
						if( kind == 5 )
						{
							box = new Rect( x + trainNum, trainY + y, enemyBoxW, enemyBoxH );
							
							if( box.contains( eventX, eventY ) )
							{							
								bossHits[ i ]--;
								if( bossHits[ i ] < 0 )
								{
									bossStates[ i ] = 2;
									addHitMark( 9, eventX, eventY );
									resetCycle();
									addHitMark( 10, bossX[ i ], bossY[ i ] );									
								} else
								{
									addHitMark( 9, eventX, eventY );
									resetCycle();
								}
							}
						}						
					}						
				}											
				
				if( counterA == 5 )
				{
					Rect box;
					
					// Only whole 9-int records are scanned, and zeroing [0] removes the shot from
					// later checks.
					for( int i = 0; i != cameraBuffer.length / 9; i++ )
					{
						int base = i * 9; 
						int id = cameraBuffer[ base ];
						if( id == 2010 )
						{						
							box = new Rect( cameraBuffer[ base + 7 ] - coinHalfW, cameraBuffer[ base + 8 ] - coinHalfW, coinHalfW << 1, coinHalfH << 1 );
							if( box.contains( eventX, eventY ) )
							{
								cameraBuffer[ base ] = 0; 
								addHitMark( 9, eventX, eventY );							
							}
						}
					}	
					
					// A hit on this box costs 5 life, so 20 hits take lifeMeter from 100 to 0.
					box = new Rect( carX2 - hitHalfWidth2, carY2 - hitHalfHeight2, hitHalfWidth2 << 1, hitHalfHeight2 << 1 );	
					
					if( box.contains( eventX, eventY ) )
					{
						lifeMeter -= 5;
						lifeMeter = MathUtil2.clamp( lifeMeter, 0, 100 );
						addHitMark( 9, eventX, eventY );						
						resetCycle();
					}																	
				}				
			}
		}
		
		if( counterA == 2 )
		{
			// Turret cycle: 0 waits cooldownA and becomes 3; 3 waits cooldownC, fires, then
			// becomes 1 when r is above 60 or 0 otherwise; 1 waits cooldownB and becomes 5; 5
			// waits idleTimeout and becomes 4; 4 waits cooldownB and becomes 0; 2 never changes.
			for( int i = 0; i!= carNames2.length; i++ )
			{
				int kind = carKindsB[ i ];
				int since = carStateTimes[ i ];
				int diff = MainCanvas.instance.elapsedMillis - since;
				
				if( kind == 0 )
				{
					if( diff > cooldownA )
					{
						carKindsB[ i ] = 3;
						carStateTimes[ i ] = MainCanvas.instance.elapsedMillis;
					}
				} else if( kind == 1 )
				{
					if( diff > cooldownB )
					{
						carKindsB[ i ] = 5;
						carStateTimes[ i ] = MainCanvas.instance.elapsedMillis;
					}					
				} else if( kind == 3 )
				{
					if( diff > cooldownC )
					{
						int r = randomRange( 0, 100 );
						if( r > 60 ) carKindsB[ i ] = 1;
						else carKindsB[ i ] = 0;
						carStateTimes[ i ] = MainCanvas.instance.elapsedMillis;	
						// The angle comes from the turret's game position minus the aim point (26,
						// 223).
						int angle = MathUtil.angle( -( heroX - toGameX( carX[ i ], carY[ i ] ) ), -( (297 - heroBottomMargin ) - toGameY( carX[ i ], carY[ i ] ) ) );						
						addBullet( 2009, carX[ i ], carY[ i ], angle, cameraBuffer );						
					}					
				} else if( kind == 4 )
				{
					if( diff > cooldownB )
					{
						carKindsB[ i ] = 0;
						carStateTimes[ i ] = MainCanvas.instance.elapsedMillis;
					}					
				}else if( kind == 5 )
				{
					if( diff > idleTimeout )
					{
						carKindsB[ i ] = 4;
						carStateTimes[ i ] = MainCanvas.instance.elapsedMillis;
					}					
				}					
			}			
		}
		
		if( counterA == 4 )
		{
			for( int i = 0; i!= bossNames.length; i++ )
			{
				int kind = bossStates[ i ];
				int since = bossStarts[ i ];
				int diff = MainCanvas.instance.elapsedMillis - since;
				
				if( kind == 0 )
				{
					if( diff > cooldownA )
					{
						bossStates[ i ] = 3;
						bossStarts[ i ] = MainCanvas.instance.elapsedMillis;
					}
				} else if( kind == 1 )
				{
					if( diff > cooldownB )
					{
						bossStates[ i ] = 5;
						bossStarts[ i ] = MainCanvas.instance.elapsedMillis;
					}					
				} else if( kind == 3 )
				{
					if( diff > cooldownC )
					{
						int r = randomRange( 0, 100 );
						if( r > 60 ) bossStates[ i ] = 1;
						else bossStates[ i ] = 0;
						bossStarts[ i ] = MainCanvas.instance.elapsedMillis;	
						int angle = MathUtil.angle( -( heroX - toGameX( bossX[ i ], bossY[ i ] ) ), -( (297 - heroBottomMargin ) - toGameY( bossX[ i ], bossY[ i ] ) ) );						
						addBullet( 2009, bossX[ i ], bossY[ i ], angle, cameraBuffer );						
					}					
				} else if( kind == 4 )
				{
					if( diff > cooldownB )
					{
						bossStates[ i ] = 0;
						bossStarts[ i ] = MainCanvas.instance.elapsedMillis;
					}					
				}else if( kind == 5 )
				{
					if( diff > idleTimeout )
					{
						bossStates[ i ] = 4;
						bossStarts[ i ] = MainCanvas.instance.elapsedMillis;
					}					
				}					
			}			
		}		
		
		if( counterA == 5 )
		{
			int tf = MainCanvas.instance.elapsedMillis - flashStart;
			// The else-if means the wait and the launch never happen in the same tick.
			if( tf > cameraWaitTime && flashPhase == 0 )
			{
				flashPhase = 1;
				flashStart = MainCanvas.instance.elapsedMillis;				
			} else if( flashPhase == 1 )
			{
				if( tf > cameraInterval )
				{
					flashPhase = 0;
					flashStart = MainCanvas.instance.elapsedMillis;
					
					for( int i = 0; i!= 4; i++ )
					{
						// Each of the four shots starts at a random game x in 10..240 and a y 7 to
						// 37 above the top, aimed like the turret shots.
						int x = randomRange( 10, 240 );
						int y = -randomRange( 7, 37 );
						int angle = MathUtil.angle( -( heroX - x ), -( (297 - heroBottomMargin ) - y ) );						
						addBullet( 2010, toScreenX( x ), toScreenY( y ), angle, cameraBuffer );
					}				
				}
			}																
		}
		
		if( lifeMeter == 0 )
		{
			// The guard stamps counterB only once, so the 4000 ms timer is not restarted on every
			// tick.
			if( counterA != 6 )
			{
				counterA = 6;
				counterB = MainCanvas.instance.elapsedMillis;
				flashPhase = 0;
				flashStart = MainCanvas.instance.elapsedMillis;
			}
		}
		
		if( counterA == 6 )
		{
			// Phase 6 scatters sparks over the final box every tickInterval, calls resetCycle
			// every cycleMs and switches to state 19 after 4000 ms.
			int diff = MainCanvas.instance.elapsedMillis - counterB;
			int tf;			
			if( ( tf = ( MainCanvas.instance.elapsedMillis - lastTick2 ) ) > tickInterval )
			{
				lastTick2 = MainCanvas.instance.elapsedMillis;
				addHitMark( 9, randomRange( carX2 - hitHalfWidth2, carX2 + hitHalfWidth2 ), randomRange( carY2 - hitHalfHeight2,  carY2 + hitHalfHeight2 ) );				
			}
			
			int tf2;
			if( ( tf2 = ( MainCanvas.instance.elapsedMillis - lastSpawnTime ) ) > cycleMs )
			{
				lastSpawnTime = MainCanvas.instance.elapsedMillis;
				resetCycle();				
			}			
			if( diff > 4000 )
			{
				if( mode != 19 ) setState( 19 );
			}
		}
		
		drainEnergy();		

		long delta;
		// The whole gap since the last regen counts, so a 120 ms gap adds 24 energy at once.
		if( ( delta = MainCanvas.instance.elapsedMillis - lastScoreTick ) > 40 )
		{
			lastScoreTick = MainCanvas.instance.elapsedMillis;
			energy += ( delta * scoreRate ) / 100;
			energy = MathUtil2.clamp( energy, 0, 10000 );
		}
		
		if( health == 0 )
		{
			if( counterA != 7 )
			{
				counterA = 7;
				counterB = MainCanvas.instance.elapsedMillis;
			}
		}	
		
		// This check comes after phase 6, so health reaching 0 takes over from it; sparks cover
		// getHitBox, and state 26 follows after 3000 ms.
		if( counterA == 7 )
		{
			int diff = MainCanvas.instance.elapsedMillis - counterB;
			int tf;				
			if( ( tf = ( MainCanvas.instance.elapsedMillis - lastTick2 ) ) > tickInterval )
			{
				lastTick2 = MainCanvas.instance.elapsedMillis;
				Rect hitBox = getHitBox();
				addHitMark( 9, randomRange( hitBox.x, hitBox.x + hitBox.width ), randomRange( hitBox.y, hitBox.y + hitBox.height ) );
			}	
			if( diff > 3000 )
			{
				if( mode != 26 ) setState( 26 );
			}
		}
	}	
	
	/**
	 * Moves the player point like the aim point but with bonusTime and bossDelay, keeps it and the
	 * camera inside panelBox, cameraBounds and the ranges from fillCameraState, refreshes lanes,
	 * then resolves an attack.
	 */
	private void updatePlayer()
	{		
		long dt = MainCanvas.instance.elapsedMillis - moveStartTime;
		
		if( moveDirection == 2 || moveDirection == 7 || moveDirection == 8 ) targetX = (int) (originX - ( bonusTime * dt / 100000 ) );
		if( moveDirection == 3 || moveDirection == 9 || moveDirection == 10 ) targetX = (int) (originX + ( bonusTime * dt / 100000 ) );
		if( moveDirection == 4 || moveDirection == 9 || moveDirection == 7 ) targetY = (int) (originY - ( bossDelay * dt / 100000 ) );
		if( moveDirection == 5 || moveDirection == 8 || moveDirection == 10 ) targetY = (int) (originY + ( bossDelay * dt / 100000 ) );
		
		targetX = MathUtil2.clamp( targetX, panelBox.x, panelBox.x + panelBox.width );
		targetY = MathUtil2.clamp( targetY, panelBox.y, panelBox.y + panelBox.height );
		
		// Horizontal dead zone of ±20: with targetX 300 and cameraX 270, cameraX becomes 280.
		if( targetX - cameraX < -20 ) cameraX = targetX + 20;
		if( targetX - cameraX > 20 ) cameraX = targetX - 20;		
				
		if( targetY - cameraY < -14 ) cameraY = targetY + 14;
		if( targetY - cameraY > 14 ) cameraY = targetY - 14;
				
		cameraX = MathUtil2.clamp( cameraX, cameraBounds.x, cameraBounds.x + cameraBounds.width );
		cameraY = MathUtil2.clamp( cameraY, cameraBounds.y, cameraBounds.y + cameraBounds.height );	
		
		int[] limits = new int[]{ 0, 0, 0, 0 };
		// The four ints are used as min x, max x, min y and max y; the camera stays 120 and 148
		// inside them, while the point only has to stay inside them.
		fillCameraState( limits );
		
		cameraX = MathUtil2.clamp( cameraX, limits[ 0 ] + 120, limits[ 1 ] - 120 );
		cameraY = MathUtil2.clamp( cameraY, limits[ 2 ] + 148, limits[ 3 ] - 148 );
		
		targetX = MathUtil2.clamp( targetX, limits[ 0 ], limits[ 1 ] );
		targetY = MathUtil2.clamp( targetY, limits[ 2 ], limits[ 3 ] );			
		
		resetLanes( cameraX, cameraY, true );

		Animation anm2;
		// The animation is looked up only in direction 6, and the check runs once its duration has
		// passed since moveStartTime.
		if( moveDirection == 6 && dt > ( anm2 = Animation.get("objects.anm3", "57") ).getDuration() )
		{
			Rect fighter = new Rect( targetX - 24, targetY - 24, 48, 48 );
			Rect box;
			boolean hit = false;
			// Only the first colliding table entry is handled, and the objects are then skipped.
			for( int i = 0; i!= bossTable.length / 7; i++ )
			{
				
				int base = i * 7;
				
				int kind = bossTable[ base ];
				int state = bossTable[ base + 1 ];
				if( state == 2 ) continue;
				
				if( kind != 0  )
				{
					box = new Rect( bossTable[ base + 3 ] - hitMarginX, bossTable[ base + 4 ] - hitMarginY, hitMarginX << 1, hitMarginY );
					
					if( box.intersects( fighter ) )
					{
						locateAttachPoint( base );
						hit = true;
						break;
					}
				}
			}
			
			// objects are only checked when no table entry was hit
			if( !hit )
			{
				box = null;			
				
				// Objects 1011, 1012, 1015 and 1017 get boxes centred on [5] that rise from [6];
				// an object already hit or stunned is passed over by continue, and the first valid
				// hit ends the loop.
				for( int i = 0; i!= objects.length / 25; i++ )
				{
					int base = i * 25; 
					int state = objects[ base + 1 ];
					if( objects[ base ] == 1011 ) box = new Rect( objects[ base + 5 ] - hitWidth / 2, objects[ base + 6 ] - hitHeight, hitWidth, hitHeight );
					if( objects[ base ] == 1012 || objects[ base ] == 1015 ) box = new Rect( objects[ base + 5 ] - attackWidth / 2, objects[ base + 6 ] - attackHeight, attackWidth, attackHeight );
					if( objects[ base ] == 1017 ) box = new Rect( objects[ base + 5 ] - bigBoxHalfW / 2, objects[ base + 6 ] - bigBoxH, bigBoxHalfW, bigBoxH );

					if( box != null && box.intersects( fighter ) )
					{
						if( objects[ base ] == 1011 && box != null )
						{
							// Types 1011 and 1017 are ignored in states 29, 30, 31, 4, 5 and 6,
							// and otherwise move to 29.
							if( state == 29 || state == 30 || state == 31 || state == 29 || state == 4 || state == 6 || state == 5 ) continue;
							hitCount++;
							setEnemyState( base, 29 );
							break;
						}					
						if( objects[ base ] == 1017 && box != null )
						{
							if( state == 29 || state == 30 || state == 31 || state == 29 || state == 4 || state == 6 || state == 5 ) continue;
							hitCount++;
							setEnemyState( base, 29 );					
							break;
						}
						if( objects[ base ] == 1012 && box != null )
						{
							// Types 1012 and 1015 are ignored only in states 5 and 6, and
							// otherwise move to 6.
							if( state == 6 || state == 5 ) continue;
							hitCount++;
							setEnemyState( base, 6 );
							break;
						}
						if( objects[ base ] == 1015 && box != null )
						{
							if( state == 6 || state == 5 ) continue;
							hitCount++;
							setEnemyState( base, 6 );
							break;
						}
					}
				}							
			}
			
			// Runs after every finished attack, whether or not anything was hit.
			setSubState( 1 );
		}
		
	}	
}
