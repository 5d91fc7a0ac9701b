package umls.interfaces.pathways.server.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * The basic attributes for a requested entity
 * 
 * 
 * <p>Java class for BasicRecordType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="BasicRecordType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{}entity_type"/>
 *         &lt;element ref="{}data_source"/>
 *       &lt;/sequence>
 *       &lt;attribute name="primary_id" type="{http://www.w3.org/2001/XMLSchema}long" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicRecordType", propOrder = {
    "name",
    "description",
    "entityType",
    "dataSource"
})
@XmlSeeAlso({
    // Makes a context built from this class also include ExtendedRecordType. Subclass records then
    // keep their extra elements when marshalled or read.
    ExtendedRecordType.class
})
public class BasicRecordType {

    // These fields have no XmlElement annotation, so they bind to elements named after the fields,
    // name and description. Both are optional.
    protected String name;
    protected String description;
    // The required flag only shapes a derived schema. Without schema validation, a document
    // missing entity_type or data_source still unmarshals, and the field is left null.
    @XmlElement(name = "entity_type", required = true)
    protected String entityType;
    @XmlElement(name = "data_source", required = true)
    protected DataSourceType dataSource;
    // The boxed Long lets an absent primary_id stay null instead of reading as 0.
    @XmlAttribute(name = "primary_id")
    protected Long primaryId;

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
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the entityType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEntityType() {
        return entityType;
    }

    /**
     * Sets the value of the entityType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setEntityType(String value) {
        this.entityType = value;
    }

    /**
     * Gets the value of the dataSource property.
     * 
     * @return possible object is {@link DataSourceType }
     * 
     */
    public DataSourceType getDataSource() {
        return dataSource;
    }

    /**
     * Sets the value of the dataSource property.
     * 
     * @param value allowed object is {@link DataSourceType }
     * 
     */
    public void setDataSource(DataSourceType value) {
        this.dataSource = value;
    }

    /**
     * Gets the value of the primaryId property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getPrimaryId() {
        return primaryId;
    }

    /**
     * Sets the value of the primaryId property.
     * 
     * @param value allowed object is {@link Long }
     * 
     */
    public void setPrimaryId(Long value) {
        // Passing null omits the primary_id attribute on output rather than writing 0.
        this.primaryId = value;
    }

}
