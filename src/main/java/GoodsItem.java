/*
 * Runs one pickup item dropped in the play area, from spawn to collection or expiry. spawnDrops
 * fills free slots of GameCanvas.goods through setup, which sets a random toss velocity. update
 * then moves the item each tick, and draw paints its shadow and animation. trigger switches the
 * item to its collected state and starts a labelled effect; the item frees itself when that effect
 * ends or its life runs out. Shared static tables, filled once by loadGoodsData, give each type
 * its sprite parts, animations and hit box.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GoodsItem extends GameState {
  /**
   * Per type, indexed by picture id minus one: a source rectangle, whose third value is used as
   * the width when placing a part.
   */
  private static short[][][] pictureIndex = null;
  
  /**
   * Per type and frame number: groups of four shorts, holding image index, signed picture id, x
   * offset and y offset.
   */
  private static short[][][] frameIndexes = null;
  
  /**
   * Per type and state: the frame numbers played in order.
   */
  private static short[][][] animSequences = null;
  
  /**
   * Per type: x offset, y offset, width and height of the hit box that getBounds returns.
   */
  private static int[][] goodsOffsets = null;
  
  private int amount;
  
  /**
   * baseX equal to this marks a collected item; baseX -1 marks a free slot.
   */
  private int idleState = -2;
  
  private int lifeTicks;
  
  private String hintText = null;
  
  static final int[] typeAmounts = new int[] { 50, 100, 200, 100 };
  
  private static Image[] goodsImages = new Image[4];
  
  private EffectPlayer effect = new EffectPlayer();
  
  private int dropSteps;
  
  private int gravity;
  
  private short[] frames;
  
  public GoodsItem() {
    this.baseX = -1;
  }
  
  /**
   * cursorX is clamped into the 240-pixel-wide view: with cameraX 100, an x of 400 becomes 340.
   * cursorY is the height above ground (negative is up) and speed is the ground depth.
   */
  public final void setup(int index, int type, int x, int y, int z) {
    this.deltaX = index;
    this.deltaY = type;
    System.out.println("Goods type = " + this.deltaY);
    this.baseX = 0;
    this.cursorX = x;
    if (this.cursorX > GameCanvas.cameraX + 240) {
      this.cursorX = GameCanvas.cameraX + 240;
    } else if (this.cursorX < GameCanvas.cameraX) {
      this.cursorX = GameCanvas.cameraX;
    } 
    this.cursorY = y;
    this.speed = z;
    // deltaY is the type, 0 to 3, indexing typeAmounts, animSequences, frameIndexes and
    // goodsOffsets.
    this.amount = typeAmounts[this.deltaY];
    this.lifeTicks = 150;
    this.gravity = 4;
    // computeDrop(4, 50) returns -20, so the item starts rising at 20 per tick.
    setVelocity(GraphicsUtil.randomSigned(5), computeDrop(this.gravity, 50 + GraphicsUtil.randomSigned(11)), GraphicsUtil.randomSigned(3));
    setFrames(animSequences[this.deltaY], this.baseX);
    // Types 0 and 1 take their hint from GameCanvas.itemInfo; types 2 and 3 show a label with the
    // amount.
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
  
  /**
   * Tries 2 * stageFlags[1] * stageFlags[5] times. An attempt with no free slot is skipped, and
   * each drop picks its type at random from types.
   */
  public static void spawnDrops(int x, int y, int z, int[] types) {
    int count = 2 * GameCanvas.stageFlags[1] * GameCanvas.stageFlags[5];
    if (GameCanvas.goods != null) {
      int k = 0;
      int slot;
      while (k < count) {
        if ((slot = GameCanvas.findFreeSlot(GameCanvas.goods)) != -1)
          GameCanvas.goods[slot].setup(slot, types[GraphicsUtil.randomIndex(types.length)], x, y, z); 
        k++;
      } 
    } 
  }
  
  public final void trigger(int ignoredState) {
    this.baseY = 0;
    // setFrames ignores the negative index, so the previous sequence stays assigned while the item
    // waits for the effect to end.
    this.baseX = this.idleState;
    setFrames(animSequences[this.deltaY], this.baseX);
    if (this.baseX == this.idleState && this.amount > 0)
      this.effect.startLabeled(0, 3, this.cursorX, this.cursorY, this.speed, this.cursorY, this.hintText, this.deltaY); 
  }
  
  private void setVelocity(int vx, int vy, int vz) {
    this.level = vx;
    this.timer = vy;
    this.flags = vz;
  }
  
  /**
   * A negative index, for a collected or free item, leaves frames unchanged.
   */
  private void setFrames(short[][] sequences, int index) {
    if (index >= 0)
      this.frames = sequences[index]; 
  }
  
  // Velocity that, slowed by step each tick, climbs at least minHeight high.
  private int computeDrop(int step, int minHeight) {
    int i = 0;
    int j = 0;
    this.dropSteps = 0;
    // Trace for step 4 and minHeight 50: j goes 4, 8, 12, 16, 20 while i goes 4, 12, 24, 40, 60,
    // so the result is -20.
    while (i < minHeight) {
      j += step;
      i += j;
      this.dropSteps += 2;
    } 
    return -j;
  }
  
  /**
   * Frames advance once per draw and wrap to 0. The effect paints only while the item is in use
   * and the effect is running.
   */
  public final void draw(Graphics g) {
    if (this.baseX != this.idleState) {
      drawShadow(g);
      drawFrame(g);
      this.baseY++;
      if (this.baseY >= this.frames.length)
        this.baseY = 0; 
    } 
    if (this.baseX != -1 && this.effect.baseX != -1)
      this.effect.paint(g); 
  }
  
  public final void update() {
    if (this.baseX != this.idleState) {
      // level moves x, timer moves height and flags moves depth. Gravity adds 4 to timer each
      // tick.
      this.cursorY += this.timer;
      if (GameCanvas.canScroll(this.cursorX, this.level))
        this.cursorX += this.level; 
      if (GameCanvas.isOnFloor(this.speed + this.flags))
        this.speed += this.flags; 
      setVelocity(this.level, this.timer + this.gravity, this.flags);
      // On landing, the height is pinned to the ground and the sideways and depth motion stop.
      if (this.cursorY >= 0) {
        this.cursorY = 0;
        this.level = 0;
        this.flags = 0;
      } 
    } 
    if (this.baseX != -1) {
      if (this.effect.baseX != -1)
        this.effect.update(); 
      // When the effect reaches the collected state, the item and the effect are both freed.
      if (this.effect.baseX == this.idleState) {
        this.effect.baseX = -1;
        this.baseX = -1;
      } 
    } 
    // After 150 updates the item is freed even if it was never collected.
    if (--this.lifeTicks <= 0) {
      this.lifeTicks = 0;
      this.baseX = -1;
    } 
  }
  
  private void drawFrame(Graphics g) {
    // bug records how far drawing got, so that the error log shows which lookup failed.
    int bug = 0;
    try {
      if (this.baseY >= 0) {
        short frame = this.frames[this.baseY];
        bug = 1;
        short[] parts = frameIndexes[this.deltaY][frame];
        bug = 2;
        for (int j = 0; j < parts.length >> 2; j++) {
          short pictureId = parts[(j << 2) + 1];
          short[] rect = pictureIndex[this.deltaY][Math.abs(pictureId) - 1];
          bug = 3;
          // A positive picture id draws unflipped (0) and a negative one flipped (1); both select
          // rectangle |id| - 1.
          int transform = (pictureId > 0) ? 0 : ((pictureId < 0) ? 1 : -1);
          short imageIndex = parts[j << 2];
          Image image = goodsImages[imageIndex];
          bug = 4;
          if (image != null) {
            // Parts are placed leftward from cursorX by their x offset plus the rectangle width.
            // Vertically they sit at depth plus height, plus their y offset.
            GraphicsUtil.drawSpriteRectFlipped(g, rect, this.cursorX - GameCanvas.cameraX - parts[(j << 2) + 2] - rect[2], this.speed + this.cursorY - GameCanvas.cameraY + parts[(j << 2) + 3], transform, image);
          } else {
            System.out.println("5PIC NOT EXIST ERROR = " + parts[j << 2]);
          } 
        } 
      } 
    } catch (Exception exception) {
      System.out.println("Goods drawFrame " + exception + " type  = " + this.deltaY + "  frame = " + this.baseY + " bug = " + bug);
    } 
  }
  
  /**
   * The 20-by-6 ellipse uses depth but not height, so it stays on the ground while the item is in
   * the air.
   */
  private void drawShadow(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillArc(this.cursorX - 10 - GameCanvas.cameraX, this.speed - 6 - GameCanvas.cameraY, 20, 6, 0, 360);
  }
  
  public final int[] getBounds() {
    int[] offsets = goodsOffsets[this.deltaY];
    // Result: x, y, width, height, then the ground depth.
    return new int[] { this.cursorX + offsets[0], this.speed + this.cursorY + offsets[1], offsets[2], offsets[3], this.speed };
  }
  
  public final boolean isActive() {
    return (this.baseX != -1);
  }
  
  /**
   * The resource holds four count-prefixed sections: three nested short tables, then goodsOffsets
   * as int arrays. A failed read is logged, the success message still prints and images still
   * load. Each of the four images is loaded only while its slot is null.
   */
  public static void loadGoodsData() {
    try {
      try {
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
      for (int i = 0; i < goodsImages.length; i++) {
        if (goodsImages[i] == null)
          goodsImages[i] = GraphicsUtil.loadImage("/goods/" + i + ".png"); 
      } 
    } catch (Exception exception) {
      System.out.println("good ex = " + exception);
    } 
  }
}
