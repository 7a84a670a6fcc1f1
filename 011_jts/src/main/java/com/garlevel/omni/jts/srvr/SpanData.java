/*
 * Plain holder of year, month, date, hours and minutes plus a long hoursLeft.
 */
package com.garlevel.omni.jts.srvr;

class SpanData
{
	public int year;
	public int month;
	public int date;
	public int hours;
	public int minutes;
	public long hoursLeft;
}
