/*
 * Reply to GetSupportActionsRequest: the list of SupportAction entries offered for the ride.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.support.SupportAction;

public class SupportActionsResponse {
    private List<SupportAction> actions;

    public List<SupportAction> getActions() {
        return actions;
    }
}
