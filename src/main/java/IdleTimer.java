/*
 * Counts timer ticks while enabled and switches itself off once the count passes 300. It then
 * stays off until enable is called.
 */
import java.util.TimerTask;

final class IdleTimer extends TimerTask {
   private static boolean active = false;
   private static int idleTicks = 0;

   public IdleTimer() {
      idleTicks = 0;
   }

   public static void enable() {
      if(!active) {
         active = true;
      }

   }

   public static void disable() {
      if(active) {
         active = false;
      }

   }

   public static void resetIdle() {
      idleTicks = 0;
   }

   public final void run() {
      if(active) {
         ++idleTicks;
         // The 301st active tick disables counting and clears the count.
         if(idleTicks > 300) {
            idleTicks = 300;
            disable();
            idleTicks = 0;
         }
      }

   }
}
