/*
 * Lists the files shared to the current user's room and opens one when its row is tapped. Three
 * seconds after the host activity is created, initview binds an adapter over Items and a row-click
 * handler, then calls getdata. getdata sends an asynchronous GET, parses the reply's "body" array
 * into JSON objects, and on the UI thread swaps them into Items and shows or hides the empty-state
 * view. Items is the one list that both the fragment and its adapter read. The two ICommunication
 * methods are empty.
 */
package com.daltetia.components.File;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetia.Model.App;
import com.daltetia.Model.User;
import com.daltetia.R;
import com.daltetia.components.Module.ICommunication;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileFragment extends Fragment implements ICommunication{

    /**
     * Same list object the adapter reads, so changing it on the UI thread and notifying the adapter
     * is enough to show new rows.
     */
    ArrayList<JSONObject> Items = new ArrayList<>();
    ListView listview ;
    /**
     * Set in initview just before getdata is called, so the reply handler finds it already
     * assigned.
     */
    MyCustomAdapter adpter;
    FilePlayer fp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("file getdata 0","file getdata 0");
        // Builds the list 3000 ms later, on the UI thread, because the Timer runs its task on its
        // own background thread. The timer then ends, and a view gone by then is left alone.
        final Activity activity = getActivity();
        final java.util.Timer timer = new java.util.Timer();
        timer.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("file getdata 1","file getdata 1");
                                if (getView() != null) {
                                    initview();
                                }
                            }
                        });
                    }
                },
                3000
        );
    }

    /**
     * Called only when the view exists, which the timer task checks; adpter must be assigned
     * before getdata, whose reply notifies it.
     */
    private void initview(){

        Log.d("file getdata 2","file getdata 2");


        ListView lv = getView().findViewById(R.id.fileListView);


        adpter = new FileFragment.MyCustomAdapter(Items);
        lv.setAdapter(adpter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes Items directly, since the list adds no header rows and
                // Items changes only on the UI thread.
                JSONObject data = Items.get(position);
                App.showbrowser(getActivity(),data);


                try {
                    // Only logs the row after it has been handed to App.showbrowser; a missing key
                    // throws here and is ignored, so the click is unaffected.
                    Log.d("file getdata","" + data.getString("title") + data.getString("url"));
                } catch (JSONException e) {

                }
            }
        });

        getdata();

    }

    private void getdata(){

        Log.d("file getdata 3","getdata");


        Log.d("file getdata 4","file getdata 4");
        OkHttpClient client = new OkHttpClient();

        // The parameters are appended to App.documenturl as is, with no separator or encoding
        // added.
        String url = App.documenturl + "action=getsharefile&room=" + User.room;
        Log.d("file getdata url",url);

        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();


        // Captured now because the reply arrives on an OkHttp worker thread and must be posted
        // back through this activity.
        final Activity activity = getActivity();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the list and the empty-state view keep what
                // they showed before.
                Log.d("file getdata",e.getMessage());


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls this for any HTTP status, so a reply that is not an object with a
                // "body" array fails to parse and ends as an empty list.
                String string = response.body().string().trim();
                Log.d("file getdata","===" + string + "===");
                final ArrayList<JSONObject> files = new ArrayList<>();

                try {
                    JSONObject obj = new JSONObject(string);
                    // A reply without a "body" array throws here, leaving files empty, so the list
                    // is cleared and the empty-state view is shown.
                    JSONArray arr = obj.getJSONArray("body");

                    // Each element must be an object: for a three-element array whose last entry
                    // is a string, getJSONObject(2) throws and two rows are shown.
                    for (int i=0; i < arr.length(); i++) {
                        JSONObject data = arr.getJSONObject(i);

                        // Collected here and shown on the UI thread in place of what was listed.
                        files.add(data);

                    }

                } catch (JSONException e) {
                    Log.d("file getdata",e.getMessage());


                }

                // View changes must go back to the UI thread; this also runs after a parse error,
                // with whatever items were read before it. A view gone by then is left alone.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        // The contents are replaced, not the list object, so the adapter keeps its
                        // reference; a second reply replaces the rows instead of adding to them.
                        Items.clear();
                        Items.addAll(files);
                        adpter.notifyDataSetChanged();

                        LinearLayout emptyv = getView().findViewById(R.id.fragment_file_empty);

                        if(Items.size() > 0){
                            emptyv.setVisibility(View.GONE);
                        }else{
                            emptyv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

        });
    }



    @Override
    public void setMessage(JSONObject msg) {

    }

    @Override
    public void getMessage() {

    }




    /**
     * An inner class, so getLayoutInflater and getResources below are the fragment's; each row
     * shows the same file icon and the item's title.
     */
    class MyCustomAdapter extends BaseAdapter{


        ArrayList<JSONObject> Items = new ArrayList<>();

        MyCustomAdapter(ArrayList<JSONObject> ctls){
            Items = ctls ;
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object getItem(int position) {
            return Items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just its position.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.file_row_view,null);
            ImageView image = row.findViewById(R.id.file_row_view_image);
            TextView title = row.findViewById(R.id.file_row_view_title);
            ImageView play = row.findViewById(R.id.file_row_view_play);

            image.setImageDrawable(getResources().getDrawable(R.drawable.file));

            try {

                // A row without a "title" keeps the layout's own text for that view.
                title.setText(Items.get(position).getString("title"));

            } catch (JSONException e) {

            }


            return row;
        }
    }

}
