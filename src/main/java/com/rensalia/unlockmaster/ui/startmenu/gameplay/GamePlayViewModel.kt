/*
 * Holds the gameplay state in one mutable ViewState published through LiveData. Each transition
 * method reads the current state, changes fields in place and assigns the same object back.
 * Reassigning the same object is what notifies observers. The newRound and lost flags mark the
 * phase. A finished round sets newRound and adds a point. A loss sets lost and counts a round. A
 * restart zeroes the score.
 */
package com.rensalia.unlockmaster.ui.startmenu.gameplay

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rensalia.unlockmaster.common.contextP
import com.rensalia.unlockmaster.resources.ResourceProvider

class GamePlayViewModel : ViewModel() {
    /**
     * The nullable flags are still null until a method sets them; lost stays null until the first
     * transition call.
     */
    data class ViewState(var score: Int = 0,
                         var paused: Boolean? = null,
                         var newRound: Boolean? = null,
                         var lost: Boolean? = null,
                         var round: Int = 0,
                         var dotAdListNumber: Int = 0,
                         var patternPrint: Boolean = false)

    var context: Context = contextP.getAppContext()!!
    var res = ResourceProvider(context)

    private val onViewStateChanged = MutableLiveData<ViewState>()

    init {
        val state = ViewState()

        state.score = 0
        state.paused = false
        // The first observed state already asks for a new round.
        state.newRound = true
        state.round = 0

        onViewStateChanged.value = state
    }

    fun onViewStateChanged(): LiveData<ViewState> {
        return onViewStateChanged
    }
    fun newRoundPatternGenerateAndPlay(){
        val state = onViewStateChanged.value
        if (state != null) {
            state.newRound = false
            state.lost = false
            // Reassigning the unchanged reference still triggers observers; setValue must run on
            // the main thread.
            onViewStateChanged.value = state
            }
    }
    fun newRoundToBegin(){
        val state = onViewStateChanged.value
        if (state != null) {
            state.lost = false
            state.newRound = true
            // For example, score 3 becomes 4 while lost is cleared.
            state.score++
            onViewStateChanged.value = state
            }
    }
    fun restartGameNewRound(){
        val state = onViewStateChanged.value
        if (state != null) {
            // round is left alone, so after two losses and a restart it still reads 2.
            state.score = 0
            state.lost = false
            state.newRound = true
            onViewStateChanged.value = state
        }
    }
    fun lost(score: Int){
        val state = onViewStateChanged.value
        if (state != null) {
            state.newRound = false
            // round counts losses, not played rounds.
            state.round++
            state.lost = true
            // The caller's score replaces the stored one.
            state.score = score
            onViewStateChanged.value = state
        }
    }
    fun navigateFromInfoPattern(currentScore: Int){
        val state = onViewStateChanged.value
        if (state != null) {
            state.score = currentScore
            state.newRound = false
            state.lost = false
            onViewStateChanged.value = state
        }
    }

}
