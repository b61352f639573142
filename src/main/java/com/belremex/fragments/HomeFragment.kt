/*
 * Shows the home screen's camera list and a menu with three actions: add a camera, find a
 * recording by voice, and filter the list by typing. A spoken phrase goes from the recognizer to
 * startTheSearchProcess, which matches a camera name and a day word, and optionally a clock time.
 * A bare "play <camera>" opens the live player. A day instead starts AsyncTaskForDate, which
 * builds the plan's date list, picks the matching date and requests that day's HLS playlist. The
 * playlist text comes back through fetchResponse, which turns segments into recordings, converts
 * their times to offsets from the day's midnight, buckets them into two-hour slots and hands it
 * all to the history player. State passes between these steps in fields (isFound, dayFound,
 * timeFound, strDate, the offset lists), so the steps rely on running in this order.
 */
package com.belremex.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.ChildData
import com.belremex.BeanClasses.ListofSubStreams
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.activity.ActivityWifiInstruction
import com.belremex.activity.HistoryPlayerActivityHLS
import com.belremex.activity.Live360StreamActivity
import com.belremex.activity.LiveStreamActivity
import com.belremex.activity.MainActivity
import com.belremex.adapter.AdapterCameraList
import com.belremex.listner.ResponseListner
import com.belremex.utils.BuilderManager
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.belremex.utils.XMLParser
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.integration.android.IntentIntegrator
import com.nightonke.boommenu.BoomButtons.BoomButton
import com.nightonke.boommenu.BoomMenuButton
import com.nightonke.boommenu.OnBoomListenerAdapter
import com.wang.avi.AVLoadingIndicatorView

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

import org.w3c.dom.Element


class HomeFragment : Fragment(), ResponseListner {

    /**
     * Inflated in onCreateView; the search field and list are looked up through it, so it must not
     * be read before onCreateView runs.
     */
    lateinit var rootView: View
    /**
     * Obtained from VmuktiObject.getInstance(activity); its beanCamera is set to the camera
     * matched by voice search and is read later to build the recording URL and choose the player.
     */
    private var vObject: VmuktiObject? = null
    var multilistCamera = ArrayList<CameraBean>()
    /**
     * Candidate transcriptions from the last recognition, in the recognizer's order; rebuilt on
     * each result.
     */
    internal var voiceSearchResult: ArrayList<VoiceResult> = ArrayList()
    /**
     * The candidate being examined, lower-cased and trimmed; set by
     * searchCameraWithDayRecordingWithTime before any matching.
     */
    internal var receivedStringInLowerCase: String = ""

    /**
     * Held in the companion, so every HomeFragment instance shares one adapter, list view, date
     * string and position. strDate is written by getListofRecording in dd-MM-yyyy form and read by
     * playerSeekingForHashMap and fetchResponse.
     */
    companion object {
        lateinit var adapter: AdapterCameraList
        lateinit var rv_allVideoListt: RecyclerView
        var strDate = ""
        var selectedPosition = 0
    }

    /**
     * Assigned on the background thread by AsyncTaskForDate and read in its onPostExecute;
     * listDataHeader[i] is the yyyy-MM-dd date for the label in convertedDatesInWord[i].
     */
    lateinit var childData: ChildData
    /**
     * Day word stored by dayFound(), for example "monday"; compared by substring against each
     * entry of convertedDatesInWord.
     */
    internal var dayFound = ""
    /**
     * Normalised clock time from isStringContainsTime, for example "07:00 pm", or empty when no
     * time was spoken; sent to the history player as the timeFound extra.
     */
    internal var timeFound = ""
    /**
     * Tags passed to AsyncTaskForDate; its onPostExecute compares its from value against these
     * with equals to pick a branch.
     */
    internal var fromCameraWithRecordingTime = "search_camera_recording_time"
    internal var fromCameraWithRecording = "search_camera_recording"
    /**
     * Index in voiceSearchResult of the candidate handed to the search most recently.
     */
    internal var currentProcessIndex = 0
    /**
     * Text shown by visibleErrorView; callers set it first, because the view reads it as it is at
     * that moment.
     */
    internal var failedText = ""
    /**
     * Set once a match has led to playback or a recording request; while true,
     * startTheSearchProcess does not search again and AsyncTaskForDate does not request another
     * recording.
     */
    internal var isFound: Boolean = false
    /**
     * One readable label per plan day, such as "monday, <month> 5 <year>". Rebuilt by
     * getPreviousDatesUsingDvrPlan, index-aligned with childData.listDataHeader.
     */
    internal var convertedDatesInWord: ArrayList<String> = ArrayList<String>()

    /**
     * Start and end offsets of each recording, in milliseconds from the start of strDate, kept as
     * strings; fetchResponse appends to both, so index i in each list refers to the same
     * recording.
     */
    internal var diffTimeMillSArrStartTime = ArrayList<String>()
    internal var diffTimeMillSArrEndTime = ArrayList<String>()
    /**
     * Recordings parsed from the day playlist. getFragments appends to whatever list this field
     * holds, so getRecordingList puts a fresh list here before each request.
     */
    internal var recordingList: ArrayList<StreamTimeInfo>? = ArrayList()
    /**
     * Keyed by slot start hour (0, 2, …, 22); each value holds the recording start offsets clipped
     * to that slot, index-aligned with the matching list in hashmapListEnd.
     */
    private val hashmapListStart = HashMap<Int, ArrayList<String>>()
    private val hashmapListEnd = HashMap<Int, ArrayList<String>>() // milistarray : epoch time in mill sec
    /**
     * Maps a segment's file-name timestamp in milliseconds to the playback position, in
     * milliseconds, at which that segment begins, which lets the player convert a wall-clock time
     * into a seek position.
     */
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null   // <size,duration >
    /**
     * Start hours of the twelve two-hour slots that together cover a day.
     */
    var twoHourSlotArr = intArrayOf(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22)
    /**
     * HLS tag that starts each segment-duration line.
     */
    private val FRAGMENT = "#EXTINF:"
    /**
     * True after a plain "play" command matched a camera; reset to false for each camera checked
     * before the match.
     */
    var cameraFound = false
    /**
     * Motion-alert offsets in milliseconds from the start of strDate, taken from the MD: markers
     * in the playlist.
     */
    private var arrayListMotionAlert: ArrayList<String>? = null

    /**
     * Voice dialog and its views, created once by initCustomVoiceDialog from onCreateView; menu
     * item 1 and visibleErrorView use them directly.
     */
    lateinit var dialog: Dialog
    lateinit var recognizer: SpeechRecognizer
    lateinit var recognizerIntent: Intent
    lateinit var llTrans: LinearLayout
    lateinit var llMain: LinearLayout
    lateinit var llError: LinearLayout
    lateinit var voiceLoader: AVLoadingIndicatorView
    lateinit var ivCross: ImageView
    lateinit var tvError: TextView

    /**
     * Lower-case day words. dayFound() matches them against the spoken text, and
     * getFormattedDate/getDay use them as label prefixes, so a spoken "monday" matches a label
     * built from the same field.
     */
    internal var lbl_today = "today"
    internal var lbl_yesterday = "yesterday"
    internal var lbl_monday = "monday"
    internal var lbl_tuesday = "tuesday"
    internal var lbl_wednesday = "wednesday"
    internal var lbl_thursday = "thursday"
    internal var lbl_friday = "friday"
    internal var lbl_saturday = "saturday"
    internal var lbl_sunday = "sunday"

    /**
     * Sets up the menu, the search filter and the list's touch handling, then creates the
     * recognizer and the voice dialog; both must exist before any menu click, because item 1 uses
     * them immediately.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)

        vObject = VmuktiObject.getInstance(activity)
        var bmb = rootView.findViewById(R.id.bmb) as BoomMenuButton
        // The builders are added in order, and the index given to onClicked follows it: 0 add
        // camera, 1 find recording, 2 find camera.
        bmb.addBuilder(BuilderManager.getHamButtonBuilder("Add Camera", "Add new camera to your account.").normalColor(resources.getColor(R.color.color_white)).subNormalTextColor(R.color.color_text_blue).normalTextColor(R.color.color_text_blue).normalImageRes(R.mipmap.ic_add_cam))
        bmb.addBuilder(BuilderManager.getHamButtonBuilder("Find Recording", "Find your recording by camera name and time.").normalTextColor(R.color.color_text_blue).subNormalTextColor(R.color.color_text_blue).normalImageRes(R.mipmap.ic_find_rec).normalColor(resources.getColor(R.color.color_white)))
        bmb.addBuilder(BuilderManager.getHamButtonBuilder("Find Camera", "Find your camera from the list.").normalTextColor(R.color.color_text_blue).subNormalTextColor(R.color.color_text_blue).normalImageRes(R.mipmap.ic_search_cam).normalColor(resources.getColor(R.color.color_white)))

        bmb.setOnBoomListener(object : OnBoomListenerAdapter() {
            override fun onClicked(index: Int, boomButton: BoomButton?) {
                super.onClicked(index, boomButton)
                when (index) {
                    0 -> {
                        openAddCameraDialog()
                    }
                    1 -> {
                        // Resets the dialog from any earlier error state, since visibleErrorView
                        // hides llMain and shows llError, before listening starts again.
                        llMain.visibility = View.VISIBLE
                        llError.visibility = View.GONE
                        voiceLoader.visibility = View.VISIBLE
                        recognizer.startListening(recognizerIntent)
                        dialog.show()
                    }
                    2 -> {
                        // Toggles the filter field. Showing it clears the old text, which fires
                        // the TextWatcher and refilters the adapter with an empty query, then
                        // requests focus and the soft keyboard.
                        if (rootView.findViewById<EditText>(R.id.edt_searchCamera).visibility == View.VISIBLE) {
                            rootView.findViewById<EditText>(R.id.edt_searchCamera).visibility = View.GONE
                        } else {
                            rootView.findViewById<EditText>(R.id.edt_searchCamera).setText("")
                            rootView.findViewById<EditText>(R.id.edt_searchCamera).visibility = View.VISIBLE
                            rootView.findViewById<EditText>(R.id.edt_searchCamera).requestFocus()
                            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(rootView.findViewById<EditText>(R.id.edt_searchCamera), InputMethodManager.SHOW_IMPLICIT)
                        }
                    }
                }
            }
        })

        rootView.findViewById<EditText>(R.id.edt_searchCamera).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change refilters the adapter with the whole current text, not just the
                // typed character.
                if (adapter != null) {
                    adapter.filter.filter(s)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })



        rv_allVideoListt = rootView.findViewById(R.id.rv_allVideoList)
        // Hides the keyboard when the list is touched while the filter field is showing. It
        // returns false so the RecyclerView still handles the touch and scrolls.
        rv_allVideoListt.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (rootView.findViewById<EditText>(R.id.edt_searchCamera).visibility == View.VISIBLE) {
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, 0)
                }
                return false
            }
        })

        // The recognizer is created before the dialog, and both before the view is returned, so
        // the menu listener can call startListening at once.
        initRecognizer()
        initCustomVoiceDialog(activity!!)

        return rootView
    }

    /**
     * Creates a recognizer bound to the activity and an intent for free-form English dictation.
     */
    fun initRecognizer() {
        recognizer = SpeechRecognizer.createSpeechRecognizer(activity)
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say a word!")
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en")
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity!!.packageName)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity!!.packageName)
        // Asks the recogniser to wait 5000 ms of silence before treating the input as possibly
        // complete.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000)

        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onRmsChanged(rmsdB: Float) {
            }

            override fun onResults(results: Bundle?) {
                val matches = results!!
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

                if (matches != null) {
                    // Wraps each match in a VoiceResult in recognizer order, then lets
                    // startTheSearchProcess try the first one not yet processed.
                    voiceSearchResult = ArrayList<VoiceResult>()
                    matches.forEach {
                        val obj = VoiceResult()
                        obj.result = it
                        voiceSearchResult.add(obj)
                    }
                    startTheSearchProcess()
                }
            }

            override fun onReadyForSpeech(params: Bundle) {
            }

            override fun onPartialResults(partialResults: Bundle?) {
            }

            override fun onError(error: Int) {
                // getErrorText sets failedText for every code except ERROR_CLIENT, which dismisses
                // the dialog instead; visibleErrorView then shows whatever failedText holds.
                val errorException = getErrorText(error)
                Log.e("TAG", "Error listening for speech: $errorException")
                visibleErrorView()
            }

            override fun onBeginningOfSpeech() {
            }

            override fun onBufferReceived(buffer: ByteArray) {
            }

            override fun onEvent(eventType: Int, params: Bundle?) {
            }

            override fun onEndOfSpeech() {
                // Dismissing here fires the dismiss listener set in initCustomVoiceDialog, which
                // runs cancelVoice.
                dialog.dismiss()
            }
        })
        // Results reach VoiceRecognitionListener: it clears the previous search and stops (rather
        // than cancels) the recognizer at the end of speech, so the results still arrive.
        recognizer.setRecognitionListener(VoiceRecognitionListener(this))
    }

    /**
     * Hides the filter field each time the fragment resumes. view!! is valid only between
     * onCreateView and onDestroyView.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<EditText>(R.id.edt_searchCamera).visibility = View.GONE
    }

    /**
     * Builds a full-screen translucent dialog. The close icon, the transparent backdrop and any
     * dismissal all go through cancelVoice, so recognition stops however the dialog closes.
     */
    fun initCustomVoiceDialog(context: Context) {

        dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_voice)

        voiceLoader = dialog.findViewById(R.id.voiceLoader) as AVLoadingIndicatorView

        ivCross = dialog.findViewById(R.id.ivCross) as ImageView
        ivCross.setColorFilter(context.resources.getColor(R.color.color_black))

        llTrans = dialog.findViewById(R.id.llTransparent) as LinearLayout
        llMain = dialog.findViewById(R.id.llMain) as LinearLayout
        llError = dialog.findViewById(R.id.llError) as LinearLayout
        llError = dialog.findViewById(R.id.llError) as LinearLayout

        val tvSample1 = dialog.findViewById(R.id.tvSample1) as TextView
        val tvSample2 = dialog.findViewById(R.id.tvSample2) as TextView
        val tvSample3 = dialog.findViewById(R.id.tvSample3) as TextView
        tvError = dialog.findViewById(R.id.tvError) as TextView


        // Each example string gets its "Camera Name" placeholder highlighted by spanProcess.
        tvSample1.text = spanProcess(context.getString(R.string.mesage_listening_example_i))
        tvSample2.text = spanProcess(context.getString(R.string.mesage_listening_example_ii))
        tvSample3.text = spanProcess(context.getString(R.string.mesage_listening_example_iii))

        ivCross.setOnClickListener {
            cancelVoice()
        }
        llTrans.setOnClickListener {
            cancelVoice()
        }
        dialog.setOnDismissListener {
            cancelVoice()
        }

    }

    /**
     * Colours and italicises the first "Camera Name" in the text; 11 is that phrase's length. The
     * string must contain the phrase, otherwise indexOf returns -1 and setSpan receives the range
     * -1..10.
     */
    fun spanProcess(totalString: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder(totalString)
        val color = activity!!.resources.getColor(R.color.color_blue)
        builder.setSpan(ForegroundColorSpan(color),
                totalString.indexOf("Camera Name"),
                totalString.indexOf("Camera Name") + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StyleSpan(Typeface.ITALIC), totalString.indexOf("Camera Name"),
                totalString.indexOf("Camera Name") + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * Tries only the first candidate not marked isProcessDone, then stops; later candidates wait
     * for another call. While isFound is true, only the index is recorded and no search runs.
     */
    fun startTheSearchProcess() {
        var array = voiceSearchResult
        val size = array.size
        for (i in 0 until size) {
            if (array[i].isProcessDone) {
                continue
            }
            currentProcessIndex = i
            if (!isFound) {
                searchCameraWithDayRecordingWithTime(array[i].result)
            }
            Log.e("System out", "Result--->  " + array[i])
            break
        }

    }

    /**
     * Stops recognition and closes the dialog; the dismiss listener calls this method again on
     * dismissal.
     */
    fun cancelVoice() {
        recognizer.cancel()
        dialog.dismiss()
    }

    /**
     * Builds the plan's date list off the main thread, then on the main thread picks the first
     * label containing dayFound and requests that date's recording. Example: dayFound "yesterday",
     * labels [0] "today, …" and [1] "yesterday, …" give listDataHeader[1], yesterday's yyyy-MM-dd.
     */
    inner class AsyncTaskForDate(var from: String) : AsyncTask<String, String, String>() {

        lateinit var data: ChildData

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: String?): String {
            data = getPreviousDatesUsingDvrPlan()
            // Written on the background thread and read in onPostExecute, which runs after
            // doInBackground returns.
            childData = data
            return ""
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Log.e("System out", "Previous dates " + data.listDataHeader.toString())
            // The two branches run the same date lookup; the from value only selects which block
            // runs.
            if (from.equals(fromCameraWithRecording)) {
                var size = convertedDatesInWord.size
                for (i in 0 until size) {
                    // Labels run from today backwards, so the first match is the nearest day. If
                    // today is Monday, its label reads "today, …", so a spoken "monday" matches
                    // the previous Monday, if it lies within the plan.
                    if (convertedDatesInWord[i].toLowerCase().contains(dayFound.toLowerCase())) {
                        if (!isFound) {
                            getListofRecording(childData.listDataHeader[i])
                        }
                        isFound = true
                        break
                    }
                }
                // No label contained the day word, so the not-found message is shown and the
                // dialog closes after the delay.
                if (!isFound) {
                    failedText = activity!!.resources.getString(R.string.voice_no_result_found)
                    visibleErrorView()
                }
            } else if (from.equals(fromCameraWithRecordingTime)) {
                var size = convertedDatesInWord.size
                for (i in 0 until size) {
                    if (convertedDatesInWord[i].toLowerCase().contains(dayFound.toLowerCase())) {
                        if (!isFound) {
                            getListofRecording(childData.listDataHeader[i]) // get recording for day through manifest and get time through manifest
                        }
                        isFound = true
                        break
                    }
                }
                if (!isFound) {
                    failedText = activity!!.resources.getString(R.string.voice_no_result_found)
                    visibleErrorView()
                }
            }
        }
    }

    /**
     * Tries three forms from most to least specific: play + day + time, play + day, play alone.
     * Anything else shows the not-found error. Cameras are matched by substring on the
     * lower-cased, trimmed name in listCamera order, and the first match wins. The conditions call
     * dayFound() and isStringContainsTime(), which set dayFound and timeFound as side effects.
     */
    fun searchCameraWithDayRecordingWithTime(receivedString: String) {
        receivedStringInLowerCase = receivedString.toLowerCase().trim()

        // Example: "play garage yesterday at 7 p.m." starts with play, dayFound stores
        // "yesterday", and the time becomes "07:00 pm", so a camera named "garage" starts the
        // timed search.
        if (receivedStringInLowerCase.startsWith("play") && dayFound(receivedStringInLowerCase) && isStringContainsTime(receivedStringInLowerCase)) {
            var size = MainActivity.listCamera.size
            for (i in 0..size - 1) {
                val cameraname = MainActivity.listCamera[i].cameraname.toLowerCase().trim()
                if (receivedStringInLowerCase.contains(cameraname)) {
                    vObject!!.beanCamera = MainActivity.listCamera[i] // Getting camera
                    // The date lookup runs asynchronously; this method returns at once and the
                    // recording request happens in onPostExecute.
                    val playerData = AsyncTaskForDate(fromCameraWithRecordingTime)
                    playerData.execute()
                    return
                }
            }
        } else if (receivedStringInLowerCase.startsWith("play") && dayFound(receivedStringInLowerCase)) {
            var size = MainActivity.listCamera.size
            for (i in 0..size - 1) {
                val cameraname = MainActivity.listCamera[i].cameraname.toLowerCase().trim()
                if (receivedStringInLowerCase.contains(cameraname)) {
                    vObject!!.beanCamera = MainActivity.listCamera[i] // Getting camera
                    val playerData = AsyncTaskForDate(fromCameraWithRecording)
                    playerData.execute()
                    return
                }

            }
        } else if (receivedStringInLowerCase.startsWith("play")) {
            var size = MainActivity.listCamera.size
            for (i in 0..size - 1) {
                val cameraname = MainActivity.listCamera[i].cameraname.toLowerCase().trim()
                if (receivedStringInLowerCase.contains(cameraname)) {
                    // Demo cameras always open LiveStreamActivity; other cameras open
                    // Live360StreamActivity when is360 is set. finishAffinity closes this task's
                    // activities after the player starts.
                    isFound = true
                    vObject!!.beanCamera = MainActivity.listCamera[i]
                    val intent: Intent
                    if (MainActivity.listCamera[i].isDemoFrag) {
                        intent = Intent(activity, LiveStreamActivity::class.java)
                    } else {
                        if (vObject!!.beanCamera.is360) {
                            intent = Intent(activity, Live360StreamActivity::class.java)
                        } else {
                            intent = Intent(activity, LiveStreamActivity::class.java)
                        }
                    }
                    intent.putExtra("uuid", MainActivity.listCamera[i].deviceid)
                    intent.putExtra("isPlay", true)
                    startActivity(intent)
                    activity!!.overridePendingTransition(0, 0)
                    activity!!.finishAffinity()
                    cameraFound = true
                    break
                } else {
                    cameraFound = false
                }
            }
        } else {
            failedText = activity!!.resources.getString(R.string.voice_no_result_found)
            visibleErrorView()
        }
    }

    /**
     * Accepts only phrases ending in "a.m." or "p.m.". The next-to-last word is the time and the
     * last word, with its dots removed, is the suffix. The time is padded by length: "7" → "07:00
     * pm", "11" → "11:00 am", "7:30" → "7:30 pm", "10:30" → "10:30 pm".
     */
    fun isStringContainsTime(string: String): Boolean {
        var time = ""
        var value = false
        if (string.endsWith("a.m.") || string.endsWith("p.m.")) {
            val s1 = string.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            time = s1[s1.size - 2]
            val aorp = s1[s1.size - 1].replace(".", "")
            if (time.length == 1) {
                time = "0" + time + ":00 " + aorp

                value = true
            } else if (time.length == 2) {
                time = time + ":00" + " " + aorp

                value = true
            } else if (time.length == 4) {

                time = time + " " + aorp
                value = true
            } else if (time.length == 5) {

                time = time + " " + aorp
                value = true
            }
        }
        // Always overwrites timeFound. It becomes empty when the phrase has no a.m./p.m. ending,
        // and holds the raw word while returning false when the word has any other length, for
        // example 3.
        timeFound = time
        return value


    }

    /**
     * Fills both slot maps for all twelve slots; it must run after fetchResponse has filled the
     * offset lists it reads.
     */
    private fun getSlotWiseHashMapStartAndTime() {
        // run check for all time slot
        for (timeSlot in twoHourSlotArr) {
            getArrayFrom2HourSlot(timeSlot)
        }
    }

    /*
      Returns the milliseconds between the start of curDate (dd-MM-yyyy) and the epoch time in milliseconds.
*/

    fun epochFromGetTimeInMillis(time: String, curDate: String): String {

        // Time is epoch milliseconds, as Epoch2DateString takes it. It is
        // formatted in the VOD time zone, then parsed back, so both dates use the same zone and
        // the same format. datapoint_utc_datetime is computed but never read.
        val datapoint_utc_datetime = Epoch2DateString((time).toLong(), "yyyy-MMM-dd")
        // Formatting to text at second precision drops the milliseconds. Example: a time of
        // 02:30:00 on curDate's day in the VOD zone gives 9,000,000.
        val epochcurrDateTime = Epoch2DateString((time).toLong(), "yyyy-MMM-dd hh:mm:ss aa")
        //get start of the current date
        val CurrDateTime = convertDateinyyyyMMMdd(curDate) + " 00:00:00 AM"
        val format = SimpleDateFormat("yyyy-MMM-dd hh:mm:ss aa", Locale.US)
        format.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        // Stays empty if either parse fails, for example when curDate cannot be converted and the
        // date text is blank.
        var diffTimeMill = ""

        try {
            val dateobject: Date
            val currDateobject: Date
            val date = format.parse(CurrDateTime)
            currDateobject = date

            val date1 = format.parse(epochcurrDateTime)
            dateobject = date1


            val dataPointDate = dateobject.time

            // Negative for times before that day, and more than 86,400,000 for times after it.
            diffTimeMill = (dataPointDate - currDateobject.time).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return diffTimeMill
    }


    /**
     * Reformats dd-MM-yyyy as yyyy-MMM-dd with US month abbreviations; for example, day 05 of
     * month 03 becomes <year>-Mar-05. Returns "" when parsing fails.
     */
    private fun convertDateinyyyyMMMdd(strdate: String): String {
        var newDate: String
        var formatedDate = ""
        val inputFormat = "dd-MM-yyyy"
        val outputFormat = "yyyy-MMM-dd"
        val inputFormat2 = SimpleDateFormat(inputFormat, Locale.US)
        val outputFormat2 = SimpleDateFormat(outputFormat, Locale.US)
        try {
            val parsingDate = inputFormat2.parse(strdate)
            formatedDate = outputFormat2.format(parsingDate.time)

            newDate = formatedDate.toString()

        } catch (e: Exception) {
            Log.w("Exception ", e)
            newDate = ""
        }

        return newDate
    }

    /**
     * Converts an hour count to milliseconds: 86,400,000 × value / 24, for example 2 → 7,200,000
     * and 24 → 86,400,000. Multiplying before dividing keeps the result exact, and the Long math
     * avoids Int overflow.
     */
    private fun getTimeSlot(value: Int): Long {
        return 24L * 60 * 60 * 1000 * value / 24

    }

    /**
     * Stores the parts of the recordings that fall into the two-hour slot starting at [timeSlot].
     */
    private fun getArrayFrom2HourSlot(timeSlot: Int) {
        val ArrSize = diffTimeMillSArrStartTime.size
        // With no offsets nothing is written, so the maps keep any entries from earlier runs.
        if (ArrSize <= 0) return
        val arrListStart = ArrayList<String>()
        arrListStart.clear()
        val arrListEnd = ArrayList<String>()
        arrListEnd.clear()

        var isTimeStartInsideTheStartTimeSlot = false
        var isTimeEndInsideTheEndTimeSlot = false
        val starttimeslot: Long
        val endtimeslot: Long

        // Both bounds are inclusive, so a time exactly on a slot boundary counts as inside both
        // neighbouring slots.
        starttimeslot = getTimeSlot(timeSlot)
        endtimeslot = getTimeSlot(timeSlot + 2)
        // put selected timeslot between the start and end  time(start,end)
        for (index in 0 until ArrSize) {

            isTimeStartInsideTheStartTimeSlot = diffTimeMillSArrStartTime[index].toLong() >= starttimeslot && diffTimeMillSArrStartTime[index].toLong() <= endtimeslot
            isTimeEndInsideTheEndTimeSlot = diffTimeMillSArrEndTime[index].toLong() >= starttimeslot && diffTimeMillSArrEndTime[index].toLong() <= endtimeslot


            // Worked with slot 2 (7,200,000 to 14,400,000). 8,000,000–9,000,000 is kept whole.
            // 6,000,000–9,000,000 has its start clipped to 7,200,000. 13,000,000–15,000,000 has
            // its end clipped to 14,400,000. 1,000,000–20,000,000 is clipped to both bounds.
            // 1,000,000–2,000,000 is skipped.
            if (isTimeStartInsideTheStartTimeSlot && isTimeEndInsideTheEndTimeSlot) {

                arrListEnd.add(diffTimeMillSArrEndTime[index])
                arrListStart.add(diffTimeMillSArrStartTime[index])

            } else if (!isTimeStartInsideTheStartTimeSlot && isTimeEndInsideTheEndTimeSlot) {

                arrListEnd.add(diffTimeMillSArrEndTime[index])
                arrListStart.add(starttimeslot.toString())

            } else if (isTimeStartInsideTheStartTimeSlot && !isTimeEndInsideTheEndTimeSlot) {

                arrListEnd.add(endtimeslot.toString())
                arrListStart.add(diffTimeMillSArrStartTime[index])

            } else {
                if (diffTimeMillSArrStartTime[index].toLong() < starttimeslot &&
                        diffTimeMillSArrEndTime[index].toLong() > endtimeslot) {
                    arrListEnd.add((endtimeslot).toString())
                    arrListStart.add(starttimeslot.toString())
                }
            }

        }

        // Replaces any earlier lists stored under the same slot hour.
        hashmapListStart[timeSlot] = arrListStart
        hashmapListEnd[timeSlot] = arrListEnd
    }


    /**
     * Formats in Constants.vodTimeZone with US names, so month and AM/PM text parse back with the
     * US-locale formatters used elsewhere.
     */
    fun Epoch2DateString(epochMillis: Long, formatString: String): String {
        val date = Date(epochMillis)

        // format of the date
        val sdf = SimpleDateFormat(formatString, Locale.US)
        sdf.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        return sdf.format(date)
    }


    /**
     * Parses only text that starts with "#EXTM3U" and has an "#EXTINF:" tag after that start.
     * Otherwise it returns null, which fetchResponse treats as having no recordings.
     */
    private fun _parseManifest(str: String, requrl: String): ArrayList<StreamTimeInfo>? {
        if (str.indexOf("#EXTM3U") == 0) {

            //// Check if playlist is m3u8 level which contain fragments.
            if (str.indexOf(FRAGMENT) > 0) {
                recordingList = _parseLevelPlaylist(str, requrl, 0)
                return recordingList
            }
        }
        return null
    }

    /**
     * A null playlist leaves recordingList as it is and returns it.
     */
    private fun _parseLevelPlaylist(str: String?, _url: String, level: Int): ArrayList<StreamTimeInfo> {
        if (str != null) {
            recordingList = getFragments(str!!, _url, level)


        }
        return recordingList!!
    }


    /*
Method scope :  handle multiple fragments
Method params :     1. playlist data as string
2. playlist url
3. playlist level

*/
    fun getFragments(data: String, _base: String, level: Int): ArrayList<StreamTimeInfo> {
        // Seconds summed over the segments of the current run between discontinuities.
        var totalDuration: Long = 0

        // Whole seconds of the most recent segment; the fraction is truncated, so it adds the last
        // segment's length to a run's end time.
        var snippitDuration = 0
        var object_start_time: Long = 0
        var object_end_time: Long = 0
        var i = 0
        var parts: Array<String>
        val ss = data.split("\n").toTypedArray()
        // Segment names in the current run, in playlist order.
        var fragments = LinkedList<String>()
        for (index in ss.indices) {
            // A fresh object for each line; only lines that close a run fill it with a positive
            // duration and get it added.
            val obj_streamTimeInfo = StreamTimeInfo()
            // A discontinuity closes the run. Start is the first segment name's part before the
            // first dot ×1000; end is the last name's ×1000 plus the last segment's seconds ×1000.
            // Example: "1000.ts" and "1010.ts" at 10 s each give 1,000,000 to 1,020,000 with
            // duration 20. Names must start with numeric seconds, otherwise parseLong throws.
            if (ss[index].indexOf("#EXT-X-DISCONTINUITY") == 0) {
                if (fragments.size > 0) {
                    var str_start_time = ""
                    var str_end_time = ""
                    parts = fragments[0].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    str_start_time = parts[0]
                    object_start_time = java.lang.Long.parseLong(str_start_time) * 1000L
                    if (fragments!!.size > 0) {
                        parts =
                                fragments!![fragments!!.size - 1].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        str_end_time = parts[0]
                        object_end_time = java.lang.Long.parseLong(str_end_time) * 1000L + snippitDuration.toLong() * 1000L
                    }
                    obj_streamTimeInfo.starting_time = object_start_time
                    obj_streamTimeInfo.ending_time = object_end_time
                    obj_streamTimeInfo.duration = totalDuration
                }

                // Starts an empty run for the segments after the discontinuity.
                fragments = LinkedList()
                totalDuration = 0
                snippitDuration = totalDuration.toInt()

            } else if (ss[index].indexOf(FRAGMENT) == 0) {
                // Reuses i for the comma position; the duration is the text between the tag and
                // the comma, read as a float and truncated, so "#EXTINF:9.97," gives 9.
                i = ss[index].indexOf(',')
                if (i == -1) {
                    snippitDuration = ss[index].substring(FRAGMENT.length).toFloat().toInt()
                } else {
                    snippitDuration = ss[index].substring(FRAGMENT.length, i).toFloat().toInt()
                }

                totalDuration += snippitDuration.toLong()

                // Marks the next line as this segment's URI.
                i = 1
            } else if (i == 1) {
                i = 0
                fragments.add(ss[index])
            } else if (ss[index].indexOf("#EXT-X-ENDLIST") == 0) {

                // The end tag closes the final run the same way a discontinuity does.
                if (fragments.size > 0) {
                    var str_start_time = ""
                    var str_end_time = ""
                    parts = fragments[0].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    str_start_time = parts[0]
                    object_start_time = java.lang.Long.parseLong(str_start_time) * 1000L

                    if (fragments!!.size > 0) {
                        parts =
                                fragments!![fragments!!.size - 1].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        str_end_time = parts[0]
                        object_end_time = java.lang.Long.parseLong(str_end_time) * 1000L + snippitDuration.toLong() * 1000L
                    }
                    obj_streamTimeInfo.starting_time = object_start_time
                    obj_streamTimeInfo.ending_time = object_end_time
                    obj_streamTimeInfo.duration = totalDuration
                }
                fragments = LinkedList()
                totalDuration = 0
                snippitDuration = totalDuration.toInt()
            }

            // Runs with zero total seconds, and a trailing run with no closing tag, are never
            // added.
            if (obj_streamTimeInfo.duration > 0) {
                recordingList!!.add(obj_streamTimeInfo)
            }

        }

        // Returns the field itself, so results add to anything already in the list.
        return recordingList!!
    }

    // Get recording list from server using selecteddate
    var recUrl = ""

    /**
     * Upper-cased ID set when the add is confirmed; read after success to store the added camera
     * and to start Wi-Fi setup.
     */
    var camID = ""


    /**
     * Rebuilds the seek map and the motion alerts from the playlist lines. Any exception on a line
     * is caught and printed, and that line is skipped.
     */
    private fun playerSeekingForHashMap(result: String) {
        hashmapForSeekingPlayer = HashMap()
        arrayListMotionAlert = ArrayList()
        val line = result.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
        var duration: Long = 0
        var previousDuration = duration //<size,duration >
        for (i in line.indices) {
            try {

                if (line[i].contains(FRAGMENT) || line[i].contains(".ts")) {
                    if (line[i].contains(FRAGMENT)) {
                        // The text after the tag is "duration" or "duration,MD:seconds". Because
                        // trailing empty parts are dropped, "#EXTINF:10.0," splits into one part
                        // and only the MD form gives two.
                        var segParts = line[i].split(FRAGMENT.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        val FRAG_TIME = segParts[1]
                        val timeEndsegDuration = FRAG_TIME.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        if (timeEndsegDuration.size == 2) {
                            var motionDetectionTime = timeEndsegDuration[1].split("MD:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            // Example: "MD:1234" gives 1,234,000 ms, which becomes an offset from
                            // the start of strDate. A second part without "MD:" throws here and
                            // the line is skipped.
                            val mdtime = (motionDetectionTime[1].toLong() * 1000).toString()

                            var epcoTime = epochFromGetTimeInMillis(mdtime, strDate)
                            arrayListMotionAlert!!.add(epcoTime)
                        }

                        // Durations over 100 seconds are not added, so the running total and the
                        // previous start stay as they were.
                        if (timeEndsegDuration[0].toFloat().toInt() <= 100) {
                            val size = (timeEndsegDuration[0].toFloat() * 1000).toInt()

                           previousDuration = duration
                            duration = size + duration
                        }

                    } else {

                        // A ".ts" line maps its name, in seconds ×1000, to the running total
                        // before its EXTINF. Three 10 s segments give positions 0, 10,000 and
                        // 20,000. Names containing a path fail toLong and are skipped.
                        val currentSegDuration = line[i].split(".ts".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        hashmapForSeekingPlayer!![currentSegDuration[0].toLong() * 1000] = previousDuration


                    }
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    @Throws(IOException::class)
    private fun convertInputStreamToString(inputStream: InputStream,
                                           connlen: Int): String {
        val buf = ByteArrayOutputStream()
        var reader: Reader? = null

        reader = BufferedReader(
                InputStreamReader(inputStream))

        val buffer = ByteArray(10 * 1024)  // 10 KB
        buf.write(buffer, 0, inputStream.read(buffer))

        val buffer2 = buf.toByteArray()
        val getBuff = String(buffer2)


        inputStream.close()


        return getBuff
    }


    private fun getListofRecording(selecteddate: String) {

        val beanCamera = vObject!!.beanCamera
        val channelID = beanCamera.cameraurl
        // Only the camera's first stream is searched.
        val streamID = beanCamera.listStream[0]
        strDate = convertDateinDDMMYYYY(selecteddate)
        val strUrl = beanCamera.cameraurl
        val cameraurl = strUrl.split(":").toTypedArray()
        val UrlWitht0thIndestion = cameraurl[1]
        val thirdpart = UrlWitht0thIndestion.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        recUrl = "http://" + cameraurl[0] + ":8080/" + thirdpart[1] + "/" + streamID + "/" + strDate + ".m3u8"

        getRecordingList()
    }


    /**
     * Reformats yyyy-MM-dd as dd-MM-yyyy; on parse failure it returns "", and the URL then ends in
     * "/.m3u8".
     */
    private fun convertDateinDDMMYYYY(strdate: String): String {
        var newDate: String
        var formatedDate = ""
        val inputFormat = "yyyy-MM-dd"
        val outputFormat = "dd-MM-yyyy"
        val inputFormat2 = SimpleDateFormat(inputFormat, Locale.US)
        val outputFormat2 = SimpleDateFormat(outputFormat, Locale.US)
        try {
            val parsingDate = inputFormat2.parse(strdate)
            formatedDate = outputFormat2.format(parsingDate.time)

            newDate = formatedDate.toString()

        } catch (e: Exception) {
            Log.w("Exception ", e)
            newDate = ""
        }
        Log.e("DEBUG", "selected date :$newDate strdate $strdate")


        return newDate
    }

    /**
     * The response arrives later in fetchResponse under the STREAMLISTOFDAY tag. recordingList is
     * replaced before the request because getFragments appends to it.
     */
    private fun getRecordingList() {

        val isNetworkAvail = ConnectionDetector(activity!!).isConnectingToInternet
        if (isNetworkAvail) {

            CustomWidgets.CustomProgressBar(activity!!)
            CustomWidgets.CustomProgressBarVisibility(true)

            try {
                recordingList = ArrayList()
                recordingList!!.clear()
            } catch (e: Exception) {
            }

            val playlistAsyncTask = Utility.fetchDataFromServerGet(recUrl, Constants.STREAMLISTOFDAY, this)
            playlistAsyncTask.execute()
        } else {
            Utility.createDialog(activity!!.resources.getString(R.string.alert_msg_nointernet), activity!!)
        }

    }

    /**
     * Lists today and earlier dates, as many as the plan's days, capped by the camera's age.
     * Example: plan 7, created 3 days ago gives 4 dates; created 10 days ago gives 7; created
     * today gives 1. If createdDate fails to parse, the plan's day count is used unchanged.
     */
    private fun getPreviousDatesUsingDvrPlan(): ChildData {

        var noOfDays = vObject!!.beanCamera.planDays
        val strDate = vObject!!.beanCamera.createdDate
        val listDataHeader = ArrayList<String>()
        convertedDatesInWord = ArrayList<String>()
        val listDataChild = HashMap<String, List<ListofSubStreams>>()

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        val selectedDate = dateFormat.format(Date())
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        try {
            format.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            val startdate = format.parse(strDate)
            val enddate = format.parse(selectedDate)

            // Integer division drops partial days, so an age of 2.9 days counts as 2.
            var difference = (enddate.time - startdate.time) / 1000
            val days = difference / 60 / 60 / 24
            if (days == 0L) {
                noOfDays = 1
            } else if (days < noOfDays) {
                noOfDays = days.toInt() + 1
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // i = 0 is today and each later index is one day earlier, which gives the newest-first
        // label order the day match relies on.
        for (i in 0 until noOfDays) {
            val calendar = Calendar.getInstance(Locale.US)
            calendar.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            if (i != 0) {
                calendar.add(Calendar.DATE, -i)
            }
            listDataHeader.add(getFormattedDateSimpleFormat(activity!!, calendar.timeInMillis))
            convertedDatesInWord!!.add(getFormattedDate(activity!!, calendar.timeInMillis))
        }

        // The third ChildData argument is an empty string, and the child map stays empty.
        val data = ""
        return ChildData(listDataHeader, listDataChild, data)
    }

    /**
     * Formats as yyyy-MM-dd in the device's default time zone, since no zone is set on the
     * formatter; returns "" on failure.
     */
    fun getFormattedDateSimpleFormat(context: Context, smsTimeInMilis: Long): String {
        var format: String
        try {
            val smsTime = Calendar.getInstance(Locale.US)
            smsTime.timeInMillis = smsTimeInMilis
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            format = formatter.format(smsTime.time)
        } catch (e: Exception) {
            e.printStackTrace()
            format = ""
        }
        return format
    }

    /**
     * Maps an English month name, ignoring case, to its string resource; unknown names give "".
     */
    private fun getMonth(month: String): String {

        return if (month.equals("January", true)) {
            activity!!.resources.getString(R.string.jan)
        } else if (month.equals("February", true)) {
            activity!!.resources.getString(R.string.feb)
        } else if (month.equals("March", true)) {
            activity!!.resources.getString(R.string.mar)
        } else if (month.equals("April", true)) {
            activity!!.resources.getString(R.string.apr)
        } else if (month.equals("May", true)) {
            activity!!.resources.getString(R.string.may)
        } else if (month.equals("June", true)) {
            activity!!.resources.getString(R.string.jun)
        } else if (month.equals("July", true)) {
            activity!!.resources.getString(R.string.jul)
        } else if (month.equals("August", true)) {
            activity!!.resources.getString(R.string.aug)
        } else if (month.equals("September", true)) {
            activity!!.resources.getString(R.string.sep)
        } else if (month.equals("October", true)) {
            activity!!.resources.getString(R.string.oct)
        } else if (month.equals("November", true)) {
            activity!!.resources.getString(R.string.nov)
        } else if (month.equals("December", true)) {
            activity!!.resources.getString(R.string.dec)
        } else {
            ""
        }
    }

    /**
     * Maps an English weekday, ignoring case, to the lower-case label fields, so labels contain
     * exactly the words dayFound() stores.
     */
    private fun getDay(day: String): String {

        return if (day.equals("Sunday", true)) {
            lbl_sunday
        } else if (day.equals("Monday", true)) {
            lbl_monday
        } else if (day.equals("Tuesday", true)) {
            lbl_tuesday
        } else if (day.equals("Wednesday", true)) {
            lbl_wednesday
        } else if (day.equals("Thursday", true)) {
            lbl_thursday
        } else if (day.equals("Friday", true)) {
            lbl_friday
        } else if (day.equals("Saturday", true)) {
            lbl_saturday
        } else {
            ""
        }
    }

    /**
     * Produces "today, <month> d yyyy", "yesterday, …", or "<weekday>, …" within the current year.
     * Older years use "MMMM dd yyyy, h:mm aa", which has no day word, so no spoken day can match
     * those dates.
     */
    fun getFormattedDate(context: Context, smsTimeInMilis: Long): String {
        val smsTime = Calendar.getInstance(Locale.US)
        smsTime.timeInMillis = smsTimeInMilis

        val now = Calendar.getInstance(Locale.US)
        val yesterday = now.clone() as Calendar
        yesterday.add(Calendar.DATE, -1)

        // Only the day-of-month is compared, not the month or year, so the same date in another
        // month also reads as "today". The yesterday check compares the year and day of year, so
        // it holds across month boundaries.
        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE)) {
            var monthg = SimpleDateFormat("MMMM", Locale.US).format(smsTime.getTime())
            var date = SimpleDateFormat(" d yyyy", Locale.US).format(smsTime.getTime())
            // The " d yyyy" pattern starts with a space, which separates the month and day once
            // joined with "".
            return lbl_today + ", " + getMonth(monthg) + "" + date
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            var monthg = SimpleDateFormat("MMMM", Locale.US).format(smsTime.getTime())
            var date = SimpleDateFormat(" d yyyy", Locale.US).format(smsTime.getTime())
            return lbl_yesterday + ", " + getMonth(monthg) + "" + date
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {

            var day = SimpleDateFormat("EEEE", Locale.US).format(smsTime.getTime())
            var monthg = SimpleDateFormat("MMMM", Locale.US).format(smsTime.getTime())
            var datee = SimpleDateFormat(" d yyyy", Locale.US).format(smsTime.getTime())
            return getDay(day) + ", " + getMonth(monthg) + "" + datee
        } else {
            return SimpleDateFormat("MMMM dd yyyy, h:mm aa", Locale.US).format(smsTime.getTime())

        }
    }

    /**
     * Checks in a fixed order (today, yesterday, Sunday through Saturday) and stores the first
     * word found. A phrase holding both "monday" and "today" resolves to today.
     */
    fun dayFound(receivedString: String): Boolean {
        val receivedLowerCase = receivedString.toLowerCase().trim()
        if (receivedLowerCase.contains(lbl_today)) {
            dayFound = lbl_today
            return true
        }
        if (receivedLowerCase.contains(lbl_yesterday)) {
            dayFound = lbl_yesterday
            return true
        }
        if (receivedLowerCase.contains(lbl_sunday)) {
            dayFound = lbl_sunday
            return true
        }
        if (receivedLowerCase.contains(lbl_monday)) {
            dayFound = lbl_monday
            return true
        }
        if (receivedLowerCase.contains(lbl_tuesday)) {
            dayFound = lbl_tuesday
            return true
        }
        if (receivedLowerCase.contains(lbl_wednesday)) {
            dayFound = lbl_wednesday
            return true
        }
        if (receivedLowerCase.contains(lbl_thursday)) {
            dayFound = lbl_thursday
            return true
        }
        if (receivedLowerCase.contains(lbl_friday)) {
            dayFound = lbl_friday
            return true
        }
        if (receivedLowerCase.contains(lbl_saturday)) {
            dayFound = lbl_saturday
            return true
        }
        return false
    }

    /**
     * Maps each recogniser code to a message and copies it into failedText, except ERROR_CLIENT,
     * which dismisses the dialog and leaves failedText unchanged.
     */
    fun getErrorText(errorCode: Int): String {
        val message: String
        when (errorCode) {
            SpeechRecognizer.ERROR_AUDIO -> {
                message = "Audio recording error"
                failedText = message
            }
            SpeechRecognizer.ERROR_CLIENT -> {
                message = "Client side error"
                dialog.dismiss()
            }
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> {
                message = "Insufficient permissions"
                failedText = message
            }
            SpeechRecognizer.ERROR_NETWORK -> {
                message = "Network error"
                failedText = message
            }
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> {
                message = "Network timeout"
                failedText = message
            }
            SpeechRecognizer.ERROR_NO_MATCH -> {
                message = "No match found"
                failedText = message
            }
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> {
                message = "RecognitionService busy"
                failedText = message
            }
            SpeechRecognizer.ERROR_SERVER -> {
                message = "error from server"
                failedText = message
            }
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> {
                message = "No input found"
                failedText = message
            }
            else -> {
                message = "Didn't understand, please try again."
                failedText = message
            }
        }
        return message
    }

    /**
     * Switches the dialog to its error panel and dismisses it 2000 ms later; the no-argument
     * Handler posts to the calling thread's Looper, so this must run on a Looper thread.
     */
    fun visibleErrorView() {
        llMain.visibility = View.GONE
        llError.visibility = View.VISIBLE
        tvError.text = failedText
        voiceLoader.visibility = View.INVISIBLE
        Handler().postDelayed(Runnable { dialog.dismiss() }, 2000)
    }

    /**
     * One transcription candidate; isProcessDone makes startTheSearchProcess skip it.
     */
    inner class VoiceResult {
        var result = ""
        internal var isProcessDone = false
    }

    ////////////////////////////////////////    ADD CAMERA STUFF   //////////////////////////////

    lateinit var addCamDialog: BottomSheetDialog
    /**
     * Created by openWifiSetupDialog after a successful add.
     */
    lateinit var addWifiDialog: BottomSheetDialog
    /**
     * True only when the add-camera sheet exists and is showing; the isInitialized check avoids
     * reading the lateinit field before the first openAddCameraDialog.
     */
    fun checkDialog(): Boolean {
        if (::addCamDialog.isInitialized) {
            if (addCamDialog.isShowing) {
                return true
            }
        }
        return false
    }

    /**
     * Kept as a field so setcamId can fill it after a scan.
     */
    private lateinit var edt_CameraId: EditText
    /**
     * Builds a new sheet on each call. The scanner is started through the activity, so its result
     * goes to the activity's onActivityResult, not to this fragment.
     */
    fun openAddCameraDialog() {

        val view = layoutInflater.inflate(R.layout.dialog_add_camera, null)
        addCamDialog = BottomSheetDialog(activity!!)
        addCamDialog.setContentView(view)
        val edtCamName = view.findViewById(R.id.edt_camName) as EditText
        edt_CameraId = view.findViewById(R.id.edt_CameraId) as EditText
        val imgScan = view.findViewById(R.id.iv_scan_cam_id) as ImageView
        val cancelBT = view.findViewById(R.id.add_cam_cancel) as Button
        val continueBT = view.findViewById(R.id.add_cam_continue) as Button

        imgScan.setOnClickListener(View.OnClickListener { IntentIntegrator(activity!!).initiateScan() })

        continueBT.setOnClickListener({
            validateCameraDetails(edtCamName.text.toString(), edt_CameraId.text.toString());
        })
        cancelBT.setOnClickListener {
            addCamDialog.dismiss()
        }
        addCamDialog.show()
    }

    /**
     * Checks the name first, then the ID; the first empty field shows its own toast and stops.
     * Text made only of spaces passes both checks.
     */
    private fun validateCameraDetails(camName: String, camID: String) {
        if (camName.length == 0) {
            try {
                Toast.makeText(activity!!, activity!!.resources.getString(R.string.add_lbl_validcamname), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        if (camID.length == 0) {
            try {
                Toast.makeText(activity!!, activity!!.resources.getString(R.string.add_lbl_validcamid), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        createDialog(camName, camID)
    }

    /**
     * Asks for confirmation. OK stores the upper-cased ID in camID before sending the request,
     * because handlerResponseAddCam reads camID when the add succeeds.
     */
    private fun createDialog(camName: String, camId: String) {
        try {
            val dialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.layout_dialog)
            val text = dialog.findViewById<View>(R.id.app_description_alert) as TextView
            val text_ok = dialog.findViewById<View>(R.id.txt_ok_dialog) as TextView
            val text_cancel = dialog.findViewById<View>(R.id.txt_cancel_dialog) as TextView

            text.text = resources.getString(R.string.add_msg_addCam)
            text_ok.setOnClickListener {
                try {
                    dialog.dismiss()
                    camID = camId.toUpperCase()
                    CallApiForAddCamera(camName, camId.toUpperCase());
                } catch (e: Exception) {
                }
            }
            text_cancel.setOnClickListener {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                }
            }
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * The reply comes back through fetchResponse under the ADDCAMERA tag, along with the progress
     * bar shown here.
     */
    private fun CallApiForAddCamera(camName: String, camId: String) {

        val isNetworkAvail = ConnectionDetector(activity!!).isConnectingToInternet
        if (isNetworkAvail) {
            CustomWidgets.CustomProgressBar(activity!!)
            CustomWidgets.CustomProgressBarVisibility(true)
            // user input is escaped so it cannot break the request XML
            val xml = " <AddCamera xmlns=\"http://tempuri.org/\">\n" +
                    "            <customerid>" + BelremexApp.prefObj.clientId + "</customerid>\n" +
                    "            <cameraname>" + TextUtils.htmlEncode(camName) + "</cameraname>\n" +
                    "            <deviceid>" + TextUtils.htmlEncode(camId) + "</deviceid>\n" +
                    "            <langflag>" + Locale.getDefault().getLanguage() + "</langflag>\n" +
                    "        </AddCamera>"

            val asynTaxManDeatils = Utility.fetchDataFromServer(xml, BelremexApp.prefObj.mainUrl,
                    this, Constants.ADDCAMERA)
            asynTaxManDeatils.execute()
        } else {
            Utility.createDialog(resources.getString(R.string.alert_msg_nointernet), activity!!)
        }
    }

    /**
     * Requires openAddCameraDialog to have run, since edt_CameraId is lateinit.
     */
    fun setcamId(name: String) {
        edt_CameraId.setText(name)
    }

    /**
     * Routes server replies by their method tag. For a day playlist, the seek map is built first,
     * then the manifest is parsed, offsets and slots are computed and the history player starts.
     * An exception while parsing is caught and nothing is shown.
     */
    override fun fetchResponse(result: String, method: String?) {
        if (method.equals(Constants.ADDCAMERA)) {
            handlerResponseAddCam(result)
        } else if (method.equals(Constants.STREAMLISTOFDAY)) {
            if (!result.equals("Error")) {
                playerSeekingForHashMap(result)
                try {
                    recordingList = _parseManifest(result, recUrl)

                    if (recordingList != null && recordingList!!.size > 0) {
                        for (i in 0 until recordingList!!.size) {
                            // Example: a recording starting at 02:30 on strDate's day in the VOD
                            // zone is stored as "9000000".
                            var epcoh = epochFromGetTimeInMillis(recordingList!![i].starting_time.toString(), strDate)
                            diffTimeMillSArrStartTime.add(epcoh)

                            epcoh = epochFromGetTimeInMillis(recordingList!![i].ending_time.toString(), strDate)
                            diffTimeMillSArrEndTime.add(epcoh)
                        }

                        getSlotWiseHashMapStartAndTime()


                        val intent: Intent
                        intent = if (vObject!!.beanCamera.is360) {
                            Intent(activity!!, HistoryPlayerActivityHLS::class.java)
                        } else {
                            Intent(activity!!, HistoryPlayerActivityHLS::class.java)
                        }
                        // The player receives the flat offset lists, the motion alerts, strDate,
                        // both slot maps, the seek map and timeFound.
                        val bundle = Bundle()
                        bundle.putStringArrayList("ArrListStart", diffTimeMillSArrStartTime)
                        bundle.putStringArrayList("ArrListEnd", diffTimeMillSArrEndTime)
                        bundle.putStringArrayList("arrayListMotionAlert", arrayListMotionAlert)
                        bundle.putString("strDate", strDate)
                        intent.putExtra("hashMapStart", hashmapListStart)
                        intent.putExtra("hashMapEnd", hashmapListEnd)
                        intent.putExtra("hashMapSeekPlayer", hashmapForSeekingPlayer)
                        intent.putExtras(bundle)
                        // Empty when the phrase had no clock time.
                        intent.putExtra("timeFound", timeFound)
                        activity!!.startActivity(intent)
                        activity!!.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)

                    } else {
                        Utility.createDialog(activity!!.resources.getString(R.string.record_no_recording), activity!!)
                    }
                } catch (e: Exception) {
                }

            } else {

                Utility.createDialog(activity!!.resources.getString(R.string.record_no_recording), activity!!)

            }
        }
    }

    /**
     * Reads AddCameraResult from the AddCameraResponse elements; if there are several, the last
     * wins, and if there are none, result stays empty and the generic server error is shown.
     */
    private fun handlerResponseAddCam(res: String) {
        var result = ""
        val parser = XMLParser()
        val doc = parser.getDomElement(res) // getting DOM element
        val nl = doc.getElementsByTagName("AddCameraResponse")
        // looping through all item nodes <item>
        for (i in 0 until nl.length) {
            val e = nl.item(i) as Element
            result = parser.getValue(e, "AddCameraResult")

        }

        // The response carries "ERROR:<message>" or "SUCCESS:<message>" in AddCameraResult. An error
        // with no text after the marker shows the generic server message; an empty success is a success.
        if (result.contains("ERROR")) {
            val res = result.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val errorResult = res.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server)
            Utility.createDialog(errorResult, activity!!)
            CustomWidgets.CustomProgressBarVisibility(false)
        } else if (result.contains("SUCCESS")) {
            val res = result.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val successRes = res.getOrElse(1) { "" }
            // Uses the ID stored when the add was confirmed.
            BelremexApp.prefObj.setAddCameraView(camID)
            CustomWidgets.CustomProgressBarVisibility(false)
            addCamDialog.dismiss()  // dismiss dialog
            openWifiSetupDialog()
        } else {
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), activity!!)
            CustomWidgets.CustomProgressBarVisibility(false)
        }
    }

    /**
     * The view named skip carries the setup label and opens ActivityWifiInstruction with camID.
     * The view named setup carries the skip label, restarts MainActivity and finishes this task's
     * activities.
     */
    private fun openWifiSetupDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_skip_wifi, null)
        addWifiDialog = BottomSheetDialog(activity!!)
        addWifiDialog.setContentView(view)
        val title = view.findViewById(R.id.tv_dlg_title_skip) as TextView
        val skip = view.findViewById(R.id.tv_dlg_ok_skip) as TextView
        val setup = view.findViewById(R.id.tv_dlg_cancel_skip) as TextView

        title.text = resources.getString(R.string.wifi_lbl_skip_setup_text2)
        skip.text = resources.getString(R.string.wifi_btn_setup)
        setup.text = resources.getString(R.string.wifi_btn_skip_setup_Skip)

        skip.setOnClickListener {
            addWifiDialog.dismiss()
            val intent = Intent(activity!!, ActivityWifiInstruction::class.java)
            intent.putExtra("uuidSmartCam", camID)
            startActivity(intent)
        }
        setup.setOnClickListener {
            addWifiDialog.dismiss()
            val intent = Intent(activity!!, MainActivity::class.java)
            startActivity(intent)
            activity!!.finishAffinity()
        }
        addWifiDialog.show()
    }

    lateinit var dialogAddCamera: Dialog
    /**
     * Creates a new dialog on each call and shows the given message with an "add" label on the OK
     * button.
     */
    fun createDialogAddCameraWhenNoAvailableCamera(message: String) {
        try {
            dialogAddCamera = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)

            dialogAddCamera.setContentView(R.layout.layout_dialog)
            initDialogComponentAddCameraWhenNoAvailableCamera(message)
            if (!dialogAddCamera.isShowing) {
                dialogAddCamera.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initDialogComponentAddCameraWhenNoAvailableCamera(message: String) {
        try {
            val app_description_alert = dialogAddCamera.findViewById(R.id.app_description_alert) as TextView
            val txt_ok_dialog = dialogAddCamera.findViewById(R.id.txt_ok_dialog) as TextView
            val txt_cancel_dialog = dialogAddCamera.findViewById(R.id.txt_cancel_dialog) as TextView


            app_description_alert.text = message
            txt_ok_dialog.text = resources.getString(R.string.home_add)

            txt_ok_dialog.setOnClickListener(clickOnDlgAddCamera)
            txt_cancel_dialog.setOnClickListener(clickOnDlgCancel)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only dismisses the dialog, the same as the cancel listener.
     */
    internal var clickOnDlgAddCamera: View.OnClickListener = View.OnClickListener {
        try {
            dialogAddCamera.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal var clickOnDlgCancel: View.OnClickListener = View.OnClickListener {
        try {
            dialogAddCamera.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
