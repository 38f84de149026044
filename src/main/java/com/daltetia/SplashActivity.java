/*
 * Shows a splash screen that asks for agreement or, once agreement is stored, initializes the app
 * and opens BrowserActivity. Agreement lives under "agree": a missing value brings up the dialog.
 * Agreeing stores "true", initializes the app and opens the browser at once, while declining
 * closes the screen. Three seconds after creation, a delayed check opens the browser for a user
 * who agreed earlier.
 */
package com.daltetia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.daltetia.Popup.ShowAgrementDialog;
import com.daltetia.utils.App;

public class SplashActivity extends AppCompatActivity {
    Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);



        // Any stored value skips the dialog, even one other than "true". The delayed check then
        // proceeds only for "true".
        if(App.getInstance().sharedPreferencesUtils.getString("agree")==null) {
            ShowAgrementDialog dialog=new ShowAgrementDialog(this);
            dialog.show();
            dialog.setOnBtnClickListener(integer ->{
                if (integer == ShowAgrementDialog.AGREE) {
                    //同意
                    App.getInstance().sharedPreferencesUtils.putStr("agree","true");
                    dialog.dismiss();
                    App.getInstance().initapp() ;
                    //跳转

                    Intent intent = new Intent();
                    intent.setClass(this, BrowserActivity.class);
                    this.startActivity(intent);
                    // Clearing the pending runnable stops it from calling initapp a second time
                    // and from starting a second BrowserActivity.
                    mHandler.removeCallbacksAndMessages(null);
                    finish();
                }else if(integer==ShowAgrementDialog.DISAGREE){
                    //不同意
                    dialog.dismiss();
                    finish();
                }
            });
        }
        // This runs 3000 ms after onCreate unless the user has agreed in the dialog before then. It
        // only opens the browser when "agree" already holds "true".
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            String agree = App.getInstance().sharedPreferencesUtils.getString("agree");
            if(agree!=null && agree.equals("true")) {
                App.getInstance().initapp() ;
                //跳转

                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, BrowserActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }

            }
        }, 3000);


    }

}
