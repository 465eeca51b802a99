/*
 * Renders keylist codes, but shows "gut und besser" for codes 1 and 2 when WRRL_STATUS_NR in the
 * same row is 3 or 4. All other cells use the normal keylist rendering.
 */
package was.bio;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

public final class PotentialRenderer extends KeylistRenderer {

	/**
	 * Column index of WRRL_STATUS_NR, looked up the first time it is needed and reused afterwards.
	 * Every model this renderer draws must therefore share that column position, and clones copy
	 * it.
	 */
	private int wrrlStatusNrIndex = -1;
	
	public PotentialRenderer()
	{
		super();
	}
		
	protected PotentialRenderer(PotentialRenderer original) {
		super(original);
		wrrlStatusNrIndex = original.wrrlStatusNrIndex;
	}

	public CellRenderer makeClone() {
		return new PotentialRenderer(this);
	}

	@Override
	public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
		if (value instanceof Integer) {
			int code = (Integer) value;
			if (code == 1 || code == 2) {
				if (wrrlStatusNrIndex == -1)
					wrrlStatusNrIndex = model.findColumn("WRRL_STATUS_NR");
				Integer wrrlStatusNr = (Integer) model.getValueAt(row, wrrlStatusNrIndex);
				if (wrrlStatusNr != null) {
						int wrrlStatus = wrrlStatusNr;
						if (wrrlStatus == 3 || wrrlStatus == 4) {
							setText("gut und besser");
							return getLabel();
					}
				} 
			} 
		}
		return super.getModelCellRendererComponent(model, value, row, column);
	}

}
