package gov.va.med.br.psd.psdInterface.common;

import java.util.Date;

/**
 * A date as VistA gives it: the Java date and the VistA (FileMan) text it came from.
 */
public interface IVistaDate
{
    Date getDate();

    /** @return the date in VistA's own form (FileMan date, e.g. 3250115.143) */
    String getLegacyDate();

    /** @return the date as MM/dd/yyyy */
    String toShortDateString();
}
