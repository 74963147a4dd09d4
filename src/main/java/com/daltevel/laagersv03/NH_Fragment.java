/*
 * Contract for fragments that expose a tag and can reload their data.
 */
package com.daltevel.laagersv03;

public interface NH_Fragment {
	public String getFragmentTag();
	public void reloadData();
}
