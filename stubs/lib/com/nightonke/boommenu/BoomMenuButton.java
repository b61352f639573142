// Stand-in for the Boom menu button (com.nightonke.boommenu.BoomMenuButton): a plain button that, when
// clicked, shows the buttons added with addBuilder in a dialog list and tells the OnBoomListener which
// index was picked.
package com.nightonke.boommenu;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.HamButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends Button {

    private final List<HamButton.Builder> builders = new ArrayList<>();
    private OnBoomListener onBoomListener;
    private AlertDialog menu;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A button without text is labelled Menu here, whereas the library draws its own piece
        // pattern rather than text.
        if (getText().length() == 0) setText("Menu");
        setOnClickListener(v -> boom());
    }

    public void addBuilder(HamButton.Builder builder) {
        builders.add(builder);
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        this.onBoomListener = onBoomListener;
    }

    /** Shows the menu's buttons; picking one closes it and reports the index. */
    private void boom() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builders.size(); i++) {
            final int index = i;
            final BoomButton button = builders.get(i).build(getContext());
            button.setOnClickListener(v -> {
                menu.dismiss();
                if (onBoomListener != null) onBoomListener.onClicked(index, button);
            });
            list.addView(button);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        menu = new AlertDialog.Builder(getContext()).setView(scroll).create();
        menu.show();
    }
}
