package umls.interfaces.pathways.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Attributes for information description a particular entity
 * 
 * 
 * <p>Java class for ExtendedRecordType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExtendedRecordType">
 *   &lt;complexContent>
 *     &lt;extension base="{}BasicRecordType">
 *       &lt;sequence>
 *         &lt;element name="synonym" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}xref" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="excerpt" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}organism"/>
 *         &lt;element ref="{}pathway_list"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtendedRecordType", propOrder = {
    "synonym",
    "xref",
    "excerpt",
    "organism",
    "pathwayList"
})
public class ExtendedRecordType
    extends BasicRecordType
{

    // The three lists bind to repeated synonym, xref and excerpt elements in document order. Any
    // of them may be absent, and then its field stays null until its getter runs.
    protected List<String> synonym;
    protected List<XRefType> xref;
    protected List<String> excerpt;
    // In XML, subclass content follows the inherited sequence. Name, description, entity_type and
    // data_source are written first, then the elements listed in this propOrder.
    @XmlElement(required = true)
    protected OrganismType organism;
    // The pathway entries sit inside their own PathwayListType wrapper. Setting an empty
    // PathwayListType writes an empty pathway_list element, while null omits the element entirely.
    @XmlElement(name = "pathway_list", required = true)
    protected PathwayListType pathwayList;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Only this class's fields are printed, so the inherited name, primary_id and the rest do
        // not appear. A list never fetched prints as null rather than [].
        return "ExtendedRecordType [synonym=" + synonym + ", xref=" + xref + ", excerpt=" + excerpt + ", organism=" + organism + ", pathwayList=" + pathwayList + "]";
    }

    /**
     * Gets the value of the synonym property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the synonym property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSynonym().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getSynonym() {
        // Creating the list on first read lets callers add items without a setter. The returned
        // list is the field itself, so every change goes straight into the record.
        if (synonym == null) {
            synonym = new ArrayList<String>();
        }
        return this.synonym;
    }

    /**
     * Gets the value of the xref property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the xref property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getXref().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XRefType }
     * 
     * 
     */
    public List<XRefType> getXref() {
        // The same lazy creation applies here, so an absent xref element and an empty list both
        // yield an empty, writable list.
        if (xref == null) {
            xref = new ArrayList<XRefType>();
        }
        return this.xref;
    }

    /**
     * Gets the value of the excerpt property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the excerpt property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExcerpt().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getExcerpt() {
        // As with the other lists, the field is replaced only when it is null; an existing list is
        // returned as is.
        if (excerpt == null) {
            excerpt = new ArrayList<String>();
        }
        return this.excerpt;
    }

    /**
     * Gets the value of the organism property.
     * 
     * @return possible object is {@link OrganismType }
     * 
     */
    public OrganismType getOrganism() {
        return organism;
    }

    /**
     * Sets the value of the organism property.
     * 
     * @param value allowed object is {@link OrganismType }
     * 
     */
    public void setOrganism(OrganismType value) {
        this.organism = value;
    }

    /**
     * Gets the value of the pathwayList property.
     * 
     * @return possible object is {@link PathwayListType }
     * 
     */
    public PathwayListType getPathwayList() {
        return pathwayList;
    }

    /**
     * Sets the value of the pathwayList property.
     * 
     * @param value allowed object is {@link PathwayListType }
     * 
     */
    public void setPathwayList(PathwayListType value) {
        this.pathwayList = value;
    }

}
