/*
 * Plain holder of one entity's details as fetched, with no XML binding. Each field has a getter
 * and an add method that sets it and returns this, so a record is filled in one chained call. Its
 * ids and descriptive fields match those that NCDS and NCDSProperties take, and it adds
 * driving-table and schema fields that those types have no place for.
 */
package com.valmeto.fas.exterro.bean;

public class RawNCDSDetails {

    /**
     * The same repository and entity id pair that NCDS takes; whether they are equal decides the
     * letter NCDS puts at the start of its ID.
     */
    private Integer repositoryId;
    private Integer entityId;
    private String repositoryName;
    private String entityName;
    /**
     * Kept as text, exactly as supplied.
     */
    private String freezeDate;
    private String owner;

    private String ownerEmail;


    private String archiveAreaName;
    private String applicationType;
    /**
     * A String, unlike the two Integer ids above.
     */
    private String drivingTableId;
    private String drivingTableName;
    private String minedSchemaName;
    private String usedMinedSchema;


    /**
     * Each getter returns its field as is, so a field that was never set reads as null.
     */
    public Integer getRepositoryId() {
        return repositoryId;
    }

    /**
     * Returns this so calls chain, as in new RawNCDSDetails().addRepositoryId(7).addEntityId(12).
     */
    public RawNCDSDetails addRepositoryId(Integer repositoryId) {
        this.repositoryId = repositoryId;
        return this;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public RawNCDSDetails addEntityId(Integer entityId) {
        this.entityId = entityId;
        return this;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public RawNCDSDetails addRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
        return this;
    }

    public String getEntityName() {
        return entityName;
    }

    public RawNCDSDetails addEntityName(String entityName) {
        this.entityName = entityName;
        return this;
    }

    public String getFreezeDate() {
        return freezeDate;
    }

    public RawNCDSDetails addFreezeDate(String freezeDate) {
        this.freezeDate = freezeDate;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public RawNCDSDetails addOwner(String owner) {
        this.owner = owner;
        return this;
    }


    public String getOwnerEmail() {
        return ownerEmail;
    }

    public RawNCDSDetails addOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
        return this;
    }


    public String getArchiveAreaName() {
        return archiveAreaName;
    }

    public RawNCDSDetails addArchiveAreaName(String archiveAreaName) {
        this.archiveAreaName = archiveAreaName;
        return this;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public RawNCDSDetails addApplicationType(String applicationType) {
        this.applicationType = applicationType;
        return this;
    }

    public String getDrivingTableId() {
        return drivingTableId;
    }

    public RawNCDSDetails addDrivingTableId(String drivingTableId) {
        this.drivingTableId = drivingTableId;
        return this;
    }

    public String getDrivingTableName() {
        return drivingTableName;
    }

    public RawNCDSDetails addDrivingTableName(String drivingTableName) {
        this.drivingTableName = drivingTableName;
        return this;
    }

    public String getMinedSchemaName() {
        return minedSchemaName;
    }

    /**
     * Set and read separately from usedMinedSchema; nothing here checks that the two agree.
     */
    public RawNCDSDetails addMinedSchemaName(String minedSchemaName) {
        this.minedSchemaName = minedSchemaName;
        return this;
    }

    public String getUsedMinedSchema() {
        return usedMinedSchema;
    }

    public RawNCDSDetails addUsedMinedSchema(String usedMinedSchema) {
        this.usedMinedSchema = usedMinedSchema;
        return this;
    }

}
