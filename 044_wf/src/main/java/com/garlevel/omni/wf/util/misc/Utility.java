/*
 * Provides static helpers for the workflow layer. These cover typed arithmetic on operand strings,
 * typed comparison of operand objects, XML and text formatting, reversible string encoding,
 * logging routed through a service logger, and one server call that fetches a new DMS session. The
 * expression and comparison methods share one set of numeric operator codes (1–14), and
 * getOperatorString turns those codes into text for their console traces. Dates move as strings in
 * "yyyy-MM-dd H:mm:ss" form: parseDate reads them and convertDateToString writes them.
 */
package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.util.cal.WFCalUtil;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.security.Cryptography;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

/**
 * All members are static and the class keeps no fields, so calls do not depend on each other's
 * order.
 */
public class Utility
{
	/**
	 * Dispatches first on the result type (3 int, 4 long, 6 float, 8 date, 10 string) and then on
	 * the operator (11 +, 12 -, 13 *, 14 /), returning the result as a string. Any other result
	 * type falls through every case and returns "" after the trace line.
	 */
	public static String evaluateExpression(int type, int operator, String val1, int type1, String val2, int type2) throws AppException
	{
		Date date1 = null;
		String result = "";
		switch(type)
		{
		case 3: // integer
			int intVal1 = 0;
			int intVal2 = 0;
			try 
			{
				// A null or blank operand counts as 0 for +, * and /.
				if( val1 != null && !val1.equals("") )
				{
					// An operand typed 8 keeps the value 0 here; dates only take part through the
					// subtraction fallback below.
					if(type1 == 8 /*DATE*/)
					{
						
					}
					else
						intVal1 = Integer.parseInt(val1);
				}
				else
					intVal1 = 0;
			}
			catch(NumberFormatException ex)
			{
				throw new AppException(-14017, "Object not an Integer.");
			}
			try 
			{
				if( val2 != null && !val2.equals("") )
				{
					if(type2 == 8 /*DATE*/)
					{
						
					}
					else
						intVal2 = Integer.parseInt(val2);
				}
				else
					intVal2 = 0;
			}
			catch(NumberFormatException e)
			{
				throw new AppException(-14017, "Object not an Integer.");
			}
			switch(operator)
			{ 
			case 11: // +
				result = String.valueOf(intVal1 + intVal2);
				break;
			case 12: // -
				// Subtraction parses the raw strings again instead of using intVal1/intVal2. If
				// either one is not an integer (a blank or a date string, for example), control
				// falls to the day-difference path.
				try 
				{
					result = String.valueOf( Integer.parseInt(val1) - Integer.parseInt(val2) );
				}
				catch (Exception dateexp) 
				{ 
					try 
					{
						// If any exception(NumberFormatException) with integer values then it must be a date.
						// so try to Parse operands as Date (Only For Minus Operator)
						Date date2 = parseDate(val2, "yyyy-MM-dd");
						date1 = parseDate(val1, "yyyy-MM-dd");
					
						long longval2 = date2.getTime();
						long longval1 = date1.getTime();
							
						// The millisecond gap is divided by one day and rounded, so the result is
						// val1 minus val2 in whole days. A 23-hour gap gives 0.958 and rounds to
						// 1.
						longval1 = Math.round((longval1 - longval2)/(1000.0*60*60*24)) ; // difference in number of days
						result = String.valueOf( longval1 );
					} 
					catch (AppException e) 
					{ 
						// Parse failures from parseDate reach the caller as AppException; any
						// other failure is only printed and leaves result "".
						throw e;
					}
					catch (Exception e) 
					{ 
						e.printStackTrace(); 
					}
				}
				break;
			case 13: // *
				// Int multiplication wraps silently on overflow, so the catch never sees an
				// arithmetic error here.
				try{ result = String.valueOf( intVal1 * intVal2 ); }				
				catch(Exception arith)
				{ arith.printStackTrace(); }
				break;
			case 14: // /
				// Integer division by zero raises ArithmeticException, which is turned into an
				// AppException with code -14017.
				try{ result = String.valueOf( intVal1 / intVal2 ); }				
				catch(Exception arith)
				{ arith.printStackTrace(); throw new AppException(-14017, "Division by zero."); }
				break;
			// An unknown operator only prints a message and leaves result "" rather than throwing.
			default:
				System.out.println("Error in operator");
			}
			break;
		case 8: // DATE
			try
			{
				// A missing or unparseable first operand leaves date1 null, which tells the
				// branches below to try val2 as the date instead.
				date1 = parseDate(val1, "yyyy-MM-dd H:mm:ss");
			}
			catch (AppException e)
			{
				date1 = null;
			}
			Calendar cal = Calendar.getInstance();
			switch(operator)
			{
			case 11: // +
				if( date1 != null )
				{
					cal.setTime(date1);
					int days = 0;
					try 
					{
						// The day count must be an integer. A blank val2 adds 0 days, and any
						// other non-integer text throws.
						days = Integer.parseInt(val2);
					}
					catch (Exception e) 
					{ 
						if( val2 != null && !val2.trim().equals("") )
							throw new AppException(-14017, "Object not an Integer.");
					}
					cal.add(Calendar.DATE, days);
					result = convertDateToString(cal);
				}
				else
				{
					// Here val1 must hold the day count. parseDate throws instead of returning
					// null, so an unparseable val2 ends in AppException and the null check only
					// guards the result.
					date1 = parseDate(val2, "yyyy-MM-dd H:mm:ss");
					if( date1 != null )
					{
						cal.setTime(date1);
						// A non-integer val1 here throws NumberFormatException to the caller
						// unwrapped.
						cal.add(Calendar.DATE, Integer.parseInt(val1));
						result = convertDateToString(cal);
					}
					else
						result = "";
				}
				break;
			case 12: // -
				if( date1 != null )
				{
					cal.setTime(date1);
					int days = 0;
					try 
					{
						// Unlike +, a non-integer val2 is silently taken as 0 days, so the date
						// comes back unchanged.
						days = Integer.parseInt(val2);
					}
					catch (Exception e) { }
					cal.add(Calendar.DATE, 0 - days);
					result = convertDateToString(cal);
				}
				else
				{
					date1 = parseDate(val2, "yyyy-MM-dd H:mm:ss");
					if( date1 != null )
					{
						cal.setTime(date1);
						cal.add(Calendar.DATE, 0 - Integer.parseInt(val1));
						result = convertDateToString(cal);
					}
					else
						result = "";
				}
				break;
			// Multiplication and division are rejected for dates; only + and - shift a date by
			// whole days.
			case 13: // *
				System.out.println("Error in Date with /");
				throw new AppException(-14017, "Date type objects used with multiply operator.");
			case 14: // /
				System.out.println("Error in Date with *");
				throw new AppException(-14017, "Date type objects used with divide operator.");
			default:
				System.out.println("Error in operator");
				throw new AppException(-14017, "Invalid operator type.");
			}
			break;
		case 10: // String
			// Null operands become "" so that + concatenates them without a null check; every
			// other operator throws for strings.
			val1 = ( val1 == null ) ? "" : val1;
			val2 = ( val2 == null ) ? "" : val2;
			switch(operator)
			{ 
			case 11: // +
				result = new StringBuffer().append(val1).append(val2).toString();
				break;
			case 12: // -
				System.out.println("Error in String with -");
				throw new AppException(-14017, "String type objects used with minus operator.");
			case 13: // *
				System.out.println("Error in String with *");
				throw new AppException(-14017, "String type objects used with multiply operator.");
			case 14: // /
				System.out.println("Error in String with /");
				throw new AppException(-14017, "String type objects used with divide operator.");
			default:
				System.out.println("Error in operator");
				throw new AppException(-14017, "Invalid operator type.");
			}
			break;
		case 6: // Float
			float floatVal1 = 0;
			float floatVal2 = 0;
			try 
			{
				// For float (and long below), a blank operand or one typed 8 stays 0, and
				// whitespace-only text counts as blank.
				if( val1 != null && !val1.trim().equals("") && type1 != 8 /*DATE*/)
					floatVal1 = Float.parseFloat(val1);
			}
			catch(NumberFormatException ex)
			{
				throw new AppException(-14017, "Object not of type Float.");
			}
			try 
			{
				if( val2 != null && !val2.trim().equals("") && type2 != 8 /*DATE*/)
					floatVal2 = Float.parseFloat(val2);
			}
			catch(NumberFormatException ex)
			{
				throw new AppException(-14017, "Object not of type Float.");
			}
			switch(operator)
			{ 
			case 11: // +
				result = String.valueOf( floatVal1 + floatVal2 );
				break;
			case 12: // -
				try 
				{
					result = String.valueOf( Float.parseFloat(val1) - Float.parseFloat(val2) );
				}
				catch (Exception dateexp) 
				{ 
					try 
					{
						// If any exception(NumberFormatException) with float values then it must be a date.
						// so try to Parse operands as Date (Only For Minus Operator)
						Date date2 = parseDate(val2, "yyyy-MM-dd");
						date1 = parseDate(val1, "yyyy-MM-dd");
					
						long longval2 = date2.getTime();
						long longval1 = date1.getTime();
							
						longval1 = Math.round((longval1 - longval2)/(1000.0*60*60*24)) ; // difference in number of days
						result = String.valueOf( longval1 );
					} 
					catch (AppException e) 
					{ 
						throw e;
					}
					catch (Exception e) 
					{ 
						e.printStackTrace(); 
					}
				}
				break;
			case 13: // *
				try{ result = String.valueOf( floatVal1 * floatVal2 ); }				
				catch(Exception arith)
				{ arith.printStackTrace(); }
				break;
			case 14: // /
				// Float division by zero yields Infinity or NaN instead of an exception, so that
				// value becomes the result string.
				try{ result = String.valueOf( floatVal1 / floatVal2 ); }				
				catch(Exception arith)
				{ arith.printStackTrace(); }
				break;
			default:
				System.out.println("Error in operator");
			}
			break;
		// Same layout as the int case with 64-bit parsing; division by zero again becomes
		// AppException -14017.
		case 4: // Long
			long longVal1 = 0;
			long longVal2 = 0;
			try 
			{
				if( val1 != null && !val1.trim().equals("") && type1 != 8 /*DATE*/)
					longVal1 = Long.parseLong(val1);
			}
			catch(NumberFormatException ex)
			{
				throw new AppException(-14017, "Object not of type Long.");
			}
			try 
			{
				if( val2 != null && !val2.trim().equals("") && type2 != 8 /*DATE*/)
					longVal2 = Long.parseLong(val2);
			}
			catch(NumberFormatException ex)
			{
				throw new AppException(-14017, "Object not of type Long.");
			}
			switch(operator)
			{ 
			case 11: // +
				result = String.valueOf( longVal1 + longVal2 );
				break;
			case 12: // -
				try 
				{
					result = String.valueOf( Long.parseLong(val1) - Long.parseLong(val2) );
				}
				catch (Exception dateexp) 
				{ 
					try 
					{
						// If any exception(NumberFormatException) with long values then it must be a date.
						// so try to Parse operands as Date (Only For Minus Operator)
						Date date2 = parseDate(val2, "yyyy-MM-dd");
						date1 = parseDate(val1, "yyyy-MM-dd");
					
						long longval2 = date2.getTime();
						long longval1 = date1.getTime();
							
						longval1 = Math.round((longval1 - longval2)/(1000.0*60*60*24)) ; // difference in number of days
						result = String.valueOf( longval1 );
					} 
					catch (AppException e) 
					{ 
						throw e;
					}
					catch (Exception e) 
					{ 
						e.printStackTrace(); 
					}
				}
				break;
			case 13: // *
				try{ result = String.valueOf( longVal1 * longVal2 ); }				
				catch(Exception arith)
				{ arith.printStackTrace(); }
				break;
			case 14: // /
				try{ result = String.valueOf( longVal1 / longVal2 ); }				
				catch(Exception arith)
				{ arith.printStackTrace(); throw new AppException(-14017, "Division by zero."); }
				break;
			default:
				System.out.println("Error in operator");
			}
			break;
		}
		// Traces each evaluation as "val1 op val2 = result" on standard output, using the
		// operators' text from getOperatorString.
		System.out.println(new StringBuffer().append("Expression : ").append(val1).append(getOperatorString(operator)).append(val2).append(" = ").append(result).toString());

		return result;
	}
	
	/**
	 * Same contract as the six-argument form, except that date + and - go through the shared
	 * WFCalUtil instance with pdefId and calId. Every other result type is delegated to the
	 * six-argument form.
	 */
	public static String evaluateExpression(int type, int operator, String val1, int type1, String val2, int type2, int pdefId, int calId) throws AppException
	{
		Date date1 = null;
		String result = "";
		switch(type)
		{
		case 8: // DATE
			try
			{
				// As in the plain form, a failed parse of val1 makes val2 the candidate date.
				date1 = parseDate(val1, "yyyy-MM-dd H:mm:ss");
			}
			catch (AppException e)
			{
				date1 = null;
			}
			Calendar cal = Calendar.getInstance();
			switch(operator)
			{
			
			case 11: // +
				if( date1 != null )
				{
					
					// The day count follows the same rule as the plain form: blank means 0, and
					// other non-integer text throws AppException.
					int days = 0;
					try 
					{
						days = Integer.parseInt(val2);
					}
					catch (Exception e) 
					{ 
						if( val2 != null && !val2.trim().equals("") )
							throw new AppException(-14017, "Object not an Integer.");
					}
					
					// The calendar utility receives the start date, the day count and two zero
					// arguments; its returned date is formatted as the result.
					Date scheduledDate = WFCalUtil.getSharedInstance().getNextDateTime( date1, days, 0, 0, pdefId, calId);
					cal.setTime(scheduledDate);
					result = convertDateToString(cal);
				}
				else
				{
					date1 = parseDate(val2, "yyyy-MM-dd H:mm:ss");
					if( date1 != null )
					{
						int days = 0;
						try 
						{
							days = Integer.parseInt(val1);
						}
						catch (Exception e) 
						{ 
							if( val1 != null && !val1.trim().equals("") )
								throw new AppException(-14017, "Object not an Integer.");
						}
						Date scheduledDate = WFCalUtil.getSharedInstance().getNextDateTime( date1, days, 0, 0, pdefId, calId);
						cal.setTime(scheduledDate);
						result = convertDateToString(cal);
					}
					else
						result = "";
				}
				break;
			case 12: // -
				if( date1 != null )
				{
					int days = 0;
					try 
					{
						days = Integer.parseInt(val2);
					}
					catch (Exception e) 
					{ 
					}
					
					// For subtraction the negated day count goes to the same call, and non-integer
					// text counts as 0 days.
					Date scheduledDate = WFCalUtil.getSharedInstance().getNextDateTime( date1, 0 - days, 0, 0, pdefId, calId);
					cal.setTime(scheduledDate);
					result = convertDateToString(cal);
				}
				else
				{
					// When val1 is not a date, val2 is the date and val1 the day count. An
					// unparseable val2 throws from parseDate.
					date1 = parseDate(val2, "yyyy-MM-dd H:mm:ss");
					if( date1 != null )
					{
						int days = 0;
						try 
						{
							days = Integer.parseInt(val1);
						}
						catch (Exception e) 
						{ 
						}
						Date scheduledDate = WFCalUtil.getSharedInstance().getNextDateTime( date1, 0 - days, 0, 0, pdefId, calId);
						cal.setTime(scheduledDate);
						result = convertDateToString(cal);
						
					}
					else
						result = "";
				}
				break;
			case 13: // *
				System.out.println("Error in Date with /");
				throw new AppException(-14017, "Date type objects used with multiply operator.");
			case 14: // /
				System.out.println("Error in Date with *");
				throw new AppException(-14017, "Date type objects used with divide operator.");
			default:
				System.out.println("Error in operator");
				throw new AppException(-14017, "Invalid operator type.");
			}
			break;
		// Non-date types never use the calendar, so they fall back to plain arithmetic.
		default:
		
			System.out.println("evaluate expression without calendar");
			result = evaluateExpression(type, operator, val1, type1, val2, type2);
			
		}

		return result;
	}
	
	/**
	 * Builds "yyyy-MM-dd H:m:s" from the calendar's fields in its own time zone, and returns ""
	 * for a null calendar.
	 */
	public static String convertDateToString( Calendar gc )
	{
		if(gc == null)
			return "";

		String strDate = "";
		// Calendar months are zero-based, hence the +1. Month and day are padded to two digits, so
		// month 3 becomes "03".
		int nMonth = gc.get(Calendar.MONTH)+1;
		int nDay = gc.get(Calendar.DAY_OF_MONTH);
		String strMonth;
		String strDay;
		
		if (nMonth < 10)
			strMonth = new StringBuffer().append("0").append(nMonth).toString();
		else
			strMonth = Integer.toString(nMonth);
		
		if (nDay < 10)
			strDay = new StringBuffer().append("0").append(nDay).toString();
		else
			strDay = Integer.toString(nDay);
		
		// Hour, minute and second are not padded: 9:05:07 is written as "9:5:7". The "H:mm:ss"
		// pattern used by parseDate still reads that form back.
		strDate = new StringBuffer().append(gc.get(Calendar.YEAR)).append("-").append(strMonth).append("-").append(strDay).append(" ").append(gc.get(Calendar.HOUR_OF_DAY)).append(":").append(gc.get(Calendar.MINUTE)).append(":").append(gc.get(Calendar.SECOND)).toString();
		
		return strDate;
		
		
	}
	
	
	/**
	 * Tries the caller's pattern first and then plain "yyyy-MM-dd", so a date without a time
	 * parses to midnight. If both fail, or on any other error, it throws AppException -14017; it
	 * never returns null.
	 */
	public static Date parseDate(String dateString, String style) throws AppException
	{
		Date date = null;
		try 
		{
			// SimpleDateFormat.parse(null) throws NullPointerException, which the generic catch
			// below turns into an AppException.
			date = new SimpleDateFormat(style).parse(dateString);
		}
		catch ( java.text.ParseException e ) 
		{ 
			try   
			{
				date = new SimpleDateFormat( "yyyy-MM-dd", Locale.US ).parse(dateString);
			}
			catch( java.text.ParseException parseerr )
			{
				parseerr.printStackTrace();
				throw new AppException(-14017, "Date not parseable.");
			}
		}
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
			throw new AppException(-14017, "Exception while parsing date type operand.");
		}
		return date;
	}
	/**
	 * 	operandOne, operandTwo : Objects to compare
	 * 	operandType : Type of Objects
	 * 	operatorType : Type of Operator
	 */
	public static boolean compareObject(Object operandOne, Object operandTwo, int operandType, int operatorType )
	{
		// Returns whether operandOne and operandTwo satisfy the operator. First it computes a
		// compareTo-style returnValue for the operand type, then it tests that value against the
		// operator code. A null operand leaves returnValue at 0, and the operator cases handle the
		// nulls themselves.
		int returnValue = 0;
		StringBuffer strBuf = new StringBuffer(100);
		boolean result = false;
		boolean invalidInput = false;		
		if ( operandOne != null && operandTwo != null )
		{
			switch( operandType )
			{
				case 3: // Integer
					
					// operandOne must already be an Integer. Otherwise the cast throws
					// ClassCastException to the caller, because only NumberFormatException is
					// caught here.
					if( operandTwo instanceof Integer )
						returnValue = ( (Integer)operandOne ).compareTo( (Integer)operandTwo );
					else 
					{
						try 
						{
							if( operandTwo instanceof String )
								returnValue = ((Integer)operandOne).compareTo(Integer.valueOf((String)operandTwo));
							else if ((operandTwo instanceof Float) || (operandTwo instanceof Long))
							{
								// Mixed numeric types are compared as floats built from their
								// string forms. A float has 24 bits of precision, so 16777217 and
								// 16777216 compare equal.
								Float operandOneFloat = Float.valueOf(String.valueOf(operandOne));
								Float operandTwoFloat = Float.valueOf(String.valueOf(operandTwo));
								returnValue = operandOneFloat.compareTo(operandTwoFloat);
							}
						} 
						catch ( NumberFormatException ex ) 
						{ 
							ex.printStackTrace();
							invalidInput = true;
							returnValue = -1; 
						}
						
					}
				break;
				case 4: // Long
					// Same scheme as Integer: exact compare for Long, parse for String, and float
					// comparison for the other numeric types.
					if( operandTwo instanceof Long )
						returnValue = ( (Long)operandOne ).compareTo( (Long)operandTwo );
					else 
					{
						try 
						{
							if( operandTwo instanceof String )
								returnValue = ((Long)operandOne).compareTo(Long.valueOf((String)operandTwo));
							else if ((operandTwo instanceof Float) || (operandTwo instanceof Integer))
							{
								Float operandOneFloat = Float.valueOf(String.valueOf(operandOne));
								Float operandTwoFloat = Float.valueOf(String.valueOf(operandTwo));
								returnValue = operandOneFloat.compareTo(operandTwoFloat);
							}
						} 
						catch ( NumberFormatException ex ) 
						{ 
							ex.printStackTrace();
							invalidInput = true;
							returnValue = -1;  
						}
					}
				break;			
				case 6: // Float
					// Same scheme again with Float as the exact type; a non-numeric string marks
					// the input invalid.
					if( operandTwo instanceof Float )
						returnValue = ( (Float)operandOne ).compareTo( (Float)operandTwo );
					else 
					{
						try 
						{
							if( operandTwo instanceof String )
							{
								returnValue = ((Float)operandOne).compareTo(Float.valueOf((String)operandTwo));
							}
							else if ((operandTwo instanceof Long) || (operandTwo instanceof Integer))
							{
								Float operandOneFloat = Float.valueOf(String.valueOf(operandOne));
								Float operandTwoFloat = Float.valueOf(String.valueOf(operandTwo));
								returnValue = operandOneFloat.compareTo(operandTwoFloat);
							}
						} 
						catch ( NumberFormatException ex ) 
						{ 
							ex.printStackTrace();
							invalidInput = true; 
							returnValue = -1;
						}
					}
				break;
				case 8: // Date
				{							
					try 
					{
						// The direct cast works when both operands are Dates. A String second
						// operand raises ClassCastException and is parsed below.
						returnValue = ((Date)operandOne).compareTo( (Date)operandTwo );
					} 
					catch ( ClassCastException e ) 
					{
						// operand two may be a date string
						try 
						{
							String strOperandTwo = (String)operandTwo;
							// Text without both a space and a colon is treated as a date only and
							// gets " 00:00:00" appended, so it compares as midnight.
							if( (strOperandTwo.indexOf( " " ) != -1)  && (strOperandTwo.indexOf( ":" ) != -1) )
							{
								
							}
							else
								strOperandTwo = new StringBuffer().append(strOperandTwo).append(" 00:00:00").toString();
							Date dtOperandTwo = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US ).parse(strOperandTwo);
							returnValue = ((Date)operandOne).compareTo( dtOperandTwo );
						} 
						catch (Exception ex) 
						{
							ex.printStackTrace();
							invalidInput = true;
							returnValue = -1; 
						}
					}
					catch ( Exception e1 )
					{ 
						e1.printStackTrace();
						invalidInput = true;
						returnValue = -1;  
					}
				}
				break;
				case 10: // String
					// Strings compare without regard to case. A non-string second operand marks
					// the input invalid.
					if( operandTwo instanceof String )
					{
						returnValue = ((String)operandOne).compareToIgnoreCase(((String)operandTwo));
					}
					else
					{
						System.out.println("Operand two not an instance of String");
						invalidInput = true;
						returnValue = -1;  
					}
				break;
			}
		}
		// Invalid input makes only the <> operator (4) true; every other operator is false.
		if (invalidInput)
		{
			if(operatorType == 4)
				return true;
			else
				return false;				
		}
		// Codes 7 and 8 (LIKE, NOT LIKE) and any unknown code have no case here, so they return
		// false.
		switch( operatorType )
		{
			case 1: // <
				if( returnValue < 0 )
					result = true;
			break;
			case 2: // <=
				// For <= and >=, a 0 that comes from a null operand counts only when both operands
				// are null.
				if( returnValue <= 0 )
				{
					result = true;
					if ( returnValue ==  0 )
							
					{
						if ( operandOne == null || operandTwo == null)
						{
							if ( operandOne == operandTwo )
								result = true;
							else
								result = false;																
						}
					}
				} 	 		
			break;
			case 3: // ==
				// Equality holds for two non-null operands that compare equal, or when both are
				// null. With one null operand the result is false.
				if( returnValue == 0 )
				{
					if( operandOne != null && operandTwo != null )
						result = true;
					else if(operandOne == operandTwo )
							result = true;
				}
			break;
			case 4: // <>
				// With one null operand and one non-null, <> is true; when both are null it is
				// false.
				if( operandOne != null && operandTwo != null )
				{
					if( returnValue != 0 )
						result = true;
				}
				else if(operandOne != operandTwo )
					result = true;
			break;
			case 5: // >
				if( returnValue > 0 )
					result = true;
			break;
			case 6: // >=
				if( returnValue >= 0 )
				{
					result = true;
					if ( returnValue ==  0 )
					{
						if ( operandOne == null || operandTwo == null)
						{
							if ( operandOne == operandTwo )
								result = true;
							else
								result = false;								
						}
					}
				} 
			break;
			case 9: // IS NULL
				// IS NULL and IS NOT NULL look only at operandOne and count whitespace-only text
				// as null.
				if( operandOne == null || String.valueOf(operandOne).trim().equals("") )
					result = true;
				else
					result = false;
			break;
			case 10: // IS NOT NULL
				if( operandOne != null && !String.valueOf(operandOne).trim().equals("") )
					result = true;
				else
					result = false;
			break;
		}
		// Traces the comparison and its boolean outcome on standard output.
		System.out.println(new StringBuffer().append("Compare Object Expression : ").append(operandOne).append(getOperatorString(operatorType)).append(operandTwo).append(" = ").append(result).toString());

		return result;
	}
	
	
	/**
	 * Maps the shared operator codes to padded symbols for the trace lines. An unknown code gives
	 * a single space.
	 */
	public static String getOperatorString(int operator)
	{
		switch(operator)
		{
			case 1:
				return " < ";
			case 2:
				return " <= ";
			case 3:
				return " == ";
			case 4:
				return " <> ";
			case 5:
				return " > ";
			case 6:
				return " >= ";
			case 7:
				return " LIKE ";
			case 8:
				return " NOT LIKE ";
			case 9:
				return " IS NULL ";
			case 10:
				return " IS NOT NULL ";
			case 11:
				return " + ";
			case 12:
				return " - ";
			case 13:
				return " * ";
			case 14:
				return " / ";
			default:
				return " ";
		}
	}
	
	/**
	 * Reformats the XML in three passes. First it removes line breaks, then it puts every adjacent
	 * tag pair "><" on separate lines, and finally it indents each line by a prefix that grows and
	 * shrinks two spaces at a time.
	 */
	public static StringBuffer prettyPrintXML(String xml)
	{
		StringBuffer prettyXML = new StringBuffer(xml);
		StringBuffer prefix = new StringBuffer(20);
		int begin = 0;
		int end = 0;

		begin = prettyXML.toString().indexOf("\n", begin);
		while( begin > 0 )
		{
			// After a removal the next search starts one past begin, so the character that moved
			// into that slot is not checked.
			prettyXML = prettyXML.replace(begin, begin+1, "");
			begin = prettyXML.toString().indexOf("\n", begin+1);
		}
		begin = 0;
		end = 0;
		begin = prettyXML.toString().indexOf("><", begin);
		while( begin > 0 )
		{
			// Each replacement adds one character, and the search restarts two past begin, just
			// after the inserted newline.
			prettyXML = prettyXML.replace(begin, begin+2, ">\n<");
			begin = prettyXML.toString().indexOf("><", begin+2);
		}
		
		begin = 0;
		boolean newTag = false;
		boolean firstLine = true;
		end = prettyXML.toString().indexOf("\n", begin);
		// When there is no newline at all, the indent loop is skipped and the XML is returned with
		// only the first two passes applied.
		String line = ( end > 0 ) ? prettyXML.toString().substring(begin, end) : "";
		while( end > 0 )
		{
			line = prettyXML.toString().substring(begin, end);
			// A line that starts with "</" removes one indent level before it is written. A line
			// that only contains "</" later on, like "<a>1</a>", keeps the current level.
			if( line.indexOf("</") >= 0 )
			{
				if( line.indexOf("</") > 0 )
					newTag = false;
				else
				{
					newTag = false;
					if( prefix.length() > 0)
					{
						prefix.deleteCharAt(prefix.length()-1);
						prefix.deleteCharAt(prefix.length()-1);
					}
				}
			}
			else if( !firstLine )
				newTag = true;
			else
			{
				firstLine = false;
				newTag = false;
			}
			line = new StringBuffer().append(prefix.toString()).append(line).toString();
			prettyXML = prettyXML.replace(begin, end, line);

			// The next line starts past the prefix just inserted and its newline. Text after the
			// last newline is never reindented.
			begin = end + prefix.toString().length() + 1;
			end = prettyXML.toString().indexOf("\n", begin);

			if( newTag )
				prefix.append("  ");
		}
		return prettyXML;
	}
	
	/**
	 * Breaks text into lines of at least the given width, ending a line after the token that
	 * reaches it. With width 4, "aaa bbb" becomes "aaa \nbbb". Null text or a negative width is
	 * returned unchanged.
	 */
	public static String wrapText( String toWrap, int columns )
	{
		if ( toWrap != null && columns >= 0 )
		{
			// The delimiters are returned as tokens of their own, so spaces and punctuation are
			// kept and a line can end right after one of them.
			StringTokenizer st = new StringTokenizer( toWrap,
					" ;:)],!", true );
			StringBuffer finalString = new StringBuffer(10);
			StringBuffer lineBuffer = new StringBuffer(10);
			String token = null;
			while ( st.hasMoreTokens() )
			{
				token = st.nextToken();
				lineBuffer.append( token );
				// A whole token is appended before the length is checked, so a long word can make
				// a line longer than the width. A width of 0 puts every token on its own line.
				if ( lineBuffer.length() >= columns )
				{
					finalString.append( lineBuffer );
					finalString.append( "\n" );
					lineBuffer = new StringBuffer(10);
				}
				// Whatever is left in the buffer after the last token is added without a trailing
				// newline.
				if ( !st.hasMoreTokens() )
					finalString.append( lineBuffer );
			}
			return finalString.toString();
		}
		return toWrap;
	}
	
	/**
	 * Encodes the text in three steps: it passes it through EncodeImage.encodeImageData as
	 * ISO-8859-1 bytes, encrypts the result with Cryptography.encrypt128, and encodes the cipher
	 * bytes again. decode undoes these steps in reverse order with the same key array.
	 */
	public static final String encode(String dataToEncodeOrg)
	{
		byte[] data = null;
		byte[] key = new byte[6];
		key[0] = (byte)0;
		key[1] = (byte)0;
		key[2] = (byte)0;
		key[3] = (byte)0;
		key[4] = (byte)0;
		key[5] = (byte)0;
		ByteArrayInputStream is = null;
		ByteArrayOutputStream os = null;
		String dataToEncode;
		try
		{		
			// ISO-8859-1 maps each character from 0 to 255 to a single byte, so the conversion
			// between bytes and text keeps the length unchanged.
			dataToEncode = EncodeImage.encodeImageData(dataToEncodeOrg.getBytes("ISO8859_1")).toString(); 			
			data = dataToEncode.getBytes ("ISO8859_1");
			is = new ByteArrayInputStream(data);
			os = new ByteArrayOutputStream();	
			Cryptography.encrypt128(is, os, key);
			byte[] encryptedData = os.toByteArray();
			return EncodeImage.encodeImageData(encryptedData).toString();
		}
		catch(Exception e)
		{
			// Any failure, including a null input, is printed and ends in the "" returned at the
			// bottom rather than an exception.
			System.out.println(new StringBuffer().append(" [Utility] encode Exception :: ").append(e).toString());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			}
			catch(IOException ex)
			{
				System.out.println(new StringBuffer().append(" [Utility] encode Ignoring Exception :: ").append(ex).toString());
			}
		}		
		return "";
	}
	
	/**
	 * Reverses encode step by step: it decodes the outer layer, decrypts with
	 * Cryptography.decrypt128, and then decodes the inner layer to get the text. Any failure
	 * returns "".
	 */
	public static final String decode(String dataToDecodeOrg)
	{
		String dataToDecode_HD;
		byte[] key = new byte[6];
		key[0] = (byte)0;
		key[1] = (byte)0;
		key[2] = (byte)0;
		key[3] = (byte)0;
		key[4] = (byte)0;
		key[5] = (byte)0;
		ByteArrayInputStream is = null;
		ByteArrayOutputStream os = null;
		try
		{
			// The bytes are turned into an ISO-8859-1 string and back, which gives the same byte
			// values.
			dataToDecode_HD = new String(EncodeImage.decodeImageData(dataToDecodeOrg), "ISO8859_1");
			byte[] dataToDecode = dataToDecode_HD.getBytes ("ISO8859_1");
			is = new ByteArrayInputStream(dataToDecode);
			os = new ByteArrayOutputStream();	
			Cryptography.decrypt128(is, os, key);
			byte[] decryptedData = os.toByteArray();
			String decryptedData_Str = new String(decryptedData, "ISO8859_1");
			String decryptedData_HD = new String(EncodeImage.decodeImageData(decryptedData_Str), "ISO8859_1");
			return decryptedData_HD;
		}
		catch(Exception e)
		{
			System.out.println(new StringBuffer().append(" [Utility] decode Exception :: ").append(e).toString());
		}
		finally
		{
			try
			{
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			}
			catch(IOException ex)
			{
				System.out.println(new StringBuffer().append(" [Utility] decode Ignoring Exception :: ").append(ex).toString());
			}
		}
		return "";
	}
	
	/**
	 * Only decrypts raw bytes, with no decodeImageData layer, and returns them as ISO-8859-1 text
	 * ("8859_1" is a Java alias for that charset). On any error it returns "".
	 */
	private static final String decode(byte[] dataToDecode)
	{
		byte[] key = new byte[6];
		key[0] = (byte)0;
		key[1] = (byte)0;
		key[2] = (byte)0;
		key[3] = (byte)0;
		key[4] = (byte)0;
		key[5] = (byte)0;
		try
		{
			ByteArrayInputStream is = new ByteArrayInputStream(dataToDecode);
			ByteArrayOutputStream os = new ByteArrayOutputStream();	
			Cryptography.decrypt128(is, os, key);
			byte[] decryptedData = os.toByteArray();
			os.close();
			is.close();
			return (new String(decryptedData, "8859_1"));
		}
		catch(Exception e)
		{
			
		}
		return "";
	}

	public static void printOut(WFServiceLogger logger, Object message)
	{
		// Without a logger, messages go to standard output, so callers may pass null.
		if (logger == null)
			System.out.println(message);
		else
			logger.printOut(message);
	}

	public static void printErr(WFServiceLogger logger, Object message)
	{
		// Throwables go to the logger's Throwable overload, while other objects are logged as
		// plain messages.
		if (logger == null)
			System.err.println(message);
		else if (message instanceof Throwable)
			logger.printErr((Throwable) message);
		else
			logger.printErr(message);
	}

	/** Request and reply XML go to the service's XML log when the core XML sets EnableLog. */
	public static void writeLog(String message, RegistrationInfo regInfo)
	{
		// regInfo must not be null. Passwords are masked before the XML reaches the logger.
		if (regInfo.enableLog)
			regInfo.getServiceLogger().printXML(changePassword(message));
	}

	public static void writeConsoleLog(String message, RegistrationInfo regInfo)
	{
		// Writes unconditionally to the service logger's normal output, ignoring enableLog;
		// writePSLog below does exactly the same.
		regInfo.getServiceLogger().printOut(message);
	}

	public static void writePSLog(String message, RegistrationInfo regInfo)
	{
		regInfo.getServiceLogger().printOut(message);
	}

	/** Masks the value of every password tag before the XML is logged. */
	public static String changePassword(String xml)
	{
		if (xml == null)
			return xml;
		// The match ignores case and covers tags whose names are letters ending in Password, with
		// a closing tag of the same name. For example, <UserPassword>x</UserPassword> becomes
		// <UserPassword>****</UserPassword>. Tags with attributes or digits in the name are left
		// as they are.
		return xml.replaceAll("(?i)(<([A-Za-z]*Password)>)[^<]*(</\\2>)", "$1****$3");
	}

	/** Asks the server for a new DMS session for this utility's session; "" when it fails. */
	public static String getNewUserSession(RegistrationInfo regInfo)
	{
		try {
			// Builds a WFUpdateRoutingInfo request from the engine name, session id and current
			// DMS session id, and sends it through WFCallBroker. The reply is parsed for MainCode
			// and DMSSessionId.
			XMLParser parser = new XMLParser(WFCallBroker.makeCall(regInfo,
					CreateXML.WFUpdateRoutingInfo(regInfo.getEngineName(), regInfo.getSessionId(),
							regInfo.getDmsSessionId(), true).toString()));
			// Any MainCode other than "0" means failure. Exceptions are logged through printErr,
			// and both cases return "".
			if (!parser.getValueOf("MainCode").equals("0"))
				return "";
			return parser.getValueOf("DMSSessionId");
		} catch (Exception e) {
			printErr(regInfo.getServiceLogger(), e);
			return "";
		}
	}

	public static Document createDocumentWithRoot(String rootName) throws Exception
	{
		// Creates an empty DOM document whose only child is the named root element. Parser
		// configuration errors and invalid element names propagate to the caller.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement(rootName));
		return doc;
	}
}
