/*
 * Lists strings and reports, for each one, the index it had in the constructor's list, so that ids
 * stay fixed while the AdapterView is told they are stable.
 */
package com.valmeno.salesdroid.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public class StableArrayAdapter extends ArrayAdapter<String> {
    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

    public StableArrayAdapter(Context context, int textViewResourceId,
                              List<String> objects) {
        super(context, textViewResourceId, objects);
        // A repeated string keeps its last index: for a, b, a, positions 0 and 2 both report id 2.
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        String item = getItem(position);
        return mIdMap.get(item).intValue();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
