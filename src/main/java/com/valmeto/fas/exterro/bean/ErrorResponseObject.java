/*
 * The XML_INFA document returned on failure: it echoes the REQUEST element and then an ERROR
 * element with the message. The no-argument constructor lets JAXB create it, and the getters are
 * marked transient so each value binds only through its annotated field.
 */
package com.valmeto.fas.exterro.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Shares the XML_INFA root name with the other response types, so the class chosen for
 * unmarshalling decides how a document is read.
 */
@XmlRootElement(name = "XML_INFA")
@XmlType(propOrder={"requestObject","errorMessage"})
public class ErrorResponseObject {

    @XmlElement(name = "REQUEST")
    private RequestObject requestObject;

    @XmlElement(name = "ERROR")
    private String errorMessage;


    public ErrorResponseObject(){

    }

    public ErrorResponseObject(RequestObject requestObject, String errorMessage) {
        this.requestObject = requestObject;
        this.errorMessage = errorMessage;
    }

    @XmlTransient
    public RequestObject getRequestObject() {
        return requestObject;
    }
    @XmlTransient
    public String getErrorMessage() {
        return errorMessage;
    }
}
