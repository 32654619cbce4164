package gov.va.med.br.web.common;

import gov.va.med.br.dto.UserDTO;

import java.io.Serializable;

/**
 * The signed-on Blind Rehabilitation user (staff with roles, menu items, institutions and the
 * current institution), kept in the session as "Security_Userstate".
 */
public class UserState implements Serializable
{
    private static final long serialVersionUID = -6310658405862911566L;

    private final UserDTO userInfo;

    public UserState(UserDTO userInfo)
    {
        this.userInfo = userInfo;
    }

    public UserDTO getUserInfo()
    {
        return userInfo;
    }
}
