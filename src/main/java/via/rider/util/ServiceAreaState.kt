/*
 * Holds mutable service-area data: origin polygons, permitted destination polygons and an
 * aggregation flag, each with a plain getter and setter. clear resets them to null, null and
 * false, the same values a new instance starts with. Setters accept null, which getters then
 * return.
 */
package via.rider.util

import via.rider.frontend.entity.location.AddressResult

class ServiceAreaState {

    private var originPolygons: List<AddressResult>? = null
    private var permittedPolygons: List<AddressResult>? = null
    private var aggregated: Boolean = false

    fun clear() {
        originPolygons = null
        permittedPolygons = null
        aggregated = false
    }

    fun setOriginPolygons(originPolygons: List<AddressResult>?) {
        this.originPolygons = originPolygons
    }

    fun getOriginPolygons() = originPolygons

    fun isAggregated() = aggregated

    fun getPermittedPolygons() = permittedPolygons

    fun setPermittedPolygons(permittedPolygons: List<AddressResult>?) {
        this.permittedPolygons = permittedPolygons
    }

    fun setAggregated(aggregated: Boolean) {
        this.aggregated = aggregated
    }
}
