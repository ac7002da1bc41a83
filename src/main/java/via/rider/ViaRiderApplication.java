/*
 * Process-wide holder that Android creates at startup. onCreate stores the single instance, sets
 * the request base URL from resources, and builds the event bus and session repository that
 * screens reach through getInstance.
 */
package via.rider;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;

import sarasota.florida.R;
import via.rider.infra.frontend.BaseRequest;
import via.rider.repository.SessionRepository;

public class ViaRiderApplication extends Application {

    private static ViaRiderApplication instance;

    private EventBus eventBus;
    private SessionRepository sessionRepository;

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs, so static callers such as
        // CredentialsHolder depend on onCreate having finished first.
        instance = this;
        BaseRequest.setBaseUrl(getString(R.string.api_base_url));
        eventBus = EventBus.builder().build();
        sessionRepository = new SessionRepository(this);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public SessionRepository getSessionRepository() {
        return sessionRepository;
    }
}
