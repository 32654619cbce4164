/*
 * Records a patient's incompetence rulings: a rated flag and, separately for VA and civil rulings,
 * the date, the institution name and its address. It is filled only through setters, one field at
 * a time, and nothing ties the VA values to the civil ones or to the flag.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IAddress;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;

import java.io.Serializable;

/**
 * Incompetence rulings of a patient (VA and civil).
 */
public class IncompetenceInformationTO implements IIncompetenceInformationTO, Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean _ratedIncompetent;
    private IVistaDate _dateRuledIncompetentVA;
    /**
     * Institution names start as "", while dates and addresses stay null until they are set.
     */
    private String _institutionVA = "";
    private IAddress _addressVA;
    private IVistaDate _dateRuledIncompetentCivil;
    private String _institutionCivil = "";
    private IAddress _addressCivil;

    public void setRatedIncompetent(boolean value)
    {
        _ratedIncompetent = value;
    }

    public void setDateRuledIncompetentVA(IVistaDate value)
    {
        _dateRuledIncompetentVA = value;
    }

    public void setInstitutionVA(String value)
    {
        _institutionVA = value;
    }

    public void setAddressVA(IAddress value)
    {
        _addressVA = value;
    }

    public void setDateRuledIncompetentCivil(IVistaDate value)
    {
        _dateRuledIncompetentCivil = value;
    }

    public void setInstitutionCivil(String value)
    {
        _institutionCivil = value;
    }

    public void setAddressCivil(IAddress value)
    {
        _addressCivil = value;
    }
}
