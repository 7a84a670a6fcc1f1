/*
 * Describes one calendar rule: its working mode, an optional date, a weekday and occurrence within
 * the month, and a set of hour ranges for the day ordered by range id. satisfySpecialRule decides
 * whether a date matches the weekday-occurrence pattern. The hour ranges give the day's first and
 * last working moments, its total working seconds, and running totals of working seconds from a
 * given time. minHourRangeId and maxHourRangeId track the lowest and highest ids added, and the
 * cached total is reset whenever a range is added.
 */
package com.garlevel.omni.util.cal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class WFCalRule
{
	private int calRuleId = 0;
	private String def = null;
	private Date calDate = null;
	private int occurence = 0;
	private char workingMode = WFCalConstant.NON_WORKING_DAY;
	private int dayOfWeek = 0;
	private Date wef = null;

	/**
	 * -999 marks the total as not computed; addHourRange resets it to this value.
	 */
	private long totWorkingSeconds = -999;
	/**
	 * Keys are range ids as Strings, ordered by their numeric value: "2" sorts before "10".
	 */
	private TreeMap calHourRangeCol = new TreeMap(new Comparator() {
		public int compare(Object a, Object b)
		{
			int x = Integer.parseInt((String) a);
			int y = Integer.parseInt((String) b);
			return x < y ? -1 : (x == y ? 0 : 1);
		}
	});
	/**
	 * The lowest and highest range ids seen by addHourRange. The range with the smallest id is
	 * taken as the day's first range, and the range with the largest id as its last.
	 */
	int minHourRangeId = Integer.MAX_VALUE;
	int maxHourRangeId = 0;

	public WFCalRule(int calRuleId, String def, Date calDate, int occurence, char workingMode, int dayOfWeek, Date wef)
	{
		this.calRuleId = calRuleId;
		this.def = def;
		this.calDate = calDate;
		this.occurence = occurence;
		this.workingMode = workingMode;
		this.dayOfWeek = dayOfWeek;
		this.wef = wef;
	}

	public int getCalRuleId()
	{
		return calRuleId;
	}

	void setCalRuleId(int calRuleId)
	{
		this.calRuleId = calRuleId;
	}

	public String getDef()
	{
		return def;
	}

	void setDef(String def)
	{
		this.def = def;
	}

	public Date getCalDate()
	{
		return calDate;
	}

	void setCalDate(Date calDate)
	{
		this.calDate = calDate;
	}

	public int getOccurence()
	{
		return occurence;
	}

	void setOccurence(int occurrence)
	{
		this.occurence = occurrence;
	}

	public char getWorkingMode()
	{
		return workingMode;
	}

	void setWorkingMode(char workingMode)
	{
		this.workingMode = workingMode;
	}

	public int getDayOfWeek()
	{
		return dayOfWeek;
	}

	void setDayOfWeek(int dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}

	public Date getWef()
	{
		return wef;
	}

	void setWef(Date wef)
	{
		this.wef = wef;
	}

	public int getStartTimeForDay()
	{
		// Throws NullPointerException when no range has been added, because the map has no entry
		// for Integer.MAX_VALUE.
		return ((WFCalHourRange) calHourRangeCol.get(String.valueOf(minHourRangeId))).getStartTime();
	}

	public int getEndTimeForDay()
	{
		return ((WFCalHourRange) calHourRangeCol.get(String.valueOf(maxHourRangeId))).getEndTime();
	}

	public void addHourRange(int rangeId,WFCalHourRange wfCalHourRange)
	{
		// Ids are stored as Strings for the parsing comparator; a repeated id replaces the earlier
		// range.
		calHourRangeCol.put(String.valueOf(rangeId), wfCalHourRange);

		if (maxHourRangeId < rangeId)
			maxHourRangeId = rangeId;
		if (minHourRangeId > rangeId)
			minHourRangeId = rangeId;
				
		totWorkingSeconds = -999;
	}
	
	public TreeMap getHourRangeMap(){
		
		return calHourRangeCol;
	}
	

	/**
	 * Walks the ranges in ascending id order, starting at the first range whose end is not before
	 * the time of day of date. Each row holds a range and the working seconds from date to that
	 * range's end. Returns null when the time is after every range.
	 */
	public ArrayList getCumulativeDifference(Date date)
	{
		ArrayList cumulative = null;
		WFCalHourRange wfCalHourRange = null;
		Object row[] = null;
		boolean found = false;
		boolean bFirstRangeFound=false;
		int currentTime=0;
		int currentTimeSeconds=0;
		int cumulativeDiff=0;
		for (Iterator itr = calHourRangeCol.entrySet().iterator(); itr.hasNext();) {
			wfCalHourRange = (WFCalHourRange) ((Map.Entry) itr.next()).getValue();
			
			//Get Current Time only for first time.
			if(!bFirstRangeFound)
			{
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(date);
	
				currentTime=gc.get(Calendar.HOUR_OF_DAY)*100+gc.get(Calendar.MINUTE);
				// The time is written as HHMMSS so it can be compared with range ends scaled by
				// 100, e.g. 10:15:30 gives 101530 against 1100*100 = 110000.
				currentTimeSeconds=currentTime*100+gc.get(Calendar.SECOND);
				
				if(currentTimeSeconds<=wfCalHourRange.getEndTime()*100)
				{
					found=true;
					// When the time falls before this range's start, nothing is subtracted, so the
					// whole range counts and the gap before it adds nothing.
					if(wfCalHourRange.getStartTime()<=currentTime){
						int diffInMinutes = (currentTime / 100 - wfCalHourRange.getStartTime() / 100) * 60 + (currentTime % 100 - wfCalHourRange.getStartTime() % 100);
						// Example: for range 0900-1100 at 10:15:30 this gives -(75*60)-30 = -4530.
						// Adding the 7200-second duration then leaves 2670 seconds until 11:00.
						cumulativeDiff=-(diffInMinutes*60)-gc.get(Calendar.SECOND);
					}
					bFirstRangeFound=true;
					cumulative = new ArrayList();
				}
			}
			
			if(found)
			{
				row = new Object[2];	
				row[0] = wfCalHourRange;
				cumulativeDiff+=wfCalHourRange.getDuration();
				row[1] = new Integer(cumulativeDiff);
				
				cumulative.add(row);
			}
		
		}
		return cumulative;


	}

	/**
	 * Does the same walk in descending id order, starting at the first range whose start is not
	 * after the time of day. Rows are collected down to the lowest id. Returns an empty list, not
	 * null, when the time precedes every range.
	 */
	public ArrayList getPreviousCumulativeDifference(Date date)
	{
		ArrayList cumulative = new ArrayList();
		WFCalHourRange wfCalHourRange = null;
		Object row[] = null;
		boolean found = false;
		int currentTime=0;
		int currentTimeSeconds=0;
		int cumulativeDiff=0;
		// A copy of the map in reverse order, using the same numeric comparator, so iteration runs
		// from the highest range id down.
		TreeMap calHourRangeColDesc = new TreeMap(Collections.reverseOrder(calHourRangeCol.comparator()));
		calHourRangeColDesc.putAll(calHourRangeCol);

		int iCount=1;
		for (Iterator itr = calHourRangeColDesc.entrySet().iterator(); itr.hasNext();) {
			wfCalHourRange = (WFCalHourRange) ((Map.Entry) itr.next()).getValue();
			System.out.println("Hour Range : "+iCount+" sTARTtIME : "+wfCalHourRange.getStartTime());
			
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			
			currentTime=gc.get(Calendar.HOUR_OF_DAY)*100+gc.get(Calendar.MINUTE);
			currentTimeSeconds=currentTime*100+gc.get(Calendar.SECOND);
			
			if(currentTimeSeconds>=wfCalHourRange.getStartTime()*100)
			{
				found=true;
				if(wfCalHourRange.getEndTime()>=currentTime){
					int diffInMinutes = (wfCalHourRange.getEndTime() / 100 - currentTime / 100) * 60 + (wfCalHourRange.getEndTime() % 100 - currentTime % 100);
					System.out.println("Difference in minutes : "+diffInMinutes);
					cumulativeDiff-=(diffInMinutes*60)-gc.get(Calendar.SECOND);
					System.out.println("Cumulative Difference : "+cumulativeDiff);
				}
			}
			
			if(found)
			{
				row = new Object[2];	
				row[0] = wfCalHourRange;
				System.out.println("Selected Range startTime : "+wfCalHourRange.getStartTime()+"  and endTime : "+wfCalHourRange.getEndTime());
				cumulativeDiff+=wfCalHourRange.getDuration();
				System.out.println("value Inserted at count : "+iCount+"is : "+cumulativeDiff);
				row[1] = new Integer(cumulativeDiff);
				cumulative.add(row);
			}
		
			iCount++;
			}
		return cumulative;


	}
	
	/**
	 * Sums all range durations on the first call after the last addHourRange; gives zero when no
	 * range exists.
	 */
	public long getWorkingSeconds()
	{
		if (totWorkingSeconds == -999)
		{
			totWorkingSeconds = 0;
			if (calHourRangeCol.size() > 0)
			{
				for (Iterator itr = calHourRangeCol.entrySet().iterator(); itr.hasNext();)
				{
					totWorkingSeconds += ((WFCalHourRange) ((Map.Entry) itr.next()).getValue()).getDuration();
				}
			}
		}
		return totWorkingSeconds;
	}

	/**
	 * Matches when the date falls on dayOfWeek and its DAY_OF_WEEK_IN_MONTH equals occurence.
	 * LAST_DOW also matches the fifth occurrence, or the fourth when the date seven days later
	 * lies in another month.
	 */
	public boolean satisfySpecialRule(Date date)
	{
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		int dow = gc.get(Calendar.DAY_OF_WEEK);
		int dowim = gc.get(Calendar.DAY_OF_WEEK_IN_MONTH);

		boolean ruleComparisonFlag = false;
		if (dayOfWeek == dow)
		{
			if (occurence == dowim)
				ruleComparisonFlag = true;
			else if (occurence == WFCalConstant.LAST_DOW)
			{
				if (dowim == WFCalConstant.FIFTH_DOW)
				{
					ruleComparisonFlag = true;
				}
				else if (dowim == WFCalConstant.FOURTH_DOW)
				{
					// The fourth occurrence is the last one if a week later falls in another month
					int orgMonth = gc.get(Calendar.MONTH);
					// Example: a Thursday on the 25th of a 30-day month moves to the 2nd of the
					// next month, so it is the last Thursday.
					gc.add(Calendar.DATE, 7);
					int newMonth = gc.get(Calendar.MONTH);
					if (orgMonth != newMonth)
						ruleComparisonFlag = true;
				}
			}
		}
		return ruleComparisonFlag;
	}

	/**
	 * Returns startDate's day set to the start time of the lowest-id range, with seconds and
	 * milliseconds cleared. Returns null and prints an error when no range has that id.
	 */
	public Date getFirstWorkingHourRange(Date startDate)
	{
		int startTime = 0;
		Date returnDate = null;

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(startDate);

		WFCalHourRange wfCalHourRange = (WFCalHourRange) calHourRangeCol.get(String.valueOf(minHourRangeId));
		if (wfCalHourRange != null)
		{
			startTime = wfCalHourRange.getStartTime();
			if (startTime > 0)
			{
				gc.set(Calendar.HOUR_OF_DAY, startTime / 100);
				gc.set(Calendar.MINUTE, startTime % 100);
			}
			else
			{
				gc.set(Calendar.HOUR_OF_DAY, 0);
				gc.set(Calendar.MINUTE, 0);
			}
			gc.set(Calendar.SECOND, 0);
			gc.set(Calendar.MILLISECOND, 0);

			returnDate = gc.getTime();
		}
		else
		{
			System.err.println("[WFCalRule] getFirstWorkingHourRange() CHECK CHECK CHECK No hour range defined for a rule having calRuleId >> " + calRuleId + ", which says that date >> " + startDate + " is a working date."); 
		}

		return returnDate;
	}

	/**
	 * Mirrors getFirstWorkingHourRange using the end of the highest-id range. An end of 2400 sets
	 * HOUR_OF_DAY to 24, which the lenient calendar rolls to midnight of the next day.
	 */
	public Date getLastWorkingHourRange(Date startDate)
	{
		int endTime = 0;
		Date returnDate = null;

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(startDate);

		WFCalHourRange wfCalHourRange = (WFCalHourRange) calHourRangeCol.get(String.valueOf(maxHourRangeId));
		if (wfCalHourRange != null)
		{
			endTime = wfCalHourRange.getEndTime();
			if (endTime > 0)
			{
				gc.set(Calendar.HOUR_OF_DAY, endTime / 100);
				gc.set(Calendar.MINUTE, endTime % 100);
			}
			else
			{
				gc.set(Calendar.HOUR_OF_DAY, 0);
				gc.set(Calendar.MINUTE, 0);
			}
			gc.set(Calendar.SECOND, 0);
			gc.set(Calendar.MILLISECOND, 0);

			returnDate = gc.getTime();
		}
		else
		{
			System.err.println("[WFCalRule] getLastWorkingHourRange() CHECK CHECK CHECK No hour range defined for a rule having calRuleId >> " + calRuleId + ", which says that date >> " + startDate + " is a working date."); 
		}

		return returnDate;
	}

}
