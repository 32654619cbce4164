/*
 * Runs each report through its two beans. The criteria bean is given the application bean and
 * initialised, then its fields are set; btnSubmitClick returns the report page outcome and hands
 * the criteria on over the flash. The report bean must therefore be created afterwards, in the
 * same signed-on context. The report bean then builds a CSV or PDF download, whose bytes are
 * parsed back, or fills the VIST roster lists read through its getters. Dates are taken relative
 * to today, since the seeded referrals are counted in days back from now.
 */
package gov.va.med.br.web.backing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.reporting.model.Patient;
import gov.va.med.br.web.backing.printreports.ReferralRosterByToInstitutionBacking;
import gov.va.med.br.web.backing.printreports.ReferralRosterByToInstitutionReportBacking;
import gov.va.med.br.web.backing.printreports.ReferralScheduleReportBacking;
import gov.va.med.br.web.backing.printreports.ReferralScheduleReportCriteriaBacking;
import gov.va.med.br.web.backing.printvistrostersorts.VISTRosterSortsReportBacking;
import gov.va.med.br.web.backing.printvistrostersorts.VISTRosterSortsReportCriteriaBacking;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.primefaces.model.StreamedContent;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The print reports as a user runs them: the criteria bean hands its criteria over the flash to
 * the report page bean, which gives the download (CSV, PDF) or the VIST roster lists, over the
 * seeded referrals and rosters (Cheyenne 5001, Fort Collins 5002, Dayton 5003).
 */
public class PrintReportsTest extends FacesTestSupport
{
    /**
     * One application bean per test instance. Each criteria bean receives it through setAppBean
     * before init or initialize runs.
     */
    private final ApplicationManagedBean applicationBean = new ApplicationManagedBean();

    /**
     * Adds a signed number of days to the current time and keeps the clock time. For example, -100
     * gives a hundred days ago and -1 gives yesterday.
     */
    private static Date daysFromToday(int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    @Test
    public void referralRosterIsTheCsvOfTheReferralsToAnInstitutionInTheDateRange() throws Exception
    {
        signOn("10001", "442");
        ReferralRosterByToInstitutionBacking criteria = new ReferralRosterByToInstitutionBacking();
        criteria.setAppBean(applicationBean);
        criteria.init();
        // the user's institutions are those referred from; Dayton is chosen from all as the "to"
        criteria.setSearchBy(1);
        // switchInstitutions refills the "to" list for search mode 1. The assertion checks that
        // Dayton 5003 is offered before it is chosen.
        criteria.switchInstitutions();
        assertTrue(Arrays.stream(criteria.getToInstitutions()).anyMatch(i -> i.getId() == 5003));
        criteria.setToInstitutionsSelections(new long[] {5003});
        criteria.setStartDate(daysFromToday(-100));
        criteria.setEndDate(daysFromToday(-1));
        criteria.setSortField("DTE");
        // The outcome names the report page, and the report bean created next reads these criteria
        // from the flash.
        assertEquals("Referral_Roster_By_To_Institution_Report", criteria.btnSubmitClick());

        StreamedContent csv = new ReferralRosterByToInstitutionReportBacking().getCsv();
        assertEquals("ReferralRosterListByToInstitution.csv", csv.getName());
        // The CSV lines end in CRLF, so the split gives the header plus one line per referral;
        // three lines means two referrals fall in the range.
        String[] lines = new String(csv.getStream().readAllBytes(), StandardCharsets.UTF_8).split("\r\n");
        assertEquals(3, lines.length, Arrays.toString(lines));
        assertTrue(lines[0].startsWith("Referred_to_Institution,Referred_from_Institution,Patient_Name,"), lines[0]);
        // newest first: referral 1 (20 days ago, from Cheyenne), then 3 (60 days ago)
        assertTrue(lines[1].startsWith("DAYTON VAMC,CHEYENNE VAMC,\"ZZTEST, PATIENT ONE\",666-00-0100,VIST,Pending,BRC Regular,"), lines[1]);
        // This referral comes from Dayton itself, so both institution columns read DAYTON VAMC.
        // Names containing a comma are quoted, as in the line above.
        assertTrue(lines[2].startsWith("DAYTON VAMC,DAYTON VAMC,\"ZZTEST, DAYTON ONE\",666-00-0500,VIST,Scheduled,BRC CAT,"), lines[2]);
    }

    @Test
    public void referralScheduleIsThePdfOfTheReferralsToTheUsersInstitutionWithTheirSpecialCircumstances() throws Exception
    {
        // Signing on at 552 makes Dayton 5003 the preselected "to" institution, which is checked
        // next.
        signOn("20001", "552");
        ReferralScheduleReportCriteriaBacking criteria = new ReferralScheduleReportCriteriaBacking();
        criteria.setAppBean(applicationBean);
        criteria.init();
        assertEquals(5003, criteria.getToInstitutionsSelected()[0]);
        // one entry per status description, though every service area has its own keys
        assertEquals(13, criteria.getReferralStatusCodes().length);
        // Only Pending is chosen, so referrals in other statuses must not reach the PDF.
        criteria.setSelectStatus(new String[] {"Pending"});
        assertEquals("Referral_Schedule_Report", criteria.btnSubmitClick());

        StreamedContent pdf = new ReferralScheduleReportBacking().getPdf();
        assertEquals("BR_Referral_Schedule.pdf", pdf.getName());
        // The PDF bytes are read back with PdfReader and the text of page 1 is extracted, so the
        // assertions test the rendered content.
        PdfReader reader = new PdfReader(pdf.getStream().readAllBytes());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        // referral 1 of the last month, from Cheyenne, with its special circumstances
        assertTrue(text.matches("(?s).*DAYTON VAMC\\s*CHEYENNE VAMC\\s*ZZTEST, PATIENT ONE\\s*666-00-0100\\s*BRC Regular\\s*Pending.*"), text);
        assertTrue(text.contains("Polytrauma") && text.contains("Hearing Loss"), text);
        // Neither the second Cheyenne patient nor the Dayton patient may appear under these
        // criteria.
        assertTrue(!text.contains("PATIENT TWO") && !text.contains("ZZTEST, DAYTON"), text);
    }

    @Test
    public void vistRosterSortsShowTheRosterAndItsChangesInTheDateRange() throws Exception
    {
        // User 10002 at 442 has two institutions, and the first one preselected after initialize
        // is 5001.
        signOn("10002", "442");
        VISTRosterSortsReportCriteriaBacking criteria = new VISTRosterSortsReportCriteriaBacking();
        criteria.setAppBean(applicationBean);
        criteria.setReportType("County");
        criteria.setReportTitle("VIST Roster by County");
        // initialize loads the lists for the report type set just before it, so setReportType and
        // setReportTitle have to come first.
        criteria.initialize();
        assertEquals(5001, criteria.getInstitutions()[0]);
        assertEquals(2, criteria.getUserInstitutions().length);
        assertEquals(51, criteria.getStates().length);
        criteria.setInstitutions(new long[] {5001, 5002});
        criteria.setCountyToUse("ALL");
        // Deceased patients are included, which keeps patient three on the roster and in the
        // deceased list.
        criteria.setIncludeDiseased(true);
        assertEquals("Vist_Roster_Sorts_County_Report", criteria.btnSubmitClick());

        VISTRosterSortsReportBacking report = new VISTRosterSortsReportBacking();
        // init reads the criteria handed over by btnSubmitClick, and the title asserted next shows
        // they arrived.
        report.init();
        assertEquals("VIST Roster by County", report.getCriteria().getReportTitle());
        report.setStartDate(daysFromToday(-200));
        report.setEndDate(daysFromToday(0));
        // A null outcome keeps the user on the page. The run fills the additions, inactive and
        // deceased lists for the date range without adding any message.
        assertEquals(null, report.btnRunClick());
        assertTrue(messages.isEmpty(), messages.toString());
        assertEquals(Arrays.asList("CHEYENNE VAMC", "FORT COLLINS CBOC"),
                report.getInstitutionNames().stream().map(i -> i.getName()).collect(Collectors.toList()));
        // The expected roster size comes from a count of VIS patients of both institutions in the
        // view, so it follows the seed data.
        assertEquals(Integer.parseInt(TestDatabase.column("SELECT COUNT(*) FROM PATIENT_ADDED_VIEW"
                + " WHERE INSTITUTION_KEY IN (5001, 5002) AND PATIENT_TYPE_KEY = ?", "VIS")), report.getRoster().size());
        assertEquals(Arrays.asList("ZZTEST, PATIENT ONE", "ZZTEST, PATIENT TWO", "ZZTEST, PATIENT THREE"), names(report.getRoster()));
        // enrolled 90 days ago; inactivated and died 150 days ago
        assertEquals(Arrays.asList("ZZTEST, PATIENT TWO"), names(report.getAdditions()));
        assertEquals(Arrays.asList("ZZTEST, PATIENT THREE"), names(report.getInactive()));
        // Patient three shows up both as inactive, with reason Deceased, and in the deceased list.
        assertEquals("Deceased", report.getInactive().get(0).getReason());
        assertEquals(Arrays.asList("ZZTEST, PATIENT THREE"), names(report.getDeceased()));
    }

    @Test
    public void anEndDateBeforeTheStartDateIsRefused() throws Exception
    {
        signOn("10001", "442");
        VISTRosterSortsReportCriteriaBacking criteria = new VISTRosterSortsReportCriteriaBacking();
        criteria.setAppBean(applicationBean);
        criteria.setReportType("Age");
        criteria.setReportTitle("VIST Roster by Age");
        criteria.initialize();
        criteria.setStartAge("60");
        criteria.setEndAge("90");
        assertEquals("Vist_Roster_Sorts_Age_Report", criteria.btnSubmitClick());
        VISTRosterSortsReportBacking report = new VISTRosterSortsReportBacking();
        report.init();
        // The list is fetched before the bad run so the identity check at the end can show that
        // btnRunClick left it in place.
        List<Patient> additions = report.getAdditions();
        report.setStartDate(daysFromToday(0));
        report.setEndDate(daysFromToday(-30));
        // The end date is thirty days before the start date. The run returns null and adds exactly
        // one message.
        assertEquals(null, report.btnRunClick());
        assertEquals(1, messages.size());
        assertEquals("End Date must be equal to or later than Start Date.", messages.get(0).getSummary());
        // Compares references: the same list object must remain, not just equal content.
        assertTrue(additions == report.getAdditions());
    }

    @Test
    public void vistRosterSortsListOnlyThePatientsOfTheChosenKeys() throws Exception
    {
        signOn("10002", "442");
        VISTRosterSortsReportCriteriaBacking county = rosterSortCriteria("County");
        county.setCountyToUse("SELECTED");
        // SELECTED with no county chosen is refused with a null outcome and a message. The
        // messages are not cleared afterwards, so only index 0 is read.
        assertEquals(null, county.btnSubmitClick());
        assertEquals("If you choose SELECTED counties, you must add at least one county to the list", messages.get(0).getSummary());
        county.setSelectedCounties(new String[] {"Larimer"});
        assertEquals("Vist_Roster_Sorts_County_Report", county.btnSubmitClick());
        VISTRosterSortsReportBacking report = new VISTRosterSortsReportBacking();
        report.init();
        assertEquals(Arrays.asList("ZZTEST, PATIENT THREE"), names(report.getRoster()));
        // key returns the roster row's sort value, here the chosen county in upper case.
        assertEquals("LARIMER", report.key(report.getRoster().get(0)));

        VISTRosterSortsReportCriteriaBacking age = rosterSortCriteria("Age");
        // A fractional start age is accepted; the range 60.5 to 70 keeps only patient two.
        age.setStartAge("60.5");
        age.setEndAge("70");
        // The outcome is not checked. A new report bean picks up the age criteria from this
        // submit.
        age.btnSubmitClick();
        report = new VISTRosterSortsReportBacking();
        report.init();
        assertEquals(Arrays.asList("ZZTEST, PATIENT TWO"), names(report.getRoster()));
    }

    /**
     * @return the criteria page of the sort, for the roster of Cheyenne and Fort Collins, deceased included
     */
    private VISTRosterSortsReportCriteriaBacking rosterSortCriteria(String type)
    {
        VISTRosterSortsReportCriteriaBacking criteria = new VISTRosterSortsReportCriteriaBacking();
        criteria.setAppBean(applicationBean);
        criteria.setReportType(type);
        criteria.setReportTitle("VIST Roster by " + type);
        // initialize preselects institutions, so the two institutions are set after it to replace
        // that preselection.
        criteria.initialize();
        criteria.setInstitutions(new long[] {5001, 5002});
        criteria.setIncludeDiseased(true);
        return criteria;
    }

    private static List<String> names(List<Patient> patients)
    {
        // Keeps the roster order, so the callers' list comparisons also check the sort.
        return patients.stream().map(Patient::getName).collect(Collectors.toList());
    }
}
