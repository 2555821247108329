/*
 * Base task whose call runs the subclass's execute and stores the result, so getResponse returns
 * null until call has finished.
 */
package com.jalrinia.android.infrastructure;

/**
 * <p>Base class</p>
 *
 */
public abstract class AbstractTask<T extends TaskResponse> implements Task<T> {

    private T response;

    @Override
    public T call() {
        response = execute();
        return response;
    }

    @Override
    public T getResponse() {
        return response;
    }

    public String getCustomType() { return null; }

    protected abstract T execute();
}
