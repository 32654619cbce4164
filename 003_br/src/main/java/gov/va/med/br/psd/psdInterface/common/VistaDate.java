package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A VistA date. Its text form is the FileMan date of the patient service documents: YYYMMDD with
 * the year counted from 1700 (2025-01-15 is 3250115), followed by ".HHMMSS" when there is a time
 * (trailing zeros dropped, so 14:30 is ".143"). A month or day of 00 (an imprecise date) is read as
 * the first.
 */
public class VistaDate implements IVistaDate, Serializable
{
    private static final long serialVersionUID = 1L;

    private final Date _date;
    private final String _fmDate;

    /**
     * @param fmDate a FileMan date; a value that is not one throws NumberFormatException
     */
    public VistaDate(String fmDate)
    {
        String[] parts = fmDate.trim().split("\\.", 2);
        int date = Integer.parseInt(parts[0]);
        int time = Integer.parseInt(parts.length > 1 ? (parts[1] + "000000").substring(0, 6) : "0");
        _date = new GregorianCalendar(1700 + date / 10000, Math.max(date / 100 % 100, 1) - 1,
            Math.max(date % 100, 1), time / 10000, time / 100 % 100, time % 100).getTime();
        _fmDate = fmDate.trim();
    }

    public VistaDate(Date date)
    {
        _date = date;
        _fmDate = convertJavaDateToFmDate(date);
    }

    /**
     * @return the FileMan form of the date, with its time when that is not midnight
     */
    public static String convertJavaDateToFmDate(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String fmDate = String.format("%03d%02d%02d", c.get(Calendar.YEAR) - 1700,
            c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        int time = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
        return time == 0 ? fmDate : (fmDate + "." + String.format("%06d", time)).replaceAll("0+$", "");
    }

    public Date getDate()
    {
        return _date;
    }

    public String getLegacyDate()
    {
        return _fmDate;
    }

    public String toShortDateString()
    {
        return new SimpleDateFormat("MM/dd/yyyy").format(_date);
    }

    public String toString()
    {
        return _fmDate;
    }
}
