/*
 * Runs a filtered view selection of measurement rows and computes statistics for each combination
 * of Messstelle, medium and parameter found in it. Callers run prepareSelect, then select, then
 * computeStatistics, and can then read lists, row indices and statistics. Flags guard each step,
 * and prepareSelect clears all earlier state. The rows are grouped into a tree of chunk entries
 * that hold row indices into the base view model: by Messstelle when select runs, by parameter on
 * first access, and by medium as soon as the parameter level is built. Values, dates and derived
 * statistics are built on demand per leaf and cached on it.
 */
package gew.ausw;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ofw.MwSelectorValue;
import ofw.ubaPackage.UbaPercentilException;
import ofw.ubaPackage.UbaPerzentil;

import org.eclipse.collections.impl.list.mutable.primitive.DoubleArrayList;
import org.eclipse.collections.impl.list.mutable.primitive.IntArrayList;
import org.eclipse.collections.impl.map.mutable.primitive.IntIntHashMap;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;
import org.eclipse.collections.impl.map.mutable.primitive.LongObjectHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import garvenor.dt.ui.ViewCreator;

import wfis.view.select.AbstractGewMesswertGueteSelectorDesc.AbstractGewMesswertGueteSelectorValue;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewParameter;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * One instance holds the state of a single selection at a time; every prepareSelect discards what
 * the previous one built.
 */
public final class StandardGueteAusw implements IGueteAusw
{
  static final Logger LOG = LoggerFactory.getLogger(StandardGueteAusw.class);

  /**
   * Name of the selector whose value carries the Messstelle map, the parameter list and the date
   * range; prepareSelect throws IllegalStateException if the view has no selector of this name.
   */
  private final static String DEFAULT_SELECTOR_NAME = "start";

  /**
   * Column index of the Messstelle key in the base model: PNST_NR when present, otherwise MST_NR.
   */
  private int mstIndex;
  /**
   * Multiplier applied to BESTIMMUNGS_GRENZE for rows with MW_KNZ_NR 2; select sets it and
   * prepareStatistics reads it when a leaf is first evaluated.
   */
  private double factorBG;
  /**
   * Multiplier applied to BESTIMMUNGS_GRENZE for rows with MW_KNZ_NR 1, set and read the same way
   * as factorBG.
   */
  private double factorNG;

  /**
   * Set only after select has finished prepareRetrieval; every accessor over the grouped rows
   * checks it through ensureSelect.
   */
  private boolean selected;
  /**
   * Set by computeStatistics once the percentile tables exist; getStatistic refuses to run without
   * it.
   */
  private boolean computed;

  private ViewPanel selectionViewPanel;
  private ViewModel baseModel;
  private Long mstMappeId;
  private Long parameterListeId;
  /**
   * Distinct values of the Messstelle, parameter and medium columns, indexed by the three
   * constants below, each in order of first appearance in the rows.
   */
  private List<Number>[] space;
  private final static int MESSSTELLEN = 0;
  private final static int PARAMETER = 1;
  private final static int MEDIEN = 2;
  /**
   * Maps a medium/parameter pair packed into one long (medium in the upper 32 bits, parameter in
   * the lower) to its default dimension; a key exists only for pairs that occur in some row.
   */
  private LongObjectHashMap<Integer> mediumParameterToDefaultDimension;

  /**
   * Root of the chunk tree, from Messstelle key to the entry holding its row indices; null when
   * the selection returned no rows.
   */
  private LongObjectHashMap<MessstellenChunkEntry> messstellenMap;
  /**
   * Cache for getParameterList, built on its first call after a select.
   */
  private List<Integer> parameterList;

  private final MessstellenChunkEntryFactory messstellenChunkEntryFactory;
  private final ParameterChunkEntryFactory parameterChunkEntryFactory;
  private final MediumChunkEntryFactory mediumChunkEntryFactory;

  /**
   * Maps a statistic key to the position of its result in the percentile or UBA result arrays; the
   * overridden get returns -1 for keys that were not requested.
   */
  private IntIntHashMap percentileMap;
  /**
   * Percent levels for keys 50 to 68, in the order computeStatistics registered them.
   */
  private int[] percentile;
  /**
   * Percent levels for keys 150 to 168, passed one at a time to UbaPerzentil.
   */
  private int[] ubapercentile;

  private DimHandler dimHandler;
  /**
   * True when statistic key 6 was requested; it decides whether prepareStatistics keeps an
   * unsorted copy of the values and whether dates are collected.
   */
  private boolean includesTrend;

  private final ViewContext viewContext;

  public StandardGueteAusw(final ViewContext viewContext)
  {
    super();
    this.viewContext = viewContext;
    this.messstellenChunkEntryFactory = new MessstellenChunkEntryFactory();
    this.parameterChunkEntryFactory = new ParameterChunkEntryFactory();
    this.mediumChunkEntryFactory = new MediumChunkEntryFactory();
  }

  @Override
  public ViewModel prepareSelect(final Long bdoNr) throws UserErrorException, SQLException
  {
    // Clears everything from an earlier selection first, so select and computeStatistics must run
    // again after this call.
    this.reset();

    selectionViewPanel = ViewCreator.getSingleton()
        .createViewPanel(viewContext, new ViewParameter("GEW_MESSWERT_GUETE", null, null, null, true));

    // Built on the panel's own context; it later supplies default dimensions and unit conversions
    // for every row.
    dimHandler = new DimHandler(selectionViewPanel.getViewContext());
    // Throws UserErrorException when the BDO number no longer has a row in gew_bdo.
    verifyBdo(selectionViewPanel.getViewContext(), bdoNr);
    selectionViewPanel.setContext(bdoNr);
    selectionViewPanel.init();
    selectionViewPanel.getSelectDialogPanel(false, true, null);
    final ViewModel ret = (ViewModel) selectionViewPanel.getViewModel();

    // A null model ends the preparation early, with the panel set but no column or selector read.
    if (ret == null)
    {
      return null;
    }

    baseModel = ret.getBaseModel();
    // findColumn yields -1 for a missing column, which triggers the MST_NR fallback.
    mstIndex = baseModel.findColumn("PNST_NR");
    if (mstIndex == -1)
    {
      mstIndex = baseModel.findColumn("MST_NR");
    }

    final SelectorDesc selectorDesc;
    {
      final SelectorDesc[] selectorDescs = ret.getAllSelectorDescs();
      final SelectorDesc selectorDesc_ = selectorDescs == null ? null : SelectorDesc.getByName(selectorDescs, DEFAULT_SELECTOR_NAME);
      if (selectorDesc_ == null)
      {
        throw new IllegalStateException("unexpected selector description encountered");
      }
      selectorDesc = selectorDesc_;
    }

    // Both accepted selector value types expose the same flags and numbers. An id is taken only
    // where its enabled flag is set; otherwise the field stays null from reset.
    final Object val = selectorDesc.getSelectValue();
    if (val instanceof MwSelectorValue vselectorValue)
    {
      if (vselectorValue.mstMappeEnabled)
      {
        mstMappeId = vselectorValue.mstMappeNr;
      }
      if (vselectorValue.parListeEnabled)
      {
        parameterListeId = vselectorValue.parListeNr;
      }
    }
    else if (val instanceof AbstractGewMesswertGueteSelectorValue selectorValue)
    {
      if (selectorValue.mstMappeEnabled)
      {
        mstMappeId = selectorValue.mstMappeNr;
      }
      if (selectorValue.parListeEnabled)
      {
        parameterListeId = selectorValue.parListeNr;
      }
    }
    else
    {
      throw new IllegalStateException("unexpected select value encountered");
    }

    return ret;
  }

  /**
   * Counts matching rows instead of fetching one, so a deleted BDO shows up as zero.
   */
  private static void verifyBdo(final ViewContext ctx, final Long bdoNr) throws UserErrorException, SQLException
  {
    if (((Integer) SqlExecutor.selectSingleValue(ctx, "select count(*) from gew_bdo where bdo_nr=?", Integer.class,
        new Object[] { bdoNr })).intValue() == 0)
    {
      throw new UserErrorException("BDO " + bdoNr + " existiert nicht mehr");
    }
  }

  @Override
  public Date getSelStartDate()
  {
    // Reads the bound from the named selector on every call. It returns null when datumVon is
    // absent or disabled, or when the selector value is of neither supported type.
    this.assertNonNullSelectionViewPanel();

    final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
    final SelectorDesc[] selectorDescs = selModel.getAllSelectorDescs();
    final SelectorDesc selectorDesc = SelectorDesc.getByName(selectorDescs, DEFAULT_SELECTOR_NAME);
    if (selectorDesc.selectValue instanceof MwSelectorValue)
    {
      final MwSelectorValue vselectorValue = (MwSelectorValue) selectorDesc.selectValue;
      if (vselectorValue.datumVon != null && vselectorValue.datumVonEnabled)
      {
        return vselectorValue.datumVon;
      }
    }
    else if (selectorDesc.selectValue instanceof AbstractGewMesswertGueteSelectorValue)
    {
      final AbstractGewMesswertGueteSelectorValue selectorValue = (AbstractGewMesswertGueteSelectorValue) selectorDesc.selectValue;
      if (selectorValue.datumVon != null && selectorValue.datumVonEnabled)
      {
        return selectorValue.datumVon;
      }
    }
    return null;
  }

  @Override
  public Date getSelEndDate()
  {
    // Same lookup as getSelStartDate, but for the upper bound datumBis.
    this.assertNonNullSelectionViewPanel();

    final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
    final SelectorDesc[] selectorDescs = selModel.getAllSelectorDescs();
    final SelectorDesc selectorDesc = SelectorDesc.getByName(selectorDescs, DEFAULT_SELECTOR_NAME);
    if (selectorDesc.selectValue instanceof MwSelectorValue)
    {
      final MwSelectorValue selectorValue = (MwSelectorValue) selectorDesc.selectValue;
      if (selectorValue.datumBis != null && selectorValue.datumBisEnabled)
      {
        return selectorValue.datumBis;
      }
    }
    else if (selectorDesc.selectValue instanceof AbstractGewMesswertGueteSelectorValue)
    {
      final AbstractGewMesswertGueteSelectorValue selctorValue = (AbstractGewMesswertGueteSelectorValue) selectorDesc.selectValue;
      if (selctorValue.datumBis != null && selctorValue.datumBisEnabled)
      {
        return selctorValue.datumBis;
      }
    }
    return null;
  }

  @Override
  public Integer getMedium() throws UserErrorException
  {
    // Returns a medium only when MEDIUM_NR has an enabled selection. A String selection value
    // marks more than one medium and is rejected as a user error.
    this.assertNonNullSelectionViewPanel();

    final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
    final AbstractColumnDesc columnDesc = selModel.getColumnDesc(selModel.findColumn("MEDIUM_NR"));

    if (columnDesc.selectValue != null && columnDesc.selectEnabled)
    {
      if (columnDesc.selectValue instanceof String)
      {
        throw new UserErrorException("Selektion-Güte: mehr als ein Medium: " + columnDesc.selectValue);
      }
      if (!((Object) columnDesc instanceof ColumnDescKeylist))
      {
        throw new IllegalStateException("Unexpected column descriptor type encountered. Found "
            + ((Object) columnDesc).getClass() + " expected " + ColumnDescKeylist.class);
      }

      // Resolving the key through the key list confirms that the value is a known medium before it
      // is returned cast to Integer.
      final Object result = ((ColumnDescKeylist) (Object) columnDesc).getKeyList().getValue(columnDesc.selectValue);
      if (result == null)
      {
        throw new IllegalStateException("can't resolve key: " + columnDesc.selectValue);
      }
      return (Integer) columnDesc.selectValue;
    }
    else
    {
      return null;
    }
  }

  @Override
  public ViewModel select(final double factorBG, final double factorNG) throws UserErrorException
  {
    // The factors are stored before prepareRetrieval and stay in effect for every leaf evaluated
    // until the next select.
    this.assertNonNullSelectionViewPanel();

    final ViewModel ret = this.selectionViewPanel.getViewModel();

    this.factorBG = factorBG;
    this.factorNG = factorNG;

    // Runs the selection without a dialog and fills the base model with the rows that
    // prepareRetrieval then groups.
    this.selectionViewPanel.silentSelection();
    this.prepareRetrieval();

    // Marked only after prepareRetrieval succeeds; if it throws, the object stays unselected.
    this.selected = true;

    return ret;
  }

  private void assertNonNullSelectionViewPanel()
  {
    if (this.selectionViewPanel == null)
    {
      throw new IllegalStateException("prepareSelect(...) not called or failed.");
    }
  }

  @Override
  public Long getMstMappeNr()
  {
    // A stored id of zero counts as no selection, so callers get null for both null and 0.
    final boolean nullOrZero = mstMappeId == null || mstMappeId.longValue() == 0L;
    return nullOrZero ? null : this.mstMappeId;
  }

  @Override
  public Long getParListNr()
  {
    final boolean nullOrZero = parameterListeId == null || parameterListeId.longValue() == 0L;
    return nullOrZero ? null : this.parameterListeId;
  }

  @Override
  public List<Long> getMstList()
  {
    this.ensureSelect();

    // Distinct Messstelle keys of the selection, widened to Long, in an unmodifiable list.
    return space[MESSSTELLEN].stream().map(mst -> mst instanceof Long ? (Long) mst : mst.longValue())
        .collect(Collectors.toUnmodifiableList());
  }

  @Override
  public List<Integer> getParameterList()
  {
    this.ensureSelect();

    if (this.parameterList != null)
    {
      return this.parameterList;
    }

    // flat list of consecutive medium/parameter pairs
    this.parameterList = new ArrayList<Integer>(this.mediumParameterToDefaultDimension.size());
    // Pairs are emitted parameter by parameter, with the media in first-seen order, and only if
    // the pair occurs in some row. For parameters [7] and media [1, 2], where only medium 2
    // carries parameter 7, the result is [2, 7].
    final List<Number> parameters = this.space[PARAMETER];
    final List<Number> medien = this.space[MEDIEN];
    for (final Number parameter : parameters)
    {
      for (final Number medium : medien)
      {
        // The key must be packed exactly as in prepareRetrieval, or no pair will match.
        if (this.mediumParameterToDefaultDimension.containsKey(medium.longValue() << 32 | parameter.longValue()))
        {
          parameterList.add(medium instanceof Integer ? (Integer) medium : medium.intValue());
          parameterList.add(parameter instanceof Integer ? (Integer) parameter : parameter.intValue());
        }
      }
    }

    return parameterList;
  }

  @Override
  public List<Integer> getMw(final Long mst, final Integer medium, final Integer parameter)
  {
    // Returns the base-model row indices of the leaf for this Messstelle, medium and parameter,
    // not measured values. An unknown combination gives an empty list.
    final MediumChunkEntry mediumChunkEntry = this.getMediumChunkEntry(mst, medium, parameter);

    return mediumChunkEntry == null ? Collections.emptyList()
        : Arrays.stream(mediumChunkEntry.chunk).boxed().collect(Collectors.toList());
  }

  @Override
  public void computeStatistics(final Integer[] statistic)
  {
    this.ensureSelect();

    // get is overridden so that an unregistered key yields -1 instead of the map's default 0,
    // which would be a valid position.
    percentileMap = new IntIntHashMap()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public int get(final int key)
      {
        return getIfAbsent(key, -1);
      }
    };
    final IntArrayList percentileList = new IntArrayList(21);
    final IntArrayList ubapercentileList = new IntArrayList(19);

    this.includesTrend = false;
    if (statistic != null)
    {
      // Keys are walked from last to first, so the last key in the array gets position 0. For {59,
      // 64}, key 64 gets position 0 with level 75 and key 59 gets position 1 with level 50. A
      // repeated key appends its level again, and the map keeps the later position.
      for (int i = statistic.length; i-- > 0;)
      {
        final int statisticKey = statistic[i];
        switch (statisticKey)
        {
        // computed on demand, nothing to prepare
        case 1:
        case 2:
        case 3:
        case 4:
        case 10:
        case 100:
        case 101:
        case 102:
        case 103:
          break;
        case 6:
          this.includesTrend = true;
          break;
        // Keys 50 to 68 register levels 5 to 95 in steps of 5, level = (key - 49) * 5, for the
        // ordinary percentile calculation.
        case 50:
          percentileMap.put(50, percentileList.size());
          percentileList.add(5);
          break;
        case 51:
          percentileMap.put(51, percentileList.size());
          percentileList.add(10);
          break;
        case 52:
          percentileMap.put(52, percentileList.size());
          percentileList.add(15);
          break;
        case 53:
          percentileMap.put(53, percentileList.size());
          percentileList.add(20);
          break;
        case 54:
          percentileMap.put(54, percentileList.size());
          percentileList.add(25);
          break;
        case 55:
          percentileMap.put(55, percentileList.size());
          percentileList.add(30);
          break;
        case 56:
          percentileMap.put(56, percentileList.size());
          percentileList.add(35);
          break;
        case 57:
          percentileMap.put(57, percentileList.size());
          percentileList.add(40);
          break;
        case 58:
          percentileMap.put(58, percentileList.size());
          percentileList.add(45);
          break;
        case 59:
          percentileMap.put(59, percentileList.size());
          percentileList.add(50);
          break;
        case 60:
          percentileMap.put(60, percentileList.size());
          percentileList.add(55);
          break;
        case 61:
          percentileMap.put(61, percentileList.size());
          percentileList.add(60);
          break;
        case 62:
          percentileMap.put(62, percentileList.size());
          percentileList.add(65);
          break;
        case 63:
          percentileMap.put(63, percentileList.size());
          percentileList.add(70);
          break;
        case 64:
          percentileMap.put(64, percentileList.size());
          percentileList.add(75);
          break;
        case 65:
          percentileMap.put(65, percentileList.size());
          percentileList.add(80);
          break;
        case 66:
          percentileMap.put(66, percentileList.size());
          percentileList.add(85);
          break;
        case 67:
          percentileMap.put(67, percentileList.size());
          percentileList.add(90);
          break;
        case 68:
          percentileMap.put(68, percentileList.size());
          percentileList.add(95);
          break;
        // Keys 150 to 168 register the same levels for the UBA percentile, with positions counted
        // separately but stored in the same percentileMap.
        case 150:
          percentileMap.put(150, ubapercentileList.size());
          ubapercentileList.add(5);
          break;
        case 151:
          percentileMap.put(151, ubapercentileList.size());
          ubapercentileList.add(10);
          break;
        case 152:
          percentileMap.put(152, ubapercentileList.size());
          ubapercentileList.add(15);
          break;
        case 153:
          percentileMap.put(153, ubapercentileList.size());
          ubapercentileList.add(20);
          break;
        case 154:
          percentileMap.put(154, ubapercentileList.size());
          ubapercentileList.add(25);
          break;
        case 155:
          percentileMap.put(155, ubapercentileList.size());
          ubapercentileList.add(30);
          break;
        case 156:
          percentileMap.put(156, ubapercentileList.size());
          ubapercentileList.add(35);
          break;
        case 157:
          percentileMap.put(157, ubapercentileList.size());
          ubapercentileList.add(40);
          break;
        case 158:
          percentileMap.put(158, ubapercentileList.size());
          ubapercentileList.add(45);
          break;
        case 159:
          percentileMap.put(159, ubapercentileList.size());
          ubapercentileList.add(50);
          break;
        case 160:
          percentileMap.put(160, ubapercentileList.size());
          ubapercentileList.add(55);
          break;
        case 161:
          percentileMap.put(161, ubapercentileList.size());
          ubapercentileList.add(60);
          break;
        case 162:
          percentileMap.put(162, ubapercentileList.size());
          ubapercentileList.add(65);
          break;
        case 163:
          percentileMap.put(163, ubapercentileList.size());
          ubapercentileList.add(70);
          break;
        case 164:
          percentileMap.put(164, ubapercentileList.size());
          ubapercentileList.add(75);
          break;
        case 165:
          percentileMap.put(165, ubapercentileList.size());
          ubapercentileList.add(80);
          break;
        case 166:
          percentileMap.put(166, ubapercentileList.size());
          ubapercentileList.add(85);
          break;
        case 167:
          percentileMap.put(167, ubapercentileList.size());
          ubapercentileList.add(90);
          break;
        case 168:
          percentileMap.put(168, ubapercentileList.size());
          ubapercentileList.add(95);
          break;
        default:
          throw new IllegalArgumentException("Unknown statistic key " + statisticKey + " encountered.");
        }
      }
    }
    // getStatistic indexes the per-leaf result arrays with positions from percentileMap, so these
    // arrays and the map must come from the same call.
    this.percentile = percentileList.toArray();
    this.ubapercentile = ubapercentileList.toArray();

    this.computed = true;
  }

  @Override
  public Object getStatistic(final Long mst, final Integer medium, final Integer parameter, final Integer statistic)
      throws Exception
  {
    if (!this.computed)
    {
      throw new IllegalStateException("computeStatistics(...) not called or failed.");
    }

    Object ret = null;
    // Null when the combination is not in the selection; the method then returns null for every
    // key.
    final MediumChunkEntry entry = this.getMediumChunkEntry(mst, medium, parameter);
    if (null != entry)
    {
      // Values, and dates if a trend was requested, are built once per leaf on first use and
      // reused by every later key.
      if (null == entry.stat)
      {
        entry.stat = prepareStatistics(entry.chunk);
        if (includesTrend)
        {
          entry.dat = prepareDates(entry.chunk);
        }
      }
      final int statisticKey = statistic;
      switch (statisticKey)
      {
      // Counts the values left after filtering, not the rows.
      case 1:
        ret = entry.stat.values.length;
        break;
      case 2:
        ret = computeMIN(entry.stat);
        break;
      case 3:
        ret = computeMAX(entry.stat);
        break;
      case 4:
        ret = computeMW(entry.stat);
        break;
      case 6:
        ret = computeTrend(entry.stat, entry.dat);
        break;
      case 10:
        ret = computeSUM(entry.stat);
        break;
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      {
        // All requested ordinary percentiles are computed together on first demand. The entry is
        // then marked sorted, so min, max and mean skip their own sort.
        if (entry.stat.percentile == null)
        {
          entry.stat.percentile = new StatisticUtility.PercentileCalculator(entry.stat.values, percentile,
              entry.stat.sorted).getPercentile();
          entry.stat.sorted = true;
        }
        // -1 means the key was not passed to computeStatistics, so there is no slot for it.
        final int index = percentileMap.get(statisticKey);
        if (index == -1)
        {
          throw new IllegalArgumentException(
              "Statistic key " + statisticKey + " for non computed result encountered.");
        }
        ret = entry.stat.percentile[index];
        break;
      }
      // Counts of values below and above the two limits, as set at the end of prepareStatistics.
      case 100:
        ret = entry.stat.ltbg;
        break;
      case 101:
        ret = entry.stat.gtbg;
        break;
      case 102:
        ret = entry.stat.ltng;
        break;
      case 103:
        ret = entry.stat.gtng;
        break;
      case 150:
      case 151:
      case 152:
      case 153:
      case 154:
      case 155:
      case 156:
      case 157:
      case 158:
      case 159:
      case 160:
      case 161:
      case 162:
      case 163:
      case 164:
      case 165:
      case 166:
      case 167:
      case 168:
      {
        // minimum number of values required for a UBA percentile
        final int limit = statisticKey == 151 ? 16 : 11;
        // With fewer values than the minimum, ret stays null instead of failing; key 151 needs 16
        // values, every other UBA key needs 11.
        if (entry.stat.values.length >= limit)
        {
          final int index = percentileMap.get(statisticKey);
          if (index == -1)
          {
            throw new IllegalArgumentException(
                "Statistic key " + statisticKey + " for non computed result encountered.");
          }
          // The result array is sized once for all requested UBA levels, and the values are sorted
          // in place before the first UbaPerzentil call.
          if (entry.stat.ubapercentile == null)
          {
            entry.stat.ubapercentile = new Double[ubapercentile.length];
            if (!entry.stat.sorted)
            {
              Arrays.sort(entry.stat.values);
              entry.stat.sorted = true;
            }
          }
          // Each UBA level is computed only when first asked for; a negative status from
          // UbaPerzentil is raised as an exception instead of storing a value.
          if (entry.stat.ubapercentile[index] == null)
          {
            final UbaPerzentil ubaPerzentil = new UbaPerzentil(entry.stat.values, ubapercentile[index]);
            ubaPerzentil.computePercentile();
            if (ubaPerzentil.getStatus() < 0)
            {
              throw new UbaPercentilException(ubaPerzentil.getStatus());
            }
            entry.stat.ubapercentile[index] = ubaPerzentil.getPercentileValue();
          }
          ret = entry.stat.ubapercentile[index];
        }
        break;
      }
      default:
        throw new IllegalArgumentException("Unknown statistic key " + statisticKey + " encountered.");
      }
    }
    return ret;
  }

  private void reset()
  {
    // Leaves the factors, mstIndex and includesTrend untouched; select, prepareSelect and
    // computeStatistics overwrite them.
    this.selected = false;
    this.computed = false;

    this.selectionViewPanel = null;
    this.mstMappeId = null;
    this.parameterListeId = null;

    this.baseModel = null;
    this.space = null;
    this.mediumParameterToDefaultDimension = null;

    this.messstellenMap = null;

    this.parameterList = null;
    this.percentileMap = null;
    this.percentile = null;
    this.ubapercentile = null;

    this.dimHandler = null;
  }

  private void ensureSelect()
  {
    if (!this.selected)
    {
      throw new IllegalStateException("select(...) not called or failed.");
    }
  }

  private void prepareRetrieval() throws UserErrorException
  {
    // The column order must match the MESSSTELLEN, PARAMETER and MEDIEN constants, because space
    // is indexed by them.
    final int[] columns =
    { mstIndex, ViewModels.findColumn(baseModel, "PARAMETER_NR"), ViewModels.findColumn(baseModel, "MEDIUM_NR") };

    this.space = this.collectDistinctValuesFor(columns);

    if (LOG.isDebugEnabled())
    {
      for (int i = 0; i < columns.length; ++i)
      {
        LOG.debug("Selection result contains {} different values for column {}.", this.space[i].size(), i);
      }
    }

    // Every row needs a default dimension for its medium/parameter pair; a single missing pair
    // aborts the whole selection with a UserErrorException.
    this.mediumParameterToDefaultDimension = new LongObjectHashMap<Integer>();
    final int rowCount = baseModel.getRowCount();

    for (int row = 0; row < rowCount; ++row)
    {
      // For medium 2 and parameter 7, the packed key is 2 * 2^32 + 7 = 8589934599;
      // getParameterList builds the same key to test for a pair.
      final Integer medium = ViewModels.getValueAt(baseModel, row, "MEDIUM_NR", Integer.class);
      final Integer parameter = ViewModels.getValueAt(baseModel, row, "PARAMETER_NR", Integer.class);

      final Integer defaultDimension = dimHandler.getDefaultDim(medium, parameter);
      if (defaultDimension == null)
      {
        throw new UserErrorException("Keine Default-Dimension für Medium: " + medium + " und Parameter: " + parameter);
      }
      // key: medium in the upper, parameter in the lower 32 bits
      this.mediumParameterToDefaultDimension.put(medium.longValue() << 32 | parameter.longValue(), defaultDimension);
    }

    // Groups all row indices by Messstelle into entries whose rows stay in ascending order; with
    // no rows the map is null.
    this.messstellenMap = buildLongObjectMapFor(IntStream.range(0, rowCount).toArray(), mstIndex,
        messstellenChunkEntryFactory);
  }

  private List<Number>[] collectDistinctValuesFor(final int[] columns)
  {
    // Generic array creation is unchecked here; each slot gets an immutable list.
    final List<Number>[] ret = new List[columns.length];
    final int rowCount = baseModel.getRowCount();

    for (int i = 0; i < columns.length; ++i)
    {
      final int column = columns[i];
      // distinct keeps the order of first occurrence, and toUnmodifiableList throws
      // NullPointerException if a cell in one of these columns is null.
      ret[i] = IntStream.range(0, rowCount)
          .mapToObj(row -> (Number) ViewModels.getValueAt(baseModel, row, column, Number.class)).distinct()
          .collect(Collectors.toUnmodifiableList());
    }

    return ret;
  }

  private void determineSelectionInterval(final MessstellenChunkEntry entry)
  {
    Date start = null;
    Date end = null;

    final int size = entry.chunk.length;
    if (size > 0)
    {
      start = end = ViewModels.getValueAt(baseModel, entry.chunk[0], "DATUM", Date.class);
      for (int i = 1; i < size; ++i)
      {
        final Date date = ViewModels.getValueAt(baseModel, entry.chunk[i], "DATUM", Date.class);
        if (null != date)
        {
          if (date.before(start))
          {
            start = date;
          }
          if (date.after(end))
          {
            end = date;
          }
        }
      }
    }

  }

  /**
   * A Messstelle's rows are split by parameter only on first access, so Messstellen that are never
   * queried are never split further.
   */
  private void ensureSelectionParameters(final MessstellenChunkEntry entry)
  {
    if (null == entry.parameters)
    {
      initSelectionParameters(entry);
    }
  }

  private void initSelectionParameters(final MessstellenChunkEntry entry)
  {
    entry.parameters = buildIntObjectMapFor(entry.chunk, "PARAMETER_NR", parameterChunkEntryFactory);
    // The row indices now live in the child entries, so the parent's copy is dropped.
    entry.chunk = null;
  }

  private void initSelectionMedien(final ParameterChunkEntry entry)
  {
    // With several media in the whole selection, each parameter's rows are split by medium. With
    // exactly one, the whole chunk becomes the single leaf under that medium without reading the
    // column again.
    if (this.space[MEDIEN].size() > 1)
    {
      entry.medien = buildIntObjectMapFor(entry.chunk, "MEDIUM_NR", mediumChunkEntryFactory);
      entry.chunk = null;
    }
    else
    {
      entry.medien = new IntObjectHashMap<MediumChunkEntry>(1);
      // The single medium value must be an Integer, or the cast throws ClassCastException.
      entry.medien.put((Integer) space[MEDIEN].get(0), mediumChunkEntryFactory.createChunkEntry(entry.chunk));
    }
  }

  private <T extends StandardGueteAusw.ChunkEntry> IntObjectHashMap<T> buildIntObjectMapFor(final int[] indices,
      final String columnName, final ChunkEntryFactory<T> factory)
  {
    // Null or empty input yields null rather than an empty map.
    if (indices == null || indices.length == 0)
    {
      return null;
    }
    final IntObjectHashMap<T> ret = new IntObjectHashMap<>();
    // The column is read once to find distinct values, and then the rows are filtered once per
    // value, so the cost is rows times distinct values. For example, rows [0, 1, 2] with values
    // [7, 9, 7] yield 7 -> [0, 2] and 9 -> [1].
    final int[] distinctColumnValues = Arrays.stream(indices).map(
        row -> (Integer) ViewModels.getValueAt(baseModel, row, columnName, Integer.class)).distinct().toArray();

    for (final int columnValue : distinctColumnValues)
    {
      // The factory may build further levels, as the parameter factory immediately splits its rows
      // by medium.
      ret.put(columnValue, factory.createChunkEntry(Arrays.stream(indices)
          .filter(row -> (columnValue == ViewModels.getValueAt(baseModel, row, columnName, Integer.class).intValue()))
          .toArray()));
    }

    return ret;
  }

  private <T extends StandardGueteAusw.ChunkEntry> LongObjectHashMap<T> buildLongObjectMapFor(final int[] indices,
      final int column, final ChunkEntryFactory<T> factory)
  {
    if (indices == null || indices.length == 0)
    {
      return null;
    }
    final LongObjectHashMap<T> ret = new LongObjectHashMap<T>();
    // Same grouping as buildIntObjectMapFor, but with long keys; a null cell in the column fails
    // on unboxing.
    final long[] distinctColumnValues = Arrays.stream(indices).mapToLong(
        row -> ViewModels.getValueAt(baseModel, row, column, Long.class)).distinct().toArray();

    for (final long columnValue : distinctColumnValues)
    {
      ret.put(columnValue, factory.createChunkEntry(Arrays.stream(indices)
          .filter(row -> (columnValue == ViewModels.getValueAt(baseModel, row, column, Long.class).longValue()))
          .toArray()));
    }

    return ret;
  }

  private MediumChunkEntry getMediumChunkEntry(final Long mst, final Integer medium, final Integer parameter)
  {
    this.ensureSelect();

    // LongObjectHashMap.get takes a primitive long, so mst is unboxed and must not be null.
    final MessstellenChunkEntry messstellenChunkEntry = this.messstellenMap.get(mst);
    if (messstellenChunkEntry == null)
    {
      return null;
    }

    this.ensureSelectionParameters(messstellenChunkEntry);
    final ParameterChunkEntry parameterChunkEntry = messstellenChunkEntry.parameters.get(parameter.intValue());
    return parameterChunkEntry == null ? null : parameterChunkEntry.medien.get(medium.intValue());
  }

  /**
   * All rows of a leaf share medium and parameter, so the default dimension is looked up once,
   * from the first row.
   */
  private StatisticsChunkEntry prepareStatistics(final int[] chunk) throws Exception
  {
    final StatisticsChunkEntry ret = new StatisticsChunkEntry();

    final int chunkSize = chunk.length;
    final DoubleArrayList values = new DoubleArrayList(chunkSize);
    if (chunkSize > 0)
    {
      final Integer medium = ViewModels.getValueAt(baseModel, chunk[0], "MEDIUM_NR", Integer.class);
      final Integer parameter = ViewModels.getValueAt(baseModel, chunk[0], "PARAMETER_NR", Integer.class);
      final Integer defaultDimension = dimHandler.getDefaultDim(medium, parameter);

      // Rows are read from last to first, so the values end up in reverse row order; prepareDates
      // walks the rows the same way to stay aligned.
      for (int i = chunkSize; i-- > 0;)
      {
        final int row = chunk[i];

        final Object pruefvermerk = ViewModels.getValueAt(baseModel, row, "PRUEFVERMERK_NR");
        // Rows with no check mark, or with check mark 10, are left out entirely.
        if (pruefvermerk == null || ((Number) pruefvermerk).intValue() == 10)
        {
          continue;
        }

        Object val = ViewModels.getValueAt(baseModel, row, "MESSWERT");

        boolean assigned = false;
        double messwert = 0.0;
        if (val != null)
        {
          messwert = (Double) val;
          assigned = true;
        }
        val = ViewModels.getValueAt(baseModel, row, "MW_KNZ_NR");

        // Code 1 or 2 replaces the value with BESTIMMUNGS_GRENZE times factorNG or factorBG, and a
        // missing limit drops the row. Codes 3 and 6 drop the row, and any other code keeps the
        // measured value.
        if (null != val)
        {
          final int knz = ((Number) val).intValue();
          switch (knz)
          {
          case 1:
            val = ViewModels.getValueAt(baseModel, row, "BESTIMMUNGS_GRENZE");
            if (null == val)
            {
              continue;
            }
            ++ret.ltng;
            messwert = (Double) val * factorNG;
            assigned = true;
            break;
          case 2:
            val = ViewModels.getValueAt(baseModel, row, "BESTIMMUNGS_GRENZE");
            if (null == val)
            {
              continue;
            }
            ++ret.ltbg;
            messwert = (Double) val * factorBG;
            assigned = true;
            break;
          case 3:
          case 6:
            continue;
          }
        }

        // A row with neither a measured value nor a usable limit is dropped here.
        if (assigned)
        {
          final Integer dimension = ViewModels.getValueAt(baseModel, row, "DIMENSION_NR", Integer.class);
          final int cmp = this.dimHandler.checkDim(dimension, defaultDimension);
          // 3: dimension differs and can't be converted, 2: dimension differs but is convertible
          if (cmp == 3)
          {
            LOG.error("Non convertable value encountered!");
            continue;
          }
          if (cmp == 2)
          {
            messwert = this.dimHandler.convertValue(messwert, dimension, defaultDimension);
          }
          values.add(messwert);
        }
      }
    }

    // Passing includesTrend makes the entry keep an unsorted copy of the values for the trend.
    ret.setValues(values.toArray(), includesTrend);

    final int valueSize = values.size();
    // ltbg ends up counting the rows with code 1 and code 2 together, and gtbg counts the rest.
    // With 10 values, 2 of them code 1 and 3 code 2, the result is ltng 2, gtng 8, ltbg 5, gtbg 5.
    ret.gtng = valueSize - ret.ltng;
    ret.ltbg += ret.ltng;
    ret.gtbg = valueSize - ret.ltbg;

    return ret;
  }

  /**
   * Collects the date of every row that prepareStatistics keeps, with the same filters and the
   * same reverse order, so each date lines up with the value at the same position of dateValues.
   */
  private DateChunkEntry prepareDates(final int[] chunk)
  {
    final DateChunkEntry ret = new DateChunkEntry();

    final int chunkSize = chunk.length;
    final List<Date> values = new ArrayList<>(chunkSize);
    if (chunkSize > 0)
    {
      final Number medium = ViewModels.getValueAt(baseModel, chunk[0], "MEDIUM_NR", Integer.class);
      final Number parameter = ViewModels.getValueAt(baseModel, chunk[0], "PARAMETER_NR", Number.class);
      final Integer defaultDimension = dimHandler.getDefaultDim(medium, parameter);

      for (int i = chunkSize; i-- > 0;)
      {
        final int row = chunk[i];

        final Object pruefvermerk = ViewModels.getValueAt(baseModel, row, "PRUEFVERMERK_NR");
        if (pruefvermerk == null || ((Number) pruefvermerk).intValue() == 10)
        {
          continue;
        }

        final Object val = ViewModels.getValueAt(baseModel, row, "MESSWERT");
        final Date datum = ViewModels.getValueAt(baseModel, row, "DATUM", Date.class);

        boolean assigned = false;

        if (val != null)
        {
          assigned = true;
        }
        final Object knz = ViewModels.getValueAt(baseModel, row, "MW_KNZ_NR");
        if (knz != null)
        {
          switch (((Number) knz).intValue())
          {
          case 1:
            if (null == ViewModels.getValueAt(baseModel, row, "BESTIMMUNGS_GRENZE"))
            {
              continue;
            }
            assigned = true;
            break;
          case 2:
            if (null == ViewModels.getValueAt(baseModel, row, "BESTIMMUNGS_GRENZE"))
            {
              continue;
            }
            assigned = true;
            break;
          case 3:
          case 6:
            continue;
          }
        }

        if (assigned)
        {
          final Integer dimension = ViewModels.getValueAt(baseModel, row, "DIMENSION_NR", Integer.class);
          final int cmp = this.dimHandler.checkDim(dimension, defaultDimension);
          if (cmp == 3)
          {
            continue;
          }
          values.add(datum);
        }
      }
    }
    ret.values = values.toArray(Date[]::new);

    return ret;
  }

  /**
   * Mean of all values, or 0.0 for an empty leaf. It sorts in place first if needed and caches the
   * result in mw.
   */
  private static Double computeMW(final StatisticsChunkEntry entry)
  {
    if (null == entry.mw)
    {
      final double[] values = entry.values;
      double messwert = 0.0;

      final int n = values.length;
      if (n > 0)
      {
        if (!entry.sorted)
        {
          Arrays.sort(values);
          entry.sorted = true;
        }
        for (int i = 0; i < n; ++i)
        {
          messwert += values[i];
        }
        messwert /= n;
      }
      entry.mw = messwert;
    }
    return entry.mw;
  }

  /**
   * Sums the values in their stored order without sorting; it gives 0.0 when empty and caches the
   * result in sum.
   */
  private static Double computeSUM(final StatisticsChunkEntry entry)
  {
    if (null == entry.sum)
    {
      final double[] values = entry.values;
      double sum = 0.0;

      for (final double value : values)
      {
        sum += value;
      }
      entry.sum = sum;
    }
    return entry.sum;
  }

  /**
   * Ranks the dates ascending and reorders both the dates and the unsorted value copy by that
   * ranking before fitting the trend. It needs the dates from prepareDates, which exist only when
   * key 6 was requested in computeStatistics. The result is cached in trend.
   */
  private static Double computeTrend(final StatisticsChunkEntry sEntry, final DateChunkEntry dEntry)
  {
    if (sEntry.trend == null)
    {
      final StatisticDataSource sds = new StatisticDataSource();
      final int[] ranking = Utilities.getRanking(dEntry.values, true);
      // Each of the two sorts gets its own copy of the ranking, so both arrays are ordered from
      // the same original ranking.
      final int[] ranking2 = ranking.clone();
      Utilities.sortObject(ranking, dEntry.values);
      Utilities.sortDouble(ranking2, sEntry.dateValues);
      sEntry.trend = sds.getTrend(dEntry.values, sEntry.dateValues);
    }
    return sEntry.trend;
  }

  /**
   * Null when the leaf has no values; otherwise the first element after sorting in place, and that
   * sort also serves max, mean and percentiles.
   */
  private static Double computeMIN(final StatisticsChunkEntry entry)
  {
    Double min = null;
    final double[] values = entry.values;
    final int size = values.length;

    if (size > 0)
    {
      if (!entry.sorted)
      {
        Arrays.sort(values);
        entry.sorted = true;
      }
      min = Double.valueOf(values[0]);
    }
    return min;
  }

  /**
   * Null when empty; otherwise the last element after the same in-place sort that computeMIN uses.
   */
  private static Double computeMAX(final StatisticsChunkEntry entry)
  {
    Double max = null;

    final double[] values = entry.values;
    final int size = values.length;

    if (size > 0)
    {
      if (!entry.sorted)
      {
        Arrays.sort(values);
        entry.sorted = true;
      }
      max = Double.valueOf(values[size - 1]);
    }
    return max;
  }

  /**
   * Marker type that bounds the generic factories and map builders.
   */
  interface ChunkEntry
  {
  }

  /**
   * Rows of one Messstelle; chunk is set to null once parameters has been built.
   */
  private static class MessstellenChunkEntry implements ChunkEntry
  {
    int[] chunk;
    IntObjectHashMap<ParameterChunkEntry> parameters;
  }

  /**
   * Rows of one parameter under a Messstelle; medien is filled as soon as the entry is created.
   */
  private static class ParameterChunkEntry implements ChunkEntry
  {
    int[] chunk;
    IntObjectHashMap<MediumChunkEntry> medien;
  }

  /**
   * Leaf for one Messstelle, parameter and medium; chunk keeps its row indices for getMw and for
   * building stat and dat on demand.
   */
  private static class MediumChunkEntry implements ChunkEntry
  {
    int[] chunk;
    StatisticsChunkEntry stat;
    DateChunkEntry dat;
  }

  private static class StatisticsChunkEntry implements ChunkEntry
  {
    /**
     * Filtered values; min, max, mean and the percentiles sort this array in place.
     */
    double[] values;
    /**
     * Unsorted copy that stays aligned with the dates; it is present only when a trend was
     * requested.
     */
    double[] dateValues;
    /**
     * Shared by every statistic that needs sorted values, so the array is sorted at most once.
     */
    boolean sorted;
    Double mw;
    Double sum;
    Double trend;
    /**
     * Ordinary percentile results, at positions taken from percentileMap.
     */
    Double[] percentile;
    /**
     * UBA percentile results per requested level; each slot stays null until that level is first
     * asked for.
     */
    Double[] ubapercentile;
    int ltbg;
    int gtbg;
    int ltng;
    int gtng;

    StatisticsChunkEntry()
    {
    }

    /**
     * values is cloned because other statistics sort it in place, and the trend needs the original
     * order that matches the dates.
     */
    void setValues(final double[] values, final boolean inclTr)
    {
      this.values = values;
      if (inclTr)
      {
        this.dateValues = this.values.clone();
      }
    }
  }

  private static class DateChunkEntry implements ChunkEntry
  {
    /**
     * Dates aligned by position with dateValues of the same leaf.
     */
    Date[] values;

    DateChunkEntry()
    {

    }
  }

  /**
   * Creates one entry for a group of row indices and is called once per distinct key by the map
   * builders.
   */
  private interface ChunkEntryFactory<T extends StandardGueteAusw.ChunkEntry>
  {
    T createChunkEntry(final int[] chunk);
  }

  /**
   * An inner class because creating an entry calls a method of the enclosing instance.
   */
  private class MessstellenChunkEntryFactory implements StandardGueteAusw.ChunkEntryFactory<MessstellenChunkEntry>
  {
    MessstellenChunkEntryFactory()
    {
    }

    @Override
    public MessstellenChunkEntry createChunkEntry(final int[] chunk)
    {
      final MessstellenChunkEntry ret = new MessstellenChunkEntry();
      ret.chunk = chunk;
      StandardGueteAusw.this.determineSelectionInterval(ret);
      return ret;
    }
  }

  /**
   * An inner class because creating an entry builds its medium level right away through
   * initSelectionMedien.
   */
  private class ParameterChunkEntryFactory implements ChunkEntryFactory<ParameterChunkEntry>
  {
    ParameterChunkEntryFactory()
    {
    }

    @Override
    public ParameterChunkEntry createChunkEntry(final int[] chunk)
    {
      final ParameterChunkEntry ret = new ParameterChunkEntry();
      ret.chunk = chunk;
      StandardGueteAusw.this.initSelectionMedien(ret);
      return ret;
    }
  }

  /**
   * Only wraps the row indices; statistics and dates are added later by getStatistic.
   */
  private static class MediumChunkEntryFactory implements ChunkEntryFactory<MediumChunkEntry>
  {
    MediumChunkEntryFactory()
    {
    }

    @Override
    public MediumChunkEntry createChunkEntry(final int[] chunk)
    {
      final MediumChunkEntry ret = new MediumChunkEntry();
      ret.chunk = chunk;
      return ret;
    }
  }
}
