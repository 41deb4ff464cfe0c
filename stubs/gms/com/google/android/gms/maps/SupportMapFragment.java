/*
 * Stand-in for Google Play services, which no package registry serves: only the members that the
 * app calls, written from its callers. See the README.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment that holds one stand-in map and shows an empty view in its place. */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shows a plain coloured view where the real fragment shows a drawn map.
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE8E0C8);
		return view;
	}

	public final GoogleMap getMap() {
		return map;
	}
}
