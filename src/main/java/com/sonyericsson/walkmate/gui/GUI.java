package com.sonyericsson.walkmate.gui;

import com.sonyericsson.walkmate.Main;
import com.sonyericsson.walkmate.language.Translator;
import com.sonyericsson.walkmate.mvc.IEventListener;
import com.sonyericsson.walkmate.mvc.IObservable;
import com.sonyericsson.walkmate.mvc.IObserver;
import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.MathUtils;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Base GUI of the pedometer showing the steps taken during the last week
 */
public class GUI extends GameCanvas implements IObserver, Runnable, CommandListener {
    /**
     * With the man in this state, the program assumes that we're currently not
     * exercising
     */
    protected static final byte STATE_IDLE = 1;

    /**
     * With the man in this state, the program assumes that we're currently
     * walking
     */
    protected static final byte STATE_WALK = 2;

    /**
     * With the man in this state, the program assumes that we're currently
     * doing health exercise
     */
    protected static final byte STATE_HEALTH = 3;

    /** Number of frames for the idle animation */
    protected static final int ANIM_FRAMES_IDLE = 81;

    /** Number of frames for the walking animation */
    protected static final int ANIM_FRAMES_WALK = 28;

    /** Number of frames for the health animation */
    protected static final int ANIM_FRAMES_HEALTH = 79;

    /** Colour of the line indicating the daily average */
    protected static int COLOR_LINE_AVERAGE = 0xa0a0a0;

    /** Dark colour of the scale lines */
    protected static int COLOR_LINE_SCALE_DARK = 0x202020;

    /** Colour of the numbers in the scale */
    protected static int COLOR_TEXT_SCALE = 0x838383;

    /** Colour of the text showing the number of steps taken today after health */
    protected static int COLOR_TEXT_HEALTH_AFTER = 0x30600d;

    /** Colour of the text's shadow */
    protected static int COLOR_TEXT_SHADOW = 0x000000;

    /** Colour of the top side of the bars before today */
    protected static int COLOR_BAR_BEFORE_TOP = 0xa5acb0;

    /** Colour of the front side of the bars before today */
    protected static int COLOR_BAR_BEFORE_FRONT = 0x828a8f;

    /** Colour of the left and right sides of the bars before today */
    protected static int COLOR_BAR_BEFORE_SIDE = 0x5e6a72;

    /** Colour of the top side of the "Today" bar */
    protected static int COLOR_BAR_TODAY_TOP = 0xffffff;

    /** Colour of the front side of the "Today" bar */
    protected static int COLOR_BAR_TODAY_FRONT = 0xa5acb0;

    /** Colour of the left and right sides of the "Today" bar */
    protected static int COLOR_BAR_TODAY_SIDE = 0x828a8f;

    /** Colour of the top side of the bars after today */
    protected static int COLOR_BAR_AFTER_TOP = 0x5e6a72;

    /** Colour of the front side of the bars after today */
    protected static int COLOR_BAR_AFTER_FRONT = 0x36424a;

    /** Colour of the left and right sides of the bars after today */
    protected static int COLOR_BAR_AFTER_SIDE = 0x1b232a;

    /** Clipping area */
    protected final int CLIPX, CLIPY, CLIPW, CLIPH;

    /** Animation interval while the screen is shown */
    protected final int ANIMATION_INTERVAL_ANIMATE = 50;

    /** Daily health goal in steps */
    protected final int HEALTH_GOAL = 10000;

    /** Listener for events */
    protected IEventListener eventListener;

    /**
     * manIsMoving follows update(boolean); showPopup is toggled by showPopup and hidePopup.
     */
    protected boolean manIsMoving, showPopup;

    protected int stepsToday, dailyAverage, biggestNumberOfSteps;

    /** The number of steps on the last 7 days */
    protected int[] stepsLastWeek = new int[7];

    /**
     * dayOfWeek indexes stepsLastWeek, so it must lie in 0 to 6.
     */
    protected int daysWithStepsLastWeek, dayOfWeek;

    /**
     * Start of the day the data belongs to; showNotify compares against it to detect a new day.
     */
    protected long millisToday;

    /**
     * Colour of the line indicating the health goal
     */
    protected int COLOR_LINE_HEALTH = 0x55a51c;

    /** Colour of the highlighted scale lines */
    protected int COLOR_LINE_SCALE = 0x4d4d4d;

    /** Colour of the text showing the number of steps taken today */
    protected int COLOR_TEXT_STEPS = 0xffffff;

    /** Colour of the text showing the health goal */
    protected int COLOR_TEXT_HEALTH = 0x55a51c;

    /** Colour of the text showing the daily average */
    protected int COLOR_TEXT_AVERAGE = 0x909090;

    /** Colour of the legend texts and headlines (font size "large") */
    protected int COLOR_TEXT_HEADLINES = 0x000000;

    /** Colour of the text displayed in this week's bars on the scale */
    protected int COLOR_TEXT_THISWEEK = 0xffffff;

    /** Colour of the text displayed in past week's bars on the scale */
    protected int COLOR_TEXT_PASTWEEK = 0x767777;

    /** Colour of the top side of the health bar */
    protected int COLOR_BAR_HEALTH_TOP = 0x66bc29;

    /** Colour of the front side of the health bar */
    protected int COLOR_BAR_HEALTH_FRONT = 0x55a51c;

    /** Colour of the left and right sides of the health bar */
    protected int COLOR_BAR_HEALTH_SIDE = 0x5a8e22;

    /** Colour of the top side of the health bar after health */
    protected int COLOR_BAR_HEALTH_AFTER_TOP = 0x658345;

    /** Colour of the front side of the health bar after health */
    protected int COLOR_BAR_HEALTH_AFTER_FRONT = 0x30600d;

    /** Colour of the left and right sides of the health bar after health */
    protected int COLOR_BAR_HEALTH_AFTER_SIDE = 0x1d4a00;

    protected Image imageBackground, imageResultsBackground, imageBarReflection;
    protected Image imageWalkingPersonWhite, imageWalkingPersonHealth, imageBarShadow;

    /**
     * This image can be drawn on by this or another thread and when done, it
     * can be drawn on the display in one go.
     */
    protected Image offscreenBuffer;

    /**
     * Used to queue run on the event thread.
     */
    protected Display display;

    protected int animationCounter, animationLoops, animationFrames;

    /** Translated names of the weekdays */
    protected String[] textWeekdays = new String[7];

    /** Translated texts */
    protected String textStepsToday = "", textHealthGoal = "", textDailyAverage = "", textKilo = "";

    protected int walkingPersonAnimationCounter;

    protected boolean doAnimate = false;

    protected int animationInterval = ANIMATION_INTERVAL_ANIMATE;

    protected int healthWidth, averageWidth;

    protected boolean showHealth;

    protected int coordsBackgroundY;

    protected int coordsScaleZero;

    protected int coordsScaleHeight;

    protected int coordsScaleDistance;

    protected int coordsBarStartX;

    protected int coordsBarStartY;

    protected int coordsBarTextY;

    protected int coordsBarWidth;

    protected int coordsBarDistance;

    protected int coordsShadowDisplacementX;

    protected int coordsShadowDisplacementY;

    protected int coordsTextBackgroundY;

    protected int coordsLeftTextSmallX;

    protected int coordsLeftTextSmallY;

    protected int coordsLeftTextBigX;

    protected int coordsLeftTextBigY;

    protected int coordsRightTextSmallX;

    protected int coordsRightTextSmallY;

    protected int coordsRightTextBigX;

    protected int coordsRightTextBigY;

    protected long nextRepaintMillis = -1;

    protected int updateCounter;

    protected byte currentState = STATE_IDLE;

    /** Interval between switches in milliseconds */
    private final int SWITCH_INTERVAL = 8000;

    /** Translation keys of the weekdays */
    private final String[] WEEKDAYS = {
            "JAVAAPPS_WM_MONDAY_TXT",
            "JAVAAPPS_WM_TUESDAY_TXT",
            "JAVAAPPS_WM_WEDNESDAY_TXT",
            "JAVAAPPS_WM_THURSDAY_TXT",
            "JAVAAPPS_WM_FRIDAY_TXT",
            "JAVAAPPS_WM_SATURDAY_TXT",
            "JAVAAPPS_WM_SUNDAY_TXT"
    };

    /**
     * Replaced on every language update; null until the first one.
     */
    private Command rskCommand;

    private boolean isActive;

    private long nextSwitchTimestamp;

    /**
     * Class constructor
     * @param eventListener
     * @param display
     */
    public GUI(final IEventListener eventListener, final Display display) {
        // Passing false keeps key events delivered to keyPressed.
        super(false);
        // The clip is fixed at 240 by 320, whatever the actual canvas size.
        CLIPX = 0;
        CLIPY = 0;
        CLIPW = 240;
        CLIPH = 320;
        this.display = display;
        this.eventListener = eventListener;
        setFullScreenMode(false);
        setCommandListener(this);
        // This creates the Exit command, so Translator must be ready before construction.
        updateLanguage();
    }

    /**
     * Initializes coordinates, images and the animation state
     * @return false if the images could not be loaded
     */
    public boolean start() {
        // If the images fail to load, this returns before the animation state is set.
        initializeCoords();

        if (!initializeImages()) {
            return false;
        }

        manIsMoving = false;
        walkingPersonAnimationCounter = 15;
        animationLoops = 0;
        animationFrames = ANIM_FRAMES_IDLE;
        showPopup = false;
        healthWidth = 0;
        averageWidth = 0;
        // The first switch falls due 8 s after start.
        setNextSwitchTimestamp();
        return true;
    }

    public void stop() {
    }

    /**
     * Reloads the translated texts
     */
    protected void updateLanguage() {
        // textWeekdays and WEEKDAYS both hold 7 entries, with index 0 for Monday.
        for (int i = 0; i != textWeekdays.length; i++) {
            textWeekdays[i] = Translator.getMessage(WEEKDAYS[i]);
        }
        textStepsToday = Translator.getMessage("JAVAAPPS_WM_STEPS_TODAY_TXT");
        textHealthGoal = Translator.getMessage("JAVAAPPS_WM_HEALTH_GOAL_TXT");
        textDailyAverage = Translator.getMessage("JAVAAPPS_WM_DAILY_AVERAGE_TXT");
        textKilo = Translator.getMessage("JAVAAPPS_WM_KILO_TXT");
        // Rebuilt so that the Exit label follows the current language.
        setRightSoftKey(isActive);
    }

    /**
     * An invisible screen element becomes visible upon the execution of this
     * method.
     */
    protected void showNotify() {
        super.showNotify();
        // Translations are reloaded before the texts are read again.
        if (Translator.localeHasChanged()) {
            Translator.initLocalizationSupport();
        }
        updateLanguage();

        // If a day passed by...
        if (DateUtils.getMillisToday() != millisToday) {
            // A new day means the cached week is stale, so fresh data is requested from the
            // listener.
            eventListener.requestUpdate(this);
        }

        animationInterval = ANIMATION_INTERVAL_ANIMATE;
        doAnimate = true;
        eventListener.screenIsOn();
        // Created once, at the canvas size of the first show.
        if (offscreenBuffer == null) {
            offscreenBuffer = Image.createImage(getWidth(), getHeight());
        }
        // Queues run on the event thread after pending paints.
        display.callSerially(this);
    }

    /**
     * An invisible screen element loses visibility upon the execution of this
     * method.
     */
    protected void hideNotify() {
        super.hideNotify();
        // Stops the animation while the screen is hidden.
        doAnimate = false;
        eventListener.screenIsOff();
    }

    /**
     * Passes the right softkey to the event listener.
     *
     * @param command The invoked Command
     * @param displayable The Displayable the command listener is attached to.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == rskCommand) {
            // -7 is the code the listener receives for Exit; BmiAlert sends it too.
            eventListener.keyPressed(-7);
        }
    }

    protected final void setNextSwitchTimestamp() {
        nextSwitchTimestamp = System.currentTimeMillis() + SWITCH_INTERVAL;
    }

    /**
     * Tells whether the next switch time has passed or lies implausibly far
     * ahead
     *
     * @return true if it is time to switch
     */
    protected final boolean isPastNextSwitchTimestamp() {
        // The switch is not due only while the timestamp is ahead by at most 16 000 ms. If the
        // clock went back and the timestamp lies further ahead, it counts as due.
        if ((System.currentTimeMillis() < nextSwitchTimestamp) && ((nextSwitchTimestamp - System.currentTimeMillis()) <= (2 * SWITCH_INTERVAL))) {
            return false;
        }
        return true;
    }

    protected void initializeCoords() {
        // Derived values: bars start at y 190, bar text at 207, small texts at y 59 and big texts
        // at y 82.
        coordsBackgroundY = -28;

        coordsScaleZero = 182;
        coordsScaleHeight = 70;
        coordsScaleDistance = 14;

        coordsBarStartX = 30;
        coordsBarStartY = coordsScaleZero + 8;
        coordsBarTextY = coordsBarStartY + 17;
        coordsBarWidth = 19;
        coordsBarDistance = 11;

        coordsShadowDisplacementX = -10;
        coordsShadowDisplacementY = -18;

        coordsTextBackgroundY = 34;

        coordsLeftTextSmallX = 6;
        coordsLeftTextSmallY = coordsTextBackgroundY + 25;
        coordsLeftTextBigX = 6;
        coordsLeftTextBigY = coordsTextBackgroundY + 48;
        coordsRightTextSmallX = 234;
        coordsRightTextSmallY = coordsTextBackgroundY + 25;
        coordsRightTextBigX = 234;
        coordsRightTextBigY = coordsTextBackgroundY + 48;
    }

    /**
     * Loads the bar images
     *
     * @return false if an image could not be loaded
     */
    protected boolean initializeImages() {
        try {
            imageBarReflection = Image.createImage("/images/barReflection.png");
            imageBarShadow = Image.createImage("/images/barShadow.png");
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Sets the step data and shows this GUI
     *
     * @param stepsLastWeek The steps of the last 7 days
     * @param daysWithStepsLastWeek Number of days with steps
     * @param dayOfWeek Index of today
     */
    public void initializeGUI(final int[] stepsLastWeek, final int daysWithStepsLastWeek, final int dayOfWeek) {
        // Copies exactly 7 entries, so the caller's array must hold at least 7. Later changes to
        // that array don't affect this GUI.
        System.arraycopy(stepsLastWeek, 0, this.stepsLastWeek, 0,
                this.stepsLastWeek.length);
        // Today's count is read from the copy.
        this.stepsToday = this.stepsLastWeek[dayOfWeek];
        this.daysWithStepsLastWeek = daysWithStepsLastWeek;
        this.dayOfWeek = dayOfWeek;
        this.millisToday = DateUtils.getMillisToday();
        // This needs daysWithStepsLastWeek and dayOfWeek to be set above.
        dailyAverage = getDailyAverage();
        biggestNumberOfSteps = getBiggestNumberOfSteps();
        refresh();
        // Making this the current screen triggers showNotify.
        Display.getDisplay(Main.midlet).setCurrent(this);
    }

    /**
     * This method is called when the user has set his configuration back so
     * that the pedometer resets the value for today.
     */
    public final void resetSteps() {
        stepsToday = 0;
        refresh();
    }

    /**
     * The Model notifies this object what changed (so we might only need to
     * update one of the fields)
     *
     * @param observable The Model calling this method
     * @param argument The object that changed
     */
    public final void update(final IObservable observable, final Object argument) {
    }

    /**
     * The Model notifies this object what changed (so we might only need to
     * update one of the fields)
     *
     * @param observable The Model calling this method
     * @param argument The object that changed
     */
    public final void update(final IObservable observable, final int argument) {
        stepsToday = argument;
        // Keeps today's bar and the maximum in step. The average excludes today, so it is not
        // recomputed.
        stepsLastWeek[dayOfWeek] = stepsToday;
        biggestNumberOfSteps = getBiggestNumberOfSteps();
        refresh();
    }

    /**
     * The Model notifies this object what changed (so we might only need to
     * update one of the fields)
     *
     * @param observable The Model calling this method
     * @param argument The object that changed
     */
    public final void update(final IObservable observable, final String argument) {
    }

    /**
     * The Model notifies this object what changed (so we might only need to
     * update one of the fields)
     *
     * @param observable The Model calling this method
     * @param argument The object that changed
     */
    public final void update(final IObservable observable, final boolean argument) {
        manIsMoving = argument;
    }

    public void run() {
    }

    /**
     * Returns the highest step count of the last week
     *
     * @return The highest step count
     */
    protected int getBiggestNumberOfSteps() {
        // Because the search starts at 0, a week without steps gives 0.
        int steps = 0;
        for (int i = 0; i != stepsLastWeek.length; i++) {
            if (stepsLastWeek[i] > steps) {
                steps = stepsLastWeek[i];
            }
        }
        return steps;
    }

    /**
     * Returns the average steps of the other days with steps
     *
     * @return The rounded average
     */
    protected int getDailyAverage() {
        // Avoids division by zero when no day had steps.
        if (daysWithStepsLastWeek == 0) {
            return 0;
        }
        int average = 0;
        for (int i = 0; i != stepsLastWeek.length; i++) {
            // Today is left out of the sum, while the divisor comes from the caller. For example,
            // 8000 steps on the other days over 3 days gives 2666.67 before rounding.
            if (i != dayOfWeek) {
                average += stepsLastWeek[i];
            }
        }
        return (int) MathUtils.round((double) average / daysWithStepsLastWeek);
    }

    /**
     * This method forces the update of the GUI
     */
    public void refresh() {
        // While animating, no repaint is requested here.
        if (!doAnimate) {
            repaint();
        }
    }

    public void showPopup() {
        showPopup = true;
        refresh();
    }

    public void hidePopup() {
        showPopup = false;
        refresh();
    }

    public boolean isPopupShowing() {
        return showPopup;
    }

    /**
     * Set the right softkey's label to "Exit"
     */
    public void setRightSoftKey(final boolean isActive) {
        // There is no command yet on the first call, and MicroEmulator's removeCommand throws on
        // null. Removing the old command keeps a single Exit command.
        if (rskCommand != null) {
            removeCommand(rskCommand);
        }
        rskCommand = new Command(Translator.getMessage("JAVAAPPS_WM_EXIT_SK"),
                Command.EXIT, 1);
        addCommand(rskCommand);
    }

    /**
     * Called when a key is pressed.
     *
     * @param keyCode the key code of the key that was pressed as defined in
     *            class Canvas or a game action code.
     */
    protected void keyPressed(final int keyCode) {
        super.keyPressed(keyCode);
    }
}
