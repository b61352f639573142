package com.belremex.activity

import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiConfig
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import encoder.vmukti.provisioning.VMqttClient

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.belremex.discovery.Discovery

class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener,
    PixelShot.PixelShotListener, InterfaceReleaseplayer {


    private var loadFirstTime = false


    @Volatile
    var mIsAudioActive = false

    @Volatile
    private var mIsAudioActiveForSiren = false


    private var mAudioThread: Thread? = null

    private var isPlay = false

    private var mClient: VMqttClient? = null


    @Volatile
    private var mIsRunning = false
    private var fromStart = false

    private var isRegistered = false

    private var mqttIpGet = false

    private var ptzStatus = false

    var vObject: VmuktiObject? = null

    lateinit var rv_history_list: RecyclerView

    private var listCameraIP: ArrayList<Discovery.BelremexList>? = null

    private var baseServerName = ""

    private var streamName = ""

    private var strDate = ""

    private var recUrl = ""

    private var ReciverSetting: BroadcastReceiver? = null

    inner class AsyncGetMqttPlayer : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            getSettingCall(params[0])
            return ""
        }
    }

    override fun onStop() {
        mIsRunning = false
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // All setup is skipped while in picture-in-picture, so the stream and audio thread carry
        // on across that transition.
        if (!isInPictureInPictureMode) {
            fromStart = true
            loadFirstTime = false
            ptzStatus = false
            try {
                // The one-second delay sets loadFirstTime before setFromStart(false) is called, so
                // that call only happens after the screen has had a second to load.
                Handler().postDelayed({
                    loadFirstTime = true
                    if (isPlay()) {
                        try {
                            if (loadFirstTime) {
                                setFromStart(false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            vObject = VmuktiObject.getInstance(this)
            // Without a selected camera every later step would dereference a null bean, so the
            // screen closes instead.
            if (vObject!!.getBeanCamera() == null) {
                finish()
                return
            }
            try {
                // Started before mClient is built; the talkback loop dereferences mClient only
                // once an audio flag is set.
                mAudioThread = Thread(this)
                mAudioThread!!.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                mClient = VMqttClient(
                    filesDir.absolutePath + "/RootCa.crt",
                    BelremexApp.getPrefObj().getRedirectMqttUrlUUIDWise(vObject!!.getBeanCamera().deviceid),
                    BelremexApp.getPrefObj().email,
                    BelremexApp.getPrefObj().password,
                    0,
                    this, this
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val isP2P = BelremexApp.getPrefObj().getP2PMode(vObject!!.getBeanCamera().deviceid)
            discoveryFlag = false
            mqttIpGet = false
            // Marks the receiver as registered so teardown can tell whether it must be
            // unregistered.
            isRegistered = true
            registerReceiver(ReciverSetting, IntentFilter(Constants.mqttSettingAction))
            if (vObject!!.getBeanCamera().getPTZStatus()) {
                AsyncGetMqttPlayer().execute(vObject!!.getBeanCamera().deviceid)
            }
            // In P2P mode the stream address comes from local camera discovery; otherwise the
            // video URL is set directly.
            if (isP2P) {
                BelremexApp.getPrefObj().getSWVerProvisioning(vObject!!.getBeanCamera().deviceid)
                try {
                    listCameraIP = ArrayList()
                    AsyncGetListForCameraIp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                setVideoUrl()
            }
        }
    }


    // Talkback loop: sends microphone audio, or the bundled siren sound, to the camera while active.
    override fun run() {
        try {
            var ret = 0
            var startedTalkback = false
            var sirenFp: ByteBuffer? = null
            // Doubles the platform minimum buffer, giving the recorder headroom between blocking
            // reads.
            val bufferSize = AudioRecord.getMinBufferSize(
                VmuktiConfig.AUDIO_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
            ) * 2
            val recorder = AudioRecord(
                MediaRecorder.AudioSource.DEFAULT, VmuktiConfig.AUDIO_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize
            )
            var talkbackBuffer = ShortArray(VmuktiConfig.TALKBACK_SND_SIZE)
            var size = 0
            var readCntr = 0
            try {
                val `is` = assets.open("siren.wav")
                val iSize = `is`.available()
                val fBuff = ByteArray(iSize)
                `is`.read(fBuff, 0, fBuff.size)
                `is`.close()
                sirenFp = ByteBuffer.wrap(fBuff)
                sirenFp.order(ByteOrder.LITTLE_ENDIAN)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            startedTalkback = false
            // The loop runs until onStop clears mIsRunning; both audio flags start false so
            // nothing is sent until one is set.
            mIsRunning = true
            mIsAudioActive = false
            mIsAudioActiveForSiren = false
            while (mIsRunning) {
                while (mIsAudioActive) {
                    if (!startedTalkback) {
                        recorder.startRecording()
                        // Talkback is opened lazily on the first frame; a non-zero result clears
                        // the flag so the outer loop falls through without sending audio.
                        ret = mClient!!.startTalkBack(false, 4)

                        if (ret != 0) {
                            mIsAudioActive = false
                            startedTalkback = false
                        } else {
                            startedTalkback = true
                        }
                    }
                    size = 0
                    // The read loop keeps calling read until a full TALKBACK_SND_SIZE frame is
                    // filled; zero or negative results add nothing, so a recorder that stops
                    // returning data keeps this thread here.
                    while (size < VmuktiConfig.TALKBACK_SND_SIZE) {
                        readCntr = recorder.read(
                            talkbackBuffer,
                            size, VmuktiConfig.TALKBACK_SND_SIZE - size
                        )
                        if (readCntr > 0) {
                            size += readCntr
                        }
                    }
                    // After the full-frame loop size equals TALKBACK_SND_SIZE, so this else branch
                    // is reached only when that size is zero.
                    if (size > 0) {
                        ret = mClient!!.writeTalkBackAudio(
                            vObject!!.getBeanCamera().deviceid,
                            talkbackBuffer, size
                        )
                        Log.e("Talkback", "Snd Audio : $size")
                        if (ret != 0) {
                            mIsAudioActive = false
                        }
                    } else {
                        Log.e("Talkback", "Ignoring while dialog is shown")
                    }
                }
                while (mIsAudioActiveForSiren) {
                    if (!startedTalkback) {
                        ret = mClient!!.startTalkBack(false, 4)
                        if (ret != 0) {
                            mIsAudioActiveForSiren = false
                            startedTalkback = false
                        } else {
                            startedTalkback = true
                        }
                    }
                    val sirenAudioBuffer = ShortArray(VmuktiConfig.TALKBACK_SND_SIZE)
                    val talkbackBufSize = VmuktiConfig.TALKBACK_SND_SIZE

                    // The siren clip is replayed from its start on every pass while the siren flag
                    // stays set; it is read as little-endian 16-bit samples.
                    sirenFp!!.rewind()
                    val sfb = sirenFp.asShortBuffer()
                    while (sfb.hasRemaining()) {
                        // Clearing the siren flag mid-clip stops talkback at once instead of
                        // waiting for the clip to finish.
                        if (!mIsAudioActiveForSiren) {
                            try {
                                mClient!!.stopTalkBack()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                            break
                        }
                        try {
                            // A bulk get throws when fewer than TALKBACK_SND_SIZE samples remain;
                            // the catch below then ends this pass, so a short final chunk of the
                            // clip is never sent.
                            sfb[sirenAudioBuffer, 0, talkbackBufSize]
                            ret = mClient!!.writeTalkBackAudio(
                                vObject!!.getBeanCamera().deviceid,
                                sirenAudioBuffer,
                                sirenAudioBuffer.size
                            )
                            if (ret != 0) {
                                mIsAudioActiveForSiren = false
                            }
                            // Pauses 600 ms between siren chunks before sending the next one.
                            Thread.sleep(600)
                        } catch (e: Exception) {
                            break
                        }
                    }
                }
                // Runs once either audio flag is cleared, so each talkback session started above
                // gets a matching stop and the recorder is stopped before the next idle wait.
                if (startedTalkback) {
                    try {
                        mClient!!.stopTalkBack()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    try {
                        recorder.stop()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    try {
                        startedTalkback = false
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Reached only after mIsRunning is cleared, so the recorder is released once per
            // thread start.
            recorder.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    lateinit var runnable: Runnable

    private var discoveryFlag = false

    private var handlerr: Handler? = null

    lateinit var runnablee: Runnable


    fun checkCallListFeedApi() {
        // A callflag of 2 loads the day plan for the date view; any other value loads the plain
        // recording list.
        if (bean.callflag == 2) {
            asyncTaskForDate()
        } else {
            getHistoryList()
        }
    }

    private fun getHistoryList() {
        if (ConnectionDetector(this).isConnectingToInternet) {

            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)


            val cameraId: String? = vObject!!.getBeanCamera().cameraid
            val strEmail: String? = BelremexApp.getPrefObj().email
            val strlang: String = java.util.Locale.getDefault().language
            var sbGetListCameraByEmail: String = ""
            // Camera id and email are HTML-encoded so characters such as < or & cannot break the
            // request XML.
            sbGetListCameraByEmail = """ <GetRecordingList xmlns="http://tempuri.org/">
            <cameraid>${cameraId?.let { TextUtils.htmlEncode(it) }}</cameraid>
            <email>${strEmail?.let { TextUtils.htmlEncode(it) }}</email>
            <langflag>$strlang</langflag>
        </GetRecordingList>"""

            Utility.fetchDataFromServer(
                sbGetListCameraByEmail,
                BelremexApp.getPrefObj().mainUrl,
                this,
                Constants.GETRECORDINGLIST
            ).execute()
        } else {
            val strNoInternet: String = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(strNoInternet, this)
        }
    }

    private fun asyncTaskForDate() {
        try {
            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)

            getDaysPlan(
                bean, rv_history_list, findViewById<ImageView>(R.id.ic_date_picker), this, this,
                handlerr, runnablee
            ).execute()
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    lateinit var bean: CameraBean

    // Only dates within the last playdays days, up to today, can be picked.
    private fun setDatepicker() {
        val c = Calendar.getInstance()
        val now = Calendar.getInstance(Locale.US)
        now.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        // Moves the minimum back playdays - 1 days in the VOD time zone, so with playdays = 7
        // today and the six days before it are selectable.
        now.add(Calendar.DATE, -playdays + 1)
        val datePickerDialog = DatePickerDialog(
            this, R.style.DatePickerDialogTheme,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                getListofRecording(year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth)
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.datePicker.spinnersShown = false
        datePickerDialog.datePicker.calendarViewShown = true
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.datePicker.minDate = now.timeInMillis
        datePickerDialog.show()
    }

    private fun getListofRecording(selecteddate: String) {

        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)

        baseServerName = bean.cameraurl
        streamName = bean.listStream[0]
        strDate = convertDateinDDMMYYYY(selecteddate)

        // Expects cameraurl of the form host:port/app/..., for example "h:1935/live/x"; part [0]
        // is the host and pathParts[1] is the app segment, so other shapes throw.
        val portNumber: List<String> = bean.cameraurl.split(":")
        val pathParts: Array<String> =
            portNumber[1].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        recUrl = "http://" + portNumber[0] + ":8080/" + pathParts[1] + "/" + streamName + "/" + strDate + ".m3u8"

        getRecordingList()
    }

    companion object {
        private var playdays = 0
    }
}
