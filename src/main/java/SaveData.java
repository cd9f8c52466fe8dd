/*
 * Saves game data to MIDP record stores and loads it back, with each store holding a single record
 * at id 1: scores and names in "cgw", progress and player stats in "ZD", missions in "task", and
 * treasures read from "BaoWu". Each save builds its bytes with a DataOutputStream, adds the record
 * when the store is empty and otherwise overwrites record 1. Each load reads the fields in the
 * same order they were written, so a writer and its reader must always change together. Any
 * exception is caught and reported as false. An instance also paints one of two screens chosen by
 * its state field, sizing them from the static canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class SaveData
{
    /**
     * Text rows drawn by paint in state 0.
     */
    String menuItems[];
    String message;
    /**
     * Chooses what paint draws: 0 for the menu, 1 for memory figures, and nothing for any other
     * value.
     */
    int state;
    
    /**
     * Static, so every instance paints against the canvas passed to the most recently run
     * constructor.
     */
    static GameCanvas canvas;
    
    
    public SaveData()
    {
    }
    
    
    /**
     * Writes the highScores array, scoreCount, then a count-prefixed list of names into
     * record 1 of "cgw". Returns false if any step throws.
     */
    public static boolean saveNames()
    {
        System.out.println("<saveName>");
        boolean res = true;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // No length prefix is written for highScores, so loadNames reads back exactly
            // GameCanvas.highScores.length ints. Changing that array's size breaks older saves.
            for (int i = 0; i < GameCanvas.highScores.length; i++)
            {
                dos.writeInt(GameCanvas.highScores[i]);
                System.out.println("MyCanvas.numB[i] = " + GameCanvas.highScores[i]);
            }
            // scoreCount comes next, then the name count followed by the names, so loadNames can
            // size highScoreNames from the record itself.
            dos.writeInt(GameCanvas.scoreCount);
            dos.writeInt(GameCanvas.highScoreNames.length);
            for (int i = 0; i < GameCanvas.highScoreNames.length; i++)
            {
                dos.writeUTF(GameCanvas.highScoreNames[i]);
                System.out.println("MyCanvas.name[i] = " + GameCanvas.highScoreNames[i]);
            }
            byte[] out = bos.toByteArray();
            bos.close();
            dos.close();
            // In RMS, the first record added to an empty store gets id 1, so later saves and loads
            // can address record 1 directly.
            RecordStore rs = RecordStore.openRecordStore("cgw", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(out, 0, out.length);
            } else {
                rs.setRecord(1, out, 0, out.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception ex)
        {
            System.out.println("save game err--------" + ex);
            res = false;
        }
        return res;
    }
    public static final boolean loadNames()
    {
        System.out.println("<readName>");
        try
        {
            // With createIfNecessary false, a missing store throws; the catch then swallows it and
            // false is returned.
            RecordStore rs = RecordStore.openRecordStore("cgw", false);
            if (rs == null) {
                return false;
            }
            ByteArrayInputStream bi = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream input = new DataInputStream(bi);
            // Fields are assigned as they are read, so if the record is too short, the entries
            // read before the failure stay overwritten even though false is returned.
            for (int i = 0; i < GameCanvas.highScores.length; i++)
            {
                GameCanvas.highScores[i] = input.readInt();
                System.out.println("MyCanvas.numB[i] = " + GameCanvas.highScores[i]);
            }
            GameCanvas.scoreCount = input.readInt();
            // The array is replaced by one sized from the stored count: a stored 3 yields a
            // three-name array whatever the old length was.
            GameCanvas.highScoreNames = new String[input.readInt()];
            for (int i = 0; i < GameCanvas.highScoreNames.length; i++)
            {
                GameCanvas.highScoreNames[i] = input.readUTF();
                System.out.println("MyCanvas.name[i] = " + GameCanvas.highScoreNames[i]);
            }
            bi.close();
            input.close();
            rs.closeRecordStore();
            return true;
        } catch (Exception io) {}
        return false;
    }
    
    
    public static boolean saveGame()
    {
        System.out.println("<saveGame>");
        boolean res = true;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The write order is the record format. loadGame reads this exact sequence of stage,
            // subStage, lives, seven player stats, itemCounts and four counters, so adding a field
            // means changing both methods.
            dos.writeInt(GameCanvas.stage);
            dos.writeInt(GameCanvas.subStage);
            dos.writeInt(GameCanvas.lives);
            dos.writeInt(GameCanvas.player.getAttack());
            dos.writeInt(GameCanvas.player.getDefense());
            dos.writeInt(GameCanvas.player.getScore());
            dos.writeInt(GameCanvas.player.getMaxHp());
            dos.writeInt(GameCanvas.player.getHp());
            dos.writeInt(GameCanvas.player.getMaxEnergy());
            dos.writeInt(GameCanvas.player.getEnergy());
            System.out.println("dander=" + GameCanvas.player.getEnergy());
            System.out.println("maxDander=" + GameCanvas.player.getMaxEnergy());
            // itemCounts is written without a length, so loadGame assumes its length is unchanged
            // between save and load.
            for (int i = 0; i < GameCanvas.itemCounts.length; i++) {
                dos.writeInt(GameCanvas.itemCounts[i]);
            }
            dos.writeInt(GameCanvas.scoreCount);
            dos.writeInt(GameCanvas.player.experience);
            dos.writeInt(GameCanvas.player.killCount);
            dos.writeInt(GameCanvas.player.playerLevel);
            byte[] out = bos.toByteArray();
            bos.close();
            dos.close();
            // Same add-or-overwrite step as saveNames, on the separate "ZD" store.
            RecordStore rs = RecordStore.openRecordStore("ZD", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(out, 0, out.length);
            } else {
                rs.setRecord(1, out, 0, out.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception ex)
        {
            System.out.println("save game err--------" + ex);
            res = false;
        }
        return res;
    }
    public static final boolean loadGame()
    {
        System.out.println("<readGame>");
        // debug stays 0 if opening or fetching the record fails and becomes 1 once parsing starts,
        // so the error line tells these two apart.
        int debug = 0;
        try
        {
            RecordStore rs = RecordStore.openRecordStore("ZD", false);
            if (rs == null) {
                return false;
            }
            ByteArrayInputStream bi = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream input = new DataInputStream(bi);
            debug = 1;
            GameCanvas.stage = input.readInt();
            GameCanvas.subStage = input.readInt();
            GameCanvas.lives = input.readInt();
            // Stats come back through the player's setters in the order saveGame wrote them
            // through its getters.
            GameCanvas.player.setAttack(input.readInt());
            GameCanvas.player.setDefense(input.readInt());
            GameCanvas.player.setScore(input.readInt());
            GameCanvas.player.setMaxHp(input.readInt());
            GameCanvas.player.setHp(input.readInt());
            System.out.println("--blood=" + GameCanvas.player.getHp());
            System.out.println("--maxblood=" + GameCanvas.player.getMaxHp());
            GameCanvas.player.setMaxEnergy(input.readInt());
            GameCanvas.player.setEnergy(input.readInt());
            System.out.println("--dander=" + GameCanvas.player.getEnergy());
            System.out.println("--maxDander=" + GameCanvas.player.getMaxEnergy());
            for (int i = 0; i < GameCanvas.itemCounts.length; i++) {
                GameCanvas.itemCounts[i] = input.readInt();
            }
            // The last four ints mirror the tail of saveGame: scoreCount, experience, killCount,
            // playerLevel.
            GameCanvas.scoreCount = input.readInt();
            GameCanvas.player.experience = input.readInt();
            GameCanvas.player.killCount = input.readInt();
            GameCanvas.player.playerLevel = input.readInt();
            bi.close();
            input.close();
            rs.closeRecordStore();
            return true;
        }
        catch (Exception io)
        {
        	System.err.println("E: "+io+" debug="+debug);
        }
        return false;
    }
    
    /**
     * Reads the treasure list (count-prefixed strings) followed by one int per stageFlags slot
     * from "BaoWu".
     */
    public final static boolean loadTreasures()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("BaoWu", false);
            if (rs == null) {
                return false;
            }
            ByteArrayInputStream i = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream input = new DataInputStream(i);
            // The queue is cleared before any entry is read, so a failure partway through leaves
            // it empty or only partly refilled.
            GameCanvas.itemQueue.removeAllElements();
            int size = input.readInt();
            for (int ii = 0; ii < size; ii++)
            {
                GameCanvas.itemQueue.addElement(input.readUTF());
            }
            // stageFlags has no stored length; the record must hold one int for each existing
            // slot.
            for (int ii = 0; ii < GameCanvas.stageFlags.length; ii++) {
                GameCanvas.stageFlags[ii] = input.readInt();
            }
            i.close();
            input.close();
            rs.closeRecordStore();
        }
        catch (Exception io)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Format: current mission, entry count, then each entry's key, array length and ints, then
     * missionStates with no length prefix, completedCount and lastValue.
     */
    public static boolean saveTasks()
    {
        boolean res = true;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(GameCanvas.missionTracker.getCurrentMission());
            // The key and value enumerations are consumed in step, so each key is written just
            // before the array at the same position; the table must not change while the loop
            // runs.
            Enumeration keys = GameCanvas.missionTracker.activeMissions.keys();
            Enumeration values = GameCanvas.missionTracker.activeMissions.elements();
            dos.writeInt(GameCanvas.missionTracker.activeMissions.size());
            while (keys.hasMoreElements())
            {
                dos.writeUTF((String)keys.nextElement());
                int[] in = (int[])values.nextElement();
                dos.writeInt(in.length);
                for (int ii = 0; ii < in.length; ii++) {
                    dos.writeInt(in[ii]);
                }
            }
            for (int ii = 0; ii < GameCanvas.missionTracker.missionStates.length; ii++) {
                dos.writeInt(GameCanvas.missionTracker.missionStates[ii]);
            }
            dos.writeInt(GameCanvas.missionTracker.completedCount);
            dos.writeInt(MissionTracker.lastValue);
            byte[] out = bos.toByteArray();
            bos.close();
            dos.close();
            // The same add-or-overwrite step is used here, on the "task" store.
            RecordStore rs = RecordStore.openRecordStore("task", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(out, 0, out.length);
            } else {
                rs.setRecord(1, out, 0, out.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception ex)
        {
            res = false;
        }
        return res;
    }

    public final static boolean loadTasks()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("task", false);
            if (rs == null) {
                return false;
            }
            ByteArrayInputStream i = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream input = new DataInputStream(i);
            GameCanvas.missionTracker.setCurrentMission(input.readInt());
            // Entries are put into activeMissions without clearing it, so keys missing from the
            // record remain and keys present in it are replaced.
            int size = input.readInt();
            
            for (int ii = 0; ii < size; ii++)
            {
                String s = input.readUTF();
                int[] in = new int[input.readInt()];
                for (int j = 0; j < in.length; j++)
                {
                    in[j] = input.readInt();
                    // progressValue ends up with the last int of the last entry read: entries
                    // [4,7] then [2] leave it at 2, and a record with no ints leaves it unchanged.
                    MissionTracker.progressValue = in[j];
                }
                GameCanvas.missionTracker.activeMissions.put(s + "", in);
            }
            // missionStates has no stored length, so its size must match the size that saveTasks
            // wrote.
            for (int ii = 0; ii < GameCanvas.missionTracker.missionStates.length; ii++) {
                GameCanvas.missionTracker.missionStates[ii] = input.readInt();
            }
            GameCanvas.missionTracker.completedCount = input.readInt();
            MissionTracker.lastValue = input.readInt();
            i.close();
            input.close();
            rs.closeRecordStore();
            return true;
        }
        catch (Exception io)
        {
        }
        return false;
    }
    
    
    /**
     * Fills the menu rows and an empty message, and sets state to -1 so paint draws nothing until
     * a screen is chosen.
     */
    public SaveData(GameCanvas parent)
    {
        menuItems=new String[]{"2264948","6342486","377","54243","943","7426","4664","6464"};
        message="";
        state=-1;
        canvas=parent;
        new StringBuffer();
    }
    
    
    public void paint(Graphics g)
    {
        switch (state) {
            case 0: 
                g.setColor(0); 
                // Blacks out the screen inside a 3-pixel border before drawing text.
                g.fillRect(3, 3, canvas.getWidth() - 6, canvas.getHeight() - 6); 
                g.setColor(16773120);
                g.drawString("Chức năng chủ chốt danh sách", canvas.getWidth()>>1, 20,Graphics.HCENTER|Graphics.TOP);
                for(int i=0;i<menuItems.length;i++){
                 // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4). Rows start at y 30 and step
                 // by 20, so the eighth row sits at 30 + 7*20 = 170.
                 g.drawString(menuItems[i],6,30+i*20,20);
                }
                break;
            case 1: 
                g.setColor(16773120);
                g.drawString("totalMemory:" + Runtime.getRuntime().totalMemory(), 5, canvas.getHeight()>>1, 20);
                g.drawString("freeMemory" + Runtime.getRuntime().freeMemory(), 5, (canvas.getHeight()>>1) + 20, 20);
                // Collection is requested only after drawing, so the figures shown are from before
                // it; a later repaint may show its effect.
                System.gc();
                break;     
            
            default: 
                break;
           }
    }

}
