package gov.va.med.br.web.managers;

import gov.va.med.br.clinical.services.generated.vdif.PatientTO;
import gov.va.med.br.clinical.services.generated.vdif.TextTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.web.ssoi.core.model.AbstractTO;
import gov.va.med.web.ssoi.core.model.FaultTO;
import gov.va.med.web.ssoi.core.model.SAMLToken;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client of the VDIF patient service at the URL of the application setting VDIFServiceURL, for
 * the user's current institution (the VistA site signed on to):
 * <ul>
 * <li>GET {url}/selectPatient?site=&amp;localPid= answers the patient as lines "field=value"
 * (name, dob, deceasedDate, maritalStatus, localPid, mpiPid);</li>
 * <li>GET {url}/patientInquiry?site=&amp;localPid=&amp;mpiPid= answers the patient inquiry text.</li>
 * </ul>
 * Any other status than 200 answers the fault message. Failures come back as a fault on the
 * returned object, never as an exception. The SAML token is the user's token for the service; the
 * service at the configured URL asks for none, so it is not sent.
 */
public final class VDIFServiceManager
{
    private static final Logger log = LogManager.getLogger(VDIFServiceManager.class);

    private static final HttpClient client = HttpClient.newHttpClient();

    private VDIFServiceManager()
    {
    }

    /**
     * @param patient the patient to select, by its local pid (DFN)
     * @return the selected patient, or a fault
     */
    public static PatientTO selectPatient(UserDTO user, PatientTO patient, SAMLToken token)
    {
        PatientTO selected = new PatientTO();
        String answer = call("selectPatient", user, patient, selected);
        if (answer != null)
        {
            for (String line : answer.split("\\r?\\n"))
            {
                int eq = line.indexOf('=');
                String value = eq < 0 ? "" : line.substring(eq + 1);
                switch (eq < 0 ? "" : line.substring(0, eq))
                {
                    case "name": selected.setName(value); break;
                    case "dob": selected.setDob(value); break;
                    case "deceasedDate": selected.setDeceasedDate(value); break;
                    case "maritalStatus": selected.setMaritalStatus(value); break;
                    case "localPid": selected.setLocalPid(value); break;
                    case "mpiPid": selected.setMpiPid(value); break;
                    default: break;
                }
            }
        }
        return selected;
    }

    /**
     * @param patient the patient, by its local pid (DFN) or MPI pid
     * @return the patient inquiry text, with eligibility and rated disabilities, or a fault
     */
    public static TextTO patientInquiry(UserDTO user, PatientTO patient, SAMLToken token)
    {
        TextTO inquiry = new TextTO();
        inquiry.setText(call("patientInquiry", user, patient, inquiry));
        return inquiry;
    }

    /**
     * @return the answer of the service, or null after setting the fault on the result
     */
    private static String call(String operation, UserDTO user, PatientTO patient, AbstractTO result)
    {
        String uri = ApplicationProperties.getProperty("VDIFServiceURL") + "/" + operation
                + "?site=" + encode(user.getInstitutionCurrent().getStationNumber())
                + "&localPid=" + encode(patient.getLocalPid()) + "&mpiPid=" + encode(patient.getMpiPid());
        String message;
        try
        {
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(uri)).GET().build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() == 200)
            {
                return response.body();
            }
            message = response.body();
        }
        catch (IOException e)
        {
            message = "The VDIF patient service cannot be reached: " + e.getMessage();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            message = "The VDIF patient service call was interrupted";
        }
        log.error("{} failed: {}", uri, message);
        FaultTO fault = new FaultTO();
        fault.setMessage(message);
        result.setFault(fault);
        return null;
    }

    private static String encode(String value)
    {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
