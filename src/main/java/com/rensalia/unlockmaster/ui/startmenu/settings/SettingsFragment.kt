/*
 * Shows a settings screen with two switches, one for sound and one for dark mode, and keeps their
 * values in the activity's private preferences. onViewCreated first loads both flags into the two
 * fields, then sets the switches from them, then attaches the listeners. Because the switches are
 * set before the listeners exist, restoring them does not recolor views or touch audio; only a
 * user toggle does. The dark mode listener repaints the screen, and the sound listener mutes or
 * unmutes five audio streams. Both listeners update the fields, and onDestroy writes the fields
 * back through saveSwitch.
 */
package com.rensalia.unlockmaster.ui.startmenu.settings

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.rensalia.unlockmaster.R

class SettingsFragment: Fragment() {
    /**
     * Current switch values. They are overwritten from preferences in onViewCreated, changed by
     * the listeners, and persisted in onDestroy.
     */
    private var soundState: Boolean = false
    private var darkModeState: Boolean = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves whatever the listeners last set. If the fragment has no activity at this point,
        // saveSwitch writes nothing.
        saveSwitch(soundState,darkModeState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The let block yields Unit, so the elvis return only fires when there is no activity. In
        // that case no switch is restored and no listener is attached.
        activity?.let {
            val sharedPref = it.getPreferences(Context.MODE_PRIVATE) ?: return
            // Missing keys default to dark mode off and sound on. These defaults replace the field
            // initializers.
            darkModeState = sharedPref.getBoolean(getString(R.string.save_switch_dark_mode_state), false)
            soundState = sharedPref.getBoolean(getString(R.string.save_switch_state), true)
        } ?: return

        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener{
            view.findNavController().navigateUp()
        }

        // Mirrors the loaded flags onto the switches while no change listener is attached yet.
        if (soundState) {
            requireView().findViewById<Switch>(R.id.switch1).isChecked = true
        } else if (!soundState) {
            requireView().findViewById<Switch>(R.id.switch1).isChecked = false
        }

        if (darkModeState) {
            requireView().findViewById<Switch>(R.id.switchDarkMode).isChecked = true
        } else if (!darkModeState) {
            requireView().findViewById<Switch>(R.id.switchDarkMode).isChecked = false
        }

        // Dark mode toggle: it records the new flag, recolors each view one by one, and then swaps
        // the context theme.
        requireView().findViewById<Switch>(R.id.switchDarkMode).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                darkModeState = true

                // The dark palette uses blackColor for the app bar and the root background, and
                // disabled_white for the back icon, the title and both labels.
                requireView().findViewById<ConstraintLayout>(R.id.appBar).setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.blackColor
                    )
                )

                requireView().findViewById<ImageButton>(R.id.backButton).setColorFilter(
                    ContextCompat.getColor(
                        context!!,
                        R.color.disabled_white
                    )
                )

                requireView().findViewById<TextView>(R.id.title).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.disabled_white
                    )
                )

                requireView().findViewById<TextView>(R.id.Sound).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.disabled_white
                    )
                )

                requireView().findViewById<TextView>(R.id.DarkMode).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.disabled_white
                    )
                )

                requireView().findViewById<ConstraintLayout>(R.id.constrain).setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.blackColor
                    )
                )

                // A theme change on the context only affects views inflated with it afterwards, so
                // the views already on screen rely on the explicit colors set above.
                context!!.setTheme(R.style.darkTheme)

            } else if (!isChecked) {
                // The light palette inverts the dark one: disabled_white backgrounds, and
                // grayTextColor for the icon and the texts.
                darkModeState = false

                requireView().findViewById<ConstraintLayout>(R.id.appBar).setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.disabled_white
                    )
                )

                requireView().findViewById<ConstraintLayout>(R.id.constrain).setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.disabled_white
                    )
                )

                requireView().findViewById<ImageButton>(R.id.backButton).setColorFilter(
                    ContextCompat.getColor(
                        context!!,
                        R.color.grayTextColor
                    )
                )

                requireView().findViewById<TextView>(R.id.title).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.grayTextColor
                    )
                )

                requireView().findViewById<TextView>(R.id.Sound).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.grayTextColor
                    )
                )

                requireView().findViewById<TextView>(R.id.DarkMode).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.grayTextColor
                    )
                )

                context!!.setTheme(R.style.AppTheme)

            }
        }

        // The AudioManager is fetched on each toggle. Every call below uses a safe call, so a
        // missing service makes the toggle change only soundState.
        requireView().findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener { _, isChecked ->
            val audioManager = ContextCompat.getSystemService(context!!, AudioManager::class.java)
            // Turning sound off mutes five separate streams. Passing 0 as the flags asks for no
            // volume UI or feedback sound.
            if (!isChecked) {
                soundState = false
                audioManager?.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE,0) //for notification sounds
                audioManager?.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE,0) //Used for alarms
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE,0) //for music, videos, games
                audioManager?.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE,0) //Used for ringtones
                audioManager?.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE,0) //for key tones and screen lock sounds
            } else if (isChecked) {
                // Turning sound on unmutes the same five streams that the off branch mutes.
                soundState = true
                audioManager?.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE,0) //for notification sounds
                audioManager?.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE,0) //Used for alarms
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE,0) //for music, videos, games
                audioManager?.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE,0) //Used for ringtones
                audioManager?.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE,0) //for key tones and screen lock sounds
            }
        }
    }

    /**
     * sound is stored under the sound key and darkMode under the dark mode key, so callers pass
     * sound first, then dark mode.
     */
    private fun saveSwitch(sound: Boolean, darkMode: Boolean) {
        // Without an activity nothing is saved. apply() queues the write asynchronously instead of
        // blocking the caller.
        activity?.let {
            val sharedPref = it.getPreferences(Context.MODE_PRIVATE) ?: return
            // Both keys go into one editor, so they are committed together.
            with (sharedPref.edit()) {
                putBoolean(getString(R.string.save_switch_state), sound)
                putBoolean(getString(R.string.save_switch_dark_mode_state), darkMode)
                apply()
            }
        }
    }
}
