/*
 * Reads a string value from the manifest meta-data of the app, an activity, a service or a
 * receiver. Each method asks PackageManager for that component's info with GET_META_DATA and reads
 * the key from its metaData bundle, returning an empty string when the key is missing.
 */
package com.dorsara.assistlib.common

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object MetaDataReader{

    // 读取 Appliaction 中的 MetaData 数据
    fun metaInApp(context: Context, metaKey: String):String {
        return context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
                .getString(metaKey, "")
    }

    // 读取 Activity 中的 MetaData 数据
    @Throws(PackageManager.NameNotFoundException::class)
    fun metaInActivity(context: Activity, metaKey: String):String {
        // The activity is looked up by its own componentName, so only that activity's entries are
        // read.
        return context.packageManager
                .getActivityInfo(context.componentName, PackageManager.GET_META_DATA)
                .metaData
                .getString(metaKey, "")
    }

    // 读取 Service 中的 MetaData 数据
    @Throws(PackageManager.NameNotFoundException::class)
    fun metaInService(context: Context, service: Class<Service>, metaKey: String):String {
        // The ComponentName pairs the context's package with the given class; a class not declared
        // in the manifest makes getServiceInfo throw NameNotFoundException.
        return context.packageManager
                .getServiceInfo(ComponentName(context, service), PackageManager.GET_META_DATA)
                .metaData
                .getString(metaKey, "")
    }

    // 读取 Receiver 中的 MetaData 数据
    @Throws(PackageManager.NameNotFoundException::class)
    fun metaInReceiver(context: Context, receiver: Class<BroadcastReceiver>, metaKey: String):String {
        return context.packageManager
                .getReceiverInfo(ComponentName(context, receiver), PackageManager.GET_META_DATA)
                .metaData
                .getString(metaKey, "")
    }
}
