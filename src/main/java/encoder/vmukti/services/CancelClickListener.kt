/*
 * A singleton dialog button listener that cancels whichever dialog reported the click.
 */
package encoder.vmukti.services

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
