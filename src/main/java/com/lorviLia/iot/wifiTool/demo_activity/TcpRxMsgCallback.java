/*
 * Callbacks TcpDealHandler uses to deliver received text and connection-failure notices.
 */
package com.lorviLia.iot.wifiTool.demo_activity;

public interface TcpRxMsgCallback {
    void msgRxCallback(String msgRx);
    void readTcpRxMsg(String stringData);
    void socketStatusNotify(String status);
}
