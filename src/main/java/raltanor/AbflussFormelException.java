package raltanor;

import java.util.List;

/**
 * Wird geworfen, wenn die {@link AbflussFormel} nicht geparst/verarbeitet/uebersetzt werden kann.
 */
public class AbflussFormelException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Mit Fehler die beim Lexer aufgetreten sind.
	 */
	public List<String> encounteredLexErrors;

	/**
	 * Mit Fehler die beim Parser aufgetreten sind.
	 */
	public List<String> encounteredParseErrors;

	/**
	 * This constructor sets no detail message, so getMessage lists only these errors.
	 */
	public AbflussFormelException(List<String> encounteredLexErrors, List<String> encounteredParseErrors) {
		this.encounteredLexErrors = encounteredLexErrors;
		this.encounteredParseErrors = encounteredParseErrors;
	}

	public AbflussFormelException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * This joins the detail message, the lexer errors and the parser errors, one per line. If all
	 * are absent, the result is an empty string.
	 */
	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();

		String detailMessage = super.getMessage();
		if (detailMessage != null) {
			sb.append(detailMessage).append('\n');
		}
		if (encounteredLexErrors != null) {
			for (String lexError : encounteredLexErrors) {
				sb.append(lexError).append('\n');
			}
		}
		if (encounteredParseErrors != null) {
			for (String lexError : encounteredParseErrors) {
				sb.append(lexError).append('\n');
			}
		}

		// Drop last line break
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
}
