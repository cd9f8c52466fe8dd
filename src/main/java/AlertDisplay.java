/*
 * Drives one enemy or ally combatant per frame. updateEffect takes a pending hit and applies
 * knockback by attack type, then runs the handler for the current state. draw paints the actor,
 * advances its animation and, once an animation ends, asks runAi for the next action. setAction is
 * the one entry point for state changes and carries their entry effects, such as the death reward
 * and item drop of state 2 and the boss scene of state 20. spawn must run before the actor is
 * updated, and loadTables reads the offset index before loadEntries seeks into the data resource.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Position, velocity, state, hitBoxes, frameIndexes and the per-kind tables used throughout are
 * inherited, and kind is the index into those tables.
 */
public final class AlertDisplay extends Actor {

    /**
     * Selects the branch of updateLaunch in state 20: 0 raises z to 200, 2 lifts the actor to
     * height -60, and any other value, including the initial -1, applies gravity until landing.
     */
    int subState = -1;

    int spawnOffset;

    /**
     * Drop table indexed [stage][subStage]; each row lists item types and -1 entries
     * mean no item, so a non-ally kill in stage 0 never sets up an item.
     */
    private int[][][] dropTable = { { { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, {
            -1, -1, -1, -1 } }, { { 3, 0, 1, -1 }, { 3, 0, 1, -1 }, { 3, 0, 1,
            2 } }, { { 3, 0, 1, -1 }, { 3, 0, 1, -1 }, { 3, 0, 1, 2 } }, { { 3,
            0, 1, -1 }, { 3, 0, 1, -1 }, { 3, 0, 1, 2 } }, { { 3, 0, 1, -1 }, {
            3, 0, 1, -1 }, { 3, 0, 1, 2 } } };
    /**
     * Per-kind value shown as the text of the label started when the actor dies; the constructor
     * fills all 13 entries with 0.
     */
    private int[] hitCounts;

    /**
     * Count read first from the skip index by loadTables.
     */
    static int infoCount;

    /**
     * The entry chosen by the last loadTables call: a length-prefixed run of shorts from the data
     * resource.
     */
    static short[] infoData;

    /**
     * Byte offset of each entry inside the data resource, read from the skip index; loadEntries
     * seeks to infoOffsets[i].
     */
    private static int[] infoOffsets;

    /**
     * Set in spawn from a non-negative ally argument. Ally actors get extra reactions: stage
     * flags, boss scenes, damage tallies, effects on death and a longer recovery window.
     */
    private boolean ally;

    /**
     * Distance budget for states 9 and 10: each movement step subtracts |velX|, and at zero the
     * actor becomes active again.
     */
    private int moveTimer2;

    /**
     * Step counter for the forward dash in updateSwoop, counted up to the frame count of the
     * current animation.
     */
    private int frameCounter;

    /**
     * Cleared when a dialog ends.
     */
    static boolean shotFired;

    /**
     * Raised when an ally actor dies, just before its drop effects are spawned.
     */
    static boolean stageFlag;

    /**
     * Volley targets per stage as (x offset from the camera, distance up from 320), so pair (37,
     * 56) becomes x = cameraX + 37 and z = 264. Row 2 holds zeros because stage 2 aims at the
     * player and uses the row only for its length, three shots.
     */
    private static final short[][] spawnOffsets = {
            { 37, 56, 92, 103, 142, 54, 215, 103 }, { 42, 77, 120, 105, 205, 77 },
            { 0, 0, 0, 0, 0, 0 } };

    /**
     * Current stage of fireVolley, cycling 0, 1, 2 and back to 0.
     */
    private byte volleyStage;

    /**
     * Shots fired so far in stages 0 and 2. It grows only when a free cleanup slot was found, so a
     * full pool delays a shot instead of skipping it.
     */
    private byte volleyIndex;

    /**
     * Calls waited since the last shot; stage 0 fires on the 11th call and stage 2 on the 6th.
     */
    private byte volleyDelay;

    /**
     * Armed each time cooldown reaches 50 and cleared when a stage finishes, so every stage waits
     * for its own cooldown cycle.
     */
    private boolean volleyReady;

    /**
     * Cleared by decideAi just before it picks action 11.
     */
    private int waitTimer;

    /**
     * In fireVolley it counts calls up to 50 to arm the next volley; decideAi and updateDive
     * overwrite it with a threshold or a pattern value.
     */
    private int cooldown;

    /**
     * Roll cutoffs filled by decideAi: entries 0 to 2 split the roll among actions 8, 11 and 28,
     * and entry 4 is copied into cooldown.
     */
    private int[] aiThresholds;

    private int burstCount;

    /**
     * Position within the current patternSteps row; updateDive advances it once per landing and
     * wraps it to 0, and canAct reads the step it points at.
     */
    private int patternIndex;

    /**
     * Maps kind to a row of patternData and patternSteps: kinds 3, 6, 7 and 8 use rows 0, 3, 1 and
     * 2, and all others hold -1. Only kinds 3, 7 and 8 reach the code that indexes it.
     */
    private static int[] patternRow = { -1, -1, -1, 0, -1, -1, 3, 1, 2, -1, -1,
            -1, -1, -1, -1, -1 };

    /**
     * Read by updateDive at index step * 5 + 4. For kind 3 the first step is 0, giving
     * patternData[0][4] = 25 as the new cooldown, and step 1 gives patternData[0][9] = 50.
     */
    private static int[][] patternData = {
            { 38, -90, 1, 50, 25, 5, 88, -130, 1, 50, 25, 5, 161, -130, 0, 50,
                    25, 5, 181, -90, 0, 50, 25, 5 },
            { 48, -90, 1, 40, 35, 10, 181, -90, 0, 50, 35, 10 },
            { 161, -111, 1, 50, 45, 45, 58, -111, 0, 50, 45, 45 },
            { 50, 205, 0, 50, 35, 10, 180, 300, 1, 50, 35, 10 } };

    /**
     * Step sequences per pattern row. canAct refuses while the current step is not -1, so kind 7,
     * whose row is {0, -1, 1, -1}, alternates between blocked and free phases from one landing to
     * the next.
     */
    private static int[][] patternSteps = { { 0, -1, 1, -1, 2, -1, 3, -1 },
            { 0, -1, 1, -1 }, { 0, -1, 1, -1 }, { 0, 1 } };

    /**
     * Calls since the last staggered spawn while effectActive is set; a spawn happens on every
     * sixth call.
     */
    private int effectTick;

    /**
     * Successful spawns in the current staggered run; three end the run.
     */
    private int effectSpawned;

    /**
     * Set by spawnProjectiles for kind 8 and consumed by updateEffect, which spawns three objects
     * at intervals.
     */
    private boolean effectActive;

    /**
     * Row used by the staggered spawns of kind 8 (0 to 2) and by the single spawns of kind 7 (0 to
     * 3); both paths advance it.
     */
    private byte effectIndex;

    /**
     * Last roll drawn by decideAi; runAi keeps its own local roll.
     */
    private int roll;

    /**
     * Flanking bias for runAi mode 0: a flank happens when the roll is below 20 plus this value,
     * each flank lowers it by 10, and choosing an attack sets it to 60. The local aggression in
     * runAi, 30 for allies, is a separate value.
     */
    private int aggression;

    /**
     * Per-frame (x, lift) pairs for the kind 12 dive of state 7: pair 0 serves frames 0 to 2 and
     * pairs 1 to 4 serve frames 3 to 6. x moves in the facing direction and y decreases by the
     * lift, so a negative lift lowers the actor.
     */
    private static final byte[] diveOffsets = { 0, 0, 25, 0, 25, 23, 13, -14,
            18, -9 };

    /**
     * Three (x, z) offsets for the fan of shots in spawnProjectiles: straight ahead, then 50 ahead
     * and 30 to either side in depth.
     */
    private static byte[] volleyOffsets = { 0, 0, 50, -30, 50, 30 };

    /**
     * Its sign alternates on every updateBob call.
     */
    private int bobDirection;

    /**
     * updateCombo reads entry 2, so comboIndex cycles from 0 to 3.
     */
    private static final byte[] comboLimits = { 15, -1, 3, 10 };

    /**
     * Number of loops of the current attack animation for kind 6.
     */
    private byte comboIndex;

    static {
        int[] baseHitCounts = { 50, 50, 50 };
    }

    /**
     * Leaves the actor unspawned, with status -1 and state 2 set directly rather than through
     * setAction, so none of the death rewards in setAction's state 2 run here.
     */
    public AlertDisplay() {
        int[][] actionSets = {new int[0], {11, 3, 3},
                {2, 2, 2, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, 6}, {7, 4, 4, 4, 4},
                {0, 5, 11, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1},
                {8, 7, 3, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, 10}, {2, 2, 2, 8, 2, 7}, {1, 8, 8}, {10, 0, 0, 11}, {2, 2, 2, 10, 6},
                {0, 0, 0, 0, 7, 8, 6, 9},
                {2, 2, 2, 10, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, 6}, {1, 5, 0}};

        hitCounts = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        frameCounter = 0;
        volleyStage = 0;
        volleyIndex = 0;
        volleyDelay = 0;
        volleyReady = false;
        waitTimer = 0;
        cooldown = 0;
        aiThresholds = new int[5];
        burstCount = 0;
        patternIndex = 0;
        effectTick = 0;
        effectSpawned = 0;
        effectActive = false;
        effectIndex = 0;
        roll = 0;
        aggression = 0;
        // Magnitude of the bob adjustment; updateBob only flips its sign.
        bobDirection = 5;
        comboIndex = 0;
        state = 2;
        baseX = -1;
    }

    /**
     * Reuses a pooled actor for a new appearance. It sets identity, position, size and health,
     * then enters the given action through setAction, so that action's entry effect runs as for
     * any other state change.
     */
    public final void spawn(int bossId, int kind, int action, int x, int y, int z,
            int dir, int maxHp, int ally) {
        baseX = 0;
        this.deltaX = bossId;
        this.deltaY = kind;
        baseY = 0;
        setDirection(dir, true);
        this.cursorX = x;
        this.cursorY = y;
        this.speed = z;
        // Sizes come in (width, height) pairs per kind, so kind 3 reads sizeTable[6] and
        // sizeTable[7].
        lives = sizeTable[this.deltaY << 1];
        score = sizeTable[(this.deltaY << 1) + 1];
        setMaxHp(maxHp);
        setHp(maxHp);
        setDefense(0);
        setBlocked(true);
        // Any negative ally argument makes a regular enemy.
        this.ally = ally >= 0;
        if (this.ally)
            GameCanvas.allyHit = true;
        else
            GameCanvas.enemyHit = true;
        // rangeX is copied into rangeY when a downed actor gets up, and canAct stays false until
        // rangeY counts back to 0, so allies recover over 10 frames instead of 5.
        rangeX = 5;
        if (this.ally)
            rangeX = 10;
        flip = 0;
        active = true;
        // Blink countdown used by state 5 once hp is gone: 20 frames of alternating visibility
        // come before death state 2.
        burst = 20;
        setAction(action);
        // Pattern, combo, cooldown and effect progress restart with each appearance.
        burstCount = 0;
        patternIndex = 0;
        comboIndex = 0;
        cooldown = 0;
        effectTick = 0;
        effectSpawned = 0;
        effectActive = false;
    }

    /**
     * Switches to the given state and restarts its animation at frame 0 with frame set
     * extraData[kind][state], then runs that state's entry effect. States 6, 7, 8, 9, 11 and 13
     * leave the switch with break and end in markDead(); every other case returns first.
     */
    public final void setAction(int state) {
        baseY = 0;
        setFrameSet(actorData[this.deltaY], extraData[this.deltaY][this.state = state]);

        switch (state) {
        case 1:
        case 12: // '\f'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 29: // '\035'
        default:
            return;

        // Idle: stops movement and allows the next AI decision.
        case 0: // '\0'
            flip = 0;
            active = true;
            setVelocity(0, 0, 0);
            return;
        case 10: // '\n'
            return;

        // Death adds the per-kind reward to the player's experience. Reaching maxExperience
        // raises playerLevel by one and resets experience to 0, dropping the excess: experience
        // 95, reward 10 and maxExperience 100 give 105, which triggers the level-up and leaves
        // 0, not 5.
        case 2: // '\002'
            BattleActor player = GameCanvas.player;
            int expVal = player.experience + GameCanvas.killExperience[deltaY];
            player.experience = expVal;
            if (player.experience >= player.maxExperience) {
                player.playerLevel++;
                player.experience = 0;
                player.levelUpPending = true;
            }

            // A floating label starts only when the label pool exists, no cutscene runs and a free
            // slot is found.
            int labelIdx = -1;
            if (GameCanvas.effects != null && !DemoPlayer.isRunning()
                    && (labelIdx = GameCanvas.findFreeSlot(GameCanvas.effects)) != -1)
                GameCanvas.effects[labelIdx].startLabeled(labelIdx, 4, cursorX, cursorY, speed, cursorY, "" + hitCounts[this.deltaY],
                        this.deltaY);
            if (ally) {
                GameCanvas.resetEnemies(true);
                GameCanvas.missionTracker.checkCompletions();
            }
            GameCanvas.missionTracker.advanceProgress(this.deltaY, cursorX, cursorY, speed);
            // Hides the actor and returns status to -1, the unspawned value the constructor also
            // sets.
            setBlocked(false);
            baseX = -1;
            // Allies pass the whole drop row to spawnDrops and return before the random single
            // drop.
            if (ally) {
                stageFlag = true;
                GoodsItem
                        .spawnDrops(cursorX, cursorY, speed, dropTable[GameCanvas.stage][GameCanvas.subStage]);
                return;
            }
            int goodsIdx = -1;
            // The item type is drawn from the row and a second roll decides whether it drops; a -1
            // type or a failed roll drops nothing. When stageFlags[1] is 2, the next free slot
            // gets a copy of the same item.
            if (GameCanvas.goods != null && (goodsIdx = GameCanvas.findFreeSlot(GameCanvas.goods)) != -1) {
                int goodsType = dropTable[GameCanvas.stage][GameCanvas.subStage][GraphicsUtil
                        .randomIndex(dropTable[GameCanvas.stage][GameCanvas.subStage].length - 1)];
                int chance = 0;
                // One in four kills drops an item
                if ((chance = GraphicsUtil.randomIndex(100)) > 75 && goodsType != -1) {
                    GameCanvas.goods[goodsIdx].setup(goodsIdx, goodsType, cursorX, cursorY, speed);
                    if (GameCanvas.stageFlags[1] == 2 && (goodsIdx = GameCanvas.findFreeSlot(GameCanvas.goods)) != -1)
                        GameCanvas.goods[goodsIdx].setup(goodsIdx, goodsType, cursorX, cursorY, speed);
                }
            }
            return;
        // Both hit states call resetState on entry.
        case 3: // '\003'
        case 4: // '\004'
            resetState();
            return;
        case 5: // '\005'
            setVelocity(0, 0, 0);
            return;
        // Kind 9 entering state 6 during a cutscene spawns one cleanup object at a fixed position
        // above the stage.
        case 6: // '\006'
            if (deltaY == 9 && DemoPlayer.isRunning()) {
                int idx = -1;
                if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0)
                    GameCanvas.cleanups[idx].spawn(idx, 8, 0, 350, -250, speed + 40, 5, 0, 0,
                            direction, 1);
            }
            break;

        // An ally entering state 20 starts the boss phase. It records its max hp and opens a hud
        // scene chosen by kind, and for kind 11 also by stage. The actor stays inactive until
        // updateLaunch frees it.
        case 20: // '\024'
            if (ally) {
                GameCanvas.bossBarVisible = true;
                GameCanvas.bossHpMax = getMaxHp();
                switch (deltaY) {
                default:
                    break;

                case 9: // '\t'
                    GameCanvas.missionTracker.activateMission(7, 9);
                    DemoPlayer.setBossId(deltaX);
                    break;

                case 12: // '\f'
                    GameCanvas.missionTracker.activateMission(5, 6);
                    DemoPlayer.setBossId(deltaX);
                    break;

                case 11: // '\013'
                    if (GameCanvas.stage == 1) {
                        GameCanvas.missionTracker.activateMission(1, 1);
                        DemoPlayer.setBossId(deltaX);
                    } else {
                        GameCanvas.missionTracker.activateMission(3, 7);
                        DemoPlayer.setBossId(deltaX);
                    }
                    break;
                }
            }
            active = false;
            return;

        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 11: // '\013'
        case 13: // '\r'
            break;
        }
        markDead();
    }

    /**
     * Applies one step of velocity. Kind 9 holds still outside cutscenes except in state 20. x and
     * y always move, while z moves only when GameCanvas.isOnFloor accepts the new depth.
     */
    private void moveStep() {
        if (deltaY == 9 && !DemoPlayer.isRunning() && state != 20)
            return;
        cursorY += timer;
        cursorX += level;
        if (GameCanvas.isOnFloor(speed + flags))
            speed += flags;
    }

    /**
     * Runs the three-stage volley of kind 9 once per updateEffect call while it is active and no
     * cutscene runs. cooldown arms a stage every 50 calls. Stage 0 drops one shot per 11 calls on
     * each of its four targets, stage 1 drops all three of its targets at once, and stage 2 aims
     * three shots at the player, one per 6 calls. step records how far the call got, for the
     * message printed on a runtime exception.
     */
    private void fireVolley() {
        int step = 0;
        try {
            if (++cooldown >= 50) {
                cooldown = 0;
                if (volleyReady == false)
                    volleyReady = true;
            }
            if (volleyReady) {
                // If no cleanup slot is free, volleyDelay is not reset, so the same shot is
                // retried on the next call.
                if (volleyStage == 0) {
                    if (++volleyDelay <= 10)
                        return;

                    setAction(8);
                    int absX = GameCanvas.cameraX + spawnOffsets[volleyStage][volleyIndex << 1];
                    // Targets are stored as distances up from 320, so pair (92, 103) becomes x =
                    // cameraX + 92 and z = 217, with the shot starting at height -320.
                    int absY = 320 - spawnOffsets[volleyStage][(volleyIndex << 1) + 1];
                    int idx = -1;
                    if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0) {
                        step = 1;
                        volleyDelay = 0;
                        volleyIndex++;
                        GameCanvas.cleanups[idx].spawn(idx, 8, 0, absX, -320, absY, 0, 1, 0, 1, 1);
                    }
                    // After four shots (eight values) stage 1 begins, and the actor returns to
                    // idle until the next arming.
                    if (volleyIndex < spawnOffsets[volleyStage].length / 2) {
                        return;
                    }
                    step = 2;
                    volleyStage++;
                    volleyIndex = 0;
                    volleyReady = false;
                    setAction(0);
                } else if (volleyStage == 1) {
                    setAction(8);
                    for (int i = 0; i < spawnOffsets[volleyStage].length / 2; i++) {
                        int absX = GameCanvas.cameraX + spawnOffsets[volleyStage][i << 1];
                        int absY = 320 - spawnOffsets[volleyStage][(i << 1) + 1];
                        step = 3;
                        int idx = -1;
                        if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0) {
                            step = 4;
                            GameCanvas.cleanups[idx].spawn(idx, 8, 0, absX, -320, absY, 5, 2, 0, 1, 1);
                        }
                    }
                    volleyReady = false;
                    setAction(0);
                    volleyStage = 2;
                } else if (volleyStage == 2 && ++volleyDelay > 5) {
                    setAction(8);
                    int playerX = GameCanvas.player.cursorX;
                    int playerZ = GameCanvas.player.speed;
                    int idx = -1;
                    if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0) {
                        step = 1;
                        volleyDelay = 0;
                        volleyIndex++;
                        GameCanvas.cleanups[idx].spawn(idx, 8, 0, playerX, -320, playerZ, 0, 1, 0, 1, 1);
                    }
                    // Row 2 has six values, so three shots end the cycle and return to stage 0.
                    if (volleyIndex < spawnOffsets[volleyStage].length / 2) {
                        return;
                    }
                    step = 2;
                    volleyStage = 0;
                    volleyIndex = 0;
                    volleyReady = false;
                    setAction(0);
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Enemy.fireLiJing()   bug " + step + "  " + e);
        }
    }

    /**
     * Per-frame update. A hit makes the actor shake for two frames. Only when it is not shaking
     * are the pending hit, timers, kind 9 volley, current state handler and combo loop processed.
     * The two effect timers update on every call.
     */
    public final void updateEffect() {
        int visible = 0;
        if (offsetY <= 0) {
            offsetY = 0;
            visible = 0;
        } else {
            // Shake sideways while the hit reaction lasts
            switch (direction) {
            // The sign follows the parity of offsetY. Over offsetY 2 then 1 the actor moves +1
            // then -1 when facing 0, or -1 then +1 when facing 1, and ends where it started.
            case 0: // '\0'
                if (offsetY % 2 != 0)
                    visible = -1;
                else
                    visible = 1;
                break;

            case 1: // '\001'
                if (offsetY % 2 == 0)
                    visible = -1;
                else
                    visible = 1;
                break;
            }
            cursorX += visible;
            offsetY--;
            // Stepping frame back once per shake frame offsets the advance made in draw. Setting
            // visible to 1 skips the rest of this update.
            baseY--;
            visible = 1;
        }
        if (visible == 0) {
            // A pending hit is stored in hitBoxes: entry 0 is compared with x for facing, entry 4
            // plus getAttack() is the damage, entry 5 is the attack type, and a non-zero entry 8
            // sets attacked.
            if (isFrozen()) {
                int hitX = hitBoxes[0];
                int hit = hitBoxes[4] + getAttack();
                int attackType = hitBoxes[5];
                if (hitBoxes[8] != 0)
                    attacked = true;
                else
                    attacked = false;
                // Every kind except 9 turns toward hitBoxes[0].
                if (deltaY != 9) {
                    if (cursorX < hitX)
                        setDirection(0, false);
                    else if (cursorX > hitX)
                        setDirection(1, false);
                }
                // dir1 and dirZ feed the hit effect started below; type 3 picks a random dir1, and
                // types 3 and 4 change dirZ.
                int dir1 = direction;
                int dirZ = -30;
                // Starts the two-frame shake that the next calls play out.
                offsetY = 2;
                takeDamage(hit);
                // Ally damage goes to bossDamage2 for kind 7 and to bossDamage for other
                // kinds.
                if (ally) {
                    if (deltaY == 7)
                        GameCanvas.bossDamage2 += hit;
                    else
                        GameCanvas.bossDamage += hit;
                }
                effectPlayer.show(hit);
                // Allies always go airborne in state 4. Others do so only when defaultValue()
                // returns 0 and otherwise enter idle state 0.
                int hurtState = 0;
                if (!ally) {
                    switch (defaultValue()) {
                    case 0: // '\0'
                        hurtState = 4;
                        break;
                    }
                } else {
                    hurtState = 4;
                }

                // Each hit adds 5 * stageFlags[3] * stageFlags[5] to the score whatever the damage;
                // with those flags at 2 and 3 that is 30 points.
                GameCanvas.player.setScore(GameCanvas.player.getScore() + (5 * GameCanvas.stageFlags[3] * GameCanvas.stageFlags[5]));

                if (ally)
                    System.out.println("tAttackType = " + attackType);
                // The attack type chooses the reaction. In state 4, velY grows by getDelayCount()
                // on every airborne frame, so the count set before each setVelocity is the fall
                // acceleration, and the computeSlide result is passed as the vertical speed.
                switch (attackType) {
                default:
                    break;

                // Type 3 launches in a random effect direction: an airborne target gets
                // acceleration 1 with 20, a grounded one 2 with 30.
                case 3: // '\003'
                    dir1 = 0;
                    if (GraphicsUtil.randomIndex(100) < 50)
                        dir1 = 1;
                    dirZ = -25;
                    if (cursorY < 0) {
                        setDelayCount(1);
                        setVelocity(1, computeSlide(getDelayCount(),
                                20), 0);
                    } else {
                        setDelayCount(2);
                        setVelocity(1, computeSlide(getDelayCount(),
                                30), 0);
                    }
                    setAction(hurtState);
                    active = false;
                    break;

                case 5: // '\005'
                    setAction(hurtState);
                    setVelocity(15, 30, 0);
                    active = false;
                    break;

                // Types 1 and 2 differ only in horizontal speed (3 or 1) and in the value given to
                // computeSlide (10 or 50).
                case 1: // '\001'
                    setAction(hurtState);
                    setDelayCount(2);
                    setVelocity(3, computeSlide(getDelayCount(), 10), 0);
                    active = false;
                    break;

                case 2: // '\002'
                    setAction(hurtState);
                    setDelayCount(2);
                    setVelocity(1, computeSlide(getDelayCount(), 50), 0);
                    active = false;
                    break;

                // Type 0 knocks down only a dead or airborne target. Otherwise the target staggers
                // in state 3 for flip frames, 1 for allies and 10 for others, before active is
                // restored.
                case 0: // '\0'
                    if (hp <= 0 || cursorY < 0) {
                        setAction(hurtState);
                        setDelayCount(1);
                        setVelocity(2, computeSlide(getDelayCount(), 5), 0);
                        active = false;
                    } else {
                        setAction(3);
                        if (ally)
                            flip = 1;
                        else
                            flip = 10;
                        active = false;
                    }
                    break;

                // Outside the view the hit becomes type 1 with no reaction state. Inside, it
                // launches at speed 50 and may bounce off an area edge in state 4.
                case 4: // '\004'
                    if (!isInView()) {
                        hitBoxes[5] = 1;
                        active = false;
                        break;
                    }
                    dirZ = -20;
                    setAction(hurtState);
                    setVelocity(50, 0, 0);
                    active = false;
                    break;

                // Unlike the facing set above, type 6 turns away from the attacker, then launches
                // at speed 50 with vertical speed -2 from the ground or 0 in the air.
                case 6: // '\006'
                    setAction(hurtState);
                    if (cursorX < hitX)
                        setDirection(1, false);
                    else
                        setDirection(0, false);
                    int dirX1 = -2;
                    if (cursorY < 0)
                        dirX1 = 0;
                    setVelocity(50, dirX1, 0);
                    active = false;
                    break;
                }
                // A hit effect that is already running is not restarted by a second hit.
                if (!moveTimer.isActive())
                    moveTimer.start(0, cursorX, cursorY, speed, dir1, dirZ);
                // Clears the pending hit so it is processed only once.
                setFrozen(false);
            }
            // rangeY counts down one per frame, and canAct needs it at 0.
            if (rangeY > 0) {
                --rangeY;
                if (rangeY <= 0)
                    rangeY = 0;
            }
            // attacked clears after 20 frames, counted in delay.
            if (attacked && ++delay >= 20) {
                delay = 0;
                attacked = false;
            }
            // Kind 8 staggered spawns: on every sixth call one object appears, 60 further left per
            // spawn from cameraX + 240 and 40 lower in z per effectIndex. Row 0 gives x offsets
            // 180, 120 and 60 at z 300, row 1 uses z 260 and row 2 uses z 220. Only successful
            // spawns count toward three.
            if (effectActive) {
                if (++effectTick > 5) {
                    effectTick = 0;
                    int idx = -1;
                    if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0) {
                        effectSpawned++;
                        GameCanvas.cleanups[idx].spawn(idx, 2, 0, GameCanvas.cameraX + 240 - effectSpawned * 60, 0, 300 - effectIndex * 40,
                                0, 1, 0, 1, 1);
                    }
                }
                // After three spawns the run ends and the next run uses the next row, wrapping
                // after row 2.
                if (effectSpawned >= 3) {
                    effectActive = false;
                    effectSpawned = 0;
                    effectIndex++;
                    if (effectIndex >= 3) {
                        effectIndex = 0;
                    }
                }
            }
            if (deltaY == 9 && active && !DemoPlayer.isRunning()) {
                GameCanvas.fireFlag = true;
                fireVolley();
            }
            switch (state) {
            default:
                break;

            case 1: // '\001'
                moveStep();
                break;

            // Stagger countdown; at 0 the actor may act again.
            case 3: // '\003'
                flip--;
                if (flip <= 0) {
                    flip = 0;
                    active = true;
                }
                break;

            // Airborne knockback. This local dirZ hides the earlier one and holds hitBoxes[2], the
            // depth that decides the sign of the bounce drift.
            case 4: // '\004'
                int dirZ = hitBoxes[2];
                moveStep();
                if (cursorY < 0)
                    timer += getDelayCount();
                setVelocity(level, timer, flags);
                // A dead ally stays on screen: crossing either edge of the 240-pixel view clamps x
                // to that edge and sends it back at speed 7.
                if (ally && getHp() <= 0) {
                    if (cursorX > GameCanvas.cameraX + 240) {
                        setDirection(0, false);
                        setVelocity(7, timer, flags);
                        cursorX = GameCanvas.cameraX + 240;
                    } else if (cursorX < GameCanvas.cameraX) {
                        setDirection(1, false);
                        setVelocity(7, timer, flags);
                        cursorX = GameCanvas.cameraX;
                    }
                }
                // Landing at y >= 0 pins y to the ground and enters downed state 5; type 5 also
                // plays a sound.
                switch (hitBoxes[5]) {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 6: // '\006'
                    if (cursorY >= 0) {
                        cursorY = 0;
                        setAction(5);
                    }
                    break;

                case 5: // '\005'
                    if (cursorY >= 0) {
                        cursorY = 0;
                        GameCanvas.startShake(2, 6);
                        setAction(5);
                    }
                    break;

                case 4: // '\004'
                    // Depth drift for the bounce: a random amount, negated when z is below the
                    // stored depth.
                    int offsetS = GraphicsUtil.randomIndex(2);
                    if (speed < dirZ)
                        offsetS = -offsetS;
                    // Bounce back off the edges of the play area
                    if (cursorX > viewRight) {
                        setDelayCount(1);
                        setDirection(0, false);
                        setVelocity(-10, computeSlide(getDelayCount(), 5),
                                offsetS);
                        cursorX = viewRight;
                        // Switching the type to 1 makes the edge bounce happen only once.
                        hitBoxes[5] = 1;
                    } else if (cursorX < viewLeft) {
                        setDelayCount(1);
                        setDirection(1, false);
                        setVelocity(10, computeSlide(getDelayCount(), 5),
                                offsetS);
                        cursorX = viewLeft;
                        hitBoxes[5] = 1;
                    }
                    if (cursorY >= 0) {
                        cursorY = 0;
                        setAction(5);
                    }
                    break;
                }
                break;

            // Downed. A dead actor counts burst down and is blocked only on odd counts, so draw
            // paints every other frame, and it enters death state 2 after 20 frames. A living
            // actor gets up: allies re-face and take the last stateLinks entry as flip, and rangeY
            // starts the recovery window.
            case 5: // '\005'
                cursorY++;
                if (cursorY >= 0) {
                    if (hp <= 0) {
                        burst--;
                        setBlocked(true);
                        if (burst % 2 == 0)
                            setBlocked(false);
                        if (burst <= 0) {
                            burst = 0;
                            setAction(2);
                        }
                    } else {
                        if (ally) {
                            setDirection(direction, true);
                            setPower(stateLinks[deltaY][stateLinks[deltaY].length - 1]);
                        }
                        rangeY = rangeX;
                        active = true;
                    }
                    cursorY = 0;
                }
                break;

            case 10: // '\n'
                updateFlight();
                break;

            case 7: // '\007'
                updateDive();
                break;

            case 8: // '\b'
                spawnProjectiles();
                break;

            case 9: // '\t'
                updateTimed();
                break;

            case 13: // '\r'
                updateSwoop();
                break;

            case 20: // '\024'
                updateLaunch();
                break;

            case 28: // '\034'
                updateBob();
                break;

            case 12: // '\f'
                updateFall();
                break;

            case 6: // '\006'
                updateShoot();
                break;
            }
            // updateCombo runs after the state handler, so a restarted animation starts from its
            // first frame on the next call.
            updateCombo();
        }
        // The hit effect follows the actor even while it shakes.
        moveTimer.setPosition(cursorX, cursorY, speed);
        moveTimer.update();
        effectPlayer.update();
    }

    /**
     * Paints the actor and its effects, advances the animation and, at the end of an animation,
     * picks what comes next.
     */
    public final void draw(Graphics g) {
        // Clips to the full 240 by 320 screen.
        g.setClip(0, 0, 240, 320);
        // Kind 6 always faces the player, taking direction 1 (toward larger x) once it is more
        // than 10 pixels left of the player.
        if (deltaY == 6)
            if (cursorX < GameCanvas.player.cursorX - 10)
                direction = 1;
            else
                direction = 0;
        int attackBox[] = null;
        if ((attackBox = getAttackBox()) != null)
            g.setColor(0xfff000);
        int bodyBox[] = null;
        if ((bodyBox = getBodyBox()) != null)
            g.setColor(0xfff000);
        // blocked doubles as visibility: it is cleared on death and toggled while blinking. Kind 1
        // passes 60 to paintGauge and other kinds pass 30.
        if (isInView() && isBlocked()) {
            int gage = 30;
            if (deltaY == 1)
                gage = 60;
            paintGauge(g, gage);
            paintActor(g);
        }

        moveTimer.paint(g);
        effectPlayer.paint(g);
        // The animation advances in draw, after painting, so frame tests in updateEffect see the
        // frame that was just drawn.
        advanceFrame();
        if (deltaY == 9)
            HudRenderer.drawGround(g);
        // Decisions wait until the shake ends and the animation has reached its end.
        if (offsetY > 0 || !isAnimationEnd())
            return;
        // Actors whose AI mode, stateTargets[kind], is neither 8 nor 10, and any actor with no hp
        // left, chain into power or idle and then ask runAi, but only when demoId is non-zero
        // and the actor is active. Living actors in modes 8 and 10 only return from stagger or
        // downed state to idle.
        if (stateTargets[deltaY] != 8 && stateTargets[deltaY] != 10 || hp <= 0) {
            if (DemoPlayer.demoId != 0 && active) {
                if (power != 0) {
                    setAction(power);
                    setPower(0);
                } else {
                    setAction(0);
                }
                // No AI decision is made in the downed state, while paused or during a cutscene.
                boolean bLoop = state != 5;
                if (!bLoop || GameCanvas.sceneState == 2 || DemoPlayer.isRunning())
                    return;
                runAi(stateTargets[deltaY]);
            }
        } else if (state == 3 || state == 5) {
            setAction(0);
            setBlocked(true);
            return;
        }
    }

    /**
     * Walks toward targetX in state 1 at speed 3; runAi uses it when isInsideView finds the actor
     * too far outside the play area.
     */
    private void chargeAt(int targetX) {
        setAction(1);
        if (cursorX < targetX)
            setDirection(1, true);
        else
            setDirection(0, true);
        setVelocity(3, 0, 0);
    }

    /**
     * True when the actor's box lies within the play area with a 20-pixel margin: the right edge
     * must reach viewLeft + 20 and the left edge stay at or below viewRight - 20; the same holds
     * on y + z with height. With width 40 and viewLeft 0, any x of 0 or more passes the first test.
     */
    private boolean isInsideView(int ignoredMargin) {
        return cursorX + (lives >> 1) >= viewLeft - -20
                && cursorX - (lives >> 1) <= viewRight - 20
                && cursorY + speed + score >= viewTop
                        - -20
                && cursorY + speed - score <= viewBottom - 20;
    }

    /**
     * Action choice for runAi mode 8: kind 7 uses cutoffs 60, 25 and 0 with cooldown 30, other
     * kinds 70, 20 and 0 with cooldown 40. A roll above the first cutoff picks action 8; above the
     * second, with the player more than 40 away in x, action 11; above 0, action 28. For a non-7
     * kind, a roll of 50 with the player 30 away fails the distance test and picks 28.
     */
    private void decideAi() {
        try {
            if (deltaY == 7) {
                aiThresholds[0] = 60;
                aiThresholds[1] = 25;
                aiThresholds[2] = 0;
                aiThresholds[3] = 3;
                aiThresholds[4] = 30;
            } else {
                aiThresholds[0] = 70;
                aiThresholds[1] = 20;
                aiThresholds[2] = 0;
                aiThresholds[3] = 2;
                aiThresholds[4] = 40;
            }
            cooldown = aiThresholds[4];
            roll = GraphicsUtil.randomIndex(100);
            if (roll > aiThresholds[0])
                setAction(8);
            else if (roll > aiThresholds[1]
                    && Math.abs(GameCanvas.player.cursorX - cursorX) > 40) {
                waitTimer = 0;
                setAction(11);
            } else if (roll > aiThresholds[2])
                setAction(28);
            // active is cleared whatever was chosen, so the actor waits for its state handler to
            // free it.
            active = false;
            return;
        } catch (Exception e) {
            System.out.println("AI_FENGSHEN " + e);
        }
    }

    /**
     * Chooses the next move by AI mode, steering toward the player's x and z. The local
     * aggression, 30 for allies and 0 otherwise, lowers the thresholds a roll must reach. Modes 0,
     * 2, 3, 4 and 6 first walk back into the play area with chargeAt when isInsideView fails.
     */
    private void runAi(int mode) {
        int targetX = GameCanvas.player.cursorX;
        int targetZ = GameCanvas.player.speed;
        int aggression = 0;
        if (isAlly())
            aggression = 30;
        int roll;
        switch (mode) {
        // Mode 0 may flank when the roll is below 20 plus the field aggression: an even bossId
        // steps diagonally past the player, while an odd one does nothing this time.
        case 0: // '\0'
            if (isInsideView(-20)) {
                if (GraphicsUtil.randomIndex(100) < 20 + this.aggression) {
                    if (deltaX % 2 == 0) {
                        setPower(1);
                        if (cursorX < targetX)
                            setVelocity(5, 0, -5);
                        else
                            setVelocity(-5, 0, 5);
                        if (this.aggression >= 0)
                            this.aggression -= 10;
                    }
                    break;
                }
                // Otherwise it closes distance in steps. Gaps above 100 in x or 30 in depth move
                // unless the roll is below 10. Smaller gaps above 40 in x or 10 in depth move only
                // when the roll reaches 80 - aggression, which is 80 for enemies and 50 for
                // allies.
                roll = GraphicsUtil.randomIndex(100);
                if (Math.abs(cursorX - targetX) > 100) {
                    if (roll >= 10) {
                        setPower(1);
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                        setVelocity(5, 0, flags);
                    }
                } else if (Math.abs(speed - targetZ) > 30) {
                    if (roll >= 10) {
                        setPower(1);
                        if (speed < targetZ)
                            setVelocity(level, 0, 3);
                        else
                            setVelocity(level, 0, -3);
                    }
                } else if (Math.abs(cursorX - targetX) > 40
                        && roll >= 80 - aggression) {
                    setPower(1);
                    if (cursorX < targetX)
                        setDirection(1, true);
                    else
                        setDirection(0, true);
                    setVelocity(3, 0, 0);
                } else if (Math.abs(speed - targetZ) > 10
                        && roll >= 80 - aggression) {
                    setPower(1);
                    if (speed < targetZ)
                        setVelocity(0, 0, 2);
                    else
                        setVelocity(0, 0, -2);
                } else {
                    if (cursorX < targetX)
                        setDirection(1, true);
                    else
                        setDirection(0, true);
                    // In range it attacks with a random stateLinks action when the roll reaches 90
                    // - aggression (90 for enemies, 60 for allies), and this sets the flank bias
                    // to 60.
                    if (roll >= 90 - aggression) {
                        setAction(stateLinks[deltaY][GraphicsUtil
                                .randomIndex(stateLinks[deltaY].length)]);
                        this.aggression = 60;
                    }
                }
            } else {
                chargeAt(targetX);
            }
            break;

        // Mode 1 skips the area check. Far from the player it walks unless the roll is below 10,
        // in which case it fires action 8 if within 200. Once aligned, it attacks only on a roll
        // of 95 or more.
        case 1: // '\001'
            roll = GraphicsUtil.randomIndex(100);
            if (Math.abs(cursorX - targetX) > 40) {
                if (roll >= 10) {
                    setPower(1);
                    if (cursorX < targetX)
                        setDirection(1, true);
                    else
                        setDirection(0, true);
                    setVelocity(3, 0, 0);
                } else if (Math.abs(cursorX - targetX) < 200)
                    setAction(8);
            } else if (Math.abs(speed - targetZ) > 10) {
                if (roll >= 10) {
                    setPower(1);
                    if (speed < targetZ)
                        setVelocity(0, 0, 2);
                    else
                        setVelocity(0, 0, -2);
                }
            } else if (roll >= 95) {
                if (cursorX < targetX)
                    setDirection(1, true);
                else
                    setDirection(0, true);
                setAction(stateLinks[deltaY][GraphicsUtil
                        .randomIndex(stateLinks[deltaY].length)]);
            }
            break;

        // Mode 2 keeps a middle distance: beyond 150 it approaches at speed 4, within 50 it faces
        // away and retreats at speed 4, and between the two it faces the player and may attack.
        // For allies, 10 - aggression is -20, so any non-negative roll passes the approach checks.
        case 2: // '\002'
            if (isInsideView(-20)) {
                roll = GraphicsUtil.randomIndex(100);
                if (Math.abs(cursorX - targetX) > 150) {
                    if (roll >= 10 - aggression) {
                        setPower(1);
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                        setVelocity(4, 0, 0);
                    }
                } else if (Math.abs(speed - targetZ) > 10) {
                    if (roll >= 10 - aggression) {
                        setPower(1);
                        if (speed < targetZ)
                            setVelocity(0, 0, 2);
                        else
                            setVelocity(0, 0, -2);
                    }
                } else if (Math.abs(cursorX - targetX) < 50) {
                    setPower(1);
                    if (cursorX < targetX)
                        setDirection(0, true);
                    else
                        setDirection(1, true);
                    setVelocity(4, 0, 0);
                } else {
                    if (cursorX < targetX)
                        setDirection(1, true);
                    else
                        setDirection(0, true);
                    if (roll >= 90 - aggression)
                        setAction(stateLinks[deltaY][GraphicsUtil
                                .randomIndex(stateLinks[deltaY].length)]);
                }
            } else {
                chargeAt(targetX);
            }
            break;

        // Mode 3 first plays out a running chain through attackSequence until that chain sets
        // needsReset. A new decision then splits one roll: 50 and up patrols in state 28, facing
        // the player and drifting in depth unless fresh rolls are below 20; 47 to 49 starts a
        // chain; 25 to 46 and 15 to 24 use actions 6 and 7 within 60 in x and 15 in depth; lower
        // rolls use action 8 from at least 60 away when depth-aligned.
        case 3: // '\003'
            if (!needsReset) {
                attackSequence(lastFrame);
                break;
            }
            if (isInsideView(-20)) {
                if ((roll = GraphicsUtil.randomIndex(100)) >= 50) {
                    setAction(28);
                    int roll2 = GraphicsUtil.randomIndex(100);
                    if (roll2 >= 20) {
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                    }
                    int roll3 = GraphicsUtil.randomIndex(100);
                    if (roll3 >= 20) {
                        if (speed < targetZ)
                            setVelocity(0, 0, 3);
                        else
                            setVelocity(0, 0, -3);
                        break;
                    }
                    break;
                }
                if (roll >= 47) {
                    // The chain is picked at random from groupA for this kind's stateNext row, and
                    // groupB at the same index gives tickA, the number of steps it runs.
                    int state = stateNext[deltaY];
                    int roll2 = GraphicsUtil.randomIndex(groupA[state].length);
                    lastFrame = groupA[state][roll2];
                    tickA = groupB[state][roll2];
                    tickB = 0;
                    needsReset = false;
                    break;
                }
                if (roll >= 25) {
                    if (Math.abs(cursorX - targetX) <= 60
                            && Math.abs(speed - targetZ) <= 15) {
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                        setAction(6);
                    }
                } else if (roll >= 15) {
                    if (Math.abs(cursorX - targetX) <= 60
                            && Math.abs(speed - targetZ) <= 15) {
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                        setAction(7);
                    }
                } else if (Math.abs(cursorX - targetX) >= 60
                        && Math.abs(speed - targetZ) <= 15) {
                    if (cursorX < targetX)
                        setDirection(1, true);
                    else
                        setDirection(0, true);
                    setAction(8);
                }
            } else {
                chargeAt(targetX);
            }
            break;

        // Mode 4 works like mode 3 but starts no chain: 50 and up walks in state 1, 25 to 49 uses
        // action 6 up close, 15 to 24 uses action 13 within 150, and lower rolls use action 8 from
        // range.
        case 4: // '\004'
            if (!needsReset) {
                attackSequence(lastFrame);
                break;
            }
            if (isInsideView(-20)) {
                if ((roll = GraphicsUtil.randomIndex(100)) >= 50) {
                    setAction(1);
                    int roll2 = GraphicsUtil.randomIndex(100);
                    if (roll2 >= 20) {
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                    }
                    int roll3 = GraphicsUtil.randomIndex(100);
                    if (roll3 >= 20) {
                        if (speed < targetZ)
                            setVelocity(0, 0, 3);
                        else
                            setVelocity(0, 0, -3);
                        break;
                    }
                    break;
                }
                if (roll >= 25) {
                    if (Math.abs(cursorX - targetX) <= 60
                            && Math.abs(speed - targetZ) <= 15) {
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                        setAction(6);
                    }
                } else if (roll >= 15) {
                    if (Math.abs(cursorX - targetX) < 150)
                        setAction(13);
                } else if (Math.abs(cursorX - targetX) >= 60
                        && Math.abs(speed - targetZ) <= 15) {
                    if (cursorX < targetX)
                        setDirection(1, true);
                    else
                        setDirection(0, true);
                    setAction(8);
                }
            } else {
                chargeAt(targetX);
            }
            break;

        // Mode 6 follows mode 0's approach without flanking. Between 100 and 150 away, a roll
        // below 10 uses action 7 instead of walking.
        case 6: // '\006'
            if (isInsideView(-20)) {
                roll = GraphicsUtil.randomIndex(100);
                if (Math.abs(cursorX - targetX) > 100) {
                    if (roll >= 10) {
                        setPower(1);
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                        setVelocity(3, 0, 0);
                    } else if (Math.abs(cursorX - targetX) < 150)
                        setAction(7);
                } else if (Math.abs(speed - targetZ) > 30) {
                    if (roll >= 10) {
                        setPower(1);
                        if (speed < targetZ)
                            setVelocity(0, 0, 2);
                        else
                            setVelocity(0, 0, -2);
                    }
                } else if (Math.abs(cursorX - targetX) > 40) {
                    if (roll >= 80 - aggression) {
                        setPower(1);
                        if (cursorX < targetX)
                            setDirection(1, true);
                        else
                            setDirection(0, true);
                        setVelocity(3, 0, 0);
                    }
                } else if (Math.abs(speed - targetZ) > 10) {
                    if (roll >= 80 - aggression) {
                        setPower(1);
                        if (speed < targetZ)
                            setVelocity(0, 0, 2);
                        else
                            setVelocity(0, 0, -2);
                    }
                } else {
                    if (cursorX < targetX)
                        setDirection(1, true);
                    else
                        setDirection(0, true);
                    if (roll >= 90 - aggression)
                        setAction(stateLinks[deltaY][GraphicsUtil
                                .randomIndex(stateLinks[deltaY].length)]);
                }
            } else {
                chargeAt(targetX);
            }
            break;

        // Modes 7 and 10 make no decision.
        case 7: // '\007'
            break;

        case 8: // '\b'
            decideAi();
            break;

        case 10: // '\n'
            break;
        }
    }

    /**
     * Runs one step of a chain per call, and draw makes one call at each animation end. tickA
     * counts the steps left, and needsReset, set when it runs out, lets runAi choose anew.
     */
    private void attackSequence(int chain) {
        int playerX = GameCanvas.player.cursorX;
        int playerZ = GameCanvas.player.speed;
        switch (chain) {
        default:
            break;

        // Chain 0 alternates jumps and shots: tickB 0 is a high jump toward the player, odd steps
        // fire action 8, and even steps spend one tickA on a lower jump. With tickA 2 the steps
        // are jump, shot, jump, shot, then the end; the final step breaks before tickB++.
        case 0: // '\0'
            if (tickB == 0) {
                setAction(12);
                if (cursorX < playerX)
                    setDirection(1, true);
                else
                    setDirection(0, true);
                setDelayCount(3);
                int zAccel = computeSlide(getDelayCount(), 50);
                active = false;
                setVelocity(0, zAccel, 8);
            } else if (tickB % 2 == 0) {
                tickA--;
                if (tickA <= 0) {
                    tickA = 0;
                    needsReset = true;
                    break;
                }
                setAction(12);
                setDelayCount(6);
                int speedZ = computeSlide(getDelayCount(), 20);
                active = false;
                setVelocity(0, speedZ, -3);
            } else {
                setAction(8);
            }
            tickB++;
            break;

        // Chain 1 fires action 8 tickA times and faces the player only on the first shot; the step
        // that sets needsReset still fires.
        case 1: // '\001'
            tickA--;
            if (tickA <= 0) {
                tickA = 0;
                needsReset = true;
            }
            setAction(8);
            if (tickB == 0) {
                if (cursorX < playerX)
                    setDirection(1, true);
                else
                    setDirection(0, true);
            }
            tickB++;
            break;

        // Chain 2 leaps toward the player with a horizontal speed that crosses the rest of the
        // area in getStepCount() steps: at x 180 facing 1, viewRight 480 and 10 steps, that is 30
        // per step.
        case 2: // '\002'
            setAction(12);
            if (cursorX < playerX)
                setDirection(1, true);
            else
                setDirection(0, true);
            setDelayCount(3);
            int speedY = computeSlide(getDelayCount(), 50);
            // Horizontal speed that reaches the far edge of the area
            int speedX;
            if (direction == 1)
                speedX = (viewRight - cursorX) / getStepCount();
            else
                speedX = (cursorX - viewLeft) / getStepCount();
            int speedZ;
            if (speed < playerZ)
                speedZ = 2;
            else
                speedZ = -2;
            active = false;
            setVelocity(speedX, speedY, speedZ);
            tickA--;
            if (tickA <= 0) {
                tickA = 0;
                needsReset = true;
            }
            break;
        }
    }

    /**
     * State 6 at its last frame: stateAlt2 0 dashes forward at speed 5 on each call, and 1 spawns
     * one shot 40 pixels ahead and 30 up at the player's depth, then returns to idle.
     */
    private void updateShoot() {
        if (baseY >= frameIndexes.length - 1)
            switch (stateAlt2[deltaY]) {
            case 0: // '\0'
                setVelocity(5, 0, 0);
                moveStep();
                break;

            case 1: // '\001'
                int idx = -1;
                if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0)
                    if (direction == 1)
                        GameCanvas.cleanups[idx].spawn(idx, 9, 0, cursorX + 40, cursorY - 30,
                                GameCanvas.player.speed, 0, 1, 0, direction, 1);
                    else
                        GameCanvas.cleanups[idx].spawn(idx, 9, 0, cursorX - 40, cursorY - 30,
                                GameCanvas.player.speed, 0, 1, 0, direction, 1);
                setAction(0);
                break;
            }
    }

    /**
     * State 7. For kind 12, each animation frame moves by its diveOffsets pair. At the last frame
     * kinds 3, 7 and 8 add 20 to velX per call. While airborne they fall by the sine part, move x
     * toward 0 by the cosine part and step 8 in depth toward the player. Both parts are AngleMath
     * values at angle 0 times velX, divided by 4096.
     */
    private void updateDive() {
        if (deltaY == 12 && state == 7)
            if (baseY <= 2) {
                if (direction == 0)
                    cursorX -= diveOffsets[0];
                else
                    cursorX += diveOffsets[0];
                cursorY -= diveOffsets[1];
            } else if (baseY == 3) {
                if (direction == 0)
                    cursorX -= diveOffsets[2];
                else
                    cursorX += diveOffsets[2];
                cursorY -= diveOffsets[3];
            } else if (baseY == 4) {
                if (direction == 0)
                    cursorX -= diveOffsets[4];
                else
                    cursorX += diveOffsets[4];
                cursorY -= diveOffsets[5];
            } else if (baseY == 5) {
                if (direction == 0)
                    cursorX -= diveOffsets[6];
                else
                    cursorX += diveOffsets[6];
                cursorY -= diveOffsets[7];
            } else if (baseY == 6) {
                if (direction == 0)
                    cursorX -= diveOffsets[8];
                else
                    cursorX += diveOffsets[8];
                cursorY -= diveOffsets[9];
            }
        if (baseY >= frameIndexes.length - 1) {
            if (deltaY == 3 || deltaY == 7 || deltaY == 8)
                try {
                    level += 20;

                    int cosComp = Math.abs(level
                            * AngleMath.cos(AngleMath.toUnits(0)))
                            / 4096;
                    int sinComp = Math.abs(level
                            * AngleMath.sin(AngleMath.toUnits(0)))
                            / 4096;
                    if (cursorY < 0) {
                        cursorY += sinComp;
                        if (cursorX < 0)
                            cursorX += cosComp;
                        else if (cursorX > 0)
                            cursorX -= cosComp;
                        if (speed < GameCanvas.player.speed)
                            speed += 8;
                        else
                            speed -= 8;
                    }
                    // Landing takes the next cooldown from the pattern and advances the step,
                    // wrapping at the end of the row. It then faces the player and shoots in state
                    // 6 from 60 or more away, or goes idle otherwise.
                    if (cursorY >= 0) {
                        cursorY = 0;
                        // a -1 step is a free phase and keeps the cooldown it has
                        if (patternSteps[patternRow[deltaY]][patternIndex] >= 0)
                            cooldown = patternData[patternRow[deltaY]][patternSteps[patternRow[deltaY]][patternIndex] * 5 + 4];
                        patternIndex++;
                        if (patternIndex >= patternSteps[patternRow[deltaY]].length)
                            patternIndex = 0;
                        if (GameCanvas.player.cursorX - cursorX > 0)
                            direction = 1;
                        else
                            direction = 0;
                        if (Math.abs(GameCanvas.player.cursorX - cursorX) >= 60)
                            setAction(6);
                        else if (state != 0)
                            setAction(0);
                    } else {
                        GameCanvas.targetIndex = -1;
                    }
                } catch (Exception e) {
                    // An exception is printed and the rest of that dive step is skipped.
                    System.out.println("Phoenix dive" + e);
                }
            // stateAlt2 1 also dashes forward at speed 5 on every last-frame call.
            switch (stateAlt2[deltaY]) {
            default:
                break;

            case 1: // '\001'
                setVelocity(5, 0, 0);
                moveStep();
                break;
            }
        }
    }

    /**
     * State 8 at its last frame spawns by stateAlt[kind]. Only the branch for 0, 4 and 5 returns
     * to idle; the other branches keep the state.
     */
    private void spawnProjectiles() {
        if (baseY >= frameIndexes.length - 1)
            switch (stateAlt[deltaY]) {
            default:
                break;

            // A fan of three shots 30 above the actor, mirrored by direction; a direction other
            // than 0 or 1 spawns nothing.
            case 1: // '\001'
                for (int i = 0; i < 3; i++) {
                    int idx = -1;
                    if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0)
                        if (direction == 0)
                            GameCanvas.cleanups[idx].spawn(idx, 1, 0, cursorX
                                    - volleyOffsets[i << 1], cursorY - 30, speed
                                    + volleyOffsets[(i << 1) + 1], 5, 0, 0, 0, 1);
                        else if (direction == 1)
                            GameCanvas.cleanups[idx].spawn(idx, 1, 0, cursorX
                                    + volleyOffsets[i << 1], cursorY - 30, speed
                                    + volleyOffsets[(i << 1) + 1], 5, 0, 0, 1, 1);
                }

                break;

            // Fixed cleanup slots 1 and 2 are used directly, without findFreeSlot, for a pair 40
            // apart.
            case 2: // '\002'
                GameCanvas.cleanups[1].spawn(1, 2, 0, cursorX, cursorY, speed, 13, 0, 0, direction, 1);
                GameCanvas.cleanups[2].spawn(2, 2, 1, cursorX + 40, cursorY, speed, 13, 0, 0, direction,
                        1);
                break;

            case 0: // '\0'
            case 4: // '\004'
            case 5: // '\005'
                // Kind 3 drops three objects near the player's x, plus a random amount, from
                // heights -211, -221 and -231. nextInt() % 2 is -1, 0 or 1, so each lands at the
                // player's depth or 10 to either side.
                if (deltaY == 3) {
                    for (int i = 0; i < 3; i++) {
                        int idx = -1;
                        if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0)
                            GameCanvas.cleanups[idx].spawn(idx, 0, 0,
                                    GameCanvas.player.cursorX + GraphicsUtil.randomIndex(30),
                                    -211 - i * 10, GameCanvas.player.speed
                                            + GraphicsUtil.random.nextInt() % 2
                                            * 10, 0, 1, 0, 1, 1);
                    }
                } else if (deltaY == 7) {
                    // Kind 7 sends one object from the camera's left edge on row z = 230 + 30 *
                    // effectIndex, cycling through 230, 260, 290 and 320.
                    int idx = -1;
                    if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0)
                        GameCanvas.cleanups[idx].spawn(idx, 3, 0, GameCanvas.cameraX, 0,
                                230 + effectIndex * 30, 0, 1, 0, 1, 1);
                    effectIndex++;
                    if (effectIndex > 3)
                        effectIndex = 0;
                } else if (deltaY == 8) {
                    // Kind 8 only arms the staggered spawns that updateEffect plays out.
                    if (!effectActive)
                        effectActive = true;
                }
                setAction(0);
                break;

            // Spawns one object one unit deeper than the actor (z + 1).
            case 3: // '\003'
                int idx = -1;
                if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0) {
                    GameCanvas.cleanups[idx].spawn(idx, 4, 0, cursorX, cursorY, speed + 1, 4, 2, 0,
                            direction, 1);
                    break;
                }
                break;
            }
    }

    /**
     * State 9 at its last frame moves until moveTimer2 is spent and then frees the actor. On each
     * such call it also spawns by stateAlt: a single shot, or a pair in slots 1 and 2.
     */
    private void updateTimed() {
        if (baseY >= frameIndexes.length - 1) {
            moveStep();
            moveTimer2 -= Math.abs(level);
            if (moveTimer2 <= 0) {
                moveTimer2 = 0;
                active = true;
            }
        }
        if (baseY >= frameIndexes.length - 1) {
            int idx = -1;
            switch (stateAlt[deltaY]) {
            default:
                break;

            case 1: // '\001'
                if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0) {
                    GameCanvas.cleanups[idx].spawn(idx, 1, 0, cursorX, cursorY, speed, 5, 0, 0,
                            direction, 1);
                    break;
                }
                break;

            case 0: // '\0'
                if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0) {
                    GameCanvas.cleanups[idx].spawn(idx, 0, 2, cursorX, cursorY, speed, 5, 0, 0,
                            direction, 1);
                    break;
                }
                break;

            case 2: // '\002'
                GameCanvas.cleanups[1].spawn(1, 2, 0, cursorX, cursorY, speed, 13, 0, 0, direction, 1);
                GameCanvas.cleanups[2].spawn(2, 2, 1, cursorX + 40, cursorY, speed, 13, 0, 0, direction,
                        1);
                break;
            }
        }
    }

    /**
     * State 10 flies until moveTimer2 runs out, then frees the actor and picks a random stateLinks
     * action.
     */
    private void updateFlight() {
        moveStep();
        moveTimer2 -= Math.abs(level);
        if (moveTimer2 <= 0) {
            moveTimer2 = 0;
            active = true;
            setAction(stateLinks[deltaY][GraphicsUtil
                    .randomIndex(stateLinks[deltaY].length)]);
        }
    }

    /**
     * State 12 moves, then adds getDelayCount() to velY as gravity; on reaching the ground it
     * clears vertical speed, idles and frees the actor.
     */
    private void updateFall() {
        moveStep();
        setVelocity(level, timer + getDelayCount(), flags);
        if (cursorY >= 0) {
            cursorY = 0;
            timer = 0;
            setAction(0);
            active = true;
        }
    }

    /**
     * State 28: bobDirection flips between 5 and -5 and adjusts velY. At height -60 or above, y is
     * clamped to -60, vertical speed is cleared and the actor is freed; otherwise velY is set to
     * 3. The position itself is not moved here.
     */
    private void updateBob() {
        bobDirection = -bobDirection;
        timer += bobDirection;
        if (cursorY <= -60) {
            cursorY = -60;
            timer = 0;
            active = true;
        } else {
            timer = 3;
        }
    }

    /**
     * State 13. Kind 6 spawns one object 48 pixels ahead at its last frame. Other kinds dash at
     * speed 5 once per call for as many calls as the animation has frames, then rest for one call;
     * kind 8 cuts the dash at 10 by jumping the counter to the end.
     */
    private void updateSwoop() {
        if (deltaY == 6) {
            if (baseY >= frameIndexes.length - 1) {
                int idx = -1;
                if ((idx = GameCanvas.findFreeSlot(GameCanvas.cleanups)) >= 0)
                    if (direction == 0)
                        GameCanvas.cleanups[idx].spawn(idx, 7, 0, cursorX - 48, cursorY, speed + 2, 5, 0, 0, 0, 1);
                    else if (direction == 1)
                        GameCanvas.cleanups[idx].spawn(idx, 7, 0, cursorX + 48, cursorY, speed + 2, 5, 0, 0, 1, 1);
            }
        } else {
            if (deltaY == 8 && frameCounter == 10)
                frameCounter = frameIndexes.length;
            if (frameCounter < frameIndexes.length) {
                setVelocity(5, 0, 0);
                moveStep();
                frameCounter++;
            } else {
                frameCounter = 0;
            }
        }
    }

    /**
     * State 20. Non-9 kinds move by velocity directly, without moveStep's depth check. subState 0
     * rises in depth to 200, subState 2 sets any y greater than -60 to -60, and other values fall
     * with getDelayCount() as gravity. Every branch that frees the actor ends in idle state 0
     * through the final check, replacing the action it set just before.
     */
    private void updateLaunch() {
        if (deltaY != 9) {
            cursorY += timer;
            cursorX += level;
            speed += flags;
        }
        switch (subState) {
        case 0: // '\0'
            if (deltaY != 9) {
                setVelocity(0, 0, 4);
                if (speed >= 200) {
                    speed = 200;
                    flags = 0;
                    setAction(1);
                    active = true;
                }
            }
            break;

        case 2: // '\002'
            if (cursorY > -60) {
                cursorY = -60;
                timer = 0;
                setAction(28);
                active = true;
            }
            break;

        default:
            setVelocity(level, timer + getDelayCount(), flags);
            if (cursorY >= 0) {
                cursorY = 0;
                timer = 0;
                setAction(19);
                active = true;
            }
            break;
        }
        if (active)
            setAction(0);
    }

    /**
     * Kind 6 loops its attack states 6, 8 and 13 by restarting the animation at its last frame,
     * counting loops in comboIndex from 0 to 3.
     */
    private void updateCombo() {
        if (deltaY == 6)
            switch (state) {
            default:
                break;

            case 6: // '\006'
            case 8: // '\b'
            case 13: // '\r'
                if (baseY >= frameIndexes.length - 1) {
                    setAction(state);
                    comboIndex++;
                    if (comboIndex > comboLimits[2])
                        comboIndex = 0;
                }
                break;
            }
    }

    private boolean isAlly() {
        return ally;
    }

    /**
     * Reports readiness. For kinds 3, 7 and 8, a current pattern step other than -1 sets rangeY to
     * 1, which refuses now; updateEffect counts rangeY back to 0. Downed actors and allies in
     * state 9 are also refused.
     */
    public final boolean canAct() {
        if ((deltaY == 3 || deltaY == 7 || deltaY == 8)
                && patternSteps[patternRow[deltaY]][patternIndex] != -1)
            rangeY = 1;
        return rangeY <= 0 && state != 5 && (!ally || state != 9);
    }

    /**
     * Reads the skip index resource: infoCount, then the number of offsets and each offset as an
     * int, and then loads entry i. The resource is looked up by absolute path through the class of
     * the Runtime object.
     */
    public static void loadTables(int i) throws IOException {
        DataInputStream datainputstream;
        infoCount = (datainputstream = new DataInputStream(Runtime.getRuntime().getClass()
                .getResourceAsStream("/res/data/enemyInfoSkip"))).readInt();
        infoOffsets = new int[datainputstream.readInt()];
        for (int j = 0; j < infoOffsets.length; j++)
            infoOffsets[j] = datainputstream.readInt();

        datainputstream.close();
        loadEntries(i);
    }

    /**
     * Seeks to infoOffsets[i] in the data resource and reads an int length followed by that many
     * shorts into infoData; i must be a valid index into infoOffsets. With offsets {0, 22}, entry
     * 1 starts at byte 22.
     */
    private static void loadEntries(int i) throws IOException {
        DataInputStream datainputstream;
        (datainputstream = new DataInputStream(Runtime.getRuntime().getClass()
                .getResourceAsStream("/res/data/enemyInfo")))
                .skip(infoOffsets[i]);
        infoData = new short[datainputstream.readInt()];
        for (int j = 0; j < infoData.length; j++)
            infoData[j] = datainputstream.readShort();

        datainputstream.close();
    }
}
