/*
 * Hosts the main screen: it picks a light or dark theme and a sound setting from saved
 * preferences, connects a connectivity broadcast receiver to a shared MainViewModel, and shows a
 * banner ad. Network changes reach onNetworkConnectionChanged through the receiver's static
 * listener, which records them in the view model and reloads the ad if an earlier load failed. The
 * view model must exist before the receiver is registered, and onDestroy undoes that registration.
 * Leaving the screen unmutes the streams when sound is off, and regaining focus reapplies
 * full-screen mode.
 */
package com.rensalia.unlockmaster.ui.main

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.rensalia.unlockmaster.R
import com.rensalia.unlockmaster.common.ConnectivityReceiver
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {

    private lateinit var mAdView: AdView
    private lateinit var viewModel: MainViewModel
    /**
     * Saved sound switch, read in onCreate; when false, onStop unmutes the audio streams.
     */
    private var soundState = false
    private var darkModeState = false
    /**
     * Set when the banner fails to load; the next reconnect retries once and clears it.
     */
    private var adDoesNotLoad = false
    private val connectivityReceiver = ConnectivityReceiver()


    /**
     * Called through the receiver's static listener. A failed ad is retried only on a change to
     * connected, so a failure while offline waits for the network.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        viewModel.setInternetConnectionState(isConnected)
        if (isConnected && adDoesNotLoad) {
            val adRequest = AdRequest.Builder().build()
            mAdView = findViewById(R.id.adView)
            mAdView.loadAd(adRequest)
            adDoesNotLoad = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = getPreferences(Context.MODE_PRIVATE)
        if (sharedPref != null) {
            darkModeState = sharedPref.getBoolean(
                getString(R.string.save_switch_dark_mode_state),
                false
            )
            soundState = sharedPref.getBoolean(
                getString(R.string.save_switch_state), false
            )
            // The theme must be set before setContentView inflates the layout, or the views keep
            // the default theme.
            if (darkModeState) {
                setTheme(R.style.darkTheme)
            } else {
                setTheme(R.style.AppTheme)
            }
            // Hardware volume keys then adjust the music stream while this screen is shown.
            volumeControlStream = AudioManager.STREAM_MUSIC
            // Created before the receiver is registered, because a broadcast can call
            // onNetworkConnectionChanged, which reads the lateinit viewModel and would throw if it
            // were unset.
            initViewModel()
            this.registerReceiver(connectivityReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
            ConnectivityReceiver.connectivityReceiverListener = this
            setContentView(R.layout.activity_main)
            this.window.decorView.apply {
                // Hide the navigation bar.
                systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

            }
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
            mAdView = findViewById(R.id.adView)
            mAdView.adListener = object : AdListener() {
                // Only records the failure; the retry happens in onNetworkConnectionChanged.
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode)
                    adDoesNotLoad = true
                }
            }
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes onCreate's registration, so no receiver or static listener outlives this activity.
        unregisterReceiver(connectivityReceiver)
        ConnectivityReceiver.connectivityReceiverListener = null
    }

    override fun onStop() {
        super.onStop()
        // When the saved sound switch is off, all five streams are unmuted on leaving; flag 0
        // shows no volume UI.
        if (!soundState) {
            // getSystemService can return null, in which case the safe calls skip every
            // adjustment.
            val audioManager: AudioManager? = ContextCompat.getSystemService(this, AudioManager::class.java)
            audioManager?.adjustStreamVolume(
                AudioManager.STREAM_NOTIFICATION,
                AudioManager.ADJUST_UNMUTE,
                0
            )
            audioManager?.adjustStreamVolume(
                AudioManager.STREAM_ALARM,
                AudioManager.ADJUST_UNMUTE,
                0
            )
            audioManager?.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_UNMUTE,
                0
            )
            audioManager?.adjustStreamVolume(
                AudioManager.STREAM_RING,
                AudioManager.ADJUST_UNMUTE,
                0
            )
            audioManager?.adjustStreamVolume(
                AudioManager.STREAM_SYSTEM,
                AudioManager.ADJUST_UNMUTE,
                0
            )
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Only on regaining focus; the sticky flag lets a swipe show the bars briefly before they
        // hide again.
        if (hasFocus) {
            // Restore immersive full-screen mode

            this.window.decorView.apply {
                systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            }

        }
    }
}
