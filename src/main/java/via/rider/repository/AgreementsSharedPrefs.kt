/*
 * Persists the agreement items as one JSON string under AGREEMENTS_DATA in their own preferences
 * store, through BaseRepository's string accessors. Each read parses with Gson again, and each
 * write serializes the whole list, replacing what was there. A single instance per process comes
 * from getInstance's double-checked lock.
 */
package via.rider.repository

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import via.rider.frontend.entity.legal.agreement.AgreementItem
import via.rider.infra.repository.BaseRepository

class AgreementsSharedPrefs private constructor(context: Context) : BaseRepository(context, PREFS) {

    var agreementsData: List<AgreementItem>
        get() {
            val type = object : TypeToken<List<AgreementItem>>() {}.type
            // With nothing stored, the string is null and Gson returns null, read as an empty list.
            return Gson().fromJson<List<AgreementItem>>(getString(AGREEMENTS_DATA, null), type) ?: emptyList()
        }
        set(data) {
            setString(AGREEMENTS_DATA, Gson().toJson(data))
        }

    companion object {
        const val PREFS = "via.rider.repository.AGREEMENTS_PREFS"
        const val AGREEMENTS_DATA = "via.rider.repository.AGREEMENTS_DATA"

        /**
         * Volatile, so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile private var INSTANCE: AgreementsSharedPrefs? = null

        @JvmStatic
        fun getInstance(context: Context): AgreementsSharedPrefs {
            return INSTANCE ?: synchronized(this) {
                // Only the first caller's context builds the instance, and contexts passed later
                // are ignored.
                INSTANCE ?: AgreementsSharedPrefs(context).also { INSTANCE = it }
            }
        }
    }
}
