/*
 * Drives a non-player sprite that uses one of six animation sets, chosen by deltaY, and draws
 * through the inherited Actor painting. setup fills the position fields and selects the set.
 * setState switches the behaviour state. draw paints and then steps the frame on each call while
 * baseX is not -1. For set 0, updateState steps the frames instead, using playerNear from
 * setPlayerNear, and also sets GameCanvas.hintActive. The image, frame and box tables are static
 * and shared by every instance, and getImage returns null until loadImages has filled the images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcSprite extends Actor
{
    
    /**
     * Shared by all instances; each slot stays null until loadImages runs.
     */
    private static Image[] npcImages = new Image[4];
    /**
     * Offset handed to setFrameSet, looked up by the new state in setState.
     */
    private static int[] npcFrameOffset = {0,0,0,
                                               0,0,0,
                                               0,0};
    /**
     * Written by setPlayerNear and read only by updateState when the animation set is 0.
     */
    private boolean playerNear;
    /**
     * First sequence of the chosen animation set; baseY indexes into it and getFrameIndex returns
     * the element at that position.
     */
    private short[] anim;
    
    /**
     * A new sprite starts hidden: with baseX at -1, isAlive is false and draw paints nothing until
     * setup sets baseX to 0.
     */
    public NpcSprite() {
        baseX = -1;
    }
    
    public final void setup(int spriteType, int posX, int posY, int otherX, int otherY, int idx)
    {
        deltaX = spriteType;
        // posX lands in deltaY and indexes animSets, so it must be 0 to 5, the six sets defined
        // below.
        deltaY = posX;
        baseX = 0;
        cursorX = otherX;
        cursorY = otherY;
        speed = idx;
        
        anim = animSets[deltaY][0];
        
        // Set 0 faces direction 1; every other set faces direction 0.
        if(deltaY==0)
            direction=1;
        else
            direction=0;

        
        // State becomes 0 by plain assignment without calling setState, so the flip, active and
        // velocity settings of case 0 are not applied here.
        state = baseX;
        
    }
    
    
    
    public final void setState(int idxt)
    {
        // Every state change restarts the animation at its first frame.
        baseY = 0;
        state = idxt;
        setFrameSet(animSets[deltaY],npcFrameOffset[state]);
        switch (state) {
            
            case 0: 
                
                flip = 0;
                active=true;
            
                setVelocity(0, 0, 0);
                return;
            
            case 2: 
                // Hides the sprite: draw and isAlive both test baseX against -1.
                baseX = -1;
                return;
            
            
            case 5: 
                setVelocity(0, 0, 0);
                return;
            
            
            
            case 10: 
                return;
            
            case 20: 
                setDelayCount(2);
                setVelocity(0, 4, 0);
                active=false;
                return;
            
            case 3: 
            case 4: 
                resetState();
                return;
            
            
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 11: 
            case 13:  
            	markDead();
                return;
            
            default: 
                return;
        }
    }
    

    public final void setPlayerNear(boolean near) { playerNear = near; }

    public final void onHit() { }
    

    public final boolean isAlive() {
        return baseX != -1;
    }
    

    public final void advanceFrame()
    {
        // Set 0 is skipped because updateState steps its frames; other sets wrap to 0, e.g. set 5
        // with four frames plays 0,1,2,3,0.
        if (deltaY != 0) {
            baseY += 1;
            if (baseY >= anim.length)
                baseY = 0;
        }
    }
    

    public final void updateState()
    {
        switch (deltaY)
        {
            

            case 0: 
                // The hint shows only while the player is near and the hint has not been
                // dismissed.
                if (playerNear && !GameCanvas.hintDismissed)
                    GameCanvas.hintActive=true;
                else
                    GameCanvas.hintActive=false;
                if (playerNear) {
                    // loop the animation from frame 2 once it has played through
                    baseY += 1;
                    // For set 0's three frames, baseY goes 0,1,2 and then stays at 2, since 3
                    // wraps back to 2 on each update.
                    if (baseY >= anim.length)
                        baseY = 2;
                } else {
                    baseY = 0;
                }
                break;
        }
        
        
        switch (state)
        {
            
        case 0:
                return;
            
        case 1: 
            // In state 1 each update shifts cursorY, cursorX and speed by timer, level and flags.
            cursorY += timer;
            cursorX += level;
            speed += flags;
            break;
        }
    }
    
    public final void draw(Graphics g)
    {
        if (baseX != -1)
        {
            // Painting comes before advancing, so the frame drawn is the one that was current on
            // entry.
            paintActor(g);
            
            advanceFrame();
        }
    }
    public final int getFrameIndex() { return anim[baseY]; }
    
    public final short[] getFrameData(int animState) { return animFrameData[deltaY][animState]; }
    
    /**
     * The index is 1-based and its sign is dropped: 3 and -3 both return entry 2 of this set's
     * boxes.
     */
    public final short[] getFrameBox(int boxIndex) { return animBoxData[deltaY][(Math.abs(boxIndex) - 1)]; }
    
    public final Image getImage(int n) { return npcImages[n]; }
    

    // true when the point lies within a radius of 120 of this sprite
    public final boolean isInRange(int otherX, int otherY, int calcMode)
    {
        // Distance is measured from (cursorX, speed). 14400 is 120 squared and the test is strict,
        // so a point 72 across and 96 down, exactly 120 away, is out of range.
        int diffX = otherX - cursorX;
        int diffY = otherY - speed;
        if (diffX * diffX + diffY * diffY < 14400) return true;
        return false; }
    private static short[][][] animSets = { { { 0, 1, 2 } }, { { 0 } }, 
    { { 0 } }, { { 0, 1 } }, 
    { { 0 } }, { { 0, 1, 2, 3 } } };
    /**
     * For each set, one short array per animation state, returned by getFrameData; every array's
     * length is a multiple of four.
     */
    private static short[][][] animFrameData = { { { 0, 1, -72, -50 }, { 0, 1, -72, -50, 1, 2, -20, 56 }, { 0, 1, -72, -50, 2, 3, -20, 56 } }, 
    { { 0, 1, -12, -60 } }, 
    { { 0, 2, -12, -60 } }, 
    { { 1, 1, -40, -63, 1, 3, -45, -29 }, { 1, 2, -40, -63, 1, 3, -45, -29 } }, 
    { { 2, 1, -12, -46 } }, 
    { { 3, 1, -10, -44, 3, 2, -12, -12 }, { 3, 1, -10, -43, 3, 3, -12, -11, 3, 6, -11, -34, 3, -6, 8, -34 }, { 3, 1, -10, -43, 3, 3, -12, -11, 3, 5, -12, -33, 3, -5, 10, -33 }, { 3, 1, -10, -43, 3, 3, -12, -11, 3, 4, -13, -32, 3, -4, 12, -32 } } };
    private static short[][][] animBoxData = { { { 0, 0, 140, 162 }, { 0, 0, 34, 31 }, { 0, 0, 39, 31 } }, 
    { { 0, 0, 21, 60 } }, 
    { { 21, 0, 21, 60 } }, 
    { { 0, 0, 42, 46 }, { 42, 0, 42, 46 }, { 0, 46, 64, 31 } }, 
    { { 0, 0, 35, 53 } }, 
    { { 0, 0, 20, 32 }, { 20, 0, 24, 13 }, { 20, 13, 24, 12 }, { 20, 25, 3, 
    6 }, { 23, 25, 4, 6 }, { 27, 25, 7, 3 } } };
    
    static int[][][] frameBoxes = { { new int[0], new int[0], new int[0] }, { new int[0], new int[0], new int[0] }, 
    { new int[0], new int[0], new int[0] }, { new int[0], new int[0], new int[0] }, 
    { new int[0], new int[0], new int[0] }, { new int[0], new int[0], new int[0] }, 
    { new int[0], new int[0], new int[0] }, { new int[0], new int[0], new int[0] } };
    
    /**
     * Loads /npc/N0.png through /npc/N3.png, with the loop bound taken from npcImages.length.
     */
    public static void loadImages() {
        for (int i = 0; i < npcImages.length; i++) {
            npcImages[i] = GraphicsUtil.loadImage("/npc/N" + i + ".png");
        }
    }
}
