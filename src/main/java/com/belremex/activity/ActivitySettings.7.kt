package com.belremex.activity

// Out of the build: fields of this piece that differ from the ones ActivitySettings.kt builds (its TAG,
// its progressChange listener that updates the labels), and playbackSetting, whose Playback type no
// file declares and nothing reads.

import android.view.View
import android.widget.SeekBar
import com.belremex.BaseActivity
import com.belremex.listner.ResponseListner

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    private val TAG = "ActivityAdvanceSettings"
    private var progressChange: SeekBar.OnSeekBarChangeListener? =  null
    var playbackSetting: List<Playback?>? = null
}
