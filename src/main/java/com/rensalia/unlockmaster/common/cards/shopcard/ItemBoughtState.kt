/*
 * Tells whether a shop card's pattern has been bought or not.
 */
package com.rensalia.unlockmaster.common.cards.shopcard

enum class ItemBoughtState {
    Purchased,
    NotPurchased
}
