/*
 * Checked exception that carries a message, a wrapped cause, or both, passing each unchanged to
 * the matching Exception constructor.
 */
package gov.va.med.br.psd.objectMerge;

public class CouldNotConnectToPsdException extends Exception {  
    public CouldNotConnectToPsdException(String message ) {  
        super(message);  
    }  
    public CouldNotConnectToPsdException(Exception e) {
        super (e);
    }
    public CouldNotConnectToPsdException(String message, Exception e) {  
        super(message,e);  
    }   
    /**
     * A fixed serialization id keeps serialized instances readable as long as this class stays
     * compatible.
     */
    private static final long serialVersionUID = -2259807802870667677L;
}
