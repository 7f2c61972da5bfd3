package com.valberia.htd.code;

/**
 * 设备操作接口
 * */
public interface DeviceOperations {
}
