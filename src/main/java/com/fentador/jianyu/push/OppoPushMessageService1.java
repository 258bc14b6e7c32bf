/*
 * Receives data messages through the heytap SDK's DataMessageCallbackService and forwards their
 * content to PushUtil as an arrived OPPO_PUSH notification.
 */
package com.fentador.jianyu.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.constant.PushTypeEnum;

public class OppoPushMessageService1 extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        JyApplication instance = (JyApplication)context;
        String message = dataMessage.getContent();
        // The third argument is null, as in the compatible service variant.
        PushUtil.getInstanceUtils().onNotificationMessageArrived(instance,message,null, PushTypeEnum.OPPO_PUSH);
    }







}
