/*
 * Runs first in the process, so it sets the shared instance that other code reads, and it starts
 * Firebase.
 */
package com.drataro.android.utils.application

import android.app.Application
import app.session.SessionPrefs
import com.google.firebase.FirebaseApp
import lib.net.client.queue.RequestManager

/**
 * The Application. Keeps its instance, initialises Firebase from the resource settings and, once
 * the device is registered, hands the user id to every request.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, because RequestManager builds its queue on this instance when
        // first asked for.
        instance = this
        FirebaseApp.initializeApp(this)
        // Without a stored login no headers are set here, so requests go without the user id until
        // init is called.
        if (SessionPrefs.getInstance(this).isLoggedIn()) init()
    }

    /**
     * Sends the stored user id as a header with every later request.
     */
    fun init() {
        RequestManager.getInstance().setHeaders(SessionPrefs.getInstance(this).getUserIdEntries())
    }

    companion object {
        var instance: MyApplication? = null
            private set
    }
}
