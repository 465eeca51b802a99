/*
 * Passes the size 4 and the block separator colour from the options to FormSeparator.
 */
package wfis.pdf.form;

/** Ein Blocktrenner
*/
final class BlockSeparator
extends FormSeparator {
   private static final long serialVersionUID = 1L;
   public BlockSeparator(IFormOptions options) {
      super(4, options.getBlockSepColor());
   }
}
