/*
 * Shows the launch layout, then after two seconds opens MainActivity and finishes itself so Back
 * does not return to it.
 */
package com.miveto.merchant

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.lantero.MainActivity
import com.lantero.R

class LaunchActivity : AppCompatActivity() {
  private val handler = Handler(Looper.getMainLooper())

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_launch)
    
    // 延迟启动主Activity
    handler.postDelayed({
      startActivity(Intent(this, MainActivity::class.java))
      finish()
    }, 2000) // 2秒后跳转
  }

  override fun onDestroy() {
    // Null removes every pending post, so leaving within the two seconds never opens MainActivity.
    handler.removeCallbacksAndMessages(null)
    super.onDestroy()
  }
}
