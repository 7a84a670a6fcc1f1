/*
 * Reads user counts and other fields out of a license key string, each public method parsing the
 * key independently with no shared state. The older counts are taken from fixed character
 * positions or from the part after the second '-', while the newer fields come from a
 * ';'-separated section between the first and second '-'. Failures are reported as negative
 * sentinel values rather than exceptions.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

public class GetNoOfUsersLic
{
	public int getNoOfUsers(String licStr)
	{
		String tempStr = "";
		// -1111 is the result for any key that does not match the expected layout.
		int noOfUsers = -1111, i;
		if(licStr == null || licStr.trim().equals(""))
		{
			return noOfUsers;
		}
		try
		{
			licStr = licStr.toUpperCase();
			// The key must hold at least five characters; a shorter one throws
			// StringIndexOutOfBoundsException, which is caught below and returns -1111.
			tempStr = licStr.substring(0, 4);
			if(tempStr.equalsIgnoreCase("NGOD"))
			{

			}
			else
			{
				return noOfUsers;
			}
			//Extract the Digit From the string
			String str = licStr.substring(4, 5);
			int digit;
			try
			{
				digit = Integer.parseInt(str);
			}
			catch(Exception ex)
			{
				return noOfUsers;
			}
			if(digit < 1 || digit > 9)
			{
				return noOfUsers;
			}
			// The first four characters are letters, so the digit is first found at index 4,
			// giving i = 4.
			i = licStr.indexOf(str);
			//Extract a, b, c, d, e and f which make up the no of users
			int k = licStr.indexOf("A");
		    // Each two-character check pins a marker: "A" must be at 7, "B" at 10 and "C" at 13,
		    // and the count digit is the second character before each marker (indexes 6, 9, 12,
		    // then 15).
		    tempStr = licStr.substring(i+1, k);
			if(tempStr.length() != 2)
			{
				return noOfUsers;
			}
			String a = tempStr.substring(1, 2);
			i = licStr.indexOf("B");
			tempStr = licStr.substring(k+1, i);
			if(tempStr.length() != 2)
			{
				return noOfUsers;
			}
			String b = tempStr.substring(1, 2);
			k = licStr.indexOf("C");
			tempStr = licStr.substring(i+1, k);
			if(tempStr.length() != 2)
			{
				return noOfUsers;
			}
			String c = tempStr.substring(1, 2);
			tempStr = licStr.substring(k+1, 16);
			if(tempStr.length() != 2)
			{
				return noOfUsers;
			}
			String d = tempStr.substring(1, 2);
			// With k = 13 the D and E markers must have indexes summing to 35, for example D at 17
			// and E at 18; the digits sit two characters after each.
			int d1 = licStr.indexOf("D", k);
			int e1 = licStr.indexOf("E", d1);
			int n1 = d1 + e1;
			if(n1 != (2*k + 9))
			{
				return noOfUsers;
			}
			String e = licStr.substring(d1+2, d1+3);
			String f = licStr.substring(e1+2, e1+3);
			// The six characters concatenate into one decimal number, so "000120" gives 120.
			noOfUsers = Integer.parseInt(a.trim()+b.trim()+c.trim()+d.trim()+e+f);
			//No of Users 32767 is returned as -1
			if(noOfUsers == 32767)
			{
				noOfUsers = -1;
			}

		}
		catch(StringIndexOutOfBoundsException ex)
		{
			return -1111;
		}
		return noOfUsers;
	}

	public int GetConUser(String licStr)
	{
		String tempStr = "";
		int noOfUsers = -2222;
		int j1 = 0;
		if(licStr == null || licStr.trim().equals(""))
		{
			return noOfUsers;
		}
		try
		{
			licStr = licStr.toUpperCase();
			//Extract the Digit From the string
			j1 = licStr.indexOf("-");
			if(j1 < 0 )
			{
				return -2222;
			}
			// Everything after the second '-' must be exactly five characters; no second '-' gives
			// -3333, a wrong length -2222.
			tempStr = licStr.substring(j1+1, licStr.length());
			j1 = tempStr.indexOf("-");
			if(j1 < 0 )
			{
				return -3333;
			}
			tempStr = tempStr.substring(j1+1, tempStr.length());
			if(tempStr.length() != 5)
			{
				return -2222;
			}
			String str1 = "";
			for( int z = 0; z<5;z++)
			{
				int no = (int)tempStr.charAt(z);
				// Subtracting 17 maps 'A'..'J' to '0'..'9', so "ABCDE" reads as "01234" and parses
				// to 1234.
				no  = (no - 17);
				str1 = str1 + (char)no;
			}
			noOfUsers = Integer.parseInt(str1);
		}
		catch(StringIndexOutOfBoundsException ex)
		{
			return -2222;
		}
		return noOfUsers;
	}

	/*
	 * The newer counts of the key stand between its first and second '-' (the part the counts
	 * above skip), separated by ';', each character shifted up by 17 as the concurrent users are,
	 * in this order. A field that is missing or empty gives -3333, one that does not read -2222.
	 */
	private static final int FIXED = 0, STYPE = 1, EXTERNAL_PORTAL = 2, INTERNAL_PORTAL = 3,
			DEFAULT_SYSTEM = 4, CONCURRENT_STYPE = 5, CONCURRENT_EXTERNAL = 6, CONCURRENT_INTERNAL = 7,
			FLEXIBILITY = 8, EVALUATION = 9, EXPIRY = 10, CLIENT = 11, APPLICATION = 12, ENVIRONMENT = 13;

	private String getField(String licStr, int field)
	{
		if(licStr == null)
			return "-3333";
		int first = licStr.indexOf('-');
		int second = first < 0 ? -1 : licStr.indexOf('-', first + 1);
		if(second < 0)
			return "-3333";
		// The -1 limit keeps trailing empty fields, so field indexes stay fixed; in "X-BC;;D-Y"
		// field 1 is empty and yields -3333.
		String[] fields = licStr.substring(first + 1, second).split(";", -1);
		if(field >= fields.length || fields[field].length() == 0)
			return "-3333";
		// Each character drops by 17 here too, so text fields such as the client name are returned
		// shifted back.
		StringBuilder value = new StringBuilder();
		for(int z = 0; z < fields[field].length(); z++)
			value.append((char)(fields[field].charAt(z) - 17));
		return value.toString();
	}

	private int getCount(String licStr, int field)
	{
		String value = getField(licStr, field);
		try
		{
			// "-3333" from getField parses cleanly, so a missing field comes back as -3333 while
			// unreadable digits give -2222.
			return Integer.parseInt(value);
		}
		catch(NumberFormatException ex)
		{
			return -2222;
		}
	}

	public int GetFixedUser(String licStr) { return getCount(licStr, FIXED); }
	public int GetSTypeUser(String licStr) { return getCount(licStr, STYPE); }
	public int GetExternalPortalUser(String licStr) { return getCount(licStr, EXTERNAL_PORTAL); }
	public int GetInternalPortalUser(String licStr) { return getCount(licStr, INTERNAL_PORTAL); }
	public int GetDefaultSystemUser(String licStr) { return getCount(licStr, DEFAULT_SYSTEM); }
	public int GetMaxConcurrentSTypeUser(String licStr) { return getCount(licStr, CONCURRENT_STYPE); }
	public int GetMaxConcurrentExtPortalUser(String licStr) { return getCount(licStr, CONCURRENT_EXTERNAL); }
	public int GetMaxConcurrentIntPortalUser(String licStr) { return getCount(licStr, CONCURRENT_INTERNAL); }
	public int GetFlexibilityCount(String licStr) { return getCount(licStr, FLEXIBILITY); }
	/** Days of evaluation; 0 for a key without a trial. */
	public int GetEvaluation(String licStr) { return getCount(licStr, EVALUATION); }
	/** "dd/MM/yyyyHH:mm:ss", the instant after which the key is refused. */
	public String getExpiryDate(String licStr) { return getField(licStr, EXPIRY); }
	public String getClientName(String licStr) { return getField(licStr, CLIENT); }
	public String getApplicationName(String licStr) { return getField(licStr, APPLICATION); }
	public String getEnvironmentType(String licStr) { return getField(licStr, ENVIRONMENT); }
}
