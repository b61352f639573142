/*
 * Dialog click listener whose handler ignores both the dialog and the button id.
 */
package com.belremex.activity

import android.content.DialogInterface

internal object ActivitySettingsValidation3 : DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface?, id: Int) {
  }

}
