/*
 * Data-bound form element: bound to a model and row, it loads and clears values and carries its
 * grid position, spans, label anchor and right padding.
 */
package wfis.pdf.form;

import xcnf.basicPackage.IDataModel;

public interface IFormField extends IFormElement
{
  void setModel(IDataModel dataModel, int r);

  void loadValue(int row);

  void clear();

  boolean isEmpty(int row);

  int getColumn();

  int getColumns();

  void setColumns(int columns);

  int getRows();

  void setRows(int rows);

  void build();

  int getLabelAnchor();

  void setRightPad(int rightPad);
}
