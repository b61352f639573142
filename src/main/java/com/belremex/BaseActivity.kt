/*
 * Base activity that subclasses extend to get a shared action bar style and runtime permission
 * helpers. Each request helper builds a permission array and passes it to
 * shouldShowRationalDialog. It calls requestPermissions only after the OnRationalDialog callback
 * reports agreement. The result then arrives in the platform's onRequestPermissionsResult under
 * the caller's request code. checPermissionGrantedOrNot rewrites the shared readAllPermissions
 * field, which a caller can then hand to requestAllPermission, where a refusal or an empty list
 * closes the task.
 */
package com.belremex

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.MenuItem
import androidx.core.app.ActivityCompat
import java.util.ArrayList
import java.util.HashMap

open class BaseActivity : Activity() {
    protected var mapPermission: HashMap<String, Int> = HashMap()
    /**
     * Starts with six permissions. On API 23 and above, checPermissionGrantedOrNot replaces the
     * whole array, so its contents depend on whether that method has run.
     */
    protected var readAllPermissions: Array<String?> = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.FOREGROUND_SERVICE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Callback for shouldShowRationalDialog. agree is true when the user taps allow or when no
     * dialog was needed, and false when the user taps deny.
     */
    interface OnRationalDialog {
        fun onRationaleDialogResult(agree: Boolean)
    }

    /**
     * Requires a theme that supplies an action bar, since each actionBar!! throws otherwise. The
     * title goes through Html.fromHtml to colour it, and the home button is enabled so that
     * onOptionsItemSelected can close the screen.
     */
    fun initActionBar(title: String) {
        actionBar!!.setDisplayShowHomeEnabled(true)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setHomeButtonEnabled(true)
        actionBar!!.setDisplayShowTitleEnabled(true)
        actionBar!!.title = Html.fromHtml("<font color='#04A0E5'>$title </font>")
        actionBar!!.setIcon(R.drawable.camera_home_1)
        actionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#F0F0F0")))
    }

    /**
     * The home/up button finishes this activity. False is returned for every item, home included,
     * so no selection is reported as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return false
    }

    /**
     * mainpermission is used only as the dialog's last line. Example: [CAMERA,
     * READ_EXTERNAL_STORAGE] with "Camera & Storage" gives the message
     * "CAMERA\nREAD_EXTERNAL_STORAGE\n\nCamera & Storage".
     */
    fun shouldShowRationalDialog(mainpermission: String, permissions: Array<out String?>, mOnRationalDialog: OnRationalDialog) {
        // Becomes true if the platform wants a rationale for any one permission. The platform
        // reports false before the first request, so a first-time request skips the dialog.
        var showRequestPermissionRationale = false
        val sb = StringBuilder()
        for (permission in permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                showRequestPermissionRationale = true
            }
        }
        for (p in permissions) {
            if (p == null) continue
            sb.append(p.replace("android.permission.", ""))
            sb.append("\n")
        }
        if (showRequestPermissionRationale) {
            // The dialog cannot be cancelled, so the callback runs only through one of the two
            // buttons.
            AlertDialog.Builder(this).setTitle(resources.getString(R.string.permission_title_Belremex))
                    .setMessage(sb.toString() + "\n" + mainpermission).setPositiveButton(R.string.permission_allow, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            mOnRationalDialog.onRationaleDialogResult(true)
                        }
                    }).setNegativeButton(R.string.permission_deny, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            mOnRationalDialog.onRationaleDialogResult(false)
                        }
                    }).setCancelable(false).create().show()
        } else {
            // No rationale is needed, so agreement is reported at once and the caller goes
            // straight to the system prompt.
            mOnRationalDialog.onRationaleDialogResult(true)
        }
    }

    fun checkPermission(permission: String): Boolean {
        // Below API 23, permissions are granted at install time, so every permission counts as
        // held.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * If the rationale step reports deny, nothing is requested and no result callback follows.
     */
    fun requestCameraPermission(requestCode: Int) {
        val readCameraPermission = arrayOf(Manifest.permission.CAMERA)
        shouldShowRationalDialog("Camera", readCameraPermission, object : OnRationalDialog {
            override fun onRationaleDialogResult(agree: Boolean) {
                if (agree) {
                    requestPermissions(readCameraPermission, requestCode)
                }
            }
        })
    }

    fun requestStoragePermission(requestCode: Int) {
        val readStoragePermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        shouldShowRationalDialog("Storage", readStoragePermission, object : OnRationalDialog {
            override fun onRationaleDialogResult(agree: Boolean) {
                if (agree) {
                    requestPermissions(readStoragePermission, requestCode)
                }
            }
        })
    }

    fun requestCameraExternalPermission(requestCode: Int) {
        val readCameraStoragePermission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        shouldShowRationalDialog("Camera & Storage", readCameraStoragePermission, object : OnRationalDialog {
            override fun onRationaleDialogResult(agree: Boolean) {
                if (agree) {
                    requestPermissions(readCameraStoragePermission, requestCode)
                }
            }
        })
    }

    fun requestLocationPermission(requestCode: Int) {
        val readLocationPermission = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        shouldShowRationalDialog("Location", readLocationPermission, object : OnRationalDialog {
            override fun onRationaleDialogResult(agree: Boolean) {
                if (agree) {
                    requestPermissions(readLocationPermission, requestCode)
                }
            }
        })
    }

    /**
     * Opens the system settings page for this app's package, where permissions can be changed by
     * hand. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack and the
     * recents list.
     */
    fun startInstalledAppDetailsActivity(forPermission: String) {
        val i = Intent()
        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        i.addCategory(Intent.CATEGORY_DEFAULT)
        i.data = Uri.parse("package:" + packageName)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(i)
    }

    // Collects the permissions that are still missing into readAllPermissions.
    protected fun checPermissionGrantedOrNot(): Boolean {
        // Below API 23, the field is left unchanged and true is returned. Example: if only
        // RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are missing, the field becomes [RECORD_AUDIO,
        // WRITE_EXTERNAL_STORAGE] and false is returned, in the order of the checks below.
        var isPermissionGranted = true
        val list = ArrayList<String?>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.CAMERA)
                isPermissionGranted = false
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                isPermissionGranted = false
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_FINE_LOCATION)
                isPermissionGranted = false
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.RECORD_AUDIO)
                isPermissionGranted = false
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                isPermissionGranted = false
            }
            // When every check passes, this assigns an empty array, and passing that to
            // requestAllPermission finishes the task instead of requesting anything.
            readAllPermissions = list.toTypedArray()
        }
        return isPermissionGranted
    }

    /**
     * The parameter shadows the field of the same name, so only the array passed in is shown and
     * requested.
     */
    fun requestAllPermission(requestCode: Int,  readAllPermissions: Array<String?>) {
        val msg = resources.getString(R.string.permission_msg)
        shouldShowRationalDialog(msg,  readAllPermissions, object : OnRationalDialog {
            override fun onRationaleDialogResult(isDialog: Boolean) {
                if (isDialog) {
                    // An empty array or a tap on deny both call finishAffinity, which closes this
                    // activity and the ones below it in the task that share its affinity.
                    if (readAllPermissions.size != 0) {
                        requestPermissions(readAllPermissions, requestCode)
                    } else {
                        ActivityCompat.finishAffinity(this@BaseActivity)
                    }
                } else {
                    ActivityCompat.finishAffinity(this@BaseActivity)
                }
            }
        })
    }
}
