/*
 * Pools projectile and effect objects of several kinds. loadResources reads shared shape,
 * animation, sequence, hit-box, attribute and offset tables, plus two images. spawn sets up one
 * slot for a kind given by deltaY. update moves the slot or retires it according to its kind. draw
 * paints a shadow and the current animation frame, then advances the frame cursor. Every table row
 * is chosen by deltaY, so loadResources must run before any spawn. A slot counts as live while
 * baseX is not -1, and getHitBox and getState supply the data CollisionChecker reads.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cleanup extends GameState
{

    /**
     * Per kind, a list of source shapes; draw looks one up with abs(shape id) - 1 and subtracts
     * its element 2 when mirroring.
     */
    private static short shapes[][][];
    /**
     * Per kind, frames stored as flat groups of four shorts: image index, signed shape id, x
     * offset and y offset.
     */
    private static short animations[][][];
    /**
     * Per kind, several lists of frame ids into animations; spawn's sequence argument picks one of
     * them.
     */
    private static short frameSequences[][][];
    /**
     * Per kind, x and y offsets plus width and height, which getHitBox adds to the current
     * position.
     */
    private static int hitBoxes[][];
    /**
     * Per kind, four values that getState copies into its elements 4 to 7.
     */
    private static int attributes[][];
    /**
     * Per kind, x and y offsets that spawn adds to the start point; the x offset is mirrored for
     * direction 0.
     */
    private static int spawnOffsets[][];
    /**
     * 1 draws normally and moves kind 9 toward +x; 0 mirrors the drawing and the spawn offset; any
     * other value draws nothing.
     */
    private int direction;
    /**
     * -1 until spawned, and update's kinds 1 and 4 reset it to -1 off screen; CollisionChecker
     * tests state 0 shots against enemies and state 1 shots against the player.
     */
    int state;
    /**
     * A -1 for a kind makes getHitBox return null, so that kind never collides; all ten entries
     * start at 0.
     */
    private int typeFlags[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Filled by loadResources; a null entry makes draw log the index and skip that part.
     */
    private static Image images[];

    /**
     * The frame-id list chosen at spawn; baseY is the cursor into it.
     */
    private short currentSequence[];
    private boolean animating;
    /**
     * Frames since spawn; kinds 0 and 8 use it to delay their acceleration.
     */
    private int ticks;

    static
    {
        int powerUpBoxes[][] = {
            {
                60, -200, 0, 100, -200, 0, -60, -200, 0, -100, 
                -200, 0
            }, {
                60, -200, 0, 0, -200, -30, -60, -200, 0, 0, 
                -200, 30
            }, {
                60, -200, -30, 60, -200, 0, 60, -200, 30
            }, {
                -60, -200, -30, -60, -200, 0, -60, -200, 30
            }
        };
        images = new Image[2];
    }


    /**
     * Starts with baseX -1 so isActive is false until spawn runs.
     */
    public Cleanup()
    {
        state = -1;
        ticks = 0;
        baseX = -1;
    }

    /**
     * Reuses this slot: index is kept in deltaX, kind picks the kind, sequence picks the sequence,
     * vy becomes the vertical velocity timer and z becomes the ground line speed. For example x
     * 100, an x offset of 20, dx 5 and direction 0 give cursorX 80 and level -5.
     */
    public final void spawn(int index, int kind, int sequence, int x, int y, int z, int dx, int vy, int shotInterval, int aDirection, int airState)
    {
        // baseY is the frame cursor, so the new sequence starts at its first frame.
        baseY = 0;
        deltaX = index;
        deltaY = kind;
        baseX = sequence;
        direction = aDirection;
        if (direction == 0)
        {
            cursorX = x - spawnOffsets[deltaY][0];
            // Math.abs makes the sign depend only on direction, whatever sign the caller passes in
            // dx.
            level = -Math.abs(dx);
        }
        else
        {
            cursorX = x + spawnOffsets[deltaY][0];
            level = Math.abs(dx);
        }
        System.out.println((new StringBuffer()).append("x = ").append(cursorX).toString());
        timer = vy;
        // flags is added to speed in move, so zero keeps the ground line fixed.
        flags = 0;
        cursorY = y + spawnOffsets[deltaY][1];
        speed = z;
        // Every spawned slot is marked 1, which CollisionChecker treats as a shot aimed at the
        // player.
        state = 1;
        baseY = 0;
        baseX = sequence;
        // kind and sequence must be valid indices into the loaded tables, or this throws
        // ArrayIndexOutOfBoundsException.
        currentSequence = frameSequences[deltaY][baseX];
        animating = true;
        ticks = 0;
    }



    /**
     * Advances one tick for kind deltaY, and retiring means setting baseX to -1. Kinds without a
     * case here only animate through draw.
     */
    public final void update()
    {
        switch (deltaY)
        {
            case 1: // '\001'
            case 4: // '\004'
                // Speeds up away from zero: 5 becomes 6 and -5 becomes -6, while 0 becomes -1.
                level += level <= 0 ? -1 : 1;
                switch (deltaY)
                {
                    default:
                        break;

                    case 4: // '\004'
                        // The height offset is reset every tick before move adds timer, so kind 4
                        // flies at a steady -50 + timer.
                        cursorY = -50;
                        break;
                }
                // Leaving the 240 px view retires the slot, but move still runs for this tick.
                if (cursorX < GameCanvas.cameraX || cursorX > GameCanvas.cameraX + 240)
                {
                    baseX = -1;
                    state = -1;
                }
                move();
                break;
            case 8: // '\b'
                // After five ticks the fall speeds up by 2 per tick; with timer 0, ticks 6, 7 and
                // 8 give timer 2, 4 and 6.
                if (++ticks > 5)
                {
                    timer += 2;
                }
                cursorY += timer;
                if (cursorY >= 100)
                {
                    baseX = -1;
                }
                break;
            case 9: // '\t'
                // Moves 10 px per tick in the facing direction. The left test is against world x 0
                // and the right test is against the camera's right edge, both widened by lives.
                if (direction == 1)
                {
                    cursorX += 10;
                } else
                {
                    cursorX -= 10;
                }
                if (cursorX + lives < 0 || cursorX - lives > 240 + GameCanvas.cameraX)
                {
                    baseX = -1;
                }
                break;
            case 3: // '\003'
                // Always moves toward +x, whatever the direction.
                cursorX += 10;
                if (cursorX + lives < 0 || cursorX - lives > 240 + GameCanvas.cameraX)
                {
                    baseX = -1;
                }
                break;
            case 2: // '\002'
                // draw advances baseY, so the slot retires once its sequence has played through to
                // its last frame.
                if (baseY >= currentSequence.length - 1)
                {
                    baseX = -1;
                }
                break;
            case 0: // '\0'
                // After 20 ticks timer grows by 10 per tick, and the slot retires when its height
                // offset reaches the ground line at 0.
                if (++ticks > 20)
                {
                    timer += 10;
                }
                cursorY += timer;
                if (cursorY >= 0)
                {
                    baseX = -1;
                }
                break;
            case 7: // '\007'
                if (cursorX + lives < 0 || cursorX - lives > 240 + GameCanvas.cameraX)
                {
                    baseX = -1;
                }
                // At the last frame a new kind 7 slot starts 82 px ahead in the facing direction,
                // which chains the effect forward. cursorY is passed as y, so spawn adds the
                // kind's y offset again.
                if (baseY >= currentSequence.length - 1)
                {
                    System.out.println((new StringBuffer()).append("frame ").append(baseY).toString());
                    baseX = -1;
                    int index;
                    // A negative index means no free slot, and then no chain segment is made.
                    if ((index = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0)
                    {
                        if (direction == 1)
                        {
                            GameCanvas.cleanups[index].spawn(index, 7, 0, cursorX + 82, cursorY, speed, 5, 0, 0, direction, 1);
                        } else
                        {
                            GameCanvas.cleanups[index].spawn(index, 7, 0, cursorX - 82, cursorY, speed, 5, 0, 0, direction, 1);
                        }
                    }
                    System.out.println("Tạo bullet bullet");
                }
                break;
        }
    }

    /**
     * Applies the velocities: timer to the height offset, level to x and flags to the ground line.
     */
    private void move()
    {
        cursorY += timer;
        cursorX += level;
        speed += flags;
    }

    /**
     * Draws a 20x6 black ellipse on the ground line speed as a shadow, then each part at the
     * ground line plus height cursorY. Both positions are shifted by cameraX and cameraY.
     */
    public final void draw(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillArc(cursorX - 10 - GameCanvas.cameraX, speed - 3 - GameCanvas.cameraY, 20, 6, 0, 360);

        if (baseY >= 0)
        {
            short frame[] = animations[deltaY][currentSequence[baseY]];
            // Each part takes four shorts, so length >> 2 is the part count and i << 2 is where a
            // part starts; 8 shorts give parts at 0 and 4.
            for (int i = 0; i < frame.length >> 2; i++)
            {
                // Shape ids start at 1, and their sign only selects mirroring.
                short shape[] = shapes[deltaY][Math.abs(frame[(i << 2) + 1]) - 1];

                // positive shape index: normal, negative: mirrored
                int flip = frame[(i << 2) + 1] > 0 ? 0 : frame[(i << 2) + 1] < 0 ? 1 : -1;
                short imageIndex = frame[i << 2];
                Image img;
                if ((img = images[imageIndex]) != null)
                {
                    switch (direction)
                    {
                        case 1: // '\001'
                            GraphicsUtil.drawSpriteRect(g, shape, (cursorX - GameCanvas.cameraX) + frame[(i << 2) + 2], (speed + cursorY - GameCanvas.cameraY) + frame[(i << 2) + 3], flip, img);
                            break;

                        case 0: // '\0'
                            // Mirrored parts subtract both the x offset and the shape's element 2,
                            // so the part is laid out from the anchor toward -x.
                            GraphicsUtil.drawSpriteRectFlipped(g, shape, (cursorX - GameCanvas.cameraX - frame[(i << 2) + 2]) - shape[2], (speed + cursorY - GameCanvas.cameraY) + frame[(i << 2) + 3], flip, img);
                            break;
                    }
                } else
                {
                    System.out.println((new StringBuffer()).append("3PIC NOT EXIST ERROR = ").append(frame[i << 2]).toString());
                }
            }

        }
        // The cursor steps after drawing and wraps to 0, so a sequence of three frames plays 0, 1,
        // 2, 0.
        if (animating)
        {
            baseY++;
            if (baseY >= currentSequence.length)
            {
                baseY = 0;
            }
        }
    }

    /**
     * Returns x, y, width, height and ground line. y is the ground line plus height plus the box
     * offset, and the fifth element lets callers compare depth.
     */
    public final int[] getHitBox()
    {
        if (typeFlags[deltaY] == -1)
        {
            return null;
        }
        int box[] = hitBoxes[deltaY];
        if (isActive())
        {
            return (new int[] {
                cursorX + box[0], speed + cursorY + box[1], box[2], box[3], speed
            });
        } else
        {
            return null;
        }
    }

    /**
     * Position, ground line, direction, the kind's four attributes and a trailing 0;
     * CollisionChecker hands this array to whatever the shot hits.
     */
    public final int[] getState()
    {
        return (new int[] {
            cursorX, cursorY, speed, direction, attributes[deltaY][0], attributes[deltaY][1], attributes[deltaY][2], attributes[deltaY][3], 0
        });
    }

    public final void deactivate()
    {
        baseX = -1;
    }

    public final boolean isActive()
    {
        return baseX != -1;
    }

    /**
     * Reads the bullet resource in a fixed order: three short tables nested three deep, then three
     * int tables nested two deep. Each level is prefixed by an int count, so the reads must match
     * the file's layout exactly.
     */
    public static void loadResources()
        throws IOException
    {
        DataInputStream in;
        shapes = new short[(in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/bullet"))).readInt()][][];
        for (int stateIndex = 0; stateIndex < shapes.length; stateIndex++)
        {
            shapes[stateIndex] = new short[in.readInt()][];
            for (int shapeIndex = 0; shapeIndex < shapes[stateIndex].length; shapeIndex++)
            {
                shapes[stateIndex][shapeIndex] = new short[in.readInt()];
                for (int valueIndex = 0; valueIndex < shapes[stateIndex][shapeIndex].length; valueIndex++)
                {
                    shapes[stateIndex][shapeIndex][valueIndex] = in.readShort();
                }

            }

        }

        animations = new short[in.readInt()][][];
        for (int stateIndex = 0; stateIndex < animations.length; stateIndex++)
        {
            animations[stateIndex] = new short[in.readInt()][];
            for (int frameIndex = 0; frameIndex < animations[stateIndex].length; frameIndex++)
            {
                animations[stateIndex][frameIndex] = new short[in.readInt()];
                for (int valueIndex = 0; valueIndex < animations[stateIndex][frameIndex].length; valueIndex++)
                {
                    animations[stateIndex][frameIndex][valueIndex] = in.readShort();
                }

            }

        }

        frameSequences = new short[in.readInt()][][];
        for (int stateIndex = 0; stateIndex < frameSequences.length; stateIndex++)
        {
            frameSequences[stateIndex] = new short[in.readInt()][];
            for (int frameIndex = 0; frameIndex < frameSequences[stateIndex].length; frameIndex++)
            {
                frameSequences[stateIndex][frameIndex] = new short[in.readInt()];
                for (int valueIndex = 0; valueIndex < frameSequences[stateIndex][frameIndex].length; valueIndex++)
                {
                    frameSequences[stateIndex][frameIndex][valueIndex] = in.readShort();
                }

            }

        }

        hitBoxes = new int[in.readInt()][];
        for (int stateIndex = 0; stateIndex < hitBoxes.length; stateIndex++)
        {
            hitBoxes[stateIndex] = new int[in.readInt()];
            for (int valueIndex = 0; valueIndex < hitBoxes[stateIndex].length; valueIndex++)
            {
                hitBoxes[stateIndex][valueIndex] = in.readInt();
            }

        }

        attributes = new int[in.readInt()][];
        for (int stateIndex = 0; stateIndex < attributes.length; stateIndex++)
        {
            attributes[stateIndex] = new int[in.readInt()];
            for (int valueIndex = 0; valueIndex < attributes[stateIndex].length; valueIndex++)
            {
                attributes[stateIndex][valueIndex] = in.readInt();
            }

        }

        spawnOffsets = new int[in.readInt()][];
        for (int stateIndex = 0; stateIndex < spawnOffsets.length; stateIndex++)
        {
            spawnOffsets[stateIndex] = new int[in.readInt()];
            for (int valueIndex = 0; valueIndex < spawnOffsets[stateIndex].length; valueIndex++)
            {
                spawnOffsets[stateIndex][valueIndex] = in.readInt();
            }

        }

        in.close();

        // Only null slots are loaded, so repeated calls reread the tables but keep images already
        // loaded.
        for (int i = 0; i < images.length; i++)
        {
            if (images[i] == null)
            {
                // Builds the paths /bullet/B0.png and /bullet/B1.png.
                images[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/bullet/B").append(i).append(".png").toString());
            }
        }
    }

}
