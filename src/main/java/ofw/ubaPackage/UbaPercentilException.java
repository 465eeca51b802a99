/*
 * Signals a failed percentile computation by an integer status code and derives its German message
 * from that code.
 */
package ofw.ubaPackage;

public final class UbaPercentilException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int myStatus;

	public UbaPercentilException(int status) {
		this.myStatus = status;
	}

	@Override
	public String getMessage() {
		// The message is chosen again on each call, and no text is passed to the superclass. Any
		// code outside the listed cases falls through to the generic text.
		switch (myStatus) {
			case -8:
				return "n ist zu klein um eine statistische Aussage mit der angegebenen Sicherheit siht treffen zu koennen";
			case -4:
				return "siht < 0, aber der Festwert ist kleiner als der" + "kleinste Wert im array werte";
			case -3:
				return "siht = 0 ist eine ungueltige Eingabe.";
			case -2:
				return "alpha ist falsch gewaehlt. Der Wert von alpha" + "muss im Intervall (0,100) liegen.";
			case -1:
				return "n <= 3";
			case 1:
				return "xu mit vorgegebener Sicherheit sv nicht bestimmbar.";
			case 2:
				return "xo mit vorgegebener Sicherheit sv nicht bestimmbar";
			case 3:
				return "xo mit vorgegebener Sicherheit sv nicht bestimmbar.";
		}

		return "unbekannter status";
	}

}
