/*
 * Sorts a copy of the criteria's patients by the key that the label sort order chooses. It hands
 * that list to BeanListDataSource as the report rows.
 */
package gov.va.med.br.reporting.datasource;

import gov.va.med.br.bo.AddressBO;
import gov.va.med.br.dto.LetterLabelsPrintPatMailingDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Patient mailing labels: one row per patient (a PatientSearchResultDTO: patientInfo.* and
 * mailingAddress.address.*), in the label sort order chosen ("LAST NAME", "CITY", "COUNTY" or
 * "STATE"; patients without the value last).
 */
public class LetterLabelsPrintPatMailingDataSource extends BeanListDataSource {

   private final LetterLabelsPrintPatMailingDTO criteria;

   public LetterLabelsPrintPatMailingDataSource(LetterLabelsPrintPatMailingDTO criteria) {
      this.criteria = criteria;
   }

   @Override
   protected Collection<?> getRows() {
      // Arrays.asList writes through to its array, so the clone keeps the sort from reordering the
      // criteria's array.
      List<PatientSearchResultDTO> patients = Arrays.asList(criteria.getPatients().clone());
      Function<PatientSearchResultDTO, String> key;
      // Any other order, LAST NAME included, sorts by last name. A null sort order makes the
      // switch throw NullPointerException.
      switch (criteria.getCurrentLabelSortOrder()) {
         case "CITY":
            key = p -> address(p) == null ? null : address(p).getCity();
            break;
         case "COUNTY":
            key = p -> address(p) == null ? null : address(p).getCounty();
            break;
         case "STATE":
            key = p -> address(p) == null ? null : address(p).getState();
            break;
         default:
            key = p -> p.getPatientInfo().getLastName();
      }
      // Missing keys go last: cities Denver, null and Albany sort as Albany, Denver, then the
      // patient without a city. Equal keys fall back to the default-format name.
      patients.sort(Comparator.comparing(key, Comparator.nullsLast(Comparator.<String>naturalOrder()))
            .thenComparing(p -> p.getPatientInfo().getPersonNameDefaultFormat()));
      return patients;
   }

   private static AddressBO address(PatientSearchResultDTO patient) {
      // A missing mailing address counts as no address, so the key is null.
      return patient.getMailingAddress() == null ? null : patient.getMailingAddress().getAddress();
   }
}
