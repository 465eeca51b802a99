/*
 * Changes the processing status of the sample rows selected in a table view and writes the
 * accepted statuses back into that view. switchStatus(Integer) stores the target status and starts
 * a BioStatusChanger in a cancellable background worker with a progress dialog. The changer checks
 * each selected row against a per-status transition table. That table combines the user's single
 * access profile, the system type and database checks, and each row's outcome goes to the progress
 * log. The per-row results collect in myResult, in selection order, and update() then copies them
 * into the PROB_STATUS_NR column. So update() must follow switchStatus() while the same rows are
 * still selected.
 */
package was.bio;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.PtiCmdPanel;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.DialogContext;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class BioStatus {
    private static final Logger LOGGER = LoggerFactory.getLogger(BioStatus.class);
	
    /**
     * Message returned by every transition whose access-profile check fails.
     */
    private static final String NO_RIGHTS = "unzureichende Berechtigung";
    /**
     * Appended to the queries on the result tables; its single placeholder is bound to the sample
     * number.
     */
    private static final String PROBE_WHERE_CLAUSE = " where probe_id=?";
	
    private final ViewPanel viewPanel;
	/**
	 * Target status, set by switchStatus(Integer) before the background changer reads it.
	 */
	private Integer newStatus;
	/**
	 * One entry per selected row, in selection order: the new status if accepted, otherwise the
	 * old one. It stays null until a run starts, so update() does nothing before that.
	 */
	private Object[] myResult;
	/**
	 * Reset by switchStat for every row and set only by mwpToAwa, right before it returns a
	 * message. When set, that message counts as a warning and the row still takes the target
	 * status.
	 */
	private boolean warning;
	private boolean cancelled;
	
	/**
	 * Column indices in the table's model, resolved once by getIndizes in the constructor.
	 */
	private int probNrIndex = -1;
	private int biokomponenteIndex;
	private int typIndex;
	/**
	 * Column indices in myAuswModel, filled by getAuswIndizes when that model is first generated.
	 */
	private int klasseTypIndex;
	private int klasseExpertIndex;
	private int expertBegrIndex;
	private int sKlasseAqemIndex;
	private int sKlasseAqemExpertIndex;
	private int sKlasseAqemBegrIndex;
	private int zkDegradationIndex;
	private int zkDegradationExperteIndex;
	private int zkDegradationBegrIndex;
	/**
	 * Holds a column index, not a type number; mwpToAwa reads the actual type through it.
	 */
	private int wrrlTypNr;
	/**
	 * Generated lazily on the first evaluation check, then refreshed with a filter for each
	 * sample.
	 */
	private ViewModel myAuswModel;
	
    /**
     * Column indices are looked up here, so the panel's model must already have its columns.
     */
    BioStatus(ViewPanel viewPanel) {
		this.viewPanel = viewPanel;
		getIndizes();
	}
	
    /**
     * A cancellation from the worker is caught and only sets cancelled and logs. An
     * ExecutionException from the worker passes to the caller.
     */
    void switchStatus(Integer newStatus) throws ExecutionException {
		this.newStatus = newStatus;
		try {
			SwingWorkers.doInBackgroundVerboseCancellable(new BioStatusChanger(viewPanel.getViewContext()), 
					JDialogs.newVerboseCancellableProgressDialogFactory(viewPanel.getViewContext(), "Status-Protokoll",
					new DialogContext.DialogOption[0]));
		} 
		catch(CancellationException exc) {
			cancelled = true;
            LOGGER.warn("Cancelled.", exc);
		}
	}
	
    /**
     * Row i of myResult goes to the i-th currently selected model row, so the selection must match
     * the one the run used.
     */
    void update() {
		if (myResult == null) {
			return;
		}
        int[] selected = JTables.selectedModelRowsOf(viewPanel.getJTable());
        ViewModel viewModel = viewPanel.getViewModel();
        int probStatusIndex = viewModel.findColumn("PROB_STATUS_NR");
		for (int i = 0; i < myResult.length; i++) {
			viewModel.setValueAt(myResult[i], selected[i], probStatusIndex);
		}
	}
	
    /**
     * The old status is stored first, so a refused transition leaves the row unchanged. The
     * combination check runs only when the transition table accepts. A log line looks like
     * "Probe-<nr>:      <old text> --> <new text> :  OK", or carries the message instead of OK,
     * with " OK" appended after a warning.
     */
    private void switchStatus(ProgressTracker progressTracker, int sel, int row, Integer newStatus, Object probNr) throws Exception {
        ViewContext viewContext = viewPanel.getViewContext();
        ViewModel viewModel = viewPanel.getViewModel();

        int probStatusIndex = viewModel.findColumn("PROB_STATUS_NR");
		Integer oldStatus = (Integer)viewModel.getValueAt(row, probStatusIndex);
		myResult[sel] = oldStatus;
		StringBuilder logMsg = new StringBuilder();
        logMsg.append("Probe-").append(probNr).append(":      ");
        logMsg.append(getStatusText(viewContext, oldStatus)).append(" --> ");
        logMsg.append(getStatusText(viewContext, newStatus)).append(" :  ");

        // When switchStat returns null, warning is false, because warning is only set next to a
        // non-null message. A refusal from checkKombi therefore always blocks the row.
        String result = switchStat(row, oldStatus, newStatus);
		if (result == null) {
			result = checkKombi(oldStatus, newStatus, probNr);
		}

		if (result != null) {
			if (warning) {
				myResult[sel] = newStatus;
				logMsg.append(result);
				logMsg.append(" OK");
			}
			else {
				logMsg.append(result);
			}
		}
		else {
			myResult[sel] = newStatus;
			logMsg.append("OK");
		}
		progressTracker.info(logMsg.toString());
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
    /**
     * Both statuses are unboxed here, so a null status in the row fails with a
     * NullPointerException instead of returning a message.
     */
    private String switchStat(int row, int oldStatus, int newStatus) throws Exception {
		warning = false;
		switch (oldStatus) {
			case 1: return switchINA(row, newStatus);
			case 2: return switchMWP(row, newStatus);
			case 3: return switchAWA(row, newStatus);
			case 4: return switchFRE(row, newStatus);
			case 5: return switchINV(row, newStatus);
			case 20: return switchALT(newStatus);
			default: return "unbekannter Ist-Zustand: " + oldStatus; 
		}
	}
	
    /**
     * From status 1. Multi-step targets chain the single steps so that each step's checks apply.
     * For example, 1→4 runs 1→2 (open measurement values), then 2→3 (evaluation results), then 3→4
     * (expert results). The first message stops the chain.
     */
    private String switchINA(int row, int newStatus) throws Exception {
		switch (newStatus) {
			case 1: return null; 
			case 2: return hasAnyProfileOf(3, 106, 101, 1, 2) ? inaToMwp(row) : NO_RIGHTS;
			case 3: {
                // Every profile allowed here is also allowed for the 1→2 step, so the chained step
                // never fails on rights after this passes.
                if (!hasAnyProfileOf(101, 1, 2, 3)) {
                    return NO_RIGHTS;
                }
			    String result = switchINA(row, 2);
                if (result != null) {
                    return result;
                }
			    return switchMWP(row, 3);
            }
			case 4: {
                String result = switchINA(row, 3);
                if (result != null) {
                    return result;
                }
                return switchAWA(row, 4);
            }
			// Moving to 20 needs only the profile check, with no data check.
			case 20: return hasAnyProfileOf(3, 106, 101, 1, 2) ? null : NO_RIGHTS;
			case 5: {
			    // On GEQUA systems profile 3 is added to the profiles allowed to move to 5.
			    if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
			        return hasAnyProfileOf(101, 1, 2) ? null : NO_RIGHTS;
                } else {
			        return hasAnyProfileOf(3, 101, 1, 2) ? null : NO_RIGHTS;
                }
            }
			default: return "unbekannter Ziel-Zustand: " + newStatus; 
		}
	}
	
    /**
     * From status 2. Going back to 1 needs profile 1 or 2 (or 3 on GEQUA), going to 20 is always
     * refused, and going to 4 chains 2→3 and 3→4.
     */
    private String switchMWP(int row, int newStatus) throws Exception {
		switch (newStatus) {
			case 2: return null; 
			case 1: {
			    if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(3, 1, 2) ? null : NO_RIGHTS;
                }
            }
			// Enforces rights, then the evaluation checks of mwpToAwa, whose message may be only a
			// warning.
			case 3: return hasAnyProfileOf(3, 101, 1, 2) ? mwpToAwa(row) : NO_RIGHTS;
			case 4: {
                String result = switchMWP(row, 3);
                if (result != null) {
                    return result;
                }
                return switchAWA(row, 4);
            }
			case 5: {
                if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(101, 1, 2) ? null : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(3, 101, 1, 2) ? null : NO_RIGHTS;
                }
            }
			case 20: return "unzulässiger Ziel-Zustand";
			default: return "unbekannter Ziel-Zustand: " + newStatus; 
		}
	}
	
    /**
     * From status 3. A move to 3 reruns the evaluation checks instead of passing at once, and a
     * move to 4 runs the expert-result checks of awaToFre.
     */
    private String switchAWA(int row, int newStatus) throws Exception {
		switch (newStatus) {
			case 2: return hasAnyProfileOf(3, 106, 101, 1, 2) ? null : NO_RIGHTS;
			case 1: {
                if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(3, 1, 2) ? null : NO_RIGHTS;
                }
            }
			case 3: return hasAnyProfileOf(3, 101, 1, 2) ? mwpToAwa(row) : NO_RIGHTS;
			case 4: {
                if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(101, 1, 2) ? awaToFre(row) : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(3, 101, 1, 2) ? awaToFre(row) : NO_RIGHTS;
                }
            }
			case 5: {
                if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(101, 1, 2) ? null : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(3, 101, 1, 2) ? null : NO_RIGHTS;
                }
            }
			case 20: return "unzulässiger Ziel-Zustand";
			default: return "unbekannter Ziel-Zustand: " + newStatus; 
		}
	}

	/**
	 * From status 4. Moving back to 1, 2 or 5 needs profile 1 or 2 on every system type, and
	 * moving to 3 also reruns the evaluation checks.
	 */
	private String switchFRE(int row, int newStatus) throws Exception {
		switch (newStatus) {
			case 2: 
			case 1: 
			case 5: {
                if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
                }
            }
			case 4: return null;
			case 3: {
                if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(1, 2) ? mwpToAwa(row) : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(1, 2) ? mwpToAwa(row) : NO_RIGHTS;
                }
            }
			case 20: return "unzulässiger Ziel-Zustand";
			default: return "unbekannter Ziel-Zustand: " + newStatus; 
		}
	}
	
	/**
	 * From status 5. Moving to 4 is refused; moving to 3 needs rights plus the evaluation checks.
	 */
	private String switchINV(int row, int newStatus) throws Exception {
		switch (newStatus) {
			case 2: 
			case 1: {
                if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(3, 1, 2, 101) ? null : NO_RIGHTS;
                }
            }
			case 5: return null;
			case 3: {
                if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
                    return hasAnyProfileOf(1, 2) ? mwpToAwa(row) : NO_RIGHTS;
                } else {
                    return hasAnyProfileOf(3, 1, 2, 101) ? mwpToAwa(row) : NO_RIGHTS;
                }
            }
			case 4: return "unzulässiger Ziel-Zustand";
			case 20: return "unzulässiger Ziel-Zustand";
			default: return "unbekannter Ziel-Zustand: " + newStatus; 
		}
	}
	
	/**
	 * From status 20 only a move back to 1 is allowed, with rights as the only check.
	 */
	private String switchALT(int newStatus) {
		switch (newStatus) {
			case 1: return hasAnyProfileOf(3, 106, 101, 1, 2) ? null : NO_RIGHTS;
			case 2: 
			case 3: 
			case 4: 
			case 5: return "unzulässiger Ziel-Zustand";
			default: return "unbekannter Ziel-Zustand: " + newStatus; 
		}
	}
	
    /**
     * Counts the sample's measurement values that have an original value and a check status of 1
     * or 3; nvl turns a missing check status into 1. Any count refuses the move, e.g. 3 gives "3
     * nicht freigabefähige Messwerte".
     */
    private String inaToMwp(int row) throws SQLException {
        ViewContext ctx = viewPanel.getViewContext();
        ViewModel viewModel = viewPanel.getViewModel();
		Object probNr = viewModel.getValueAt(row, probNrIndex);
		String sql = "select count(*) from ofw_messwert where prob_nr=? and original is not null and nvl(pruef_status_nr,1) in (1,3)";
		Integer res = SqlExecutor.selectSingleValue(ctx, sql, Integer.class, probNr);
		return res > 0 ? (res + " nicht freigabefähige Messwerte") : null;
	}
	
    /**
     * A missing evaluation result is only a warning unless the system type is FAQHYD, where it
     * refuses the move. The block runs when the component mask shares a bit with 513 = 512 + 1.
     * For example, mask 1 gives 1 & 513 = 1 and is checked, while mask 2 gives 0 and skips it.
     */
    private String mwpToAwa(int row) throws Exception {
        ViewModel viewModel = viewPanel.getViewModel();
        Object probNr = viewModel.getValueAt(row, probNrIndex);
		boolean warn = XCNFSettings.getInstance().getSystemType() != Global.SystemType.FAQHYD;
		Integer mBiok = (Integer)viewModel.getValueAt(row, biokomponenteIndex);
		if (mBiok != null && (mBiok & 513) != 0) {
			if (myAuswModel == null) {
                myAuswModel = ViewModelGenerators.generateViewModel(viewModel.getViewContext(), "OFW_PROBE_AUSW", true);
				getAuswIndizes(myAuswModel);
			}
			// The sample number is put straight into the filter text, so only the evaluation row
			// of this sample is loaded.
			myAuswModel.refresh("A.PROB_NR = " + probNr);
			if (myAuswModel.getRowCount() == 0) {
				warning = warn;
				return "Probe nicht ausgewertet";
			}
			else {
				// Missing results are collected into one message. The second result is required
				// only when the WRRL type is 101 or 105.
				String msg = "";
				Object klasseTyp = myAuswModel.getValueAt(0, klasseTypIndex);
				if (klasseTyp == null) {
					msg += "kein MZB-S-Ergebnis ";
				}
				Object sKlasseAqem = myAuswModel.getValueAt(0, sKlasseAqemIndex);
				if (sKlasseAqem == null) {
					Integer wrrlTypNr = (Integer)myAuswModel.getValueAt(0, this.wrrlTypNr);
					if (wrrlTypNr != null && (wrrlTypNr == 101 || wrrlTypNr == 105)) {
						msg += "kein MZB-V-Ergebnis ";
					}
				}
				Object zkDegradation = myAuswModel.getValueAt(0, zkDegradationIndex);
                if (zkDegradation == null) {
                    msg += "kein MZB-D-Ergebnis ";
                }
				if (!msg.isEmpty()) {
					warning = warn;
					return msg;
				}
			}
		}
		// Reached only if the evaluation block found nothing missing. On GEQUA, mask 140 = 128 + 8
		// + 4 selects samples that need a row in the result table. Its absence always yields a
		// warning, whatever the system-type rule above says.
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            mBiok = (Integer)viewModel.getValueAt(row, biokomponenteIndex);
			if (mBiok != null && (mBiok & 140) != 0) {
				String sql = "select count(*) from " + getErgebnisTableName(row) + PROBE_WHERE_CLAUSE;
				if (SqlExecutor.selectSingleValue(viewModel.getViewContext().getDataSource(), sql, Integer.class, probNr) == 0) {
					warning = true;
					return "kein M&P-Ergebnis";
				}
			}
		}
		return null;
	}
	
    /**
     * The type bits of the measuring point choose the table, and isFl is tested first. A row
     * matching neither throws IllegalStateException, which ends the whole batch through the
     * changer's catch.
     */
    private String getErgebnisTableName(int row) {
		if (isFl(row)) {
			return "ofw_wbt_ergebnis_fl";
		}
		else if (isSt(row)) {
			return "ofw_wbt_ergebnis_st";
		}
		throw new IllegalStateException("Nicht unterstützter Messstellentyp");
	}
	
    /**
     * Unlike mwpToAwa, a sample without an evaluation row passes, and warning is never set, so any
     * message here refuses the move.
     */
    private String awaToFre(int row) throws Exception {
        ViewModel viewModel = viewPanel.getViewModel();
        ViewContext ctx = viewModel.getViewContext();
        Object probNr = viewModel.getValueAt(row, probNrIndex);
        Integer mBiok = (Integer)viewModel.getValueAt(row, biokomponenteIndex);
		if (mBiok != null && (mBiok & 513) != 0) {
			if (myAuswModel == null) {
                myAuswModel = ViewModelGenerators.generateViewModel(ctx, "OFW_PROBE_AUSW", true);
				getAuswIndizes(myAuswModel);
			}
			myAuswModel.refresh("A.PROB_NR = " + probNr);
            if (myAuswModel.getRowCount() == 0) {
				return null;
			}
			else {
				String msg = "";
				Object klasseTyp = myAuswModel.getValueAt(0, klasseTypIndex);
				Object klasseExpert = myAuswModel.getValueAt(0, klasseExpertIndex);
			    Object expertBegr = myAuswModel.getValueAt(0, expertBegrIndex);
                // For each of the three results, an expert value is required once a computed value
                // exists. A reason is required only when the expert value differs from it. For
                // example, computed 3 with expert 3 needs no reason, but expert 2 does;
                // Objects.equals makes two nulls count as equal.
                if (klasseTyp != null && klasseExpert == null) {
                    msg += "kein MZB-S-Experte-Ergebnis ";
                }
                if (klasseExpert != null && expertBegr == null && !Objects.equals(klasseTyp, klasseExpert)) {
                    msg += "Begründung für MZB-S-Experte-Ergebnis fehlt ";
                }
				Object sKlasseAqem = myAuswModel.getValueAt(0, sKlasseAqemIndex);
				Object sKlasseAqemExpert = myAuswModel.getValueAt(0, sKlasseAqemExpertIndex);
				Object sKlasseAqemBegr = myAuswModel.getValueAt(0, sKlasseAqemBegrIndex);
			    if (sKlasseAqem != null && sKlasseAqemExpert == null) {
                    msg += "kein MZB-V-Experte-Ergebnis ";
                }
				if (sKlasseAqemExpert != null && sKlasseAqemBegr == null && !Objects.equals(sKlasseAqem, sKlasseAqemExpert)) {
					msg += "Begründung für MZB-V-Experte-Ergebnis fehlt ";
                }
                Object zkDegradation = myAuswModel.getValueAt(0, zkDegradationIndex);
				Object zkDegradationExperte = myAuswModel.getValueAt(0, zkDegradationExperteIndex);
				Object zkDegradationBegr = myAuswModel.getValueAt(0, zkDegradationBegrIndex);
				if (zkDegradation != null && zkDegradationExperte == null) {
					msg += "kein MZB-D-Experte-Ergebnis ";
				}
				if (zkDegradationExperte != null && zkDegradationBegr == null
						&& !Objects.equals(zkDegradation, zkDegradationExperte)) {
					msg += "Begründung für MZB-D-Experte-Ergebnis fehlt ";
				}

				if (!msg.isEmpty()) {
					return msg;
				}
			}
		}
		// Non-GEQUA systems end here; the result-table check below applies only to GEQUA.
		if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
			return null;
		}
        mBiok = (Integer)viewModel.getValueAt(row, biokomponenteIndex);
		// Mask 140 selects the samples checked here. An expert result is demanded only when the
		// result table already has a row for the sample.
		if (mBiok != null && (mBiok & 140) != 0) {
			String sql = "select count(*) from " + getErgebnisTableName(row) + PROBE_WHERE_CLAUSE;
			if (SqlExecutor.selectSingleValue(ctx, sql, Integer.class, probNr) != 0) {
				sql = "select klasse_end_exp from " + getErgebnisTableName(row) + PROBE_WHERE_CLAUSE;
				if (!SqlExecutor.selectOptionalValue(ctx, sql, Object.class, probNr).isPresent()) {
					return "kein M&P-Experte-Ergebnis";
				}
			}
		}
		return null;
	}
	
    /**
     * Applies only outside GEQUA and only when moving from 2, 3 or 4 back to 1 or 5. It counts the
     * parent combination samples, linked through ofw_zt_kombi_probe, whose own status is not 1.
     * For example, a count of 2 gives "2 übergeordnete Kombi-Probe(n) nicht "in Arbeit"".
     */
    private String checkKombi(int oldStatus, int newStatus, Object probNr) throws SQLException {
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA || !isKombiSrc(oldStatus)
                || !isKombiDst(newStatus)) {
            return null;
        }

        String sql = "select count(*) from gew_kombi_probe k, ofw_zt_kombi_probe zt where k.kombi_nr=zt.kombi_nr and zt.prob_nr=? "
                + "and k.prob_status_nr!=?"; // 1=in Arbeit
        DataSource dataSource = viewPanel.getViewContext().getDataSource();
        Integer res = SqlExecutor.selectSingleValue(dataSource, sql, Integer.class, probNr, 1);

        if (res == 0) {
			return null;
		}
		else {
			return res + " übergeordnete Kombi-Probe(n) nicht \"in Arbeit\"";
		}
	}
	
	/**
	 * Source statuses 2, 3 and 4 trigger the combination check.
	 */
	private static boolean isKombiSrc(int oldStatus) {
		switch (oldStatus) {
			case 2: 
			case 3: 
			case 4: return true;
			default: 
				return false;
		}
	}

	/**
	 * Target statuses 1 and 5 trigger the combination check.
	 */
	private static boolean isKombiDst(int newStatus) {
		switch (newStatus) {
			case 1: 
			case 5: return true;
			default: 
				return false;
		}
	}

    /**
     * Looks the status up in the OFW_SL_BIO_STATUS key list; used for the old and new status text
     * in each log line.
     */
    public static String getStatusText(ViewContext viewContext, Integer status) {
        KeylistManager sls = viewContext.getInstance(KeylistManager.class);
        return (String) sls.getKeylist("OFW_SL_BIO_STATUS").getValue(status);
    }
	
    /**
     * The context has one access profile, so this is true when that profile equals any of the
     * given numbers. The stream stops at the first match.
     */
    private boolean hasAnyProfileOf(int... profiles) {
        return Arrays.stream(profiles).anyMatch(profile -> hasProfile(viewPanel.getViewContext(), profile));
    }

	/**
	 * Compares the profile's decimal string, so 101 matches only an access profile exactly equal
	 * to "101".
	 */
	public static boolean hasProfile(ViewContext ctx, int profile) {
        return ViewContexts.getAccessProfileFor(ctx).equals(String.valueOf(profile));
	}
    public static boolean hasNotProfile(ViewContext ctx, int profile) {
        return !hasProfile(ctx, profile);
    }
	
    /**
     * Only the three columns the transitions read directly are resolved; the status column is
     * looked up where it is used.
     */
    private void getIndizes() {
        ViewModel viewModel = viewPanel.getViewModel();
		probNrIndex = viewModel.findColumn("PROB_NR");
		biokomponenteIndex = viewModel.findColumn("M_BIOKOMPONENTE");
		typIndex = viewModel.findColumn("M_TYP");
	}

	/**
	 * Called once, right after myAuswModel is generated, so these indices always belong to that
	 * model.
	 */
	private void getAuswIndizes(ViewModel viewModel) {
		klasseTypIndex = viewModel.findColumn("KLASSE_TYP");
		klasseExpertIndex = viewModel.findColumn("KLASSE_EXPERT");
		expertBegrIndex = viewModel.findColumn("EXPERT_BEGR");
		sKlasseAqemIndex = viewModel.findColumn("S_KLASSE_AQEM");
		sKlasseAqemExpertIndex = viewModel.findColumn("S_KLASSE_AQEM_EXPERT");
		sKlasseAqemBegrIndex = viewModel.findColumn("S_KLASSE_AQEM_BEGR");
		zkDegradationIndex = viewModel.findColumn("ZK_DEGRADATION");
		zkDegradationExperteIndex = viewModel.findColumn("ZK_DEGRADATION_EXPERTE");
		zkDegradationBegrIndex = viewModel.findColumn("ZK_DEGRADATION_BEGR");
		wrrlTypNr = viewModel.findColumn("WRRL_TYP_NR");
	}
	
    /**
     * A null type counts as not matching; otherwise any of the bits in 128 + 256 = 384 matches.
     */
    private boolean isFl(int row) {
        Integer mTyp = (Integer)viewPanel.getViewModel().getValueAt(row, typIndex);
        if (mTyp == null) {
			return false;
		}
		return (mTyp & (128+256)) != 0;
    }
    
    /**
     * A null type counts as not matching; otherwise any of the bits in 4096 + 8192 = 12288
     * matches.
     */
    private boolean isSt(int row) {
        Integer mTyp = (Integer)viewPanel.getViewModel().getValueAt(row, typIndex);
        if (mTyp == null) {
			return false;
		}
		return (mTyp & (4096+8192)) != 0;
    }
    
    
	/**
	 * Runs the whole batch in one applyInTransaction call, writing into the enclosing BioStatus
	 * fields that update() later reads.
	 */
	private class BioStatusChanger extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {
		
        public BioStatusChanger(ViewContext viewContext) {
			super(viewContext);
		}
		
		@Override
		public Void applyInTransaction(ProgressTracker progressTracker) throws Exception {
            LOGGER.warn("Starting BioStatus.applyInTransaction.");
            int[] selected = JTables.selectedModelRowsOf(viewPanel.getJTable());
            // Sized to the selection taken here, so its entries line up with the rows update()
            // writes.
            myResult = new Object[selected.length];
            ViewModel viewModel = viewPanel.getViewModel();
			// For target 3, evaluation runs first through the command panel, either directly or
			// embedded in a PtiCmdPanel, so the evaluation checks can see fresh results. Any other
			// panel skips this.
			if (newStatus == 3) {
                if (viewPanel.getCmdPanel() instanceof CmdPanelProbe) {
                    CmdPanelProbe cmd = (CmdPanelProbe) viewPanel.getCmdPanel();
                    cmd.doAuswerten(progressTracker);
                } else if ((Object) viewPanel.getCmdPanel() instanceof PtiCmdPanel) {
                    PtiCmdPanel pcp = (PtiCmdPanel) (Object) viewPanel.getCmdPanel();
                    CmdPanelProbe cpp = (CmdPanelProbe) pcp.getEmbeddedPanel();
                    if (cpp != null) {
                        cpp.doAuswerten(progressTracker);
                    }
                }
			}
			try {
				for (int i = 0; i < selected.length; i++) {
					Object probNr = viewModel.getValueAt(selected[i], probNrIndex);
					switchStatus(progressTracker, i, selected[i], newStatus, probNr);
					// Interruption is checked after each row, so rows already processed keep their
					// entries in myResult. The thrown exception then goes through the catch below.
					if (Thread.currentThread().isInterrupted()) {
						cancelled = true;
						throw new InterruptedException();
					}
				}
				// Adds an empty line before the closing message.
				progressTracker.info("");
				progressTracker.issue("Bearbeitungsstatus abgeschlossen");
			}
			catch (Exception exc) {
				progressTracker.info("*** Exception: " + exc.getMessage());
				throw exc;
			}
            LOGGER.warn("Finished BioStatus.applyInTransaction.");
            return null;
		}
	}
}
