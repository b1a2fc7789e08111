/*
 * Draws the WalkMate step-count screen on a 240-pixel-wide canvas and drives its animation. run()
 * is re-queued with display.callSerially, steps the timers and state machines one or two frames at
 * a time, and then calls repaint(). paint() reads the same inherited state: the step counts, the
 * healthWidth/averageWidth sweep and the walking-person frame. It draws a scaled bar chart of
 * stepsLastWeek with perspective, reflections and shadows, a dashed health-goal or daily-average
 * line, the walking person on today's bar, and the text panel. The two methods share showHealth,
 * so the goal line and the right-hand text flip together.
 */
package com.sonyericsson.walkmate.gui;

import com.sonyericsson.walkmate.font.FontRenderer;
import com.sonyericsson.walkmate.mvc.IEventListener;
import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.MathUtils;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class constructs the graphical user interface for the WalkMate Midlet.
 */
public class Gui121 extends GUI {

	/**
	 * The number of frames in the walking person animation.
	 */
	private final int WALKING_PERSON_ANIM_FRAMES = 28;

	private final int SWITCH_COUNTER_MAXIMUM = 240;

	/**
	 * Full canvas width, used for clipping and as the end value of the line-sweep animation; the
	 * sweep moves 20 pixels per frame, so a full sweep takes 12 frames.
	 */
	private final int SCREEN_WIDTH = 240;

	/**
	 * Milliseconds of animation time between checks for a change in DateUtils.getMillisToday().
	 */
	private final int UPDATE_CHECK_INTERVAL = 1000;

	/**
	 * Values of showLine. SHOWAVERAGELINE means the average line is growing in from the left.
	 * HIDDENAVERAGELINE means it is full, or shrinking away toward the right.
	 */
	private final byte SHOWAVERAGELINE = 0;

	private final byte HIDDENAVERAGELINE = 1;

	/**
	 * Chooses which side of switchLine and switchText paint() clips to. With 0 the left part is
	 * visible; with any other value the part to the right is.
	 */
	private int switchStage = 0;

	private int switchLine = SCREEN_WIDTH;

	private int switchText = SCREEN_WIDTH;

	/**
	 * Phase of the average-line sweep; run() sets it, and paint() reads it to choose the direction
	 * the dashes are drawn in.
	 */
	private byte showLine = SHOWAVERAGELINE;

	public Gui121(final IEventListener aEventListener, final Display aDisplay) {
		super(aEventListener, aDisplay);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sonyericsson.walkmate.gui.GUI#start()
	 */
	public boolean start() {
		if (!super.start()) {
			return false;
		}

		// The goal line and goal text are shown first; run() later toggles this when the switch
		// timestamp passes.
		super.showHealth = true;
		
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sonyericsson.walkmate.gui.GUI#initializeImages()
	 */
	protected boolean initializeImages() {
		try {
			// The base images are loaded first and four of them are then replaced. Any
			// IOException, or a false from the superclass, makes the whole initialisation return
			// false.
			if (!super.initializeImages()) {
				return false;
			}
			super.imageBackground = Image.createImage("/images/background_hb108.png");
			super.imageResultsBackground = Image.createImage("/images/resultsBackground.png");
			super.imageWalkingPersonWhite = Image.createImage("/images/walkingPersonWhite.png");
			super.imageWalkingPersonHealth = Image.createImage("/images/walkingPersonGreen.png");

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * This is the definition of the animation thread.
	 */
	public final void run() {
		// When doAnimate is false this method returns without calling callSerially again, which
		// ends the animation loop.
		if (super.doAnimate) {
			// Stabilize frame rate of animation
			long timestamp = System.currentTimeMillis();
			// Work is due on the first call (-1), once the scheduled time is reached, or when the
			// clock differs from the schedule by more than 5 s in either direction. Otherwise the
			// thread only sleeps.
			if (super.nextRepaintMillis == -1 || timestamp >= super.nextRepaintMillis
					|| Math.abs(timestamp - super.nextRepaintMillis) > 5000) {
				// Counts the whole intervals that have passed, and any count other than 0 becomes
				// 2. With a 100 ms interval and 250 ms late, 2 becomes 2; the first call (-1) or a
				// backward clock jump also gives 2. This caps catch-up at two steps, and only the
				// last of them is painted.
				int nbr = (int) ((timestamp - super.nextRepaintMillis) / super.animationInterval);

				if (nbr == 0) {
					nbr = 1;
				} else {
					// If time-consuming operation has caused a number of skipped times-slots, catch up by calculating/animating
					// a number of frames but without displaying them
					nbr = 2;
				}

				for (int i = 0; i != nbr; i++) {
					// Request daily usage data update every second that passes
					super.updateCounter += super.animationInterval;
					// A day change is detected at most once per 1000 ms of accumulated animation
					// time, not of wall-clock time.
					if (super.updateCounter >= UPDATE_CHECK_INTERVAL) {
						super.updateCounter = 0;

						if (DateUtils.getMillisToday() != super.millisToday) {
							super.eventListener.requestUpdate(this);
						}
					}

					// Check if timestamp for next switch has been passed
					if (isPastNextSwitchTimestamp()) {
						// Set new timestamp
						setNextSwitchTimestamp();

						// Toggle between text displayed
						super.showHealth = !super.showHealth;
					}

					// Animate Health/Average switch
					if (super.showHealth && super.healthWidth != SCREEN_WIDTH && super.averageWidth == 0) {
						// The sweep runs in order. Switching to average, healthWidth first shrinks
						// to 0 and then averageWidth grows to 240 before showLine becomes
						// HIDDENAVERAGELINE. Switching back, averageWidth shrinks to 0 and only
						// then does healthWidth grow. The != tests stop only because the widths
						// move in steps of 20 between 0 and 240.
						super.healthWidth += 20;
						showLine = SHOWAVERAGELINE;
					} else if (!super.showHealth && super.healthWidth != 0) {
						super.healthWidth -= 20;
					} else if (!super.showHealth && showLine == SHOWAVERAGELINE && super.averageWidth != SCREEN_WIDTH) {
						super.averageWidth += 20;
					} else if (!super.showHealth && showLine == SHOWAVERAGELINE && super.averageWidth == SCREEN_WIDTH) {
						// Marks the average line as full, which is what allows the branch below to
						// shrink it when showHealth returns.
						showLine = HIDDENAVERAGELINE;
					} else if (super.showHealth && showLine == HIDDENAVERAGELINE && super.averageWidth != 0) {
						super.averageWidth -= 20;
					}

					// Determine correct person and animation loops
					if (super.manIsMoving || (super.currentState != GUI.STATE_IDLE && !super.manIsMoving && super.animationCounter != 15)) {
						// The outer test keeps a stopped person animating until frame 15. The
						// health animation needs today's steps from HEALTH_GOAL up to 11000 and
						// animationLoops not yet 1, so it plays one full cycle and the next branch
						// then hands over to walking.
						if (super.currentState != GUI.STATE_HEALTH && super.stepsToday >= super.HEALTH_GOAL && super.stepsToday < 11000 && super.animationLoops != 1) {
							// Walking person HEALTH
							super.animationCounter = 0;
							super.animationLoops = 0; // set to 1 when a complete animation has been demonstrated
							super.animationFrames = GUI.ANIM_FRAMES_HEALTH;
							super.currentState = GUI.STATE_HEALTH;
						} else if ((super.currentState != GUI.STATE_WALK && (super.stepsToday < super.HEALTH_GOAL || super.stepsToday >= 11000))
								|| (super.currentState == GUI.STATE_HEALTH && super.stepsToday >= super.HEALTH_GOAL && super.stepsToday <= 11000 && super.animationLoops == 1)) {
							// Walking person
							super.animationCounter = 0;
							// animationLoops is not cleared here, so after one health cycle the
							// person stays in walking until the idle state resets it.
							super.animationFrames = WALKING_PERSON_ANIM_FRAMES;
							super.currentState = GUI.STATE_WALK;
						}
					}
					// Allow animation to stop before counting starts
					if ((super.currentState == GUI.STATE_WALK && !super.manIsMoving && super.animationCounter == 15)
							|| (super.currentState == GUI.STATE_HEALTH && !super.manIsMoving && (super.animationCounter < 15 || super.animationCounter > 50))) {
						// Break (standing still)
						if (super.currentState != GUI.STATE_IDLE) {
							// Idle is entered when a walk stops at frame 15, or when a health
							// animation is below frame 15 or above frame 50. Example: stopping at
							// frame 12 of a walk runs frames 13 to 15 and then goes idle.
							super.animationCounter = 0;
							super.animationLoops = 0;
							super.animationFrames = GUI.ANIM_FRAMES_IDLE;
							super.currentState = GUI.STATE_IDLE;
						}
					}

					// When the counter wraps to 0 in the health state, one full cycle is counted;
					// animationLoops stops at 1.
					super.animationCounter = (super.animationCounter + 1) % super.animationFrames;
					if (super.currentState == GUI.STATE_HEALTH && super.animationCounter == 0 && super.animationLoops != 1) {
						// completes one complete animation phase
						super.animationLoops++;
					}
				}

				// Repaint
				repaint();

				// register timestamp for next repaint
				super.nextRepaintMillis = System.currentTimeMillis() + super.animationInterval;
			} else {
				// Only wait if next repaint time is in the future
				if ((super.nextRepaintMillis - timestamp) > 0) {
					try {
						// The sleep ends early on interruption and the next call simply checks the
						// time again.
						Thread.sleep(super.nextRepaintMillis - timestamp);
					} catch (InterruptedException e) {
					}
				}
			}
			// Queues this method again on the UI thread, so each call performs one step of the
			// loop.
			super.display.callSerially(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(Graphics g) {
		// Draw background
		g.setClip(0, 0, SCREEN_WIDTH, super.CLIPH);
		// A black fill under the background image covers any area the image does not reach.
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_WIDTH, super.CLIPH);
		g.drawImage(super.imageBackground, 0, super.coordsBackgroundY, Graphics.TOP | Graphics.LEFT);

		// Calculate scalefactor for y coordinates
		int scaleMax = 10000;

		// Rounds the chart maximum up in steps of 5000, starting at 10000. Example:
		// biggestNumberOfSteps 12300 gives scaleMax 15000 and scaleStep 3000.
		while (scaleMax < super.biggestNumberOfSteps) {
			scaleMax += 5000;
		}

		// Pixels per step; the bars, the average line and the health line on larger scales all use
		// it.
		double scaleFactor = ((double) super.coordsScaleHeight / scaleMax);
		int scaleStep = scaleMax / 5;
		int walkingPersonX = 0;
		int walkingPersonY = 0;

		// Draw scale lines
		g.setColor(super.COLOR_LINE_SCALE);
		int[] yCoordsScale = new int[6];
		// Draws five scale lines, one coordsScaleDistance apart, each one pixel above its nominal
		// row. Their y values are kept in yCoordsScale[1..5] so that goal and average lines
		// landing exactly on a scale line can be detected.
		for (int i = 1; i != 6; i++) {
			int y = super.coordsScaleZero - i * super.coordsScaleDistance - 1;
			yCoordsScale[i] = y;
			g.drawLine(0, y, SCREEN_WIDTH, y);
			FontRenderer.drawText(g, 1, y + 2, Graphics.LEFT, FontRenderer.FONT_SMALL, GUI.COLOR_TEXT_SCALE, ((scaleStep / 1000 * i)
					+ super.textKilo));
		}

		if (switchStage == 0) {
			// Clips the goal or average line to the visible part of the switch area.
			g.setClip(0, 0, switchLine, super.CLIPH);
		} else {
			g.setClip(switchLine, 0, (SCREEN_WIDTH - switchLine), super.CLIPH);
		}

		// Draw healthline or average line
		if (super.healthWidth != 0) {
			int lineY;
			// The 10000 scale places the goal with MathUtils.roundSpecial. Larger scales truncate
			// through scaleFactor and subtract one pixel, like the scale lines.
			if (scaleMax <= 10000) {
				lineY = super.coordsScaleZero - MathUtils.roundSpecial((super.HEALTH_GOAL / scaleMax) * super.coordsScaleHeight);
			} else {
				lineY = super.coordsScaleZero - ((int) (super.HEALTH_GOAL * scaleFactor)) - 1;
			}

			g.setColor(super.COLOR_LINE_HEALTH);

			// Dashes are 5 pixels long every 10 pixels, starting at x=2. While showing, they
			// extend from the left up to healthWidth. While hiding, they start at 240-healthWidth,
			// so they vanish from the left edge toward the right.
			if (super.showHealth) {
				// Show health line
				g.setColor(super.COLOR_LINE_HEALTH);
				for (int i = 2; i < super.healthWidth; i += 10) {
					g.drawLine(i, lineY, i + 4, lineY);
				}
			} else {
				// Hide health line
				for (int i = (2 + (SCREEN_WIDTH - super.healthWidth)); i < SCREEN_WIDTH; i += 10) {
					g.drawLine(i, lineY, i + 4, lineY);
				}
			}

			// Draw solid dark version of healthline on (white scale)line.
			int healthY = super.coordsScaleZero - ((int) (super.HEALTH_GOAL * scaleFactor)) - 1;
			// When the goal row coincides with a scale line, that line is redrawn in the dark
			// colour.
			boolean healthOverScaleLine = false;
			for (int i = 1; i < 6; i++) {
				if (healthY == yCoordsScale[i]) {
					healthOverScaleLine = true;
				}
			}
			if (healthOverScaleLine) {
				g.setColor(GUI.COLOR_LINE_SCALE_DARK);
				g.drawLine(0, healthY, SCREEN_WIDTH, healthY);
			}

		} else {
			// Draw horizontal average line
			int averageY = super.coordsScaleZero - ((int) (super.dailyAverage * scaleFactor)) - 1;
			// An average under one pixel tall, for example 0, would sit at coordsScaleZero-1; it
			// is moved one more row up.
			if (averageY == super.coordsScaleZero - 1) {
				averageY--;
			}

			// Draw solid dark version of average line on white scale line
			boolean averageOverScaleLine = false;
			for (int i = 1; i < 6; i++) {
				if (averageY == yCoordsScale[i]) {
					averageOverScaleLine = true;
				}
			}
			if (averageOverScaleLine) {
				g.setColor(GUI.COLOR_LINE_SCALE_DARK);
				g.drawLine(0, averageY, SCREEN_WIDTH, averageY);
			}

			g.setColor(GUI.COLOR_LINE_AVERAGE);

			// Mirrors the health sweep: while HIDDENAVERAGELINE is set and averageWidth shrinks,
			// the dashes disappear from the left. While SHOWAVERAGELINE is set, they grow in from
			// the left.
			if (showLine == HIDDENAVERAGELINE) {
				for (int i = (2 + (SCREEN_WIDTH - super.averageWidth)); i < SCREEN_WIDTH; i += 10) {
					g.drawLine(i, averageY, i + 4, averageY);
				}
			} else {
				// draw dashed average line
				for (int i = 2; i < super.averageWidth; i += 10) {
					g.drawLine(i, averageY, i + 4, averageY);
				}
			}
		}

		g.setClip(0, 0, SCREEN_WIDTH, super.CLIPH);

		// Draw bars and reflections/shadows
		for (int i = 0; i != super.stepsLastWeek.length; i++) {
			// The angle grows with the distance from index 3 (1.2 per index before
			// MathUtils.round) and is negative for indices before 3, so the bars lean outward from
			// index 3. Index 3 gets angle 0.
			int angle = (int) (MathUtils.round(Math.abs(i - 3) * 1.2));
			if (i - 3 < 0) {
				angle *= -1;
			}
			// The +1 keeps a day with few steps at least one pixel tall.
			int barHeight = (int) (super.stepsLastWeek[i] * scaleFactor) + 1;
			int barThisX = super.coordsBarStartX + (super.coordsBarWidth + super.coordsBarDistance) * i;

			// draw the cover at the top for reflection
			int reflectionAdjustment = 0;
			// A bar shorter than the reflection image raises the image by (image height - bar
			// height)/1.75 inside a fixed clip. Example: image 20, bar 6 gives a shift of 8.
			if (barHeight < super.imageBarReflection.getHeight()) {
				reflectionAdjustment = (int) MathUtils.round((super.imageBarReflection.getHeight() - barHeight) / 1.75);
			}
			if (super.stepsLastWeek[i] != 0) {
				// there is an angle
				if (angle > 0) {
					// A positive angle gets an extra reflection strip of width angle+2 to the left
					// of the bar, raised by the angle.
					g.setClip(barThisX - 2 - angle, super.coordsBarStartY - 4 - Math.abs(angle), angle + 2,
							super.imageBarReflection.getHeight());
					g.drawImage(super.imageBarReflection, barThisX - 2 - angle, super.coordsBarStartY - 4 - Math.abs(angle)
							- reflectionAdjustment, Graphics.TOP | Graphics.LEFT);
				} else if (angle < 0) {
					// A negative angle puts the strip at the bar's right edge instead, with width
					// 2+|angle|.
					g.setClip(barThisX - 2 + super.coordsBarWidth, super.coordsBarStartY - 4 - Math.abs(angle),
							Math.abs((2 - angle)), super.imageBarReflection.getHeight());
					g.drawImage(super.imageBarReflection, barThisX - 2 + super.coordsBarWidth, super.coordsBarStartY - 4
							- Math.abs(angle) - reflectionAdjustment, Graphics.TOP | Graphics.LEFT);
				}
				g.setClip(barThisX - 2, super.coordsBarStartY - 2, super.imageBarReflection.getWidth(), super.imageBarReflection
						.getHeight());
				g.drawImage(super.imageBarReflection, barThisX - 2, super.coordsBarStartY - 2 - reflectionAdjustment,
						Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, SCREEN_WIDTH, super.CLIPH);

				// The shadow is moved by half the angle, against the lean.
				g.drawImage(super.imageBarShadow,
						barThisX + super.coordsShadowDisplacementX - angle / 2 + 1, super.coordsBarStartY
								+ super.coordsShadowDisplacementY, Graphics.TOP | Graphics.LEFT);
			}

			// add square depth displacement here
			int perspectiveHeightCorrection = (int) MathUtils.round((8 * barHeight) / ((double) super.coordsScaleHeight));
			// Shifts height from the top face to the front so that their sum stays the unscaled
			// height plus 8. Example: scale height 160 and bar 80 give correction 4, perspective 4
			// and bar 84, so taller bars get a thinner top.
			int perspective = 8 - perspectiveHeightCorrection;
			barHeight += perspectiveHeightCorrection;

			// set position for walking person
			if (i == super.dayOfWeek) {
				// set new pos.
				walkingPersonX = super.coordsBarStartX + (super.coordsBarWidth + super.coordsBarDistance - 1) * super.dayOfWeek - 1
						- (6 - super.dayOfWeek) / 2;
				// The person is placed on today's bar, half the top face above the front, even
				// when today's count is 0.
				walkingPersonY = super.coordsBarStartY - barHeight + 2
						- ((int) MathUtils.round(perspective / (double) 2));
			}

			// indicate leaning right or left
			for (int k = angle; k != 0; k = (angle > 0 ? k - 1 : k + 1)) {
				// Draws one side slice for each k from angle toward 0, so angle 0 draws none. Each
				// slice is moved k pixels sideways and |k| up. customAngle tapers the top face:
				// angle 4 and perspective 8 give 4 at k=4 and 2 at k=2.
				int customAngle = (int) MathUtils.round(((double) (Math.abs(k) * perspective) / Math.abs(angle)) - Math.abs(k));

				int sideOffset = Math.abs(k);

				// if bar height is greater than 0 then draw it.
				if (super.stepsLastWeek[i] != 0) {
					// first draw the side
					if (super.stepsLastWeek[i] >= super.HEALTH_GOAL) {
						// Bars at or above the goal use the health colours, with the AFTER variant
						// for indices after dayOfWeek. Other bars use before, today or after
						// colours depending on their index relative to dayOfWeek.
						if (i > super.dayOfWeek) {
							g.setColor(super.COLOR_BAR_HEALTH_AFTER_SIDE);
						} else {
							g.setColor(super.COLOR_BAR_HEALTH_SIDE);
						}
					} else {
						if (i < super.dayOfWeek) {
							g.setColor(GUI.COLOR_BAR_BEFORE_SIDE);
						} else if (i > super.dayOfWeek) {
							g.setColor(GUI.COLOR_BAR_AFTER_SIDE);
						} else {
							g.setColor(GUI.COLOR_BAR_TODAY_SIDE);
						}
					}
					g.fillRect(barThisX - k, super.coordsBarStartY - barHeight - sideOffset - customAngle, super.coordsBarWidth, (barHeight - sideOffset + customAngle));

					// draw top line
					if (super.stepsLastWeek[i] >= super.HEALTH_GOAL) {
						if (i > super.dayOfWeek) {
							g.setColor(super.COLOR_BAR_HEALTH_AFTER_TOP);
						} else {
							g.setColor(super.COLOR_BAR_HEALTH_TOP);
						}

					} else {
						if (i < super.dayOfWeek) {
							g.setColor(GUI.COLOR_BAR_BEFORE_TOP);
						} else if (i > super.dayOfWeek) {
							g.setColor(GUI.COLOR_BAR_AFTER_TOP);
						} else {
							g.setColor(GUI.COLOR_BAR_TODAY_TOP);
						}
					}

					// Paints the top face of the slice and its edge line over the side colour.
					g.fillRect(barThisX - k + (angle > 0 ? 1 : 0), super.coordsBarStartY - barHeight - sideOffset - customAngle, super.coordsBarWidth - 1, customAngle + 1);
					g.drawLine(barThisX - k, super.coordsBarStartY - barHeight - Math.abs(k) - customAngle, barThisX - k + super.coordsBarWidth - 1, super.coordsBarStartY
							- barHeight - Math.abs(k) - customAngle);
				}
			}

			// if bar height is greater than 0 then draw it.
			if (super.stepsLastWeek[i] != 0) {
				// this is the no angle situation
				if (angle == 0) {
					if (super.stepsLastWeek[i] >= super.HEALTH_GOAL) {
						if (i > super.dayOfWeek) {
							g.setColor(super.COLOR_BAR_HEALTH_AFTER_TOP);
						} else {
							g.setColor(super.COLOR_BAR_HEALTH_TOP);
						}

					} else {
						if (i < super.dayOfWeek) {
							g.setColor(GUI.COLOR_BAR_BEFORE_TOP);
						} else if (i > super.dayOfWeek) {
							g.setColor(GUI.COLOR_BAR_AFTER_TOP);
						} else {
							g.setColor(GUI.COLOR_BAR_TODAY_TOP);
						}
					}
					// Unleaned bars draw their full top face and front area in the top colour; the
					// front then covers the lower part.
					g.fillRect(barThisX, super.coordsBarStartY - barHeight - (perspective), super.coordsBarWidth, (barHeight) + (perspective));
				}

				// now draw front part
				if (super.stepsLastWeek[i] >= super.HEALTH_GOAL) {
					if (i > super.dayOfWeek) {
						g.setColor(super.COLOR_BAR_HEALTH_AFTER_FRONT);
					} else {
						g.setColor(super.COLOR_BAR_HEALTH_FRONT);
					}
				} else {
					if (i < super.dayOfWeek) {
						g.setColor(GUI.COLOR_BAR_BEFORE_FRONT);
					} else if (i > super.dayOfWeek) {
						g.setColor(GUI.COLOR_BAR_AFTER_FRONT);
					} else {
						g.setColor(GUI.COLOR_BAR_TODAY_FRONT);
					}
				}

				// The front face is drawn last, so it covers the side slices and the top-face
				// fill.
				g.fillRect(barThisX, super.coordsBarStartY - barHeight, super.coordsBarWidth, barHeight);

				// draw front top line
				if (super.stepsLastWeek[i] >= super.HEALTH_GOAL) {
					if (i > super.dayOfWeek) {
						g.setColor(super.COLOR_BAR_HEALTH_AFTER_TOP);
					} else {
						g.setColor(super.COLOR_BAR_HEALTH_TOP);
					}
				} else {
					if (i < super.dayOfWeek) {
						g.setColor(GUI.COLOR_BAR_BEFORE_TOP);
					} else if (i > super.dayOfWeek) {
						g.setColor(GUI.COLOR_BAR_AFTER_TOP);
					} else {
						g.setColor(GUI.COLOR_BAR_TODAY_TOP);
					}
				}

				// A one-pixel top-colour edge just above the front face.
				g.drawLine(barThisX, super.coordsBarStartY - barHeight - 1, barThisX + super.coordsBarWidth - 1, super.coordsBarStartY
						- barHeight - 1);
			}

			// Draw text
			FontRenderer.drawText(g, barThisX + super.coordsBarWidth / 2 + 2, super.coordsBarTextY + 1, Graphics.HCENTER, FontRenderer.FONT_SMALL,
					GUI.COLOR_TEXT_SHADOW, super.textWeekdays[i]);
			int weekdayColor;

			// Text for indices after dayOfWeek uses the PASTWEEK or HEALTH_AFTER colours. Today
			// and earlier use THISWEEK or HEALTH.
			if (i > super.dayOfWeek) {
				if (super.stepsLastWeek[i] >= super.HEALTH_GOAL) {
					weekdayColor = GUI.COLOR_TEXT_HEALTH_AFTER;
				} else {
					weekdayColor = super.COLOR_TEXT_PASTWEEK;
				}
			} else {
				if (super.stepsLastWeek[i] >= super.HEALTH_GOAL) {
					weekdayColor = super.COLOR_TEXT_HEALTH;
				} else {
					weekdayColor = super.COLOR_TEXT_THISWEEK;
				}
			}

			FontRenderer.drawText(g, barThisX + super.coordsBarWidth / 2 + 1, super.coordsBarTextY, Graphics.HCENTER, FontRenderer.FONT_SMALL, weekdayColor,
					super.textWeekdays[i]);
		}

		// The walking-person image is a strip of 30-pixel frames. The clip exposes one frame and
		// cuts off the bottom two rows, and the x offset of counter*30 selects the frame.
		g.setClip(walkingPersonX, walkingPersonY - super.imageWalkingPersonWhite.getHeight(), 30, super.imageWalkingPersonWhite
				.getHeight() - 2);

		g.drawImage(((super.stepsToday >= super.HEALTH_GOAL) ? super.imageWalkingPersonHealth : super.imageWalkingPersonWhite),
				(walkingPersonX - super.walkingPersonAnimationCounter * 30), walkingPersonY, Graphics.BOTTOM | Graphics.LEFT);

		g.setClip(0, 0, SCREEN_WIDTH, super.CLIPH);

		if (super.manIsMoving || !super.manIsMoving && super.walkingPersonAnimationCounter != 15) {
			// Each paint advances the person's frame. When the person is not moving, it keeps
			// advancing until it reaches frame 15 and then holds there.
			super.walkingPersonAnimationCounter = (super.walkingPersonAnimationCounter + 1) % WALKING_PERSON_ANIM_FRAMES;
		}

		g.setClip(0, 0, SCREEN_WIDTH, super.CLIPH);

		// Draw text background
		g.drawImage(super.imageResultsBackground, 0, super.coordsTextBackgroundY, Graphics.TOP | Graphics.LEFT);

		// The goal text is the fixed string "10000", not HEALTH_GOAL.
		String steps = "" + super.stepsToday, healthGoal = "10000", average = "" + super.dailyAverage;

		// Draw StepsToday
		FontRenderer.drawText(g, super.coordsLeftTextSmallX, super.coordsLeftTextSmallY, Graphics.LEFT, FontRenderer.FONT_SMALL,
				super.COLOR_TEXT_HEADLINES, super.textStepsToday);
		FontRenderer.drawText(g, super.coordsLeftTextBigX + 1, super.coordsLeftTextBigY + 1, Graphics.LEFT, FontRenderer.FONT_LARGE,
				GUI.COLOR_TEXT_SHADOW, steps);
		// Each large number is drawn twice: first in the shadow colour offset by (1,1), then in
		// its own colour on top.
		FontRenderer.drawText(g, super.coordsLeftTextBigX, super.coordsLeftTextBigY, Graphics.LEFT, FontRenderer.FONT_LARGE,
				((super.stepsToday >= super.HEALTH_GOAL) ? super.COLOR_TEXT_HEALTH : super.COLOR_TEXT_STEPS), steps);

		// Draw HealthGoal or DailyAverage
		if (switchStage == 0) {
			// Clips the right-hand text the same way as the line, using switchText.
			g.setClip(0, 0, this.switchText, super.CLIPH);
		} else {
			g.setClip(this.switchText, 0, (SCREEN_WIDTH - this.switchText), super.CLIPH);
		}

		// Follows showHealth, so it switches at once while the line sweeps over several frames.
		if (super.showHealth) {
			FontRenderer.drawText(g, super.coordsRightTextSmallX, super.coordsRightTextSmallY, Graphics.RIGHT, FontRenderer.FONT_SMALL,
					super.COLOR_TEXT_HEADLINES, super.textHealthGoal);
			FontRenderer.drawText(g, super.coordsRightTextBigX + 1, super.coordsRightTextBigY + 1, Graphics.RIGHT, FontRenderer.FONT_LARGE,
					GUI.COLOR_TEXT_SHADOW, healthGoal);
			FontRenderer.drawText(g, super.coordsRightTextBigX, super.coordsRightTextBigY, Graphics.RIGHT, FontRenderer.FONT_LARGE,
					super.COLOR_TEXT_HEALTH, healthGoal);
		} else {
			FontRenderer.drawText(g, super.coordsRightTextSmallX, super.coordsRightTextSmallY, Graphics.RIGHT, FontRenderer.FONT_SMALL,
					super.COLOR_TEXT_HEADLINES, super.textDailyAverage);
			FontRenderer.drawText(g, super.coordsRightTextBigX + 1, super.coordsRightTextBigY + 1, Graphics.RIGHT, FontRenderer.FONT_LARGE,
					GUI.COLOR_TEXT_SHADOW, average);
			FontRenderer.drawText(g, super.coordsRightTextBigX, super.coordsRightTextBigY, Graphics.RIGHT, FontRenderer.FONT_LARGE,
					super.COLOR_TEXT_AVERAGE, average);
		}

		g.setClip(0, 0, SCREEN_WIDTH, super.CLIPH);
	}
}
