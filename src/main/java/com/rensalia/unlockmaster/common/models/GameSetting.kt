package com.rensalia.unlockmaster.common.models

import com.rensalia.unlockmaster.R

/**
 * Game settings model
 */

class GameSetting (
        var dotsToCount: Int =3,
        var patternSize: Int =3,
        var dotsNumber: Int =9,
        var animationSpeed: Long = 200L,
        var backgroundColor: Int = R.color.appColor1
)
