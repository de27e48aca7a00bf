package com.rensalia.unlockmaster.common.cards.shopcard

/**
 * The data model of views used for PagerAdapter.
 */
class CardItemShop(
        var id: Int = 0,
        var title: String,
        var cost: Int = 0,
        var patternColor: Int,
        var itemBoughtState: ItemBoughtState = ItemBoughtState.NotPurchased,
        var selected: Boolean = false,
        var paid: Boolean = true){


}
