/*
 * Shows the start menu and routes its buttons to other screens. The layout is inflated in
 * onCreateView. onViewCreated then sets up the pattern view and hides it. It shows the saved token
 * count, creates the view model and wires each button to a navigation action on the view's
 * NavController.
 */
package com.rensalia.unlockmaster.ui.startmenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.rensalia.unlockmaster.R

class StartMenuFragment : Fragment() {

    /**
     * Assigned in initViewModel during onViewCreated, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: StartMenuViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_start_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val initialPattern = requireView().findViewById<PatternLockView>(R.id.patternInitial)
        initialPattern.setDotCount(6)
        // The random pattern is generated on a view that has just been given 6 dots per side,
        // before it is hidden.
        PatternLockUtils.generateRandomPatternLock(requireView().findViewById<PatternLockView>(R.id.patternInitial), 1, 36, 6)
        // GONE removes the pattern view from layout entirely, so it takes no space on the menu.
        requireView().findViewById<PatternLockView>(R.id.patternInitial).visibility = View.GONE

        // The text is refreshed only when the view is created, so a token change made elsewhere
        // shows on the next visit.
        requireView().findViewById<TextView>(R.id.tokens).text =
            getUnlockTokens().toString()

        initViewModel()

        requireView().findViewById<ImageButton>(R.id.buttonPlay).setOnClickListener {
            goToNext()
        }

        requireView().findViewById<ImageButton>(R.id.Scores).setOnClickListener {
            view.findNavController().navigate((R.id.actionScores))
        }

        requireView().findViewById<ImageButton>(R.id.buttonSettings).setOnClickListener {
            view.findNavController().navigate(R.id.actionSettings)
        }

        requireView().findViewById<ImageButton>(R.id.buttonStore).setOnClickListener {
            view.findNavController().navigate(R.id.actionShop)
        }
    }

    private fun initViewModel() {
        // ViewModelProvider(this) scopes the instance to this fragment, so the same view model is
        // returned after a configuration change.
        viewModel = ViewModelProvider(this).get(StartMenuViewModel::class.java)
    }

    private fun goToNext() {
        // The non-null assertion holds because goToNext is only called from the play button's
        // click listener, which can fire only while the view exists.
        val view: View = this.view!!
        view.findNavController().navigate(R.id.actionGamePlay)
    }

    private fun getUnlockTokens(): Int {
        // Returns 0 when the fragment has no activity or the key was never saved; getPreferences
        // reads the activity's own private preference file.
        return activity?.getPreferences(Context.MODE_PRIVATE)?.getInt(getString(R.string.save_tokens), 0) ?: 0
    }
}
