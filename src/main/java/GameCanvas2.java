/*
 * Runs a paid-unlock screen for one of eight unlock slots, which select picks before showing this
 * canvas. The byte screenState decides both what paint draws and how keyPressed reacts: 1 is the
 * progress prompt built from PaymentSender counters, 0 is the waiting message, 27 and 29 are
 * result pages and 30 is the completion page. refreshState loads the flags, calls sendPay on the
 * PaymentSender that select created, and maps the returned byte to the next state. Confirming on
 * page 30 sets the slot's flag, writes all flags to the "Flag6" record store, resets the pay count
 * and hands the display back to the main canvas. The static flags are shared with other code
 * through isFlagSet and loadFlags.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas2 extends Canvas implements Runnable
{
    /**
     * Replaced by each select call and dereferenced by refreshState, so select must run before a
     * send starts.
     */
    private PaymentSender flow;
    /**
     * Indexes flags, so it must be 0 to 7. Slots 2 and 3 get their own handling when leaving the
     * screen.
     */
    public static byte currentSlot;
    /**
     * Holds 0, 1, 27, 29 or 30. It starts at 1 so the first paint shows the prompt.
     */
    private byte screenState = 1;
    private String[] lines;
    /**
     * Index of the first wrapped line drawn. Only the scroll keys in state 1 change it, and
     * refreshState resets it to 0.
     */
    private byte scrollOffset = 0;
    /**
     * Ten rows 22 pixels apart span the first 220 pixels of the 320-pixel screen.
     */
    private byte linesPerPage = 10;
    /**
     * Set as a side effect of each wrapText call. The draw loops read it to skip rows that have no
     * text.
     */
    private int lineCount;
    /**
     * MIDP constants: face system (0), style plain (0), size small (8).
     */
    private Font font = Font.getFont(0, 0, 8);
    /**
     * One unlock flag per slot. They are stored as eight booleans in record 1 of the "Flag6"
     * store.
     */
    private static boolean[] flags;

    static 
    {
        new BattleActor();
        currentSlot = 0;
        flags = new boolean[8];
    }

    public GameCanvas2()
    {
        String[] pad = new String[] {"Kích hoạt đê :D", "Bấm Ok để hồi sinh", "Mở kỹ năng, bấm ok", "Đã Crack, mất tiền bắt đền bluefox77"};
        // Full-screen mode lets the fixed 240 by 320 layout cover the whole display.
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics gfx)
    {
        GameCanvas2 screen = this;
        gfx.setFont(screen.font);

        switch(screen.screenState)
        {
        case 0:
        {
            Graphics g = gfx;
            gfx.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            // Anchor 17 is HCENTER|TOP, so the text is centred on x 120.
            g.drawString("Gửi, xin vui lòng đợi ...", 120, 152, 17);
            break;
        }

        case 1:
        {
            // Once payCount reaches mode, this paint switches the state to 30. Later key presses
            // are then handled as the completion page.
            if (PaymentSender.payCount >= PaymentSender.mode)
            {
                screen.screenState = 30;
                drawTextPage(gfx);
                break;
            }

            Graphics g = gfx;
            GameCanvas2 target = screen;

            try
            {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                // The message is rebuilt and rewrapped on every paint, which also refreshes
                // lineCount.
                target.lines = target.wrapText((new StringBuffer()).append(PaymentSender.shopName).append("Bạn đã gửi").append(PaymentSender.payCount).append("Mục,  cần thiếti gửi").append(PaymentSender.mode - PaymentSender.payCount).append("Điều. ").append(PaymentSender.channelCode).toString());

                for (int row = 0; row < target.linesPerPage; ++row)
                {
                    // A 30-character message wraps to 3 lines, so only rows 0 to 2 are drawn.
                    if (row < target.lineCount)
                    {
                        g.drawString(target.lines[row + target.scrollOffset], 10, row * 22, 0);
                    }
                }

                // Soft-key labels: anchor 36 is LEFT|BOTTOM for the left key (-6), and anchor 40
                // is RIGHT|BOTTOM for the right key (-7).
                g.drawString("Gửi", 2, 318, 36);
                g.drawString("Thoát", 238, 318, 40);
            }
            catch (Exception e)
            {
                // An exception while drawing only requests another repaint; it is not passed on.
                screen.repaint();
            }

            break;
        }

        case 27:
            drawRecoverPage(gfx);
            break;

        case 29:
        {
            Graphics g = gfx;
            gfx.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawString("Gửi hủy bỏ", 120, 160, 17);
            g.drawString("Trở lại", 238, 318, 40);
            break;
        }

        case 30:
            drawTextPage(gfx);
        }
    }

    public final void run() {}

    // -6 and -7 are the left and right soft keys, -1 and -2 scroll up and down
    protected final void keyPressed(int key)
    {
        GameCanvas2 screen = this;

        switch(screen.screenState)
        {
        case 1:
            // The waiting state is set and repainted before the thread starts, so the wait page
            // shows while that thread runs with this canvas.
            if (key == -6)
            {
                screen.screenState = 0;
                screen.repaint();
                (new AuxLoopThread(screen)).start();
            }
            else
            {
                if (key == -7)
                {
                    screen.returnToGame();
                }

                if (key == -1 && screen.scrollOffset > 0)
                {
                    --screen.scrollOffset;
                    screen.repaint();
                }

                // Scrolling down stops when the last line is on screen. With 12 lines, the offset
                // can reach at most 2.
                if (key == -2 && screen.scrollOffset + screen.linesPerPage < screen.lines.length)
                {
                    ++screen.scrollOffset;
                    screen.repaint();
                }
            }

            break;

        case 27:
            // On a result page the left key starts GameLoopThread with this canvas, and the right
            // key returns to the prompt.
            if (key == -6)
            {
                screen.screenState = 0;
                screen.repaint();
                (new GameLoopThread(screen)).start();
            }
            else if (key == -7)
            {
                screen.screenState = 1;
                screen.repaint();
            }

            break;

        case 29:
            if (key == -7)
            {
                screen.returnToGame();
            }

            break;

        case 30:
            if (key == -7)
            {
                // The completion key first applies the slot's game effect: slot 2 calls
                // collideWithStage on the player, and slot 3 sets scene state 0.
                if (GameCanvas2.currentSlot == 2)
                {
                    try
                    {
                        GameCanvas.player.collideWithStage();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (GameCanvas2.currentSlot == 3)
                {
                    GameCanvas.setSceneState(0);
                }

                // The flag is set before saveFlags so the stored record includes it. Resetting the
                // pay count to 0 makes the next purchase start from zero.
                GameCanvas2.flags[GameCanvas2.currentSlot] = true;
                saveFlags();
                PaymentSender.savePayCount(0);
                Display.getDisplay(MyMIDlet.midlet).setCurrent(MyMIDlet.canvas);
                screen.screenState = 1;
                screen.repaint();
                screen.screenState = 1;
                screen.repaint();
            }
        }
    }

    /**
     * screenState is not reset here. Both exits (returnToGame and the completion key) leave it at
     * 1, so the next showing starts at the prompt.
     */
    public final void select(byte itemIndex)
    {
        GameCanvas2.currentSlot = itemIndex;
        this.flow = null;
        this.flow = new PaymentSender();
        Display.getDisplay(MyMIDlet.midlet).setCurrent(this);
    }

    /**
     * index must be 0 to 7, or the array access throws.
     */
    public static boolean isFlagSet(int index)
    {
        return flags[index];
    }

    /**
     * Writes the eight flags as one byte each. The first save adds the record (record IDs in a new
     * store start at 1), and later saves overwrite record 1. Errors are printed and swallowed, so
     * the flags in memory can differ from the stored ones.
     */
    private static void saveFlags()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            for (int index = 0; index < flags.length; ++index)
            {
                out.writeBoolean(flags[index]);
            }

            out.flush();
            byte[] payload = bytes.toByteArray();
            RecordStore record = RecordStore.openRecordStore("Flag6", true);

            if (record.getNumRecords() > 0)
            {
                record.setRecord(1, payload, 0, payload.length);
            }
            else
            {
                record.addRecord(payload, 0, payload.length);
            }

            bytes.close();
            out.close();
            record.closeRecordStore();
        }
        catch (RecordStoreNotOpenException rse1)
        {
            rse1.printStackTrace();
        }
        catch (InvalidRecordIDException irie1)
        {
            irie1.printStackTrace();
        }
        catch (RecordStoreException rse1)
        {
            rse1.printStackTrace();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Reads record 1 back in the same order. If the store has no record, flags keep their current
     * values, which are all false after class load. A record shorter than eight bytes ends in an
     * IOException, which is printed; flags read before it keep their new values.
     */
    public static void loadFlags()
    {
        try
        {
            RecordStore record = RecordStore.openRecordStore("Flag6", true);

            if (record.getNumRecords() > 0)
            {
                byte[] payload = record.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(payload);
                DataInputStream in = new DataInputStream(bytes);

                for (int index = 0; index < flags.length; ++index)
                {
                    flags[index] = in.readBoolean();
                }

                in.close();
                bytes.close();
            }

            if (record != null)
            {
                record.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException rse1)
        {
            rse1.printStackTrace();
        }
        catch (RecordStoreException rse1)
        {
            rse1.printStackTrace();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Shows providerName wrapped at 14 characters from the current scrollOffset, with only the
     * right-key label.
     */
    private void drawTextPage(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        this.lines = this.wrapText(PaymentSender.providerName);

        for (int row = 0; row < this.linesPerPage; ++row)
        {
            if (row < this.lineCount)
            {
                g.drawString(this.lines[row + this.scrollOffset], 10, row * 22, 0);
            }
        }

        g.drawString("Trở lại", 238, 318, 40);
    }

    /**
     * Shows serviceCode with both soft-key labels, matching the left and right keys handled in
     * state 27.
     */
    private void drawRecoverPage(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        this.lines = this.wrapText(PaymentSender.serviceCode);

        for (int row = 0; row < this.linesPerPage; ++row)
        {
            if (row < this.lineCount)
            {
                g.drawString(this.lines[row + this.scrollOffset], 10, row * 22, 0);
            }
        }

        g.drawString("Th\u01b0\u0309 la\u0323i", 2, 318, 36);
        g.drawString("Trở lại", 238, 318, 40);
    }

    /**
     * Picks where the game resumes by slot: slot 2 goes to scene state 4, slot 3 to scene state 0,
     * and any other slot to page 12 with game state 3. It then gives the display back to the main
     * canvas and resets to state 1.
     */
    private void returnToGame()
    {
        if (currentSlot == 2)
        {
            GameCanvas.setSceneState(4);
        }
        else if (currentSlot == 3)
        {
            GameCanvas.setSceneState(0);
        }
        else
        {
            GameCanvas.setPageState(12);
            GameCanvas.setGameState((byte) 3);
        }

        System.currentTimeMillis();
        Display instance = Display.getDisplay(MyMIDlet.midlet);
        instance.setCurrent(MyMIDlet.canvas);
        this.screenState = 1;
        this.repaint();
    }

    // Splits the text into lines of at most 14 characters
    private String[] wrapText(String text)
    {
        Vector lines = new Vector();
        int length = text.length();

        // Cuts fixed 14-character pieces with no regard for words. For example, 30 characters give
        // [0,14), [14,28) and [28,30), which is three lines. Empty text gives no lines and a
        // lineCount of 0.
        for (int offset = 0; offset < length; offset += 14)
        {
            int end = offset + 14;

            if (end > length)
            {
                end = length;
            }

            lines.addElement(text.substring(offset, end));
        }

        String[] result = new String[lines.size()];
        this.lineCount = lines.size();

        for (int index = 0; index < this.lineCount; ++index)
        {
            result[index] = (String) lines.elementAt(index);
        }

        return result;
    }

    static void refreshState(GameCanvas2 canvas)
    {
        GameCanvas2 screen = canvas;
        loadFlags();
        canvas.scrollOffset = 0;
        // State 0 is set before sendPay, so a repaint during the call shows the waiting page.
        canvas.screenState = 0;
        byte result = screen.flow.sendPay();

        // Results -1 and 2 go to page 27, 0 returns to the prompt and 1 goes to page 29. Any other
        // value leaves state 0. The flags are saved afterwards either way.
        switch(result)
        {
        case -1:
            canvas.screenState = 27;
            break;

        case 0:
            canvas.screenState = 1;
            break;

        case 1:
            canvas.screenState = 29;
            break;

        case 2:
            canvas.screenState = 27;
            canvas.lines = PaymentSender.failReasons;
        }

        saveFlags();
        canvas.repaint();
    }
}
