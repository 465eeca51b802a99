/*
 * Holds the rows of a detail table whose editing is tied to the sampling status of the base rows
 * in its linked satellite. The parameter string stored by parseParams is split by configure into a
 * status and four column names, so configure must follow parseParams to take effect. Insert,
 * delete and edit checks compare each base row's PROB_STATUS_NR with that status. The expert and
 * reason columns are held to status 3, and the reason becomes mandatory when the expert's value
 * differs from the class column.
 */
package was.bio;

import java.util.Objects;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.link.ViewSatellites;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

public final class KombiDetailModel extends SimpleViewModel
{
  private static final long serialVersionUID = 1L;

  private String myParams;
  private String klasseColumnName = "";
  private String experteColumnName = "";
  private String begrColumnName = "";
  private String begrTxtColumnName = "";
  /**
   * Status under which rows may be changed; it stays 1 unless the first parameter token sets it.
   */
  private Integer modStat = 1;

  public KombiDetailModel()
  {
    super();
  }

  @Override
  public void parseParams(final String params)
  {
    this.myParams = params;
  }

  /**
   * Wird der Begründungscode gelöscht, wird auch der zugehörige Begründungstext geleert.
   */
  @Override
  public void setValueAt(final Object value, final int rowIndex, final int columnIndex)
  {
    if (value == null && ViewModels.isColumnIndexAnyOf(this, columnIndex, begrColumnName))
      ViewModels.setValueAt(this, value, rowIndex, begrTxtColumnName);

    super.setValueAt(value, rowIndex, columnIndex);
  }

  @Override
  public void configure()
  {
    if (myParams == null)
      return;

    // Tokens are split on whitespace and read in order; missing trailing tokens keep their
    // defaults, and a non-numeric first token makes Integer.valueOf throw.
    final StringTokenizer tokenizer = new StringTokenizer(myParams);
    if (tokenizer.hasMoreTokens())
      modStat = Integer.valueOf(tokenizer.nextToken());

    if (tokenizer.hasMoreTokens())
      klasseColumnName = tokenizer.nextToken();

    if (tokenizer.hasMoreTokens())
      experteColumnName = tokenizer.nextToken();

    if (tokenizer.hasMoreTokens())
      begrColumnName = tokenizer.nextToken();

    if (tokenizer.hasMoreTokens())
      begrTxtColumnName = tokenizer.nextToken();
  }

  @Override
  public boolean canInsert(final boolean ignoreAccessControl)
  {
    final ViewSatellite sat = getSatellite();
    // Inserting is allowed without a satellite or status column; otherwise every non-null status
    // of a resolved base row must equal modStat, which also holds when there are none.
    final boolean b = sat == null || sat.findColumn("PROB_STATUS_NR") == -1 || IntStream
        .of(sat.getBaseRowIndizes())
        .filter(i -> i != -1)
        .mapToObj(i -> (Integer) ViewSatellites.getValueAtForBaseRow(sat, i, "PROB_STATUS_NR",
            Integer.class))
        .filter(Objects::nonNull)
        .allMatch(Predicate.isEqual(modStat));
    return b && super.canInsert(ignoreAccessControl);
  }

  @Override
  public boolean canDelete(final int rowIndex)
  {
    return !frozen(rowIndex, modStat) && super.canDelete(rowIndex);
  }

  @Override
  public boolean isCellEditable(final int rowIndex, final int columnIndex)
  {
    // Experten- und Begründungsspalten sind nur bei Probenahmestatus 3 editierbar
    Integer status = ViewModels.isColumnIndexAnyOf(this, columnIndex,
        new String[] {experteColumnName, begrColumnName, begrTxtColumnName}) ? 3 : modStat;
    if (frozen(rowIndex, status))
      return false;

    // der Begründungstext ist erst editierbar, wenn ein Begründungscode gesetzt ist
    if (ViewModels.isColumnIndexAnyOf(this, columnIndex, begrTxtColumnName)
        && ViewModels
            .getValueAt(this, rowIndex, begrColumnName) == null)
      return false;

    return super.isCellEditable(rowIndex, columnIndex);
  }

  /**
   * A row is frozen when its base row resolves and that row's status differs from the given one.
   * With modStat 1, a base row with status 2 blocks changes, and a null status also counts as
   * different.
   */
  private boolean frozen(final int rowIndex, final Integer status)
  {
    final ViewSatellite sat = getSatellite();
    if (sat == null)
      return false;

    final int bri = sat.resolveBaseRowIndex(rowIndex);
    return bri != -1
        && !Objects.equals(status, ViewSatellites.getValueAtQuietlyForBaseRow(sat, bri,
            "PROB_STATUS_NR", Integer.class));
  }

  /**
   * Die Begründung ist Pflicht, wenn der Experte gesetzt ist und von der Klasse abweicht.
   */
  @Override
  public boolean isNotNull(final int row, final int columnIndex)
  {
    if (ViewModels.isColumnIndexAnyOf(this, columnIndex, begrColumnName))
    {
      final Object experte = ViewModels.getValueAt(this, row, experteColumnName);
      if (experte != null)
      {
        final Object klasse = ViewModels.getValueAt(this, row, klasseColumnName);
        // Example: expert 2 and class 3 make the reason required; an equal pair falls through to
        // the default rule.
        if (!Objects.equals(experte, klasse))
          return true;
      }
    }
    return super.isNotNull(row, columnIndex);
  }
}
