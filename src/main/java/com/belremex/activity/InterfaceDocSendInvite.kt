/*
 * Callback for deleting a camera share, identified by its share id.
 */
package com.belremex.activity

interface  InterfaceDocSendInvite
{
    fun methodDeleteShareCamClick(shareId: String)
}
