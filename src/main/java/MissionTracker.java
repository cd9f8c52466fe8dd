/*
 * Tracks eight missions through three states (not started, in progress, finished) using rows of
 * fixed tables. activateMission checks a mission's start requirement. If it is met, startMission
 * sets the title, triggers a demo or a hint, and stores a counter array in activeMissions under
 * the mission id as a string. Game events reach advanceProgress, which raises the counters whose
 * condition type and carrier match; checkCompletions then tests each in-progress mission with
 * checkConditions and ends the ones that pass. The static missionTitle, lastValue and
 * progressValue expose the latest text, target and count. loadTaskData must run before any hint is
 * shown, because hints index taskNames.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class MissionTracker
{
	/**
	 * The last carrier id passed to activateMission or advanceProgress. It is compared with
	 * carrier columns in the tables.
	 */
	private int carrierId;
	private int currentMission;
	/**
	 * Keys are mission ids as decimal strings. Values are int arrays holding one counter per
	 * condition triple.
	 */
	public Hashtable activeMissions;
	// 0 = not started, 1 = in progress, 2 = finished
	public int[] missionStates;
	public int completedCount;
	public boolean conditionMet;
	/**
	 * One row per mission id. Column 1 is the start-condition index and column 2 the
	 * completion-condition index. Columns 3 and 5 are taskNames indexes shown at start and at end,
	 * and columns 6 and 7 are demo ids played at start and at end. -1 means none; column 0 is not
	 * read here.
	 */
	private int[][] missionTable;
	/**
	 * Set to the start condition's target for condition types 0, 1 and 3.
	 */
	static int lastValue = 0;
	/**
	 * Latest counter value. It is reset to 0 when a mission ends and by ensureCurrentMission.
	 */
	static int progressValue = 0;
	/**
	 * Indexed by start-condition index. Column 0 is the kind: 0 or 1 is always met, and 2 needs
	 * the mission in column 1 to be finished. Column 2 is the carrier id that must match.
	 */
	private int[][] stageTable;
	private int[][] conditionParams;
	public static String missionTitle = "";
	private String[][] missionTexts;
	public String[] taskNames;

	public MissionTracker()
	{
		this.currentMission = 0;
		this.activeMissions = new Hashtable();
		this.missionStates = new int[8];
		this.completedCount = 0;
		this.conditionMet = false;
		this.missionTable = new int[][] {
			{ 0, 0, 0, -1, 1, -1, 4, 5 }, { 1, 1, 1, -1, -1, -1, 6, -1 },{ 2, 2, 2, -1, -1, -1, 2, 11 }, 
			{ 3, 3, 3, -1, -1, -1, 3, -1 },{ 4, 4, 4, -1, -1, -1, 7, -1 }, { 5, 5, 5, -1, -1, -1, 8, -1 }, { 6, 6, 6, -1, -1, -1, 9, -1 }, { 7, 7, 7, -1, -1, -1, 10, -1 }
		};
		this.stageTable = new int[][] {
			{ 0, 1, 4 }, { 1, 1, 1 },{ 0, 1, 3 }, { 1, 1, 7 },{ 0, 1, 4 }, { 1, 1, 6 },{ 0, 1, 3 }, { 1, 1, 9 },{ 0, 1, 3 }, { 1, 1, 9 },new int[0], new int[0]
		};
		// each condition is a run of (type, target, carrier) triples
		this.conditionParams = new int[][] {
			{ 0, 30, 4 }, { 5, 0, -1 }, { 1, 10, 4 }, { 5, 0, -1 }, { 3, 9, 11 }, { 5, 0, -1 }, { 3, 20, 11 }, { 5, 0, -1 }, new int[0], new int[0]
		};
		this.missionTexts = new String[][] {
			{ "Giết kẻ cướp", "Tìm Phoenix" }, { "Tìm Phoenix", "Tìm Phoenix" },{ "Hạt bồ đề thu về 10", "Tìm kiếm gió thứ hai và các vị thần sấm sét" },
			{ "Tìm kiếm gió thứ hai và các vị thần sấm sét", "Tìm kiếm gió thứ hai và các vị thần sấm sét" }, { "Nâng cấp", "Tìm con thú bốn vũ khí" }, 
		    { "Tìm con thú bốn vũ khí", "Tìm con thú bốn vũ khí" }, { "Nâng cấp", "Tìm bluefox77" }, { "Tìm bluefox77", "Tìm bluefox77" }
		};
	}

	public final void activateMission(int id, int carrierId)
	{
		this.carrierId = carrierId;

		// Finished missions are never restarted. Any other state is reset to 0, so a mission in
		// progress is evaluated again.
		if (this.missionStates[id] != 2)
		{
			this.missionStates[id] = 0;

			if (this.missionStates[id] == 0)
			{
				if (this.missionTable[id][1] != -1)
				{
					// Mission 0 uses start condition 0. conditionParams[0] has target 30, so
					// lastValue becomes 30, and stageTable[0] = {0,1,4} means the mission starts
					// only when carrierId is 4.
					int cond_id = this.missionTable[id][1];
					boolean isAvailable = false;

					switch (this.conditionParams[cond_id][0])
					{
					case 0:
						lastValue = this.conditionParams[cond_id][1];
						break;

					case 1:
						lastValue = this.conditionParams[cond_id][1];
						break;

					case 3:
						lastValue = this.conditionParams[cond_id][1];
					}

					if (this.carrierId == this.stageTable[cond_id][2])
					{
						switch (this.stageTable[cond_id][0])
						{
						case 0:
						case 1:
							isAvailable = true;
							break;

						case 2:
							if (this.missionStates[this.stageTable[cond_id][1]] == 2)
							{
								isAvailable = true;
							}
						}
					}

					if (isAvailable)
					{
						this.missionStates[id] = 1;
						this.startMission(id);
					}
				}
				else
				{
					// A mission with no start condition starts unconditionally.
					this.missionStates[id] = 1;
					this.startMission(id);
				}
			}
		}
	}

	public final boolean hasActiveMission()
	{
		for (int i = 0; i < this.missionStates.length; ++i)
		{
			if (this.missionStates[i] == 1)
			{
				return true;
			}
		}

		return false;
	}

	public final void checkCompletions()
	{
		Enumeration keys = this.activeMissions.keys();

		while (keys.hasMoreElements())
		{
			int id = Integer.parseInt(keys.nextElement().toString());

			if (this.missionStates[id] == 1)
			{
				// A completion index of -1 ends the mission at its first check.
				if (this.missionTable[id][2] != -1)
				{
					int cond_id = this.missionTable[id][2];
					System.out.println(new StringBuffer().append(" (condition_id)= ").append(cond_id).append(",id =").append(id).append(",carrierId = ").append(this.carrierId).toString());
					// Mission 0 uses condition 0 (type 0, target 30, carrier 4), so it passes once
					// its counter reaches 30 while carrierId is 4.
					if (this.checkConditions(cond_id))
					{
						this.missionStates[id] = 2;
						System.out.println(new StringBuffer().append("==<mission ").append(id).append(" ended>==").toString());
						GameCanvas.resetSpawnSlots();
						progressValue = 0;
						this.endMission(id);
					}
					else if (this.missionTable[id][6] != -1)
					{
					}
				}
				else
				{
					this.missionStates[id] = 2;
					System.out.println(new StringBuffer().append("++<mission ").append(id).append(" ended>==").toString());
					this.endMission(id);
				}
			}
		}
	}

	/**
	 * Restarts progress on the current mission when it is in progress. Its counters are replaced
	 * with a zeroed array, which is then saved.
	 */
	public final void ensureCurrentMission()
	{
		int id = this.currentMission;

		if (this.missionStates[id] == 1)
		{
			this.activeMissions.remove(new StringBuffer().append(id).append("").toString());
			progressValue = 0;
			int cond_id = this.missionTable[id][2];
			// One counter per (type, target, carrier) triple. {0,30,4} gives one counter; an empty
			// row gives none.
			int[] conds = new int[this.conditionParams[cond_id].length / 3];
			this.activeMissions.put(new StringBuffer().append(id).append("").toString(), conds);
			SaveData.saveTasks();
		}
	}

	/**
	 * A start demo takes precedence over a start hint. Counters are added only if none exist, so
	 * reactivating a mission keeps its progress; currentMission changes only in that case.
	 */
	private void startMission(int id)
	{
		missionTitle = this.missionTexts[id][0];

		if (this.missionTable[id][6] != -1)
		{
			DemoPlayer.startDemo(this.missionTable[id][6]);
		}
		else if (this.missionTable[id][3] != -1)
		{
			GameCanvas.showHint(this.missionTable[id][3], this.taskNames[this.missionTable[id][3]]);
		}

		if (!this.activeMissions.containsKey(new StringBuffer().append(id).append("").toString()))
		{
			this.currentMission = id;
			int cond_id = this.missionTable[id][2];
			int[] conds = new int[this.conditionParams[cond_id].length / 3];
			this.activeMissions.put(new StringBuffer().append(id).append("").toString(), conds);
		}
	}

	private void endMission(int id)
	{
		missionTitle = this.missionTexts[id][1];

		if (this.missionTable[id][7] != -1)
		{
			DemoPlayer.startDemo(this.missionTable[id][7]);
		}
		else if (this.missionTable[id][5] != -1)
		{
			GameCanvas.showHint(this.missionTable[id][5], this.taskNames[this.missionTable[id][5]]);
		}

		// completedCount rises on every end, and the mission's counters are dropped.
		++this.completedCount;

		if (this.activeMissions.containsKey(new StringBuffer().append(id).append("").toString()))
		{
			this.activeMissions.remove(new StringBuffer().append(id).append("").toString());
		}

		SaveData.saveTasks();
	}

	private boolean checkConditions(int cond_id)
	{
		// A non-negative carrier in column 2 must equal carrierId before any counter is compared.
		if (this.conditionParams[cond_id][2] >= 0)
		{
			if (this.carrierId != this.conditionParams[cond_id][2])
			{
				return false;
			}
		}

		Enumeration values = this.activeMissions.elements();

		if (values.hasMoreElements())
		{
			// Takes the first counter array that the enumeration returns and starts from true, so
			// an empty array passes. With type 1 and target 10, a counter of 9 fails and 10
			// passes, which also sets conditionMet.
			boolean result = true;
			int[] value = (int[]) values.nextElement();

			for (int i = 0; i < value.length; ++i)
			{
				switch (this.conditionParams[cond_id][0])
				{
				case 1:
					if (value[i] >= this.conditionParams[cond_id][i * 3 + 1])
					{
						this.conditionMet = true;
					}
					else
					{
						result = false;
					}

					break;

				case 2:
					result = false;
					break;

				case 0:
					System.out.println(new StringBuffer().append("value[i] = ").append(value[i]).toString());

					if (value[i] >= this.conditionParams[cond_id][i * 3 + 1])
					{
						this.conditionMet = true;
					}
					else
					{
						result = false;
					}

					break;

				// Type 3 compares player.playerLevel with the target and then falls through to continue,
				// like types 4 and 5.
				case 3:
					// Type 3 passes only when playerLevel is at least the target; types 4 and 5
					// add no requirement.
					if (GameCanvas.player.playerLevel < this.conditionParams[cond_id][i * 3 + 1])
					{
						result = false;
					}

				case 4:
				case 5:
					continue;

				default:
					result = false;
				}
			}

			return result;
		}

		// With no active missions, the check always fails.
		return false;
	}

	/**
	 * Every active mission sees each event. Types 0 and 1 count only when the triple's carrier
	 * (column j*3+2) equals carrierType. Type 2 counts without a completion check, type 3 counts
	 * every event and checks, type 4 ignores events, and type 5 counts every event.
	 */
	public final void advanceProgress(int carrierType, int x, int y, int z)
	{
		this.carrierId = carrierType;
		Enumeration keys = this.activeMissions.keys();
		Enumeration values = this.activeMissions.elements();

		while (keys.hasMoreElements())
		{
			int id = Integer.parseInt(keys.nextElement().toString());
			int[] value = (int[]) values.nextElement();
			System.out.println(new StringBuffer().append("value.length=").append(value.length).toString());
			for (int j = 0; j < value.length; ++j)
			{
				int conditionIndex = this.missionTable[id][2];
				int conditionType = this.conditionParams[conditionIndex][0];
				System.out.println(new StringBuffer().append("mission  id=").append(id).append(",,,conditionType=").append(conditionType).append(",,conditionIndex=").append(conditionIndex).append(",  ,,carrierType=").append(carrierType).toString());
				switch (conditionType)
				{
				case 1:
					if (this.conditionParams[conditionIndex][j * 3 + 2] == carrierType)
					{
						++value[j];
						this.activeMissions.put(new StringBuffer().append(id).append("").toString(), value);
						progressValue = value[j];
						// findFreeSlot returns -1 when no effect slot is free, and then no pickup
						// label is shown.
						int curIdx = GameCanvas.findFreeSlot(GameCanvas.effects);
						if (curIdx != -1) {
							GameCanvas.effects[curIdx].startLabeled(curIdx, 16, x, y, z, y, "Nhặt vật phẩm", 0);
						}
						this.checkCompletions();
					}

					break;

				case 0:
					if (this.conditionParams[conditionIndex][j * 3 + 2] == carrierType)
					{
						++value[j];
						this.activeMissions.put(new StringBuffer().append(id).append("").toString(), value);
						progressValue = value[j];
						this.checkCompletions();
						System.out.println("KILL_NUM_ENEMY_NUM = " );
					}

					break;

				case 2:
					if (this.conditionParams[conditionIndex][j * 3 + 2] == carrierType)
					{
						++value[j];
						this.activeMissions.put(new StringBuffer().append(id).append("").toString(), value);
					}

					break;

				case 3:
					++value[j];
					this.activeMissions.put(new StringBuffer().append(id).append("").toString(), value);
					this.checkCompletions();
				case 4:
					break;

				case 5:
					++value[j];
					this.activeMissions.put(new StringBuffer().append(id).append("").toString(), value);
					this.checkCompletions();
				}
			}
		}
	}

	public final int getCurrentMission()
	{
		return this.currentMission;
	}

	public final void setCurrentMission(int missionId)
	{
		this.currentMission = missionId;
	}

	public final void loadTaskData()
	{
		try
		{
			// The resource holds an int count followed by that many UTF strings. Any failure is
			// printed, leaving taskNames null or only partly filled.
			DataInputStream data = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/task"));
			this.taskNames = new String[data.readInt()];

			for (int i = 0; i < this.taskNames.length; ++i)
			{
				this.taskNames[i] = data.readUTF();
			}

			data.close();
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("load_Task_Data_error").append(e).toString());
		}
	}
}
