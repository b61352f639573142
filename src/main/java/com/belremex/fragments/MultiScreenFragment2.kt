/*
 * Shows the online cameras from MainActivity.listCamera as live streams, up to six at a time, in
 * six fixed slots, each a player view paired with a loading text. onResume filters the cameras and
 * fills the first page. The next and previous arrows move the half-open window [startPoint,
 * endPoint) by six. On each page change the players are released, allViewRefresh resets the slots,
 * checkForlist clamps the window and hides unused slots, and startNewView binds the page's cameras
 * to the slots in order. onPause releases the players and returns to the first page.
 */
package com.belremex.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.activity.LiveStreamActivity
import com.belremex.activity.MainActivity
import com.belremex.utils.VmuktiObject
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class MultiScreenFragment2 : Fragment(), View.OnClickListener {
    lateinit var rootView: View
    private var vObject: VmuktiObject? = null
    /**
     * Cameras on the current page: element i plays in slot i+1, so the list never holds more than
     * six.
     */
    var filteredList: ArrayList<CameraBean> = ArrayList()
    /**
     * Only cameras whose isDeivceStatus is true; rebuilt from MainActivity.listCamera on every
     * onResume.
     */
    var cameraList: List<CameraBean> = ArrayList()
    /**
     * Slot views in fixed order 1..6, refilled by startNewView and indexed in parallel with
     * filteredList.
     */
    var textList: ArrayList<TextView> = ArrayList()
    var videoviewList: ArrayList<IjkVideoView> = ArrayList()
    lateinit var ivNextt: ImageView
    /**
     * startPoint is inclusive and endPoint exclusive; both are multiples of six except endPoint
     * after checkForlist clamps it on the last page.
     */
    var startPoint = 0
    var endPoint = 6
    var playerPosition = 0


    /**
     * Expects an IjkVideoView whose tag loadPlayer set to the camera's deviceid; any other view
     * type fails the cast.
     */
    override fun onClick(v: View?) {
        val intent = Intent(activity, LiveStreamActivity::class.java)
        intent.putExtra("uuid", (v as IjkVideoView).tag.toString())
        startActivity(intent)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_multiscreen1, container, false)
        vObject = VmuktiObject.getInstance(activity)

        // The native player libraries must be loaded before any IjkVideoView is given a path. The
        // profile begun here is ended in onPause.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")

        // Kept in a field so checkForlist can toggle the next arrow without looking it up again.
        ivNextt = rootView.findViewById(R.id.ivnext)
        rootView.findViewById<ImageView>(R.id.ivnext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val ivprevious = rootView.findViewById<ImageView>(R.id.ivpreviuos)
                ivprevious.visibility = View.VISIBLE
                // Stops the current page's streams before the slots are rebound to new cameras.
                releaseplayer()
                // Example: from [0, 6) the window becomes [6, 12); with 8 cameras checkForlist
                // then clamps it to [6, 8).
                startPoint = endPoint
                endPoint = startPoint + 6

                allViewRefresh()

                checkForlist()
                startNewView()
            }

        })

        // No checkForlist here: the target page is earlier, so it is full and the next arrow is
        // simply shown again.
        rootView.findViewById<ImageView>(R.id.ivpreviuos).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val ivnext = rootView.findViewById<ImageView>(R.id.ivnext)
                ivnext.visibility = View.VISIBLE
                releaseplayer()
                // The new end is the old start. Going back from [6, 8) gives [0, 6).
                endPoint = startPoint
                startPoint -= 6



                allViewRefresh()
                // Guards against going below the first page and hides the previous arrow once the
                // first page is reached.
                if (startPoint <= 0) {
                    startPoint = 0
                    endPoint = 6

                    val ivprevious = rootView.findViewById<ImageView>(R.id.ivpreviuos)
                    ivprevious.visibility = View.GONE
                }

                startNewView()
            }
        })


        // Reads filteredList as it stands when the view is created. startNewView refills it later,
        // and checkForlist sets the next arrow's visibility again.
        if (filteredList.size < 6) {
            rootView.findViewById<ImageView>(R.id.ivnext).visibility = View.GONE
        }
        return rootView
    }

    /**
     * When the window reaches past the end of cameraList, it clamps endPoint to the list size and
     * hides the trailing slots that have no camera. Example: 8 cameras and window [6, 12) give
     * size 4 and endPoint 8, so slots 3 to 6 become INVISIBLE and slots 1 and 2 stay in use. A
     * size of 0 means the page is exactly full: nothing is hidden, but the next arrow still goes.
     * Sizes of 6 or more match no branch.
     */
    private fun checkForlist() {
        if (endPoint >= cameraList.size) {

            var size = endPoint - cameraList.size
            endPoint -= size

            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            ivNextt.visibility = View.INVISIBLE
            when (size) {
                1 -> {
                    requireView().findViewById<IjkVideoView>(R.id.playerview6).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt6).visibility = View.INVISIBLE
                }
                2 -> {
                    requireView().findViewById<IjkVideoView>(R.id.playerview6).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt6).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview5).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt5).visibility = View.INVISIBLE
                }
                3 -> {
                    requireView().findViewById<IjkVideoView>(R.id.playerview6).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt6).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview5).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt5).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview4).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt4).visibility = View.INVISIBLE
                }
                4 -> {
                    requireView().findViewById<IjkVideoView>(R.id.playerview6).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt6).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview5).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt5).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview4).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt4).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview3).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt3).visibility = View.INVISIBLE
                }
                5 -> {
                    requireView().findViewById<IjkVideoView>(R.id.playerview6).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt6).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview5).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt5).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview4).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt4).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview3).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt3).visibility = View.INVISIBLE
                    requireView().findViewById<IjkVideoView>(R.id.playerview2).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.loadingtxt2).visibility = View.INVISIBLE
                }
            }


        } else {
            ivNextt.visibility = View.VISIBLE
        }
    }

    /**
     * Returns every slot to its loading state: text shown and player GONE. The prepared listener
     * in loadPlayer reverses this per slot once its stream is ready. It also undoes the INVISIBLE
     * set by checkForlist.
     */
    fun allViewRefresh() {
        requireView().findViewById<TextView>(R.id.loadingtxt1).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.loadingtxt2).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.loadingtxt3).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.loadingtxt4).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.loadingtxt5).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.loadingtxt6).visibility = View.VISIBLE

        requireView().findViewById<IjkVideoView>(R.id.playerview1).visibility = View.GONE
        requireView().findViewById<IjkVideoView>(R.id.playerview2).visibility = View.GONE
        requireView().findViewById<IjkVideoView>(R.id.playerview3).visibility = View.GONE
        requireView().findViewById<IjkVideoView>(R.id.playerview4).visibility = View.GONE
        requireView().findViewById<IjkVideoView>(R.id.playerview5).visibility = View.GONE
        requireView().findViewById<IjkVideoView>(R.id.playerview6).visibility = View.GONE
    }

    /**
     * Resets paging so that the next onResume starts again from the first page.
     */
    override fun onPause() {
        super.onPause()
        releaseplayer()
        startPoint = 0
        endPoint = 6
        IjkMediaPlayer.native_profileEnd();

    }

    /**
     * Reloads the current window without allViewRefresh or checkForlist, so slot visibility stays
     * as it was.
     */
    fun refreshViews() {
        releaseplayer()
        startNewView()


    }

    /**
     * Covers whatever views startNewView last put in videoviewList. Before the first startNewView
     * the list is empty and nothing happens.
     */
    fun releaseplayer() {
        for (i in videoviewList) {
            i.stopPlayback()
            i.release(true)
            i.stopBackgroundPlay()
        }
    }


    override fun onResume() {
        super.onResume()
        Log.d("System out", "ListCamera: " + MainActivity.listCamera.size)
        // Re-filtered on each resume so that cameras whose status changed are picked up.
        cameraList = (MainActivity.listCamera).filter { it.isDeivceStatus }
        Log.d("System out", "FilterList: " + cameraList.size)
        // With no online cameras, no player is loaded; every slot is hidden and only the no-video
        // message shows.
        if (!cameraList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_no_video_available).visibility = View.INVISIBLE
            allViewRefresh()
            checkForlist()
            startNewView()
        } else {
            requireView().findViewById<TextView>(R.id.tv_no_video_available).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.loadingtxt1).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loadingtxt2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loadingtxt3).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loadingtxt4).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loadingtxt5).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loadingtxt6).visibility = View.GONE
            requireView().findViewById<IjkVideoView>(R.id.playerview1).visibility = View.GONE
            requireView().findViewById<IjkVideoView>(R.id.playerview2).visibility = View.GONE
            requireView().findViewById<IjkVideoView>(R.id.playerview3).visibility = View.GONE
            requireView().findViewById<IjkVideoView>(R.id.playerview4).visibility = View.GONE
            requireView().findViewById<IjkVideoView>(R.id.playerview5).visibility = View.GONE
            requireView().findViewById<IjkVideoView>(R.id.playerview6).visibility = View.GONE
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun loadPlayer() {
        for (i in 0 until filteredList.size) {
            Log.d("System out", "filteredList: " + filteredList.size + " position: " + i)
            val obj = filteredList[i]
            // Uses only the first stream, so listStream must hold at least one entry or indexing
            // throws.
            val mpegdashPlayerrurl = "rtmp://" + obj.getCameraurl() + obj.listStream[0]
            // A per-iteration copy, so each listener addresses its own slot.
            val index = i
            videoviewList[i].setVideoPath(mpegdashPlayerrurl)
            videoviewList[i].tag = obj.deviceid
            // Runs when the stream is ready: it mutes the audio, swaps the loading text for the
            // player and starts playback.
            videoviewList[i].setOnPreparedListener {
                try {
                    videoviewList[index].setmediaVolume(
                        0f, 0f
                    )

                    textList[index].visibility = View.GONE
                    videoviewList[index].visibility = View.VISIBLE
                    videoviewList[index].start()

                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }

            // On a stream error, the slot shows a message in its text view and the player is
            // hidden.
            videoviewList[i].setOnErrorListener(object : IMediaPlayer.OnErrorListener {
                override fun onError(mediaPlayer: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                    textList[index].visibility = View.VISIBLE
                    textList[index].text = "Please check camera internet."
                    videoviewList[index].visibility = View.INVISIBLE
                    return false
                }
            })
            // A second tap within 350 ms opens the camera in the live stream screen
            videoviewList[i].setOnTouchListener(object : View.OnTouchListener {
                // Held per listener, so each slot times its own taps, and a new page load starts
                // the timing over.
                private var lastTime: Long = 0

                override fun onTouch(p0: View?, motionEvent: MotionEvent): Boolean {
                    if (motionEvent.action == MotionEvent.ACTION_DOWN || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                        if (System.currentTimeMillis() - lastTime < 350) {
                            val intent: Intent
                            val args = Bundle()
                            args.putSerializable(
                                VmuktiObject.KEY_PLAYBACKURL,
                                obj.getCameraurl() + obj.listStream[0]
                            )
                            args.putSerializable(VmuktiObject.KEY_CAMERA_NAME, "")
                            // Hands the chosen camera to the shared VmuktiObject before the live
                            // stream screen opens.
                            vObject!!.setModalCameraData(filteredList[index], activity)
                            intent = Intent(activity, LiveStreamActivity::class.java)
                            intent.putExtra("uuid", obj.deviceid)
                            intent.putExtras(args)
                            intent.putExtra("Playback", true)
                            startActivity(intent)
                            return true
                        }
                        lastTime = System.currentTimeMillis()
                    }
                    // Every event is consumed, so these views deliver no click events.
                    return true
                }
            })
        }

    }

    /**
     * Copies cameras from startPoint up to endPoint, stopping early at the end of cameraList, then
     * collects the six slot views in order and loads the players. The three lists are cleared
     * first so that indexes restart at zero for each page.
     */
    private fun startNewView() {
        Log.d("System out", "Start Point:" + startPoint + " EndPoint:" + endPoint)
        filteredList.clear()
        textList.clear()
        videoviewList.clear()
        var pointer = startPoint
        while (pointer < endPoint) {
            Log.d("System out", "endPoint: " + endPoint + "  Loop: " + pointer)
            if (pointer >= cameraList.size) {
                break
            }
            filteredList.add(cameraList[pointer])
            pointer++
        }
        textList.add(requireView().findViewById(R.id.loadingtxt1))
        textList.add(requireView().findViewById(R.id.loadingtxt2))
        textList.add(requireView().findViewById(R.id.loadingtxt3))
        textList.add(requireView().findViewById(R.id.loadingtxt4))
        textList.add(requireView().findViewById(R.id.loadingtxt5))
        textList.add(requireView().findViewById(R.id.loadingtxt6))
        videoviewList.add(requireView().findViewById(R.id.playerview1))
        videoviewList.add(requireView().findViewById(R.id.playerview2))
        videoviewList.add(requireView().findViewById(R.id.playerview3))
        videoviewList.add(requireView().findViewById(R.id.playerview4))
        videoviewList.add(requireView().findViewById(R.id.playerview5))
        videoviewList.add(requireView().findViewById(R.id.playerview6))
        loadPlayer()
    }


}
