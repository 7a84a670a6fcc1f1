package com.garlevel.omni.util.cal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One working-time calendar of a process (process 0 for a global one). Rule 0 is the normal
 * working day, holding the default hour ranges; the other rules name a date (calDate), or a
 * weekday (every one, or its occurrence in the month), each from its wef date on, and say whether
 * that day is working (W: default hours unless the rule has its own), partial (P: its own hours)
 * or not working (N). A date rule wins over an occurrence rule, which wins over a weekly rule.
 */
public class WFCalendar {

	private final int processDefId;
	private final int calId;
	private final String calName;
	private final int gmtDiff;
	private final Date lastModifiedOn;
	private final String comments;
	private final TreeMap<Integer, WFCalRule> rules = new TreeMap<Integer, WFCalRule>();

	/** A day is searched at most this far ahead for working time. */
	private static final int MAX_DAYS = 3660;

	public WFCalendar(int processDefId, int calId, String calName, int gmtDiff, Date lastModifiedOn, String comments) {
		this.processDefId = processDefId;
		this.calId = calId;
		this.calName = calName;
		this.gmtDiff = gmtDiff;
		this.lastModifiedOn = lastModifiedOn;
		this.comments = comments;
		rules.put(0, new WFCalRule(0, "Default", null, 0, WFCalConstant.WORKING_DAY, WFCalConstant.EVERY_DOW, null));
	}

	public int getProcessDefId() {
		return processDefId;
	}

	public int getCalId() {
		return calId;
	}

	public String getCalName() {
		return calName;
	}

	public void addRule(int calRuleId, String def, Date calDate, int occurrence, char workingMode, int dayOfWeek, Date wef) {
		rules.put(calRuleId, new WFCalRule(calRuleId, def, calDate, occurrence, workingMode, dayOfWeek, wef));
	}

	public void addHourRange(int calRuleId, int rangeId, int startTime, int endTime) {
		WFCalRule rule = rules.get(calRuleId);
		if (rule == null) {
			System.err.println("[WFCalendar] addHourRange() no rule " + calRuleId + " in calendar " + calId);
			return;
		}
		rule.addHourRange(rangeId, new WFCalHourRange(calId, calRuleId, rangeId, startTime, endTime));
	}

	private static boolean sameDay(Date a, Date b) {
		GregorianCalendar x = new GregorianCalendar(), y = new GregorianCalendar();
		x.setTime(a);
		y.setTime(b);
		return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
	}

	private static Date startOfDay(Date d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		return gc.getTime();
	}

	private static Date nextDay(Date d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(startOfDay(d));
		gc.add(Calendar.DATE, 1);
		return gc.getTime();
	}

	/** The rule that decides the given day. */
	WFCalRule getRule(Date day) {
		WFCalRule dateRule = null, occurrenceRule = null, weeklyRule = null;
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(day);
		for (WFCalRule rule : rules.values()) {
			if (rule.getCalRuleId() == 0 || (rule.getWef() != null && startOfDay(rule.getWef()).after(day)))
				continue;
			if (rule.getCalDate() != null) {
				if (sameDay(rule.getCalDate(), day))
					dateRule = rule;
			} else if (rule.getDayOfWeek() > 0) {
				if (rule.getOccurence() > 0) {
					if (rule.satisfySpecialRule(day))
						occurrenceRule = rule;
				} else if (rule.getDayOfWeek() == gc.get(Calendar.DAY_OF_WEEK))
					weeklyRule = rule;
			}
		}
		return dateRule != null ? dateRule : occurrenceRule != null ? occurrenceRule : weeklyRule != null ? weeklyRule : rules.get(0);
	}

	/** The working periods of the day holding the given date, as [start, end) pairs in time order. */
	private List<Date[]> periods(Date day) {
		List<Date[]> list = new ArrayList<Date[]>();
		WFCalRule rule = getRule(day);
		if (rule.getWorkingMode() == WFCalConstant.NON_WORKING_DAY)
			return list;
		if (rule.getHourRangeMap().isEmpty() && rule.getWorkingMode() == WFCalConstant.WORKING_DAY)
			rule = rules.get(0);
		TreeMap<Integer, WFCalHourRange> byStart = new TreeMap<Integer, WFCalHourRange>();
		for (Iterator itr = rule.getHourRangeMap().entrySet().iterator(); itr.hasNext();) {
			WFCalHourRange range = (WFCalHourRange) ((Map.Entry) itr.next()).getValue();
			if (range.getDuration() > 0)
				byStart.put(range.getStartTime(), range);
		}
		for (WFCalHourRange range : byStart.values()) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(startOfDay(day));
			gc.add(Calendar.MINUTE, range.getStartTime() / 100 * 60 + range.getStartTime() % 100);
			Date periodStart = gc.getTime();
			gc.setTime(startOfDay(day));
			gc.add(Calendar.MINUTE, range.getEndTime() / 100 * 60 + range.getEndTime() % 100);
			list.add(new Date[] { periodStart, gc.getTime() });
		}
		return list;
	}

	private boolean isWorkingDay(Date day) {
		return !periods(day).isEmpty();
	}

	/**
	 * Moves startDate on by the given number of working days (same time of day), then adds the
	 * hours, minutes and seconds in working time only. Null when no working time lies ahead.
	 */
	public Date getNextDateTime(Date startDate, int days, int hours, int minutes, int seconds) {
		Date cursor = startDate;
		GregorianCalendar gc = new GregorianCalendar();
		for (int moved = 0, guard = 0; moved < days; guard++) {
			if (guard > MAX_DAYS)
				return null;
			gc.setTime(cursor);
			gc.add(Calendar.DATE, 1);
			cursor = gc.getTime();
			if (isWorkingDay(cursor))
				moved++;
		}
		long remaining = ((long) hours * 3600 + (long) minutes * 60 + seconds) * 1000;
		if (remaining <= 0)
			return cursor;
		Date day = cursor;
		for (int guard = 0; guard <= MAX_DAYS; guard++, day = nextDay(day)) {
			for (Date[] p : periods(day)) {
				if (!cursor.before(p[1]))
					continue;
				Date from = cursor.after(p[0]) ? cursor : p[0];
				long available = p[1].getTime() - from.getTime();
				if (remaining <= available)
					return new Date(from.getTime() + remaining);
				remaining -= available;
				cursor = p[1];
			}
		}
		return null;
	}

	/** Working seconds from startDate to endDate; negative when endDate comes first. */
	public long subtractDate(Date startDate, Date endDate) {
		if (endDate.before(startDate))
			return -subtractDate(endDate, startDate);
		long millis = 0;
		for (Date day = startDate; !startOfDay(day).after(endDate); day = nextDay(day)) {
			for (Date[] p : periods(day)) {
				long from = Math.max(p[0].getTime(), startDate.getTime());
				long to = Math.min(p[1].getTime(), endDate.getTime());
				if (to > from)
					millis += to - from;
			}
		}
		return millis / 1000;
	}

	/** Working days after startDate's day up to and including endDate's day. */
	public int getWorkingDayCount(Date startDate, Date endDate) {
		int count = 0;
		for (Date day = nextDay(startDate); !day.after(endDate); day = nextDay(day))
			if (isWorkingDay(day))
				count++;
		return count;
	}
}
