package com.nornevel.sdk.base;

import android.support.v4.app.Fragment;

/**
 * Base of the SDK's fragments: looks up its resources by name, as BaseActivity does.
 */
public class BaseFragment extends Fragment {

	protected int getIdentifier(String name, String defType) {
		return getActivity().getResources().getIdentifier(name, defType,
				getActivity().getPackageName());
	}
}
