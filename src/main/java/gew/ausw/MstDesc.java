/*
 * Mutable record keyed by a required, immutable mstNr; toString shows only the number, pnstNr and
 * name.
 */
package gew.ausw;

import com.google.common.base.MoreObjects;

import java.util.Objects;

public final class MstDesc {
	public final Long mstNr;
	public Long pnstNr;
	public String name;
	public Integer gewNr;
	public String pnst;
	public String gcode;
	public String zn;
	public Double gesamtHaerte;
	public Integer gewTyp;
	public Object owk;

	MstDesc(Long mstNr) {
		this(mstNr, null);
	}

	/**
	 * requireNonNull rejects a null mstNr; a null pnstNr defaults to mstNr, so the one-argument
	 * constructor leaves both equal.
	 */
	MstDesc(Long mstNr, Long pnstNr) {
		this.mstNr = Objects.requireNonNull(mstNr);
		this.pnstNr = pnstNr == null ? this.mstNr : pnstNr;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("mstNr", mstNr)
				.add("pnstNr", pnstNr)
				.add("name", name)
				.toString();
	}
}
