package vn.garritia.sdk.ui.base;

/**
 * One step a presenter runs against its view. BasePresenter runs it at once when a view is
 * attached, otherwise it queues it until the next attach.
 */
public interface ViewAction<V> {
    void call(V view);
}
