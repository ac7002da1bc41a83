/*
 * Turns each Resource state of a route details load into calls on up to three observers: a loading
 * flag, the loaded response and the error.
 */
package via.rider.activities.multileg;

import androidx.lifecycle.Observer;

import via.rider.frontend.response.MultilegRouteResponse;
import via.rider.infra.frontend.repository.core.Resource;

/** Splits the states of a route details load over its listeners. */
public class RouteDetailsObserver implements Observer<Resource<MultilegRouteResponse>> {
    private final Observer<Boolean> loadingListener;
    /**
     * Called without a null check on success, so unlike the other two listeners it must not be
     * null.
     */
    private final Observer<MultilegRouteResponse> observer;
    private final Observer<Exception> errorListener;

    public RouteDetailsObserver(Observer<Boolean> loadingListener, Observer<MultilegRouteResponse> observer,
                                Observer<Exception> errorListener) {
        this.loadingListener = loadingListener;
        this.observer = observer;
        this.errorListener = errorListener;
    }

    @Override
    public void onChanged(Resource<MultilegRouteResponse> resource) {
        switch (resource.getStatus()) {
            case LOADING:
                // Loading is switched on for LOADING and switched off for both SUCCESS and ERROR,
                // before the data or the error is passed on.
                setLoading(true);
                break;
            case SUCCESS:
                setLoading(false);
                observer.onChanged(resource.getData());
                break;
            case ERROR:
                setLoading(false);
                if (errorListener != null) {
                    errorListener.onChanged(resource.getError());
                }
                break;
        }
    }

    /**
     * Does nothing when no loading listener was given.
     */
    private void setLoading(boolean loading) {
        if (loadingListener != null) {
            loadingListener.onChanged(loading);
        }
    }
}
