/*
 * Walks the letters and labels pages through their backing beans, against the test database and
 * the faces mocks FacesTestSupport supplies. Each page's inputs go into the flash before its bean
 * is created, as the page would hand them on. Each test first signs on with 10001 at 442. One test
 * creates and then renames a letter and checks the stored row. Another keeps a roster selection as
 * the user's saved current patient list and then empties it. Two render letters and mailing labels
 * to PDF and match the extracted text. rosterOf and listLetters play the criteria and letter list
 * pages.
 */
package gov.va.med.br.web.backing.letterlabels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import gov.va.med.br.bo.HtmlOption;
import gov.va.med.br.dao.SecurityDAO;
import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.web.backing.BaseBacking;
import gov.va.med.br.web.backing.FacesTestSupport;
import gov.va.med.br.web.backing.PatientBaseBacking;
import gov.va.med.br.web.backing.ReportBaseBacking;
import gov.va.med.br.web.common.SelectedPatientsState;
import gov.va.med.br.web.common.UserState;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.primefaces.model.StreamedContent;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The letters and labels jobs through their beans, as the pages hand the values on (the flash
 * entries the pages' f:setPropertyActionListeners put are put here): letter maintenance, patient
 * selection kept as the user's current patient list, and the letters and labels PDFs.
 */
public class LettersAndLabelsTest extends FacesTestSupport
{
    /**
     * Key of the institution whose letters and roster every test uses, matched against
     * getKeyString.
     */
    private static final String CHEYENNE = "5001";

    @Test
    public void aLetterIsCreatedAndModifiedForAnInstitution() throws Exception
    {
        signOn("10001", "442");
        new LetterLabelsIndexBacking();
        // Opening the index page as this user must not end in an error response.
        verify(external, never()).responseSendError(anyInt(), anyString());
        // the page opened again, with nothing in the flash, prints letters
        assertEquals("false", new LetterLabelsEnterEditBacking().getEditMode());
        flash.put("editMode", "true");
        LetterLabelsEnterEditBacking enterEdit = new LetterLabelsEnterEditBacking();
        enterEdit.setSelectedInstitutions(new InstitutionDTO[] {institution(enterEdit.getAvailableInstitutions(), CHEYENNE)});
        LetterLabelsListLettersBacking list = listLetters(enterEdit.getSelectedInstitutions(), enterEdit.getEditMode());
        // Only this institution is chosen, so the list holds its two existing letters in name
        // order, as the three-letter list later confirms.
        assertEquals(Arrays.asList("ANNUAL REVIEW REMINDER", "WELCOME LETTER"), names(list.getLetters()));

        // getNewLetter gives a new letter; handed over in the flash, it opens the modify page in
        // create mode, so isEdit stays false until the save.
        flash.put("letter", list.getNewLetter());
        ModifyLetterBacking modify = new ModifyLetterBacking();
        assertFalse(modify.isEdit());
        modify.getLetter().setLetterName("CLINIC CLOSED ON FRIDAY");
        modify.getLetter().setLetterText("The clinic is closed on Friday.");
        modify.getLetter().setInstitution(institution(modify.getAvailableInstitutions(), CHEYENNE));
        // Saving inserts the row, puts the generated key on the letter and switches the page into
        // edit mode.
        modify.btnSaveClick(null);
        assertTrue(modify.isEdit());
        assertEquals("The letter was saved.", modify.getMessages().getSummary());
        long key = modify.getLetter().getLetterKey();
        // The row is read back by that key: its institution column holds 5001 and its text is as
        // typed.
        assertEquals(CHEYENNE, TestDatabase.column("SELECT INSTITUTION_KEY FROM LETTERS WHERE LETTER_KEY = ?", key));
        assertEquals("The clinic is closed on Friday.",
                TestDatabase.column("SELECT LETTER_TEXT FROM LETTERS WHERE LETTER_KEY = ?", key));

        // "Letters" back to the list of the letter's institution, with the saved message (Mojarra's
        // clear() empties only the flash of the next request, so the message is still there for init)
        list = listLetters(modify.getFlashInstitution(), "true");
        // The modify page's messages go into the flash as the Letters button hands them on; init
        // then adds them to the faces messages checked next.
        flash.put("messages", modify.getMessages());
        list.init();
        assertEquals("The letter was saved.", messages.get(0).getSummary());
        // The new letter is picked out of the listed letters by its key.
        LetterDTO created = list.getLetters().stream().filter(l -> l.getLetterKey() == key).findFirst().get();

        flash.put("letter", created);
        modify = new ModifyLetterBacking();
        // An existing letter in the flash opens the page in edit mode, and saving updates the same
        // row: the name changes under the same key, and the list still holds three letters.
        assertTrue(modify.isEdit());
        modify.getLetter().setLetterName("CLINIC CLOSED ON MONDAY");
        modify.btnSaveClick(null);
        assertEquals("CLINIC CLOSED ON MONDAY", TestDatabase.column("SELECT LETTER_NAME FROM LETTERS WHERE LETTER_KEY = ?", key));
        assertEquals(Arrays.asList("ANNUAL REVIEW REMINDER", "CLINIC CLOSED ON MONDAY", "WELCOME LETTER"),
                names(listLetters(modify.getFlashInstitution(), "true").getLetters()));
    }

    @Test
    public void patientsSelectedByCriteriaAreKeptAsTheCurrentPatientList() throws Exception
    {
        signOn("10001", "442");
        LetterLabelsSelectPatientsListBacking selected = rosterOf("labels", null, CHEYENNE);
        // The roster of this one institution, in labels mode with no letter, yields its two
        // patients.
        assertEquals(Arrays.asList("ZZTEST, PATIENT ONE", "ZZTEST, PATIENT TWO"), names(selected.getPatients()));
        assertEquals(2, selected.getPatientSearchResultLength());
        // The selection is saved at once as the user's current patient list, with the values 1 and
        // 2.
        assertEquals(Arrays.asList(1L, 2L), currentPatientList());

        // removePatient takes the row index and the value to drop; dropping row 0 with 1 leaves
        // only 2, both on the page and in the saved list.
        selected.removePatient(0, 1L);
        assertEquals(1, selected.getPatientSearchResultLength());
        assertEquals(Arrays.asList(2L), currentPatientList());

        // "New": the criteria page now offers the kept list
        assertEquals("Print_Letter_Labels", selected.btnNew());
        LetterLabelsSelectPatientCriteriaBacking criteria = new LetterLabelsSelectPatientCriteriaBacking();
        // With a kept list, the criteria page offers MANUAL before ROSTER and keeps institutions
        // disabled until ROSTER is chosen.
        assertEquals(Arrays.asList("MANUAL", "ROSTER"), criteria.getSelectItems().stream().map(HtmlOption::getValue).collect(Collectors.toList()));
        assertTrue(criteria.isInstitutionDisabled());
        criteria.setPatientMethod("MANUAL");
        // MANUAL reuses the kept list, so the next page shows only patient two.
        assertEquals("Letter_Labels_Selected_Patients", criteria.btnSubmitClick());
        selected = new LetterLabelsSelectPatientsListBacking();
        assertEquals(Arrays.asList("ZZTEST, PATIENT TWO"), names(selected.getPatients()));

        selected.btnRemoveAll();
        assertEquals(0, selected.getPatients().length);
        assertEquals(0, selected.getPatientSearchResultLength());
        // Removing all empties the page and the saved list, which then reads back as null.
        assertNull(currentPatientList());
    }

    @Test
    public void lettersOfTheChosenLetterArePrintedForTheSelectedPatients() throws Exception
    {
        signOn("10001", "442");
        // editMode false opens the enter/edit page for printing rather than for maintenance.
        flash.put("editMode", "false");
        LetterLabelsEnterEditBacking enterEdit = new LetterLabelsEnterEditBacking();
        LetterLabelsListLettersBacking list = listLetters(
                new InstitutionDTO[] {institution(enterEdit.getAvailableInstitutions(), CHEYENNE)}, enterEdit.getEditMode());
        LetterDTO reminder = list.getLetters().stream().filter(l -> l.getLetterName().equals("ANNUAL REVIEW REMINDER")).findFirst().get();
        // The roster is taken in letter mode, with the reminder letter chosen.
        LetterLabelsSelectPatientsListBacking selected = rosterOf("letter", reminder, CHEYENNE);

        // "New" keeps the chosen letter
        selected.btnNew();
        // The criteria page reads the letter that btnNew handed on.
        assertEquals("ANNUAL REVIEW REMINDER", new LetterLabelsSelectPatientCriteriaBacking().getLetter().getLetterName());

        // signed off and on again, the saved list is offered for the letter chosen anew
        session.clear();
        signOn("10001", "442");
        // After the session is cleared only the flash carries the mode and letter, yet MANUAL is
        // still offered, so the kept list comes back from the stored preference.
        flash.put("printMode", "letter");
        flash.put("letter", reminder);
        LetterLabelsSelectPatientCriteriaBacking criteria = new LetterLabelsSelectPatientCriteriaBacking();
        assertEquals(Arrays.asList("MANUAL", "ROSTER"), criteria.getSelectItems().stream().map(HtmlOption::getValue).collect(Collectors.toList()));
        criteria.setPatientMethod("MANUAL");
        criteria.btnSubmitClick();
        selected = new LetterLabelsSelectPatientsListBacking();
        // In letter mode, Continue leads to the letters report.
        assertEquals("Letter_Report", selected.btnContinue());

        LettersReportBacking report = new LettersReportBacking();
        assertEquals("PatientLetters.pdf", report.getPdf().getName());
        // pdfText puts a form feed after each page and String.split drops the trailing empty
        // piece, so two letters give two elements.
        String[] pages = pdfText(report).split("\f");
        assertEquals(2, pages.length);
        // matches must cover the whole page, so nothing but the name, address, salutation and
        // letter text may appear on it; the page text is the failure message.
        assertTrue(pages[0].matches("(?s)\\s*ZZTEST, PATIENT ONE\\s*2360 E PERSHING BLVD\\s*CHEYENNE, WY 82001\\s*Dear ZZTEST, PATIENT ONE:"
                + "\\s*Your VIST annual review is due\\. Please call us to schedule it\\.\\s*"), pages[0]);
        assertTrue(pages[1].contains("Dear ZZTEST, PATIENT TWO:"), pages[1]);
    }

    @Test
    public void mailingLabelsArePrintedForTheSelectedPatients() throws Exception
    {
        signOn("10001", "442");
        LetterLabelsSelectPatientsListBacking selected = rosterOf("labels", null, CHEYENNE);
        // The first label type offered, sorted by last name; patient two's address has a second
        // line.
        selected.setCurrentLabelType(selected.getLabelTypeList().get(0));
        selected.setCurrentLabelSortOrder("LAST NAME");
        // Both PDFs below must give exactly this text.
        String labels = "(?s)\\s*ZZTEST, PATIENT ONE\\s*2360 E PERSHING BLVD\\s*CHEYENNE, WY 82001\\s*ZZTEST, PATIENT TWO\\s*"
                + "100 CAPITOL AVE\\s*APT 4\\s*CHEYENNE, WY 82001\\s*";

        // "Print labels"
        assertEquals("Print_Patient_Mailing_Report", selected.setLabelCriteria());
        String text = pdfText(new LetterLabelsMailingReportBacking());
        assertTrue(text.matches(labels), text);

        // "Continue" in labels mode
        assertEquals("Letter_Labels_Mailing_Labels", selected.btnContinue());
        LetterLabelsPatientMailingLabelsReportBacking report = new LetterLabelsPatientMailingLabelsReportBacking();
        assertEquals("PatientMailingLabels.pdf", report.getPdf().getName());
        text = pdfText(report);
        assertTrue(text.matches(labels), text);
    }

    /**
     * Chooses the roster of these institutions on the criteria page, in this print mode, and
     * opens the selected patients page.
     */
    private LetterLabelsSelectPatientsListBacking rosterOf(String printMode, LetterDTO letter, String... institutionKeys)
            throws Exception
    {
        // Both entries are put on every call, so a null letter replaces any letter left from an
        // earlier page.
        flash.put("printMode", printMode);
        flash.put("letter", letter);
        LetterLabelsSelectPatientCriteriaBacking criteria = new LetterLabelsSelectPatientCriteriaBacking();
        // ROSTER must be the last method offered, whether or not MANUAL is offered before it.
        assertEquals("ROSTER", criteria.getSelectItems().get(criteria.getSelectItems().size() - 1).getValue());
        criteria.setPatientMethod("ROSTER");
        // The value change is what enables the institution choice once ROSTER is set.
        criteria.handleValueChange();
        assertFalse(criteria.isInstitutionDisabled());
        // Each key must match an offered institution; findFirst().get() throws otherwise.
        criteria.setSelectedInstitutions(Arrays.stream(institutionKeys)
                .map(k -> institution(criteria.getAvailableInstitutions(), k)).toArray(InstitutionDTO[]::new));
        assertEquals("Letter_Labels_Selected_Patients", criteria.btnSubmitClick());
        LetterLabelsSelectPatientsListBacking selected = new LetterLabelsSelectPatientsListBacking();
        // The page must show exactly the patients kept in the session's SelectedPatientsState, in
        // the same order.
        assertEquals(Arrays.asList(selected.getPatients()),
                Arrays.asList(((SelectedPatientsState) session.get(PatientBaseBacking.SELECTED_PATIENTS_STATE)).getSelectedPatients()));
        return selected;
    }

    private LetterLabelsListLettersBacking listLetters(InstitutionDTO[] institutions, String editMode)
    {
        // The two inputs the letter list page reads; editMode is the string "true" or "false".
        flash.put("selectedInstitutions", institutions);
        flash.put("editMode", editMode);
        return new LetterLabelsListLettersBacking();
    }

    private Object currentPatientList() throws Exception
    {
        UserDTO user = ((UserState) session.get(BaseBacking.USER_STATE)).getUserInfo();
        // The user is both owner and subject of the preference, whose name comes from the
        // Current_Patient_List application property.
        return SecurityDAO.getPreference(user, user, ApplicationProperties.getProperty("Current_Patient_List"));
    }

    private static InstitutionDTO institution(InstitutionDTO[] institutions, String key)
    {
        // Throws NoSuchElementException when no institution has this key.
        return Arrays.stream(institutions).filter(i -> i.getKeyString().equals(key)).findFirst().get();
    }

    private static List<String> names(List<LetterDTO> letters)
    {
        return letters.stream().map(LetterDTO::getLetterName).collect(Collectors.toList());
    }

    private static List<String> names(PatientSearchResultDTO[] patients)
    {
        // Joins last name, a comma, first name and middle name, as in ZZTEST, PATIENT ONE.
        return Arrays.stream(patients).map(p -> p.getPatientInfo().getLastName() + ", " + p.getPatientInfo().getFirstName() + " "
                + p.getPatientInfo().getMiddleName()).collect(Collectors.toList());
    }

    /**
     * @return the text of every page of the PDF the report page offers, pages separated by a form feed
     */
    private static String pdfText(ReportBaseBacking<?> page) throws Exception
    {
        StreamedContent pdf = page.getPdf();
        // The report must declare itself a PDF before its stream is parsed.
        assertEquals("application/pdf", pdf.getContentType());
        PdfReader reader = new PdfReader(pdf.getStream());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        // PDF pages are numbered from 1, so the loop runs through getNumberOfPages inclusive, and
        // a form feed follows every page, the last one included.
        for (int p = 1; p <= reader.getNumberOfPages(); p++)
        {
            text.append(extractor.getTextFromPage(p)).append('\f');
        }
        return text.toString();
    }
}
