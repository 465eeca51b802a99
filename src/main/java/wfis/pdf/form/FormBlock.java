package wfis.pdf.form;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import xcnf.basicPackage.IMaskItem;

/** Ein Block einer Maske: Eine bestimmte Anzahl von Datensätzen in x Zeilen
*/
public final class FormBlock 
implements IFormContainer {
    private final FormLine[] line;

    public FormBlock(FormLine[] line) {
        this.line = line;
    }

    /** Legt die Zeilen dieses Blocks in der Maske an
    *  @param curMaskItem Liste der Maskenelemente
    */
   @Override
   public void layout(Form ngp, List<IMaskItem> curMaskItem) {
      // A spacer precedes each line that asks for one, and one always follows the block.
      for (FormLine element : line) {
         if (element.hasSpaceBefore())
            new FormSeparator(4, Form.COLOR).layout(ngp, curMaskItem);
         element.layout(ngp, curMaskItem);
      }
      new FormSeparator(4, Form.COLOR).layout(ngp, curMaskItem);
   }

  /** Teilt mit, ob der Block für den angegebenen Datensatz leer ist */
  @Override
  public boolean isEmpty(int index) {
     // Empty only if every line is empty for the record; a block without lines counts as empty.
     return Arrays.stream(line).allMatch(element -> element.isEmpty(index));
    }

    // IFormContainer
    @Override
    public void loadValue(int index) {
        for (FormLine element : line)
            element.loadValue(index);
    }

    // IFormContainer
    @Override
    public void clear() {
        for (FormLine element : line)
            element.clear();
    }

    /** Generiert den Block im PDF */
    @Override
    public PdfFormTable pdf(PdfFormDocument doc, FormPage header, PdfFormTable table)
    throws IOException {
        // Separators of size 2 before the block, 3 before each line and 5 after it. Each line may
        // return a new table, so the latest one is passed on and returned.
        new FormSeparator(2, Form.COLOR).pdf(table);
        for (FormLine element : line) {
            new FormSeparator(3, Form.COLOR).pdf(table);
            table = element.pdf(doc, header, table);
        }
        new FormSeparator(5, Form.COLOR).pdf(table);
        return table;
    }
}
