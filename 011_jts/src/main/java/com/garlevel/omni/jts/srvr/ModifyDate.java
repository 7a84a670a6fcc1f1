/*
 * Tracks a remaining-hours balance together with a reference timestamp, both kept in the server
 * XML held by ServerXML. readTrialInfo reads the record from the Trial element, decoded through
 * EncodeImage and JTSSecurity, or, if that fails, from a second element read as plain text, and
 * splits it into a SpanData. The SpanData overload of alterStatus deducts hours and moves the
 * timestamp. The three-argument alterStatus then re-encodes the record and writes the XML back
 * through changeValueOf.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class ModifyDate
{
	/**
	 * Closing and opening forms of the fallback element; the name used for reading is cut from the
	 * opening form.
	 */
	private static String XMLDateTagOrgCl = "</ofnIesaeleR>";
	private static String XMLDateTagOrgOp = "<ofnIesaeleR>";

	/**
	 * Returns the same boolean the SpanData overload returned, since the result is negated twice,
	 * and copies the new balance into refHr. When changeValueOf finds no complete Trial element,
	 * the fallback element is removed and a Trial element is appended to the end of the text
	 * instead.
	 */
	public static boolean alterStatus(String xmlPath,int productHours,RemainingHours refHr) throws Exception
	{

		SpanData d = readTrialInfo(xmlPath);
		boolean expired = !alterStatus(d,productHours);

		refHr.hoursLeft = d.hoursLeft;

		// The field order here must match the token order parsed in readTrialInfo.
		String encodedSpan = new StringBuffer().append(d.year)
							.append("#")
							.append(d.month)
							.append("#")
							.append(d.date)
							.append("#")
							.append(d.hours)
							.append("#")
							.append(d.minutes)
							.append("#")
							.append(d.hoursLeft)
							.toString();
		encodedSpan = EncodeImage.encodeImageData(JTSSecurity.encode(encodedSpan.getBytes("UTF-8"))).toString();


		StringBuilder sb = ServerXML.getXML();

		String retXML  = changeValueOf(sb.toString(), "Trial", encodedSpan);

		if(retXML == null || retXML.equals(""))
			{
				String retXML2  = changeValueOf(sb.toString(),"ofnIesaeleR", null);
				retXML = new StringBuffer().append(retXML2).append("<Trial>").append(encodedSpan).append("</Trial>").toString();
			}


		ServerXML.setServerXML(retXML);
		return !expired;
	}

	public static boolean alterStatus(SpanData d,int productHours)
	{
		Calendar c = null;
		boolean expired = false;
		c = new GregorianCalendar(d.year, d.month, d.date, d.hours, d.minutes);
		// With no product hours, the balance drops by the whole hours elapsed since the stored
		// time, and the stored time is reset to now. For example, stored 10:00, now 12:30 and
		// balance 100 give 2.5 hours, truncated to 2, so 98 and true. A stored time that is not in
		// the past, or a balance already at zero, gives 0 and false.
		if(productHours <= 0)
		{
			Calendar now = new GregorianCalendar();
			d.date = now.get(Calendar.DAY_OF_MONTH);
			d.month = now.get(Calendar.MONTH);
			d.year = now.get(Calendar.YEAR);
			d.hours = now.get(Calendar.HOUR_OF_DAY);
			d.minutes = now.get(Calendar.MINUTE);
			
			long diff = now.getTime().getTime() - c.getTime().getTime();
			if(diff > 0 && d.hoursLeft > 0) 
				{
					d.hoursLeft =  d.hoursLeft - (diff/(1000*60*60));
					expired = true;
				}
			else
				{
					expired = false;
					d.hoursLeft = 0;
				}
		}
		else
			{			
				// Otherwise the product hours are deducted and the stored time moves forward by
				// them. Balance 5 with 8 hours gives -3 and false, and 22:00 becomes 06:00 the
				// next day.
				d.hoursLeft = d.hoursLeft - productHours;
				if(d.hoursLeft <= 0) expired = false;
				else expired = true;
				c.add(Calendar.HOUR,productHours);
				d.date = c.get(Calendar.DAY_OF_MONTH);
				d.month = c.get(Calendar.MONTH);
				d.year = c.get(Calendar.YEAR);
				d.hours = c.get(Calendar.HOUR_OF_DAY);
				d.minutes = c.get(Calendar.MINUTE);
			}

		return expired;
	}

	static String readTagValue(String path) throws Exception
	{
		StringBuilder sb = ServerXML.getXML();
		XMLParser parser = new XMLParser(sb.toString());
		String tagValue = parser.getValueOf(path);

		if(tagValue == null || tagValue.equals(""))
			throw new Exception("Release Info Not found");

		return tagValue;
	}

	static SpanData readTrialInfo(String path)  throws Exception
	{
		SpanData strSpanData = new SpanData();
		String str = null;
		try
		{
			str = readTagValue("Trial");
			str = new String(JTSSecurity.decode(EncodeImage.decodeImageData(str)),"UTF-8");
		}
		catch(Exception e)
		{
			// Any failure on the Trial element, whether it is missing or cannot be decoded, falls
			// back to the other element, whose value is parsed without decoding.
			str = readTagValue(XMLDateTagOrgOp.substring(1,XMLDateTagOrgOp.indexOf('>')));
		}

		// Fewer than six '#' tokens, or a non-numeric one, throws an exception; the remaining
		// balance is not range-checked.
		StringTokenizer st = new StringTokenizer(str,"#");
		strSpanData.year = Integer.parseInt(st.nextToken());
		strSpanData.month = Integer.parseInt(st.nextToken());
		strSpanData.date = Integer.parseInt(st.nextToken());
		strSpanData.hours = Integer.parseInt(st.nextToken());
		strSpanData.minutes = Integer.parseInt(st.nextToken());
		strSpanData.hoursLeft = Long.parseLong(st.nextToken());

		if(strSpanData.year <= 0 || strSpanData.month < 0 || strSpanData.date <=0
			 || strSpanData.hours<0 || strSpanData.minutes<0)
			throw new Exception("Invalid Release Data Format");

		return strSpanData;
	}

	public static void main(String args[])
	{
		String path = "server.xml";
		try
		{
			readTrialInfo(path);
		}
		catch(Exception e)
		{
			System.out.println("ERRROR");
		}
	}
	
	// Replaces the content of the tag, or removes the whole tag when newValue is null or empty
	public static String changeValueOf(String source,String tag,String newValue)
	{
		try
		{
			String begTag = "<"+tag+">";
			String endTag = "</"+tag+">";
			int begIndex = -1, endIndex = -1;
			begIndex  = source.indexOf(begTag);
			
			// Both tags are matched at their first occurrence. Null means either tag is missing,
			// which alterStatus treats as having no Trial element.
			if(begIndex==-1) return null;
	
			endIndex  = source.indexOf(endTag);
	
			if(endIndex==-1) return null;
	
			String strTag = null;
			
			// strTag is always null, so an empty value takes the removal path. For tag T,
			// "<a><T>x</T></a>" becomes "<a></a>", while value y gives "<a><T>y</T></a>".
			if(newValue == null || newValue.equals(""))
				newValue = strTag;
	
			String firstPart = null;
			String secondPart = null;
			
			if(newValue  == null)
				{
					firstPart = source.substring(0,begIndex);
					secondPart = source.substring(endIndex+endTag.length());
				}
			else
				{
					firstPart = source.substring(0,begIndex+begTag.length());
					secondPart = source.substring(endIndex);
				}
	
				return newValue == null ? firstPart+secondPart : firstPart+newValue+secondPart;
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return null;
	}

}
