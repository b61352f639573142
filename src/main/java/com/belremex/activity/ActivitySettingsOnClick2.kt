/*
 * Exposes the getSettings property of one ActivitySettings as a mutable property reference bound
 * to that instance. get and set read and write it through the receiver, while the owner, name and
 * signature members describe it to Kotlin reflection.
 */
package com.belremex.activity

import encoder.vmukti.provisioning.AppSettings
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ActivitySettingsOnClick2(settings: ActivitySettings) : MutablePropertyReference0(settings) {

    override fun get(): Any? {
        return (receiver as ActivitySettings).getSettings
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ActivitySettings::class.java)
    }

    override val name: String
        get() = "getSettings"

    override fun getSignature(): String {
        return "getGetSettings()Lencoder/vmukti/provisioning/AppSettings;"
    }

    override fun set(valueParameter: Any?) {
        (receiver as ActivitySettings).getSettings = valueParameter as AppSettings
    }
}
