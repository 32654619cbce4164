package gov.va.med.web.ssoi.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of TaggedTexts, optionally marked as text only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taggedTextArray", propOrder = {
    "results",
    "textOnly"
})
public class TaggedTextArray extends AbstractArrayTO implements Serializable {

	protected Results results;
	// Boxed, so an absent element stays null. isTextOnly can therefore return null, and unboxing
	// that into a boolean throws NullPointerException.
	protected Boolean textOnly;


	public Results getResults() {
		return results;
	}

	public void setResults(Results value) {
		results = value;
	}

	public Boolean isTextOnly() {
		return textOnly;
	}

	public void setTextOnly(Boolean value) {
		textOnly = value;
	}


	/**
	 * <p>Java class for anonymous complex type.
	 * <p/>
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * <p/>
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}taggedText" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "taggedText"
	})
	public static class Results implements Serializable {

		protected List<TaggedText> taggedText;


		// Created lazily and returned live; with no setter, results are added through this list.
		public List<TaggedText> getTaggedText() {
			if (taggedText == null) {
				taggedText = new ArrayList<TaggedText>();
			}
			return this.taggedText;
		}

	}

}
