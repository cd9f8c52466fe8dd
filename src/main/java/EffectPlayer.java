/*
 * Plays short, one-off visual effects on top of the game view: rising text numbers, a ball that
 * flies toward a fixed point on the screen, a flashing screen and frame-animated sprites read from
 * a packed data file. loadEffects must run once before any sprite effect is painted, because it
 * fills the shared static piece, frame and sequence tables and the image slots. A caller arms an
 * instance with start, startLabeled or show. update moves it each tick and paint draws it, and
 * either one can end it by setting baseX to -1, the flag that isActive tests.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectPlayer extends GameState {

    /**
     * Indexed by effect type, then by piece. Each piece is a short array, and its third value is
     * used when mirroring.
     */
    private static short pieceData[][][] = null;
    /**
     * Indexed by effect type, then by frame. Each frame holds groups of four shorts: image slot,
     * signed piece number, x offset and y offset.
     */
    private static short frameData[][][] = null;
    /**
     * Indexed by effect type, sequence (baseX) and step (baseY). Each value is a frame index into
     * frameData.
     */
    private static short sequenceData[][][] = null;
    private static Image[] img = new Image[3];
    int type;		// which effect is currently playing
    private int direction;
    private String label;
    private int groundY ;
    private int colorIndex;
    private int angle = 0;
    private int flashCount;
    private int moveStep;

    /**
     * baseX of -1 marks the effect as idle, so a new instance draws nothing until it is started.
     */
    public EffectPlayer() {
        baseX = -1;
    }

    /**
     * Resets to sequence 0, step 0, which also marks the effect active. Here speed serves as a
     * vertical offset or a y coordinate, depending on the type.
     */
    public final void start(int type, int targetX, int targetY, int speed, int dir, int groundY) {
        baseY = 0;
        baseX = 0;
        this.type = type;
        this.cursorX = targetX;
        this.cursorY = targetY;
        this.speed = speed;
        this.direction = dir;
        this.groundY = groundY;
    }

    public final void startLabeled(int index, int type, int targetX, int targetY, int speed, int groundY, String lbl, int colorIndex) {
        this.deltaX  = index;
        baseY = 0;
        baseX = 0;
        this.type = type;
        this.cursorX = targetX;
        this.cursorY = targetY;
        this.speed = speed;
        this.groundY = groundY;
        this.label = lbl;
        this.colorIndex = colorIndex;
    }

    /**
     * Uses groundY equal to the current cursorY, so the number rises exactly 30 pixels from where
     * it spawns, then stops.
     */
    public final void show(int value) {
        startLabeled(0, 3, cursorX, cursorY, speed, cursorY, "" + value, 0);
    }

    public final void update() {
        if (baseX != -1) {
            switch (type) {
                case 3:
                case 0x10:
                    // Text effects rise 2 pixels per tick. For example, with cursorY and groundY
                    // both at 100, the effect ends when cursorY reaches 70, after 15 updates.
                    this.cursorY -= 2;
                    if (this.cursorY <= groundY - 30) {
                        cursorY = 0;
                        groundY = 0;
                        baseX = -1;
                    }
                    break;
                case 4:

                    try {

                        // The target is a fixed point 103 and 53 pixels inside the camera view, so
                        // it follows the camera as it scrolls.
                        int ex = GameCanvas.cameraX + 103;
                        int ey = GameCanvas.cameraY + 53;
                        angle = AngleMath.angleBetween(ex, ey, this.cursorX, this.speed);
                        boolean nearX = Math.abs(ex - this.cursorX) <= 10;
                        // For the flying ball, speed holds the y coordinate, so both the distance
                        // checks and the movement use it in place of cursorY.
                        boolean nearY = Math.abs(ey - Math.abs(this.speed)) <= 10;
                        this.moveStep = 10;

                        if (nearX && nearY) {
                            baseX = -1;
                        } else {
                            // The products are divided by 4096, which scales the trig values back
                            // to pixels. Each axis therefore moves by at most about moveStep
                            // pixels per tick toward the target.
                            int vx = Math.abs(this.moveStep * AngleMath.cos(AngleMath.toUnits(angle))) / 4096;
                            int vy = Math.abs(this.moveStep * AngleMath.sin(AngleMath.toUnits(angle))) / 4096;

                            if (this.cursorX < ex) {
                                this.cursorX += vx;
                            } else if (this.cursorX > ex) {

                                this.cursorX -= vx;

                            }
                            if (this.speed < ey) {

                                this.speed += vy;
                            } else if (this.speed > ey) {


                                this.speed -= vy;

                            }

                        }
                    } catch (Exception e) {
                        System.out.println("flyBall " + e);
                    }
                    break;

            }
        }
    }

    public final void paint(Graphics g) {
        short sequenceIndex;
        short frameOffset[];
        switch (type) {
            case 3:
                if (baseX != -1) {
                    if (colorIndex == 2 || colorIndex == 3) {
                        g.setColor(0xffff00);
                    } else if (colorIndex == 0) {
                        g.setColor(0xe70000);
                    } else if (colorIndex == 1) {
                        g.setColor(0xa1ec11);
                    }
                    // Anchor 20 is TOP|LEFT. The text sits 10 pixels up and to the left of the
                    // effect point, with speed added as a vertical offset.
                    g.drawString(this.label, this.cursorX - GameCanvas.cameraX - 10, this.cursorY + this.speed - GameCanvas.cameraY - 10, 20);
                }
                break;

            case 4:
                if (baseX != -1) {
                    // Resets the clip to the full 240x320 screen, because sprite drawing elsewhere
                    // may leave a narrower clip set.
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(img[2], this.cursorX - GameCanvas.cameraX, this.speed - GameCanvas.cameraY, 20);
                }
                break;

            case 16:
                if (baseX == -1) {
                    break;
                }
                g.setColor(0x00ffff);
                g.drawString(this.label, this.cursorX - GameCanvas.cameraX - 10, this.cursorY + this.speed - GameCanvas.cameraY - 10, 20);
                break;
            case 17:
                // screen flash: blank every other frame, stop after three flashes
                if (baseX == -1) {
                    break;
                }
                // The timing depends on paint calls. With the counter going up by one each frame,
                // the screen blanks on even frames, and the effect ends on the third frame that is
                // a multiple of 10.
                int ini = GameCanvas.getFrameCounter();
                if (ini % 2 == 0) {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                }
                if (ini % 10 == 0) {
                    flashCount++;
                }
                if (flashCount >= 3) {
                    baseX = -1;
                    flashCount = 0;
                }
                HudRenderer.drawGround(g);
                break;
            default:
                if (baseX != -1) {
                    sequenceIndex = sequenceData[type][baseX][baseY];
                    frameOffset = frameData[type][sequenceIndex];
                    // Each frame entry uses four shorts, so a frame of 8 shorts draws 2 pieces.
                    for (int i = 0; i < frameOffset.length >> 2; i++) {
                        int flip = 0;
                        // The sign of the piece number chooses the flip: positive means unflipped
                        // (0) and negative means flipped (1). The absolute value minus one is the
                        // piece index, so -3 draws piece 2 mirrored.
                        short piece[] = pieceData[type][Math.abs(frameOffset[(i << 2) + 1]) - 1];
                        short fX = frameOffset[(i << 2) + 1];
                        flip = (fX > 0) ? 0
                                : ((fX < 0) ? 1 : -1);
                        Image image = img[frameOffset[i << 2]];
                        if (image != null) {
                            // Direction 0 mirrors the layout horizontally by subtracting the x
                            // offset and the piece's third value. Direction 1 adds the offset as
                            // stored. Any other direction draws nothing.
                            switch (this.direction) {
                                case 0:
                                    GraphicsUtil.drawSpriteRectFlipped(g, piece, cursorX - GameCanvas.cameraX - frameOffset[(i << 2) + 2] - piece[2], this.cursorY + this.speed - GameCanvas.cameraY + frameOffset[(i << 2) + 3], flip, image);
                                    break;
                                case 1:
                                    GraphicsUtil.drawSpriteRect(g, piece, cursorX - GameCanvas.cameraX + frameOffset[(i << 2) + 2], this.cursorY + this.speed - GameCanvas.cameraY + frameOffset[(i << 2) + 3], flip, image);
                                    break;
                            }
                        } else {
                            System.out.println("4PIC NOT EXIST ERROR = " + frameOffset[i << 2]);
                        }

                    }
                    // The animation advances one step per paint rather than per update. On a
                    // 5-step sequence, the fifth paint pushes baseY to 5, which is clamped back to
                    // 4, and the effect deactivates.
                    baseY++;
                    if (baseY >= sequenceData[type][baseX].length) {
                        baseY = sequenceData[type][baseX].length - 1;
                        baseX = -1;
                    }
                }
        }
    }

    final void normalizeSpeed(int time) {
        time = Math.abs(time);
    }

    public final int[] getBounds() {
        // width and height are fixed values
        return new int[]{cursorX, this.cursorY + this.speed, 10, 10, this.speed};

    }

    /**
     * The vertical position adds the stored groundY. speed takes gy, and paint adds it to cursorY
     * as an offset.
     */
    public final void setPosition(int x, int y, int gy) {
        this.cursorX = x;
        this.cursorY = y + groundY;
        this.speed = gy;
    }

    public final void deactivate() {
        baseX = -1;
    }

    public final boolean isActive() {
        if (baseX != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All three tables share the same nested layout: an int count of types, then for each type an
     * int count of rows, then for each row an int length followed by that many shorts. They must
     * be read in the order pieces, frames, sequences.
     */
    public static void loadEffects() {
        try {
            try {
                // The path is absolute, so the file is looked up from the root of the
                // application's resources.
                DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/effect"));

                // Piece Objects
                pieceData = new short[dis.readInt()][][];
                for (int i = 0; i < pieceData.length; i++) {
                    pieceData[i] = new short[dis.readInt()][];
                    for (int r = 0; r < pieceData[i].length; r++) {
                        pieceData[i][r] = new short[dis.readInt()];
                        for (int p = 0; p < pieceData[i][r].length; p++) {
                            pieceData[i][r][p] = dis.readShort();
                        }
                    }
                }

                // Frame data
                frameData = new short[dis.readInt()][][];
                for (int i = 0; i < frameData.length; i++) {
                    frameData[i] = new short[dis.readInt()][];
                    for (int r = 0; r < frameData[i].length; r++) {
                        frameData[i][r] = new short[dis.readInt()];
                        for (int f = 0; f < frameData[i][r].length; f++) {
                            frameData[i][r][f] = dis.readShort();
                        }
                    }
                }
                // Sequence data
                sequenceData = new short[dis.readInt()][][];
                for (int i = 0; i < sequenceData.length; i++) {
                    sequenceData[i] = new short[dis.readInt()][];
                    for (int r = 0; r < sequenceData[i].length; r++) {
                        sequenceData[i][r] = new short[dis.readInt()];
                        for (int s = 0; s < sequenceData[i][r].length; s++) {
                            sequenceData[i][r][s] = dis.readShort();
                        }
                    }
                }
                dis.close();
            } catch (Exception ex) {
                // If reading fails partway, the tables that were already read stay allocated, and
                // the images below still load because this catch is inside the outer try.
                System.out.println("load_Effects_Data_error" + ex);
            }

            for (int i = 0; i < img.length; i++) {
                if (i == 3 || i == 10) {
                    continue;
                }
                // Image slot i loads "/effects/E" + i + ".png", matching the slot numbers stored
                // in frame data.
                img[i] = GraphicsUtil.loadImage("/effects/E" + i + ".png");
            }
        } catch (Exception ex) {
            System.out.println("load effect ex = " + ex);

        }
    }
}
