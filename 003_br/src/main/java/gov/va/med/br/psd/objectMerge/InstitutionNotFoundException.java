package gov.va.med.br.psd.objectMerge;

/**
 * <p>InstitutionNotFoundException is thrown to indicate that an InstitutionDTO 
 * could not be found</p>
 * 
 */
public class InstitutionNotFoundException extends Exception {  
	
	/**
	 * Checked exception; the constructors taking an Exception keep the cause and its stack trace
	 * attached.
	 */
	public InstitutionNotFoundException(String message) {  
		super(message);  
	}  
	public InstitutionNotFoundException(Exception e) { 
		super (e);
	}
	public InstitutionNotFoundException(String message, Exception e) {  
		super(message,e);  
	}   
	private static final long serialVersionUID = -1961454591192914292L;
}
