/*
 * Fetches the contents of a FileMan file as XML through DataMigrationDAO over a VistA broker,
 * which the extension requires to be running. fileData builds a request for one file as a seeded
 * staff user whose current institution is 5001, and returns the raw XML text.
 */
package gov.va.med.br.dao;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dto.DataMigrationDTO;
import gov.va.med.br.dto.UserDTO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.vista.VistaBrokerRunning;

/**
 * FileMan-to-XML data through ANRVJ1_RPC_MAIN on the VistA stand-in.
 */
@ExtendWith(VistaBrokerRunning.class)
class DataMigrationDAOTest {




  static String fileData(String file) throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    user.setInstitutionCurrent(InstitutionDAO.getInstitutionByKey("5001"));
    DataMigrationDTO dto = new DataMigrationDTO();
    dto.setVistaFileName(file);
    return DataMigrationDAO.getFMtoXMLData(dto, user).getTmpResultsFromVistA();
  }

  @Test
  void fileManFileAsXml() throws Exception {
    String patients = fileData("PATIENT");
    assertTrue(patients.startsWith("<?xml"));
    assertTrue(patients.contains("<ENTRY IEN=\"100\"><FIELD NUMBER=\".01\">ZZTEST,PATIENT ONE</FIELD>"));
    assertTrue(patients.contains("<FIELD NUMBER=\"991.01\">1012345678V123456</FIELD>"));
    // A file can be requested by its number as well as by its name.
    assertTrue(fileData("4").contains("<FILE NUMBER=\"4\" NAME=\"INSTITUTION\">"));
    // An unknown file name surfaces as DAORetrievalException rather than as empty text.
    assertThrows(DAORetrievalException.class, () -> fileData("NO SUCH FILE"));
  }
}
