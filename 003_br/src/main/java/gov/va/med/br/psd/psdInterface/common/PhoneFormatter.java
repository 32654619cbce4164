package gov.va.med.br.psd.psdInterface.common;

import java.util.StringTokenizer;

/**
 * This class provides methods for formatting and manipulating phone numbers.
 */
public class PhoneFormatter
{
    /** Number of digits needed to keep together in the LITERAL phone number (area code). */
    static final int AREA_CODE_DASH_INSERT = 3;
    
    /** Number of digits in the LITERAL phone number at the front before we need to add the first dash. */
    static final int MID_PHONE_DASH_INSERT = 7;
    
    /**
     * Parses a phone number and adds a '-' for display purposes
     * @param phoneNum : String containing a phone number to format
     * @return returns the phone number passed in formatted with dashes
     */
    public static String formatDomesticPhoneNum( String phoneNum )
    {
        // Dashes are inserted by position, and the second position counts the first dash.
        // "5551234567" becomes "555-1234567", then "555-123-4567".
        StringBuffer dashedPhoneNbr = new StringBuffer( phoneNum );
        
        // A three-character input still gets a dash at the end, so "555" becomes "555-".
        if (dashedPhoneNbr.length() >= AREA_CODE_DASH_INSERT )
            dashedPhoneNbr.insert(AREA_CODE_DASH_INSERT, '-');
 	    
        // The length is checked after the first dash is added, so inputs of six or more characters
        // get a second dash.
        if (dashedPhoneNbr.length() >= MID_PHONE_DASH_INSERT )
            dashedPhoneNbr.insert(MID_PHONE_DASH_INSERT, '-');
	 
        return dashedPhoneNbr.toString();
    }

    /**
     * Parses a phone number and removes every occurrence of the given character.
     * @param phoneNum Phone number to parse.
     * @param ch Char to remove.
     * @return String with character removed.
     */
    public static String removeChar( String phoneNum, char ch )
    {
    	Character charObj = new Character(ch);
    	String delimiter = charObj.toString();
    	
    	// Empty tokens are dropped, so every occurrence of ch disappears. For example,
    	// "555-123-4567" with '-' gives "5551234567".
    	StringTokenizer st = new StringTokenizer(phoneNum, delimiter);
    	
    	int tokens = st.countTokens();
    	
    	// An input with no tokens, such as "" or "--" with '-', gives "".
    	if ( tokens > 0 )
    	{
    		StringBuffer sb = new StringBuffer();
    		for( int i = 0; i < tokens; i++ )
    		    sb.append(st.nextToken());
    		
    		return sb.toString();
    		
    	}
    	
    	return "";
    }
}
