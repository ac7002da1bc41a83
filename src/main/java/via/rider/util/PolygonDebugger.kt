/*
 * Gathers service-area polygon data pushed in by other code and, when debugging is on, shows it on
 * screen. Setters store origin polygons, permitted destination polygons and an aggregation flag in
 * one shared ServiceAreaState. The two log methods format that state into text and hand it to
 * showToast, which shows a centred long toast, posts a notification with the same text, logs it
 * and then clears the state. Each report therefore covers only what was set since the last one, so
 * setters must run before the log call. With debugging off, nothing is shown and the state stays
 * as set.
 */
package via.rider.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import sarasota.florida.R

import via.rider.ViaRiderApplication
import via.rider.frontend.entity.location.AddressResult
import via.rider.infra.logging.ViaLogger
import via.rider.config.DebugConfig

object PolygonDebugger {

    private val logger = ViaLogger.getLogger(PolygonDebugger::class.java)
    /**
     * One instance serves every caller for the life of the process, with no synchronization around
     * it.
     */
    private val serviceAreaState = ServiceAreaState()

    @JvmStatic
    fun setAggregated(aggregated: Boolean) = serviceAreaState.setAggregated(aggregated)

    @JvmStatic
    fun setOriginPolygons(updatedServiceAreas: List<AddressResult>) =
            serviceAreaState.setOriginPolygons(updatedServiceAreas)

    @JvmStatic
    fun logPolygonsDetail() {
        if (isDebugEnabled()) {
            // Each polygon prints as id-label, joined by commas, and a null list prints as []; for
            // example, ids 3 and 7 give "3-North, 7-South".
            val stringBuilder = StringBuilder("Origin polygons: ")
                    .append(serviceAreaState.getOriginPolygons()?.joinToString(", ") { "${it.id}-${it.label}" } ?: "[]")
                    .append("\n\nPermitted destination polygons: ")
                    .append(serviceAreaState.getPermittedPolygons()?.joinToString(", ") { "${it.id}-${it.label}" } ?: "[]")
                    .append("\n\nIs destination polygons aggregated: ")
                    .append(serviceAreaState.isAggregated())
            // Showing clears the state, so a later logDestinationPolygons prints [] unless
            // permitted polygons are set again.
            showToast(stringBuilder)
        }
    }

    @JvmStatic
    fun setPermittedPolygons(containingPolygons: List<AddressResult>) =
            serviceAreaState.setPermittedPolygons(containingPolygons)

    @JvmStatic
    fun logDestinationPolygons() {
        if (isDebugEnabled()) {
            val stringBuilder = StringBuilder("Destination polygons: ")
                    .append(serviceAreaState.getPermittedPolygons()?.joinToString(", ") { "${it.id}-${it.label}" } ?: "[]")
            showToast(stringBuilder)
        }
    }

    private fun showNotification(stringBuilder: StringBuilder) {

        val application = ViaRiderApplication.getInstance()
        val context = application.applicationContext

        // This channel id must match the one created in ensureNotificationChannel.
        val builder = NotificationCompat.Builder(context, "sarasota.florida.polygons.info.channel")
                .setSmallIcon(R.drawable.ic_via_logo_white)
                .setContentTitle(context.getString(R.string.polygons_debug_info_notification_title))
                .setContentText(stringBuilder)
                .setStyle(NotificationCompat.BigTextStyle().bigText(stringBuilder))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true)

        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is made first.
        ensureNotificationChannel(context)
        // With a fixed id, each report replaces the previous notification instead of stacking.
        NotificationManagerCompat.from(context).notify(256, builder.build())
    }

    private fun showToast(stringBuilder: StringBuilder) {
        val application = ViaRiderApplication.getInstance()

        val toast = Toast.makeText(application, stringBuilder, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
        showNotification(stringBuilder)
        logger.debug("Toast: $stringBuilder")
        // Resets origin, permitted and aggregated to empty after every report.
        serviceAreaState.clear()
    }

    private fun ensureNotificationChannel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; the lookup skips creation when the channel is already
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(
                        "sarasota.florida.polygons.info.channel"
                ) == null) {
            logger.debug("MessagingService, create POLYGONS_INFO_CHANNEL_ID notification channel")
            notificationManager.createNotificationChannel(
                    NotificationChannel(
                            "sarasota.florida.polygons.info.channel",
                            context.getString(via.rider.infra.R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                    )
            )
        }
    }

    /**
     * DebugConfig is asked again on every call, since nothing here caches the answer.
     */
    @JvmStatic
    fun isDebugEnabled(): Boolean =
            DebugConfig.getInstance(ViaRiderApplication.getInstance()).isDebugEnabled()
}
