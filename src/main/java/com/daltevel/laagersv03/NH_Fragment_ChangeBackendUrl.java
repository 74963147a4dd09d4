/*
 * Lets the user view and edit a backend URL in a single text field. init, run from
 * onActivityCreated, fills the field from the "backendUrl" entry of the private "NH_DaltevelPrefs"
 * preferences and sets the action bar title from the arguments. The fragment never writes the
 * preferences itself; other code reads and sets the field through getUrlInputField and
 * setUrlInputField. onPause hides the soft keyboard.
 */
package com.daltevel.laagersv03;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class NH_Fragment_ChangeBackendUrl extends NH_SubFragments implements NH_Fragment {

	public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_ChangeBackendUrl";
	private MainActivity mainAct;
	private View myView;
	private EditText editText_url;

	// called when the fragment is associated with an Activity.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(getClass().getName(), "NH_Fragment_PushCenterList - onAttach");
		mainAct = (MainActivity) activity;
	}

	// create and return the view hierarchy
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_change_url, container, false);
		return myView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init(savedInstanceState);
	}

	// finish creating the view hierarchy
	private void init(Bundle savedInstanceState) {
		// editText_url is assigned only here, so the setters, getters and onPause depend on init
		// having run.
		this.editText_url = (EditText) this.myView.findViewById(R.id.editText_url);
		
		SharedPreferences settings = mainAct.getSharedPreferences("NH_DaltevelPrefs", Context.MODE_PRIVATE);
		// With the empty default, both a missing key and a stored empty string leave the field
		// with the layout's own text.
		String temp_backend = settings.getString("backendUrl", "");
		if(!temp_backend.equals("")){
			this.editText_url.setText(temp_backend);
		}
		
		String contentTitle = getArguments().getString("com.nebelhorn.daltevel.args.title");
		setActionBarTitle(contentTitle);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard for the field's window so it does not stay open after the fragment is
		// paused. A flags value of 0 requests no special hide behaviour.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(this.editText_url.getWindowToken(), 0);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Nothing to reload; the field is only filled from preferences once, in init.
	 */
	@Override
	public void reloadData() {
	}

	/**
	 * Throws NullPointerException if called before init has assigned editText_url.
	 */
	public void setUrlInputField(String string){
		this.editText_url.setText(string);
	}

	public String getUrlInputField(){
		return this.editText_url.getText().toString();
	}
}
