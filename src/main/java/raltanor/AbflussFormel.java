package raltanor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Klasse zur Verarbeitung und Anwendung von Formeln zur Berechnung von Abflusswerten
 *        aus Wasserstaenden.
 */
public final class AbflussFormel {
	private static final Logger logger = LoggerFactory.getLogger(AbflussFormel.class);

	private static final String ABFLUSS_ABLEITUNG_VIEW_NAME = "RALTANOR_PNSTFIKTIV";
	private static final String BEZUGS_PROBESTELLE_COLUMN_NAME = "PNST_NR";
	private static final String ABFLUSS_FORMEL_COLUMN_NAME = "ABFLUSS_FORMEL";

	/**
	 * This set is handed to the parser in parse(). The getter returns this same set.
	 */
	private final Set<Long> referenzierteProbestellen;
	private final Long bezugsProbestelle;
	private final String ableitungsFormel;
	/**
	 * This holds the tree after parsing. Each rewrite stage replaces it.
	 */
	private transient CommonTree formelZwischenDarstellung;
	/**
	 * This is set only after all three stages succeed, so a failed init runs again on the next
	 * call.
	 */
	private volatile boolean initialized;

	/**
	 * Neue Instanz der Klasse <code>AbflussFormel</code> zur Verarbeitung und Anwendung von Regeln zur Berechnung von
	 * Abflusswerten
	 * aus Wasserstaenden.
	 * 
	 * @param bezugsProbeStelle
	 *            ID der Raltanor-Probe-Stelle
	 * @param ableitungsFormel
	 *            Ableitungsformel
	 */
	private AbflussFormel(Long bezugsProbeStelle, String ableitungsFormel) {
		this(bezugsProbeStelle, ableitungsFormel, new HashSet<Long>());
	}

	/**
	 * Neue Instanz der Klasse <code>AbflussFormel</code> zur Verarbeitung und Anwendung von Regeln zur Berechnung von
	 * Abflusswerten
	 * aus Wasserstaenden.
	 * 
	 * @param bezugsProbeStelle
	 *            ID der Raltanor-Probe-Stelle
	 * @param ableitungsFormel
	 *            Ableitungsformel
	 * @param referenzierteProbeStellen
	 *            set from IDs of Raltanor-Probe-Stellen taking part in the formula
	 */
	public AbflussFormel(Long bezugsProbeStelle, String ableitungsFormel, Set<Long> referenzierteProbeStellen) {
		this.bezugsProbestelle = bezugsProbeStelle;
		this.ableitungsFormel = ableitungsFormel;
		this.referenzierteProbestellen = referenzierteProbeStellen;
	}

	/**
	 * Erzeugt eine neue, bereits initialisierte Instanz von <code>AbflussFormel</code>.
	 * 
	 * @param bezugsProbeStelle
	 *            ID der Raltanor-Probe-Stelle
	 * @param ableitungsFormel
	 *            Ableitungsformel
	 * @return Neue Instanz von AbflussFormel
	 * @throws AbflussFormelException
	 *             Bei Problemen
	 */
	private static AbflussFormel newAbflussFormel(Long bezugsProbeStelle, String ableitungsFormel) throws AbflussFormelException {
		// Formulas are initialised eagerly, so one malformed row makes fetchAll throw.
		return new AbflussFormel(bezugsProbeStelle, ableitungsFormel).init();
	}

	/**
	 * Gibt die ID des Pegels zurueck, fuer den die Abflussformel gilt.
	 * 
	 * @return Bezugspegel
	 */
	public final Long getBezugsProbestelle() {
		return bezugsProbestelle;
	}

	/**
	 * Gibt zurueck, welche zusaetzlichen Proben-Stellen von der Formel benutzt werden.
	 * 
	 * @return Benoetigte Proben-Stellen
	 */
	public final Set<Long> getReferenzierteProbestellen() {
		return referenzierteProbestellen;
	}

	/**
	 * Laedt alle Formeln.
	 * 
	 * @param ctx
	 *            View-Kontext
	 * @return Formeln
	 * @throws AbflussFormelException
	 *             Bei Problemen
	 */
	public static AbflussFormel[] fetchAll(ViewContext ctx) throws AbflussFormelException {
		// Fiktive Abflussformeln lesen
		ViewModel fiktiveRaltanorAbflussFormeln = ViewModelGenerators.generateViewModel(ctx, ABFLUSS_ABLEITUNG_VIEW_NAME, false);
		int pnstColumnIndex = fiktiveRaltanorAbflussFormeln.findColumn(BEZUGS_PROBESTELLE_COLUMN_NAME);
		int formelColumnIndex = fiktiveRaltanorAbflussFormeln.findColumn(ABFLUSS_FORMEL_COLUMN_NAME);
		int rowCount = fiktiveRaltanorAbflussFormeln.getRowCount();

		// There is one entry per view row, in row order. With no rows the result is an empty
		// array.
		AbflussFormel[] ret = new AbflussFormel[rowCount];
		for (int row = 0; row < rowCount; row++) {
			// The casts require PNST_NR to hold Long and ABFLUSS_FORMEL to hold String.
			Long pnst = (Long) fiktiveRaltanorAbflussFormeln.getValueAt(row, pnstColumnIndex);
			String formel = (String) fiktiveRaltanorAbflussFormeln.getValueAt(row, formelColumnIndex);

			ret[row] = newAbflussFormel(pnst, formel);
		}

		return ret;
	}

	/*
	 * Parst die Formel und wendet die Umschreibregeln an.
	 */
	private AbflussFormel init() throws AbflussFormelException {
		// The order matters. Simplification and reduction each rewrite the tree produced by the
		// previous step.
		if (!initialized) {
			parse();
			applySimplificationRewriteRules();
			applyReductionRewriteRules();

			initialized = true;
		}
		return this;
	}

	/**
	 * Parst die Formel.
	 */
	public void parse() throws AbflussFormelException {
		// Calling parse() after init replaces the rewritten tree with the raw one, while
		// initialized stays true.
		AbflussFormelLexer lexer = new AbflussFormelLexer(new ANTLRStringStream(ableitungsFormel));
		AbflussFormelParser parser = new AbflussFormelParser(new CommonTokenStream(lexer), referenzierteProbestellen);

		// Derivation
		AbflussFormelParser.derivation_return derivationResult;
		try {
			derivationResult = parser.derivation();
		} catch (RecognitionException rece) {
			throw new AbflussFormelException(rece.getLocalizedMessage(), rece);
		}
		// Errors the lexer and parser recorded without throwing still abort parsing.
		if (lexer.errorsEncountered() || parser.errorsEncountered()) {
			throw new AbflussFormelException(lexer.getErrorsEncountered(), parser.getErrorsEncountered());
		}

		formelZwischenDarstellung = (CommonTree) derivationResult.getTree();

		if (logger.isTraceEnabled()) {
			logger.trace("Original tree: {}", formelZwischenDarstellung.toStringTree());
		}
	}

	/**
	 * Anwendung von Vereinfachungsregeln
	 */
	private void applySimplificationRewriteRules() {
		Simplify simplify = new Simplify(new CommonTreeNodeStream(formelZwischenDarstellung));
		// Individual transformations are logged only at trace level.
		boolean logTransformations = logger.isTraceEnabled();

		formelZwischenDarstellung = (CommonTree) simplify.downup(formelZwischenDarstellung, logTransformations);

		if (logger.isTraceEnabled()) {
			logger.trace("Simplified tree: {}", formelZwischenDarstellung.toStringTree());
		}
	}

	/**
	 * Anwendung von Reduktionsregeln
	 */
	private void applyReductionRewriteRules() {
		Reduce reduce = new Reduce(new CommonTreeNodeStream(formelZwischenDarstellung));
		boolean logTransformations = logger.isTraceEnabled();

		formelZwischenDarstellung = (CommonTree) reduce.downup(formelZwischenDarstellung, logTransformations);

		if (logger.isTraceEnabled()) {
			logger.trace("Simplified tree: {}", formelZwischenDarstellung.toStringTree());
		}
	}

	/**
	 * Uebersetzt die Formel mit Hilfe des Generators.
	 * 
	 * @param generator
	 *            Generator fuer die Uebersetzung
	 * @return Liste aus den Teilen der Uebersetzung
	 * @throws AbflussFormelException
	 *             Bei Problemen
	 */
	public List<String> translateApplyingGenerator(Generator generator) throws AbflussFormelException {
		// This is a no-op once initialised. It makes instances from the public constructor usable
		// directly.
		init();

		List<String> ret;
		// Translate
		try {
			// A fresh tree walker is built over the current tree on every call.
			ret = new Gen(new CommonTreeNodeStream(formelZwischenDarstellung)).derivation(generator);
		} catch (RecognitionException failure) {
			throw new AbflussFormelException(failure.getMessage(), failure);
		}

		return ret;
	}

}
