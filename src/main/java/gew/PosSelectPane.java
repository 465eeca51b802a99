/*
 * Builds a select pane for position values, with one mask item per attribute/criteria pair in list
 * order, each edited with the double editor. The public constructor uses the four RW4/HW4 pairs,
 * and subclasses can pass their own list.
 */
package gew;

import java.util.Arrays;
import java.util.List;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.column.editor.DoubleEditorFactory;
import xcnf.xselectPackage.StructSelectPane;

public class PosSelectPane extends StructSelectPane {

	public PosSelectPane() {
		this(POS4_PAIRS);
	}

	protected PosSelectPane(final List<AttribueCriteriaPair> attribueCriteriaPairs) {
		this.paneName = "umgebung";
		this.myDisplayColumns = 2;
		// All parallel arrays are sized from the list, and index i in every array belongs to pair
		// i. The editorParams and myMaskItem entries stay null.
		this.myItemCount = attribueCriteriaPairs.size();
		this.myMaskItem = new IMaskItem[this.myItemCount];
		this.attribute = new String[this.myItemCount];
		this.critName = new String[this.myItemCount];
		this.editorType = new String[this.myItemCount];
		this.editorParams = new String[this.myItemCount];

		Arrays.fill(this.editorType, DoubleEditorFactory.class.getCanonicalName());
		for (int i = 0; i < this.myItemCount; i++) {
			AttribueCriteriaPair pair = attribueCriteriaPairs.get(i);
			this.attribute[i] = pair.getAttribute();
			this.critName[i] = pair.getCriteriaName();
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * The attribute names equal the rw4, rw4Abstand, hw4 and hw4Abstand fields of
	 * PosSelectorValue. Both distance items share the label Abstand.
	 */
	protected static final List<AttribueCriteriaPair> POS4_PAIRS = List.of(
			  AttribueCriteriaPair.of("rw4", "RW4")
			, AttribueCriteriaPair.of("rw4Abstand", "Abstand")
			, AttribueCriteriaPair.of("hw4", "HW4")
			, AttribueCriteriaPair.of("hw4Abstand", "Abstand"));

	/**
	 * Immutable pairing of a value attribute name with its displayed criteria label, created
	 * through of.
	 */
	protected final static class AttribueCriteriaPair {

		private final String attribute;
		private final String criteriaName;

		private AttribueCriteriaPair(final String attribute, final String criteriaName) {
			this.attribute = attribute;
			this.criteriaName = criteriaName;
		}

		public final static AttribueCriteriaPair of(final String attribute, final String criteriaName) {
			return new AttribueCriteriaPair(attribute, criteriaName);
		}

		public final String getAttribute() {
			return this.attribute;
		}

		public final String getCriteriaName() {
			return this.criteriaName;
		}
		
	}

}
