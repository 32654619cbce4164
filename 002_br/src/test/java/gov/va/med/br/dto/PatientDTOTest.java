package gov.va.med.br.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import gov.va.med.br.bo.AddressBO;

import org.junit.jupiter.api.Test;

/**
 * The mailing address that PSDMerge compares and writes: the patient's address of the mailing
 * type, or a new empty one that is kept with the addresses PatientDAO saves.
 */
class PatientDTOTest {

  private static AddressBO address(String line1) {
    return new AddressBO(line1, "", "", "CHEYENNE", "WY", "82001", "LARAMIE", "USA");
  }

  @Test
  void mailingAddressIsTheMailingTypeOrANewSavedOne() {
    PatientDTO patient = new PatientDTO(1);
    patient.setAddress(new AddressDTO(10, "H", address("1 HOME ST")));
    AddressDTO mailing = new AddressDTO(11, PatientDTO.MAILING_ADDRESS_TYPE, address("PO BOX 2"));
    patient.setAddress(mailing);

    assertSame(mailing, patient.getMailingAddress());

    PatientDTO newPatient = new PatientDTO(2);
    newPatient.setAddress(new AddressDTO(12, "H", address("1 HOME ST")));
    newPatient.getMailingAddress().getAddress().setCity("DENVER");

    assertEquals(2, newPatient.getAddresses().length);
    assertSame(newPatient.getMailingAddress(), newPatient.getAddresses()[1]);
    assertEquals("DENVER", newPatient.getAddresses()[1].getAddress().getCity());
    assertEquals("", newPatient.getMailingAddress().getAddress().getAddressLine1());
  }
}
