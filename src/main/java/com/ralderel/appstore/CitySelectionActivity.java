/*
 * Lets the user pick a city from a list grouped by initial letter and returns it to the caller.
 * onCreate reads the raw cities resource; on an io thread readCities parses it into a TreeMap per
 * letter and withCurrentCity adds a "当前城市" group for the city passed in the intent. On the main
 * thread applyCityData binds the result to CityListAdapter with every group expanded. Clicks on
 * TextViews arrive in onClick, which returns the tapped text under "city" with RESULT_OK.
 */
package com.ralderel.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralderel.util.CommonUtils;

public class CitySelectionActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView cityList;
    private ExpandableListAdapter adapter;

    /**
     * Looks up keys 'A' to 'Z' (65 + i, so i = 0 gives "A" and i = 25 gives "Z"); letters with a
     * missing or empty array are skipped, so the map holds only letters that have cities, in
     * sorted order. Returns null when the text is not valid JSON.
     */
    private TreeMap<String, List<String>> readCities(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            TreeMap<String, List<String>> treeMap = new TreeMap<>();
            // 按字母 A-Z 分组读取城市
            for (int i = 0; i < 26; i++) {
                char key = (char) (65 + i);
                JSONArray cities = jsonObject.optJSONArray(String.valueOf(key));
                if (cities != null && cities.length() != 0) {
                    List<String> cityList = new ArrayList<>();
                    for (int j = 0; j < cities.length(); j++) {
                        cityList.add(cities.optString(j));
                    }
                    treeMap.put(String.valueOf(key), cityList);
                }
            }
            return treeMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void applyCityData(Object[] rawList) {
        // Element 0 is the ordered list of group names and element 1 the map from group name to
        // cities, as built by withCurrentCity.
        ArrayList<String> list = (ArrayList<String>) rawList[0];
        Map<String, List<String>> map = (Map<String, List<String>>) rawList[1];
        adapter = new CityListAdapter(this, this, list, map);
        cityList.setAdapter(adapter);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            cityList.expandGroup(i);
        }
    }

    /**
     * Group order comes from the sorted map keys; the current-city group is inserted at index 0 of
     * the list so it shows first wherever the map sorts it. With city "X" in the intent, the list
     * becomes ["当前城市", "A", ...] and the map gains "当前城市" -> ["X"].
     */
    private Object[] withCurrentCity(TreeMap<String, List<String>> map) {
        String currentCity = getIntent().getStringExtra("city");

        ArrayList<String> cityList = new ArrayList<>();

        for (String city : map.keySet()) {
            cityList.add(city);
        }

        if (!TextUtils.isEmpty(currentCity)) {
            cityList.add(0, "当前城市");

            List<String> cities = new ArrayList<>();
            cities.add(currentCity);
            map.put("当前城市", cities);
        }
        return new Object[]{cityList, map};
    }

    private TreeMap parseCities(String json) {
        return readCities(json);
    }

    private Object[] buildCityData(TreeMap map) {
        return withCurrentCity(map);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            String selectedCity = ((TextView) v).getText().toString();
            // The launching intent is reused, so its other extras go back with the result.
            Intent intent = getIntent();
            intent.putExtra("city", selectedCity);

            // 返回目标城市
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_selection);

        setupToolbar("选择工作城市", true);

        cityList = (ExpandableListView) findViewById(R.id.list);

        // Observable.just takes an already computed value, so the raw resource is read on the
        // calling thread here; only the parsing and grouping run on the io scheduler.
        subscription.add(rx.Observable.just(CommonUtils.readRawResource(this, R.raw.cities))
                .map(this::parseCities)
                .map(this::buildCityData)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applyCityData));
    }
}
