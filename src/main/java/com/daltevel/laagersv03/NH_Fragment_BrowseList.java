/*
 * Shows a category tree, read from the categories cache file already on disk, as an expandable
 * list. It works either embedded in a screen or as a fullscreen, transparent dialog anchored to
 * the top-end corner. onAttach keeps the MainActivity and onCreateView inflates the layout,
 * setting up the window in dialog mode. onActivityCreated then runs init, which colours the views
 * and loads content only on a fresh start. loadContent deserializes the file with Jackson and
 * passes it to setContent, which rebuilds the groups, installs a new adapter and expands every
 * group. cellIsClicked turns a chosen item into a content switch on MainActivity.
 */
package com.daltevel.laagersv03;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.daltevel.laagersv03.Requests.NH_CategoriesRequest;
import com.daltevel.laagersv03.Results.NH_CategoriesResult;
import com.daltevel.laagersv03.adapters.NH_Browse_ExpandableAdapter;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NH_Fragment_BrowseList extends NH_SubFragments implements NH_Fragment {

	public static final String TAG = "com.nebelhorn.daltevel.NH_BrowseList";
	private MainActivity mainAct;
	private View myView;
	private ExpandableListView listView;
	private View header_separator;

	/**
	 * The same instance is reused across loads: setContent clears and refills it before handing it
	 * to a new adapter.
	 */
	SparseArray<NH_Browse_ExpandableGroup> groups = new SparseArray<NH_Browse_ExpandableGroup>();	

	// called when the fragment is associated with an Activity.	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(getClass().getName(), "NH_Fragment_BrowseList - onAttach");
		// Throws ClassCastException if the host is not a MainActivity; init and cellIsClicked
		// depend on mainAct and on the activity being that type.
		mainAct = (MainActivity) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.e(getClass().getName(), "NH_Fragment_BrowseList - onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	// create and return the view hierarchy
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.expandablelistview, container, false);

		// getDialog() is non-null only when the fragment is shown as a dialog. requestFeature must
		// run before the dialog's content is set, which is why the window is set up here rather
		// than in init.
		if (getDialog() != null) {

			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().getWindow().setGravity(Gravity.TOP | Gravity.END);
			WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
			param.width = WindowManager.LayoutParams.MATCH_PARENT;
			param.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
			// With END gravity, x is an offset from the end edge, so the window is moved 50 pixels
			// in from that side.
			param.x = 50;
			param.y = 0;
			getDialog().getWindow().setAttributes(param);
			setIsDialog(true);
		}

		listView = (ExpandableListView) view.findViewById(R.id.listView);     
		this.header_separator = view.findViewById(R.id.header_separator);

		myView = view;
		return view;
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

		// Color.parseColor throws IllegalArgumentException on a malformed colour string. In dialog
		// mode this background is replaced by transparent just below.
		myView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.mainAct.getColors().getColor2())));
		this.header_separator.setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.mainAct.getColors().getColorMenu())));

		// A null indicator removes the default expand/collapse arrow from each group row.
		listView.setGroupIndicator(null);

		if (getDialog() != null) {
			myView.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}

		// On restore from saved state nothing is loaded here, so the new list view has no adapter
		// until reloadData runs.
		if (savedInstanceState == null) {
			String contentTitle = getArguments().getString("com.nebelhorn.daltevel.args.title");

			if (getDialog() == null) {
				setActionBarTitle(contentTitle);
			}
			else {
				// In dialog mode the current action bar title is re-applied, keeping the title of
				// the screen underneath instead of the argument title.
				setActionBarTitle(getActionBarTitle());
			}

			loadContent();
		}

	}

	private void loadContent() {

		ObjectMapper mapper = new ObjectMapper();
		NH_CategoriesResult categoriesResult;
		// No network request is made here; only what an earlier categories request left on disk is
		// shown.
		File file = NH_CategoriesRequest.getNHCacheFile(getActivity().getApplicationContext());
		try {
			// A missing or unparsable file throws an IOException subtype, which is caught below,
			// leaving the list as it was.
			categoriesResult = mapper.readValue(file, NH_CategoriesResult.class);
			// Re-serializing is for the log line only; the JsonGenerationException catch covers
			// this call.
			System.out.println("------------BROWSELIST--------------" + mapper.writeValueAsString(categoriesResult) + "--------------------------");
			setContent(categoriesResult);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void reloadData() {
		// Re-reads the disk cache and rebuilds the whole list from it.
		loadContent();
	}

	/**
	 * Groups are keyed by item index. Calling this again builds the groups array anew.
	 */
	private void setContent(NH_CategoriesResult results) {
		// Clearing first keeps keys from a longer earlier result from surviving a reload with
		// fewer items.
		groups.clear();

		// Groups are keyed 0..n-1 in result order, so three items give keys 0, 1 and 2.
		for(int i=0; i<results.items().size(); i++){
			// Create Parent Data
			NH_Browse_ExpandableGroup group = new NH_Browse_ExpandableGroup(results.items().get(i).title, results.items().get(i).type, results.items().get(i).id);

			// Items whose subcategories are null become groups with no children, and subItems(i)
			// is not called for them.
			if(results.items().get(i).subcategories != null){
				for (NH_CategoriesResult.ContentItem subItem : results.subItems(i)) {
					// Create Child Data
					group.children.add(new NH_Browse_ExpandableGroup(subItem.title, subItem.type, subItem.id));	
				}
			}
			// Keys arrive in increasing order, which is the case SparseArray.append handles by
			// adding at the end.
			groups.append(i, group);
		}

		NH_Browse_ExpandableAdapter adapter = new NH_Browse_ExpandableAdapter(getActivity(), groups, mainAct, this);
		listView.setAdapter(adapter);

		//expand all groups
		int count= adapter.getGroupCount();

		// Positions 1..count are shifted down by one, so a count of 3 expands groups 0, 1 and 2.
		for(int position =1; position <= count;position++)
			listView.expandGroup(position-1);

	}

	/**
	 * In dialog mode the dialog is dismissed first and goBackToHomeView is set to true. The item's
	 * id and title go into the arguments, and its type selects the target screen.
	 */
	public void cellIsClicked(NH_Browse_ExpandableGroup item){

		boolean goBackToHomeView = false;
		if (getDialog() != null) {
			dismiss();
			goBackToHomeView = true;
		}

		Bundle args = new Bundle();
		args.putString("com.nebelhorn.daltevel.args.extra_id", item.getId());
		args.putString("com.nebelhorn.daltevel.args.posttitle", item.getTitle());
		((MainActivity) getActivity()).switchToContent(item.getType(), args, item.getTitle(), goBackToHomeView);
	}

}
