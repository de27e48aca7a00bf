/*
 * Supplies a ViewPager with one inflated shop card page per CardItemShop added through
 * addCardItem, and keeps each page's CardView for getCardViewAt. When a page is created it is
 * bound to its item: the pattern preview takes the item's color, and the description text shows
 * the price or the selection state. The bound item is stored as JSON in the description view's
 * tag. Clicks update that JSON copy, not the stored list, and then pass the view to the optional
 * click listener. A zero base elevation is replaced by the first inflated card's own elevation.
 */
package com.rensalia.unlockmaster.common.cards.shopcard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.andrognito.patternlockview.PatternLockView
import com.rensalia.unlockmaster.R
import com.rensalia.unlockmaster.common.cards.CardAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * PagerAdapter of shop card view. Inject view models [CardItemShop] into those [CardItemShop] views.
 */
class ShopCardPagerAdapter(private var baseElevation: Any,
                           private val onClickListener: View.OnClickListener? = null,
                           val unlockTokens: Int = 0,
                           val context: Context) : PagerAdapter(), CardAdapter {

    /**
     * Items in the order added; a page position indexes into this list.
     */
    private val mData = mutableListOf<CardItemShop>()
    /**
     * Card views by position, null until instantiateItem fills the slot.
     */
    private val mViews: MutableList<CardView?> = mutableListOf()

    /**
     * Throws ClassCastException unless baseElevation currently holds a Float.
     */
    override fun getBaseElevation(): Float = this.baseElevation as Float

    override fun getBaseElevationValue(): Any = baseElevation

    override fun setBaseElevation(baseElevation: Any) {
        this.baseElevation = baseElevation
    }

    override fun getCount(): Int {
        return mData.size
    }

    /**
     * Adds two null view slots per item, so mViews is twice as long as mData and getCardViewAt
     * returns null for pages not yet created.
     */
    fun addCardItem(item: CardItemShop) {
        mData.add(item)
        mViews.add(null)
        mViews.add(null)

    }

    override fun getCardViewAt(position: Int): CardView? {
        return mViews[position]
    }

    /**
     * instantiateItem returns the page view itself as its key, so the key and the view are the
     * same object.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflate view from layout. Common for all pages.
        val view = LayoutInflater.from(container.context)
                .inflate(R.layout.shop_card, container, false)
        container.addView(view)

        // Create view item that tells color, title etc of shop card
        val shopCardItem = mData[position]
        bind(shopCardItem, view)

        // Magnify card views
        val cardView = view.findViewById<CardView>(R.id.card)

        // Only a Float zero matches here; the first inflated card's elevation then becomes the
        // base for every later page.
        if (baseElevation == 0.0f) {
            baseElevation = cardView.cardElevation
        }

        // Leaves room for the raised card: for example, a base of 4f gives a maximum of 4f times
        // the factor.
        cardView.maxCardElevation = getBaseElevation() * CardAdapter.MAX_ELEVATION_FACTOR
        mViews[position] = cardView
        return view
    }

    /**
     * The CardView stays referenced in mViews after its page is removed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Get CardItemShop from tag command.
     */
    private fun getCardItemFromTag(tag: String) : CardItemShop? {
        val gson = Gson()
        // An empty tag gives null; otherwise Gson builds a new CardItemShop, detached from the one
        // in mData.
        return (if (tag.isEmpty()) null else gson.fromJson<CardItemShop>(tag,
                object : TypeToken<CardItemShop>() {}.type))
    }

    private fun getTagFromCardItem(cardItemShop: CardItemShop) : String {
        val gson = Gson()
        return gson.toJson(cardItemShop)
    }

    /**
     * Bind items of [CardItemShop] to inflated layout of shop card.
     * @param item Item that contains all data of shop card e.g. title etc.
     * @param view View parent of all children widgets. To this view items are injected.
     */
    private fun bind(item: CardItemShop, view: View) {

        val itemTitle : TextView = view.findViewById(R.id.title)
        val itemPatternLock : PatternLockView = view.findViewById(R.id.patternLockView)
        val itemDescription : TextView = view.findViewById(R.id.descriptionText)


        val gson = Gson()

        itemTitle.text = item.title

        // patternColor is a resource id, resolved here to the actual color.
        val selectedColor = ContextCompat.getColor(context, item.patternColor)

        // All three states get the same color, so the preview looks the same whatever state the
        // lock view is in.
        itemPatternLock.dotCount = 3
        itemPatternLock.correctStateColor = selectedColor
        itemPatternLock.normalStateColor = selectedColor
        itemPatternLock.wrongStateColor = selectedColor

        // Unpurchased cards show "Free" or the numeric cost; purchased ones drop any compound
        // drawables and show whether they are selected.
        if(item.itemBoughtState == ItemBoughtState.NotPurchased) {

            if (item.cost == 0) {
                val selectText = "Free"
                itemDescription.text = selectText
            } else {
                itemDescription.text = item.cost.toString()
            }

        }else if(item.itemBoughtState == ItemBoughtState.Purchased) {
            itemDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            if (item.selected) {
                val selectText = "Selected"
                itemDescription.text = selectText
            }else{
                val selectText = "Select"
                itemDescription.text = selectText
            }
        }

        // Inject to TextView description the data.
        itemDescription.tag = gson.toJson(item)


        // Each click reads the JSON copy from the tag, so changes land only in the tag and never
        // in mData or the bound item; the tag is rewritten before onClickListener runs, so the
        // listener can read the new state from v.
        itemDescription.setOnClickListener { v ->
            val shopCard = getCardItemFromTag(v.tag as String)!!

            if (shopCard.itemBoughtState == ItemBoughtState.Purchased) {
                if (!shopCard.selected) {
                    shopCard.selected = true
                    v.tag = getTagFromCardItem(shopCard)
                }
            }else if (shopCard.itemBoughtState == ItemBoughtState.NotPurchased){
                // Free cards become purchased with paid true; others need a cost no greater than
                // unlockTokens and become purchased with paid false, and no tokens are taken here.
                // For example, a cost of 500 with 400 tokens leaves the card unpurchased.
                if(shopCard.cost == 0){
                    itemDescription.text = "select"
                    shopCard.paid = true
                    shopCard.itemBoughtState = ItemBoughtState.Purchased
                    v.tag = getTagFromCardItem(shopCard)
                }else{
                    if(shopCard.cost <= this.unlockTokens){
                        itemDescription.text = "select"
                        shopCard.paid = false
                        shopCard.itemBoughtState = ItemBoughtState.Purchased
                        v.tag = getTagFromCardItem(shopCard)

                    }

                }
            }

            // Runs on every click, whether or not the state changed.
            onClickListener?.onClick(v)
        }

    }
}
