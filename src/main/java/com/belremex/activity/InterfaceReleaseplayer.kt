/*
 * Callback pair: release a player, and load recordings for a selected date.
 */
package com.belremex.activity

interface InterfaceReleaseplayer
{
    fun relesePlayerrr()
    fun getRecordingFromDate(selecteddate: String)
}
