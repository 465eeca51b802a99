/*
 * Factory for form items bound to a data model, plus a spacing flag.
 */
package wfis.pdf.form;

import xcnf.basicPackage.IDataModel;

public interface IItemParams
{
  IFormItem makeItem(IDataModel dataModel);

  boolean spacebefore();
}
