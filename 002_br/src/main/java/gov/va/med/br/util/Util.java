package gov.va.med.br.util;

import gov.va.med.br.bo.ParameterOutOfRangeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class Util provides static utility or helper methods.
 */
public class Util {
	
	/** The Constant DEFAULT_CURRENCY_FORMAT. */
	public static final String DEFAULT_CURRENCY_FORMAT = "$###,###,###.##";
	
	/** The Constant DEFAULT_DATE_FORMAT. */
	public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
	
	/** The Constant DEFAULT_TIME_FORMAT. */
	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
	
	/** The Constant HOUR_AND_MINUTE_TIME_FORMAT. */
	public static final String HOUR_AND_MINUTE_TIME_FORMAT = "HH:mm";
	
	/** The Constant DEFAULT_DATE_FORMAT_VISTA. */
	public static final String DEFAULT_DATE_FORMAT_VISTA = "M/d/yyyy";
	
	/** The Constant DEFAULT_DATE_FORMAT_LETTERS. */
	public static final String DEFAULT_DATE_FORMAT_LETTERS = "MMM d,yyyy";
	
	/** The Constant DEFAULT_FULL_DATE_TIME_FORMAT. */
	public static final String DEFAULT_FULL_DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss z";
	
	/** The Constant DEFAULT_RECORD_PRINT_DATE_FORMAT. */
	public static final String DEFAULT_RECORD_PRINT_DATE_FORMAT = "MMMMM d, yyyy h:mm a z";
	
	/** The Constant EXPANDED_FULL_DATE_TIME_FORMAT. */
	public static final String EXPANDED_FULL_DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss:SSS z";
	
	/** The Constant VISTA_DATE_OF_DEATH_FORMAT. */
	public static final String VISTA_DATE_OF_DEATH_FORMAT = "MMM d,yyyy";
	
	/** The Constant VISTA_INTERNAL_DATE_FORMAT. */
	public static final String VISTA_INTERNAL_DATE_FORMAT = "yyyy/MM/dd HH:mm";
	
	/** The Constant ORACLE_DEFAULT_DATE_FORMAT. */
	public static final String ORACLE_DEFAULT_DATE_FORMAT = "dd-MMM-yyyy";
	
	/** The Constant DATEFORMAT_YYYYMMDD. */
	public static final String DATEFORMAT_YYYYMMDD = "yyyyMMdd";
	
	/** The Constant MILLISECONDS_PER_DAY. */
	public static final long MILLISECONDS_PER_DAY = 1000 * 60 * 60 * 24;
	
	/** The line separator. */
	public static final String lineSeparator = System.getProperty("line.separator");
	
	/** The Constant log. */
	private static final Logger log = LogManager.getLogger(Util.class);

	/**
	 * Compare to.
	 *
	 * @param item1
	 *            the item1
	 * @param item2
	 *            the item2
	 * @return the int
	 */
	@SuppressWarnings("unchecked")
	public static int compareTo( Comparable item1, Comparable item2 ) {
		// Nulls order before any non-null value, and two nulls are equal. Arguments of unrelated
		// types make compareTo throw ClassCastException.
		if( item1 == null && item2 == null ) {
			return 0;
		}
		if( item1 == null ) {
			return( -1 );
		}
		if( item2 == null ) {
			return( +1 );
		}
		return( item1.compareTo( item2 ) );
	}

	/**
	 * formats date for display as string.
	 *
	 * @param theDate
	 *            the the date
	 * @param formatPattern
	 *            the format pattern
	 * @return the string
	 */
	static public String formatDate( Date theDate, String formatPattern ) {
		String strDate = "";

		if( theDate == null )
			strDate = "";
		else {
			// Each call builds its own formatter, because a SimpleDateFormat keeps working state
			// in its fields.
			SimpleDateFormat dateFormatter = new SimpleDateFormat( formatPattern );
			strDate = dateFormatter.format( theDate );
		}
		return ( strDate );
	}

	/**
	 * Returns the current date/time formatted so that it is suitable for printing out on reports.
	 *
	 * @return the date printed formatted
	 */
	static public String getDatePrintedFormatted() {
		return formatDate( new Date(), DEFAULT_RECORD_PRINT_DATE_FORMAT );
	}

	/**
	 * Converts a string to a date.
	 *
	 * @param s
	 *            the s
	 * @return the date
	 */
	public static Date strToDate( String s ) {
		return strToDate( s, DEFAULT_DATE_FORMAT );
	}

	/**
	 * Converts a string to a date.
	 *
	 * @param s
	 *            the s
	 * @param format
	 *            the format
	 * @return the date
	 */
	public static Date strToDate( String s, String format ) {
		log.debug( "strDate called on date string: {} with format: {}", s, format );
		if( s == null ) {
			return null;
		}
		SimpleDateFormat dateFormatter = new SimpleDateFormat( format );
		// parsing from position 0 only reads the beginning of the string, so trailing
		// characters are ignored instead of causing an error
		Date date = dateFormatter.parse( s, new ParsePosition( 0 ) );
		// A null result means the start of s did not match the format. SimpleDateFormat is lenient
		// by default, so "13/01/2020" rolls over to January 1, 2021.
		return date;
	}

	/**
	 * Returns a string with the 'F', 'M' and 'L' placeholders of the format replaced by the first name, middle name and last name.
	 *
	 * @param firstName
	 *            the first name
	 * @param middleName
	 *            the middle name
	 * @param lastName
	 *            the last name
	 * @param format
	 *            the format
	 * @return the string
	 */
	static public String formatName( String firstName, String middleName, String lastName, String format ) {
		@SuppressWarnings( "unused" )
		String func = "Util.formatName";

		if( firstName == null ) {
			firstName = "";
		}
		if( middleName == null ) {
			middleName = "";
		}
		if( lastName == null ) {
			lastName = "";
		}
		if( format == null )
			return "";
		StringBuffer formatBuffer = new StringBuffer( format );
		// Each placeholder is located once, at its first occurrence, before any substitution, so
		// letters inside the names are never read as placeholders and a second 'F', 'M' or 'L'
		// stays literal.
		int firstNameIndex = formatBuffer.indexOf( "F" );
		int middleNameIndex = formatBuffer.indexOf( "M" );
		int lastNameIndex = formatBuffer.indexOf( "L" );

		if( firstNameIndex != -1 ) {
			formatBuffer.replace( firstNameIndex, firstNameIndex + 1, firstName );
			if( middleNameIndex > firstNameIndex ) {
				// Replacing a one-character placeholder with a name of n characters moves every
				// later placeholder by n - 1; for "L, F M" and first name "Ann", 'M' moves from 5
				// to 7, while 'L' at 0 is unaffected.
				middleNameIndex += firstName.length() - 1;
			}
			if( lastNameIndex > firstNameIndex ) {
				lastNameIndex += firstName.length() - 1;
			}
		}

		if( middleNameIndex != -1 ) {
			formatBuffer.replace( middleNameIndex, middleNameIndex + 1, middleName );
			// Only a last-name placeholder after the middle one needs the shift; the last name is
			// substituted last, so nothing after it needs adjusting.
			if( lastNameIndex > middleNameIndex ) {
				lastNameIndex += middleName.length() - 1;
			}
		}

		if( lastNameIndex != -1 ) {
			formatBuffer.replace( lastNameIndex, lastNameIndex + 1, lastName );
		}

		int twoSpacesIndex = -1;
		// An empty name leaves two adjacent spaces; each pass deletes one space of a pair until
		// none remain, so "F M L" with no middle name gives "Ann Lee", and trim then drops spaces
		// at either end.
		while( ( twoSpacesIndex = formatBuffer.indexOf( "  " ) ) != -1 ) {
			formatBuffer = formatBuffer.replace( twoSpacesIndex, twoSpacesIndex + 1, "" );
		}

		return formatBuffer.toString().trim();
	}

	/**
	 * Formats a social security number with the format 'xxx-xx-xxxx'.
	 *
	 * @param ssn
	 *            the ssn
	 * @return the string
	 */
	static public String formatSocialSecurityNumber( int ssn ) {
		// Social security numbers are of the form 'xxx-xx-xxxx'
		if( ssn == 0 )
			return "";
		// The number is split by place value: 123456789 gives 6789, 45 and 123; padding restores
		// leading zeros the int cannot hold, so 12345678 gives "012-34-5678".
		int last4Digits = ssn % 10000;
		int middle2Digits = ( ssn / 10000 ) % 100;
		int first3Digits = ssn / 1000000;
		return "" + leftPadWithChar( String.valueOf( first3Digits ), '0', 3 ) + "-"
				+ leftPadWithChar( String.valueOf( middle2Digits ), '0', 2 ) + "-"
				+ leftPadWithChar( String.valueOf( last4Digits ), '0', 4 );
	}

	/**
	 * Parses a formatted Social Security Number to remove the dashes.
	 *
	 * @param ssn
	 *            the ssn
	 * @return the string
	 */
	static public String unformatSocialSecurityNumber( String ssn ) {
		StringBuffer unformattedSSN = new StringBuffer();
		for( int i = 0; i < ssn.length(); i++ ) {
			char currentChar = ssn.charAt( i );
			// Every digit is kept and everything else dropped, not only dashes: "123-45-6789"
			// gives "123456789".
			if( Character.isDigit( currentChar ) ) {
				unformattedSSN.append( currentChar );
			}
		}
		return unformattedSSN.toString();
	}

	/**
	 * Formats a String (ascii) representation of integer number into a US currency string with format with dollar sign and commas.
	 *
	 * @param amount
	 *            the amount
	 * @return the string
	 */
	static public String formatCurrency( String amount ) {
		String formattedAmount = "";
		log.debug( "formatCurrency called with amount: {}", amount );
		// Parse string to long.
		long longAmount = Long.parseLong( amount );

		// Convert, truncate and add dollar sign and commas.
		DecimalFormat format = new DecimalFormat( DEFAULT_CURRENCY_FORMAT );
		// A long has no fraction, so the optional ".##" never prints: "1234567" gives
		// "$1,234,567". Long.parseLong throws NumberFormatException for null, "" or "12.50".
		formattedAmount = format.format( longAmount );

		log.debug( "formattedAmount: {}", formattedAmount );

		return formattedAmount;
	}

	/**
	 * Exchange 'M' for Male and 'F' for 'Female' gender.
	 *
	 * @param gender
	 *            the gender
	 * @return the gender string
	 * @throws ParameterOutOfRangeException
	 *             the parameter out of range exception
	 */
	public static String getGenderString( char gender ) throws ParameterOutOfRangeException {
		if( gender == 'M' || gender == 'm' ) {
			return "Male";
		} else if( gender == 'F' || gender == 'f' ) {
			return "Female";
		} else {
			// Any other character, 'U' included, gives "Unknown", and nothing is thrown.
			return "Unknown";
		}
	}

	/**
	 * Parses a patient gender string into a char 'M', 'F' or 'U'.
	 *
	 * @param genderString
	 *            the gender string
	 * @return the char
	 * @throws ParameterOutOfRangeException
	 *             the parameter out of range exception
	 */
	public static char parseGenderString( String genderString ) throws ParameterOutOfRangeException {
		if( "male".equalsIgnoreCase( genderString ) ) {
			return 'M';
		} else if( "female".equalsIgnoreCase( genderString ) ) {
			return 'F';
		} else {
			return 'U';
		}
	}

	/**
	 * The input can be any of the following to mean true: 'Y', 't', 'y', 'T'. All other input returns False.
	 *
	 * @param trueFalseChar
	 *            the true false char
	 * @return the true false char boolean
	 */
	public static boolean getTrueFalseCharBoolean( char trueFalseChar ) {
		if( ( trueFalseChar == 'Y' ) || ( trueFalseChar == 'y' ) || ( trueFalseChar == 'T' ) || ( trueFalseChar == 't' ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The input can be any of the following to mean true: y, yes, true, t. All other input returns False.
	 *
	 * @param trueFalseString
	 *            the true false string
	 * @return the true false boolean
	 */
	public static boolean getTrueFalseBoolean( String trueFalseString ) {
		if( trueFalseString == null ) {
			return false;
		} else if( trueFalseString.equalsIgnoreCase( "yes" ) || trueFalseString.equalsIgnoreCase( "true" )
				|| trueFalseString.equalsIgnoreCase( "y" ) || trueFalseString.equalsIgnoreCase( "t" ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The input can be any Java boolean object: returns 'Y' or 'N' for True or False.
	 *
	 * @param trueFalse
	 *            the true false
	 * @return the true false char
	 */
	public static char getTrueFalseChar( boolean trueFalse ) {
		if( trueFalse ) {
			return 'Y';
		} else {
			return 'N';
		}
	}

	/**
	 * The input can be any Java boolean object: returns 'Y' or 'N' for Yes or No.
	 *
	 * @param yesNo
	 *            the yes no
	 * @return the yes no char
	 */
	public static char getYesNoChar( boolean yesNo ) {
		if( yesNo ) {
			return 'Y';
		} else {
			return 'N';
		}
	}

	/**
	 * The input can be any Java boolean object: returns "True" or "False".
	 *
	 * @param trueFalse
	 *            the true false
	 * @return the true false string
	 */
	public static String getTrueFalseString( boolean trueFalse ) {
		if( trueFalse ) {
			return "True";
		} else {
			return "False";
		}
	}

	/**
	 * The input can be any Java boolean object: returns "Yes" or "No".
	 *
	 * @param yesNo
	 *            the yes no
	 * @return the yes no string
	 */
	public static String getYesNoString( boolean yesNo ) {
		if( yesNo ) {
			return "Yes";
		} else {
			return "No";
		}
	}

	/**
	 * Returns "YES", "NO" or "UNKNOWN" with the input in the form of either a 'y', 'Y', 'n', 'N', 'u', or 'U' char.
	 *
	 * @param yesNoUnknown
	 *            the yes no unknown
	 * @return the yes no unknown string
	 */
	public static String getYesNoUnknownString( char yesNoUnknown ) {
		if( ( yesNoUnknown == 'Y' || yesNoUnknown == 'y' ) ) {
			return "YES";
		} else if( yesNoUnknown == 'N' || yesNoUnknown == 'n' ) {
			return "NO";
		} else if( yesNoUnknown == 'U' || yesNoUnknown == 'u' ) {
			return "UNKNOWN";
		} else {
			return "";
		}
	}

	/**
	 * Returns "YES", "NO" or "UNKNOWN" with the input in the form of a String that starts with either a 'y', 'Y', 'n', 'N', 'u', or 'U'.
	 *
	 * @param yesNoUnknown
	 *            the yes no unknown
	 * @return the yes no unknown string
	 */
	public static String getYesNoUnknownString( String yesNoUnknown ) {
		if( yesNoUnknown != null && yesNoUnknown.length() > 0 ) {
			// Only the first character counts, so "nope" gives "NO".
			return getYesNoUnknownString( yesNoUnknown.charAt( 0 ) );
		} else {
			return "";
		}
	}

	/**
	 * Returns the first char of the String, or the null char if the String is null or empty.
	 *
	 * @param yesNoUnknown
	 *            the yes no unknown
	 * @return the yes no unknown char
	 */
	public static char getYesNoUnknownChar( String yesNoUnknown ) {
		if( yesNoUnknown != null && yesNoUnknown.length() > 0 ) {
			// The first character is returned as is, without checking it is Y, N or U.
			return yesNoUnknown.charAt( 0 );
		} else {
			return ( char ) 0;
		}
	}

	/**
	 * Returns "Yes" or "No" if the input can represent a true or false data value.
	 *
	 * @param trueFalse
	 *            the true false
	 * @return the yes no string
	 */
	public static String getYesNoString( String trueFalse ) {
		return getYesNoString( getTrueFalseBoolean( trueFalse ) );
	}

	/**
	 * Parses a String date into a java.util.Date.
	 *
	 * @param dateString
	 *            the date string
	 * @param formatPattern
	 *            the format pattern
	 * @return the date
	 * @throws ParseException
	 *             the parse exception
	 */
	public static Date parseDate( String dateString, String formatPattern ) throws ParseException {
		if( ( dateString == null ) || ( "".equals( dateString ) ) ) {
			return null;
		}
		SimpleDateFormat dateFormatter = new SimpleDateFormat( formatPattern );
		return dateFormatter.parse( dateString );
	}

	/**
	 * Returns the parameter string truncated to first maxChars length.
	 *
	 * @param value
	 *            the value
	 * @param maxChars
	 *            the max chars
	 * @return the string
	 */
	public static String truncate( String value, int maxChars ) {
		if( value == null ) {
			return null;
		}

		if( value.length() <= maxChars ) {
			return value;
		} else {
			// maxChars must not be negative, or substring throws.
			return value.substring( 0, maxChars );
		}
	}

	/**
	 * If parameter is null, replace it with blank.
	 *
	 * @param in
	 *            the in
	 * @return the string
	 */
	public static String nullToEmpty( String in ) {
		if( in == null ) {
			return "";
		} else {
			return in;
		}
	}

	/**
	 * If parameter is empty, replace it with null.
	 *
	 * @param in
	 *            the in
	 * @return the string
	 */
	public static String emptyToNull( String in ) {
		if( in != null && in.length() == 0 ) {
			return null;
		} else {
			return in;
		}
	}

	/**
	 * Determines whether String is empty.
	 *
	 * @param in
	 *            the in
	 * @return true, if is empty
	 */
	public static boolean isEmpty( String in ) {
		return ( in == null || in.length() == 0 );
	}

	/**
	 * Converts a String in yyyy-mm-dd format to java.sql.Date, or null if the String is empty.
	 *
	 * @param inString
	 *            the in string
	 * @return the struts string to sql date
	 */
	public static java.sql.Date strutsStringToSqlDate( String inString ) {
		if( isEmpty( inString ) ) {
			return null;
		}
		// valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException for anything
		// else.
		return java.sql.Date.valueOf( inString );
	}

	/**
	 * Converts a java.sql.Date to String, or blank if the date is null.
	 *
	 * @param inDate
	 *            the in date
	 * @return the struts sql date to string
	 */
	public static String strutsSqlDateToString( java.sql.Date inDate ) {
		if( inDate == null ) {
			return "";
		}
		return inDate.toString();
	}

	/**
	 * Converts a BigDecimal to String, or blank if it is null.
	 *
	 * @param inDecimal
	 *            the in decimal
	 * @return the big decimal to string
	 */
	public static String bigDecimalToString( BigDecimal inDecimal ) {
		if( inDecimal == null || inDecimal.toString() == null ) {
			return "";
		}
		// BigDecimal.toString may use exponent notation, for example "1E+3".
		return inDecimal.toString();
	}

	/**
	 * Converts a String to BigDecimal, or zero if the String is empty.
	 *
	 * @param inString
	 *            the in string
	 * @return the big decimal
	 */
	public static BigDecimal stringToBigDecimal( String inString ) {
		if( isEmpty( inString ) )
			return new BigDecimal( 0 );
		// A non-numeric string throws NumberFormatException.
		return new BigDecimal( inString );
	}

	/**
	 * Converts true/false to Y/N.
	 *
	 * @param bool
	 *            the bool
	 * @return the string
	 */
	static public String boolToYN( boolean bool ) {
		if( bool ) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * Converts Y/N to true/false.
	 *
	 * @param str
	 *            the str
	 * @return true, if successful
	 */
	static public boolean ynToBool( String str ) {
		if( isEmpty( str ) )
			return false;
		// Only the first character counts: "Yes" and "yep" are true, while "true" is false.
		if( str.startsWith( "Y" ) || str.startsWith( "y" ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns Y for "yes", N for "no" (ignoring case), and U for anything else.
	 *
	 * @param yesNoString
	 *            the yes no string
	 * @return the char
	 */
	public static char ynStringToChar( String yesNoString ) {
		if( "yes".equalsIgnoreCase( yesNoString ) ) {
			return 'Y';
		} else if( "no".equalsIgnoreCase( yesNoString ) ) {
			return 'N';
		} else {
			return 'U';
		}
	}

	/**
	 * Returns Y as "Yes", N as "No", and anything else as "Unknown".
	 *
	 * @param yesNoChar
	 *            the yes no char
	 * @return the string
	 */
	public static String ynCharToString( char yesNoChar ) {
		if( yesNoChar == 'Y' || yesNoChar == 'y' ) {
			return "Yes";
		} else if( yesNoChar == 'N' || yesNoChar == 'n' ) {
			return "No";
		} else {
			return "Unknown";
		}
	}

	/**
	 * In the passed-in StringBuffer, replace all NULL characters with 'replaceWith'.
	 *
	 * @param strBuf
	 *            the str buf
	 * @param replaceWith
	 *            the replace with
	 */
	public static void replaceNullsWith( StringBuffer strBuf, String replaceWith ) {
		if( strBuf == null ) {
			return;
		}

		int i = 0;
		// Each pass searches from the start, so replaceWith must not contain a NUL character, or
		// the loop never ends.
		while( ( i = strBuf.indexOf( String.valueOf( ( char ) 0 ) ) ) != -1 ) {
			strBuf.replace( i, i + 1, replaceWith );
		}
	}

	/**
	 * Returns true if String is an integer.
	 *
	 * @param str
	 *            the str
	 * @return true, if is integer
	 */
	static public boolean isInteger( String str ) {
		if( str == null || str.length() < 1 ) {
			return false;
		}
		for( int i = 0; i < str.length(); i++ ) {
			// No sign or decimal point is accepted, so "-5" is false. There is no length limit, so
			// a true result may still not fit in an int, and Character.isDigit also accepts
			// non-ASCII digits.
			if( !Character.isDigit( str.charAt( i ) ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Provides a left-padded number according to the following parameter set. For instance, given these parameters: number: "123" charToPadWith: '0' numberOfDigits: 6 return "000123" If there
	 * are enough digits, number is returned without modification.
	 *
	 * @param number
	 *            the number
	 * @param charToPadWith
	 *            the char to pad with
	 * @param numberOfDigits
	 *            the number of digits
	 * @return the string
	 */
	static public String leftPadWithChar( String number, char charToPadWith, int numberOfDigits ) {
		// Longer input is returned whole, not cut: ("12345", '0', 3) stays "12345".
		if( number.length() >= numberOfDigits ) {
			return number;
		}
		int numberOfPadChars = numberOfDigits - number.length();
		StringBuffer paddedNumber = new StringBuffer( numberOfDigits );
		for( int i = 0; i < numberOfPadChars; i++ ) {
			paddedNumber.append( charToPadWith );
		}
		paddedNumber.append( number );
		return paddedNumber.toString();
	}

	/**
	 * Recursively delete a directory and all it's contents.
	 *
	 * @param dir
	 *            the directory
	 * @return true upon success, false upon failure.
	 */
	static public boolean deleteDir( File dir ) {
		if( dir.isDirectory() ) {
			String[] children = dir.list();
			for( int i = 0; i < children.length; i++ ) {
				// Children are deleted first because File.delete removes only empty directories.
				// The first failure stops the walk, and whatever was already deleted stays
				// deleted.
				boolean success = deleteDir( new File( dir, children[ i ] ) );
				if( !success ) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Gets the difference in years.
	 *
	 * @param date1
	 *            the date1
	 * @param date2
	 *            the date2
	 * @return the difference in years
	 */
	public static int getDifferenceInYears( Date date1, Date date2 ) {
		// null checks
		if( date1 == null || date2 == null ) {
			// A real difference is never negative, so -1 marks a missing date.
			return -1;
		}

		// find dates from earliest to latest
		Date firstDate = null;
		Date lastDate = null;
		if( date1.before( date2 ) ) {
			firstDate = date1;
			lastDate = date2;
		} else {
			firstDate = date2;
			lastDate = date1;
		}

		// get the two dates into Calendar objects
		Calendar firstCal = Calendar.getInstance();
		firstCal.setTime( firstDate );
		Calendar lastCal = Calendar.getInstance();
		lastCal.setTime( lastDate );

		// add the difference of the years to the earlier date; if it then lies
		// after the later date, the last year is not complete
		int yearsDifference = lastCal.get( Calendar.YEAR ) - firstCal.get( Calendar.YEAR );
		firstCal.add( Calendar.YEAR, yearsDifference );

		if( firstCal.after( lastCal ) ) {
			yearsDifference--;
		}

		return yearsDifference;
	}

	/**
	 * Returns number of days between two java.util.Date (java.util.Date contains both a date and time component).
	 *
	 * @param startDate
	 *            the start date
	 * @param endDate
	 *            the end date
	 * @return the difference in days
	 */
	public static long getDifferenceInDays( Date startDate, Date endDate ) {
		// A null date throws NullPointerException here. These untrimmed copies stay in use if
		// trimming throws.
		Date newStartDate = new Date( startDate.getTime() );
		Date newEndDate = new Date( endDate.getTime() );

		// make sure that the hour minute second is 0
		try {
			newStartDate = trimHoursMinutesSecondsFromDate( startDate );
			newEndDate = trimHoursMinutesSecondsFromDate( endDate );
		} catch( ParseException e ) {
			log.error( "error parsing date", e );
		}

		// whole days between the two trimmed dates
		long deltaDays = Math.round( ( double ) ( newEndDate.getTime() - newStartDate.getTime() ) / MILLISECONDS_PER_DAY );

		if( log.isDebugEnabled() ) {
			log.debug( "startDate = {} toString={} startTime= {} {} endDate= {} toString={} endTime= {} {} difference= {}",
					formatDate( newStartDate, DEFAULT_DATE_FORMAT ), newStartDate.toString(), newStartDate.getTime(), lineSeparator,
					formatDate( newEndDate, DEFAULT_DATE_FORMAT ), newEndDate.toString(), newEndDate.getTime(), lineSeparator, deltaDays );
		}

		return deltaDays;
	}

	/**
	 * Convenience methods to trim hours, minutes, and seconds from date.
	 *
	 * @param theDate
	 *            the the date
	 * @return the date
	 * @throws ParseException
	 *             the parse exception
	 */
	public static Date trimHoursMinutesSecondsFromDate( Date theDate ) throws ParseException {
		// Formatting to MM/dd/yyyy and parsing back drops the time of day, leaving midnight in the
		// default time zone.
		return parseDate( formatDate( theDate, DEFAULT_DATE_FORMAT ), DEFAULT_DATE_FORMAT );
	}

	/**
	 * Convenience method to get a date from an actual date and an offset in days.
	 *
	 * @param originalDate
	 *            the original date
	 * @param offset
	 *            the offset
	 * @return the date from offset
	 */
	public static Date getDateFromOffset( Date originalDate, int offset ) {
		Date offsetDate = new Date( originalDate.getTime() );
		Calendar offsetDateCalendar = Calendar.getInstance();
		offsetDateCalendar.setTime( offsetDate );
		// This adds calendar days and keeps the time of day; a negative offset moves back.
		offsetDateCalendar.add( Calendar.DATE, offset );
		return offsetDateCalendar.getTime();
	}

	/**
	 * This method will replace every '\n' char with a '<BR>'.
	 *
	 * @param original
	 *            the original
	 * @return the string
	 */
	static public String replaceReturnsWithBRs( String original ) {
		StringBuffer originalBuffer = new StringBuffer( original );
		int returnIndex = -1;
		// Rescanning from the start terminates because "<BR>" holds no newline. A '\r' before the
		// '\n' is kept.
		while( ( returnIndex = originalBuffer.indexOf( "\n" ) ) != -1 ) {
			originalBuffer.replace( returnIndex, returnIndex + 1, "<BR>" );
		}
		return originalBuffer.toString();
	}

	/**
	 * Returns today's date in formatted form.
	 *
	 * @param dateFormat
	 *            the date format
	 * @return the todays date string
	 */
	static public String getTodaysDateString( String dateFormat ) {
		return formatDate( new Date(), dateFormat );
	}

	/**
	 * Returns the current call stack as a string, one frame per line.
	 *
	 * @return the stack trace
	 */
	static public String getStackTrace() {
		StringBuffer stBuf = new StringBuffer();
		Throwable t = new Throwable();
		// The first element is the frame of getStackTrace itself.
		StackTraceElement[] stackElements = t.getStackTrace();

		stBuf.append( "----TRACE---- Trace start:\n" );
		for( int i = 0; i < stackElements.length; i++ ) {
			stBuf.append( "----TRACE---- " + stackElements[ i ].toString() + "\n" );
		}
		stBuf.append( "----TRACE---- Trace end\n" );

		return stBuf.toString();
	}

	/**
	 * Converts vista internal date string to java.util.Date.
	 *
	 * @param vistaDate
	 *            the vista date
	 * @return the date
	 */
	public static Date vistaInternalDateToJavaDate( String vistaDate ) {
		if( isEmpty( vistaDate ) ) {
			return null;
		}
		StringBuffer dateBuffer = new StringBuffer();

		// century
		if( vistaDate.charAt( 0 ) == '2' ) {
			dateBuffer.append( "19" );
		}
		if( vistaDate.charAt( 0 ) == '3' ) {
			dateBuffer.append( "20" );
		}
		if( vistaDate.charAt( 0 ) == '4' ) {
			dateBuffer.append( "21" );
		}

		// year
		dateBuffer.append( vistaDate.substring( 1, 3 ) );
		dateBuffer.append( "/" );
		// month
		dateBuffer.append( vistaDate.substring( 3, 5 ) );
		dateBuffer.append( "/" );
		// day
		dateBuffer.append( vistaDate.substring( 5, 7 ) );
		dateBuffer.append( " " );
		// hour
		if( vistaDate.length() >= 10 ) {
			dateBuffer.append( vistaDate.substring( 8, 10 ) );
		} else {
			dateBuffer.append( "00" );
		}
		dateBuffer.append( ":" );
		// minute
		if( vistaDate.length() >= 12 ) {
			dateBuffer.append( vistaDate.substring( 10, 12 ) );
		} else if( vistaDate.length() == 11 ) {
			// A single minute digit is taken as the tens digit, so ".143" is read as 14:30.
			dateBuffer.append( vistaDate.substring( 10, 11 ) + "0" );
		} else {
			dateBuffer.append( "00" );
		}

		// A string that does not parse gives null here, not an exception.
		return strToDate( dateBuffer.toString(), VISTA_INTERNAL_DATE_FORMAT );
	}

	/**
	 * Converts date string (mm/dd/yyyy format) to vista internal date string (3110432.000000 format).
	 *
	 * @param dateTimeString
	 *            the date time string
	 * @return the string
	 */
	public static String dateTimeStringToVistaInternalDateString( String dateTimeString ) {
		String returnDateString = "";

		log.debug( "dateTimeString: {} length= {}", dateTimeString, dateTimeString == null ? 0 : dateTimeString.length() );

		// Only strings of exactly ten characters in MM/dd/yyyy layout are converted, and anything
		// else returns "". "01/15/2020" becomes "3" + "20" + "01" + "15" + ".000000" =
		// "3200115.000000", and the time part is always zero.
		if( !isEmpty( dateTimeString ) && ( dateTimeString.length() == 10 ) ) {
			// Years outside 1900 to 2199 keep the century digit "0".
			String centuryPrefix = "0";// unknown century

			if( dateTimeString.substring( 6, 8 ).equals( "19" ) ) {
				centuryPrefix = "2";
			} else if( dateTimeString.substring( 6, 8 ).equals( "20" ) ) {
				centuryPrefix = "3";
			} else if( dateTimeString.substring( 6, 8 ).equals( "21" ) ) {
				centuryPrefix = "4";
			}

			returnDateString = centuryPrefix + dateTimeString.substring( 8, 10 ) + dateTimeString.substring( 0, 2 )
					+ dateTimeString.substring( 3, 5 ) + ".000000";
		}

		log.debug( "returnDateString: {}", returnDateString );

		return returnDateString;
	}

	/**
	 * Round to certain number of decimals.
	 *
	 * @param value
	 *            the value
	 * @param numberOfDecimals
	 *            number of places to round
	 * @return the double
	 */
	public static double round( double value, int numberOfDecimals ) {
		double multiplier = Math.pow( 10, numberOfDecimals );
		// The value is scaled, rounded to a whole number, then scaled back: round(3.14159, 2) goes
		// 314.159, 314, 3.14. Math.round rounds halves upward, so -2.5 becomes -2. A negative
		// numberOfDecimals rounds left of the point: round(1234, -2) gives 1200.
		double temp = Math.round( ( value * multiplier ) );
		return temp / multiplier;
	}

	/**
	 * Gets a string and a length and splits the given string into multiple pieces with each of them no longer than the given length.
	 *
	 * @param fullString
	 *            the full string
	 * @param maxLineLength
	 *            the max line length
	 * @return the array
	 */
	public static String[] strToStrArray( String fullString, int maxLineLength ) {
		String[] parts = new String[ 0 ];

		if( isEmpty( fullString ) ) {
			return parts;
		}

		// A piece is cut every maxLineLength characters, and only the last may be shorter. A
		// length of 10 with a maximum of 4 gives ceil(2.5) = 3 parts: "abcd", "efgh" and "ij".
		int segmentCount = ( int ) Math.ceil( ( double ) fullString.length() / maxLineLength );

		// A negative maxLineLength yields a count below one; forcing one segment returns the whole
		// string as the only part.
		if( segmentCount < 1 ) {
			log.warn( "segment count is = {}", segmentCount );
			segmentCount = 1;
		}

		parts = new String[ segmentCount ];

		if( segmentCount > 1 ) {
			for( int i = 0; i < ( segmentCount - 1 ); i++ ) {
				parts[ i ] = fullString.substring( i * maxLineLength, ( i * maxLineLength ) + maxLineLength );
			}
		}
		parts[ segmentCount - 1 ] = fullString.substring( ( segmentCount - 1 ) * maxLineLength, fullString.length() );

		return parts;
	}

	/**
	 * Returns the part of the icn before the 'V' checksum separator.
	 *
	 * @param icn
	 *            the icn
	 * @return the icn without checksum
	 */
	public static String stripIcnChecksum( String icn ) {
		if( icn == null )
			return icn;
		// split takes a regular expression, but "V" matches only itself. The result is the text
		// before the first 'V', or the whole icn if there is none: "1234V5" gives "1234".
		String[] icnComponents = icn.split( "V" );
		return icnComponents[ 0 ];
	}

	/**
	 * Returns the parameter dateToFormat formatted with format parameter.
	 *
	 * @param dateToFormat
	 *            the date which needs to be formatted
	 * @param format
	 *            the format definition which would represent how the date should be formatted.
	 * @return formatted date string
	 * @see java.text.SimpleDateFormat
	 */
	private static String format( Date dateToFormat, String format ) {
		return new SimpleDateFormat( format ).format( dateToFormat );
	}

	/**
	 * Returns whether the the first date parameter is less than or equal to (i.e. does not come after) second date. The dates are compared only using year, month, date, ignoring time stamp in the dates.
	 *
	 * @param smallerDate
	 *            - the first smaller date to compare
	 * @param greaterDate
	 *            - the second greater date to compare
	 * @return boolean value indicating whether first date parameter is not greater than second date parameter.
	 * @see java.util.Date
	 */
	public static boolean compareDates( Date smallerDate, Date greaterDate ) {
		// yyyyMMdd puts the most significant field first, so numeric order matches calendar order:
		// 20191231 < 20200115. The time of day plays no part, and the same day returns true.
		long sDateInteger = ( new Integer( format( smallerDate, DATEFORMAT_YYYYMMDD ) ) ).longValue();
		long gDateInteger = ( new Integer( format( greaterDate, DATEFORMAT_YYYYMMDD ) ) ).longValue();

		if( sDateInteger > gDateInteger ) {
			return false;
		}

		return true;
	}

  /**
   * Standard Oracle string concatenation rules: 
   * line feeds terminate a string
   * double single quotes must be used to represent real single quotes inside a string
   * ampersands must be broken out of a string to enable a real ampersand
   * 
   * This method replaces these constructs with concatenation operators and other escaped semantics.
   *
   * @param original string to escape for Oracle
   * @return escaped string for Oracle
   */
  public static String escapeStringForOracle(String original)
  {
    StringBuffer buffer = escapeStringForOracle(new StringBuffer(original));
    return(buffer.toString());
  }

  /**
   * Standard Oracle string concatenation rules: 
   * line feeds terminate a string
   * double single quotes must be used to represent real single quotes inside a string
   * ampersands must be broken out of a string to enable a real ampersand
   * 
   * This method replaces these constructs with concatenation operators and other escaped semantics.
   *
   * @param buffer string buffer to escape for Oracle
   * @return escaped string buffer for Oracle
   */
  public static StringBuffer escapeStringForOracle(StringBuffer buffer)
  {
    // The buffer is changed in place, and the same instance is returned.
    int index = -1;
    int startIndex = 0;
    
    String replaceWith = "''";
    while((index = buffer.indexOf("\'", startIndex)) != -1)
    {
      buffer.replace(index, index + 1, replaceWith);
      // Skipping past the doubled quote keeps the loop from finding the second quote it just
      // wrote.
      startIndex = index + replaceWith.length();
    }

    // Quotes are doubled before the ampersand pass because "&'||'" inserts quotes of its own; in
    // the other order, those inserted quotes would be doubled too.
    startIndex = 0;    
    String replaceWith1 = "&'||'";
    while((index = buffer.indexOf("&", startIndex)) != -1)
    {
      buffer.replace(index, index + 1, replaceWith1);
      // The search resumes after the inserted text, which itself holds an '&'; resuming at the
      // found index would find that '&' again and never end.
      startIndex = index + replaceWith1.length();
    }

    startIndex = 0;
    String replaceWith2 = "\n'||'\n";
    // Each blank line, "\n\n", becomes "\n'||'\n", which closes the literal and concatenates a new
    // one across the break; the search resumes after the replacement so its own newlines are not
    // paired again.
    while((index = buffer.indexOf("\n\n", startIndex)) != -1)
    {
      buffer.replace(index, index + 2, replaceWith2);
      startIndex = index + replaceWith2.length();
    }
    
    return(buffer);
  }
  
  /**
   * Return a subarray of the passed-in array based on the start and end indices specified.
   *
   * @param wholeArray array to pick elements out of
   * @param start index to start subarray at
   * @param end index to end subarray at
   * @return subarray that starts at start and ends at end
   */
  public static String[] shallowCopySubArray(String[] wholeArray, int start, int end) {
      // Start and end are both inclusive: start 2 and end 4 copy three elements. An end of start -
      // 1 gives an empty array, and any smaller end throws NegativeArraySizeException.
      String[] subArray = new String[end - start + 1];
      int subArrayIndex = 0;
      for (int wholeArrayIndex = start; wholeArrayIndex <= end; wholeArrayIndex++) {
          subArray[subArrayIndex] = wholeArray[wholeArrayIndex];
          subArrayIndex++;
      }
      return subArray;
  }

  /**
   * Returns the contents of a new, empty byte stream with null characters replaced; the passed-in object is not used.
   *
   * @param obj object to convert to string
   * @return the resulting string
   */
  public static String toString(Object obj) {
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      StringBuffer strBuf = new StringBuffer(o.toString());      
      replaceNullsWith(strBuf, "(null char)");

      return(strBuf.toString());
  }
}
