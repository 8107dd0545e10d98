/*
 * Sample screen that checks for an update when the button is tapped and shows either a normal or a
 * forced update prompt. The click starts an UpdateChecker thread. Its onUpdateResult callback runs
 * on that thread, converts the result with toUpdateInfo, filters it, and posts it to
 * messageHandler, which runs on the main thread and builds the UI. Code 555 shows
 * UpdateDialogFragment directly, while 444 first shows a non-cancelable ForceUpdateDialog whose OK
 * button opens that same fragment.
 */
package com.common.commontool.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.commontool.R;
import com.common.commontool.util.AppInfoUtils;
import com.common.commontool.util.DensityUtils;
import com.common.commontool.util.StringUtils;

public class UpdateSampleActivity extends AppCompatActivity implements UpdateChecker.UpdateCallback {

    private Button updateButton = null;

    /**
     * Replaced on every tap; onUpdateResult ignores results until it has been set once.
     */
    private UpdateChecker updateChecker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sample);
        updateButton = (Button) findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manifest URL comes from the update.sample.url system property, with a
                // built-in default when it is unset; the package name must equal a manifest
                // entry's packageName to match.
                updateChecker  =   new UpdateChecker(UpdateSampleActivity.this,
                        System.getProperty("update.sample.url", "https://203.0.113.31/bookUpdate/bookUpdate.xml"),
                        "com.belmenex.bookchildrensapp");
                // The listener is attached before start so the callback at the end of run finds
                // it.
                updateChecker.listener    =   UpdateSampleActivity.this;
                updateChecker.start();
            }
        });
    }

    //更新结果回调
    @Override
    public final void onUpdateResult(UpdateFile updateFile) {
        if (updateChecker != null) {
            // Null here means no matching apk entry or a failed download.
            UpdateInfo updateInfo = UpdateChecker.toUpdateInfo(updateFile);
            if (updateInfo != null) {
                // These two fields do not come from the manifest and are supplied locally before
                // any prompt is posted.
                updateInfo.logoRes = R.mipmap.update_logo;
                updateInfo.appPackage = "com.belmenex.bookchildrensapp";
                // only when the remote version is newer than the installed one
                if (updateInfo.downloadUrl != null && messageHandler != null
                        && AppInfoUtils.getVersionCode(UpdateSampleActivity.this) < updateInfo.versionCode) {
                    // With installed version 5 and remote version 6 the check passes; with 6 and 6
                    // nothing happens. Mode "0" routes to message 555, "1" to 444, and any other
                    // mode shows nothing.
                    if (updateInfo.updateMode.equals("0")) {
                        // The callback runs on the checker thread, so UI work is posted to
                        // messageHandler instead of touching views here.
                        Message msg = messageHandler.obtainMessage();
                        msg.what    = 555;
                        msg.obj     = updateInfo;
                        messageHandler.sendMessage(msg);
                    }else if (updateInfo.updateMode.equals("1")) {
                        Message msg = messageHandler.obtainMessage();
                        msg.what    = 444;
                        msg.obj     = updateInfo;
                        messageHandler.sendMessage(msg);
                    }
                }
            }
        }
    }


    /**
     * Handler
     */
    private Handler messageHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates the activity,
        // which is the main thread, so this runs where views and fragments may be used.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 555: normal update
                case 555:
                {
                    Object object   =   msg.obj;
                    // obj travels as a plain Object, so it is type-checked before the cast.
                    if (object instanceof UpdateInfo) {
                        final UpdateInfo info   =   (UpdateInfo) object;
                        UpdateDialogFragment updateDialog =  UpdateDialogFragment.newInstance(info);
                        updateDialog.show(getSupportFragmentManager().beginTransaction(), UpdateDialogFragment.TAG);
                    }
                }
                break;
                // 444: force update
                case 444:
                {
                    Object object   =   msg.obj;
                    if (object instanceof UpdateInfo) {
                        final UpdateInfo info   =   (UpdateInfo)object;
                        // The Builder only carries values; the rest of this case reads them to
                        // assemble the dialog by hand.
                        final ForceUpdateDialog.Builder builder = new ForceUpdateDialog.Builder(UpdateSampleActivity.this);
                        builder.message = info.remind;
                        // With an empty title, the header shows only the background image set
                        // below.
                        builder.title = "";
                        builder.titleBackgroundRes = R.mipmap.force_update_top_bg;
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK closes the forced prompt and hands over to the same
                                // UpdateDialogFragment that the normal path uses.
                                dialog.dismiss();
                                UpdateDialogFragment updateDialog =  UpdateDialogFragment.newInstance(info);
                                updateDialog.show(getSupportFragmentManager().beginTransaction(), UpdateDialogFragment.TAG);
                            }
                        };
                        builder.positiveText = "Ok";
                        builder.positiveListener = positiveListener;

                        LayoutInflater inflater = (LayoutInflater) builder.context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // instantiate the dialog with the custom Theme
                        final ForceUpdateDialog dialog = new ForceUpdateDialog(builder.context, R.style.ForceUpdateDialogTheme);
                        // Inflating with a null parent drops the root's layout params, which
                        // setContentView below supplies as MATCH_PARENT in both directions.
                        View layout = inflater.inflate(R.layout.force_updae_dialog_layout, null);

                        TextView titletextView = ((TextView) layout.findViewById(R.id.title_textview));
                        titletextView.setText(builder.title);
                        if (builder.titleBackgroundRes  !=  0) {
                            titletextView.setBackgroundResource(builder.titleBackgroundRes);
                        }

                        // A value of 0 means unset, so the header's minimum height defaults to 20
                        // dp, converted to pixels for this screen's density.
                        if (builder.minHeightDp == 0) {
                            builder.minHeightDp = 20;
                        }
                        titletextView.setMinHeight(DensityUtils.dpToPx(builder.context, builder.minHeightDp));

                        // An empty remind text from the manifest falls back to the
                        // force_update_dialog_content string.
                        if (StringUtils.isEmpty(builder.message)) {
                            builder.message = builder.context.getResources().getString(R.string.force_update_dialog_content);
                        }

                        ((TextView) layout.findViewById(R.id.message_textview)).setText(builder.message);
                        // set the confirm button
                        if (builder.positiveText != null) {
                            ((Button) layout.findViewById(R.id.positive_button)).setText(builder.positiveText);
                            // The view listener adapts a click to DialogInterface form, passing
                            // this dialog and BUTTON_POSITIVE so the handler can dismiss it.
                            if (builder.positiveListener != null) {
                                layout.findViewById(R.id.positive_button)
                                        .setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                builder.positiveListener.onClick(dialog,
                                                        DialogInterface.BUTTON_POSITIVE);
                                            }
                                        });
                            }
                        } else {
                            // With no text the button is removed from the layout with GONE instead
                            // of being left blank.
                            layout.findViewById(R.id.positive_button).setVisibility(View.GONE);
                        }
                        // set the cancel button
                        if (builder.negativeText != null) {
                            ((Button) layout.findViewById(R.id.negative_button)).setText(builder.negativeText);
                            if (builder.negativeListener != null) {
                                layout.findViewById(R.id.negative_button)
                                        .setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                builder.negativeListener.onClick(dialog,
                                                        DialogInterface.BUTTON_NEGATIVE);
                                            }
                                        });
                            }
                        } else {
                            // negativeText is never set in this flow, so the negative button is
                            // always hidden here.
                            layout.findViewById(R.id.negative_button).setVisibility(View.GONE);
                        }
                        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                        // With both flags off, neither outside taps nor the back key close the
                        // prompt, so OK is the only way out.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
}
