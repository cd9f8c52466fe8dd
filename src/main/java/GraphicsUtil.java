/*
 * Static helpers for a MIDP canvas: random numbers, image loading, PNG palette recolouring,
 * clipped sprite drawing and digit strings drawn from font strip images. Every drawing helper goes
 * through drawRegionMode, which clips to the target rectangle, draws and then resets the clip. The
 * digit helpers parse each character and draw one glyph cell per digit.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
   static Random random = new Random();

   public static int randomIndex(int bound) {
      // Masking off the sign bit makes the value non-negative, so the result lies in 0 to bound-1;
      // a zero bound throws ArithmeticException.
      return (random.nextInt() & Integer.MAX_VALUE) % bound;
   }

   public static int randomSigned(int bound) {
      // With no mask the remainder keeps the sign of the random value, so the result lies between
      // -(bound-1) and bound-1.
      return random.nextInt() % bound;
   }

   // Loads a PNG, swaps matching palette colours and rewrites the PLTE chunk CRC.
   final Image loadRecoloredImage(String path, int[] sourceColors, int[] targetColors) {
      try {
         InputStream stream = this.getClass().getResourceAsStream(path);
         // available() is taken as the whole resource size, and the bytes are read in a single
         // call.
         byte[] png = new byte[stream.available()];
         stream.read(png);
         stream.close();

         // Recolouring failures are caught here so the unmodified bytes still become an image; for
         // example, if the chunk type is never found, plteIndex stays 0 and reading the length
         // before it throws.
         try {
            int plteIndex = 0;
            int crc = -1;

            for(int pos = 0; pos < png.length; ++pos) {
               // The scan stops at the first match of the four chunk-type bytes; the four bytes
               // before them hold the chunk length, read next as a big-endian int.
               if(png[pos] == 80 && png[pos + 1] == 76 && png[pos + 2] == 84 && png[pos + 3] == 69) {
                  plteIndex = pos;
                  break;
               }
            }

            int chunkLength = (png[plteIndex - 4] & 255) << 24 | (png[plteIndex - 3] & 255) << 16 | (png[plteIndex - 2] & 255) << 8 | png[plteIndex - 1] & 255;

            for(int colorIdx = 0; colorIdx < sourceColors.length; ++colorIdx) {
               // Each palette entry is three bytes, so a 48-byte chunk holds 16 entries; every
               // entry equal to a source colour is replaced by the target colour at the same
               // index.
               for(int entry = 0; entry < chunkLength / 3; ++entry) {
                  int offset = plteIndex + 4 + entry * 3;
                  int red = png[offset] & 255;
                  int green = png[offset + 1] & 255;
                  int blue = png[offset + 2] & 255;
                  // Colours are packed ints with red in bits 16-23, green in bits 8-15 and blue in
                  // the low byte.
                  if(red == (sourceColors[colorIdx] >> 16 & 255) && green == (sourceColors[colorIdx] >> 8 & 255) && blue == (sourceColors[colorIdx] & 255)) {
                     png[offset] = (byte)(targetColors[colorIdx] >> 16);
                     png[offset + 1] = (byte)(targetColors[colorIdx] >> 8);
                     png[offset + 2] = (byte)targetColors[colorIdx];
                  }
               }
            }

            // CRC-32 over chunk type and data
            for(int pos = plteIndex; pos < plteIndex + chunkLength + 4; ++pos) {
               // The checksum covers the four type bytes plus the chunk data. It starts from an
               // all-ones register and is updated bit by bit without a lookup table.
               int value = crc ^ png[pos] & 255;

               for(int bit = 0; bit < 8; ++bit) {
                  if((value & 1) != 0) {
                     value = value >>> 1 ^ -306674912;
                  } else {
                     value >>>= 1;
                  }
               }

               crc = value;
            }

            // The inverted register is stored big-endian in the four bytes right after the chunk
            // data, where PNG keeps each chunk's CRC.
            int finalCrc = ~crc;
            png[plteIndex + 4 + chunkLength] = (byte)(finalCrc >> 24);
            png[plteIndex + 4 + chunkLength + 1] = (byte)(finalCrc >> 16);
            png[plteIndex + 4 + chunkLength + 2] = (byte)(finalCrc >> 8);
            png[plteIndex + 4 + chunkLength + 3] = (byte)finalCrc;
         } catch (Exception e) {
            System.out.println("imgConvert error " + e);
         }

         return Image.createImage(png, 0, png.length);
      } catch (Exception e) {
         System.out.println("getColoredImage error " + e);
         return null;
      }
   }

   static void drawSpriteRect(Graphics graphics, short[] rect, int x, int y, int transform, Image image) {
      drawRegionMode(graphics, rect[0], rect[1], rect[2], rect[3], x, y, transform, image);
   }

   static void drawSpriteRectFlipped(Graphics graphics, short[] rect, int x, int y, int transform, Image image) {
      // Swaps 0 with 1 and 2 with 3, which toggles horizontal mirroring on the given transform;
      // values outside 0-3 throw.
      byte[] mirrored = new byte[]{(byte)1, (byte)0, (byte)3, (byte)2};
      drawRegionMode(graphics, rect[0], rect[1], rect[2], rect[3], x, y, mirrored[transform], image);
   }

   static void drawRegionMode(Graphics graphics, int srcX, int srcY, int width, int height, int x, int y, int transform, Image image) {
      try {
         // The clip matters for case 0, which draws the whole image shifted by srcX and srcY so
         // that only the wanted cell shows.
         graphics.setClip(x, y, width, height);
         graphics.clipRect(x, y, width, height);
         // Transforms map to MIDP Sprite constants: 1 mirrors, 2 mirrors and rotates 180 (a
         // vertical flip), and 3 rotates 180. Anchor 20 is top-left, and other transform values
         // draw nothing.
         switch(transform) {
         case 0:
            graphics.drawImage(image, x - srcX, y - srcY, 20);
            break;
         case 1:
            graphics.drawRegion(image, srcX, srcY, width, height, 2, x, y, 20);
            break;
         case 2:
            graphics.drawRegion(image, srcX, srcY, width, height, 1, x, y, 20);
            break;
         case 3:
            graphics.drawRegion(image, srcX, srcY, width, height, 3, x, y, 20);
         }

         // Resets the clip to a fixed 240 by 320 area instead of restoring the previous clip.
         graphics.setClip(0, 0, 240, 320);
      } catch (Exception e) {
         System.out.println("drawclip error  = " + e);
      }

   }

   static final void drawDigits(Graphics graphics, String text, int ignoredX, int ignoredY, int x, int y, Image font, boolean centered) {
      int length = text.length();
      byte[] digits = new byte[length];

      int index;
      for(index = 0; index < length; ++index) {
         // Each character must be a decimal digit; any other character throws
         // NumberFormatException, which is not caught here.
         digits[index] = (byte)Integer.parseInt(text.substring(index, index + 1));
      }

      for(index = 0; index <= length - 1; ++index) {
         if(centered) {
            // Glyphs are 6 by 7 cells at x offset digit*6. Centring shifts the start left by half
            // the total width, so "123" at x=50 starts at 41.
            drawRegionMode(graphics, digits[index] * 6, 0, 6, 7, x + index * 6 - (length * 6 >> 1), y, 0, font);
         } else {
            drawRegionMode(graphics, digits[index] * 6, 0, 6, 7, x + index * 6, y, 0, font);
         }
      }

   }

   static int imageWidth(Image image) {
      return image.getWidth();
   }

   public static Image loadImage(String name) {
      Image image;
      try {
         image = Image.createImage("/res" + name);
      } catch (Exception e) {
         image = null;
         System.out.println("createImage error = " + e + name);
      }

      return image;
   }

   // Draws digits right-aligned so that the last digit ends at x.
   static final void drawLargeDigits(Graphics graphics, String text, int ignoredX, int ignoredY, int x, int y, int ignoredFlag, Image font, int ignoredMode) {
      int length = text.length();
      byte[] digits = new byte[length];

      int index;
      for(index = 0; index < length; ++index) {
         digits[index] = (byte)Integer.parseInt(text.substring(index, index + 1));
      }

      for(index = 0; index <= length - 1; ++index) {
         // Glyphs are 35 by 32 cells; for example, "42" at x=100 draws its digits at 30 and 65.
         drawRegionMode(graphics, digits[index] * 35, 0, 35, 32, x + index * 35 - length * 35, y, 0, font);
      }

   }
}
