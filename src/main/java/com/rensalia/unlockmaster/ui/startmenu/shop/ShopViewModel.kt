/*
 * Keeps the shop screen's state in one mutable ViewState published through LiveData; each mutator
 * changes that object in place and reassigns it to notify observers. Card lists arrive as Gson
 * JSON strings. On load, entries missing from the saved list are appended from ShopCardItems, then
 * the list is sorted by cost and ids are set to list positions. updateCardViewData depends on this
 * because it uses a card's id as its list index.
 */
package com.rensalia.unlockmaster.ui.startmenu.shop

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.rensalia.unlockmaster.R
import com.rensalia.unlockmaster.common.cards.shopcard.CardItemShop
import com.rensalia.unlockmaster.common.cards.shopcard.ItemBoughtState
import com.rensalia.unlockmaster.common.cards.shopcard.ShopCardItems
import com.rensalia.unlockmaster.common.contextP
import com.rensalia.unlockmaster.resources.ResourceProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class ShopViewModel : ViewModel() {
    /**
     * The same instance is reused for the ViewModel's lifetime, so observers always receive this
     * one object.
     */
    class ViewState (var shopCardDataList: ArrayList<CardItemShop> = ArrayList(), var currentItem : Int = 0, var unlockTokens : Int = 0)

    private val onViewStateChanged: MutableLiveData<ViewState>
    var context : Context
    var res : ResourceProvider

    init {
        // Construction fails with NullPointerException if no application context is available yet.
        context = contextP.getAppContext()?:throw NullPointerException()
        res = ResourceProvider(context)

        onViewStateChanged = MutableLiveData()
        onViewStateChanged.value = ViewState()
    }

    fun onViewStateChanged(): LiveData<ViewState> = onViewStateChanged

    private fun getData(jsonString: String?): ArrayList<CardItemShop> {
        val gson = Gson()

        // A null or empty string yields an empty list rather than a Gson call.
        if (jsonString == null || jsonString.isEmpty()) {
            return ArrayList()
        }

        val arrayListType = object : TypeToken<List<CardItemShop>>() {}.type
        return gson.fromJson(jsonString, arrayListType)
    }

    fun setShopCardDataListAndUpdate(jsonString: String?) {
        val vs = onViewStateChanged.value?:return

        vs.shopCardDataList = getData(jsonString)

        // Runs before publishing, so ids already match positions when observers read the list.
        checkForUpdates(vs)

        onViewStateChanged.value = vs
    }

    fun resetData() {
        val vs = onViewStateChanged.value?:return

        vs.shopCardDataList = ShopCardItems.storeInitialDataList

        //sort
        val list = vs.shopCardDataList
        if(list.size > 1) {
            list.sortBy { it.cost }
        }

        //and set ids according to the position in the array list
        for(i in 0 until vs.shopCardDataList.size) {
            vs.shopCardDataList[i].id = i
        }

        onViewStateChanged.value = vs
    }

    fun setShopCardDataList(jsonString: String?) {
        val vs = onViewStateChanged.value?:return

        vs.shopCardDataList = getData(jsonString)

        onViewStateChanged.value = vs
    }

    private fun checkForUpdates(vs: ViewState) {
        val saved = vs.shopCardDataList
        val initial = ShopCardItems.storeInitialDataList
        if (saved.size != initial.size) {
            // Only missing tail entries are appended; a saved list longer than the catalogue keeps
            // its extra entries. For example, 3 saved and 5 initial adds initial[3] and
            // initial[4].
            if (saved.size < initial.size) {
                for (i in saved.size until initial.size) {
                    vs.shopCardDataList.add(initial[i])
                }
            }
        }

        //sort
        val list = vs.shopCardDataList
        if(list.size > 1) {
            list.sortBy { it.cost }
        }

        //and set ids according to the position in the array list
        for(i in 0 until vs.shopCardDataList.size) {
            // After the sort, ids equal indices, e.g. costs [5, 2, 9] become [2, 5, 9] with ids 0,
            // 1, 2.
            vs.shopCardDataList[i].id = i
        }
    }

    fun setUnlockTokens(tokens: Int) {
        val vs = onViewStateChanged.value
        if (vs != null) {
            vs.unlockTokens = tokens
        }
        // Reassigns even when vs is null, which then publishes null.
        onViewStateChanged.value = vs
    }

    fun updateCardViewData(tag: String) {
        val vs = onViewStateChanged.value
        val card = getCardItemFromTag(tag)

        if(vs == null) throw NullPointerException()
        //If the state changes
        if(vs.shopCardDataList[card!!.id].itemBoughtState == ItemBoughtState.NotPurchased &&
                card.itemBoughtState == ItemBoughtState.Purchased) {
            if(!card.paid) {
                vs.unlockTokens = vs.unlockTokens - card.cost
                card.paid = true
            }
        }
        // save it
        vs.shopCardDataList[card.id] = card
        // update the selected image using the tag
        if(vs.shopCardDataList[card.id].selected) {
            for(i in 0 until vs.shopCardDataList.size) {
                vs.shopCardDataList[i].selected = false
            }
            vs.shopCardDataList[card.id].selected = true
        }
        vs.currentItem = card.id
        onViewStateChanged.value = vs
    }

    private fun getCardItemFromTag(tag: String): CardItemShop? {
        val gson = Gson()
        if (tag.isEmpty()) {
            return null
        }

        val cardType = object : TypeToken<CardItemShop>() {}.type
        return gson.fromJson(tag, cardType)
    }

    fun getCardItemsJson(): String {
        val vs = onViewStateChanged.value
        val gson = Gson()

        if(vs == null) throw NullPointerException()

        // Overwrites the first card's pattern colour before serialising, and throws if the list is
        // empty.
        vs.shopCardDataList[0].patternColor = R.color.grayTextColor
        return gson.toJson(vs.shopCardDataList)
    }
}
