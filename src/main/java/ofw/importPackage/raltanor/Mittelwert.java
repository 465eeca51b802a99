/*
 * Averages the values added since the last close. close returns sum divided by count, passes that
 * mean to the optional parent, and resets. A parent therefore averages the results of its
 * children, and closing with no values throws.
 */
package ofw.importPackage.raltanor;

class Mittelwert {

	protected final Mittelwert parent;
	private double mySum;
	private int myTerms;
	
	// ------------------------------------------------------- CONSTRUCTORS --

	public Mittelwert(Mittelwert parent) {
		super();
		this.parent   = parent;
		this.mySum    = 0;
		this.myTerms  = 0;
	}

	// ------------------------------------------------------ INTERFACE -- --

	public void addValue(double value) {
		this.mySum += value;
		++this.myTerms;
	}

	public double close() throws Exception {
		if (this.myTerms > 0) {
			double result = this.mySum / this.myTerms;
			if (this.parent != null) {
				this.parent.addValue(result);
			}
			this.mySum    = 0;
			this.myTerms  = 0;
			return result;
		} 
		throw new Exception("keine Werte für Mittelwert");
	}
}
