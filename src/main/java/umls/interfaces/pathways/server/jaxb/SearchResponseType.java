package umls.interfaces.pathways.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Response object of a SPIKE
 * 
 * 
 * <p>
 * Java class for SearchResponseType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SearchResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element name="search_hit" type="{}ExtendedRecordType"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *       &lt;attribute name="total_num_hits" type="{http://www.w3.org/2001/XMLSchema}long" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SearchResponseType", propOrder = {
    "searchHit"
})
public class SearchResponseType {

    // Each repeated search_hit element becomes one ExtendedRecordType, in document order. The
    // schema's choice has a single alternative, so it binds like a plain repeated element.
    @XmlElement(name = "search_hit")
    protected List<ExtendedRecordType> searchHit;
    // total_num_hits is a separate attribute. Nothing here keeps it equal to searchHit.size(), and
    // a null value omits it on output.
    @XmlAttribute(name = "total_num_hits")
    protected Long totalNumHits;

    /**
     * Gets the value of the searchHit property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the searchHit property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSearchHit().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExtendedRecordType }
     * 
     * 
     */
    public List<ExtendedRecordType> getSearchHit() {
        // The list is created on first read. A response with no hits and one never filled both
        // return an empty, writable list.
        if (searchHit == null) {
            searchHit = new ArrayList<ExtendedRecordType>();
        }
        return this.searchHit;
    }

    /**
     * Gets the value of the totalNumHits property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getTotalNumHits() {
        return totalNumHits;
    }

    /**
     * Sets the value of the totalNumHits property.
     * 
     * @param value
     *            allowed object is {@link Long }
     * 
     */
    public void setTotalNumHits(Long value) {
        this.totalNumHits = value;
    }

}
