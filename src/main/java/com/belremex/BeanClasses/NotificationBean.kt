/*
 * Holds notification fields as strings, each defaulting to empty, so any may be omitted.
 */
package com.belremex.BeanClasses

class NotificationBean(var camId: String = "",
    var notificationText: String ="",
    var typeId: String = "",
    var notificationTime: String = "",
    var cameraName: String = "",
    var notificationDate: String = "")
