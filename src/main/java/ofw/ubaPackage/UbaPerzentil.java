package ofw.ubaPackage;

/**
 * Berechnung des Perzentils mit vorgegebener statistischer Sicherheit.
 * 
 *         <li>values - Vektor (erster Index = 0) der Groesse n, der die Messwerte enthaelt.</li>
 *         <li>n - Umfang der statistischen Grundgesamtheit.</li>
 *         <li>alpha - die Irrtumswahrscheinlichkeit alpha, zB. 20 fuer 20%.</li>
 *         <li>fwert - Festwert. Bei siht &lt; 0 wird fuer diesen Festwert die erreichbare Sicherheit berechnet,
 *         sonst enthaelt fwert nach der Berechnung das Perzentil.</li>
 *         <li>siht - Vorgabesicherheit. Muss ungleich 0 sein, z.B. 0.5.</li>
 *         <li>sv - Bereich fuer die Sicherheit. Liegt sv ausserhalb von (0,1), wird nur siht betrachtet.</li>
 */
public final class UbaPerzentil {
	private final int n;
	private final double[] values;
	private double alpha;
	private double fwert;
	private double siht;
	private final double sv;

	/**
	 * -999 means computePercentile has not run yet. 0 means success.
	 */
	private int myIer = -999;

	private static final double UBA_SIHT_DEFAULT = 0.5;
	private static final double UBA_SV_DEFAULT = 0.5;

	/**
	 * With siht 0.5 and sv 0.5, the quantile branch runs with bounds s = 0.25, 0.5 and 0.75.
	 */
	public UbaPerzentil(double[] values, double alpha) {
		this(values, alpha, 0, UBA_SIHT_DEFAULT, UBA_SV_DEFAULT);
	}

	private UbaPerzentil(double[] values, double alpha, double fwert, double siht, double sv) {
		this.n = values.length;
		this.values = values;
		this.alpha = alpha;
		this.fwert = fwert;
		this.siht = siht;
		this.sv = sv;
	}

	public final int getStatus() {
		return myIer;
	}

	public final double getPercentileValue() {
		return fwert;
	}

	public void computePercentile() {
		// Each early return leaves fwert at its initial value.
		if (n <= 3) {
			myIer = -1;
			return;
		}

		if (alpha <= 0 || alpha >= 100) {
			myIer = -2;
			return;
		}

		if (siht < 0) {
			/* Festwert wird vorgegeben. */
			myIer = -4;
			for (int i = 0; i < n; i++) {
				if (fwert > values[i]) {
					myIer = 0;
					break;
				}
			}
			if (myIer == -4) {
				return;
			}
		} else if (siht > 0) {
			/* Quantil wird gesucht. */
			myIer = 0;
		} else {
			myIer = -3;
			return;
		}

		// alpha is converted from percent to a fraction in place. For example, 20 becomes 0.2.
		alpha = alpha / 100;

		double wktest;

		if (siht < 0) {
			/* Festwert wird vorgegeben. */
			/* Erreichbare Sicherheit wird berechnet. */

			int ianzahl = 0;
			for (int i = 0; i < n; i++) {
				if (values[i] <= fwert) {
					ianzahl++;
				}
			}

			// In this mode the result goes into siht, and fwert is not changed.
			siht = wkbin(n, ianzahl, alpha);

			/* Ende der Funktion wegen siht < 0 !!! */
			return;
		}

		/*
		 * Nur noch moeglich: siht > 0 Quantil wird gesucht.
		 */

		double s[] = new double[4];
		// Only s[1..3] are used. untergr and obergr select which of them the loop below searches.
		// If sv is outside (0,1), only s[2] is searched.
		int untergr = 1;
		int obergr = 3;

		if (sv <= 0 || sv >= 1) {
			untergr = 2;
			obergr = 2;
		} else {
			/*
			 * Unter- und Obergrenze der Sicherheit werden berechnet
			 * und auf Zulaessigkeit ueberprueft.
			 */
			s[1] = siht - 0.5 * sv;
			s[2] = siht;
			s[3] = siht + 0.5 * sv;

			if (s[1] <= 0 || s[1] >= 1) {
				untergr = 2;
			}

			if (s[3] <= 0 || s[3] >= 1) {
				obergr = 2;
			}

			// These statuses are set, but the computation continues.
			if (untergr == 2) {
				myIer = 1;
			}

			if (obergr == 2) {
				myIer = 2;
			}

			if (untergr == 2 && obergr == 2) {
				myIer = 3;
			}

		}

		int ianzahl = n / 2;

		wktest = wkbin(n, ianzahl, alpha);

		double wktestalt = 0;

		/* Es wird die erreichbare Sicherheit untersucht. */

		if (wktest > s[untergr]) {
			// If n/2 already overshoots the lower target, the search restarts below zero. The
			// first loop step then moves ianzahl to 0.
			ianzahl = -1;
			wktest = 0;
		}

		for (int i = untergr; i <= obergr; i++) {
			// This raises ianzahl until the cumulative probability exceeds s[i]. wktestalt keeps
			// the previous probability for interpolation. wktest is not reset between bounds.
			for (; wktest <= s[i]; wktest = wkbin(n, ianzahl, alpha)) {
				ianzahl++;
				wktestalt = wktest;
			}

			if (i == 2) {
				/* Mittelwert der Sicherheit xsiht wird gesucht. */

				if (ianzahl < 2 || ianzahl > n) {
					myIer = -8;
					return;
				}

				// This interpolates linearly between neighbouring values by probability. values
				// are used as order statistics, so they must be sorted ascending, and nothing here
				// sorts them.
				fwert = values[ianzahl - 2] + ((values[ianzahl - 1] - values[ianzahl - 2]) * (s[i] - wktestalt)) / (wktest - wktestalt);
			} else if (i == 1) {
				/* Untergrenze wird gesucht. */
				if (ianzahl < 2) {
					myIer = 1;
				}
			} else if (i == 3) {
				/* Obergrenze wird gesucht. */
				if (Math.abs(wktestalt - s[i]) < 1.e-12) {
					ianzahl--;
				}
				if (ianzahl > n) {
					myIer = 2;
				}
			}
		}
	}

	/**
	 * This is the standard normal distribution function. exp(-t*t/2) is integrated from 0 to |x|
	 * with adaptive Simpson steps. Beyond ±6 the result is clamped to 1 or 0.
	 */
	private static double dnorma(double x) {
		if (x > 6.) {
			return 1.;
		}

		if (x < -6.) {
			return 0.;
		}

		boolean negative;
		final double tolabs = 0.000001;
		final double machep = 0.000000000000001;
		double xcopy = x;
		double h = 0.001;
		double xakt = 0.;
		double result = 0.;
		double trapez;

		if (xcopy < 0.) {
			negative = true;
			xcopy = -xcopy;
		} else if (xcopy > 0.) {
			negative = false;
		} else {
			return 0.5;
		}

		while (xakt < xcopy && Math.abs(xakt - xcopy) > machep) {

			if (xcopy - xakt < h) {
				h = xcopy - xakt;
			}

			double simpsn = Math.exp(-.5 * xakt * xakt);
			trapez = simpsn;
			xakt += 0.5 * h;
			simpsn += 4 * Math.exp(-.5 * xakt * xakt);
			xakt += 0.5 * h;
			double sum = Math.exp(-.5 * xakt * xakt);
			simpsn = (simpsn + sum) * h / 6.;
			trapez = (trapez + sum) * h * 0.5;

			sum = Math.abs(trapez - simpsn);

			// The step is rejected when the trapezoid and Simpson estimates differ by more than
			// tolabs. The position is rewound and h shrinks, to no less than half.
			if (sum > tolabs) {
				xakt -= h;
				sum = Math.pow(tolabs / sum, 1. / 3.);
				h = Math.max(0.5, 0.9 * sum) * h;
			} else {
				result += simpsn;
				if (sum > tolabs / 10.) {
					h = 0.9 * h * Math.pow(tolabs / sum, 1. / 3.);
				} else {
					h = 2 * h;
				}
			}
		}

		// The integral covers one half of the curve, so 0.5 is added. Dividing by sqrt(2π)
		// normalises it.
		result = 0.5 + result / Math.sqrt(2 * Math.PI);
		if (negative) {
			result = 1. - result;
		}
		return result;

	}

	/**
	 * This computes the binomial coefficient as a product in doubles. For example, C(5,2) = 5/3 *
	 * 4/2 * 3/1 = 10.
	 */
	private static double dnuek(int n, int k) {
		if (n <= 0) {
			return 0.;
		}
		if (k == 0 || k == n) {
			return 1.;
		}

		double result = 1.;

		for (int i = n - k; i >= 1; i--) {
			result = (result * (((double) k) + ((double) i)) / ((double) i));
		}

		return result;
	}

	/**
	 * 
	 * @param n
	 *            Stichprobenumfang
	 * @param k
	 *            Anzahl der Werte unter dem Perzentil
	 * @param p
	 *            Irrtumswahrscheinlichkeit alpha
	 */
	private static double wkbin(int n, int k, double p) {
		// This is the exact cumulative binomial probability P(X <= k) for n+1 trials. It is used
		// for small n or for p close to 1; for n = 79 that means p above 0.99. Otherwise a
		// cube-root normal approximation is used.
		if (n <= 50 || !(p <= 1. - 0.8 / (n + 1))) {
			double result = 0.;

			for (int i = 0; i <= k; i++) {
				result += dnuek(n + 1, i) * Math.pow(p, i) * Math.pow(1. - p, n + 1. - i);
			}
			return result;
		}

		double z1 = Math.pow((n - k + 1) * p, 1. / 3.);
		double z2 = Math.pow((k + 1.) * (1. - p), 1. / 3.);
		double y = z1 * (1. - 1. / (9. * (n - k + 1.)));
		y -= z2 * (1. - 1. / (9. * (k + 1.)));
		y = 3. * y / Math.sqrt(z1 * z1 / (n - k + 1.) + z2 * z2 / (k + 1.));

		return 1. - dnorma(y);
	}

}
