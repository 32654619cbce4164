package gov.va.med.web.ssoi.core.model;

/**
 * Plain holder with no validation. Every field is null until it is set.
 */
public class RpcUser {
	protected String vistaDUZ;
    /**
     * This is separate from vistaDUZ, and setting one never changes the other.
     */
    protected String DUZ;
    protected String name;
    protected String siteId;
    protected String errorMessage;
    protected String greeting;
	/**
	 * @return the vistaDUZ
	 */
	public String getVistaDUZ() {
		return vistaDUZ;
	}
	/**
	 * @param vistaDUZ the vistaDUZ to set
	 */
	public void setVistaDUZ(String vistaDUZ) {
		this.vistaDUZ = vistaDUZ;
	}
	/**
	 * @return the dUZ
	 */
	public String getDUZ() {
		return DUZ;
	}
	/**
	 * @param dUZ the dUZ to set
	 */
	public void setDUZ(String dUZ) {
		DUZ = dUZ;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}
	/**
	 * @param siteId the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	/**
	 * @return the greeting
	 */
	public String getGreeting() {
		return greeting;
	}
	/**
	 * @param greeting the greeting to set
	 */
	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}
    
    
}
