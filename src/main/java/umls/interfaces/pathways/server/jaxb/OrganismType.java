package umls.interfaces.pathways.server.jaxb;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * The organism associate with an entity
 * 
 * 
 * <p>Java class for OrganismType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OrganismType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}common_name"/>
 *         &lt;element ref="{}species_name"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ncbi_organism_id" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrganismType", propOrder = {
    "commonName",
    "speciesName"
})
public class OrganismType {

    // Both names are required and are written in the order common_name, species_name. A missing
    // element leaves its field null rather than failing, unless a schema is set.
    @XmlElement(name = "common_name", required = true)
    protected String commonName;
    @XmlElement(name = "species_name", required = true)
    protected String speciesName;
    // nonNegativeInteger has no upper bound, hence BigInteger. Without schema validation, a
    // negative value is still read and kept as is.
    @XmlAttribute(name = "ncbi_organism_id")
    protected BigInteger ncbiOrganismId;

    /**
     * Gets the value of the commonName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCommonName() {
        return commonName;
    }

    /**
     * Sets the value of the commonName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCommonName(String value) {
        this.commonName = value;
    }

    /**
     * Gets the value of the speciesName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSpeciesName() {
        return speciesName;
    }

    /**
     * Sets the value of the speciesName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSpeciesName(String value) {
        this.speciesName = value;
    }

    /**
     * Gets the value of the ncbiOrganismId property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getNcbiOrganismId() {
        return ncbiOrganismId;
    }

    /**
     * Sets the value of the ncbiOrganismId property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setNcbiOrganismId(BigInteger value) {
        // Nothing here rejects a negative number; it would be marshalled unchanged.
        this.ncbiOrganismId = value;
    }

}
