/*
 * Recomputes a derived discharge series for stations from the daily values of the stations their
 * formula refers to, and refreshes each station's mean and low-flow summary rows. The outer update
 * picks the stations. The per-station update parses the formula, finds or creates the target
 * series and 15 summary rows, and derives the common year range. It then runs the per-year update,
 * which groups source values by date, evaluates the formula and merges the results into existing
 * or new value rows. Mittelwert and Minimum accumulators held in fields collect monthly, seasonal
 * and yearly figures across all years and are written to the summary rows afterwards.
 */
package ofw.importPackage.raltanor;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.progress.ProgressAnimator;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

final class FpfUpdateWorker extends ViewContexts.TransactionalFunction<ProgressTracker,Void> {
	
	private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

	
	/**
	 * Key and flag values written into new series and value rows. The same keys select the series
	 * in getInsertMessreihe, and MW_HERKUNFT is also written over matched existing values.
	 */
	private static final Integer PRUEFVERMERK    = 1;
	private static final Integer VERTRAUENSKLASSE = 1;
	private static final Integer MW_HERKUNFT     = 8;
	private static final Integer PARAMETER       = Integer.valueOf(1004);
	private static final Integer DIMENSION       = Integer.valueOf(1040);
	private static final Integer MESSTYP         = 20;
	private static final Integer MEDIUM          = 1;
	private static final String  BEZUGSZEITRAUM  = "0000010000";


	/**
	 * When null, every row of the formula view is processed; otherwise only the selected rows of
	 * the panel's model are processed.
	 */
	private final JTable      		   myTable;
	private final ViewModel   		   mstViewModel;
	/**
	 * Created once per run in the outer update and refreshed per station or per year with a where
	 * clause.
	 */
	private		  ViewModel   		   srcModel;
	private	  	  ViewModel   		   fpModel;
	private	   	  ViewModel   		   dstModel;
	private	   	  ViewModel   		   insertModel;
	private	   	  ViewModel   		   messreiheModel;
	private		  ViewModel 		   hauptzahlModel;
	/**
	 * Common year range set by getReihe; the outer update also writes it back as "from-to" into a
	 * selected row's REIHE column.
	 */
	private       int		   		   fromYear;
	private       int 		   		   toYear;

	/**
	 * Rebuilt per station by makeMq and makeMnq. Each Minimum feeds its minimum into its paired
	 * Mittelwert on close, so the Mnq accumulators average minima.
	 */
	private		  Mittelwert 		   yearMq, winterMq, summerMq;
	private		  Mittelwert[] 		   monthMq;
	private		  Minimum 	 		   yearNq, winterNq, summerNq;
	private 	  Minimum[]   		   monthNq;
	private	  	  Mittelwert           yearMnq, winterMnq, summerMnq;
	private		  Mittelwert[]         monthMnq;
	/**
	 * Year and month of the previous addNq call. The -1 start makes the first call close
	 * still-empty minima, which returns NaN without effect.
	 */
	private       int		           myNqMonth = -1;
	private		  int		           myNqYear = -1;
	
	public FpfUpdateWorker(ViewPanel mstViewPanel) {
		super(mstViewPanel.getViewContext());
		this.mstViewModel = mstViewPanel.getViewModel();
		this.myTable 	 = mstViewPanel.getJTable();
	}

	@Override
	public Void applyInTransaction(ProgressTracker tracker) throws Exception {
		var progressAnimator = new ProgressAnimator(tracker);
		try {
			tracker.info("START - Berechnung");
			this.update(tracker);
			tracker.issue("Berechnung abgeschlossen.");
			tracker.info("ENDE - Berechnung");
		} finally {
			// Runs in finally so the animation stops even when a station fails.
			progressAnimator.stop();
		}
		return null;
	}

	
	// -------------------------------------------------- IMPLEMENTATION --


	private void update(ProgressTracker tracker) throws Exception {
		var context = mstViewModel.getViewContext();
		var fpfModel = ViewModelGenerator.generator(context).viewName(FPF_FORMEL_VIEW_NAME).generateViewModel();
		// In batch mode the column indices come from the formula view, not from the panel model.
		var model = myTable == null ? fpfModel : mstViewModel;
		int mstNrIndex   = model.findColumn("MST_NR");
		int formelIndex  = model.findColumn("ABFLUSS_FORMEL");

		// Generated without data; each model is filled later by refresh with a where clause.
		fpModel			= ViewModelGenerator.generator(context).viewName(MST_FP_VIEW_NAME).noData().generateViewModel();
		srcModel		= ViewModelGenerator.generator(context).viewName(OFW_FPF_UPDATE_MW_VIEW).noData().generateViewModel();
		dstModel 		= ViewModelGenerator.generator(context).viewName(MESSWERT_VIEW_NAME).noData().generateViewModel();
		insertModel		= ViewModelGenerator.generator(context).viewName(MESSWERT_VIEW_NAME).noData().generateViewModel();
		messreiheModel	= ViewModelGenerator.generator(context).viewName(OFW_MESSREIHE_VIEW).noData().generateViewModel();
		hauptzahlModel  = ViewModelGenerator.generator(context).viewName(HAUPTZAHL_VIEW).noData().generateViewModel();

		if (myTable == null) {
			int rows 		  = fpfModel.getRowCount();
			for (int i=0; i < rows; ++i) {
				var mstNr = (Long) fpfModel.getValueAt(i, mstNrIndex);
				tracker.info("*** Mst-Nr.: " + mstNr);
				try {
					var formel = (String) fpfModel.getValueAt(i, formelIndex);
					this.update(tracker, mstNr, formel);
				} catch (Exception exc) {
					// The first failing station aborts the whole run, and the message names that
					// station.
					throw new IllegalStateException("Fehler bei Mst-Nr.: " + mstNr + " -->  " + exc.getMessage(), exc);					
				}
			}
		} else {
			int reiheIndex = mstViewModel.findColumn("REIHE");
			int[] selected = JTables.selectedModelRowsOf(myTable);
			for (int element : selected) {
				var mstNr = (Long) mstViewModel.getValueAt(element, mstNrIndex);
				tracker.info("*** Mst-Nr.: " + mstNr);
				try {
					var formel = (String) mstViewModel.getValueAt(element, formelIndex);
					this.update(tracker, mstNr, formel);
					// A value of -1 means the panel model has no REIHE column, so the range is not
					// written back.
					if (reiheIndex != -1) {
						String reihe = fromYear + "-" + toYear;
						mstViewModel.setValueAt(reihe, element, reiheIndex);
					}
				} catch (Exception exc) {
					String msg = "Fehler bei Mst-Nr.: " + mstNr + " -->  " + exc.getMessage();
					throw new IllegalStateException(msg, exc);
				}
			}
			// Runs only after every selected station succeeded, because any failure throws out of
			// the loop first.
			mstViewModel.save(true);
		}
	}

	private void update(ProgressTracker tracker, Long mstNr, String formel) throws Exception {
		var afi = new AbflussFormelInterpreter();
		try {
			// A null formula fails here with its own message and is wrapped like a parse error.
			afi.parseFormel(Objects.requireNonNull(formel, "Fehler in Ablussformel: keine Formel angegeben"));
		} catch (Exception exc) {
			throw new IllegalStateException("Fehler in Ablussformel: " + exc.getMessage(), exc);
		}

		long[] fpe = afi.getFormalParams();
		if (fpe.length == 0) {
			throw new IllegalStateException("Fehler in Ablussformel: keine Referenz auf FPE-Messtelle(n)");
		}

		// The series number must exist before values are inserted, and the accumulators are reset
		// before the year loop adds to them.
		Long mrNr = this.getInsertMessreihe(mstNr);
		this.getInsertHauptzahl(mstNr);
		this.makeMq();
		this.makeMnq();

		// If fromYear ends up greater than toYear, the loop runs for no year; setMq and setMnq
		// then find empty accumulators, log the exceptions and leave the summary rows unchanged.
		getReihe(fpe);
		for (int year=this.fromYear; year <= this.toYear; ++year) {
			tracker.issue(String.format("Mst-Nr.: %s: %s", mstNr, year));
			tracker.info("        " + year + "...");
			int rows = this.update(tracker, mstNr, afi, fpe, year, mrNr);
			// Years with no source rows are not saved.
			if (rows > 0) {
				this.save();
			}
		}
		// Summaries are written only once, after all years, so they span the whole common range.
		this.setMq();
		this.setMnq();
		this.hauptzahlModel.save(true);
	}

	private void save() throws Exception {
		// The series is saved before the value rows that carry its number. The final save of
		// insertModel passes true, while the other two pass false.
		this.messreiheModel.save(false);
		this.dstModel.save(false);
		this.insertModel.save(true);
	}


	private int update(
		ProgressTracker tracker, Long mstNr, AbflussFormelInterpreter afi, 
		long[] fpe, int year, Long mrNr
	) throws Exception {
		// Loads the target station's existing values of origin 3 or 8 for this hydrological year;
		// updateDst walks these rows with a cursor.
		dstModel.refresh(getSrcClause(mstNr, year));
		// The always-false clause empties insertModel so that it holds only this year's new rows.
		insertModel.refresh("1 = 0"); // forget all

		srcModel.refresh(getMstClause(fpe)+ " and " + getYearClause("M.DATUM",year));
		double[] fpeValue  	  = new double [fpe.length];
		Long[]	 fpeObject    = new Long [fpe.length];
		for (int i=0; i < fpe.length; ++i) {
			fpeObject[i] = fpe[i];
		}

		// order by the formula's parameter order, then by date
		ViewModels.sort(srcModel, "MST_NR", true,fpeObject);
		// After both sorts, the rows of one date must be consecutive and in fpe order. The loop
		// reads them in groups of fpe.length and checks slot k against fpeObject[k].
		ViewModels.sort(srcModel, "DATUM", true);

		int dstPos = 0;
		int rows   = srcModel.getRowCount();
		// Example with fpe = [A,B] and rows d1 A, d1 B, d2 A, d3 A, d3 B. At i=0 the group is
		// complete and is computed. At i=2, row 3 has date d3, so i becomes 3 and d2 is skipped.
		// At i=3, d3 is computed.
		for (int i=0; i < rows; i += fpe.length) {
			Date currentDate = (Date)ViewModels.getValueAt(srcModel, i, "DATUM", Date.class);
			int currentMonth = getMonth(currentDate);

			// Fewer than fpe.length rows remain, so the last date cannot be complete. Returning
			// rows, which is non-zero here, still lets the caller save what was computed.
			if (i + fpe.length - 1 >= rows) {
				// zu wenig Reste
				tracker.info(getMissingMsg(currentDate));
				return rows;
			}

			boolean breakThisCycle = false;
			// Slot 0 is not checked here; a null value there is caught by the broken flag below.
			for (int k=1; k < fpe.length; ++k) {
				Date date = (Date)ViewModels.getValueAt(srcModel, i + k, "DATUM", Date.class);
				if (!currentDate.equals(date)) {
					// missing messwert
					tracker.info(getMissingMsg(currentDate));
					// Rows i to i+k-1 share currentDate, so i+k is the first row of the next date.
					i += k;
					breakThisCycle = true;
					break;
				}

				Long fpeNr = (Long)ViewModels.getValueAt(srcModel, i + k, "MST_NR", Long.class);
				if (!fpeNr.equals(fpeObject[k])) {
					// illegal messwert
					tracker.info(getMissingMsg(currentDate));
					// Skips the remaining rows of this date; getNextIndex returns rows when none
					// follow.
					i = getNextIndex(i + k, srcModel, currentDate);
					breakThisCycle = true;
					break;
				}

				Object messwert = ViewModels.getValueAt(srcModel, i + k, "MESSWERT");
				if (messwert == null) {
					// missing messwert
					tracker.info(getNullMsg(currentDate));
					i = getNextIndex(i + k, srcModel, currentDate);
					breakThisCycle = true;
					break;
				}

			}
			if (breakThisCycle) {
				// Cancels the loop's i += fpe.length so the next pass starts exactly at the index
				// chosen above.
				i -= fpe.length;
				continue;
			}

			boolean broken = false;
			for (int k=0; k < fpe.length; ++k) {
				Double mw = (Double)ViewModels.getValueAt(srcModel, i + k, "MESSWERT", Double.class); 
				if (mw == null) {
					broken = true;
					break;
				}
				fpeValue[k] = mw;
			}
			if (!broken) {
				// Each computed value updates the target rows and feeds both the mean accumulators
				// and the minimum accumulators.
				double fpfValue = afi.calculate(fpeValue);
				dstPos = updateDst(fpfValue, currentDate, dstPos, mrNr);
				addMq(fpfValue, currentMonth);
				addNq(fpfValue, year, currentMonth);
			}
		}

		return rows;
	}

	/**
	 * Calendar months start at 0, so the result is 1 to 12, matching monthMq[month - 1].
	 */
	private static int getMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MONTH) + 1;
	}

	/**
	 * Relies on dstModel rows being in ascending date order, because it only compares forward from
	 * the cursor. Example: existing dates d1 and d3, current date d2, cursor 0. d1 is earlier, so
	 * the cursor moves to 1. d3 is later, so a new row is inserted and 1 is returned. An equal
	 * date is overwritten and returns the next row.
	 */
	private int updateDst(double fpfValue, Date currentDate, int row, Long mrNr) {
		fpfValue = Utilities.sizeDouble(Double.valueOf(fpfValue));
		int dstRows = dstModel.getRowCount();
		if (row >= dstRows) {
			this.insertMw(mrNr, currentDate, fpfValue);
			return row;
		} 

		for ( ; ; ) {
			Date date = (Date)ViewModels.getValueAt(dstModel, row, "DATUM",Date.class);
			if (date.compareTo(currentDate) > 0) {
				this.insertMw(mrNr, currentDate, fpfValue);
				return row;
			}
	
			if (date.compareTo(currentDate) == 0) {
				ViewModels.setValueAt(dstModel, fpfValue, row, "MESSWERT");
				ViewModels.setValueAt(dstModel,  MW_HERKUNFT, row, "MW_HERKUNFT_NR");
				return row + 1;
			}

			if (++row >= dstRows) {
				this.insertMw(mrNr, currentDate, fpfValue);
				return row;
			}
		}
	}

	private void insertMw(Long mrNr, Date date, double fpfValue) {
		// New rows go into insertModel, so the row positions in dstModel that the cursor relies on
		// do not shift.
		int row = insertModel.insertRow();
		ViewModels.setValueAt(insertModel, mrNr,   row, "MESSREIHEN_NR");
		ViewModels.setValueAt(insertModel, date,       row, "DATUM");
		ViewModels.setValueAt(insertModel, fpfValue,   row, "MESSWERT");
		ViewModels.setValueAt(insertModel, PRUEFVERMERK,        row, "PRUEFVERMERK_NR");
		ViewModels.setValueAt(insertModel, VERTRAUENSKLASSE,    row, "VERTRAUENSKLASSE");
		ViewModels.setValueAt(insertModel, MW_HERKUNFT,         row, "MW_HERKUNFT_NR");
	}


	/**
	 * Looks up the station's series by the fixed key values and inserts one with those keys if
	 * none exists. If several match, row 0 is used.
	 */
	private Long getInsertMessreihe(Long mstNr) throws IOException {
		messreiheModel.refresh(
			"K.MST_NR=" + mstNr +
			" and K.PARAMETER_NR=" + PARAMETER + 
			" and K.DIMENSION_NR=" + DIMENSION +
			" and K.MESSTYP_NR=" +  MESSTYP +
			" and K.MEDIUM_NR=" + MEDIUM +
			" and K.BEZUGSZEITRAUM='" + BEZUGSZEITRAUM + "'"
		);

		int row = 0;
		if (messreiheModel.getRowCount() == 0) {
			row = messreiheModel.insertRow();
			ViewModels.setValueAt(messreiheModel, mstNr,      row, "MST_NR");
			ViewModels.setValueAt(messreiheModel, PARAMETER,      row, "PARAMETER_NR");
			ViewModels.setValueAt(messreiheModel, DIMENSION,      row, "DIMENSION_NR");
			ViewModels.setValueAt(messreiheModel, MESSTYP,        row, "MESSTYP_NR");
			ViewModels.setValueAt(messreiheModel, MEDIUM,         row, "MEDIUM_NR");
			ViewModels.setValueAt(messreiheModel, BEZUGSZEITRAUM, row, "BEZUGSZEITRAUM");
		}

		return (Long)ViewModels.getValueAt(messreiheModel, row, "MESSREIHEN_NR", Long.class);
	}

	/**
	 * Fills gaps in ZEITRAUM_NR 1 to 15 by walking the sorted existing rows. Example: with
	 * existing 1, 2 and 5, it inserts 3, 4 and 6 to 15.
	 */
	private void getInsertHauptzahl(Long mstNr) throws IOException {
		hauptzahlModel.refresh("HZ.MST_NR=" + mstNr);
		if (hauptzahlModel.getRowCount() == 0) {
			for(int i=1;i<=15;++i) {
				this.insertHauptzahl(mstNr,i);
			}
		}
		else {
			int rows = hauptzahlModel.getRowCount();
			ViewModels.sort(hauptzahlModel, "ZEITRAUM_NR",true);
			int hz = 0;
			for(int i=1;i<=15;++i) {
				 if (!(hz < rows)) {
					 this.insertHauptzahl(mstNr,i);
				 }
				 else {
					 Integer zeitraumNr = (Integer)ViewModels.getValueAt(hauptzahlModel,hz, "ZEITRAUM_NR", Integer.class);
					 if (zeitraumNr == i) {
						hz++;	
					 }
					 else {
						 this.insertHauptzahl(mstNr,i);
					 }
				 }
			}
		}
		// Sorts again so that, with exactly those 15 rows, row index i holds ZEITRAUM_NR i+1,
		// which setMq and setMnq write by index.
		ViewModels.sort(hauptzahlModel, "ZEITRAUM_NR",true);
	}

	private int insertHauptzahl(Long mstNr, int zeitraumNr) {
		int newRow = hauptzahlModel.insertRow();
		ViewModels.setValueAt(hauptzahlModel, mstNr, newRow, "MST_NR");
		ViewModels.setValueAt(hauptzahlModel, zeitraumNr, newRow, "ZEITRAUM_NR");
		return newRow;

	}

	private static String getSrcClause(Long mstNr, int year) {
		// Origin 8 is the MW_HERKUNFT this class writes, so results from earlier runs are matched
		// and overwritten instead of duplicated.
		return "M.MW_HERKUNFT_NR in (3,8) and " + getYearClause("M.DATUM",year)
			+ " and K.MST_NR=" + mstNr + " and K.MESSTYP_NR=" + MESSTYP;
	}

	private static int getNextIndex(int row, ViewModel model, Date currentDate) {
		int rows = model.getRowCount();
		for (++row; row < rows; ++row) {
			Date date = (Date) ViewModels.getValueAt(model, row, "DATUM", Date.class);
			if (!currentDate.equals(date)) {
				return row;
			}
		}
		return row;
	}

	private static String getNullMsg(Date date) {
		return Utilities.formatDate(date) + ": Berechnung wegen NULL-Tages-Mittelwerte nicht möglich";
	}

	private static String getMissingMsg(Date date) {
		return Utilities.formatDate(date) + ": Berechnung wegen fehlender Tages-Mittelwerte nicht möglich";
	}

	private static String getMstClause(long[] fpe) {
		StringBuilder buf = new StringBuilder();
		// The parentheses keep the or-list together when the caller appends " and ".
		if (fpe.length > 1) {
			buf.append('(');
		}

		for (int i=0; i < fpe.length; ++i) {
			if (i > 0) {
				buf.append(" or ");
			}
			buf.append("K.MST_NR").append(" = ").append(fpe[i]);
		}

		if (fpe.length > 1) {
			buf.append(')');
		}
		
		return buf.toString();
	}


	private static String getYearClause(String attribute, int year) {
		// Covers a hydrological year. For example, year 2010 spans 01.11.2009 to 31.12.2009 or
		// 01.01.2010 to 31.10.2010.
		return 
			"(" + attribute + " >= to_date('01.11." + (year-1) + "','dd.mm.yyyy') and " + 
			attribute + " <= to_date('31.12." + (year-1) + "','dd.mm.yyyy') or " + 
			attribute + " >= to_date('01.01." + (year) + "','dd.mm.yyyy') and " + 
			attribute + " <= to_date('31.10." + (year) + "','dd.mm.yyyy')" +
			")";
	}


	/**
	 * Intersects the stations' "from-to" REIHE texts by taking the latest start and the earliest
	 * end. Example: "1970-2005" and "1980-2010" give 1980 to 2005. Null texts are ignored; if all
	 * are null, the defaults 1900 to 3000 remain.
	 */
	private void getReihe(long[] fpeNr) throws IOException {
		if (fpeNr.length > 0) {
			var whereClause = new StringBuilder("FP.MST_NR in (");
			for (int i = 0; i < fpeNr.length; ++i) {
				if (i != 0) {
					whereClause.append(',');
				}
				whereClause.append(fpeNr[i]);
			}
			whereClause.append(')');

			try {
				fpModel.refresh(whereClause.toString());
				this.toYear   = 3000;
				this.fromYear = 1900;
				int rows = fpModel.getRowCount();
				for (int i=0; i < rows; ++i) {
					String reihe = (String)ViewModels.getValueAt(fpModel, i, "REIHE", String.class);
					if (reihe != null) {
						int pos = reihe.indexOf('-');
						if (pos == -1) {
							throw new IllegalStateException("ungültiges Format: " + reihe);
						}

						int y = Integer.parseInt(reihe.substring(0,pos));
						if (y > this.fromYear) {
							this.fromYear = y;
						}
						y = Integer.parseInt(reihe.substring(pos + 1));
						if (y < this.toYear) {
							this.toYear = y;
						}
					}
				}
			} catch (NumberFormatException exc) {
				throw new IllegalStateException("can't getFromYear", exc);
			}
		} else {
			this.fromYear = 2000;
			this.toYear   = 2000;
		}
	}


	
	private void makeMq() {
		this.yearMq   = new Mittelwert(null);
		this.winterMq = new Mittelwert(null);
		this.summerMq = new Mittelwert(null);
		this.monthMq  = new Mittelwert[12];
		for (int i=0; i < this.monthMq.length; ++i) {
			this.monthMq[i] = new Mittelwert(null);
		}
	}

	private void addMq(double value, int month) {
		this.yearMq.addValue(value);
		// Summer covers months 5 to 10, and winter covers 11 to 4, so winter falls in one block
		// within the hydrological year.
		if (month <= OktoberMonth && month > AprilMonth) {
			this.summerMq.addValue(value);
		} else {	
			this.winterMq.addValue(value);
		}
		this.monthMq[month - 1].addValue(value);
	}
	
	private void setMq() throws Exception {
		double mq;
		// A month without values throws from close. The exception is logged and that row keeps its
		// old MQ.
		for (int i = 0; i < this.monthMq.length; ++i) {
			try {
				mq = this.monthMq[i].close();
				ViewModels.setValueAt(hauptzahlModel, Utilities.sizeDouble(Double.valueOf(mq)), i, "MQ");
			} catch (Exception ignored) {
				Loggers.logIgnoredThrowable(this.logger, ignored);
			}
		}
		mq = 0;
		try {
			mq = this.summerMq.close();
			ViewModels.setValueAt(hauptzahlModel, Utilities.sizeDouble(Double.valueOf(mq)), SummerIndex, "MQ");
		} catch (Exception ignored) {
			Loggers.logIgnoredThrowable(this.logger, ignored);
		}
		try {
			mq = this.winterMq.close();
			ViewModels.setValueAt(hauptzahlModel, Utilities.sizeDouble(Double.valueOf(mq)), WinterIndex, "MQ");
		} catch (Exception ignored) {
			Loggers.logIgnoredThrowable(this.logger, ignored);
		}
		try {
			mq = this.yearMq.close();
			ViewModels.setValueAt(hauptzahlModel, Utilities.sizeDouble(Double.valueOf(mq)), JahrIndex, "MQ");
		} catch (Exception ignored) {
			Loggers.logIgnoredThrowable(this.logger, ignored);
		}
	}

	private void makeMnq() {
		this.yearMnq   = new Mittelwert(null);
		this.yearNq    = new Minimum(this.yearMnq);

		this.winterMnq = new Mittelwert(null);
		this.winterNq  = new Minimum(this.winterMnq);

		this.summerMnq = new Mittelwert(null);
		this.summerNq = new Minimum(this.summerMnq);

		this.monthMnq = new Mittelwert[12];
		this.monthNq = new Minimum[12];
		for (int i = 0; i < this.monthMnq.length; ++i) {
			this.monthMnq[i] = new Mittelwert(null);
			this.monthNq[i] = new Minimum(this.monthMnq[i]);
		}
	}

	private void addNq(double value, int year, int month) throws Exception {
		// The year argument is the hydrological year, so the yearly and seasonal minima are closed
		// per hydrological year and pushed into their mean accumulators.
		if (year != this.myNqYear) {
			this.myNqYear = year;
			this.yearNq.close();
			this.winterNq.close();
			this.summerNq.close();
		}

		// All twelve monthly minima are closed; those without values return NaN and leave their
		// means untouched.
		if (month != this.myNqMonth) {
			this.myNqMonth = month;
			for (Minimum element : this.monthNq) {
				element.close();
			}
		}
		
		this.yearNq.addValue(value);
		if (month <= OktoberMonth && month > AprilMonth) {
			this.summerNq.addValue(value);
		} else {	
			this.winterNq.addValue(value);
		}
		this.monthNq[month - 1].addValue(value);
	}
		
	private void setMnq() throws Exception {
		// Closes the last open minima first so that their values reach the Mnq means before those
		// are read.
		this.yearNq.close();
		this.winterNq.close();
		this.summerNq.close();
		for (Minimum element : this.monthNq) {
			element.close();
		}
		double mnq;
		for (int i = 0; i < this.monthMnq.length; ++i) {
			try {
				mnq = this.monthMnq[i].close();
				ViewModels.setValueAt(hauptzahlModel, Utilities.sizeDouble(Double.valueOf(mnq)), i, "MNQ");
			} catch (Exception ignored) {
				Loggers.logIgnoredThrowable(this.logger, ignored);
			}
		}

		mnq = 0;
		try {
			mnq = this.summerMnq.close();
			ViewModels.setValueAt(hauptzahlModel, Utilities.sizeDouble(Double.valueOf(mnq)), SummerIndex, "MNQ");
		} catch (Exception ignored) {
			Loggers.logIgnoredThrowable(this.logger, ignored);
		}
		try {
			mnq = this.winterMnq.close();
			ViewModels.setValueAt(hauptzahlModel, Utilities.sizeDouble(Double.valueOf(mnq)), WinterIndex, "MNQ");
		} catch (Exception ignored) {
			Loggers.logIgnoredThrowable(this.logger, ignored);
		}
		try {
			mnq = this.yearMnq.close();
			ViewModels.setValueAt(hauptzahlModel, Utilities.sizeDouble(Double.valueOf(mnq)), JahrIndex, "MNQ");
		} catch (Exception ignored) {
			Loggers.logIgnoredThrowable(this.logger, ignored);
		}
	}

	private static final String FPF_FORMEL_VIEW_NAME= "M_OFW_MST_FPF";
	private static final String MST_FP_VIEW_NAME= "M_OFW_MST_FP";
	private static final String OFW_FPF_UPDATE_MW_VIEW= "OFW_FPF_UPDATE_MW";
	private static final String MESSWERT_VIEW_NAME= "GEW_MESSWERT_MENGE";
	private static final String OFW_MESSREIHE_VIEW= "GEW_MESSREIHE";
	private static final String HAUPTZAHL_VIEW= "OFW_HAUPTZAHL_RAW";
	private static final int AprilMonth= 4;
	private static final int OktoberMonth= 10;
	private static final int SummerIndex= 13;
	private static final int WinterIndex= 12;
	private static final int JahrIndex= 14;
}
