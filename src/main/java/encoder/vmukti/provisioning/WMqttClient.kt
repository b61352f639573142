/*
 * Runs an MQTT client on its own background thread that trades framed VMsg messages with a server
 * over per-client tx and rx topics, and hands decoded replies to an OnAppSettingsListener. The
 * constructor builds the client id and topics and starts the thread at once. run() then loops: it
 * connects, subscribes to the rx topic and every remembered alarm topic, and polls once a second
 * for one outgoing message. The send methods never publish themselves; under the object lock they
 * park a VMsg addressed from gMyId to destination 0 in gPendingMsg, which the worker publishes and
 * clears. Incoming messages arrive on the Paho callback thread, are filtered by destination id and
 * dispatched by message type.
 */
package encoder.vmukti.provisioning

import android.util.Log

import kotlin.text.Charsets

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttPersistenceException
import org.eclipse.paho.client.mqttv3.MqttSecurityException

class WMqttClient(serverAddr: String, listener: OnAppSettingsListener) : Runnable,
    MqttCallback {
    /**
     * stopClient clears this from the caller's thread while both loops in run() read it; volatile
     * makes the worker see the change.
     */
    @Volatile private var mIsRunning: Boolean = false
    private var mThread: Thread? = null
    private var mServerAddr:String
    private var mRxTopic:String
    private var mTxTopic:String
    private var mUuid:String
    /**
     * CRC32 of mUuid; it is sent as srcId on every outgoing message and compared with dstId on
     * incoming ones.
     */
    private var gMyId = -1
    private var mClient:MqttClient? = null
    /**
     * Set true after a successful connect and false by connectionLost on the callback thread; when
     * it turns false the inner loop in run() breaks and the outer loop reconnects.
     */
    @Volatile private var mIsConnected: Boolean = false
    private var mListener: OnAppSettingsListener
    /**
     * One-slot outbox: while non-null, every send method refuses with "Busy" until the worker
     * publishes it and sets it back to null, so at most one message waits at a time.
     */
    private var gPendingMsg: MqttMessage? = null
    /**
     * Alarm topics subscribed so far, kept so run() can subscribe them again after each reconnect,
     * since a clean session starts with no subscriptions.
     */
    private val mAlarmTopics = mutableSetOf<String>()

    init {
        // Client id made of six random decimal digits.
        mUuid = "andMob-"+(Math.random() * 10).toInt() +
                (Math.random() * 10).toInt() +
                (Math.random() * 10).toInt() +
                (Math.random() * 10).toInt() +
                (Math.random() * 10).toInt() +
                (Math.random() * 10).toInt()

        mIsRunning = false
        mServerAddr = serverAddr
        mListener = listener

        // Both topics end in mUuid, so each instance publishes and listens on its own pair.
        mTxTopic = "examplecam/VCam1_1/tx/"+mUuid
        mRxTopic = "examplecam/VCam1_1/rx/"+mUuid
        gMyId = VUtil.crc32(mUuid)

        Log.e(TAG, "UUID : "+Integer.toHexString(gMyId))

        // The thread starts inside the constructor, after every field has a value, so constructing
        // the object is enough to begin connecting.
        mThread = Thread(this)
        mThread!!.start()
    }

    /**
     * Clearing the flag ends both loops in run(), and the interrupt cuts short a one-second sleep;
     * run() then disconnects and closes the client on the worker thread.
     */
    fun stopClient() {
        mIsRunning=false
        mThread!!.interrupt()
        mThread = null
    }

    /**
     * Returns false when validateConfig gives a negative result or a message is already waiting;
     * otherwise it queues the encoded settings as type 2. True means queued, not delivered.
     */
    @Synchronized public fun sendSetConfigMsg(settings:AppSettings) : Boolean{
        if(0 > VUtil.validateConfig(settings)) {
            Log.e(TAG, "Settings are invalid")
            return false
        }

        if(null != gPendingMsg) {
            Log.e(TAG, "Busy")
            return false
        }

        VUtil.printConfig(settings);
        val setMsgBuf = VUtil.encode(settings)
        val msgToSend = VMsg()
        msgToSend.msgType    = 2
        msgToSend.msgLen     = setMsgBuf!!.size
        msgToSend.srcId      = gMyId
        // destination 0 is the server
        msgToSend.dstId      = 0
        msgToSend.msg        = setMsgBuf
        var sendBuf = VMsg.encode(msgToSend)

        val message = MqttMessage()
        message.payload     = sendBuf
        message.qos     = 0
        message.isRetained = false

        // The worker publishes this on its next one-second tick once connected; until then the
        // slot stays full and other sends get "Busy".
        gPendingMsg = message
        return true
    }

    /**
     * Unlike the other send methods this subscribes at once instead of queueing, so it needs
     * mClient, which exists only after run() has created it. The topic is remembered only if
     * subscribe succeeds.
     */
    @Synchronized public fun sendAlarmSubscribe(uuid:String) : Boolean {
        if(null == mClient) {
            return false;
        }

        if(0 > VUtil.isUuidValid(uuid)) {
            Log.e(TAG, "UUID is invalid : " + uuid)
            return false;
        }

        val topicToSubscribe = "examplecam/VCam1_1/alarm/" + uuid

        try {
            mClient!!.subscribe(topicToSubscribe, 0)
            mAlarmTopics.add(topicToSubscribe)
            return true
        } catch (e: MqttException) {
            e.printStackTrace()
            return false;
        }
    }

    /**
     * Queues a type 1 request whose body is the text "<uuid name=X >" followed by a zero byte. For
     * uuid "abc" the text has 16 characters, so uuidBuf and msgLen are 17.
     */
    @Synchronized fun sendGetConfigMsg(uuid:String) : Boolean {
        if(0 > VUtil.isUuidValid(uuid)) {
            Log.e(TAG, "UUID is invalid : " + uuid)
            return false;
        }
        if(null != gPendingMsg) {
            Log.e(TAG, "Busy")
            return false
        }

        val strUuid = "<uuid name=" + uuid + " >"
        // The buffer is sized from the character count plus one terminating byte; for ASCII text
        // this equals the encoded byte count.
        val uuidBuf = ByteArray(strUuid.length + 1)
        System.arraycopy(strUuid.toByteArray(Charsets.UTF_8), 0, uuidBuf, 0, strUuid.length)
        uuidBuf[strUuid.length] = 0x00

        val msgToSend = VMsg()
        msgToSend.msgType    = 1
        msgToSend.msgLen     = uuidBuf.size
        msgToSend.srcId      = gMyId
        msgToSend.dstId      = 0
        msgToSend.msg        = uuidBuf
        var sendBuf = VMsg.encode(msgToSend)

        var message = MqttMessage()
        message.payload = sendBuf!!
        message.qos     = 0
        message.isRetained = false

        gPendingMsg = message
        return true
    }

    /**
     * Queues a type 8 request with body "<grUuid name=X >" plus a zero byte; grUuid goes through
     * no isUuidValid check. The server's type 8 reply is decoded in processMyMsg.
     */
    @Synchronized fun sendGetGroupStatsMsg(grUuid: String):Boolean {

        if (null != gPendingMsg) {
            Log.e(TAG, "Busy")
            return false
        }

        val strUuid = "<grUuid name=" + grUuid + " >"
        val uuidBuf = ByteArray(strUuid.length + 1)
        System.arraycopy(strUuid.toByteArray(Charsets.UTF_8), 0, uuidBuf, 0, strUuid.length)
        uuidBuf[strUuid.length] = 0x00

        val msgToSend = VMsg()
        msgToSend.msgType = 8
        msgToSend.msgLen = uuidBuf.size
        msgToSend.srcId = gMyId
        msgToSend.dstId = 0
        msgToSend.msg = uuidBuf
        var sendBuf = VMsg.encode(msgToSend)

        var message = MqttMessage()
        message.payload = sendBuf!!
        message.qos = 0
        message.isRetained = false

        gPendingMsg = message
        return true
    }

    /**
     * Same framing as sendGetConfigMsg, with message type 11.
     */
    @Synchronized fun sendRebootCmd(uuid:String) : Boolean {
        if(0 > VUtil.isUuidValid(uuid)) {
            Log.e(TAG, "UUID is invalid : " + uuid)
            return false;
        }
        if(null != gPendingMsg) {
            Log.e(TAG, "Busy")
            return false
        }

        var strUuid = "<uuid name=" + uuid + " >"
        var uuidBuf = ByteArray(strUuid.length+1)
        System.arraycopy(strUuid.toByteArray(Charsets.UTF_8),0, uuidBuf,0, strUuid.length)
        uuidBuf[strUuid.length] = 0x00

        val msgToSend = VMsg()
        msgToSend.msgType    = 11
        msgToSend.msgLen     = uuidBuf.size
        msgToSend.srcId      = gMyId
        msgToSend.dstId      = 0
        msgToSend.msg        = uuidBuf
        var sendBuf = VMsg.encode(msgToSend)

        var message = MqttMessage()
        message.payload = sendBuf!!
        message.qos     = 0
        message.isRetained = false

        gPendingMsg = message
        return true
    }

    /**
     * Same framing as sendGetConfigMsg, with message type 10.
     */
    @Synchronized fun sendDefaultCmd(uuid:String) : Boolean {

        if(0 > VUtil.isUuidValid(uuid)) {
            Log.e(TAG, "UUID is invalid : " + uuid)
            return false;
        }

        if(null != gPendingMsg) {
            Log.e(TAG, "Busy")
            return false
        }

        var strUuid = "<uuid name=" + uuid + " >"
        var uuidBuf = ByteArray(strUuid.length+1)

        System.arraycopy(strUuid.toByteArray(Charsets.UTF_8),0, uuidBuf,0, strUuid.length)
        uuidBuf[strUuid.length] = 0x00

        val msgToSend = VMsg()
        msgToSend.msgType    = 10
        msgToSend.msgLen     = uuidBuf.size
        msgToSend.srcId      = gMyId
        msgToSend.dstId      = 0
        msgToSend.msg        = uuidBuf
        var sendBuf = VMsg.encode(msgToSend)

        var message = MqttMessage()
        message.payload = sendBuf!!
        message.qos     = 0
        message.isRetained = false

        gPendingMsg = message
        return true
    }

    override fun run() {
        mIsRunning     = true
        mIsConnected   = false
        mClient        = null

        try {
            // The two-argument MqttClient constructor uses Paho's default file persistence, which
            // stores its data under the directory named by user.dir.
            System.setProperty("user.dir", "/sdcard")
            Log.e(TAG, "URI : " + mServerAddr + ", Topic : " + mTxTopic)

            // The tx topic doubles as the MQTT client id.
            mClient = MqttClient(mServerAddr, mTxTopic!!)
            // Limits blocking client calls such as subscribe and publish to 30000 ms.
            mClient!!.timeToWait = 30000

        } catch (e: MqttException) {
            e.printStackTrace()
            Log.e(TAG, "Fatal Error : Failed to get MqttClient")
            mClient = null
            // No retry here: mClient stays null, the thread ends and sendAlarmSubscribe returns
            // false from then on.
            return
        }

        mClient!!.setCallback(this)

        val connOpt = MqttConnectOptions()
        // Clean session, a 20 second keep-alive and a 30 second connect timeout.
        connOpt.isCleanSession = true
        connOpt.keepAliveInterval = 20
        connOpt.connectionTimeout = 30

        // Outer loop: wait one second, connect and subscribe; any failure goes round again, so
        // connecting is retried roughly every second plus the time the failed attempt took.
        while (mIsRunning == true) {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            try {
                mClient!!.connect(connOpt)
                mIsConnected = true
            } catch (e: MqttSecurityException) {
                e.printStackTrace()
                Log.e(TAG, "Failed to connect MqttSecurityException")
                continue
            } catch (e: MqttException) {
                e.printStackTrace()
                Log.e(TAG, "Failed to connect MqttException")
                continue
            }

            try {
                mClient!!.subscribe(mRxTopic, 0)
                // Holds the lock while iterating because sendAlarmSubscribe adds to mAlarmTopics
                // under the same lock.
                synchronized(this) {
                    for (topic in mAlarmTopics) mClient!!.subscribe(topic, 0)
                }
            } catch (e: MqttException) {
                e.printStackTrace()
                Log.e(TAG, "Failed to subscribe")
                continue
            }

            // Inner loop: while connected, check the outbox once a second.
            while (mIsRunning == true) {
                if (mIsConnected == false)
                    break

                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                if (gPendingMsg != null) {
                    Log.e(TAG, "Sending Pending Message")
                    try {
                        mClient!!.publish(mTxTopic, gPendingMsg)
                        // The slot is cleared only after publish returns; if it throws, the
                        // message stays and is tried again on the next tick.
                        gPendingMsg = null
                    } catch (e: MqttPersistenceException) {
                        e.printStackTrace()
                    } catch (e: MqttException) {
                        e.printStackTrace()
                    }
                }

            } //while (mIsRunning == true)
        } //while (mIsRunning == true)

        // Disconnect and close sit in separate try blocks, so a failed disconnect still lets close
        // run.
        try {
            if (mClient!!.isConnected) mClient!!.disconnect()
        } catch (e: MqttException) {
            e.printStackTrace()
        }
        try {
            mClient!!.close()
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    } //run

    companion object {
        private val TAG = "Examplecam_WMqttClient"
    }

    /**
     * Only clears the flag; the worker notices it at the top of its inner loop and falls back to
     * reconnecting.
     */
    override fun connectionLost(cause: Throwable) {

        Log.e(TAG,  "connectionLost : ")
        cause.printStackTrace()
        mIsConnected = false
    }

    /**
     * Runs on the Paho callback thread and holds the same lock as the send methods, so a reply
     * queued in processMyMsg cannot interleave with them. Example: dstId equal to gMyId with srcId
     * 5 passes the first filter but is logged as invalid.
     */
    override fun messageArrived(topic: String, message: MqttMessage) {
        synchronized(this) {

            if (message.payload == null) {
                Log.e(TAG, "Rcvd Msg with null payload")
                return
            }

            Log.e(TAG, "messageArrived : " + topic + ", Len : " + message.payload!!.size)
            val rcvdMsg = VMsg.decode(message.payload)

            // destination -1 is a broadcast, source 0 is the server
            if (rcvdMsg.dstId != gMyId && rcvdMsg.dstId != -1)
                return

            if (rcvdMsg.dstId == -1) {
                processBroadcastMsg(topic, rcvdMsg)
            } else if (rcvdMsg.dstId == gMyId && rcvdMsg.srcId == 0) {
                processMyMsg(topic, rcvdMsg)
            } else {
                Log.e(
                    TAG,
                    "Msg received for invalid dst : " + rcvdMsg.dstId + ", from : " + rcvdMsg.srcId
                )
            }
        }
    }

    override fun deliveryComplete(token: IMqttDeliveryToken) {
    }

    /**
     * Handles only type 9 and always returns 0. The alarm source is the topic text after "alarm/",
     * so "examplecam/VCam1_1/alarm/XYZ" yields "XYZ".
     */
    private fun processBroadcastMsg(topic: String, vMsg: VMsg): Int {
        when (vMsg.msgType) {
            9 -> {
                Log.e(TAG, "Processing MSG_TYPE_ALARM")
                val uuid = topic.substring(topic.indexOf("alarm/") + 6, topic.length)
                mListener.onAlarm(uuid)
            }
            else -> Log.e(
                TAG,
                "Unknown msg : " + vMsg.msgType + ", received from : " + topic
            )
        }
        return 0
    }

    /**
     * Returns -1 for type 9 and 0 for every other type.
     */
    private fun processMyMsg(topic: String, vMsg: VMsg): Int {
        var ret = 0

        when (vMsg.msgType) {
            4 -> Log.e(TAG, "Processing MSG_TYPE_FILE\n")
            1 -> {
                Log.e(TAG, "Processing MSG_TYPE_SET_CONFIG\n")
                val settings = VUtil.decode(vMsg.msg)
                mListener.onSetSettings(settings)
            }
            // Here type 2 means the server asks for this client's settings; the reply is built
            // from the listener and queued in the one-slot outbox for the worker to publish.
            2 -> {
                Log.e(TAG, "Processing MSG_TYPE_GET_CONFIG\n");
                val settings = mListener.onGetSettings()
                VUtil.printConfig(settings);
                val setMsgBuf = VUtil.encode(settings)
                val msgToSend = VMsg()
                msgToSend.msgType = 2
                msgToSend.msgLen = setMsgBuf.size
                msgToSend.srcId = gMyId
                msgToSend.dstId = 0
                msgToSend.msg = setMsgBuf
                val sendBuf: ByteArray? = VMsg.encode(msgToSend)

                val message = MqttMessage()
                message.payload = sendBuf
                message.qos = 0
                message.isRetained = false

                gPendingMsg = message
            }
            3 -> Log.e(TAG, "Processing MSG_TYPE_AUDIO\n");
            9 -> {
                Log.e(TAG, "Processing MSG_TYPE_ALARM\n")
                val uuid = topic.substring(topic.indexOf("alarm/") + 6, topic.length)
                mListener.onAlarm(uuid)
                ret = -1
            }
            0 -> Log.e(TAG, "Processing MSG_TYPE_KEEP_ALIVE\n")
            8 -> {
                Log.e(TAG, "Processing MSG_TYPE_GET_GRP_STATS\n");
                val result = VUtil.decodeStatLine(vMsg.msg)
                mListener.onGroupStats(result)
            }

            // The body is text such as "<mqttUrl name=X />"; the part between the prefix and " />"
            // ("X") goes to the listener, and this client keeps its current connection.
            12 -> {
                Log.e(TAG, "Processing MSG_TYPE_REDIRECT\n")
                var strUri = String(vMsg.msg, Charsets.UTF_8)
                val prefix = "<mqttUrl name="
                val suffix = " />"
                var indexStart = strUri.indexOf(prefix)
                var indexEnd = strUri.indexOf(suffix)

                val uri = strUri.substring(indexStart + prefix.length, indexEnd)
                Log.e(TAG, "Redirect Url : "+uri)
                mListener.onRedirect(uri)
            }

            else -> Log.e(TAG, "Processing MSG_TYPE_INVALID\n")
        }

        return ret
    }
}
