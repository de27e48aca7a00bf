/*
 * Checks the game's rules one unit at a time, away from the full app. Score bands come from
 * PatternGamePlayDifficulty and PlayerType, and the shop's state from ShopViewModel fed JSON made
 * with Gson. Card binding comes from adapters inflated into a bare FrameLayout, and round flags
 * from GamePlayViewModel. The view model tests read the state object once and assert on it after
 * later calls, so they expect each call to change that same object.
 */
package com.rensalia.unlockmaster

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.gson.Gson
import com.rensalia.unlockmaster.common.cards.CardItem
import com.rensalia.unlockmaster.common.cards.CardPagerAdapter
import com.rensalia.unlockmaster.common.cards.LockState
import com.rensalia.unlockmaster.common.cards.shopcard.CardItemShop
import com.rensalia.unlockmaster.common.cards.shopcard.ItemBoughtState
import com.rensalia.unlockmaster.common.cards.shopcard.ShopCardItems
import com.rensalia.unlockmaster.common.cards.shopcard.ShopCardPagerAdapter
import com.rensalia.unlockmaster.common.models.PatternGamePlayDifficulty
import com.rensalia.unlockmaster.common.models.PlayerType
import com.rensalia.unlockmaster.ui.startmenu.gameplay.GamePlayViewModel
import com.rensalia.unlockmaster.ui.startmenu.shop.ShopViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the jobs rest on: difficulty and memory-level bands, the shop's buying and selecting,
 * the card adapters' binding and the game's round transitions.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * AppTheme is wrapped round the application so the card layouts inflated here can resolve
     * their theme attributes; each read makes a new wrapper.
     */
    private val context get() = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun difficultyBandsGrowThePatternAndTheGridWithTheScore() {
        fun band(score: Int) = PatternGamePlayDifficulty.getGameSettings(score).let {
            // In each band asserted here, dotsNumber is the square of dotsToCount: 3 gives 9, 4
            // gives 16, 6 gives 36.
            listOf(it.dotsToCount, it.patternSize, it.dotsNumber)
        }
        assertEquals(listOf(3, 3, 9), band(0))
        assertEquals(listOf(3, 9, 9), band(19))
        assertEquals(listOf(3, 9, 9), band(39))
        // At 40 the grid grows to 4 x 4 and the pattern drops from 9 dots to 6; at 220 the pattern
        // uses all 36 dots.
        assertEquals(listOf(4, 6, 16), band(40))
        assertEquals(listOf(4, 11, 16), band(99))
        assertEquals(listOf(5, 6, 25), band(100))
        assertEquals(listOf(6, 6, 36), band(160))
        assertEquals(listOf(6, 11, 36), band(219))
        assertEquals(listOf(6, 36, 36), band(220))
        // The game rebuilds its grid only at scoresThatDotsChanges, so each grid change is listed.
        (1..300).filter { band(it)[0] != band(it - 1)[0] }
            .forEach { assertTrue("$it", it in PatternGamePlayDifficulty.scoresThatDotsChanges) }
        // Scores 0 to 4 share the first background colour; score 5 gets another.
        assertEquals(R.color.appColor1, PatternGamePlayDifficulty.getGameSettings(4).backgroundColor)
        assertTrue(PatternGamePlayDifficulty.getGameSettings(5).backgroundColor != R.color.appColor1)
    }

    @Test
    fun memoryLevelBands() {
        fun level(score: Int) = PlayerType.getMemoryLvl(score).level
        // A negative score still falls in the lowest band, and every score from 200 up falls in
        // the top one.
        assertEquals("GoldFish", level(-1))
        assertEquals("GoldFish", level(9))
        assertEquals("Hamster", level(10))
        assertEquals("Dolphin", level(89))
        assertEquals("Genius", level(90))
        assertEquals("Genius", level(199))
        assertEquals("UnlockMaster", level(200))
        assertEquals("UnlockMaster", level(201))
    }

    /**
     * Builds a new list on each call: the free default card, bought and selected, and an unpaid
     * orange card costing 500.
     */
    private fun shopCards() = arrayListOf(
        CardItemShop(0, "Default", 0, R.color.grayTextColor, ItemBoughtState.Purchased, selected = true),
        CardItemShop(1, "Orange", 500, R.color.orangePattern, paid = false)
    )

    @Test
    fun buyingTakesTheCostOnceAndOnlyOneCardIsSelected() {
        val viewModel = ShopViewModel()
        viewModel.setShopCardDataList(Gson().toJson(shopCards()))
        viewModel.setUnlockTokens(600)
        val bought = shopCards()[1].apply { itemBoughtState = ItemBoughtState.Purchased }

        // Updating with the card marked Purchased takes its 500 from the 600 and sets paid. The
        // repeat finds the card already paid and takes nothing, leaving 100.
        viewModel.updateCardViewData(Gson().toJson(bought))
        val state = viewModel.onViewStateChanged().value!!
        assertTrue(state.shopCardDataList[1].paid)
        viewModel.updateCardViewData(Gson().toJson(bought))
        assertEquals(100, state.unlockTokens)

        // Selecting card 1 clears the default card's selection and makes 1 the current item.
        viewModel.updateCardViewData(Gson().toJson(state.shopCardDataList[1].apply { selected = true }))
        assertEquals(listOf(false, true), viewModel.onViewStateChanged().value!!.shopCardDataList.map { it.selected })
        assertEquals(1, viewModel.onViewStateChanged().value!!.currentItem)
    }

    @Test
    fun savedListsAreCompletedSortedByCostAndNumbered() {
        val viewModel = ShopViewModel()
        // Two saved cards are completed from the initial list to four, sorted by cost and
        // renumbered 0 to 3.
        viewModel.setShopCardDataListAndUpdate(Gson().toJson(ShopCardItems.storeInitialDataList.take(2)))
        fun list() = viewModel.onViewStateChanged().value!!.shopCardDataList
        assertEquals(listOf(0, 500, 5000, 150000), list().map { it.cost })
        assertEquals(listOf(0, 1, 2, 3), list().map { it.id })

        // An empty string gives an empty list, and resetData brings back the four initial cards.
        viewModel.setShopCardDataList("")
        assertEquals(0, list().size)
        viewModel.resetData()
        assertEquals(listOf(0, 500, 5000, 150000), list().map { it.cost })
        assertEquals(listOf(0, 1, 2, 3), list().map { it.id })
    }

    @Test
    fun shopCardClicksBuyFreeAndAffordableCardsButNotTooDearOnes() {
        val clicked = mutableListOf<CardItemShop>()
        val adapter = ShopCardPagerAdapter(2f, View.OnClickListener {
            clicked.add(Gson().fromJson(it.tag as String, CardItemShop::class.java))
        }, 600, context)
        // Costs of 0, 600 and 601 against 600 tokens give one free card, one just affordable and
        // one a token short.
        listOf(0, 600, 601).forEach { adapter.addCardItem(CardItemShop(it, "Card $it", it, R.color.gold, paid = false)) }
        val container = FrameLayout(context)
        for (position in 0..2) {
            (adapter.instantiateItem(container, position) as View).findViewById<TextView>(R.id.descriptionText).performClick()
        }

        // Affordable cards come back Purchased, but only the free one comes back paid. That leaves
        // the deduction to updateCardViewData, as in the buying test.
        assertEquals(listOf(ItemBoughtState.Purchased, ItemBoughtState.Purchased, ItemBoughtState.NotPurchased),
            clicked.map { it.itemBoughtState })
        assertEquals(listOf(true, false, false), clicked.map { it.paid })
        // With base elevation 2, the expected maximum is eight times the base.
        assertEquals(16f, adapter.getCardViewAt(0)!!.maxCardElevation)
    }

    @Test
    fun levelCardsBindTheAccountTheLockAndAnOpenRange() {
        val adapter = CardPagerAdapter(2f)
        adapter.addCardItem(CardItem("Rabbit", currentScore = 25))
        adapter.addCardItem(CardItem("Dog", scoreStart = 40, scoreEnd = 50, descriptionType = "good", itemLockState = LockState.LOCKED))
        adapter.addCardItem(CardItem("UnlockMaster", scoreStart = 200, scoreEnd = null, descriptionType = "master"))
        val container = FrameLayout(context)
        val pages = (0..2).map { adapter.instantiateItem(container, it) as ViewGroup }
        fun visibility(page: Int, id: Int) = pages[page].findViewById<View>(id).visibility
        fun text(page: Int, id: Int) = pages[page].findViewById<TextView>(id).text.toString()

        // The card with a current score binds as the account view and hides the level part.
        assertEquals(View.VISIBLE, visibility(0, R.id.AccountData))
        assertEquals(View.GONE, visibility(0, R.id.LevelData))
        assertEquals("25", text(0, R.id.highScore))
        assertEquals(View.VISIBLE, visibility(1, R.id.Locked))
        assertEquals(View.GONE, visibility(1, R.id.typeTextLevel))
        assertEquals("40 ... 50", text(1, R.id.ScoreBetween))
        // A null scoreEnd leaves the range open, so the text ends in a space after the dots.
        assertEquals("200 ... ", text(2, R.id.ScoreBetween))
        assertEquals(View.VISIBLE, visibility(2, R.id.typeTextLevel))
    }

    @Test
    fun roundTransitions() {
        val viewModel = GamePlayViewModel()
        val state = viewModel.onViewStateChanged().value!!
        viewModel.newRoundPatternGenerateAndPlay()
        // newRoundPatternGenerateAndPlay leaves newRound false.
        assertEquals(false, state.newRound)
        viewModel.newRoundToBegin()
        viewModel.newRoundToBegin()
        // Two newRoundToBegin calls leave the score at 2 and newRound set.
        assertEquals(listOf<Any?>(2, true, false), listOf(state.score, state.newRound, state.lost))
        viewModel.lost(2)
        // lost(2) leaves the score at 2 and the round at 1, clears newRound and sets lost.
        assertEquals(listOf<Any?>(2, 1, false, true), listOf(state.score, state.round, state.newRound, state.lost))
        viewModel.restartGameNewRound()
        assertEquals(listOf<Any?>(0, 1, true, false), listOf(state.score, state.round, state.newRound, state.lost))
        viewModel.navigateFromInfoPattern(7)
        // Returning from the info screen sets the score to the given 7 and clears both flags.
        assertEquals(listOf<Any?>(7, false, false), listOf(state.score, state.newRound, state.lost))
    }
}
