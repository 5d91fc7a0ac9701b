package umls.interfaces.pathways.server.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * A cross reference of an entity to an external database
 * 
 * 
 * <p>Java class for XRefType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="XRefType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="db" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XRefType", propOrder = {
    "db",
    "id"
})
public class XRefType {

    @XmlElement(required = true)
    protected String db;
    @XmlElement(required = true)
    protected String id;

    @Override
    public String toString()
    {
        // ExtendedRecordType.toString prints its xref list through this.
        return "XRefType [db=" + db + ", id=" + id + "]";
    }

}
