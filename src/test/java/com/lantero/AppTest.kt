/*
 * Robolectric tests that run the real MainApplication: the merchant modules come from its React
 * host's package list, Promise replies are captured through a dynamic proxy, and posted
 * notifications are read back from the system NotificationManager. Splash timing is checked by
 * advancing the paused main looper by hand. The application, bridge context and notification
 * manager are shared fields, and the modules are built lazily on first use in a test.
 */
package com.lantero

import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader
import com.miveto.merchant.LaunchActivity
import com.miveto.merchant.metadatamodule.GetMetaDataModule
import com.miveto.merchant.push.PushModule
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
  /**
   * Robolectric creates the application class named in the manifest, so this cast holds only while
   * that class is MainApplication.
   */
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * This context has no current activity until onHostResume is called, which the metadata test
   * relies on.
   */
  private val context = ReactApplicationContext(app)
  private val notifications = app.getSystemService(NotificationManager::class.java)!!

  /**
   * Test mode keeps SoLoader from loading native libraries on the JVM when the React host is
   * built.
   */
  init { SoLoader.setInTestMode() }

  /** The merchant modules, as MainApplication's host hands them to React Native. */
  private val modules by lazy { app.reactNativeHost.reactInstanceManager.packages.last().createNativeModules(context) }

  /** The Promise method that a module call answers with, and its arguments. */
  private fun answer(call: (Promise) -> Unit): List<Any?> {
    // Stays empty if the call never touches the promise; otherwise the last Promise method called
    // wins, e.g. reject("NOTIFICATION_ERROR", msg) gives [reject, NOTIFICATION_ERROR, msg].
    var answer = listOf<Any?>()
    // The proxy implements every Promise method by recording its name followed by its arguments.
    call(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
      answer = listOf(method.name) + args
    } as Promise)
    return answer
  }

  /**
   * Maps each active notification's id to its title, text and channel, so one assertion checks
   * everything on screen.
   */
  private fun shown() = notifications.activeNotifications.associate {
    it.id to listOf(it.notification.extras.getString(EXTRA_TITLE), it.notification.extras.getString(EXTRA_TEXT), it.notification.channelId)
  }

  @Test fun splashShowsItsLayoutThenStartsMainActivityAfterTwoSeconds() {
    val splash = Robolectric.buildActivity(LaunchActivity::class.java).create().get()
    val view = splash.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    assertEquals(0xFF1565C0.toInt(), (view.background as ColorDrawable).color)
    // 1999 ms is just short of the delay, so nothing has started yet; one more ms reaches 2000 and
    // MainActivity starts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999))
    assertNull(shadowOf(splash).nextStartedActivity)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
    assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    assertTrue(splash.isFinishing)
    // A splash destroyed right after create is expected to start nothing, even once the full delay
    // has passed.
    val left = Robolectric.buildActivity(LaunchActivity::class.java).create().destroy().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
    assertNull(shadowOf(left).nextStartedActivity)
  }

  @Test fun mainActivityOpensTheLanteRoComponent() {
    val main = Robolectric.setupActivity(MainActivity::class.java)
    // Expects the root content view to be a ReactRootView running the JS component named LanteRo.
    assertEquals("LanteRo", (main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView).jsModuleName)
  }

  @Test fun infoPlistValueComesFromMetaDataOfTheCurrentActivity() {
    val infoPlist = modules.filterIsInstance<GetMetaDataModule>().single()
    // Writes application meta-data into Robolectric's package record: one string entry and one int
    // entry.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
        Bundle().apply { putString("api", "https://example.test"); putInt("number", 3) }
    // With no current activity yet, the lookup is expected to resolve null rather than reject.
    assertEquals(listOf("resolve", null), answer { infoPlist.getInfoPlistValue("api", it) })
    // onHostResume makes the splash the context's current activity, so meta-data can be read from
    // now on.
    context.onHostResume(Robolectric.setupActivity(LaunchActivity::class.java))
    assertEquals(listOf("resolve", "https://example.test"), answer { infoPlist.getInfoPlistValue("api", it) })
    assertEquals(listOf("resolve", null), answer { infoPlist.getInfoPlistValue("missing", it) })
    // An int entry also resolves null, so only string values come back.
    assertEquals(listOf("resolve", null), answer { infoPlist.getInfoPlistValue("number", it) })
  }

  @Test fun pushModuleCreatesItsChannelThenPostsAndCancelsNotifications() {
    val push = modules.filterIsInstance<PushModule>().single()
    // The channel exists as soon as the module is built, before any call, at maximum importance.
    assertEquals(NotificationManager.IMPORTANCE_MAX, notifications.getNotificationChannel("vsu_merchant_channel").importance)
    assertEquals(mapOf("DEFAULT_CHANNEL_ID" to "vsu_merchant_channel"), push.constants)
    // A successful post resolves with the module's fixed success message.
    assertEquals(listOf("resolve", "通知发送成功"), answer { push.sendNotification("A", "a", JavaOnlyMap(), it) })
    // With no id in the options, A and B both use id 1, so B replaces A; C uses its own id 7.
    answer { push.sendNotification("B", "b", JavaOnlyMap(), it) }
    answer { push.sendNotification("C", "c", JavaOnlyMap.of("id", 7), it) }
    assertEquals(mapOf(1 to listOf("B", "b", "vsu_merchant_channel"), 7 to listOf("C", "c", "vsu_merchant_channel")), shown())
    // A non-numeric id is rejected; index 1 holds the error code, as index 0 is the method name.
    assertEquals("NOTIFICATION_ERROR", answer { push.sendNotification("D", "d", JavaOnlyMap.of("id", "x"), it) }[1])
    // Cancelling id 7 leaves only notification 1.
    answer { push.cancelNotification(7, it) }
    assertEquals(setOf(1), shown().keys)
    // Reposting id 7 and then cancelling all must clear both remaining notifications.
    answer { push.sendNotification("C", "c", JavaOnlyMap.of("id", 7), it) }
    answer { push.cancelAllNotifications(it) }
    assertEquals(emptyMap<Int, Any>(), shown())
  }
}
