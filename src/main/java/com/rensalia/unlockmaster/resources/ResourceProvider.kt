/*
 * Resolves string resource ids to text through the Context supplied at construction.
 */
package com.rensalia.unlockmaster.resources

import android.content.Context

@Suppress("unused")
class ResourceProvider(private val context: Context) {

    private var mContext: Context? = null

    fun getString(stringId: Int): String {
        return context.getString(stringId)
    }
}
