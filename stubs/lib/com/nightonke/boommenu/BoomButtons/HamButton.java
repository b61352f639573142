// Stand-in for the Boom menu's "ham" entry and its builder (com.nightonke.boommenu.BoomButtons.HamButton):
// a wide entry with text, sub-text, image and colours.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;

/**
 * Unlike the library, where HamButton is itself a BoomButton, this class is never made; only its
 * builder is used.
 */
public class HamButton {

    private HamButton() {
    }

    public static class Builder {
        String normalText = "";
        String subNormalText;
        int normalColor = Color.WHITE;
        int normalTextColor = Color.BLACK;
        int subNormalTextColor = Color.DKGRAY;
        int normalImageRes;

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder subNormalText(String subNormalText) {
            this.subNormalText = subNormalText;
            return this;
        }

        public Builder normalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Builder normalTextColor(int normalTextColor) {
            this.normalTextColor = normalTextColor;
            return this;
        }

        public Builder subNormalTextColor(int subNormalTextColor) {
            this.subNormalTextColor = subNormalTextColor;
            return this;
        }

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public BoomButton build(Context context) {
            return new BoomButton(context, this);
        }
    }
}
