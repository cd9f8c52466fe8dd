/**
 * Holds fixed tables for eight frames: source rectangles, offset rows and ids. getFrameIndex looks
 * up an id using baseY as the index. getFrameBox takes a one-based frame whose sign is ignored, so
 * frame -3 returns rectangle {50, 0, 27, 30}.
 */
public final class SpriteTable extends Actor {
   boolean[] markFlags = new boolean[10];
   int markTimer;
   private short[][] frameRects = new short[][]{{0, 0, 25, 32}, {25, 0, 25, 31}, {50, 0, 27, 30}, {77, 0, 26, 29}, {103, 0, 25, 29}, {128, 0, 26, 29}, {154, 0, 26, 29}, {180, 0, 28, 28}};
   private short[][] offsets = new short[][]{{0, 6, -13, -29}, {0, 4, -13, -29}, {0, 5, -13, -29}, {0, 3, -13, -30}, {0, 1, -13, -32}, {0, 2, -14, -31}, {0, 7, -13, -29}, {0, 8, -14, -28}};
   private short[] ids = new short[]{1, 2, 3, 4, 5, 6, 7, 8};

   public final int getFrameIndex() {
      return this.ids[this.baseY];
   }

   public final short[] getFrameData(int index) {
      return this.offsets[index];
   }

   public final short[] getFrameBox(int frame) {
      return this.frameRects[Math.abs(frame) - 1];
   }
}
