-- Retention: which roles give access to an entity's records and to a policy (RunUpdateRetention, the policy lists of
-- RetentionMetadataDAOImpl). Role 10 is the retention administrator.
CREATE TABLE IF NOT EXISTS XA_ENTITY_ROLES (
	ENTITY_ID INT,
	ROLE_ID INT
);
CREATE TABLE IF NOT EXISTS XA_POLICY_ROLE (
	POLICY_ID INT,
	ROLE_ID INT
);
MERGE INTO AM_ROLES (ROLE_ID, ROLE_NAME, ROLE_TYPE, ROLE_DESCRIPTION, ENABLED_FLAG) KEY (ROLE_ID)
	VALUES (10, 'RETENTION_ADMINISTRATOR', 'SYSTEM', 'Changes the retention of archived records', 'Y');
