/*
 * Registers the merchant native modules with React Native; each call builds a fresh metadata
 * module and push module on the given bridge context, and no view managers.
 */
package com.miveto.merchant

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.miveto.merchant.metadatamodule.GetMetaDataModule
import com.miveto.merchant.push.PushModule

/** Hands GetMetaDataModule (RNInfoPlist) and PushModule to JavaScript. */
class MerchantPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(GetMetaDataModule(reactContext), PushModule(reactContext))

  /**
   * Empty because this package supplies only native modules, not native UI components.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
