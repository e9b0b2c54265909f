/*
 * Base activity that swaps fragments inside one container and records each swap on the back stack.
 * onCreate must run before addFragmentToStack or popBack, because both use the fragment manager it
 * stores.
 */
package com.nornevel.sdk.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseActivity extends FragmentActivity {
		
	protected FragmentManager mFragmentManager;
	/**
	 * Subclasses must set this to a real container view id before addFragmentToStack, since
	 * replace is given this id and rejects 0.
	 */
	protected int mContainerId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mFragmentManager = getSupportFragmentManager();
	}
	

	public void addFragmentToStack(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(mContainerId, fragment);
        ft.addToBackStack(null);
        ft.commit();
	}

	public void popBack() { 
		// With more than one entry only the top one is popped; for example, a count of 3 pops the
		// entry at index 2 and leaves 2. The first entry is never popped; exit runs instead.
		if(mFragmentManager.getBackStackEntryCount() > 1) {
			mFragmentManager.popBackStack(mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount()-1).getId()
					,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			exit();
		}

	}
	
	public void exit() {

		
	}
	
	
	protected int getIdentifier(String name, String defType) {
		return this.getResources().getIdentifier(name, defType,
				this.getPackageName());
	}

}
