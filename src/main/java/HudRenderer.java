import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads and draws the layered map for the current scene. enterScene sets the shared static
 * sceneIndex and stageIndex. loadImages then drops the previous images, reads each layer's PNGs
 * from /map/ as chosen by that sceneData row, and sets mapLimit. drawMap clears the 240 by 320
 * screen, tiles the far layer with its own slow horizontal scroll, and calls drawGround to draw
 * the placed objects that overlap the camera view. The floor getters read the walkable band for
 * the same row, so enterScene must run before any drawing or floor query.
 */
public final class HudRenderer
{

    private static Image[] layer1Images;

    private static Image[] objectImages;

    private static Image[] bgImages;

    private static Image[] farImages;

    /**
     * Far-layer scroll counter, stepped by drawMap, held at 0 or above and reset to 0 on each
     * load.
     */
    private static int scrollX;

    /**
     * Taken from entry 5 of the scene row and returned by getMapLimit; it stays 0 if loading fails
     * before that read.
     */
    private static int mapLimit;

    private static int sceneIndex;

    public static int stageIndex;

    /**
     * Frame counter kept between 0 and 1000 by advanceTick.
     */
    private static int tick;

    /**
     * Indexed [scene][stage]. Entries 0 to 3 index tileNames, objectNames, bgNames and farNames,
     * and entry 5 is the map limit. A value of -1 skips that layer. The object index also selects
     * objectSlots, objectPositions and the floorBands pair.
     */
    private static int[][][] sceneData = {
        {
            {-1, 0, -1, 0, 0, 800},   
            {-1, 0, -1, 0, 1, 540},   
            {-1, 0, -1, 0, 0, 813}
        },   
        {                 
            {-1, 0, -1, 1, 0, 800},         
            {-1, 0, -1, 1, 1, 600},
            {-1, 0, -1, 1, 0, 660}                           
        },
        {
            {-1, 1, -1, 0, 1, 800},          
            {-1, 1, -1, 0, 0, 600},            
            {-1, 1, -1, 0, 1, 660}
        },
        {
            {-1, 0, -1, 1, 0, 816},   
            {-1, 0, -1, 1, 1, 816},      
            {-1, 0, -1, 1, 0, 816}    
        },
        {
            {-1, 1, -1, 0, 0, 786}, 
            {-1, 0, -1, 0, 1, 768}, 
            {-1, 1, -1, 0, 3, 500}
        }
    };

    private static String[][] tileNames = {
        null, new String[] {"0x1"}, new String[] {"0x6"}, new String[] {"1x0"}, null, null, 
        new String[] {"1x3"}, new String[] {"1x3"}, null, null, new String[] {"0x1"}, null
    };

    private static String[][] objectNames = {
        new String[] {"0x2"}, new String[] {"0x4", "0x3"}
    };

    /**
     * One entry per placed object in each object set. The absolute value is a 1-based index into
     * objectImages, and a negative value draws the object mirrored. Set 1 alternates image 1
     * upright and mirrored for eight objects, then places image 2 sixteen times.
     */
    private static int[][] objectSlots = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, -1, 1, -1, 1, -1, 1, -1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}
    };

    /**
     * An x, y pair for each slot in objectSlots order, where y is the object's bottom edge in map
     * coordinates; set 0 spaces nine objects 128 apart at y 320.
     */
    private static int[][] objectPositions = {
        {0, 320, 128, 320, 256, 320, 384, 320, 512, 320, 640, 320, 768, 320, 896, 320, 1024, 320}, {0, 320, 160, 320, 320, 320, 480, 320, 640, 320, 800, 320, 960, 320, 1120, 320, 0, 196, 58, 196, 116, 
            196, 174, 196, 232, 196, 290, 196, 348, 196, 406, 196, 464, 196, 522, 196, 580, 196, 638, 196, 696, 196, 
            754, 196, 812, 196, 870, 196, 928, 196}
    };

    private static String[][] bgNames = {
        {"0x1"}, {"1x5"}, {"2x4"}, {"0x5"}, {"2x3", "0x1"}, {"1x6"}
    };

    private static String[][] farNames = {
        {"0x0"}, {"0x6"}
    };

    /**
     * Top and height of the walkable band per object set: set k uses entries 2k and 2k+1, so set 1
     * gives 195 and 120.
     */
    private static short[] floorBands = {
        200, 100, 195, 120, 180, 128, 215, 105, 210, 100, 205, 95
    };

    /**
     * Holds 3k for scene k.
     */
    public static int[] sceneOffsets = {
        0, 3, 6, 9, 12
    };

    
    public final void enterScene(int sceneIdx, int subIdx)
    {
        System.out.println((new StringBuilder()).append("\u5730\u56FE \u5730\u56FE \u5730\u56FE \u5730\u56FE   scene ").append(sceneIdx).append(" sceneId ").append(subIdx).append("  xx ").append(GameCanvas.cameraX).append(" yy ").append(GameCanvas.cameraY).toString());
        // The row comes from GameCanvas.stage; sceneIdx is only printed.
        sceneIndex = GameCanvas.stage;
        // subIdx must be 0 to 2. An out-of-range row or stage throws inside loadImages, is caught
        // there, and leaves every layer null and mapLimit 0.
        stageIndex = subIdx;
        loadImages();
    }

    public static int getMapLimit()
    {
        return mapLimit;
    }

    private static void loadImages()
    {
        // Records the last step reached (1, 11, 12, then 2 to 4 for the later layers), which is
        // printed if anything throws.
        int debugPhase = 0;
        try
        {
            mapLimit = 0;
            scrollX = 0;
            bgImages = null;
            farImages = null;
            bgImages = null;
            objectImages = null;
            layer1Images = null;
            // Every old image reference is cleared before System.gc, so the previous scene's
            // images can be reclaimed before the new ones load.
            System.gc();
            debugPhase = 1;
            mapLimit = sceneData[sceneIndex][stageIndex][5];
            debugPhase = 11;
            int idx = sceneData[sceneIndex][stageIndex][0];
            debugPhase = 12;
            if (idx >= 0 && tileNames[idx] != null)
            {
                layer1Images = new Image[tileNames[idx].length];
                for (int i = 0; i < layer1Images.length; i++)
                {
                    if (layer1Images[i] == null)
                    {
                        // Each name becomes a resource path; name 0x2 loads /map/0x2.png.
                        layer1Images[i] = GraphicsUtil.loadImage((new StringBuilder()).append("/map/").append(tileNames[idx][i]).append(".png").toString());
                    }
                }

            }
            debugPhase = 2;
            if ((idx = sceneData[sceneIndex][stageIndex][1]) >= 0 && objectNames[idx] != null)
            {
                objectImages = new Image[objectNames[idx].length];
                for (int i = 0; i < objectImages.length; i++)
                {
                    if (objectImages[i] == null)
                    {
                        objectImages[i] = GraphicsUtil.loadImage((new StringBuilder()).append("/map/").append(objectNames[idx][i]).append(".png").toString());
                    }
                }

            }
            debugPhase = 3;
            if ((idx = sceneData[sceneIndex][stageIndex][2]) >= 0 && bgNames[idx] != null)
            {
                bgImages = new Image[bgNames[idx].length];
                for (int i = 0; i < bgImages.length; i++)
                {
                    if (bgImages[i] == null)
                    {
                        bgImages[i] = GraphicsUtil.loadImage((new StringBuilder()).append("/map/").append(bgNames[idx][i]).append(".png").toString());
                    }
                }

            }
            debugPhase = 4;
            if ((idx = sceneData[sceneIndex][stageIndex][3]) >= 0 && farNames[idx] != null)
            {
                farImages = new Image[farNames[idx].length];
                for (int i = 0; i < farImages.length; i++)
                {
                    if (farImages[i] == null)
                    {
                        farImages[i] = GraphicsUtil.loadImage((new StringBuilder()).append("/map/").append(farNames[idx][i]).append(".png").toString());
                    }
                }

            }
        }
        catch (Exception e)
        {
            // A failure in one layer stops the remaining layers from loading, and layers already
            // loaded stay set.
            System.out.println((new StringBuilder()).append("load map error = ").append(e).append(" debug ").append(debugPhase).toString());
        }
    }

    public static void advanceTick()
    {
        // Wraps to 0 on the call after tick reaches 1000, so tick runs from 0 to 1000.
        if (++tick > 1000)
        {
            tick = 0;
        }
    }

    public static void drawMap(Graphics g)
    {
        int debugPhase = 0;
        try
        {
            g.setColor(0);
            // Clears the whole 240 by 320 screen to black before any layer is drawn.
            g.fillRect(0, 0, 240, 320);
            int dir = 0;
            try
            {
                if (farImages != null)
                {
                    g.setClip(0, 0, 240, 320);
                    int tileW = farImages[0].getWidth();
                    // Copies enough tiles to cover 240 pixels, plus one more when the overhang is
                    // under a tile, so a shift of up to a tile leaves no gap. A tile width of 100
                    // gives 3 copies, then 4 because 300 - 240 = 60 < 100.
                    int copies = 240 / tileW + 1;
                    if (copies * tileW - 240 < tileW)
                    {
                        copies++;
                    }
                    if (GameCanvas.cameraSpeed > 0)
                    {
                        dir = 1;
                    }
                    else if (GameCanvas.cameraSpeed < 0)
                    {
                        dir = -1;
                    }
                    // Demo playback freezes the far layer. Otherwise scrollX moves one step per
                    // frame with the sign of cameraSpeed and never goes below 0.
                    if (DemoPlayer.isRunning())
                    {
                        dir = 0;
                    }
                    if ((scrollX += dir) <= 0)
                    {
                        scrollX = 0;
                    }
                    // far layer scrolls at a quarter of the scroll speed
                    int offset = scrollX % (tileW << 2);
                    // The offset stays below four tile widths, and dividing by 4 shifts the copies
                    // left by 0 to tileW - 1 pixels; scrollX 450 with width 100 gives offset 50
                    // and a 12-pixel shift.
                    for (int i = copies - 1; i >= 0; i--)
                    {
                        // Anchor 20 is TOP | LEFT; the layer follows cameraY fully, so only
                        // horizontal motion is slowed.
                        g.drawImage(farImages[0], i * tileW - offset / 4, -GameCanvas.cameraY, 20);
                    }

                }
            }
            catch (Exception e)
            {
                // This inner catch keeps a far-layer failure from skipping drawGround.
                System.out.println((new StringBuilder()).append("drawFarLayer ").append(e).toString());
            }
            debugPhase = 1;
            drawGround(g);
        }
        catch (Exception e)
        {
            System.out.println((new StringBuilder()).append("map draw error:").append(e).append("  debug  ").append(debugPhase).toString());
        }
    }

    /**
     * Draws each object of the current set and skips any whose image rectangle lies wholly outside
     * the 240 by 320 view at (cameraX, cameraY). It indexes objectImages for the set named by
     * sceneData entry 1, as loaded by loadImages.
     */
    public static void drawGround(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        try
        {
            if (objectImages != null)
            {
                int idx = sceneData[sceneIndex][stageIndex][1];
                for (int i = 0; i < objectSlots[idx].length; i++)
                {
                    // negative slots are drawn mirrored
                    int slot = objectSlots[idx][i];
                    int w = objectImages[Math.abs(slot) - 1].getWidth();
                    int h = objectImages[Math.abs(slot) - 1].getHeight();
                    int x = objectPositions[idx][i << 1];
                    int y = objectPositions[idx][1 + (i << 1)];
                    int viewX = GameCanvas.cameraX;
                    int imgH = h;
                    int imgW = w;
                    // Positions give the bottom edge, so the image top is y - h.
                    int top = y - h;
                    int left = x;
                    int leftOut = left + imgW < viewX ? 1 : 0;
                    int rightOut = left > viewX + 240 ? 1 : 0;
                    int topOut = top + imgH < GameCanvas.cameraY ? 1 : 0;
                    int bottomOut = top > GameCanvas.cameraY + 320 ? 1 : 0;
                    boolean inside = (leftOut == 0 && topOut == 0 && rightOut == 0 && bottomOut == 0);
                    if (inside)
                    {
                        if (slot > 0)
                        {
                            // Anchor 36 is BOTTOM | LEFT, which puts the image's bottom-left
                            // corner at the object's screen position.
                            g.drawImage(objectImages[slot - 1], x - GameCanvas.cameraX, y - GameCanvas.cameraY, 36);
                        }
                        else
                        {
                            g.setClip(0, 0, 240, 320);
                            // Slot -1 maps to image index 0; the region call gets the top edge y -
                            // h so it lines up with the anchored upright draw.
                            GraphicsUtil.drawRegionMode(g, 0, 0, w, h, x - GameCanvas.cameraX, y - GameCanvas.cameraY - h, 1, objectImages[-slot - 1]);
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            System.out.println((new StringBuilder()).append("drawGround ").append(e).toString());
        }
    }

    public static int getFloorTop()
    {
        // Depends on sceneIndex and stageIndex, which enterScene sets.
        return floorBands[sceneData[sceneIndex][stageIndex][1] << 1];
    }

    public static int getFloorHeight()
    {
        return floorBands[(sceneData[sceneIndex][stageIndex][1] << 1) + 1];
    }
}
