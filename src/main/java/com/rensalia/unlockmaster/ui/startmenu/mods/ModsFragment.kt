/*
 * Keeps two optional string arguments and forwards button presses to its host activity as a URI.
 * newInstance packs the two strings into the arguments bundle and onCreate reads them back.
 * onAttach stores the host as the listener until onDetach clears it.
 */
package com.rensalia.unlockmaster.ui.startmenu.mods

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.rensalia.unlockmaster.R

// Argument keys used by ModsFragment.newInstance
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

class ModsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Non-null only between onAttach and onDetach; onButtonPressed does nothing while it is null.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scores, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement OnFragmentInteractionListener fails here with a
        // RuntimeException naming that context.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Values are stored in arguments under ARG_PARAM1 and ARG_PARAM2, the same keys onCreate
         * reads, so they survive the framework recreating the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ModsFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
