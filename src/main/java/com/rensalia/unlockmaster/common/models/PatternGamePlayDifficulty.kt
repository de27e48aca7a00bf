package com.rensalia.unlockmaster.common.models

import com.rensalia.unlockmaster.R

/**
 * Maps a score to board size, pattern length and background colour.
 */
object PatternGamePlayDifficulty {

    private var colorPalette = listOf<Int>(
            R.color.gameColor2,
            R.color.gameColor3,
            R.color.gameColor4,
            R.color.gameColor5,
            R.color.gameColor7,
            R.color.gameColor8,
            R.color.gameColor10)

    /**
     * Scores 0..4 always get appColor1. Any other score, including a negative one, gets a random
     * palette colour on every call, so repeated calls may differ.
     */
    private fun getColor(score: Int): Int {
        if (score in 0..4) {
            return R.color.appColor1
        } else {
            return colorPalette.random()
        }
    }

    /**
     * Only index 1 (20) is read here. The other boundaries are written as literal ranges below.
     */
    val scoresThatDotsChanges = listOf(0, 20, 40, 100, 160)

    /**
     * Negative scores take the first branch.
     */
    fun getGameSettings(score: Int): GameSetting {

        /**
         * 3x3 Original 9dots pattern starting with 3 steps (+1 every 3 points) pattern for unlocking
         */
        if (score < scoresThatDotsChanges[1]) {
            // Integer division adds one step every 3 points: score 0 gives 3, 5 gives 4, 19 gives
            // 9.
            return GameSetting(dotsToCount = 3, patternSize = (score/3)+3, dotsNumber = 9, backgroundColor = getColor(score))
        } else if (score in 20..39) {
            /**
             * 3x3 9dots pattern with 9 steps pattern for unlocking
             */
            return GameSetting(dotsToCount = 3, patternSize = 9, dotsNumber = 9, backgroundColor = getColor(score))
        } else if (score in 40..99) {
            /**
             * 4x4 16dots pattern starting with 6 steps (+1 every 10 points) pattern for unlocking
             */
            return GameSetting(dotsToCount = 4, patternSize = (score / 10) + 2, dotsNumber = 16, backgroundColor = getColor(score))
        } else if (score in 100..159) {
            /**
             * 5x5 starting with 6 steps (+1 every 10 points) number of dots to count, pattern for unlocking
             */
            return GameSetting(dotsToCount = 5, patternSize = (score / 10) - 6 + 2, dotsNumber = 25, backgroundColor = getColor(score))
        } else if (score in 160..219) {
            /**
             * 6x6 starting with 6 steps (+1 every 10 points) number of dots to count, pattern for unlocking
             */
            return GameSetting(dotsToCount = 6, patternSize = (score / 10) - 12 + 2, dotsNumber = 36, backgroundColor = getColor(score))
        } else {

            /**
             * 6x6 with 36 steps number of dots to count, pattern for unlocking
             */
            return GameSetting(dotsToCount = 6, patternSize = 36, dotsNumber = 36, backgroundColor = colorPalette[0])

        }
    }
}
