package gov.va.med.br.psd.objectMerge;

/**
 * Checked: the patient's demographics could not be had from PSD (VistA), so the merge did not
 * happen.
 */
public class PatientNotFoundInPsdException extends Exception {
    public PatientNotFoundInPsdException(String message) {
        super(message);
    }
    private static final long serialVersionUID = 1L;
}
