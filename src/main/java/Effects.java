import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One Random is shared by all instances; paint draws the level-up mark over the player.
 */
public final class Effects
{

   
    private static Random random = new Random();

    
    final void paint(Graphics g)
    {
        // GameCanvas counts markTimer up to 40 while the mark is on; it steps a frame every 6.
        SpriteTable table = GameCanvas.spriteTable;
        if (table.markFlags[1])
        {
            table.setLocation(GameCanvas.player.cursorX, 0, GameCanvas.player.speed);
            table.baseY = table.markTimer / 6;
            table.paintActor(g);
        }
    }

}
