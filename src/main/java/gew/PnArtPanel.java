/*
 * Before the panel refreshes, brings glb_probenahmeart_ext in line with glb_probenahmeart inside
 * one transaction. Extension rows without a parent are deleted first, and then every parent
 * without an extension row gets one, filled with nulls.
 */
package gew;

import java.sql.SQLException;

import javax.sql.DataSource;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.panel.SimpleViewPanel;

public final class PnArtPanel extends SimpleViewPanel {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean doRefresh(boolean reload) {
		// If pending edits cannot be ended, the method returns at once and skips both the sync and
		// the base refresh.
		if (!this.stopEditing())
			return true;
		try {
			ViewContexts.applyInTransaction(this.getViewContext(), dataSource -> {
				try {
					return refreshTask(dataSource);
				} catch (Throwable exc) {
					// The transaction callback cannot throw checked exceptions, so a SQLException
					// is rethrown unwrapped through sneakyThrow.
					throw PnArtPanel.<RuntimeException>sneakyThrow(exc);
				}
			});
		} catch (Exception exc) {
			// A failed sync is reported, but the base refresh below still runs.
			Global.err(this.getViewContext(), "can't refresh glb_probenahmeart_ext", exc);
		}
		return super.doRefresh(reload);
	}

	private final static Void refreshTask(final DataSource dataSource) throws SQLException {
		SqlExecutor.executeCmd(dataSource,
			"delete from glb_probenahmeart_ext ext where not exists (select 1 from glb_probenahmeart p where p.p_id=ext.p_id)");
		String sql = "insert into glb_probenahmeart_ext select p_id,null,to_number(null),to_number(null),to_number(null) from glb_probenahmeart p where not exists (select 1 from glb_probenahmeart_ext ext where ext.p_id=p.p_id)";
		SqlExecutor.executeCmd(dataSource, sql);
		return null;
	}

	// rethrows checked exceptions out of the lambda without wrapping them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
