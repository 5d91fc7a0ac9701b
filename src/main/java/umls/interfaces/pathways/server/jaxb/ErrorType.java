package umls.interfaces.pathways.server.jaxb;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * The error code for a given error
 * 
 * 
 * <p>Java class for ErrorType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ErrorType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}error_code"/>
 *         &lt;element ref="{}error_msg"/>
 *         &lt;element ref="{}error_details"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorType", propOrder = {
    "errorCode",
    "errorMsg",
    "errorDetails"
})
public class ErrorType {

    // All three elements map to BigInteger, so each must contain whole-number text, which may be
    // of any length. The order error_code, error_msg, error_details is fixed by propOrder.
    @XmlElement(name = "error_code", required = true)
    protected BigInteger errorCode;
    @XmlElement(name = "error_msg", required = true)
    protected BigInteger errorMsg;
    @XmlElement(name = "error_details", required = true)
    protected BigInteger errorDetails;

    /**
     * Gets the value of the errorCode property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setErrorCode(BigInteger value) {
        // Any magnitude is accepted. Null omits error_code on output even though the element is
        // declared required.
        this.errorCode = value;
    }

    /**
     * Gets the value of the errorMsg property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getErrorMsg() {
        return errorMsg;
    }

    /**
     * Sets the value of the errorMsg property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setErrorMsg(BigInteger value) {
        this.errorMsg = value;
    }

    /**
     * Gets the value of the errorDetails property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getErrorDetails() {
        return errorDetails;
    }

    /**
     * Sets the value of the errorDetails property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setErrorDetails(BigInteger value) {
        this.errorDetails = value;
    }

}
