package gov.va.med.br.dto;

/**
 * A data migration request: the VistA file to read and the raw reply VistA sent for it.
 */
public class DataMigrationDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;

  private String vistaFileName = null;
  private String tmpResultsFromVistA = "";

  public String getVistaFileName() {
    return vistaFileName;
  }

  public void setVistaFileName(String vistaFileName) {
    this.vistaFileName = vistaFileName;
  }

  public String getTmpResultsFromVistA() {
    return tmpResultsFromVistA;
  }

  public void setTmpResultsFromVistA(String tmpResultsFromVistA) {
    this.tmpResultsFromVistA = tmpResultsFromVistA;
  }
}
