/*
 * Generates the sampling records (PERLA_PN) and samples (PERLA_PROBE) of one export from its
 * orders and sampling sites, keeping the SQL as constant templates. generateProben first checks
 * that the export has no PN rows yet and a positive ANZ. For each rank from 1 to ANZ it then
 * inserts PN rows, followed by the samples that point at the PN of that rank, and optionally adds
 * physiography rows at the end. Key values come from the implementer's getNextvalFrom, whose text
 * fills the %s slot of the insert templates. PN_PER_PNST of the export decides whether PN rows are
 * made per measuring site or per sampling site.
 */
package wfis.perla;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;

public interface PerlaLosHelper {
    String PNS_EXIST_SQL = "select count(*) from PERLA_PN where EXPORT_NR=?";
    String INSERT_INTO_PERLA_PN_PER_MST_SQL = "insert into PERLA_PN(PN_NR,RANG,EXPORT_NR,MST_NR,BIOK_NR)";
    String PERLA_PN_SEQUENCE = "PERLA_PN_S";
    /**
     * Inserts one PN per distinct (export, MST_NR, biocomponent) whose number shares a bit with
     * the order's M_BIOKOMPONENTE mask, so several sampling sites of one measuring site collapse
     * into one row. The first ? is RANG, the second EXPORT_NR.
     */
    String INSERT_PN_PER_MST_SQL = INSERT_INTO_PERLA_PN_PER_MST_SQL.concat(
            "select %s, ? ,G.*from(select distinct " + "A.EXPORT_NR,MST_NR,B.NR " + "from PERLA_AUFTRAG A,PERLA_PNST PNST,GEW_SL_BIOK B "
            + "where A.EXPORT_NR=? and A.EXPORT_NR=PNST.EXPORT_NR and A.AUFTRAG_NR=PNST.AUFTRAG_NR and " + "bitand(A.M_BIOKOMPONENTE,B.NR)<>0" + ")G");
    String INSERT_INTO_PERLA_PN_PER_PNST_SQL = "insert into PERLA_PN(PN_NR,RANG,EXPORT_NR,MST_NR,PNST_NR,BIOK_NR)";
    /**
     * Same selection without distinct and with PNST_NR added, so each sampling site gets its own
     * PN row.
     */
    String INSERT_PN_PER_PNST_SQL = INSERT_INTO_PERLA_PN_PER_PNST_SQL.concat(
            "select %s, ? ,G.*from(select " + "A.EXPORT_NR,MST_NR,PNST_NR,B.NR " + "from PERLA_AUFTRAG A,PERLA_PNST PNST,GEW_SL_BIOK B "
            + "where A.EXPORT_NR=? and A.EXPORT_NR=PNST.EXPORT_NR and A.AUFTRAG_NR=PNST.AUFTRAG_NR and " + "bitand(A.M_BIOKOMPONENTE,B.NR)<>0" + ")G");
    /**
     * Adds one row per PN of biocomponent 3 or 140 whose measuring site has bit 256 set in
     * M_MST_TYP; the _ST statement below tests bit 8192 instead.
     */
    String INSERT_PHYSIOGRAPHIE_FL_SQL = "insert into PERLA_PHYSIOGRAFIE_FL(PN_NR)"
                                         + "select PN_NR from PERLA_PN pn,PERLA_MST mst where pn.EXPORT_NR=? and "
                                         + "pn.EXPORT_NR=mst.EXPORT_NR and pn.BIOK_NR in(3,140) "
                                         + "and pn.MST_NR=mst.MST_NR and BITAND(mst.M_MST_TYP,256)>0";
    String INSERT_PHYSIOGRAPHIE_ST_SQL = "insert into PERLA_PHYSIOGRAFIE_ST(PN_NR)"
                                         + "select PN_NR from PERLA_PN pn,PERLA_MST mst where pn.EXPORT_NR=? and "
                                         + "pn.EXPORT_NR=mst.EXPORT_NR and pn.BIOK_NR in(3,140) "
                                         + "and pn.MST_NR=mst.MST_NR and BITAND(mst.M_MST_TYP,8192)>0";
    String INSERT_INTO_PERLA_PROBE_SQL = "insert into PERLA_PROBE(PROB_NR,PN_NR,AUFTRAG_NR,PNST_NR,M_BIOKOMPONENTE)";
    String PERLA_PROBE_SEQUENCE = "PERLA_PROBE_S";
    boolean JOIN_MAKRO_MIKRO_ZOOBENTHOS = true;
    // Makro- and Mikrozoobenthos (BK_NR 1 and 2) are joined into one organism group
    String SL_ORGANISMENGRUPPE = "(select BK_NR from OFW_SL_BIOKOMPONENTE where BK_NR>2 union all "
                                 + "select sum(BK_NR) from OFW_SL_BIOKOMPONENTE where BK_NR between 1 and 2" + ")";
    /**
     * PN_NR is a scalar subquery picking the PN of the same export, measuring site and rank whose
     * BIOK_NR shares a bit with the organism group. The PN rows of that rank must therefore
     * already exist; for example, group 3 matches a PN with BIOK_NR 1 or 2.
     */
    String INSERT_PROBE_WITH_PN_PER_MST_SQL =
            INSERT_INTO_PERLA_PROBE_SQL + "select %s,(select PN_NR from PERLA_PN PN where PN.EXPORT_NR=A.EXPORT_NR and "
            + "PN.MST_NR=PNST.MST_NR and PN.RANG=? and BITAND(PN.BIOK_NR,O.BK_NR)<>0)PN_NR," + "A.AUFTRAG_NR,PNST.PNST_NR,O.BK_NR "
            + "from PERLA_AUFTRAG A,PERLA_PNST PNST," + SL_ORGANISMENGRUPPE + " O where A.EXPORT_NR=? and A.EXPORT_NR="
            + "PNST.EXPORT_NR and A.AUFTRAG_NR=PNST.AUFTRAG_NR and bitand(A.M_BIOKOMPONENTE,O.BK_NR)<>0";
    String INSERT_PROBE_WITH_PN_PER_PNST_SQL =
            INSERT_INTO_PERLA_PROBE_SQL + "select %s,(select PN_NR from PERLA_PN PN where PN.EXPORT_NR=A.EXPORT_NR and "
            + "PN.PNST_NR=PNST.PNST_NR and PN.RANG=? and BITAND(PN.BIOK_NR,O.BK_NR)<>0)PN_NR," + "A.AUFTRAG_NR,PNST.PNST_NR,O.BK_NR "
            + "from PERLA_AUFTRAG A,PERLA_PNST PNST," + SL_ORGANISMENGRUPPE + " O where A.EXPORT_NR=? and A.EXPORT_NR="
            + "PNST.EXPORT_NR and A.AUFTRAG_NR=PNST.AUFTRAG_NR and bitand(A.M_BIOKOMPONENTE,O.BK_NR)<>0";
    String QUERY_PN_PER_PNST = "select PN_PER_PNST from PERLA_EXPORT where  EXPORT_NR=?";
    String QUERY_ANZ = "select ANZ from PERLA_EXPORT where  EXPORT_NR=?";
    String ADD_PHYS = "select  ADD_PHYS from PERLA_EXPORT where  EXPORT_NR=?";
    /**
     * Must return an SQL expression, since String.format pastes it unchanged into the select list.
     */
    String getNextvalFrom(String sequenceName);

    default void generateProben(ViewContext ctx, final Long exportNr) throws DataAccessException {
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(ctx.getDataSource());
        // Existing PN rows for the export stop generation, so a second call adds nothing.
        if (jdbcTemplate.queryForObject(PNS_EXIST_SQL, Integer.class, exportNr).intValue() > 0) {
            return;
        }
        final int anzahl = jdbcTemplate.queryForObject(QUERY_ANZ, Integer.class, exportNr).intValue();
        if (anzahl < 1) {
            return;
        }
        final boolean probenahmePerProbestelle = jdbcTemplate.queryForObject(QUERY_PN_PER_PNST, Integer.class, exportNr).intValue() > 0;
        final boolean phyiographieNeeded = jdbcTemplate.queryForObject(ADD_PHYS, Integer.class, exportNr).intValue() > 0;
        // Ranks run from 1 to ANZ, so ANZ 2 gives ranks 1 and 2. Within each rank the PN insert
        // must come before the sample insert, because the sample insert looks those PN rows up.
        for (int i = 0; i < anzahl; i++) {
            jdbcTemplate.update(String.format(probenahmePerProbestelle ? INSERT_PN_PER_PNST_SQL : INSERT_PN_PER_MST_SQL,
                                              getNextvalFrom(PERLA_PN_SEQUENCE)), Integer.valueOf(i + 1), exportNr);
            jdbcTemplate.update(String.format(probenahmePerProbestelle ? INSERT_PROBE_WITH_PN_PER_PNST_SQL : INSERT_PROBE_WITH_PN_PER_MST_SQL,
                                              getNextvalFrom(PERLA_PROBE_SEQUENCE)), Integer.valueOf(i + 1), exportNr);
        }
        // Runs after all ranks, so every generated PN row of the export is considered.
        if (phyiographieNeeded) {
            jdbcTemplate.update(INSERT_PHYSIOGRAPHIE_FL_SQL, exportNr);
            jdbcTemplate.update(INSERT_PHYSIOGRAPHIE_ST_SQL, exportNr);
        }
    }
}
