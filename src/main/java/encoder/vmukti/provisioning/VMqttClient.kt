package encoder.vmukti.provisioning

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.belremex.activity.Activity_sdcard_setting
import com.belremex.utils.ConnectionLostBroadcastReciever
import com.dorleDor.ConvertVideoFile

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList
import java.util.Queue

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

import org.belremex.aac.NativeAacEncoder
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttPersistenceException
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * Implements MqttCallback so the instance that sends a request also receives the reply and the
 * connection-loss events; setCallback(this) is called on every new client.
 */
class VMqttClient : MqttCallback {

    companion object {
        private var TAG: String = "Vmukti_VMqttClient"
        private var AAC_HDR_CUSTOM: String = "AAC@VMKT"
        /**
         * Held in the companion, so one MqttClient slot is shared by every instance; each
         * operation overwrites it with a new client, and stopTalkBack, the type 54 handler and
         * makeVideo.onPostExecute act on whatever client is in the slot at that moment.
         */
        var mClient: MqttClient? = null
        /**
         * Also shared: false while a file download is in progress, set so by the first type 53
         * packet, and set back to true by a type 55 "cancel succeed" reply or when makeVideo
         * finishes. timeRunnable broadcasts connection loss only while it is false.
         */
        var isCancelManually:Boolean =true
    }

    /**
     * Set to true at the start of each request and cleared by connectionLost; the wait loops stop
     * as soon as it turns false.
     */
    @Volatile
    private var mIsConnected: Boolean = false
    private var mIsSuper: Int = 0

    /**
     * CRC32 of mUuid, computed in the constructor; sent as srcId and compared with the dstId of
     * every incoming message.
     */
    private var gMyId: Int
    /**
     * True from the start of startTalkBack until stopTalkBack, connectionLost or a failed start;
     * most request methods return -10 while it is set, and writeTalkBackAudio returns -10 while it
     * is clear.
     */
    @Volatile
    private var mIsTalkbackActive: Boolean = false
    /**
     * Set by a type 12 reply; checked first after each wait, so a redirect wins over any other
     * outcome and yields 7.
     */
    @Volatile
    private var gIsRedirect: Boolean = false
    /**
     * Reply state shared with the callback thread: 0 nothing yet, 1 a reply was decoded, 2 a reply
     * failed to decode, -1 deliveryComplete fired for the outgoing publish. Each request resets it
     * to 0 before connecting.
     */
    @Volatile
    private var gIsMsgRcvd: Int = 0

    /**
     * Settings decoded from a type 1 reply; getSettings copies them into the caller's object.
     */
    @Volatile
    private var mAppSettings: AppSettings? = null
    /**
     * Stats decoded from a type 7 or 8 reply, appended to the caller's list by the stats methods.
     */
    @Volatile
    private var mClientStats: List<ClientStat>? = null
    /**
     * Broker URL cut out of a type 12 reply and passed to the listener's onRedirect.
     */
    @Volatile
    private var gRedirectUrl: String? = null

    private var mUuid: String? = null
    private var mUser: String? = null
    private var mPass: String? = null
    /**
     * Per-instance topics built from mUuid: requests go out on the tx topic, which is also the
     * MQTT client id, and replies are read from the rx topic.
     */
    private var mTxTopic: String? = null
    private var mRxTopic: String? = null
    private var mServerAddr: String? = null
    private var mRootCaCert: String? = null
    /**
     * PCM samples waiting to be sent during talkback; created by startTalkBack and dropped by
     * stopTalkBack, so writeTalkBackAudio needs startTalkBack first.
     */
    private var mPcmFifo: Queue<Short>? = null
    /**
     * Samples per AAC frame as returned by the encoder's init; -1 after the encoder is released.
     */
    private var mInPcmSamples: Int = 0
    /**
     * Chooses AAC (true) or A-law (false) packets in writeTalkBackAudio.
     */
    private var mSndAac: Boolean = false

    private var mListener: OnAppSettingsListener? = null

    /**
     * Set by getList and invoked from the type 54 handler on the callback thread.
     */
    private var getListCallback: Activity_sdcard_setting.getListData? = null
    private var getCancelDownloading: Activity_sdcard_setting.getCancelDownloading? = null
    private var mNativeEncoder: NativeAacEncoder? = null
    /**
     * AAC frames packed into one audio message: 4160 / mInPcmSamples with integer division, e.g.
     * if init returns 1024 this is 4, so each message takes 4096 samples.
     */
    private var mAacMultiple: Int = 0
    internal var context: Context
    /**
     * Bound to the main looper, so timeRunnable runs on the UI thread, where the progress dialogs
     * it dismisses can be touched.
     */
    private val handler: Handler;
    private fun connectionFail() {
    }

    /**
     * Packet total announced by the first type 53 message of a download; the download is complete
     * when messageCounter reaches it.
     */
    internal var totalPacCount = 0

    /**
     * Stores connection parameters and derives the per-instance identity; nothing touches the
     * network until a request method is called.
     */
    constructor(rootCaCert: String, serverAddr: String, user: String?, pass: String?, isSuper: Int, listener: OnAppSettingsListener,context: Context) {
        this.context=context;
        gMyId = -1
        mServerAddr = serverAddr;
        mRootCaCert = rootCaCert;
        mListener = listener;
        mUser = user;
        mPass = pass;
        mIsSuper = isSuper;
        handler=Handler(Looper.getMainLooper());
        // Client identity is the user name, "-andMob-" and six random decimal digits, each 0 to 9,
        // e.g. user "u" could give "u-andMob-407193"; a null user is rendered as "null".
        mUuid = (user + "-andMob-" + (Math.random() * 10).toInt() +
                (Math.random() * 10).toInt() + (Math.random() * 10).toInt() +
                (Math.random() * 10).toInt() + (Math.random() * 10).toInt() +
                (Math.random() * 10).toInt());
        mTxTopic = "vmukti/VCam1_1/tx/" + mUuid;
        mRxTopic = "vmukti/VCam1_1/rx/" + mUuid;
        // The numeric id is the CRC32 of that string, which the device uses as the dstId of its
        // replies.
        gMyId =VUtil.crc32(mUuid!!)
    }


    /**
     * Fetches the device configuration for uuid into cfg. Returns 0 on success, -10 during
     * talkback, -7 for an invalid uuid, -1 on connect failure, timeout or disconnect, -9 if the
     * reply could not be decoded, and 7 after a redirect, once the listener has been told the new
     * URL.
     */
    @Synchronized
    fun getSettings(uuid: String, cfg: AppSettings): Int {
        Log.e(TAG, "getSettings");
        if (mIsTalkbackActive) {
            Log.e(TAG, "Sorry : Talkback is active");
            return -10;
        }
        if (VUtil.isUuidValid(uuid) < 0) {
            Log.e(TAG, "UUID is invalid : " + uuid);
            return -7;
        }
        var ret_val: Int = 0
        // Reset the shared reply state before connecting, so a reply or connection loss left from
        // an earlier call cannot end this wait.
        gIsMsgRcvd = 0;
        gIsRedirect = false;
        mIsConnected = true;
        // The body is the tag text followed by a 0 byte, e.g. uuid "abc" gives "<uuid name=abc >",
        // 16 characters, in a 17-byte array whose last byte is 0.
        var buf: String = "<uuid name=" + uuid + " >";
        var len: Int = buf.length + 1;
        var emsg = ByteArray(len)
        var tempbytearray = buf.toByteArray()
        System.arraycopy(tempbytearray, 0, emsg, 0, len - 1);
        emsg[len - 1] = 0;

        var vMsg: VMsg = VMsg();
        vMsg.srcId = gMyId
        vMsg.dstId = 0;
        vMsg.msgType = 1; // get config
        vMsg.msgLen = len;
        vMsg.msg = emsg
        var bpayload = VMsg.encode(vMsg);
        var message: MqttMessage = MqttMessage();
        message.setPayload(bpayload!!);
        message.setQos(0)
        message.setRetained(false)

        var t: Int = 0;
        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath().toString())
            Log.e(TAG, "URI : " + mServerAddr + ", Topic : " + mTxTopic + ", vMsg.msg:" + vMsg.msg);
            var persistence: MemoryPersistence = MemoryPersistence();
            try {
                // The tx topic doubles as the client id.
                mClient = MqttClient(mServerAddr, mTxTopic!!, persistence);
            } catch (e: Exception) {
                e.printStackTrace();
            }
            // Blocking client calls wait at most 30 seconds.
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this);
            var options: MqttConnectOptions = MqttConnectOptions();
            var sslFactory = getMySslSocketFactory(mServerAddr!!);
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory");
                options.setSocketFactory(sslFactory!!);
            }
            // Clean session, 20-second keep-alive and 30-second connect timeout; t = 20 also arms
            // the reply wait below, about 20 one-second polls.
            options.setCleanSession(true);
            t = 20;
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(30);
            // Subscribing to the rx topic before publishing the request means a fast reply is not
            // missed.
            mClient!!.connect(options);
            mClient!!.subscribe(mRxTopic, 0);
            mClient!!.publish(mTxTopic, message);
        } catch (me: MqttException) {
            me.printStackTrace();
            mClient = null;
            connectionFail()
            ret_val = -1;
            Log.e(TAG, "Connection Failed");
            return ret_val
        }


        // Polls once per second until a reply is decoded (1 or 2), the connection drops, or t runs
        // out; a -1 from deliveryComplete does not end this wait because the condition is <= 0.
        while (t > 0 && mIsConnected && gIsMsgRcvd <= 0) {
            try {
                Thread.sleep(1000);
            } catch (e: InterruptedException) {
                e.printStackTrace();
            }
            Log.e(TAG, "Timeout : " + t);
            t--;
        }
        Log.e(TAG, "t : " + t + ", c : " + mIsConnected + ", r : " + gIsMsgRcvd);
        // Outcomes are checked in priority order: redirect, decode failure, success, timeout,
        // disconnect.
        if (true == gIsRedirect) {
            ret_val = 7;
            Log.e(TAG, "Got Redirected : " + gRedirectUrl!!);
            mListener!!.onRedirect(gRedirectUrl!!);
        } else if (2 == gIsMsgRcvd) {
            ret_val = -9;
            Log.e(TAG, "Got Failed Msg Processing" + "\n");
        } else if (1 == gIsMsgRcvd) {
            Log.e(TAG, "Got Get config Msg");
            // Copies the decoded settings into the caller's object.
            VUtil.copySettings(cfg, mAppSettings!!);
            ret_val = 0;
        } else if (t <= 0) {
            Log.e(TAG, "Got Timeout" + "\n");
            ret_val = -1;
        } else if (!mIsConnected) {
            Log.e(TAG, "Got Disconnected 2");
            ret_val = -1;
        }
        // Each request ends its own connection; the closed client stays in the shared slot.
        try {
            mClient!!.disconnect();
            mClient!!.close();
        } catch (me: MqttException) {
            me.printStackTrace();
        }
        return ret_val
    }

    /**
     * Sends settings to the device with QoS 2. Codes are as in getSettings, but success needs only
     * a delivered publish: a type 2 reply is only logged by processMyMsg and never decoded.
     */
    @Synchronized
    fun setSettings(settings: AppSettings): Int
    {
        if (mIsTalkbackActive) {
            Log.e(TAG, "Sorry : Talkback is active");
            return -10;
        }
        if (VUtil.validateConfig(settings) < 0) {
            Log.e(TAG, "Settings are invalid");
            return -7;
        }

        var ret_val : Int = 0;
        gIsMsgRcvd = 0;
        gIsRedirect = false;
        mIsConnected = true;

        // VUtil.encode produces the body, and its size goes into msgLen.
        var emsg = VUtil.encode(settings);
        var vMsg: VMsg = VMsg();
        vMsg.srcId =gMyId;
        vMsg.dstId = 0;
        vMsg.msgType = 2; // set config
        vMsg.msgLen = emsg!!.size;
        vMsg.msg = emsg;
        var bpayload = VMsg.encode(vMsg);

        var message: MqttMessage = MqttMessage();
        message.setPayload(bpayload);
        // With QoS 2, deliveryComplete fires once the broker has confirmed the publish and sets
        // gIsMsgRcvd to -1.
        message.setQos(2);
        message.setRetained(false);

        var t:Int  = 0;
        try
        {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath().toString())
            Log.e(TAG, "URI : " +mServerAddr + ", Topic : "+mTxTopic);
            var persistence : MemoryPersistence = MemoryPersistence();
            mClient = MqttClient(mServerAddr, mTxTopic!!, persistence);
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this);
            var options:MqttConnectOptions= MqttConnectOptions();
            var sslFactory = getMySslSocketFactory(mServerAddr!!);
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory");
                options.setSocketFactory(sslFactory);
            }
            options.setCleanSession(true);
            t = 20;
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(30);
            mClient!!.connect(options);
            mClient!!.subscribe(mRxTopic, 0);
            mClient!!.publish(mTxTopic, message)
        } catch ( me : MqttException)
        {
            me.printStackTrace();
            mClient = null;
            Log.e(TAG, "Failed to connect");
            ret_val = -1;
            return ret_val;
        }

        // Unlike getSettings, this loop stops on any nonzero state, including -1 from
        // deliveryComplete.
        while(t > 0 && mIsConnected && gIsMsgRcvd == 0) {
            try {
                Thread.sleep(1000);
            } catch (e:InterruptedException) {
                e.printStackTrace();
            }
            Log.e(TAG, "Timeout : " + t);
            t--;
        }
        Log.e(TAG, "t : "+t + ", c : " +mIsConnected + ", r : " +gIsMsgRcvd);

        // Trace: delivery confirmed, state -1, the loop ends with t above 0, the -1 branch below
        // is skipped and 0 is returned; with neither delivery nor reply, t reaches 0 and -1 is
        // returned.
        if (true == gIsRedirect) {
            ret_val = 7;
            Log.e(TAG, "Got Redirected : "+ gRedirectUrl!!);
            mListener!!.onRedirect(gRedirectUrl!!);
        } else if (2 == gIsMsgRcvd) {
            ret_val = -9;
            Log.e(TAG, "Got Failed Msg Processing" + "\n");
        } else if (-1 != gIsMsgRcvd) {
            // -1 means the publish was delivered
            if (t <= 0) {
                Log.e(TAG, "Got Timeout"+ "\n");
                ret_val = -1;
            } else if (!mIsConnected) {
                Log.e(TAG, "Got Disconnected 3");
                ret_val = -1;
            }
        }

        try {
            mClient!!.disconnect();
            mClient!!.close();
        }  catch (me:MqttException) {
            me.printStackTrace();
        }
        return ret_val;
    }

    /**
     * Asks for the stats of group grUuid and appends each returned ClientStat to stats, leaving
     * the list untouched on any failure. Unlike getSettings, grUuid is not validated first; codes
     * are as in getSettings.
     */
    @Synchronized
    fun sendGetGroupStatsMsg(grUuid: String, stats: MutableList<ClientStat>): Int {
        if (mIsTalkbackActive) {
            Log.e(TAG, "Sorry : Talkback is active");
            return -10;
        }

        var ret_val : Int = 0;
        gIsMsgRcvd = 0;
        gIsRedirect = false;
        mIsConnected = true;

        // The group request uses a self-closing tag ending in " />", whereas the config request
        // ends in " >".
        var buf  : String  = "<grUuid name=" + grUuid + " />";
        var len : Int = buf.length + 1;
        var emsg = ByteArray(len);
        var tempbytearray = buf.toByteArray()
        System.arraycopy(tempbytearray, 0, emsg, 0, len - 1);
        emsg[len - 1] = 0;

        var vMsg : VMsg = VMsg();
        vMsg.srcId = gMyId;
        vMsg.dstId = 0;
        vMsg.msgType = 8; // get group stats
        vMsg.msgLen = len;
        vMsg.msg = emsg;
        var bpayload = VMsg.encode(vMsg);

        var message: MqttMessage = MqttMessage();
        message.setPayload(bpayload!!);
        message.setQos(0);
        message.setRetained(false);

        var t :Int = 0;
        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath())
            Log.e(TAG, "URI : " +mServerAddr + ", Topic : " +mTxTopic);
            var persistence : MemoryPersistence = MemoryPersistence();
            mClient = MqttClient(mServerAddr, mTxTopic!!, persistence);
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this);
            var options : MqttConnectOptions = MqttConnectOptions();
            var  sslFactory = getMySslSocketFactory(mServerAddr!!);
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory");
                options.setSocketFactory(sslFactory);
            }
            options.setCleanSession(true);
            t = 20;
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(30);
            mClient!!.connect(options);
            mClient!!.subscribe(mRxTopic, 0);
            mClient!!.publish(mTxTopic, message);
        } catch  ( me : MqttException)
        {
            me.printStackTrace();
            mClient = null;
            Log.e(TAG, "Failed to connect");
            ret_val = -1;
            return ret_val
        }

        while( t >0 && mIsConnected && gIsMsgRcvd <= 0)
        {
            try
            {
                Thread.sleep(1000);
            } catch ( e : InterruptedException)
        {
            e.printStackTrace();
        }
            Log.e(TAG, "Timeout : " + t);
            t--;
        }
        Log.e(TAG, "t : "+t + ", c : " +mIsConnected + ", r : " +gIsMsgRcvd);

        if (true == gIsRedirect) {
            ret_val = 7;
            Log.e(TAG, "Got Redirected : "+ gRedirectUrl!!);
            mListener!!.onRedirect(gRedirectUrl!!);
        } else if (2 == gIsMsgRcvd) {
            ret_val = -9;
            Log.e(TAG, "Got Failed Msg Processing" + "\n");
        } else if (1 == gIsMsgRcvd) {
            // On success ret_val stays 0, and entries are appended after whatever the caller's
            // list already holds.
            var len =mClientStats!!.size
            for (i in 0 until len)
            {
                stats.add(mClientStats!!.get(i));
            }
        } else if (t <= 0) {
            Log.e(TAG, "Got Timeout"+ "\n");
            ret_val = -1;
        } else if (!mIsConnected) {
            Log.e(TAG, "Got Disconnected 4");
            ret_val = -1;
        }

        try {
            mClient!!.disconnect();
            mClient!!.close();
        } catch ( me: MqttException) {
            me.printStackTrace();
        }

        return ret_val;
    }

    /**
     * The same exchange as sendGetGroupStatsMsg, with message type 7 and a device uuid; type 7
     * replies fill mClientStats in the same way.
     */
    @Synchronized
    fun sendGetClientStatsMsg( uuid: String, stats: MutableList<ClientStat>) :Int
    {
        if (mIsTalkbackActive) {
            Log.e(TAG, "Sorry : Talkback is active");
            return -10;
        }

        var ret_val : Int = 0;
        gIsMsgRcvd = 0;
        gIsRedirect = false;
        mIsConnected = true;

        var buf  : String= "<uuid name=" + uuid + " />";
        var len : Int= buf.length + 1;
        var emsg = ByteArray(len);
        var tempbytearray = buf.toByteArray()
        System.arraycopy(tempbytearray, 0, emsg, 0, len - 1);
        emsg[len - 1] = 0;

        var vMsg : VMsg = VMsg();
        vMsg.srcId =gMyId
        vMsg.dstId = 0;
        vMsg.msgType = 7; // get client stats
        vMsg.msgLen = len;
        vMsg.msg = emsg;
        var bpayload = VMsg.encode(vMsg);

        var message : MqttMessage= MqttMessage();
        message.setPayload(bpayload!!);
        message.setQos(0);
        message.setRetained(false);

        var t :Int = 0;
        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath().toString())
            Log.e(TAG, "URI : " +mServerAddr + ", Topic : "+mTxTopic);
            var persistence : MemoryPersistence = MemoryPersistence();
            mClient = MqttClient(mServerAddr, mTxTopic!!, persistence);
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this);
            var options : MqttConnectOptions = MqttConnectOptions();
            var sslFactory = getMySslSocketFactory(mServerAddr!!);
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory");
                options.setSocketFactory(sslFactory);
            }
            options.setCleanSession(true);
            t = 20;
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(30);
            mClient!!.connect(options);
            mClient!!.subscribe(mRxTopic, 0);
            mClient!!.publish(mTxTopic, message);
        } catch ( me : MqttException) {
            me.printStackTrace();
            mClient = null;
            Log.e(TAG, "Failed to connect");
            ret_val = -1;
            return ret_val
        }

        while (t > 0 && mIsConnected && gIsMsgRcvd <= 0) {
            try {
                Thread.sleep(1000);
            } catch (e: InterruptedException)  {
                e.printStackTrace();
            }
            Log.e(TAG, "Timeout : " + t);
            t--;
        }
        Log.e(TAG, "t : " + t + ", c : " + mIsConnected + ", r : " + gIsMsgRcvd);
        if (true == gIsRedirect) {
            ret_val = 7;
            Log.e(TAG, "Got Redirected : " + gRedirectUrl!!);
            mListener!!.onRedirect(gRedirectUrl!!);
        } else if (2 == gIsMsgRcvd) {
            ret_val = -9;
            Log.e(TAG, "Got Failed Msg Processing" + "\n");
        } else if (1 == gIsMsgRcvd) {
            var len : Int=mClientStats!!.size
            for (i in 0 until len) {
                stats.add(mClientStats!!.get(i));
            }
        } else if (t <= 0) {
            Log.e(TAG, "Got Timeout"+ "\n");
            ret_val = -1;
        } else if (!mIsConnected) {
            Log.e(TAG, "Got Disconnected 5");
            ret_val = -1;
        }

        try {
            mClient!!.disconnect();
            mClient!!.close();
        } catch (me : MqttException) {
            me.printStackTrace();
        }

        return ret_val;
    }
    /**
     * Asks the device to reboot with type 11 at QoS 2. As in setSettings, a delivered publish
     * counts as success: the wait ends at gIsMsgRcvd -1 and 0 is returned.
     */
    @Synchronized
    fun reboot( uuid: String) :Int
    {
        if (mIsTalkbackActive) {
            Log.e(TAG, "Sorry : Talkback is active");
            return -10;
        }
        if (VUtil.isUuidValid(uuid) < 0) {
            Log.e(TAG, "UUID is invalid : " +uuid);
            return -7;
        }
        Log.e(TAG, "UUID  : " + uuid);

        var ret_val : Int = 0;
        gIsMsgRcvd = 0;
        gIsRedirect = false;
        mIsConnected = true;

        var buf = "<uuid name=" + uuid + " >"
        var len :Int= buf.length + 1;
        var emsg = ByteArray(len);
        var tempbytearray = buf.toByteArray()
        System.arraycopy(tempbytearray, 0, emsg, 0, len - 1);
        emsg[len - 1] = 0;

        var vMsg = VMsg();
        vMsg.srcId =gMyId
        vMsg.dstId = 0;
        vMsg.msgType = 11; // reboot
        vMsg.msgLen = len;
        vMsg.msg = emsg;
        var bpayload = VMsg.encode(vMsg);

        var message = MqttMessage();
        message.setPayload(bpayload!!);
        message.setQos(2);
        message.setRetained(false);

        var t : Int = 0;
        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath().toString())
            Log.e(TAG, "URI : " +mServerAddr + ", Topic : " +mTxTopic);
            var persistence : MemoryPersistence=  MemoryPersistence();
            mClient = MqttClient(mServerAddr, mTxTopic!!, persistence);
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this);
            var options : MqttConnectOptions = MqttConnectOptions();
            var sslFactory = getMySslSocketFactory(mServerAddr!!);
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory");
                options.setSocketFactory(sslFactory);
            }
            options.setCleanSession(true);
            t = 20;
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(30);
            mClient!!.connect(options);
            mClient!!.subscribe(mRxTopic, 0);
            mClient!!.publish(mTxTopic, message);
        } catch ( me : MqttException) {
            me.printStackTrace();
            mClient = null;
            Log.e(TAG, "Failed to connect");
            ret_val = -1;
            return ret_val
        }

        // Any nonzero state ends the wait, so a confirmed delivery is enough.
        while (t > 0 && mIsConnected && gIsMsgRcvd == 0) {
            try {
                Thread.sleep(1000);
            } catch (e : InterruptedException) {
                e.printStackTrace();
            }
            Log.e(TAG, "Timeout : " + t);
            t--;
        }
        Log.e(TAG, "t : " + t + ", c : " +mIsConnected + ", r : " + gIsMsgRcvd);
        if (true == gIsRedirect) {
            ret_val = 7;
            Log.e(TAG, "Got Redirected : " + gRedirectUrl!!);
            mListener!!.onRedirect(gRedirectUrl!!);
        } else if (2 == gIsMsgRcvd) {
            ret_val = -9;
            Log.e(TAG, "Got Failed Msg Processing" + "\n");
        } else if (-1 != gIsMsgRcvd) {
            if (t <= 0) {
                Log.e(TAG, "Got Timeout"+ "\n");
                ret_val = -1;
            } else if (!mIsConnected) {
                Log.e(TAG, "Got Disconnected 6");
                ret_val = -1 ;
            }
        }
        try {
            mClient!!.disconnect();
            mClient!!.close();
        } catch (me : MqttException) {
            me.printStackTrace();
        }
        return ret_val
    }

    /**
     * Factory-default request with the same flow and result codes as reboot; only the message
     * type, 10, differs.
     */
    @Synchronized
    fun factoryDflt(uuid: String): Int
    {
        if (mIsTalkbackActive) {
            Log.e(TAG, "Sorry : Talkback is active");
            return -10;
        }
        if (VUtil.isUuidValid(uuid) < 0) {
            Log.e(TAG, "UUID is invalid : " +uuid);
            return -7;
        }

        var ret_val : Int= 0;
        gIsMsgRcvd = 0;
        gIsRedirect = false;
        mIsConnected = true;

        var buf  : String= "<uuid name=" + uuid + " >"
        var len :Int =buf.length + 1;
        var emsg =ByteArray(len);
        var tempbytearray = buf.toByteArray()
        System.arraycopy(tempbytearray, 0, emsg, 0, len - 1);
        emsg[len - 1] = 0;

        var vMsg = VMsg();
        vMsg.srcId =gMyId;
        vMsg.dstId = 0;
        vMsg.msgType = 10; // factory default
        vMsg.msgLen = len;
        vMsg.msg = emsg;
        var bpayload = VMsg.encode(vMsg);

        var message = MqttMessage();
        message.setPayload(bpayload!!);
        message.setQos(2);
        message.setRetained(false);

        var t : Int = 0;
        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath().toString())
            Log.e(TAG, "URI : " +mServerAddr + ", Topic : " +mTxTopic);
            var persistence : MemoryPersistence=  MemoryPersistence();
            mClient = MqttClient(mServerAddr, mTxTopic!!, persistence);
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this);
            var options : MqttConnectOptions = MqttConnectOptions();
            var sslFactory = getMySslSocketFactory(mServerAddr!!);
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory");
                options.setSocketFactory(sslFactory);
            }
            options.setCleanSession(true);
            t = 20;
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(30);
            mClient!!.connect(options);
            mClient!!.subscribe(mRxTopic, 0);
            mClient!!.publish(mTxTopic, message);
        } catch ( me : MqttException) {
            me.printStackTrace();
            mClient = null;
            Log.e(TAG, "Failed to connect");
            ret_val = -1;
            return ret_val
        }
        while (t > 0 && mIsConnected && gIsMsgRcvd == 0) {
            try {
                Thread.sleep(1000);
            } catch ( e : InterruptedException) {
                e.printStackTrace();
            }
            Log.e(TAG, "Timeout : " + t);
            t--;
        }
        Log.e(TAG, "t : " + t + ", c : " +mIsConnected + ", r : " + gIsMsgRcvd);
        if (true == gIsRedirect) {
            ret_val = 7;
            Log.e(TAG, "Got Redirected : " + gRedirectUrl!!);
            mListener!!.onRedirect(gRedirectUrl!!);
        } else if (2 == gIsMsgRcvd) {
            ret_val = -9;
            Log.e(TAG, "Got Failed Msg Processing" + "\n");
        } else if (-1 != gIsMsgRcvd) {
            if (t <= 0) {
                Log.e(TAG, "Got Timeout"+ "\n");
                ret_val = -1;
            } else if (!mIsConnected) {
                Log.e(TAG, "Got Disconnected 7");
                ret_val = -1;
            }
        }

        try {
            mClient!!.disconnect();
            mClient!!.close();
        } catch (me : MqttException) {
            me.printStackTrace();
        }
        return ret_val
    }

    /**
     * Runs on the paho thread when a connection drops: clearing mIsConnected ends any wait loop
     * early with -1, and clearing mIsTalkbackActive makes further writeTalkBackAudio calls return
     * -10.
     */
    override fun connectionLost(cause: Throwable) {
        try {
            Log.e(TAG, "connectionLost : Connection lost, please try again.");
            cause.printStackTrace();
            mIsConnected = false;
            mIsTalkbackActive = false;
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Counts the type 53 messages handled by processMyMsg in the current download, including the
     * first one, which carries the total; reset by requestToVideoPackets.
     */
    private var messageCounter:Int=0;
    /**
     * Device uuid of the current download; names the folder makeVideo writes into.
     */
    private var uuid:String?=null;

    /**
     * Fires 20 seconds after the last file packet. While the download is still marked in progress
     * it broadcasts to ConnectionLostBroadcastReciever; in every case it dismisses the progress
     * dialog if one exists.
     */
    internal var timeRunnable: Runnable=Runnable {
        try {
            if(isCancelManually==false) {
                Log.d(TAG, "sendBroadCast Runnable--->");
                sendBroadCast()
            }
            if (Activity_sdcard_setting.progressDoalog != null) {
                Activity_sdcard_setting.progressDoalog!!.dismiss();
            }
            Log.e(TAG, "Connection close because there are no message in last 20 second--->");
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * Explicit broadcast addressed to the receiver class through this client's context.
     */
    private fun sendBroadCast(){
        val intent = Intent(context, ConnectionLostBroadcastReciever::class.java)
        context.sendBroadcast(intent)
    }

    /**
     * File packet bodies in arrival order; makeVideo writes them back to back into one file.
     */
    private val packetList :ArrayList<ByteArray>
    init{
        packetList=ArrayList();
    }
    /**
     * Starts downloading fileName from the device's SD card with type 53 at QoS 2. It returns
     * right after publishing; packets then arrive in messageArrived, and the connection stays open
     * until makeVideo finishes. Unlike the other requests it does not check mIsTalkbackActive.
     */
    @Synchronized
    fun requestToVideoPackets(muuid: String,fileName:String,fileExtension:String ): Int {
        uuid = muuid;
       // Clear state left from a previous download before anything is sent.
       packetList.clear()
        var retVal: Int = 0;
        this.fileExtension=fileExtension
        this.fileName=fileName;
        messageCounter=0;
        Log.e(TAG, "requestToVideoPackets");
        Log.e(TAG, "gMyId---> " + gMyId);
        if (VUtil.isUuidValid(muuid) < 0) {
            Log.e(TAG, "UUID is invalid : " + muuid);
            return -7;
        }
        gIsMsgRcvd = 0;
        gIsRedirect = false;
        mIsConnected = true;


        // The body names device and file, e.g. "<uuid name=abc,clip.264 >" for uuid "abc" and file
        // "clip.264".
        var name: String = muuid + "," + fileName;

        var buf: String = "<uuid name=" + name + " >";
        var len: Int = buf.length + 1;
        var emsg = ByteArray(len);
        var tempbytearray = buf.toByteArray()
        System.arraycopy(tempbytearray, 0, emsg, 0, len - 1);
        emsg[len - 1] = 0;

        var vMsg: VMsg = VMsg();
        vMsg.srcId = gMyId;
        vMsg.dstId = 0;
        vMsg.msgType = 53; // sd card file request
        vMsg.msgLen = len;
        vMsg.msg = emsg;
        var bpayload = VMsg.encode(vMsg);
        var message: MqttMessage = MqttMessage();
        message.setPayload(bpayload!!);
        message.setQos(2);
        message.setRetained(false);

        var t: Int = 0;
        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath())
            Log.e(TAG, "URI : " + mServerAddr + ", Topic : " + mTxTopic);
            var persistence: MemoryPersistence = MemoryPersistence();
            mClient = MqttClient(mServerAddr, mTxTopic!!, persistence);
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this);
            var options: MqttConnectOptions = MqttConnectOptions();
            var sslFactory = getMySslSocketFactory(mServerAddr!!);
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory");
                options.setSocketFactory(sslFactory);
            }
            options.setCleanSession(true);
            t = 20;
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(30);
            // The will text is "BYE:", this client's uuid, the device uuid (the part of name
            // before the first comma) and gMyId, joined by colons; the broker publishes it on the
            // tx topic, not retained, if the connection ends without a normal disconnect.
            var byeTopic: String = "BYE:" + mUuid + ":" + name.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] + ":" + gMyId
            var bye_payload: ByteArray = byeTopic.toByteArray();

            // Set LWT message
            options.setWill(mTxTopic!!, bye_payload, 0, false);
            // Connect to the broker
            mClient!!.connect(options);

            mClient!!.subscribe(mRxTopic, 0);
            mClient!!.publish(mTxTopic, message);
            Log.e(TAG, "mTxTopic---> " + mTxTopic!!);
            Log.e(TAG, "mRxTopic---> " + mRxTopic!!);
        } catch (me: MqttException) {
            me.printStackTrace();
            mClient = null;
            connectionFail()
            Log.e(TAG, "Connection Failed");
            retVal = -1;
            return retVal
        }
        // No wait precedes these checks, so they see only what callbacks have set so far; when
        // none has set anything, no branch matches and 0 is returned.
        Log.e(TAG, "t : " + t + ", c : " + mIsConnected + ", r : " + gIsMsgRcvd);
        if (true == gIsRedirect) {
            retVal = 7;
            Log.e(TAG, "Got Redirected : " + gRedirectUrl!!);
            mListener!!.onRedirect(gRedirectUrl!!);
        } else if (2 == gIsMsgRcvd) {
            retVal = -9;
            Log.e(TAG, "Got Failed Msg Processing" + "\n");
        } else if (1 == gIsMsgRcvd) {
            Log.e(TAG, "Got Get config Msg");
            retVal = 0;
        } else if (!mIsConnected) {
            Log.e(TAG, "Got Disconnected 1");
            retVal = -1;
        }
        return retVal
    }
    /**
     * Set by requestToVideoPackets and read by makeVideo: the file name inside the download
     * folder, and the extension that decides whether conversion runs.
     */
    private var fileName: String = "";
    private var fileExtension:String = "";

    /**
     * Inner class, so it reads packetList, uuid, fileName and context of the enclosing client.
     * doInBackground writes the file off the main thread; onPostExecute runs on the main thread,
     * updates the dialogs and closes the MQTT connection.
     */
    inner class  makeVideo : AsyncTask<String, String, String>() {
        var extStorageDirectory: String = ""
        override fun onPreExecute() {
            super.onPreExecute()
            Log.e(TAG, "total Packat in list---> " + packetList.size);
        }

        override fun doInBackground(vararg jpeg: String): String {
            try {
                // The target is a folder under external storage, one sub-folder per device uuid,
                // created on first use.
                extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/Belremex/" + uuid;
                val folder = File(extStorageDirectory)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                Log.d("System out", "File Name: "+fileName +" File Extention: "+fileExtension)

                val file = File(folder,fileName)
                // Canonical paths resolve "..", so a name such as "../x" ends outside the folder
                // and is refused; the catch below only logs it, and no file is written.
                if (!file.canonicalPath.startsWith(folder.canonicalPath + File.separator)) {
                    throw IOException("File name outside download folder: " + fileName)
                }
                // createNewFile does nothing if the file exists; FileOutputStream then truncates
                // it, so a repeated download replaces the old content.
                file.createNewFile()
                val _fileOutputStream = FileOutputStream(file)
                for (i in 0 until packetList.size) {
                    _fileOutputStream.write(packetList[i])
                }
                _fileOutputStream.flush()
                _fileOutputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            Log.e(TAG, "ProsessDone---> ");
            // Marks the download finished, so the next timeRunnable run does not broadcast
            // connection loss.
            isCancelManually=true;
            Activity_sdcard_setting.progressDoalog!!.dismiss();
            // Only files whose extension contains "264" are passed to ConvertVideoFile, by the
            // full path just written.
            if(fileExtension.contains("264"))
            {
                Activity_sdcard_setting.progressDoalogDownloading!!.show();
                ConvertVideoFile().convertVideoFile(extStorageDirectory + "/" + fileName, context)
                Activity_sdcard_setting.progressDoalogDownloading!!.dismiss();
            }
            try {
                mClient!!.disconnect()
                mClient!!.close()
                Log.e(TAG, "Connection close because there are no message in last 20 second--->");
            } catch (me: MqttException) {
                me.printStackTrace()
            }
        }
    }

    /**
     * Entry point for every incoming message, on the paho thread. It decodes the VMsg, handles the
     * empty-body path step and the download bookkeeping first, then drops messages for other
     * destinations and routes broadcasts (dstId -1) and replies from srcId 0 that are addressed to
     * this id.
     */
    override fun messageArrived(topic: String, message: MqttMessage) {
        if (message.getPayload() == null) {
            Log.e(TAG, "Rcvd Msg with null payload");
            return;
        }

        Log.e(TAG, "messageArrived : " + topic + ", Len : " + message.getPayload().size);
        var bpayload: ByteArray = message.getPayload();
        val vMsg = VMsg.decode(bpayload);

        if (vMsg.msg == null) {
            // an empty message steps the browsed path one level up
            var  seperatePathLastString = Activity_sdcard_setting.totalFilePath.toString()
            // Example: "a/b/" loses its trailing slash and becomes "a/b", then everything from the
            // last "/" is removed, leaving "a"; a path with no "/" is replaced by an empty
            // builder.
            if (seperatePathLastString.endsWith("/")){
                Activity_sdcard_setting.totalFilePath.deleteCharAt(Activity_sdcard_setting.totalFilePath.toString().length-1)
             }

             seperatePathLastString = Activity_sdcard_setting.totalFilePath.toString()
            if(seperatePathLastString.contains("/")){
                Activity_sdcard_setting.totalFilePath.delete(Activity_sdcard_setting.totalFilePath.lastIndexOf("/",Activity_sdcard_setting.totalFilePath.length), Activity_sdcard_setting.totalFilePath.length)
            } else Activity_sdcard_setting.totalFilePath = StringBuilder();

            return
        }
        Log.e(TAG, "Enter arrived message---> " +vMsg.msgType+", "+ String(vMsg.msg!!, Charsets.UTF_8)+", " +vMsg.msg!!.size)
        // These download checks run before the destination filter below, so they see every type 53
        // and 55 message on the rx topic.
        if (vMsg.msgType == 53) {
            Log.e(TAG, "Enter arrived message starting---> " +messageCounter )
        }
        // the first file packet carries the total packet count
        if (messageCounter == 0 && vMsg.msgType == 53) {
            // A count that does not parse is only logged, and totalPacCount keeps its previous
            // value.
            try{
                isCancelManually=false;
                totalPacCount = Integer.parseInt(String(vMsg.msg!!, Charsets.UTF_8))
            }catch (e:Exception){e.printStackTrace()}

            if (Activity_sdcard_setting.progressDoalog != null) {
                // The progress bar's maximum becomes the announced count.
                Activity_sdcard_setting.progressDoalog!!.max = totalPacCount
            }
        }
        Log.e(TAG, "Total Count---> "+totalPacCount)
        // A type 55 body equal to "cancel succeed", ignoring case, ends the in-progress state.
        if(vMsg.msgType==55&&String(vMsg.msg!!, Charsets.UTF_8)?.equals("cancel succeed", true)!!)
        {
            isCancelManually=true;
        }
        // Keep only messages addressed to this id or broadcast with dstId -1.
        if (vMsg.dstId != gMyId && -1 != vMsg.dstId)
            return;


        if (-1 == vMsg.dstId)
            processBroadcastMsg(topic, vMsg);
        else if (vMsg.dstId == gMyId && vMsg.srcId == 0)
            processMyMsg(topic, vMsg, bpayload);
        else
            Log.e(TAG, "Msg received for invalid dst : " + vMsg.dstId + ", from : " + vMsg.srcId);
    }

    /**
     * Called once paho finishes delivering an outgoing publish. Setting -1 ends the wait in
     * setSettings, reboot and factoryDflt, whose loops stop on any nonzero state, while the get
     * and stats loops stop only above 0 and keep waiting.
     */
    override fun deliveryComplete(token: IMqttDeliveryToken) {
        Log.e(TAG,  "delivery completed")
        gIsMsgRcvd = -1;
    }

    /**
     * Handles dstId -1 messages; only alarms (type 9) are recognised, and the source is the topic
     * text after "alarm/", e.g. "x/alarm/cam1" gives "cam1".
     */
    private fun processBroadcastMsg(topic: String, vMsg: VMsg): Int {
        if (9 == vMsg.msgType) {
            var index: Int = topic.indexOf("alarm/", 0, false);
            var source: String = topic.substring(6 + index, topic.length);
            Log.e(TAG, "Processing MSG_TYPE_ALARM from : " + source);
        }
        else {
            Log.e(TAG, "Unknown msg : " + vMsg.msgType + ", received from : " + topic);
        }

        return 0;
    }

    /**
     * Acts on a reply addressed to this id. Types 1, 7 and 8 store decoded data and set gIsMsgRcvd
     * to 1, or to 2 when decoding yields null; type 12 records a redirect; types 53 and 54 drive
     * the download and listing flows; other types are only logged.
     */
    private fun processMyMsg(topic: String, vMsg: VMsg, payload: ByteArray): Int {
        var ret_val = 0;
        when (vMsg.msgType) {
            3 -> Log.e(TAG, "Processing MSG_TYPE_AUDIO" + "\n")
            4 -> Log.e(TAG, "Processing MSG_TYPE_FILE" + "\n")

            0 -> Log.e(TAG, "Processing MSG_TYPE_KEEP_ALIVE ?????????" + "\n")
            1 -> {
                Log.e(TAG, "Processing MSG_TYPE_GET_CONFIG" + "\n");
                // VUtil.decode returns null for a reply it cannot read, which the waiting
                // getSettings reports as -9.
                mAppSettings = VUtil.decode(vMsg.msg);
                if (mAppSettings == null)
                    gIsMsgRcvd = 2;
                else
                    gIsMsgRcvd = 1;
            }
            2 -> Log.e(TAG, "Processing MSG_TYPE_SET_CONFIG ????????" + "\n")
            8 -> {
                Log.e(TAG, "Processing MSG_TYPE_GET_GRP_STATS" + "\n");
                // Types 7 and 8 share mClientStats, and the pending stats request copies it into
                // its caller's list.
                mClientStats = VUtil.decodeStatLine(vMsg.msg);
                if (mClientStats == null)
                    gIsMsgRcvd = 2;
                else
                    gIsMsgRcvd = 1;
            }
            7 -> {
                Log.e(TAG, "Processing MSG_TYPE_GET_CLI_STATS" + "\n");
                mClientStats = VUtil.decodeStatLine(vMsg.msg);
                if (mClientStats == null)
                    gIsMsgRcvd = 2;
                else
                    gIsMsgRcvd = 1;
            }

            9 -> {
                var index = topic.indexOf("alarm/", 0, false);
                var source = topic.substring(6 + index, topic.length);
                Log.e(TAG, "Processing MSG_TYPE_ALARM from : " + source);
                ret_val = -1;
            }
            53 ->
            {
                Log.e(TAG, "Message Arrived---> "+"\n" + payload);

                val fileDialogue = Activity_sdcard_setting.dialog
                if (fileDialogue != null && fileDialogue.isShowing()) {
                    fileDialogue.dismiss()
                }

                // The first type 53 message (counter 0) only carries the packet total, so it is
                // not stored. Trace with a total of 3: the count message moves the counter to 1;
                // packets A and B are stored and the counter reaches 3, equal to the total, so
                // makeVideo writes A then B.
                if(messageCounter!=0)
                {
                    packetList.add(vMsg.msg!!)
                    Activity_sdcard_setting.progressDoalog!!.max = totalPacCount
                    Activity_sdcard_setting.progressDoalog!!.incrementProgressBy(1)
                }

                messageCounter++;

                Log.e(TAG, "Enter arrived message Ending---> " +messageCounter+ " packetList: " +packetList.size)
                // An equality test, so the file is written once, when the counter hits the total
                // exactly.
                if (messageCounter ==totalPacCount) {

                    // makeVideo moves the file write off the callback thread and closes the
                    // connection when done.
                    makeVideo().execute();
                    try {
                        Log.e(TAG, "Connection close because there are no message in last 20 second--->");
                    }catch (e:Exception){e.printStackTrace()}
                }
                // restart the 20 second inactivity timer
                handler.removeCallbacks(timeRunnable)
                handler.postDelayed(timeRunnable, 20000)
                ret_val = -1;
            }
            54 ->{
                var str=   String(vMsg.msg!!,Charsets.UTF_8);
                if (str.endsWith(",")) {
                    str = str.substring(0, str.length - 1);
                }
                // The listing is handed over with one trailing comma cut off, e.g. "a,b," becomes
                // "a,b". The connection is closed here because getList returns without waiting;
                // paho refuses a plain disconnect from its callback thread.
                getListCallback!!.GetListData(str)
                try {
                    mClient!!.disconnectForcibly(0, 1000)
                    mClient!!.close()
                } catch (me: MqttException) {
                    me.printStackTrace()
                }
                ret_val = -1;
            }

            12 -> {
                Log.e(TAG, "Processing MSG_TYPE_REDIRECT" + "\n");
                var msg:       String = String(vMsg.msg!!, Charsets.UTF_8);
                // The URL starts right after "<mqttUrl name=", which is 14 characters, and ends
                // before " />"; e.g. "<mqttUrl name=X />" gives "X".
                var len :Int = msg.indexOf("<mqttUrl name=", 0, false) + 14;
                var end :Int= msg.indexOf(" />", 0, false);

                gRedirectUrl = msg.substring(len, end);
                Log.e(TAG, "Redirect Url : " + gRedirectUrl!!);
                gIsRedirect = true;
                // Setting 1 as well ends a waiting loop at once; the redirect branch is checked
                // first.
                gIsMsgRcvd = 1;
            }
            else -> Log.e(TAG, "Processing MSG_TYPE_INVALID" + "\n")
        }

        return ret_val;
    }

    /**
     * Opens the talkback connection and, when sndAac is set, creates the AAC encoder at brKbps.
     * Returns 0 on success and -1 if the encoder cannot start or the connection fails, which also
     * resets the talkback flag and encoder. The flag is raised first, so other requests return -10
     * from this point on.
     */
    @Synchronized
    fun startTalkBack( sndAac: Boolean, brKbps : Int):Int
    {
        mIsTalkbackActive = true;
        var ret_val = -1;
        if (sndAac) {
            mSndAac = true;
            mNativeEncoder = NativeAacEncoder();
            // init returns the samples the encoder takes per frame; a negative value means it
            // failed.
            mInPcmSamples = mNativeEncoder!!.init(brKbps);
            if (mInPcmSamples < 0) {
                Log.e(TAG,  "Failed to init NativeAacEncoder");
                mIsTalkbackActive = false;
                mSndAac = false;
                mNativeEncoder =null;
                return  -1;
            }
            mAacMultiple = 4160 / mInPcmSamples;
            Log.e(TAG, "AacIn Samples : " + mInPcmSamples + ", AAC pkt's Cnt : " + mAacMultiple);
        }

        // A fresh FIFO on each start discards samples from any earlier session.
        mPcmFifo = LinkedList<Short>();

        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath().toString())
            Log.e(TAG, "URI : " + mServerAddr + ", Topic : " + mTxTopic);
            var memPersist : MemoryPersistence = MemoryPersistence();
            mClient = MqttClient(mServerAddr, mTxTopic!!, memPersist);
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this)

            var options: MqttConnectOptions = MqttConnectOptions()
            var sslFactory = getMySslSocketFactory(mServerAddr!!);
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory")
                options.setSocketFactory(sslFactory)
            }

            options.setCleanSession(true)
            options.setKeepAliveInterval(20)
            options.setConnectionTimeout(30)
            // No subscription is made, since this session only publishes audio.
            mClient!!.connect(options)
        } catch (e: MqttException) {
            e.printStackTrace()
            mClient = null
            mIsTalkbackActive = false
            Log.e(TAG, "Failed to connect");

            if (sndAac) {
                mSndAac = false;
                mInPcmSamples = -1;
                mNativeEncoder!!.release();
                mNativeEncoder = null;
            }
            return ret_val;
        }
        ret_val = 0
        return ret_val
    }

    /**
     * Queues len samples from linear and, once enough have built up, sends one audio message to
     * uuid. Returns 0 both after sending and while still buffering, -10 without an active
     * talkback, -7 for an invalid uuid, -8 if AAC encoding fails and -1 if the publish fails.
     */
    @Synchronized
    fun writeTalkBackAudio( uuid: String, linear: ShortArray, len: Int):Int
    {
        var fetchData: ShortArray? = null
        if (!mIsTalkbackActive) {
            Log.e(TAG, "Talkback : May be connection is lost OR Talkback not initialised");
            return -10;
        }
        if (VUtil.isUuidValid(uuid) < 0) {
            Log.e(TAG, "UUID is invalid : " +uuid);
            return -7;
        }

        var ret_val : Int = 0;

        var i : Int = 0;
        var ref = 0;
        // All len samples are appended on every call, so the FIFO carries leftovers into the next
        // call.
        while (i < len) {
            mPcmFifo!!.add(linear[i]);
            i++;
        }

        var recSamples :Int = mPcmFifo!!.size;
        var refsize : Int = 4160;
        // Send threshold is mInPcmSamples * mAacMultiple samples for AAC and 4160 for A-law; below
        // it nothing is sent and the samples stay queued. E.g. with 1024-sample frames and 5000
        // queued, 4096 go into one message and 904 remain.
        if (mSndAac) {
            if (recSamples < (mInPcmSamples * mAacMultiple)) {
                Log.e(TAG,  "AAC : InSamples < " + mInPcmSamples * mAacMultiple);
                return 0;
            }
            refsize = mInPcmSamples * mAacMultiple;
        } else {
            if (recSamples < 4160) {
                Log.e(TAG, "ALAW : InSamples < 4160");
                return 0;
            }
            // A-law takes exactly 4160 samples out of the FIFO here; AAC takes its samples frame
            // by frame below.
            fetchData = ShortArray(4160)
            var k = 0;
            while (k < 4160) {
                fetchData[k] = mPcmFifo!!.poll();  ///Clear the fetch data from FIFO
                k++;
            }
        }

        var send_buffer: ByteArray
        // The audio body starts with the uuid tag and a 0 byte; uuid "abc" gives a 17-character
        // tag and buf_len 18, so an A-law body is 18 + 4160 = 4178 bytes.
        var buf: String = "<uuid name=" + uuid + " />";
        var buf_len: Int = buf.length + 1;
        if (mSndAac ) {
            // AAC layout: tag, 0 byte, the AAC_HDR_CUSTOM marker, then the encoded frames; the
            // buffer leaves refsize bytes for encoded output, and ref tracks the next free offset.
            send_buffer = ByteArray(buf_len +refsize +  AAC_HDR_CUSTOM.length);

            var temp = buf.toByteArray()
            System.arraycopy(temp, 0, send_buffer, 0, buf.length);
            send_buffer[buf.length] = 0;
            ref = buf.length + 1 + ref;

            temp = AAC_HDR_CUSTOM.toByteArray()
            System.arraycopy(temp, 0, send_buffer, ref, AAC_HDR_CUSTOM.length);
            ref = ref + AAC_HDR_CUSTOM.length;

            var loop = 0;
            while (loop < mAacMultiple) {
                var ip_data =ShortArray(mInPcmSamples);
                var k = 0;
                while (k < mInPcmSamples) {
                    ip_data[k] = mPcmFifo!!.poll();  ///Clear the fetch data from FIFO
                    k++;
                }

                // The encoder writes into send_buffer at offset ref and returns the bytes it
                // wrote, or a negative value on error.
                var sc = mNativeEncoder!!.encode(ip_data, mInPcmSamples, send_buffer, ref);
                if (sc < 0) {
                    Log.e(TAG, "Failed to encode into AAC");
                    ret_val = -8;
                    return ret_val;
                }
                ref = ref + sc;
                loop++;
            }

            // Trim the buffer to the bytes actually filled, since the encoded frames need not fill
            // the room left for them.
            var new_alloc = ByteArray(ref);  ///final send data
            System.arraycopy(send_buffer, 0, new_alloc, 0, ref);

            send_buffer = new_alloc
        } else {
            send_buffer = ByteArray(buf_len + refsize);

            var temp = buf.toByteArray()
            System.arraycopy(temp, 0, send_buffer, 0, buf.length);
            send_buffer[buf.length] = 0;

            // the first buf_len bytes hold the uuid header
            VUtil.getLinear2Alaw(fetchData, send_buffer, buf_len, refsize);
        }

        var vMsg : VMsg = VMsg();
        vMsg.srcId =gMyId;
        vMsg.dstId = 0;
        vMsg.msgType = 3; // audio
        vMsg.msgLen = send_buffer.size;
        vMsg.msg = send_buffer
        var bpayload = VMsg.encode(vMsg);

        var message: MqttMessage = MqttMessage();
        message.setPayload(bpayload!!);
        // QoS 0: audio messages are published without delivery acknowledgement.
        message.setQos(0);
        message.setRetained(false)

        try {
            mClient!!.publish(mTxTopic, message)
            return ret_val
        } catch (me : MqttPersistenceException) {
            me.printStackTrace();
        } catch ( me: MqttException) {
            me.printStackTrace();
        }

        return -1
    }
    /**
     * Ends talkback: the flag is cleared before disconnecting, so it is reset even if the
     * disconnect throws (then -1 is returned), and the encoder and FIFO are released.
     */
    @Synchronized
    fun stopTalkBack() : Int
    {
        var ret_val : Int= 0;

        try {
            mIsTalkbackActive = false;
            mClient!!.disconnect();
            mClient!!.close();
            mClient = null;
        } catch (me : MqttException) {
            me.printStackTrace();
            ret_val = -1;
        }

        if (mSndAac) {
            mSndAac = false;
            mInPcmSamples = -1;
            if (mNativeEncoder != null) {
                mNativeEncoder!!.release();
                mNativeEncoder = null;
            }
        }

        if (mPcmFifo != null) {
            mPcmFifo!!.clear();
            mPcmFifo =null;
        }
        return ret_val;
    }
    private fun getMySslSocketFactory(server: String): SSLSocketFactory? {
        if (server.startsWith("tcp://"))
            return null;

        var caCf: CertificateFactory;
        try
        {
            caCf = CertificateFactory.getInstance("X.509")
        } catch ( e : CertificateException)
        {
            e.printStackTrace();
            Log.e(TAG, "Failed to create CertificateFactory");
            return null;
        }

        var ca : Certificate? = null;
        var ins : InputStream;
        try {
            // The file is parsed as an X.509 certificate.
            ins = BufferedInputStream(FileInputStream(mRootCaCert));
            ca =  caCf.generateCertificate(ins);
            println("ca=" + ca!!.toString());
            ins.close();
        } catch ( e : FileNotFoundException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to read Ca Cert : " + mRootCaCert!!);
            return null;
        } catch ( e : CertificateException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to parse Ca Cert : " + mRootCaCert!!);
            return null;
        }catch ( e : IOException) {
            e.printStackTrace();
        }

        var keyStoreType : String= KeyStore.getDefaultType();
        var keyStore : KeyStore
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty keystore, which then holds just this CA under the
            // alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch ( e : KeyStoreException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get KeyStore of Type : "+keyStoreType);
            return null;
        } catch ( e : NoSuchAlgorithmException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get KeyStore of Type : "+keyStoreType);
            return null;
        } catch ( e :CertificateException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get KeyStore of Type : "+keyStoreType);
            return null;
        } catch ( e: IOException) {
            e.printStackTrace();
            Log.e(TAG,  "Failed to get KeyStore of Type : "+keyStoreType);
            return null;
        }

        var tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        var tmf : TrustManagerFactory
        try {
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
        } catch ( e: NoSuchAlgorithmException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get TrustManager with : "+tmfAlgorithm);
            return null;
        } catch ( e : KeyStoreException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get TrustManager with : "+tmfAlgorithm);
            return null;
        }

        var context : SSLContext
        try {
            context = SSLContext.getInstance("TLS");
            // Only the trust managers are supplied; the key manager and random source arguments
            // are null, leaving provider defaults.
            context.init(null, tmf.trustManagers, null);
        } catch ( e: NoSuchAlgorithmException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to init SSL Context");
            return null;
        } catch ( e : KeyManagementException) {
            e.printStackTrace();
            Log.e(TAG, "Failed to init SSL Context");
            return null;
        }
        return context.socketFactory;
    }

    /**
     * Requests a listing of directoryName on the device with type 54 and returns right after
     * publishing; the listing reaches getListCallback from the type 54 handler, which also closes
     * the connection. Returns -10 during talkback, -7 for an invalid uuid and -1 if connecting
     * fails.
     */
    @Synchronized
fun getList(uuid:String,getListCallback:Activity_sdcard_setting.getListData,directoryName:String):Int {
        this.getListCallback = getListCallback;
        Log.e(TAG, "getList");
        if (mIsTalkbackActive) {
            Log.e(TAG, "Sorry : Talkback is active");
            return -10;
        }
        if (VUtil.isUuidValid(uuid) < 0) {
            Log.e(TAG, "UUID is invalid : " + uuid);
            return -7;
        }
        var ret_val: Int = 0;
        gIsMsgRcvd = 0
        gIsRedirect = false
        mIsConnected = true

        var uid = uuid + "," + directoryName;
        // E.g. uuid "abc" and directory "d" give "<uuid name=abc,d>" followed by a 0 byte.
        var buf: String = "<uuid name=" + uid + ">" //name= uuid+,+directoryName;
        var len: Int = buf.length + 1
        var tempbytearray = buf.toByteArray()
        var emsg = ByteArray(len);
        System.arraycopy(tempbytearray, 0, emsg, 0, len - 1);
        emsg[len - 1] = 0;
        var vMsg: VMsg = VMsg()

        vMsg.srcId =gMyId
        vMsg.dstId = 0
        vMsg.msgType = 54; // directory listing
        vMsg.msgLen = len
        vMsg.msg = emsg
        var bpayload = VMsg.encode(vMsg)

        var message: MqttMessage = MqttMessage()
        message.setPayload(bpayload!!)
        message.setQos(0)
        message.setRetained(false)

        var t: Int = 0
        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath())
            Log.e(TAG, "URI : " + mServerAddr + ", Topic : " + mTxTopic)
            var persistence: MemoryPersistence = MemoryPersistence()
            mClient = MqttClient(mServerAddr, mTxTopic!!, persistence)
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this)
            var options: MqttConnectOptions = MqttConnectOptions()
            var sslFactory = getMySslSocketFactory(mServerAddr!!)
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory")
                options.setSocketFactory(sslFactory)
            }
            options.setCleanSession(true)
            t = 20
            options.setKeepAliveInterval(20)
            options.setConnectionTimeout(30)
            mClient!!.connect(options)
            mClient!!.subscribe(mRxTopic, 0)
            mClient!!.publish(mTxTopic, message)
        } catch (me: MqttException) {
            me.printStackTrace()
            mClient = null
            connectionFail()
            Log.e(TAG, "Connection Failed")
            ret_val = -1
            return ret_val
        }
        // No wait precedes these checks, so 0 is returned when no callback has yet set a state
        // that matches.
        Log.e(TAG, "t : " + t + ", c : " + mIsConnected + ", r : " + gIsMsgRcvd)
        if (true == gIsRedirect) {
            ret_val = 7
            Log.e(TAG, "Got Redirected : " + gRedirectUrl!!)
            mListener!!.onRedirect(gRedirectUrl!!)
        } else if (2 == gIsMsgRcvd) {
            ret_val = -9
            Log.e(TAG, "Got Failed Msg Processing" + "\n")
        } else if (1 == gIsMsgRcvd) {
            Log.e(TAG, "Got Get config Msg")
            ret_val = 0
        } else if (!mIsConnected) {
            Log.e(TAG, "Got Disconnected 8")
            ret_val = -1
        }

      return ret_val;
    }
    /**
     * Asks the device to stop the current transfer with type 55 and returns right after
     * publishing. The device's "cancel succeed" reply is recognised in messageArrived, which
     * clears the in-progress state.
     */
    @Synchronized
    fun cancelDownloading(uuid:String, getcancelDownloading: Activity_sdcard_setting.getCancelDownloading): Int {
        getCancelDownloading = getcancelDownloading;
        Log.e(TAG, "getList");
        if (mIsTalkbackActive) {
            Log.e(TAG, "Sorry : Talkback is active");
            return -10;
        }
        if (VUtil.isUuidValid(uuid) < 0) {
            Log.e(TAG, "UUID is invalid : " + uuid);
            return -7;
        }
        var ret_val: Int = 0;
        gIsMsgRcvd = 0
        gIsRedirect = false
        mIsConnected = true

        var buf: String = "<uuid name=" + uuid + ">"
        var len: Int = buf.length + 1
        val tempbytearray = buf.toByteArray()
        var emsg = ByteArray(len);
        System.arraycopy(tempbytearray, 0, emsg, 0, len - 1);
        emsg[len - 1] = 0;
        val vMsg: VMsg = VMsg()

        vMsg.srcId = gMyId
        vMsg.dstId = 0
        vMsg.msgType = 55; // cancel downloading
        vMsg.msgLen = len
        vMsg.msg = emsg
        val bpayload = VMsg.encode(vMsg)

        val message: MqttMessage = MqttMessage()
        message.setPayload(bpayload!!)
        message.setQos(0)
        message.setRetained(false)

        try {
            System.setProperty("user.dir", Environment.getExternalStorageDirectory().getAbsolutePath().toString())
            Log.e(TAG, "URI : " + mServerAddr + ", Topic : " + mTxTopic)
            val persistence: MemoryPersistence = MemoryPersistence()
            mClient = MqttClient(mServerAddr, mTxTopic!!, persistence)
            mClient!!.setTimeToWait(30000)
            mClient!!.setCallback(this)
            val options: MqttConnectOptions = MqttConnectOptions()
            val sslFactory = getMySslSocketFactory(mServerAddr!!)
            if (sslFactory != null) {
                Log.e(TAG, "will use SSLSocketFactory")
                options.setSocketFactory(sslFactory)
            }
            options.setCleanSession(true)
            options.setKeepAliveInterval(20)
            options.setConnectionTimeout(30)
            mClient!!.connect(options)
            mClient!!.subscribe(mRxTopic, 0)
            mClient!!.publish(mTxTopic, message)
        } catch (me: MqttException) {
            me.printStackTrace()
            mClient = null
            connectionFail()
            Log.e(TAG, "Connection Failed")
            ret_val = -1
            return ret_val
        }
        Log.e(TAG, "t : " + 20 + ", c : " + mIsConnected + ", r : " + gIsMsgRcvd)
        if (gIsRedirect) {
            ret_val = 7
            Log.e(TAG, "Got Redirected : " + gRedirectUrl!!)
            mListener!!.onRedirect(gRedirectUrl!!)
        } else if (2 == gIsMsgRcvd) {
            ret_val = -9
            Log.e(TAG, "Got Failed Msg Processing" + "\n")
        } else if (1 == gIsMsgRcvd) {
            Log.e(TAG, "Got Get config Msg")
            ret_val = 0
        } else if (!mIsConnected) {
            Log.e(TAG, "Got Disconnected 9")
            ret_val = -1
        }

        return ret_val;
    }
    /**
     * Builds a hex string from a time-stamped MD5: the hash covers "user:pass:tm:isSuper" with tm
     * in whole seconds since the epoch, and the hex encodes the query-style string carrying tm,
     * the hash, the user and isSuper but not the password.
     */
    private fun getMqttAuthHex( user: String, pass: String, isSuper: Int): String {
        // payload format: "t=<time>&m=<md5>&u=<user>&s=<isSuper>"

        val date = Date()
        val tm: Int = (date.time / 1000).toInt()
        var mPayload : String =  user +":" + pass +":" + tm + ":" +isSuper
        var md5Str = VUtil.getMd5(mPayload);
        Log.e(TAG, "MD5(" + user + ":***:" + tm + ":" + isSuper + ")=" + md5Str)
        mPayload = "t=" +tm +"&m=" +md5Str +"&u=" +user +"&s=" +isSuper
        var hexStr :String  = VUtil.convertToHex(mPayload)
        Log.e(TAG, "HEX(" +mPayload +")="+hexStr)
        return hexStr;
    }

}
