/*
 * Plain holder for the position filter, read by PosSelectorDesc: the RW/HW coordinates for 3 and 4
 * and their distances as text, each with its own enabled flag.
 */
package gew;

public final class PosSelectorValue {
	public String rw3;
	public boolean rw3Enabled;

	public String rw3Abstand;
	public boolean rw3AbstandEnabled;

	public String hw3;
	public boolean hw3Enabled;

	public String hw3Abstand;
	public boolean hw3AbstandEnabled;

	public String rw4;
	public boolean rw4Enabled;

	public String rw4Abstand;
	public boolean rw4AbstandEnabled;

	public String hw4;
	public boolean hw4Enabled;

	public String hw4Abstand;
	public boolean hw4AbstandEnabled;
}
