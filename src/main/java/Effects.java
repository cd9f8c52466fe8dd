import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One Random is shared by all instances; paint has an empty body.
 */
public final class Effects
{

   
    private static Random random = new Random();

    
    final void paint(Graphics g)
    {
    }

}
