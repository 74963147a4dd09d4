/*
 * Shows push categories and their subcategories as an expandable list with each entry's
 * subscription state, and stores which ids the user subscribes to. loadContent reads
 * comma-separated ids from shared preferences and the category tree from the JSON cache file of
 * NH_CategoriesRequest; setContent then marks each entry as subscribed or not and attaches the
 * adapter. The adapter receives this fragment, and the subandUnsubscribe methods edit the id list
 * and save it back. savePushIds writes the joined ids and then calls mainAct.setPushTags.
 */
package com.daltevel.laagersv03;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daltevel.laagersv03.Requests.NH_CategoriesRequest;
import com.daltevel.laagersv03.Results.NH_CategoriesResult;
import com.daltevel.laagersv03.adapters.NH_PushCenter_ExpandableAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NH_Fragment_PushCenterList extends NH_SubFragments implements NH_Fragment{
	public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_PushCenterList";
	private MainActivity mainAct;
	private View myView;
	private NH_CategoriesResult categoriesResults= null;
	private ArrayList<String> pushIDsList= null;
	/**
	 * Keyed by the category index from the results, and cleared on each setContent, so reloading
	 * replaces the groups rather than adding to them.
	 */
	SparseArray<NH_Subscription_ExpandableGroup> groups = new SparseArray<NH_Subscription_ExpandableGroup>();
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		Log.e(getClass().getName(), "NH_Fragment_PushCenterList - onAttach");
		mainAct = (MainActivity)a;
	}
	@Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      	myView = inflater.inflate(R.layout.expandablelistview, container, false);
      	return myView;
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so myView already exists when init uses it.
		init(savedInstanceState);
	}
	
	@SuppressWarnings("deprecation")
	private void init(Bundle savedInstanceState){
		myView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1()))); //daltevel color 1
    	ExpandableListView listView = (ExpandableListView) myView.findViewById(R.id.listView);
    	listView.setGroupIndicator(null);
    	// The header is added before setAdapter in setContent; on older Android versions
    	// addHeaderView must come before setAdapter.
    	View view = mainAct.getLayoutInflater().inflate(R.layout.pushcenter_headerview, null);
		listView.addHeaderView(view);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText(mainAct.getLang().pushCenterText);
		textView1.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu())); //daltevel color menu
		textView1.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2())); //daltevel color 2
		String contentTitle = getArguments().getString("com.nebelhorn.daltevel.args.title");
		setActionBarTitle(contentTitle);
		loadContent();
	}
	
	private void loadContent() {
		SharedPreferences settings = mainAct.getSharedPreferences("NH_DaltevelPrefs", Context.MODE_PRIVATE);
    	// Ids are stored comma-separated, so "12,40,7" becomes the list [12, 40, 7]. An empty
    	// value keeps any list already held instead of clearing it. A saved "keinPush" is read
    	// back as an empty list.
    	String pushIDs = settings.getString("pushIDs", "");
    	if(!pushIDs.equals("")){
    		pushIDsList = new ArrayList<String>(Arrays.asList(pushIDs.split(",")));
    		pushIDsList.remove("keinPush");
    		Log.e(MainActivity.class.getName(), "-----------------------"+pushIDsList.toString()+"-----------------------");
    	} else if(pushIDsList == null){
    		pushIDsList = new ArrayList<String>();
    	}
    	ObjectMapper mapper = new ObjectMapper();
    	// If the cache file is missing or unreadable, the exception is only printed, no list is
    	// built and categoriesResults keeps its previous value.
    	File file = NH_CategoriesRequest.getNHCacheFile(getActivity().getApplicationContext());
    	try {
			categoriesResults = mapper.readValue(file, NH_CategoriesResult.class);
			System.out.println("--------------------------"+mapper.writeValueAsString(categoriesResults) + "--------------------------");
			setContent(myView, categoriesResults);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
  	public void onDestroyView(){
		super.onDestroyView();
  	}
	
	@Override
	public String getFragmentTag(){
  		return TAG;
  	}
	
	@Override
	public void reloadData(){
		loadContent();
	}
	
	private void setContent(View v, NH_CategoriesResult results){
    	// An entry is marked subscribed when its id string equals one of the stored ids, found by
    	// a linear search.
    	groups.clear();
    	for (int i=0; i<results.items().size(); i++) { //Erste Ebene (groupItems)
    		boolean scribed =false;
    		for(int j=0;j<pushIDsList.size();j++){
    			if(pushIDsList.get(j).equals(results.items().get(i).id)){
    				scribed = true;
    				break;
    			}
    		}
    		NH_Subscription_ExpandableGroup group = new NH_Subscription_ExpandableGroup(results.items().get(i).title, results.items().get(i).type, results.items().get(i).id, scribed);
    		// Children are built only when the category has a subcategories list.
    		if(results.items().get(i).subcategories != null){
    			for (NH_CategoriesResult.ContentItem subCategorie : results.subItems(i)){ //zwiete Ebeene (children)
    				boolean chScribed = false;
    				for(int k=0;k<pushIDsList.size();k++){
    	    			if(pushIDsList.get(k).equals(subCategorie.id)){
    	    				chScribed = true;
    	    				break;
    	    			}
    					
    				}
    				NH_Subscription_ExpandableGroup child = new NH_Subscription_ExpandableGroup(subCategorie.title, subCategorie.type, subCategorie.id, chScribed);
    				group.children.add(child);
    			}
    		}
    		groups.append(i, group);
    	}
    	ExpandableListView listView = (ExpandableListView) v.findViewById(R.id.listView);
    	NH_PushCenter_ExpandableAdapter adapter = new NH_PushCenter_ExpandableAdapter(getActivity(), groups, mainAct, this);
    	listView.setAdapter(adapter);
    	
    	// Every group starts expanded.
    	int count = adapter.getGroupCount();
    	// With three groups this expands indices 0, 1 and 2.
    	for(int i=1; i<=count; i++){
    		listView.expandGroup(i-1);
    	}
	}

	/**
	 * false removes only the first stored match of the group id; true appends the id without
	 * checking for duplicates. indexGroup indexes categoriesResults.items(), the same order used
	 * to build the groups.
	 */
	public void subandUnsubscribe(int indexGroup, boolean subUnsubscribe) {
		if(!subUnsubscribe){
			for(int i=0;i<pushIDsList.size();i++){
				if(categoriesResults.items().get(indexGroup).id.equals(pushIDsList.get(i))){
					pushIDsList.remove(i);
					break;
				}
			}
		}else{
			pushIDsList.add(categoriesResults.items().get(indexGroup).id);
		}
		savePushIds();
	}
	/**
	 * Same as the group version, but the id comes from child indexChild of subItems(indexGroup).
	 */
	public void subandUnsubscribe(int indexGroup, int indexChild, boolean subUnsubscribe) {
		if(!subUnsubscribe){
			for(int i=0;i<pushIDsList.size();i++){
				if(categoriesResults.subItems(indexGroup).get(indexChild).id.equals(pushIDsList.get(i))){
					pushIDsList.remove(i);
					break;
				}
			}
		}else{
			pushIDsList.add(categoriesResults.subItems(indexGroup).get(indexChild).id);
		}
		savePushIds();
	}
	
	private void savePushIds(){
		// Joins the ids with commas, so [12, 40, 7] becomes "12,40,7"; an empty list is saved as
		// "keinPush", which loadContent strips again.
		String pushIDs = "";
		for(int i=0;i<pushIDsList.size();i++){
			pushIDs = pushIDs + pushIDsList.get(i);
			if(i < pushIDsList.size() - 1){
				pushIDs = pushIDs + ",";
			}
		}
		if(pushIDs.equals("")) pushIDs = "keinPush"; //wenn Tag an Devise gehen soll aber leer muss ist entspricht dies dem abmelden ;)
		SharedPreferences settings = mainAct.getSharedPreferences("NH_DaltevelPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pushIDs", pushIDs);
		// commit writes synchronously, so the preference is stored before setPushTags is called.
		editor.commit();
		mainAct.setPushTags();
	}
	
}
