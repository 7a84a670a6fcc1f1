/*
 * One working period within a day, with start and end times stored as HHMM integers. getDuration
 * converts the span to seconds once and caches it.
 */
package com.garlevel.omni.util.cal;

public class WFCalHourRange
{
	private int rangeId = 0;
	private int startTime = 0;
	private int endTime = 0;
	/**
	 * -999 marks the duration as not yet computed by getDuration.
	 */
	private long duration = -999;

	public WFCalHourRange(int calId, int calRuleId, int rangeId, int startTime, int endTime)
	{
		this.rangeId = rangeId;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int getRangeId()
	{
		return rangeId;
	}

	void setRangeId(int rangeId)
	{
		this.rangeId = rangeId;
	}

	public int getStartTime()
	{
		return startTime;
	}

	void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}

	public int getEndTime()
	{
		return endTime;
	}

	void setEndTime(int endTime)
	{
		this.endTime = endTime;
	}

	// Duration in seconds; times are encoded as HHMM
	public long getDuration()
	{
		if (duration == -999)
		{
			if (endTime > startTime)
			{
				int diffInMinutes = 0;
				// Example: 0930 to 1715 gives (17-9)*60 + (15-30) = 465 minutes, which is 27900
				// seconds.
				diffInMinutes = (endTime / 100 - startTime / 100) * 60 + (endTime % 100 - startTime % 100);
				duration = diffInMinutes*60;
			}
			else
			{
				// An end that is not after the start, including an overnight span, counts as zero.
				duration = 0;
			}
		}
		return duration;
	}
}
