/*
 * Keeps a reference to its view while attached and queues actions sent while detached, replaying
 * them in order on the next attachView.
 */
package vn.garritia.sdk.ui.base;

import java.util.LinkedList;
import java.util.Queue;

public class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
        // Drains the queue first-in first-out, so every action queued while stopped runs once as
        // soon as a view returns.
        while (!pendingActions.isEmpty()) {
            pendingActions.poll()
                    .call(view);
        }
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    private final Queue<ViewAction<V>> pendingActions = new LinkedList<>();

    public void sendToView(ViewAction<V> action) {
        // If the views have not loaded yet...
        if (view == null) {
            // Queued with no size limit until the next attachView.
            pendingActions.add(action);
        } else {
            action.call(view);
        }
    }
}
