/*
 * Keeps an MQTT session with a configuration server on a background thread that the constructor
 * starts, using a tx and an rx topic built from the stream name. run() waits for a stream name,
 * connects with a last-will message, subscribes to the rx topic, then loops about once a second.
 * In each connection it asks for the config once, sends a keep-alive every 30 passes and publishes
 * any reply that messageArrived queued. Paho calls connectionLost and messageArrived on its own
 * thread, and they share mIsConnected and gPendingMsg with run(). stopClient ends the loops, after
 * which run() publishes a disconnect message and closes the client.
 */
package encoder.vmukti.provisioningLocal;

import android.util.Log;

import encoder.vmukti.gui.SettingsManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class JMqttClient implements Runnable, MqttCallback 
{
	private static final String TAG = "Vmukti_JMqttClient";
	private MqttClient mClient = null;
	private String mServerAddr = null;
	/**
	 * stopClient writes these flags and the worker thread reads them, which is why they are
	 * volatile; Paho's connectionLost also clears mIsConnected.
	 */
	private volatile boolean mIsRunning = false;
	private volatile boolean mIsConnected = false;
	private Thread mThread = null;
	private OnAppSettingsListener mListener = null;
	private String mStreamName = null;
    private String mTxTopic = null;
    private String mRxTopic = null;
    /**
     * Stays -1 until it is derived from the stream name; messageArrived drops any message whose
     * dstId differs from it.
     */
    private int gMyId = -1;
    /**
     * processMyMsg sets this on the callback thread, and the run loop publishes and clears it;
     * every new connection resets it to null.
     */
    private MqttMessage gPendingMsg = null;
    private SettingsManager mSettingMngr;
	
    /**
     * The worker thread starts before this returns, so the client is live as soon as it is
     * constructed; run() rebuilds the topics and id here once the stream name is non-empty.
     */
    public JMqttClient(String serverAddr, SettingsManager settingMngr, OnAppSettingsListener listener)
	{
    	mServerAddr = serverAddr;
    	mListener = listener;
    	mSettingMngr = settingMngr;
    	
    	mStreamName = mSettingMngr.getStreamName();
    	
		mTxTopic = "vmukti/VEncoder1_0/tx/" + mStreamName;
		mRxTopic = "vmukti/VEncoder1_0/rx/" + mStreamName; 		
		gMyId = VUtil.getStreamId(mStreamName);
	    
		mThread = new Thread(this);
		mThread.start();
	}
    /**
     * Clears the running flag and interrupts any sleep so that run() leaves its loops at the next
     * check and sends the disconnect message; it does not wait for the thread to finish.
     */
    public void stopClient()
    {
        mIsRunning = false;
        mThread.interrupt();
        mThread = null;
    }
    
	public void run() 
	{
		mIsRunning = true;
		mIsConnected = false;

		// Wait until a stream name is available
    	while(mIsRunning && (mStreamName = mSettingMngr.getStreamName()).isEmpty())
    	{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
					e.printStackTrace();
			}
    	}
		// Rebuilt because the stream name may have changed since the constructor ran.
		mTxTopic = "vmukti/VEncoder1_0/tx/" + mStreamName;
		mRxTopic = "vmukti/VEncoder1_0/rx/" + mStreamName;
		gMyId = VUtil.getStreamId(mStreamName);
    	
    	String serverAddr = mServerAddr;    	
	   
    	try {
    		// Paho's default file persistence stores its data under user.dir, so this points it at
    		// external storage.
    		System.setProperty("user.dir", "/sdcard/");
			// The tx topic is also used as the client id.
			mClient = new MqttClient(serverAddr, mTxTopic);
			// Blocking client calls wait at most 30000 ms for completion.
			mClient.setTimeToWait(30000);
			
		} catch (MqttException e1) {
			e1.printStackTrace();
			Log.e(TAG, "Failed to get MqttClient");
			return;
		}
    	
    	String WILLMSG = "BYE:"+mStreamName;
    	// The payload is the text plus one zero byte, e.g. BYE:cam1 gives 9 bytes; the broker
    	// publishes it on the tx topic if the session ends without a disconnect.
    	byte[] willMessage = new byte[WILLMSG.length()+1];
    	System.arraycopy(WILLMSG.getBytes(), 0, willMessage, 0, WILLMSG.length());
    	willMessage[WILLMSG.length()] = '\0';
    	mClient.setCallback(this);
        MqttConnectOptions connOpts = new MqttConnectOptions();
        // A clean session keeps no subscriptions across reconnects, so subscribe must run after
        // every connect; the keep-alive is 20 s and the connect timeout is 30 s.
        connOpts.setCleanSession(true);
        connOpts.setKeepAliveInterval(20);
        connOpts.setConnectionTimeout(30);
        connOpts.setWill(mTxTopic, willMessage, 0, false);
        
    	while(mIsRunning)
    	{
			// 1. Connect
			try {
				// A one-second pause comes before every connect attempt, the first included, so a
				// failed connect or subscribe is retried about once a second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
	    	try {
				mClient.connect(connOpts);
				mIsConnected = true;
			}  catch (MqttSecurityException e) {
				e.printStackTrace();
				Log.e(TAG, "Failed to connect MqttSecurityException");
				continue;
			} catch (MqttException e) {
				e.printStackTrace();
				Log.e(TAG, "Failed to connect MqttException");
				continue;
			}
	    	
	    	// 2. Subscribe to Response Topic
	    	try {
				mClient.subscribe(mRxTopic, 0);
			} catch (MqttException e) {
				e.printStackTrace();
				Log.e(TAG, "Failed to subscribe");
				continue;				
			}
	    	
	    	// State for each connection: any stale pending reply is dropped, and the config
	    	// request goes out again after each reconnect.
	    	gPendingMsg = null;
	    	boolean askConfig = true;
	    	int counter = 0;
	    	
	    	while(mIsRunning && mIsConnected)		// Loop to send Messages
	    	{
	    		// 1. Send Config request
	    		if(true == askConfig)
	    		{
		    		// For stream cam1 this gives the 19-character <client name=cam1 > plus a zero
		    		// byte, 20 bytes in all.
		    		String cliStr = "<client name="+mStreamName+" >";
		    		byte[] reqMsg = new byte[cliStr.length() + 1];
		    		System.arraycopy(cliStr.getBytes(), 0, reqMsg, 0, cliStr.length());
		    		reqMsg[cliStr.length()] = '\0';
		    		
		    		VMsg txMsg = new VMsg();
		        	txMsg.srcId = gMyId;
		        	txMsg.dstId = VMsg.ADDR_ID_CONF_SERVER;
		        	txMsg.msgType = VMsg.MSG_TYPE_GET_CONFIG;
		        	txMsg.msgLen = reqMsg.length;
		        	txMsg.msg = reqMsg;
		        	
		        	byte[] txMsgBuffer = VMsg.encode(txMsg);
		    		
		    		MqttMessage pubMsg = new MqttMessage();
		            pubMsg.setPayload(txMsgBuffer);
		            pubMsg.setQos(0);
		            pubMsg.setRetained(false);    		
		            
		            try {
		            	Log.e(TAG, "@onBoot, asking for config");		            
					    mClient.publish(mTxTopic, pubMsg);
		            
					} catch (MqttPersistenceException e1) {
						e1.printStackTrace();
						Log.e(TAG, "Failed to publish MqttPersistenceException");
						// A failed publish ends the inner loop and leads to a new connect attempt;
						// askConfig is cleared either way, so the request goes out again only
						// after a reconnect.
						mIsConnected = false;
					} catch (MqttException e1) {
						e1.printStackTrace();
						Log.e(TAG, "Failed to publish MqttException");
						mIsConnected = false;
					}
		            askConfig = false;
	    		}
	    		
	    		// 2. Send Keep Alive Message
	    		if(counter % 30 == 0)
	    		{
		    		byte[] kaMsg = new byte[mStreamName.length()+1];
		    		Log.e(TAG,"Sending KEEP-ALIVE");
		    		System.arraycopy(mStreamName.getBytes(), 0, kaMsg, 0, mStreamName.length());
		    		kaMsg[mStreamName.length()] = '\0';

		    		VMsg txMsg = new VMsg();
		        	txMsg.srcId = gMyId;
		        	txMsg.dstId = VMsg.ADDR_ID_CONF_SERVER;
		        	txMsg.msgType = VMsg.MSG_TYPE_KEEP_ALIVE;
		        	txMsg.msgLen = kaMsg.length;
		        	txMsg.msg = kaMsg;
		        	
		        	byte[] txMsgBuffer = VMsg.encode(txMsg);
		    		
		    		MqttMessage pubMsg = new MqttMessage();
		        	pubMsg.setPayload(txMsgBuffer);
		        	pubMsg.setQos(0);
		        	pubMsg.setRetained(false);
		            
		        	try {
						mClient.publish(mTxTopic, pubMsg);
					} catch (MqttPersistenceException e1) {
						e1.printStackTrace();
						Log.e(TAG, "Failed to publish MqttPersistenceException");
						mIsConnected = false;
					} catch (MqttException e1) {
						e1.printStackTrace();
						Log.e(TAG, "Failed to publish MqttException");
						mIsConnected = false;
					}
					counter = 0;
	    		}

	    		try {
					Thread.sleep(1000);
				} catch (InterruptedException e)
	    		{
						e.printStackTrace();
				}
	    		counter++;

	    		// 3. Check pending Message
	    		if(gPendingMsg != null)
	    		{
	    			Log.e(TAG,"Sending Pending Message");
	        		try {
						mClient.publish(mTxTopic, gPendingMsg);
						gPendingMsg = null;
					} catch (MqttPersistenceException e1) {
						e1.printStackTrace();
					} catch (MqttException e1) {
						e1.printStackTrace();
					}
	    		}
	    	}
    	}
		
		// Reached only after stopClient clears mIsRunning; if the connection is already gone, the
		// publish fails and is only logged.
		VMsg txMsg = new VMsg();
    	txMsg.srcId = gMyId;
    	txMsg.dstId = VMsg.ADDR_ID_CONF_SERVER;
    	txMsg.msgType = VMsg.MSG_TYPE_DISCONNECT;
    	txMsg.msgLen = 0;
    	txMsg.msg = null;
    	
    	byte[] txMsgBuffer = VMsg.encode(txMsg);
		
		MqttMessage pubMsg = new MqttMessage();
    	pubMsg.setPayload(txMsgBuffer);
    	pubMsg.setQos(0);
    	pubMsg.setRetained(false);
        
        try 
        {
        	Log.e(TAG,"Sending Disconnect Msg");
            mClient.publish(mTxTopic, pubMsg);
		} catch (MqttPersistenceException e1) {
			e1.printStackTrace();
			Log.e(TAG, "Failed to publish MqttPersistenceException");
		} catch (MqttException e1) {
			e1.printStackTrace();
			Log.e(TAG, "Failed to publish MqttException");
		}

        try {
			// The disconnect must come before close; a failure in either is only logged.
			mClient.disconnect();
			mClient.close();
		} catch (MqttException e) {
			e.printStackTrace();
		}
		return;
    }
    /**
     * Paho calls this on its own thread; clearing the flag ends the inner loop after its current
     * pass, and the outer loop then reconnects.
     */
    public void connectionLost(Throwable e)
    {
		Log.e(TAG,"connectionLost : ");
		e.printStackTrace();
		mIsConnected = false;
	}
    /**
     * Drops, in order, messages on another topic (compared without case), messages with no
     * payload, those that fail to decode and those whose dstId is not gMyId. The rest go to
     * processMyMsg when they come from the configuration server. It synchronizes on this instance.
     */
    public void messageArrived(String topic, MqttMessage message) throws Exception 
    {
    	synchronized ( this )
    	{
			if(false == topic.equalsIgnoreCase(mRxTopic))
			{
				Log.e(TAG, "Rcvd Invalid Msg for : " + topic);
				return;
			}
			
			if(null == message.getPayload())
			{
				Log.e(TAG, "Rcvd Msg with null payload");
				return;
			}

			Log.e(TAG, "messageArrived : " + topic + ", Len : " + message.getPayload().length);
	    	
			VMsg rxMsg = VMsg.decode(message.getPayload());
			if(null == rxMsg)
			{
				Log.e(TAG, "Rcvd malformed Msg");
				return;
			}
			if(rxMsg.dstId != gMyId) return;
	    	if(VMsg.ADDR_ID_BROADCAST == rxMsg.dstId)
	    	{
	    		processBroadcastMsg(rxMsg);
	    	}
	    	else if((rxMsg.dstId == gMyId) && 
					(rxMsg.srcId == VMsg.ADDR_ID_CONF_SERVER))
			{
				processMyMsg(rxMsg);
			}
			else
			{
				Log.e(TAG,"Msg received for invalid dst : " + rxMsg.dstId + ", from : " + rxMsg.srcId);
			}
			return;
    	}
	}
	public void deliveryComplete(IMqttDeliveryToken token) {}

    /**
     * Only logs and returns 0.
     */
    private int processBroadcastMsg(VMsg msg)
    {
    	int retVal = 0;
    	Log.e(TAG,"Ignoring Broadcast Message\n");
    	return retVal;
    }
    /**
     * Returns 0 for every message type; only SET_CONFIG and GET_CONFIG act, and the others are
     * just logged.
     */
    private int processMyMsg(VMsg msg)
    {
    	int retVal = 0;
    	switch(msg.msgType)
    	{
    		case VMsg.MSG_TYPE_SET_CONFIG:
    		{
    			Log.e(TAG,"Processing MSG_TYPE_SET_CONFIG\n");
    			// The decoded settings are logged and then passed to the listener, which applies
    			// them.
    			AppSettings setting = VUtil.decode(msg.msg);
    			printConfig(setting);
    			mListener.onSetSettings(setting);
    			break;
    		}
    		case VMsg.MSG_TYPE_GET_CONFIG:
    		{
    			Log.e(TAG,"Processing MSG_TYPE_GET_CONFIG\n");
    			// The reply is queued in gPendingMsg instead of being published here; the run loop
    			// sends it within about a second, and a newer request replaces a reply that has
    			// not yet been sent.
    			AppSettings setting = mListener.onGetSettings();
    			printConfig(setting);
    			
    			byte[] txMsg = VUtil.encode(setting);

    			VMsg msgObj = new VMsg();
    			msgObj.srcId = gMyId;
    			msgObj.dstId = VMsg.ADDR_ID_CONF_SERVER;
    			msgObj.msgType = VMsg.MSG_TYPE_SET_CONFIG;
    			msgObj.msgLen = txMsg.length;
    			msgObj.msg = txMsg;
    			
    			byte[] txMsgBuffer = VMsg.encode(msgObj);
    			
    			MqttMessage pubMsg = new MqttMessage();
    	        pubMsg.setPayload(txMsgBuffer);
    	        pubMsg.setQos(0);
    	        pubMsg.setRetained(false);
    	        gPendingMsg = pubMsg;
    			break;
    		}
    		case VMsg.MSG_TYPE_KEEP_ALIVE:
    		{
    			Log.e(TAG,"Processing MSG_TYPE_KEEP_ALIVE\n");
    			break;
    		}
    		case VMsg.MSG_TYPE_AUDIO:
    		{
    			Log.e(TAG,"Processing MSG_TYPE_AUDIO\n");
    			break;
    		}
    		case VMsg.MSG_TYPE_FILE:
    		{
    			Log.e(TAG,"Processing MSG_TYPE_FILE\n");
    			break;
    		}
    		default:
    		{
    			Log.e(TAG,"Processing MSG_TYPE_INVALID\n");
    			break;
    		}
    	}
    	return retVal;
    }

    /**
     * Each index field must fall within its matching list, or the lookup throws before the
     * remaining lines are logged.
     */
    private void printConfig(AppSettings setting)
    {
    	Log.e(TAG,"*********** printConfig(Java) ***********");

    	Log.e(TAG,"use_gps  : " + setting.use_gps);
    	Log.e(TAG,"use_gprs : " + setting.use_gprs);
    	Log.e(TAG,"use_abr  : " + setting.use_abr);
    	Log.e(TAG,"power_save : " + setting.power_save);
    	
    	Log.e(TAG,"server_ip : " + setting.server_ip);
    	Log.e(TAG,"server_port : " + setting.server_port);
    	Log.e(TAG,"stream_name : " + setting.stream_name);

    	Log.e(TAG,"fps_record : " + setting.fps_record);
    	Log.e(TAG,"bitrate_record : " + setting.bitrate_record);
    	Log.e(TAG,"record_resolution : " + setting.camera_res_list[setting.record_resolution]);

    	Log.e(TAG,"fps_publish : " + setting.fps_publish);
    	Log.e(TAG,"bitrate_publish : " + setting.bitrate_publish);
    	Log.e(TAG,"publish_resolution : " + setting.publish_res_list[setting.publish_resolution]);
    	Log.e(TAG,"camera_zoom : " + setting.camera_zoom);
    	Log.e(TAG,"camera_expo : " + setting.camera_expo);

    	Log.e(TAG,"H264 Preset : " + setting.h264_preset_list[setting.h264_preset]);
    	Log.e(TAG,"H264 RC     : " + setting.h264_rc_list[setting.h264_rate_control]);
    	Log.e(TAG,"Camera      : " + setting.camera_id_list[setting.camera_id]);
    }
}
