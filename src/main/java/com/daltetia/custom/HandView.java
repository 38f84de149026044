/*
 * Provides a raise-hand control for a room participant, built as a compound view with two button
 * groups that are swapped in and out. Tapping the hand-on group does one of two things: when the
 * room's autoMic is 1, it switches the user's video and mic on directly; otherwise it broadcasts a
 * hand request through App.im and starts a cooldown held in second. Tapping the hand-off group
 * sends an off change if video or mic is on, then shows the hand-on group again. The owner calls
 * setdisplay to keep the groups in step with the mic state reported from elsewhere.
 */
package com.daltetia.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltetia.Model.App;
import com.daltetia.Model.User;
import com.daltetia.R;

import java.util.Timer;
import java.util.TimerTask;

public class HandView extends LinearLayout {

    LinearLayout handongroup;
    LinearLayout handoffgroup;
    /**
     * Seconds left in the hand-request cooldown, where 0 means a new request may be sent. The
     * timer thread writes it and the click handler on the UI thread reads it.
     */
    int second=0;
    public HandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.handlayout, this);
        handongroup=findViewById(R.id.handongroup);
        handoffgroup=findViewById(R.id.handoffgroup);
        // The view starts with only the hand-on group visible, the same layout setdisplay gives
        // for "off".
        handoffgroup.setVisibility(GONE);
        handongroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handon();
            }
        });
        handoffgroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handoff();
            }
        });
    }

    // Escapes a value for use inside a JSON string literal
    private static String jsonEscape(Object value){
        return String.valueOf(value).replace("\\","\\\\").replace("\"","\\\"");
    }

    public void handon(){

        // The tap is rejected with a toast when video or mic is already on, so no message is sent.
        if(User.video.equals("on")||User.mic.equals("on")){
            Toast.makeText(getContext(), "您的摄像头或者麦克风已经打开。", Toast.LENGTH_SHORT).show();
            return;
        }
        // With autoMic equal to 1, both fields are set to on in one message, and this branch
        // starts no cooldown.
        if(App.roominfo.get("autoMic").getAsInt()==1){
            App.im.send("{\"action\":\"changeuserfields\",\"keys\":\"video,mic\",\"values\":\"on,on\",\"id\":\""+jsonEscape(User.id)+"\",\"username\":\""+jsonEscape(User.username)+"\",\"role\":\""+jsonEscape(User.role)+"\",\"room\":\""+jsonEscape(User.room)+"\"}");
        }else{
            // A non-zero second means the previous request's cooldown is still running.
            if(second!=0){
                Toast.makeText(getContext(), "请稍等片刻再申请。", Toast.LENGTH_SHORT).show();
                return;
            }

            App.im.send("{\"action\":\"broadcast\",\"type\":\"hand\",\"id\":\""+jsonEscape(User.id)+"\",\"username\":\""+jsonEscape(User.username)+"\",\"room\":\""+jsonEscape(User.room)+"\",\"role\":\""+jsonEscape(User.role)+"\"}");
            Toast.makeText(getContext(), "你的申请已经发送，请等待审核。", Toast.LENGTH_SHORT).show();
            Log.d("handon","handon");
            // Starts the App.handtime (15 s) cooldown. The timer lowers second once per second, so it
            // reaches 0 after that many ticks, and the timer cancels itself on the next tick.
            second=App.handtime;
            final Timer timer= new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(second<=0){
                        timer.cancel();
                        second=0;
                    }else{
                        second--;
                    }
                }
            }, 1000, 1000);
        }


    }
    public void handoff(){
        // The off change is sent only when a device is on, and it sets both video and mic to off
        // together.
        if(User.video.equals("on")||User.mic.equals("on")){
            App.im.send("{\"action\":\"changeuserfields\",\"keys\":\"video,mic\",\"values\":\"off,off\",\"id\":\""+jsonEscape(User.id)+"\",\"username\":\""+jsonEscape(User.username)+"\",\"room\":\""+jsonEscape(User.room)+"\",\"role\":\""+jsonEscape(User.role)+"\"}");
            Log.d("handoff","handoff");
        }

        // The groups are reset to hand-on even when nothing was sent, so any tap returns the view
        // to its idle layout.
        handongroup.setVisibility(VISIBLE);
        handoffgroup.setVisibility(GONE);
    }

    /**
     * "on" (the mic is on) shows the hand-off group, "off" the hand-on group. Other values leave
     * visibility unchanged. A null value throws NullPointerException in the switch.
     */
    public void setdisplay(String micvalue){
        switch (micvalue){
            case "on":
                handongroup.setVisibility(GONE);
                handoffgroup.setVisibility(VISIBLE);
                break;
            case "off":
                handongroup.setVisibility(VISIBLE);
                handoffgroup.setVisibility(GONE);
                break;
        }
    }

}
