/*
 * A mutable, serializable holder of one token string, set by the constructor and replaceable by
 * the setter.
 */
package gov.va.med.web.ssoi.core.model;

import java.io.Serializable;

/**
 * A sign-on token as text.
 */
public class AuthToken implements Serializable {

	private String token;

	public AuthToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
