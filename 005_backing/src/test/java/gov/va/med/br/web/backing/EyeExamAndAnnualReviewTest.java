/*
 * Drives the eye exam and VIST annual review backing beans directly against the seeded database,
 * with no page rendering. Each test first calls selectPatient, which signs on and stores a
 * PatientState in the session map, before it constructs any bean, because constructing a bean is
 * where it checks the user's menu items. The tests then call setters and button handlers as the
 * screens would, and check the messages, the PrimeFaces calls and the rows saved in the database.
 */
package gov.va.med.br.web.backing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import gov.va.med.br.dao.InstitutionDAO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.EyeExamDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.RoleDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.VistAnnualReviewDTO;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.manager.VistAnnualReviewManager;
import gov.va.med.br.util.JTAFactory;
import gov.va.med.br.web.backing.enteredit.EyeExamsEligibilityBacking;
import gov.va.med.br.web.backing.enteredit.VistAnnualReviewBacking;
import gov.va.med.br.web.common.PatientState;
import gov.va.med.br.web.common.UserState;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;

import java.util.Arrays;
import java.util.Date;

import javax.faces.application.FacesMessage;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.primefaces.PrimeFaces;

/**
 * The eye exam and VIST annual review screens through their beans, for patient 2 of the
 * seeded database signed on as BRUSER1 at 442.
 */
public class EyeExamAndAnnualReviewTest extends FacesTestSupport
{
    /**
     * The tests share one instance, so ApplicationManagedBean caches the valid codes on the first
     * getValidCodes call and reads them once for the whole class.
     */
    private static final ApplicationManagedBean APPLICATION = new ApplicationManagedBean();

    @Test
    public void anEyeExamIsAddedAndEditedAndTwoExamsStayTwo() throws Exception
    {
        UserDTO user = selectPatient(2);
        EyeExamsEligibilityBacking exams = new EyeExamsEligibilityBacking();
        exams.setAppBean(APPLICATION);
        // Patient 2 starts with one seeded exam, so each successful save raises the count by
        // exactly one.
        assertEquals(1, exams.getEyeExamCount());
        // Keeps the institution the bean preselects for a new exam, to check later that editing
        // keeps this institution and ignores whatever the combo then holds (5002).
        InstitutionDTO added = exams.getInstitutionDTO();
        enterExam(exams, "first exam");
        exams.btnSaveClick(null);
        assertEquals("The eye exam was saved.", messages.get(0).getSummary());
        assertEquals(2, exams.getEyeExamCount());

        // another institution stands in the combo when the user edits the new exam
        exams.setInstitutionDTO(InstitutionDAO.getInstitutionByKey("5002"));
        // Rows are found by their notes rather than by a fixed index, so the test does not depend
        // on the order of the rows.
        exams.editExam(rowWithNotes(exams, "first exam"));
        verify(primeFaces).executeScript("focusInInstitutionComboBox();");
        assertTrue(exams.isEditMode());
        exams.setCurrentExamNotes("edited exam");
        exams.btnSaveClick(null);
        assertEquals(2, exams.getEyeExamCount());
        EyeExamDTO edited = exams.getEyeExamDTO()[rowWithNotes(exams, "edited exam")];
        assertEquals(added, edited.getPatientDivision().getInstitution());

        // the next save adds an exam instead of overwriting the edited one, also after Reset
        exams.editExam(rowWithNotes(exams, "edited exam"));
        exams.reset();
        // Sets the institution the third exam is saved under.
        exams.setInstitutionDTO(user.getInstitutions()[0]);
        enterExam(exams, "third exam");
        exams.btnSaveClick(null);
        assertEquals(3, exams.getEyeExamCount());
        assertEquals("edited exam", exams.getEyeExamDTO()[rowWithNotes(exams, "edited exam")].getEyeExam().getExamNotes());
        // A new bean reads the exams again, so three here shows that the saves reached the
        // database and not only the first bean's list.
        assertEquals(3, new EyeExamsEligibilityBacking().getEyeExamCount());
    }

    @Test
    public void anAnnualReviewIsSavedInItsTransactionAndAMissingStatusOrTypeIsRefused() throws Exception
    {
        UserDTO user = selectPatient(2);
        VistAnnualReviewBacking reviews = new VistAnnualReviewBacking();
        reviews.setAppBean(APPLICATION);
        assertEquals(1, reviews.getVistAnnualReviewCount());
        reviews.setNewReviewDate(new Date());
        reviews.setNewReviewStatusKey(171);
        reviews.setNewReviewTypeKey(175);
        reviews.setNewReviewLocationKey(181);
        reviews.btnSaveClick(null);
        assertEquals("The annual review was saved.", messages.get(0).getSummary());
        // Counts through the manager rather than the bean, so the review is checked as stored.
        assertEquals(2, VistAnnualReviewManager.getAll(2, user).length);
        assertFalse(reviews.isEditMode());

        // a status other than Complete makes type and location Not Applicable
        reviews.setNewReviewInstitution(user.getInstitutions()[0]);
        reviews.setNewReviewDate(new Date());
        reviews.setNewReviewStatusKey(173);
        PrimeFaces.Ajax ajax = mock(PrimeFaces.Ajax.class);
        // The stubbed Ajax lets the test verify which components statusCodeEventChange asks to
        // update.
        when(primeFaces.ajax()).thenReturn(ajax);
        reviews.statusCodeEventChange();
        verify(ajax).update("typeId", "locationId");
        reviews.btnSaveClick(null);
        assertEquals("The annual review was saved.", messages.get(1).getSummary());
        // The review just saved is expected at the head of the list.
        VistAnnualReviewDTO declined = reviews.getVistAnnualReviewList()[0];
        assertEquals(177, declined.getVistAnnualReview().getTypeCode().getKey());
        assertEquals(185, declined.getVistAnnualReview().getLocationCode().getKey());

        // Only the institution and the date are set again, so the save lacks a status and a type
        // and must be refused; the count stays 3.
        reviews.setNewReviewInstitution(user.getInstitutions()[0]);
        reviews.setNewReviewDate(new Date());
        reviews.btnSaveClick(null);
        assertEquals(FacesMessage.SEVERITY_ERROR, messages.get(2).getSeverity());
        assertEquals("Error saving patient's annual review data.", messages.get(2).getSummary());
        assertEquals(3, VistAnnualReviewManager.getAll(2, user).length);

        // without a transaction nothing is saved, and the user is told so
        reviews.setNewReviewStatusKey(171);
        reviews.setNewReviewTypeKey(176);
        reviews.setNewReviewLocationKey(182);
        // A static mock makes every JTAFactory method return its default value, so the bean gets
        // no transaction, and the save with valid keys must fail and leave the count at 3.
        try (MockedStatic<JTAFactory> noTransaction = mockStatic(JTAFactory.class))
        {
            reviews.btnSaveClick(null);
        }
        assertEquals("Error saving patient's annual review data.", messages.get(3).getSummary());
        assertEquals(3, VistAnnualReviewManager.getAll(2, user).length);
    }

    @Test
    public void eachScreenNeedsItsMenuKey() throws Exception
    {
        UserDTO user = selectPatient(2);
        new EyeExamsEligibilityBacking();
        new VistAnnualReviewBacking();
        // With the seeded roles the user holds both menu keys, so neither constructor sends an
        // error.
        verify(external, never()).responseSendError(anyInt(), anyString());
        // Removes the "VIST ANNUAL REVIEW" item from every role: the eye exam screen must still
        // open while the review screen must answer 403.
        for (Object role : user.getRoles())
        {
            ((RoleDTO) role).setMenuItems(Arrays.stream(((RoleDTO) role).getMenuItems())
                    .filter(m -> !m.getDescription().equals("VIST ANNUAL REVIEW")).toArray(CodeDTO[]::new));
        }
        new EyeExamsEligibilityBacking();
        verify(external, never()).responseSendError(anyInt(), anyString());
        new VistAnnualReviewBacking();
        verify(external).responseSendError(eq(HttpServletResponse.SC_FORBIDDEN), anyString());
    }

    /** Signs BRUSER1 on at 442 and makes the patient the session's current patient. */
    private UserDTO selectPatient(long patientKey) throws Exception
    {
        signOn("10001", "442");
        // Reads back the user state that signOn stored under the session key, so the tests use the
        // same UserDTO the beans see.
        UserDTO user = ((UserState) session.get(BaseBacking.USER_STATE)).getUserInfo();
        PatientState state = new PatientState();
        // Takes the first patient the lookup returns for the key.
        state.setPatient(PatientManager.getByKeyOrICN(patientKey, "", user)[0]);
        session.put(BaseBacking.PATIENT_STATE, state);
        return user;
    }

    private static void enterExam(EyeExamsEligibilityBacking exams, String notes)
    {
        // Fills in every field the exam save reads; the numbers are valid code keys of the seeded
        // database.
        exams.setExamDate(new Date());
        exams.setCurrentVisualAcuityRight(113);
        exams.setCurrentVisualAcuityLeft(114);
        exams.setCurrentVisualFieldRight(122);
        exams.setCurrentVisualFieldLeft(123);
        exams.setCurrentLegalBlindness(131);
        exams.setCurrentPerformedByVA("NO");
        exams.setCurrentExamNotes(notes);
    }

    private static int rowWithNotes(EyeExamsEligibilityBacking exams, String notes)
    {
        EyeExamDTO[] rows = exams.getEyeExamDTO();
        for (int i = 0; i < rows.length; i++)
        {
            if (notes.equals(rows[i].getEyeExam().getExamNotes()))
            {
                return i;
            }
        }
        // Throwing makes a missing row fail the test at this point instead of returning an index
        // that would be used later.
        throw new AssertionError("no exam with the notes " + notes);
    }
}
