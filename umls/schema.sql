-- The UMLS tables and columns that jdbc.UMLS_DB_Interface queries. Table names are upper-case
-- (MariaDB on Linux tells them apart by case); the default case-insensitive collation is needed,
-- because the queries compare 'eng' and 'pf' with the ENG and PF that UMLS stores.
CREATE TABLE IF NOT EXISTS MRCONSO (
  CUI char(8) NOT NULL,
  LAT char(3) NOT NULL,
  TS char(1) NOT NULL,
  STT varchar(3) NOT NULL,
  ISPREF char(1) NOT NULL,
  AUI varchar(9) NOT NULL,
  STR text NOT NULL,
  KEY (CUI), KEY (AUI), KEY (STR(64))
);
CREATE TABLE IF NOT EXISTS MRREL (
  CUI1 char(8) NOT NULL,
  REL varchar(4) NOT NULL,
  CUI2 char(8) NOT NULL,
  AUI2 varchar(9),
  RELA varchar(100),
  KEY (CUI1), KEY (AUI2)
);
CREATE TABLE IF NOT EXISTS MRSTY (
  CUI char(8) NOT NULL,
  TUI char(4) NOT NULL,
  STY varchar(50) NOT NULL,
  KEY (CUI)
);
