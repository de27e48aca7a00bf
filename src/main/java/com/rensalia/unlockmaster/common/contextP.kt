package com.rensalia.unlockmaster.common

import android.app.Application
import android.content.Context

/**
 * The app's Application, registered in the manifest. Keeps the application context for the view
 * models, which build their ResourceProvider from [getAppContext].
 */
class contextP : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        private var appContext: Context? = null

        /**
         * Null until the Application has been created.
         */
        fun getAppContext(): Context? {
            return appContext
        }
    }
}
