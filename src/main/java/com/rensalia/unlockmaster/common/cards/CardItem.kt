/*
 * One card's data: a non-null currentScore makes an account card, otherwise a level card.
 */
package com.rensalia.unlockmaster.common.cards

class CardItem(
        var title: String,
        var currentScore: Int? = null,
        var scoreStart: Int = 0,
        var scoreEnd: Int? = 0,
        var descriptionType: String? = null,
        var itemLockState: LockState? = null
)
