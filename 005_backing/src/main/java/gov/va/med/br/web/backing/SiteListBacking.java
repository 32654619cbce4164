package gov.va.med.br.web.backing;

import gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter;
import gov.va.med.web.ssoi.core.manager.VistASecurityManager;
import gov.va.med.web.ssoi.core.model.SdsInstitutionTO;
import gov.va.med.web.ssoi.core.model.SsoiAuthenticationTraits;

import java.io.IOException;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * SSOi site list page: the authentication filter sends an SSOi user with VistA logins at several
 * of the configured stations here. The chosen station is kept in the session as
 * SELECTED_LOGIN_SDS_INST, and the filter then signs the user on there on the way to the home page.
 */
@ManagedBean(name = "siteListBacking")
@RequestScoped
public class SiteListBacking extends BaseBacking
{
	private static final long serialVersionUID = -2391764038512277316L;

	private String station;

	/** @return the configured stations at which the SSOi user (request headers) has a VistA login */
	public List<SdsInstitutionTO> getSites()
	{
		return VistASecurityManager.getFilteredSiteList(new SsoiAuthenticationTraits(getRequest()));
	}

	/**
	 * Keeps the chosen site in the session and continues to the home page.
	 *
	 * @return null: the response was redirected, or the page stays when the station is none of the sites
	 * @throws IOException if the redirect fails
	 */
	public String select() throws IOException
	{
		for (SdsInstitutionTO site : getSites())
		{
			if (site.getStationNumber().equals(station))
			{
				getSession(true).setAttribute(VistAAuthenticationFilter.SELECTED_LOGIN_SDS_INST, site);
				getExternalContext().redirect(getExternalContext().getRequestContextPath() + "/index.jsf");
				break;
			}
		}
		return null;
	}

	public String getStation()
	{
		return station;
	}

	public void setStation(String station)
	{
		this.station = station;
	}
}
