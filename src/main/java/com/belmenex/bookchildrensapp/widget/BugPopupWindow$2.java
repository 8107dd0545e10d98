package com.belmenex.bookchildrensapp.widget;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.g.QrCodeUtils;
import com.common.commontool.util.DensityUtils;

public final class BugPopupWindow$2 implements Runnable
{
    final BugPopupWindow popup;
    final String content;
    final String filePath;

    public BugPopupWindow$2(BugPopupWindow popup, String content, String filePath)
    {
        this.popup = popup;
        this.content = content;
        this.filePath = filePath;
    }

    @Override
    public final void run()
    {
        int width = DensityUtils.dpToPx(popup.context, 100.0F);
        int height = DensityUtils.dpToPx(popup.context, 100.0F);
        boolean ret = QrCodeUtils.createQrCodeImage(this.content, width, height, BitmapFactory.decodeResource(popup.context.getResources(), R.mipmap.logo), filePath);
        if (ret && null != popup.messageHelper)
        {
            Message message = popup.messageHelper.handler.obtainMessage();
            message.what = 666;
            message.obj = filePath;
            popup.messageHelper.sendMessage(message);
        }
    }
}
