package ZalteVan.ZalteVanImpl;

/**
 * Any class with this interface has a display border which can update itself
 * to reflect a new feather depth.
 * 
 */
public interface FeatheredBorder {

	/**
	 * Called when the feather depth changes; the shown implementations reallocate their paint
	 * arrays and recompute the colours.
	 */
	public void updateFeatherDepth();

}
