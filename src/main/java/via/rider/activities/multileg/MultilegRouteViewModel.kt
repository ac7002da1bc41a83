/*
 * Loads multi-leg route details and sends ticket heart beats. The route id is kept as state and
 * must be set with setRouteId before observeRouteDetails runs. That method passes the id to the
 * repository and attaches the caller's loading, result and error observers to the returned data
 * for the given lifecycle owner. Heart beats go straight to the TicketManager singleton, with
 * their result sent to the caller's observer.
 */
package via.rider.activities.multileg

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import via.rider.frontend.entity.auth.RiderCredentials
import via.rider.frontend.entity.ticket.TicketLocation
import via.rider.frontend.response.HeartBeatResponse
import via.rider.frontend.response.MultilegRouteResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.managers.TicketManager

/**
 * Handles route details and ticket heart beats
 */
class MultilegRouteViewModel : ViewModel() {
    /**
     * Stays null until setRouteId is called, and in that case the null is passed on to the
     * repository as it is.
     */
    private var routeId: String? = null

    fun getLogger(): ViaLogger {
        return logger
    }

    private val logger: ViaLogger = ViaLogger.getLogger(MultilegRouteViewModel::class.java)
    private val repository: MultilegRepository = MultilegRepository()

    fun setRouteId(routeId: String?) {
        this.routeId = routeId
    }

    fun observeRouteDetails(
        riderCredentials: RiderCredentials?,
        ticketId: Long?,
        purchaseInformation: TicketLocation?,
        owner: LifecycleOwner,
        loadingListener: Observer<Boolean?>?,
        observer: Observer<MultilegRouteResponse>,
        errorListener: Observer<Exception>?,
        userSessionId: String?
    ) {
        // Each call adds another RouteDetailsObserver, wrapping the three caller listeners, on the
        // result of loadRouteDetails for the given owner.
        repository.loadRouteDetails(riderCredentials, ticketId, purchaseInformation, routeId, userSessionId)
            .observe(
                owner,
                RouteDetailsObserver(
                    loadingListener, observer, errorListener
                )
            )
    }


    fun sendHeartBeat(
        riderCredentials: RiderCredentials?, ticketId: Long?, tripId: Long?,
        context: Context, responseObserver: Observer<HeartBeatResponse>
    ) {
        val api: TicketManager = TicketManager.getInstance()

        api.sendHeartBeat(
            context,
            riderCredentials,
            true,
            ticketId, null, tripId, false,
            RequestFailureInvestigation(
                MultilegRouteViewModel::class.java,
                "sendHeartBeat"
            ),
            HeartBeatObserver(responseObserver),
            object : ErrorListener {
                // Failures are only logged, and responseObserver is not called, so the caller gets
                // no signal that a heart beat failed.
                override fun onErrorResponse(error: APIError) {
                    getLogger().error("Failed to get HB response", error)
                }
            }
        )
    }


}
