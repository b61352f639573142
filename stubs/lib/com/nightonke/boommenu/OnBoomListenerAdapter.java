// Stand-in for the Boom menu's listener adapter (com.nightonke.boommenu.OnBoomListenerAdapter): does
// nothing until a subclass overrides it.
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

public class OnBoomListenerAdapter implements OnBoomListener {
    @Override
    public void onClicked(int index, BoomButton boomButton) {
    }
}
