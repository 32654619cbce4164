package gov.va.med.web.ssoi.core.model;

import java.io.Serializable;

/**
 * One entry of the SSOi VISTAID header: a VistA site (station number) and the user's id there.
 */
public class VistALogin implements Serializable {

	private final String site;
	private final String vistaId;

	public VistALogin(String site, String vistaId) {
		this.site = site;
		this.vistaId = vistaId;
	}

	public String getSite() {
		return site;
	}

	public String getVistaId() {
		return vistaId;
	}

	@Override
	public String toString() {
		return "VistALogin [site=" + site + ", vistaId=" + vistaId + "]";
	}
}
