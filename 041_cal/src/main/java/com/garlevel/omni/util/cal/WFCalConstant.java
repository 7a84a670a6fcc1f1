/*
 * Constants shared by the calendar classes: day-of-week values equal to java.util.Calendar's
 * SUNDAY (1) through SATURDAY (7), occurrence numbers within a month, working-mode letters, and
 * the calendar name that WFCalUtil handles with plain date arithmetic.
 */
package com.garlevel.omni.util.cal;

public interface WFCalConstant
{
	public static final int DOW_SUNDAY = 1;
	public static final int DOW_MONDAY = 2;
	public static final int DOW_TUESDAY = 3;
	public static final int DOW_WEDNESDAY = 4;
	public static final int DOW_THURSDAY = 5;
	public static final int DOW_FRIDAY = 6;
	public static final int DOW_SATURDAY = 7;
	public static final int NA_DOW = -1;
	public static final int EVERY_DOW = 0;
	public static final int FIRST_DOW = 1;
	public static final int SECOND_DOW = 2;
	public static final int THIRD_DOW = 3;
	public static final int FOURTH_DOW = 4;
	public static final int FIFTH_DOW = 5;
	/**
	 * satisfySpecialRule treats 6 as matching the fifth occurrence, or a fourth occurrence that
	 * has no fifth after it.
	 */
	public static final int LAST_DOW = 6;

	public static final char WORKING_DAY = 'W';
	public static final char PARTIAL_WORKING_DAY = 'P';
	public static final char NON_WORKING_DAY = 'N';
	
	public static final String DEFAULT_24_7_CAL_NAME = "DEFAULT 24/7";
}
