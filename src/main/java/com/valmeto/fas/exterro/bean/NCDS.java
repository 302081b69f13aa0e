/*
 * A data entity written as an NCDS element with an ID attribute built from its repository and
 * entity ids, then PROPERTIES, CRITERIAS, JOBS and ERROR in that order. The two ids are never
 * written as they stand and only feed getId. Criteria and jobs are appended through the add
 * methods to lists that start empty.
 */
package com.valmeto.fas.exterro.bean;

import com.valmeto.fas.exterro.enums.NCDSTypeCodeEnum;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"legalHoldEntityProperties", "criterias", "jobs","error"})
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class NCDS {

    // These ids are not written as they stand; getId joins them into the ID attribute.
    @XmlTransient
    private Integer repositoryId;
    @XmlTransient
    private Integer entityId;

    @XmlElement(name = "PROPERTIES")
    private NCDSProperties legalHoldEntityProperties;

    @XmlElementWrapper(name = "CRITERIAS")
    @XmlElement(name = "CRITERIA")
    private List<Criteria> criterias = new ArrayList<>();

    @XmlElementWrapper(name = "JOBS")
    @XmlElement(name = "JOB")
    private List<LegalHoldJob> jobs = new ArrayList<>();

    // Set only by the three-argument constructor, and omitted from the XML while null.
    @XmlElement(name = "ERROR")
    private String error;

    public NCDS() {
    }
    public NCDS(Integer repositoryId, Integer entityId) {
        this.repositoryId = repositoryId;
        this.entityId = entityId;
    }

    public NCDS(Integer repositoryId, Integer entityId, String error) {
        this.repositoryId = repositoryId;
        this.entityId = entityId;
        this.error = error;
    }


    // Equal ids give "A" plus both ids, so 7 and 7 give "A7_A7", while entity 12 in repository 7
    // gives "E12_A7". The equals call compares the Integer values, and a null repositoryId throws
    // NullPointerException.
    @XmlAttribute(name = "ID")
    public String getId() {
        if (repositoryId.equals(entityId))
            return NCDSTypeCodeEnum.A.name() + entityId + "_" + NCDSTypeCodeEnum.A.name() + repositoryId;
        else
            return NCDSTypeCodeEnum.E.name() + entityId + "_" + NCDSTypeCodeEnum.A.name() + repositoryId;
    }

    @XmlTransient
    public NCDSProperties getLegalHoldEntityProperties() {
        return legalHoldEntityProperties;
    }

    public void setLegalHoldEntityProperties(NCDSProperties legalHoldEntityProperties) {
        this.legalHoldEntityProperties = legalHoldEntityProperties;
    }

    // Each added job becomes a JOB element inside the one JOBS wrapper.
    public void addJob(LegalHoldJob job) {
        this.jobs.add(job);
    }
    public void addAllJobs(List<LegalHoldJob> jobs) {
        this.jobs.addAll(jobs);
    }

    public void addCriteria(Criteria criteria) {
        this.criterias.add(criteria);
    }
    public void addAllCriteria(List<Criteria> criterias) {
        this.criterias.addAll(criterias);
    }
}
