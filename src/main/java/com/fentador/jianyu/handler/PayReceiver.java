/*
 * Relays a payment-result broadcast to the activity. The broadcast's int extra pay becomes msg.obj
 * of a PAY_WX_FLAG message sent to the activity's MainHandler, which maps it to a payCallBack
 * call.
 */
package com.fentador.jianyu.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.constant.MainHandlerMessage;

public class PayReceiver extends BroadcastReceiver {


    private MainActivity mainActivity;

    public PayReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Message msg = new Message();
        msg.what = MainHandlerMessage.PAY_WX_FLAG;
        // A missing extra yields 0.
        msg.obj = intent.getIntExtra("pay",0);
        mainActivity.getMainHandler().sendMessage(msg);
    }
}
