/*
 * Lets JavaScript post and cancel local notifications through the module named PushModule.
 * Creating the module creates the notification channel first, so each post on channelId has a
 * channel on Android 8 and above. The channel id is also given to JavaScript as the constant
 * DEFAULT_CHANNEL_ID. Each method resolves its promise with a fixed message, or rejects with its
 * own error code and the exception's message.
 */
package com.miveto.merchant.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.lantero.R

class PushModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  /**
   * The channel setup, every builder and the exported constant all use this value, so changing it
   * moves posts to a new channel.
   */
  private val channelId = "vsu_merchant_channel"
    
  init {
    createNotificationChannel()
  }
    
  override fun getName() = "PushModule"
    
  override fun getConstants(): Map<String, Any> = mapOf(
    "DEFAULT_CHANNEL_ID" to channelId
  )
    
  @ReactMethod
  fun sendNotification(title: String, message: String, options: ReadableMap, promise: Promise) {
    try {
      // 调试用
      android.util.Log.d("PushModule", "sendNotification called with: title=$title, message=$message, options=$options")
            
      val notificationManager = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        
      // Without an id, every post uses 1, so each such notification replaces the one before it,
      // and cancelNotification(1) removes it.
      val id = if (options.hasKey("id")) options.getInt("id") else 1
        
      // Priority only affects devices before Android 8; on newer ones, the channel's importance
      // decides how the notification appears.
      val builder = NotificationCompat.Builder(reactContext, channelId)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(title)
        .setContentText(message)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setAutoCancel(true)
        
      // 发送通知
      notificationManager.notify(id, builder.build())
      promise.resolve("通知发送成功")
    } catch (e: Exception) {
      promise.reject("NOTIFICATION_ERROR", "发送通知失败: ${e.message}")
    }
  }
    
  @ReactMethod
  fun cancelNotification(notificationId: Int, promise: Promise) {
    try {
      val notificationManager = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // Takes the same id that was passed to sendNotification, or 1 when none was given.
      notificationManager.cancel(notificationId)
      promise.resolve("通知取消成功")
    } catch (e: Exception) {
      promise.reject("CANCEL_ERROR", "取消通知失败: ${e.message}")
    }
  }
    
  @ReactMethod
  fun cancelAllNotifications(promise: Promise) {
    try {
      val notificationManager = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.cancelAll()
      promise.resolve("所有通知已取消")
    } catch (e: Exception) {
      promise.reject("CANCEL_ALL_ERROR", "取消所有通知失败: ${e.message}")
    }
  }
    
  private fun createNotificationChannel() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      val importance = NotificationManager.IMPORTANCE_MAX
      val channel = NotificationChannel(channelId, "云值守通知", importance).apply {
        description = "用于推送客服告警或设备相关信息"
      }
            
      val notificationManager = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(channel)
    }
  }
}
