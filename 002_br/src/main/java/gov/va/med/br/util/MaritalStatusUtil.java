package gov.va.med.br.util;

import java.util.Map;

/**
 * Maps a marital status to the application's one-letter code, which is also the HL7 (table 0002)
 * code sent to the MPI: M married, S never married, A separated, D divorced, W widowed,
 * U unknown.
 */
public class MaritalStatusUtil {

    private static final Map<String, String> CODES = Map.of("MARRIED", "M", "NEVER MARRIED", "S",
            "SEPARATED", "A", "DIVORCED", "D", "WIDOWED", "W", "UNKNOWN", "U");

    private MaritalStatusUtil() {
    }

    /**
     * @param maritalStatus a status name as VistA gives it (such as "NEVER MARRIED", any case)
     *            or already a code
     * @return the code, or "" when the status is empty or not known
     */
    public static String getMaritalStatusCode(String maritalStatus) {
        String status = Util.nullToEmpty(maritalStatus).trim().toUpperCase();
        if (CODES.containsValue(status)) {
            return status;
        }
        return CODES.getOrDefault(status, "");
    }
}
