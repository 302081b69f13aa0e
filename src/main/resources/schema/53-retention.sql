-- Retention: which roles give access to a policy (the policy lists of RetentionMetadataDAOImpl); the roles that give
-- access to an entity's records are those of XA_ROLE_ENTITY_ACCESS (schema/55-legalhold.sql).
CREATE TABLE IF NOT EXISTS XA_POLICY_ROLE (
	POLICY_ID INT,
	ROLE_ID INT
);

-- The calculated retention report (R2): a job's rows (up to 8 values each, as the report query gives them) by rule.
CREATE TABLE IF NOT EXISTS XA_RETENTION_DATA (
	JOB_ID INT,
	RULE VARCHAR(255),
	DATA1 VARCHAR(255),
	DATA2 VARCHAR(255),
	DATA3 VARCHAR(255),
	DATA4 VARCHAR(255),
	DATA5 VARCHAR(255),
	DATA6 VARCHAR(255),
	DATA7 VARCHAR(255),
	DATA8 VARCHAR(255),
	CREATION_DATE TIMESTAMP
);

-- The expired records report (R3): counts per entity table and per policy of a job (POLICY_NO -1: all policies).
CREATE TABLE IF NOT EXISTS XA_ER_ENTITY_REPORT (
	JOB_ID INT,
	POLICY_NO INT,
	ENTITY_ID INT,
	ENTITY_NAME VARCHAR(255),
	EXPIRED_COUNT INT,
	LEGALHOLD_COUNT INT,
	TABLE_NAME VARCHAR(512),
	TOTAL_RECORDS_COUNT INT,
	LEGALHOLD_GROUP_NAMES VARCHAR(4000)
);
CREATE TABLE IF NOT EXISTS XA_ER_POLICY_REPORT (
	JOB_ID INT,
	POLICY_NO INT,
	SOURCE_REP_NAME VARCHAR(255),
	EXPIRED_COUNT INT,
	LEGALHOLD_COUNT INT,
	POLICY_DESCRIPTION VARCHAR(1000)
);
-- The mail server the reports are sent through (the stand-in writes the mail into mail.outbox.dir).
MERGE INTO AM_SYSTEM_PROFILE (ATTR_NAME, ATTR_VALUE) KEY (ATTR_NAME) VALUES ('MAIL_SERVER', 'localhost');
