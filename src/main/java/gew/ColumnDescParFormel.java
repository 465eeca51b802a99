/*
 * Describes a string column for formulas: each newEditor call builds a new text editor, while the
 * ParFormelRenderer is created on the first getRenderer call and kept for later calls.
 */
package gew;

import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.RenderedTextEditor;
import xcnf.core.view.column.renderer.CellRenderer;

public final class ColumnDescParFormel extends ColumnDescString {
  private static final long serialVersionUID = 1L;

  public ColumnDescParFormel() {
    super();
  }

  public Editor newEditor() {
      return (Editor)new RenderedTextEditor().getEditor(getViewContext(), "");
  }

  @Override
  public CellRenderer getRenderer() {
    // The renderer is made only once; later calls return the stored instance with the same view
    // context.
    if (getCellRenderer() == null) {
      ParFormelRenderer cellRenderer = new ParFormelRenderer();
      cellRenderer.setViewContext(getViewContext());
      setCellRenderer(cellRenderer);
    }
    return getCellRenderer();
  }
}
