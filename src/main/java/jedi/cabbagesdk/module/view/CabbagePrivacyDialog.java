/*
 * First privacy prompt: a full-screen, non-cancellable dialog with one text block that links to
 * the user agreement, the privacy policy and a fixed external game-service privacy page. Each link
 * opens in a shared CabbagePrivacyWebDialog. onCreate inflates the layout, builds the linked text
 * from fixed character offsets and wires the buttons, while line spacing waits for the first
 * layout pass. Agreeing reports consent to the CabbageSDK singleton and closes. Declining reports
 * nothing here and instead swaps this dialog for a CabbagePrivacyConfirm, which makes the final
 * call.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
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
 * 隐私政策 Dialog
 */

public class CabbagePrivacyDialog extends Dialog {

    private Activity mActivity;
    private CabbageTextView tvContent;
    private Button  btnAgree ,btnDisAgree;
    private PercentRelativeLayout layout;
    private int layoutHeight,layoutWidth;

    // 隐私政策的Webview加载界面
    private CabbagePrivacyWebDialog privacyWebDialog;

    /**
     * Holds no value in this class; page addresses are built inline in each span instead.
     */
    private String loadUrl;


    /**
     * The context must be an Activity or the cast throws ClassCastException; the theme is resolved
     * by resource name.
     */
    public CabbagePrivacyDialog(Context context) {
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(CabbageResFinder.getId(mActivity, "layout", "cbg_privacy_policy"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches are ignored, leaving the two buttons as the only way
        // out.
        setCancelable(false);
        layout=findViewById(CabbageResFinder.getId(mActivity,"id","cbg_prl_contentt"));
        tvContent = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_content"));
        btnAgree= findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_agree"));
        btnDisAgree= findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_disagree"));
        privacyWebDialog = new CabbagePrivacyWebDialog(mActivity);

        // Line spacing needs a measured width, which exists only after layout, so it is set from a
        // listener that removes itself after one run.
        final ViewTreeObserver vto=layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutHeight=layout.getHeight();
                layoutWidth=layout.getWidth();
                Log.d("xcc", "layoutHeight ="+layoutHeight);
                Log.d("xcc", "layoutWidth ="+layoutWidth);
                Log.d("xcc", "layoutHeight ="+ (float) (layoutHeight*0.04));
                Log.d("xcc", "space ="+ CabbageUtil.setLineSpace(layoutWidth));
                // Extra spacing is derived from the layout width and added at multiplier 1, so it
                // grows with the screen width.
                tvContent.setLineSpacing(CabbageUtil.setLineSpace(layoutWidth),1);
                Log.d("xcc", "tvContent ="+tvContent.getText().toString().length());
            }
        });

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The three lines are joined by \n and the offsets below count across them: each \n is one
        // character, so the second line starts at index 61.
        builder.append("我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用前，请务必阅读我们的《用户协议》和《隐私政策》。\n本游戏接入了小米游戏服务SDK，提供登录和支付以及实名制服务，所收集信息请阅读《小米游戏服务隐私政策》。\n如果您同意此协议，请点击“同意并继续”开始使用我们的服务。");
        // 46 to 52 (end exclusive) is 《用户协议》 with its brackets, and 53 to 59 is 《隐私政策》. The 和 at
        // 52 and the 。 at 59 fall outside both links.
        builder.setSpan(new ruleClickListener(),46, 52 , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Going by the code, agreementClickListener sits on the privacy-policy title and opens
        // policy.html, while ruleClickListener opens agreement.html.
        builder.setSpan(new agreementClickListener(),53 , 59 , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 100 to 112 is the bracketed title in the second line: 61 plus the offsets 39 to 51 that
        // the same sentence has in CabbagePrivacyConfirm.
        builder.setSpan(new xmruleClickListener(),100,112,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the spans are drawn but taps never reach their onClick.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(builder);
        btnAgree.setOnClickListener(new btnAgreeListener());
        btnDisAgree.setOnClickListener(new btnDisAgreeListener());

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
     * Tapping 《隐私政策》 posts to the UI thread and loads policy.html for the current game and channel
     * into the shared web dialog.
     */
    private class agreementClickListener extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privacyWebDialog.loadUrl("http://www.privacy-host.example/"+CabbageSDKAPP.gameID+CabbageSDKAPP.thirdChannelID+"/policy.html");
                    privacyWebDialog.show();
                }
            });
        }

        /**
         * Draws the link in a fixed colour with no underline, in place of the default link style.
         * ruleClickListener does the same.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#6F75B1"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Tapping 《用户协议》 loads agreement.html, built from gameID and thirdChannelID with no separator.
     */
    private class ruleClickListener extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privacyWebDialog.loadUrl("http://www.privacy-host.example/"+CabbageSDKAPP.gameID+CabbageSDKAPP.thirdChannelID+"/agreement.html");
                    privacyWebDialog.show();
                }
            });
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#6F75B1"));
            ds.setUnderlineText(false);
        }
    }
    /**
     * Opens the fixed external privacy page. With no updateDrawState override it keeps the default
     * link colour and underline, unlike the other two spans.
     */
    private class xmruleClickListener extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privacyWebDialog.loadUrl("https://privacy.mi.com/xiaomigame-sdk/zh_CN/");
                    privacyWebDialog.show();
                }
            });
        }
    }

    private class btnAgreeListener implements  View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Consent is reported before dismissing, matching the agree button in
            // CabbagePrivacyConfirm.
            CabbageSDK.getsInst().agreementPrivacy();
            dismiss();
        }
    }


    private class btnDisAgreeListener implements  View.OnClickListener{

        @Override
        public void onClick( View v) {
            // With no activity it returns at once and leaves this dialog showing.
            if(mActivity==null){
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The confirmation dialog is shown before this one is dismissed, so the user
                    // moves straight from one to the other. Refusal is reported only if the user
                    // also declines there.
                    CabbagePrivacyConfirm privacyConfirm=new CabbagePrivacyConfirm(mActivity);
                    privacyConfirm.show();
                    dismiss();
                }
            });

        }
    }

}
