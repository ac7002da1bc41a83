/*
 * Turns a BaseRequest into LiveData that holds a loading Resource at once and later a success or
 * an error Resource. The factory receives the listeners that write those results, so the caller
 * only chooses which request to build.
 */
package via.rider.infra.frontend.repository.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;

/** Sends a request and publishes it as a Resource: loading, then its answer or its error. */
public final class RequestLiveData {

    public interface RequestFactory<T> {
        BaseRequest<T> create(ResponseListener<T> responseListener, ErrorListener errorListener);
    }

    private RequestLiveData() {
    }

    public static <T> LiveData<Resource<T>> load(RequestFactory<T> factory, RequestFailureInvestigation failureInvestigation) {
        MutableLiveData<Resource<T>> result = new MutableLiveData<>();
        // setValue must run on the main thread, so load has to be called there; the listeners
        // later also run there through BaseRequest.
        result.setValue(Resource.loading(null));
        factory.create(response -> result.setValue(Resource.success(response)),
                error -> result.setValue(Resource.error(error, null)))
                .setFailureInvestigation(failureInvestigation)
                .send();
        return result;
    }
}
