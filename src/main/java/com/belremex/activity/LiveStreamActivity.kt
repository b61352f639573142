package com.belremex.activity

import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.SurfaceHolder
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.PanAndZoomListenerPTZ
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener
import encoder.vmukti.provisioning.VMqttClient
import java.util.ArrayList
import java.util.HashMap

import org.belremex.discovery.Discovery
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    lateinit var video_view: IjkVideoView
    lateinit var iv_playbtn: ImageView
    lateinit var iv_backvideoimg: ImageView
    lateinit var pb_livestreaming: ProgressBar

    var isPlay: Boolean = false

    val TAG = "LiveStreaming.java"
    private var mVideoHeight: Int = 0
    private var mVideoWidth: Int = 0
    private var mVideoPath = ""
    private var loadFirstTime: Boolean = false
    private var videoPrepared: Boolean = false

    /**
     * Resolved while the activity is being constructed, before onCreate, so only the instance
     * itself is handed over here.
     */
    private var vObject = VmuktiObject.getInstance(this) as VmuktiObject
    lateinit var handler: Handler
    lateinit var runnable: Runnable

    private var discoveryFlag : Boolean = false
    private var listCameraIP: ArrayList<Discovery.BelremexList> =  ArrayList()
    private var uuid: String = ""

    lateinit var runnableImg: Runnable
    internal var handlerImg: Handler? = null

    lateinit var dlg_share_cam : Dialog
    var imgType : String= ""

    lateinit var dt_picker: DatePicker

    /**
     * Created at construction, so it binds to the looper of the thread that builds the activity.
     */
    private var handlerRefresh : Handler= Handler()
    lateinit var runnableRefresh: Runnable
    lateinit var rv_history_list : RecyclerView
    lateinit var lay_header : LinearLayout
    lateinit var lay_bottom_menu : LinearLayout
    private var baseServerName: String = ""
    lateinit var iv_back : ImageView
    private var  streamName : String = ""
    lateinit var bean : CameraBean
    lateinit var lay_history_list : RelativeLayout
    lateinit var lay_history_video : RelativeLayout
    private var strDate: String = ""
    private var recUrl : String =""

    private var recordingList =  ArrayList<StreamTimeInfo>()


    private var diffTimeMillSArrStartTime: ArrayList<String> = ArrayList()
    private var diffTimeMillSArrEndTime: ArrayList<String> = ArrayList()

    /**
     * Keyed the same way as hashmapListEnd, so a start list and an end list with one key belong
     * together.
     */
    private val hashmapListStart: HashMap<Int, java.util.ArrayList<String>> = HashMap()
    private val hashmapListEnd: HashMap<Int, java.util.ArrayList<String>> = HashMap()
    /**
     * Start hours of the twelve two-hour slots that cover a day, from 0 up to 22; a slot starting
     * at hour h covers h up to h+2.
     */
    private var twoHourSlotArr = intArrayOf(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22)
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null
    var isRegistered: Boolean = false
    lateinit var runnablee: Runnable
    lateinit var btn_PIP : ImageView
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
     */
    private val dayTimeinMilliSec = (86400000).toLong()
    private var isRunning: Boolean = false
    /**
     * HLS playlist tags; DISCONTINUITY marks a break between recorded segments, FRAGMENT prefixes
     * each segment duration, and ENDLIST closes a finished playlist.
     */
    private val DISCONTINUITY = "#EXT-X-DISCONTINUITY"
    private val FRAGMENT = "#EXTINF:"
    private val ENDLIST = "#EXT-X-ENDLIST"
    private val HEADER = "#EXTM3U"
    private var handlerr: Handler = Handler()



    //region audio
    private var mMediaController: MediaController? = null
    private var buffInfo = false
    private var holder: SurfaceHolder? = null

    /**
     * These flags are volatile because mAudioThread reads them while the UI thread writes them.
     */
    @Volatile
    private var mIsRunning: Boolean = false

    @Volatile
    private var mIsAudioActive: Boolean = false

    @Volatile
    private var mIsAudioActiveForSiren: Boolean = false

    private var mAudioThread: Thread? = null
    //endregion

    var fromStart: Boolean = false
    private var arrayListMotionAlert: java.util.ArrayList<String>? = null

    private var getSettings: AppSettings? = null

    private var ptzStatus: Boolean = false

    private var mqttIpGet : Boolean = false
    private var mqttIpAddr : String? = null
    private var mClient: VMqttClient? = null

    lateinit var inviteeDelDialog: Dialog
    internal var tempPanx: Float = 0.toFloat()
    internal var tempPanY: Float = 0.toFloat()
    internal var tempZoom: Float = 0.toFloat()

    private var videoViewWidth = 0
    private var videoViewHeight = 0

    // Thermal Sensor
    lateinit var iv_thermal : ImageView
    lateinit var iv_sound : ImageView
    private var runnableZoom: Runnable? = null
    lateinit var tv_land_zoom_per: TextView

    lateinit var tv_header : TextView
    lateinit var tv_title : TextView
    lateinit var tv_ok : TextView
    lateinit var tv_cancle : TextView

    private var  sirenStatus : Boolean = false

    /**
     * One builder is reused, so values set for an earlier picture-in-picture entry carry over
     * unless set again.
     */
    private val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()

    private var anim: RotateAnimation? = null
    private var Sirendialog : Dialog? = null
    private var mPanZoomListener : PanAndZoomListenerPTZ? = null

    /**
     * The receiver refreshes getSettings from the shared app settings before handling the flags,
     * so handlerFlag sees the latest values. The extras must be present, as a broadcast without
     * them throws.
     */
    private var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val extras = intent.extras
            this@LiveStreamActivity.getSettings = BelremexApp.app!!.mqttAppSettings

            // A missing key reads as 0 for both msgFlag and flag.
            val msgFlag = extras!!.getInt("msgFlag")
            val flag = extras.getInt("flag")
            handlerFlag(flag, msgFlag)
        }
    }

    /**
     * Turning the siren on sets the volatile audio flag first, which is read off the UI thread,
     * then updates the icon.
     */
    private var clickOnDlgSirenOk: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(p0: View?) {
            // Sirendialog must be created before this listener is attached, since it is
            // dereferenced without a null check.
            Sirendialog!!.dismiss()
            mIsAudioActiveForSiren = true
            sirenStatus =true

            iv_sound.setImageResource(R.drawable.siren_on)

        }
    }

    /**
     * Cancel only closes the dialog; the siren state and icon are left unchanged.
     */
    private var clickOnDlgSirenCancel: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(p0: View?) {
            Sirendialog!!.dismiss()

        }
    }

    /**
     * These fields are shared by every instance, so their values outlive one activity and carry
     * over to the next.
     */
    companion object {
        private var difference: Long = 0
        private var flagRotation: Boolean = false
        private var heightVideoLand: Int = 0
        private var isThermalRunning: Boolean = false
        private var playdays: Int = 0
        private var widthVideoLand: Int = 0
        private var createdDate: String = ""
        private var currentDate: String = ""
        private var daysToShow: String = ""
    }


}
