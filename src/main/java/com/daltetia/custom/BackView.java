/*
 * Wraps a back button in a compound LinearLayout. The constructor inflates R.layout.backview into
 * this view and routes the button's click to goback, which forwards to whatever BackViewListener
 * the owner has assigned to the public listener field.
 */
package com.daltetia.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daltetia.R;

public class BackView extends LinearLayout {

    LinearLayout back;
    int second=0;
    public  BackViewListener listener;
    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.backview, this);
        back=findViewById(R.id.cmcc_ouath_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goback();
            }
        });
    }
    public void goback(){
        // With no listener assigned, a click is simply dropped.
        if(listener!=null){
            listener.goback();
        }
    }

    public interface BackViewListener {
        public void goback();
    }

}
