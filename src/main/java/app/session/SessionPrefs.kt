/*
 * Wraps one private SharedPreferences file holding session flags, the user id and a messaging
 * token, and shares it through a lazily created single instance. Every setter writes with apply(),
 * which queues the disk write while later reads through the same prefs see the new value at once.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences

class SessionPrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("firsttime", Context.MODE_PRIVATE)

    /**
     * Reads false until markFirstTimeDone has stored true.
     */
    fun isFirstTime(): Boolean = prefs.getBoolean("firsttime", false)
    fun markFirstTimeDone() {
        prefs.edit().putBoolean("firsttime", true).apply()
    }

    fun isLoggedIn(): Boolean = prefs.getBoolean("islogin", false)
    fun setLoggedIn() {
        prefs.edit().putBoolean("islogin", true).apply()
    }

    fun isSearchEnabled(): Boolean = prefs.getBoolean("search", false)
    fun setSearchEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("search", enabled).apply()
    }

    fun setUserId(userId: String) {
        prefs.edit().putString("userId", userId).apply()
    }
    /**
     * Returns a one-element list pairing the key "userId" with its stored value, which is null if
     * setUserId was never called.
     */
    fun getUserIdEntries(): ArrayList<Pair<String, String?>?> {
        val list = ArrayList<Pair<String, String?>?>()
        list.add(Pair("userId", prefs.getString("userId", null)))
        return list
    }

    fun getFcmToken(): String? = prefs.getString("fcm", null)
    fun setFcmToken(token: String) {
        prefs.edit().putString("fcm", token).apply()
    }

    companion object {
        private var instance: SessionPrefs? = null

        /**
         * The first context passed creates the instance; later calls ignore their argument and
         * return that same object.
         */
        fun getInstance(context: Context): SessionPrefs {
            if (instance == null) {
                instance = SessionPrefs(context)
            }
            return instance as SessionPrefs
        }
    }
}
