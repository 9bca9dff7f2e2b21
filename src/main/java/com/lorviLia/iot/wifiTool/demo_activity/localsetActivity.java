/*
 * Screen that shows the SSID passed in its intent and sends configuration commands to a device
 * over TCP. Each button builds a framed command, such as "*A" + name + "*" for the name field, and
 * hands it to TcpDealHandler, which connects and sends it. The reply arrives on the receive thread
 * in the callback and is saved in mRxMsgA0. It then reaches mHandler on the main thread as message
 * 2, which shows it in a dialog. Failures reach a dialog through runOnUiThread. mRunnable holds a
 * second, self-contained socket client that fills the same mRxMsgA0 and posts to the same handler.
 */
package com.lorviLia.iot.wifiTool.demo_activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorviLia.iot_esptouch_demo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class localsetActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mSSIDTextView,mTextViewAuto,mTextViewHand;
    private String mValueSSID="";

    private Button mConfirm_passBtn,mConfirm_nameBtn,mUserBtn;
    private EditText mHd_WIFIPass,mHd_WIFIName;

    private TcpDealHandler mbTcpDealHandler;
    private TcpRxMsgCallback mbTcpRxMsgCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localset);
        Intent intent=getIntent();
        mValueSSID=intent.getStringExtra("SSID");

        mSSIDTextView =findViewById(R.id.ap_now_text);
        mSSIDTextView.setText(mValueSSID);

        mConfirm_passBtn=findViewById(R.id.confirm_passBtn);
        mConfirm_nameBtn=findViewById(R.id.confirm_nameBtn);
        mHd_WIFIPass=findViewById(R.id.hd_WIFIPass);
        mHd_WIFIName=findViewById(R.id.hd_WIFIName);
        mUserBtn=findViewById(R.id.confirm_userBtn);

        mConfirm_passBtn.setOnClickListener(this);
        mConfirm_nameBtn.setOnClickListener(this);
        mUserBtn.setOnClickListener(this);

        mTextViewAuto=findViewById(R.id.textAutoAa);
        mTextViewAuto.setOnClickListener(this);
        mTextViewAuto.setTextColor(Color.GRAY);
        mTextViewHand=findViewById(R.id.textHandAa);
        mTextViewHand.setOnClickListener(this);
        mTextViewHand.setTextColor(Color.BLUE);

        // The null argument fills only TcpDealHandler's mDeviceId. The callback is registered here
        // so that it is in place before any button can start a connection.
        mbTcpDealHandler = new TcpDealHandler(null);
        tcpMsgRxCallbackInit();

    }

    @Override
    protected void onDestroy() {
        // Closes the socket and cancels the watchdog timer so its background threads do not keep
        // running after the screen is gone.
        mbTcpDealHandler.stopTcpDealThread();
        super.onDestroy();
    }

    /**
     * The dialog body is mRxMsgA0, the text stored by the latest reply; the result argument does
     * not affect what is shown.
     */
    private void disPlayResult(String result) {
        new AlertDialog.Builder(this)
                .setTitle("WIFI电缆参数")
                .setMessage(mRxMsgA0)
                .create().show();
    }
    private void disPlayError(String er) {
        new AlertDialog.Builder(this)
                .setTitle("提示：")
                .setMessage(er)
                .create().show();
    }

    /**
     * Created on the main thread with no Looper argument, so it binds to the main looper and
     * handleMessage runs where dialogs may be shown. Message 2 displays the stored reply; message
     * 1 only queries mSocketClient.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    Log.i("123", "msg -----1");
                    mSocketClient.isConnected();
                    break;
                case 2:
                    Log.i("123", "msg -----2");
                    disPlayResult("1111");
                    break;
                default:
                    break;
            }
        }
    };

    private void mySocketClose() throws IOException {
        if (mSocketClient == null) {
            return;
        }
        if (mSocketClient.isConnected()) {
            mSocketClient.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textAutoAa:
                Intent intent=new Intent();
                intent.setClass(localsetActivity.this, EsptouchDemoActivity.class);
                startActivity(intent);
                break;
            case R.id.confirm_passBtn:
                // Each command is wrapped in '*' on both ends; the B prefix goes with the password
                // field, A with the name field, and "*Q*" carries no field. A press while an
                // earlier connection is still open stores the command without sending it.
                mbTcpDealHandler.StartTcpTask("*B"+mHd_WIFIPass.getText().toString()+"*");
                break;
            case R.id.confirm_nameBtn:
                mbTcpDealHandler.StartTcpTask("*A"+mHd_WIFIName.getText().toString()+"*");
                break;
            case R.id.confirm_userBtn:
                Log.i("123","button 1 press!");
                mbTcpDealHandler.StartTcpTask("*Q*");
                break;
            default:
                break;
        }
    }

    private void sendCmd(String data1){
        try {
            Log.e("123","发送数据="+data1);
            // Writes to mSocketClient, the socket opened by mRunnable, not the TcpDealHandler
            // connection; flush pushes the bytes out at once.
            OutputStream outputStream = mSocketClient.getOutputStream();
            outputStream.write(data1.getBytes());
            outputStream.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void tcpMsgRxCallbackInit(){
        if(mbTcpDealHandler == null)
            return;


        mbTcpRxMsgCallback=new TcpRxMsgCallback() {
            @Override
            public void msgRxCallback(String msgRx) {
                Log.e("123","发送数据="+msgRx);
                // Runs on the receive thread, so the reply is stored in the shared field and the
                // dialog is left to mHandler on the main thread.
                mRxMsgA0 = msgRx;
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
                // Closing after the first reply makes each button press a single request and
                // reply; the next press opens a new connection.
                mbTcpDealHandler.closeTcpThreadOnly();
            }

            @Override
            public void readTcpRxMsg(String stringData) {

            }

            @Override
            public void socketStatusNotify(final String status) {
                // called from the receive thread; dialogs must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disPlayError(status);
                    }
                });
            }
        };

        mbTcpDealHandler.addTcpCallback(mbTcpRxMsgCallback);

    }


    /**
     * Keeps mRunnable's read loop running; it is set once the socket is open, and nothing here
     * clears it.
     */
    private static boolean isConnecting = false;

    private Thread mThreadClient = null;

    private static Socket mSocketClient = null;

    /**
     * Last received text, written by network threads and read on the main thread by disPlayResult.
     */
    static String mRxMsgA0 = "";

    static BufferedReader mBufferedReaderClient;

    static PrintWriter mPrintWriterClient;

    private Runnable mRunnable = new Runnable() {
        public void run() {

            String IP="192.168.1.15:102";

            int mPortIp;
            String mDomainIp;

            // The text before the first colon is the host and the rest is parsed as an int port;
            // with no colon, indexOf gives -1 and substring throws.
            int posn=IP.indexOf(":");
            mDomainIp=IP.substring(0, posn);
            mPortIp=Integer.parseInt(IP.substring(posn + 1));
            Log.i("123","IP:"+mDomainIp+":"+mPortIp);

            try {

                mSocketClient = new Socket(mDomainIp, mPortIp);


                mSocketClient.setKeepAlive(true);

                // 获取输出流、输入流
                mBufferedReaderClient = new BufferedReader(new InputStreamReader(
                        mSocketClient.getInputStream()));

                // Autoflush true makes each println flush immediately.
                mPrintWriterClient = new PrintWriter(mSocketClient.getOutputStream(),
                        true);

                isConnecting = true;

                if (mSocketClient.isConnected()) {
                    isConnecting = true;
                    Log.i("123", "____________-wifi connect!");
                    sendCmd("*Q*");
                } else {
                    Log.i("123", "____________-wifi reconnect!");
                    mSocketClient.close();
                    mSocketClient = new Socket(mDomainIp, mPortIp);
                }
                // Message 1 is posted whether the connect succeeded or threw, so the handler runs
                // in both cases.
                Message msg1 = new Message();
                msg1.what = 1;
                mHandler.sendMessage(msg1);
            }
            catch (Exception e) {
                Message msg1 = new Message();
                msg1.what = 1;
                mHandler.sendMessage(msg1);
                Log.i("123", "____________-??????!");
            }

            // Each read fills up to 256 chars of this reused buffer, and the whole array, not just
            // the msgNum chars read, becomes mRxMsgA0.
            char[] bytesRead = new char[256];
            while (isConnecting) {
                try {
                    int msgNum = 0;

                    msgNum = mBufferedReaderClient.read(bytesRead);

                    if (msgNum > 0) {
                        Log.i("123", "____________-wifi new msg!");
                        mRxMsgA0 = String.valueOf(bytesRead);
                        Message msg2 = new Message();
                        msg2.what = 2;
                        mHandler.sendMessage(msg2);
                    }
                } catch (Exception e) {
                    // Read errors post message 5, which mHandler's switch sends to its default
                    // branch; the loop continues while isConnecting stays true.
                    Message msg2 = new Message();
                    msg2.what = 5;
                    mHandler.sendMessage(msg2);
                }
            }
        }
    };
}
