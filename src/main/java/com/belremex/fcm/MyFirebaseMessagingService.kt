/*
 * Handles Firebase Cloud Messaging for the app: it saves each new registration token to shared
 * preferences and turns incoming data messages into stored history rows and system notifications.
 * onMessageReceived first builds a NotificationBean from the payload and inserts it through
 * DataBaseHelper, whatever happens next. Only when the account alert preference is on does it go
 * on to notify. Type "4" messages are shown at once. Other types are shown only if the current
 * time falls inside one of the camera's alert slots for today. The four private builders share one
 * channel, "channel_01", and differ in text, target activity and how the notification id is
 * chosen.
 */
package com.belremex.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.belremex.BeanClasses.NotificationBean
import com.belremex.R
import com.belremex.activity.BroadcastNotification
import com.belremex.activity.LiveStreamActivity
import com.belremex.activity.MainActivity
import com.belremex.activity.SplashActivity
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.SharedPrefObject
import com.belremex.utils.Utility
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Stores the token under key "fb" in the "_" preferences file, which is the same file and key
     * that getToken reads back.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        Log.e("newToken", s)
        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString("fb", s).apply()
    }

    /**
     * Payload keys read here are camera_id, time, msgflag, camera_name, msg, camera_index and
     * http_link. toString() on a missing key yields the text "null", while every !! on a missing
     * key throws and ends the call.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val sharedPreference=SharedPrefObject.newInstance(applicationContext)
        val id = remoteMessage.data["camera_id"].toString()
        val time = remoteMessage.data["time"].toString()
        val msgFLag = remoteMessage.data["msgflag"].toString()
        val message = remoteMessage.data["camera_name"].toString()
        val currentDateString: String = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        // Builds the text stored in the history row, chosen by msgflag. For "3" and "4" the value
        // comes through !!, so a missing msg or camera_id throws before anything is inserted.
        // Unknown flags store an empty text.
        val msgString2= when (remoteMessage!!.data["msgflag"].toString()) {
            "1" -> "Motion Detected"
            "2" -> resources.getString(R.string.notf_yourcam) + " " + message + " " + resources.getString(R.string.notf_isoffline)
            "3" -> remoteMessage!!.data["msg"]!!
            "4" -> remoteMessage!!.data["camera_id"]!!
            else -> ""
        }

        val database = DataBaseHelper(this)
        // Called before insertNotification, which relies on the helper having its database opened
        // by this call.
        database.getDb(database)

        val notifcationBean = NotificationBean(id, msgString2, msgFLag, time, message, currentDateString)
        // The row is inserted even when alerts are off or no slot matches, so history keeps
        // messages that never produced a notification.
        database.insertNotification(notifcationBean)

        if (sharedPreference.accountAlert) {
            Log.e(TAG, "Revice 1" + remoteMessage.data["camera_id"]!!)
            // Type 4 skips the slot check entirely. Its body is "<camera_id> at <time>" with
            // camera_name as the title, and any of the four keys missing throws.
            if (remoteMessage.data["msgflag"].equals("4")){
                showNotificaitonBuilderTyp4(applicationContext,"${remoteMessage.data["camera_id"]!!} at ${remoteMessage.data["time"]!!}",remoteMessage.data["camera_name"]!!,remoteMessage.data["http_link"]!!)
                return
            }

            val calCurrent = Calendar.getInstance()
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes arrayWeekdays. For
            // example, Tuesday is 3, which selects element 2.
            val dayOfWeek = calCurrent.get(Calendar.DAY_OF_WEEK)
            val amPm = if (calCurrent.get(Calendar.HOUR_OF_DAY) > 12) "PM" else "AM"
            val currentTime = "${calCurrent.get(Calendar.HOUR_OF_DAY)}:${calCurrent.get(Calendar.MINUTE)} $amPm"

            // Notify only when the current time falls inside one of today's alert slots
            val mCursor: Cursor = database.fetchSlotsByDay(remoteMessage.data["camera_id"]!!, resources.getStringArray(R.array.arrayWeekdays)[dayOfWeek - 1])
            mCursor.moveToFirst()
            if (mCursor.count > 0) {
                // Walks the slots in cursor order. The first slot containing the current time
                // shows a notification and returns. A slot that fails to parse is logged and the
                // loop moves on to the next one.
                while (!mCursor.isAfterLast) {
                    // Column 2 holds the slot as "hh:mm aa - hh:mm aa", for example "09:00 AM -
                    // 05:30 PM". Splitting on "-" gives the start in part 0 and the end in part 1.
                    val str = mCursor.getString(2)
                    try {
                        val dateFormat = SimpleDateFormat("hh:mm aa", Locale.US)
                        var date = dateFormat.parse(str.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].trim { it <= ' ' })
                        val calTempFrom = Calendar.getInstance()
                        calTempFrom.time = date!!

                        date = dateFormat.parse(str.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].trim { it <= ' ' })
                        val calTempTo = Calendar.getInstance()
                        calTempTo.time = date!!

                        date = SimpleDateFormat("HH:mm aa", Locale.US).parse(currentTime)
                        val calTempCurrent = Calendar.getInstance()
                        calTempCurrent.time = date!!

                        // All three dates are parsed without a day, so they share the epoch date
                        // and only the time of day is compared. The bounds are strict: at exactly
                        // 09:00 the slot "09:00 AM - 05:30 PM" does not match.
                        if (calTempCurrent.time.after(calTempFrom.time) && calTempCurrent.time.before(calTempTo.time)) {
                            Log.d("System out", "TIme to show notification")

                            val msgflag = remoteMessage.data["msgflag"]
                            try {
                                // Dispatches on msgflag case-insensitively. Each branch reads only
                                // the keys its builder needs, and a flag outside "1" to "4" shows
                                // nothing but still returns.
                                if (msgflag!!.equals("1", true)) {
                                    val msg = remoteMessage.data["camera_name"]
                                    val uuid = remoteMessage.data["camera_id"]
                                    val tm = remoteMessage.data["time"]
                                    val from = remoteMessage.data["camera_index"]
                                    showNotificaitonBuilder(applicationContext, msg!!.trim { it <= ' ' }, uuid, tm, from)
                                } else if (msgflag.equals("2", true)) {
                                    val msg = remoteMessage.data["camera_name"]
                                    val uuid = remoteMessage.data["camera_id"]
                                    val from = remoteMessage.data["camera_index"]
                                    showNotificaitonBuilderForCameraStatus(applicationContext, msg!!.trim { it <= ' ' }, uuid, from)
                                } else if (msgflag.equals("3", true)) {
                                    showNotificaitonBuilderTyp3(applicationContext, remoteMessage.data["msg"])
                                } else if (msgflag.equals("4", true)) {
                                    showNotificaitonBuilderTyp3(applicationContext, remoteMessage.data["camera_id"])
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // Returns after the first matching slot, so overlapping slots never
                            // produce duplicate notifications.
                            return

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    mCursor.moveToNext()
                }

            }

        } else {
            Log.e(TAG, "Revice 2")
        }
    }

    private fun parseDate(date: String): Date {
        try {
            return SimpleDateFormat("hh:mm aa", Locale.US).parse(date)
        } catch (e: ParseException) {
        }
        return Date(0)
    }

    /**
     * Motion alert that opens LiveStreamActivity for the camera uuid. Any failure, including a
     * missing or non-numeric camera_index, is caught and no notification is shown.
     */
    private fun showNotificaitonBuilder(context: Context, msg: String, uuid: String?, time: String?, from: String?) {
        try {

            val simpleDateFormat = SimpleDateFormat("hh:mm aa", Locale.US)
            val df = SimpleDateFormat("hh:mm aa", Locale.US)

            var date: Date? = null

            try {
                // Parsing and reformatting with the same pattern normalises the time, so "9:5 PM"
                // becomes "09:05 PM". If parsing fails, formattedDate stays empty and the text
                // ends after notf_at.
                date = simpleDateFormat.parse(time!!)
            } catch (e: Exception) {
                Log.e(TAG, "Exception $e")
            }

            // camera_index serves as both the PendingIntent request code and the notification id.
            // A newer alert from the same index replaces the shown one, and FLAG_UPDATE_CURRENT
            // swaps in the new uuid extra.
            val nextInt = Integer.parseInt(from!!)
            val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val appIntent = Intent(context, LiveStreamActivity::class.java)
            appIntent.putExtra("uuid", uuid)

            appIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            val backPendingIntent = PendingIntent.getActivity(context, nextInt, appIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            var formattedDate = ""
            try {
                formattedDate = df.format(date!!)
            } catch (ex: Exception) {
            }

            val notificationMsg =
                    resources.getString(R.string.notf_inthe) + " " +
                            msg + " " +
                            resources.getString(R.string.notf_at) + " " + formattedDate + ""
            val builder = NotificationCompat.Builder(context)
            var importance = NotificationManager.IMPORTANCE_NONE
            // The importance is applied only through the channel created for API 26 and up, so
            // there it is always IMPORTANCE_HIGH.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_HIGH
            }
            builder.setSmallIcon(R.drawable.notification_icon)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources,
                    R.drawable.camera_home_1))
            builder.setContentIntent(backPendingIntent)
            builder.setContentTitle(context.getString(R.string.gcm_msg_not_title))
            builder.setContentText(notificationMsg)
            builder.setAutoCancel(true)
            builder.setSound(notificationSoundUri)
            // Unlike the content text, the ticker is prefixed with notf_motionact.
            builder.setTicker(resources.getString(R.string.notf_motionact) + " " + notificationMsg)
            builder.setChannelId("channel_01")
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Every builder registers "channel_01" with the same name and importance before
                // each notify, so whichever builder runs first creates it.
                val notificationChannel = NotificationChannel("channel_01", "belremex", importance)
                assert(notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            notificationManager.notify(nextInt, builder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Offline alert that opens MainActivity with CLEAR_TOP and SINGLE_TOP. It reuses camera_index
     * as its id, so a motion alert and an offline alert from the same camera replace each other.
     * Exceptions here are dropped without logging.
     */
    private fun showNotificaitonBuilderForCameraStatus(context: Context, msg: String, uuid: String?, from: String?) {

        try {

            val nextInt = Integer.parseInt(from!!)
            val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val appIntent = Intent(context, MainActivity::class.java)

            appIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val backPendingIntent = PendingIntent.getActivity(context, nextInt, appIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            // The same offline wording that onMessageReceived stores for flag "2", shown expanded
            // through BigTextStyle.
            val notificationMsg =
                    resources.getString(R.string.notf_yourcam) + " " +
                            msg + " " +
                            resources.getString(R.string.notf_isoffline)
            val builder = NotificationCompat.Builder(context)
            var importance = NotificationManager.IMPORTANCE_NONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_HIGH
            }
            builder.setSmallIcon(R.drawable.notification_icon)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources,
                    R.drawable.camera_home_1))
            builder.setContentIntent(backPendingIntent)
            builder.setContentTitle(context.getString(R.string.gcm_msg_offline_title))
            builder.setContentText(notificationMsg)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(notificationMsg))
            builder.setAutoCancel(true)
            builder.setSound(notificationSoundUri)
            builder.setTicker(notificationMsg)
            builder.setChannelId("channel_01")
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel("channel_01", "belremex", importance)
                assert(notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            notificationManager.notify(nextInt, builder.build())

        } catch (e: Exception) {
        }
    }

    /**
     * General message that opens SplashActivity. The id comes from
     * Utility.getRandomNumberForNotificationId() rather than camera_index, so these notifications
     * are not keyed to a camera. A null msg is passed to the builder as null text.
     */
    private fun showNotificaitonBuilderTyp3(context: Context, msg: String?) {

        try {

            val nextInt = Utility.getRandomNumberForNotificationId()
            val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val appIntent = Intent(context, SplashActivity::class.java)

            appIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            val backPendingIntent = PendingIntent.getActivity(context, nextInt, appIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            val builder = NotificationCompat.Builder(context)
            var importance = NotificationManager.IMPORTANCE_NONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_HIGH
            }
            builder.setSmallIcon(R.drawable.notification_icon)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources,
                    R.drawable.camera_home_1))
            builder.setContentIntent(backPendingIntent)
            builder.setContentTitle(context.getString(R.string.gcm_attention))
            builder.setContentText(msg)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            builder.setAutoCancel(true)
            builder.setSound(notificationSoundUri)
            builder.setChannelId("channel_01")
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel("channel_01", "belremex", importance)
                assert(notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            notificationManager.notify(nextInt, builder.build())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Broadcast alert used by the type 4 shortcut. It takes its title from the payload instead of
     * a string resource.
     */
    private fun showNotificaitonBuilderTyp4(context: Context, msg: String, title: String,link : String) {

        try {

            val nextInt = Utility.getRandomNumberForNotificationId()
            val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val appIntent : Intent
            // An empty link opens SplashActivity. Otherwise BroadcastNotification receives the
            // link as the "http_link" extra.
            if (link.isEmpty()){
                 appIntent = Intent(context, SplashActivity::class.java)
            }else{
                appIntent = Intent(context, BroadcastNotification::class.java)
                appIntent.putExtra("http_link",link)
            }



            appIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            val backPendingIntent = PendingIntent.getActivity(context, nextInt, appIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            val builder = NotificationCompat.Builder(context)
            var importance = NotificationManager.IMPORTANCE_NONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_HIGH
            }
            builder.setSmallIcon(R.drawable.notification_icon)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources,
                    R.drawable.camera_home_1))
            builder.setContentIntent(backPendingIntent)
            builder.setContentTitle(title)
            builder.setContentText(msg)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            builder.setAutoCancel(true)
            builder.setSound(notificationSoundUri)
            builder.setChannelId("channel_01")
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel("channel_01", "belremex", importance)
                assert(notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            notificationManager.notify(nextInt, builder.build())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    companion object {
        private var TAG = "MyFirebaseMsgService"

        /**
         * Returns "empty" until onNewToken has stored a token in this preferences file.
         */
        fun getToken(context: Context): String? {
            return context.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", "empty")
        }
    }
}
