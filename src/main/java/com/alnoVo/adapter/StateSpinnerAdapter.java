/*
 * Turns a list of States into spinner rows that show each state's name, styling the closed spinner
 * and its dropdown list differently. getView and getDropDownView both hand off to createItemView,
 * which inflates the constructor's layout and differs only by a flag.
 */
package com.alnoVo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belremex.R;
import com.alnoVo.beanClasses.States;

import java.util.ArrayList;

public class StateSpinnerAdapter extends ArrayAdapter<States> {

    private final Context mContext;
    private final ArrayList<States> stateList;
    private final LayoutInflater mInflater;
    private final int mResource;

    public StateSpinnerAdapter(final Context context,
                               final int textViewResourceId, final ArrayList<States> objects) {
        // The 0 text view id is never used, because both view methods are overridden here and the
        // superclass builds no rows itself.
        super(context, textViewResourceId, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = textViewResourceId;
        stateList = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent,true);
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        return createItemView(position, convertView, parent,false);
    }

    private View createItemView(int position, View convertView, ViewGroup parent,boolean isDropdown) {
        // convertView is not reused, so each call inflates a new row; the layout must contain
        // etName, rlTop and ivDownArraow.
        final View view = mInflater.inflate(mResource, parent, false);

        TextView etName=view.findViewById(R.id.etName);
        RelativeLayout rlTop=view.findViewById(R.id.rlTop);
        ImageView tvState=view.findViewById(R.id.ivDownArraow);

        // stateList is the list given to super, so positions here match the adapter's count.
        etName.setText(stateList.get(position).getStatename());

        // Dropdown rows hide the arrow on a white background; the closed spinner shows it over the
        // edtbg drawable.
        if (isDropdown){
            tvState.setVisibility(View.GONE);
            rlTop.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        }else {
            tvState.setVisibility(View.VISIBLE);
            rlTop.setBackground(mContext.getResources().getDrawable(R.drawable.edtbg));
        }

        return view;
    }

}
