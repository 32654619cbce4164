/*
 * Drives the home page, notification detail and both patient search beans through the signed-on
 * context that FacesTestSupport builds. Results are checked against the shared session and flash
 * maps, the captured messages and the database. Each test calls signOn before creating any bean,
 * because the beans read the user state, flash and messages from the faces context it installs. A
 * selection reaches a bean the way a page passes it: the chosen row goes into the flash under the
 * key that bean reads. One VDIF HTTP server serves every test of the class, from the first to the
 * last.
 */
package gov.va.med.br.web.backing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.verify;

import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.psl.patient.transfer.PatientVO;
import gov.va.med.br.web.backing.components.InternalSearchCriteriaBacking;
import gov.va.med.br.web.backing.components.VistASearchCriteriaBacking;
import gov.va.med.br.web.common.PatientState;
import gov.va.med.br.web.common.UserState;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.vdif.VdifService;
import standin.vista.VistaBrokerRunning;

/**
 * The home page jobs as the program runs them: UserStateFilter puts the signed-on BR user into
 * the session, then the beans are created in a mocked faces context (session, flash, request) over
 * the seeded database, the VistA stand-in (PSL search, PSD merge) and the VDIF stand-in.
 */
@ExtendWith(VistaBrokerRunning.class)
public class HomeAndPatientSearchTest extends FacesTestSupport
{
    /**
     * Started once for the class. The patient selection in the VistA search takes the eligibility
     * that its test asserts through this server.
     */
    private static HttpServer vdif;

    @BeforeAll
    public static void start() throws Exception
    {
        vdif = VdifService.start(VdifService.DEFAULT_PORT);
    }

    @AfterAll
    public static void stop()
    {
        // A zero delay stops the server at once, so the port is free for the next class that
        // starts it.
        vdif.stop(0);
    }

    @Test
    public void homeShowsTheReferralSummaryAndTheUsersNotifications() throws Exception
    {
        // signOn runs UserStateFilter, which stores the UserState under BaseBacking.USER_STATE,
        // and that is how the station 442 reaches the DTO read next.
        signOn("10001", "442");
        UserDTO user = ((UserState) session.get(BaseBacking.USER_STATE)).getUserInfo();
        assertEquals("442", user.getInstitutionCurrent().getStationNumber());
        List<NotificationDTO> notifications = new IndexBacking().getNotifications();
        assertEquals(0, notifications.get(0).getNotificationKey());
        assertTrue(notifications.stream().anyMatch(n -> n.getTitle().equals("Referral Status Change")));
        // An empty message list means loading the notifications added no error through addMessage.
        assertTrue(messages.isEmpty());
    }

    @Test
    public void deleteRemovesTheNotificationAndGoesHome() throws Exception
    {
        signOn("10001", "442");
        IndexBacking index = new IndexBacking();
        NotificationDTO deceased = index.getNotifications().stream()
                .filter(n -> n.getTitle().equals("Deceased Patient Notification")).findFirst().get();
        // The detail bean takes its notification from the flash key "notification". The key must
        // be set before the bean is created, since assertSame expects the very same object.
        flash.put("notification", deceased);
        NotificationDetailBacking detail = new NotificationDetailBacking();
        assertSame(deceased, detail.getNotification());
        // Delete removes the row and returns the home outcome. The list is then read again from
        // the same IndexBacking to show the key is gone.
        assertEquals("Home_Index", detail.btnDelete_Click());
        assertNull(TestDatabase.column("SELECT TITLE FROM STAFF_NOTIFICATIONS WHERE NOTIFICATION_KEY = ?",
                deceased.getNotificationKey()));
        assertFalse(index.getNotifications().stream().anyMatch(n -> n.getNotificationKey() == deceased.getNotificationKey()));
    }

    @Test
    public void internalSearchValidatesFindsAndConfirmsTheInactivePatient() throws Exception
    {
        signOn("10001", "442");
        InternalSearchCriteriaBacking search = new InternalSearchCriteriaBacking();
        // A one-letter last name is refused: no table is shown, and the first message states the
        // two-letter minimum.
        search.setLastName("Z");
        search.setFirstName("");
        search.setSsn("");
        search.btnSearchClick();
        assertFalse(search.getShowTable());
        assertTrue(messages.get(0).getSummary().contains("At least the first 2 letters of the Last Name"));

        // The messages are not cleared, so only index 0 was checked above. This full last name
        // passes the check and shows the table.
        search.setLastName("ZZTEST");
        search.setFirstName("");
        search.setSsn("");
        search.btnSearchClick();
        assertTrue(search.getShowTable());
        List<PatientSearchResultDTO> rows = new ArrayList<>();
        search.getPatients().forEach(rows::add);
        // The inactive row whose first name is PATIENT is picked. Selecting an inactive patient
        // opens the confirm dialog through PrimeFaces.executeScript and stores no patient state
        // until confirmYes.
        PatientSearchResultDTO three = rows.stream()
                .filter(r -> "PATIENT".equals(r.getPatientInfo().getFirstName()) && !r.isActive()).findFirst().get();
        flash.put("selectedPatient", three);
        search.btnSelectClick();
        verify(primeFaces).executeScript(startsWith("PF('confirmDialog').show();"));
        assertNull(session.get(BaseBacking.PATIENT_STATE));
        search.confirmYes();
        assertEquals(three.getPatientKey(), ((PatientState) session.get(BaseBacking.PATIENT_STATE)).getPatientKey());
    }

    @Test
    public void vistaSearchConfirmsASensitivePatientAndSelectsWithTheVdifEligibility() throws Exception
    {
        signOn("10001", "442");
        VistASearchCriteriaBacking vista = new VistASearchCriteriaBacking();
        vista.setLookup("SMITH");
        // The search action takes an event argument that this test passes as null.
        vista.btnPatientSearch(null);
        assertTrue(vista.getShowTable());
        PatientVO smith = vista.getPatients().iterator().next();
        assertEquals("SMITH,JOHN Q", smith.getFullName());
        // The VistA table hands its selection over the flash key "vpsSelectedPatient", which
        // selectPatientFromDataTble reads.
        flash.put("vpsSelectedPatient", smith);
        vista.selectPatientFromDataTble();
        verify(primeFaces).executeScript(startsWith("PF('sensitivePatientDialog').show();"));
        // confirmNo must leave the session without a patient. Only confirmYes stores the
        // PatientState, whose patient carries the ICN, name and eligibility checked below.
        vista.confirmNo();
        assertNull(session.get(BaseBacking.PATIENT_STATE));
        vista.confirmYes();
        PatientState state = (PatientState) session.get(BaseBacking.PATIENT_STATE);
        assertEquals("1012345690V456789", state.getPatient().getICN());
        assertEquals("SMITH", state.getPatient().getPatientInfo().getLastName());
        assertEquals("SERVICE CONNECTED 50% to 100%", state.getPatient().getEligibilityType());
        assertFalse(state.getPatient().undefinedRatedDisabilities());
    }

    @Test
    public void aVistaPatientNotInTheDatabaseIsStoredOnceWhenSelected() throws Exception
    {
        // A second user signs on at 552, so the patient added on selection is tied to that user's
        // institution, which the view reports as DAYTON VAMC.
        signOn("20001", "552");
        VistASearchCriteriaBacking vista = new VistASearchCriteriaBacking();
        vista.setLookup("JONES");
        vista.btnPatientSearch(null);
        flash.put("vpsSelectedPatient", vista.getPatients().iterator().next());
        vista.selectPatientFromDataTble();
        long key = ((PatientState) session.get(BaseBacking.PATIENT_STATE)).getPatientKey();
        // A positive key shows that the first selection created a PATIENT row. The registration
        // row for the patient's VistA id is stored with REGISTERED_YN "N".
        assertTrue(key > 0);
        assertEquals("DAYTON VAMC", TestDatabase.column(
                "SELECT INSTITUTION_NAME FROM PATIENT_ADDED_VIEW WHERE PATIENT_KEY = ?", key));
        assertEquals("N", TestDatabase.column(
                "SELECT REGISTERED_YN FROM MPI_REGISTRATION WHERE VISTA_PATIENT_ID = ?", "200"));

        // Selecting the same flash entry again must reuse the stored row: the key stays the same
        // and the ICN has a single PATIENT row.
        vista.selectPatientFromDataTble();
        assertEquals(key, ((PatientState) session.get(BaseBacking.PATIENT_STATE)).getPatientKey());
        assertEquals("1", TestDatabase.column(
                "SELECT COUNT(*) FROM PATIENT WHERE INTEGRATION_CONTROL_NUMBER = ?", "1012345710V789012"));
    }
}
