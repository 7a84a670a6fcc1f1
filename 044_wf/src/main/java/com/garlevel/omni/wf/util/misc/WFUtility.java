/*
 * Static helpers for URL-style encoding, file-type icon paths and tooltips, size and date text
 * formatting, calendar period arithmetic, file compression through the Reduce32 library, and
 * reading a properties file. The class declares no fields, so no state is shared and calls can
 * come in any order. Most date helpers exchange text in yyyy-MM-dd form: getDateObject parses that
 * text into a GregorianCalendar, and convertDateToString formats one back. The add*ToCalendar and
 * calculateEndDate helpers run through both of these. getDateDiff counts calendar periods between
 * two dates and reuses its own day count for weeks, while dateFormat, getDateString and
 * dateDBtoLocal reorder database-style timestamps for display.
 */
package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.res.ResourceBundles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import reduce32.Reduce32;

/**
 * This class should contain general utility methods
 *
 */
public class WFUtility {

    /**
     * Seeds a new SecureRandom with the current time in milliseconds and returns its next long as
     * decimal text, so the result can be negative and carry a leading minus sign.
     */
    public static String MakeUniqueNumber() {
        Calendar cal = Calendar.getInstance();
        Date dt = cal.getTime();
        long largeNumber = dt.getTime();
        SecureRandom rnd = new SecureRandom();
        rnd.setSeed(largeNumber);
        long randomNumber = rnd.nextLong();
        return Long.toString(randomNumber);
    }

    /**
     * this method is used for encoding the string parsed to this function
     *
     * @param text String for encoding
     * @param characterSet characterSet
     * @return encodeString
     */
    public static String encode(String text, String characterSet) {
        // A null text yields an empty string rather than an exception.
        if (text == null) {
            return "";
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Spaces become %20 rather than the + that URLEncoder produces. Every other character,
            // or surrogate pair, is encoded on its own.
            if (c == ' ') {
                //if char is space then encoded to %20
                out.append("%20");
            } else {
                try {
                    String s = c + "";
                    // A high surrogate followed by a low one is encoded as one two-char string,
                    // and the index then skips the low half, because encoding a lone surrogate by
                    // itself would not yield the bytes of the full character.
                    if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
                        s = text.substring(i, i + 2);
                        i++;
                    }
                    // Letters and digits pass through URLEncoder unchanged, while other characters
                    // become percent-escaped bytes of the given character set; under UTF-8, for
                    // example, é becomes %C3%A9.
                    out.append(URLEncoder.encode(s, characterSet));
                } catch (UnsupportedEncodingException ex) {
                    // On an unsupported character set the failure is logged, that character is
                    // left out of the result, and the loop goes on with the next character.
                    WFSUtil.printErr("", ex);
                }
            }
        }
        return out.toString();

    }

    /**
     * Replaces every occurrence of toFind, scanning left to right; for example, Replace("aXbX",
     * "X", "YY") gives "aYYbYY". A null src throws NullPointerException at the first indexOf.
     */
    public static String Replace(String src, String toFind, String toReplace) {

        int i, pos = 0;

        String sBefore = null, sAfter = null;

        do {
            i = src.indexOf(toFind, pos);
            if (i != -1) {
                sBefore = src.substring(0, i);
                sAfter = src.substring(i + toFind.length());
                src = sBefore;
                src += toReplace;
                src += sAfter;
                // The next search starts after the inserted text, so a replacement that itself
                // contains toFind is not matched again: replacing "a" with "aa" turns "ab" into
                // "aab" instead of looping.
                pos = i + toReplace.length();
            }
        } while (i != -1);
        return src;
    }

    /**
     * This function returns the path for a specific icon depending on the input
     * parameter strCreatedByAppName;strCreatedByApp indicates the file type.
     *
     * @param strCreatedByAppName fieldValue
     * @param strCheckedOutStatus strCheckedOutStatus
     * @return strIconPath
     */
    public static String getIconPath(String strCreatedByAppName, String strCheckedOutStatus) {
        // Null inputs fall back to the default icon and to the not-checked-out state, so the
        // comparisons below never meet null.
        if (strCreatedByAppName == null) {
            strCreatedByAppName = "default";  // if nothing selcted, mark it as 'default' file
        }
        if (strCheckedOutStatus == null) {
            strCheckedOutStatus = "N";   // if nothing selcted, mark it as 'Not Checkedout' status
        }
        // Extensions are matched case-insensitively, and a status of "Y" in either case selects
        // the _checked variant; for example, ("PDF", "y") gives /webtop/images/pdf_checked.gif,
        // and an unlisted extension gives default.gif or default_checked.gif.
        String strIconPath = "/webtop/images/";
        try {
            //For Presentation files
            if ("ppt".equalsIgnoreCase(strCreatedByAppName) || "pps".equalsIgnoreCase(strCreatedByAppName)) {
                if (strCheckedOutStatus.equalsIgnoreCase("Y")) {
                    strIconPath += "ppt_checked.gif";
                } else {
                    strIconPath += "ppt.gif";
                }
            } //For Word files
            else if ("doc".equalsIgnoreCase(strCreatedByAppName) || "dot".equalsIgnoreCase(strCreatedByAppName) || "rtf".equalsIgnoreCase(strCreatedByAppName)) {
                if (strCheckedOutStatus.equalsIgnoreCase("Y")) {
                    strIconPath += "doc_checked.gif";
                } else {
                    strIconPath += "doc.gif";
                }
            } //For Movie files
            else if ("mpg".equalsIgnoreCase(strCreatedByAppName) || "mpeg".equalsIgnoreCase(strCreatedByAppName) || "avi".equalsIgnoreCase(strCreatedByAppName)) {
                if (strCheckedOutStatus.equalsIgnoreCase("Y")) {
                    strIconPath += "movie_checked.gif";
                } else {
                    strIconPath += "movie.gif";
                }
            } //For Sound files
            else if ("wav".equalsIgnoreCase(strCreatedByAppName) || "mp4".equalsIgnoreCase(strCreatedByAppName) || "mp3".equalsIgnoreCase(strCreatedByAppName) || "midi".equalsIgnoreCase(strCreatedByAppName) || "rm".equalsIgnoreCase(strCreatedByAppName) || "mid".equalsIgnoreCase(strCreatedByAppName) || "mp2".equalsIgnoreCase(strCreatedByAppName) || "mp1".equalsIgnoreCase(strCreatedByAppName) || "wma".equalsIgnoreCase(strCreatedByAppName)) {
                if (strCheckedOutStatus.equalsIgnoreCase("Y")) {
                    strIconPath += "sound_checked.gif";
                } else {
                    strIconPath += "sound.gif";
                }
            } //For Excel file
            else if ("xls".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "xls_checked.gif";
                } else {
                    strIconPath += "xls.gif";
                }
            } //For Text file
            else if ("txt".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "txt_checked.gif";
                } else {
                    strIconPath += "txt.gif";
                }
            } //For Zip file
            else if ("zip".equalsIgnoreCase(strCreatedByAppName) || "cab".equalsIgnoreCase(strCreatedByAppName) || "jar".equalsIgnoreCase(strCreatedByAppName) || "tar".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "zip_checked.gif";
                } else {
                    strIconPath += "zip.gif";
                }
            } //For HTML file
            else if ("htm".equalsIgnoreCase(strCreatedByAppName) || "html".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "htm_checked.gif";
                } else {
                    strIconPath += "htm.gif";
                }
            } //For xml file
            else if ("xml".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "xml_checked.gif";
                } else {
                    strIconPath += "xml.gif";
                }
            } //For Bitmap file
            else if ("bmp".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "bmp_checked.gif";
                } else {
                    strIconPath += "bmp.gif";
                }
            } //For gif file
            else if ("gif".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "gif_checked.gif";
                } else {
                    strIconPath += "gif.gif";
                }
            } //For jpg file
            else if ("jpg".equalsIgnoreCase(strCreatedByAppName) || "jpeg".equalsIgnoreCase(strCreatedByAppName) || "jpe".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "jpg_checked.gif";
                } else {
                    strIconPath += "jpg.gif";
                }
            } else if ("tif".equalsIgnoreCase(strCreatedByAppName) || "tiff".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "tif_checked.gif";
                } else {
                    strIconPath += "tif.gif";
                }
            } // for PDF
            else if ("pdf".equalsIgnoreCase(strCreatedByAppName)) {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "pdf_checked.gif";
                } else {
                    strIconPath += "pdf.gif";
                }
            } //For Mail
            else if ("nmsg".equalsIgnoreCase(strCreatedByAppName) || "nmf".equalsIgnoreCase(strCreatedByAppName)) {
                // Mail types have a single icon whatever the checked-out status.
                strIconPath += "email.gif";
            } //For default
            else {
                if ("Y".equalsIgnoreCase(strCheckedOutStatus)) {
                    strIconPath += "default_checked.gif";
                } else {
                    strIconPath += "default.gif";
                }
            }
        } catch (Exception ex) {
            strIconPath += "defalut.gif";
        }
        return strIconPath;
    }

    /**
     * This function returns the Tooltip for a specific attachment depending on
     * the input parameter
     *
     * @param strCheckedOutStatus is the operation status,
     * @param strCheckoutBy flag is the chekout by,
     * @param strDocumentName is the documentname.
     * @return strIconTitle is the tooltip
     */
    public static String getIconTitle(String strCheckedOutStatus, String strCheckoutBy, String strDocumentName) {
        // A null status counts as not checked out, so the document name is returned as the
        // tooltip.
        if (strCheckedOutStatus == null) {
            strCheckedOutStatus = "N";
        }
        if (strCheckedOutStatus.equalsIgnoreCase("Y")) {
            return ("Checked Out By: " + strCheckoutBy);
        } else {
            return strDocumentName;
        }
    }

    public static String getSizeInKB(String docSize) {
        String strDocSize = docSize;
        // The text is read as a byte count; text that is not a whole number, including null,
        // throws NumberFormatException to the caller.
        long lSize = new Long(strDocSize).longValue();
        if (lSize == 0) {
            // Zero is written as "0KB" with no space, unlike the " KB" suffix of the other branch.
            strDocSize = "0KB";
        } else {
            long lSizeInKB = (lSize / 1024);
            long lRemSize = lSize % 1024;
            // Any remainder rounds up to the next kilobyte: 1024 bytes gives "1 KB" and 1025 gives
            // "2 KB".
            if (lRemSize > 0) {
                lSizeInKB += 1;
            }
            strDocSize = String.valueOf(lSizeInKB) + " KB";
        }
        return strDocSize;
    }

    /**
     * This method converts the date format from YYYY-MM-DD-HH... to DD-MM-YYYY
     * HH...
     *
     * @param formatDate format date
     * @return formattedDate
     */
    public static String dateFormat(String formatDate) {
        // Only input whose first '-' sits at index 4, a four-character year, is reordered;
        // anything else is returned unchanged.
        int begIndex = formatDate.indexOf("-");
        if (begIndex == 4) {
            // The year passes through an int, so leading zeros are lost and "0099" comes out as
            // 99.
            int year = new Integer(formatDate.substring(0, begIndex)).intValue();
            begIndex = begIndex + 1;
            int endIndex = formatDate.indexOf("-", begIndex);
            String month = formatDate.substring(begIndex, endIndex);
            String date = "";
            begIndex = endIndex + 1;
            // Whatever follows the first space after the day, such as a time, is not part of the
            // result; getDateString adds the time back.
            endIndex = formatDate.indexOf(" ", begIndex);
            if (endIndex != -1) {
                date = formatDate.substring(begIndex, endIndex);
            } else {
                date = formatDate.substring(begIndex);
            }
            return date + "-" + month + "-" + year;

        }
        return formatDate;
    }

    public static String formatJTSDate(String formatDate) {
        // Cuts the string at its last '.', so "10:15:30.123" becomes "10:15:30"; text without a
        // dot is returned as it is.
        if (formatDate.lastIndexOf('.') != -1) {
            return formatDate.substring(0, formatDate.lastIndexOf('.'));
        }
        return formatDate;
    }

    /**
     * Counts how many quarters, months, weeks or days the range between the two calendars touches,
     * counting both ends. Only the first character of strDateConstant is read ('Q', 'M', 'W' or
     * 'D', case-sensitive); any other character returns 0, and an empty string throws.
     */
    public static int getDateDiff(java.util.GregorianCalendar gc1, java.util.GregorianCalendar gc2, String strDateConstant) {
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar();
        int nYear1 = gc1.get(gc1.YEAR);
        int nYear2 = gc2.get(gc2.YEAR);
        // If the dates come in reverse order, only the local references are swapped, so the result
        // does not depend on argument order and the caller's calendars are not modified.
        if (gc1.after(gc2)) {
            gc = gc1;
            gc1 = gc2;
            gc2 = gc;
            nYear1 = gc1.get(gc1.YEAR);
            nYear2 = gc2.get(gc2.YEAR);
        }
        int nDateDiff = 0;
        int nDayOfYear1, nDayOfYear2;
        switch (strDateConstant.charAt(0)) {
            case 'Q':
                int nQuaterOfYear1 = getQuater(gc1);
                int nQuaterOfYear2 = getQuater(gc2);
                if (nYear1 == nYear2) {
                    // Within one year, the count runs from the first quarter to the second
                    // inclusive: Q1 to Q3 gives 3 - 1 + 1 = 3.
                    nDateDiff = nQuaterOfYear2 - nQuaterOfYear1 + 1;
                } else {
                    // Across years, the count is the quarters left in the first year including its
                    // own (5 - q1), plus four for each whole year between, plus q2. Q4 to the
                    // following year's Q2 gives 1 + 0 + 2 = 3.
                    nDateDiff = 5 - nQuaterOfYear1;
                    int nFullYears = nYear2 - nYear1 - 1;
                    nDateDiff = nDateDiff + 4 * nFullYears;
                    nDateDiff = nDateDiff + nQuaterOfYear2;

                }

                break;
            case 'M':
                int nMonthOfYear1 = gc1.get(gc1.MONTH);
                int nMonthOfYear2 = gc2.get(gc2.MONTH);
                if (nYear1 == nYear2) {
                    nDateDiff = nMonthOfYear2 - nMonthOfYear1 + 1;
                } else {
                    // MONTH is zero-based, so 12 - m1 counts from the first month through December
                    // inclusive, and m2 + 1 counts January through the second month. November (10)
                    // to the following February (1) gives 2 + 0 + 2 = 4.
                    nDateDiff = 12 - nMonthOfYear1;
                    int nFullYears = nYear2 - nYear1 - 1; //actual no. of year diff
                    nDateDiff = nDateDiff + (12 * nFullYears);
                    nDateDiff = nDateDiff + (nMonthOfYear2 + 1);
                }
                break;
            case 'W':
                int nWeekOfYear1 = gc1.get(gc1.WEEK_OF_YEAR);
                int nWeekOfYear2 = gc2.get(gc2.WEEK_OF_YEAR);
                if ((nWeekOfYear1 == nWeekOfYear2) && nYear1 == nYear2) {
                    nDayOfYear1 = gc1.get(gc1.DAY_OF_YEAR);
                    nDayOfYear2 = gc2.get(gc2.DAY_OF_YEAR);
                    nDateDiff = nDayOfYear2 - nDayOfYear1 + 1;
                } else {
                    GregorianCalendar tempgc1 = (GregorianCalendar) gc1.clone();
                    GregorianCalendar tempgc2 = (GregorianCalendar) gc2.clone();

                    int nDayOfWeek1 = gc1.get(gc1.DAY_OF_WEEK);
                    int nDayOfWeek2 = gc2.get(gc2.DAY_OF_WEEK);
                    // tempgc1 and tempgc2 are copies of gc1 and gc2, so these add calls leave
                    // the calendars the caller passed in untouched. DAY_OF_WEEK runs
                    // from 1 for Sunday to 7 for Saturday, so a Wednesday (4) moves forward 4
                    // days.
                    tempgc1.add(Calendar.DATE, 8 - nDayOfWeek1);
                    // Steps back DAY_OF_WEEK days, which lands on the Saturday that ends the week
                    // before the second date.
                    tempgc2.add(Calendar.DATE, -(nDayOfWeek2));
                    // The recursive day count covers the whole weeks between the two partial end
                    // weeks. The pair may arrive in reverse order, which the swap at the top of
                    // the method handles.
                    int nNoOfDays = getDateDiff(tempgc1, tempgc2, "D");
                    // Example: from a Wednesday to the next week's Wednesday, tempgc1 is the
                    // Sunday between them and tempgc2 is the Saturday just before it, giving a
                    // 2-day count and 2 / 7 + 2 = 2 weeks; for dates two weeks apart the count is
                    // 7 and the result is 3.
                    nDateDiff = (nNoOfDays / 7) + 2;// TO consider first and last week
                }
                break;
            case 'D':
                nDayOfYear1 = gc1.get(gc1.DAY_OF_YEAR);
                nDayOfYear2 = gc2.get(gc2.DAY_OF_YEAR);
                if (nYear1 == nYear2) {
                    // Inclusive, so the same day on both sides gives 1.
                    nDateDiff = nDayOfYear2 - nDayOfYear1 + 1;
                } else {
                    // getActualMaximum gives 365 or 366 for the first year, so this counts from
                    // the first date to the end of its year inclusive. Whole years between add 365
                    // or 366 each, then the second date's day-of-year is added; the last day of
                    // one year to the first of the next gives 1 + 1 = 2.
                    int nMaxNoOfDays = gc1.getActualMaximum(gc1.DAY_OF_YEAR);
                    nDateDiff = nMaxNoOfDays - nDayOfYear1 + 1;
                    int i = nYear1 + 1;
                    for (i = nYear1 + 1; i < nYear2; i++) {
                        if (gc1.isLeapYear(i)) {
                            nDateDiff += 366;
                        } else {
                            nDateDiff += 365;
                        }
                    }
                    nDateDiff += nDayOfYear2;
                }
                break;
        }
        return nDateDiff;
    }

    /**
     * Maps January to March to 1, April to June to 2, July to September to 3 and October to
     * December to 4.
     */
    public static int getQuater(GregorianCalendar gc) {
        int nQuater = 0;
        // Calendar.MONTH is zero-based
        int nMonth = gc.get(gc.MONTH) + 1;
        if (nMonth == 1 || nMonth == 2 || nMonth == 3) {
            nQuater = 1;
        } else if (nMonth == 4 || nMonth == 5 || nMonth == 6) {
            nQuater = 2;
        } else if (nMonth == 7 || nMonth == 8 || nMonth == 9) {
            nQuater = 3;
        } else if (nMonth == 10 || nMonth == 11 || nMonth == 12) {
            nQuater = 4;
        }
        return nQuater;
    }

    /*
     * to convert the date from yyyy-mm-dd format to dd-mm-yyyy format
     * */
    public static String reverseDate(String strDate) {
        //Trimming the time part as it is not the part of the data
        try {
            // With no space, indexOf gives -1 and substring throws; the empty catch then leaves
            // the string whole, so date-only input is accepted too.
            strDate = strDate.substring(0, strDate.indexOf(" "));
        } catch (Exception e) {
        }
        int nDay = Integer.parseInt(strDate.substring(strDate.lastIndexOf("-") + 1, strDate.length()));
        String strDay = "";
        // Only the day is re-padded to two digits, while the month text is copied as it stands, so
        // a day "5" becomes "05" and a month "3" stays "3".
        if (nDay < 10) {
            strDay += "0" + nDay;
        } else {
            strDay = Integer.toString(nDay);
        }
        // Output is day, then the text between the first and last '-', then the text before the
        // first '-', joined by '-'.
        return (strDay + "-" + strDate.substring(strDate.indexOf("-") + 1, strDate.lastIndexOf("-")) + "-" + strDate.substring(0, strDate.indexOf("-")));
    }
    
    public static GregorianCalendar getDateObject(String strDate) {
        //Trimming the time part as it is not the part of the data
        try {
            strDate = strDate.substring(0, strDate.indexOf(" "));
        } catch (Exception e) {
        }
        // Expects year, month and day separated by '-', with any time already cut off above; a
        // part that is not a number throws NumberFormatException.
        int year = Integer.parseInt(strDate.substring(0, strDate.indexOf("-")));
        // Calendar months are zero-based, hence the minus one; the calendar is built at midnight
        // in the default time zone.
        int month = Integer.parseInt(strDate.substring(strDate.indexOf("-") + 1, strDate.lastIndexOf("-"))) - 1;
        int day = Integer.parseInt(strDate.substring(strDate.lastIndexOf("-") + 1, strDate.length()));
        GregorianCalendar gc = new GregorianCalendar(year, month, day);
        return gc;
    }

    public static int getDaysCountInMonth(GregorianCalendar gc) {
        int nMonth = gc.get(gc.MONTH);
        // MONTH is zero-based: 0, 2, 4, 6, 7, 9 and 11 are January, March, May, July, August,
        // October and December.
        if (nMonth == 0 || nMonth == 2 || nMonth == 4 || nMonth == 6 || nMonth == 7 || nMonth == 9 || nMonth == 11) {
            return 31;
        } else if (nMonth == 1) {
            // February uses GregorianCalendar.isLeapYear for the calendar's own year.
            if (gc.isLeapYear(gc.get(gc.YEAR))) {
                return 29;
            } else {
                return 28;
            }
        } else {
            return 30;
        }
    }

    /**
     * Returns the last day, inclusive, of a week, month or quarter that starts on startDate, in
     * yyyy-MM-dd form. Type is compared case-insensitively, and any other value returns the start
     * date itself, reformatted.
     */
    public static String calculateEndDate(String startDate, String Type) {
        GregorianCalendar d = getDateObject(startDate);
        if (Type.equalsIgnoreCase("W")) {
            d.add(d.DATE, 6);
        } else if (Type.equalsIgnoreCase("M")) {
            // Adding a month and then going back one day gives the last day of the month for a
            // start on the 1st; Calendar.add carries the result across a year end.
            d.add(d.MONTH, 1);
            d.add(d.DATE, -1);
        } else if (Type.equalsIgnoreCase("Q")) {
            d.add(d.MONTH, 3);
            d.add(d.DATE, -1);
        }

        return convertDateToString(d);
    }

    public static String addDayToCalendar(String strDate) {
        GregorianCalendar tempGC = getDateObject(strDate);
        // Calendar.add rolls over month and year ends, so the last day of a month gives the 1st of
        // the next.
        tempGC.add(Calendar.DATE, 1);
        return convertDateToString(tempGC);
    }

    /*
     * This function moves the date to the last day of its week
     */
    public static String addWeekToCalendar(String strDate) {
        GregorianCalendar gc1 = getDateObject(strDate);

        int dayOfWeek = gc1.get(gc1.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this always lands on a Saturday: a
        // Sunday moves 6 days forward and a Saturday stays put.
        gc1.add(Calendar.DATE, 7 - dayOfWeek);
        return convertDateToString(gc1);
    }

    public static String addMonthToCalendar(String strDate) {
        GregorianCalendar gc1 = getDateObject(strDate);
        // Sets the day to the month length from getDaysCountInMonth, which gives the last day of
        // the same month and year.
        gc1.set(Calendar.DATE, getDaysCountInMonth(gc1));
        return convertDateToString(gc1);
    }

    public static String addQuarterToCalendar(String strDate) {
        GregorianCalendar gc1 = getDateObject(strDate);
        int nMonth = gc1.get(gc1.MONTH) + 1;
        String strMonth = "";
        // Each branch builds a new calendar on the last day of the quarter in the same year, using
        // zero-based months 2, 5, 8 and 11 with days 31, 30, 30 and 31.
        if (nMonth == 1 || nMonth == 2 || nMonth == 3) {
            gc1 = new GregorianCalendar(gc1.get(gc1.YEAR), 2, 31);
        } else if (nMonth == 4 || nMonth == 5 || nMonth == 6) {
            gc1 = new GregorianCalendar(gc1.get(gc1.YEAR), 5, 30);
        } else if (nMonth == 7 || nMonth == 8 || nMonth == 9) {
            gc1 = new GregorianCalendar(gc1.get(gc1.YEAR), 8, 30);
        } else if (nMonth == 10 || nMonth == 11 || nMonth == 12) {
            gc1 = new GregorianCalendar(gc1.get(gc1.YEAR), 11, 31);
        }
        return convertDateToString(gc1);
    }

    /**
     * Formats as yyyy-MM-dd with the month and day padded to two digits; the year is not padded.
     * getDateObject parses this form back.
     */
    public static String convertDateToString(GregorianCalendar gc) {
        String strDate = "";
        int nMonth = gc.get(gc.MONTH) + 1;
        int nDay = gc.get(gc.DATE);
        String strMonth;
        if (nMonth < 10) {
            strMonth = "0" + nMonth;
        } else {
            strMonth = Integer.toString(nMonth);
        }
        String strDay;
        if (nDay < 10) {
            strDay = "0" + nDay;
        } else {
            strDay = Integer.toString(nDay);
        }
        strDate = gc.get(gc.YEAR) + "-" + strMonth + "-" + strDay;
        return strDate;
    }

    public static String getCurrentDateTime() {
        // Uses the default time zone and produces yyyy-MM-dd HH:mm:ss.SSS, with a 24-hour clock
        // and three-digit milliseconds.
        Calendar cal = new GregorianCalendar();
        DateFormatSymbols dtFormat = new DateFormatSymbols();
        String longDate = new String();
        longDate = longDate.concat(cal.get(Calendar.YEAR) + "-");
        longDate = longDate.concat(zeroPadding(String.valueOf(cal.get(Calendar.MONTH) + 1), 2) + "-");
        longDate = longDate.concat(zeroPadding(String.valueOf(cal.get(Calendar.DATE)), 2) + " ");
        longDate = longDate.concat(zeroPadding(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2) + ":");
        longDate = longDate.concat(zeroPadding(String.valueOf(cal.get(Calendar.MINUTE)), 2) + ":");
        longDate = longDate.concat(zeroPadding(String.valueOf(cal.get(Calendar.SECOND)), 2) + ".");
        longDate = longDate.concat(zeroPadding(String.valueOf(cal.get(Calendar.MILLISECOND)), 3));

        return longDate;
    }

    public static String zeroPadding(String text, int minCount) {
        String newText = new String();
        // Left-pads with zeros up to minCount characters; when the text is already that long or
        // longer, count is zero or negative and the text is returned unchanged. For example, "7"
        // with 3 gives "007".
        int count = minCount - text.length();
        for (int i = 0; i < count; i++) {
            newText = newText.concat("0");
        }
        newText = newText.concat(text);
        return newText;
    }

    public static String getDateString(String jtsDate) {
        // Joins dateFormat's reordered date with the input's text from the first space up to the
        // first '.', leading space included, so "yyyy-MM-dd HH:mm:ss.f" becomes "dd-MM-yyyy
        // HH:mm:ss". Input lacking a space or a later '.' makes substring throw.
        return dateFormat(jtsDate) + (jtsDate.substring(jtsDate.indexOf(" "), jtsDate.indexOf(".")));
    }

    /**
     * Expands a compressed byte array through Reduce32, which works on file paths. The bytes go to
     * a temp file, the library expands that file into a second temp file, and the second file's
     * content is written to outStream. Returns false on a nonzero library result or on any
     * exception, and true otherwise; outStream is left open for the caller.
     */
    public static boolean decompressFile(byte byteStream[], OutputStream outStream) {

        Reduce32 reduce = new Reduce32();
        short sExpandResult = 0;
        File inputFile = null;
        File outputFile = null;
        boolean result;
        FileOutputStream fileoutputstream = null;
        FileInputStream fileInputStream = null;
        try {
            // Creating a temporary file to hold data
            inputFile = File.createTempFile("od_", "_web.txt");
            fileoutputstream = new FileOutputStream(inputFile);
            // Writing file to physical path
            fileoutputstream.write(byteStream);
            outputFile = File.createTempFile("od_", "_web.txt");
            // A return value of 0 is taken as success; any other value makes the method return
            // false.
            sExpandResult = reduce.NGAP_ExpandFile(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
            if (sExpandResult != 0) {  //Not succeeded
                result = inputFile.delete();
                if (!result) {
                    result = true;
                }
                return false;
            } else {  // succeeded
                fileInputStream = new FileInputStream(outputFile.getPath());  // getting expanded file 
                // The buffer is sized from the expanded file's length, and the whole buffer is
                // written to outStream.
                byte byteOutput[] = new byte[(int) outputFile.length()];
                int count = fileInputStream.read(byteOutput);
                if (count <= 0) {
                    count++;
                }
                outStream.write(byteOutput);
            }
            fileoutputstream.close();  // Closing streams
            result = inputFile.delete();
            if (!result) {
                result = true;
            }
            fileInputStream.close();
            result = outputFile.delete();
            if (!result) {
                result = true;
            }
            return true;
        } //try
        catch (IOException exIo) {
            return false;
        } catch (IllegalArgumentException exArg) {
            return false;
        } catch (SecurityException exSec) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            // The finally block runs on every path, including the early returns. It closes
            // whichever streams were opened and tries to delete both temp files; closing a file
            // stream that is already closed has no effect.
            try {
                if (fileoutputstream != null) {
                    fileoutputstream.close();
                }
            } catch (IOException ex) {
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException ex) {
            }
            if (inputFile != null) {
                inputFile.delete();
            }
            if (outputFile != null) {
                outputFile.delete();
            }
        }
    }

    public static boolean compressFile(String inputFile, String outputFile) {

        Reduce32 reduce = new Reduce32();
        try {
            // The paths go straight to the library. The method returns true whenever the call
            // completes without throwing, and false on any exception.
            reduce.NGAP_CompressFile(inputFile, outputFile);
            return true;
        } //try
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * This method reads the tag value of some property from property file
     *
     * @param tag String
     * @return String
     * @throws FileNotFoundException
     */
    public static String readConfig(String tag) throws FileNotFoundException {
        FileInputStream fstream = null;
        // The properties file is chosen from the working directory. A path containing Utilities is
        // checked before one containing omniflowconfiguration; otherwise
        // WFSConfig/CSConfig.properties under the working directory is used.
        String currentDir = System.getProperty("user.dir");
        if (currentDir.indexOf("Utilities") != -1) {
            // Keeps the path up to the Utilities folder and points at lib/CSConfig.properties
            // there, so <base>/Utilities/bin gives <base>/lib/CSConfig.properties.
            currentDir = currentDir.substring(0, currentDir.indexOf("Utilities"));
            currentDir = currentDir + "lib" + System.getProperty("file.separator") + "CSConfig.properties";
        } else if (currentDir.indexOf("omniflowconfiguration") != -1) {
            currentDir = "";
            WFConfigLocator configLocator = new WFConfigLocator();
            try {
                currentDir = configLocator.getPath("Omniflow_Config_Location") +
                        "WFSConfig" + File.separator + "ibpsconfig.properties";
            } catch (Exception e) {
                // If building the path throws, it is built again with the lowercase wfsconfig
                // folder name; an exception from this second attempt is not caught here.
                currentDir = configLocator.getPath("Omniflow_Config_Location") +
                        "wfsconfig" + File.separator + "ibpsconfig.properties";
            }

        } else {
            currentDir = currentDir + System.getProperty("file.separator") + "WFSConfig" + System.getProperty("file.separator") + "CSConfig.properties";
        }
        String value = "";
        try {
            fstream = new FileInputStream(currentDir);
            Properties prop = new Properties();
            prop.load(fstream);
            // A tag missing from the file gives null from Properties.getProperty, not the empty
            // string.
            value = prop.getProperty(tag);
        } catch (IOException ex) {
            // An I/O failure, including a missing file, is logged, and the empty string from
            // before the try is returned instead of throwing.
            Logger.getLogger(WFUtility.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(WFUtility.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return value;
    }

    /**
     * Function to return strField1 followed by strField2 in [] brackets.
     */
    public static String getConcatFields(String strField1, String strField2) {

        StringBuffer strReturnBuffer = new StringBuffer("");
        // An empty first field gives an empty result whatever the second field holds. A null
        // strField1 throws, and a null strField2 throws only when strField1 is not empty.
        if (strField1.equalsIgnoreCase("")) {
            strReturnBuffer.append("");
        } else {
            strReturnBuffer.append(strField1);
            // For example, ("Invoice", "42") gives "Invoice[42]", and ("Invoice", "") gives
            // "Invoice".
            if (!strField2.equalsIgnoreCase("")) {
                strReturnBuffer.append("[");
                strReturnBuffer.append(strField2);
                strReturnBuffer.append("]");
            }
        }
        return strReturnBuffer.toString();
    }

    // returns date for a specific format = dd/mm/yy USING DB DATE
    // the database date format needs to be in YYYY-MM-DD

    public static String dateDBtoLocal(String strDbDate, String strDateFor) {
        // Null or empty input returns the empty string.
        if (!(strDbDate == null || strDbDate.equals(""))) {
            String dateSeparator = "";
            int nBegIndex = strDbDate.indexOf("-");
            // The year is the text before the first '-', the month lies between the first and last
            // '-', and the day follows the last '-' up to any space.
            String strYear = strDbDate.substring(0, strDbDate.indexOf("-"));
            String strMonth = strDbDate.substring(nBegIndex + 1, strDbDate.lastIndexOf("-"));
            String strDay, strFullTime, strTime = "";
            if (strDbDate.indexOf(" ") != -1) {
                strDay = strDbDate.substring(strDbDate.lastIndexOf("-") + 1, strDbDate.indexOf(" "));
                strFullTime = strDbDate.substring(strDbDate.indexOf(" ") + 1, strDbDate.length());
                // Fractional seconds after '.' are dropped, and the remaining time is trimmed and
                // kept for the end of the result.
                int index = strFullTime.indexOf(".");
                if (index != -1) {
                    strFullTime = strFullTime.substring(0, strFullTime.indexOf("."));
                }
                strTime = strFullTime.trim();
            } else {
                strDay = strDbDate.substring(strDbDate.lastIndexOf("-") + 1, strDbDate.length());
                strTime = "";
            }
            String strFirstPart = "", strSecondPart = "", strThirdPart = "";
            StringBuilder strResult = new StringBuilder("");
            // The pattern separator is '/' if present, otherwise '-'. The pattern is then cut into
            // three tokens at its first and last separator and upper-cased, and each token picks
            // the value for its position.
            if (strDateFor.indexOf("/") != -1) {
                dateSeparator = "/";
            } else if (strDateFor.indexOf("-") != -1) {
                dateSeparator = "-";
            }
            String strChar1 = strDateFor.substring(0, strDateFor.indexOf(dateSeparator));
            String strChar2 = strDateFor.substring(strDateFor.indexOf(dateSeparator) + 1, strDateFor.lastIndexOf(dateSeparator));
            String strChar3 = strDateFor.substring(strDateFor.lastIndexOf(dateSeparator) + 1, strDateFor.length());
            strChar1 = strChar1.toUpperCase();
            strChar2 = strChar2.toUpperCase();
            strChar3 = strChar3.toUpperCase();
            // Single-letter D takes only the second character when the value is below 10, so a
            // two-digit "07" becomes "7"; DD keeps the text as stored. The same rule applies to M
            // for months.
            if (strChar1.equalsIgnoreCase("D") || strChar1.equalsIgnoreCase("DD")) {
                int tempDay = Integer.parseInt(strDay);
                if (strChar1.equalsIgnoreCase("D") && tempDay < 10) {
                    strFirstPart = (strDay.substring(1, 2));
                } else {
                    strFirstPart = strDay;
                }
            } else if (strChar1.equalsIgnoreCase("M") || strChar1.equalsIgnoreCase("MM")) {
                int tempMon = Integer.parseInt(strMonth);
                if (strChar1.equalsIgnoreCase("M") && tempMon < 10) {
                    strFirstPart = (strMonth.substring(1, 2));
                } else {
                    strFirstPart = strMonth;
                }
            } else if (strChar1.equalsIgnoreCase("YY") || strChar1.equalsIgnoreCase("YYYY")) {

                if (strChar1.equalsIgnoreCase("YY")) {
                    // YY keeps the characters from index 2 on, so a four-digit year gives its last
                    // two digits.
                    strFirstPart = (strYear.substring(2, strYear.length()));
                } else {
                    strFirstPart = strYear;
                }
            }
            // The middle token accepts D, DD, MM or MMM; a token not handled at a position leaves
            // that part empty while the separators still appear.
            if (strChar2.equalsIgnoreCase("D") || strChar2.equalsIgnoreCase("DD")) {
                int tempDay = Integer.parseInt(strDay);
                if (strChar2.equalsIgnoreCase("D") && tempDay < 10) {
                    strSecondPart = (strDay.substring(1, 2));
                } else {
                    strSecondPart = strDay;
                }
            } else if (strChar2.equalsIgnoreCase("MM") || strChar2.equalsIgnoreCase("MMM")) {
                if (strChar2.equalsIgnoreCase("MMM")) {
                    // The month text is parsed as a number, so "03" and "3" both select MAR1; a
                    // value outside 1 to 12 leaves the part empty.
                    switch (Integer.parseInt(strMonth)) {
                        case 1:
                            strSecondPart = ResourceBundles.getString("JAN1");
                            break;
                        case 2:
                            strSecondPart = ResourceBundles.getString("FEB1");
                            break;
                        case 3:
                            strSecondPart = ResourceBundles.getString("MAR1");
                            break;
                        case 4:
                            strSecondPart = ResourceBundles.getString("APR1");
                            break;
                        case 5:

                            strSecondPart = ResourceBundles.getString("MAY1");
                            break;
                        case 6:
                            strSecondPart = ResourceBundles.getString("JUN1");
                            break;
                        case 7:
                            strSecondPart = ResourceBundles.getString("JUL1");
                            break;
                        case 8:
                            strSecondPart = ResourceBundles.getString("AUG1");
                            break;
                        case 9:
                            strSecondPart = ResourceBundles.getString("SEP1");
                            break;
                        case 10:
                            strSecondPart = ResourceBundles.getString("OCT1");
                            break;
                        case 11:
                            strSecondPart = ResourceBundles.getString("NOV1");
                            break;
                        case 12:
                            strSecondPart = ResourceBundles.getString("DEC1");
                            break;
                        default:
                            break;

                    }
                } else {
                    strSecondPart = strMonth;
                }
            }
            // The last token accepts only day or year forms.
            if (strChar3.equalsIgnoreCase("D") || strChar3.equalsIgnoreCase("DD")) {
                int tempDay = Integer.parseInt(strDay);
                if (strChar3.equalsIgnoreCase("D") && tempDay < 10) {
                    strThirdPart = (strDay.substring(1, 2));
                } else {
                    strThirdPart = strDay;
                }
            } else if (strChar3.equalsIgnoreCase("YY") || strChar3.equalsIgnoreCase("YYYY")) {

                if (strChar3.equalsIgnoreCase("YY")) {
                    strThirdPart = (strYear.substring(2, strYear.length()));
                } else {
                    strThirdPart = strYear;
                }
            }

            // When the input had a time, it follows the formatted date after a single space.
            if (!(strTime.equals(""))) {
                strResult.append(strFirstPart).append(dateSeparator).append(strSecondPart).append(dateSeparator).append(strThirdPart).append(" ").append(strTime);
            } else {
                strResult.append(strFirstPart).append(dateSeparator).append(strSecondPart).append(dateSeparator).append(strThirdPart);
            }
            return strResult.toString();

        }
        return "";
    }

    /**
     * Reverses the five predefined XML entity references with String.replace, which replaces every
     * literal occurrence; numeric references such as &#60; are left as they are.
     */
    public static String handleSpecialCharInXml(String strXml) {
        if(strXml !=null){
        // &amp; is turned back first, so "&amp;lt;" ends as "<". A null input is returned as null.
        strXml = strXml.replace("&amp;", "&");
        strXml = strXml.replace("&lt;", "<");
        strXml = strXml.replace("&gt;", ">");
        strXml = strXml.replace("&quot;", "\"");
        strXml = strXml.replace("&apos;", "'");
        }
        return strXml;
    }
}
