package gov.va.med.br.psl.patient.transfer;

import java.io.Serializable;

/**
 * A patient lookup search: the search value (name prefix, SSN, or last initial and last four of
 * the SSN) and the most patients to return.
 */
public class PLUSearchRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String searchValue;
    private String maxPatients;

    public String getSearchValue()
    {
        return searchValue;
    }

    public void setSearchValue(String searchValue)
    {
        this.searchValue = searchValue;
    }

    public String getMaxPatients()
    {
        return maxPatients;
    }

    public void setMaxPatients(String maxPatients)
    {
        this.maxPatients = maxPatients;
    }
}
