/*
 * Runs a one-tap phone-number login with the RichAuth library and returns the outcome to the
 * activity that started this one. onCreate asks for the phone-state permission and starts
 * pre-login. A successful pre-login leads to getToken, which builds the custom authorization page
 * (its body comes from getContentView) and calls login. The token then goes to a phone-number
 * lookup, and a successful lookup ends in closeActivity. unopendata, closeme and closeActivity
 * each set RESULT_OK with an int result_type and a string result_string, so callers tell outcomes
 * apart by result_type, not by the result code.
 */
package com.daltetia.test;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.RichLogUtil;
import com.evledex.richoauthdemo.PhoneNumberNetForTencent;
import com.daltetia.R;
import com.daltetia.utils.BaseActivity;

public class AuthActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Passed to requestPermissions on API 23 and above; it holds only the phone-state permission.
     */
    public static final String[] MYPERMISSIONS = new String[]{permission.READ_PHONE_STATE};
    private static final int CHANNEL_INDEX = 1;
    private Button mNumberVerifyBtn;
    private Button mMainOpenLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        initView();
        // requestPermissions only starts the system prompt and returns, so preLogin below runs at
        // once without waiting for the user's answer.
        requestPermission();
        preLogin();
    }

    private void initView()
    {
        // The layout must define this id exactly as spelled here, or the listener call below
        // throws NullPointerException.
        mMainOpenLoginBtn = findViewById(R.id.mian_open_login_btn);

        mMainOpenLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the open-login button is handled; pressing it restarts the whole pre-login, token
        // and number flow, which can open the authorization page again.
        switch (v.getId()){
            case R.id.mian_open_login_btn:
                preLogin();
                break;
        }
    }

    private void requestPermission() {
        //android6.0 动态权限获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            // 1010 is the request code that the permission result reports back.
            ActivityCompat.requestPermissions(this, MYPERMISSIONS, 1010);
        }
    }

    /**
     * 预登录，成功后唤起授权页面，失败时返回结果并关闭
     */
    private void preLogin() {
        // Both outcomes arrive through the callback: success moves on to getToken, while failure
        // shows a hint about enabling cellular data and finishes with result_type -1 through
        // unopendata.
        RichAuth.getInstance().preLogin(this, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                RichLogUtil.e("预登录成功");
                getToken();
            }

            @Override
            public void onPreLoginFailure(String error) {
                RichLogUtil.e("预登录失败:" + error);
                Toast.makeText(AuthActivity.this, "若使用一键登录，请在设置里打开蜂窝数据。", Toast.LENGTH_SHORT).show();
                unopendata();
            }
        });
    }

    /**
     * 设置授权界面的视图通用类
     */
    private View getContentView(Context context, int layoutResID){
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rllp);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false, so the wrapper relativeLayout only supplies layout params for
        // inflation and is never returned; the cast requires the layout's root to be a
        // RelativeLayout, and each findViewById below needs its id in that layout or the call
        // after it throws NullPointerException.
        RelativeLayout relativeLayout1 = (RelativeLayout) layoutInflater.inflate(layoutResID, relativeLayout, false);
        /*-------------------------------------返回按钮--------------------------------------------*/
        ImageView backImageView = relativeLayout1.findViewById(R.id.cmcc_ouath_navi_return);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("退出页面");
                // The back arrow only closes the authorization page; this activity stays open and
                // no result is set.
                RichAuth.getInstance().closeOauthPage();
            }
        });

        /*---------------------------------号码归属查询-------------------------------------------*/
        ImageView logoImageView = relativeLayout1.findViewById(R.id.cmcc_ouath_image_logo);
        // The logo image here and the lock image below are set in code, replacing whatever the
        // layout gives them.
        logoImageView.setImageResource(R.drawable.auth);
        TextView stateTextView = relativeLayout1.findViewById(R.id.cmcc_ouath_state_text);
        int operator = -1;
        // Operator codes "1" to "3" map to 0 to 2, which selects the carrier notice. Any other
        // code leaves -1, which clears the notice.
        String operatorType = RichAuth.getInstance().getOperatorType(this);
        switch (operatorType){
            case "1":
                operator = 0;
                break;
            case "2":
                operator = 1;
                break;
            case "3":
                operator = 2;
                break;
        }


        switch(operator){
            case 0:
                stateTextView.setText("手机认证服务由中国移动提供");
                break;
            case 1:
                stateTextView.setText("手机认证服务由中国联通提供");
                break;
            case 2:
                stateTextView.setText("手机认证服务由中国电信提供");
                break;
            default:
                stateTextView.setText("");
        }

        /*-----------------------------------短信备选项-------------------------------------------*/
        ImageView otherWayImageView = relativeLayout1.findViewById(R.id.cmcc_ouath_other_way_psw);
        otherWayImageView.setImageResource(R.drawable.lock);
        // This option ends the flow directly through closeme, which sets result_type 0 and also
        // closes the authorization page.
        otherWayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("退出页面");
                closeme();
            }
        });

        /*-----------------------------------关闭按钮-------------------------------------------*/
        ImageView closeImageView = relativeLayout1.findViewById(R.id.cmcc_ouath_back);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("退出页面");
                RichAuth.getInstance().closeOauthPage();
                // No setResult runs on this path, so the caller receives RESULT_CANCELED with no
                // extras, unlike the three result methods at the end of the class.
                finish();
            }
        });

        return relativeLayout1;

    }

    /**
     * 获取token
     */
    private void getToken(){
        /*-------------------------------------UI自定义--------------------------------------------*/
        UIConfigBuild.Builder configBuild = new UIConfigBuild.Builder();
        // The page body is built once here, so the button listeners and the carrier notice are
        // fixed at the moment the config is built.
        configBuild.setAuthContentView(getContentView(this, R.layout.oauth_root_view2));
        configBuild.setStatusBar(Color.BLACK,false);
        configBuild.setOauthLogo(R.drawable.avator);
        /*-------------------------------------号码栏--------------------------------------------*/
        /*-------------------------------------设置号码字体大小--------------------------------------------*/
        configBuild.setNumberColor(Color.RED);
        configBuild.setNumberSize(20, false);

        configBuild.setNumberOffsetX(0);
        // The Y offsets of the number field (300), login button (380) and privacy text (440) are
        // spaced 80 and 60 apart; changing one without the others can make them overlap.
        configBuild.setNumFieldOffsetY(300);

        /*--------------------------------------登录按钮-------------------------------------------*/
        configBuild.setLoginBtnBg(R.drawable.selector_button_cucc);
        configBuild.setLoginBtnText("本机号码一键登录");
        WindowManager wm1 = this.getWindowManager();
        int width = wm1.getDefaultDisplay().getWidth();
        // Display width minus 60 leaves room for the left and right margins of 30 set below; a
        // display 1080 wide gives a button 1020 wide.
        configBuild.setLoginBtnWidth(width-60);
        configBuild.setLoginBtnHight(45);
        configBuild.setLoginBtnTextColor(Color.WHITE);
        configBuild.setLogBtnOffsetY(380);
        configBuild.setLogBtnMarginLeft(30);
        configBuild.setLogBtnMarginRight(30);
        //授权协议栏选框尺寸设置
        configBuild.setProtocolSelected(false);
        configBuild.checkBoxImageWidth = 20;
        configBuild.checkBoxImageheight = 20;
        /*---------------------------------------协议-------------------------------------------*/
        /*----------------------------------------用户注册服务协议--------------------------------------------*/
        configBuild.setProtocol("用户注册服务协议","https://www.app.example/wap/tmpl/member/document.html");
        configBuild.setSecondProtocol("隐私协议","https://www.app.example/wap/tmpl/member/secret.html");
        configBuild.setThirdProtocol("儿童个人信息保护规则","https://www.app.example/wap/tmpl/member/child_xieyi.html");
        /*----------------------------------------协议描述字段--------------------------------------------*/
        configBuild.setPrivacyContentText("阅读并同意$$运营商条款$$、用户注册服务协议、隐私协议、儿童个人信息保护规则");
        // The content text set above repeats the three names given to setProtocol,
        // setSecondProtocol and setThirdProtocol, so renaming an agreement means editing both
        // places.
        configBuild.setPrivacyColor(Color.RED,Color.BLACK);
        configBuild.setPrivacyOffsetY(440);
        configBuild.setPrivacyMarginLeft(30);
        configBuild.setPrivacyMarginRight(30);
        configBuild.setPrivacyTextSize(12);
        configBuild.setClauseBaseColor(Color.BLACK);
        configBuild.setClauseColor(Color.RED);


        configBuild.setIsGravityCenter(false);

        /*-------------------------------------协议栏标题--------------------------------------------*/
        /*-------------------------------------设置顶部NavigationBar  背景颜色字体线色、标题颜色--------------------------------------------*/
        configBuild.setPrivacyNavBgColor(Color.RED);
        configBuild.setPrivacyNavTextColor(Color.BLACK);
        configBuild.setPrivacyNavTextSize(15);

        configBuild.setAuthPageWindowMode(false)
                .setAuthPageWindowWith(300)
                .setAuthPageWindowHight(300)
                .setAuthPageWindowOffsetX(0)
                .setAuthPageWindowOffsetY(0)
                .setAuthPageWindowThemeId(R.style.loginDialog)
                .setAuthPageWindowBottom(0);
        configBuild.setAuthPageActIn("in_activity","out_activity");
        configBuild.setAuthPageActOut("in_activity","out_activity");
        // build() must come after every setter call, since login below receives only the built
        // uiConfigBuild.
        UIConfigBuild uiConfigBuild = configBuild.build();

        // Of the four callbacks, only token success continues the flow; token failure and the
        // other-way result show a toast and leave this activity open, and the back-press callback
        // only logs.
        RichAuth.getInstance().login(this, new TokenCallback() {
            @Override
            public void onTokenSuccessResult(String token, String MonitorMsg) {
                //获取token成功，用token请求手机号码
                RichLogUtil.e("token获取成功");
                // The token and the MonitorMsg string from the library are both passed on to the
                // number lookup.
                getPhoneNumberFromTencent(token, MonitorMsg);
            }

            @Override
            public void onTokenFailureResult(String error) {
                //获取token失败回调（内部含有获取失败的错误信息）
                RichLogUtil.e("onTokenFailureResult" + error);
                Toast.makeText(AuthActivity.this, "获取失败:" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOtherLoginWayResult() {
                //使用其他方式登录回调
                RichLogUtil.e("使用其他方式登录");
                Toast.makeText(AuthActivity.this, "其他登录方式", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBackPressedListener() {
                //授权界面点击返回按钮的回调
                RichLogUtil.e("返回监听事件");
            }
        }, uiConfigBuild);
    }

    /**
     * 获取最终号码的方法
     */
    private void getPhoneNumberFromTencent(String token, String MonitorMsg) {

        // A new helper is created on each call and reports through its listener; the success
        // branch posts closeActivity with runOnUiThread, which runs it at once if already on the
        // UI thread.
        PhoneNumberNetForTencent phoneNumberNet = new PhoneNumberNetForTencent(this);
        phoneNumberNet.setOnPhoneNumberListener(new PhoneNumberNetForTencent.OnPhoneNumberListener() {
            @Override
            public void onPhoneNumberSuccess(final String phoneNumber) {
                AuthActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity(phoneNumber);
                    }
                });
            }

            @Override
            public void onPhoneNumberFailure(String error) {
                // On failure the activity stays open and no result is set.
                Toast.makeText(AuthActivity.this, "获取号码失败:" + error, Toast.LENGTH_SHORT).show();
                RichLogUtil.e("获取号码失败: " + error);
            }
        });
        phoneNumberNet.getPhoneNumber(token, MonitorMsg);
    }


    /**
     * Pre-login failure result: result_type -1 with an empty result_string, then finish.
     */
    public void unopendata() {
        Intent dataIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putInt("result_type", -1);
        mBundle.putString("result_string", "");
        dataIntent.putExtras(mBundle);
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    /**
     * Other-way result: result_type 0 with an empty string; setResult must come before finish to
     * be delivered, and closeOauthPage then dismisses the library's authorization page as well.
     */
    public void closeme() {
        Intent dataIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putInt("result_type", 0);
        mBundle.putString("result_string", "");
        dataIntent.putExtras(mBundle);
        setResult(RESULT_OK, dataIntent);
        finish();
        RichAuth.getInstance().closeOauthPage();
    }

    /**
     * Success result: result_type 1 with the obtained number in result_string, in the same order
     * of steps as closeme.
     */
    public void closeActivity(String phone) {
        Intent dataIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putInt("result_type", 1);
        mBundle.putString("result_string", phone);
        dataIntent.putExtras(mBundle);
        setResult(RESULT_OK, dataIntent);
        finish();
        RichAuth.getInstance().closeOauthPage();
    }
}
