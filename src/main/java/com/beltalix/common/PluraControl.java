package com.beltalix.common;

/**
 * An interface supporting a controller setting the charity the client panel
 * should be showing.
 */
public interface PluraControl
{
	/**
	 * Set the charity the panel should be displaying.
	 * @param c ID of the charity the panel should display.
	 */
	public void setCharity(int c);
	
	/**
	 * Get the charity currently selected.
	 * @return Get the charity ID selected.
	 */
	public int getCharityConnected();
	
	/**
	 * Get the percentage of the CPU currently used.
	 * @return Percentage of the CPU.
	 */
	public float getCPUPct();
}
