package com.daltetia.components.endTime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetia.Model.App;
import com.daltetia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link endTimeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class endTimeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public endTimeListener listener;
    private String mParam1;
    private String mParam2;

    private Timer timer;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment endTimeFragment.
     */
    public static endTimeFragment newInstance(String param1, String param2) {
        endTimeFragment fragment = new endTimeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public endTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_end_time, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {refreshtime();}
        };

        // The first check runs 3 s after creation and then every 3 s. It runs on the Timer's
        // background thread, not the UI thread.
        timer.schedule(task, 3000, 3000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is already null if refreshtime saw the end time pass, because refreshtime cancels
        // and clears it there.
        Timer timer=this.timer;
        if(timer!=null){
            timer.cancel();
        }
    }

    // Checks the room's end time and notifies the listener once it has passed
    public void refreshtime(){
        if(!App.roominfo.has("endtime")){
            Log.i("refreshtime","endtime is undefined");
            return;
        }
        String endtime=App.roominfo.get("endtime").isJsonNull()?null:App.roominfo.get("endtime").getAsString();

        if(endtime==null||endtime.equals("")){
            Log.i("refreshtime","endtime is null");
        }else{

                // Parsing uses the device's default time zone and needs the exact pattern
                // yyyy-MM-dd HH:mm:ss. Text that does not match only prints a stack trace.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                //结束时间
                    long end = formatter.parse(endtime).getTime();

                    if(System.currentTimeMillis()>end){
                        // Cancelling stops further checks, so the listener is notified at most
                        // once per timer. endTime() is called on the timer thread.
                        timer.cancel();
                        timer=null;
                        if(listener!=null){
                            listener.endTime();
                        }
                    }
                    Log.i("refreshtime",end+"");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }



    }
    /**
     * Turns yyyy-MM-dd HH:mm:ss text into Unix seconds as a string, so 1500000000123 ms gives
     * "1500000000". An empty string gives the current time, and any parse exception gives "".
     */
    public static String dateToStamp(String s) {

        String date="";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(!("").equals(s)){
            try {
                date = String.valueOf(f.parse(s).getTime()/1000);
            } catch (Exception e) {
                System.out.println("参数为空！");
            }
        }else{
            date = String.valueOf(System.currentTimeMillis()/1000);
        }

        return date;
    }

    /**
     * Callback notified when the room's end time has passed.
     */
    public interface endTimeListener {
        public void endTime();
    }
}
