/*
 * Starts an Alipay payment on a new background thread, because PayTask.payV2 blocks until the
 * payment flow finishes. The result map is then posted to the given handler under PAY_ALI_FLAG, so
 * it is handled on that handler's thread. The two entry points differ only in the page that hosts
 * the payment and in the handler type.
 */
package com.fentador.jianyu.utils;

import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.activity.ExternalWebPage;
import com.fentador.jianyu.constant.MainHandlerMessage;
import com.fentador.jianyu.handler.MainHandler;

import java.util.Map;

public class AliPayUtil {

    /**
     * 主页支付
     */
    public static void aliPay(MainHandler mHandler, MainActivity context, String orderInfo) {

        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(context);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = MainHandlerMessage.PAY_ALI_FLAG;
            msg.obj = result;
            // The result map travels as msg.obj, so the receiving handler must cast it back to
            // Map<String, String>.
            mHandler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 独立的WEB页支付
     */
    public static void aliPay1(Handler mHandler, ExternalWebPage context, String orderInfo) {

        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(context);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = MainHandlerMessage.PAY_ALI_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
