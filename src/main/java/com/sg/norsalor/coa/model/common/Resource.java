/*
 * Wraps either a result or a failure. The private constructor forces callers through the two
 * static factories, and each factory fills exactly one field and leaves the other null.
 */
package com.sg.norsalor.coa.model.common;

import androidx.annotation.Nullable;

public class Resource<T> {
    private T data;
    private Throwable error;

    private Resource() {
    }

    public static <T> Resource error(@Nullable Throwable throwable) {
        Resource resource = new Resource();
        resource.error = throwable;
        return resource;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        Resource resource = new Resource();
        resource.data = data;
        return resource;
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    /**
     * A success built with null data still reports false here, because both conditions must hold.
     */
    public boolean isSuccess() {
        return data != null && error == null;
    }

}
