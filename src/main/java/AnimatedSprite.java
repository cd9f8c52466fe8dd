import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame-based sprite actor, active while baseX is not -1. Each render call walks the parts listed
 * for frame baseY, four shorts per part, and places them relative to cursorX and cursorY minus the
 * camera, shifted down by speed. It then advances baseY and wraps it to 0. drawMode picks the
 * mirrored or plain draw, and getHitBox reports a box at the same position.
 */
public final class AnimatedSprite extends GameState
{
   
    private static short frameData[][][] = null;

    
    private static short spriteFrames[][][] = null;

    
    private static int offsets[][] = null;

    
    private int drawMode;

   
    /**
     * Seventeen image slots, indexed by each part's first value.
     */
    private static Image spriteImages[] = new Image[17];

    
    /**
     * Starts inactive with baseX -1 and uses the unmirrored draw mode 1.
     */
    public AnimatedSprite()
    {
        drawMode = 1;
        baseX = -1;
    }

   
    public final void render(Graphics graphics)
    {
        if(baseX != -1)
        {
            if(baseY >= 0)
            {
                short frame = ((short[])null)[baseY];
                short parts[] = null;
                // each part takes four values: image index, flip, x offset, y offset
                for(int j = 0; j < parts.length >> 2; j++)
                {
                    short rect[] = null;
                    short flipSign;
                    // The part's sign entry becomes the flip code: positive gives 0, negative
                    // gives 1 and zero gives -1.
                    int flip = (flipSign = parts[(j << 2) + 1]) > 0 ? 0 : flipSign < 0 ? 1 : -1;
                    short imageIndex = parts[j << 2];
                    Image image;
                    if((image = spriteImages[imageIndex]) != null)
                    {
                        switch(drawMode)
                        {
                        case 0:
                            // Mirrored mode subtracts the part's x offset and the rect width
                            // rect[2] from cursorX, so parts are reflected about the actor's x.
                            GraphicsUtil.drawSpriteRectFlipped(graphics, rect, cursorX - GameCanvas.cameraX - parts[(j << 2) + 2] - rect[2], speed + cursorY - GameCanvas.cameraY + parts[(j << 2) + 3], flip, image);
                            break;

                        case 1:
                            GraphicsUtil.drawSpriteRect(graphics, rect, cursorX - GameCanvas.cameraX + parts[(j << 2) + 2], speed + cursorY - GameCanvas.cameraY + parts[(j << 2) + 3], flip, image);
                            break;

                        default:
                            break;
                        }
                    } else
                    {
                        // A part whose image slot is empty is logged with its index and skipped.
                        System.out.println((new StringBuilder()).append("2PIC NOT EXIST ERROR = ").append(parts[j << 2]).toString());
                    }
                }

            }
            // The frame advances once per render call and wraps to 0 at the frame count.
            baseY++;
            if(baseY >= ((Object[]) null).length)
            {
                baseY = 0;
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            getHitBox();
        }
    }

   
    /**
     * Returns x, y, width, height and speed, with speed also added into y as in render.
     */
    public final int[] getHitBox()
    {
        return (new int[] {
            cursorX + ((int [])null)[0], (speed + cursorY) + ((int [])null)[1], ((int [])null)[2], ((int [])null)[3], speed
        });
    }

   
    public final boolean isActive()
    {
        if(baseX != -1)
        {
            return true;
        } else
        {
            return false;
        }
    }
}
