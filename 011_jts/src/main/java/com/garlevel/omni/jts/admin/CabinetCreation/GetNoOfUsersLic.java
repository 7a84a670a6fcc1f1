package com.garlevel.omni.jts.admin.CabinetCreation;

public class GetNoOfUsersLic
{
	/**
	 * Returns -1111 for null, blank, a prefix other than NGOD, or any malformed layout.
	 */
	public int getNoOfUsers(String licStr)
	{
		String tempStr = "";
		int noOfUsers = -1111, i;
		if(licStr == null || licStr.trim().equals(""))
		{
			return noOfUsers;
		}
		try
		{
			licStr = licStr.toUpperCase();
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
			// The prefix holds no digits, so this is 4.
			i = licStr.indexOf(str);
			//Extract a, b, c, d, e and f which make up the no of users
			int k = licStr.indexOf("A");
		    tempStr = licStr.substring(i+1, k);
			// Each marker gap must be exactly two characters; only the second one is kept.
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
			int d1 = licStr.indexOf("D", k);
			int e1 = licStr.indexOf("E", d1);
			int n1 = d1 + e1;
			if(n1 != (2*k + 9))
			{
				return noOfUsers;
			}
			String e = licStr.substring(d1+2, d1+3);
			String f = licStr.substring(e1+2, e1+3);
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

	/**
	 * Reads the five characters after the second '-', each shifted down by 17 before parsing.
	 * Returns -3333 when there is only one '-', and -2222 for other layout failures.
	 */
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
}
