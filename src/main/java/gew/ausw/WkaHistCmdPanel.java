/*
 * Builds filter term strings for selected rows, putting each row's history term in front of the
 * term the parent class builds for that row.
 */
package gew.ausw;

/**
 * CmdPanel für die Datenbankhistorie.
 * 
 * 
 */
public class WkaHistCmdPanel extends GstatHistCmdPanel {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getWhereTerm(int[] selected, boolean mst) {
		final StringBuilder buf = new StringBuilder();
		buf.append('(');
		// Row terms are joined with " or " inside one pair of parentheses, so an empty selection
		// yields "()".
		for (int i = 0; i < selected.length; i++) {
			if (i > 0) {
				buf.append(" or ");
			}
			buf.append(getTerm(selected[i], mst, null));
		}
		buf.append(')');
		return buf.toString();
	}

	@Override
	protected String getTerm(final int row, final boolean mst, StringBuilder buf) {
		// A fresh builder is made when the caller passes none, so the history term goes into the
		// same buffer the parent then appends to.
		if (buf == null) {
			buf = new StringBuilder();
		}
		// history term first, then the regular term
		buf.append(getHistTerm(myViewModel, row, myHistNrIndex));
		return super.getTerm(row, mst, buf);
	}
}
