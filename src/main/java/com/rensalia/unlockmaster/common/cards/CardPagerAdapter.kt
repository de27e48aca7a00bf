/*
 * Pages a list of CardItem entries as inflated memory_level_card views inside a ViewPager. Items
 * are appended with addCardItem, which also reserves view slots. instantiateItem inflates, binds
 * and records each CardView so that getCardViewAt can return it. The page key is the view itself,
 * and both isViewFromObject and destroyItem rely on that. The shared base elevation can be filled
 * in from the first card inflated.
 */
package com.rensalia.unlockmaster.common.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.viewpager.widget.PagerAdapter
import com.rensalia.unlockmaster.R

class CardPagerAdapter(baseElevation: Any) : PagerAdapter(), CardAdapter {
    /**
     * Stored untyped; getBaseElevation casts it, so any value other than a Float makes that call
     * throw.
     */
    private var mBaseElevation: Any = baseElevation
    private val mData: MutableList<CardItem> = mutableListOf()
    /**
     * Entries stay null until instantiateItem fills that position, so getCardViewAt can return
     * null.
     */
    private val mViews: MutableList<CardView?> = mutableListOf()

    override fun getBaseElevation(): Float {
        return getBaseElevationValue() as Float
    }

    override fun getBaseElevationValue(): Any {
        return mBaseElevation
    }

    override fun setBaseElevation(baseElevation: Any) {
        mBaseElevation = baseElevation
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Works because instantiateItem returns the inflated page view itself as its key.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context)
                //Inflating the View
                .inflate(R.layout.memory_level_card, container, false)
        container.addView(view)
        val item = mData[position]
        bind(item, view)
        val cardView = view.findViewById<CardView>(R.id.card)

        // A zero base elevation is replaced by the card's own elevation
        if (mBaseElevation == 0.0f) mBaseElevation = cardView.cardElevation

        // For example, a base elevation of 2f gives a maxCardElevation of 16f.
        cardView.maxCardElevation = getBaseElevation() * CardAdapter.MAX_ELEVATION_FACTOR
        // Needs addCardItem to have already added a slot at this position; otherwise set throws.
        mViews[position] = cardView
        return view
    }

    private fun bind(item: CardItem, view: View) {
        val accountData = view.findViewById<Group>(R.id.AccountData)
        val levelData = view.findViewById<Group>(R.id.LevelData)
        val titleAccount = view.findViewById<TextView>(R.id.TitleAccount)
        val highScore = view.findViewById<TextView>(R.id.highScore)
        val titleLevel = view.findViewById<TextView>(R.id.title)
        val scoreBetween = view.findViewById<TextView>(R.id.ScoreBetween)
        val locked = view.findViewById<TextView>(R.id.Locked)
        val typeTextLevel = view.findViewById<TextView>(R.id.typeTextLevel)
        // A non-null currentScore shows only the account group, and the level group is hidden.
        if (item.currentScore != null) {
            accountData.visibility = View.VISIBLE
            levelData.visibility = View.GONE
            titleAccount.setText(item.title)
            highScore.setText(item.currentScore.toString())
        } else {
            accountData.visibility = View.GONE
            levelData.visibility = View.VISIBLE
            titleLevel.setText(item.title)
            //Add description type
            typeTextLevel.setText(item.descriptionType)
            // A null scoreEnd shows an open range; for example, a scoreStart of 500 gives "500 ...
            // ".
            if (item.scoreEnd != null) {
                scoreBetween.setText(item.scoreStart.toString() + " ... " + item.scoreEnd.toString())
            } else {

                scoreBetween.setText(item.scoreStart.toString() + " ... ")
            }
            // A null lock state is handled the same as UNLOCKED.
            if (item.itemLockState == LockState.LOCKED) {
                typeTextLevel.visibility = View.GONE
                locked.visibility = View.VISIBLE
            } else {
                typeTextLevel.visibility = View.VISIBLE
                locked.visibility = View.GONE
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Only detaches the view; its slot in mViews still holds the CardView.
        container.removeView(obj as View)
    }

    fun addCardItem(item: CardItem) {
        mData.add(item)
        mViews.add(null)
        mViews.add(null)
    }

    override fun getCardViewAt(position: Int): CardView? {
        return mViews[position]
    }
}
