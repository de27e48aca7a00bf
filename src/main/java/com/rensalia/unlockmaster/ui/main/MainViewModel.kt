/*
 * Holds the main screen's game state in one mutable State object published through LiveData. Each
 * setter changes fields on the current object and then reassigns it, so observers are notified
 * with the same instance each time; LiveData requires these assignments on the main thread. init
 * stores a State before any setter runs, which is what lets the setters' safe calls reach it.
 */
package com.rensalia.unlockmaster.ui.main

import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.andrognito.patternlockview.PatternLockView
import com.rensalia.unlockmaster.common.models.GameMod

class MainViewModel : ViewModel() {

    /**
     * Fields are mutable and shared by reference, so an observer holding an earlier emission sees
     * later changes too.
     */
    class State(
        var correctPattern: List<PatternLockView.Dot>? = ArrayList(),
        var wrongPattern: List<PatternLockView.Dot>? = ArrayList(),
        var currentScore: Int = 0,
        var gameMode: GameMod = GameMod.NORMAL,
        var dotsCount: Int = 3,
        var isConnected: Boolean = false,
        var backgroundColor: Drawable? = null
    )

    private val onViewStateChanged = MutableLiveData<State>()
    fun onViewStateChanged(): LiveData<State> = onViewStateChanged

    init {
        onViewStateChanged.value = State()
    }

    /**
     * Returns a two-element list, correct pattern first and wrong pattern second; either entry may
     * be null.
     */
    fun getPattern(): List<List<PatternLockView.Dot>?> {
        val state = onViewStateChanged.value
        val list = mutableListOf<List<PatternLockView.Dot>?>()
        list.add(state?.correctPattern)
        list.add(state?.wrongPattern)
        return list
    }


    fun setCorrectPattern(pattern: List<PatternLockView.Dot>?) {
        onViewStateChanged.value?.apply {
            correctPattern = pattern
        }.also { state ->
            onViewStateChanged.value = state
        }
    }

    fun setWrongPatternAndScore(
        pattern: List<PatternLockView.Dot>?,
        score: Int,
        backgroundColor: Drawable
    ) {
        // The three fields are changed in place and only the final assignment notifies observers,
        // so they see pattern, score and background together in one update.
        onViewStateChanged.value?.apply {
            wrongPattern = pattern
        }
        onViewStateChanged.value?.apply {
            currentScore = score
        }
        onViewStateChanged.value?.apply {
            this.backgroundColor = backgroundColor
        }.also { state ->
            onViewStateChanged.value = state
        }
    }

    fun setDots(dots: Int) {
        onViewStateChanged.value?.apply {
            dotsCount = dots
        }.also { state ->
            onViewStateChanged.value = state
        }
    }

    /**
     * Same effect as setMode(GameMod.RETURN_FROM_INFO).
     */
    fun setNavigateFromInfoPatternTrue() {
        onViewStateChanged.value?.apply {
            gameMode = GameMod.RETURN_FROM_INFO
        }.also { state ->
            onViewStateChanged.value = state
        }
    }

    fun setMode(mode: GameMod) {
        onViewStateChanged.value?.apply {
            gameMode = mode
        }.also { state ->
            onViewStateChanged.value = state
        }
    }

    fun setInternetConnectionState(state: Boolean) {
        onViewStateChanged.value?.apply {
            isConnected = state
        }.also { state ->
            onViewStateChanged.value = state
        }
    }

    fun saveCurrentScore(score: Int) {
        onViewStateChanged.value?.apply {
            currentScore = score
        }.also { state ->
            onViewStateChanged.value = state
        }
    }

    fun getInternetConnectionState(): Boolean {
        // Falls back to false if no State is present; the default State also starts disconnected
        // until the receiver reports.
        return onViewStateChanged.value?.isConnected ?: false
    }
}
