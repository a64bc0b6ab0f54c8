/*
 * Lets JavaScript, through the module named RNInfoPlist, read a string meta-data value declared
 * for this app's package and get the answer through a promise.
 */
package com.miveto.merchant.metadatamodule

import android.content.pm.PackageManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class GetMetaDataModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "RNInfoPlist"

    @ReactMethod
    fun getInfoPlistValue(key: String, promise: Promise) {
        try {
            val packageManager = currentActivity?.packageManager
            // With no current activity, the chain yields null instead of failing.
            val applicationInfo = currentActivity
                ?.takeIf { packageManager != null }
                ?.let { packageManager?.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA) }
            
            // A missing key, or a value that is not a string, resolves null rather than rejecting.
            promise.resolve(applicationInfo?.metaData?.getString(key))
        } catch (e: PackageManager.NameNotFoundException) {
            promise.reject("ERROR", e)
        }
    }
}
