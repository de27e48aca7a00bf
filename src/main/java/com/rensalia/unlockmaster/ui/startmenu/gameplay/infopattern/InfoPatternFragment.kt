/*
 * Shows a read-only preview of a correct and a wrong unlock pattern, styled from the activity's
 * shared MainViewModel. onViewCreated wires the back button and then calls initViewModel, which
 * fetches the activity-scoped view model and observes its state. Each emitted state goes to
 * updateState, which repaints the layout background and redraws both previews through
 * showPatternPreview, using the view model's pattern list and the state's dot count.
 */
package com.rensalia.unlockmaster.ui.startmenu.gameplay.infopattern

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.andrognito.patternlockview.PatternLockView
import com.rensalia.unlockmaster.R
import com.rensalia.unlockmaster.ui.main.MainViewModel

class InfoPatternFragment : Fragment() {

    lateinit var viewModel : MainViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_info_pattern, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click handler reads viewModel only when tapped, and by then initViewModel below has
        // assigned the lateinit field. The flag is set on the shared view model before navigating
        // up.
        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            viewModel.setNavigateFromInfoPatternTrue();
            view.findNavController().navigateUp()
        }
        initViewModel()
    }

    private fun initViewModel() {
        // Scoping to the activity gives every fragment of that activity the same MainViewModel
        // instance; with no activity, a NullPointerException is thrown instead.
        activity?.let {
            viewModel = ViewModelProvider(it).get(MainViewModel::class.java)
        } ?: throw NullPointerException()

        viewModel.onViewStateChanged().observe(this, Observer { state ->
            updateState(state);
        })
    }

    private fun updateState(state : MainViewModel.State) {
        val layout =  requireView().findViewById<ConstraintLayout>(R.id.infoLayout)
        layout.background = state.backgroundColor
        showPatternPreview(viewModel.getPattern(),state.dotsCount)
    }

    /**
     * patternList must hold at least two entries: index 0 is drawn in CORRECT mode and index 1 in
     * WRONG mode. Both views are disabled before they are filled.
     */
    private fun showPatternPreview(patternList : List<List<PatternLockView.Dot>?>,dotsCount : Int) {


        requireView().findViewById<PatternLockView>(R.id.correctPatternView).isEnabled = false
        requireView().findViewById<PatternLockView>(R.id.wrongPatternView).isEnabled = false;
        requireView().findViewById<PatternLockView>(R.id.correctPatternView).dotCount = dotsCount;
        requireView().findViewById<PatternLockView>(R.id.wrongPatternView).dotCount = dotsCount;
        requireView().findViewById<PatternLockView>(R.id.correctPatternView).setPattern(PatternLockView.PatternViewMode.CORRECT,patternList[0]);
        requireView().findViewById<PatternLockView>(R.id.correctPatternView).setViewMode(PatternLockView.PatternViewMode.CORRECT);
        requireView().findViewById<PatternLockView>(R.id.wrongPatternView).setPattern(PatternLockView.PatternViewMode.WRONG,patternList[1]);


    }
}
