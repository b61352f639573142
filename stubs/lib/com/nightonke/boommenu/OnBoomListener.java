// Stand-in for the Boom menu's listener (com.nightonke.boommenu.OnBoomListener): told which button was picked.
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

public interface OnBoomListener {
    void onClicked(int index, BoomButton boomButton);
}
