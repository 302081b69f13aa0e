/*
 * The PROPERTIES block of an NCDS element, built by chaining add methods that each return this.
 * propOrder fixes the element order as NAME, APPLICATION, APPLICATION_TYPE, OWNER, OWNEREMAIL,
 * FREEZEDATE, ARCHIVE_AREA, LH_COUNT and TOTAL_COUNT, which is not the order of the fields.
 * Getters are marked transient so values bind only through the fields.
 */
package com.valmeto.fas.exterro.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
        "entityName",
        "repositoryName",
        "applicationType",
        "owner",
        "ownerEmail",
        "freezeDate",
        "archiveAreaName",
        "legalHoldCount",
        "totalCount"
})
public class NCDSProperties {

    @XmlElement(name = "NAME")
    private String entityName;

    // The repository name is written as the APPLICATION element, not as a REPOSITORY element.
    @XmlElement(name = "APPLICATION")
    private String repositoryName;

    @XmlElement(name = "OWNER")
    private String owner;

    @XmlElement(name = "OWNEREMAIL")
    private String ownerEmail;

    // Kept as text and written exactly as given, with no date parsing or formatting here.
    @XmlElement(name = "FREEZEDATE")
    private String freezeDate;

    @XmlElement(name = "ARCHIVE_AREA")
    private String archiveAreaName;

    @XmlElement(name = "APPLICATION_TYPE")
    private String applicationType;

    // Both counts are boxed Longs, so an unset count is null and its element is left out of the
    // XML.
    @XmlElement(name = "TOTAL_COUNT")
    private Long totalCount;

    // Written as LH_COUNT, just before TOTAL_COUNT, as propOrder sets.
    @XmlElement(name = "LH_COUNT")
    private Long legalHoldCount;

    public NCDSProperties() {
    }

    // Marked transient so each value binds only through its field.
    @XmlTransient
    public String getRepositoryName() {
        return repositoryName;
    }

    @XmlTransient
    public String getArchiveAreaName() {
        return archiveAreaName;
    }

    @XmlTransient
    public String getApplicationType() {
        return applicationType;
    }

    @XmlTransient
    public String getEntityName() {
        return entityName;
    }

    @XmlTransient
    public String getOwner() {
        return owner;
    }

    @XmlTransient
    public String getOwnerEmail() {
        return ownerEmail;
    }

    @XmlTransient
    public String getFreezeDate() {
        return freezeDate;
    }

    // Returns this so all properties can be set in one chained expression.
    public NCDSProperties addOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public NCDSProperties addOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
        return this;
    }

    public NCDSProperties addEntityName(String entityName) {
        this.entityName = entityName;
        return this;
    }

    public NCDSProperties addFreezeDate(String freezeDate) {
        this.freezeDate = freezeDate;
        return this;
    }


    // Its parameter is named appName, but it sets repositoryName, which is written as APPLICATION.
    public NCDSProperties addRepositoryName(String appName) {
        this.repositoryName = appName;
        return this;
    }

    public NCDSProperties addArchiveAreaName(String archiveAreaName) {
        this.archiveAreaName = archiveAreaName;
        return this;
    }

    public NCDSProperties addApplicationType(String applicationType) {
        this.applicationType = applicationType;
        return this;
    }

    // No getter is shown for either count, so they are read back only from the written XML.
    public NCDSProperties addTotalCount(Long totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public NCDSProperties addLegalHoldCount(Long legalHoldCount) {
        this.legalHoldCount = legalHoldCount;
        return this;
    }
}
