public final class SpriteTable extends Actor {
   boolean[] flags3 = new boolean[10];
   int slot;
   private short[][] frameRects = new short[][]{{(short)0, (short)0, (short)25, (short)32}, {(short)25, (short)0, (short)25, (short)31}, {(short)50, (short)0, (short)27, (short)30}, {(short)77, (short)0, (short)26, (short)29}, {(short)103, (short)0, (short)25, (short)29}, {(short)128, (short)0, (short)26, (short)29}, {(short)154, (short)0, (short)26, (short)29}, {(short)180, (short)0, (short)28, (short)28}};
   private short[][] offsets = new short[][]{{(short)0, (short)6, (short)-13, (short)-29}, {(short)0, (short)4, (short)-13, (short)-29}, {(short)0, (short)5, (short)-13, (short)-29}, {(short)0, (short)3, (short)-13, (short)-30}, {(short)0, (short)1, (short)-13, (short)-32}, {(short)0, (short)2, (short)-14, (short)-31}, {(short)0, (short)7, (short)-13, (short)-29}, {(short)0, (short)8, (short)-14, (short)-28}};
   private short[] ids = new short[]{(short)1, (short)2, (short)3, (short)4, (short)5, (short)6, (short)7, (short)8};

   public final int getFrameIndex() {
      // The index comes from baseY and must stay within the 8 entries.
      return this.ids[this.baseY];
   }

   public final short[] getFrameData(int index) {
      return this.offsets[index];
   }

   public final short[] getFrameBox(int frame) {
      // Frames are 1-based and the sign is ignored, so 1 and -1 share a rect. Frame 0 throws.
      return this.frameRects[Math.abs(frame) - 1];
   }
}
