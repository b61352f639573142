/*
 * Runs as an Android background service that tracks the device through the fused location provider
 * and reports distances from a stored booth position to a server. onStartCommand builds a
 * GoogleApiClient, and its onConnected callback asks for high-accuracy fixes about every 30
 * seconds. Each fix is written to PrefrenceHelper together with its distance to the booth. The
 * first fix starts two Handler loops: every 15 minutes saveLocationsRunnable rotates three stored
 * readings, and every 5 minutes update3LocationApiCall sends the operator details and three
 * distances as JSON inside a SOAP body. onDestroy stops the updates, disconnects the client and
 * removes both loops.
 */
package com.alnoVo.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.Utility
import com.belremex.utils.XMLParser
import com.alnoVo.utils.PrefrenceHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class LocationUpdateService : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, ResponseListner {

    /**
     * Set in createLocationRequest, which runs while the client is built; startLocationUpdates
     * reads it, so it must be assigned before onConnected fires.
     */
    lateinit var mLocationRequest: LocationRequest

    companion object {
        /**
         * Companion fields are shared by every instance; isEnded is reset to false on each start
         * command and set to true once location updates have been requested.
         */
        var isEnded: Boolean = false
        var mRequestingLocationUpdates: Boolean = false
        /**
         * 30000 ms is the requested update interval, and the fastest interval below works out to
         * 15000 ms.
         */
        val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 30000 //30sec
        val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2
        protected val REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key"
        protected val LOCATION_KEY = "location-key"
        protected val LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key"
    }

    lateinit var mGoogleApiClient: GoogleApiClient
    protected var mLastUpdateTime: String = ""
    protected var mCurrentLocation: Location? = null
    lateinit var prefrenceHelper: PrefrenceHelper

    var mobileNum: String? = ""

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so both
     * loops run on the main thread.
     */
    var locationHandler = Handler()
    /**
     * 15 * 1000 * 60 = 900000 ms, so the slot rotation repeats every 15 minutes.
     */
    internal var repeatingTime: Int = 15 * 1000 * 60
    var counter = 0
    /**
     * Holds the previous run's "0" slot reading so that the next run can move it into the "15"
     * slot.
     */
    private var lastSlotLatitude = ""
    private var lastSlotLongitude = ""
    private var lastSlotDistance = ""

    private var loginPreferences: SharedPreferences? = null

    /**
     * Each run fills one of three slots in turn, and the slot number is the minutes before the
     * latest reading. The first run (counter 0) fills the "30" slot, the second the "15" slot and
     * the third the "0" slot. Each later run moves the "15" slot into the "30" slot and the previous
     * "0" slot reading into the "15" slot, then fills the "0" slot. With the 15-minute repeat and
     * the first run posted at once, the slots fill at t=0, t=15 and t=30 minutes.
     */
    internal var saveLocationsRunnable: Runnable = object : Runnable {

        override fun run() {
            // Any exception, such as a null mCurrentLocation hitting the !! operator, skips the
            // re-post at the end of the block. The cycle then ends until startRepeatingTask posts
            // it again.
            try {
                if (counter == 0) {
                    prefrenceHelper.latitude30 = mCurrentLocation!!.latitude.toString()
                    prefrenceHelper.longitude30 = mCurrentLocation!!.longitude.toString()
                    val distanceAfteronesmin = measureDistance(
                        prefrenceHelper.latitude30,
                        prefrenceHelper.longitude30,
                        prefrenceHelper.boothLatitude,
                        prefrenceHelper.boothLongitude
                    )
                    prefrenceHelper.distanceBefore30 = distanceAfteronesmin
                    counter += 1
                    Log.e("System out", "First Location Save---> ")
                } else if (counter == 1) {
                    prefrenceHelper.latitude15 = mCurrentLocation!!.latitude.toString()
                    prefrenceHelper.longitude15 = mCurrentLocation!!.longitude.toString()
                    val distanceAfteronesmin = measureDistance(
                        prefrenceHelper.latitude15,
                        prefrenceHelper.longitude15,
                        prefrenceHelper.boothLatitude,
                        prefrenceHelper.boothLongitude
                    )
                    prefrenceHelper.distanceBefore15 = distanceAfteronesmin
                    counter += 1
                    Log.e("System out", "Second Location Save---> ")
                } else if (counter == 2) {
                    // The first time counter reaches 2 this flag is still false, so nothing is
                    // shifted and only the "0" slot is filled.
                    if (isAll30MinProcessDone) {
                        prefrenceHelper.latitude30 = prefrenceHelper.latitude15
                        prefrenceHelper.longitude30 = prefrenceHelper.longitude15
                        prefrenceHelper.distanceBefore30 = prefrenceHelper.distanceBefore15
                        // lastSlot* here still holds the previous run's values, because they are
                        // overwritten only after the new "0" reading below.
                        prefrenceHelper.latitude15 = lastSlotLatitude
                        prefrenceHelper.longitude15 = lastSlotLongitude
                        prefrenceHelper.distanceBefore15 = lastSlotDistance
                    }
                    prefrenceHelper.latitude = mCurrentLocation!!.latitude.toString()
                    prefrenceHelper.longitude = mCurrentLocation!!.longitude.toString()
                    val distanceAfteronesmin = measureDistance(
                        prefrenceHelper.latitude,
                        prefrenceHelper.longitude,
                        prefrenceHelper.boothLatitude,
                        prefrenceHelper.boothLongitude
                    )
                    prefrenceHelper.distanceBefore0 = distanceAfteronesmin
                    lastSlotLatitude = prefrenceHelper.latitude
                    lastSlotLongitude = prefrenceHelper.longitude
                    lastSlotDistance = distanceAfteronesmin
                    isAll30MinProcessDone = true
                    // Keeps every later run in this branch, so the rotation repeats indefinitely.
                    counter = 2
                    Log.e("System out", "Third  Location Save---> ")
                }
                locationHandler.postDelayed(this, repeatingTime.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    var updateLocationHandler = Handler()
    /**
     * 5 * 1000 * 60 = 300000 ms between server updates.
     */
    internal var updateLocationFrequencyTime: Int = 5 * 1000 * 60
    /**
     * Becomes true after the first "0" slot fill. From then on, the rotation shifts the slots and
     * makeJsonForRequest sends real distance1 and distance2 values instead of "0".
     */
    internal var isAll30MinProcessDone = false


    /**
     * The first run happens as soon as the runnable is posted, and each run sends first and then
     * schedules the next one.
     */
    internal var updateCurrentLocationRunnable: Runnable = object : Runnable {
        override fun run() {
            update3LocationApiCall()
            updateLocationHandler.postDelayed(this, updateLocationFrequencyTime.toLong())
        }
    }

    /**
     * Guards against starting the two loops twice within one service instance; onStartCommand does
     * not reset it.
     */
    var isFirstTime: Boolean = false


    override fun onCreate() {
        super.onCreate()
        Log.e("System out", "isFirstTime onCreate---> " + isFirstTime)
        try {
            prefrenceHelper = PrefrenceHelper(applicationContext)
            loginPreferences = getSharedPreferences("skiploginPrefs", Context.MODE_PRIVATE)
            // Falls back to an empty string when no number is stored.
            mobileNum = loginPreferences!!.getString("skipLoginMobile", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun isLatLngValid(): Boolean {

        return (((prefrenceHelper.latitude.isNotEmpty()
                && prefrenceHelper.latitude != "0")
                && (prefrenceHelper.longitude.isNotEmpty()
                && prefrenceHelper.longitude != "0")) && ((prefrenceHelper.boothLatitude.isNotEmpty()
                && !(prefrenceHelper.boothLatitude.toDouble() < 1.0)) && (prefrenceHelper.boothLongitude.isNotEmpty()
                && !(prefrenceHelper.boothLongitude.toDouble() < 1.0))))


    }


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d("LOC", "Service init...")
        isEnded = false
        // Tears down a client left over from an earlier start, so that repeated start commands do
        // not pile up clients or location listeners.
        if (::mGoogleApiClient.isInitialized) {
            if (mGoogleApiClient.isConnected) stopLocationUpdates()
            mGoogleApiClient.disconnect()
        }
        mRequestingLocationUpdates = false
        mLastUpdateTime = ""
        // Builds a new client and calls connect. Location updates then start from onConnected
        // rather than from the check just below.
        buildGoogleApiClient()

        if (mGoogleApiClient.isConnected && mRequestingLocationUpdates) {
            startLocationUpdates()
        }


        // Asks the system to restart the service and redeliver the last intent if the process is
        // killed.
        return Service.START_REDELIVER_INTENT
    }


    /**
     * Runs once the client connects, which includes reconnects after a suspension; the flag inside
     * startLocationUpdates stops a second request.
     */
    override fun onConnected(bundle: Bundle?) {


        startLocationUpdates()

    }


    /**
     * Reconnects at once; the updates resume through onConnected.
     */
    override fun onConnectionSuspended(i: Int) {

        Log.i("System out", "Connection suspended==")
        mGoogleApiClient.connect()
    }

    override fun onLocationChanged(location: Location) {
        // A new fix replaces the stored one only when its latitude or longitude differs, so
        // identical coordinates keep the older Location object.
        if (mCurrentLocation != null) {
            if (mCurrentLocation!!.latitude == location.latitude && mCurrentLocation!!.longitude != location.longitude)
                mCurrentLocation = location
            else if (mCurrentLocation!!.latitude != location.latitude)
                mCurrentLocation = location
            // Stores the current coordinates, and then computes the "0"-minute distance to the
            // booth from the stored values.
            val helper = PrefrenceHelper(applicationContext)
            Log.e(" System out", "lat---> " + mCurrentLocation!!.latitude)
            Log.e(" System out", "lon---> " + mCurrentLocation!!.longitude)
            helper.latitude = mCurrentLocation!!.latitude.toString()
            helper.longitude = mCurrentLocation!!.longitude.toString()

            val distanceAfteronesmin = measureDistance(
                prefrenceHelper.latitude,
                prefrenceHelper.longitude,
                prefrenceHelper.boothLatitude,
                prefrenceHelper.boothLongitude
            )
            prefrenceHelper.distanceBefore0 = distanceAfteronesmin
            // Only the first fix starts the slot rotation and the server loop, so both loops start
            // only after a location exists.
            if (!isFirstTime) {
                isFirstTime = true
                startRepeatingTask()
                startUpdateLocationToServer()
                Log.e("System out", "isFirstTime---> Location Changed 1--->" + isFirstTime)
            }
        } else {
            mCurrentLocation = location
            val helper = PrefrenceHelper(applicationContext)
            Log.e(" System out", "lat---> " + mCurrentLocation!!.latitude)
            Log.e(" System out", "lon---> " + mCurrentLocation!!.longitude)
            helper.latitude = mCurrentLocation!!.latitude.toString()
            helper.longitude = mCurrentLocation!!.longitude.toString()

            val distanceAfteronesmin = measureDistance(
                prefrenceHelper.latitude,
                prefrenceHelper.longitude,
                prefrenceHelper.boothLatitude,
                prefrenceHelper.boothLongitude
            )
            prefrenceHelper.distanceBefore0 = distanceAfteronesmin
            if (!isFirstTime) {
                isFirstTime = true
                startRepeatingTask()
                startUpdateLocationToServer()
                Log.e("System out", "isFirstTime---> Location Changed 2--->" + isFirstTime)
            }
        }

    }


    /**
     * Only logs the failure, with no retry, so no location updates arrive until the next start
     * command.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i("System out", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.errorCode)

    }

    @Synchronized
    protected fun buildGoogleApiClient() {
        Log.i("System out", "Building GoogleApiClient===")
        // Registers this service for both the connection callbacks and the failure callback;
        // createLocationRequest then connects the client.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API).build()

        createLocationRequest()


    }


    protected fun createLocationRequest() {
        // Connects before the request is filled in. startLocationUpdates reads the request only
        // from onConnected, after this method has set it.
        mGoogleApiClient.connect()
        mLocationRequest = LocationRequest()
        mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    protected fun startLocationUpdates() {
        // The flag makes repeated calls register the listener only once; stopLocationUpdates
        // clears it.
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true
            try {
                // Throws SecurityException when location permission is missing. The exception is
                // only printed, and isEnded is still set to true.
                LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest,
                    this
                )

            } catch (e: SecurityException) {
                e.printStackTrace()
            }
            Log.i("System out", " startLocationUpdates===")
            isEnded = true
        }

    }


    protected fun stopLocationUpdates() {
        // Removes the listener only if a request is marked active, so calling this twice is
        // harmless.
        if (mRequestingLocationUpdates) {
            mRequestingLocationUpdates = false
            Log.d("System out", "stopLocationUpdates();==")
            LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Location updates stop before the client disconnects, and both Handler loops are removed
        // so no runnable fires after destruction.
        stopLocationUpdates()
        if (::mGoogleApiClient.isInitialized) mGoogleApiClient.disconnect()
        stopRepeatingTask()
        stopUpdateLocationToServer()
    }

    fun startUpdateLocationToServer() {
        updateLocationHandler.post(updateCurrentLocationRunnable)
    }

    fun stopUpdateLocationToServer() {
        updateLocationHandler.removeCallbacks(updateCurrentLocationRunnable)
    }

    fun startRepeatingTask() {
        locationHandler.post(saveLocationsRunnable)
    }

    fun stopRepeatingTask() {
        locationHandler.removeCallbacks(saveLocationsRunnable)
    }

    /**
     * Builds the request from stored operator details, the current coordinates and the three slot
     * distances.
     */
    fun makeJsonForRequest(): String {
        try {
            val jsonRequest = JSONObject()
            jsonRequest.put("mobile", prefrenceHelper.operatorMobile)
            jsonRequest.put("latitude", prefrenceHelper.latitude)
            jsonRequest.put("longitude", prefrenceHelper.longitude)
            jsonRequest.put("cameraid", prefrenceHelper.operatorCameraId)
            jsonRequest.put("acnum", prefrenceHelper.operatorACNumber)
            jsonRequest.put("psnum", prefrenceHelper.operatorPSNumber)
            jsonRequest.put("district", prefrenceHelper.operatorDistrict)

            // Until the first rotation has filled the "0" slot, only distance3 carries a real
            // value. For example, right after startup the request holds distance1 "0", distance2
            // "0" and the live distance3.
            if (isAll30MinProcessDone) {
                jsonRequest.put("distance1", prefrenceHelper.distanceBefore30)
                jsonRequest.put("distance2", prefrenceHelper.distanceBefore15)
                jsonRequest.put("distance3", prefrenceHelper.distanceBefore0)
            } else {
                jsonRequest.put("distance1", "0")
                jsonRequest.put("distance2", "0")
                jsonRequest.put("distance3", prefrenceHelper.distanceBefore0)
            }

            Log.e("System out", "jsonRequest---> " + jsonRequest)

            // The trim predicate strips leading and trailing characters up to and including space,
            // which covers control characters too.
            return jsonRequest.toString().trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On any exception the request body becomes empty, so the SOAP element below is sent
        // without data.
        return ""
    }

    /**
     * The server reply is XML. Only the text of each UpdateDistanceResult element is read, and it is
     * only logged.
     */
    override fun fetchResponse(result: String, method: String?) {

        val xmlParser = XMLParser()
        val doc = xmlParser.getDomElement(result)
        if (doc != null) {
            val fetchResult = doc.getElementsByTagName("UpdateDistanceResult")
            val fetch_size = fetchResult.length;

            for (i in 0 until fetch_size) {
                val fetchInfo = fetchResult.item(i)
                if (fetchInfo != null) {
                    val finalJson = fetchInfo.getTextContent()
                    Log.e("System out", "UpdateDataResult ready===> ${finalJson!!}")
                }
            }
        }
    }


    fun update3LocationApiCall() {

        // The JSON is placed as the text of the strdata element inside the UpdateDistance element.
        val soap = ("    <UpdateDistance xmlns=\"http://tempuri.org/\">\n"
                + "      <strdata>"
                + makeJsonForRequest()
                + "</strdata>\n"
                + "    </UpdateDistance>\n")

        // Passes this service as the ResponseListner, with Constants.UPDATEDISTANCE as the method
        // name, for the call.
        Utility.fetchDataFromServer(soap, Constants.SUBMIT_REGISTER_FORM_URL, this, Constants.UPDATEDISTANCE).execute()

    }


    fun measureDistance(
        currentLatitude: String,
        currentLongitude: String,
        boothLatitude: String,
        boothLongitude: String
    ): String {
        // The validity check looks at the stored current and booth coordinates, not at the
        // arguments, so the slot calls are gated by the same stored values.
        if (isLatLngValid()) {
            Log.e("System out", "currentlatitude---> $currentLatitude")
            Log.e("System out", "currentLongitude---> $currentLongitude")
            Log.e("System out", "boothLatitude---> $boothLatitude")
            Log.e("System out", "boothLongitude---> $boothLongitude")

            val distance = getDistanceBetween2Points(
                LatLng(
                    currentLatitude.toDouble(),
                    currentLongitude.toDouble()
                ), LatLng(
                    boothLatitude.toDouble(),
                    boothLongitude.toDouble()
                )
            )
            Log.e("System out", "distance in meter--->  $distance")
            // The value is in kilometres with two decimals. For example, 1234.5 m gives 1.2345 and
            // then "1.23".
            return String.format("%.2f", distance)
        }

        // Returned when the stored coordinates fail isLatLngValid.
        return "0"
    }


    fun findDistanceByGoogleDistanceMatrixApi(
        currentLatitude: String,
        currentLongitude: String,
        boothLatitude: String,
        boothLongitude: String,
        value: Int
    ) {

        val origins = "origins=$currentLatitude,$currentLongitude"

        val dest = "destinations=$boothLatitude,$boothLongitude"

        // Asks for a walking distance from one origin to one destination, each given as "lat,lng".
        val parameters = "$origins&$dest&mode=walking"

        val url =
            Constants.atHost("https://maps.googleapis.com/maps/api/distancematrix/json?$parameters&key=${applicationContext.getString(R.string.google_maps_api_key)}")
        // the API key is left out of the log
        Log.e("System out", "distancematrix URL---> " + url.substringBefore("&key="))
        DownloadTask(value).execute(url)
    }

    /**
     * value selects the slot that receives the result: 0, 30 or 15. Any other value drops the
     * result.
     */
    inner class DownloadTask constructor(var value: Int) : AsyncTask<String, Void, String>() {
        /**
         * Runs on a worker thread. A failed download yields an empty string, which
         * parseDistanceJson turns into 0.0.
         */
        override fun doInBackground(vararg url: String): String {
            var data = ""
            try {
                data = downloadUrl(url[0])
            } catch (e: Exception) {
                Log.d("Background Task", e.toString())
            }

            return data
        }

        /**
         * Runs on the main thread after the download, so it writes to PrefrenceHelper on the same
         * thread as the Handler loops.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            val distance = parseDistanceJson(result)

            if (value == 0) {
                // The Double is stored through string concatenation, so a failed parse is saved as
                // "0.0".
                prefrenceHelper.distanceBefore0 = "" + distance
            } else if (value == 30) {
                prefrenceHelper.distanceBefore30 = "" + distance
            } else if (value == 15) {
                prefrenceHelper.distanceBefore15 = "" + distance
            }


        }

        fun parseDistanceJson(result: String): Double {
            try {
                val jObject = JSONObject(result)
                // Reads rows[0].elements[0].distance.value in metres and converts it to
                // kilometres. For example, 2500 gives 2.5. Any missing field or malformed JSON
                // returns 0.0.
                return jObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0)
                    .getJSONObject("distance").getDouble("value") / 1000
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0.0
        }


        @Throws(IOException::class)
        private fun downloadUrl(strUrl: String): String {
            var data = ""
            var iStream: InputStream? = null
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(strUrl)

                urlConnection = url.openConnection() as HttpURLConnection

                urlConnection!!.connect()

                iStream = urlConnection.inputStream

                val br = BufferedReader(InputStreamReader(iStream!!))

                val sb = StringBuffer()

                var line: String?

                while (true) {
                    line = br.readLine()
                    if (line == null) break
                    sb.append(line)
                }

                data = sb.toString()

                br.close()

            } catch (e: Exception) {
                // Read failures are only logged, and the method then returns the empty string it
                // started with.
                Log.d("Exception", e.toString())
            } finally {
                iStream!!.close()
                urlConnection!!.disconnect()
            }
            return data
        }
    }

    /**
     * Location.distanceBetween writes the distance in metres into distance[0].
     */
    fun getDistanceBetween2Points(startLatLon: LatLng, endLatLon: LatLng): Double {
        try {
            val distance = FloatArray(1)
            Location.distanceBetween(
                startLatLon.latitude,
                startLatLon.longitude,
                endLatLon.latitude,
                endLatLon.longitude,
                distance
            )
            // Converts the result to kilometres. For example, 850.0 m gives 0.85.
            return distance[0].toDouble() / 1000
        } catch (e: Exception) {
            e.printStackTrace()
        }
       return 0.0
    }

}
