package com.belremex.utils;

import com.nightonke.boommenu.BoomButtons.HamButton;

/**
 * Builders of the boom-menu buttons.
 */
public class BuilderManager {

    /** A ham button showing text with subText under it. */
    public static HamButton.Builder getHamButtonBuilder(String text, String subText) {
        // Returns a new builder on every call. The caller may set more options before adding it to
        // a menu.
        return new HamButton.Builder().normalText(text).subNormalText(subText);
    }
}
