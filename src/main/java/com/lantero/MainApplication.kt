/*
 * Builds the app's React Native host on this Application, loading the "index" bundle entry with
 * the core and merchant packages and with developer support turned off.
 */
package com.lantero

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.miveto.merchant.MerchantPackage

/** The React Native host that MainActivity runs in; it registers the merchant native modules. */
class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        // AppTest takes the last registered package as the merchant one, so MerchantPackage must
        // stay at the end of this list.
        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), MerchantPackage())

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false
      }
}
