import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * baseX marks the state: -1 inactive, 0 falling or shown, -2 (idleState) picked up.
 */
public final class GoodsItem extends GameState {
  private static short[][][] pictureIndex = (short[][][])null;
  
  private static short[][][] frameIndexes = (short[][][])null;
  
  private static short[][][] animSequences = (short[][][])null;
  
  private static int[][] goodsOffsets = (int[][])null;
  
  private int amount;
  
  private int idleState = -2;
  
  private int lifeTicks;
  
  private String hintText = null;
  
  static final int[] typeDurations = new int[] { 50, 100, 200, 100 };
  
  private static Image[] goodsImages = new Image[4];
  
  private EffectPlayer effect = new EffectPlayer();
  
  private int dropSteps;
  
  private int gravity;
  
  private short[] frames;
  
  public GoodsItem() {
    this.baseX = -1;
  }
  
  public final void setup(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    this.deltaX = paramInt1;
    this.deltaY = paramInt2;
    System.out.println("Goods type = " + this.deltaY);
    this.baseX = 0;
    this.cursorX = paramInt3;
    // Keeps the spawn x inside the 240-pixel view that starts at cameraX.
    if (this.cursorX > GameCanvas.cameraX + 240) {
      this.cursorX = GameCanvas.cameraX + 240;
    } else if (this.cursorX < GameCanvas.cameraX) {
      this.cursorX = GameCanvas.cameraX;
    } 
    this.cursorY = paramInt4;
    this.speed = paramInt5;
    // deltaY is the type, 0 to 3, indexing typeDurations, animSequences, frameIndexes and
    // goodsOffsets.
    this.amount = typeDurations[this.deltaY];
    // The item disappears after 150 updates whatever its state.
    this.lifeTicks = 150;
    int i = 4;
    this.gravity = 4;
    i = GraphicsUtil.randomSigned(5);
    // For example computeDrop(4, 50) returns -20 with dropSteps 10.
    setPosition(i, computeDrop(this.gravity, 50 + GraphicsUtil.randomSigned(11)), GraphicsUtil.randomSigned(3));
    setFrames(animSequences[this.deltaY], this.baseX);
    if (this.amount > 0)
      switch (this.deltaY) {
        case 0:
          this.hintText = GameCanvas.itemInfo[this.deltaY][0];
          return;
        case 1:
          this.hintText = GameCanvas.itemInfo[this.deltaY][0];
          return;
        case 2:
          this.hintText = "Truy cập so với:" + this.amount;
          return;
        case 3:
          this.hintText = "Truy cập so với:" + this.amount;
          return;
      }  
  }
  
  public static void spawnEffects(int paramInt1, int paramInt2, int paramInt3, int[] paramArrayOfint) {
    int[] arrayOfInt = paramArrayOfint;
    int m = 2 * GameCanvas.stageFlags[1] * GameCanvas.stageFlags[5];
    if (GameCanvas.goods != null) {
      int k = 0;
      int n;
      while (k < m) {
        if ((n = GameCanvas.findFreeSlot(GameCanvas.goods)) != -1)
          GameCanvas.goods[n].setup(n, arrayOfInt[GraphicsUtil.randomIndex(arrayOfInt.length)], paramInt1, paramInt2, paramInt3); 
        k++;
      } 
    } 
  }
  
  public final void trigger(int paramInt) {
    this.baseY = 0;
    this.baseX = -2;
    setFrames(animSequences[this.deltaY], this.baseX);
    // The pickup effect starts only for picked-up items with a positive amount.
    if (this.baseX == this.idleState && this.amount > 0)
      this.effect.startLabeled(0, 3, this.cursorX, this.cursorY, this.speed, this.cursorY, this.hintText, this.deltaY); 
  }
  
  private void setPosition(int paramInt1, int paramInt2, int paramInt3) {
    this.level = paramInt1;
    this.timer = paramInt2;
    this.flags = paramInt3;
  }
  
  private void setFrames(short[][] paramArrayOfshort, int paramInt) {
    if (paramInt >= 0)
      this.frames = paramArrayOfshort[paramInt]; 
  }
  
  // Velocity that, slowed by paramInt1 each tick, climbs at least paramInt2 high.
  private int computeDrop(int paramInt1, int paramInt2) {
    // The loop runs j = 4, 8, 12, 16, 20 and i = 4, 12, 24, 40, 60 for the arguments (4, 50).
    int i = 0;
    int j = 0;
    this.dropSteps = 0;
    while (i < paramInt2) {
      j += paramInt1;
      i += j;
      this.dropSteps += 2;
    } 
    return -j;
  }
  
  public final void draw(Graphics paramGraphics) {
    GoodsItem goodsItem;
    if (this.baseX != this.idleState) {
      int i = this.cursorY;
      drawShadow(paramGraphics);
      drawFrame(paramGraphics);
      goodsItem = this;
      this.baseY++;
      // The animation frame wraps to 0 after the last frame of the sequence.
      if (goodsItem.baseY >= this.frames.length)
        goodsItem.baseY = 0; 
    } 
    if (this.baseX != -1 && ((EffectPlayer)this.effect).baseX != -1)
      this.effect.paint(paramGraphics); 
  }
  
  public final void update() {
    if (this.baseX != this.idleState) {
      GoodsItem goodsItem;
      (goodsItem = this).cursorY += goodsItem.timer;
      if (GameCanvas.canScroll(goodsItem.cursorX, goodsItem.level))
        goodsItem.cursorX += goodsItem.level; 
      if (GameCanvas.isInView(this.speed + goodsItem.flags))
        goodsItem.speed += goodsItem.flags; 
      setPosition(this.level, this.timer + this.gravity, this.flags);
      // When the item reaches the ground its height is held at 0 and its sideways and depth motion
      // stop.
      if (this.cursorY >= 0) {
        this.cursorY = 0;
        this.level = 0;
        this.flags = 0;
      } 
    } 
    if (this.baseX != -1) {
      if (((EffectPlayer)this.effect).baseX != -1)
        this.effect.update(); 
      // An effect that has reached state -2 finishes the item.
      if (((EffectPlayer)this.effect).baseX == this.idleState) {
        ((EffectPlayer)this.effect).baseX = -1;
        this.baseX = -1;
      } 
    } 
    if (--this.lifeTicks <= 0) {
      this.lifeTicks = 0;
      this.baseX = -1;
    } 
  }
  
  private void drawFrame(Graphics paramGraphics) {
    int bug = 0;
    try {
      if (this.baseY >= 0) {
        short s1 = this.frames[this.baseY];
        bug = 1;
        short[] arrayOfShort = frameIndexes[this.deltaY][s1];
        bug = 2;
        // Frame data comes in groups of four: image index, signed picture id, x offset and y
        // offset.
        for (int j = 0; j < arrayOfShort.length >> 2; j++) {
          short s = arrayOfShort[(j << 2) + 1];
          // Picture ids are 1-based, and the sign is dropped when looking them up.
          short[] arrayOfShort1 = pictureIndex[this.deltaY][Math.abs(s) - 1];
          bug = 3;
          short s4;
          // A positive id draws unflipped (0) and a negative id flipped (1).
          int i = ((s4 = arrayOfShort[(j << 2) + 1]) > 0) ? 0 : ((s4 < 0) ? 1 : -1);
          short s3 = arrayOfShort[j << 2];
          Image image = goodsImages[s3];
          bug = 4;
          if (image != null) {
            GraphicsUtil.drawSpriteRectFlipped(paramGraphics, arrayOfShort1, this.cursorX - GameCanvas.cameraX - arrayOfShort[(j << 2) + 2] - arrayOfShort1[2], this.speed + this.cursorY - GameCanvas.cameraY + arrayOfShort[(j << 2) + 3], i, image);
          } else {
            System.out.println("5PIC NOT EXIST ERROR = " + arrayOfShort[j << 2]);
          } 
        } 
      } 
    } catch (Exception exception) {
      System.out.println("Goods drawFrame " + exception + " type  = " + this.deltaY + "  frame = " + this.baseY + " bug = " + bug);
    } 
  }
  
  private void drawShadow(Graphics paramGraphics) {
    // The clip is reset to the full 240x320 screen because earlier drawing may have narrowed it.
    paramGraphics.setClip(0, 0, 240, 320);
    paramGraphics.setColor(0);
    paramGraphics.fillArc(this.cursorX - 10 - GameCanvas.cameraX, this.speed - 6 - GameCanvas.cameraY, 20, 6, 0, 360);
  }
  
  public final int[] getBounds() {
    int[] arrayOfInt = goodsOffsets[this.deltaY];
    return new int[] { this.cursorX + arrayOfInt[0], this.speed + this.cursorY + arrayOfInt[1], arrayOfInt[2], arrayOfInt[3], this.speed };
  }
  
  public final boolean isActive() {
    return (this.baseX != -1);
  }
  
  public static void loadGoodsData() {
    try {
      // The inner catch lets images load even when the data is partly read, and "goodData success"
      // is printed either way.
      try {
        // The tables are read in the order pictures, frames, sequences, offsets. Each level is
        // preceded by its int length.
        DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/good"));
        pictureIndex = new short[dataInputStream.readInt()][][];
        int i;
        for (i = 0; i < pictureIndex.length; i++) {
          pictureIndex[i] = new short[dataInputStream.readInt()][];
          int j;
          for (j = 0; j < pictureIndex[i].length; j++) {
            pictureIndex[i][j] = new short[dataInputStream.readInt()];
            for (int n = 0; n < pictureIndex[i][j].length; n++)
              pictureIndex[i][j][n] = dataInputStream.readShort(); 
          } 
        } 
        frameIndexes = new short[dataInputStream.readInt()][][];
        for (i = 0; i < frameIndexes.length; i++) {
          frameIndexes[i] = new short[dataInputStream.readInt()][];
          int j;
          for (j = 0; j < frameIndexes[i].length; j++) {
            frameIndexes[i][j] = new short[dataInputStream.readInt()];
            for (int n = 0; n < frameIndexes[i][j].length; n++)
              frameIndexes[i][j][n] = dataInputStream.readShort(); 
          } 
        } 
        animSequences = new short[dataInputStream.readInt()][][];
        for (i = 0; i < animSequences.length; i++) {
          animSequences[i] = new short[dataInputStream.readInt()][];
          int j;
          for (j = 0; j < animSequences[i].length; j++) {
            animSequences[i][j] = new short[dataInputStream.readInt()];
            for (int n = 0; n < animSequences[i][j].length; n++)
              animSequences[i][j][n] = dataInputStream.readShort(); 
          } 
        } 
        goodsOffsets = new int[dataInputStream.readInt()][];
        for (i = 0; i < goodsOffsets.length; i++) {
          goodsOffsets[i] = new int[dataInputStream.readInt()];
          int j;
          for (j = 0; j < goodsOffsets[i].length; j++)
            goodsOffsets[i][j] = dataInputStream.readInt(); 
        } 
        dataInputStream.close();
      } catch (Exception exception) {
        System.out.println("load_Goods_Data_error" + exception);
      } 
      System.out.println("goodData success");
      // Images are cached, so only missing slots are loaded on later calls.
      for (int i = 0; i < goodsImages.length; i++) {
        if (goodsImages[i] == null)
          goodsImages[i] = GraphicsUtil.loadImage("/goods/" + i + ".png"); 
      } 
    } catch (Exception exception) {
      System.out.println("good ex = " + exception);
    } 
  }
}
