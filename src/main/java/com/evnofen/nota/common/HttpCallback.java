package com.evnofen.nota.common;

public interface HttpCallback<T> {
    /**
     * 获得的响应数据
     * @param data
     */
    void onSuccess(T data);

    /**
     * 返回的失败信息
     * @param info
     */
    void onFailed(String info);
}
