/*
 * Counts the user's steps for the current day and keeps them in Datastore while showing them in
 * the GUI. startApp loads stored counts, starts the pedometer and then the GUI, and quits if
 * either fails. It then observes the pedometer, and the GUI observes this class. Each step update
 * first runs checkTimeAndDate, which handles a day change or a periodic save, and then passes the
 * running total to the GUI. destroyApp stops both and writes today's total.
 */
package com.sonyericsson.walkmate;

import com.sonyericsson.walkmate.datastore.Datastore;
import com.sonyericsson.walkmate.gui.FactoryGui;
import com.sonyericsson.walkmate.gui.GUI;
import com.sonyericsson.walkmate.mvc.AObservable;
import com.sonyericsson.walkmate.mvc.IEventListener;
import com.sonyericsson.walkmate.mvc.IObservable;
import com.sonyericsson.walkmate.mvc.IObserver;
import com.sonyericsson.walkmate.pedometer.Pedometer;
import com.sonyericsson.walkmate.pedometer.ST_Pedometer;
import com.sonyericsson.walkmate.pedometer.UtilityPedometer;
import com.sonyericsson.walkmate.utils.DateUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * Main entry point of the Application. Handles the life-cycle, does the
 * coordination of GUI, Pedometer and Database.
 * 
 */
public class Main extends MIDlet implements IObservable, IObserver,
		IEventListener {

	private static final byte PEDOMETER_ST = 1;

	private static final byte PEDOMETER_UTILITY = 2;

	/**
	 * Chosen at startApp: PEDOMETER_ST builds an ST_Pedometer, PEDOMETER_UTILITY a
	 * UtilityPedometer.
	 */
	private static final byte PEDOMETER_TYPE = PEDOMETER_ST;

	private final int BT_EXIT = -7;

	/**
	 * The platform calls startApp again when resuming from pause, so this flag stops a second
	 * initialisation.
	 */
	private boolean appIsRunning = false;

	private AObservable observable;

	private GUI gui;

	/**
	 * The backlight probe runs once, on the first screenIsOn, and isActive keeps its result for
	 * keyPressed.
	 */
	private boolean isActiveSet;
	private boolean isActive;

	private Pedometer pedometer;

	private int stepsToday;

	private int[] stepsLastWeek;

	private int daysWithStepsLastWeek;

	/**
	 * Start of the tracked day; when DateUtils.getMillisToday returns another value, a new day has
	 * begun.
	 */
	private long millisToday;

	private long millisLastSave;

	/**
	 * Set to -1 by initializeSteps, so the next save check writes even an unchanged non-negative
	 * count.
	 */
	private int stepsLastSave;

	/**
	 * One minute in milliseconds, the shortest gap between periodic saves.
	 */
	private static final long SAVE_INTERVAL = 60000;

	/**
	 * This is just our main midlet.
	 */
	public static MIDlet midlet;

	public Main() {
	}

	public final void startApp() {

		midlet = this;

		// If App is already running. then just return.
		if (appIsRunning) {
			return;
		}
		appIsRunning = true;

		isActiveSet = false;

		observable = new AObservable() {
			// anonymous
		};

		// Must run before initializeGUI, which takes stepsLastWeek and daysWithStepsLastWeek.
		initializeSteps();

		if (PEDOMETER_TYPE == PEDOMETER_UTILITY) {
			pedometer = new UtilityPedometer();
		} else {
			pedometer = new ST_Pedometer();
		}

		// No GUI exists yet and nothing is saved, so the app ends without calling destroyApp.
		if (!pedometer.start()) {
			this.notifyDestroyed();
			return;
		}

		gui = FactoryGui.getInstance(this, Display.getDisplay(this));

		if (!gui.start()) {
			destroyApp(true);
			this.notifyDestroyed();
			return;
		}

		gui.initializeGUI(stepsLastWeek, daysWithStepsLastWeek,
				DateUtils.getDayOfWeekToday());

		pedometer.addObserver(this);
		addObserver(gui);

		millisToday = DateUtils.getMillisToday();
		millisLastSave = DateUtils.getMillisNow();

	}

	public final void pauseApp() {
		this.notifyPaused();

	}

	/**
	 * A null pedometer means there is nothing left to stop, so repeated calls do nothing.
	 */
	public final void destroyApp(final boolean unconditional) {
		if (pedometer != null) {
			pedometer.stop();
			pedometer = null;
			gui.stop();
			gui = null;

			// If midnight passed while running, the old total is saved under the old date and
			// today's stored count is reloaded before it is written.
			if (DateUtils.getMillisToday() != millisToday) {
				saveSteps(millisToday);
				initializeSteps();

			}

			try {
				Datastore.setStepsForToday(stepsToday);

			} catch (RecordStoreException nothingToDo) {
				nothingToDo.printStackTrace();
			}
		}

	}

	/**
	 * Called when the screen is turned on. The first time, checks whether the
	 * backlight can be controlled and sets the right soft key accordingly.
	 */
	public void screenIsOn() {
		if (!isActiveSet) {
			isActiveSet = true;
			isActive = isActive();
			gui.setRightSoftKey(isActive);
		}

		pedometer.allowPowerSaving(false);
	}

	public void screenIsOff() {
		if (pedometer != null) {
			pedometer.allowPowerSaving(true);
		}

		// The save runs only when the count changed; stepsLastSave moves only on success, so a
		// failed write is tried again.
		if (stepsLastSave != stepsToday && saveSteps(millisToday)) {
			stepsLastSave = stepsToday;
		}

		millisLastSave = DateUtils.getMillisNow();
	}

	/**
	 * @return false if the steps could not be written, so that they are tried again
	 */
	private final boolean saveSteps(final long millis) {
		try {
			final int[] date = DateUtils.convertMillisToDate(millis);

			Datastore.setSteps(stepsToday, date[0], date[1], date[2]);

		} catch (RecordStoreException nothingToDo) {
			return false;
		}
		return true;
	}

	private final void initializeSteps() {
		stepsLastSave = -1;
		try {
			stepsToday = Datastore.getStepsForToday();
			stepsLastWeek = Datastore.getStepsForLastWeek();
			daysWithStepsLastWeek = Datastore.getDaysWithStepsLastWeek();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	private final boolean isActive() {

		// Per MIDP, flashBacklight returns false when the device gives no backlight control.
		return Display.getDisplay(this).flashBacklight(0);
	}

	private final void checkTimeAndDate() {
		// Example: steps counted before midnight, first update after it: the old day's total is
		// saved, the counters reload for the new day and the GUI is rebuilt.
		if (DateUtils.getMillisToday() != millisToday) {
			saveSteps(millisToday);
			millisToday = DateUtils.getMillisToday();
			millisLastSave = DateUtils.getMillisNow();
			initializeSteps();

			gui.initializeGUI(stepsLastWeek, daysWithStepsLastWeek,
					DateUtils.getDayOfWeekToday());

		} else if (Math.abs(DateUtils.getMillisNow() - millisLastSave) > SAVE_INTERVAL) {
			if (stepsLastSave != stepsToday && saveSteps(millisToday)) {
				stepsLastSave = stepsToday;
			}
			millisLastSave = DateUtils.getMillisNow();
		}
	}

	public final void update(final IObservable observable, final Object object) {
		// Nothing to do
	}

	public final void update(final IObservable observable, final int steps) {
		// Runs first so that, after a day change, these steps are added to the new day's count.
		checkTimeAndDate();

		stepsToday += steps;

		setChanged();
		notifyObservers(stepsToday);
	}

	public final void update(final IObservable observable,
			final String value) {
		// Nothing to do

	}

	public final void update(final IObservable observable, final boolean screen) {
		setChanged();
		// Screen state only passes through to the observers, such as the GUI.
		notifyObservers(screen);
	}

	public void keyPressed(final int keyCode) {
		if (keyCode == BT_EXIT) {
			// With backlight control the app exits; without it, a null current Displayable asks
			// the platform to send the app to the background.
			if (isActive) {
				destroyApp(true);
				this.notifyDestroyed();
			} else {
				Display.getDisplay(this).setCurrent(gui);
				Display.getDisplay(this).setCurrent(null);
				Display.getDisplay(this).setCurrent(null);
			}
		}

	}

	public final void requestUpdate(final IObserver observer) {
		// A refresh request from an observer only triggers the day-change and save check.
		checkTimeAndDate();
	}

	public final void addObserver(final IObserver observer) {
		observable.addObserver(observer);
	}

	public final void removeObserver(final IObserver observer) {
		observable.removeObserver(observer);
	}

	public final void notifyObservers(final Object object) {
		observable.notifyObservers(object);
	}

	public final void notifyObservers(final int value) {
		observable.notifyObservers(value);
	}

	public final void notifyObservers(final String value) {
		observable.notifyObservers(value);
	}

	public final void notifyObservers(final boolean screen) {
		observable.notifyObservers(screen);
	}

	public final void setChanged() {
		observable.setChanged();
	}

}
