/*
 * Plays the app end to end under Robolectric. A test may seed the activity's preferences, then
 * builds MainActivity with start, clicks views by id, runs the main looper and checks texts,
 * colours and saved values. Rounds go through a chain of helpers: readyToDraw waits for the one
 * visible grid to take input, correctPattern reads the answer from MainViewModel, and draw feeds
 * that answer in as touches. Helpers that read activity need start to have run first, since start
 * sets controller.
 */
package com.rensalia.unlockmaster

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.andrognito.patternlockview.PatternLockView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.rensalia.unlockmaster.common.ConnectivityReceiver
import com.rensalia.unlockmaster.common.cards.CardAdapter
import com.rensalia.unlockmaster.common.contextP
import com.rensalia.unlockmaster.common.models.PatternGamePlayDifficulty
import com.rensalia.unlockmaster.common.models.PlayerType
import com.rensalia.unlockmaster.ui.main.MainActivity
import com.rensalia.unlockmaster.ui.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * One test a job, each through the app as it is joined: MainActivity with its Application, the
 * navigation graph and the real fragments, played by touches on the pattern grid.
 */
@RunWith(RobolectricTestRunner::class)
class JobsTest {

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so after recreate or a second start it gives the current activity rather than the
     * first one.
     */
    private val activity get() = controller.get()
    private val app get() = RuntimeEnvironment.getApplication()

    /** The activity's own preferences (Activity.getPreferences), written before it starts. */
    private fun prefs() = app.getSharedPreferences("ui.main.MainActivity", Context.MODE_PRIVATE)

    /**
     * The key is the text of the string resource, the same form the later preference asserts read.
     * commit writes synchronously, so the value is in place before start.
     */
    private fun save(key: Int, value: Int) = prefs().edit().putInt(app.getString(key), value).commit()

    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /**
     * Advances the main looper's clock by 50 ms and runs the tasks that fall due in that span, so
     * delayed posts move forward a step at a time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    private fun isLightTheme() = TypedValue().also {
        activity.theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, it, true)
    }.data != 0

    private fun color(id: Int) = ContextCompat.getColor(activity, id)

    /** Runs the main looper while the game's background tasks play patterns, until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // A 20-second wall-clock limit; past it, check throws IllegalStateException with "timed
        // out".
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * single throws unless exactly one of the four grids is visible. The grids are looked up anew
     * on each call, so a grid swapped in at a size change is found.
     */
    private fun grid(): PatternLockView =
        listOf(R.id.pattern3, R.id.pattern4, R.id.pattern5, R.id.pattern6)
            .map { view<PatternLockView>(it) }.single { it.visibility == View.VISIBLE }

    /** The card pager of the Scores or Shop screen, and a view on its card at a position. */
    private fun cards() = view<ViewPager>(R.id.mViewPager).adapter as CardAdapter

    private fun <T : View> onCard(position: Int, id: Int): T = cards().getCardViewAt(position)!!.findViewById(id)

    private fun mainViewModel() = ViewModelProvider(activity).get(MainViewModel::class.java)

    private fun correctPattern() = mainViewModel().getPattern()[0]!!

    /** Waits until the round's pattern has been played back and the grid takes input. */
    private fun readyToDraw(): PatternLockView {
        // grid() is evaluated again on each check, so the wait follows whichever grid is visible
        // once the round's playback ends.
        waitFor { grid().isEnabled }
        return grid()
    }

    /** Drags a finger over the dots in order, as a player draws. */
    private fun draw(grid: PatternLockView, dots: List<PatternLockView.Dot>) {
        // Cell size comes from the full width, with no padding taken off. For a 600 px wide grid
        // of 3 dots the cell is 200, and Dot(1, 2) is touched at x = 500, y = 300.
        val cell = grid.width / grid.dotCount.toFloat()
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, dot: PatternLockView.Dot) = MotionEvent.obtain(
            time, SystemClock.uptimeMillis(), action, (dot.column + 0.5f) * cell, (dot.row + 0.5f) * cell, 0
        ).also { grid.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, dots.first())
        // A move onto the first dot again adds nothing, because the grid skips a dot already in
        // its pattern.
        dots.forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, dots.last())
    }

    /** A one-dot drawing, never the right answer since every pattern has at least three dots. */
    private fun wrongPattern() = listOf(PatternLockView.Dot(0, 0))

    private fun winRound() {
        draw(readyToDraw(), correctPattern())
        idle()
    }

    private fun loseRound() {
        val grid = readyToDraw()
        draw(grid, wrongPattern())
        // A wrong drawing must switch the grid to WRONG and colour the score with the error colour
        // before the loss dialog shows.
        assertEquals(PatternLockView.PatternViewMode.WRONG, grid.viewMode)
        assertEquals(color(R.color.error), view<TextView>(R.id.score).currentTextColor)
        waitFor { view<View>(R.id.looseDialog).visibility == View.VISIBLE }
    }

    @Test
    fun startShowsTheStartMenuWithSavedTokens() {
        // Tokens saved before start must show on the start menu.
        save(R.string.save_tokens, 42)
        start()

        assertTrue(app is contextP)
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is ConnectivityReceiver })
        assertTrue(isLightTheme())
        assertEquals("42", text(R.id.tokens))
        for (button in listOf(R.id.buttonPlay, R.id.Scores, R.id.buttonSettings, R.id.buttonStore)) {
            assertEquals(View.VISIBLE, view<View>(button).visibility)
        }
    }

    @Test
    fun playARoundScoresAndStartsTheNext() {
        start()
        click(R.id.buttonPlay)
        val grid = readyToDraw()
        assertEquals("0", text(R.id.score))
        assertEquals(3, grid.dotCount)
        assertEquals(PatternGamePlayDifficulty.getGameSettings(0).patternSize, correctPattern().size)

        draw(grid, correctPattern())
        assertEquals(PatternLockView.PatternViewMode.CORRECT, grid.viewMode)
        assertEquals(color(R.color.success), grid.correctStateColor)
        assertEquals(color(R.color.success), view<TextView>(R.id.score).currentTextColor)

        // The score reaching 1 marks the next round; that round's pattern length comes from band
        // 1.
        waitFor { text(R.id.score) == "1" }
        readyToDraw()
        assertEquals(PatternGamePlayDifficulty.getGameSettings(1).patternSize, correctPattern().size)
    }

    @Test
    fun loseARoundShowsTheResultThenPlayAgainAndHome() {
        // Starts with 10 tokens so the total after two games can be checked.
        save(R.string.save_tokens, 10)
        start()
        click(R.id.buttonPlay)
        winRound()
        loseRound()
        // One win then a loss gives score 1, best 1 and level GoldFish, and the new best is both
        // flagged and saved.
        assertEquals("1", text(R.id.scoreText))
        assertEquals("1", text(R.id.BestText))
        assertEquals("You are GoldFish", text(R.id.type))
        assertEquals(PlayerType.getMemoryLvl(1).typeDescription, text(R.id.typeText))
        assertEquals(View.VISIBLE, view<View>(R.id.newHighScore).visibility)
        assertEquals(1, prefs().getInt(app.getString(R.string.saved_high_score_key), -1))

        // Playing again hides the dialog and resets the score. Losing at 0 beats no best, so the
        // new-high-score badge stays hidden.
        click(R.id.playAgainButton)
        assertEquals(View.GONE, view<View>(R.id.looseDialog).visibility)
        assertEquals("0", text(R.id.score))
        loseRound()
        assertEquals(View.GONE, view<View>(R.id.newHighScore).visibility)

        click(R.id.homeButton)
        // 10 saved, plus 1 from the first game, plus 0 from the second, gives 11.
        assertEquals("11", text(R.id.tokens))
    }

    @Test
    fun infoShowsBothPatternsAndBackReturnsToTheResult() {
        start()
        click(R.id.buttonPlay)
        val correct = correctPattern()
        loseRound()
        val background = view<View>(R.id.gamePlayLayout).background

        click(R.id.infoButton)
        val correctView = view<PatternLockView>(R.id.correctPatternView)
        // The info screen shows the answer and the one-dot drawing, at 3 dots per side, on the
        // game's background.
        assertEquals(correct, correctView.pattern)
        assertEquals(wrongPattern(), view<PatternLockView>(R.id.wrongPatternView).pattern)
        assertEquals(3, correctView.dotCount)
        assertEquals(background, view<View>(R.id.infoLayout).background)

        click(R.id.backButton)
        // Back returns to the loss dialog with the score of 0 unchanged.
        assertEquals(View.VISIBLE, view<View>(R.id.looseDialog).visibility)
        assertEquals("0", text(R.id.scoreText))
    }

    @Test
    fun aRoundLeftMidwayIsSavedAndResumedWithTheSamePattern() {
        start()
        click(R.id.buttonPlay)
        winRound()
        readyToDraw()
        val pattern = correctPattern()

        // Leaving mid-game must already have saved the score of 1, both as tokens and as high
        // score.
        controller.pause().stop()
        assertEquals(1, prefs().getInt(app.getString(R.string.save_tokens), -1))
        assertEquals(1, prefs().getInt(app.getString(R.string.saved_high_score_key), -1))
        controller.restart().resume()
        // recreate builds a new activity instance; the round's score and pattern must survive it.
        controller.recreate()
        idle()
        assertEquals("1", text(R.id.score))
        assertEquals(pattern, correctPattern())

        draw(readyToDraw(), pattern)
        waitFor { text(R.id.score) == "2" }
        // The resumed round's score joins the tokens once, also when the result goes to the info screen.
        loseRound()
        click(R.id.infoButton)
        click(R.id.backButton)
        click(R.id.homeButton)
        // 2 rather than 3: the 1 saved on leaving is not added again on top of the game's final
        // score.
        assertEquals("2", text(R.id.tokens))
    }

    @Test
    fun scoresShowTheLevelCardsLockedAboveThePlayersLevel() {
        // High score 25 sets the player's level, so card 3 is open and card 4 is locked.
        save(R.string.saved_high_score_key, 25)
        start()
        click(R.id.Scores)
        val cards = cards()
        fun card(position: Int) = cards.getCardViewAt(position)!!
        fun cardText(position: Int, id: Int) = onCard<TextView>(position, id)

        // Twelve cards: card 0 is the player's account with the high score, and the level cards
        // follow.
        assertEquals(12, cards.getCount())
        assertEquals("Rabbit", cardText(0, R.id.TitleAccount).text)
        assertEquals("25", cardText(0, R.id.highScore).text)
        assertEquals("0 ... 10", cardText(1, R.id.ScoreBetween).text)
        assertEquals(View.VISIBLE, cardText(3, R.id.typeTextLevel).visibility)

        val base = cards.getBaseElevation()
        // The front card has the raised elevation.
        assertEquals(base * CardAdapter.MAX_ELEVATION_FACTOR, card(0).cardElevation, 0.01f)
        // As in ShadowTransformer's onPageScrolled, an offset of 0 at position 1 gives page 1
        // front 1 and page 0 front 0, so page 1 gets the raised elevation and page 0 the base one.
        view<ViewPager>(R.id.mViewPager).setCurrentItem(1, false)
        idle()
        assertEquals(View.VISIBLE, cardText(4, R.id.Locked).visibility)
        assertEquals(View.GONE, cardText(4, R.id.typeTextLevel).visibility)
        assertEquals(base * CardAdapter.MAX_ELEVATION_FACTOR, card(1).cardElevation, 0.01f)
        assertEquals(base, card(0).cardElevation, 0.01f)
        view<ViewPager>(R.id.mViewPager).setCurrentItem(10, false)
        idle()
        assertEquals("90 ... 200", cardText(10, R.id.ScoreBetween).text)
    }

    @Test
    fun settingsAreSavedOnLeavingAndUsedByTheNextStart() {
        start()
        click(R.id.buttonSettings)
        val audio = activity.getSystemService(AudioManager::class.java)
        // Sound starts on. Switching it off mutes the music stream, and dark mode turns the
        // settings background black at once.
        assertTrue(view<Switch>(R.id.switch1).isChecked)
        click(R.id.switch1)
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        click(R.id.switchDarkMode)
        assertEquals(color(R.color.blackColor), (view<View>(R.id.constrain).background as ColorDrawable).color)
        click(R.id.backButton)

        start()
        assertFalse(isLightTheme())
        click(R.id.buttonSettings)
        assertFalse(view<Switch>(R.id.switch1).isChecked)
        assertTrue(view<Switch>(R.id.switchDarkMode).isChecked)
        click(R.id.backButton)
        click(R.id.buttonPlay)
        assertEquals(color(R.color.blackColor), (view<View>(R.id.gamePlayLayout).background as ColorDrawable).color)
        assertEquals(color(R.color.disabled_white), grid().normalStateColor)
    }

    @Test
    fun shopBuysWithEnoughTokensOnlyAndTheSelectedColourIsPlayed() {
        // 600 tokens buy the 500 orange card, but after that they cannot buy the 5000 red one.
        save(R.string.save_tokens, 600)
        start()
        click(R.id.buttonStore)
        fun control(position: Int) = onCard<TextView>(position, R.id.descriptionText)
        fun title(position: Int) = onCard<TextView>(position, R.id.title).text

        assertEquals("600", text(R.id.tokens))
        assertEquals(listOf("Default pattern", "Orange pattern", "Red pattern", "Gold pattern"), (0..3).map { title(it) })

        // 600 - 500 leaves 100, which is both shown and saved, and the bought card now offers
        // Select.
        control(1).performClick()
        idle()
        assertEquals("100", text(R.id.tokens))
        assertEquals(100, prefs().getInt(app.getString(R.string.save_tokens), -1))
        assertEquals("Select", control(1).text)

        // With 100 tokens the red card is not bought: the tokens stay at 100 and the card still
        // shows its cost.
        control(2).performClick()
        idle()
        assertEquals("100", text(R.id.tokens))
        assertEquals("5000", control(2).text)

        control(1).performClick()
        idle()
        assertEquals("Selected", control(1).text)
        assertEquals("Select", control(0).text)

        click(R.id.backButton)
        assertEquals(3, prefs().getInt(app.getString(R.string.save_data_version), -1))
        click(R.id.buttonStore)
        assertEquals("Selected", control(1).text)
        click(R.id.backButton)
        click(R.id.buttonPlay)
        assertEquals(color(R.color.orangePattern), grid().normalStateColor)
    }

    @Test
    fun connectivityChangesReachTheViewModelAndReloadAFailedBanner() {
        start()
        val adView = view<AdView>(R.id.adView)
        // The activity's own listener is kept and still called, so the wrapper only adds a count
        // of onAdFailedToLoad calls.
        val activityListener = adView.adListener
        var loads = 0
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                loads++
                activityListener.onAdFailedToLoad(errorCode)
            }
        }
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun broadcast(connected: Boolean) {
            // A null active network makes ConnectivityReceiver report false; a connected Wi-Fi
            // info makes it report true.
            connectivity.setActiveNetworkInfo(
                if (connected) ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
                ) else null
            )
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
        }

        broadcast(true)
        assertTrue(mainViewModel().getInternetConnectionState())
        // Each connected broadcast is followed by one failed-load callback and a disconnected one
        // adds none, so the count goes 1, 1, 2.
        assertEquals(1, loads)
        broadcast(false)
        assertFalse(mainViewModel().getInternetConnectionState())
        assertEquals(1, loads)
        broadcast(true)
        assertEquals(2, loads)
    }
}
