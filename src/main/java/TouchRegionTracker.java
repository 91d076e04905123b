/**
 * Tracks touch regions and their touch point values.
 */
public final class TouchRegionTracker {

   /**
    * Rows of x, y, width, height; stays null until initRegions runs, so that call must come before
    * addRegion or computeHits.
    */
   private static int[][] regions = null;

   /**
    * Number of leading rows in use; the rows after it are ignored by computeHits.
    */
   private static int regionCount = 0;

   private static int firstHit = 0;
   private static int secondHit = 0;

   private static int firstX = 0;
   private static int firstY = 0;
   private static int secondX = 0;
   private static int secondY = 0;
   private static int extraX = 0;

   private static int startX = 0;
   private static int startY = 0;

   /**
    * True from the first onTouchDown until onTouchUp; it gates which points may change.
    */
   private static boolean tracking = false;

   private static int downCount = 0;
   private static int moveCount = 0;

   public static void initRegions() {
      regions = new int[30][];
      for ( int i = 0; i < regions.length; i++ ) {
         regions[i] = new int[4];
      }
   }

   public static int addRegion( int x, int y, int w, int h ) {
      // Once all 30 rows are filled, 100 is returned instead of an index and nothing is stored.
      if ( regionCount >= regions.length ) {
         return 100;
      }
      regions[regionCount][0] = x;
      regions[regionCount][1] = y;
      regions[regionCount][2] = w;
      regions[regionCount][3] = h;
      // Returns the slot just written, the old count: the first add returns 0 and leaves the count
      // at 1.
      return ++regionCount - 1;
   }

   public static int getFirstHit() {
      return firstHit;
   }

   public static int getSecondHit() {
      return secondHit;
   }

   public static void clearRegions() {
      // Rows are not erased; later adds overwrite them from index 0.
      regionCount = 0;
   }

   public static void reset() {
      // -1 marks a point as unset, which hasSecondTouch and computeHits test for.
      extraX = -1;
      firstY = -1;
      firstX = -1;
      // The second point is kept while a touch is still in progress
      if ( !tracking ) {
         secondY = -1;
         secondX = -1;
      }
      secondHit = -1;
      firstHit = -1;
   }

   public static int getFirstX() {
      return firstX;
   }

   public static int getFirstY() {
      return firstY;
   }

   public static int getReleasedX() {
      return secondX;
   }

   public static int getReleasedY() {
      return secondY;
   }

   public static boolean hasSecondTouch() {
      return ( -1 != secondX ) ? true : false;
   }

   public static int getStartX() {
      return startX;
   }

   public static int getStartY() {
      return startY;
   }

   public static void onTouchDown( int x, int y ) {
      downCount++;
      // Later downs during the same touch are only counted, so the start point stays at the first
      // contact.
      if ( !tracking ) {
         tracking = true;
         firstX = startX = x;
         firstY = startY = y;
      }
   }

   public static void onTouchUp() {
      tracking = false;
   }

   public static final void setSecondPoint( int x, int y ) {
      moveCount++;
      // Moves after onTouchUp are counted but do not change the second point.
      if ( tracking ) {
         secondX = x;
         secondY = y;
      }
   }

   public static final void setExtraX( int x, int y ) {
      extraX = x;
   }

   public static final void computeHits() {
      secondHit = firstHit = -1;
      // extraX is used only here, so a set extraX alone still lets the region scan run.
      if ( firstX == -1 && secondX == -1 && extraX == -1 ) {
         return;
      }

      // Edges are inclusive and later rows overwrite earlier matches: with row 0 at (0,0,50,50)
      // and row 1 at (40,40,20,20), the point (45,45) gives hit 1.
      for ( int i = 0; i < regionCount; i++ ) {
         final int[] region = regions[i];
         if ( ( firstX >= region[0] && firstX <= region[0] + region[2] )
               && ( firstY >= region[1] && firstY <= region[1] + region[3] ) ) {
            firstHit = i;
         }
         if ( ( secondX >= region[0] && secondX <= region[0] + region[2] )
               && ( secondY >= region[1] && secondY <= region[1] + region[3] ) ) {
            secondHit = i;
         }
      }
   }

}
