package com.video.effectsmaker.Service;

/**
 * The server's JSON envelope: the payload is under "data".
 */
public class ResponseData<T> {

    T data;

    public T getData() {
        return data;
    }
}
