/*
 * Shows one booth's name and coordinates from the launching intent, plus a one-line route summary.
 * onCreate stops early with a message when either the booth position or the operator position is
 * missing. Otherwise it builds a walking directions request, downloads it on a plain thread and
 * posts routeText's result back to the UI thread. routeText prefers the first leg of the service's
 * route and falls back to the straight-line distance.
 */
package com.alnoVo.activity

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import com.belremex.R
import com.belremex.activities.utils.Constants
import com.alnoVo.utils.DirectionsJSONParser
import com.alnoVo.utils.PrefrenceHelper

import org.json.JSONObject

import java.net.HttpURLConnection
import java.net.URL

/**
 * The booth on a plain screen: its name and position, and the walking route from the operator's
 * last known position (kept by LocationUpdateService) with its distance and time, read from the
 * directions service and parsed by DirectionsJSONParser.
 */
class ActivityBoothMap : Activity() {

    /**
     * Kept as the intent's strings; they become numbers only inside routeText.
     */
    private var latitude: String? = null
    private var longitude: String? = null
    private var location: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booth_map)
        latitude = intent.getStringExtra("latitude")
        longitude = intent.getStringExtra("longitude")
        location = intent.getStringExtra("location")

        findViewById<TextView>(R.id.tvBoothLocation).text = location ?: ""
        val route = findViewById<TextView>(R.id.tvBoothRoute)
        if (latitude.isNullOrEmpty() || longitude.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvBoothCoordinates).text = "Booth location not set"
            return
        }
        findViewById<TextView>(R.id.tvBoothCoordinates).text = "$latitude, $longitude"

        val pHelper = PrefrenceHelper(this)
        val curLat = pHelper.latitude
        val curLng = pHelper.longitude
        if (curLat.isNullOrEmpty() || curLng.isNullOrEmpty()) {
            route.text = "Current location not known yet"
            return
        }
        route.text = "Finding route..."
        // The coordinates go into the query exactly as given. Constants.atHost may send the
        // request to another host over http.
        val url = Constants.atHost("https://maps.googleapis.com/maps/api/directions/json?origin=$curLat,$curLng" +
                "&destination=$latitude,$longitude&mode=walking&key=${getString(R.string.google_maps_api_key)}")
        Thread {
            val text = routeText(download(url), curLat, curLng)
            // A TextView may only be changed on the UI thread, so the result is posted back there.
            runOnUiThread { route.text = text }
        }.start()
    }

    /**
     * Distance and time of the first leg, with the number of route points; without a route, the
     * straight-line distance.
     */
    private fun routeText(json: String?, curLat: String, curLng: String): String {
        try {
            if (json != null) {
                // Any exception here, such as bad JSON or a missing legs key, falls through to the
                // straight-line branch. routes[0].size is the number of entries in the first
                // parsed route.
                val jObject = JSONObject(json)
                val routes = DirectionsJSONParser().parse(jObject)
                if (routes.isNotEmpty()) {
                    val leg = jObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
                    return "Route: " + leg.getJSONObject("distance").getString("text") + ", " +
                            leg.getJSONObject("duration").getString("text") + " (" + routes[0].size + " points)"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val result = FloatArray(1)
        try {
            // latitude!! and longitude!! hold because onCreate returns before starting the thread
            // when either is empty. A non-numeric coordinate throws NumberFormatException instead.
            Location.distanceBetween(curLat.toDouble(), curLng.toDouble(), latitude!!.toDouble(), longitude!!.toDouble(), result)
        } catch (e: NumberFormatException) {
            return "No route found"
        }
        // distanceBetween writes metres into result[0], so 1234.5 m prints as "1.23 km", using the
        // default locale's decimal mark.
        return "No route found. Distance: " + String.format("%.2f km", result[0] / 1000)
    }

    private fun download(strUrl: String): String? {
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = URL(strUrl).openConnection() as HttpURLConnection
            urlConnection.connectTimeout = 10000
            urlConnection.readTimeout = 10000
            // Any failure gives null, including a non-success status that makes inputStream throw,
            // and routeText treats null as no route. use closes the reader, and finally
            // disconnects in every case.
            return urlConnection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Log.d("ActivityBoothMap", e.toString())
            return null
        } finally {
            urlConnection?.disconnect()
        }
    }
}
