package gov.va.med.term.access.types;

import java.io.Serializable;

/**
 * Stand-in for the SDS terminology library's day type (not served by any registry). No code of
 * the application reads one; it exists so that the list of classes allowed in serialised data can
 * name it.
 */
public class Day implements Serializable
{
    private static final long serialVersionUID = 1L;
}
