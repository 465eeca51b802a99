/*
 * Tracks the smallest value added since the last close. close returns it, hands it to the optional
 * parent Mittelwert and starts over. With no values, close throws when there is no parent and
 * otherwise returns NaN without touching the parent.
 */
package ofw.importPackage.raltanor;

final class Minimum extends Mittelwert {

	private double 	myMin;
	private boolean myFirst;
	
	// ------------------------------------------------------- CONSTRUCTORS --

	public Minimum(Mittelwert parent) {
		super(parent);
		this.myFirst = true;
	}

	// ------------------------------------------------------ INTERFACE -- --

	@Override
	public void addValue(double value) {
		if (this.myFirst) {
			this.myFirst = false;
			this.myMin    = value;
		} else if (value < this.myMin) {
			this.myMin = value;
		}
	}

	@Override
	public double close() throws Exception {
		if (!this.myFirst) {
			this.myFirst = true;
			if (this.parent != null) {
				this.parent.addValue(this.myMin);
			}
			return this.myMin;
		} else if (this.parent == null) {
			throw new Exception("keine Werte f\u00fccr Minimum");
		}
		return Double.NaN;
	}
}
