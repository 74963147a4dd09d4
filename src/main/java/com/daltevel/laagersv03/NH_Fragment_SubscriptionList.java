/*
 * Shows categories and their subcategories, read from a cached JSON file, as an expandable list
 * and marks each entry as selected when its id is also in a cached list of home presets. onAttach
 * stores the host activity, onCreateView keeps the root view, and onActivityCreated calls init,
 * which styles the list and, on a fresh start only, calls loadContent. loadContent reads the
 * presets and then the categories and hands both to setContent, which builds the groups and sets
 * the adapter. The two subandUnsubscribe methods edit the in-memory presets list using entries
 * copied from categoriesResults, and each change is saved straight back to the presets cache file
 * by saveHomePresets.
 */
package com.daltevel.laagersv03;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.daltevel.laagersv03.Requests.NH_CategoriesRequest;
import com.daltevel.laagersv03.Requests.NH_HomePresetsRequest;
import com.daltevel.laagersv03.Results.NH_CategoriesResult;
import com.daltevel.laagersv03.Results.NH_HomePresetsResult;
import com.daltevel.laagersv03.adapters.NH_Subscription_ExpandableAdapter;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NH_Fragment_SubscriptionList extends NH_SubFragments implements NH_Fragment {
    /**
     * Returned by getFragmentTag as this fragment's identifier.
     */
    public static final String TAG = "com.nebelhorn.daltevel.NH_SubscriptionList";
    /**Specific variables */
    private MainActivity mainAct;
    /**
     * Root view from onCreateView; init and loadContent look up the list inside it, so both must
     * run after onCreateView.
     */
    private View myView;
    /**
     * Replaced on each successful presets read; the subscribe methods change its items list in
     * place, and saveHomePresets writes the whole list out.
     */
    private NH_HomePresetsResult homePresetsResults = new NH_HomePresetsResult();
    /**
     * Null until the categories cache has been read; the subscribe methods index into it, so they
     * must not run before loadContent succeeds.
     */
    private NH_CategoriesResult categoriesResults = null;
    /**
     * Keyed by each category's position in categoriesResults.items(), rebuilt by setContent and
     * passed to the adapter.
     */
    SparseArray<NH_Subscription_ExpandableGroup> groups = new SparseArray<NH_Subscription_ExpandableGroup>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(this.getClass().getName(), "NH_Fragment_SubscriptionList - onAttach");
        // The host must be a MainActivity, or this cast throws ClassCastException; the reference
        // supplies the colors used in init.
        mainAct = (MainActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.expandablelistview, container, false);
        myView = v;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onAttach has set mainAct and onCreateView has set myView, and init needs
        // both.
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        // Color.parseColor throws IllegalArgumentException if getColor1 returns a string it cannot
        // parse.
        myView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1())));
        ExpandableListView listView = (ExpandableListView) myView.findViewById(R.id.listView);
        // A null indicator removes the default expand arrow from every group row.
        listView.setGroupIndicator(null);

        // When the fragment is restored from saved state, the title and content are not loaded
        // here.
        if (savedInstanceState == null) {
            // getArguments must be non-null and should carry the title under this key.
            this.setActionBarTitle(this.getArguments().getString("com.nebelhorn.daltevel.args.title"));
            loadContent();
        }
    }

    /**
     * Presets are read before categories because setContent compares every category id against
     * homePresetsResults. A failed read only prints the stack trace and leaves the field at its
     * earlier value, at first an empty list.
     */
    private void loadContent() {
        ObjectMapper mapper = new ObjectMapper();

        File file = NH_HomePresetsRequest.getNHCacheFile(mainAct.getApplicationContext());
        try {
            homePresetsResults = mapper.readValue(file, NH_HomePresetsResult.class);
            System.out.println("--------------------------" + mapper.writeValueAsString(homePresetsResults) + "--------------------------");
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file2 = NH_CategoriesRequest.getNHCacheFile(getActivity().getApplicationContext());
        try {
            categoriesResults = mapper.readValue(file2, NH_CategoriesResult.class);
            System.out.println("--------------------------" + mapper.writeValueAsString(categoriesResults) + "--------------------------");
            // setContent runs only after the categories file was read; if that read fails,
            // whatever list was there before stays on screen.
            setContent(myView, categoriesResults);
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
    public void reloadData() {
        // Rereads both cache files and rebuilds the list from them.
        loadContent();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    private void setContent(View view, NH_CategoriesResult results) {
        // Clearing first keeps a reload with fewer categories from leaving stale groups at higher
        // positions.
        groups.clear();
        NH_Subscription_ExpandableGroup item;
        boolean selection = false;
        for (int i = 0; i < results.items().size(); i++) {
            // Linear search over the presets: with preset ids [7, 9], a category with id 9 is
            // selected and one with id 4 is not.
            selection = false;
            for (int j = 0; j < homePresetsResults.items().size(); j++) {
                if (homePresetsResults.items().get(j).id.equals(results.items().get(i).id)) {
                    selection = true;
                    break;
                }
            }
            item = new NH_Subscription_ExpandableGroup(results.items().get(i).title, results.items().get(i).type, results.items().get(i).id, selection);
            // Categories with no subcategories get a group with no children.
            if (results.items().get(i).subcategories != null) {
                for (NH_CategoriesResult.ContentItem s : results.subItems(i)) {
                    // Each child is matched against the presets on its own, so a child can be
                    // selected while its parent is not.
                    boolean selectionForChild = false;
                    for (int k = 0; k < homePresetsResults.items().size(); k++) {
                        if (homePresetsResults.items().get(k).id.equals(s.id)) {
                            selectionForChild = true;
                            break;
                        }
                    }
                    item.children.add(new NH_Subscription_ExpandableGroup(s.title, s.type, s.id, selectionForChild));
                }
            }
            // The key i is the category's position in results.items(), the same index the
            // subscribe methods receive as indexGroup.
            groups.append(i, item);
        }

        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.listView);
        // The adapter receives this fragment and mainAct as well as the groups.
        NH_Subscription_ExpandableAdapter adapter = new NH_Subscription_ExpandableAdapter(getActivity(), groups, mainAct, this);
        listView.setAdapter(adapter);

        // The loop runs positions 1 to count and expands groups 0 to count - 1, so every group
        // starts open.
        final int count = adapter.getGroupCount();
        //expand all Groups
        for (int position = 1; position <= count; position++)
            listView.expandGroup(position - 1);
    }

    /**
     * indexGroup is a position in categoriesResults.items(); true adds a preset and false removes
     * one.
     */
    public void subandUnsubscribe(int indexGroup, boolean subUnsubscribe) {
        if (!subUnsubscribe) {// not subscribed, so remove
            for (int i = 0; i < homePresetsResults.items().size(); i++) {
                if (categoriesResults.items().get(indexGroup).id.equals(homePresetsResults.items().get(i).id)) {
                    homePresetsResults.items().remove(i);
                    // Only the first preset with a matching id is removed on each call.
                    break;
                }
            }
        } else {// subscribe, so add
            // The new preset copies the category's fields; its timestamp comes from post_ts.
            NH_HomePresetsResult.ContentItem tmpItem = new NH_HomePresetsResult.ContentItem();
            tmpItem.id = categoriesResults.items().get(indexGroup).id;
            tmpItem.allowRemove = categoriesResults.items().get(indexGroup).allowRemove;
            tmpItem.img = categoriesResults.items().get(indexGroup).img;
            tmpItem.post_id = categoriesResults.items().get(indexGroup).post_id;
            tmpItem.title = categoriesResults.items().get(indexGroup).title;
            tmpItem.type = categoriesResults.items().get(indexGroup).type;
            tmpItem.timestamp = categoriesResults.items().get(indexGroup).post_ts;
            // The new entry goes in before the last preset, so the last entry stays at the end.
            // For example [A,B,C] becomes [A,B,new,C]; an empty presets list becomes [new].
            homePresetsResults.items().add(Math.max(homePresetsResults.items().size() - 1, 0), tmpItem);
        }
        // Every change is written to disk at once; the list on screen is not rebuilt here.
        saveHomePresets();
    }

    /**
     * Same as the group version, but for the child at indexChild within subItems(indexGroup).
     */
    public void subandUnsubscribe(int indexGroup, int indexChild, boolean subUnsubscribe) {
        if (!subUnsubscribe) {
            for (int i = 0; i < homePresetsResults.items().size(); i++) {
                if (categoriesResults.subItems(indexGroup).get(indexChild).id.equals(homePresetsResults.items().get(i).id)) {
                    homePresetsResults.items().remove(i);
                    break;
                }
            }
        } else {
            NH_HomePresetsResult.ContentItem tmpItem = new NH_HomePresetsResult.ContentItem();
            tmpItem.id = categoriesResults.subItems(indexGroup).get(indexChild).id;
            tmpItem.allowRemove = categoriesResults.subItems(indexGroup).get(indexChild).allowRemove;
            tmpItem.img = categoriesResults.subItems(indexGroup).get(indexChild).img;
            tmpItem.post_id = categoriesResults.subItems(indexGroup).get(indexChild).post_id;
            tmpItem.title = categoriesResults.subItems(indexGroup).get(indexChild).title;
            tmpItem.type = categoriesResults.subItems(indexGroup).get(indexChild).type;
            tmpItem.timestamp = categoriesResults.subItems(indexGroup).get(indexChild).post_ts;
            // Inserted before the last preset, following the same rule as the group version.
            homePresetsResults.items().add(Math.max(homePresetsResults.items().size() - 1, 0), tmpItem);
        }
        saveHomePresets();
    }

    /**
     * Overwrites the presets cache file with the entire in-memory list.
     */
    private void saveHomePresets() {
        ObjectMapper mapper = new ObjectMapper();

        File file = NH_HomePresetsRequest.getNHCacheFile(getActivity().getApplicationContext());
        try {
            // If the write fails, only the stack trace is printed and the in-memory change is
            // kept.
            mapper.writeValue(file, homePresetsResults);
            System.out.println("-----------LOADED---------------" + mapper.writeValueAsString(homePresetsResults) + "--------------------------");
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
