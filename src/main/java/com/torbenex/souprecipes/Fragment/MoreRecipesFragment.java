/*
 * Loads a remote JSON catalogue of recipe apps, downloads each app's picture, and shows names,
 * links and pictures in a vertical list. The catalogue request is sent when the view is created;
 * its answer fills title and link lists in catalogue order and queues one image request per entry.
 * Each image answer writes its own slot of a shared array and raises a shared counter, and the
 * adapter is attached when that counter reaches the entry count. A screen view is sent to
 * analytics on every start, and the view's request queue is stopped when the view is destroyed.
 */
package com.torbenex.souprecipes.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torbenex.souprecipes.Adapter.MoreRecipesAdapter;
import com.torbenex.souprecipes.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreRecipesFragment extends Fragment {

    public static final String TAG = "MoreRecipesFragment";
    /**
     * The catalogue is an object whose "applications" array holds entries carrying the name, link
     * and image_url keys named below.
     */
    public static final String JSON_RESPONSE_URL = "https://apps.example/_android/morerecipes.json";
    private RecyclerView mRecyclerView;
    private MoreRecipesAdapter mAdapter;
    public static final String JSON_RESPONSE_APPLICATIONS = "applications";
    public static final String JSON_RESPONSE_NAME = "name";
    public static final String JSON_RESPONSE_LINK = "link";
    public static final String JSON_RESPONSE_IMAGE_URL = "image_url";
    /**
     * mUrls, mTitles and mImages are parallel: index i in each describes the same catalogue entry.
     */
    private ArrayList<String> mUrls;
    private ArrayList<String> mTitles;
    private Bitmap[] mImages;
    /**
     * numberOfApps is set from the catalogue length, while numberOfResponses counts image answers,
     * successes and failures alike; the list is built when the two match.
     */
    private int numberOfApps = 0;
    private int numberOfResponses = 0;
    private RequestQueue mRequestQueue;

    /**
     * Arguments are set to an empty Bundle, so the fragment carries no parameters.
     */
    public static MoreRecipesFragment newInstance(){
        Bundle args = new Bundle();
        MoreRecipesFragment fragment = new MoreRecipesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen records another app view.
        Tracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set(Fields.SCREEN_NAME, "More Recipes Apps");
        easyTracker.send(MapBuilder
                .createAppView()
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more_recipes, container,false);
        mRecyclerView = (RecyclerView)v.findViewById(R.id.more_recipes_list);
        mUrls = new ArrayList<>();
        mTitles = new ArrayList<>();
        numberOfResponses = 0;
        // Each view has its own request queue, stopped with the view; the lists and the count of
        // answers start anew with it.
        mRequestQueue = Volley.newRequestQueue(getContext());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, JSON_RESPONSE_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray array = response.getJSONArray(JSON_RESPONSE_APPLICATIONS);
                    // With three entries, mImages gets three slots and three image requests are
                    // queued; the list appears after the third answer, whatever order they arrive
                    // in.
                    numberOfApps = array.length();
                    mImages = new Bitmap[numberOfApps];

                    for(int i = 0; i < numberOfApps; i++) {
                        // Copying i into a final local gives each listener its own slot, so
                        // out-of-order answers still land at the matching title and link.
                        final int idx = i;
                        JSONObject o = array.getJSONObject(i);
                        mTitles.add(o.getString(JSON_RESPONSE_NAME));
                        mUrls.add(o.getString(JSON_RESPONSE_LINK));
                        final Response.Listener<Bitmap> imageListener = new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                mImages[idx] = response;
                                numberOfResponses++;
                                Log.d(TAG, "Responses :" + Integer.toString(numberOfResponses));
                                // Show the list once every image has arrived
                                if(numberOfResponses == numberOfApps) {
                                    // The adapter receives the same lists and array instances that
                                    // were filled above.
                                    mAdapter = new MoreRecipesAdapter(mTitles, mUrls, mImages);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                    mRecyclerView.setAdapter(mAdapter);
                                }
                            }
                        };
                        // Max width and height of 0 ask Volley to decode the image at its full
                        // size.
                        ImageRequest imageRequest = new ImageRequest(o.getString(JSON_RESPONSE_IMAGE_URL), imageListener, 0, 0, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error: " + error.toString());
                                // A failed image leaves its slot empty and still counts as an answer
                                imageListener.onResponse(null);
                            }
                        });
                        // Image requests share the fragment's queue, so stopping it in
                        // onDestroyView covers them too.
                        mRequestQueue.add(imageRequest);
                    }


                } catch (JSONException e) {
                    // A malformed catalogue is only logged; entries read before the bad one stay
                    // in the lists.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the catalogue itself fails, nothing is queued and the list stays without an
                // adapter.
                Log.d(TAG, "Error: " + error.toString());
            }
        });

        mRequestQueue.add(jsObjRequest);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers, so requests from the destroyed view are not
        // processed further.
        mRequestQueue.stop();
    }


}
