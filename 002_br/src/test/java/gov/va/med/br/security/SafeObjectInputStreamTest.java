/*
 * Round-trips objects through ObjectOutputStream and then a SafeObjectInputStream over
 * SafeClasses.getList(), the way preferences are stored and read back. The first test builds a
 * user whose object graph reaches roles, CodeDTO arrays, a java.sql.Date, an ArrayList and
 * institution objects, and checks that every part survives, so each of those classes must be on
 * the list. The second test plants a TreeMap in the graph and expects the read to be refused.
 */
package gov.va.med.br.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gov.va.med.br.dto.BRInstitutionDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.RoleDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.term.access.Institution;
import gov.va.med.term.access.readonly.ReadonlyInstitution;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Reading back serialised objects as SecurityDAO.getPreference does: through a
 * SafeObjectInputStream over SafeClasses.getList().
 */
class SafeObjectInputStreamTest {

  /** Writes the object as SecurityDAO.savePreference does and reads it back. */
  private static Object writeAndRead(Object preference) throws IOException, ClassNotFoundException {
    // Writing applies no class filter, so any serialisable graph gets this far; only the read side
    // can refuse a class.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream objectOut = new ObjectOutputStream(bytes)) {
      objectOut.writeObject(preference);
    }
    try (ObjectInputStream objectIn =
        new SafeObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()), SafeClasses.getList())) {
      return objectIn.readObject();
    }
  }

  @Test
  void readsAUserWithItsInstitutionAndAPatientKeyList() throws Exception {
    InstitutionDTO clinic =
        new InstitutionDTO(new ReadonlyInstitution(Institution.factory.obtainByStationNumber("442GC")));
    UserDTO user = new UserDTO(7);
    user.getUserInfo().setLastName("SMITH");
    user.setActivationDate(java.sql.Date.valueOf("2020-01-02"));
    user.addRole(new RoleDTO(1, "Admin", new CodeDTO[] {new CodeDTO(3, "L", "Letters")}));
    ArrayList<BRInstitutionDTO> brInstitutions = new ArrayList<>();
    brInstitutions.add(new BRInstitutionDTO(2, new CodeDTO(9, "E", "East"), clinic, 'Y'));
    user.setBrInstitutions(brInstitutions);
    user.setInstitutionCurrent(clinic);

    // Every class reached from the user, down to the parent institution, passes resolveClass
    // during this read, or the read throws.
    UserDTO read = (UserDTO) writeAndRead(user);

    assertEquals(7, read.getUserKey());
    assertEquals("SMITH", read.getUserInfo().getLastName());
    assertEquals(java.sql.Date.valueOf("2020-01-02"), read.getActivationDate());
    assertEquals("Letters", ((RoleDTO) read.getRoles().get(0)).getMenuItems()[0].getDescription());
    assertEquals("442GC", read.getInstitutionCurrent().getStationNumber());
    assertEquals("442", read.getInstitutionCurrent().getInstitution().getParent().getStationNumber());
    assertArrayEquals(new InstitutionDTO[] {clinic}, read.getInstitutions());

    // A Long[] is judged by its component type, so this read passes only because Long itself is on
    // the list.
    Long[] patientKeys = {11L, 12L};
    assertArrayEquals(patientKeys, (Long[]) writeAndRead(patientKeys));
  }

  @Test
  void refusesAClassOutsideTheList() {
    ArrayList<Object> brInstitutions = new ArrayList<>();
    brInstitutions.add(new TreeMap<String, String>());
    UserDTO user = new UserDTO(7);
    user.setBrInstitutions(brInstitutions);

    // Writing succeeds; the read stops at the TreeMap's class descriptor, and the exception
    // carries that class name rather than UserDTO or ArrayList.
    InvalidClassException e = assertThrows(InvalidClassException.class, () -> writeAndRead(user));
    assertEquals(TreeMap.class.getName(), e.classname);
  }
}
