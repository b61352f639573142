package com.belremex.activity

/**
 * The player HistoryPlayerActivityHLS opens for VmuktiMethodLib.playlink (a downloaded clip) is
 * SavedVideoPlayerActivity, which plays that link when no "ftpvideopath" extra is given.
 */
typealias PlayerActivity = SavedVideoPlayerActivity
