package gov.va.med.web.ssoi.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A text value, a list of texts or nested tagged results, paired with a tag that names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taggedText", propOrder = {
    "tag",
    "text",
    "textArray",
    "taggedResults"
})
public class TaggedText extends AbstractTO implements Serializable {

	// With FIELD access, JAXB binds these fields rather than the accessors. Their names are the
	// XML element names and must match the propOrder entries.
	protected String tag;
	protected String text;
	protected TextArray textArray;
	// Holds further TaggedText entries, so a value can form a tree of any depth.
	protected TaggedResults taggedResults;


	public String getTag() {
		return tag;
	}

	public void setTag(String value) {
		tag = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String value) {
		text = value;
	}

	public TextArray getTextArray() {
		return textArray;
	}

	public void setTextArray(TextArray value) {
		textArray = value;
	}

	public TaggedResults getTaggedResults() {
		return taggedResults;
	}

	public void setTaggedResults(TaggedResults value) {
		taggedResults = value;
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
	public static class TaggedResults implements Serializable {

		protected List<TaggedText> taggedText;


		// Creates the list on the first call and returns that same live list afterwards. There is
		// no setter, so callers add entries to it directly.
		public List<TaggedText> getTaggedText() {
			if (taggedText == null) {
				taggedText = new ArrayList<TaggedText>();
			}
			return this.taggedText;
		}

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
	 *         &lt;element ref="{}textArray" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "textArray"
	})
	public static class TextArray implements Serializable {

		protected List<String> textArray;


		// Same lazy, live-list contract as TaggedResults.getTaggedText.
		public List<String> getTextArray() {
			if (textArray == null) {
				textArray = new ArrayList<String>();
			}
			return this.textArray;
		}

	}

}
