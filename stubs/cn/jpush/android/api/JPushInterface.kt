// Stand-in for the push service's client: a registration id kept per install, and the alias last set.
package cn.jpush.android.api

import android.content.Context
import java.util.UUID

object JPushInterface {
    private fun prefs(context: Context) = context.getSharedPreferences("jpush", Context.MODE_PRIVATE)

    fun getRegistrationID(context: Context): String {
        val id = prefs(context).getString("registration_id", null) ?: UUID.randomUUID().toString().replace("-", "")
        // The id is made and stored locally here; the real SDK returns the id the push server
        // assigned, which is empty until registration completes.
        prefs(context).edit().putString("registration_id", id).apply()
        return id
    }

    fun setAlias(context: Context, sequence: Int, alias: String) {
        prefs(context).edit().putString("alias", alias).putInt("sequence", sequence).apply()
    }
}
