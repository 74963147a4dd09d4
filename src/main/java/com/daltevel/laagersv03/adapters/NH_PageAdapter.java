package com.daltevel.laagersv03.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Log;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.NH_PageFragment;
import com.daltevel.laagersv03.NH_TeaserData_Item;

import java.util.ArrayList;

/*
* Pager adapter showing one page per teaser item
*/
public class NH_PageAdapter extends FragmentPagerAdapter {

	/**
	 * The page count is fixed when the adapter is built. Later changes to dataArray do not change
	 * getCount.
	 */
	private int NUM_PAGES = 1;
	private ArrayList<NH_TeaserData_Item> dataArray;
	private MainActivity mainAct;

	//Set CompleteDatalist to adapter
	public NH_PageAdapter(FragmentManager fm, ArrayList<NH_TeaserData_Item> dataArray, MainActivity mainAct) {
		super(fm);

		this.dataArray = dataArray;
		this.mainAct = mainAct;
		NUM_PAGES = this.dataArray.size();
	}

	@Override
	public Fragment getItem(int pos) {
		Log.e(getClass().getName(), "---------------------- getItem ----------------------");	
		// A fresh fragment is created for each requested page.
		return new NH_PageFragment(mainAct, dataArray.get(pos));
	}


	// The cached fragment is found by a tag made from this id, so the id follows the page's teaser
	// item: other teaser data gets a new fragment instead of the one kept for its position.
	@Override
	public long getItemId(int pos) {
		return (pos + ":" + dataArray.get(pos).getId() + ":" + dataArray.get(pos).getTitle() + ":" + dataArray.get(pos).getImageUrl()).hashCode();
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}

	@Override
	public CharSequence getPageTitle(int pos) {

		return dataArray.get(pos).getTitle();
	}

	// Always report POSITION_NONE so pages are recreated when the data changes
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

}
