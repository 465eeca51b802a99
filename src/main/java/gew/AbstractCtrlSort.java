/*
 * Sorts a target view model by orders read from the database for station, sampling-point and
 * parameter columns. For the medium, sample-type, period and calculation columns it uses
 * caller-supplied orders. Subclasses set the column index fields and supply the selector value.
 * Requests for other models, or made while there is no selector value, go straight to the model's
 * own sort. For a handled column, getSortObject picks the order list and the column it applies to,
 * and sort passes both to the target model. Query results are cached per exact SQL text, so an
 * unchanged selector or row set reuses the last list.
 */
package gew;

import com.google.common.base.Suppliers;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.view.select.CtrlSortableSelectorValue;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.Sortable;
import xcnf.core.view.model.ViewModel;

/**
 * Basis-Klasse für Referenz-Parameter-Bezogene Sortierung, Zwischengespeicherte Listen
 */
public abstract class AbstractCtrlSort implements Sortable {
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Guava's memoize calls getSelectValue once, on first use, and keeps that result for the life
     * of the instance, a null included. A later selector change is therefore not seen here.
     */
    private final Supplier<CtrlSortableSelectorValue> selectorValueSupplier = Suppliers.memoize(this::getSelectValue);
    /**
     * The column the chosen order is applied to. getSortObject sets it and sort reads it right
     * after. It can differ from the clicked column, because a name column is sorted through its
     * number column.
     */
    private int myColumnIndex;
    /**
     * Quell-Model, das alle Parameter enthält
     */
    protected ViewModel mySrcModel;
    /**
     * Ziel-Model, das Parameter für Sortieriung  enthält
     */
    protected ViewModel myDstModel;
    /**
     * The last station order and the SQL that produced it. The list is queried again only when the
     * SQL text changes.
     */
    private Object[] mstListe = new Object[0];
    private String mstCmd;
    /**
     * Sampling-point order cache, keyed by pnstCmd in the same way.
     */
    private Object[] pnstListe = new Object[0];
    private String pnstCmd;
    /**
     * Parameter order cache, keyed by parCmd.
     */
    protected Object[] parListe = new Object[0];
    protected String parCmd;
    /**
     * Orders set from outside through the setters. While one is null, its column falls back to the
     * model's default sort.
     */
    private Object[] mediumListe;
    private Object[] artProbeListe;
    private Object[] zeitraumListe;
    private Object[] berechnungListe;
    /**
     * -1 marks a column the target model lacks. AuswCtrlSort fills these in its setDstModel.
     */
    protected int myMstNrIndex = -1;
    protected int myMstNameIndex = -1;
    protected int myPnstNrIndex = -1;
    protected int myPnstIndex = -1;
    protected int myParameterNrIndex = -1;
    protected int myParKurznameIndex = -1;
    protected int myParLangnameIndex = -1;
    protected int myMediumNrIndex = -1;
    protected int myArtProbeNrIndex = -1;
    protected int myZeitraumIndex = -1;
    protected int myBerechnungNrIndex = -1;

    /**
     * Accepts and ignores any parameters. Subclasses override it to read their own.
     */
    public void
    setParams(final String params) {
        return;
    }

    @Override
    public void
    setSrcModel(final ViewModel srcModel) {
        mySrcModel = srcModel;
    }

    public void
    setDstModel(final ViewModel dstModel) {
        myDstModel = dstModel;
    }

    /**
     * gibt den aktuellen Selektor-Wert des Selectors zurück.
     *
     * @return aktueller Selektor-Wert
     */
    protected abstract CtrlSortableSelectorValue getSelectValue();

    /**
     * For another model, defers to that model. For the target model, defers to it when there is no
     * selector value, and otherwise allows only the columns listed in mayCtrlSort.
     */
    public boolean
    canCtrlSort(final ViewModel viewModel, final int columnIndex) {
        if (viewModel != myDstModel) {
            return viewModel.canCtrlSort(columnIndex);
        }
        if (selectorValueSupplier.get() == null) {
            return myDstModel.canCtrlSort(columnIndex);
        }
        return mayCtrlSort(columnIndex);
    }

    /**
     * For the target model with a selector value there are four outcomes. A null order list or an
     * SQLException falls back to the model's own sort. An empty list leaves the rows unchanged and
     * returns false. A non-empty list orders the rows on myColumnIndex and also returns false.
     */
    public boolean
    sort(final ViewModel viewModel, final int columnIndex, final boolean ascending) {
        if (viewModel != myDstModel) {
            return viewModel.sort(columnIndex, ascending);
        }
        try {
            if (selectorValueSupplier.get() == null) {
                return myDstModel.sort(columnIndex, ascending, true, true);
            }
            // Must run before the sort call below, because it sets myColumnIndex.
            final Object[] sortObj = getSortObject(columnIndex);
            if (sortObj != null) {
                if (sortObj.length > 0) {
                    myDstModel.sort(myColumnIndex, ascending, sortObj);
                }
                return false;
            }
        } catch (final SQLException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
        return myDstModel.sort(columnIndex, ascending, true, true);
    }

    /**
     * Only the number columns and the long parameter name column qualify. MST_NAME, PNST and the
     * short name column are absent here, although getSortObject maps them.
     */
    protected boolean
    mayCtrlSort(final int columnIndex) {
        return IntStream.of(
                myMstNrIndex,
                myPnstNrIndex,
                myParameterNrIndex,
                myParLangnameIndex,
                myMediumNrIndex,
                myArtProbeNrIndex,
                myZeitraumIndex,
                myBerechnungNrIndex
        ).anyMatch(index -> index == columnIndex);
    }

    /**
     * Example: with myPnstIndex 4 and myPnstNrIndex 3, a click on column 4 fetches the order for
     * the values in column 3 of the base model. If that order is not empty, myColumnIndex moves to
     * 3. A column matching no index leaves sortObj null.
     */
    private Object[]
    getSortObject(final int columnIndex) throws SQLException {
        Object[] sortObj = null;
        int effectiveColumnIndex = columnIndex;
        if (effectiveColumnIndex == myMstNrIndex) {
            sortObj = getMstListe();
        }
        // This if is separate from the one above. For the MST_NR column the chain below therefore
        // matches nothing and the station list stays. A name column is redirected to its number
        // column only when the fetched list is not empty.
        if (effectiveColumnIndex == myMstNameIndex) {
            sortObj = getMstListe();
            if (sortObj.length > 0) {
                effectiveColumnIndex = myMstNrIndex;
            }
        } else if (effectiveColumnIndex == myPnstNrIndex) {
            sortObj = getPnstListe(myDstModel.getBaseModel(), effectiveColumnIndex);
        } else if (effectiveColumnIndex == myPnstIndex) {
            sortObj = getPnstListe(myDstModel.getBaseModel(), myPnstNrIndex);
            if (sortObj.length > 0) {
                effectiveColumnIndex = myPnstNrIndex;
            }
        } else if (effectiveColumnIndex == myParameterNrIndex) {
            sortObj = getParListe();
        } else if (effectiveColumnIndex == myParKurznameIndex || effectiveColumnIndex == myParLangnameIndex) {
            sortObj = getParListe();
            if (sortObj.length > 0) {
                effectiveColumnIndex = myParameterNrIndex;
            }
        } else if (effectiveColumnIndex == myMediumNrIndex) {
            sortObj = mediumListe;
        } else if (effectiveColumnIndex == myArtProbeNrIndex) {
            sortObj = artProbeListe;
        } else if (effectiveColumnIndex == myZeitraumIndex) {
            sortObj = zeitraumListe;
        } else if (effectiveColumnIndex == myBerechnungNrIndex) {
            sortObj = berechnungListe;
        }
        myColumnIndex = effectiveColumnIndex;
        return sortObj;
    }

    private Object[]
    getMstListe() throws SQLException {
        // Expects a non-null selector value; sort reaches this only after checking for one.
        final CtrlSortableSelectorValue selectorValue = selectorValueSupplier.get();
        final String cmd;
        // The MstMappe selection takes precedence over the Messnetz selection. When neither is
        // enabled and set, the result is an empty order.
        if (selectorValue.isMstMappeEnabled() && selectorValue.getMstMappe() != null) {
            cmd = "select mst_nr from gew_zt_mst_mappe_mst where bdo_nr = " + selectorValue.getMstMappeNr() + " order by lfd_nr";
        } else if (selectorValue.isMessnetzEnabled() && selectorValue.getMessnetz() != null) {
            cmd = "select mst_nr from gew_zt_messnetz_mst where messnetz_nr = " + selectorValue.getMessnetzNr() + " order by lfd_nr";
        } else {
            return new Object[0];
        }
        if (!Objects.equals(cmd, mstCmd)) {
            mstListe = SqlExecutor.selectList(myDstModel.getViewContext(), cmd, Long.class).toArray(Long[]::new);
            mstCmd = cmd;
        }
        return mstListe;
    }

    private Object[]
       getPnstListe(final ViewModel viewModel, final int column) throws SQLException {
        // The IN list holds the column's current values. Any change in the rows alters the SQL
        // text and forces a new query.
        final String cmd = "select pnst_nr from gew_pnst where " + getPnstWhere(viewModel, column) + " order by sortierung";
        if (!Objects.equals(cmd, pnstCmd)) {
            final List<Long> tmp = SqlExecutor.selectList(viewModel.getViewContext(), cmd, Long.class);
            pnstListe = tmp.toArray(new Long[tmp.size()]);
            pnstCmd = cmd;
        }
        return pnstListe;
    }

    private static String
    getPnstWhere(final ViewModel viewModel, final int pnstColumnIndex) {
        // Collects the distinct values of the column over every row, a null included if present,
        // in no particular order.
        final HashSet<Object> distinctPnsts = IntStream.range(0, viewModel.getRowCount())
                .mapToObj(row -> viewModel.getValueAt(row, pnstColumnIndex))
                .collect(Collectors.toCollection(HashSet::new));
        return SqlTools.toAppendableInCondition("pnst_nr", distinctPnsts).toString();
    }

    public Object[]
    getParListe() throws SQLException {
        // The parameter list, then the parameter group, then the measuring program decide the
        // order; the first one enabled and set wins. Unlike the station query, this one runs on
        // the source model's context.
        final CtrlSortableSelectorValue selectorValue = selectorValueSupplier.get();
        final String cmd;
        if (selectorValue.isParListeEnabled()
                && selectorValue.getParListe() != null) {
            cmd = "select parameter_nr from gew_zt_parliste_par where bdo_nr=" + selectorValue.getParListeNr() + " order by sortierung";
        }
        else if (selectorValue.isParGruppeEnabled()
                && selectorValue.getParGruppe() != null) {
            cmd = "select parameter_nr from gew_zt_pgruppe_parameter where pgruppe_nr=" + selectorValue.getParGruppeNr() + " order by sortierung";
        }
        else if (selectorValue.isMessprogrammEnabled()
                && selectorValue.getMessprogramm() != null) {
            cmd = "select parameter_nr from gew_zt_mp_par where mp_nr=" + selectorValue.getMessprogrammNr() + " order by sortierung";
        }
        else {
            return new Object[0];
        }
        if (!Objects.equals(cmd, parCmd)) {
            final List<Integer> tmp = SqlExecutor.selectList(mySrcModel.getViewContext(), cmd, Integer.class);
            parListe = tmp.toArray(new Integer[tmp.size()]);
            parCmd = cmd;
        }
        return parListe;
    }

    /**
     * The array is stored as passed and used directly as the sort order for its column.
     */
    public final void
    setMediumListe(final Object[] liste) {
        mediumListe = liste;
    }

    public final void
    setArtProbeListe(final Object[] liste) {
        artProbeListe = liste;
    }

    public final void
    setZeitraumListe(final Object[] liste) {
        zeitraumListe = liste;
    }

    public final void
    setBerechnungListe(final Object[] liste) {
        berechnungListe = liste;
    }
}
