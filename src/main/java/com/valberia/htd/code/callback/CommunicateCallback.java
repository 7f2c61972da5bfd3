package com.valberia.htd.code.callback;

import com.valberia.htd.code.device.ResultData;

/**
 * 通信结果的回调
 */
public interface CommunicateCallback {

    /**
     * 通信成功
     */
    void onCommunicateSuccess(ResultData result);

    /**
     * 通信失败
     * 
     * @CommunicateErrorCode
     */
    void onCommunicateFailed(int code);

    /**
     * 通信进度
     * 
     * @CommunicateProgressCode
     */
    void onCommunicateProgress(int progress);
}
