-- AirConfig's SensorCloud database (db/SensorDatabase) and update tables (airconfig/FirmwareUpdater).
-- Database, user and password are those of the shipped settings file (includes/database.settings).
-- Load as superuser (.ci/postgres.sh does): psql -U postgres -d postgres < 004_lorvetro/sql/schema.sql
SELECT 'CREATE ROLE airconfig' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'airconfig')\gexec
ALTER ROLE airconfig LOGIN PASSWORD 'airconfig-pw';
SELECT 'CREATE DATABASE airconfig OWNER airconfig'
	WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'airconfig')\gexec
\connect airconfig
SET ROLE airconfig;

-- sensor infos (AppSettings.sensorInfoTable); select * is read by position; gateways too (type 99)
CREATE TABLE IF NOT EXISTS airconfig_sensors (
	serial   TEXT PRIMARY KEY,  -- 8 hex digits
	network  TEXT,              -- 8 hex digits
	aes      TEXT,              -- 32 hex digits
	name     TEXT,
	location TEXT,
	type     INTEGER,
	channel  INTEGER
);

-- time stamps (epoch millis, 0 = none) of a gateway's cloud backups; select * is read by position
CREATE TABLE IF NOT EXISTS gateway (
	serial           TEXT PRIMARY KEY,
	timestamp_manual BIGINT NOT NULL DEFAULT 0,
	timestamp_auto   BIGINT NOT NULL DEFAULT 0
);

-- latest AirConfig versions (1.00.33 = 10033)
CREATE TABLE IF NOT EXISTS airconfig_update (
	final_version BIGINT NOT NULL,
	beta_version  BIGINT NOT NULL
);

-- latest gateway firmware (AABBCCDD = AA*1000000 + BB*10000 + CC*100 + DD) and its download URLs,
-- whose last path element is the file name gw_fw_AABBCCDD.bin
CREATE TABLE IF NOT EXISTS gateway_update (
	final_version BIGINT NOT NULL,
	beta_version  BIGINT NOT NULL,
	final_path    TEXT NOT NULL,
	beta_path     TEXT NOT NULL
);
