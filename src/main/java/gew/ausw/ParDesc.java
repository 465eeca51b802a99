/*
 * Mutable parameter record with a required, fixed parNr plus names, casNr, euId and two flags;
 * toString shows the number and both names.
 */
package gew.ausw;

import com.google.common.base.MoreObjects;

import java.util.Objects;

public final class ParDesc {
	public final Integer parNr;
	public String kurzname;
	public String langname;
	public String casNr;
	public String euId;
	public boolean prioStoff;
	public boolean flgebStoff;

	/**
	 * Objects.requireNonNull rejects a null parNr with a NullPointerException.
	 */
	ParDesc(Integer parNr) {
		this.parNr = Objects.requireNonNull(parNr);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("parNr", parNr)
				.add("kurzname", kurzname)
				.add("langname", langname)
				.toString();
	}
}
