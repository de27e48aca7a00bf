/*
 * Shows the shop as a pager of cards, driven by ShopViewModel and by values kept in the activity's
 * private preferences. onCreate loads dark mode, the token count, a data version and the card list
 * JSON. The card list falls back to the Gson form of ShopCardItems.storeInitialDataList.
 * onViewCreated then builds the view model, migrates the JSON by version and observes its view
 * state, so onCreate has to run first. Each state rebuilds the adapter, persists a changed token
 * count and notes the selected card's pattern color. onStop saves the card JSON and that color.
 */
package com.rensalia.unlockmaster.ui.startmenu.shop

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.viewpager.widget.ViewPager

import com.rensalia.unlockmaster.R
import com.rensalia.unlockmaster.common.cards.ShadowTransformer
import com.rensalia.unlockmaster.common.cards.shopcard.ShopCardItems
import com.rensalia.unlockmaster.common.cards.shopcard.ShopCardPagerAdapter
import com.google.gson.Gson

class ShopFragment: Fragment() {

    /**
     * Assigned in initViewModel. The click listener and onStop both depend on it being set.
     */
    lateinit var viewModel: ShopViewModel
    private var darkMode : Boolean = false
    /**
     * Stays 0 until onCreate reads the stored value. A missing key reads as 1.
     */
    private var dataVersion = 0
    private var jsonString: String? = null
    private var unlockTokens = 0
    /**
     * Color resource id of the selected card. It is null until a state containing a selected card
     * arrives, and onStop saves it only if it was set.
     */
    private var patternColor : Int? = null

    /**
     * Each card view's tag must be a String, because the cast throws for a null tag or any other
     * type.
     */
    private val onItemClickListener: View.OnClickListener = View.OnClickListener { view -> viewModel.updateCardViewData(view.tag as String) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shop, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            val sharedPref = it.getPreferences(Context.MODE_PRIVATE) ?: return
            darkMode = sharedPref.getBoolean(getString(R.string.save_switch_dark_mode_state), false)
            unlockTokens = sharedPref.getInt(getString(R.string.save_tokens), 0)
            // A missing version reads as 1, which sends a first run down the reset path in
            // initViewModel.
            dataVersion = sharedPref.getInt(getString(R.string.save_data_version),1)
            val data = ShopCardItems.storeInitialDataList
            val initialDataList = Gson().toJson(data)
            // On a fresh install the serialized initial list is used as the stored JSON.
            jsonString = sharedPref.getString(getString(R.string.save_shop_card_list), initialDataList)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            view.findNavController().navigateUp()
        }
    }

    /**
     * Stores the loaded version plus one, for example 2 becomes 3. The in-memory dataVersion is
     * left unchanged.
     */
    private fun saveVersion() {
        activity?.let {
            val sharedPref = it.getPreferences(Context.MODE_PRIVATE) ?: return
            with (sharedPref.edit()) {
                putInt(getString(R.string.save_data_version), dataVersion + 1)
                apply()
            }
        }
    }

    private fun saveVersionWithParam(version: Int) {
        activity?.let {
            val sharedPref = it.getPreferences(Context.MODE_PRIVATE) ?: return
            with (sharedPref.edit()) {
                putInt(getString(R.string.save_data_version), version)
                apply()
            }
        }
    }

    private fun initViewModel() {
        viewModel =  ViewModelProvider(this).get(ShopViewModel::class.java)
        // Migration trace: version 3 or above is loaded as is. Version 2 is loaded with an update
        // and stored as 3. Version 1 is reset and stored as 3. 0 or a negative value falls through
        // and is loaded as is.
        if (dataVersion > 2) {                          //Data is on the current version
            viewModel.setShopCardDataList(jsonString)
        } else if (dataVersion == 2) {                  //Check if data progress is on version 2
            viewModel.setShopCardDataListAndUpdate(jsonString)
            saveVersion()
        } else if (dataVersion == 1) {                  //Version 1: reinitialize the data and move to version 3
            viewModel.resetData()
            saveVersionWithParam(3)
        } else {                                         //Any other cases use the Json as it is
            viewModel.setShopCardDataList(jsonString)
        }

        // Tokens are handed over before the observer is attached, so the first state already
        // carries them.
        viewModel.setUnlockTokens(unlockTokens)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.onViewStateChanged().observe(
            viewLifecycleOwner,
            Observer(fun(
                state: ShopViewModel.ViewState
            ) {
                updateState(state)
            })
        )
    }


    override fun onStop() {
        super.onStop()
        val cardItemsJson = viewModel.getCardItemsJson()
        activity?.let {
            val sharedPref = it.getPreferences(Context.MODE_PRIVATE) ?: return
            with(sharedPref.edit()) {
                this.putString(this@ShopFragment.getString(R.string.save_shop_card_list), cardItemsJson)
                apply()
            }
            // A disabled_white color is saved as grayTextColor. For example, the first card in
            // dark mode gets disabled_white, and grayTextColor is what ends up in preferences.
            patternColor?.let { color ->
                if (color == R.color.disabled_white)
                    patternColor = R.color.grayTextColor
                with(sharedPref.edit()) {
                    putInt(this@ShopFragment.getString(R.string.save_pattern_color), patternColor!!)
                    apply()
                }
            }
        }
    }

    private fun updateState(state: ShopViewModel.ViewState) {
        requireView().findViewById<TextView>(R.id.tokens).text = state.unlockTokens.toString()
        // Preferences are written only when the count differs from the last known one. Without an
        // activity, the method returns before redrawing the pager.
        if (unlockTokens != state.unlockTokens) {
            activity?.let {
                val sharedPref = it.getPreferences(Context.MODE_PRIVATE) ?: return
                with (sharedPref.edit()) {
                    putInt(getString(R.string.save_tokens), state.unlockTokens)
                    apply()
                }
            } ?: return
        }
        unlockTokens = state.unlockTokens
        // Converts 2 dp to pixels, for example 6.0 at a density of 3.0.
        val density = dpToPixels(2,context!!)

        // A new adapter is built for each state, and the cards are added to it below.
        val mAdapter = ShopCardPagerAdapter(density, onItemClickListener, state.unlockTokens, context!!)
        val mCardDataList = state.shopCardDataList
        // Changes the first card in the state's list in place, so the list must hold at least one
        // card. That card's pattern follows dark mode.
        if (darkMode)
            mCardDataList[0].patternColor = R.color.disabled_white
        else
            mCardDataList[0].patternColor = R.color.grayTextColor
        // If several cards are selected, the last one's color is the one kept.
        for (i in 0 until mCardDataList.size) {
            if (mCardDataList[i].selected) {
                patternColor = mCardDataList[i].patternColor
            }
            mAdapter.addCardItem(mCardDataList[i])
        }

        val mCardShadowTransformer = ShadowTransformer(requireView().findViewById(R.id.mViewPager), mAdapter)

        // Keeps three pages on each side alive, and spaces pages 60 pixels apart.
        requireView().findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.mViewPager).pageMargin = 60
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        requireView().findViewById<ViewPager>(R.id.mViewPager).setPageTransformer(false, mCardShadowTransformer)
        // Set after the adapter so the restored position refers to the new pages.
        requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem = state.currentItem
    }

    /**
     * Multiplies dp by the display density scale factor.
     */
    private fun dpToPixels(dp: Int, context: Context): Float {
        return dp * (context.resources.displayMetrics.density)
    }
}
