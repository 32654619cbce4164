package gov.va.med.term.access.readonly;

import java.io.Serializable;

/**
 * Stand-in for the SDS terminology library's read-only address (not served by any registry). No
 * code of the application reads one; it exists so that the list of classes allowed in serialised
 * data can name it.
 */
public class ReadonlyAddress implements Serializable
{
    private static final long serialVersionUID = 1L;
}
