package wfis;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**Checks if messwertdaten are about to be updated or deleted.
 * 
 */
public final class ThlgUpdater extends UpdaterAdapter {

  /**Access profile for which modifications of old messwertdaten are NOT allowed.
   */
  private final static String THLG_SCHREIBEN_ACCESS_PROFILE = String.valueOf(AccessProfiles.THLG_SCHREIBEN);

  /**Messwertdaten changing older than this cannot be persisted!
   */
  @SuppressWarnings("deprecation")
  private final static Date OLDEST_ACCESSIBLE_DATE 
                                  = Date.from(LocalDate.of(2007,3,1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
  /**index of DATUM_KEY in messwerte, computed once!
   */
  private int datumIndex = -1;
  
  /**Throws an exception if messwerte changed or deleted and they are
   * older then 2007-3-1.
   * @throws UpdaterException if messwerte changed or deleted and they are
   * older then 2007-3-1.
   * @see xcnf.core.view.updater.Updater#updateBeforeStore(xcnf.core.view.model.ViewModel)
   */
  @Override
  public void updateBeforeStore(final ViewModel model) throws UpdaterException {

    // Only the profile string "200" is checked. Every other profile stores without any date
    // restriction.
    if( !THLG_SCHREIBEN_ACCESS_PROFILE.equals(ViewContexts.getAccessProfileFor(model.getViewContext())) ) {
      return;
    }

    if( model instanceof IViewModelDbi ) {
      final int columns = model.getColumnCount();
      final boolean[] deleted  = ((IViewModelDbi)model).getDeleted();
      final boolean[] invalid  = ((IViewModelDbi)model).getInvalid();
      final boolean[][] modified = ((IViewModelDbi)model).getModified();
      final int insertBase = ((IViewModelDbi)model).getInsertBase();
      for( int i = 0; i<deleted.length; i++ ) {
        boolean mod = false;
        // Rows at or beyond insertBase are new inserts, so their modified flags are ignored. Such
        // rows are checked only if they are deleted.
        if( i < insertBase ) {
          for( int k = 0; k<columns; k++ ) {
            if( modified[i][k] ) { // if changed even one value of row:
              mod = true;
              break;
            }
          }
        }
        // Rows marked invalid are never checked.
        if( (deleted[i] || mod) && !invalid[i] ) {
          // The column index is cached on the instance after the first lookup. If DATUM_KEY is
          // missing, the whole model passes, and the lookup is repeated on the next call.
          if( datumIndex == -1 ) {
            datumIndex = model.findColumn("DATUM_KEY");
            if( datumIndex == -1 ) return;
          }
          final Object[][] value = ((IViewModelDbi)model).getData();
          // The DATUM_KEY value must be a Date, otherwise the cast throws ClassCastException.
          final Date datum = (Date)value[i][datumIndex];
          if( datum == null ) {
            continue; // ignore
          }
          // A result of >= 0 rejects every datum up to and including local midnight on 2007-03-01.
          // A datum exactly at that midnight is therefore rejected too.
          if( OLDEST_ACCESSIBLE_DATE.compareTo(datum) >= 0 ) {
            // The shared instance is cloned before formatting because DateFormat is not
            // thread-safe.
            String dstr = ((DateFormat)DateFormat.getDateTimeInstance().clone()).format(OLDEST_ACCESSIBLE_DATE);
            throw new UpdaterException("Ändern und Löchen von Messwerten"
                                      +" mit Datum < "+dstr+" nicht möglich!");
          }
        }
      }
    }
    
    return;
  }
  
}
