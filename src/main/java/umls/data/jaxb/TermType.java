package umls.data.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * An term as part of an expansion
 * 
 * 
 * <p>Java class for Term_type complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Term_type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="term1" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="term2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="term3" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Term_type")
public class TermType {

    /**
     * All three attributes are optional, so each field stays null when its attribute is absent.
     * Attributes with any other name are not bound to this class and are ignored on unmarshalling.
     */
    @XmlAttribute(name = "term1")
    protected String term1;

    @XmlAttribute(name = "term2")
    protected String term2;

    @XmlAttribute(name = "term3")
    protected String term3;

    @Override
    public String toString() {
        // Unset fields print as the word null. An absent attribute therefore looks the same here
        // as one whose text is "null".
        return "TermType [term1=" + term1 + ", term2=" + term2 + ", term3=" + term3 + "]";
    }

    /**
     * Gets the value of the term1 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTerm1() {
        return term1;
    }

    /**
     * Sets the value of the term1 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTerm1(String value) {
        // The value is not checked. A null value removes the term1 attribute from marshalled
        // output.
        this.term1 = value;
    }

    /**
     * Gets the value of the term2 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTerm2() {
        return term2;
    }

    /**
     * Sets the value of the term2 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTerm2(String value) {
        this.term2 = value;
    }

    /**
     * Gets the value of the term3 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTerm3() {
        return term3;
    }

    /**
     * Sets the value of the term3 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTerm3(String value) {
        this.term3 = value;
    }

}
