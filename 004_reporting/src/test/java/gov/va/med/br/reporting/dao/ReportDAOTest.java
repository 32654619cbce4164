/*
 * Checks ReportDAO queries against seeded data. The first test covers one patient's histories,
 * checklist and acuity. The next covers the VIST roster summary sections grouped by institution,
 * over all institutions and by VISN. The last covers the VA fee-for-service section after
 * inserting one extra wait list row. Each test builds a criteria object and reads sections from
 * maps keyed by institution key, VISN id or 0. The helpers turn dates, patient lists, counted rows
 * and single-value SQL into plain values for the assertions.
 */
package gov.va.med.br.reporting.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.reporting.model.EyeExamHistory;
import gov.va.med.br.reporting.model.Institution;
import gov.va.med.br.reporting.model.Patient;
import gov.va.med.br.reporting.model.Question;
import gov.va.med.br.reporting.model.ReportCriteria;
import gov.va.med.br.reporting.model.VISTReview;
import gov.va.med.br.reporting.model.VISTReviewHistory;
import gov.va.med.br.reporting.model.VISTRosterRow;
import gov.va.med.br.reporting.model.VISTRosterRows;
import gov.va.med.br.reporting.model.VISTRosterVaFeeForServiceIns;
import gov.va.med.br.util.DBFactory;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The report queries that no report class uses yet, from the seeded rosters of Cheyenne (5001:
 * ZZTEST,PATIENT ONE and TWO), Fort Collins (5002: PATIENT THREE, deceased and inactive) and
 * Dayton (5003: DAYTON ONE).
 */
class ReportDAOTest {

  /**
   * Shifts the current moment by whole days and keeps the time of day; a negative value goes back,
   * so -400 starts the range about thirteen months ago.
   */
  private static Date daysFromToday(int days) {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, days);
    return cal.getTime();
  }

  /**
   * Maps patients to their names in list order, so the assertions compare name lists rather than
   * objects.
   */
  private static List<String> names(List<? extends Patient> patients) {
    return patients.stream().map(Patient::getName).collect(Collectors.toList());
  }

  @Test
  void historiesEyeExamsAndBenefitsChecklistOfAPatient() throws Exception {
    // Looks up patient key 1 with an empty ICN, acting as a seeded staff member, and takes the
    // first match; an empty result throws.
    PatientDTO patient = PatientManager.getByKeyOrICN(1, "", TestDatabase.staff("10001"))[0];
    ReportCriteria criteria = new ReportCriteria();
    criteria.setPatient(patient);
    criteria.setStart(daysFromToday(-400));
    criteria.setEnd(daysFromToday(0));

    EyeExamHistory exams = ReportDAO.getEyeExamHistory(criteria);
    assertEquals("Macular Degeneration", exams.getPatient().getPrimaryCauseOfVisionLoss());
    assertEquals(2, exams.getPatient().getEyeExams().size());
    // Of the two exams in the range, the latest one carries this description.
    assertEquals("LEGALLY BLIND BY FIELD RESTRICTION", ReportDAO.getLatestEyeExam(criteria).getValeDescription());

    VISTReviewHistory reviews = ReportDAO.getVISTReviewHistory(criteria);
    assertEquals("ZZTEST, PATIENT ONE", reviews.getPatient().getName());
    // Sorting by review date makes the check independent of query order; the Formal review is
    // dated before the Component one.
    assertEquals(Arrays.asList("Formal", "Component"), reviews.getPatient().getVISTReviews().stream()
        .sorted(Comparator.comparing(VISTReview::getReviewDate)).map(VISTReview::getType).collect(Collectors.toList()));

    Map<Question.Question_Keys, Question> answers = ReportDAO.getBenefitsAndServicesChecklist(criteria).getQuestions();
    assertEquals("Yes", answers.get(Question.Question_Keys.Auto_Grant).getAnswerText());
    assertEquals("No", answers.get(Question.Question_Keys.Clothing_Allowance).getAnswerText());
    // Exactly four checklist answers exist for this patient.
    assertEquals(4, answers.size());

    // Called with null criteria; findFirst().get() throws NoSuchElementException if no institution
    // has key 5001.
    Institution cheyenne = ReportDAO.getVisualAccuity(null).stream().filter(i -> i.getKey() == 5001).findFirst().get();
    assertEquals(Arrays.asList("ZZTEST, PATIENT ONE"), names(cheyenne.getVisualAcuityLegallyBlindLeftEyePatients()));
  }

  /**
   * The VIST roster summary sections of Cheyenne and Fort Collins by institution.
   */
  @Test
  void vistRosterSummaryByInstitution() throws Exception {
    VISTRosterSummaryCriteriaDTO c = new VISTRosterSummaryCriteriaDTO();
    c.setGroupBy("BY_INSTITUTION");
    // Restricts the sections to these two institution keys, which the section maps below are read
    // by.
    c.getFromInstitutions().addAll(Arrays.asList(5001L, 5002L));
    Long ch = 5001L;
    Long fc = 5002L;
    assertTrue(ReportDAO.getVISTRosterInstitutionNames(c).get(ch).getInstitutionVisnName().startsWith("CHEYENNE VAMC"));
    assertEquals(2, ReportDAO.getVISTRosterVisualImpair(c).get(ch).getTotal());
    assertEquals(1, ReportDAO.getVISTRosterVisualImpair(c).get(ch).getNoNotLegallyVisuallyImp());
    assertEquals(2, ReportDAO.getVISTRosterAgeGroup(c).get(ch).getTotal());
    assertEquals(1, ReportDAO.getVISTRosterReferralSource(c).get(ch).getVaEyeClinic());
    // counted drops rows with a zero count, so only the two priority groups that occur are listed,
    // in the section's row order.
    assertEquals(Arrays.asList("GROUP 1:", "GROUP 5:"), counted(ReportDAO.getVISTRosterPriorityLevel(c).get(ch).getRows()));
    assertEquals(2, ReportDAO.getVISTRosterPriorityLevel(c).get(ch).getTotal());
    assertTrue(counted(ReportDAO.getVISTRosterPeriodOfService(c).get(ch).getRows()).contains("VIETNAM ERA:"));
    assertEquals(2, ReportDAO.getVISTRostereEligibility(c).get(ch).getTotal());
    assertEquals(1, ReportDAO.getVISTRosterPatientHisotry(c).get(ch).getCurrentlyEngaged());
    assertEquals(1, ReportDAO.getVISTRosterWorkHisotry(c).get(ch).getCurrentlyEmployed());
    // The integer argument goes to the query as given; the icd map is read by cause description.
    assertEquals(1, ReportDAO.getVISTRosterVisionLoss(c, 1).get(ch).getIcd().get("Diabetic Retinopathy").getTotal());
    assertEquals(1, ReportDAO.getVISTRosterPrimaryVisionLoss(c, 2).get(ch).getIcd().get("Glaucoma").getTotal());
    assertEquals(1, ReportDAO.getVISTRosterAcuityField(c).get(ch).getSixBy200VARE());
    assertEquals(1, ReportDAO.getVISTRosterMajorActivity(c).get(ch).getEmpForPay());
    // The field visit count comes back as a String, so it is compared with "1".
    assertEquals("1", ReportDAO.getVISTRosterFieldVisits(c).get(ch).getCount());
    assertEquals(3, ReportDAO.getVISTRosterAnnualReviews(c).get(ch).getTotalStatus());
    assertEquals(1, ReportDAO.getVISTRosterEducationService(c).get(ch).getVhaStaff());
    assertEquals(2, ReportDAO.getVISTRosterSingBRCRef(c).get(ch).getTotalSubmitted());
    assertEquals(1, ReportDAO.getVISTRosterNonBRCRefSing(c).get(ch).getBrosLocalFirstSubmitted());
    assertEquals(Integer.valueOf(2), ReportDAO.getVISTRosterPatientTotalAdditions(c).get(ch));
    // ZZTEST,PATIENT THREE of Fort Collins died: inactivated, and the referral not admitted
    assertEquals(1, ReportDAO.getVISTRosterPatientStatus(c).get(fc).getDeceased());
    assertEquals(1, ReportDAO.getVISTRosterRejectReason(c).get(fc).getDeceased());
  }

  /**
   * Keeps the names of rows with a positive count; a null count would throw when unboxed.
   */
  private static List<String> counted(List<VISTRosterRow> rows) {
    return rows.stream().filter(r -> r.getCount() > 0).map(VISTRosterRow::getDisplayName).collect(Collectors.toList());
  }

  /**
   * Parses the single text value that TestDatabase.column returns for the query and parameter;
   * non-numeric text throws NumberFormatException.
   */
  private static int count(String sql, Object param) throws Exception {
    return Integer.parseInt(TestDatabase.column(sql, param));
  }

  /**
   * Without institutions the sections are the totals of all (key 0); by VISN the VISNs and key 0.
   */
  @Test
  void vistRosterSummaryOfAllAndByVisn() throws Exception {
    // Nothing is set on the criteria for the first half; the same object is reused for the VISN
    // checks below.
    VISTRosterSummaryCriteriaDTO c = new VISTRosterSummaryCriteriaDTO();
    Long all = 0L;
    // Expected values come from the view itself, so the assertions hold whatever rows are seeded.
    int active = count("SELECT COUNT(*) FROM PATIENT_ADDED_VIEW WHERE ACTIVE_YN = ?", "Y");
    assertEquals(active, ReportDAO.getVISTRostereEligibility(c).get(all).getTotal());
    VISTRosterRows priorities = ReportDAO.getVISTRosterPriorityLevel(c).get(all);
    // The priority total also excludes patients with a date of death, so it can be lower than the
    // eligibility total above.
    assertEquals(count("SELECT COUNT(*) FROM PATIENT_ADDED_VIEW WHERE ACTIVE_YN = ? AND DATE_OF_DEATH IS NULL", "Y"), priorities.getTotal());
    // Exactly one NO Entry row is expected, and its count is the number of active patients without
    // a priority level.
    assertEquals(Arrays.asList(count("SELECT COUNT(*) FROM PATIENT_ADDED_VIEW WHERE ACTIVE_YN = ? AND PRIORITY_LEVEL IS NULL", "Y")),
        priorities.getRows().stream().filter(r -> r.getDisplayName().startsWith("NO Entry")).map(VISTRosterRow::getCount)
            .collect(Collectors.toList()));
    assertEquals(count("SELECT COUNT(*) FROM PATIENT_ADDED_VIEW WHERE CURRENTLY_EMPLOYED_YN = ?", "Y"),
        ReportDAO.getVISTRosterWorkHisotry(c).get(all).getCurrentlyEmployed());
    assertTrue(ReportDAO.getVISTRosterPatientHisotry(c).containsKey(all));
    assertTrue(ReportDAO.getVISTRosterPrimaryVisionLoss(c, 1).containsKey(all));
    // These are lower bounds only, so extra referrals in the data do not break the checks.
    assertTrue(ReportDAO.getVISTRosterSingBRCRef(c).get(all).getTotalSubmitted() >= 3);
    assertTrue(ReportDAO.getVISTRosterNonBRCRefSing(c).get(all).getBrosLocalFirstSubmitted() >= 1);
    // the components count only the complete component and formal reviews
    assertEquals(count("SELECT COUNT(REVIEW_LOCATION) FROM VIST_SUMMARY_ANNUAL_REV_VIEW WHERE REVIEW_STATUS = ?"
        + " AND REVIEW_TYPE IN ('Component:', 'Formal:')", "Complete:"),
        ReportDAO.getVISTRosterAnnualReviews(c).get(all).getComponents().stream().mapToInt(r -> r.getCount()).sum());

    c.setGroupBy("BY_VISN");
    // Under BY_VISN the same list holds VISN ids, here 19 and 10, added to a list that was still
    // empty.
    c.getFromInstitutions().addAll(Arrays.asList(19L, 10L));
    Map<Long, List<VISTRosterRow>> byVisn = ReportDAO.getVISTRosterInstitutionNamesByVISN(c);
    // The map's text serves as the failure message, showing what each VISN holds.
    assertTrue(byVisn.get(19L).stream().anyMatch(r -> r.getDisplayName().equals("CHEYENNE VAMC")), byVisn.toString());
    // The all-institutions key 0 is labelled with a single space.
    assertEquals(" ", ReportDAO.getVISTRosterInstitutionNames(c).get(all).getInstitutionVisnName());
    assertEquals(2, ReportDAO.getVISTRosterVisualImpair(c).get(19L).getTotal());
    // Key 0 still carries the grand total, equal to the active count taken at the start.
    assertEquals(active, ReportDAO.getVISTRosterVisualImpair(c).get(all).getTotal());
    assertEquals("BY_VISN", c.getGroupBy());
  }

  /**
   * A key has one row per program type and fee display; the section keeps them all.
   */
  @Test
  void vaFeeForServiceKeepsEveryRowOfAnInstitution() throws Exception {
    // Inserts one completed BROS Local wait list row for 5001, received three days ago. The
    // finally block removes it by ID on a fresh connection, even when an assertion fails.
    try (Connection conn = DBFactory.getDBConnection(); Statement stmt = conn.createStatement()) {
      stmt.executeUpdate("INSERT INTO WAITLIST_SUMMARY (ID, REFERRAL_KEY, APP_STATUS, PROGRAM_TYPE, REQUESTING_INSTITUTION_KEY,"
          + " DATE_APP_RECEIVED) VALUES (901, 0, 'Completed', 'BROS Local', 5001, SYSDATE - 3)");
      VISTRosterSummaryCriteriaDTO c = new VISTRosterSummaryCriteriaDTO();
      c.setGroupBy("BY_INSTITUTION");
      c.getFromInstitutions().add(5001L);
      // The status argument matches the APP_STATUS of the inserted row.
      List<VISTRosterVaFeeForServiceIns> rows = ReportDAO.getVISTRosterVaFeeForServiceInitiated(c, "Completed").get(5001L).getRows();
      // Sorted so that row order does not matter. The inserted row shows the fee display Unknown,
      // and the seeded BRC Regular VA row stays beside it under the same key.
      assertEquals(Arrays.asList("BRC Regular VA", "BROS Local Unknown"), rows.stream()
          .map(r -> r.getProgramType() + " " + r.getFeeTrainingDisplay()).sorted().collect(Collectors.toList()));
    } finally {
      try (Connection conn = DBFactory.getDBConnection(); Statement stmt = conn.createStatement()) {
        stmt.executeUpdate("DELETE FROM WAITLIST_SUMMARY WHERE ID = 901");
      }
    }
  }
}
