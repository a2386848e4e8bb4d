/*
 * Second-confirmation privacy dialog, shown by CabbagePrivacyDialog when the user declines there.
 * It fills the screen, cannot be cancelled, and links to the user agreement, the privacy policy
 * and a fixed external game-service privacy page, each opened in one shared
 * CabbagePrivacyWebDialog. onCreate inflates the layout, wires the links and buttons, and waits
 * for the first layout pass before setting line spacing. Agree reports consent to the CabbageSDK
 * singleton and then closes; disagree closes first and then reports refusal.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.util.CabbageUtil;

/**
 * 隐私政策 二次确认 Dialog
 */

public class CabbagePrivacyConfirm extends Dialog {

    /**
     * Owning activity, taken from the constructor's context and used for resource lookup, the web
     * dialog and UI-thread posts.
     */
    private Activity mActivity;
    private CabbageTextView tvContent;
    // 用户隐私协议
    private CabbageTextView tvRule;
    // 隐私政策
    private CabbageTextView tvPolicy;
    // 小米告知
    private CabbageTextView  tvXMRule;
    // 隐私政策的Webview加载界面
    private CabbagePrivacyWebDialog privacyWebDialog;
    private Button  btnAgree ,btnDisAgree;
    private PercentRelativeLayout layout;
    /**
     * Pixel size of the content layout, set only by the one-shot layout listener; both stay zero
     * until that listener runs.
     */
    private int layoutHeight,layoutWidth;

    /**
     * The context must be an Activity or the cast throws ClassCastException; the dialog theme is
     * looked up by resource name.
     */
    public CabbagePrivacyConfirm(Context context) {
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CabbageResFinder.getId(mActivity, "layout", "cbg_privacy_confirm"));
        // Makes the window fill the screen instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancel off, back presses and outside touches do nothing, so only the two buttons
        // close the dialog.
        setCancelable(false);
        layout=findViewById(CabbageResFinder.getId(mActivity,"id","cbg_prl_contentt"));
        tvContent = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_content"));
        tvRule = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_rule"));
        tvPolicy= findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_policy"));
        tvXMRule=findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_xm_rule"));
        btnAgree= findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_agree"));
        btnDisAgree= findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_disagree"));
        privacyWebDialog = new CabbagePrivacyWebDialog(mActivity);

        // Widths are zero before the first layout pass, so line spacing is set from a listener
        // that runs after the layout is measured.
        final ViewTreeObserver vto=layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the listener run once; the observer is fetched again
                // from the view because the one captured above may no longer be alive.
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutHeight=layout.getHeight();
                layoutWidth=layout.getWidth();
                Log.d("xcc", "layoutHeight ="+layoutHeight);
                Log.d("xcc", "layoutWidth ="+layoutWidth);
                Log.d("xcc", "layoutHeight ="+ (float) (layoutHeight*0.04));
                Log.d("xcc", "space ="+ CabbageUtil.setLineSpace(layoutWidth));
                // Extra spacing derived from the layout width is added on top of normal spacing
                // (multiplier 1), so line gaps follow the screen width.
                tvContent.setLineSpacing(CabbageUtil.setLineSpace(layoutWidth),1);
                tvXMRule.setLineSpacing(CabbageUtil.setLineSpace(layoutWidth),1);
                Log.d("xcc", "tvContent ="+tvContent.getText().toString().length());
            }
        });

        tvRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyWebDialog != null) {
                    // The page path is gameID followed directly by thirdChannelID with no
                    // separator, then agreement.html.
                    privacyWebDialog.loadUrl("http://www.privacy-host.example/"+ CabbageSDKAPP.gameID+CabbageSDKAPP.thirdChannelID+"/agreement.html");
                    Log.d("gq", "show");
                    privacyWebDialog.show();
                }
            }
        });
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyWebDialog != null) {
                    // Same shared web dialog as the agreement link, pointed at policy.html for the
                    // same game and channel.
                    privacyWebDialog.loadUrl("http://www.privacy-host.example/"+CabbageSDKAPP.gameID+CabbageSDKAPP.thirdChannelID+"/policy.html");
                    Log.d("gq", "show");
                    privacyWebDialog.show();
                }
            }
        });
        btnAgree.setOnClickListener(new btnAgreeListener());
        btnDisAgree.setOnClickListener(new btnDisAgreeListener());

        SpannableStringBuilder content = new SpannableStringBuilder("本游戏接入了小米游戏服务SDK，提供登录和支付以及实名制服务，所收集信息请阅读《小米游戏服务隐私政策》。");
        // Offsets 39 to 51 (end exclusive) cover the bracketed title: 《 is character 39 and 》 is
        // 50, so the closing 。 at 51 stays unlinked. Any edit to the sentence means recounting
        // both numbers.
        content.setSpan(new xmruleClickListener(), 39, 51, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the span is
        // drawn but never receives clicks.
        tvXMRule.setMovementMethod(LinkMovementMethod.getInstance());
        tvXMRule.setText(content);
    }

    @Override
    protected void onStart() {
        // Makes sure a web dialog exists each time the dialog starts, before any link can be
        // tapped.
        if (privacyWebDialog == null) {
            privacyWebDialog = new CabbagePrivacyWebDialog(mActivity);
        }
        super.onStart();
    }

    /**
     * Opens the fixed external privacy page by posting to the activity's UI thread. With no
     * updateDrawState override it keeps the default link colour and underline.
     */
    private class xmruleClickListener extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (privacyWebDialog != null) {
                        privacyWebDialog.loadUrl("https://privacy.mi.com/xiaomigame-sdk/zh_CN/");
                        privacyWebDialog.show();
                    }
                }
            });
        }
    }

    private class btnAgreeListener implements  View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Consent is reported before dismissing, so the SDK is told while this dialog is still
            // showing.
            CabbageSDK.getsInst().agreementPrivacy();
            dismiss();
        }
    }


    private class btnDisAgreeListener implements  View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The order is reversed here: the dialog is gone before refusal is reported.
            dismiss();
            CabbageSDK.getsInst().disAgreePrivacy();
        }
    }
}
