-- Retention: which roles give access to an entity's records and to a policy (RunUpdateRetention, the policy lists of
-- RetentionMetadataDAOImpl).
CREATE TABLE IF NOT EXISTS XA_ENTITY_ROLES (
	ENTITY_ID INT,
	ROLE_ID INT
);
CREATE TABLE IF NOT EXISTS XA_POLICY_ROLE (
	POLICY_ID INT,
	ROLE_ID INT
);
