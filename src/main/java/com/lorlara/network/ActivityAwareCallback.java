/*
 * Retrofit callback that holds its target weakly and forwards results only while that target is
 * still usable. Successful bodies go to onSuccess. HTTP errors become a Throwable carrying the
 * error body text and, like transport failures, pass through onFailure to onError. Nothing is
 * delivered once the target is gone.
 */
package com.lorlara.network;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ActivityAwareCallback<W, T> implements Callback<T> {

    private final WeakReference<W> reference;

    public ActivityAwareCallback(W reference) {
        this.reference = new WeakReference<>(reference);
    }

    protected final W getIfAlive() {
        if (reference.isEnqueued() || reference.get() == null) {
            return null;
        }

        W target = reference.get();
        // An activity counts as gone while it is finishing or destroyed. A support fragment counts
        // as gone when it is detached or being removed. Other types only need to be reachable.
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
        }

        if (target instanceof Fragment) {
            Fragment fragment = (Fragment) target;
            if (fragment.getActivity() == null || fragment.isRemoving()) {
                return null;
            }
        }

        return target;
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        W obtained = getIfAlive();
        if (obtained != null) {
            if (response.isSuccessful()) {
                onSuccess(obtained, response.body());
            } else {
                try {
                    // The error body is read as text; if reading it throws, that exception is
                    // reported instead.
                    onFailure(call, new Throwable(response.errorBody().string()));
                } catch (Throwable t) {
                    onFailure(call, t);
                }
            }
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        W obtained = getIfAlive();
        if (obtained != null) {
            onError(obtained, t);
        }
    }

    protected abstract void onSuccess(W obtained, T result);
    protected abstract void onError(W obtained, Throwable t);
}
