/*
 * Builds, entirely in code, a dialog that binds a mobile number to the account or unbinds it, plus
 * a bind variant opened from a payment path that reports back through a BindForPayHandler. Button
 * clicks post message codes to one Handler, which calls bind, bindVer, unbind or unbindVer. Each
 * of these checks its input, shows a shared progress spinner and calls PaySDKCoreService. The
 * service callbacks post result messages back to the same Handler, which dismisses the spinner,
 * shows a toast and, on success, closes the dialog. Two 60-second CountDownTimers lock the two
 * "get code" buttons between requests, driving them through update messages whose arg1 holds a
 * phase code, with lock flags and seconds left kept in static fields.
 */
package cn.galsavo.core.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.common.constants.ScreenCoefficient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.BindForPayHandler;
import cn.galsavo.core.service.PaySDKCoreService;
import com.android.volley.VolleyError;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * The handler field is an anonymous inner Handler that holds a reference to this object; the
 * annotation silences the lint warning about that pattern.
 */
@SuppressLint("HandlerLeak")
public class BindDialog {

    /**
     * Used to build every view, dialog and toast, and passed to the service calls and to
     * SharedPreferUtil.
     */
    private Context mContext;
    /**
     * The one dialog this object currently owns. Each show method replaces it with a new Dialog
     * unless the current one is still showing, and the success branches of the handler dismiss
     * whichever dialog it holds at that moment.
     */
    private Dialog bindDialog;

    /**
     * Spinner shared by all four requests. Whichever request runs first creates it lazily, and
     * every result branch of the handler dismisses it and sets it back to null, so the next
     * request builds a fresh one.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only by showDialogForPay and cleared by showDialog. When non-null it gets finish() after
     * a bind succeeds and cancel() when the pay variant's close button is pressed.
     */
    private BindForPayHandler mBindForPayHandler;
    /**
     * The view fields are reassigned every time a dialog is built. The bind form and the pay form
     * fill mobileEditText, verEditText and verifyCodeButton; only the unbind form fills
     * unbindVerEditText and unbindCodeButton. Each field keeps pointing at the views of the last
     * dialog of its kind.
     */
    private EditText mobileEditText;
    private EditText verEditText;
    private EditText unbindVerEditText;
    private Button verifyCodeButton;
    private Button unbindCodeButton;
    private EditText passwordEditText;

    /**
     * Message codes, all distinct, dispatched by the handler's switch. Codes 3, 6, 0 and 13 are
     * user actions posted by click listeners. The success and fail codes carry the toast text in
     * msg.obj. Codes 9 and 10 carry a countdown phase in arg1.
     */
    private static final int HANDLER_UNBIND_SUCCESS         = 1;
    private static final int HANDLER_UNBIND_FAIL            = 2;
    private static final int HANDLER_BIND                   = 3;
    private static final int HANDLER_BIND_SUCCESS           = 4;
    private static final int HANDLER_BIND_FAIL              = 5;
    private static final int HANDLER_BIND_VER               = 6;
    private static final int HANDLER_BIND_VER_SUCCESS       = 7;
    private static final int HANDLER_BIND_VER_FAIL          = 8;
    private static final int HANDLER_REGIST_UPDATECOUNT     = 9;
    private static final int HANDLER_UNBIND_UPDATECOUNT     = 10;
    private static final int HANDLER_UNBIND_VER_SUCCESS     = 11;
    private static final int HANDLER_UNBIND_VER_FAIL        = 12;
    private static final int HANDLER_UNBIND_VER             = 13;
    private static final int HANDLER_UNBIND                 = 0;

    /**
     * Whole seconds left in the bind cooldown, written on each tick of timerForVer and shown in
     * the toast when bindVer refuses a request. Static, so it is shared by every instance.
     */
    private static int forgetTime;
    /**
     * Whole seconds left in the unbind cooldown, written by timerForUnbind's ticks and read by
     * unbindVer's refusal toast; static like forgetTime.
     */
    private static int unbindTime;

    /**
     * Static, so these flags are shared by all instances and outlive a closed dialog. A flag is
     * false while its cooldown runs; phases 3 and 4 set it back to true, and showDialog also sets
     * both to true.
     */
    private static boolean isCanClickRegButton=true;
    private static boolean isCanClickUnbindButton=true;

    /**
     * Constant true, so the tick phase always rewrites the button text; if it were false, the
     * button would keep the starting "60" text until the cooldown ends.
     */
    private final static boolean isShowUpdateTime=true;
    /**
     * Used for borders, button fills and the hint text in the pay variant.
     */
    private final String GREEN = "#66dec3";
    private final float fontSize = 15;
    /**
     * Cooldown length in seconds. Both timers are built with 60 * 1000 = 60000 ms and a 1000 ms
     * interval, and the start phase puts this number on the button text.
     */
    final int verCodeTime=60;

    /**
     * Only stores the context, but the field initializers also create both timers and the handler
     * here. new Handler() with no arguments binds to the looper of the constructing thread, so the
     * object must be created on a thread with a looper, such as the main thread, and all message
     * handling then runs there.
     */
    public BindDialog(Context mContext){
        this.mContext = mContext;

    }


    /**
     * isBind picks the layout: true builds a mobile row, a code row and a bind button; false
     * builds only a code row and an unbind button. Returns without changes if the current dialog
     * is still showing. After showing, it resets both cooldowns.
     */
    public void showDialog(boolean isBind){
        if(bindDialog!=null&&bindDialog.isShowing()){
            return;
        }
        // Cleared so that a successful bind in this dialog does not call finish() on a handler
        // left over from an earlier pay dialog.
        mBindForPayHandler=null;

        // This width is applied to the inner vertical layout. The outer layout adds 5 px padding
        // around it.
        int dialogWidth=ScreenCoefficient.getWidthForDialog(mContext);
        //创建对话框
        bindDialog=new Dialog(mContext);
        //去掉标题栏
        bindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // A transparent window background lets the rounded corners of the gradient drawable show
        // instead of the default rectangular frame.
        bindDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //设置外部点击不消失
        bindDialog.setCancelable(false);
        //对话框布局
        LinearLayout frameLayout=new LinearLayout(mContext);
        // Outer container: white fill, corner radius 30 and a 1 px green stroke, drawn by the
        // gradient drawable set just below.
        frameLayout.setPadding(5, 5, 5, 5);

        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
        gradientDrawable.setCornerRadius(30);
        gradientDrawable.setStroke(1, Color.parseColor(GREEN));
        frameLayout.setBackgroundDrawable(gradientDrawable);



        //直线布局
        LinearLayout normalLayout=new LinearLayout(mContext);
        normalLayout.setOrientation(LinearLayout.VERTICAL);

        //相对布局
        RelativeLayout mReLayout=new RelativeLayout(mContext);
        mReLayout.setPadding(0, 0, 0, 10);
        //标题
        TextView mTextView=new TextView(mContext);
        if(isBind)
            mTextView.setText("绑定账号");
        else
            mTextView.setText("解绑账号");

        mTextView.setTextColor(Color.BLACK);
        mTextView.setTextSize(20);
        mReLayout.addView(mTextView);
        // getLayoutParams only returns RelativeLayout params after addView, because the parent
        // generates default params for a child added without any; the cast depends on that order.
        RelativeLayout.LayoutParams mReLayoutParams=(RelativeLayout.LayoutParams) mTextView.getLayoutParams();
        mReLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mReLayoutParams.setMargins(0, 50, 0, 20);
        //关闭按钮
        ImageButton closeButton=new ImageButton(mContext);
        closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setPadding(5, 5, 5, 5);
        mReLayout.addView(closeButton);
        mReLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        mReLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The close button is fixed at 85 by 85 px and aligned right in the same RelativeLayout as
        // the centered title, so both sit on one row.
        mReLayoutParams.height=85;
        mReLayoutParams.width=85;



        normalLayout.addView(mReLayout,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));



        //直线
        LinearLayout mLinLayout=new LinearLayout(mContext);
        // A 1 px tall, full-width gray view acts as a divider under the title row.
        normalLayout.addView(mLinLayout,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,1));
        mLinLayout.setBackgroundColor(Color.GRAY);

        normalLayout.setPadding(10, 10, 10, 10);


        //填写界面
        if(isBind){
            LinearLayout entryLayout=new LinearLayout(mContext);
            entryLayout.setOrientation(LinearLayout.VERTICAL);


            //手机号
            LinearLayout mobileRow=new LinearLayout(mContext);
            mobileRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView mTextView2=new TextView(mContext);
            mTextView2.setText("手机号");
            mTextView2.setTextSize(fontSize);
            mTextView2.setTextColor(Color.BLACK);
            mTextView2.setGravity(Gravity.LEFT);
            // The label wraps its text horizontally, matches the row height and is centered within
            // it.
            LinearLayout.LayoutParams mLinLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
            mLinLayoutParams.gravity=Gravity.CENTER;
            mLinLayoutParams.setMargins(0, 10, 0, 10);
            mobileRow.addView(mTextView2,mLinLayoutParams);

            mobileEditText=new EditText(mContext);
            mobileEditText.setSingleLine(true);
            mobileEditText.setTextColor(Color.BLACK);
            mobileEditText.setPadding(15, 15, 15, 15);

            mobileEditText.setBackgroundColor(Color.TRANSPARENT);
            mobileEditText.setTextSize(fontSize);
            mobileEditText.setTextColor(Color.BLACK);
            GradientDrawable mobileEditTextgd=new GradientDrawable();
            mobileEditTextgd.setColor(Color.TRANSPARENT);
            mobileEditTextgd.setCornerRadius(30);
            mobileEditTextgd.setStroke(1, Color.parseColor(GREEN));//shezhibiankuang
            mobileEditText.setBackgroundDrawable(mobileEditTextgd);
            mobileEditText.setGravity(Gravity.CENTER_VERTICAL);

            mobileEditText.setMaxLines(1);

            // The mobile field fills the rest of the row after the label.
            LinearLayout.LayoutParams sLine2LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            sLine2LP.setMargins(10, 0, 10, 10);
            mobileRow.addView(mobileEditText,sLine2LP);

            entryLayout.addView(mobileRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            // Margins are changed through the params object already attached to the row; the
            // change takes effect when the layout is measured.
            LinearLayout.LayoutParams sv1LP=(LinearLayout.LayoutParams) mobileRow.getLayoutParams();
            sv1LP.setMargins(20, 20, 20, 20);


            LinearLayout codeRow=new LinearLayout(mContext);
            codeRow.setOrientation(LinearLayout.HORIZONTAL);

            verEditText=new EditText(mContext);
            verEditText.setSingleLine(true);
            verEditText.setPadding(15, 15, 15, 15);
            verEditText.setBackgroundColor(Color.TRANSPARENT);
            verEditText.setHint("验证码");
            verEditText.setHintTextColor(Color.GRAY);
            verEditText.setTextColor(Color.BLACK);
            verEditText.setTextSize(fontSize);
            // TYPE_CLASS_TEXT lets the code field accept any characters, not only digits.
            verEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            codeRow.addView(verEditText);

            GradientDrawable verbackGd=new GradientDrawable();
            verbackGd.setColor(Color.TRANSPARENT);
            verbackGd.setCornerRadius(30);
            verbackGd.setStroke(1, Color.parseColor(GREEN));
            verEditText.setBackgroundDrawable(verbackGd);

            // Views added without params get wrap_content params in a horizontal LinearLayout, so
            // these weights split only the leftover width, 2:1 between the code field and the
            // button.
            LinearLayout.LayoutParams verLP=(LinearLayout.LayoutParams) verEditText.getLayoutParams();
            verLP.setMargins(20, 0, 20, 0);
            verLP.weight=2;

            //获取验证码
            verifyCodeButton=new Button(mContext);
            verifyCodeButton.setText("获取验证码");
            verifyCodeButton.setTextSize(fontSize);
            verifyCodeButton.setPadding(0, 5, 0, 5);
            GradientDrawable bindGd2=new GradientDrawable();
            bindGd2.setColor(Color.parseColor(GREEN));
            bindGd2.setCornerRadius(30);
            bindGd2.setStroke(1, Color.parseColor(GREEN));
            verifyCodeButton.setBackgroundDrawable(bindGd2);
            codeRow.addView(verifyCodeButton);


            LinearLayout.LayoutParams bindButtonLP2=(LinearLayout.LayoutParams) verifyCodeButton.getLayoutParams();
            bindButtonLP2.setMargins(0, 0, 20, 0);
            // The 90 px height matches the height of the bind button below.
            bindButtonLP2.height=90;
            bindButtonLP2.weight=1;
            entryLayout.addView(codeRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams  entryLayoutLP=(LinearLayout.LayoutParams) codeRow.getLayoutParams();
            entryLayoutLP.setMargins(20, 20, 20, 20);

            normalLayout.addView(entryLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams entryLayoutMenuLP=(LinearLayout.LayoutParams) entryLayout.getLayoutParams();
            entryLayoutMenuLP.setMargins(20, 20, 20, 0);




            //绑定
            LinearLayout buttonRow=new LinearLayout(mContext);
            //绑定按钮
            Button bindButton=new Button(mContext);
            bindButton.setText("绑定");
            bindButton.setTextSize(fontSize);
            bindButton.setPadding(0, 5, 0, 5);
            GradientDrawable bindGd=new GradientDrawable();
            bindGd.setColor(Color.parseColor(GREEN));
            bindGd.setCornerRadius(30);
            bindGd.setStroke(1, Color.parseColor(GREEN));
            bindButton.setBackgroundDrawable(bindGd);
            buttonRow.addView(bindButton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,90));


            LinearLayout.LayoutParams bindButtonLP=(LinearLayout.LayoutParams) bindButton.getLayoutParams();
            // The 150 px side margins make the button narrower than its row; 50 px above and below
            // space it from the form.
            bindButtonLP.setMargins(150, 50, 150, 50);

            normalLayout.addView(buttonRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            frameLayout.addView(normalLayout,new LinearLayout.LayoutParams(dialogWidth,LinearLayout.LayoutParams.WRAP_CONTENT));



            // The listeners do not call bind or bindVer directly; they post a message code, so
            // every action goes through the handler's switch.
            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendEmptyMessage(HANDLER_BIND);
                }
            });

            verifyCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendEmptyMessage(HANDLER_BIND_VER);
                }
            });

        }else{
            LinearLayout entryLayout=new LinearLayout(mContext);
            entryLayout.setOrientation(LinearLayout.VERTICAL);


            //验证码
            LinearLayout codeRow=new LinearLayout(mContext);
            codeRow.setOrientation(LinearLayout.HORIZONTAL);

            unbindVerEditText=new EditText(mContext);
            unbindVerEditText.setSingleLine(true);
            unbindVerEditText.setPadding(15, 15, 15, 15);
            unbindVerEditText.setBackgroundColor(Color.TRANSPARENT);
            unbindVerEditText.setHint("验证码");
            unbindVerEditText.setHintTextColor(Color.GRAY);
            unbindVerEditText.setTextColor(Color.BLACK);
            unbindVerEditText.setTextSize(fontSize);
            unbindVerEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            codeRow.addView(unbindVerEditText);

            GradientDrawable verbackGd=new GradientDrawable();
            verbackGd.setColor(Color.TRANSPARENT);
            verbackGd.setCornerRadius(30);
            verbackGd.setStroke(1, Color.parseColor(GREEN));
            unbindVerEditText.setBackgroundDrawable(verbackGd);

            LinearLayout.LayoutParams verLP=(LinearLayout.LayoutParams) unbindVerEditText.getLayoutParams();
            verLP.setMargins(20, 0, 20, 0);
            // With weight 1 on both the field and the button, the leftover width is split equally,
            // unlike the 2:1 split in the bind form.
            verLP.weight=1;

            //获取验证码
            unbindCodeButton=new Button(mContext);
            unbindCodeButton.setText("获取验证码");
            unbindCodeButton.setTextSize(fontSize);
            unbindCodeButton.setPadding(0, 5, 0, 5);
            GradientDrawable bindGd2=new GradientDrawable();
            bindGd2.setColor(Color.parseColor(GREEN));
            bindGd2.setCornerRadius(30);
            bindGd2.setStroke(1, Color.parseColor(GREEN));
            unbindCodeButton.setBackgroundDrawable(bindGd2);
            codeRow.addView(unbindCodeButton);


            LinearLayout.LayoutParams bindButtonLP2=(LinearLayout.LayoutParams) unbindCodeButton.getLayoutParams();
            bindButtonLP2.setMargins(0, 0, 20, 0);
            bindButtonLP2.height=90;
            bindButtonLP2.weight=1;




            entryLayout.addView(codeRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams sv1LP=(LinearLayout.LayoutParams) codeRow.getLayoutParams();
            sv1LP.setMargins(20, 20, 20, 20);


            normalLayout.addView(entryLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams entryLayoutMenuLP=(LinearLayout.LayoutParams) entryLayout.getLayoutParams();
            entryLayoutMenuLP.setMargins(20, 20, 20, 0);


            //解绑
            LinearLayout buttonRow=new LinearLayout(mContext);
            //解绑按钮
            Button unbindButton=new Button(mContext);
            unbindButton.setText("解绑");
            unbindButton.setTextSize(fontSize);
            unbindButton.setPadding(0, 5, 0, 5);
            GradientDrawable bindGd=new GradientDrawable();
            bindGd.setColor(Color.parseColor(GREEN));
            bindGd.setCornerRadius(30);
            bindGd.setStroke(1, Color.parseColor(GREEN));
            unbindButton.setBackgroundDrawable(bindGd);
            buttonRow.addView(unbindButton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,90));


            LinearLayout.LayoutParams unbindButtonLP=(LinearLayout.LayoutParams) unbindButton.getLayoutParams();
            unbindButtonLP.setMargins(150, 50, 150, 50);

            normalLayout.addView(buttonRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            frameLayout.addView(normalLayout,new LinearLayout.LayoutParams(dialogWidth,LinearLayout.LayoutParams.WRAP_CONTENT));



            unbindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendEmptyMessage(HANDLER_UNBIND);
                }
            });

            unbindCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendEmptyMessage(HANDLER_UNBIND_VER);
                }
            });
        }

        // The content view must be set before show() so the dialog appears with the built layout.
        bindDialog.setContentView(frameLayout);



        bindDialog.show();

        /**
         * 设置按钮响应
         */
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing only dismisses the dialog. Timers and pending requests keep running, and
                // their results are still handled, including the toasts.
                bindDialog.dismiss();
            }
        });

        // Because the flags and counters are static, a cooldown left from an earlier dialog would
        // otherwise still lock the new one. Both timers are cancelled and a phase 4 reset is
        // posted for one second later, which writes the idle text to whichever buttons exist.
        isCanClickUnbindButton=true;
        isCanClickRegButton=true;
        finishVerCount();
        finishUnbindCount();

    }

    /**
     * Always shows the bind form, with an extra hint line and a close icon loaded over the
     * network. The handler is stored before the showing check, so a call while a dialog is already
     * showing only swaps the handler.
     */
    public void showDialogForPay(BindForPayHandler mBindForPayHandler){
        this.mBindForPayHandler=mBindForPayHandler;
        if(bindDialog!=null&&bindDialog.isShowing()){
            return;
        }

        // Width is half of the longer screen side, so it does not depend on orientation; for
        // example 1920 by 1080 gives 1920 * 0.5 = 960 px.
        DisplayMetrics dm=mContext.getResources().getDisplayMetrics();
        int longerSide=dm.widthPixels>dm.heightPixels?dm.widthPixels:dm.heightPixels;
        int dialogWidth=(int)(longerSide*0.5f);
        //创建对话框
        bindDialog=new Dialog(mContext);
        //去掉标题栏
        bindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        bindDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //设置外部点击不消失
        bindDialog.setCancelable(false);
        //对话框布局
        LinearLayout frameLayout=new LinearLayout(mContext);
        frameLayout.setPadding(5, 5, 5, 5);

        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
        gradientDrawable.setCornerRadius(30);
        gradientDrawable.setStroke(1, Color.parseColor(GREEN));
        frameLayout.setBackgroundDrawable(gradientDrawable);



        //直线布局
        LinearLayout normalLayout=new LinearLayout(mContext);
        normalLayout.setOrientation(LinearLayout.VERTICAL);

        //相对布局
        RelativeLayout mReLayout=new RelativeLayout(mContext);
        mReLayout.setPadding(0, 0, 0, 10);
        //标题
        TextView mTextView=new TextView(mContext);
        mTextView.setText("绑定账号");
        mTextView.setTextColor(Color.BLACK);
        mTextView.setTextSize(20);
        mReLayout.addView(mTextView);
        RelativeLayout.LayoutParams mReLayoutParams=(RelativeLayout.LayoutParams) mTextView.getLayoutParams();
        mReLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mReLayoutParams.setMargins(0, 50, 0, 20);
        //关闭按钮
        ImageButton closeButton=new ImageButton(mContext);
        closeButton.setBackgroundResource(Color.parseColor("#00000000"));

        closeButton.setPadding(10, 10, 10, 10);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mReLayout.addView(closeButton);

        mReLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        mReLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mReLayoutParams.height=85;
        mReLayoutParams.width=85;



        // Picasso loads the close icon asynchronously into the button; until the image arrives,
        // the button shows no icon.
        Picasso.with(mContext)
                .load("https://assets.example/image/close_button.png")
                .into(closeButton);



        normalLayout.addView(mReLayout,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));



        //直线
        LinearLayout mLinLayout=new LinearLayout(mContext);
        normalLayout.addView(mLinLayout,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,1));
        mLinLayout.setBackgroundColor(Color.GRAY);

        normalLayout.setPadding(10, 10, 10, 10);

        TextView textView=new TextView(mContext);
        // Hint line above the form, in green at text size 10, telling the user the account has no
        // phone number bound yet.
        textView.setText("您的账号未绑定手机号码，为方便找回账户，建议先绑定");
        textView.setTextColor(Color.parseColor(GREEN));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(10);
        normalLayout.addView(textView,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));



        //填写界面

        LinearLayout entryLayout=new LinearLayout(mContext);
        entryLayout.setOrientation(LinearLayout.VERTICAL);




        //手机号
        LinearLayout mobileRow=new LinearLayout(mContext);
        mobileRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView mTextView2=new TextView(mContext);
        mTextView2.setText("手机号");
        mTextView2.setTextSize(fontSize);
        mTextView2.setTextColor(Color.BLACK);
        mTextView2.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams mLinLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mLinLayoutParams.gravity=Gravity.CENTER;
        mLinLayoutParams.setMargins(0, 10, 0, 10);
        mobileRow.addView(mTextView2,mLinLayoutParams);

        mobileEditText=new EditText(mContext);
        mobileEditText.setSingleLine(true);
        mobileEditText.setTextColor(Color.BLACK);
        mobileEditText.setPadding(15, 15, 15, 15);

        mobileEditText.setBackgroundColor(Color.TRANSPARENT);
        mobileEditText.setTextSize(fontSize);
        mobileEditText.setTextColor(Color.BLACK);
        GradientDrawable mobileEditTextgd=new GradientDrawable();
        mobileEditTextgd.setColor(Color.TRANSPARENT);
        mobileEditTextgd.setCornerRadius(30);
        mobileEditTextgd.setStroke(1, Color.parseColor(GREEN));//shezhibiankuang
        mobileEditText.setBackgroundDrawable(mobileEditTextgd);
        mobileEditText.setGravity(Gravity.CENTER_VERTICAL);

        mobileEditText.setMaxLines(1);

        LinearLayout.LayoutParams sLine2LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        sLine2LP.setMargins(10, 0, 10, 10);
        mobileRow.addView(mobileEditText,sLine2LP);

        entryLayout.addView(mobileRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams sv1LP=(LinearLayout.LayoutParams) mobileRow.getLayoutParams();
        sv1LP.setMargins(20, 20, 20, 20);





        //验证码
        LinearLayout codeRow=new LinearLayout(mContext);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);

        verEditText=new EditText(mContext);
        verEditText.setSingleLine(true);
        verEditText.setPadding(15, 15, 15, 15);
        verEditText.setBackgroundColor(Color.TRANSPARENT);
        verEditText.setHint("验证码");
        verEditText.setHintTextColor(Color.GRAY);
        verEditText.setTextColor(Color.BLACK);
        verEditText.setTextSize(fontSize);
        verEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        codeRow.addView(verEditText);

        GradientDrawable verbackGd=new GradientDrawable();
        verbackGd.setColor(Color.TRANSPARENT);
        verbackGd.setCornerRadius(30);
        verbackGd.setStroke(1, Color.parseColor(GREEN));
        verEditText.setBackgroundDrawable(verbackGd);

        LinearLayout.LayoutParams verLP=(LinearLayout.LayoutParams) verEditText.getLayoutParams();
        verLP.setMargins(20, 0, 20, 0);
        verLP.weight=2;

        //获取验证码
        verifyCodeButton=new Button(mContext);
        verifyCodeButton.setText("获取验证码");
        verifyCodeButton.setTextSize(fontSize);
        verifyCodeButton.setPadding(0, 5, 0, 5);
        GradientDrawable bindGd2=new GradientDrawable();
        bindGd2.setColor(Color.parseColor(GREEN));
        bindGd2.setCornerRadius(30);
        bindGd2.setStroke(1, Color.parseColor(GREEN));
        verifyCodeButton.setBackgroundDrawable(bindGd2);
        codeRow.addView(verifyCodeButton);


        LinearLayout.LayoutParams bindButtonLP2=(LinearLayout.LayoutParams) verifyCodeButton.getLayoutParams();
        bindButtonLP2.setMargins(0, 0, 20, 0);
        bindButtonLP2.height=90;
        bindButtonLP2.weight=1;
        entryLayout.addView(codeRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams  entryLayoutLP=(LinearLayout.LayoutParams) codeRow.getLayoutParams();
        entryLayoutLP.setMargins(20, 20, 20, 20);


        normalLayout.addView(entryLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams entryLayoutMenuLP=(LinearLayout.LayoutParams) entryLayout.getLayoutParams();
        entryLayoutMenuLP.setMargins(20, 20, 20, 0);




        //绑定
        LinearLayout buttonRow=new LinearLayout(mContext);
        //绑定按钮
        Button bindButton=new Button(mContext);
        bindButton.setText("绑定");
        bindButton.setTextSize(fontSize);
        bindButton.setPadding(0, 5, 0, 5);
        GradientDrawable bindGd=new GradientDrawable();
        bindGd.setColor(Color.parseColor(GREEN));
        bindGd.setCornerRadius(30);
        bindGd.setStroke(1, Color.parseColor(GREEN));
        bindButton.setBackgroundDrawable(bindGd);
        buttonRow.addView(bindButton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,90));


        LinearLayout.LayoutParams bindButtonLP=(LinearLayout.LayoutParams) bindButton.getLayoutParams();
        bindButtonLP.setMargins(150, 50, 150, 50);

        normalLayout.addView(buttonRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(normalLayout,new LinearLayout.LayoutParams(dialogWidth,LinearLayout.LayoutParams.WRAP_CONTENT));



        // The same message path as in showDialog: bind and code requests are dispatched through
        // the handler.
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLER_BIND);
            }
        });

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLER_BIND_VER);
            }
        });


        bindDialog.setContentView(frameLayout);

        bindDialog.show();

        /**
         * 设置按钮响应
         */
        closeButton.setOnClickListener(new View.OnClickListener() {

            // Unlike the close button in showDialog, this one also calls cancel() on the pay
            // handler, so the caller learns the dialog was abandoned without binding.
            @Override
            public void onClick(View view) {
                bindDialog.dismiss();
                if (mBindForPayHandler!=null){
                    mBindForPayHandler.cancel();
                }
            }
        });

        // Only the bind cooldown is reset here. isCanClickRegButton becomes true only when the
        // delayed phase 4 message arrives, a second later, whereas showDialog also sets both flags
        // right away.
        finishVerCount();

    }


    /**
     * Runs from the handler when HANDLER_BIND is dispatched. Both fields are only checked for
     * being non-empty; any other text is sent as typed.
     */
    private void bind(){

        final String mobile=mobileEditText.getText().toString();
        if(TextUtils.isEmpty(mobile)){
            Toast.makeText(mContext, "请正确输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        final String code=verEditText.getText().toString();
        if(TextUtils.isEmpty(code)){
            Toast.makeText(mContext, "请正确输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Created lazily and not cancelable by back or outside touch, so it stays up until a
        // result branch in the handler dismisses it.
        if (progressDialog==null){
            progressDialog=new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在提交，请稍等...");
        }
        progressDialog.show();

        // The callbacks only fill a Message and send it to the handler, so the spinner, the toast
        // and the dialog are updated from the handler's looper.
        PaySDKCoreService.getInstance().rebindMobile(mContext, mobile, code, new MyHttpResponseHandler(){

            @Override
            public void onSuccess(String response) {
                Message msg=handler.obtainMessage();
                try{
                    JSONObject json=new JSONObject(response);
                    // resultCode 100 means success; any other code shows the server's resultDesc.
                    // Non-JSON text or a missing key throws, and the catch turns that into the
                    // generic error toast. resultDesc is read before the code is checked, so a
                    // success reply without it also ends up as a failure.
                    int resultCode=json.getInt("resultCode");
                    String resultDesc=json.getString("resultDesc");

                    if(resultCode==100){
                        msg.what=HANDLER_BIND_SUCCESS;
                        msg.obj="绑定成功";
                        // The number is saved under "bind_number" only after the server reports
                        // success.
                        SharedPreferUtil.write(mContext, "bind_number", mobile);
                    }else
                    {
                        msg.what=HANDLER_BIND_FAIL;
                        msg.obj=resultDesc;
                    }
                }catch(Exception e){
                    msg.what=HANDLER_BIND_FAIL;
                    msg.obj="系统错误，请重试";
                }
                msg.sendToTarget();
            }

            @Override
            public void onFailure(VolleyError error, String content) {
                Message msg=handler.obtainMessage();
                msg.what=HANDLER_BIND_FAIL;
                msg.obj="系统错误，请重试";
                msg.sendToTarget();
            }
        });

    }

    /*
     * 绑定获取验证码
     */
    private void bindVer(){

        // Refused while the cooldown runs; the toast uses the last tick value, so after a tick of
        // 42 it reads "42秒后才可重新获取".
        if(!isCanClickRegButton){
            Toast.makeText(mContext, forgetTime+"秒后才可重新获取", Toast.LENGTH_SHORT).show();
            return;
        }
        final String mobile=mobileEditText.getText().toString();
        if(TextUtils.isEmpty(mobile)){
            Toast.makeText(mContext, "请正确输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (progressDialog==null){
            progressDialog=new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在提交，请稍等...");
        }
        progressDialog.show();
        // The cooldown starts before the request is sent, so the button stays locked while the
        // request is pending. The flag turns false only when the posted phase 1 message is
        // handled, not at this call. If the request fails, the fail branch calls finishVerCount,
        // which unlocks the button after one second.
        startVerCount();




        // The reply is parsed the same way as in bind: code 100 is success, other codes show
        // resultDesc, and errors show the generic text.
        PaySDKCoreService.getInstance().rebindVerCode(mContext, mobile, new MyHttpResponseHandler(){

            @Override
            public void onSuccess(String response) {
                Message msg=handler.obtainMessage();
                try{
                    JSONObject json=new JSONObject(response);
                    int resultCode=json.getInt("resultCode");
                    String resultDesc=json.getString("resultDesc");

                    if(resultCode==100){
                        msg.what=HANDLER_BIND_VER_SUCCESS;
                        msg.obj="验证码发送成功，请注意查收短信";
                    }else
                    {
                        msg.what=HANDLER_BIND_VER_FAIL;
                        msg.obj=resultDesc;
                    }
                }catch(Exception e){
                    msg.what=HANDLER_BIND_VER_FAIL;
                    msg.obj="系统错误，请重试";
                }
                msg.sendToTarget();
            }

            @Override
            public void onFailure(VolleyError error, String content) {
                Message msg=handler.obtainMessage();
                msg.what=HANDLER_BIND_VER_FAIL;
                msg.obj="系统错误，请重试";
                msg.sendToTarget();
            }

        });
    }



    /*
     * 解绑获取验证码
     */
    private void unbindVer(){

        // Same cooldown check as bindVer, but using the unbind flag and counter; no mobile number
        // is needed because the service call takes only the context.
        if(!isCanClickUnbindButton){
            Toast.makeText(mContext, unbindTime+"秒后才可重新获取", Toast.LENGTH_SHORT).show();
            return;
        }

        if (progressDialog==null){
            progressDialog=new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在提交，请稍等...");
        }
        progressDialog.show();
        // The unbind cooldown starts before the request. A failure resets it through
        // finishUnbindCount in the fail branch, while a success leaves the 60-second lock running.
        startUnbindCount();

        PaySDKCoreService.getInstance().unbindVerCode(mContext, new MyHttpResponseHandler(){
            @Override
            public void onFailure(VolleyError error, String content) {
                Message msg=handler.obtainMessage();
                msg.what=HANDLER_UNBIND_VER_FAIL;
                msg.obj="系统错误，请重试";
                msg.sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                Message msg=handler.obtainMessage();
                try{
                    JSONObject json=new JSONObject(response);
                    int resultCode=json.getInt("resultCode");
                    String resultDesc=json.getString("resultDesc");
                    if(resultCode==100){
                        msg.what=HANDLER_UNBIND_VER_SUCCESS;
                        msg.obj="验证码发送成功，请注意查收短信";
                    }else
                    {
                        msg.what=HANDLER_UNBIND_VER_FAIL;
                        msg.obj=resultDesc;
                    }
                }catch(Exception e){
                    msg.what=HANDLER_UNBIND_VER_FAIL;
                    msg.obj="系统错误，请重试";
                }
                msg.sendToTarget();
            }

        });
    }



    /*
     * 解绑
     */
    private void unbind(){

        // Only the code is checked for being non-empty; the service call sends it with the context
        // and no mobile number.
        final String code=unbindVerEditText.getText().toString();
        if(TextUtils.isEmpty(code)){
            Toast.makeText(mContext, "请正确输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (progressDialog==null){
            progressDialog=new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在提交，请稍等...");
        }
        progressDialog.show();

        // Results follow the same rule as the other requests: code 100 posts
        // HANDLER_UNBIND_SUCCESS, anything else posts HANDLER_UNBIND_FAIL with resultDesc or the
        // generic text.
        PaySDKCoreService.getInstance().unbindMobile(mContext, code,new MyHttpResponseHandler(){

            @Override
            public void onSuccess(String response) {
                Log.e("BindDialog","response="+response);
                Message msg=handler.obtainMessage();
                try{
                    JSONObject json=new JSONObject(response);
                    int resultCode=json.getInt("resultCode");
                    String resultDesc=json.getString("resultDesc");

                    if(resultCode==100){
                        msg.what=HANDLER_UNBIND_SUCCESS;
                        msg.obj="解绑成功";
                    }else
                    {
                        msg.what=HANDLER_UNBIND_FAIL;
                        msg.obj=resultDesc;
                    }
                }catch(Exception e){
                    msg.what=HANDLER_UNBIND_FAIL;
                    msg.obj="系统错误，请重试";
                }
                msg.sendToTarget();
            }

            @Override
            public void onFailure(VolleyError error, String content) {
                Message msg=handler.obtainMessage();
                msg.what=HANDLER_UNBIND_FAIL;
                msg.obj="系统错误，请重试";
                msg.sendToTarget();
            }
        });
    }

    /*
     * 解绑60s倒数定时器
     */
    private void startUnbindCount(){
        // Posts phase 1. When the handler processes it, it locks the unbind button, shows
        // "60秒后重新获取" and starts timerForUnbind.
        Message msg=handler.obtainMessage();
        msg.what=HANDLER_UNBIND_UPDATECOUNT;
        msg.arg1=1;
        msg.sendToTarget();
    }

    /**
     * Cancels the timer right away, but the phase 4 reset that unlocks the button and restores its
     * text is delayed by 1000 ms.
     */
    private void finishUnbindCount(){

        timerForUnbind.cancel();
        Message msg=handler.obtainMessage();
        msg.what=HANDLER_UNBIND_UPDATECOUNT;
        msg.arg1=4;
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Created once per instance, so each start() restarts the same 60000 ms countdown. onTick
     * posts phase 2 with whole seconds left, and onFinish posts phase 3.
     */
    CountDownTimer timerForUnbind = new CountDownTimer(verCodeTime*1000, 1000) {

        @Override
        public void onTick(long remainTime) {
            Message msg=handler.obtainMessage();
            msg.what=HANDLER_UNBIND_UPDATECOUNT;
            msg.arg1=2;
            // The cast applies to remainTime before the integer division, so 41999 ms gives 41;
            // the value is also stored in unbindTime for the refusal toast.
            msg.arg2=(int) remainTime/1000;
            unbindTime=msg.arg2;
            msg.sendToTarget();
        }

        @Override
        public void onFinish() {
            Message msg=handler.obtainMessage();
            msg.what=HANDLER_UNBIND_UPDATECOUNT;
            msg.arg1=3;
            msg.sendToTarget();
        }
    };

    /*
     * 60s倒数定时器
     */
    private void startVerCount(){
        // Posts phase 1 for the bind code button; the handler then locks it, shows the 60-second
        // text and starts timerForVer.
        Message msg=handler.obtainMessage();
        msg.what=HANDLER_REGIST_UPDATECOUNT;
        msg.arg1=1;
        msg.sendToTarget();
    }

    /**
     * Cancels timerForVer and posts the phase 4 reset one second later, in the same way
     * finishUnbindCount does for the unbind timer.
     */
    private void finishVerCount(){

        if (timerForVer!=null){
            timerForVer.cancel();
        }
        Message msg=handler.obtainMessage();
        msg.what=HANDLER_REGIST_UPDATECOUNT;
        msg.arg1=4;
        handler.sendMessageDelayed(msg, 1000);

    }

    /**
     * Same 60000 ms, 1000 ms interval timer as timerForUnbind, but it posts
     * HANDLER_REGIST_UPDATECOUNT and writes forgetTime.
     */
    CountDownTimer timerForVer = new CountDownTimer(verCodeTime*1000, 1000) {

        @Override
        public void onTick(long remainTime) {
            Message msg=handler.obtainMessage();
            msg.what=HANDLER_REGIST_UPDATECOUNT;
            msg.arg1=2;
            // For example, a remainTime of 59000 ms gives arg2 = 59, which becomes the button text
            // "59秒后重新获取" and the value of forgetTime.
            msg.arg2=(int) remainTime/1000;
            forgetTime=msg.arg2;
            msg.sendToTarget();
        }

        @Override
        public void onFinish() {
            Message msg=handler.obtainMessage();
            msg.what=HANDLER_REGIST_UPDATECOUNT;
            msg.arg1=3;
            msg.sendToTarget();
        }
    };


    /**
     * The single dispatcher: user actions, request results and cooldown phases all arrive here, so
     * every view change runs on the looper this handler was bound to when the object was
     * constructed.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_BIND:
                    bind();
                    break;
                // Failure leaves the dialog open so the user can correct the input and try again.
                // The spinner is nulled so that the next request creates a new one.
                case HANDLER_BIND_FAIL:

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog=null;
                    }

                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_BIND_SUCCESS:

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog=null;
                    }
                    // Success closes the dialog first, then shows the toast, and then calls
                    // finish() on the pay handler if one was stored.
                    bindDialog.dismiss();
                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();

                    if (mBindForPayHandler!=null){
                        mBindForPayHandler.finish();
                    }

                    break;
                case HANDLER_BIND_VER:
                    bindVer();
                    break;
                // Besides the toast, this ends the cooldown that bindVer started before sending,
                // so the button unlocks a second later.
                case HANDLER_BIND_VER_FAIL:

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog=null;
                    }

                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    finishVerCount();
                    break;
                // On success the cooldown keeps running, so a new code can be requested only after
                // the full 60 seconds.
                case HANDLER_BIND_VER_SUCCESS:

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog=null;
                    }

                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();

                    break;
                // Unbind success closes the dialog; it does not call the pay handler and does not
                // touch the saved "bind_number" value.
                case HANDLER_UNBIND_SUCCESS:

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog=null;
                    }
                    bindDialog.dismiss();
                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_UNBIND_FAIL:

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog=null;
                    }

                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_UNBIND_VER_FAIL:

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog=null;
                    }

                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    finishUnbindCount();
                    break;
                case HANDLER_UNBIND_VER_SUCCESS:

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog=null;
                    }

                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();

                    break;
                // arg1 phases: 1 locks the button, shows 60 and starts timerForVer; 2 locks it and
                // shows the seconds in arg2; 3 (timer finished) and 4 (reset posted by
                // finishVerCount) both unlock it and restore the idle text. The whole case is
                // skipped while verifyCodeButton is null, so then neither the flag nor the timer
                // changes.
                case HANDLER_REGIST_UPDATECOUNT:

                    if(verifyCodeButton!=null){
                        if(msg.arg1==1){
                            isCanClickRegButton=false;
                            verifyCodeButton.setText(verCodeTime+"秒后重新获取");
                            timerForVer.start();
                        }else if(msg.arg1==2){
                            isCanClickRegButton=false;
                            if(isShowUpdateTime)
                                verifyCodeButton.setText(msg.arg2+"秒后重新获取");
                        }else if(msg.arg1==3){
                            isCanClickRegButton=true;
                            verifyCodeButton.setText("获取验证码");
                        }else if(msg.arg1==4){
                            isCanClickRegButton=true;
                            verifyCodeButton.setText("获取验证码");
                        }
                    }

                    break;
                case HANDLER_UNBIND:
                    unbind();
                    break;
                case HANDLER_UNBIND_VER:
                    unbindVer();
                    break;
                case HANDLER_UNBIND_UPDATECOUNT:

                    // The same four phases for the unbind button and timerForUnbind. In an
                    // instance that has only shown bind forms, unbindCodeButton stays null and
                    // these messages change nothing.
                    if(unbindCodeButton!=null){
                        if(msg.arg1==1){
                            isCanClickUnbindButton=false;
                            unbindCodeButton.setText(verCodeTime+"秒后重新获取");
                            timerForUnbind.start();
                        }else if(msg.arg1==2){
                            isCanClickUnbindButton=false;
                            if(isShowUpdateTime)
                                unbindCodeButton.setText(msg.arg2+"秒后重新获取");
                        }else if(msg.arg1==3){
                            isCanClickUnbindButton=true;
                            unbindCodeButton.setText("获取验证码");
                        }else if(msg.arg1==4){
                            isCanClickUnbindButton=true;
                            unbindCodeButton.setText("获取验证码");
                        }
                    }

                    break;
                // Any other code is ignored.
                default:
                    break;
            }
        };
    };
}
