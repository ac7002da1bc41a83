/*
 * Stores pickup and dropoff notes under separate keys of one preferences store. It uses
 * BaseRepository's generic object save and load with String as the type. There is one shared
 * instance, made lazily under a lock.
 */
package via.rider.repository

import android.content.Context

import via.rider.infra.repository.BaseRepository

class NotesRepository private constructor(context: Context) : BaseRepository(context, PREFS) {

    /**
     * Returns whatever was last saved under PICKUP_NOTES; the result when nothing was saved is up
     * to BaseRepository.getObject.
     */
    var pickupNotes: String?
        get() = getObject(PICKUP_NOTES, String::class.java)
        set(notes) {
            saveObject(PICKUP_NOTES, notes)
        }

    var dropoffNotes: String?
        get() = getObject(DROPOFF_NOTES, String::class.java)
        set(notes) {
            saveObject(DROPOFF_NOTES, notes)
        }

    companion object {
        private const val PREFS = "via.rider.repository.NOTES_PREFS"
        private const val PICKUP_NOTES = "via.rider.repository.PICKUP_NOTES"
        private const val DROPOFF_NOTES = "via.rider.repository.DROPOFF_NOTES"

        @Volatile private var instance: NotesRepository? = null

        @JvmStatic
        fun getInstance(context: Context): NotesRepository {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both missed the
                // first check from building two instances.
                instance ?: NotesRepository(context).also { instance = it }
            }
        }
    }
}
