package umls.data.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the umls.data.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace URI is empty, so this declaration matches only an unqualified ExpandedTerms
     * element. A namespaced ExpandedTerms element would not match it.
     */
    private final static QName _ExpandedTerms_QNAME = new QName("", "ExpandedTerms");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: umls.data.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TermType }
     * 
     */
    public TermType createTermType() {
        return new TermType();
    }

    /**
     * Create an instance of {@link ExpandedTermsType }
     * 
     */
    public ExpandedTermsType createExpandedTermsType() {
        return new ExpandedTermsType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link ExpandedTermsType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ExpandedTerms")
    public JAXBElement<ExpandedTermsType> createExpandedTerms(ExpandedTermsType value) {
        // Wraps the value as a root element, with a null scope marking a global declaration.
        // ExpandedTermsType has no XmlRootElement, so marshalling it as a document needs this
        // wrapper.
        return new JAXBElement<ExpandedTermsType>(_ExpandedTerms_QNAME, ExpandedTermsType.class, null, value);
    }

}
