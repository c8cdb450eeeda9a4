-- Tables of art.servers.controller.ControllerDatabase, created at start when missing.
-- One table per stored class, named after its simple class name in lower case. "object" holds the
-- whole object as JSON; every other column is copied from the object's public field of the same
-- name, so that where clauses can filter on it. The primary key is the key of updateOrAddObject.

CREATE TABLE IF NOT EXISTS devicepersistencetimeless
(
	type varchar(255) NOT NULL,
	identifier varchar(255) NOT NULL,
	object jsonb NOT NULL,
	PRIMARY KEY (type, identifier)
);

CREATE TABLE IF NOT EXISTS rtz32_information_program
(
	device varchar(255) NOT NULL,
	program integer NOT NULL,
	object jsonb NOT NULL,
	PRIMARY KEY (device, program)
);

CREATE TABLE IF NOT EXISTS rtz32_persistent_configuration
(
	device varchar(255) NOT NULL,
	datetime timestamp(3) NOT NULL,
	object jsonb NOT NULL
);

CREATE INDEX IF NOT EXISTS rtz32_persistent_configuration_device ON rtz32_persistent_configuration (device, datetime);
