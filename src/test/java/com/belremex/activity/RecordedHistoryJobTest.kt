// Job tests of issue 12, a camera's recorded history: a day from the live screen's date picker or day
// list played on the history player's timeline, clips and the daily summary cut by the media host and
// kept on the phone, the day's motion alerts, and voice search from the home screen.
package com.belremex.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import com.belremex.JobSupport.waitFor
import com.belremex.JobSupport
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.adapter.AdapterDayList
import com.belremex.fragments.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import standin.MediaHost
import standin.WebService
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * Robolectric tests of the recorded history, from the home screen through LiveStreamActivity to
 * HistoryPlayerActivityHLS. setUp puts the phone in Constants.vodTimeZone, starts WebService and
 * MediaHost, registers an account and a camera added three days ago, signs in, and records two
 * runs on each of today and yesterday. Every screen opened is kept in `screens`, so that tearDown
 * destroys them newest first.
 */
@RunWith(RobolectricTestRunner::class)
class RecordedHistoryJobTest {
    /**
     * Holds the media host's files and is deleted after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var ws: WebService
    private lateinit var media: MediaHost
    private val zone = TimeZone.getTimeZone(Constants.vodTimeZone)
    /**
     * Read when the test class is built, before setUp changes the default, so tearDown can put the
     * phone's zone back.
     */
    private val phoneZone = TimeZone.getDefault()
    private val screens = ArrayList<ActivityController<*>>()
    private val stream = "garden01"
    private lateinit var today: String
    private lateinit var yesterday: String

    @Before
    fun setUp() {
        TimeZone.setDefault(zone) // the phone is in the recorder's zone
        LiveStreamActivity.isThermalRunning = false
        ws = WebService.start()
        media = MediaHost.start(tmp.newFolder("media"))
        ws.addAccount("ana@example.com", "secret1")
        ws.addFactoryDevice("CAM12", listOf(stream), planDays = 30)
        // Added three days ago, which gives four playable days. callFlag 2 makes the day list come
        // from the plan; a later test sets 0, and the days then come from the recording list.
        ws.addCamera("ana@example.com", "CAM12", "Garden", System.currentTimeMillis() - 3 * 86400000L).callFlag = 2
        JobSupport.signIn(ws, "ana@example.com", "secret1")
        JobSupport.freshFileProvider()
        // Seconds since the epoch; media.day turns them into the day names used in playlist paths.
        val now = System.currentTimeMillis() / 1000
        today = media.day(now)
        yesterday = media.day(now - 86400)
        // Each day: 09:00-09:20 (motion at 09:05) and 17:00-17:30 (motion at 17:10), in 60 s segments
        for (d in listOf(today, yesterday)) {
            val midnight = media.dayStart(d)
            // The morning run: it starts at 9 × 3600 = 32400 s after midnight, lasts 1200 s (20
            // segments of 60 s), and has motion at +300 s, which is 09:05.
            media.addRun("live", stream, midnight + 9 * 3600, 1200, 60, listOf(midnight + 9 * 3600 + 300))
            // The evening run: it starts at 61200 s, which is 17:00, lasts 1800 s (30 segments),
            // and has motion at +600 s, which is 17:10.
            media.addRun("live", stream, midnight + 17 * 3600, 1800, 60, listOf(midnight + 17 * 3600 + 600))
        }
    }

    @After
    fun tearDown() {
        // Newest first, so a screen is destroyed before the one that started it; a failure in one
        // teardown does not stop the rest.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        ws.stop()
        media.stop()
        TimeZone.setDefault(phoneZone)
    }

    /**
     * Runs the main-looper tasks that fall due within ms, which by default is 20.
     */
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T : Activity> open(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent).setup().also { screens += it }.get()

    /**
     * Idles on each try until the screen has started an activity, and returns that intent.
     */
    private fun started(from: Activity): Intent = waitFor(what = "a started screen") { idle(); shadowOf(from).nextStartedActivity }

    /** The home screen after sign-in, the camera's row tapped. */
    private fun openLive(): LiveStreamActivity {
        val main = open(MainActivity::class.java)
        JobSupport.cameraRow(main).rl_hoverClick.performClick()
        return open(LiveStreamActivity::class.java, started(main))
    }

    private fun dayRow(live: LiveStreamActivity, i: Int) = waitFor(what = "day list") {
        // The holder is null until its row is laid out, so the lookup is retried while the looper
        // idles.
        idle(); live.rv_history_list.findViewHolderForAdapterPosition(i) as AdapterDayList.DaylistHolder?
    }

    private fun openHistory(from: Activity): HistoryPlayerActivityHLS {
        val intent = started(from)
        assertEquals(HistoryPlayerActivityHLS::class.java.name, intent.component!!.className)
        val h = open(HistoryPlayerActivityHLS::class.java, intent)
        // The timeline must be measured before any drag, so the test waits for a nonzero width as
        // well as for the spinner to go.
        waitFor(what = "history playing") { idle(); h.pb_historystreaming.visibility == View.GONE && h.mainScroll.width > 0 }
        return h
    }

    private fun shownText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun datePickerDayPlaysOnTheTimelineAndScrollingSeeks() {
        val live = openLive()
        val picker = live.findViewById<View>(R.id.ic_date_picker)
        waitFor(what = "date picker") { idle(); picker.visibility == View.VISIBLE }
        picker.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // playdays = min(plan, days since the camera was added + 1) = 4: the first day is the one it was added
        assertEquals(media.day(System.currentTimeMillis() / 1000 - 3 * 86400), media.day(dialog.datePicker.minDate / 1000))
        // A calendar in the recorder's zone at yesterday's midnight supplies the year, month and
        // day for updateDate.
        val y = Calendar.getInstance(zone).apply { timeInMillis = media.dayStart(yesterday) * 1000 }
        dialog.updateDate(y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val history = openHistory(live)
        assertEquals("http://127.0.0.1:8080/live/$stream/$yesterday.m3u8", history.history_view.videoPath)
        // runs as bars at 3 px a minute, motion as 1 px marks: (x from midnight, width)
        val marks = (0 until history.llScroll.childCount).map { history.llScroll.getChildAt(it).layoutParams }
            .filter { it.height == 12 }.map { (it as ViewGroup.MarginLayoutParams).leftMargin - history.offset to it.width }
        assertEquals(listOf(1620 to 60, 3060 to 90, 1635 to 1, 3090 to 1), marks)

        // the user drags the timeline to 17:10: the player seeks to that segment of the day's playlist
        drag(history.mainScroll, history.offset + 3090 - history.widthWithCenter)
        // Gives the scroll handling and the seek time to complete before the position is read.
        idle(1300)
        // The playlist holds only recorded segments: 1200 s of the morning run plus 600 s into the
        // evening run makes 1800 s.
        assertEquals(1800, history.history_view.currentPosition / 1000)
    }

    /** A finger drag that leaves the view scrolled to [toScrollX] and lifts without a fling. */
    private fun drag(v: View, toScrollX: Int) {
        val slop = ViewConfiguration.get(v.context).scaledTouchSlop
        val down = SystemClock.uptimeMillis()
        var t = down
        // Each event comes 500 ms after the last, so the drag is slow and yields no fling
        // velocity.
        fun touch(action: Int, x: Float) = v.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, 10f, 0)).also { t += 500 }
        val x0 = v.width / 2f
        // Moving one pixel past the touch slop makes the view start dragging, and it scrolls by
        // that 1 px.
        val x1 = x0 - slop - 1 // starts the drag, 1 px
        // Worked example: from scrollX 0 to 500, the rest is 499 px, so with x1 = 223 the finger
        // goes to 223 − 499 = −276.
        val x2 = x1 - (toScrollX - v.scrollX - 1)
        touch(MotionEvent.ACTION_DOWN, x0)
        touch(MotionEvent.ACTION_MOVE, x1)
        touch(MotionEvent.ACTION_MOVE, x2)
        // A repeated move at the same point ends with zero speed, so lifting the finger does not
        // fling.
        touch(MotionEvent.ACTION_MOVE, x2)
        touch(MotionEvent.ACTION_UP, x2)
        assertEquals(toScrollX, v.scrollX)
    }

    @Test
    fun dayListOfThePlanOpensADayAndOtherCamerasAskTheRecordingList() {
        val live = openLive()
        // Row 0 is today and row 1 is yesterday.
        dayRow(live, 1).cardView.performClick()
        assertEquals(4, live.rv_history_list.adapter!!.itemCount) // today and the 3 days since the camera was added
        assertEquals(yesterday, started(live).getStringExtra("strDate"))

        // Another camera's days come from the recording list the web service keeps.
        ws.cameras[0].callFlag = 0
        val other = openLive()
        // With no recordings kept, opening the camera shows the no-recording dialog.
        waitFor(what = "no-recording dialog") { idle(); ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title)?.text == other.getString(R.string.record_no_recording) }
        // 09:00 yesterday in milliseconds; the recording lasts 1200000 ms, which is 20 minutes.
        val start = media.dayStart(yesterday) * 1000 + 9 * 3600000L
        ws.recordings.add(WebService.Recording(ws.cameras[0].cameraId, stream, start, start + 1200000))
        val recorded = openLive()
        dayRow(recorded, 0).cardView.performClick()
        // The recording list yields only the one day that has a recording.
        assertEquals(1, recorded.rv_history_list.adapter!!.itemCount)
        assertEquals(yesterday, started(recorded).getStringExtra("strDate"))
    }

    private fun pickTime(field: TextView, hour: Int, minute: Int) {
        field.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<TimePicker>(R.id.timePicker1).apply { this.hour = hour; this.minute = minute }
        d.findViewById<View>(R.id.timedateok).performClick()
    }

    /**
     * Opens the player's menu, taps the item, and returns the dialog that the item opened.
     */
    private fun menu(history: HistoryPlayerActivityHLS, item: Int): android.app.Dialog {
        history.lay_history_menu.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun saved(history: HistoryPlayerActivityHLS, folder: String): File {
        // Waits for the download-finished dialog, saves through btn_save, and returns the one file
        // in the folder for this camera.
        waitFor(what = "download saved") { idle(); ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_title)?.text == history.getString(R.string.summary_downmsg1) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_save).performClick()
        return File(Environment.getExternalStorageDirectory(), "Belremex/$folder/CAM12").listFiles()!!.single()
    }

    @Test
    fun clipAndSummaryAreCutSavedListedSharedAndPlayed() {
        val live = openLive()
        dayRow(live, 1).cardView.performClick()
        val history = openHistory(live)
        val clip = menu(history, R.id.iv_clip)
        val download = clip.findViewById<View>(R.id.btn_downloadclip)
        pickTime(history.startTime, 9, 5)
        // 09:05 to 09:21 is 16 minutes and is refused as too long; 09:05 to 09:05 has no length
        // and is refused; 09:05 to 09:20 (900 s) is accepted.
        pickTime(history.endTime, 9, 21)
        download.performClick()
        assertEquals(history.getString(R.string.vs_downloadsizelimit), shownText(R.id.tv_title))
        pickTime(history.endTime, 9, 5)
        download.performClick()
        assertEquals(history.getString(R.string.vs_downloadpositive), shownText(R.id.tv_title))
        pickTime(history.endTime, 9, 20)
        download.performClick()
        val clipFile = saved(history, "download")
        // Yesterday's 09:05 in seconds: midnight plus 32400 plus 300.
        val from = media.dayStart(yesterday) + 9 * 3600 + 300
        // The clip is requested from the media host by stream name with start and end in seconds,
        // 900 s apart.
        assertTrue(media.requests.contains("http://127.0.0.1:8088/live/SocialSharing?streamName=$stream&startTime=$from&endTime=${from + 900}"))
        // The saved file holds exactly the bytes of the media host's last cut.
        assertEquals(media.cuts.last().readBytes().toList(), clipFile.readBytes().toList())

        // The summary asks for confirmation first and is then downloaded and saved like the clip,
        // into its own folder.
        menu(history, R.id.iv_summary).findViewById<View>(R.id.tv_dlg_ok).performClick()
        val summaryFile = saved(history, "Summary")
        assertEquals(media.summary("live", stream, from)!!.readBytes().toList(), summaryFile.readBytes().toList())

        // the saved clip in the history player's list: shared through the FileProvider, then played
        val list = history.lst_video_clip
        fun tapClip(action: Int) {
            // Tapping a row opens a dialog whose share or play action is tapped next.
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
            ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
        }
        assertEquals(clipFile.name, list.adapter.getItem(0))
        tapClip(R.id.tv_dlg_share)
        // The started intent is a chooser, and the send intent itself travels in EXTRA_INTENT.
        val share = shadowOf(history).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.belremex.fileprovider/belremex/download/CAM12/${clipFile.name}", uri.toString())
        tapClip(R.id.tv_dlg_play)
        assertEquals(clipFile.path, shadowOf(history.saved_view).videoPath)
        // Playing a saved clip uses saved_view and hides the history player.
        assertEquals(View.GONE, history.history_view.visibility)
    }

    @Test
    fun motionAlertsOfTheDayAreListedAndSeekTheirTime() {
        fun push(flag: String, time: String) = JobSupport.push(
            "camera_id" to "CAM12", "time" to time, "msgflag" to flag, "camera_name" to "Garden", "camera_index" to "1")
        push("1", "05:10 PM")
        // msgflag 2 is left out of the list; only msgflag 1 counts as motion.
        push("2", "05:15 PM") // offline alert: not a motion alert
        val live = openLive()
        dayRow(live, 0).cardView.performClick()
        val history = openHistory(live)
        val alerts = history.lst_motion_alert
        assertEquals(listOf("Motion Detected at 05:10 PM"), (0 until alerts.adapter.count).map { alerts.adapter.getItem(it) })
        history.lay_motion_alert.performClick()
        // Tapping the alert seeks to 17:10, which is 1200 s of the morning run plus 600 s.
        alerts.performItemClick(alerts.adapter.getView(0, null, alerts), 0, 0)
        assertEquals(1800, history.history_view.currentPosition / 1000) // 17:10, 600 s into the second run
    }

    /**
     * Delivers the phrase to the fragment's recognizer as if speech had been heard.
     */
    private fun say(home: HomeFragment, phrase: String) = Shadow.extract<ShadowSpeechRecognizer>(home.recognizer)
        .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase)) })

    @Test
    fun voiceSearchPlaysTheDayAtTheTimeSaidOrTheLiveCamera() {
        val main = open(MainActivity::class.java)
        JobSupport.cameraRow(main)
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        home.view!!.findViewById<View>(R.id.bmb).performClick()
        // The boom menu is the latest dialog, and the mic is the second child of its first row.
        val boom = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).view as ViewGroup
        (boom.getChildAt(0) as ViewGroup).getChildAt(1).performClick() // "Find Recording": the mic
        // Tapping the mic started recognition, so the recognizer now has an intent.
        assertTrue(Shadow.extract<ShadowSpeechRecognizer>(home.recognizer).lastRecognizerIntent != null)

        say(home, "play garden today at 5 p.m.")
        val history = openHistory(main)
        // "today" picks today's playlist.
        assertEquals("http://127.0.0.1:8080/live/$stream/$today.m3u8", history.history_view.videoPath)
        // 5 p.m. is 17:00, the start of the evening run, which comes after the morning run's 1200
        // s in the playlist.
        assertEquals(1200, history.history_view.currentPosition / 1000) // 17:00, the second run's start

        say(home, "play garden")
        // A phrase with no day or time opens the live camera instead of the history.
        val liveIntent = started(main)
        assertEquals(LiveStreamActivity::class.java.name, liveIntent.component!!.className)
        assertEquals("CAM12", liveIntent.getStringExtra("uuid"))
        assertTrue(liveIntent.getBooleanExtra("isPlay", false))
    }
}
