/*
 * Fills a Spinner from a SparseArray of labels and reports each choice with its key. Callers chain
 * with, setDefault, setData and setClickHandler, then call init, which builds the adapter, selects
 * the default key's row and installs a listener that maps a chosen position back to its key and
 * label.
 */
package com.belremex.utils;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belremex.R;

/**
 * Helper class to initializing spinner.
 */
public class SpinnerHelper {
    /**
     * Stays 0 if setDefault is never called, so key 0 is selected when present.
     */
    private int defaultKey;
    private SparseArray<String> data;
    private Activity activity;
    private ClickHandler clickHandler;

    public SpinnerHelper(Activity activity) {
        this.activity = activity;
    }

    public SpinnerHelper setDefault(int defaultKey) {
        this.defaultKey = defaultKey;
        return this;
    }

    public SpinnerHelper setData(SparseArray<String> data) {
        this.data = data;
        return this;
    }

    public SpinnerHelper setClickHandler(ClickHandler onSpinnerClicked) {
        this.clickHandler = onSpinnerClicked;
        return this;
    }

    public void init(int viewId) {
        // init does nothing until setData has given it data; the view id must name a Spinner in
        // the activity's layout.
        if (data == null)
            return;
        int position;
        final Spinner spinner = activity.findViewById(viewId);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // SparseArray keeps its keys in ascending order, so row i shows valueAt(i) and keyAt(i) is
        // its key.
        for (int i = 0; i < data.size(); i++) {
            spinnerArrayAdapter.add(data.valueAt(i));
        }
        spinner.setAdapter(spinnerArrayAdapter);
        int index = data.indexOfKey(defaultKey);
        // With keys 1, 5 and 9, a default of 5 selects row 1; a default of 7 is absent, gives -1
        // and falls back to row 0.
        position = index == -1 ? 0 : index;
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // data is read here at selection time while the adapter holds labels copied in
                // init, so changing the same SparseArray afterwards can shift the key a row maps
                // to.
                int key = data.keyAt(position);
                String spinnerValue = data.valueAt(position);
                if (clickHandler != null)
                    clickHandler.onSpinnerClicked(position, key, spinnerValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public interface ClickHandler {
        void onSpinnerClicked(int position, int key, String value);
    }

    public static SpinnerHelper with(Activity activity) {
        return new SpinnerHelper(activity);
    }
}
