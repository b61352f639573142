// Stand-in for a Boom menu entry (com.nightonke.boommenu.BoomButtons.BoomButton): a row with the
// button's image, text and sub-text on its colour.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BoomButton extends LinearLayout {

    /**
     * A plain static row, without the boom animation or highlighted colours of the library's
     * buttons.
     */
    BoomButton(Context context, HamButton.Builder b) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(b.normalColor);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        if (b.normalImageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(b.normalImageRes);
            image.setPadding(0, 0, pad, 0);
            addView(image);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView text = new TextView(context);
        text.setText(b.normalText);
        text.setTextColor(b.normalTextColor);
        text.setTextSize(16);
        texts.addView(text);
        if (b.subNormalText != null) {
            TextView sub = new TextView(context);
            sub.setText(b.subNormalText);
            sub.setTextColor(b.subNormalTextColor);
            texts.addView(sub);
        }
        addView(texts);
    }
}
