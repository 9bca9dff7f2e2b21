/*
 * Manages one TCP connection to a device at mIp:mPort, opened on a background thread, and passes
 * received text to a registered TcpRxMsgCallback. StartTcpTask stores an optional command and
 * starts Connect_Thread. Connect_Thread opens a socket only when none exists, starts
 * Receive_Thread, sends the command and arms a one-second Timer. The timer counts ticks in mMyStep
 * and closes the socket once the count passes 120, so an idle link is dropped; the byte-array send
 * resets the count. mRxThreadRun and mTcpSocket are shared by the caller, connect, receive and
 * timer threads.
 */
package com.lorviLia.iot.wifiTool.demo_activity;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class TcpDealHandler {
    //tcp
    private Socket mTcpSocket = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    private Timer mTimer = null;
    private TimerTask mTask = null;

    private int mMyStep = 0;
    /**
     * Connect_Thread resolves this host; a device.ip system property overrides the fallback value.
     */
    private String mIp = System.getProperty("device.ip", "192.168.1.15");
    private int mPort = 102;
    private String mDeviceId = "20179998";

    private String cmdStr = "";

    /**
     * Connect and receive threads call this without a null check when data arrives or a failure
     * occurs, so it must be set before StartTcpTask.
     */
    private TcpRxMsgCallback jTcpRxMsgCallback;
    public void addTcpCallback(TcpRxMsgCallback obj){
        jTcpRxMsgCallback = obj;
    }

    /**
     * The argument goes into mDeviceId only; the connection target is still mIp and mPort.
     */
    public TcpDealHandler(String ip){
        mDeviceId = ip;
    }

    /**
     * Reuses the last stored cmdStr, which starts empty, so a fresh connection from here writes
     * zero bytes unless an earlier call set a command.
     */
    public void StartTcpTask(){
        mRxThreadRun = true;
        new Connect_Thread().start();
        Log.i("infoA", "_______Start tcp thread!");
    }

    /**
     * The command is sent right after a new connection is made; if a socket is already open,
     * Connect_Thread skips everything, so this command is not sent on it.
     */
    public void StartTcpTask(String cmd){
        cmdStr=cmd;
        mRxThreadRun = true;
        new Connect_Thread().start();
        Log.i("infoA", "_______Start tcp thread!");
    }

    public void sendCmd(String data1){
        try {
            outputStream = mTcpSocket.getOutputStream();
            outputStream.write(data1.getBytes());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Zeroing mMyStep restarts the idle countdown, giving 121 more one-second ticks before the
     * timer closes the socket; the String overload leaves the count alone.
     */
    public void sendCmd(byte[] data1){
        mMyStep=0;
        try {
            outputStream = mTcpSocket.getOutputStream();
            outputStream.write(data1);
        }catch (Exception e){
            e.printStackTrace();
            Log.i("infoA", "send failed!-----");
        }
    }

    /**
     * Clearing mRxThreadRun first lets Receive_Thread leave its loop on its next pass. Nulling
     * mTcpSocket is what lets the next Connect_Thread open a fresh socket; the early returns leave
     * the field as it is.
     */
    public void closeTcpThreadOnly(){
        mRxThreadRun = false;
        if(mTcpSocket == null)
            return;
        if(mTcpSocket.isConnected() == false)
            return;

        try {
            mTcpSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mTcpSocket = null;
    }

    /**
     * Timer and TimerTask are nulled after cancel because a cancelled Timer cannot schedule again,
     * so initTimer must build new ones.
     */
    public void stopTcpDealThread(){
        closeTcpThreadOnly();
        if(mTimer != null ) {
            Log.i("infoA", "Test_on:timer stop");
            mTimer.cancel();
            mTimer = null;
        }
        if(mTask != null) {
            Log.i("infoA", "Test_on:task stop");
            mTask.cancel();
            mTask = null;
        }
    }

    private void initTimer(){
        if(mTimer == null)
            mTimer = new Timer();
        if(mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // One tick per second; past 120 the socket is closed. Example: after a connect
                    // sets mMyStep to 58, the count reaches 121 on the 63rd tick, about a minute
                    // later.
                    mMyStep++;
                    if(mMyStep > 120){
                        if(mTcpSocket != null) {
                            mMyStep = 0;
                            closeTcpThreadOnly();
                        }
                    }
                }
            };
            // Scheduling happens only right after a new task is built, so one task is never
            // scheduled twice.
            if(mTimer != null && mTask != null)
                mTimer.schedule(mTask,0,1000);//0s delay
        }
    }

    // ------------------------------------------------- Connect_Thread
    class Connect_Thread extends Thread{
        public void run(){
            Log.i("infoA", "_______Start tcp thread 01!");
            // Holding the handler's lock makes concurrent starts run one after another, so the
            // null check below lets only the first of them create a socket.
            synchronized (TcpDealHandler.this) {
                try {
                    if(mTcpSocket == null) {
                        InetAddress ipAddr = InetAddress.getByName(mIp);
                        mTcpSocket = new Socket(ipAddr, mPort);
                        mTcpSocket.setKeepAlive(true);
                        // A read that gets no data for 100 seconds throws a timeout, which
                        // Receive_Thread reports through socketStatusNotify.
                        mTcpSocket.setSoTimeout(100000);
                        new Receive_Thread().start();

                        if(mTcpSocket.isConnected()){

                            if(cmdStr!=null){sendCmd(cmdStr);}
                            Log.i("infoA", "_______Start tcp thread 02!");
                        }

                        Log.i("infoA", "_______Start tcp thread 03!");
                        // Both branches set mMyStep to 58, so each new connection gets 63 ticks
                        // before the watchdog closes it; the timer is created only when none
                        // exists.
                        if(mTimer == null){
                            mMyStep = 58;
                            initTimer();
                        }
                        else{
                            mMyStep = 58;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.i("infoA", "_______Start tcp thread ERROR:" + e);
                    jTcpRxMsgCallback.socketStatusNotify("链接建立失败！");
                }
            }
        }
    }

    // ------------------------------------------------- Receive_Thread
    private boolean mRxThreadRun = false;
    class Receive_Thread extends Thread{
        @Override
        public void   run(){
            try {
                while (mRxThreadRun) {
                    // Up to 1024 bytes are read per pass and decoded with the platform charset, so
                    // a longer reply can arrive across several callbacks.
                    byte[] msgBuffer = new byte[1024];

                    // The stream is fetched from mTcpSocket on each pass; once closeTcpThreadOnly
                    // has nulled the field, this throws NullPointerException, handled below.
                    inputStream = mTcpSocket.getInputStream();
                    int num = inputStream.read(msgBuffer);
                    if(num > 0){
                        Log.i("infoA", "get data from service" + num + "\r\n");
                        jTcpRxMsgCallback.msgRxCallback(new String(msgBuffer, 0, num));
                    }
                    // -1 means the peer closed its side; closing here also clears mRxThreadRun,
                    // which ends the loop.
                    if(num < 0){
                        closeTcpThreadOnly();
                    }
                }
            } catch (IOException e) {
                jTcpRxMsgCallback.socketStatusNotify("链接建立失败！");
                e.printStackTrace();
                Log.i("infoA", "_______rxThread 001:" + e);
            }
            catch (NullPointerException e){
                jTcpRxMsgCallback.socketStatusNotify("链接建立失败！");
                e.printStackTrace();
                Log.i("infoA", "_______rxThread 002:" + e);
            }
        }
    };

}
