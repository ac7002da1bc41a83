/*
 * Callback that receives the APIError of a failed request.
 */
package via.rider.infra.frontend.listeners;

import via.rider.infra.frontend.error.APIError;

public interface ErrorListener {
    void onErrorResponse(APIError error);
}
