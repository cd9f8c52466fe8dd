/*
 * Drives one fighter as a state machine layered on Actor. handleInput or handleIdleInput turn
 * GameCanvas key queries into velocities and a new state through setState, which loads that
 * state's animation and runs its entry actions. updateActor runs once per tick. It applies a
 * pending hit taken or a landed hit, counts down the dash, combo, chain and recovery timers, and
 * moves the actor for its current state. drawActor paints the actor and advances its frame. When
 * the animation ends, it switches to the queued power state or back to idle. baseY serves as the
 * frame counter that several states test.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleActor extends Actor {

    /**
     * Ticks left in which a press of the facing direction runs (state 10) instead of walking.
     * handleInput arms it to 5, and updateActor counts it down.
     */
    private int dashTimer;
    /**
     * Increased by GameState.comboStep for each landed hit, and cleared when comboTimer runs out.
     */
    int   comboCount;
    /**
     * A 40-tick window after a landed hit in which the next hit extends comboCount.
     */
    private int comboTimer;
    int   maxCombo;
    int   recoverTimer;
    /**
     * Set in state 6, and needed for states 7 and 8 to move the chain on. It is cleared when the
     * chain window closes or the actor is hurt.
     */
    private boolean comboQueued;
    /**
     * The next step of the attack chain. Stage 0 starts state 6, and stages 1 to 3 lead to states
     * 7, 8 and 9 when attack is pressed while stateTimer runs.
     */
    private int comboStage;
    /**
     * The chain window. States 6, 7 and 8 keep it at 10, and when it reaches 0 the chain resets.
     */
    int   stateTimer;
    boolean hitFlag;
    boolean deadFlag;
    int   idleCounter;
    boolean counterReady;
    int   experience;
    int   maxExperience;
    int   playerLevel;
    int   killCount;
    boolean levelUpPending;
    /**
     * A progress marker inside drawActor, printed with any exception so the log shows where
     * drawing stopped.
     */
    private int  drawStage;

    public BattleActor() {
        counterReady = false;
        drawStage = 0;
    }

    public final void setState(int state) {
        // Restarts the animation at frame 0 and picks the new state's frame set from this actor's
        // data row deltaY. Setting offsetX to 0 also ends any hit-stop.
        baseY = 0;
        this.state = state;
        setFrameSet(actorData[deltaY], extraData[deltaY][this.state]);
        offsetX = 0;
        offsetY = 0;
        switch (this.state) {
            default:
                break;

            // Idle stops the shake and flash and clears the stun counter and velocity. Marking the
            // actor active lets drawActor chain finished animations.
            case 0: // '\0'
                GameCanvas.startShake(0, 0);
                GameCanvas.flashActive = false;
                flip = 0;
                active = true;
                setVelocity(0, 0, 0);
                setDelayCount(0);
                return;

            // The level-up pose shakes the screen and puts the actor on the ground (y 0) at its
            // current x and z.
            case 22: // '\026'
                GameCanvas.startShake(0, 50);
                setLocation(cursorX, 0, speed);
                return;

            case 20: // '\024'
                System.out.println("be born actor!!!!");
                return;

            case 19: // '\023'
                comboStage = 0;
                setPower(0);
                return;

            // A launch is airborne and inactive, with a start lift from computeSlide(4, 60).
            // updateActor case 9 applies gravity and lands it in state 19.
            case 9: // '\t'
                active = false;
                setDelayCount(4);
                setVelocity(0, computeSlide(getDelayCount(), 60), 0);
                break;

            // Both skill states charge 200 energy on entry. The input handlers only enter them
            // when at least 200 is available.
            case 15: // '\017'
                spendAnger();
                return;

            // Death hides the actor, because drawActor paints only while blocked is set, and takes
            // a life.
            case 2: // '\002'
                setBlocked(false);
                GameCanvas.loseLife();
                return;

            // Being hurt or knocked down cancels the dash window, the flash, the attack chain and
            // any queued state.
            case 3: // '\003'
            case 4: // '\004'
                dashTimer = 0;
                GameCanvas.flashActive = false;
                comboStage = 0;
                stateTimer = 0;
                comboQueued = false;
                setPower(0);
                return;

            case 21: // '\025'
                return;

            case 14: // '\016'
                spendAnger();
                return;
        }
    }

    /**
     * Resets the actor at (x, y, z) facing right (direction 1). deltaY is zeroed first, so lives
     * and score come from sizeTable entries 0 and 1. The stat setters are re-run with the current
     * values.
     */
    public final void spawn(int actorId, int actorType, int spawnState, int x, int y, int z, int flags) {
        baseX = 0;
        deltaY = 0;
        baseY = 0;
        setDirection(1, true);
        cursorX = x;
        cursorY = y;
        speed = z;
        lives = sizeTable[deltaY << 1];
        score = sizeTable[(deltaY << 1) + 1];
        setMaxHp(getMaxHp());
        setHp(getHp());
        setEnergy(getEnergy());
        setAttack(getAttack());
        setDefense(getDefense());
        setSkillRate(getSkillRate());
        setScore(getScore());
        experience = experience;
        maxExperience = 200;
        setMaxAttack(50);
        setMaxDefense(15);
        // blocked makes the actor visible. burst is the death-blink countdown of state 5, and
        // rangeX is the recovery time that landing copies into rangeY.
        setBlocked(true);
        burst = 20;
        rangeX = 5;
        flip = 0;
        active = true;
        hitFlag = false;
        deadFlag = false;
        idleCounter = 0;
        setPower(0);
        // setState runs last, so the chosen state's entry actions see the fully reset fields.
        setState(spawnState);
    }

    /**
     * cursorY moves freely, while x and z only move when the canvas accepts the new position.
     */
    private void applyMovement() {
        cursorY += timer;
        if (GameCanvas.canScroll(cursorX, level))
            cursorX += level;
        if (GameCanvas.isOnFloor(speed + flags))
            speed += flags;
    }

    /**
     * Input while walking or fighting. Keys 1 and 2 move in depth at 5, and 4 and 8 move sideways
     * at 6, or run at 10 while dashTimer is open. Holding 16 advances the chain and ends the call.
     * Holding 256 or 512 starts skill 15 or 14. While 32 is not held, 64 and 128 dodge and holding
     * 4 or 8 arms dashTimer.
     */
    void handleInput() {
        if (GameCanvas.isKeyPressed(1)) {
            setVelocity(0, 0, -5);
            setState(1);
        } else
        if (GameCanvas.isKeyPressed(2)) {
            setVelocity(0, 0, 5);
            setState(1);
        } else
        if (GameCanvas.isKeyPressed(4)) {
            if (dashTimer > 0) {
                setVelocity(-10, 0, 0);
                setState(10);
            } else {
                setVelocity(-6, 0, 0);
                setState(1);
            }
            setDirection(0, true);
        } else
        if (GameCanvas.isKeyPressed(8)) {
            if (dashTimer > 0) {
                setVelocity(10, 0, 0);
                setState(10);
            } else {
                setVelocity(6, 0, 0);
                setState(1);
            }
            setDirection(1, true);
        }
        // Chain example: state 6 keeps stateTimer at 10 and sets comboStage 1. After its animation
        // ends, pressing 16 within 10 ticks enters state 7. Otherwise updateActor resets
        // comboStage to 0, and the next press starts at state 6 again.
        if (GameCanvas.isKeyHeld(16)) {
            switch (comboStage) {
                case 0: // '\0'
                    setState(6);
                    break;

                case 1: // '\001'
                    if (stateTimer > 0) {
                        stateTimer = 0;
                        setState(7);
                        return;
                    }
                    break;

                case 2: // '\002'
                    if (stateTimer > 0) {
                        stateTimer = 0;
                        setState(8);
                        return;
                    }
                    break;

                case 3: // '\003'
                    if (stateTimer > 0) {
                        stateTimer = 0;
                        setState(9);
                        return;
                    }
                    break;
            }
            return;
        }
        // Skills clear the chain and the queued state before entering. The 200 energy is charged
        // by setState.
        if (GameCanvas.isKeyHeld(256)) {
            if (getEnergy() - 200 >= 0) {
                comboStage = 0;
                stateTimer = 0;
                comboQueued = false;
                setPower(0);
                setState(15);
                active = true;
                return;
            }
        } else
        if (GameCanvas.isKeyHeld(512)) {
            if (getEnergy() - 200 >= 0) {
                comboStage = 0;
                stateTimer = 0;
                comboQueued = false;
                setPower(0);
                setState(14);
                return;
            }
        } else
        if (!GameCanvas.isKeyHeld(32))
            if (GameCanvas.isKeyHeld(64)) {
                setState(12);
                setDirection(0, true);
                active = false;
                setDelayCount(3);
                setVelocity(-5, computeSlide(getDelayCount(), 50), 0);
                return;
            } else
            if (GameCanvas.isKeyHeld(128)) {
                setState(12);
                setDirection(1, true);
                active = false;
                setDelayCount(3);
                setVelocity(5, computeSlide(getDelayCount(), 50), 0);
                return;
            } else
            if (GameCanvas.isKeyHeld(4)) {
                if (direction == 1)
                    dashTimer = 0;
                else
                    dashTimer = 5;
            } else
            if (GameCanvas.isKeyHeld(8)) {
                if (direction == 0)
                    dashTimer = 0;
                else
                    dashTimer = 5;
            } else
            if (!GameCanvas.isKeyHeld(1024))
                GameCanvas.isKeyHeld(32);
    }

    /**
     * Input that also settles the idle or walk state. Attack 16 lunges into state 11 at x speed 8,
     * and dodges use delay 4 and speed 10. Each branch sets or clears the power state that
     * drawActor applies when the animation ends.
     */
    void handleIdleInput() {
        if (GameCanvas.isKeyPressed(1)) {
            setVelocity(0, 0, -5);
            setState(1);
            setPower(0);
            return;
        }
        if (GameCanvas.isKeyPressed(2)) {
            setVelocity(0, 0, 5);
            setState(1);
            setPower(0);
            return;
        }
        if (GameCanvas.isKeyHeld(16)) {
            setVelocity(8, 0, 0);
            setState(11);
            setPower(0);
            return;
        }
        if (GameCanvas.isKeyHeld(64)) {
            setState(12);
            setPower(0);
            setDirection(0, true);
            active = false;
            setDelayCount(4);
            setVelocity(-10, computeSlide(getDelayCount(), 60), 0);
            return;
        }
        if (GameCanvas.isKeyHeld(128)) {
            setState(12);
            setPower(0);
            setDirection(1, true);
            active = false;
            setDelayCount(4);
            setVelocity(10, computeSlide(getDelayCount(), 60), 0);
            return;
        }
        // State 14 is entered only when GameCanvas.skillMode is 0, so the energy is charged only
        // then. Power 19 sends the actor to state 19 when that animation ends.
        if (GameCanvas.isKeyHeld(512)) {
            if (getEnergy() - 200 >= 0) {
                comboStage = 0;
                stateTimer = 0;
                comboQueued = false;
                setPower(19);
                if (GameCanvas.skillMode == 0)
                    setState(14);
                active = true;
                return;
            }
        } else
        if (GameCanvas.isKeyHeld(256)) {
            if (getEnergy() - 200 >= 0) {
                comboStage = 0;
                stateTimer = 0;
                comboQueued = false;
                setPower(0);
                setState(15);
                active = true;
                return;
            }
        } else
        if (!GameCanvas.isKeyHeld(32))
            if (!GameCanvas.isKeyHeld(15)) {
                setPower(0);
                setState(0);
                return;
            } else {
                setVelocity(level, 0, 0);
                setPower(10);
                return;
            }
    }

    /**
     * Per-tick update. When hit-stop is active, it decrements offsetX and steps frame back by
     * one to cancel the frame advance done in drawActor. All timers and state logic are skipped
     * for that tick.
     */
    public final void updateActor() {
        // hit-stop: while the pause timer runs, the actor is held on its frame
        boolean paused;
        if (offsetX <= 0) {
            offsetX = 0;
            paused = false;
        } else {
            offsetX--;
            baseY--;
            paused = true;
        }

        if (!paused) {
            // A pending hit reads hitBoxes: attacker x in slot 0, damage in 4, hit type in 5 and
            // effect id in 6. The actor takes direction 0 when the attacker is to its right and 1
            // when to its left. It starts the hit effect, takes damage minus defense and gains 5
            // energy.
            if (isFrozen()) {
                setBlocked(true);
                int attackerX = hitBoxes[0];
                int damage = hitBoxes[4];
                int hitType = hitBoxes[5];
                int effectId = hitBoxes[6];
                if (cursorX < attackerX)
                    setDirection(0, false);
                else
                if (cursorX > attackerX)
                    setDirection(1, false);
                moveTimer.start(effectId, cursorX, cursorY, speed, direction, 0);
                offsetY = 2;
                GameCanvas.startShake(0, 0);
                takeDamage(damage - getDefense());
                setEnergy(energy + 5);
                // Type 0 stuns for 5 ticks (state 3) while hp remains, otherwise it knocks down.
                // An airborne actor (cursorY < 0) is knocked down either way. Type 1 always
                // launches with delay 6. Other types only deal the damage.
                switch (hitType) {
                    default:
                        break;

                    case 0: // '\0'
                        if (hp <= 0) {
                            setState(4);
                            setDelayCount(1);
                            setVelocity(2, computeSlide(getDelayCount(), 5), 0);
                            active = false;
                        } else {
                            setState(3);
                            flip = 5;
                            active = false;
                        }
                        if (cursorY < 0) {
                            setState(4);
                            setDelayCount(2);
                            setVelocity(10, computeSlide(getDelayCount(), 5), 0);
                            active = false;
                        }
                        GameCanvas.edgeGlowActive = true;
                        break;

                    case 1: // '\001'
                        setState(4);
                        setDelayCount(6);
                        setVelocity(6, computeSlide(getDelayCount(), 60), 0);
                        active = false;
                        GameCanvas.edgeGlowActive = true;
                        break;
                }
                // Clearing the flag consumes the hit, so each hit is applied once.
                setFrozen(false);
            }
            // A landed hit. Example with comboStep 1: hits 20 ticks apart give counts 1, 2, 3. A
            // gap of 40 ticks lets comboTimer clear comboCount, so the next hit counts 1 again.
            // Energy rises by 5, capped at getMaxEnergy(), and offsetX = 2 makes the next two
            // ticks hit-stop.
            if (isInvincible()) {
                if (state == 14)
                    GameCanvas.startFlash(1);
                if (comboCount == 0) {
                    comboCount += GameState.comboStep;
                    comboTimer = 40;
                    GameCanvas.resetCombo();
                } else
                if (comboTimer > 0) {
                    comboCount += GameState.comboStep;
                    comboTimer = 40;
                    GameCanvas.resetCombo();
                }
                if (comboCount > maxCombo)
                    maxCombo = comboCount;
                energy += 5;
                if (energy >= getMaxEnergy())
                    energy = getMaxEnergy();
                setInvincible(false);
                offsetX = 2;
            }
            if (stateTimer > 0) {
                stateTimer--;
                if (stateTimer <= 0) {
                    stateTimer = 0;
                    comboStage = 0;
                    comboQueued = false;
                }
            }
            if (dashTimer > 0) {
                dashTimer--;
                if (dashTimer <= 0)
                    dashTimer = 0;
            }
            if (comboTimer > 0) {
                comboTimer--;
                if (comboTimer <= 0) {
                    comboCount = 0;
                    comboTimer = 0;
                }
            }
            // rangeY is the recovery after landing. canAct stays false until it reaches 0.
            if (rangeY > 0) {
                rangeY--;
                if (rangeY <= 0)
                    rangeY = 0;
            }
            // When recovery ends, a 10-tick chain window opens with whatever comboStage is set.
            if (recoverTimer > 0) {
                recoverTimer--;
                if (recoverTimer <= 0) {
                    recoverTimer = 0;
                    stateTimer = 10;
                }
            }
            switch (state) {
                case 0: // '\0'
                    // Level-up is applied only from idle. setMaxAttack is fed from attack + 5, not
                    // from the previous max attack.
                    if (levelUpPending) {
                        // killCount rises once for each level-up that is applied.
                        levelUpPending = false;
                        killCount++;
                        active = true;
                        setState(22);
                        setAttack(getAttack() + 2);
                        setMaxHp(getMaxHp() + 10);
                        setEnergy(getEnergy() + 10);
                        setMaxEnergy(getMaxEnergy() + 20);
                        setSkillRate(getSkillRate() + 1);
                        setMaxAttack(getAttack() + 5);
                        setMaxDefense(getMaxDefense() + 1);
                        System.out.println((new StringBuffer("T\u1EA5n c\u00F4ng =  ")).append(getAttack()).append("M\u1EA1ng = ").append(getMaxHp()).append("Crit = ").append(getSkillRate()).append("Ph\u00F2ng th\u1EE7 = ").append(getDefense()).append("Anger = ").append(getEnergy()).toString());
                    }
                    break;

                // Launch motion starts at frame 2 and changes only the vertical position. Negative
                // y is airborne, so reaching y >= 0 lands the actor in state 19.
                case 9: // '\t'
                    if (baseY >= 2) {
                        cursorY += timer;
                        setVelocity(level, timer + getDelayCount(), flags);
                        if (cursorY >= 0) {
                            cursorY = 0;
                            timer = 0;
                            setState(19);
                            active = true;
                        }
                    }
                    break;

                case 14: // '\016'
                case 21: // '\025'
                    applyMovement();
                    break;

                case 10: // '\n'
                    applyMovement();
                    break;

                case 11: // '\013'
                    applyMovement();
                    break;

                case 1: // '\001'
                    applyMovement();
                    break;

                // Knockdown arc. Gravity is applied while above ground. Most hit types clamp to
                // viewLeft..viewRight; type 4 bounces off the edge, reversing facing with speed 6.
                // Landing enters state 5.
                case 4: // '\004'
                    applyMovement();
                    if (cursorY < 0)
                        timer += getDelayCount();
                    setVelocity(level, timer, flags);
                    switch (hitBoxes[5]) {
                        default:
                            break;

                        case 0: // '\0'
                            if (cursorX > viewRight)
                                cursorX = viewRight;
                            else
                            if (cursorX < viewLeft)
                                cursorX = viewLeft;
                            if (cursorY >= 0) {
                                cursorY = 0;
                                setState(5);
                            }
                            break;

                        case 4: // '\004'
                            if (cursorX > viewRight) {
                                setDelayCount(1);
                                setDirection(0, false);
                                setVelocity(-6, computeSlide(getDelayCount(), 5), flags);
                                cursorX = viewRight;
                            } else
                            if (cursorX < viewLeft) {
                                setDelayCount(1);
                                setDirection(1, false);
                                setVelocity(6, computeSlide(getDelayCount(), 5), flags);
                                cursorX = viewLeft;
                            }
                            if (cursorY >= 0) {
                                cursorY = 0;
                                setState(5);
                            }
                            break;

                        case 3: // '\003'
                            if (cursorX > viewRight)
                                cursorX = viewRight;
                            else
                            if (cursorX < viewLeft)
                                cursorX = viewLeft;
                            if (cursorY >= 0) {
                                cursorY = 0;
                                setState(5);
                            }
                            break;

                        case 1: // '\001'
                            if (cursorX > viewRight)
                                cursorX = viewRight;
                            else
                            if (cursorX < viewLeft)
                                cursorX = viewLeft;
                            if (cursorY >= 0) {
                                cursorY = 0;
                                setState(5);
                            }
                            break;

                        case 2: // '\002'
                            if (cursorX > viewRight)
                                cursorX = viewRight;
                            else
                            if (cursorX < viewLeft)
                                cursorX = viewLeft;
                            if (cursorY >= 0) {
                                cursorY = 0;
                                setState(5);
                            }
                            break;
                    }
                    break;

                case 12: // '\f'
                    updateDash();
                    break;

                case 13: // '\r'
                    updateJump();
                    break;

                case 6: // '\006'
                    comboQueued = true;
                    comboStage = 1;
                    stateTimer = 10;
                    break;

                case 7: // '\007'
                    if (comboQueued) {
                        comboStage = 2;
                        stateTimer = 10;
                    }
                    break;

                case 8: // '\b'
                    moveForward();
                    break;

                case 15: // '\017'
                    spawnEffect();
                    break;

                case 23: // '\027'
                    updateCounterWindow();
                    break;

                case 19: // '\023'
                    updateKnockback();
                    break;

                // Stun counts down and, until it ends, shakes the actor ±1 px each tick. The two
                // facings start on opposite phases of offsetY.
                case 3: // '\003'
                    flip--;
                    if (flip <= 0) {
                        flip = 0;
                        active = true;
                    }
                    // shake sideways while stunned
                    int shakeOffset = 0;
                    switch (direction) {
                        default:
                            break;

                        case 0: // '\0'
                            if (offsetY % 2 != 0)
                                shakeOffset = -1;
                            else
                                shakeOffset = 1;
                            break;

                        case 1: // '\001'
                            if (offsetY % 2 == 0)
                                shakeOffset = -1;
                            else
                                shakeOffset = 1;
                            break;
                    }
                    // Example facing 0 with offsetY 2: the steps are +1, then -1, then +1, so x
                    // alternates around its start.
                    cursorX += shakeOffset;
                    offsetY--;
                    break;

                // The death state waits past frame 10 before reviving the player at this x and z.
                case 2: // '\002'
                    if (baseY > 10)
                        collideWithStage();
                    break;

                // Landing after knockdown. With hp left, rangeY takes rangeX (5 from spawn)
                // recovery ticks. With none, burst counts down from 20, drawn on odd values and
                // hidden on even ones, so state 2 follows after 20 ticks. The player is also
                // marked dead once the animation reaches its last frame.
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
                                setState(2);
                            }
                        } else {
                            rangeY = rangeX;
                            active = true;
                        }
                        cursorY = 0;
                    }
                    if (baseY >= frameIndexes.length - 1)
                        GameCanvas.player.markDead();
                    break;
            }
            // Sets the frame delay: 30 for the lunge, skill 14 and launch states, 100 for
            // skill 15, and 10 otherwise.
            if (state != 11 && state != 14 && state != 9)
                if (state == 15)
                    GameCanvas.frameDelay = 100;
                else
                    GameCanvas.frameDelay = 10;
            else
                GameCanvas.frameDelay = 30;
        }
        // This runs even during hit-stop, so the hit effect stays with the actor.
        moveTimer.setPosition(cursorX, cursorY, speed);
        effectPlayer.update();
    }

    /**
     * Draws the actor, advances its frame and, when the animation ends with active set,
     * switches to the queued power state or else to idle. drawStage records progress so that the
     * exception log shows where drawing failed.
     */
    public final void drawActor(Graphics g) {
        try {
            // Clips to the full 240 x 320 screen before painting.
            g.setClip(0, 0, 240, 320);
            initViewport();
            drawStage = 1;
            // blocked is also the visibility flag that the death blink toggles.
            if (isBlocked()) {
                paintGauge(g, 30);
                paintActor(g);
            }
            drawStage = 2;
            moveTimer.paint(g);
            effectPlayer.paint(g);
            advanceFrame();
            drawStage = 3;
            if (isAnimationEnd()) {
                drawStage = 5;
                // Inactive states such as stun, knockdown and launch do not chain here. They stay
                // until updateActor changes their state.
                if (active) {
                    drawStage = 6;
                    if (power != 0) {
                        drawStage = 7;
                        setState(power);
                        setPower(0);
                    } else {
                        drawStage = 8;
                        setState(0);
                    }
                }
                drawStage = 4;
            }
            return;
        }
        catch (Exception exception) {
            System.out.println((new StringBuffer("draw actor ex = ")).append(exception).append(", a = ").append(drawStage).toString());
        }
    }

    /**
     * Revives the player on the ground (y 0) at this actor's x and z. Any exception is printed and
     * swallowed.
     */
    public final void collideWithStage() {
        try {
            GameCanvas.revivePlayer(cursorX, 0, speed);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Moves by the size of level in the facing direction. Facing 0 with level 4 or -4 subtracts 4,
     * and facing 1 adds 4. The move is skipped when canScroll refuses it. With the chain queued,
     * comboStage 3 lets attack 16 lead to state 9.
     */
    private void moveForward() {
        if (GameCanvas.canScroll(cursorX, level))
            switch (direction) {
                case 0: // '\0'
                    if (level <= 0)
                        cursorX += level;
                    else
                        cursorX -= level;
                    break;

                case 1: // '\001'
                    if (level > 0)
                        cursorX += level;
                    else
                        cursorX -= level;
                    break;
            }
        if (comboQueued) {
            comboStage = 3;
            stateTimer = 10;
        }
    }

    /**
     * The dodge arc moves the actor and passes level and flags back unchanged, with timer +
     * getDelayCount() as the vertical speed, so gravity builds each tick. On reaching ground it
     * zeroes vertical motion and enters state 19.
     */
    private void updateDash() {
        applyMovement();
        setVelocity(level, timer + getDelayCount(), flags);
        if (cursorY >= 0) {
            cursorY = 0;
            timer = 0;
            setState(19);
            active = true;
        }
    }

    /**
     * Same arc and landing as updateDash, used for state 13.
     */
    private void updateJump() {
        applyMovement();
        setVelocity(level, timer + getDelayCount(), flags);
        if (cursorY >= 0) {
            cursorY = 0;
            timer = 0;
            setState(19);
            active = true;
        }
    }

    /**
     * For skill 15 on frames 4 to 14, starts one effect per tick in the first free slot of
     * GameCanvas.effects. The label runs 0 to 10 from the frame, and the spot is random and offset
     * from the camera. Nothing starts when findFreeSlot returns -1.
     */
    private void spawnEffect() {
        if (baseY >= 4 && baseY <= 14) {
            for (int j = 0; j <= 0; j++) {
                int i = GameCanvas.findFreeSlot(GameCanvas.effects);
                if (i != -1)
                    GameCanvas.effects[i].startLabeled(0 + (baseY - 4), 1, GameCanvas.cameraX + 20 + GraphicsUtil.randomIndex(200), cursorY, GameCanvas.cameraY + 70 + GraphicsUtil.randomIndex(170), 1, "", 0);
            }

        }
    }

    /**
     * Motion for state 19 with no landing check. The state ends when its animation ends.
     */
    private void updateKnockback() {
        applyMovement();
        setVelocity(level, timer + getDelayCount(), flags);
    }

    /**
     * counterReady is true only from frame 8 of state 23 on.
     */
    private void updateCounterWindow() {
        if (baseY > 7)
            counterReady = true;
        else
            counterReady = false;
    }

    private void spendAnger() {
        setEnergy(getEnergy() - 200);
    }

    public final int getPlayerLevel() {
        return playerLevel;
    }

    public final int getExperience() {
        return experience;
    }

    public final int getMaxExperience() {
        return maxExperience;
    }

    /**
     * Adds amount to hp (0), energy (1), attack (2) or defense (3) through the setters. Any other
     * type changes nothing but still logs.
     */
    public final void addStat(int statType, int amount) {
        switch (statType) {
            default:
                break;

            case 0: // '\0'
                setHp(getHp() + amount);
                break;

            case 1: // '\001'
                setEnergy(getEnergy() + amount);
                break;

            case 2: // '\002'
                setAttack(getAttack() + amount);
                break;

            case 3: // '\003'
                setDefense(getDefense() + amount);
                break;
        }
        System.out.println((new StringBuffer("blood  = ")).append(getHp()).toString());
        System.out.println((new StringBuffer("dander = ")).append(getEnergy()).toString());
        System.out.println((new StringBuffer("experience = ")).append(experience).toString());
    }

    /**
     * True only when rangeY has reached 0 and the state is none of 20, 2, 4, 5, 15, 14, 21 or 22.
     */
    public final boolean canAct() {
        return rangeY == 0 && state != 20 && state != 2 && state != 4 && state != 5 && state != 15 && state != 14 && state != 21 && state != 22;
    }
}
