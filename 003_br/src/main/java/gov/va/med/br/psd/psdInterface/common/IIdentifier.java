package gov.va.med.br.psd.psdInterface.common;

/**
 * The identity of the patient a patient service document is about.
 */
public interface IIdentifier
{
    String getICN();

    String getDFN();

    /** @return the SSN as VistA shows it */
    String getSSN();

    /** @return the name as VistA shows it, "LAST,FIRST MIDDLE" */
    String getFullName();

    String getPrimaryLongId();

    String getPrimaryShortId();

    /** @return the date of birth, or null */
    IVistaDate getDateOfBirth();
}
