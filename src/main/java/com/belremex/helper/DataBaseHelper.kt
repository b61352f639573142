/*
 * Keeps the app's local SQLite store for cameras, alert time slots, thermal flags, notifications,
 * saved media records, alarm logs and first pictures, behind one helper that creates and upgrades
 * the schema. Every query and write goes through a single SQLiteDatabase handle kept in the
 * companion object. Either getInstance or getDb must therefore run before any other method, or the
 * db!! calls throw. Read methods mostly hand back raw Cursors that the caller walks and closes,
 * while writes return row ids, affected-row counts or booleans derived from them. The schema is
 * rebuilt from the CREATE_* strings in the companion object on first open and on every version
 * change.
 */
package com.belremex.helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.belremex.BeanClasses.AlertSlotsBean
import com.belremex.BeanClasses.NotificationBean
import java.util.ArrayList

class DataBaseHelper(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    /**
     * Each construction overwrites the shared context, so applicationContext() reflects the most
     * recently created helper and throws if no helper has been built yet.
     */
    init {
        instance = context
    }

    private val TAG = "DataBaseHelper"

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, and runs it
     * inside a transaction, so a failing create statement leaves no partial schema behind.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Log.i(TAG, "Creating student_table: " + CREATE_STUDENT_TABLE)
        Log.i(TAG, "Creating Video_Picture_Table: " + CREATE_VIDEO_PICTURE_TABLE)
        Log.i(TAG, "Creating alarmlog_table: " + CREATE_ALARMLOG_TABLE)
        Log.i(TAG, "Creating Firstpic_table$CREATE_FIRSTPIC_TABLE")
        Log.e(TAG, "Creating CAM LIST TABLE " + CREATE_CAMLIST_TABLE)
        Log.e(TAG, "Creating THERMAL FLAG LIST TABLE " + CREATE_THERMALFLAG_TABLE)
        Log.e(TAG, "Creating NOTIFICATION LIST TABLE " + CREATE_NOTIFICATION_LIST_TABLE)
        db.execSQL(CREATE_CAMLIST_TABLE)
        db.execSQL(CREATE_STUDENT_TABLE)
        db.execSQL(CREATE_VIDEO_PICTURE_TABLE)
        db.execSQL(CREATE_ALARMLOG_TABLE)
        db.execSQL(CREATE_FIRSTPIC_TABLE)
        db.execSQL(CREATE_DAYS_TABLE)
        db.execSQL(CREATE_THERMALFLAG_TABLE)
        db.execSQL(CREATE_NOTIFICATION_LIST_TABLE)
    }

    /**
     * Drops every table and rebuilds through onCreate whatever the old and new versions are, so
     * all stored rows are lost on an upgrade. Example: a file created at version 4 and opened with
     * DATABASE_VERSION 5 gets onUpgrade(db, 4, 5) and comes back with empty tables.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $DATABASE_CAM_LIST_TABLE")
        db.execSQL("DROP TABLE IF EXISTS $DATABASE_TABLE")
        db.execSQL("DROP TABLE IF EXISTS $DATABASW_VIDEOPICTURE_TABLE")
        db.execSQL("DROP TABLE IF EXISTS $DATABASE_ALARMLOG_TABLE")
        db.execSQL("DROP TABLE IF EXISTS $DATABASE_FIRSTPIC_TABLE")
        db.execSQL("DROP TABLE IF EXISTS $DATABASE_SELECTED_DAYS")
        db.execSQL("DROP TABLE IF EXISTS $DATABASE_THERMAL_FLAG")
        db.execSQL("DROP TABLE IF EXISTS $DATABASE_NOTIFICATION_LIST")
        onCreate(db)
    }

    /**
     * Fills the shared handle from the given helper's writable database. Because db lives in the
     * companion object, every helper instance then reads and writes through this one handle.
     */
    fun getDb(dbHelper: DataBaseHelper) {
        db = dbHelper.getWritableDatabase()
    }

    /**
     * Closes the shared handle, not only this instance's. Later calls on any helper then fail on
     * the closed database until getDb fetches an open handle again.
     */
    override fun close() {
        db!!.close()
    }

    /**
     * Empties only the alert-day, thermal-flag and notification tables; camera lists, media
     * records, alarm logs and first pictures stay.
     */
    fun clearDB() {
        db!!.delete(DATABASE_SELECTED_DAYS, null, null)
        db!!.delete(DATABASE_THERMAL_FLAG, null, null)
        db!!.delete(DATABASE_NOTIFICATION_LIST, null, null)
    }

    fun createCamera(
        name: String, did: String, user: String, pwd: String, wifion: Int,
        addonServer: Int
    ): Long {
        // Returns the new row id, or -1 if SQLite rejects the row. The did is not checked for
        // uniqueness, so the same device can be stored twice.
        val initialValues = ContentValues()
        initialValues.put(KEY_NAME, name)
        initialValues.put(KEY_DID, did)
        initialValues.put(KEY_USER, user)
        initialValues.put(KEY_PWD, pwd)
        initialValues.put(KEY_WIFION, wifion)
        initialValues.put(KEY_ADDSERVER, addonServer)

        return db!!.insert(DATABASE_TABLE, null, initialValues)
    }

    /**
     * New slots always start switched on, with the text "true" in onoff; updateDay later changes
     * that text for a whole day at once.
     */
    fun createDaysList(bean: AlertSlotsBean): Long {
        val initialValues = ContentValues()
        initialValues.put(KEY_CAMID, bean.camID)
        initialValues.put(KEY_DAY, bean.selectedDay)
        initialValues.put(KEY_SLOT, bean.timeSlot)
        initialValues.put(KEY_ONOFF, "true")

        return db!!.insert(DATABASE_SELECTED_DAYS, null, initialValues)
    }

    /**
     * notificationDate is stored so fetchNotificationList can filter by day, even though that
     * query does not read the date back.
     */
    fun insertNotification(bean: NotificationBean): Long {
        val initialValues = ContentValues()
        initialValues.put(KEY_CAMID, bean.camId)
        initialValues.put(KEY_NOTIFICATION_TEXT, bean.notificationText)
        initialValues.put(KEY_NOTIFICATION_TIME, bean.notificationTime)
        initialValues.put(KEY_TYPE_ID, bean.typeId)
        initialValues.put(KEY_CAM_NAME, bean.cameraName)
        initialValues.put(KEY_NOTIFICATION_DATE, bean.notificationDate)

        return db!!.insert(DATABASE_NOTIFICATION_LIST, null, initialValues)
    }

    fun fetchNotificationList(
        camId: String,
        date: String
    ): ArrayList<NotificationBean> {
        // Returns only rows of type id "1" for one camera and one date; no match gives an empty
        // list. Values are read by column name, so the order of the columns array does not matter.
        val notificationList = ArrayList<NotificationBean>()
        var mCursor: Cursor? = null
        val columns = arrayOf(KEY_CAMID, KEY_NOTIFICATION_TEXT,
            KEY_NOTIFICATION_TIME, KEY_TYPE_ID, KEY_CAM_NAME)
        mCursor = db!!.query(DATABASE_NOTIFICATION_LIST, columns, "$KEY_CAMID=? AND " +
                "$KEY_NOTIFICATION_DATE=? AND $KEY_TYPE_ID='1'", arrayOf(camId, date), null,null,
            null)

        // On an empty cursor moveToFirst returns false, and the count check then skips the loop
        // entirely.
        mCursor!!.moveToFirst()
        if (mCursor.count != 0) {
            while (!mCursor.isAfterLast) {
                notificationList.add(
                    NotificationBean(
                        mCursor.getString(mCursor.getColumnIndex(KEY_CAMID)).toString(),
                        mCursor.getString(mCursor.getColumnIndex(KEY_NOTIFICATION_TEXT)).toString(),
                        mCursor.getString(mCursor.getColumnIndex(KEY_TYPE_ID)).toString(),
                        mCursor.getString(mCursor.getColumnIndex(KEY_NOTIFICATION_TIME)).toString(),
                        mCursor.getString(mCursor.getColumnIndex(KEY_CAM_NAME)).toString()
                    )
                )
                mCursor.moveToNext()
            }
        }
        return notificationList
    }

    //delete sqlite camera list by id
    fun deleteCamera(rowId: Long): Boolean {
        // rowId is a Long, so concatenating it yields a plain numeric clause such as id=7. Returns
        // true when at least one row was removed.
        return db!!.delete(DATABASE_TABLE, KEY_ID + "=" + rowId, null) > 0
    }

    //delete sqlite camera list by did
    fun deleteCamera(did: String): Boolean {
        // Removes the device's first pictures, media records and alarm logs before the camera row
        // itself. Only the last delete decides the result, so true means a cameralist row existed,
        // whatever the three earlier deletes removed.
        db!!.delete(DATABASE_FIRSTPIC_TABLE, KEY_DID + "=?", arrayOf(did))
        db!!.delete(DATABASW_VIDEOPICTURE_TABLE, KEY_DID + "=?", arrayOf(did))
        db!!.delete(DATABASE_ALARMLOG_TABLE, KEY_DID + "=?", arrayOf(did))
        return db!!.delete(DATABASE_TABLE, KEY_DID + "=?", arrayOf(did)) > 0
    }

    //select sqlite all camera list
    fun fetchAllCameras(): Cursor {
        // Returns every cameralist row, unfiltered and in SQLite's default order; an empty table
        // gives a cursor with count 0.
        return db!!.query(
            DATABASE_TABLE, arrayOf(
                KEY_ID,
                KEY_NAME, KEY_DID, KEY_USER, KEY_PWD, KEY_WIFION, KEY_ADDSERVER
            ), null, null, null, null, null
        )
    }

    /**
     * Only enabled slots count: onoff must equal "true". SQLite reads a double-quoted word that
     * names no column as a string literal, which is what makes "true" here compare as text.
     */
    fun fetchSlotsByDay(camID: String, day: String): Cursor {
        return db!!.query(
            DATABASE_SELECTED_DAYS, arrayOf(
                KEY_CAMID, KEY_DAY, KEY_SLOT
            ), "$KEY_CAMID=? AND $KEY_DAY=? AND $KEY_ONOFF = \"true\"", arrayOf(camID, day),
            null, null, null
        )
    }

    /**
     * Unlike the other slot queries this one ignores onoff and also returns it, so switched-off
     * slots appear alongside enabled ones.
     */
    fun fetchSlotsByCam(camID: String): Cursor {
        return db!!.query(
            DATABASE_SELECTED_DAYS, arrayOf(
                KEY_CAMID, KEY_DAY, KEY_SLOT, KEY_ONOFF
            ), "$KEY_CAMID=?", arrayOf(camID), null, null, null
        )
    }

    /**
     * deviceID has no uniqueness rule, so a device inserted twice through insertThermalFlagList
     * yields several rows here.
     */
    fun fetchThermalFlags(devId: String): Cursor {
        return db!!.query(
            DATABASE_THERMAL_FLAG, arrayOf(
                KEY_DEVICE_ID, KEY_ISTHERMAL
            ), "$KEY_DEVICE_ID=?", arrayOf(devId), null, null, null
        )
    }

    /**
     * Yields one row per enabled slot, not per day, so a day with three enabled slots appears
     * three times.
     */
    fun fetchDaysByCamID(camID: String): Cursor {
        return db!!.query(
            DATABASE_SELECTED_DAYS, arrayOf(
                KEY_DAY
            ), "$KEY_CAMID=? AND $KEY_ONOFF = \"true\"", arrayOf(camID), null, null, null
        )
    }

    /**
     * The count of the returned cursor tells whether the camera already has that day and slot.
     * onoff is not checked, so a switched-off slot still counts as present.
     */
    fun checkSlotAvailablity(camID: String, day: String, slot: String): Cursor {
        return db!!.query(
            DATABASE_SELECTED_DAYS, arrayOf(
                KEY_DAY
            ), "$KEY_CAMID=? AND $KEY_DAY = ? AND $KEY_SLOT = ?",
            arrayOf(camID, day, slot), null, null, null
        )
    }

    /**
     * Returns the number of rows removed; 0 means nothing matched.
     */
    fun deleteItem(camID: String, day: String, slot: String): Int {
        return db!!.delete(
            DATABASE_SELECTED_DAYS,
            KEY_CAMID + "=? and " + KEY_DAY + "=? and " + KEY_SLOT + "=?",
            arrayOf(camID, day, slot)
        )
    }

    /**
     * Drops every alert slot of the camera across all days.
     */
    fun deleteCamInfo(camID: String): Int {
        return db!!.delete(
            DATABASE_SELECTED_DAYS, "$KEY_CAMID=?", arrayOf(camID)
        )
    }

    fun deleteDay(camID: String, day: String): Int {
        return db!!.delete(
            DATABASE_SELECTED_DAYS, "$KEY_CAMID=? and $KEY_DAY=?", arrayOf(camID, day)
        )
    }

    /**
     * Sets onoff on every slot of that day. Passing "true" re-enables them; any other text hides
     * them from fetchSlotsByDay and fetchDaysByCamID.
     */
    fun updateDay(camID: String, day: String, flag: String): Boolean {
        val initialValues = ContentValues()
        initialValues.put(KEY_ONOFF, flag)
        val arg1 = arrayOf(camID, day)
        return db!!.update(
            DATABASE_SELECTED_DAYS,
            initialValues, KEY_CAMID + "=? and " + KEY_DAY + "=?", arg1
        ) > 0
    }

    //select sqlite cameras whose addonserver and wifi flags are both 0
    fun fetchAllCamerasWithAddonserver(): Cursor {
        // wifi and addonserver are nullable integers, and NULL never equals 0, so cameras stored
        // without these values are left out.
        return db!!.query(
            DATABASE_TABLE, arrayOf(
                KEY_ID,
                KEY_NAME, KEY_DID, KEY_USER, KEY_PWD, KEY_WIFION, KEY_ADDSERVER
            ), "$KEY_ADDSERVER=0 and $KEY_WIFION=0", null, null, null, null
        )
    }

    /**
     * Same columns as fetchAllCameras but filtered on addonserver alone, so wifi may hold any
     * value, including NULL.
     */
    fun fetchAllCamerasWithStatus(): Cursor {
        return db!!.query(
            DATABASE_TABLE, arrayOf(
                KEY_ID,
                KEY_NAME, KEY_DID, KEY_USER, KEY_PWD, KEY_WIFION, KEY_ADDSERVER
            ), "$KEY_ADDSERVER=0", null, null, null, null
        )
    }

    //select sqlite camera info by id
    @Throws(SQLException::class)
    fun fetchCamera(id: Long): Cursor? {
        // distinct=true changes nothing here because the unique id is selected. The cursor is
        // moved to its first row. When no camera has that id, moveToFirst returns false and the
        // count is 0, so callers check before reading.
        var mCursor: Cursor? = null
        mCursor = db!!.query(
            true, DATABASE_TABLE, arrayOf(
                KEY_ID,
                KEY_NAME, KEY_DID, KEY_USER, KEY_PWD, KEY_WIFION, KEY_ADDSERVER
            ), KEY_ID + "=" + id, null, null, null, null, null
        )
        mCursor?.moveToFirst()
        return mCursor
    }

    //select sqlite camera info by did
    @Throws(SQLException::class)
    fun fetchCameraFromCamId(did: String): Cursor? {
        // Positioned like fetchCamera. Since did is not unique, more than one row can come back,
        // and the cursor starts on the first.
        var mCursor: Cursor? = null
        mCursor = db!!.query(
            true, DATABASE_TABLE, arrayOf(
                KEY_ID,
                KEY_NAME, KEY_DID, KEY_USER, KEY_PWD, KEY_WIFION, KEY_ADDSERVER
            ), KEY_DID + " =?", arrayOf(did), null, null, null, null
        )
        mCursor?.moveToFirst()
        return mCursor
    }

    //insert data into camera list
    fun insertDataInCamList(
        streamName: String, plan: String, email: String, camName: String, 
        devId: String, server: String, camId: String, devStatus: String, 
        callflag: String, createdDate: String, plandays: String, isptz: String,
        is360:String, alerttime: String?
    ): Long {

        // Returns the new row id or -1. Nothing here checks for an existing deviceID. Calling it
        // twice for one device stores two rows, which a later updateDataInCamList then changes
        // together.
        val initialValues = ContentValues()
        initialValues.put(KEY_CAM_STREAMNAME, streamName)
        initialValues.put(KEY_CAM_PLAN, plan)
        initialValues.put(KEY_CAM_EMAIL, email)
        initialValues.put(KEY_CAM_NAME, camName)
        initialValues.put(KEY_DEVICE_ID, devId)
        initialValues.put(KEY_STREAM_SERVER, server)
        initialValues.put(KEY_CAM_ID, camId)
        initialValues.put(KEY_DEV_STATUS, devStatus)
        initialValues.put(KEY_CALLFLAG, callflag)
        initialValues.put(KEY_CREATEDATE, createdDate)
        initialValues.put(KEY_PLANDAYS, plandays)
        initialValues.put(KEY_PLANDAYS, plandays)
        initialValues.put(KEY_PTZ, isptz)
        initialValues.put(KEY_IS360, is360)
        initialValues.put(KEY_ALERTTIME, alerttime)

        return db!!.insert(DATABASE_CAM_LIST_TABLE, null, initialValues)
    }

    //update data in camera list by device id
    fun updateDataInCamList(
        streamName: String, plan: String, email: String, camName: String,
        devId: String, server: String, camId: String, devStatus: String, 
        callflag: String, createdDate: String, plandays: String, isptz: String,
        is360: String, alerttime: String?
    ): Boolean {
        // Every column is overwritten, including deviceID with the same value it is matched on.
        // The elvis return leaves before any database work, so the table is untouched in that
        // case.
        val initialValues = ContentValues()
        initialValues.put(KEY_CAM_STREAMNAME, streamName)
        initialValues.put(KEY_CAM_PLAN, plan)
        initialValues.put(KEY_CAM_EMAIL, email)
        initialValues.put(KEY_CAM_NAME, camName)
        initialValues.put(KEY_DEVICE_ID, devId)
        initialValues.put(KEY_STREAM_SERVER, server)
        initialValues.put(KEY_CAM_ID, camId)
        initialValues.put(KEY_DEV_STATUS, devStatus)
        initialValues.put(KEY_CALLFLAG, callflag)
        initialValues.put(KEY_CREATEDATE, createdDate)
        initialValues.put(KEY_PLANDAYS, plandays)
        initialValues.put(KEY_PTZ, isptz)
        initialValues.put(KEY_IS360, is360)
        initialValues.put(KEY_ALERTTIME, alerttime ?: return false)
        // Rows are matched by deviceID, and nothing is inserted when none match. A false result
        // means no row for that device exists yet, or alerttime was null.
        return db!!.update(
            DATABASE_CAM_LIST_TABLE,
            initialValues,
            "$KEY_DEVICE_ID=?", arrayOf(devId)
        ) > 0
    }

    //insert data into thermal flag list
    fun insertThermalFlagList(
        devId: String, isThermal: String
    ): Long {

        // Returns the new row id or -1; no check for an existing row of the same device.
        val initialValues = ContentValues()
        initialValues.put(KEY_DEVICE_ID, devId)
        initialValues.put(KEY_ISTHERMAL, isThermal)

        return db!!.insert(DATABASE_THERMAL_FLAG, null, initialValues)
    }

    //update data in thermal flag list by device id
    fun updateThermalFlagInCamList(
        devId: String, isThermal: String
    ): Boolean {
        // Writes deviceID back unchanged and replaces isthermal on every row of that device; false
        // means the device has no row yet.
        val initialValues = ContentValues()
        initialValues.put(KEY_DEVICE_ID, devId)
        initialValues.put(KEY_ISTHERMAL, isThermal)
        return db!!.update(
            DATABASE_THERMAL_FLAG,
            initialValues,
            "$KEY_DEVICE_ID=?", arrayOf(devId)
        ) > 0
    }

    //get all data from camara list
    fun fetchAllCameraList(): Cursor? {
        // With distinct=true and no id column, rows equal in all eight selected columns collapse
        // into one. Example: a device inserted twice with identical values gives one row here. The
        // cursor starts on its first row, or has count 0 when the table is empty.
        var mCursor: Cursor? = null
        mCursor = db!!.query(
            true, DATABASE_CAM_LIST_TABLE, arrayOf(
                KEY_CAM_STREAMNAME, KEY_CAM_PLAN, KEY_CAM_EMAIL, KEY_CAM_NAME, KEY_DEVICE_ID,
                KEY_STREAM_SERVER, KEY_CAM_ID, KEY_DEV_STATUS
            ), null, null, null, null, null, null
        )
        mCursor?.moveToFirst()
        return mCursor
    }

    //get camera list data by device id
    fun fetchCamraData(DevId: String): Cursor? {
        // Returns every stored column except id, positioned on the first match; distinct collapses
        // exact duplicates of one device.
        var mCursor: Cursor? = null
        mCursor = db!!.query(
            true, DATABASE_CAM_LIST_TABLE, arrayOf(
                KEY_CAM_STREAMNAME, KEY_CAM_PLAN, KEY_CAM_EMAIL, KEY_CAM_NAME, KEY_DEVICE_ID,
                KEY_STREAM_SERVER, KEY_CAM_ID, KEY_DEV_STATUS, KEY_CALLFLAG, KEY_CREATEDATE,
                KEY_PLANDAYS, KEY_PTZ, KEY_IS360, KEY_ALERTTIME
            ), KEY_DEVICE_ID + " =?", arrayOf(DevId), null, null, null, null
        )
        mCursor?.moveToFirst()
        return mCursor
    }

    // delete data from camera list by device id
    fun deleteCameraData(devId: String): Boolean {
        // True when at least one row of that device was removed; duplicate rows are all removed
        // together.
        return db!!.delete(DATABASE_CAM_LIST_TABLE,
            "$KEY_DEVICE_ID =?", arrayOf(devId)) > 0
    }

    //delete all data from camera list
    fun deleteAllCamData(): Boolean {
        // True only if the table held at least one row.
        return db!!.delete(DATABASE_CAM_LIST_TABLE, null, null) > 0
    }

    /**
     * Matches on the old did and may replace it with a new one. Only cameralist changes, so
     * firstpic, cameravidpic and alarmlog rows keep the old did. wifi and addonserver keep their
     * values.
     */
    fun updateCamera(
        oldDID: String, name: String, did: String, user: String,
        pwd: String
    ): Boolean {
        val args = ContentValues()
        args.put(KEY_NAME, name)
        args.put(KEY_DID, did)
        args.put(KEY_USER, user)
        args.put(KEY_PWD, pwd)
        return db!!.update(DATABASE_TABLE, args, "$KEY_DID=?", arrayOf(oldDID)) > 0
    }

    fun updateCameraWifi(
        oldDID: String, wifion: Int
    ): Boolean {
        val args = ContentValues()
        args.put(KEY_WIFION, wifion)
        // false means no camera has that did; only the wifi column is written.
        return db!!.update(DATABASE_TABLE, args, "$KEY_DID=?", arrayOf(oldDID)) > 0
    }

    fun updateCameraServer(
        oldDID: String, addonServer: Int
    ): Boolean {
        val args = ContentValues()
        args.put(KEY_ADDSERVER, addonServer)
        // false means no camera has that did; only the addonserver column is written.
        return db!!.update(DATABASE_TABLE, args, "$KEY_DID=?", arrayOf(oldDID)) > 0
    }

    fun updateCameraUser(did: String, username: String, pwd: String): Boolean {
        val args = ContentValues()
        args.put(KEY_USER, username)
        args.put(KEY_PWD, pwd)
        return db!!.update(DATABASE_TABLE, args, "$KEY_DID=?", arrayOf(did)) > 0
    }

    fun deleteDBCamera(did: String): Boolean {
        // Unlike deleteCamera(did), leaves the media, alarm log and first picture rows of the
        // device in place.
        return db!!.delete(DATABASE_TABLE, KEY_DID + "=?", arrayOf(did)) > 0
    }

    // apis for videos or pictures
    fun createVideoOrPic(did: String, filepath: String, type: String, createtime: String): Long {
        // type is stored as given. queryAllVideo and queryAllPicture only find rows whose type
        // equals TYPE_VIDEO or TYPE_PICTURE exactly.
        val initialValues = ContentValues()
        initialValues.put(KEY_DID, did)
        initialValues.put(KEY_FILEPATH, filepath)
        initialValues.put(KEY_TYPE, type)
        initialValues.put(KEY_CREATETIME, createtime)

        return db!!.insert(DATABASW_VIDEOPICTURE_TABLE, null, initialValues)
    }

    // get list of all videos
    fun queryAllVideo(did: String): Cursor {
        // The type literal comes from a constant, while did is bound as an argument. Rows sort by
        // filepath as text, descending.
        val sql = "select * from $DATABASW_VIDEOPICTURE_TABLE where  $KEY_TYPE='$TYPE_VIDEO' and $KEY_DID=? order by $KEY_FILEPATH desc"
        return db!!.rawQuery(sql, arrayOf(did))
    }

    // get list of all pictures
    fun queryAllPicture(did: String): Cursor {
        // No order by clause, so rows come back in SQLite's own order.
        val sql = "select * from $DATABASW_VIDEOPICTURE_TABLE where  $KEY_TYPE='$TYPE_PICTURE' and $KEY_DID=?"
        return db!!.rawQuery(sql, arrayOf(did))
    }

    fun queryVideoOrPictureByDate(did: String, date: String, type: String): Cursor {
        val sql =
            "select * from $DATABASW_VIDEOPICTURE_TABLE where  $KEY_TYPE='$TYPE_PICTURE' and $KEY_DID=? and $KEY_CREATETIME=?"
        return db!!.rawQuery(sql, arrayOf(did, date))
    }

    // delete one video or picture record
    fun deleteVideoOrPicture(did: String, filePath: String, type: String): Boolean {
        // did, file path and type must all match; true when a row was removed.
        return db!!.delete(
            DATABASW_VIDEOPICTURE_TABLE, "$KEY_DID=? and $KEY_FILEPATH=? and $KEY_TYPE=?",
            arrayOf(did, filePath, type)
        ) > 0
    }

    // delete all videos or pictures
    fun deleteAllVideoOrPicture(did: String, type: String): Boolean {
        // Clears one kind of media for a device, for example type "video" removes videos and keeps
        // the pictures.
        return db!!.delete(
            DATABASW_VIDEOPICTURE_TABLE,
            KEY_DID + "=? and " + KEY_TYPE + "=?", arrayOf(did, type)
        ) > 0
    }

    // delete by did
    fun deldteAllVideoPicture(did: String): Boolean {
        // Removes every media row of the device regardless of type.
        return db!!.delete(DATABASW_VIDEOPICTURE_TABLE, KEY_DID + "=?", arrayOf(did)) > 0
    }

    // apis for alarm log
    fun insertAlarmLogToDB(did: String, content: String, createTime: String): Long {
        val initValues = ContentValues()
        initValues.put(KEY_DID, did)
        initValues.put(KEY_ALARMLOG_CONTENT, content)
        initValues.put(KEY_CREATETIME, createTime)
        // insertOrThrow raises SQLException on failure instead of returning -1 like the other
        // inserts here, so callers need to catch it.
        return db!!.insertOrThrow(DATABASE_ALARMLOG_TABLE, null, initValues)
    }

    fun queryAllAlarmLog(did: String): Cursor {
        // createtime is text, so ordering is by character, not by number: "9" sorts above "10" in
        // this descending list.
        val sql = "select * from $DATABASE_ALARMLOG_TABLE where $KEY_DID=? order by $KEY_CREATETIME desc"
        return db!!.rawQuery(sql, arrayOf(did))
    }

    fun delAlarmLog(did: String, createtime: String): Boolean {
        // Removes every log of the device with that exact createtime, so two logs written with the
        // same time disappear together.
        return db!!.delete(
            DATABASE_ALARMLOG_TABLE, "$KEY_DID=? and $KEY_CREATETIME=?",
            arrayOf(did, createtime)
        ) > 0
    }

    // firstpic
    fun addFirstpic(did: String, filepath: String): Boolean {
        val args = ContentValues()
        args.put(KEY_DID, did)
        args.put(KEY_FILEPATH, filepath)
        // Autoincrement ids start at 1 and a failed insert gives -1, so the comparison turns the
        // row id into success or failure. Nothing checks for an existing row, so a device can
        // collect several first pictures, and queryFirstpic returns them all.
        return db!!.insert(DATABASE_FIRSTPIC_TABLE, null, args) > 0
    }

    fun queryFirstpic(did: String): Cursor {
        val sql = "select *  from $DATABASE_FIRSTPIC_TABLE where $KEY_DID=?"
        return db!!.rawQuery(sql, arrayOf(did))
    }

    companion object {

        /**
         * One handle shared by every helper instance; null until getDb runs.
         */
        private var db: SQLiteDatabase? = null
        private var instance: Context? = null
        fun applicationContext() : Context {
            // Throws while no helper has been constructed, since instance is still null then.
            return instance!!.applicationContext
        }
        /** A helper whose shared database handle is open. */
        fun getInstance(context: Context) = DataBaseHelper(context).also { it.getDb(it) }


        private val DATABASE_NAME = "p2p_camera_database"
        /**
         * Raising this number makes onUpgrade drop and recreate every table on the next open.
         */
        private val DATABASE_VERSION = 5
        private val DATABASE_TABLE = "cameralist"
        private val DATABASW_VIDEOPICTURE_TABLE = "cameravidpic"
        private val DATABASE_ALARMLOG_TABLE = "alarmlog"
        private val DATABASE_FIRSTPIC_TABLE = "firstpic"
        private val DATABASE_CAM_LIST_TABLE ="ListOfCamera"
        private val DATABASE_SELECTED_DAYS = "SelectedAlertDays"
        private val DATABASE_THERMAL_FLAG = "ThermalFlag"
        private val DATABASE_NOTIFICATION_LIST = "notificationList"

        /**
         * These column names appear only in notificationList and SelectedAlertDays. camId here is
         * a separate column from cameraid in ListOfCamera.
         */
        private val KEY_NOTIFICATION_TEXT = "notificationText"
        private val KEY_TYPE_ID = "typeId"
        private val KEY_NOTIFICATION_TIME= "notificationTime"
        private val KEY_NOTIFICATION_DATE= "notificationDate"
        private val KEY_CAMID= "camId"
        private val KEY_DAY = "day"
        private val KEY_SLOT = "slot"
        private val KEY_ONOFF = "onoff"

        /**
         * Public so callers can read cursor columns by name.
         */
        val KEY_ID = "id"
        val KEY_NAME = "name"
        val KEY_USER = "user"
        val KEY_PWD = "pwd"
        val KEY_DID = "did"
        val KEY_WIFION = "wifi"
        val KEY_ADDSERVER = "addonserver"

        val KEY_FILEPATH = "filepath"
        val KEY_CREATETIME = "createtime"
        val KEY_TYPE = "type"
        val KEY_CALLFLAG = "callflag"
        val KEY_CREATEDATE = "createdDate"
        val KEY_PLANDAYS = "plandays"
        val KEY_PTZ = "isptz"
        val KEY_IS360 = "is360"
        val KEY_ALERTTIME = "alerttime"
        val KEY_ISTHERMAL = "isthermal"
        val KEY_ALARMLOG_CONTENT = "content"

        val TYPE_VIDEO = "video"
        val TYPE_PICTURE = "picture"

        val KEY_CAM_STREAMNAME = "streamName"
        val KEY_CAM_PLAN = "planname"
        val KEY_CAM_EMAIL = "email"
        /**
         * Same text as KEY_NAME. It names the column in ListOfCamera and notificationList, while
         * KEY_NAME is used for cameralist.
         */
        val KEY_CAM_NAME = "name"
        val KEY_DEVICE_ID = "deviceID"
        val KEY_STREAM_SERVER = "streamserver"
        val KEY_CAM_ID = "cameraid"
        val KEY_DEV_STATUS = "devStatus"

        /**
         * Every column except id is text not null, so an insert needs a value for each. id is the
         * only key; deviceID carries no unique constraint.
         */
        private val CREATE_CAMLIST_TABLE = "create table $DATABASE_CAM_LIST_TABLE("+
                "$KEY_ID integer primary key autoincrement, " +
                "$KEY_CAM_STREAMNAME text not null, " +
                "$KEY_CAM_PLAN text not null, " +
                "$KEY_CAM_EMAIL text not null, " +
                "$KEY_CAM_NAME text not null, " +
                "$KEY_DEVICE_ID text not null, " +
                "$KEY_STREAM_SERVER text not null, " +
                "$KEY_CAM_ID text not null, " +
                "$KEY_DEV_STATUS text not null, " +
                "$KEY_CALLFLAG text not null, " +
                "$KEY_CREATEDATE text not null, " +
                "$KEY_PLANDAYS text not null, " +
                "$KEY_PTZ text not null, " +
                "$KEY_IS360 text not null, " +
                "$KEY_ALERTTIME text not null);"

        /**
         * Built from KEY_CAMID rather than KEY_CAM_ID, so its camera column is camId.
         */
        private val CREATE_NOTIFICATION_LIST_TABLE = "create table $DATABASE_NOTIFICATION_LIST("+
                "$KEY_ID integer primary key autoincrement, " +
                "$KEY_CAMID text not null, " +
                "$KEY_NOTIFICATION_TEXT text not null, " +
                "$KEY_NOTIFICATION_TIME text not null, " +
                "$KEY_TYPE_ID text not null, " +
                "$KEY_CAM_NAME text not null, " +
                "$KEY_NOTIFICATION_DATE text not null);"


        /**
         * did is not unique, so one device may own several first-picture rows.
         */
        private val CREATE_FIRSTPIC_TABLE = ("create table $DATABASE_FIRSTPIC_TABLE("
                + KEY_ID + " integer primary key autoincrement," + KEY_DID + " text not null, "
                + KEY_FILEPATH + " text not null)")

        private val CREATE_THERMALFLAG_TABLE = ("create table $DATABASE_THERMAL_FLAG("
                + KEY_ID + " integer primary key autoincrement," + KEY_DEVICE_ID + " text not null, "
                + KEY_ISTHERMAL + " text not null)")
        private val CREATE_ALARMLOG_TABLE = "create table $DATABASE_ALARMLOG_TABLE($KEY_ID integer primary key autoincrement, " + KEY_DID +
                " text not null, " + KEY_ALARMLOG_CONTENT+" text not null, " + KEY_CREATETIME +
                " text not null);"
        /**
         * Queries filter the type column by the TYPE_VIDEO and TYPE_PICTURE constants, compared as
         * exact text.
         */
        private val CREATE_VIDEO_PICTURE_TABLE ="create table $DATABASW_VIDEOPICTURE_TABLE("+ KEY_ID+" integer primary key autoincrement, " +
                KEY_DID+" text not null, " +
                KEY_FILEPATH+" text not null, " +
                KEY_CREATETIME+" text not null, " +
                KEY_TYPE+" text not null);"
        /**
         * Defines cameralist. pwd, wifi and addonserver are its only nullable columns, which is
         * why the zero filters on addonserver and wifi skip rows left NULL.
         */
        private val CREATE_STUDENT_TABLE = ("create table $DATABASE_TABLE (" +
                KEY_ID + " integer primary key autoincrement, " + KEY_NAME +
                " text not null, " + KEY_DID +
                " text not null, " + KEY_USER
                + " text not null,"
                + KEY_PWD + " text,"
                + KEY_WIFION + " integer,"
                + KEY_ADDSERVER + " integer"
                + ")")

        /**
         * onoff is a text column compared against the string "true", not a boolean.
         */
        private val CREATE_DAYS_TABLE = ("create table $DATABASE_SELECTED_DAYS (" +
                KEY_ID + " integer primary key autoincrement, " + KEY_CAMID +
                " text not null, " + KEY_DAY +
                " text not null, " + KEY_SLOT
                + " text not null, " + KEY_ONOFF
                + " text not null" + ");")
    }
}
