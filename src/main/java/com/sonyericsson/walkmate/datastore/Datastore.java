package com.sonyericsson.walkmate.datastore;

import com.sonyericsson.walkmate.utils.DateUtils;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps each day's step total in RMS, one record per date.
 */
public class Datastore {

	private static final String RECORDSTORE_STEPS = "STEPS";

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	/**
	 * Returns today's step total.
	 * 
	 * @return the total, 0 where none is stored
	 * @throws RecordStoreException
	 */
	public static int getStepsForToday() throws RecordStoreException {
		return getStepsForLastWeek()[DateUtils.getDayOfWeekToday()];
	}

	/**
	 * Stores today's step total.
	 * 
	 * @param steps
	 *            (the total)
	 * @throws RecordStoreException
	 */
	public static void setStepsForToday(final int steps) throws RecordStoreException {
		final int[] date = DateUtils.convertMillisToDate(DateUtils.getMillisNow());
		setSteps(steps, date[0], date[1], date[2]);
	}

	/**
	 * Stores a date's step total, replacing what that date held.
	 * 
	 * @param steps
	 *            (the total)
	 * @param year
	 *            (year)
	 * @param month
	 *            (month, 1 to 12)
	 * @param day
	 *            (day of the month)
	 * @throws RecordStoreException
	 */
	public static void setSteps(final int steps, final int year, final int month, final int day)
			throws RecordStoreException {
		final int date = year * 10000 + month * 100 + day;
		final String data = date + "=" + steps;
		final RecordStore datastore = RecordStore.openRecordStore(RECORDSTORE_STEPS, true);
		try {
			final int recordid = findRecord(datastore, date);
			if (recordid == -1) {
				datastore.addRecord(data.getBytes(), 0, data.length());
			} else {
				datastore.setRecord(recordid, data.getBytes(), 0, data.length());
			}
		} finally {
			datastore.closeRecordStore();
		}
	}

	/**
	 * Returns the totals of today and the six days before it, indexed by weekday (0 Monday to 6
	 * Sunday): the days before today's index are this week's, those after it last week's.
	 * 
	 * @return the seven totals, 0 where none is stored
	 * @throws RecordStoreException
	 */
	public static int[] getStepsForLastWeek() throws RecordStoreException {
		final int[] steps = new int[7];
		final int today = DateUtils.getDayOfWeekToday();
		// Noon of each day keeps its date although a change to or from daylight saving time
		// makes a day 23 or 25 hours long.
		final long noon = DateUtils.getMillisToday() + MILLIS_PER_DAY / 2;
		final String[] prefixes = new String[steps.length];
		for (int i = 0; i != steps.length; i++) {
			final int[] date = DateUtils.convertMillisToDate(noon - i * MILLIS_PER_DAY);
			prefixes[i] = (date[0] * 10000 + date[1] * 100 + date[2]) + "=";
		}
		final RecordStore datastore = RecordStore.openRecordStore(RECORDSTORE_STEPS, true);
		final RecordEnumeration records = datastore.enumerateRecords(null, null, false);
		try {
			while (records.hasNextElement()) {
				final String data = new String(records.nextRecord());
				for (int i = 0; i != prefixes.length; i++) {
					if (data.startsWith(prefixes[i])) {
						steps[(today - i + 7) % 7] = Integer.parseInt(data.substring(prefixes[i].length()));
					}
				}
			}
		} finally {
			records.destroy();
			datastore.closeRecordStore();
		}
		return steps;
	}

	/**
	 * Counts the days with steps among the six days before today.
	 * 
	 * @return the number of days
	 * @throws RecordStoreException
	 */
	public static int getDaysWithStepsLastWeek() throws RecordStoreException {
		final int[] steps = getStepsForLastWeek();
		final int today = DateUtils.getDayOfWeekToday();
		int days = 0;
		for (int i = 0; i != steps.length; i++) {
			if (i != today && steps[i] != 0) {
				days++;
			}
		}
		return days;
	}

	/**
	 * Finds the record of a date.
	 * 
	 * @return the record id, or -1 where the date has none
	 */
	private static int findRecord(final RecordStore datastore, final int date)
			throws RecordStoreException {
		final RecordEnumeration records = datastore.enumerateRecords(null, null, false);
		try {
			final String prefix = date + "=";
			while (records.hasNextElement()) {
				final int recordid = records.nextRecordId();
				if (new String(datastore.getRecord(recordid)).startsWith(prefix)) {
					return recordid;
				}
			}
			return -1;
		} finally {
			records.destroy();
		}
	}
}
