/*
 * Base for content fragments shown from MainActivity. On each resume it pushes the stored title to
 * the support action bar and disables the drawer toggle. When its view is torn down it re-enables
 * the toggle, unless the fragment was marked as a dialog. setActionBarTitle only stores the title,
 * so subclasses must call it before onResume runs.
 */
package com.daltevel.laagersv03;

import android.app.DialogFragment;
import android.util.Log;

import com.daltevel.laagersv03.settings_utils.NH_FragmentUtil;

public abstract class NH_SubFragments extends DialogFragment {

    private String mActionBarTitle = "";
    private boolean isDialog = false;

    @Override
    public void onResume() {
        super.onResume();
        Log.e(getClass().getName(), "----------------------------------------------------NH_SubFragments onResume");
        // getActivity must return a MainActivity, or this cast throws.
        MainActivity parentActivity = (MainActivity) getActivity();

        NH_FragmentUtil.updateActionBar(parentActivity, parentActivity.getMainActivityContext(), parentActivity.getSupportActionBar(),
                                     mActionBarTitle, null);
        parentActivity.disableDrawerToggle();
    }

    @Override
    public void onDestroyView() {
        Log.e(getClass().getName(), "----------------------------------------------------NH_SubFragments onDestroyView");
        if (!isDialog) {
            ((MainActivity)getActivity()).enableDrawerToggle();
        }
        super.onDestroyView();
    }

    protected void setActionBarTitle(String t) {
        mActionBarTitle = t;
    }

    /**
     * Reads the title back from the action bar itself, not from the stored field.
     */
    public String getActionBarTitle() {
        MainActivity parentActivity = (MainActivity) getActivity();
        return NH_FragmentUtil.getActionBar(parentActivity.getSupportActionBar());
    }
    
    public void setIsDialog(boolean isDialog){
        this.isDialog = isDialog;
    }

}
