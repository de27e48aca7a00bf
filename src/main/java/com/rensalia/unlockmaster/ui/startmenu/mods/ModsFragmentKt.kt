@file:JvmName("ModsFragmentKt")

package com.rensalia.unlockmaster.ui.startmenu.mods

// Argument keys used by ModsFragment.newInstance
internal const val ARG_PARAM1 = "param1"
/**
 * Keys must stay distinct, or the second putString overwrites the first.
 */
internal const val ARG_PARAM2 = "param2"
