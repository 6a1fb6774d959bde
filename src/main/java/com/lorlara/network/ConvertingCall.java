/*
 * Adapts a Retrofit Call of one body type into a Call of another by wrapping a delegate.
 * Execution, cancellation and request queries pass through, and the subclass's convertBody
 * converts successful bodies. Error responses keep the original error body and raw response.
 */
package com.lorlara.network;

import java.io.IOException;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ConvertingCall<PT, T> implements Call<PT> {

    private final Call<T> delegate;

    public ConvertingCall(Call<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Response<PT> execute() throws IOException {
        return convertResponse(delegate.execute());
    }

    @Override
    public void enqueue(final Callback<PT> callback) {
        delegate.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Callbacks receive this wrapper rather than the delegate, so callers see the call
                // they enqueued.
                callback.onResponse(ConvertingCall.this, convertResponse(response));
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(ConvertingCall.this, t);
            }
        });
    }

    private Response<PT> convertResponse(Response<T> response) {
        // A null response from the delegate passes through as null.
        if (response == null) {
            return null;
        }
        if (response.isSuccessful()) {
            return Response.success(convertBody(response.body()), response.raw());
        } else {
            return Response.error(response.errorBody(), response.raw());
        }
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public Call<PT> clone() {
        // The subclass wraps the same delegate; whether that delegate is cloned depends on
        // convertCall.
        return convertCall(delegate);
    }

    @Override
    public Request request() {
        return delegate.request();
    }

    protected abstract PT convertBody(T body);

    protected abstract Call<PT> convertCall(Call<T> delegate);
}
