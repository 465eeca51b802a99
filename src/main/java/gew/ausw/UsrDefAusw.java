/*
 * Returns SQL from the generator only when the requested code equals CODE; any other code yields
 * null.
 */
package gew.ausw;

public final class UsrDefAusw {

	private static final int CODE = 2001;

	private final ISqlGenerator gen;

	public UsrDefAusw() {
		this.gen = new EwGrwGenerator();
	}

	public String getUsrDefStatistic(final int code, final Object... params) {
		return CODE == code ? gen.generate(params) : null;
	}
}
