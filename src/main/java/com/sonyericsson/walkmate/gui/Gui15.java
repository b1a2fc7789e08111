/*
 * Draws the main step-counter screen: seven slanted 3D bars for the week's step counts, a scale, a
 * dashed line that alternates between the health goal and the daily average, today's step count,
 * and an animated figure standing on today's bar. start() lets the parent load everything, then
 * puts the figure into an idle frame. run() reschedules itself through Display.callSerially; on
 * each pass it advances the figure's walk, health and idle state machine and the line-width
 * animation, then calls repaint. paint() picks a scale maximum, draws into the parent's offscreen
 * buffer, calls drawBar once per day and copies the buffer to the screen. drawBar reads the shared
 * parent state set by run: currentState, animationCounter, dayOfWeek and stepsLastWeek.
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
 * The class inherits from GUI. It paints the WalkMate
 * main screen with a weekly bar chart and animation (animated man).
 * Also in this class are counted coordinations for scale or drawing itself.
 */
public class Gui15 extends GUI {
	
	/*
	 * Consts
	 */
	private static final int COLOR_TEXT_TODAY = 0xffffff;
	/**
	 * Width in pixels of one frame in the idle and health sprite strips; drawBar shifts the strip
	 * left by animationCounter times this width.
	 */
	private static final int ANIM_SMALL_FRAME_WIDTH = 29;
	/**
	 * run adds animationInterval to updateCounter on each frame and checks for a new day once this
	 * many milliseconds of animation time have passed.
	 */
	private final int UPDATE_CHECK_INTERVAL = 1000;
    /**
     * Full screen width, also the target that healthWidth counts up to; 240 is a multiple of the
     * step of 20, so the != tests in run stop exactly at 0 and 240.
     */
    private final int SCREEN_WIDTH = 240;
    /**
     * Frame width of the walking sprite strip, one pixel wider than the idle and health frames.
     */
    private final int ANIM_BIG_FRAME_WIDTH = 30;
	
	/*
	 * Arrays
	 */
	private final int[] barX = {32, 62, 92, 123, 154, 184, 215};
    /**
     * Slant for each bar, indexed by day like barX; drawBar offsets the side face by
     * width*angle/180, so 45 with a width of 20 gives +5 px, and the middle bar (0) shows no side
     * face.
     */
    private final int[] barAngle = {45, 30, 15, 0, -15, -30, -45};
	
	/*
	 * Variables 
	 * Width of frames for animation
	 */
	private int animationFrameWidth;
	
	/**
	 * Anchors for the left headline and digits (steps today) and the right ones (goal or average);
	 * the right ones are right-aligned in paint, so 236 is their right edge.
	 */
	private int coordsLeftTextX, coordsLeftTextY, coordsLeftDigitsX, coordsLeftDigitsY, coordsRightTextX,
    coordsRightTextY, coordsRightDigitsX, coordsRightDigitsY;
	
	/*
	 * Objects 
	 */
	private Image imageBarScaleMarker, imagePersonIdle, imagePersonWalk, imagePersonHealth, imageBarGradient;
	
	/**
	 * Scale maximum used by the previous paint, starting at 10000; paint keeps it at 10000 while
	 * the health animation plays, so the scale does not jump mid-animation.
	 */
	private double oldScaleMax;

	 /**
	  * Constructor assigns EventListener and Display objects and initialize
	  * colors
	  * 
	  * @param eventListener holds eventListener as IEventListener
	  * @param display holds display as Display
	  */
	public Gui15(IEventListener eventListener, Display display) {
		// The colours below are assigned after the parent constructor returns, so these values are
		// the ones in place afterwards.
		super(eventListener, display);
		oldScaleMax = 10000;
		initializeColors();
	}
	
	/**
	 * Starts the GUI and resets the animation of the man.
     *
     * @return false if an image could not be loaded
     */
    public final boolean start() {
        if (!super.start()) {
            return false;
        }

        // With the counter at 15, run's test "not idle, not moving and counter != 15" is false, so
        // the figure stays put until manIsMoving becomes true.
        super.animationCounter = 15;
        // The idle and health strips use the small frame width; only the walk state switches to
        // the big one.
        animationFrameWidth = ANIM_SMALL_FRAME_WIDTH;
        
        return true;
    }
    
    /**
     * Initialize colors for WalkMate main screen.
     * All colors are stored in private, internal variables
     */
    public void initializeColors() {
    	/*
    	 * Colors for scale
    	 */
    	COLOR_LINE_SCALE = 0x474747;
    	// Colour of the dashed health and average line drawn in paint.
    	COLOR_LINE_HEALTH = 0x30600d;
        
        /*
		 * Colors for texts - graph
		 */
        COLOR_TEXT_AVERAGE = 0xb9b8b8;
        // Headline and this-week label colours share one grey here.
        COLOR_TEXT_HEADLINES = 0xb9b8b8;
        COLOR_TEXT_THISWEEK = 0xb9b8b8;
    }
    
    /**
	 * Initialize sizes and placements for all objects on the screen
	 */
	protected void initializeCoords() {
		
		/*
		 * Y coords
		 */
		coordsBackgroundY = -4;
		// Baseline of every bar: -4 + 181 = 177; with a scale height of 65, a full bar reaches y =
		// 112.
		coordsScaleZero = coordsBackgroundY + 181;
		coordsScaleHeight = 65;
		
		/*
		 * X coords - graphical scale
		 */
		coordsLeftTextX = 2;
		// Headline at 177 - 122 = 55 and the digits below it at 177 - 103 = 74; both sides use the
		// same rows.
		coordsLeftTextY = coordsScaleZero-122;
		coordsLeftDigitsX = 2;
		coordsLeftDigitsY = coordsScaleZero-103;
		// Right side anchors are used with Graphics.RIGHT, so text ends at x = 236.
		coordsRightTextX = 236;
		coordsRightTextY = coordsScaleZero-122;
		coordsRightDigitsX = 236;
		coordsRightDigitsY = coordsScaleZero-103;
    }
	
	/**
     * Initializes images for background, bars
     * and man animation.
     *
     * @return boolean true upon successful initialization, false in case of exception
     */
    protected boolean initializeImages() {
        try {
            // The parent loads its images first, including the reflection and shadow images that
            // drawBar needs; if that fails, none of this class's images are loaded.
            if (!super.initializeImages()) {
                return false;
            }

            // Replaces the background chosen by the parent.
            super.imageBackground		= Image.createImage("/images/background_hb209.png");
            
            // Sprite strips with the frames laid side by side; drawBar clips to one frame width to
            // show a single frame.
            imagePersonIdle            	= Image.createImage("/images/walkingPersonWhiteIdle.png");
            imagePersonWalk            	= Image.createImage("/images/walkingPersonWhite.png");
            imagePersonHealth        	= Image.createImage("/images/walkingPersonWhiteWinner.png");

            // Gradient drawn over the front face of bars taller than one scale step.
            imageBarGradient 			= Image.createImage("/images/barGradient.png");
            // Marker drawn inside each bar at every scale step below its top.
            imageBarScaleMarker  		= Image.createImage("/images/barScaleMarker.png");
            return true;
        } catch (IOException ioe) {
            // A missing resource makes initializeImages return false, which start() passes on as
            // false.
            return false;
        }
    }
    
    /**
     * Thread that animates the application (man and statistics).
     */
    public final void run() {
        // When doAnimate is false, run neither animates nor calls callSerially again, so the loop
        // ends.
        if (super.doAnimate) {
            int deltaMillisQuotient;
            long currentMillis;

            currentMillis = System.currentTimeMillis();

            // A frame is produced on the first call (-1), when one is due, or when the clock
            // differs from the due time by more than 5 s in either direction, so a clock change
            // cannot cause a long sleep.
            if ((super.nextRepaintMillis == -1) || (currentMillis >= super.nextRepaintMillis) ||
                    (Math.abs(currentMillis-super.nextRepaintMillis) > 5000)) {

                // One frame when on time, two frames when late
                deltaMillisQuotient = (int)((currentMillis-super.nextRepaintMillis) / super.animationInterval);
                // Integer division gives 0 when less than one interval late, which yields one
                // frame; any other result, including a negative one after the clock moved back,
                // yields two. With a 100 ms interval, being 250 ms late gives 2.
                if (deltaMillisQuotient == 0) {
                    deltaMillisQuotient = 1;
                } else {
                    deltaMillisQuotient = 2;
                }

                // Animate a few frames to correct for long delays
                for (int currentAnimation = 0; currentAnimation != deltaMillisQuotient; currentAnimation++) {
                    // check if run-time has changed midnight to today
                    super.updateCounter += super.animationInterval;
                    // Reset before checking, so the date is compared roughly once per second of
                    // animation time.
                    if (super.updateCounter >= UPDATE_CHECK_INTERVAL) {
                        super.updateCounter = 0;
                        // Day changed since the data was loaded: the listener is asked to refresh
                        // the data for the new day.
                        if (DateUtils.getMillisToday() != super.millisToday) {
                            super.eventListener.requestUpdate(this);
                        }
                    }

                    // check if values should be exchanged
                    if (isPastNextSwitchTimestamp()) {
                        // The next switch time is set before toggling, so the health and average
                        // views alternate on a timer.
                        setNextSwitchTimestamp();
                        super.showHealth = !super.showHealth;
                    }

                    // do the stuff with animating widths
                    if (super.showHealth == true && super.healthWidth != SCREEN_WIDTH) {
                        // The line grows or shrinks by 20 px per frame, so a full sweep between 0
                        // and 240 takes 12 frames.
                        super.healthWidth += 20;
                    } else if (super.showHealth == false && super.healthWidth != 0) {
                        super.healthWidth -= 20;
                    }

                    // The walk or health state is chosen while the figure moves, or after it
                    // stopped but a non-idle animation has not yet reached frame 15.
                    if (super.manIsMoving || (super.currentState != STATE_IDLE && !super.manIsMoving && super.animationCounter != 15)) {

                        // Health starts when today's count is at least HEALTH_GOAL and below 11000
                        // and the health animation has not finished a loop; the loop count is
                        // reset so it plays once.
                        if (super.currentState != STATE_HEALTH && super.stepsToday >= HEALTH_GOAL && super.stepsToday < 11000 && super.animationLoops != 1) {
                            super.animationCounter = 0;
                            super.animationLoops = 0;
                            super.animationFrames = ANIM_FRAMES_HEALTH;
                            animationFrameWidth = ANIM_SMALL_FRAME_WIDTH;
                            super.currentState = STATE_HEALTH;
                        } else	if (super.currentState != STATE_WALK && (super.stepsToday < HEALTH_GOAL || super.stepsToday >= 11000) || (super.currentState == STATE_HEALTH && super.stepsToday >= HEALTH_GOAL && super.stepsToday <= 11000 && super.animationLoops == 1)) {
                            super.animationCounter = 0;
                            super.animationFrames = ANIM_FRAMES_WALK;
                            animationFrameWidth = ANIM_BIG_FRAME_WIDTH;
                            super.currentState = STATE_WALK;
                        }
                    }

                    // change to freesitting ?
                    if ((super.currentState == STATE_WALK && !super.manIsMoving && super.animationCounter == 15) || 
                            (super.currentState == STATE_HEALTH && !super.manIsMoving && (super.animationCounter < 15 || super.animationCounter > 50))) {
                        // The figure returns to idle when walking has stopped on frame 15, or when
                        // health has stopped outside frames 15 to 50.
                        if (super.currentState != STATE_IDLE) {
                            super.animationCounter = 0;
                            // Within 10000 to 10999 steps the goal animation stays played.
                            if (super.stepsToday < HEALTH_GOAL || super.stepsToday >= 11000) {
                                // Within the goal range animationLoops stays at 1, which keeps the
                                // health test above from starting the animation again.
                                super.animationLoops = 0;
                            }
                            // Idle uses the small frame width, like health.
                            super.animationFrames = ANIM_FRAMES_IDLE;
                            animationFrameWidth = ANIM_SMALL_FRAME_WIDTH;
                            super.currentState = STATE_IDLE;
                        }
                    }

                    //next frame
                    super.animationCounter = (super.animationCounter + 1) % super.animationFrames;

                    // count the health animation loop only once
                    if (super.currentState == STATE_HEALTH && super.animationCounter == 0) {
                        // Capped at 1: one completed loop is all the state tests above look at.
                        if (super.animationLoops != 1) {
                            super.animationLoops++;
                        }
                    }
                } //for (int currentAnimation

                // Catch-up frames only advance state; the screen is repainted once per pass.
                repaint();

                // set the new timer for next run and
                // don't include calculations it takes to paint to the Canvas
                super.nextRepaintMillis = System.currentTimeMillis() + super.animationInterval;
            } else {
                //just wait
                if (super.nextRepaintMillis-currentMillis > 0) {
                    // Sleeps for the remaining time until the due time, at most 5 s because larger
                    // gaps take the branch above; this blocks the thread running the callSerially
                    // callback.
                    try {
                        Thread.sleep(super.nextRepaintMillis-currentMillis);
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Call run again
            super.display.callSerially(this);
        }
    }
    
    /**
     * Drawing bars with shadow and specific color
     * 
     * @param g Graphics object to draw on
     * @param x is x coordination 
     * @param y is y coordination
     * @param angle to bar is drawn
     * @param width of bar
     * @param maxHeight of bar
     * @param scaleSteps number of scale steps marked on the bar
     * @param heightFactor zero means that there is no bar
     * @param dayIndex day of week for auxiliary array
     */
    private void drawBar(Graphics g, int x, int y, int angle, int width, int maxHeight,
    		int scaleSteps, double heightFactor, int dayIndex) {
        int barFrontX = x;
        int barFrontY = y;
        // Front face height scaled from the maximum: a factor of 0.5 with a height of 65 gives
        // about 33 px.
        int barFrontHeight = MathUtils.roundSpecial(maxHeight * heightFactor);

        int barSideX, barSideY, barSideHeight, barSideWidth;

        barSideWidth = width;

        // Horizontal shift of the back face: 20*(45/180) = 5 px to the right; a negative angle
        // shifts it left.
        barSideX = barFrontX + MathUtils.roundSpecial(barSideWidth * (angle / 180.0));
        // The back face sits a quarter of the width (5 px) higher, giving depth.
        barSideY = barFrontY - MathUtils.roundSpecial(barSideWidth * 0.25);
        // A full bar's back face is shortened by the whole depth (5 px); a partial bar by
        // 0.75*factor*depth, e.g. 0.75*0.5*5 ≈ 2 px for a half bar.
        if (heightFactor == 1.0) {
            barSideHeight = barFrontHeight - MathUtils.roundSpecial(heightFactor * barSideWidth * 0.25);
        } else {
            barSideHeight = barFrontHeight - MathUtils.roundSpecial(0.75 * heightFactor * barSideWidth * 0.25);
        }

        int barFrontWidth = barSideWidth;

        int colorSide = 0;
        int colorFront = 0;
        int colorTop = 0;

        // Today uses health colours once its count reaches HEALTH_GOAL, otherwise today colours;
        // earlier days use health or "before" colours; later days, read from stepsLastWeek, use
        // health-after or "after" colours.
        if (dayIndex == super.dayOfWeek) {
            if (super.stepsToday >= HEALTH_GOAL) {
                colorSide = super.COLOR_BAR_HEALTH_SIDE;
                colorFront = super.COLOR_BAR_HEALTH_FRONT;
                colorTop = super.COLOR_BAR_HEALTH_TOP;
            } else {
                colorSide = COLOR_BAR_TODAY_SIDE;
                colorFront = COLOR_BAR_TODAY_FRONT;
                colorTop = COLOR_BAR_TODAY_TOP;
            }
        } else if (dayIndex < super.dayOfWeek) {
            if (super.stepsLastWeek[dayIndex] >= HEALTH_GOAL) {
                colorSide = super.COLOR_BAR_HEALTH_SIDE;
                colorFront = super.COLOR_BAR_HEALTH_FRONT;
                colorTop = super.COLOR_BAR_HEALTH_TOP;
            } else {
                colorSide = COLOR_BAR_BEFORE_SIDE;
                colorFront = COLOR_BAR_BEFORE_FRONT;
                colorTop = COLOR_BAR_BEFORE_TOP;
            }
        } else {
            if (super.stepsLastWeek[dayIndex] >= HEALTH_GOAL) {
                colorSide = super.COLOR_BAR_HEALTH_AFTER_SIDE;
                colorFront = super.COLOR_BAR_HEALTH_AFTER_FRONT;
                colorTop = super.COLOR_BAR_HEALTH_AFTER_TOP;
            } else {
                colorSide = COLOR_BAR_AFTER_SIDE;
                colorFront = COLOR_BAR_AFTER_FRONT;
                colorTop = COLOR_BAR_AFTER_TOP;
            }
        }
        
        int correctionY = 0;

        // Pixel spacing of scale marks: 65 / 5 = 13.
        double scaleStep = maxHeight / (double)scaleSteps;

        if (heightFactor != 0.0) { // pokud není sloupec prázdný
        	// Correction of shadow height
        	correctionY = (int)MathUtils.round(super.imageBarReflection.getHeight() * (1 - heightFactor / 1.25));
            if (angle <= 0) {
                // The clip covers the strip where the side reflection falls, left of the front for
                // negative angles and right of it for positive ones.
                g.setClip(barSideX-2, barSideY-1, Math.abs(barSideX-barFrontX)+3, super.imageBarReflection.getHeight());
            } else {
                g.setClip(barFrontX+barFrontWidth, barSideY-1, Math.abs(barSideX-barFrontX)+3, super.imageBarReflection.getHeight());
            }

            // The middle bar (angle 0) gets no side reflection, only the front one below.
            if (angle < 0) {
                g.drawImage(super.imageBarReflection, barSideX-2, barSideY-5-correctionY, Graphics.TOP | Graphics.LEFT);
            } else if (angle > 0) {
                g.drawImage(super.imageBarReflection, barSideX-1, barSideY-5-correctionY, Graphics.TOP | Graphics.LEFT);
            }
            
            g.setClip(barFrontX-1, barFrontY-1, super.imageBarReflection.getWidth(), super.imageBarReflection.getHeight());
            g.drawImage(super.imageBarReflection, barFrontX-1, barFrontY-1-correctionY, Graphics.TOP | Graphics.LEFT);
            // Every temporary clip is followed by a reset to the full drawing area so later
            // drawing is not cut off.
            g.setClip(0, 0, SCREEN_WIDTH, CLIPH);

            // Shadow placed between the front and back faces, two thirds of the side offset
            // across.
            g.drawImage(super.imageBarShadow, barFrontX + MathUtils.roundSpecial((barSideX-barFrontX)/1.5)-8, barFrontY-16, Graphics.TOP | Graphics.LEFT);

            // draws an old colored side
            g.setColor(colorSide);
            // Side faces are filled first, as a rectangle plus four triangles joining the front
            // edges to the back edges; the front is painted afterwards and covers the overlap, so
            // this order matters.
            g.fillRect(barSideX, barSideY-barSideHeight, barSideWidth, barSideHeight);
            g.fillTriangle(barFrontX + barFrontWidth, barFrontY, barSideX + barFrontWidth, barSideY, barSideX + barFrontWidth, barSideY - barSideHeight);
            g.fillTriangle(barFrontX + barFrontWidth, barFrontY, barFrontX + barFrontWidth, barFrontY - barFrontHeight, barSideX + barFrontWidth, barSideY - barSideHeight);
            g.fillTriangle(barFrontX, barFrontY, barSideX, barSideY, barSideX, barSideY-barSideHeight);
            g.fillTriangle(barFrontX, barFrontY, barFrontX, barFrontY - barFrontHeight, barSideX, barSideY-barSideHeight);

            // draws an old colored front side
            g.setColor(colorFront);
            // Front face painted over the side fill.
            g.fillRect(barFrontX, barFrontY-barFrontHeight, barFrontWidth, barFrontHeight);

            // draws an old colored top side
            g.setColor(colorTop);
            // Top face is two triangles forming a parallelogram between the front top edge and the
            // back top edge.
            g.fillTriangle(barFrontX, barFrontY-barFrontHeight, barSideX, barSideY-barSideHeight, barSideX + barFrontWidth, barSideY-barSideHeight);
            g.fillTriangle(barFrontX, barFrontY-barFrontHeight, barFrontX + barFrontWidth, barFrontY-barFrontHeight, barSideX + barFrontWidth, barSideY - barSideHeight);

            // gradiens if a value is bigger than a scale step
            if (barFrontHeight > scaleStep) {
                // The clip limits the gradient to the bar's front height, starting at its top.
                g.setClip(0, barFrontY-barFrontHeight, SCREEN_WIDTH, barFrontHeight);
                g.drawImage(imageBarGradient, barFrontX + 1, barFrontY - barFrontHeight, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, SCREEN_WIDTH, CLIPH);
            }
        }

        // scale step lines
        int lineY;
        // Marks go up one step at a time (13, 26, 39, 52 px for five steps) and stop at the first
        // one at or above the bar top, so marks appear only inside the bar.
        for (int i = 1; i != scaleSteps; i++) {
            lineY = MathUtils.roundSpecial(barFrontY - scaleStep * i);
            if (lineY <= barFrontY - barFrontHeight) {
                break;
            }
            g.drawImage(imageBarScaleMarker, barFrontX + 1, lineY, Graphics.TOP | Graphics.LEFT);
        }

        String weekdayString = super.textWeekdays[dayIndex];

        int tx = barFrontX + (barFrontWidth / 2);
        // Weekday label centred below the baseline, offset by half the text height.
        int ty = barFrontY + 4 + FontRenderer.getTextHeight(FontRenderer.FONT_SMALL, weekdayString)/2;
        
        // Shadow drawn first, 1 px down-right, then the coloured label on top.
        FontRenderer.drawText(g, tx+1, ty+1, Graphics.HCENTER, FontRenderer.FONT_SMALL, COLOR_TEXT_SHADOW, weekdayString);

        int weekdayColor = 0x0;
        // Today is white; later days, which hold last week's counts, use the past-week colour;
        // earlier days use the this-week colour.
        if (dayIndex == super.dayOfWeek) {
            weekdayColor = COLOR_TEXT_TODAY;
        } else if (dayIndex > super.dayOfWeek) {
            weekdayColor = super.COLOR_TEXT_PASTWEEK;
        } else {
            weekdayColor = super.COLOR_TEXT_THISWEEK;
        }

        FontRenderer.drawText(g, tx, ty, Graphics.HCENTER, FontRenderer.FONT_SMALL, weekdayColor, weekdayString);

        // drawing man in the bar with animation
        if (dayIndex == super.dayOfWeek) {
            // The figure is drawn only on today's bar.
            Image currentImage = imagePersonIdle;

            if (super.currentState == STATE_WALK) {
                currentImage = imagePersonWalk;
            } else if (super.currentState == STATE_IDLE) {
                currentImage = imagePersonIdle;
            } else if (super.currentState == STATE_HEALTH) {
                currentImage = imagePersonHealth;
            }

            // Centred on the front face, moved half the side offset toward the back face, minus 16
            // px.
            int walkingPersonX = (barFrontX + (barFrontWidth / 2)) + ((barSideX - barFrontX) / 2) - 16;
            // Feet placed midway between the front top and the back top.
            int walkingPersonY = (barFrontY - barFrontHeight) + ((barFrontHeight - barSideHeight) / 2);

            int walkingPersonW = animationFrameWidth;
            int walkingPersonH = currentImage.getHeight();

            // The clip is one frame wide and ends 2 px above the feet line, hiding the strip's
            // bottom two rows.
            g.setClip(walkingPersonX, walkingPersonY - walkingPersonH, walkingPersonW, walkingPersonH-2);
            // Shifting the strip left by counter*width brings frame n into the clip; frame 3 at
            // width 30 starts 90 px to the left.
            g.drawImage(currentImage,
            			walkingPersonX - (super.animationCounter * walkingPersonW),
                        walkingPersonY ,
                        Graphics.BOTTOM | Graphics.LEFT);
            
            g.setClip(0, 0, SCREEN_WIDTH, CLIPH);
        }
    }
    
    /**
     * Paints background, scales, man
     * and statistics on weekly basis
     * 
     * @param graphics_in Graphics object to paint on
     */
    public final void paint(Graphics graphics_in) {
    	// Everything is drawn into the offscreen buffer and copied to the screen in one step at
    	// the end.
    	Graphics g = super.offscreenBuffer.getGraphics();
        
    	g.setClip(0, 0, SCREEN_WIDTH, CLIPH);
        
        // background
        g.setColor(0);
        // Clears to black before the background, which starts at y = -4.
        g.fillRect(0, 0, SCREEN_WIDTH, CLIPH);

        g.drawImage(super.imageBackground, 0, coordsBackgroundY, Graphics.TOP | Graphics.LEFT);

        // scale
        double scaleMax = 10000;
        // Rounds the maximum up in 5000 steps from 10000: 12300 gives 15000, 20000 stays 20000.
        while (scaleMax < super.biggestNumberOfSteps) {
            scaleMax += 5000;
        }
        
        // does the scale should jump ?
        if ((oldScaleMax == 10000 && scaleMax > oldScaleMax) && (super.currentState == STATE_HEALTH && super.stepsToday >= HEALTH_GOAL)) {
            // While the health animation plays, the scale stays at 10000 and oldScaleMax is left
            // unchanged, so the jump happens on the first paint after it ends.
            scaleMax = oldScaleMax;
        } else {
            oldScaleMax = scaleMax;
        }

        int scaleSteps = 5;
        double scaleDistance = coordsScaleHeight / (double)scaleSteps;
        // scaleMax is always a multiple of 5000, so the step is a whole thousand (15000 / 5 =
        // 3000) and the labels below read 3, 6, 9… plus textKilo.
        int scaleStep = ((int)scaleMax) / scaleSteps;
        int lineY = 0;
        int biggestWidth = 0;
        int w = 0;
        
        for (int i = 1; i != scaleSteps+1; i++) {
            // The widest label fixes where the scale lines end and where labels are right-aligned.
            w = FontRenderer.getTextWidth(g, FontRenderer.FONT_SMALL, scaleStep/1000*i + super.textKilo);
            if (w > biggestWidth) {
                biggestWidth = w;
            }
        }

        // health line
        if (super.healthWidth != 0) {
            // Line height from the goal's share of the scale; a goal equal to scaleMax lands on
            // the top line.
            int hy = coordsScaleZero - MathUtils.roundSpecial(HEALTH_GOAL / scaleMax * coordsScaleHeight);

            g.setColor(COLOR_LINE_HEALTH);
            // Health view: 2 px dashes every 4 px grow rightward from the label edge up to
            // healthWidth. Average view: the dashes start at biggestWidth + (240 - healthWidth),
            // so they retreat to the right as healthWidth falls.
            if (super.showHealth == true) {
                // animating health line
                for (int i = biggestWidth; i < super.healthWidth; i +=4) {
                    g.drawLine(i, hy, i + 1, hy);
                }
            } else {
                // animating average line
                for (int i = biggestWidth + (SCREEN_WIDTH - super.healthWidth); i < SCREEN_WIDTH; i += 4) {
                    g.drawLine(i, hy, i + 1, hy);
                }
            }
        }

        g.setColor(COLOR_LINE_SCALE);

        for (int i = 1; i != scaleSteps+1; i++) {
            // Scale lines every 13 px above the baseline, each running only to just past the label
            // edge.
            lineY = MathUtils.roundSpecial(coordsScaleZero - scaleDistance * i);
            g.drawLine(0, lineY, biggestWidth+3, lineY);
            FontRenderer.drawText(g, biggestWidth, lineY+3, Graphics.RIGHT, FontRenderer.FONT_SMALL, COLOR_TEXT_SCALE, scaleStep/1000*i + super.textKilo);
        }

        // drawing week bars
        for (int i = 0; i != 7; i++) {
            // Each bar's factor is that day's count divided by the scale maximum; days are 0 to 6,
            // matching barX, barAngle and the weekday texts.
            drawBar(g, barX[i], coordsScaleZero, barAngle[i], 20, coordsScaleHeight, 5, super.stepsLastWeek[i] / scaleMax, i);
        }
        g.setClip(0, 0, SCREEN_WIDTH, CLIPH);
      
       	String steps = new StringBuffer().append(super.stepsToday).toString();
        // The right-hand goal digits are a fixed text.
        String healthGoal = "10000";
        String average = new StringBuffer().append(super.dailyAverage).toString();

        // left
        FontRenderer.drawText(g, coordsLeftTextX, coordsLeftTextY, Graphics.LEFT, FontRenderer.FONT_SMALL, super.COLOR_TEXT_HEADLINES, super.textStepsToday);
        // Digits get the same 1 px shadow as the weekday labels.
        FontRenderer.drawText(g, coordsLeftDigitsX + 1, coordsLeftDigitsY + 1, Graphics.LEFT, FontRenderer.FONT_MEDIUM, COLOR_TEXT_SHADOW, steps);
        FontRenderer.drawText(g, coordsLeftDigitsX, coordsLeftDigitsY, Graphics.LEFT, FontRenderer.FONT_MEDIUM, super.COLOR_TEXT_STEPS, steps);

        // right
        if (super.showHealth) {
            // The right side follows showHealth, which run toggles on a timer, showing either the
            // goal or the daily average.
            FontRenderer.drawText(g, coordsRightTextX, coordsRightTextY, Graphics.RIGHT, FontRenderer.FONT_SMALL, super.COLOR_TEXT_HEADLINES, super.textHealthGoal);
            FontRenderer.drawText(g, coordsRightDigitsX + 1, coordsRightDigitsY + 1, Graphics.RIGHT, FontRenderer.FONT_MEDIUM, COLOR_TEXT_SHADOW, healthGoal);
            FontRenderer.drawText(g, coordsRightDigitsX, coordsRightDigitsY, Graphics.RIGHT, FontRenderer.FONT_MEDIUM, super.COLOR_TEXT_HEALTH, healthGoal);
        } else {
            FontRenderer.drawText(g, coordsRightTextX, coordsRightTextY, Graphics.RIGHT, FontRenderer.FONT_SMALL, super.COLOR_TEXT_HEADLINES, super.textDailyAverage);
            FontRenderer.drawText(g, coordsRightDigitsX + 1, coordsRightDigitsY + 1, Graphics.RIGHT, FontRenderer.FONT_MEDIUM, COLOR_TEXT_SHADOW, average);
            FontRenderer.drawText(g, coordsRightDigitsX, coordsRightDigitsY, Graphics.RIGHT, FontRenderer.FONT_MEDIUM, super.COLOR_TEXT_AVERAGE, average);
        }
        
        g.setClip(0, 0, SCREEN_WIDTH, CLIPH);
        // Copies the finished frame to the screen.
        graphics_in.drawImage(super.offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
