package gov.va.med.via.rpc;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Contains static methods for the more awkward M functions
 *
 * 
 */
public class M {
  /**
   * Get the specified piece of the string based on the M default piece
   * delimiter "^".
   *
   * @param pieceNumber - One-based number of the piece to extract
   * @param input - The string to extract from
   * @return The extracted string
   */
  public static String getPiece(int pieceNumber, String input) {
    return RPCStringUtils.piece(input, pieceNumber);
  }

  /**
   * Get the specified piece of the string based on the piece delimiter passed
   * in.
   *
   * @param delimiter - The piece delimiter
   * @param pieceNumber - One-based number of the piece to extract
   * @param input - The string to extract from
   * @return The extracted string
   */
  public static String getPiece(String delimiter, int pieceNumber,
                                String input) {
    return RPCStringUtils.piece(input, delimiter, pieceNumber);
  }

  /**
   * Converts a string from VistaFileman to a Date. Caution: This routine NEVER
   * returns null!
   *
   * @param filemanDate A string formatted according to one of the two
   *   supported VistaFileman date formats.
   * @return A java.util.Date representing the VistaFileman
   * @exception ParseException if the input date is invalid.
   */
  public static Date filemanDateToDate(String filemanDate) throws ParseException {
    DateFormat formatter = null;

    // No whitespace is allowed in VistaFileman date strings
    filemanDate = filemanDate.trim();

    // Pick the pattern by the length of the input
    if ("".length() == filemanDate.length()) {
      formatter = new SimpleDateFormat("");
    } else if ("".length() == filemanDate.length()) {
      formatter = new SimpleDateFormat("");
    } else {
      throw new ParseException("Unable to identify fileman output pattern", 0);
    }

    return formatter.parse(filemanDate);
  }
  
  /**
   * Converts a string to a Date based on a SimpleDateFormatter
   *
   * @param date The string to parse
   * @param datePattern The SimpleDateFormat pattern of the string
   * @return A java.util.Date representing the string
   * @exception ParseException if the input date is invalid.
   */
  public static Date stringToDate(String date, String datePattern) throws ParseException {
	DateFormat formatter = new SimpleDateFormat(datePattern);
	date = date.trim();
    return formatter.parse(date);
  }

}
