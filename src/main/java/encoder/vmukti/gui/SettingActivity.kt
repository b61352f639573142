/*
 * Presents a form for the streaming settings held by SettingsManager, fills it from the stored
 * values, and writes the edited values back before handing off to MainActivityStreaming. onCreate
 * binds the views, builds the fixed spinner lists, and on an unconfigured install opens the camera
 * once for StreamingUtility.getSize; onResume then copies the stored values into the views through
 * fillSettings. Picking an entry in the camera spinner calls updateResolution, which reopens that
 * camera to rebuild the record and publish resolution spinners. On Save, a non-empty stream name
 * chooses VmuktiConfig.RTMP_URL and saveSettings stores the form; every click that does not return
 * early closes this screen and starts the streaming activity. Spinner positions are stored as
 * plain indices, except the codec spinners, whose positions are translated to and from stored
 * codes in both directions.
 */
package encoder.vmukti.gui

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.belremex.R
import com.alnoVo.activity.MainActivityStreaming

import encoder.vmukti.services.KitkatWrapper
import encoder.vmukti.services.MyCamera
import encoder.vmukti.services.StreamingUtility
import encoder.vmukti.services.VmuktiConfig

/**
 * Serves as its own click listener for the save, cancel and storage path views, and as the item
 * listener for the camera spinner only.
 */
class SettingActivity : Activity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    private lateinit var mEnableAudio: CheckBox
    private lateinit var mEnableGps: CheckBox
    private lateinit var mUseAbr: CheckBox
    private lateinit var mServerIp: EditText
    private lateinit var mServerPort: EditText
    private lateinit var mStoragePath: EditText
    private lateinit var mStreamName: EditText
    private lateinit var mFpsRecord: EditText
    private lateinit var mBitrateRecord: EditText
    private lateinit var mFpsPublish: EditText
    private lateinit var mBitratePublish: EditText
    private lateinit var mWifiSsid: EditText
    private lateinit var mWifiPass: EditText
    private lateinit var mRtmpApp: EditText
    private lateinit var mRecordRes: Spinner
    private lateinit var mPublishRes: Spinner
    private lateinit var mAudioCodec: Spinner
    private lateinit var mVideoCodec: Spinner
    private lateinit var mH264Preset: Spinner
    private lateinit var mH264Rc: Spinner
    private lateinit var mCameraId: Spinner
    /**
     * The order of the adds to these lists fixes the spinner positions that fillSettings and
     * saveSettings translate, so reordering them changes what a stored value selects.
     */
    private val mAudioList = ArrayList<String>()
    private val mVideoList = ArrayList<String>()
    private val mPublishList = ArrayList<String>()
    /**
     * Obtained in onCreate; every other method reads and writes through it, so none of them may
     * run before onCreate.
     */
    private lateinit var mSettings: SettingsManager
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings)
        val save = findViewById(R.id.save) as Button
        save.setOnClickListener(this)
        val cancel = findViewById(R.id.cancel) as Button
        cancel.setOnClickListener(this)
        val storagePath = findViewById(R.id.idsdcardpath) as TextView
        storagePath.setOnClickListener(this)
        val publishSetting = findViewById(R.id.publishSettings) as LinearLayout
        mEnableAudio = findViewById(R.id.enableAudio) as CheckBox
        mEnableGps = findViewById(R.id.enableGps) as CheckBox
        mUseAbr = findViewById(R.id.useAbr) as CheckBox
        mServerIp = findViewById(R.id.serverIP) as EditText
        mServerPort = findViewById(R.id.serverPort) as EditText
        mStoragePath = findViewById(R.id.storagePath) as EditText
        mStreamName = findViewById(R.id.streamName) as EditText
        mFpsRecord = findViewById(R.id.fpsRecord) as EditText
        mBitrateRecord = findViewById(R.id.bitrateRecord) as EditText
        mFpsPublish = findViewById(R.id.fpsPublish) as EditText
        mBitratePublish = findViewById(R.id.bitratePublish) as EditText
        mWifiSsid = findViewById(R.id.wifiSsid) as EditText
        mWifiPass = findViewById(R.id.wifiPass) as EditText
        mRtmpApp = findViewById(R.id.rtmpApp) as EditText
        mRecordRes = findViewById(R.id.recordRes) as Spinner
        mPublishRes = findViewById(R.id.publishRes) as Spinner
        mAudioCodec = findViewById(R.id.audioCodec) as Spinner
        mVideoCodec = findViewById(R.id.videoCodec) as Spinner
        mH264Preset = findViewById(R.id.h264Preset) as Spinner
        mH264Rc = findViewById(R.id.h264RateControl) as Spinner
        mCameraId = findViewById(R.id.cameraId) as Spinner
        mCameraId.onItemSelectedListener = this
        var ap = ArrayList<String>()
        var rc = ArrayList<String>()
        var cId = ArrayList<String>()
        mSettings = SettingsManager[this]
        // With more than one camera only two labels are listed, so positions 0 and 1 are the only
        // camera ids the spinner can save; a single camera gets one entry at position 0.
        if (Camera.getNumberOfCameras() > 1) {
            cId.add("Rear Camera")
            cId.add("Front Camera")
        } else {
            cId.add("Default Camera")
        }
        // Before the first save, the camera chosen by the stored settings is opened once, wrapped
        // in MyCamera for StreamingUtility.getSize, then released; any failure is only printed, so
        // the screen still opens.
        if (!mSettings!!.isConfigured) {
            try {
                val camera = Camera.open(StreamingUtility.getCameraId(mSettings!!))
                if (camera != null) {
                    val myCamera: MyCamera = MyCamera(camera)
                    StreamingUtility.getSize(mSettings!!, myCamera!!)
                    myCamera!!.release()
                } else {
                    Log.e(TAG, "********* No Camera *********")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Spinner position i matches array index i here, and that position is what saveSettings
        // stores as h264Preset and h264RateControl.
        for (i in StreamingUtility.H264_PRESET.indices) {
            ap.add(StreamingUtility.H264_PRESET[i])
        }
        for (i in StreamingUtility.H264_RC.indices) {
            rc.add(StreamingUtility.H264_RC[i])
        }
        mAudioList.add("AAC")
        mAudioList.add("AMR_NR")
        mAudioList.add("AMR_WB")
        mVideoList.add("H263")
        mVideoList.add("H264")

        for (i in VmuktiConfig.PUBLISH_RES.indices) {
            mPublishList.add(VmuktiConfig.PUBLISH_RES[i])
        }
        // Builds the resolution spinners for the stored camera before the user picks one, so they
        // are filled even if no selection event arrives.
        updateResolution(StreamingUtility.getCameraId(mSettings))
        var hla = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, mAudioList
        )
        hla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mAudioCodec.adapter = hla
        hla = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, mVideoList
        )
        hla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mVideoCodec.adapter = hla
        hla = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, ap
        )
        hla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mH264Preset.adapter = hla
        hla = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, rc
        )
        hla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mH264Rc.adapter = hla
        hla = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, cId
        )
        hla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mCameraId.adapter = hla
        // Settings receives the same lists whose positions the stored indices refer to.
        mSettings!!.h264PresetList = ap
        mSettings!!.h264RcList = rc
        mSettings!!.cameraIdList = cId
        // On KitKat and later, when KitkatWrapper.finalizeStoragePath returns false, a toast with
        // enlarged text asks for an SD card and the memory card settings are opened; the rest of
        // onCreate has already run by then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !KitkatWrapper.finalizeStoragePath(
                this
            )
        ) {
            val SD_MESSAGE: CharSequence = "Select SD-Card"
            val ssb = SpannableStringBuilder(SD_MESSAGE)
            ssb.setSpan(RelativeSizeSpan(1.4f), 0, SD_MESSAGE.length, 0)
            Toast.makeText(this, ssb, Toast.LENGTH_SHORT).show()
            KitkatWrapper.showMemoryCardSettings(this)
        }
    }

    protected override fun onStart() {
        super.onStart()
    }

    protected override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen replaces any unsaved edits with the
        // stored values.
        fillSettings()
    }

    protected override fun onStop() {
        super.onStop()
    }



    public override fun onClick(v: View) {
        // The empty-name message is built once for both the save and cancel branches;
        // RelativeSizeSpan 1.4 enlarges the toast text.
        val SD_MESSAGE: CharSequence = "Stream Name cannot be Empty!"
        val ssb = SpannableStringBuilder(SD_MESSAGE)
        ssb.setSpan(RelativeSizeSpan(1.4f), 0, SD_MESSAGE.length, 0)
        var finish = false
        when (v.id) {
            R.id.save -> {
                var strsName:String = mStreamName.text.toString()
                // An empty name returns before finish is set, so the screen stays open and nothing
                // is saved or started.
                if (TextUtils.isEmpty(strsName)) {
                    Toast.makeText(this, ssb, Toast.LENGTH_SHORT).show()
                    return
                } else {
                    finish = true
                    try {
                        // Numeric stream names pick their server, 500 streams per host
                        var urlno: Int = Integer.parseInt(strsName) / 500 + 11
                        Log.d("System out", "Stream nameeeeeeeeeeeee:" + urlno)
                        // Integer division groups names by 500: "1234" gives 1234 / 500 = 2, plus
                        // 11 = 13, so the host becomes vms13. A name that is not a plain integer,
                        // such as "cam1", falls to the fixed URL in the catch. The global URL is
                        // set before saveSettings runs.
                        VmuktiConfig.RTMP_URL = "rtmp://vms$urlno.media-host.example:80/live-record/"
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        VmuktiConfig.RTMP_URL = "rtmp://media3.media-host.example:80/live-record/"
                    }
                }
            }
            R.id.cancel -> {
                if (TextUtils.isEmpty(mStreamName.getText().toString())) {
                    Toast.makeText(this, ssb, Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
            }
        }
        // Settings are written only after a non-empty stream name is saved. Save with an empty
        // name stays on this screen. Cancel still falls through and opens the streaming screen
        // below without saving.
        if (finish) {
            saveSettings()
        }
        Log.d(TAG, "onReceive: Setting Activity....................")
        // Every click that reaches here, including one on the storage path view, closes this
        // screen and starts the streaming activity.
        val i = Intent(this, MainActivityStreaming::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
        finish()
    }

    /**
     * Copies each stored setting into its view. The stream name and numeric fields share one try
     * block, so an exception there skips the remaining lines of that block but not the views after
     * it.
     */
    private fun fillSettings() {
        mEnableAudio!!.setChecked(mSettings!!.isAudioEnabled)
        mEnableGps!!.setChecked(mSettings!!.useGps())
        mUseAbr!!.setChecked(mSettings!!.useAbr())
        mServerIp!!.setText(mSettings!!.serverIp)
        try {
            mServerPort!!.setText(Integer.toString(mSettings!!.serverPort))
            mStreamName!!.setText(mSettings!!.streamName)
            mFpsRecord!!.setText(Integer.toString(mSettings!!.fpsRecord))
            mBitrateRecord!!.setText(Integer.toString(mSettings!!.bitrateRecord))
            mFpsPublish!!.setText(Integer.toString(mSettings!!.fpsPublish))
            mBitratePublish!!.setText(Integer.toString(mSettings!!.bitratePublish))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mStoragePath!!.setText(mSettings!!.storagePath)
        mWifiSsid!!.setText(mSettings!!.wifiSsid)
        mWifiPass!!.setText(mSettings!!.wifiPass)
        mRtmpApp!!.setText(mSettings!!.rtmpApp)
        // Resolution and H264 spinners take the stored index directly, with no translation.
        mRecordRes!!.setSelection(mSettings!!.recordRes)
        mPublishRes!!.setSelection(mSettings!!.publishRes)
        // Stored audio codes map back to positions: 3 shows AAC at 0, 1 and 2 show positions 1 and
        // 2, and any other code shows position 0.
        when (mSettings!!.audioCodec) {
            3 -> mAudioCodec!!.setSelection(0)
            1 -> mAudioCodec!!.setSelection(1)
            2 -> mAudioCodec!!.setSelection(2)
            else -> mAudioCodec!!.setSelection(0)
        }
        // Stored video code 1 shows H263 at position 0; 2 or any other code shows H264 at position
        // 1.
        when (mSettings!!.videoCodec) {
            1 -> mVideoCodec!!.setSelection(0)
            2 -> mVideoCodec!!.setSelection(1)
            else -> mVideoCodec!!.setSelection(1)
        }
        mH264Preset!!.setSelection(mSettings!!.h264Preset)
        mH264Rc!!.setSelection(mSettings!!.h264RateControl)
        // Changing the camera selection can fire onItemSelected, which reruns updateResolution for
        // that camera.
        mCameraId!!.setSelection(StreamingUtility.getCameraId(mSettings!!))
        Log.e(
            TAG, "Get Camera ID : " + mSettings!!.cameraId
                    + ", Resolution ID : " + mSettings!!.recordRes
        )
    }

    private fun saveSettings() {
        // Marks settings configured on the first save, so later onCreate calls skip the camera
        // probe.
        if (!mSettings!!.isConfigured) {
            mSettings!!.setConfigured()
        }
        // The numeric parses come last in this block, in the order port, record fps, record
        // bitrate, publish fps, publish bitrate. The first non-number, including an empty field,
        // stops the rest: earlier fields are kept, later numbers keep their old values, and a
        // toast reports it. Codecs, preset, rate control and camera are stored after the catch in
        // every case.
        try {
            mSettings!!.enableAudio(mEnableAudio!!.isChecked())
            mSettings!!.setGps(mEnableGps!!.isChecked())
            mSettings!!.setAbr(mUseAbr!!.isChecked())
            mSettings!!.serverIp = mServerIp!!.getText().toString()
            mSettings!!.storagePath = mStoragePath!!.getText().toString()
            mSettings!!.streamName = mStreamName!!.getText().toString()
            mSettings!!.wifiSsid = mWifiSsid!!.getText().toString()
            mSettings!!.wifiPass = mWifiPass!!.getText().toString()
            mSettings!!.rtmpApp = mRtmpApp!!.getText().toString()
            mSettings!!.recordRes = mRecordRes!!.getSelectedItemPosition()
            mSettings!!.publishRes = mPublishRes!!.getSelectedItemPosition()
            mSettings!!.serverPort = Integer.parseInt(mServerPort!!.getText().toString())
            mSettings!!.fpsRecord = Integer.parseInt(mFpsRecord!!.getText().toString())
            mSettings!!.bitrateRecord = Integer.parseInt(mBitrateRecord!!.getText().toString())
            mSettings!!.fpsPublish = Integer.parseInt(mFpsPublish!!.getText().toString())
            mSettings!!.bitratePublish = Integer.parseInt(mBitratePublish!!.getText().toString())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            Toast.makeText(this, "Port, fps and bitrate must be numbers", Toast.LENGTH_SHORT).show()
        }
        // Inverse of the mapping in fillSettings: position 0 (AAC) stores 3, position 1 stores 1,
        // position 2 stores 2.
        when (mAudioCodec!!.selectedItemPosition) {
            0 -> mSettings!!.audioCodec = 3
            1 -> mSettings!!.audioCodec = 1
            2 -> mSettings!!.audioCodec = 2
            else -> mSettings!!.audioCodec = 1
        }
        // Position 0 (H263) stores 1 and position 1 (H264) stores 2.
        when (mVideoCodec!!.selectedItemPosition) {
            0 -> mSettings!!.videoCodec = 1
            1 -> mSettings!!.videoCodec = 2
            else -> mSettings!!.videoCodec = 2
        }
        mSettings!!.h264Preset = mH264Preset!!.getSelectedItemPosition()
        mSettings!!.h264RateControl = mH264Rc!!.getSelectedItemPosition()
        // The saved camera id is the spinner position, so with two cameras 0 is the rear label and
        // 1 the front label.
        mSettings!!.cameraId = mCameraId!!.getSelectedItemPosition()
        Log.e(
            TAG, "Save Camera ID : " + mCameraId!!.getSelectedItemPosition()
                    + ", Resolution ID : " + mRecordRes!!.getSelectedItemPosition()
        )
    }

    /**
     * This lists the preview sizes of the given camera as "WxH" strings and rebuilds both
     * resolution spinners. If Camera.open returns null or fails, the list holds only "320x240".
     */
    private fun updateResolution(cameraId: Int) {
        Log.e(TAG, "Camera : $cameraId, selected")
        // The camera is opened and released here. If another user holds it, the fallback size is
        // listed.
        val camera = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            null
        }
        val list = ArrayList<String>()
        // The order of supportedPreviewSizes sets the positions, so the stored recordRes indexes
        // into this camera's list; after a camera switch the same index can name a different size.
        if (camera != null) {
            val myPara = camera.parameters
            val sizes = myPara.supportedPreviewSizes
            for (i in sizes.indices) {
                val size = sizes[i]
                list.add(size.width.toString() + "x" + size.height)
                Log.i(TAG, "Size : " + i + ", " + size.width + "x" + size.height)
            }
            camera.release()
        } else {
            list.add("320x240")
        }
        var hla = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, list
        )
        hla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mRecordRes!!.adapter = hla
        // The stored recordRes is reapplied to the new adapter; the camera switch alone does not
        // change it.
        mRecordRes!!.setSelection(mSettings!!.recordRes)
        mRecordRes!!.postInvalidate()
        hla.notifyDataSetChanged()
        // The publish list does not depend on the camera, so this rebuilds the same items on every
        // call.
        hla = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, mPublishList
        )
        hla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mPublishRes!!.adapter = hla
        mPublishRes!!.setSelection(mSettings!!.publishRes)
        mPublishRes!!.postInvalidate()
        hla.notifyDataSetChanged()
        // Settings keeps the lists last shown, matching the positions that saveSettings stores.
        mSettings!!.cameraResList = list
        mSettings!!.publishResList = mPublishList
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The position argument is not used; the camera id is read back from the spinner, and
        // every selection event rebuilds both resolution lists.
        updateResolution(mCameraId!!.getSelectedItemPosition())
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}

    companion object {
        private val TAG: String = "Vmukti_Settings"
        val SD_MSG: String = "Select SD-Card"
    }
}
