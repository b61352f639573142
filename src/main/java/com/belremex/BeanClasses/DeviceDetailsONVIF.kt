/*
 * Holds a device uuid, which can be reassigned, and a fixed ip, both starting empty.
 */
package com.belremex.BeanClasses

class DeviceDetailsONVIF {
    var uuid: String
    val ip: String

    init {
        uuid = ""
        ip = ""
    }
}
