/*
 * Keeps one proposal id as JSON in its own preferences file.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/** The id of the accepted ride proposal still waiting for a driver. */
public class RideProposalRepository extends BaseRepository {
    private static final String KEY_PROPOSAL_ID = "ride_proposal_id";

    public RideProposalRepository(Context context) {
        super(context, "ride_proposal");
    }

    public Long getRideProposalId() {
        // Null when nothing is stored.
        return getObject(KEY_PROPOSAL_ID, Long.class);
    }

    public void save(Long proposalId) {
        // Saving null removes the key, the same as drop.
        saveObject(KEY_PROPOSAL_ID, proposalId);
    }

    public void drop() {
        saveObject(KEY_PROPOSAL_ID, null);
    }
}
