/*
 * Animates a field of 60 snowflakes over a 240-by-320 screen. resetFlakes must run first to
 * allocate and scatter the flakes. Each drawSnow call moves every flake and draws it. A shared
 * wind value, renewed every 121 to 279 calls, pushes all flakes sideways.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class SnowEffect {
  private static int width = 240;
  
  private static int height = 320;
  
  private static int flakeCount = 60;
  
  private static int wind = 0;
  
  private static int windTimer = 0;
  
  private static int[] flakeX = null;
  
  private static int[] flakeY = null;
  
  private static byte[] fallSpeed = null;
  
  private static byte[] driftSpeed = null;
  
  private static int[] flakeSize = null;
  
  private static final Random random;
  
  static {
    random = new Random();
    new Random(System.currentTimeMillis());
  }
  
  public static void resetFlakes(int ignoredCount) {
    wind = 0;
    windTimer = 0;
    flakeX = new int[flakeCount];
    flakeY = new int[flakeCount];
    fallSpeed = new byte[flakeCount];
    driftSpeed = new byte[flakeCount];
    flakeSize = new int[flakeCount];
    for (int n = 0; n < flakeCount; n++) {
      // nextInt() % 100 spans -99 to 99, so x starts from -237 to 237; drawSnow wraps negative x.
      // fallSpeed spans 1 to 11 and driftSpeed -1 to 7.
      flakeX[n] = random.nextInt() % 100 * width / 100;
      flakeY[n] = random.nextInt() % 100 * height / 100;
      fallSpeed[n] = (byte)(6 + random.nextInt() % 100 * 6 / 100);
      driftSpeed[n] = (byte)(3 + random.nextInt() % 100 * 5 / 100);
      flakeSize[n] = (byte)(random.nextInt() % 2);
    } 
  }
  
  public static void drawSnow(Graphics g, int ignoredColor) {
    int digits = 0;
    g.setClip(0, 0, width, height);
    g.setColor(16777215);
    if (windTimer > 1) {
      windTimer--;
    } else {
      // The new timer spans 121 to 279 calls and wind spans -9 to 9.
      windTimer = 200 + random.nextInt() % 100 * 80 / 100;
      wind = random.nextInt() % 100 * 10 / 100;
    } 
    for (int n = 0; n < flakeCount; n++) {
      // one random number supplies a decimal digit per flake, renewed every 9 flakes
      if (n % 9 == 0)
        digits = random.nextInt(); 
      flakeY[n] += fallSpeed[n];
      if (flakeY[n] > height)
        flakeY[n] = 0; 
      flakeX[n] += driftSpeed[n] + wind;
      if (flakeX[n] > width)
        flakeX[n] = 0; 
      if (flakeX[n] < 0)
        flakeX[n] += width; 
      // A negative source number yields digits 0 down to -9, and each of those lowers the drift.
      int digit = digits % 10;
      digits /= 10;
      if (digit > 8)
        driftSpeed[n]++; 
      if (digit < 2)
        driftSpeed[n]--; 
      if (driftSpeed[n] < 0)
        driftSpeed[n] = 0; 
      // Drift above 5 drops back to 4, not to 5.
      if (driftSpeed[n] > 5)
        driftSpeed[n] = 4; 
      g.drawRect(flakeX[n], flakeY[n] + wind, flakeSize[n], flakeSize[n]);
    } 
  }
}
