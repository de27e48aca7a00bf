package com.rensalia.unlockmaster.common.cards

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Follows the pages of a card pager: the card in front is raised to its maximum elevation (base
 * elevation times [CardAdapter.MAX_ELEVATION_FACTOR]) and enlarged, and the others are lowered to
 * the base elevation, in step with the scroll.
 */
class ShadowTransformer(viewPager: ViewPager, private val adapter: CardAdapter) :
        ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    init {
        viewPager.addOnPageChangeListener(this)
    }

    /**
     * position is the page on the left of the screen and positionOffset how far the next one has
     * come in, so the two share the raise between them.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val baseElevation = adapter.getBaseElevation()
        for (i in 0 until adapter.getCount()) {
            val front = when (i) {
                position -> 1 - positionOffset
                position + 1 -> positionOffset
                else -> 0f
            }
            adapter.getCardViewAt(i)?.apply {
                cardElevation = baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * front
                scaleX = 1 + SCALE * front
                scaleY = 1 + SCALE * front
            }
        }
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun transformPage(page: View, position: Float) {}

    companion object {
        private const val SCALE = 0.1f
    }
}
