package com.lorsabex.hcmobile.plugins.documentPick.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Has no layout of its own. Fragment's default returns a null view, so nothing is shown.
 */
public class DocumentFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
