/*
 * One job entry for a legal hold or entity, written entirely as attributes: ID, TYPE, STATUS,
 * START_TIME and COMPLETION_TIME. STATUS holds a one-letter code that JobStatusCodeAdapter writes
 * as a word, and both timestamps go through DateXMLAdapter for their text form. Values are set by
 * chaining the add methods, each of which returns this.
 */
package com.valmeto.fas.exterro.bean;

import com.valmeto.fas.exterro.adapter.DateXMLAdapter;
import com.valmeto.fas.exterro.adapter.JobStatusCodeAdapter;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"id","type","status","startDateTime","completionDateTime"})
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class LegalHoldJob {

    @XmlAttribute(name = "ID")
    private Integer id;

    @XmlAttribute(name = "TYPE")
    private String type;

    // A stored "C" is written as STATUS="Completed", and an unknown code is written as an empty
    // string.
    @XmlAttribute(name = "STATUS")
    @XmlJavaTypeAdapter(JobStatusCodeAdapter.class)
    private String status;

    @XmlAttribute(name = "START_TIME")
    @XmlJavaTypeAdapter(DateXMLAdapter.class)
    private Timestamp startDateTime;

    @XmlAttribute(name = "COMPLETION_TIME")
    @XmlJavaTypeAdapter(DateXMLAdapter.class)
    private Timestamp completionDateTime;

    public LegalHoldJob() {}

    // Returns this so calls chain, as in new LegalHoldJob().addId(5).addStatus("R").
    public LegalHoldJob addId(Integer id) {
        this.id = id;
        return this;
    }


    public LegalHoldJob addType(String type) {
        this.type = type;
        return this;
    }

    public LegalHoldJob addStatus(String status) {
        this.status = status;
        return this;
    }


    public LegalHoldJob addStartDateTime(Timestamp startDateTime) {
        this.startDateTime = startDateTime;
        return this;
    }


    public LegalHoldJob addCompletionDateTime(Timestamp completionDateTime) {
        this.completionDateTime = completionDateTime;
        return this;
    }

    // Marked transient so the status binds only through the field and its adapter.
    @XmlTransient
    public String getStatus() {
        return status;
    }

    @XmlTransient
    public Integer getId() {
        return id;
    }
}
