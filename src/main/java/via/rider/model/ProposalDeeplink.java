/*
 * Holds the proposal id read from a deep link's query.
 */
package via.rider.model;

/** A deep link that opens a ride proposal. */
public class ProposalDeeplink {
    public static final String PARAMETER_PROPOSAL_ID = "proposal_id";

    private final String proposalId;

    public ProposalDeeplink(String proposalId) {
        this.proposalId = proposalId;
    }

    public static ProposalDeeplink from(DeeplinkModel deeplinkModel) {
        String proposalId = deeplinkModel.getParameter(PARAMETER_PROPOSAL_ID);
        // A link without the proposal_id parameter gives null rather than an instance.
        return proposalId == null ? null : new ProposalDeeplink(proposalId);
    }

    public String getProposalId() {
        return proposalId;
    }
}
