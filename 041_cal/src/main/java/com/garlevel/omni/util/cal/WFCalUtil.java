/*
 * Process-wide entry point for calendar arithmetic. A single lazily created instance owns a
 * WFCalCollection, and each public method looks up a calendar by process definition id and
 * calendar id. Calendars named "DEFAULT 24/7", in any letter case, use plain GregorianCalendar
 * addition or millisecond differences; other calendars delegate to WFCalendar. Calendars must be
 * added through getCalCollection before lookups find them, and unknown calendars yield null or 0.
 */
package com.garlevel.omni.util.cal;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WFCalUtil {
	private static WFCalUtil sharedInstance = null;

	private WFCalCollection wfCalCollection = null;

	/**
	 * This stays false here, so writeOUT prints nothing.
	 */
	private static boolean debugFlag = false;

	private WFCalUtil() {
		wfCalCollection = new WFCalCollection();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized WFCalUtil getSharedInstance() {
		if (sharedInstance == null)
			sharedInstance = new WFCalUtil();
		return sharedInstance;
	}

	public WFCalCollection getCalCollection() {
		return wfCalCollection;
	}

/**
 * Adds days, hours and minutes to startDate under the chosen calendar, passing zero seconds to
 * WFCalendar. Returns null when the calendar is unknown.
 */
public Date getNextDateTime(Date startDate, int days, int hours, int minutes, int processDefId, int calId)
	{
		writeOUT("[WFCalUtil] getNextDateTime() startDate >> " + startDate + "  days >> " + days + "  minutes >> " + minutes + "  processDefId >> " + processDefId + "  calId >> " + calId);

		Date date = startDate;
		int calRuleId = 0;
		boolean checkWorkingFlag = false;

		WFCalendar wfCalendar = wfCalCollection.getCalById(processDefId, calId);
		if (wfCalendar != null)
		{
			WFCalRule wfCalRule = null;
		
			int currentTime = 0;
			
			// Convert the source date to GrogorianCalendar.
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);

			
			// For a round-the-clock calendar, fields are added in order and GregorianCalendar
			// carries any overflow, e.g. 90 minutes from 10:45 gives 12:15.
			if(wfCalendar.getCalName().equalsIgnoreCase(WFCalConstant.DEFAULT_24_7_CAL_NAME))
			{
				gc.add(Calendar.DATE, days);
				gc.add(Calendar.HOUR_OF_DAY, hours);
				gc.add(Calendar.MINUTE, minutes);
				return gc.getTime();
			}

			writeOUT("startDate "+ startDate +"    days: "+days+"     hours:"+hours+"      minutes "+minutes);
			date = wfCalendar.getNextDateTime(startDate, days, hours, minutes,0);			
			return date;
		}
		
		return null;
	}
	
/**
 * Works like the five-argument form but also adds seconds.
 */
public Date getNextDateTime(Date startDate, int days, int hours, int minutes, int seconds, int processDefId, int calId)
{
	writeOUT("[WFCalUtil] getNextDateTime() startDate >> " + startDate + "  days >> " + days + "  hours >> " + hours + "  minutes >> " + minutes + "  seconds >> " + seconds + "  processDefId >> " + processDefId + "  calId >> " + calId);

	Date date = startDate;
	int calRuleId = 0;
	boolean checkWorkingFlag = false;

	WFCalendar wfCalendar = wfCalCollection.getCalById(processDefId, calId);
	if (wfCalendar != null)
	{
		WFCalRule wfCalRule = null;
	
		int currentTime = 0;
		
		// Convert the source date to GrogorianCalendar.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);

		
		if(wfCalendar.getCalName().equalsIgnoreCase(WFCalConstant.DEFAULT_24_7_CAL_NAME))
		{
			gc.add(Calendar.DATE, days);
			gc.add(Calendar.HOUR_OF_DAY, hours);
			gc.add(Calendar.MINUTE, minutes);
			gc.add(Calendar.SECOND, seconds);
			return gc.getTime();
		}

		writeOUT("startDate "+ startDate +"    days: "+days+"     hours:"+hours+"      minutes "+minutes+"seconds"+seconds);
		date = wfCalendar.getNextDateTime(startDate, days, hours, minutes, seconds);			
		return date;
	}
	
	return null;
}
	
	/**
	 * Years and months are applied by calendar addition even for working calendars. Only days,
	 * hours, minutes and seconds go through WFCalendar's working-time logic.
	 */
	public Date getNextDateTime(Date startDate, int years, int months, int days, int hours, int minutes, int seconds, int processDefId, int calId)
	{
		writeOUT("[WFCalUtil] getNextDateTime() startDate >> " + startDate + "  years >> " + years + "  months >> " + months + "  days >> " + days + "  hours >> " + hours + "  minutes >> " + minutes + "  seconds >> " + seconds + "  processDefId >> " + processDefId + "  calId >> " + calId);

		Date date = startDate;
		int calRuleId = 0;
		boolean checkWorkingFlag = false;

		WFCalendar wfCalendar = wfCalCollection.getCalById(processDefId, calId);
		if (wfCalendar != null)
		{
			WFCalRule wfCalRule = null;
		
			int currentTime = 0;
			
			// Convert the source date to GrogorianCalendar.
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);

			
			if(wfCalendar.getCalName().equalsIgnoreCase(WFCalConstant.DEFAULT_24_7_CAL_NAME))
			{
				gc.add(Calendar.YEAR, years);
				gc.add(Calendar.MONTH, months);
				gc.add(Calendar.DATE, days);
				gc.add(Calendar.HOUR_OF_DAY, hours);
				gc.add(Calendar.MINUTE, minutes);
				gc.add(Calendar.SECOND, seconds);
				return gc.getTime();
			}
			
			//add years and months in proper way and then proceed further
			gc.add(Calendar.YEAR, years);
			gc.add(Calendar.MONTH, months);
			startDate = gc.getTime();
			
			
			writeOUT("startDate "+ startDate +"    years: "+years+"    months: "+months+"    days: "+days+"     hours:"+hours+"      minutes "+minutes+"      seconds "+seconds);
			date = wfCalendar.getNextDateTime(startDate, days, hours, minutes, seconds);			
			return date;
		}
		
		return null;
	}
	
	/**
	 * Counts whole 24-hour periods between the dates, truncated toward zero; e.g. 36 hours gives
	 * 1, and a negative span gives a negative count.
	 */
	private int getDayCount(Date startDate, Date endDate)
	{
		long startTimeInMillis = startDate.getTime();
		long endTimeInMillis = endDate.getTime();
		long dayCount = (endTimeInMillis - startTimeInMillis) / (1000 * 60 * 60 * 24);
		return (int) dayCount;
	}

	/**
	 * The argument order is calId then processDefId, unlike the other methods. Returns 0 when the
	 * calendar is unknown.
	 */
	public int getWorkingDayCount(Date startDate, Date endDate, int calId, int processDefId)
	{
		WFCalendar wfCalendar = wfCalCollection.getCalById(processDefId, calId);
		if (wfCalendar != null)
		{
			return wfCalendar.getWorkingDayCount(startDate, endDate);
		}
		return 0;
	}

	static void writeOUT(String outStr)
	{
		if(debugFlag)
			System.out.println(outStr);
	}

/**
 * Returns the seconds between the dates: elapsed wall-clock seconds for the round-the-clock
 * calendar, otherwise the result of WFCalendar.subtractDate. Returns 0 when no calendar matches.
 */
public long subtractDate(Date startDate, Date endDate, int processDefId, int calId)
{
	writeOUT("[WFCalUtil] subtractDate() startDate >> " + startDate + "  endDate >> " + endDate + "  processDefId >> " + processDefId + "  calId >> " + calId);
	
	WFCalendar wfCalendar = wfCalCollection.getCalById(processDefId, calId);
	if (wfCalendar != null)
	{
		if(wfCalendar.getCalName().equalsIgnoreCase(WFCalConstant.DEFAULT_24_7_CAL_NAME))
			return (endDate.getTime() - startDate.getTime()) / 1000;
			
		return wfCalendar.subtractDate(startDate, endDate);
	}
	return 0;
}

	/**
	 * Builds sample dates, which are logged only when debugFlag is set, then registers a sample
	 * calendar with three hour ranges in the shared collection.
	 */
	public static void main(String[] args) 
	{
		Calendar cal = GregorianCalendar.getInstance();

		// Calendar months are zero-based, so 7 is August.
		cal.set(2007, 7, 15);
		Date date1 = cal.getTime();
		writeOUT("[WFCalUtil] main() date1 > " + date1);

		cal.set(2007, 0, 1);
		Date date2 = cal.getTime();
		writeOUT("[WFCalUtil] main() date2 > " + date2);

		cal.set(2007, 7, 10, 0, 0);
		Date date3 = cal.getTime();
		writeOUT("[WFCalUtil] main() date3 > " + date3);

		cal.set(2007,1, 22, 18, 38, 0);
		Date date4 = cal.getTime();
		writeOUT("[WFCalUtil] main() date4 > " + date4);

		cal.set(2007, 1, 22, 18, 57);
		Date date5 = cal.getTime();
		writeOUT("[WFCalUtil] main() date5 > " + date5);

		cal.set(2007, 4, 29, 19, 5,13);
		Date date6 = cal.getTime();
		writeOUT("[WFCalUtil] main() date6 > " + date6);

		cal.set(2007, 4, 19,5,13,513);
		Date date7 = cal.getTime();
		writeOUT("[WFCalUtil] main() date7 > " + date7);
		
		WFCalendar wfCal = new WFCalendar(120, 2, "expirycal", 344, new Date(), "This is test Calendar..");
		wfCal.addHourRange(0, 1, 0, 1100);
		wfCal.addHourRange(0, 2, 1400, 1900);
		wfCal.addHourRange(0, 3, 2100, 2400);
		
		WFCalUtil.getSharedInstance().getCalCollection().addCalendar(wfCal);
	}
}
