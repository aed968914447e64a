-- AirSpy's cloud database (sensorinfo/CloudCommunicator) and update tables (update/UpdateChecker,
-- queries Update.query* of the language file). Database, role and password are the constants in the code.
-- Load as superuser (.ci/postgres.sh does): psql -U postgres -d postgres < 002_lorvetro/sql/schema.sql
SELECT 'CREATE ROLE "DB_USER"' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'DB_USER')\gexec
ALTER ROLE "DB_USER" LOGIN PASSWORD 'DB_PASSWORD';
SELECT 'CREATE DATABASE airprobedb OWNER "DB_USER"'
	WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'airprobedb')\gexec
\connect airprobedb
SET ROLE "DB_USER";

-- select * is read by position: enocean_id, profile, short_description, description
CREATE TABLE IF NOT EXISTS sensor_info (
	enocean_id        BIGINT PRIMARY KEY,
	profile           TEXT,
	short_description TEXT,
	description       TEXT
);

-- radios known to the maker: any row for the stick's chip id means "radio known" (beta channel allowed)
CREATE TABLE IF NOT EXISTS radio (
	serial_number BIGINT PRIMARY KEY
);

-- one row per product; versions as numbers (AirSpy 4.07.00 = 40700), paths are download URLs
CREATE TABLE IF NOT EXISTS software_update (
	product       TEXT PRIMARY KEY,
	final_version BIGINT NOT NULL,
	beta_version  BIGINT NOT NULL,
	final_path    TEXT NOT NULL,
	beta_path     TEXT NOT NULL
);

-- change log lines shown in the update dialog; channel 'beta' or 'final'
CREATE TABLE IF NOT EXISTS change_log (
	channel     TEXT NOT NULL,
	version     BIGINT NOT NULL,
	custom_text TEXT NOT NULL
);
