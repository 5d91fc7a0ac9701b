package umls.interfaces.pathways.server.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the umls.interfaces.pathways.server.jaxb
 * package.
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
     * Both root names are unqualified. These two are the only global elements this registry
     * declares for unmarshalling as document roots.
     */
    private final static QName _Error_QNAME = new QName("", "error");
    private final static QName _SearchResponse_QNAME = new QName("", "search_response");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * umls.interfaces.pathways.server.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DataSourceType }
     * 
     */
    public DataSourceType createDataSourceType() {
        // These are plain constructors. JAXB also reads this XmlRegistry to find every bound type
        // of the package when a context is built from it.
        return new DataSourceType();
    }

    /**
     * Create an instance of {@link OrganismType }
     * 
     */
    public OrganismType createOrganismType() {
        return new OrganismType();
    }

    /**
     * Create an instance of {@link ErrorType }
     * 
     */
    public ErrorType createErrorType() {
        return new ErrorType();
    }

    /**
     * Create an instance of {@link XRefType }
     * 
     */
    public XRefType createXRefType() {
        return new XRefType();
    }

    /**
     * Create an instance of {@link PathwayListType }
     * 
     */
    public PathwayListType createPathwayListType() {
        return new PathwayListType();
    }

    /**
     * Create an instance of {@link ExtendedRecordType }
     * 
     */
    public ExtendedRecordType createExtendedRecordType() {
        return new ExtendedRecordType();
    }

    /**
     * Create an instance of {@link BasicRecordType }
     * 
     */
    public BasicRecordType createBasicRecordType() {
        return new BasicRecordType();
    }

    /**
     * Create an instance of {@link PathwayType }
     * 
     */
    public PathwayType createPathwayType() {
        return new PathwayType();
    }

    /**
     * Create an instance of {@link SearchResponseType }
     * 
     */
    public SearchResponseType createSearchResponseType() {
        return new SearchResponseType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ErrorType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "error")
    public JAXBElement<ErrorType> createError(ErrorType value) {
        // The null scope marks a global element. Unmarshalling an error document yields a
        // JAXBElement, so callers take the ErrorType from getValue().
        return new JAXBElement<ErrorType>(_Error_QNAME, ErrorType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SearchResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "search_response")
    public JAXBElement<SearchResponseType> createSearchResponse(SearchResponseType value) {
        // search_response is wrapped the same way. SearchResponseType has no XmlRootElement, so
        // without this declaration it could not be marshalled as a document root.
        return new JAXBElement<SearchResponseType>(_SearchResponse_QNAME, SearchResponseType.class, null, value);
    }

}
