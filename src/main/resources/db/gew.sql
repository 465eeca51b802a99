-- gew/*.java, gew/gmw, gew/pdf: tables and views of their jobs.
-- From other files: GEW_PROBE (ofw.sql), GEW_PNST (was.sql), GEW_MESSWERT_GUETE, GEW_DEFAULT_DIMENSION,
-- the DB view GEW_MESSWERT_V and the keylist GEW_SL_DIMENSION (wfis_view.sql).

-- units with their factor to the base unit (gew.MwConv, FISGEW/GEQUA)
CREATE TABLE UIS_DIMENSION (DIMENSION_NR INT PRIMARY KEY, GRUNDDIMENSION_NR INT, UMRECHNUNGSFAKTOR DOUBLE);
-- the same on FAQHYD, where the base unit is GRUNDEINHEIT_NR
CREATE TABLE PAR_DIMENSION (DIMENSION_NR INT PRIMARY KEY, GRUNDEINHEIT_NR INT, UMRECHNUNGSFAKTOR DOUBLE);

-- default unit per medium and parameter, button "Messwerte umrechnen" (gew.CmdPanelDefaultDim);
-- a changed unit converts the valid BGs (gew.ValidBgUpdater)
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, CMD_PANEL_TYPE, UPDATER_TYPE)
VALUES ('GEW_DEFAULT_DIMENSION', 'Default-Dimensionen',
        'SELECT DD.MEDIUM_NR, DD.PARAMETER_NR, DD.DIMENSION_NR FROM GEW_DEFAULT_DIMENSION DD',
        'DD.MEDIUM_NR, DD.PARAMETER_NR', 'GEW_DEFAULT_DIMENSION', 'MEDIUM_NR,PARAMETER_NR',
        'gew.CmdPanelDefaultDim', 'gew.ValidBgUpdater');

-- valid quantification limits (BG) per period (gew.CmdPanelValidBg, gew.ValidBgUpgrader, gew.GewBgModel)
CREATE TABLE GEW_VALID_BG (NR BIGINT PRIMARY KEY, NAME VARCHAR(100), DATUM_VON TIMESTAMP, DATUM_BIS TIMESTAMP);
CREATE SEQUENCE GEW_VALID_BG_S START WITH 1000;
CREATE TABLE GEW_BG (
  NR BIGINT NOT NULL, PNST_NR BIGINT NOT NULL, MEDIUM_NR INT NOT NULL, ART_PROBE_NR INT NOT NULL,
  PARAMETER_NR INT NOT NULL, DIMENSION_NR INT, ANZAHL_BGS INT, VALIDE_BG DOUBLE, USR_BG DOUBLE,
  BGS VARCHAR(4000), LAST_BGS VARCHAR(4000), BG_SET BOOLEAN, DIFF BOOLEAN, PRB BOOLEAN,
  PRIMARY KEY (NR, PNST_NR, MEDIUM_NR, ART_PROBE_NR, PARAMETER_NR)
);
-- a new period starts where the one before it ends (gew.VonBisModel)
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, KEY_SEQUENCE, CMD_PANEL_TYPE,
                       MODEL_TYPE, MODEL_PARAMS)
VALUES ('GEW_VALID_BG', 'Valide Bestimmungsgrenzen', 'SELECT V.NR, V.NAME, V.DATUM_VON, V.DATUM_BIS FROM GEW_VALID_BG V',
        'V.DATUM_VON', 'GEW_VALID_BG', 'NR', 'GEW_VALID_BG_S', 'gew.CmdPanelValidBg', 'gew.VonBisModel', 'DATUM_VON DATUM_BIS');
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, MODEL_TYPE, IN_MENU)
SELECT V, 'Bestimmungsgrenzen',
       'SELECT BG.NR, BG.PNST_NR, BG.MEDIUM_NR, BG.ART_PROBE_NR, BG.PARAMETER_NR, BG.DIMENSION_NR, BG.ANZAHL_BGS, '
       || 'BG.VALIDE_BG, BG.USR_BG, BG.BGS, BG.LAST_BGS, BG.BG_SET, BG.DIFF, BG.PRB FROM GEW_BG BG',
       'BG.PNST_NR, BG.PARAMETER_NR', 'GEW_BG', 'NR,PNST_NR,MEDIUM_NR,ART_PROBE_NR,PARAMETER_NR', M, 0
FROM (VALUES ('GEW_BG', 'gew.GewBgModel'), ('GEW_BG_UPDATE', NULL)) T(V, M);
-- the period's BGs in the tab under it; where there are several, the user picks one in USR_BG (gew.BgEditor: dialog
-- on GEW_BGS, one radio-style row per line of BGS)
INSERT INTO XCNF_LINK (MASTER_VIEW, DETAIL_VIEW, LINK_NAME, MASTER_COLUMNS, DETAIL_COLUMNS, IS_DEFAULT, IS_SATELLITE)
VALUES ('GEW_VALID_BG', 'GEW_BG', 'BG', 'NR', 'BG.NR', 1, 1);
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, EDITOR_TYPE) VALUES ('GEW_BG', 'USR_BG', 'gewählte BG', 'gew.BgEditor');
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, MODEL_TYPE, IN_MENU)
VALUES ('GEW_BGS', 'Bestimmungsgrenzen', 'SELECT FALSE SEL, CAST(NULL AS VARCHAR(200)) BGS FROM DUAL', 'gew.BgModel', 0);
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, INIT_PARAMS) VALUES ('GEW_BGS', 'SEL', 'Auswahl', 'false');

-- limit values of a limit list with their conditions (gew.CmdPanelGrwBed "Syntax-Prüfung", gew.GrwUpdater);
-- BER_KEY, TYP_KEY, BEDINGUNGEN_KEY: the key values as loaded, by which the updater finds the row
CREATE TABLE GEW_GRW (
  GRW_LISTE_NR BIGINT NOT NULL, MEDIUM_NR INT NOT NULL, PARAMETER_NR INT NOT NULL, BERECHNUNG_NR INT NOT NULL,
  TYP VARCHAR(100) NOT NULL, BEDINGUNGEN VARCHAR(1000) NOT NULL, DIMENSION_NR INT, GRENZWERT DOUBLE, SORTIERUNG INT,
  EG_NR VARCHAR(20), QUAL_ZIEL_OBEN DOUBLE, QUAL_ZIEL_UNTEN DOUBLE, GRENZE_UNTEN VARCHAR(100), GRENZE_OBEN VARCHAR(100),
  KLASSE INT, BG_FARBE INT, FG_FARBE INT, KLEINER_BG BOOLEAN, PRIMARY KEY (GRW_LISTE_NR, MEDIUM_NR, PARAMETER_NR, BERECHNUNG_NR, TYP, BEDINGUNGEN)
);
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, CMD_PANEL_TYPE, UPDATER_TYPE)
VALUES ('GEW_GRW', 'Grenzwerte',
        'SELECT G.GRW_LISTE_NR, G.MEDIUM_NR, G.PARAMETER_NR, G.BERECHNUNG_NR, G.TYP, G.BEDINGUNGEN, G.DIMENSION_NR, '
        || 'G.GRENZWERT, G.SORTIERUNG, G.EG_NR, G.QUAL_ZIEL_OBEN, G.QUAL_ZIEL_UNTEN, G.GRENZE_UNTEN, G.GRENZE_OBEN, G.KLASSE, '
        || 'G.BG_FARBE, G.FG_FARBE, G.KLEINER_BG, G.BERECHNUNG_NR BER_KEY, G.TYP TYP_KEY, G.BEDINGUNGEN BEDINGUNGEN_KEY FROM GEW_GRW G',
        'G.GRW_LISTE_NR, G.SORTIERUNG', 'GEW_GRW', 'GRW_LISTE_NR,MEDIUM_NR,PARAMETER_NR,BERECHNUNG_NR,TYP,BEDINGUNGEN',
        'gew.CmdPanelGrwBed', 'gew.GrwUpdater');

-- ion balance per sample (gew.IonenModel computes the columns from the values of GEW_MESSWERT_IONEN); "Messgrößen
-- berechnen" runs the formulas (GEW_PAR_BER) whose M_KONTEXT has a bit of the context asked for in GEW_PAR_BER_DIALOG
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, MODEL_TYPE, CMD_PANEL_TYPE)
SELECT 'GEW_IONEN', 'Ionenbilanz', 'SELECT P.PROB_NR, P.DATUM, CAST(NULL AS DOUBLE) '
       || REPLACE(C, ', ', ', CAST(NULL AS DOUBLE) ')
       || ', FALSE BEM, CAST(NULL AS VARCHAR(4000)) BEMERKUNGEN FROM GEW_PROBE P', 'P.PROB_NR', 'gew.IonenModel',
       'gew.CmdPanelGewProbeIonen'
FROM (VALUES ('NA_P, NA_P_MMOL, NA_P_EQ, NA_P_CEQ, K_P, K_P_MMOL, K_P_EQ, K_P_CEQ, NH4_P, NH4_P_MMOL, '
  || 'NH4_P_EQ, NH4_P_CEQ, CA_PP, CA_PP_MMOL, CA_PP_EQ, CA_PP_CEQ, MG_PP, MG_PP_MMOL, MG_PP_EQ, '
  || 'MG_PP_CEQ, FE_PP, FE_PP_MMOL, FE_PP_EQ, FE_PP_CEQ, FE_PPP, FE_PPP_MMOL, FE_PPP_EQ, FE_PPP_CEQ, '
  || 'MN_PP, MN_PP_MMOL, MN_PP_EQ, MN_PP_CEQ, AL_PPP, AL_PPP_MMOL, AL_PPP_EQ, AL_PPP_CEQ, HCO3_M, '
  || 'HCO3_M_MMOL, HCO3_M_EQ, HCO3_M_CEQ, CL_M, CL_M_MMOL, CL_M_EQ, CL_M_CEQ, NO3_M, NO3_M_MMOL, '
  || 'NO3_M_EQ, NO3_M_CEQ, NO2_M, NO2_M_MMOL, NO2_M_EQ, NO2_M_CEQ, SO4_MM, SO4_MM_MMOL, SO4_MM_EQ, '
  || 'SO4_MM_CEQ, OPO4_MMM, OPO4_MMM_MMOL, OPO4_MMM_EQ, OPO4_MMM_CEQ, KAT_SUM, KAT_MMOL_SUM, '
  || 'KAT_MEQ_SUM, AN_SUM, AN_MMOL_SUM, AN_MEQ_SUM, BILANZ')) T(C);
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, IN_MENU)
VALUES ('GEW_PAR_BER_DIALOG', 'Messgrößen berechnen', 'SELECT CAST(1 AS INT) KONTEXT_NR FROM DUAL', 0);
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL) VALUES ('GEW_PAR_BER_DIALOG', 'KONTEXT_NR', 'Kontext');
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, IN_MENU)
VALUES ('GEW_MESSWERT_IONEN', 'Ionen-Messwerte', 'SELECT M.MW_NR, M.PROB_NR, M.PARAMETER_NR, M.MESSWERT, '
        || 'M.BESTIMMUNGS_GRENZE, M.MW_KNZ_NR, M.DIMENSION_NR FROM GEW_MESSWERT_GUETE M', 'M.PARAMETER_NR', 0);

-- layout profiles to choose from (gew.CmdPanelLayout: "Einstellen", "Rücksetzen")
CREATE TABLE XCNF_LAYOUT_PROFILE (PROFILE_NR INT PRIMARY KEY, NAME VARCHAR(100));
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, CMD_PANEL_TYPE)
VALUES ('XCNF_LAYOUT_PROFILE', 'Layout-Profil', 'SELECT L.PROFILE_NR, L.NAME FROM XCNF_LAYOUT_PROFILE L', 'L.PROFILE_NR',
        'gew.CmdPanelLayout');

-- measured values with the search form of gew.GewMesswertSelectorDesc (site folder, period, parameter list ...);
-- ctrl-click on a column header sorts in the order of the selected folder or list (gew.MesswertCtrlSort)
CREATE TABLE GEW_ZT_MST_MAPPE_MST (BDO_NR BIGINT NOT NULL, MST_NR BIGINT NOT NULL, LFD_NR INT,
  PRIMARY KEY (BDO_NR, MST_NR));
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, SELECTOR_TYPE, MODEL_TYPE, MODEL_PARAMS)
VALUES ('GEW_MESSWERT_SUCHE', 'Messwerte (Suche)',
        'SELECT M.MW_NR, P.PROB_NR, PNST.MST_NR, P.PNST_NR, P.DATUM, M.PARAMETER_NR, M.MESSWERT, M.DIMENSION_NR '
        || 'FROM GEW_MESSWERT_GUETE M JOIN GEW_PROBE P ON P.PROB_NR = M.PROB_NR '
        || 'JOIN GEW_PNST PNST ON PNST.PNST_NR = P.PNST_NR',
        'P.DATUM, M.MW_NR', 'gew.GewMesswertSelectorDesc', 'xcnf.core.view.model.SorterViewModel',
        'gew.MesswertCtrlSort');

-- samples with the search form gew.ProbeSelectPane of gew.ProbeSelectorDesc (site folder, network, period, season)
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, SELECTOR_TYPE, SELECTOR_PARAMS)
VALUES ('GEW_PROBE_AUSWAHL', 'Proben (Auswahl)', 'SELECT P.PROB_NR, P.MST_NR, P.DATUM FROM GEW_PROBE P', 'P.DATUM',
        'gew.ProbeSelectorDesc', 'pane=gew.ProbeSelectPane start');

-- parameters with the search PARLISTE of gew.ParameterSelectorDesc (parameter list, group, programme);
-- ctrl-click on the parameter column sorts in the list's order (gew.ParameterCtrlSort)
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, SELECTOR_TYPE, SELECTOR_PARAMS, MODEL_TYPE, MODEL_PARAMS)
VALUES ('GEW_PARAMETER_AUSWAHL', 'Parameter (Auswahl)',
        'SELECT P.PARAMETER_NR, P.KURZNAME, P.LANGNAME FROM GEW_PARAMETER P', 'P.PARAMETER_NR',
        'gew.ParameterSelectorDesc', 'name=PARLISTE', 'xcnf.core.view.model.SorterViewModel', 'gew.ParameterCtrlSort');

-- GEQUA: "Untersuchungstypen/Zyklen korrigieren" on the samples (gew.CmdPanelGewProbe, gew.MwCorrect): the
-- investigation plan per year, site, sample type, medium and parameter (a DB view over the plan in the real system;
-- a plain table here, its rows entered in the menu view) gives each value its investigation types and cycle bits
CREATE TABLE GEW_SL_ZYKLUS (ZYKLUS_NR INT PRIMARY KEY, KURZNAME VARCHAR(100));
INSERT INTO XCNF_KEYLIST (KEYLIST_NAME, SELECT_TEXT) VALUES ('GEW_SL_ZYKLUS', 'SELECT ZYKLUS_NR, KURZNAME FROM GEW_SL_ZYKLUS');
CREATE TABLE GEW_GET_US_TYP (JAHR INT NOT NULL, MST_NR BIGINT NOT NULL, ART_PROBE_NR INT NOT NULL, MEDIUM_NR INT NOT NULL,
  PARAMETER_NR INT NOT NULL, KALENDER_WOCHE INT NOT NULL, WOCHEN_TAG INT, US_TYP_NR INT NOT NULL, ZYKLUS_NR INT NOT NULL,
  PRIMARY KEY (JAHR, MST_NR, ART_PROBE_NR, MEDIUM_NR, PARAMETER_NR, US_TYP_NR));
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS)
VALUES ('GEW_SL_ZYKLUS', 'Zyklen (Tage zwischen den Probenahmen)', 'SELECT Z.ZYKLUS_NR, Z.KURZNAME FROM GEW_SL_ZYKLUS Z',
        'Z.ZYKLUS_NR', 'GEW_SL_ZYKLUS', 'ZYKLUS_NR'),
       ('GEW_GET_US_TYP', 'Untersuchungsplan', 'SELECT U.JAHR, U.MST_NR, U.ART_PROBE_NR, U.MEDIUM_NR, U.PARAMETER_NR, '
        || 'U.KALENDER_WOCHE, U.WOCHEN_TAG, U.US_TYP_NR, U.ZYKLUS_NR FROM GEW_GET_US_TYP U', 'U.JAHR, U.MST_NR, U.PARAMETER_NR',
        'GEW_GET_US_TYP', 'JAHR,MST_NR,ART_PROBE_NR,MEDIUM_NR,PARAMETER_NR,US_TYP_NR');
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, COLUMN_TYPE, KEYLIST)
VALUES ('GEW_GET_US_TYP', 'ZYKLUS_NR', 'Zyklus', 'ColumnDescKeylist', 'GEW_SL_ZYKLUS');
CREATE TABLE GEW_ZT_USTYP_MW (MW_NR BIGINT NOT NULL, US_TYP_NR INT NOT NULL, PRIMARY KEY (MW_NR, US_TYP_NR));
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, IN_MENU)
VALUES ('GEW_MESSWERT_CORRECT', 'Messwerte (Zyklus)', 'SELECT M.MW_NR, M.PROB_NR, M.PARAMETER_NR, M.M_ZYKLUS '
        || 'FROM GEW_MESSWERT_GUETE M', 'M.MW_NR', 'GEW_MESSWERT_GUETE', 'MW_NR', 0),
       ('GEW_ZT_USTYP_MW', 'Untersuchungstypen des Messwerts', 'SELECT ZT.MW_NR, ZT.US_TYP_NR FROM GEW_ZT_USTYP_MW ZT',
        'ZT.US_TYP_NR', 'GEW_ZT_USTYP_MW', 'MW_NR,US_TYP_NR', 0);
INSERT INTO XCNF_LINK (MASTER_VIEW, DETAIL_VIEW, LINK_NAME, MASTER_COLUMNS, DETAIL_COLUMNS) VALUES
  ('GEW_CH_PROBE', 'GEW_MESSWERT_GUETE', 'ALLE_MW', 'PROB_NR', 'M.PROB_NR'),
  ('GEW_MESSWERT_CORRECT', 'GEW_ZT_USTYP_MW', 'US_TYP', 'MW_NR', 'ZT.MW_NR');

-- entry of a sample's quality values (tab "Messwerte" of the samples): MESSWERT shown by gew.GueteMwColumnDesc
-- (keylist texts for colour, smell and turbidity: GEW_SL_BEFUND per parameter, values < BG after the options), the investigation types typed into
-- US_TYPEN go to GEW_ZT_USTYP_MW (gew.GueteMwUsUpdater, valid types from GEW_US_TYP); pasted parameters get the default
-- unit of the sample's medium (gew.ParameterPaster)
CREATE TABLE GEW_US_TYP (US_TYP_NR INT PRIMARY KEY, NAME VARCHAR(100));
CREATE TABLE GEW_SL_BEFUND (PARAMETER_NR INT NOT NULL, NR INT NOT NULL, NAME VARCHAR(100), PRIMARY KEY (PARAMETER_NR, NR));
INSERT INTO XCNF_KEYLIST (KEYLIST_NAME, SELECT_TEXT)
SELECT K, 'SELECT NR, NAME FROM GEW_SL_BEFUND WHERE PARAMETER_NR = ' || P
FROM (VALUES ('GEW_SL_FAERBUNG', 1670), ('GEW_SL_GERUCH', 1666), ('GEW_SL_TRUEBUNG', 1451)) X(K, P);
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, KEY_SEQUENCE, PANEL_PARAMS,
                       UPDATER_TYPE, IN_MENU)
VALUES ('GEW_MESSWERT_ERFASSUNG', 'Messwerte der Probe', 'SELECT M.MW_NR, M.PROB_NR, M.PARAMETER_NR, M.MESSWERT, '
        || 'M.BESTIMMUNGS_GRENZE, M.MW_KNZ_NR, M.DIMENSION_NR, M.PRUEFVERMERK_NR, M.VERTRAUENSKLASSE_NR, '
        || '(SELECT LISTAGG(ZT.US_TYP_NR, '' '') WITHIN GROUP (ORDER BY ZT.US_TYP_NR) FROM GEW_ZT_USTYP_MW ZT '
        || 'WHERE ZT.MW_NR = M.MW_NR) US_TYPEN FROM GEW_MESSWERT_GUETE M', 'M.PARAMETER_NR', 'GEW_MESSWERT_GUETE', 'MW_NR',
        'GEW_MESSWERT_GUETE_S', 'paster=gew.ParameterPaster', 'gew.GueteMwUsUpdater', 0);
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, COLUMN_TYPE)
VALUES ('GEW_MESSWERT_ERFASSUNG', 'MESSWERT', 'Messwert', 'gew.GueteMwColumnDesc');
INSERT INTO XCNF_LINK (MASTER_VIEW, DETAIL_VIEW, LINK_NAME, MASTER_COLUMNS, DETAIL_COLUMNS, IS_SATELLITE)
VALUES ('GEW_CH_PROBE', 'GEW_MESSWERT_ERFASSUNG', 'Messwerte', 'PROB_NR', 'M.PROB_NR', 1);

-- total hardness of the river sites (read by the evaluations): coloured by gew.HaerteModel (< 1.4, <= 1.8, above)
CREATE TABLE OFW_MST_F (MST_NR BIGINT PRIMARY KEY, GESAMT_HAERTE DOUBLE);
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, MODEL_TYPE)
VALUES ('OFW_MST_F', 'Gesamthärte der Messstellen', 'SELECT F.MST_NR, F.GESAMT_HAERTE FROM OFW_MST_F F', 'F.MST_NR',
        'OFW_MST_F', 'MST_NR', 'gew.HaerteModel');

-- searches: sites by folder or network (gew.MstSelectorDesc), areas by area folder (gew.GebSelectorDesc), positions
-- around a point (gew.PosSelectorDesc, form gew.PosSelectPane), sampling points by the measured-value criteria on the
-- site (gew.BasicMstSelectorDesc)
CREATE TABLE GEW_GEBIET (GEBIET_NR BIGINT PRIMARY KEY, NAME VARCHAR(100));
CREATE TABLE GEW_ZT_MAPPE_GEBIET (BDO_NR BIGINT NOT NULL, GEBIET_NR BIGINT NOT NULL, PRIMARY KEY (BDO_NR, GEBIET_NR));
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, SELECTOR_TYPE, SELECTOR_PARAMS) VALUES
  ('GEW_MST_AUSWAHL', 'Messstellen (Auswahl)', 'SELECT MST.MST_NR, MST.NAME, MST.GEW_NR, MST.M_MST_TYP FROM GEW_MST MST',
   'MST.MST_NR',
   'gew.MstSelectorDesc', NULL),
  ('GEW_GEBIET_AUSWAHL', 'Gebiete (Auswahl)', 'SELECT GEW_GEBIET.GEBIET_NR, GEW_GEBIET.NAME FROM GEW_GEBIET',
   'GEW_GEBIET.GEBIET_NR', 'gew.GebSelectorDesc', NULL),
  ('GEW_POSITION_UMGEBUNG', 'Positionen (Umgebung)', 'SELECT POS.POSITION_NR, POS.MST_NR, POS.RW4, POS.HW4, '
   || 'MST.M_MST_TYP SUBTYPE FROM GEW_POSITION POS LEFT JOIN GEW_MST MST ON MST.MST_NR = POS.MST_NR',
   'POS.POSITION_NR', 'gew.PosSelectorDesc', 'pane=gew.PosSelectPane name=umgebung POS'),
  ('GEW_PNST_AUSWAHL', 'Probenahmestellen (Auswahl)', 'SELECT PNST.PNST_NR, PNST.MST_NR, MST.NAME, MST.M_MST_TYP FROM GEW_PNST PNST '
   || 'JOIN GEW_MST MST ON MST.MST_NR = PNST.MST_NR', 'PNST.PNST_NR', 'gew.BasicMstSelectorDesc', NULL);

-- display options (gew.Options, loaded at the start, "Extras" > "Optionen"): how values below the BG show in the
-- measured-value grids (MW_RENDER_TYPE: gew.GueteMwRenderer, MW_ANSICHT_TYPE: ofw.MwRenderer), frames maximised
INSERT INTO XCNF_KEYLIST (KEYLIST_NAME, SELECT_TEXT) VALUES ('GEW_SL_MW_DARSTELLUNG', 'SELECT * FROM (VALUES (0, ''Messwert''),'
  || ' (1, ''leer''), (2, ''<BG''), (3, ''Faktor*BG''), (4, ''BG''), (5, ''-BG'')) K(NR, NAME)');
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, IN_MENU)
VALUES ('GEW_OPTIONS', 'Optionen', 'SELECT 0 MW_RENDER_TYPE, 2 MW_ANSICHT_TYPE, FALSE VOLLBILD FROM DUAL', 0);
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, KEYLIST) VALUES
  ('GEW_OPTIONS', 'MW_RENDER_TYPE', 'Messwerte < BG (Messwerte)', 'GEW_SL_MW_DARSTELLUNG'),
  ('GEW_OPTIONS', 'MW_ANSICHT_TYPE', 'Messwerte < BG (Ansichten A/B/C)', 'GEW_SL_MW_DARSTELLUNG'),
  ('GEW_OPTIONS', 'VOLLBILD', 'Fenster im Vollbild', NULL);

-- site types (table GEW_SL_MST_TYP: wfis_view.sql): the types of the selected sites (tab, gew.MstLinkGen), of a
-- sampling point's site (double click, gew.MstSingleLinkGen) and of the sites at the selected positions (tab,
-- gew.PosLinkGen; SUBTYPE: the site's type); a link value generator @{class} gives the bits of the site types, all valid
-- types where none is set; a type's sites (tab), whose types gew.AuftragMstValidator checks against it on saving
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, VALIDATOR_TYPE, IN_MENU) VALUES
  ('GEW_SL_MST_TYP', 'Messstellentypen', 'SELECT T.MST_TYP_NR, T.NAME, T.GUELTIG FROM GEW_SL_MST_TYP T', 'T.SORTIERUNG',
   NULL, NULL, NULL, 1),
  ('GEW_MST_DES_TYPS', 'Messstellen des Typs', 'SELECT M.MST_NR, M.NAME, M.M_MST_TYP FROM GEW_MST M', 'M.MST_NR',
   'GEW_MST', 'MST_NR', 'gew.AuftragMstValidator', 0);
INSERT INTO XCNF_LINK (MASTER_VIEW, DETAIL_VIEW, LINK_NAME, MASTER_COLUMNS, DETAIL_COLUMNS, IS_DEFAULT, IS_SATELLITE,
                       WHERE_TEMPLATE) VALUES
  ('GEW_MST_AUSWAHL', 'GEW_SL_MST_TYP', 'Typen', 'M_MST_TYP', 'T.MST_TYP_NR', 0, 1, 'BITAND(T.MST_TYP_NR, @{gew.MstLinkGen}) <> 0'),
  ('GEW_PNST_AUSWAHL', 'GEW_SL_MST_TYP', 'Typen', 'M_MST_TYP', 'T.MST_TYP_NR', 1, 0,
   'BITAND(T.MST_TYP_NR, @{gew.MstSingleLinkGen}) <> 0'),
  ('GEW_POSITION_UMGEBUNG', 'GEW_SL_MST_TYP', 'Typen', 'SUBTYPE', 'T.MST_TYP_NR', 0, 1,
   'BITAND(T.MST_TYP_NR, @{gew.PosLinkGen}) <> 0'),
  ('GEW_SL_MST_TYP', 'GEW_MST_DES_TYPS', 'Messstellen', 'MST_TYP_NR', 'M.M_MST_TYP', 0, 1, 'BITAND(M.M_MST_TYP, @MST_TYP_NR) <> 0');

-- structures (GEW_BAUWERK, garvenor.dt.ui.ViewCreator.BAUWERK): a boreholes's structure and its well's
-- structure (GW_AUFSCHLUSS: AU_NR, WF_BW_NR) keep one name (gew.AuWfNameUpdater, asks); only the responsible office
-- changes a structure (gew.CheckAccessUpdater: ZUST_DST_NR, unless superuser)
CREATE TABLE GEW_BAUWERK (BAUWERK_NR BIGINT PRIMARY KEY, NAME VARCHAR(100), ZUST_DST_NR INT);
CREATE TABLE GW_AUFSCHLUSS (AU_NR BIGINT PRIMARY KEY, WF_BW_NR BIGINT);
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, UPDATER_TYPE) VALUES
  ('GEW_BAUWERK', 'Bauwerke', 'SELECT B.BAUWERK_NR, B.NAME, B.ZUST_DST_NR FROM GEW_BAUWERK B', 'B.BAUWERK_NR',
   'GEW_BAUWERK', 'BAUWERK_NR', 'gew.CheckAccessUpdater'),
  ('GW_AUFSCHLUSS', 'Aufschlüsse', 'SELECT A.AU_NR, B.BAUWERK_NR, B.NAME, A.WF_BW_NR FROM GW_AUFSCHLUSS A '
   || 'JOIN GEW_BAUWERK B ON B.BAUWERK_NR = A.AU_NR', 'A.AU_NR', 'GEW_BAUWERK', 'BAUWERK_NR', NULL);
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, UPDATE_GENERATOR_TYPE) VALUES
  ('GEW_BAUWERK', 'NAME', 'Name', 'gew.AuWfNameUpdater'), ('GW_AUFSCHLUSS', 'NAME', 'Name', 'gew.AuWfNameUpdater');

-- a new day of a measurement series (GEW_MESSREIHE: ofw.sql, tab of the sites) is proposed on the next day of its period
-- (gew.NextIntervallTimeGenerator: PERIODE, month days in GW_SL_WIEDERHOLZEITRAUM.KURZNAME); the processing notes of
-- a quantity value are bits (keylist gew.keyListClassPackage.GewSlMengeBvermerk)
CREATE TABLE GW_SL_WIEDERHOLZEITRAUM (NR INT PRIMARY KEY, KURZNAME VARCHAR(50), LANGNAME VARCHAR(100));
INSERT INTO GW_SL_WIEDERHOLZEITRAUM VALUES (1, '1', 'monatlich'), (2, '1 15', 'halbmonatlich'),
  (4, '1 8 15 22', 'wöchentlich');
INSERT INTO XCNF_KEYLIST (KEYLIST_NAME, SELECT_TEXT)
VALUES ('GW_SL_WIEDERHOLZEITRAUM', 'SELECT NR, LANGNAME, KURZNAME FROM GW_SL_WIEDERHOLZEITRAUM');
INSERT INTO XCNF_LINK (MASTER_VIEW, DETAIL_VIEW, LINK_NAME, MASTER_COLUMNS, DETAIL_COLUMNS, IS_SATELLITE) VALUES
  ('GEW_MST', 'GEW_MESSREIHE', 'Messreihen', 'MST_NR', 'K.MST_NR', 1),
  ('GEW_MESSREIHE', 'GEW_MESSWERT_MENGE', 'Tageswerte', 'MESSREIHEN_NR', 'M.MESSREIHEN_NR', 1);
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, COLUMN_TYPE, KEYLIST, VALUE_GENERATOR_TYPE) VALUES
  ('GEW_MESSREIHE', 'PERIODE', 'Periode', NULL, 'GW_SL_WIEDERHOLZEITRAUM', NULL),
  ('GEW_MESSWERT_MENGE', 'DATUM', 'Datum', NULL, NULL, 'gew.NextIntervallTimeGenerator'),
  ('GEW_MESSWERT_MENGE', 'M_BEARBEITUNGSVERMERK', 'Bearbeitungsvermerk', 'ColumnDescMultipleChoice',
   'gew.keyListClassPackage.GewSlMengeBvermerk', NULL);

-- a new sampling point of a lake site lies 10 m below the deepest one (gew.TiefeGenerator): only in the site's tab
-- "Tiefen", the sampling points that carry a depth (a river's points have none; tab "PNST": GEW_PNST, was.sql)
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, WHERE_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, KEY_SEQUENCE, IN_MENU)
VALUES ('GEW_PNST_TIEFE', 'Probestellen mit Tiefe', 'SELECT pnst.PNST_NR, pnst.MST_NR, pnst.PNST, pnst.TIEFE FROM GEW_PNST pnst',
        'pnst.TIEFE IS NOT NULL', 'pnst.TIEFE', 'GEW_PNST', 'PNST_NR', 'GEW_PNST_S', 0);
INSERT INTO XCNF_LINK (MASTER_VIEW, DETAIL_VIEW, LINK_NAME, MASTER_COLUMNS, DETAIL_COLUMNS, IS_SATELLITE)
VALUES ('GEW_MST', 'GEW_PNST_TIEFE', 'Tiefen', 'MST_NR', 'pnst.MST_NR', 1);
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, VALUE_GENERATOR_TYPE)
VALUES ('GEW_PNST_TIEFE', 'TIEFE', 'Tiefe [m]', 'gew.TiefeGenerator');

-- sampling kinds: their extra attributes (GLB_PROBENAHMEART_EXT), made to match the kinds on each refresh
-- (gew.PnArtPanel; Oracle's to_number, which H2 lacks: null stays null)
CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR 'java.lang.Double.valueOf(double)';
CREATE TABLE GLB_PROBENAHMEART (P_ID INT PRIMARY KEY, NAME VARCHAR(100));
CREATE TABLE GLB_PROBENAHMEART_EXT (P_ID INT PRIMARY KEY, BEMERKUNG VARCHAR(200), MESS_DAUER INT, SORTIERUNG INT,
  UBA_CODE INT);
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, ORDER_BY, TABLE_NAME, KEY_COLUMNS, PANEL_TYPE)
VALUES ('GLB_PROBENAHMEART_EXT', 'Probenahmearten (Zusatzangaben)', 'SELECT E.P_ID, P.NAME, E.BEMERKUNG, E.MESS_DAUER, '
        || 'E.SORTIERUNG, E.UBA_CODE FROM GLB_PROBENAHMEART_EXT E JOIN GLB_PROBENAHMEART P ON P.P_ID = E.P_ID', 'E.P_ID',
        'GLB_PROBENAHMEART_EXT', 'P_ID', 'gew.PnArtPanel');

-- the original biological values only (gew.OfwMesswertModifier and-s "m.original is not null" to the query;
-- OFW_MESSWERT, OFW_TAXA: was_bio.sql)
INSERT INTO XCNF_VIEW (VIEW_NAME, TITLE, SELECT_TEXT, WHERE_TEXT, ORDER_BY, VIEW_MODIFIER_TYPE)
VALUES ('OFW_MESSWERT_ORIGINAL', 'Messwerte Biologie (Originale)', 'SELECT M.MW_NR, M.PROB_NR, M.DV_NR, T.TAXON_NAME, '
        || 'M.MESSWERT, M.DIMENSION_NR, M.ORIGINAL FROM OFW_MESSWERT M, OFW_TAXA T', 'T.DV_NR = M.DV_NR',
        'M.PROB_NR, T.TAXON_NAME', 'gew.OfwMesswertModifier');

-- the formulas of a calculation profile (tab) show the parameters' short names (gew.ColumnDescParFormel with
-- gew.ParFormelRenderer; views GEW_PAR_BER_PROFILE, GEW_ZT_PAR_BER_PROFILE: wfis_view.sql)
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, COLUMN_TYPE)
VALUES ('GEW_ZT_PAR_BER_PROFILE', 'FORMEL', 'Formel', 'gew.ColumnDescParFormel');
INSERT INTO XCNF_LINK (MASTER_VIEW, DETAIL_VIEW, LINK_NAME, MASTER_COLUMNS, DETAIL_COLUMNS, IS_SATELLITE)
VALUES ('GEW_PAR_BER_PROFILE', 'GEW_ZT_PAR_BER_PROFILE', 'Formeln', 'NR', 'ZT.PROFILE_NR', 1);

-- measuring networks (GEW_MESSNETZ, GEW_ZT_MESSNETZ_MST and the view of its sites: garvenor.sql): a network's name
-- shows its year (gew.MessnetzRenderer); a site added to a network brings its sampling points along
-- (gew.ZtMessnetzUpdater into GEW_ZT_MESSNETZ_MST_PNST: was.sql)
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, LABEL, RENDERER_TYPE)
VALUES ('GEW_MESSNETZ', 'LANGNAME', 'Name', 'gew.MessnetzRenderer');
UPDATE XCNF_VIEW SET TABLE_NAME = 'GEW_ZT_MESSNETZ_MST', KEY_COLUMNS = 'MESSNETZ_NR,MST_NR',
  UPDATER_TYPE = 'gew.ZtMessnetzUpdater' WHERE VIEW_NAME = 'GEW_MESSNETZ_MST';
