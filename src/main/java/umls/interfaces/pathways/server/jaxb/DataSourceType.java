package umls.interfaces.pathways.server.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * The identifier of the data source for an record
 * 
 * 
 * <p>Java class for DataSourceType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DataSourceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *       &lt;attribute name="primary_id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataSourceType", propOrder = {
    "name"
})
public class DataSourceType {

    // Unlike the optional name in BasicRecordType, this name is required. Even so, a missing
    // element leaves it null unless a schema is set on the unmarshaller.
    @XmlElement(required = true)
    protected String name;
    // The id is held as a String, whereas records and pathways hold theirs as Long. Any text is
    // kept exactly as written, including leading zeros.
    @XmlAttribute(name = "primary_id")
    protected String primaryId;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // PathwayType.toString concatenates this object, so this output also appears inside
        // printed pathways.
        return "DataSourceType [name=" + name + ", primaryId=" + primaryId + "]";
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the primaryId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPrimaryId() {
        return primaryId;
    }

    /**
     * Sets the value of the primaryId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPrimaryId(String value) {
        this.primaryId = value;
    }

}
