/*
 * Holds a Status together with either a payload or a ServerErrorException. The package-private
 * static factories are the only way to build one. Each factory sets at most one of data and error:
 * success sets data, error and warning set error, and loading sets neither.
 */
package app.viewmodel;

import androidx.annotation.Nullable;

public class DataState<T> {

    private Status status;
    private T data;
    private ServerErrorException error;

    /**
     * Private, so every instance comes from the factories below, and each factory assigns all
     * three fields.
     */
    private DataState() {
    }

    static <T> DataState<T> forSuccess(@Nullable T data) {
        DataState<T> dataState = new DataState<>();
        dataState.status = Status.SUCCESS;
        dataState.data = data;
        dataState.error = null;
        return dataState;
    }

    /**
     * Both error and warning states carry the messages in error and leave data null, so callers
     * tell them apart only by status.
     */
    static <T> DataState forError(@Nullable ServerErrorException messages) {
        DataState<T> dataState = new DataState<>();
        dataState.status = Status.ERROR;
        dataState.data = null;
        dataState.error = messages;
        return dataState;
    }

    static <T> DataState forWarning(@Nullable ServerErrorException messages) {
        DataState orderDataState = new DataState<>();
        orderDataState.status = Status.WARNING;
        orderDataState.data = null;
        orderDataState.error = messages;
        return orderDataState;
    }

    static <T> DataState forLoading() {
        DataState<T> orderDataState = new DataState<>();
        orderDataState.status = Status.LOADING;
        orderDataState.data = null;
        orderDataState.error = null;
        return orderDataState;
    }


    public T getData() {
        return data;
    }

    public ServerErrorException getError() {
        return error;
    }

    public Status getStatus() {
        return status;
    }
}
