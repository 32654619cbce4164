/*
 * Request-scoped bean for the letters and labels index page. It declares no members and takes all
 * its behaviour from LettersLabelsSecureBaseBacking.
 */
package gov.va.med.br.web.backing.letterlabels;

import gov.va.med.br.web.backing.letterlabels.security.LettersLabelsSecureBaseBacking;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

@ManagedBean(name = "letterLabelsIndexBacking", eager = true)
@RequestScoped
public class LetterLabelsIndexBacking extends LettersLabelsSecureBaseBacking {

	private static final long serialVersionUID = -1816285476601538945L;


}
