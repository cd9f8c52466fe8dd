public class GameState {
   /**
    * These are static, so one canvas and one utility instance are shared by all states.
    */
   static GameCanvas canvas;
   static GraphicsUtil utils;
   /**
    * Added to the player's combo count for each landed hit.
    */
   static int comboStep = 1;
   int baseX;
   int baseY;
   int deltaX;
   int deltaY;
   int cursorX;
   int cursorY;
   int speed;
   int lives;
   int score;
   int level;
   int timer;
   int flags;
}
