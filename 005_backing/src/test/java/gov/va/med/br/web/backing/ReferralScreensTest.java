/*
 * Exercises the referral beans with a patient already in the session, put there by
 * signOnWithPatient. That helper also gives the beans an application map and the shared message
 * list. A referral is handed between pages through the session keys selectedEditReferralKey and
 * selectedModifyReferralKey, or through the flash key editReferral. Each new bean reads these when
 * it is created, so they are set before the bean is constructed. Results are checked through
 * message summaries, bean getters and direct database queries. find picks items by their displayed
 * text and throws NoSuchElementException when the seeded text is absent.
 */
package gov.va.med.br.web.backing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.when;

import gov.va.med.br.dao.PatientDAO;
import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.web.backing.enteredit.CreateReferralAddBacking;
import gov.va.med.br.web.backing.enteredit.CreateReferralModifyBacking;
import gov.va.med.br.web.backing.enteredit.ModifyReferralByPatientBacking;
import gov.va.med.br.web.common.PatientState;
import gov.va.med.br.web.common.UserState;
import gov.va.med.br.web.converter.SelectItemsConverter;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The referral screens as the program runs them, each bean created in the mocked faces context of
 * BRUSER1 at 442 over the seeded database: create a referral for the selected patient, change a
 * referral's status, add a note and read it back, list a patient's referrals.
 */
public class ReferralScreensTest extends FacesTestSupport
{
    /**
     * Shared with the beans both through setAppBean and through the application map under
     * "applicationBean".
     */
    private final ApplicationManagedBean applicationBean = new ApplicationManagedBean();

    @Test
    public void createsAReferralForTheSelectedPatient() throws Exception
    {
        // Patient 2 starts with referral 2 only, as the next assertion checks.
        signOnWithPatient(2);
        CreateReferralAddBacking add = new CreateReferralAddBacking();
        add.setAppBean(applicationBean);
        add.init();
        List<Long> before = add.getReferrals().stream().map(ReferralBaseDTO::getKey).collect(Collectors.toList());
        assertEquals(List.of(2L), before);

        ReferralTypeDTO type = find(add.getReferralTypes(), ReferralTypeDTO::getDescription, "BRC Regular");
        add.setSelectedReferralType(type);
        // handleValueChange after choosing the type enables the "referred to" choice. Institutions
        // are then offered per service area of that type.
        add.handleValueChange();
        assertFalse(add.getDisableReferredToInstitution());
        add.setToInstitution(find(add.getAvailableInstitutionsByServiceArea(type), i -> i.getStationNumber(), "552"));
        add.setSelectedSpecialCircumstances(new CodeDTO[] {find(Arrays.asList(add.getSpecialCircumstances()),
                CodeDTO::getDescription, "Hearing Loss")});
        // The first save lacks an initiating area. It is refused with one message, and the
        // referral list does not grow.
        add.btnSaveClick();
        assertEquals(List.of("Initiating Area is required."), summaries());
        assertEquals(before.size(), add.getReferrals().size());

        // The messages are cleared so that the next check sees only the second save's summary.
        messages.clear();
        add.setSelectedInitiatingArea(find(Arrays.asList(add.getAllServiceAreas()), CodeDTO::getDescription, "VIST"));
        add.btnSaveClick();
        assertEquals(List.of("Referral saved successfully."), summaries());
        // The new referral is the one whose key was not in the list before.
        ReferralBaseDTO created = add.getReferrals().stream().filter(r -> !before.contains(r.getKey())).findFirst().get();
        assertEquals("BRC Regular", created.getReferralType().getDescription());
        assertEquals("Pending", created.getCurrentStatusDescription());
        // The stored columns show the 552 choice saved as institution 5003, the selected patient 2
        // and one special circumstance row for the chosen code.
        assertEquals("5003", TestDatabase.column("SELECT REFERRED_TO_INSTITUTION FROM REFERRALS WHERE REFERRAL_KEY = ?", created.getKey()));
        assertEquals("2", TestDatabase.column("SELECT PATIENT_KEY FROM REFERRALS WHERE REFERRAL_KEY = ?", created.getKey()));
        assertEquals("63", TestDatabase.column("SELECT SPECIAL_CIRCUMSTANCE_KEY FROM REFERRAL_SPECIAL_CIRC WHERE REFERRAL_KEY = ?", created.getKey()));
        // editReferralPage stores the key under selectedEditReferralKey, the key that
        // CreateReferralModifyBacking reads.
        assertEquals("Edit_Create_Referral", add.editReferralPage(created.getKey()));
        assertEquals(created.getKey(), session.get("selectedEditReferralKey"));
    }

    @Test
    public void changesAStatusToAValidNextStatusWithAReason() throws Exception
    {
        signOnWithPatient(2);
        // Set before the bean is created, because the bean loads referral 2 from this key as it is
        // constructed.
        session.put("selectedEditReferralKey", 2L);
        CreateReferralModifyBacking modify = new CreateReferralModifyBacking();
        assertEquals("In Review", modify.getCurrentReferralStatus());
        // After In Review, exactly these four statuses are offered, in this order.
        assertEquals(List.of("Accepted", "Cancelled", "Waitlist", "Withdrawn"),
                modify.getValidNextstatusCodes().stream().map(ReferralStatusCodeDTO::getDescription).collect(Collectors.toList()));

        modify.setSelectedStatusCode(find(modify.getValidNextstatusCodes(), ReferralStatusCodeDTO::getDescription, "Withdrawn"));
        // changeStatusCode enables the reason choice, which a Withdrawn status needs before save.
        modify.changeStatusCode();
        assertFalse(modify.getDisableStatusReason());
        modify.setSelectedStatusChangeReason(find(modify.getStatusChangeReasons(), CodeDTO::getDescription, "Personal Status"));
        modify.btnSaveClick();
        assertEquals(List.of("The referral status was saved."), summaries());
        assertEquals("Withdrawn", modify.getCurrentReferralStatus());
        assertTrue(modify.isReferralFinished());
        // The reason is read from the newest status row of referral 2, the one with the highest
        // key.
        assertEquals("46", TestDatabase.column("SELECT STATUS_CHANGE_REASON_KEY FROM REFERRAL_STATUS WHERE REFERRAL_STATUS_KEY ="
                + " (SELECT MAX(REFERRAL_STATUS_KEY) FROM REFERRAL_STATUS WHERE REFERRAL_KEY = ?)", 2L));
        assertEquals("Add_Create_Referral", modify.referralsListPage());
    }

    @Test
    public void addsANoteAndReadsItBack() throws Exception
    {
        signOnWithPatient(1);
        session.put("selectedEditReferralKey", 1L);
        CreateReferralModifyBacking modify = new CreateReferralModifyBacking();
        // addNotePage puts the referral object itself into the flash under editReferral.
        assertEquals("Add_Note_Referral", modify.addNotePage());
        assertSame(modify.getReferral(), flash.get("editReferral"));

        // the add-note page: the referral of the modify page, its notes and a new one
        session.put("selectedModifyReferralKey", modify.getReferral().getKey());
        // The note page reads its referral from selectedModifyReferralKey, not from the edit key.
        ModifyReferralByPatientBacking note = new ModifyReferralByPatientBacking();
        note.editReferral();
        assertEquals("Veteran requests admission to the BRC.", note.getModifiedReferralNotes());
        note.setModifiedReferralNewNotes("Called the veteran about the admission date.");
        // The event argument is passed as null. The save appends the new text after a blank line
        // and records who added it.
        note.btnAddNoteSaveClick(null);
        assertEquals(List.of("The referral was saved."), summaries());
        assertTrue(note.getModifiedReferralNotes().endsWith("\n\nCalled the veteran about the admission date."));
        assertTrue(note.getModifiedReferralNotes().contains("Added by: BRUSER, ONE"));

        // A fresh modify bean reads the stored notes back: first the original note, then a blank
        // line and a separator line of equals signs.
        assertTrue(new CreateReferralModifyBacking().getReferralNotes().startsWith("Veteran requests admission to the BRC.\n\n===="));
        assertTrue(TestDatabase.column("SELECT REFERRAL_NOTES FROM REFERRALS WHERE REFERRAL_KEY = ?", 1L)
                .endsWith("Called the veteran about the admission date."));
    }

    @Test
    public void listsThePatientsReferralsAndOpensOne() throws Exception
    {
        signOnWithPatient(1);
        ModifyReferralByPatientBacking list = new ModifyReferralByPatientBacking();
        // Patient 1 has referrals 1 and 5. The keys are sorted because the list order is not part
        // of the check.
        assertEquals(2, list.getModifyReferralCount());
        assertEquals(List.of(1L, 5L), list.getReferralBaseDTOList().stream().map(ReferralBaseDTO::getKey).sorted()
                .collect(Collectors.toList()));
        // edit(1) hands referral 1 on to the edit page, and the bean created next loads it in
        // editReferral.
        assertEquals("Modify_Referral_By_Patient_Edit", list.edit(1));

        ModifyReferralByPatientBacking edit = new ModifyReferralByPatientBacking();
        edit.editReferral();
        assertEquals("BRC Regular", edit.getModifiedReferralType());
        assertEquals("Pending", edit.getModifiedReferralStatus());
        assertEquals("DAYTON VAMC (552)", edit.getModifiedReferralToInstitution());
        assertFalse(edit.isReferralFinished());
        // Moves the referral from Pending to In Review: first the status is chosen, then
        // changeStatusCode applies it, then the save stores it.
        edit.setCurrentModifiedReferralStatus(find(edit.getValidNextstatusCodes(), ReferralStatusCodeDTO::getDescription, "In Review"));
        edit.changeStatusCode();
        edit.btnSaveClick();
        assertEquals(List.of("The referral was saved."), summaries());
        assertEquals("In Review", edit.getModifiedReferralStatus());
        assertEquals("Modify_Referral_By_Patient_View", edit.btnOkClick());
        // A fresh list bean reads the new status back from the database.
        assertEquals("In Review", new ModifyReferralByPatientBacking().getReferralBaseDTOList().stream()
                .filter(r -> r.getKey() == 1).findFirst().get().getCurrentStatusDescription());
    }

    @Test
    public void anOfferWithoutOfferAcceptedIsRefusedOnBothPages() throws Exception
    {
        signOnWithPatient(4);
        session.put("selectedEditReferralKey", 3L);
        CreateReferralModifyBacking modify = new CreateReferralModifyBacking();
        // getStatusCodes offers every status, unlike the valid next statuses, so Offered can be
        // chosen here.
        modify.setSelectedStatusCode(find(modify.getStatusCodes(), ReferralStatusCodeDTO::getDescription, "Offered"));
        modify.changeStatusCode();
        modify.setOfferedServiceDate(new Date());
        // Sets Offer Accepted to what JSF would set from the page's empty choice, and that value
        // depends on the page's converter.
        modify.setOfferAccepted((String) emptyChoiceOfOfferAccepted("createReferralModify"));
        modify.btnSaveClick();

        session.put("selectedModifyReferralKey", 3L);
        ModifyReferralByPatientBacking edit = new ModifyReferralByPatientBacking();
        edit.editReferral();
        edit.setCurrentModifiedReferralStatus(find(edit.getStatusCodes(), ReferralStatusCodeDTO::getDescription, "Offered"));
        edit.changeStatusCode();
        edit.setModifiedReferralServiceDate(new Date());
        edit.setCurrentModifiedReferralOfferAccepted((String) emptyChoiceOfOfferAccepted("modifyReferralByPatientEdit"));
        edit.btnSaveClick();
        String required = "When an Offered Service Date is entered, Offer Accepted is required.";
        // Each page refuses the save with the same message, so two equal summaries are expected.
        assertEquals(List.of(required, required), summaries());
    }

    /**
     * @return what JSF sets from the page's "Offer accepted" select when its empty choice is
     *         submitted: the empty string, unless the select has the converter
     */
    private Object emptyChoiceOfOfferAccepted(String page) throws Exception
    {
        // Finds the select tag with id offerAccepted in the page source. The path is relative, so
        // the test has to run from the directory that holds 005_backing.
        Matcher select = Pattern.compile("<h:selectOneMenu id=\"offerAccepted\"[^>]*>")
                .matcher(Files.readString(Path.of("005_backing/src/main/webapp/enteredit/" + page + ".xhtml")));
        assertTrue(select.find(), page);
        // With selectItemsConverter on the tag, the converter's result for "" is returned, using
        // the mocked context; without it, the raw empty string is returned.
        return select.group().contains("converter=\"selectItemsConverter\"")
                ? new SelectItemsConverter().getAsObject(context, null, "") : "";
    }

    /**
     * Signs BRUSER1 on at 442 with the patient selected, as a patient search leaves the session.
     */
    private void signOnWithPatient(long patientKey) throws Exception
    {
        signOn("10001", "442");
        // The application map holds only the application bean.
        Map<String, Object> application = new HashMap<>();
        application.put("applicationBean", applicationBean);
        when(external.getApplicationMap()).thenReturn(application);
        // getMessageList returns the same list that addMessage fills, so a bean that checks for
        // earlier messages sees them.
        when(context.getMessageList()).thenReturn(messages);
        UserDTO user = ((UserState) session.get(BaseBacking.USER_STATE)).getUserInfo();
        PatientState state = new PatientState();
        // PatientDAO.get with the signed-on user returns an array, and its first entry becomes the
        // selected patient.
        state.setPatient(PatientDAO.get(patientKey, user)[0]);
        session.put(BaseBacking.PATIENT_STATE, state);
    }

    private List<String> summaries()
    {
        return messages.stream().map(m -> m.getSummary()).collect(Collectors.toList());
    }

    /**
     * Returns the first item whose text equals value. get throws when there is no match, which
     * fails the test at that point.
     */
    private static <T> T find(List<T> items, Function<T, String> name, String value)
    {
        return items.stream().filter(i -> value.equals(name.apply(i))).findFirst().get();
    }
}
