/*
 * Supplies DominantModel with three dominant keys, a reset table and a message for the stone
 * sizes.
 */
package ofw.bio;

/**
 * Steingrößen
 */
public final class SteineModel extends DominantModel {

	private static final long serialVersionUID = 1L;

	private static final int[] DOMINANT_KEYS = new int[] { 1, 8, 64 };
	/**
	 * Each row pairs a key with the other two of its group: 1/2/4, 8/16/32 or 64/128/256.
	 */
	private static final int[][] RESET_INDICES = new int[][] { { 1, 2, 4 }, { 2, 1, 4 },
			{ 4, 1, 2 }, { 8, 16, 32 }, { 16, 8, 32 }, { 32, 8, 16 }, { 64, 128, 256 },
			{ 128, 64, 256 }, { 256, 64, 128 } };

	public SteineModel() {
		super(DOMINANT_KEYS, RESET_INDICES, "Nicht alle Steingößen können \"überwiegend\" sein");
	}

}
