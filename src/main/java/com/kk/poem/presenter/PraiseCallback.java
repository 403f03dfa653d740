/*
 * Receives a praise request's result; only success carries the caller's index back.
 */
package com.kk.poem.presenter;

public interface PraiseCallback {

    void onSuccess(int action, int index);

    void onFailure(int action);
    
}
