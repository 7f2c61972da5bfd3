/*
 * Plain holder of four public string fields for one result.
 */
package com.valberia.htd.code.device;

/**
 * 数据类
 *
 */
public class ResultData {
    public ResultData() {

    }

    public String retValState;
    public String error;
    public String number;
    public String temp;
}
