/*
 * Builds the start menu's view state once, at construction. The play label is read through a
 * ResourceProvider on the application context and published as a read-only LiveData.
 */
package com.rensalia.unlockmaster.ui.startmenu

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rensalia.unlockmaster.R
import com.rensalia.unlockmaster.common.contextP
import com.rensalia.unlockmaster.resources.ResourceProvider

class StartMenuViewModel : ViewModel() {
    data class ViewState(var playText: String? = null)

    /**
     * Construction throws if the application context is still null.
     */
    var context: Context = contextP.getAppContext()!!
    var res = ResourceProvider(context)

    private val onViewStateChanged = MutableLiveData<ViewState>()

    init {
        val state = ViewState()

        state.playText = res.getString(R.string.fragment_start_menu__play)

        onViewStateChanged.value = state
    }

    fun onViewStateChanged(): LiveData<ViewState> {
        return onViewStateChanged
    }

}
