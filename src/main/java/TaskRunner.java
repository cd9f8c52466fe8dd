/**
 * Loads or frees groups of resources on a background thread. startTask stores the code in a static
 * field, sets busy and starts a thread that runs run. Code 3 loads the HUD, game menu and combo
 * images; code 4 frees the main menu images and loads a scene's resources. Other codes just clear
 * busy.
 */
public final class TaskRunner implements Runnable {
  public static boolean busy;
  
  public static byte task;
  
  public final void startTask(byte code) {
    task = code;
    busy = true;
    new Thread(this).start();
  }
  
  public final void run() {
    try {
      switch (task) {
        case 3:
          try {
            GameCanvas.loadHudImages();
            GameCanvas.loadGameMenuImages();
            GameCanvas.loadComboImages();
            System.gc();
          } catch (Exception exception) {
            exception.printStackTrace();
          } 
          break;
        case 4:
          GameCanvas.releaseMainMenuImages();
          System.gc();
          // The demo path loads demo data; the normal path loads the scene's enemy table first.
          if (DemoPlayer.isRunning()) {
            DemoPlayer.loadDemoData();
            System.gc();
            Actor.loadData();
            System.gc();
            GameCanvas.hudRenderer.enterScene(GameCanvas.stage, GameCanvas.subStage);
            System.gc();
            Actor.loadImages();
            System.gc();
            System.gc();
            NpcSprite.loadImages();
            GoodsItem.loadGoodsData();
            System.gc();
            EffectPlayer.loadEffects();
            System.gc();
            Cleanup.loadResources();
            System.gc();
            GameCanvas.collectGarbage();
            System.gc();
            System.gc();
            break;
          } 
          Actor.loadData();
          System.gc();
          // The table index is the stage's scene offset plus the substage: an offset of 10 with
          // substage 2 loads table 12.
          AlertDisplay.loadTables(HudRenderer.sceneOffsets[GameCanvas.stage] + GameCanvas.subStage);
          System.gc();
          GameCanvas.hudRenderer.enterScene(GameCanvas.stage, GameCanvas.subStage);
          System.gc();
          Actor.loadImages();
          System.gc();
          EffectPlayer.loadEffects();
          System.gc();
          GoodsItem.loadGoodsData();
          System.gc();
          NpcSprite.loadImages();
          System.gc();
          Cleanup.loadResources();
          System.gc();
          GameCanvas.collectGarbage();
          System.gc();
          break;
      } 
      // Reached only when the switch completes: an exception in task 4 leaves busy true.
      busy = false;
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
}
