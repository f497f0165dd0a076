/*
 * Single-method callback that hands an asynchronous result of type T back to the caller.
 */
package io.dcloud.aisuit_camera.web;

public interface ResultCallback<T> {
    void getResult(T datas);
}
