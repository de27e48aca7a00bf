/*
 * Holds the starting shop catalogue of pattern cards: only the gray default entry starts purchased
 * and selected, and the others start unpurchased at their listed cost.
 */
package com.rensalia.unlockmaster.common.cards.shopcard

import com.rensalia.unlockmaster.R

/**
 * Hosts data model of app store
 */
object ShopCardItems {
    /**
     * A mutable list held by a singleton, so edits to it or its items are seen by every user;
     * patternColor holds color resource ids, not color values.
     */
    val storeInitialDataList = arrayListOf(

            CardItemShop(id = 0, title = "Default pattern", cost = 0,
                    patternColor = R.color.grayTextColor, itemBoughtState = ItemBoughtState.Purchased, selected = true, paid = true),

            CardItemShop(id = 1, title = "Gold pattern", cost = 150000,
                    patternColor = R.color.gold, itemBoughtState = ItemBoughtState.NotPurchased, paid = false),

            CardItemShop(id = 2, title = "Orange pattern", cost = 500,
                    patternColor = R.color.orangePattern, itemBoughtState = ItemBoughtState.NotPurchased, paid=false),

            CardItemShop(id = 3, title = "Red pattern", cost = 5000,
                    patternColor = R.color.redPattern, itemBoughtState = ItemBoughtState.NotPurchased, paid = false)

    )

}
