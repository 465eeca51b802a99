/*
 * Supplies the parameter order for the evaluation. Without a limit list number it uses the
 * superclass list. With one, it reads that list's distinct parameter entries, ordered by their
 * sortierung value. The built query text is kept in parCmd, so a repeated call for the same list
 * returns the cached parListe without querying again.
 */
package gew.ausw.ggwlneu;

import gew.AuswCtrlSort;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import xcnf.core.jdbc.SqlExecutor;

public final class GgwlCtrlSort extends AuswCtrlSort {

	private Object myGrwListeNr;

    void setGrwListeNr(Object grwListeNr) {
    	myGrwListeNr = grwListeNr;
    }

    @Override
    public Object[] getParListe() throws SQLException {
    	if(myGrwListeNr == null) {
    		return super.getParListe();
    	} else {
    		String cmd = "select distinct parameter_nr, sortierung"
    				+ " from gew_zt_grw_liste_grw"
    				+ " where grw_liste_nr=" + myGrwListeNr
    				+ " order by sortierung";
    		if(!Objects.equals(cmd, parCmd)) {
    			List<Integer> tmp = SqlExecutor.selectList(myDstModel.getViewContext(), cmd, Integer.class);
    			parListe = tmp.toArray(Integer[]::new);
    			parCmd = cmd;
    		}
    		return parListe;
    	}
    }
    
}
