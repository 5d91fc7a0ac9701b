-- Made-up rows for the umls tests (loaded by .ci/run into umls/schema.sql's tables). VEGF: three
-- related concepts, PDGFA only by SIB; ABL1: BCR (gene, and an enzyme), CML (disease) and a PHYS function.
DELETE FROM MRCONSO; DELETE FROM MRREL; DELETE FROM MRSTY;
INSERT INTO MRCONSO (CUI, STR, LAT, TS, STT, ISPREF, AUI) VALUES
('C9000001','VEGF','ENG','S','VO','N','A9000001'),
('C9000001','VEGFA gene','ENG','P','PF','Y','A9000002'),
('C9000002','KDR gene','ENG','P','PF','Y','A9000003'),
('C9000003','Neoplasm','ENG','P','PF','Y','A9000004'),
('C9000004','Angiogenesis','ENG','P','PF','Y','A9000005'),
('C9000005','PDGFA gene','ENG','P','PF','Y','A9000006'),
('C9000010','ABL1','ENG','S','VO','N','A9000010'),
('C9000010','ABL1 gene','ENG','P','PF','Y','A9000011'),
('C9000011','BCR gene','ENG','P','PF','Y','A9000012'),
('C9000012','Chronic myeloid leukemia','ENG','P','PF','Y','A9000013'),
('C9000013','Protein-tyrosine kinase activity','ENG','P','PF','Y','A9000014'),
('C9000020','Leukemia','ENG','P','PF','Y','A9000020');
INSERT INTO MRREL (CUI1, REL, CUI2, AUI2, RELA) VALUES
('C9000001','RO','C9000002','A9000003','interacts_with'),
('C9000001','RO','C9000003','A9000004','associated_with'),
('C9000001','RO','C9000004','A9000005','has_physiologic_effect'),
('C9000001','SIB','C9000005','A9000006',''),
('C9000010','RO','C9000011','A9000012','interacts_with'),
('C9000010','RO','C9000012','A9000013','associated_with'),
('C9000010','RO','C9000013','A9000014','has_molecular_function'),
('C9000020','CHD','C9000012','A9000013','');
INSERT INTO MRSTY (CUI, TUI, STY) VALUES
('C9000001','T028','Gene or Genome'),('C9000002','T028','Gene or Genome'),('C9000005','T028','Gene or Genome'),
('C9000010','T028','Gene or Genome'),('C9000011','T028','Gene or Genome'),('C9000011','T126','Enzyme'),
('C9000003','T191','Neoplastic Process'),('C9000020','T191','Neoplastic Process'),
('C9000004','T042','Organ or Tissue Function'),('C9000012','T047','Disease or Syndrome'),
('C9000013','T044','Molecular Function');
