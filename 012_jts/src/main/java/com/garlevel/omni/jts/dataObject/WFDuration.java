/*
 * Parses a duration's XML into six text parts, using one case-insensitive regex per tag. It writes
 * them back in a fixed tag order for history and for toString.
 */
package com.garlevel.omni.jts.dataObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A duration read from its XML (Years, Months, Days, Hours, Minutes, Seconds); a missing part is "0". */
public class WFDuration
{
	private final String years, months, days, hours, minutes, seconds;

	public WFDuration(String xml)
	{
		years = part(xml, "Years");
		months = part(xml, "Months");
		days = part(xml, "Days");
		hours = part(xml, "Hours");
		minutes = part(xml, "Minutes");
		seconds = part(xml, "Seconds");
	}

	private static String part(String xml, String tag)
	{
		// A null xml is matched as empty. The value is trimmed and cannot contain '<', and only
		// the first matching tag is read. "<days> 5 </days>" gives "5".
		Matcher m = Pattern.compile("<" + tag + ">\\s*([^<]*?)\\s*</" + tag + ">", Pattern.CASE_INSENSITIVE).matcher(xml == null ? "" : xml);
		// A missing tag or an empty value gives "0".
		return m.find() && !m.group(1).isEmpty() ? m.group(1) : "0";
	}

	public String getYears() { return years; }
	public String getMonths() { return months; }
	public String getDays() { return days; }
	public String getHours() { return hours; }
	public String getMinutes() { return minutes; }
	public String getSeconds() { return seconds; }

	public String getXMLForHistory()
	{
		// The output always uses these tag spellings and this order, whatever case or order the
		// input had.
		return "<Years>" + years + "</Years><Months>" + months + "</Months><Days>" + days + "</Days><Hours>" + hours + "</Hours><Minutes>" + minutes + "</Minutes><Seconds>" + seconds + "</Seconds>";
	}

	public String toString() { return getXMLForHistory(); }
}
