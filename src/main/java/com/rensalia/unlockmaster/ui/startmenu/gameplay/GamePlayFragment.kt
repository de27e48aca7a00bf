/*
 * Runs a memory game in which a random pattern is drawn dot by dot on a lock grid and the player
 * must redraw it. States from the fragment's GamePlayViewModel pass through updateState, either to
 * gamePlay, which picks the grid, generates the pattern and starts PrintPattern, or to youLost,
 * which shows the result dialog. Input reaches the shared patternListener, and each judged attempt
 * goes through DelayWhenRoundEnd, which after a short pause either requests the next round or
 * reports the loss. Score, correct pattern, mode and grid size are also copied into the
 * activity-scoped MainViewModel, so initViewModel can resume a round or rebuild the loss dialog.
 * High score and tokens persist in the activity's private preferences.
 */
package com.rensalia.unlockmaster.ui.startmenu.gameplay

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.rensalia.unlockmaster.R
import com.rensalia.unlockmaster.common.models.GameMod
import com.rensalia.unlockmaster.common.models.GameSetting
import com.rensalia.unlockmaster.common.models.PatternGamePlayDifficulty
import com.rensalia.unlockmaster.common.models.PlayerType
import com.rensalia.unlockmaster.ui.main.MainViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Fragment state is shared by the fragment, the listener object and the two AsyncTask classes,
 * which reach it through their fragment reference. mode is written by the listener and by
 * PrintPattern, and both tasks act on patternEdit.
 */
class GamePlayFragment : Fragment() {
      private lateinit var mInterstitialAd: InterstitialAd
      /**
       * Created in initializePatternListener and released in onDestroy; it stays null until the
       * first view has been created.
       */
      private var soundPool: SoundPool? = null
      /**
       * The pattern the player must repeat. gamePlay sets it, or initViewModel restores it from
       * MainViewModel. It is set to null once an attempt is judged, so a further onComplete in the
       * same round returns early.
       */
      private var pattern: List<PatternLockView.Dot>? = ArrayList()
      /**
       * VIEW while a pattern is being shown or an attempt is being judged, and EDIT while input is
       * compared; onComplete does nothing in VIEW.
       */
      var mode =
            Mode.VIEW
      /**
       * The visible grid among pattern3 to pattern6. getDots and patternEditVisible repoint it,
       * and the listener and both tasks act on whichever grid it holds at that moment.
       */
      lateinit var patternEdit: PatternLockView
      private lateinit var viewModel: GamePlayViewModel
      private lateinit var mainViewModel: MainViewModel
      /**
       * Loaded from preferences in onViewCreated and raised in youLost; a final score must be
       * strictly above it to show newHighScore.
       */
      private var highScore = 0
      private var darkModeState = false
      /**
       * Running token total: loaded from preferences, increased by the score when a round is lost,
       * and written back by saveTokens from the home button, onStop and onStart.
       */
      private var tokens = 0
      private var sound: Boolean = true
      /**
       * Stops the play-again button from starting a second round while one is being drawn;
       * PrintPattern sets it back to true when drawing ends.
       */
      private var buttonCanPress = true
      /**
       * A color resource id, not a resolved color; every use passes it through
       * ContextCompat.getColor.
       */
      private var patternColor = R.color.grayTextColor


      override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
      ): View? {

            val root = inflater.inflate(R.layout.fragment_game_play, container, false)
            // Created with the fragment's context; its ad unit is set in onViewCreated, before
            // interstitialAdLoad can call loadAd.
            mInterstitialAd = InterstitialAd(context)


            return root
      }

      override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Runs before the early return below, so the sound pool and patternListener exist
            // before initViewModel or getDots attach the listener to a grid.
            initializePatternListener()
            // Without an activity there are no preferences, and the rest of setup, including
            // initViewModel, is skipped.
            val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE) ?: return

            val defaultHighScore = resources.getInteger(R.integer.saved_high_score_default_key)
            highScore = sharedPref.getInt(getString(R.string.saved_high_score_key), defaultHighScore)
            darkModeState =
                  sharedPref.getBoolean(getString(R.string.save_switch_dark_mode_state),
                        false)//false for light mode enabled
            tokens = sharedPref.getInt(getString(R.string.save_tokens), 0)
            sound = sharedPref.getBoolean(getString(R.string.save_switch_state), true)
            // The fallback is a resource id, matching how patternColor is stored and used.
            patternColor = sharedPref.getInt(getString(R.string.save_pattern_color), R.color.grayTextColor)
            // Must be set before loadAd is called in interstitialAdLoad.
            mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            // Play again is taken once per shown round: the flag is cleared here and set back only
            // when PrintPattern finishes drawing.
            requireView().findViewById<ImageButton>(R.id.playAgainButton).setOnClickListener {
                  if (buttonCanPress) {
                        buttonCanPress = false
                        restartGameNewRound()
                  }
            }


            // Stores the token total before leaving. onStop, which runs as the screen is left,
            // adds any score still on screen.
            requireView().findViewById<ImageButton>(R.id.homeButton)
                  .setOnClickListener {
                        saveTokens(tokens)
                        navigateHome()
                  }

            // The listener is detached and the grid hidden before moving to the info screen, so
            // the hidden grid does not judge input there.
            requireView().findViewById<ImageButton>(R.id.infoButton)
                  .setOnClickListener {
                        patternEdit.removePatternLockListener(patternListener)

                        patternEdit.visibility = View.GONE
                        view.findNavController().navigate(R.id.actionInfoPattern)
                  }


            // The two default grays swap with the theme so the dots stay visible: gray becomes
            // disabled_white in dark mode, and disabled_white becomes gray in light mode. Any
            // other chosen color is kept.
            if (darkModeState && patternColor == R.color.grayTextColor) {
                  patternColor = R.color.disabled_white
            } else if (!darkModeState && patternColor == R.color.disabled_white) {
                  patternColor = R.color.grayTextColor
            }

            // Comes last because its restore paths and the states it observes read patternColor,
            // darkModeState, tokens and highScore, which are set above.
            initViewModel()

      }

      override fun onDestroy() {
            super.onDestroy()
            // Releases the pool built in initializePatternListener.
            if (soundPool != null) {
                  soundPool!!.release()
            }
      }

      /**
       * Saves a round in progress so it can be resumed. A visible score means a round is on. Its
       * value is added to the stored tokens, saved as the high score if it is larger, and kept in
       * MainViewModel, whose mode becomes PLAYING. A visible loss text means the result dialog is
       * up, and the mode becomes LOST. Example: 40 tokens and a score of 7 store 47 tokens.
       */
      override fun onStop() {
            if (requireView().findViewById<TextView>(R.id.score).visibility == View.VISIBLE) {
                  // Integer.parseInt would throw on an empty score text, so that case is skipped.
                  if (requireView().findViewById<TextView>(R.id.score).text.toString() != "") {
                        saveTokens(
                              tokens + Integer.parseInt(
                                    requireView().findViewById<TextView>(R.id.score).text.toString()
                              )
                        )
                        if (Integer.parseInt(requireView().findViewById<TextView>(R.id.score).text.toString()) > highScore)
                              saveHighScore(Integer.parseInt(
                                    requireView().findViewById<TextView>(R.id.score).text.toString()
                              ))
                        mainViewModel.saveCurrentScore(Integer.parseInt(
                              requireView().findViewById<TextView>(R.id.score).text.toString()
                        ))


                  }
                  // PLAYING is set even when the score text is empty.
                  mainViewModel.setMode(GameMod.PLAYING)
            } else if (requireView().findViewById<TextView>(R.id.looseText).visibility == View.VISIBLE) {
                  mainViewModel.setMode(GameMod.LOST)
            }



            super.onStop()

      }

      override fun onStart() {
            super.onStart()
            // Back to a round that onStop saved with its score: the score joins tokens only when
            // the round ends, so the total without it is stored again.
            if (requireView().findViewById<TextView>(R.id.score).visibility == View.VISIBLE &&
                  requireView().findViewById<TextView>(R.id.score).text.toString() != "")
                  saveTokens(tokens)
      }

      /**
       * Loaded once in onCreate, before any view exists, and reused for every round.
       */
      private lateinit var fadeInAnimation: Animation
      private lateinit var fadeOutAnimation: Animation
      private lateinit var slideUpDisappear: Animation
      private lateinit var slideDownAppear: Animation
      private lateinit var slideUpAppear: Animation
      private lateinit var slideDownDisappear: Animation
      private lateinit var slideLeft: Animation
      private lateinit var slideRight: Animation
      private lateinit var slideOutLeft: Animation
      private lateinit var slideOutRight: Animation

      /**
       * Keeps the grid visible while the fade plays, then hides it once the fade ends while
       * keeping its space in the layout.
       */
      private val fadeOutListener: Animation.AnimationListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                  patternEdit.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                  patternEdit.visibility = View.INVISIBLE
            }
      }

      override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
            slideUpDisappear = AnimationUtils.loadAnimation(context, R.anim.slide_up_views_disappear)
            slideDownAppear = AnimationUtils.loadAnimation(context, R.anim.slide_down_views_appear)
            slideUpAppear = AnimationUtils.loadAnimation(context, R.anim.slide_up)
            slideDownDisappear = AnimationUtils.loadAnimation(context, R.anim.slide_down)
            // The fade-out is the only animation given a listener; the others run without
            // callbacks.
            fadeOutAnimation.setAnimationListener(fadeOutListener)
            slideLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_left)
            slideRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_right)
            slideOutLeft = AnimationUtils.loadAnimation(context, R.anim.slide_out_left)
            slideOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_out_right)
      }


      /**
       * Restores the screen from the activity-scoped MainViewModel, then observes the fragment's
       * own view model. PLAYING resumes an unfinished round with its stored pattern and grid size
       * and takes input at once, without drawing the pattern again. RETURN_FROM_INFO rebuilds the
       * loss dialog from the stored score and background. Any other mode, or no state at all,
       * leaves the inflated layout and waits for the observed states.
       */
      private fun initViewModel() {
            viewModel = ViewModelProvider(this).get(GamePlayViewModel::class.java)

            // Scoped to the activity, so its state outlives this fragment's view across the trip
            // to the info screen and back.
            mainViewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)
            if (mainViewModel.onViewStateChanged().value != null) {
                  when ((mainViewModel.onViewStateChanged().value)!!.gameMode) {
                        GameMod.PLAYING -> {
                              requireView().findViewById<TextView>(R.id.score).visibility =
                                    View.VISIBLE
                              val score = mainViewModel.onViewStateChanged().value!!.currentScore
                              // The reloaded tokens hold the score onStop saved. The round goes on
                              // from this fragment's own score (0 when a new fragment starts a new
                              // round), so that part is taken out for the loss to add once.
                              tokens -= viewModel.onViewStateChanged().value!!.score
                              requireView().findViewById<TextView>(R.id.score).text =
                                    score.toString()
                              // The grid size for the resumed round comes from the stored score,
                              // in the same way gamePlay chooses it from state.score.
                              val info: GameSetting = PatternGamePlayDifficulty.getGameSettings(
                                    mainViewModel.onViewStateChanged().value!!.currentScore
                              )
                              pattern =
                                    mainViewModel.onViewStateChanged().value!!.correctPattern
                              // EDIT makes the restored grid accept input straight away.
                              mode = Mode.EDIT

                              // check is true, so the grid is switched even when the score is not
                              // one at which the dot count changes.
                              getDots(true, info.dotsToCount)

                              patternEdit.visibility = View.VISIBLE
                              // getDots leaves the grid disabled, so input is enabled again here.
                              patternEdit.isEnabled = true
                        }
                        GameMod.RETURN_FROM_INFO -> {

                              // The fragment's view model gets the stored score before the dialog
                              // is rebuilt from the same value.
                              viewModel.navigateFromInfoPattern(mainViewModel.onViewStateChanged().value!!.currentScore)
                              requireView().findViewById<View>(R.id.looseDialog).visibility =
                                    View.VISIBLE
                              requireView().findViewById<TextView>(R.id.looseText).visibility =
                                    View.VISIBLE

                              // Adds the lost round's score to tokens, as youLost does for a loss
                              // shown directly on this screen.
                              tokens += mainViewModel.onViewStateChanged().value!!.currentScore
                              val typeClass = PlayerType.getMemoryLvl(
                                    mainViewModel.onViewStateChanged().value!!.currentScore
                              )

                              requireView().findViewById<TextView>(R.id.scoreText).text =
                                    mainViewModel.onViewStateChanged().value!!.currentScore
                                          .toString()
                              requireView().findViewById<TextView>(R.id.BestText).text =
                                    highScore.toString()
                              // The span colors the start of messageType, while typeText shows the
                              // description.
                              val typeText = SpannableString(typeClass.messageType)
                              requireView().findViewById<TextView>(R.id.typeText).text =
                                    typeClass.typeDescription

                              val colorSpan: ForegroundColorSpan = if (darkModeState) {
                                    ForegroundColorSpan(
                                          ContextCompat.getColor(
                                                (context!!), R.color.whiteColorForDarkTheme
                                          )
                                    )

                              }
                              else {
                                    ForegroundColorSpan(
                                          ContextCompat.getColor(
                                                (context!!), R.color.grayTextColor
                                          )
                                    )

                              }

                              // Colors characters 0 to 7 of messageType; a span end of 8 needs the
                              // text to be at least eight characters long.
                              typeText.setSpan(colorSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                              requireView().findViewById<TextView>(R.id.type).text = typeText

                              // Reuses the background the grid had when the wrong pattern was
                              // entered, which DelayWhenRoundEnd stored.
                              requireView().findViewById<ConstraintLayout>(R.id.gamePlayLayout)
                                    .background =
                                    mainViewModel.onViewStateChanged().value!!.backgroundColor

                              // The comparison is strict, so equalling the high score does not
                              // show the banner.
                              if (mainViewModel.onViewStateChanged().value!!.currentScore > highScore) {

                                    requireView().findViewById<TextView>(R.id.newHighScore).visibility =
                                          View.VISIBLE

                              }
                              else {

                                    requireView().findViewById<TextView>(R.id.newHighScore).visibility =
                                          View.GONE

                              }

                        }
                        else -> {}
                  }
            }


            // Bound to the view lifecycle, so states stop arriving when the view is destroyed, and
            // LiveData delivers its latest value again to the observer of a new view.
            viewModel.onViewStateChanged().observe(viewLifecycleOwner, Observer {
                  if (it != null) {
                        updateState(it)
                  }
            })
      }

      /**
       * A state with newRound true starts a round. Otherwise, lost true shows the result. A null
       * flag counts as false, and a state with neither flag set does nothing.
       */
      private fun updateState(state: GamePlayViewModel.ViewState) {

            if (state.newRound == true) {

                  gamePlay(state)
            }
            else if (state.lost == true) {
                  youLost(state)
            }
      }

      /**
       * Sets up and shows one round. The settings for the current score choose the grid, pattern
       * size, colors and drawing speed. The new pattern is stored in the field the listener
       * compares against and copied to MainViewModel before PrintPattern starts drawing it. Input
       * stays off until that task ends.
       */
      private fun gamePlay(state: GamePlayViewModel.ViewState) {


            val info: GameSetting = PatternGamePlayDifficulty.getGameSettings(state.score)
            // The grid is rebuilt only at scores listed in scoresThatDotsChanges; at other scores
            // the current grid keeps its place and its listener.
            getDots(PatternGamePlayDifficulty.scoresThatDotsChanges.contains(
                  state.score
            ),info.dotsToCount)

            // Color of dots that are not part of a drawn pattern.
            patternEdit.setNormalStateColor(
                  ContextCompat.getColor(
                        context!!,
                        patternColor
                  )
            )
            requireView().findViewById<TextView>(R.id.score).text = state.score.toString()
            // Dark mode replaces the per-level background with black.
            if (darkModeState) {
                  requireView().findViewById<ConstraintLayout>(R.id.gamePlayLayout)
                        .setBackgroundColor(ContextCompat.getColor(context!!, R.color.blackColor))
            }
            else {
                  requireView().findViewById<ConstraintLayout>(R.id.gamePlayLayout)
                        .setBackgroundColor(ContextCompat.getColor(context!!, info.backgroundColor))
            }
            requireView().findViewById<TextView>(R.id.score)
                  .setTextColor(ContextCompat.getColor(context!!, patternColor))

            patternEdit.visibility = View.VISIBLE

            // generate a random pattern
            pattern = PatternLockUtils.generateRandomPatternLock(
                  patternEdit,
                  info.patternSize,
                  info.dotsNumber,
                  info.dotsToCount
            )
            viewModel.newRoundPatternGenerateAndPlay()
            // Kept in MainViewModel so initViewModel can resume this round after the screen stops.
            mainViewModel.setCorrectPattern(pattern)
            // Starts empty; PrintPattern fills it one dot at a time.
            val patternToDraw: MutableList<PatternLockView.Dot> = ArrayList()
            // print pattern
            PrintPattern(
                  info.animationSpeed,
                  patternToDraw,
                  pattern,
                  this@GamePlayFragment,
                  patternColor
            ).execute()
      }

      /**
       * When check is true and dots is 3 to 6, switches to the grid with that dot count; any other
       * input changes nothing. The chosen grid becomes patternEdit and gets patternListener
       * removed, then added back. It is left disabled for PrintPattern or the caller to enable.
       * The four branches differ only in which grid they show.
       */
      private fun getDots(check: Boolean, dots: Int) {
            if (check)
                  when (dots) {
                        3 -> {
                              mainViewModel.setDots(dots)

                              // The listener is removed before it is added again below, so running
                              // this branch a second time does not attach it twice.
                              requireView().findViewById<PatternLockView>(R.id.pattern3)
                                    .removePatternLockListener(patternListener)
                              requireView().findViewById<PatternLockView>(R.id.pattern4).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern5).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern6).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern3).visibility =
                                    View.VISIBLE
                              requireView().findViewById<PatternLockView>(R.id.pattern3).dotCount =
                                    dots
                              patternEdit =
                                    requireView().findViewById<PatternLockView>(R.id.pattern3)
                              patternEdit.visibility = View.VISIBLE
                              // Dot animation length in milliseconds.
                              patternEdit.setDotAnimationDuration(50)
                              // Input stays off until the pattern has been shown.
                              patternEdit.isEnabled = false
                              requireView().findViewById<PatternLockView>(R.id.pattern3)
                                    .addPatternLockListener(patternListener)
                        }
                        4 -> {
                              // Same steps as the three-dot branch, applied to the four-dot grid.
                              mainViewModel.setDots(dots)
                              requireView().findViewById<PatternLockView>(R.id.pattern4)
                                    .removePatternLockListener(patternListener)
                              requireView().findViewById<PatternLockView>(R.id.pattern3).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern5).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern6).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern4).visibility =
                                    View.VISIBLE
                              requireView().findViewById<PatternLockView>(R.id.pattern4).dotCount =
                                    dots
                              patternEdit =
                                    requireView().findViewById<PatternLockView>(R.id.pattern4)
                              patternEdit.visibility = View.VISIBLE
                              patternEdit.setDotAnimationDuration(50)
                              patternEdit.isEnabled = false
                              requireView().findViewById<PatternLockView>(R.id.pattern4)
                                    .addPatternLockListener(patternListener)
                        }
                        5 -> {
                              // Same steps as the three-dot branch, applied to the five-dot grid.
                              mainViewModel.setDots(dots)
                              requireView().findViewById<PatternLockView>(R.id.pattern5)
                                    .removePatternLockListener(patternListener)
                              requireView().findViewById<PatternLockView>(R.id.pattern3).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern4).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern6).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern5).visibility =
                                    View.VISIBLE
                              requireView().findViewById<PatternLockView>(R.id.pattern5).dotCount =
                                    dots
                              patternEdit =
                                    requireView().findViewById<PatternLockView>(R.id.pattern5)
                              patternEdit.visibility = View.VISIBLE
                              patternEdit.setDotAnimationDuration(50)
                              patternEdit.isEnabled = false
                              requireView().findViewById<PatternLockView>(R.id.pattern5)
                                    .addPatternLockListener(patternListener)
                        }
                        6 -> {
                              // Same steps as the three-dot branch, applied to the six-dot grid.
                              mainViewModel.setDots(dots)
                              requireView().findViewById<PatternLockView>(R.id.pattern6)
                                    .removePatternLockListener(patternListener)
                              requireView().findViewById<PatternLockView>(R.id.pattern3).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern5).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern4).visibility =
                                    View.GONE
                              requireView().findViewById<PatternLockView>(R.id.pattern6).visibility =
                                    View.VISIBLE
                              requireView().findViewById<PatternLockView>(R.id.pattern6).dotCount =
                                    dots
                              patternEdit =
                                    requireView().findViewById<PatternLockView>(R.id.pattern6)
                              patternEdit.visibility = View.VISIBLE
                              patternEdit.setDotAnimationDuration(50)
                              patternEdit.isEnabled = false
                              requireView().findViewById<PatternLockView>(R.id.pattern6)
                                    .addPatternLockListener(patternListener)
                        }
                        else -> {}
                  }
      }


      /**
       * Shows the result of a lost round: the player type for the score, the score and best score,
       * and the dialog sliding in while the score and grid slide out. The score is added to tokens
       * in memory only. A score above highScore shows the banner and is saved. The ad steps at the
       * end preload an interstitial on some rounds and show a loaded one on others.
       */
      private fun youLost(state: GamePlayViewModel.ViewState) {

            val lastScore = state.score
            val typeClass = PlayerType.getMemoryLvl(state.score)
            requireView().findViewById<TextView>(R.id.typeText).text =
                  typeClass.typeDescription

            // Only a custom pattern color tints the type text; the two default grays leave it with
            // its layout color.
            if (patternColor != R.color.disabled_white && patternColor != R.color.grayTextColor) {
                  requireView().findViewById<TextView>(R.id.type).setTextColor(
                        ContextCompat.getColor(
                              context!!,
                              patternColor
                        )
                  )
            }


            requireView().findViewById<TextView>(R.id.type).text = typeClass.messageType

            // Kept in memory; saveTokens writes the total to preferences when home is pressed.
            tokens += state.score
            requireView().findViewById<TextView>(R.id.BestText).text = highScore.toString()
            requireView().findViewById<TextView>(R.id.scoreText).text = lastScore.toString()
            requireView().findViewById<TextView>(R.id.score).startAnimation(slideUpDisappear)
            patternEdit.startAnimation(slideDownDisappear)
            requireView().findViewById<TextView>(R.id.score).visibility = View.GONE
            patternEdit.visibility = View.GONE
            requireView().findViewById<View>(R.id.looseDialog).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.looseText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.looseText).startAnimation(slideDownAppear)
            requireView().findViewById<View>(R.id.looseDialog).startAnimation(slideUpAppear)


            // Strictly above, so matching the best score is not new. The field is raised as well,
            // so later comparisons on this screen use the new value.
            if (state.score > highScore) {
                  requireView().findViewById<TextView>(R.id.BestText).text = state.score.toString()

                  requireView().findViewById<TextView>(R.id.newHighScore).visibility =
                        View.VISIBLE
                  highScore = state.score
                  saveHighScore(state.score)
            }
            else {
                  requireView().findViewById<TextView>(R.id.newHighScore).visibility =
                        View.GONE
            }

            // Ad timing by round number: when round + 1 is a multiple of 3 an ad is requested;
            // otherwise, on multiples of 4, a loaded ad is shown. Example: round 2 loads, round 4
            // shows, round 8 loads rather than shows, and round 12 shows.
            if ((state.round + 1) % 3 == 0) {
                  interstitialAdLoad()
            }
            else if (state.round % 4 == 0) {

                  showAd()
            }


      }

      /**
       * Requests an interstitial only when MainViewModel reports a connection. Loading is
       * asynchronous, and showAd checks isLoaded later.
       */
      private fun interstitialAdLoad() {

            if (mainViewModel.getInternetConnectionState()) {

                  mInterstitialAd.loadAd(AdRequest.Builder().build())
            }

      }

      /**
       * Shows the interstitial only if an earlier load has completed; otherwise nothing happens.
       */
      private fun showAd() {

            if (mInterstitialAd.isLoaded) {

                  mInterstitialAd.show()
            }
      }


      /**
       * Writes to the activity's private preferences with apply, which saves in the background;
       * nothing is written when the fragment has no activity.
       */
      private fun saveHighScore(score: Int) {
            val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE)
            if (sharedPref != null) {
                  with(sharedPref.edit()) {
                        putInt(getString(R.string.saved_high_score_key), score)
                        apply()
                  }
            }
      }

      /**
       * Same storage as saveHighScore, under the tokens key; the value replaces the stored total
       * rather than adding to it.
       */
      private fun saveTokens(tokens: Int) {
            val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE)
            if (sharedPref != null) {
                  with(sharedPref.edit()) {
                        putInt(getString(R.string.save_tokens), tokens)
                        apply()
                  }
            }
      }


      /**
       * Hides the result dialog, brings back the score and the three-dot grid, and asks the
       * fragment's view model to restart. buttonCanPress stays false until PrintPattern has drawn
       * the next pattern.
       */
      private fun restartGameNewRound() {
            requireView().findViewById<TextView>(R.id.looseText).startAnimation(slideUpDisappear)

            requireView().findViewById<View>(R.id.looseDialog).startAnimation(slideDownDisappear)
            requireView().findViewById<View>(R.id.looseDialog).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.newHighScore).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.looseText).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.score).visibility = View.VISIBLE
            // Input is ignored until PrintPattern sets EDIT after drawing the next pattern.
            mode = Mode.VIEW
            // Play starts again on the three-dot grid; gamePlay replaces it only at scores where
            // the dot count changes.
            patternEditVisible()
            requireView().findViewById<TextView>(R.id.score).startAnimation(slideDownAppear)
            patternEdit.startAnimation(slideUpAppear)

            viewModel.restartGameNewRound()
      }


      /**
       * Shows only the three-dot grid and makes it patternEdit; unlike getDots, it leaves the
       * listener, dot count and enabled state as they are.
       */
      private fun patternEditVisible() {
            requireView().findViewById<PatternLockView>(R.id.pattern4).visibility = View.GONE
            requireView().findViewById<PatternLockView>(R.id.pattern5).visibility = View.GONE
            requireView().findViewById<PatternLockView>(R.id.pattern6).visibility = View.GONE
            requireView().findViewById<PatternLockView>(R.id.pattern3).visibility = View.VISIBLE
            patternEdit = requireView().findViewById<PatternLockView>(R.id.pattern3)
            patternEdit.visibility = View.VISIBLE
      }


      /**
       * Built in initializePatternListener, which runs in onViewCreated before any grid receives
       * this listener.
       */
      private lateinit var patternListener: PatternLockViewListener

      /**
       * Waits 100 ms off the main thread, then, on the main thread, either reports a loss or moves
       * on to the next round. The pause lets the player see the colored result of the attempt.
       * score is the score view's text at the moment of the attempt and must parse as an integer.
       */
      @SuppressLint("StaticFieldLeak")
      class DelayWhenRoundEnd(

            private var lost: Boolean,
            private val viewModel: GamePlayViewModel,
            private val mainViewModel: MainViewModel,
            private val fragment: GamePlayFragment,
            private val score: String
      ) : AsyncTask<String, String, String>() {


            override fun doInBackground(vararg params: String?): String {

                  Thread.sleep(100)

                  return ""
            }

            override fun onPostExecute(result: String?) {
                  super.onPostExecute(result)
                  // something that you want to perform after thread sleeps
                  if (lost) {
                        // The player may have left the screen during the delay: with no view
                        // there is no result to show.
                        if (fragment.view == null) return

                        val scoreSet = Integer.parseInt(score)
                        // The player's wrong input, still on the grid because clearPattern runs
                        // afterwards.
                        val pattern = fragment.patternEdit.pattern
                        // Stored with the current background, which initViewModel reuses when it
                        // rebuilds the loss dialog.
                        mainViewModel.setWrongPatternAndScore(
                              pattern,
                              scoreSet,
                              fragment.requireView().findViewById<ConstraintLayout>(R.id.gamePlayLayout).background
                        )
                        // Reported only after MainViewModel holds the details; the grid is then
                        // emptied.
                        viewModel.lost(Integer.parseInt(score))
                        fragment.patternEdit.clearPattern()
                  }
                  else if (!lost) {
                        fragment.patternEdit.visibility = View.INVISIBLE
                        fragment.patternEdit.clearPattern()
                        fragment.patternEdit.visibility = View.VISIBLE
                        viewModel.newRoundToBegin()
                  }

            }

      }

      /**
       * Draws the pattern one dot at a time. Each step adds a dot, posts a redraw of the dots so
       * far to the grid's thread, then sleeps for delay milliseconds. Example: four dots with a
       * delay of 300 show a new dot about every 300 ms and finish after about 1.2 s. pattern must
       * be non-null. When drawing ends, onPostExecute clears the grid and opens it for input.
       */
      @SuppressLint("StaticFieldLeak")
      class PrintPattern(
            private var delay: Long,
            private var patternToDraw: MutableList<PatternLockView.Dot>?,
            private var pattern: List<PatternLockView.Dot>?,
            private val fragment: GamePlayFragment,
            private val patternColor: Int
      ) :
            AsyncTask<String, String, String>() {

            override fun doInBackground(vararg params: String?): String {
                  for (i in pattern!!.indices) {
                        // Add the next dot
                        patternToDraw?.add(pattern!![i])
                        // Redraw the pattern on the UI thread, from a copy taken here, so the next
                        // add cannot change the list while it is drawn
                        val dotsSoFar = patternToDraw?.toList()
                        fragment.patternEdit.post {

                              // The correct-state color is reset to patternColor at each step,
                              // because a correct attempt sets it to success.
                              fragment.patternEdit.setCorrectStateColor(
                                    ContextCompat.getColor(
                                          fragment.context!!,
                                          patternColor
                                    )
                              )
                              fragment.patternEdit.setPattern(
                                    PatternLockView.PatternViewMode.CORRECT,
                                    dotsSoFar
                              )
                        }
                        Thread.sleep(delay)

                  }

                  return ""
            }

            /**
             * Runs on the main thread after the last dot. It re-enables play again, clears the
             * drawn pattern and switches to EDIT with input on, so the player's attempt starts on
             * an empty grid.
             */
            override fun onPostExecute(result: String?) {
                  fragment.buttonCanPress = true
                  // after thread is finished, clear the pattern from screen
                  fragment.patternEdit.visibility = View.INVISIBLE
                  fragment.patternEdit.clearPattern()
                  fragment.patternEdit.visibility = View.VISIBLE
                  fragment.mode = Mode.EDIT
                  fragment.patternEdit.isEnabled = true

            }

      }

      /**
       * Goes back up the navigation stack; onStop then saves any score still on screen.
       */
      private fun navigateHome() {

            val view = requireView()
            view.findNavController().navigateUp()
      }

      /**
       * VIEW ignores completed patterns; EDIT checks them against pattern.
       */
      enum class Mode {
            VIEW, EDIT
      }


      /**
       * Builds a new sound pool and the one listener that judges completed patterns; both sounds
       * are loaded when the listener object is created. A completed pattern is judged only when
       * mode is EDIT, the pattern has dots and a target pattern exists. A match or a miss sets
       * mode to VIEW, disables the grid, colors the score, clears pattern and starts
       * DelayWhenRoundEnd with the score text.
       */
      private fun initializePatternListener() {
            /******************************************* AUDIO SOUND EFFECTS ***********************************************/
            val audioAttributes =
                  AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
            // A recreated view builds a new pool, so the one it replaces is released first.
            soundPool?.release()
            // At most two sounds play at the same time.
            soundPool = SoundPool.Builder()
                  .setMaxStreams(2)
                  .setAudioAttributes(audioAttributes)
                  .build()


            /******************************************* LISTENER ACTIONS ***********************************************/

            patternListener = object : PatternLockViewListener {
                  // load access denied and correct sound from raw directory
                  val correctSound: Int? = soundPool?.load(context, R.raw.correct_sound, 1)
                  val wrongSound: Int? = soundPool?.load(context, R.raw.access_denied, 1)

                  override fun onStarted() {}

                  override fun onProgress(progressPattern: List<PatternLockView.Dot>) {}

                  override fun onCleared() {}


                  override fun onComplete(myPattern: List<PatternLockView.Dot>?) {
                        when (mode) {
                              Mode.VIEW -> {}
                              Mode.EDIT -> {
                                    // whether user has entered full pattern
                                    if (myPattern != null) {
                                          // An empty pattern is ignored, and mode stays EDIT.
                                          if (myPattern.size == 0) return
                                    }
                                    // nothing to compare to
                                    if (pattern == null) return

                                    // compare the entered pattern with the generated one
                                    if (pattern == myPattern) {
                                          // Volume 1 on both sides, priority 0, no loop and normal
                                          // playback rate.
                                          if (sound) soundPool?.play(
                                                correctSound!!,
                                                1f,
                                                1f,
                                                0,
                                                0,
                                                1f
                                          )
                                          // VIEW and disabled input stop further attempts until
                                          // DelayWhenRoundEnd moves on.
                                          mode = Mode.VIEW
                                          patternEdit.isEnabled = false
                                          patternEdit.setCorrectStateColor(
                                                ContextCompat.getColor(
                                                      context!!,
                                                      R.color.success
                                                )
                                          )
                                          patternEdit.viewMode = PatternLockView.PatternViewMode.CORRECT
                                          // Cleared so that another completion before the next
                                          // round returns early.
                                          pattern = null
                                          requireView().findViewById<TextView>(R.id.score)
                                                .setTextColor(
                                                      ContextCompat.getColor(
                                                            context!!,
                                                            R.color.success
                                                      )
                                                )

                                          //delay
                                          DelayWhenRoundEnd(
                                                false,
                                                viewModel,
                                                mainViewModel,
                                                this@GamePlayFragment,
                                                requireView().findViewById<TextView>(R.id.score).text.toString()
                                          ).execute()
                                    }
                                    else {
                                          // Same playback settings as the correct sound.
                                          if (sound) soundPool?.play(
                                                wrongSound!!,
                                                1f,
                                                1f,
                                                0,
                                                0,
                                                1f
                                          )
                                          // Marks the entered pattern as wrong; DelayWhenRoundEnd
                                          // reads it from the grid before clearing it.
                                          patternEdit.viewMode = PatternLockView.PatternViewMode.WRONG
                                          mode = Mode.VIEW
                                          patternEdit.isEnabled = false


                                          requireView().findViewById<TextView>(R.id.score)
                                                .setTextColor(
                                                      ContextCompat.getColor(
                                                            context!!,
                                                            R.color.error
                                                      )
                                                )

                                          patternEdit.isClickable = false
                                          patternEdit.isEnabled = false

                                          //delay to flash wrong pattern - then clear it
                                          DelayWhenRoundEnd(
                                                true,
                                                viewModel,
                                                mainViewModel,
                                                this@GamePlayFragment,
                                                requireView().findViewById<TextView>(R.id.score).text.toString()
                                          ).execute()
                                          // Set after the task starts; the task reads the entered
                                          // pattern from patternEdit, not from this field.
                                          pattern = null
                                    }
                              }
                        }
                  }
            }


      }
}
