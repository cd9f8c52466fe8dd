import javax.microedition.lcdui.Graphics;

/**
 * Rectangular game object that reuses GameState fields. reset activates it at (x, y) and stores
 * the width and height in lives and score, and getHitBox returns that rectangle. clearState
 * deactivates it by setting baseX to -1. A separate hidden flag, written by setHidden and read by
 * isHidden, does not affect isActive.
 */
public final class Widget extends GameState
{
    static final int[][] slotIndices = {
        {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3},
        {0, 1, 2, 3}
    };

    static final int[][][] layouts = {
        {{640, 160, 10, 100, 1}, {520, 160, 10, 100, 2}, new int[0]}, {{780, 160, 10, 100, 1}, {580, 160, 10, 100, 2}, new int[0]},
        {{780, 160, 10, 100, 1}, {580, 160, 10, 100, 2}, new int[0]}, {{800, 160, 10, 100, 1}, {800, 160, 10, 100, 2}, new int[0]},
        {{766, 160, 10, 100, 1}, {750, 160, 10, 100, 2}, new int[0]}, {{640, 160, 10, 100, 1}, {805, 160, 10, 100, 2}, {805, 160, 10, 100, 3}, new int[0]},
        {{900, 160, 10, 100, 1}, {855, 160, 10, 100, 2}, {900, 160, 10, 100, 3}, new int[0]}
    };

    private boolean hidden;
    public int mode;

    public Widget()
    {
        clearState();
    }

    /**
     * Setting baseX to 0 marks the widget active for isActive; hidden is cleared and mode is
     * stored as given.
     */
    public final void reset(int x, int y, int width, int height, int mode)
    {
        baseX = 0;
        cursorX = x;
        cursorY = y;
        lives = width;
        score = height;
        hidden = false;
        this.mode = mode;
    }

    public final void render(Graphics g)
    {
        if (isActive())
        {
            g.setClip(0, 0, 240, 320);
            g.setColor(16773120);
        }
    }

    public final int[] getHitBox()
    {
        // The width and height passed to reset come back as the third and fourth values.
        return new int[] {cursorX, cursorY, lives, score};
    }

    /**
     * The constructor also runs this, so a new Widget starts inactive and not hidden.
     */
    public final void clearState()
    {
        hidden = false;
        baseX = -1;
    }

    public final void setHidden(boolean hide)
    {
        hidden = hide;
    }

    public final boolean isActive()
    {
        if (baseX != -1)
        {
            return true;
        }
        return false;
    }

    public final boolean isHidden()
    {
        return hidden;
    }
}
