/*
 * Shows a test screen and adds one button at runtime to the livetest_group container; tapping the
 * button calls initPublisher, which has an empty body.
 */
package com.daltetia.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daltetia.R;

public class LiveTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetest);

        test();
    }


    private void test() {
        // The button is created in code rather than in the layout, and it is added to the group
        // without explicit layout params.
        Button button = new Button(this);
        button.setText("按钮一");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPublisher();
            }
        });
        LinearLayout layout = findViewById(R.id.livetest_group);
        // activity_livetest must contain a LinearLayout with id livetest_group, or the assignment here
        // fails.
        layout.addView(button);
    }

    private void initPublisher() {
    }
}
