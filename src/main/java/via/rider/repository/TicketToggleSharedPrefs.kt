/*
 * Persists a single boolean in its own preferences store, with one shared instance made lazily by
 * getInstance.
 */
package via.rider.repository

import android.content.Context

import via.rider.infra.repository.BaseRepository

class TicketToggleSharedPrefs private constructor(context: Context) : BaseRepository(context, PREFS) {
    // Stores the checked state of the ticket toggle

    var isChecked: Boolean
        get() = getBoolean(CHECKED, false)
        set(checked) {
            // Until this setter has stored a value, reads return false.
            setBoolean(CHECKED, checked)
        }

    companion object {
        const val PREFS = "via.rider.repository.TICKET_TOGGLE_PREFS"
        const val CHECKED = "via.rider.repository.CHECKED"

        @Volatile private var INSTANCE: TicketToggleSharedPrefs? = null

        @JvmStatic
        fun getInstance(context: Context): TicketToggleSharedPrefs {
            return INSTANCE ?: synchronized(this) {
                // As with the other stores, the context from the first call is the one used.
                INSTANCE ?: TicketToggleSharedPrefs(context).also { INSTANCE = it }
            }
        }
    }
}
