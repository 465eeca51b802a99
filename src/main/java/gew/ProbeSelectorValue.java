/*
 * Plain holder for the sample filter, read and written by ProbeSelectorDesc: each criterion with
 * its enabled flag, plus record numbers for Mst-Mappe and Messnetz.
 */
package gew;

import java.util.Date;

public final class ProbeSelectorValue {
	public long mstMappeNr;
	public String mstMappe;
	public boolean mstMappeEnabled;

	public long messnetzNr;
	public String messnetz;
	public boolean messnetzEnabled;

	public Date datumVon;
	public boolean datumVonEnabled;

	public Date datumBis;
	public boolean datumBisEnabled;

	public String intervallVon;
	public boolean intervallVonEnabled;

	public String intervallBis;
	public boolean intervallBisEnabled;
}
