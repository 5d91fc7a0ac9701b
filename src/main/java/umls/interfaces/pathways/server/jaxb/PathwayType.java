package umls.interfaces.pathways.server.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * The basic attributes for a requested entity
 * 
 * 
 * <p>Java class for PathwayType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PathwayType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
@XmlType(name = "PathwayType", propOrder = {
    "name",
    "dataSource"
})
public class PathwayType {

    // Here name is required, unlike in BasicRecordType, which this class does not extend. A
    // missing name element still unmarshals to null without a schema.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(name = "data_source", required = true)
    protected DataSourceType dataSource;
    // The boxed Long keeps an absent primary_id as null instead of 0. Note that the nested
    // DataSourceType keeps its primary_id as a String.
    @XmlAttribute(name = "primary_id")
    protected Long primaryId;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The nested DataSourceType is printed through its own toString, and unset fields print as
        // null.
        return "PathwayType [name=" + name + ", dataSource=" + dataSource + ", primaryId=" + primaryId + "]";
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
        this.primaryId = value;
    }

}
