package via.rider.announcement.model;

/** Where an announcement came from. */
public enum AnnouncementSource {
    Proposal
}
