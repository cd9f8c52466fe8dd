/*
 * Holds one actor's stats, position, animation cursor and hit boxes, and draws it from sprite
 * tables that all instances share. loadData must run before any frame lookup, and loadImages fills
 * the image slots that those frames name. Each step, advanceFrame moves baseY through
 * frameIndexes, and paintActor, getAttackBox and getDrawParams find the current frame through
 * deltaY, state and baseY. Positions are in world coordinates: cursorX is horizontal, speed is the
 * base line and cursorY is a vertical offset from it. Drawing subtracts the camera, and
 * initViewport copies a 240 by 320 window that isInView tests against.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends GameState {

	/**
	 * Starts with score2 at 5000 and skillRate at 20, the threshold getDrawParams rolls against.
	 * lastFrame -1 and needsReset true match the values resetState restores.
	 */
	public Actor() {
		new EffectPlayer();

		score2 = 5000;
		skillRate = 20;
		active = true;

		lastFrame = -1;
		needsReset = true;
		lastCursorY = 0;
	}

	/**
	 * isInView reads only these shared statics, so call this after the camera moves and before
	 * testing visibility.
	 */
	public static void initViewport() {
		viewLeft = GameCanvas.cameraX;
		viewRight = (GameCanvas.cameraX + 240);
		viewTop = GameCanvas.cameraY;
		viewBottom = (GameCanvas.cameraY + 320);
	}

	/**
	 * A negative index keeps the current list. baseY is left as it is, so it indexes the new list
	 * unchanged.
	 */
	public final void setFrameSet(short[][] frames, int index) {
		if (index >= 0) {
			frameIndexes = frames[index];
		}
	}

	/**
	 * facing keeps the given value. direction, which picks the mirroring for drawing and boxes,
	 * equals facing when flip is true and is inverted otherwise: direction 1 with flip false gives
	 * 0, and any other value gives 1.
	 */
	public final void setDirection(int direction, boolean flip) {
		facing = direction;
		this.direction = facing;

		if (!flip) {
			if (this.direction == 1) {
				this.direction = 0;
			} else {
				this.direction = 1;
			}
		}
	}

	/**
	 * The sign of level comes from facing alone. setVelocity(-3, ...) stores 3 while facing 1 and
	 * -3 while facing 0, and isStill treats a level of 0 as not moving.
	 */
	public final void setVelocity(int velocity, int duration, int force) {
		if (facing == 1) {
			level = Math.abs(velocity);
		} else {
			level = -Math.abs(velocity);
		}

		timer = duration;
		this.flags = force;
	}

	/**
	 * Only x and z are stored. cursorY returns to 0, and z becomes speed, the base line that
	 * drawing, boxes and the gauge measure vertical positions from, so the y argument has no
	 * effect.
	 */
	public final void setLocation(int x, int y, int z) {
		cursorX = x;
		cursorY = 0;
		speed = z;
	}

	public final void setPower(int power) {
		this.power = power;
	}

	public final void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * Caps at 99999, so 120000 becomes 99999; there is no lower bound.
	 */
	public final void setScore(int score) {
		this.score2 = score;
		if (this.score2 > 99999) {
			this.score2 = 99999;
		}
	}

	public final int getScore() {
		return score2;
	}

	public final void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public final int getMaxHp() {
		return maxHp;
	}

	/**
	 * Clamps only from above, so maxHp should be set first. Negative values are kept, and
	 * takeDamage adds the floor at 0.
	 */
	public final void setHp(int hp) {
		this.hp = hp;
		if (this.hp >= maxHp) {
			this.hp = maxHp;
		}
	}

	public final int getHp() {
		return hp;
	}

	public final void setMaxEnergy(int maxEnergy) {
		this.maxEnergy = maxEnergy;
	}

	public final int getMaxEnergy() {
		return maxEnergy;
	}

	/**
	 * Caps at maxEnergy, which should already be set; values below zero pass through.
	 */
	public final void setEnergy(int energy) {
		this.energy = energy;
		if (this.energy >= maxEnergy) {
			this.energy = maxEnergy;
		}
	}

	/**
	 * Reading has a side effect: in stage 4, sub-stage 0, each call refills energy to maxEnergy,
	 * so energy spent there is restored on the next read.
	 */
	public final int getEnergy() {
		if (GameCanvas.stage == 4 && GameCanvas.subStage == 0) {
			this.energy = maxEnergy;
		}
		return energy;
	}

	public final void setMaxAttack(int maxAttack) {
		this.maxAttack = maxAttack;
	}

	public final int getMaxAttack() {
		return maxAttack;
	}

	public final int getAttack() {
		return attack;
	}

	/**
	 * Caps at maxAttack. attack is the base added to every hit's damage in getDrawParams.
	 */
	public final void setAttack(int attack) {
		this.attack = attack;
		if (this.attack >= maxAttack) {
			this.attack = maxAttack;
		}
	}

	public final int getSkillRate() {
		return skillRate;
	}

	/**
	 * Rate plus ten per point of the stageFlags product above one, capped at 80; rate 20 with a
	 * product of 3 gives 40.
	 */
	public final void setSkillRate(int rate) {
		// There is no lower bound: a product of 0 gives the rate minus 10, so 20 becomes 10.
		skillRate = rate + 10 * (GameCanvas.stageFlags[4] * GameCanvas.stageFlags[5] - 1);
		if (skillRate > 80) {
			skillRate = 80;
		}
	}

	public final int getDefense() {
		return defense;
	}

	/**
	 * Caps at maxDefense, like the other stat setters.
	 */
	public final void setDefense(int value) {
		defense = value;
		if (defense >= maxDefense) {
			defense = maxDefense;
		}
	}

	public final int getMaxDefense() {
		return maxDefense;
	}

	public final void setMaxDefense(int value) {
		maxDefense = value;
	}

	public final void markDead() {
		dead = true;
	}

	public final void setInvincible(boolean invincible) {
		this.invincible = invincible;
	}

	public final void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public final void setDelayCount(int delay) {
		delayCount = delay;
	}

	public final int getDelayCount() {
		return delayCount;
	}

	public static int defaultValue() {
		return 0;
	}

	/**
	 * Negative damage heals, still capped at maxHp by setHp. The result is then floored at 0, so
	 * 30 damage on 20 hp leaves 0.
	 */
	public final void takeDamage(int damage) {
		setHp(hp - damage);
		if (hp >= maxHp) {
			setHp(maxHp);
		} else if (hp <= 0) {
			setHp(0);
		}
	}

	/**
	 * For deltaY 3 in states 20 and 0, baseY wraps: with 4 frames, 3 becomes 4 and is reset to 0.
	 * In every other case it is only clamped once it passes the length. With 4 frames it goes 3,
	 * then 4, and on the next call 5 is pulled back to 3; the value equal to the length is what
	 * isAnimationEnd detects.
	 */
	public void advanceFrame() {
		baseY++;
		if (deltaY == 3) {
			// states 20 and 0 loop their animation, the others stop on the last frame
			if (state != 20 && state != 0) {
				if (baseY > frameIndexes.length) {
					baseY = frameIndexes.length - 1;
				}
			} else if (baseY >= frameIndexes.length) {
				baseY = 0;
			}
		}
		else if (baseY > frameIndexes.length) {
			baseY = frameIndexes.length - 1;
		}
	}

	protected final void paintActor(Graphics g) {
		// debug records the last step reached before a throw, and the catch block prints it with
		// the exception: a failure in getFrameIndex shows 6 and one in getFrameData shows 1.
		int debug = 0;
		try {
			if (baseY >= 0) {
				debug = 6;
				int frameIndex = getFrameIndex();
				debug = 1;
				short[] frameData = getFrameData(frameIndex);
				debug = 2;
				// This local frameData, not the static rectangle table of the same name, lists
				// four shorts per part: image id, signed part id, x offset and y offset. A
				// 12-entry list therefore draws 3 parts.
				for (int i = 0; i < frameData.length >> 2; i++) {
					// getFrameBox turns the part id into its source rectangle through abs(id) - 1,
					// so ids 3 and -3 share a rectangle.
					short[] srcRect = getFrameBox(frameData[(i << 2) + 1]);

					debug = 3;
					// the sign of the part id selects the mirroring
					int horizontal = frameData[(i << 2) + 1] > 0 ? 0
							: frameData[(i << 2) + 1] < 0 ? 1 : -1;

					debug = 4;
					// The image id indexes actorImages, which loadImages fills. An empty slot
					// prints a message and skips that part.
					Image partImage = getImage(frameData[i << 2]);
					debug = 5;

					if (partImage != null) {
						// Direction 0 mirrors the figure about cursorX: the part's right edge
						// lands x-offset pixels left of it, hence subtracting both the offset and
						// the width srcRect[2]. Direction 1 draws at cursorX plus the offset, and
						// any other direction draws nothing. Vertically, both add speed, cursorY
						// and the y offset, minus the camera.
						switch (direction) {
							case 0:
								GraphicsUtil.drawSpriteRectFlipped(g, srcRect,
										cursorX - GameCanvas.cameraX - frameData[(i << 2) + 2] - srcRect[2],
										speed + cursorY - GameCanvas.cameraY + frameData[(i << 2) + 3],
										horizontal, partImage);
								break;
							case 1:
								GraphicsUtil.drawSpriteRect(g, srcRect,
										cursorX - GameCanvas.cameraX + frameData[(i << 2) + 2],
										speed + cursorY - GameCanvas.cameraY + frameData[(i << 2) + 3],
										horizontal, partImage);
								break;
						}
					} else {
						System.out.println("1PIC NOT EXIST ERROR = " + frameData[i << 2]);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including an index past the end of a list, is caught and printed
			// here. A bad frame therefore ends this actor's paint without reaching the caller.
			System.out.println("actor  error = " + e + ",debug = " + debug);
		}
	}

	/**
	 * Draws a black filled ellipse whose top is 3 pixels above the base line speed. On the ground
	 * (cursorY not negative) it is width wide and 6 high, and barWidth is reset to width. While
	 * cursorY is negative, barWidth grows by 2 per call while timer is positive and the height is
	 * not rising past the last one recorded. It shrinks by 2 once timer runs out and stays between
	 * 10 and width. The ellipse is then 2 * barWidth wide and 5 high, centred on cursorX.
	 */
	protected final void paintGauge(Graphics g, int width) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x00000000);
		if (cursorY < 0) {
			if (timer > 0) {
				if (Math.abs(cursorY) <= Math.abs(lastCursorY)) {
					barWidth += 2;
				}
			} else {
				barWidth -= 2;
			}
			// When the width hits the lower clamp, lastCursorY is not updated, so the next
			// comparison uses the older height.
			if (barWidth < 10) {
				barWidth = 10;
			} else {
				lastCursorY = cursorY;
			}
			if (barWidth > width) {
				barWidth = width;
			}
			g.fillArc(cursorX - GameCanvas.cameraX - barWidth,
					speed - 3 - GameCanvas.cameraY, barWidth << 1, 5, 0, 360);
		} else {
			barWidth = width;
			g.fillArc(cursorX - width / 2 - GameCanvas.cameraX,
					speed - 3 - GameCanvas.cameraY, width, 6, 0, 360);
		}
	}

	/**
	 * Once baseY has reached the list length, this pulls it back onto the last frame and returns
	 * true. Because it changes baseY, calling it is part of stepping the animation.
	 */
	public final boolean isAnimationEnd() {
		if (baseY >= frameIndexes.length) {
			baseY = frameIndexes.length - 1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * keyframeInfo rows are per actor type (deltaY) and per animation, with one entry per frame,
	 * so baseY must be a valid frame position.
	 */
	private int getKeyframe(int index) {
		return keyframeInfo[deltaY][index][baseY];
	}

	public final boolean isStill() {
		if (level == 0) {
			return true;
		}
		return false;
	}

	public final boolean isBlocked() {
		return blocked;
	}

	public final boolean isDead() {
		return dead;
	}

	public final boolean isInvincible() {
		return invincible;
	}

	public final boolean isFrozen() {
		return frozen;
	}

	/**
	 * Tests the body box from getBodyBox against the shared view bounds. The width lives is
	 * checked half on each side of cursorX, while the height score is allowed on both sides of
	 * speed plus cursorY, a looser vertical test than the box itself.
	 */
	public final boolean isInView() {
		if (cursorX + (lives >> 1) >= viewLeft && cursorX - (lives >> 1) <= viewRight) {
			if (cursorY + speed + score >= viewTop && cursorY + speed - score <= viewBottom) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Only state 2 counts as not alive; the dead flag from markDead is separate.
	 */
	public boolean isAlive() {
		if (state != 2) {
			return true;
		}
		return false;
	}

	public final void setHitBoxes(int[] boxes) {
		hitBoxes = boxes;
	}

	/**
	 * animIndex maps the type and state to an animation, and keyframeInfo maps the current frame
	 * to a box row; a negative value from either means no attack box. boxData rows hold x offset,
	 * y offset, width and height. Facing 1 adds the offset to cursorX; otherwise the box is
	 * mirrored. For x 10 and width 20 at cursorX 100, the box spans 110 to 130 or 70 to 90. The
	 * fifth entry is speed, as in getBodyBox.
	 */
	public final int[] getAttackBox() {
		int animId;
		if ((animId = animIndex[deltaY][state]) < 0) {
			return null;
		}
		if (getKeyframe(animId) < 0) {
			return null;
		}
		int[] box = boxData[deltaY][getKeyframe(animId)];
		if (direction == 1) {
			return new int[] {
					cursorX + box[0], speed + cursorY + box[1], box[2], box[3],
					speed };
		}
		return new int[] {
				cursorX - box[2] - box[0], speed + cursorY + box[1], box[2],
				box[3], speed };
	}

	/**
	 * Returns x, y, width, height and speed: a box lives wide, centred on cursorX, and score high,
	 * with its bottom on speed plus cursorY. For example, lives 30, score 60, cursorX 100, speed
	 * 200 and cursorY 0 give 85, 140, 30, 60, 200.
	 */
	public final int[] getBodyBox() {
		int[] rect = new int[5];

		int currentDir = direction;

		rect[0] = cursorX - (lives >> 1);
		rect[1] = speed + cursorY - score;
		rect[2] = lives;
		rect[3] = score;
		rect[4] = speed;
		return rect;
	}

	/**
	 * Fills nine entries for a hit: position, base line and direction in 0 to 3, damage in 4, the
	 * keyframe's other three stats in 5 to 7, and an extra value in 8.
	 */
	public final int[] getDrawParams(int burst) {
		int[] params = new int[9];
		int animId;
		animId = animIndex[deltaY][state];
		params[0] = cursorX;
		params[1] = cursorY;
		params[2] = speed;
		params[3] = direction;

		// A state without an animation, or a keyframe without a box, leaves damage and hit data
		// at 0.
		int keyframe = animId < 0 ? -1 : getKeyframe(animId);

		if (keyframe < 0) {
			params[4] = 0;
		} else {
			int roll;
			// A roll below skillRate, allowed only when burst is 0, triples the keyframe's base
			// stat and sets attacked. With attack 10, stat 5 and skillRate 20, a low roll gives 25
			// and sets param 8 to 1 + randomIndex(3); any other roll gives 15 and param 8 of 0.
			if ((roll = GraphicsUtil.randomIndex(100)) < skillRate && burst == 0) {
				params[4] = attack + 3 * stats[deltaY][keyframe][0];
				params[8] = 1 + GraphicsUtil.randomIndex(3);
				attacked = true;
			} else {
				params[8] = 0;
				params[4] = attack + stats[deltaY][keyframe][0];
			}
			params[5] = stats[deltaY][keyframe][1];
			params[6] = stats[deltaY][keyframe][2];
			params[7] = stats[deltaY][keyframe][3];
		}

		return params;
	}

	// accelerates by momentum each step until the target distance is covered
	protected final int computeSlide(int momentum, int target) {
		// With momentum 2 and target 10, distance goes 2, 6, 12 as velocity goes 2, 4, 6, so the
		// call returns -6 with stepCount 6, two per step. A target of 0 or less returns 0, and
		// momentum must be positive for a positive target or the loop never ends.
		int distance = 0;
		int velocity = 0;
		stepCount = 0;

		while (distance < target) {
			velocity += momentum;
			distance += velocity;
			stepCount += 2;
		}

		return -velocity;
	}

	protected final int getStepCount() {
		return stepCount;
	}

	/**
	 * baseY must be below frameIndexes.length here; isAnimationEnd pulls it back when advanceFrame
	 * has left it at the length.
	 */
	public int getFrameIndex() {
		return frameIndexes[baseY];
	}

	/**
	 * frameSetIndex maps the actor type deltaY to its set in frameSet, which is loaded from
	 * actorframe; index is a value from frameIndexes.
	 */
	public short[] getFrameData(int index) {
		int frameSetId = frameSetIndex[deltaY];

		return frameSet[frameSetId][index];
	}

	/**
	 * Part ids are 1-based and signed for mirroring, so abs(index) - 1 picks the rectangle in the
	 * type's set of frameData, which is loaded from actorImage.
	 */
	public short[] getFrameBox(int index) {
		int frameSetId = frameSetIndex[deltaY];

		return frameData[frameSetId][Math.abs(index) - 1];
	}

	public Image getImage(int index) {
		return actorImages[index];
	}

	/**
	 * Restores the lastFrame and needsReset values the constructor sets, and clears both tick
	 * counters.
	 */
	protected final void resetState() {
		lastFrame = -1;
		needsReset = true;
		tickA = 0;
		tickB = 0;
	}

	/**
	 * Reads three resources, each a nest of int length prefixes followed by values: shorts for the
	 * first three tables, ints for the rest. Each table is read only while it is still null, but
	 * every call still opens and closes all three streams. /res/data/actor holds ten tables back
	 * to back, so the read order (actorData, keyframeInfo, boxData, stats, extraData, animIndex,
	 * frameSetIndex, flags2, mapping, sizes) must match the file.
	 */
	public static void loadData() throws IOException {

		DataInputStream imageStream = new DataInputStream(Runtime.getRuntime()
				.getClass()
				.getResourceAsStream("/res/data/actorImage"));

		// actorImage fills frameData, the source rectangles used by getFrameBox.
		if (frameData == null) {

			int outerLen = imageStream.readInt();
			frameData = new short[outerLen][][];
			for (int i = 0; i < frameData.length; i++) {

				int midLen = imageStream.readInt();
				frameData[i] = new short[midLen][];
				for (int j = 0; j < frameData[i].length; j++) {

					int innerLen = imageStream.readInt();
					frameData[i][j] = new short[innerLen];
					for (int k = 0; k < frameData[i][j].length; k++) {
						frameData[i][j][k] = imageStream.readShort();
					}
				}
			}

		}
		imageStream.close();

		DataInputStream frameStream = new DataInputStream(Runtime.getRuntime()
				.getClass()
				.getResourceAsStream("/res/data/actorframe"));
		// actorframe fills frameSet, the per-frame part lists used by getFrameData.
		if (frameSet == null) {
			int outerLen = frameStream.readInt();
			frameSet = new short[outerLen][][];
			for (int i = 0; i < frameSet.length; i++) {

				int midLen = frameStream.readInt();
				frameSet[i] = new short[midLen][];
				for (int j = 0; j < frameSet[i].length; j++) {

					int innerLen = frameStream.readInt();
					frameSet[i][j] = new short[innerLen];
					for (int k = 0; k < frameSet[i][j].length; k++) {
						frameSet[i][j][k] = frameStream.readShort();
					}
				}
			}
		}
		frameStream.close();

		DataInputStream dataStream = new DataInputStream(Runtime.getRuntime()
				.getClass()
				.getResourceAsStream("/res/data/actor"));
		if (actorData == null) {
			int outerLen = dataStream.readInt();
			actorData = new short[outerLen][][];
			for (int i = 0; i < actorData.length; i++) {

				int midLen = dataStream.readInt();
				actorData[i] = new short[midLen][];
				for (int j = 0; j < actorData[i].length; j++) {

					int innerLen = dataStream.readInt();
					actorData[i][j] = new short[innerLen];
					for (int k = 0; k < actorData[i][j].length; k++) {
						actorData[i][j][k] = dataStream.readShort();
					}
				}
			}
		}
		if (keyframeInfo == null) {
			int outerLen = dataStream.readInt();
			keyframeInfo = new int[outerLen][][];
			for (int i = 0; i < keyframeInfo.length; i++) {

				int midLen = dataStream.readInt();
				keyframeInfo[i] = new int[midLen][];
				for (int j = 0; j < keyframeInfo[i].length; j++) {

					int innerLen = dataStream.readInt();
					keyframeInfo[i][j] = new int[innerLen];
					for (int k = 0; k < keyframeInfo[i][j].length; k++) {
						keyframeInfo[i][j][k] = dataStream.readInt();
					}
				}
			}
		}
		if (boxData == null) {
			int outerLen = dataStream.readInt();
			boxData = new int[outerLen][][];

			for (int i = 0; i < boxData.length; i++) {

				int midLen = dataStream.readInt();
				boxData[i] = new int[midLen][];
				for (int j = 0; j < boxData[i].length; j++) {

					int innerLen = dataStream.readInt();
					boxData[i][j] = new int[innerLen];
					for (int k = 0; k < boxData[i][j].length; k++) {
						boxData[i][j][k] = dataStream.readInt();
					}
				}
			}
		}
		if (stats == null) {
			int outerLen = dataStream.readInt();
			stats = new int[outerLen][][];

			for (int i = 0; i < stats.length; i++) {

				int midLen = dataStream.readInt();
				stats[i] = new int[midLen][];
				for (int j = 0; j < stats[i].length; j++) {

					int innerLen = dataStream.readInt();
					stats[i][j] = new int[innerLen];
					for (int k = 0; k < stats[i][j].length; k++) {
						stats[i][j][k] = dataStream.readInt();
					}
				}
			}
		}
		// extraData, animIndex, flags2, mapping and sizes are two-level tables and frameSetIndex
		// is flat, so their prefixes nest one level deep, or not at all, instead of two.
		if (extraData == null) {
			int outerLen = dataStream.readInt();
			extraData = new int[outerLen][];

			for (int i = 0; i < extraData.length; i++) {

				int innerLen = dataStream.readInt();
				extraData[i] = new int[innerLen];
				for (int j = 0; j < extraData[i].length; j++) {
					extraData[i][j] = dataStream.readInt();
				}
			}
		}
		if (animIndex == null) {
			int outerLen = dataStream.readInt();
			animIndex = new int[outerLen][];

			for (int i = 0; i < animIndex.length; i++) {

				int innerLen = dataStream.readInt();
				animIndex[i] = new int[innerLen];
				for (int j = 0; j < animIndex[i].length; j++) {
					animIndex[i][j] = dataStream.readInt();
				}
			}
		}
		if (frameSetIndex == null) {
			int dataLen = dataStream.readInt();
			frameSetIndex = new int[dataLen];

			for (int i = 0; i < frameSetIndex.length; i++) {
				frameSetIndex[i] = dataStream.readInt();
			}
		}
		if (flags2 == null) {
			int outerLen = dataStream.readInt();
			flags2 = new int[outerLen][];

			for (int i = 0; i < flags2.length; i++) {

				int innerLen = dataStream.readInt();
				flags2[i] = new int[innerLen];
				for (int j = 0; j < flags2[i].length; j++) {
					flags2[i][j] = dataStream.readInt();
				}
			}
		}
		if (mapping == null) {
			int outerLen = dataStream.readInt();
			mapping = new int[outerLen][];

			for (int i = 0; i < mapping.length; i++) {

				int innerLen = dataStream.readInt();
				mapping[i] = new int[innerLen];
				for (int j = 0; j < mapping[i].length; j++) {
					mapping[i][j] = dataStream.readInt();
				}
			}
		}
		if (sizes == null) {
			int outerLen = dataStream.readInt();
			sizes = new int[outerLen][];

			for (int i = 0; i < sizes.length; i++) {

				int innerLen = dataStream.readInt();
				sizes[i] = new int[innerLen];
				for (int j = 0; j < sizes[i].length; j++) {
					sizes[i][j] = dataStream.readInt();
				}
			}
		}
		dataStream.close();

	}

	/**
	 * Empties every loaded slot except ids 0 to 4, 10 and 11. Slots that stay filled are reused by
	 * the default cases of loadImages, which load only into empty slots.
	 */
	public static void releaseImages() {

		if (actorImages != null) {
			for (int i = 0; i < actorImages.length; i++) {
				if (actorImages[i] != null
						&& (i != 0
								&& i != 1
								&& i != 2 && i != 3
								&& i != 4 && i != 10 && i != 11)) {
					actorImages[i] = null;
				}
			}
		}

	}

	/**
	 * flags2 rows list image ids: row 0 is loaded for every stage, other rows for each sprite
	 * named in AlertDisplay.infoData; negative entries only size spareImages.
	 */
	public static void loadImages()
	{
		// The largest magnitude among negative ids sizes spareImages, so entries -2 and -5 give 5
		// slots; with no negative entries the array is empty.
		int maxIndex = 0;
		for (int i = 0; i < flags2.length; i++)
		{
			for (int j = 0; j < flags2[i].length; j++)
			{
				int value;
				if ((value = flags2[i][j]) < 0 && Math.abs(flags2[i][j]) > maxIndex)
				{
					maxIndex = Math.abs(flags2[i][j]);
				}
			}
		}
		spareImages = new Image[maxIndex];

		// Row 0 ids 4, 8 and 15 are reloaded on every call, chosen by GameCanvas.selectedChapter:
		// one chapter gets the plain file from /actor/, the others a recoloured copy from
		// /res/actor/ built from a pair of sizes rows. For id 15, chapter 2 also loads A14 and any
		// other chapter except 0 loads A7. Any other id loads only into an empty slot.
		for (int i = 0; i < flags2[0].length; i++)
		{
			int id;
			switch (id = flags2[0][i])
			{
			case 4:
				if (GameCanvas.selectedChapter == 0)
				{
					actorImages[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
				}
				else if (GameCanvas.selectedChapter == 2)
				{
					actorImages[id] = utils.loadRecoloredImage("/res/actor/A" + id + ".png",
							sizes[6], sizes[7]);
				}
				else
				{
					actorImages[id] = utils.loadRecoloredImage("/res/actor/A" + id + ".png",
							sizes[4], sizes[5]);
				}
				break;
			case 8:
				if (GameCanvas.selectedChapter == 1)
				{
					actorImages[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
				}
				else
				{
					actorImages[id] = utils.loadRecoloredImage("/res/actor/A" + id + ".png",
							sizes[8], sizes[9]);
				}
				break;
			case 15:
				if (GameCanvas.selectedChapter == 0)
				{
					actorImages[15] = GraphicsUtil.loadImage("/actor/A15.png");
				} else if (GameCanvas.selectedChapter == 2) {
					actorImages[14] = GraphicsUtil.loadImage("/actor/A14.png");
					actorImages[15] = utils.loadRecoloredImage("/res/actor/A15.png",
							sizes[2], sizes[3]);
				}
				else
				{
					actorImages[7] = GraphicsUtil.loadImage("/actor/A7.png");
					actorImages[15] = utils.loadRecoloredImage("/res/actor/A15.png",
							sizes[0], sizes[1]);
				}
				break;
			default:
				if (actorImages[id] == null)
				{
					actorImages[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
				}
				break;
			}
		}

		// infoData holds records of infoCount shorts, and the first value of each is a sprite id
		// that picks a flags2 row. Negative entries in that row are skipped. Ids 27 and 28 are
		// reloaded each time, recoloured only in stage 1 or 2 sub-stage 2 and in stage 3 sub-stage
		// 2 respectively, the latter with its sizes rows in reverse order.
		for (int i = 0; i < AlertDisplay.infoData.length / AlertDisplay.infoCount; i++)
		{
			short spriteId = AlertDisplay.infoData[i * AlertDisplay.infoCount];

			for (int j = 0; j < flags2[spriteId].length; j++)
			{
				int id;
				if ((id = flags2[spriteId][j]) >= 0)
				{
					switch (id)
					{
					case 27:
						if (GameCanvas.stage == 1 || GameCanvas.stage == 2) {
							if (GameCanvas.subStage == 2) {
								actorImages[id] = utils.loadRecoloredImage(
										"/res/actor/A" + id + ".png", sizes[0], sizes[1]);
							} else {
								actorImages[id] = GraphicsUtil.loadImage("/actor/A" + id
										+ ".png");
							}
						}
						else {
							actorImages[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
						}
						break;
					case 28:
						if (GameCanvas.stage == 3 && GameCanvas.subStage == 2)
						{
							actorImages[id] = utils.loadRecoloredImage(
									"/res/actor/A" + id + ".png", sizes[3], sizes[2]);
						}
						else
						{
							actorImages[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
						}
						break;
					default:
						if (actorImages[id] == null)
						{
							actorImages[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
						}
						break;
					}

				}
			}

		}
	}

	EffectPlayer effectPlayer = new EffectPlayer();

	EffectPlayer moveTimer = new EffectPlayer();

	short[] frameIndexes;
	int facing;
	int direction;
	int state;
	int power;
	private int maxHp;
	int hp;
	private int maxEnergy;
	int energy;
	private int maxAttack;
	private int attack;
	private int defense;
	private int maxDefense;
	int score2;
	/**
	 * Half-width of the airborne ellipse in paintGauge, kept between 10 and the width argument.
	 */
	private int barWidth;
	/**
	 * Threshold for the tripled hit in getDrawParams; setSkillRate caps it at 80.
	 */
	private int skillRate;
	private boolean blocked;
	/**
	 * Set by getDrawParams on a tripled hit and not cleared anywhere in this class.
	 */
	boolean attacked;
	int delay;
	int burst;
	int rangeX;
	int rangeY;
	static int instanceCount = 0;
	private boolean dead;
	private boolean invincible;
	private boolean frozen;
	private int delayCount;
	/**
	 * Height last recorded by paintGauge and compared with cursorY to decide growth.
	 */
	private int lastCursorY;
	int lastFrame;
	boolean needsReset;
	int tickA;
	int tickB;
	int[] hitBoxes;
	int offsetX;
	int offsetY;
	/**
	 * Two per iteration of the last computeSlide call.
	 */
	private int stepCount;
	boolean active;
	int flip;

	/**
	 * These statics are shared by every actor and filled by loadData. frameSetIndex, animIndex,
	 * keyframeInfo, boxData and stats are indexed first by deltaY.
	 */
	private static int[] frameSetIndex;

	private static int[][] animIndex;

	/**
	 * 31 slots, so image ids from flags2 run from 0 to 30.
	 */
	private static Image[] actorImages = new Image[31];

	private static Image[] spareImages;

	/**
	 * View bounds in world coordinates, written by initViewport and read by isInView.
	 */
	protected static int viewLeft;

	protected static int viewRight;

	protected static int viewTop;

	protected static int viewBottom;

	static short[][][] actorData;

	private static short[][][] frameSet;

	private static short[][][] frameData;

	private static int[][][] keyframeInfo;

	private static int[][][] boxData;

	private static int[][][] stats;

	static int[] sizeTable = { 20, 50, 20, 50, 20, 50, 100, 100, 20,
			50, 50, 50, 110, 110, 110, 110, 110, 110, 20, 50, 50, 50, 20, 50,
			60, 50 };

	static int[][] extraData;

	private static int[][] flags2;

	private static int[][] sizes;

	private static int[][] mapping;

	static int[][] groupA = { new int[] { 1 }, new int[] { 0, 2 },
			new int[] { 1 } };

	static int[][] groupB = { new int[] { 5, 2 }, new int[] { 5, 2 },
			new int[] { 5 } };

	/**
	 * stateTargets, stateLinks, stateAlt, stateNext and stateAlt2 each have 13 entries, so one
	 * index addresses the same position in all of them.
	 */
	static int[] stateTargets = { -1, 6, 6, 8, 0, 0, 10, 8, 8, 9, 0, 2, 6 };

	static int[][] stateLinks = { new int[0], new int[] { 6, 13 },
			new int[] { 6, 13 }, new int[] { 6, 8 }, new int[] { 6, 0 },
			new int[] { 6 }, new int[] { 6, 13, 8 }, new int[] { 11, 8 },
			new int[] { 11, 8 }, new int[] { 6 }, new int[] { 6, 7 },
			new int[] { 8 }, new int[] { 6, 7 } };

	static int[] stateAlt = { -1, -1, -1, 0, -1, -1, 1, 4, 5, 6, -1, 3, -1 };

	static int[] stateNext = { -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, 0, 1, 2 };

	static int[] stateAlt2 = { -1, -1, -1, 1, -1, -1, 0, -1, -1, -1, -1, -1,
			-1 };
}
