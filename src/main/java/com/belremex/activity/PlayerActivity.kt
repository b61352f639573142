package com.belremex.activity

/**
 * The player the out-of-build piece HistoryPlayerActivityHLS.5.kt opens for VmuktiMethodLib.playlink
 * (a downloaded clip) is SavedVideoPlayerActivity, which plays that link when no "ftpvideopath" extra
 * is given. The merged HistoryPlayerActivityHLS plays a saved clip in its own saved_view (gotoPlayer).
 */
typealias PlayerActivity = SavedVideoPlayerActivity
