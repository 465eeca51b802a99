/*
 * Supplies DominantModel with the dominant keys, a reset table and a message for the species
 * flags.
 */
package ofw.bio;

/**
 * Phytal-Arten: boolean dominant-Flag
 */
public final class PhytalModel extends DominantModel {

	private static final long serialVersionUID = 1L;

	private static final int[] DOMINANT_KEYS = new int[] { 1, 8, 64, 512 };
	/**
	 * Each row names a key, then the other two keys of its group: 1/2/4, 8/16/32, 64/128/256 or
	 * 512/1024/2048.
	 */
	private static final int[][] RESET_INDICES = new int[][] { { 1, 2, 4 }, { 2, 1, 4 },
			{ 4, 1, 2 }, { 8, 16, 32 }, { 16, 8, 32 }, { 32, 8, 16 }, { 64, 128, 256 },
			{ 128, 64, 256 }, { 256, 64, 128 }, { 512, 1024, 2048 }, { 1024, 512, 2048 },
			{ 2048, 512, 1024 } };

	public PhytalModel() {
		super(DOMINANT_KEYS, RESET_INDICES, "Nicht alle Arten können \"dominant\" sein");
	}

}
