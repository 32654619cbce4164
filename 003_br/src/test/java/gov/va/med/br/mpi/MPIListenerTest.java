/*
 * Drives the MPI interface end to end. System properties set both ports before the launcher and
 * MpiStandIn start. Each HL7 v2 message is sent through MpiStandIn and its reply is parsed with a
 * PipeParser into a Terser. Effects are checked in the PATIENT and MPI_REGISTRATION tables and in
 * the mails GreenMail receives. Each test inserts its own patient under a fixed key and VistA id
 * and reads back only that row.
 */
package gov.va.med.br.mpi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import gov.va.med.br.bo.EyeDiagnosisListBO;
import gov.va.med.br.dao.PatientDAO;
import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.PatientAddedDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.mpi.test.listener.MPIListenerLauncher;
import gov.va.med.br.util.DBFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.mpi.MpiStandIn;

/**
 * The MPI interface as the program starts it (MPIListenerLauncher: MPIManager.startMPI with the
 * BRMPIDelegate of MPIDelegateSingleton), on test ports 19310 (listener) and 19311 (the MPI
 * stand-in), with an SMTP test server on 3025 for the ICN change mails.
 */
class MPIListenerTest {

  /**
   * Header shared by the sent messages. Each test appends the message type, a control id such as
   * T801, and version 2.4, or 2.3 to have the message rejected.
   */
  private static final String MSH = "MSH|^~\\&|MPI|200M^hl7-primary.example^DNS|BLIND REHAB|442|20261217120000-0500||";
  /**
   * Identifier repeats that follow the ICN in each PID. The tests then add the patient's VistA id
   * as the last repeat.
   */
  private static final String ID = "^^^USVHA&&0363^NI^VA FACILITY ID&200M&L~666000800^^^USSSA&&0363^SS^VA FACILITY ID&442&L~";
  private static final MPIListenerLauncher launcher = new MPIListenerLauncher();
  private static final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
  private static MpiStandIn mpi;

  @BeforeAll
  static void start() throws Exception {
    // Set before init() and start() run, and cleared in stop() so they do not outlive this class.
    System.setProperty("LISTENER_PORT", "19310");
    System.setProperty("MPI_PORT", "19311");
    smtp.start();
    launcher.init();
    mpi = MpiStandIn.start();
  }

  @AfterAll
  static void stop() throws Exception {
    // Shuts down in the reverse order of start.
    mpi.stop();
    launcher.destroy();
    smtp.stop();
    System.clearProperty("LISTENER_PORT");
    System.clearProperty("MPI_PORT");
  }

  @Test
  void linkUpdatesTheIcnAndMails() throws Exception {
    // Patient 9801 holds the old ICN. The A24 message's first PID carries the new ICN and the
    // second the old one. After an AA ack the row must hold the new ICN, and an ICN Merge mail
    // must have arrived.
    patient(9801, "1012345800V000001", "801");
    Terser ack = send(MSH + "ADT^A24|T801|T|2.4|||AL|AL|USA\rEVN|A24\r"
        + "PID|1||1012345800V000002" + ID + "801^^^USVHA&&0363^PI^VA FACILITY ID&442&L||ZZTEST^MPI||19500101|M\r"
        + "PID|2||1012345800V000001" + ID + "801^^^USVHA&&0363^PI^VA FACILITY ID&442&L||ZZTEST^MPI||19500101|M");
    assertEquals("AA", ack.get("/MSA-1"));
    // The ack's sending application must be BLIND REHAB, the application the message was addressed
    // to.
    assertEquals("BLIND REHAB", ack.get("/MSH-3"));
    assertEquals("1012345800V000002", column("INTEGRATION_CONTROL_NUMBER", 9801));
    assertEquals("ICN Merge", lastMail().getSubject());
  }

  @Test
  void moveSetsTheSplitFlagAndMails() throws Exception {
    // Patient 9802 holds the ICN named in the MRG segment. After the A43 move, its
    // ICN_CHANGE_NOTIFICATION must be S and an ICN Split mail must have arrived.
    patient(9802, "1012345800V000003", "802");
    Terser ack = send(MSH + "ADT^A43|T802|T|2.4|||AL|AL|USA\rEVN|A43\r"
        + "PID|1||1012345800V000004" + ID + "802^^^USVHA&&0363^PI^VA FACILITY ID&442&L||ZZTEST^MPI||19500101|M\r"
        + "MRG|1012345800V000003^^^USVHA&&0363^NI~802^^^USVHA&&0363^PI^VA FACILITY ID&442&L");
    assertEquals("AA", ack.get("/MSA-1"));
    assertEquals("S", column("ICN_CHANGE_NOTIFICATION", 9802));
    assertEquals("ICN Split", lastMail().getSubject());
  }

  @Test
  void queryAnswersTheDemographics() throws Exception {
    String query;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/mpi/QRY_A19.hl7")) {
      // The resource's lines end in line feeds while HL7 v2 segments end in carriage returns, so
      // each line feed is replaced after trimming.
      query = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replace('\n', '\r');
    }
    Terser adr = send(query);
    assertEquals("ADR", adr.get("/MSH-9-1"));
    assertEquals("AA", adr.get("/MSA-1"));
    assertEquals("1012345678V123456", adr.get("/.PID-3-1"));
    assertEquals("ZZTEST", adr.get("/.PID-5-1"));
    assertEquals("19500115", adr.get("/.PID-7"));
    assertEquals("M", adr.get("/.PID-8"));
    assertEquals("CHEYENNE", adr.get("/.PID-11-3"));
    assertEquals("L", adr.get("/.QRD-8(1)-15"));

    // An ICN with no matching patient still gets an AA answer, but with no PID data.
    Terser unknown = send(query.replace("1012345678V123456", "1099999999V999999"));
    assertEquals("AA", unknown.get("/MSA-1"));
    assertEquals(null, unknown.get("/.PID-3-1"));
    assertEquals(null, unknown.get("/.PID-5-1"));
  }

  @Test
  void responseUpdatesTheIcnAndRegisters() throws Exception {
    // Patient 9803 has no ICN yet and a pending registration row (N) for VistA id 803 at station
    // 442. The K22 response whose QPD names that id must fill in the ICN and set the row to Y. It
    // is acknowledged with CA.
    patient(9803, null, "803");
    try (Connection conn = DBFactory.getDBConnection(); PreparedStatement pstmt = conn.prepareStatement(
        "INSERT INTO MPI_REGISTRATION (VISTA_PATIENT_ID, STATION_NUMBER, REQUESTED_DATE, REGISTERED_YN) VALUES ('803', '442', SYSDATE, 'N')")) {
      pstmt.executeUpdate();
    }
    String qpd = "QPD|Q22^FIND CANDIDATES^HL72.4|T803|@PID.3.1^803~@PID.3.6^VA FACILITY ID&442&L";
    Terser ack = send(MSH + "RSP^K22|T803|T|2.4|||AL|NE|USA\rMSA|AA|Q803\rQAK|T803|OK|Q22^FIND CANDIDATES^HL72.4|1\r"
        + qpd + "\rPID|1||1012345800V000005" + ID + "803^^^USVHA&&0363^PI^VA FACILITY ID&442&L||ZZTEST^MPI||19500101|M");
    assertEquals("CA", ack.get("/MSA-1"));
    assertEquals("1012345800V000005", column("INTEGRATION_CONTROL_NUMBER", 9803));
    assertEquals("Y", TestDatabase.column("SELECT REGISTERED_YN FROM MPI_REGISTRATION WHERE VISTA_PATIENT_ID = ?", "803"));
  }

  @Test
  void savedPatientIsRegisteredWithTheMpi() throws Exception {
    PatientDTO patient = new PatientDTO(0);
    patient.setVistaPatientID("205");
    patient.setOriginalVistaInsitutionKey("5001");
    patient.getPatientInfo().setLastName("ZZTEST");
    patient.getPatientInfo().setFirstName("PATIENT");
    patient.setDiagnoses(new EyeDiagnosisListBO());
    patient.setPatientAdded(new PatientAddedDTO());
    long key = PatientDAO.save(patient, TestDatabase.staff("10001"));

    String registered = "SELECT REGISTERED_YN FROM MPI_REGISTRATION WHERE VISTA_PATIENT_ID = ? AND STATION_NUMBER = '442'";
    // Registration completes apart from this thread, so the row is polled up to 100 times, 100 ms
    // apart (about 10 seconds), before asserting.
    for (int i = 0; i < 100 && !"Y".equals(TestDatabase.column(registered, "205")); i++) {
      Thread.sleep(100);
    }
    assertEquals("Y", TestDatabase.column(registered, "205"));
    // Once registered, the saved patient's row must also hold an ICN.
    assertEquals("1012345720V890123", column("INTEGRATION_CONTROL_NUMBER", key));
  }

  @Test
  void wrongVersionIsRejected() throws Exception {
    // Version 2.3 is refused with AR for both an ADT message and a query, and the ack echoes the
    // control id.
    Terser ack = send(MSH + "ADT^A24|T804|T|2.3|||AL|AL|USA\rEVN|A24\rPID|1\rPID|2");
    assertEquals("AR", ack.get("/MSA-1"));
    assertEquals("T804", ack.get("/MSA-2"));
    Terser adr = send(MSH + "QRY^A19|T805|T|2.3|||AL|AL|USA\rQRD|20261217|R|I|Q805");
    assertEquals("AR", adr.get("/MSA-1"));
    assertEquals("BLIND REHAB", adr.get("/MSH-3"));
  }

  private static Terser send(String message) throws Exception {
    // Sends the raw message and parses the reply so fields can be read by Terser path.
    return new Terser(new PipeParser().parse(MpiStandIn.send(message)));
  }

  /** A patient of station 442 (institution 5001). */
  private static void patient(long key, String icn, String dfn) throws Exception {
    try (Connection conn = DBFactory.getDBConnection(); PreparedStatement pstmt = conn.prepareStatement(
        "INSERT INTO PATIENT (PATIENT_KEY, INTEGRATION_CONTROL_NUMBER, ORIGINAL_VISTA_INSTITUTION, VISTA_PATIENT_ID,"
        + " LAST_NAME, CREATED_DATE, MODIFIED_DATE) VALUES (?, ?, '5001', ?, 'ZZTEST', SYSDATE, SYSDATE)")) {
      pstmt.setLong(1, key);
      pstmt.setString(2, icn);
      pstmt.setString(3, dfn);
      pstmt.executeUpdate();
    }
  }

  private static String column(String column, long patientKey) throws Exception {
    // The column name is spliced into the SQL and only the key is bound, so pass only fixed column
    // names.
    return TestDatabase.column("SELECT " + column + " FROM PATIENT WHERE PATIENT_KEY = ?", patientKey);
  }

  private static MimeMessage lastMail() {
    // Takes the newest received mail. With none received, index -1 throws
    // ArrayIndexOutOfBoundsException.
    MimeMessage[] mails = smtp.getReceivedMessages();
    return mails[mails.length - 1];
  }
}
