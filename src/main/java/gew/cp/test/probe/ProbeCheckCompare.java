package gew.cp.test.probe;

import com.google.common.base.Strings;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MwDesc;
import gew.cp.loader.ParameterLoader;
import gew.cp.loader.ProbeData;
import gew.cp.test.CheckType;
import gew.cp.test.IGenericCheckResult;
import gew.cp.test.ResultType;
import gew.cp.utils.GroovyCheckerCP;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.codehaus.groovy.ast.ClassHelper;
import org.codehaus.groovy.ast.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

/**
 * Compares two parameters.
 * A) First if one is smaller (classic BG & NG)
 * B) add Groovyscript taking both and returning a boolean
 */
public final class ProbeCheckCompare implements IProbeCheck {

	/** Class specific logger instance. */
	private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Shared by all instances and reset only by resetChecks; every checkProbe call increments
	 * exactly one of them.
	 */
	private static int checksPassed = 0;
	private static int checksFaild = 0;
	private static int checksCnC = 0;

	/** Do only on creation, not for every THROWS */
	private static final Pattern STACKTRACE_REPLACE_PATTERN_1 = Pattern.compile("[ \\t]+at [^\\n]+\\n");
	private static final Pattern STACKTRACE_REPLACE_PATTERN_2 = Pattern.compile("[ \\t]+... [0-9]+ more\\n");
	private static final Pattern STACKTRACE_REPLACE_PATTERN_3 = Pattern.compile("\\n[ \\t]?\\n");

	private final ParameterLoader.Parameter smallerParam;
	private final ParameterLoader.Parameter largerParam;
	private final String groovyScript;

	/**
	 * Creates a IProbeCheck object base on two {@link ParameterLoader.Parameter}s.
	 *
	 * @param smallerParam
	 *            {@link ParameterLoader.Parameter} one.
	 * @param largerParam
	 *            {@link ParameterLoader.Parameter} two.
	 * @param groovyScript
	 *            optional script comparing both values
	 */
	public ProbeCheckCompare(ParameterLoader.Parameter smallerParam, ParameterLoader.Parameter largerParam,
			String groovyScript) {
		this.smallerParam = smallerParam;
		this.largerParam = largerParam;
		this.groovyScript = groovyScript;
	}

	@Override
	public CheckType getCheckType() {
		// we might need certain values, which might be missing
		return CheckType.LIMITED;
	}

	/**
	 * Compares the smaller and the larger parameter of the probe. Returns
	 * <code>ResultType.COULD_NOT_CHECK</code> when a value is missing or the
	 * smaller value is below a detection limit; the reason is added to the
	 * result.
	 */
	@Override
	public IGenericCheckResult checkProbe(MwDesc ignoreThisMesswert, ProbeData probeData) {
		// The passed MwDesc is ignored; both values are looked up in probeData by parameter
		// number.
		MwDesc larger = probeData.getMw(largerParam.paramNr);
		MwDesc smaller = probeData.getMw(smallerParam.paramNr);

		if (larger != null && smaller != null) {
			Double mwSmaller = smaller.getMesswert();

			// Only the smaller parameter's KNZ is consulted; the larger parameter's KNZ never
			// stops the check.
			if (smaller.getMwKnz() == 2) {
				// unter Bestimmungsgrenze (BG): kann nicht geprüft werden
				addCnC();
				return new ProbeCheckResult(ResultType.COULD_NOT_CHECK,
						"AU: " + smallerParam.shortName + "(" + mwSmaller + ") < Bestimmungsgrenze\n  ", "AU");
			} else if (smaller.getMwKnz() == 1) {
				// unter Nachweisgrenze (NG): kann nicht geprüft werden
				addCnC();
				return new ProbeCheckResult(ResultType.COULD_NOT_CHECK,
						"AU: " + smallerParam.shortName + "(" + mwSmaller + ") < Nachweisgrenze\n  ", "AU");
			} else { // exact value OR missing value (KNZ=0, as some parameters
						// are not measured every time)
				Double mwLarger = larger.getReferenceMesswert(); // 2nd hand!

				if (mwLarger != null && mwSmaller != null) {
					// A non-empty script replaces the default comparison entirely.
					if (!Strings.isNullOrEmpty(this.groovyScript))
						return checkWithGroovy(mwSmaller, mwLarger);

					// Equal values pass, e.g. smaller 3.0 and larger 3.0.
					if (mwSmaller <= mwLarger) {
						addPassed();
						return new ProbeCheckResult(ResultType.PASSED, "", "AU ");
					} else {
						addFailed();
						return new ProbeCheckResult(ResultType.FAILED,
								"AU: " + smallerParam.shortName + "(" + mwSmaller + ") > " + largerParam.shortName
										+ "(" + mwLarger + ")\n  ",
								"AU");
					}
					
				} else {
					addCnC();
					return new ProbeCheckResult(ResultType.COULD_NOT_CHECK,
							"AU: " + smallerParam.shortName + "=" + mwSmaller + "; " + largerParam.shortName + "="
									+ mwLarger + "\n  ",
							"AU");
				}
			}
		} else {
			// If both are missing, both reasons are appended but only one could-not-check is
			// counted.
			StringBuilder reason = new StringBuilder();

			if (larger == null)
				reason.append("AU: Kein '" + largerParam.shortName + "'\n  ");
			if (smaller == null)
				reason.append("AU: Kein '" + smallerParam.shortName + "'\n  ");

			addCnC();
			return new ProbeCheckResult(ResultType.COULD_NOT_CHECK, reason.toString(), "AU");
		}
	}

	/**
	 * Executes the groovy script with both values; the script returns a
	 * boolean.
	 *
	 * @param mwSmaller
	 *            the smaller value
	 * @param mwLarger
	 *            the larger value
	 * @return a (failed & reason) or a (passed & no reason).
	 */
	private IGenericCheckResult checkWithGroovy(Double mwSmaller, Double mwLarger) {
		Binding bindings = new Binding();
		// GroovyCheckerCP might be initialized for another view with
		// other variables, so remove them first.
		Map<String, ClassNode> vars = GroovyCheckerCP.getVarTypes();
		vars.clear();

		bindings.setVariable("smaller", mwSmaller);
		vars.put("smaller", ClassHelper.double_TYPE);
		bindings.setVariable("larger", mwLarger);
		vars.put("larger", ClassHelper.double_TYPE);

		Boolean result;
		try {
			// A result that is not a Boolean throws ClassCastException inside the try, so it is
			// handled like a script error.
			result = (Boolean) GroovyCheckerCP.executeGroovyCode(this.groovyScript, bindings);
		} catch (Exception e) {
			// probably caused by invalid script
			Loggers.logMaskedThrowable(logger, e);

			// shorten stacktrace for logging
			String message = e.getMessage();
			message = STACKTRACE_REPLACE_PATTERN_1.matcher(message).replaceAll("");
			message = STACKTRACE_REPLACE_PATTERN_2.matcher(message).replaceAll("");
			message = STACKTRACE_REPLACE_PATTERN_3.matcher(message).replaceAll("\n");

			// A script error counts as failed, not as could-not-check.
			addFailed();
			return new ProbeCheckResult(ResultType.FAILED, "AU: groovy returned an error: " + message, "AU");
		}
		if (result) {
			addPassed();
			return new ProbeCheckResult(ResultType.PASSED, "", "AU ");
		}

		addFailed();
		return new ProbeCheckResult(ResultType.FAILED,
				"AU: " + smallerParam.shortName + "(" + mwSmaller + ") > " + largerParam.shortName + "(" + mwLarger
						+ ")\n  ",
				"AU");
	}

	@Override
	public List<ParameterLoader.Parameter> getRelevantFor() {
		List<ParameterLoader.Parameter> list = new ArrayList<>();
		// Returned in the order larger, then smaller.
		list.add(largerParam);
		list.add(smallerParam);
		return list;
	}

	@Override
	public IGenericCheckResult modifyResultFor(CpCheckModifier checkModifier, MwDesc mwDesc,
			IGenericCheckResult originalResult) {
		return checkModifier.modifyResult(this, mwDesc, originalResult);
	}

	public ParameterLoader.Parameter getLargerParam() {
		return largerParam;
	}

	public ParameterLoader.Parameter getSmallerParam() {
		return smallerParam;
	}

	// counters of check results

	public static void addFailed() {
		checksFaild++;
	}

	public static void addPassed() {
		checksPassed++;
	}

	public static void addCnC() {
		checksCnC++;
	}

	/**
	 * Counts accumulate across all checks until this is called.
	 */
	public static void resetChecks() {
		checksPassed = checksFaild = checksCnC = 0;
	}

	public static int getChecksPassed() {
		return checksPassed;
	}

	public static int getChecksFaild() {
		return checksFaild;
	}

	public static int getChecksCouldNotCheck() {
		return checksCnC;
	}

}
