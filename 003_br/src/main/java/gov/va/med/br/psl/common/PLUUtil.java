package gov.va.med.br.psl.common;

import gov.va.med.br.psl.patient.exception.PLUException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Patient Lookup Utility class.
 */
public abstract class PLUUtil implements IPLUConstants
{
    
    private static Logger log = LogManager.getLogger(PLUUtil.class);

    /**
     *  utility Method to Clear Http Session
     * 
     * @param session Current http session
     */
     public static void clearHttpSession(HttpSession session)
    {
        // Names with nothing bound are ignored by removeAttribute. The session must be non-null
        // and still valid.
        String[] sessionAttributes = SESSION_ATTRIBUTES;
        int size = sessionAttributes.length;
        for (int i = 0; i < size; i++)
        {
            session.removeAttribute(sessionAttributes[i]);
        }
    }
    
    /**
     * Convert a Y/N boolean string value to Java boolean value.
     * 
     * @param     value -   Y/N (or YES/TRUE) string
     * @return    boolean - true for YES, Y or TRUE, false otherwise
     */
    public static boolean convertYNToBoolean(String value)
    {
        if (value==null || value.trim().equals(""))
            return(false);
        // The English locale keeps upper-casing independent of the default locale, so "yes", "y"
        // and "true" match in any letter case.
        value = value.toUpperCase(java.util.Locale.ENGLISH);
        if (value.equals("YES") || value.equals("Y") || value.equals("TRUE"))
            return(true);
        else
            return(false);
    }
    
    
   
    
    /**
     * Validatate the Dates for searching by clinic.
     * 
     * @param sDate - Start date
     * @param eDate - End date
     * @return True if the dates are valid else false.
     */
    public static boolean validDatesForSearchByClinic(String sDate, String eDate)
    {
        Date startDate = new Date();
        Date endDate = new Date();
       
        try {
             // US short style, for example 1/15/24. Parsing is lenient by default and need not use
             // the whole text, so trailing characters are ignored.
             DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT,
                     java.util.Locale.US);
             startDate = fmt.parse(sDate);
             endDate = fmt.parse(eDate);
             // The span is counted in whole days, truncated, and taken as absolute so the order of
             // the two dates does not matter. 86400000 is the number of milliseconds in a day.
             // Across a daylight-saving change a span can be an hour short and lose a day to
             // truncation.
             int days = Math.abs((int)((endDate.getTime() -
                                        startDate.getTime())/86400000));
             if ( days <= NUM_DAYS_END_TO_START_DATE)
                return true;
             else
                return false;
          } catch (ParseException ex)
          {
              // If either date fails to parse, the range is invalid.
              return false;
          }
    }
    
    /**
     * Validatate the Dates for searching by clinic.
     * 
     * @param startDate - Start date
     * @param endDate - End date
     * @return True if the dates are valid else false.
     */
    public static boolean validDatesForSearchByClinic(Date startDate,
                                                      Date endDate)
    {
         // Same rule as the String overload, without parsing. Both dates must be non-null. Exactly
         // 999 days apart passes and 1000 fails.
         int days = Math.abs((int)((endDate.getTime() -
                                        startDate.getTime())/86400000));
         if ( days > NUM_DAYS_END_TO_START_DATE)
            return false;
         return true;
    }
    
    /**
     * Get the date time string from the date instance.
     * 
     * @param dateTime - date instance
     * @return the date time as MM/dd/yyyy hh:mm AM/PM, or an empty string
     */
    public static String dateTimeForDisplay(Date dateTime)
    {
        if (dateTime == null)
            return "";
        // Uses the JVM default time zone.
        Calendar cal =  new GregorianCalendar();
        cal.setTime(dateTime);
        int month = cal.get(Calendar.MONTH);
        month += 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        // Calendar.HOUR runs from 0 to 11; its 0 is shown as 12, as in 12:05 PM.
        int hour = cal.get(Calendar.HOUR);
        if (hour == 0)
            hour = 12;
        int minute = cal.get(Calendar.MINUTE);
        int ampm = cal.get(Calendar.AM_PM);
        String amPM = null;
        if (ampm == Calendar.AM)
            amPM = "AM";
        else
            amPM = "PM";
        
        // Each field below is padded to two digits, so March 7 at 9:05 AM gives 03/07 and 09:05.
        String monthString = "";
        monthString += month;
        if (month < 10)
            monthString = "0" + month;
        String dayString = "";
        dayString += day;
        if (day < 10)
            dayString = "0" + day;
        String hourString = "";
        hourString += hour;
        if (hour < 10)
            hourString = "0" + hour;
        String minuteString = "";
        minuteString += minute;
        if (minute < 10)
            minuteString = "0" + minute;
        String returnString = monthString + "/" + 
                         dayString + "/" +  year + " " + 
                         hourString + ":" + 
                         minuteString + " " + amPM;
        return returnString;
    }

    /**
     * Returns a date that is NUM_DAYS_PRIOR_TO_CURRENT_DATE days prior to
     * the current date.
     * 
     * @return the prior date
     */
    public static Date datePriorToCurrentDate() 
    {
    	Date priorDate = new Date();
    	// Only the day count is cast to long. 1000 * 3600 * 24 = 86,400,000 fits an int, but
    	// multiplied by 90 it gives 7,776,000,000, which does not.
    	long numMiliSecond = 1000 * 3600 * 24 * (long)
    			 NUM_DAYS_PRIOR_TO_CURRENT_DATE;
    	// This subtracts exact milliseconds, so across a daylight-saving change the clock time of
    	// the result differs by an hour.
    	priorDate.setTime(priorDate.getTime() - numMiliSecond);
    	
    	return priorDate;
    }

    /**
     * Check whether the end date is before start date.
     * 
     * @param sDate - Start date
     * @param eDate - End date
     * @return true if the end date is before the start date or a date cannot be parsed
     */
    public static boolean endDateBeforeStartDate(String sDate, String eDate)
    {
        Date startDate = new Date();
        Date endDate = new Date();
       
        try {
             DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT,
                     java.util.Locale.US);
             startDate = fmt.parse(sDate);
             endDate = fmt.parse(eDate);
             // Equal dates are not reversed and give false.
             if (endDate.before(startDate))
                return true;
             else
                return false;
          } catch (ParseException ex)
          {
              // An unparseable date counts as reversed, so callers reject bad input along with a
              // backwards range.
              return true;
          }
    }
    
    /**
     * Check whether a date string is valid.
     * 
     * @param date
     * @return true if the date cannot be parsed, false if it is valid
     */
    public static boolean validDate(String date)
    {
        try {
             DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT,
                     java.util.Locale.US);
             fmt.parse(date);
             return false;
          } catch (ParseException ex)
          {
              return true;
          }
    }
    
    /**
     * Replaces every occurrence of a substring in "searchString".
     * 
     * @param searchString
     * @param findStringTag
     * @param replaceStringTag
     * @return String with all occurrences replaced
     */
    public static String searchAndReplaceString(String searchString,
            String findStringTag,
            String replaceStringTag)                                                 
    {
        // Each pass searches on from the end of the last replacement, so a replacement that
        // contains the find string is not matched again. An empty find string replaces nothing.
        String replacementString = searchString;
        int fromIndex = 0;
        boolean noMoreHits = findStringTag.isEmpty();
        while (!noMoreHits)
        {
            try {
                int hitIndex = replacementString.indexOf(findStringTag, fromIndex);
                replacementString = swapper(replacementString, findStringTag,
                                            replaceStringTag, fromIndex);
                fromIndex = hitIndex + replaceStringTag.length();
            } catch (PLUException e)
            {
                noMoreHits= true;
            }
        }
        return replacementString;
    }
    
    /**
     * 
     * @param searchString
     * @param findStringTag
     * @param replaceStringTag
     * @param fromIndex index to search from
     * @return String with substring swapped 
     * @throws PLUException
     */
    private static String swapper(String searchString,
                                  String findStringTag,
                                  String replaceStringTag,
                                  int fromIndex) 
            throws PLUException
    {
        String beforeTag = null;
        String afterTag = null;
        
        // A missing tag is reported by exception, which is the only way the caller's loop stops.
        int startIndex = searchString.indexOf(findStringTag, fromIndex);
        if (startIndex == -1)
            throw new PLUException("PLUUtil - Search String Not Found");
        
        // Example: "a-b-c" with "-" and "+" becomes "a+b-c" on the first pass and "a+b+c" on the
        // second.
        beforeTag = String.copyValueOf(searchString.toCharArray() , 0,
                                           startIndex);
        afterTag = String.copyValueOf(searchString.toCharArray() , 
                                          startIndex + findStringTag.length(),
                                          searchString.length() -
                                          (startIndex + findStringTag.length()));
       
        return beforeTag +  replaceStringTag +  afterTag;
    }
    
    /**
     * Validate String
     * This method will return false 
     *          if input string is null or empty or contains any 
     *          special char
     * Will return true if
     *          string is valid.
     * @return true/false - boolean
     * @param input - String 
     */ 
    public static boolean validateString(String input)
    {
        // Whitespace-only input counts as empty. Only the listed characters are rejected; letters,
        // digits, spaces, hyphen, period, comma, apostrophe and backslash all pass.
        if (  input == null || (input.trim()).equals("") )
            return false;
        
        int length = input.length();
            
        for( int i = 0; i < length; i++ )
        {
            char c =  input.charAt(i);
              
              if (c == '~' || c == '`' || c == '!' || c == '@' ||
                      c == '#' || c == '$' || c == '%' || c == '^' ||
                      c == '&' || c == '*' || c == '(' || c == ')' ||
                      c == '_' || c == '+' || c == '=' || c == '{' ||
                      c == '}' || c == '[' || c == ']' || c == '|' ||
                      c == ':' || c == ';' || c == '\"'|| c == '/' ||
                      c == '/' || c == '?' || c == '<' || c == '>')
              {
                  return false;
              }
        }
            return true;
    }

    /**
     * Converts a null or blank value to a non-breaking space for HTML display.
     * 
     * @param value String to convert 
     * @return the new string value
     */
    public static String convertValueToHtmlString(String value)
    {
        // Only null or whitespace-only values are replaced. Other values come back untrimmed.
        if (value == null || value.trim().equals(""))
            value = "&nbsp";
        return value;
    }
    
     /**
     * Return the number of users per page from the resource bundle, at most 10.
     * 
     * @return int
     */
    public static int getNumUsersPerPage()
    {
    	// Integer.valueOf throws NumberFormatException if the key is missing (its value is then
    	// "") or not numeric. Values are capped at 10, but zero or negative values pass through
    	// unchanged.
    	int usersPerPage = Integer.valueOf(
    	        PLUResources.getString(IPLUConstants.NUM_USERS_PER_PAGE));
    	if (usersPerPage > 10)
    		usersPerPage = 10;
        return usersPerPage;
    }

    /**
     * Formats an RDBMS date string into a String to display on a jsp page
     * 
     * @param  dateString - The date as a String
     * @return The formatted date as a string
     */
    public static String formatRDBMSDate(String dateString)
    {
        if(dateString == null)
        {
            return "";
        }
        try
        {
            // Text after the seconds field, such as a trailing ".0", is ignored. The month is not
            // zero-padded but the day is, so March 7 gives 3/07. Unparseable input gives "".
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
            return new SimpleDateFormat("M/dd/yyyy").format(date).toString();
        }
        catch(java.text.ParseException ex)
        {
            return "";
        }


    }

}
