/*
 * Shows the policy screen by inflating its layout; it does nothing else.
 */
package com.daltetia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PolicyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);



    }

}
