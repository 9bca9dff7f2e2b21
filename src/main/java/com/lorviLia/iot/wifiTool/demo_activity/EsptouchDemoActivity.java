/*
 * Shows the SSID of the current Wi-Fi connection and lets the hand tab open localsetActivity with
 * that SSID. onCreate reads the SSID once into mValueSSID, and onClick passes that stored value on
 * as the "SSID" extra, so a later change of network is not reflected.
 */
package com.lorviLia.iot.wifiTool.demo_activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lorviLia.iot_esptouch_demo.R;

public class EsptouchDemoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mSSIDTextView,mTextViewAuto,mTextViewHand;
    private String mValueSSID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esptouch_demo);

        // The regex removes only one leading and one trailing double quote, so "CableNet" with
        // quotes becomes CableNet and an unquoted SSID is left as it is.
        WifiManager wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSSID() quotes an SSID that is UTF-8 text
        mValueSSID=wifiManager.getConnectionInfo().getSSID().replaceAll("^\"|\"$","");

        mSSIDTextView =findViewById(R.id.ap_now_text);
        mSSIDTextView.setText(mValueSSID);

        mTextViewAuto=findViewById(R.id.textAutoAa);
        mTextViewAuto.setTextColor(Color.BLUE);
        mTextViewHand=findViewById(R.id.textHandAa);
        // Only the hand tab gets a listener, so clicks on the auto tab do nothing here.
        mTextViewHand.setOnClickListener(this);
        mTextViewHand.setTextColor(Color.GRAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textHandAa:
                Intent intent=new Intent();
                intent.setClass(EsptouchDemoActivity.this, localsetActivity.class);
                intent.putExtra("SSID", mValueSSID);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
