/*
 * Sequential source of double values that can be rewound and read whole.
 */
package gew.ausw;

public interface IDataSrc {
	public void rewind();
	public boolean hasMore();
	public double nextDouble();
	public double[] getValues();
	public int anzahlKlBg();
}
