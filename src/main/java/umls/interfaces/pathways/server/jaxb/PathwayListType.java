package umls.interfaces.pathways.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * A list of pathways
 * 
 * 
 * <p>Java class for PathwayListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PathwayListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}pathway" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathwayListType", propOrder = {
    "pathway"
})
public class PathwayListType {

    // No XmlElement name is given, so each entry binds to an element named pathway after the
    // field. A list with no entries marshals as an empty wrapper element.
    protected List<PathwayType> pathway;

    /**
     * Gets the value of the pathway property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pathway property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPathway().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PathwayType }
     * 
     * 
     */
    public List<PathwayType> getPathway() {
        // Lazy creation means callers never see null, and no list is allocated until one is asked
        // for.
        if (pathway == null) {
            pathway = new ArrayList<PathwayType>();
        }
        return this.pathway;
    }

}
