package gov.va.med.br.web.util;

import gov.va.med.br.clinical.services.generated.vdif.TextTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.RatedDisabilityDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patient helpers: private copies of a patient, and the eligibility and rated disabilities read
 * from the text of a VistA patient inquiry, where they appear as
 * <pre>
 * Primary Eligibility: SERVICE CONNECTED 50% to 100%
 * Rated Disabilities: BLINDNESS, BOTH EYES (100%-SC)
 *                     TINNITUS (10%-SC)
 * </pre>
 * (continuation lines start with blanks).
 */
public final class PatientUtil
{
    private static final String PRIMARY_ELIGIBILITY = "Primary Eligibility:";
    private static final String RATED_DISABILITIES = "Rated Disabilities:";

    /** "NAME (NN%-SC)": the disability, its percentage and whether it is service connected */
    private static final Pattern DISABILITY = Pattern.compile("(.+?)\\s*\\((\\d+)%-(\\w+)\\)");

    private PatientUtil()
    {
    }

    /**
     * @return a deep copy of the patient, which the screen may change without touching the
     *         session's patient
     */
    public static PatientDTO serializedCopyPatientDTO(PatientDTO patient) throws ClassNotFoundException, IOException
    {
        return (PatientDTO) PipedDeepCopy.serializedCopy(patient);
    }

    /**
     * @return the primary eligibility of the inquiry, "" when it has none or the inquiry failed
     */
    public static String getPrimaryEligibility(TextTO inquiry)
    {
        for (String line : lines(inquiry))
        {
            if (line.trim().startsWith(PRIMARY_ELIGIBILITY))
            {
                return line.trim().substring(PRIMARY_ELIGIBILITY.length()).trim();
            }
        }
        return "";
    }

    /**
     * @return the rated disabilities of the inquiry, none when it has none or the inquiry failed
     */
    public static RatedDisabilityDTO[] getRatedDisabilities(TextTO inquiry)
    {
        List<RatedDisabilityDTO> disabilities = new ArrayList<RatedDisabilityDTO>();
        boolean inList = false;
        for (String line : lines(inquiry))
        {
            if (line.startsWith(RATED_DISABILITIES))
            {
                inList = true;
                line = line.substring(RATED_DISABILITIES.length());
            }
            else if (!inList || line.isEmpty() || !Character.isWhitespace(line.charAt(0)))
            {
                inList = false;
                continue;
            }
            Matcher m = DISABILITY.matcher(line.trim());
            if (m.matches())
            {
                disabilities.add(new RatedDisabilityDTO(m.group(3), m.group(1), Integer.parseInt(m.group(2))));
            }
        }
        return disabilities.toArray(new RatedDisabilityDTO[0]);
    }

    private static String[] lines(TextTO inquiry)
    {
        if (inquiry == null || inquiry.getFault() != null || inquiry.getText() == null)
        {
            return new String[0];
        }
        return inquiry.getText().split("\\r?\\n");
    }
}
