package com.elvato.flytv.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler store a weak reference to host instance that avoids having the Activity/Fragment/View strongly referenced through implicit reference by the Handler inner class.
 *
 * @param <T> handler instance
 */

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T reference) {
        this.reference = new WeakReference<T>(reference);
    }

    public T getReference() {
        return reference.get();
    }

}
