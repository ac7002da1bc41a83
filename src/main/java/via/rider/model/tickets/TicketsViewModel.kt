/*
 * Publishes the state of a tickets load to observers by passing a loader's LiveData through one
 * MediatorLiveData. Each loadTickets call gets a fresh LiveData from TicketsLoader and makes it
 * the mediator's only source. The LOADING, ERROR and SUCCESS resources from that source are mapped
 * onto ticketsResult. A successful non-null payload is also kept in ticketsResponseData, which is
 * lateinit and so must not be read before a success or a setTicketsResponse call.
 */
package via.rider.model.tickets

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import via.rider.components.tickets.TicketsLoader
import via.rider.frontend.entity.auth.RiderCredentials
import via.rider.frontend.entity.ticket.TicketLocation
import via.rider.frontend.response.tickets.TicketsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

class TicketsViewModel(application: Application) : AndroidViewModel(application) {

    private val ticketsResult = MediatorLiveData<Resource<TicketsResponse>>()
    private val loader: TicketsLoader = TicketsLoader()
    /**
     * Holds the loader LiveData now attached to the mediator, so the next load can detach it.
     */
    private var source: LiveData<Resource<TicketsResponse>>? = null

    fun getTicketsResult(): MediatorLiveData<Resource<TicketsResponse>> {
        return ticketsResult
    }

    lateinit var ticketsResponseData: TicketsResponse

    fun loadTickets(
        riderCredentials: RiderCredentials?,
        agencyId: Long?,
        ticketLocation: TicketLocation?,
        selectedTime: Long?
    ) {
        val data = loader.load(riderCredentials, agencyId, ticketLocation, selectedTime)

        // Each call replaces the source of the previous load, so a late answer to an earlier load
        // is not published.
        source?.let { ticketsResult.removeSource(it) }
        source = data
        ticketsResult.addSource(data) { resource ->
            when (resource.status) {
                // Loading carries null data, so observers do not see earlier tickets while a new
                // load runs.
                Status.LOADING -> ticketsResult.value = Resource.loading(null)

                // An ERROR without an error object is dropped, and observers keep the last
                // published value.
                Status.ERROR -> resource.error?.let { ticketsResult.value = Resource.error(it, null) }

                // A SUCCESS with null data publishes nothing.
                Status.SUCCESS ->
                    if (resource.data != null) {
                        setTicketsResponse(resource.data!!)
                        ticketsResult.value = Resource.success(ticketsResponseData)
                    }
            }
        }
    }

    fun setTicketsResponse(ticketsResponse: TicketsResponse) {
        ticketsResponseData = ticketsResponse
    }
}
