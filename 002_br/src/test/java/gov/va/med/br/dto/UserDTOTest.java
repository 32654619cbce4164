package gov.va.med.br.dto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Staff lists (SecurityDAO.getAllUsers) are sorted with Arrays.sort in the order of the staff
 * queries: last name, then first name.
 */
class UserDTOTest {

  private static UserDTO user(long key, String firstName, String lastName) {
    UserDTO user = new UserDTO(key);
    user.getUserInfo().setFirstName(firstName);
    user.getUserInfo().setLastName(lastName);
    return user;
  }

  @Test
  void staffSortByLastThenFirstName() {
    UserDTO smithJohn = user(1, "JOHN", "SMITH");
    UserDTO adamsZoe = user(2, "ZOE", "ADAMS");
    UserDTO smithAnn = user(3, "ANN", "SMITH");
    UserDTO[] users = {smithJohn, adamsZoe, smithAnn};

    Arrays.sort(users);

    assertArrayEquals(new UserDTO[] {adamsZoe, smithAnn, smithJohn}, users);
  }
}
