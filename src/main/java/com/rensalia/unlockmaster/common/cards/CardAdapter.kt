/*
 * Card pager contract: base elevation access, card views by position and page count;
 * MAX_ELEVATION_FACTOR scales maximum elevation.
 */
package com.rensalia.unlockmaster.common.cards

import androidx.cardview.widget.CardView

interface CardAdapter {
    companion object {
        const val MAX_ELEVATION_FACTOR = 8
    }

    fun getBaseElevation(): Float

    fun getBaseElevationValue(): Any

    fun setBaseElevation(baseElevation: Any)

    fun getCardViewAt(position: Int): CardView?

    fun getCount(): Int
}
