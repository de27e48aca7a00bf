/*
 * Shows the saved high score and the ladder of memory levels as a swipeable card carousel.
 * onViewCreated reads the high score from the activity's private preferences and maps it to a
 * MemoryLevel through PlayerType. It then fills a CardPagerAdapter with one card for the player's
 * level, followed by one card per level with its score range. getCardItem builds each level card
 * and asks getLockState whether that card is unlocked relative to the player's level. The adapter
 * and a ShadowTransformer are then attached to the ViewPager.
 */
package com.rensalia.unlockmaster.ui.startmenu.scores

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.viewpager.widget.ViewPager
import com.rensalia.unlockmaster.R
import com.rensalia.unlockmaster.common.cards.CardItem
import com.rensalia.unlockmaster.common.cards.CardPagerAdapter
import com.rensalia.unlockmaster.common.cards.LockState
import com.rensalia.unlockmaster.common.cards.ShadowTransformer
import com.rensalia.unlockmaster.common.models.MemoryLevel
import com.rensalia.unlockmaster.common.models.PlayerType

class ScoresFragment : Fragment() {



    var score : Int = 0;

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scores, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            view.findNavController().navigateUp()
        }
        // Nothing is shown when the fragment has no activity. An integer resource supplies the
        // high score when none has been saved yet.
        activity?.let { fragmentAc ->
            fragmentAc.getPreferences(Context.MODE_PRIVATE)?.let { sharedPref ->
                val default = resources.getInteger(R.integer.saved_high_score_default_key)
                val highscore = sharedPref.getInt(getString(R.string.saved_high_score_key), default)
                val memoryLvl : MemoryLevel = PlayerType.getMemoryLvl(highscore)
                // This is the one-based position of the player's level, so a level at index i is
                // unlocked when i is below it. A level missing from the list gives indexOf -1 and
                // a position of 0, which locks every card.
                val typeListPosition = PlayerType.getTypeList().indexOf(memoryLvl) + 1
                // The adapter gets 2 dp converted to pixels; a missing context throws
                // NullPointerException.
                val mCardAdapter : CardPagerAdapter = CardPagerAdapter(dpToPixels(2,context ?: throw NullPointerException()))
                // The first card is the player's own level with the actual high score. level must
                // be non-null, since !! throws otherwise.
                mCardAdapter.addCardItem(CardItem(memoryLvl.level!!,highscore, descriptionType = memoryLvl.typeDescription ))
                // The following cards take their start and end scores from entries of
                // getMemoryLevelScores. That list must hold at least twelve entries, and the type
                // list at least eleven.
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[0],typeListPosition,PlayerType.getMemoryLevelScores()[0],PlayerType.getMemoryLevelScores()[1]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[1],typeListPosition,PlayerType.getMemoryLevelScores()[1],PlayerType.getMemoryLevelScores()[2]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[2],typeListPosition,PlayerType.getMemoryLevelScores()[2],PlayerType.getMemoryLevelScores()[3]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[3],typeListPosition,PlayerType.getMemoryLevelScores()[3],PlayerType.getMemoryLevelScores()[4]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[4],typeListPosition,PlayerType.getMemoryLevelScores()[4],PlayerType.getMemoryLevelScores()[5]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[5],typeListPosition,PlayerType.getMemoryLevelScores()[5],PlayerType.getMemoryLevelScores()[6]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[6],typeListPosition,PlayerType.getMemoryLevelScores()[6],PlayerType.getMemoryLevelScores()[7]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[7],typeListPosition,PlayerType.getMemoryLevelScores()[7],PlayerType.getMemoryLevelScores()[8]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[8],typeListPosition,PlayerType.getMemoryLevelScores()[8],PlayerType.getMemoryLevelScores()[9]))
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[9],typeListPosition,PlayerType.getMemoryLevelScores()[9],PlayerType.getMemoryLevelScores()[11]))
                // The last level has no end score, so null is passed.
                mCardAdapter.addCardItem(getCardItem(PlayerType.getTypeList()[10],typeListPosition,PlayerType.getMemoryLevelScores()[11],null))

                val mCardShadowTransformer = ShadowTransformer(requireView().findViewById(R.id.mViewPager), mCardAdapter)

                requireView().findViewById<ViewPager>(R.id.mViewPager).apply{
                    // Keeps three pages alive on each side of the current one and spaces pages 60
                    // pixels apart.
                    offscreenPageLimit =3
                    pageMargin = 60
                    adapter = mCardAdapter
                    setPageTransformer(false,mCardShadowTransformer)
                }


            }
        }
    }

    private fun getCardItem(memoryLevel : MemoryLevel,currentLevelPlace : Int,startScore : Int,endScore : Int?) : CardItem {

        return CardItem(memoryLevel.level!!,scoreStart = startScore,scoreEnd = endScore,descriptionType = memoryLevel.typeDescription,itemLockState = getLockState(memoryLevel,currentLevelPlace))
    }
    private fun getLockState(memoryLevel: MemoryLevel,currentLevelPlace: Int) : LockState {
        val memoryLvlPlace = PlayerType.getTypeList().indexOf(memoryLevel)
        // For example, if the player's level sits at index 2, currentLevelPlace is 3. Levels 0, 1
        // and 2 are then UNLOCKED, and index 3 onward is LOCKED.
        return if(memoryLvlPlace < currentLevelPlace) LockState.UNLOCKED else LockState.LOCKED
    }

    private fun dpToPixels(dp : Int, context : Context):Float {
        // Scales by screen density, so 2 dp at density 3.0 gives 6.0 pixels.
        return (dp * context.resources.displayMetrics.density)
    }
}
