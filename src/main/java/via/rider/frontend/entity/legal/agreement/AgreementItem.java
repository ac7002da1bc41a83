package via.rider.frontend.entity.legal.agreement;

/** One legal agreement (terms, privacy policy) the rider has seen. */
public class AgreementItem {
    private String id;
    private String title;
    private String url;
    private boolean accepted;
}
