package gov.va.med.br.psl.patient.transfer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a patient lookup: the patients found (PatientVO) and the error texts VistA sent.
 */
public class PatientListVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ArrayList patients = new ArrayList();
    private ArrayList errors = new ArrayList();

    public List getPatients()
    {
        return patients;
    }

    public void setPatients(ArrayList patients)
    {
        this.patients = patients;
    }

    public List getErrors()
    {
        return errors;
    }

    public void setErrors(ArrayList errors)
    {
        this.errors = errors;
    }
}
