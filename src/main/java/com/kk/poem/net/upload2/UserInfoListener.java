package com.kk.poem.net.upload2;

/**
 * Receives the progress of a profile change on the thread that created the UserInfoActionImpl.
 */
public interface UserInfoListener {
    void onRequestStarted();

    void onChangeResult(int code, String message);

    /**
     * Only a status code arrives here, with no message.
     */
    void onCodeError(int statusCode);

    void onNetworkDisabled();
}
