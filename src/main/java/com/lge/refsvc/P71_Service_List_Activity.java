/*
 * Lists the usage records saved in the usage folder and lets the user open a record's location on
 * a map, delete it, or upload it alone or in a batch with the rest. get_usage_file reads each file
 * it can open into two parallel arrays, one for names and one for JSON text, and the adapter shows
 * one row per name. Each button opens the shared confirm dialog, and the confirm listener picks
 * the action by comparing the dialog's current message. Uploads go through CNetwork and report
 * back as messages to mHander. That handler deletes accepted files and, in a batch, starts the
 * next upload only after the previous one has answered.
 */
package com.lge.refsvc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

public class P71_Service_List_Activity  extends BaseActivity {

    /**
     * Handler message codes. The first pair drives the send-all batch and the second pair a
     * single-row send. send_service_data is told which pair to post, so one method serves both.
     */
    private final int USAGE_SEND_SUCCESS = 1;
    private final int USAGE_SEND_FAIL = 2;
    private final int USAGE_SINGLE_SEND_SUCCESS = 3;
    private final int USAGE_SINGLE_SEND_FAIL = 4;

    private TextView titleTextView = null;
    private ImageView sendAllBtn = null;

    private ListView listView = null;
    private ServiceListAdapter listAdapter = null;

    /**
     * Parallel arrays filled by get_usage_file: index i in both refers to the same file, and list
     * row positions index into them as well.
     */
    private String[] usage_file_name = null;
    private String[] usage_json_data = null;

    /**
     * Batch counters. usage_total_count is the number of files read, usage_send_count is the index
     * of the file being sent (and so the number already attempted), and usage_send_fail_count
     * counts failed sends. get_usage_file resets all three.
     */
    private int usage_total_count = 0;
    private int usage_send_count = 0;
    private int usage_send_fail_count = 0;

    private SessionManager session = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p71_servicelist);

            // Supplies the server address that send_service_data puts in front of /add_svc.
            session = new SessionManager(this);

            DebugLog.v("refsvc", "P71_Service_List_Activity");

            setLayout();

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    protected void onResume() {
        DebugLog.v("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        DebugLog.v("onPause");
        super.onPause();
    }

    private void setLayout() {
        try {
            titleTextView = (TextView)findViewById(R.id.title_text_view);
            titleTextView.setText(getString("txt_non_transfer_svc_content"));

            sendAllBtn = (ImageView)findViewById(R.id.send_all_btn);
            sendAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only shows the prompt. The batch starts in onConfirmListener once this
                    // message is confirmed.
                    customDialog.setConfig(
                            getString("msg_send_all_file")
                            , null
                            , true);
                    customDialog.show();
                }
            });

            listView = (ListView) findViewById(R.id.list_view);

            // Set before any button can open the dialog, so every prompt reaches the one listener
            // below.
            customDialog.setListener(cutomDialogButtonListener);

            // Must run after sendAllBtn is looked up, because get_usage_file shows or hides that
            // button. It must also run before the adapter is built, since it fills
            // usage_file_name.
            get_usage_file();

            // The adapter keeps its own copy of the names, so later reloads reach it only through
            // notifyDataSetChanged(String[]).
            listAdapter = new ServiceListAdapter(this, R.layout.list_item_suage, usage_file_name);
            listView.setAdapter(listAdapter);

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Shared by all three prompts. The action is chosen by matching the dialog's current message
     * against the message each button set, so a new prompt needs its own message and its own
     * branch here.
     */
    private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {
        @Override
        public void onConfirmListener() {

            try {
                customDialog.dismiss();
                if (customDialog.getMainMsgResId().equals(getString("msg_clean_file"))) {
                    // The row's delete button set the selected position before the dialog opened.
                    // The list refreshes and the toast appears only if the file really was
                    // removed.
                    if(deleteFile(usage_file_name[listAdapter.getSelectedPosition()]))
                    {
                        refreshList();
                        Toast.makeText(getApplicationContext(), getString("msg_clean_success"), Toast.LENGTH_SHORT).show();
                    }
                }else if (customDialog.getMainMsgResId().equals(getString("msg_send_file"))) {
                    showProgressDialog(getString("txt_send"));
                    // Posts the single-send codes with isSendAll false, so the batch counters are
                    // left untouched.
                    send_service_data(listAdapter.getSelectedPosition(), USAGE_SINGLE_SEND_SUCCESS, USAGE_SINGLE_SEND_FAIL,false);
                }else if (customDialog.getMainMsgResId().equals(getString("msg_send_all_file"))) {
                    // usage_send_count is 0 here because the last reload reset it, so the batch
                    // starts with the first file. Each reply in mHander then starts the next
                    // upload.
                    showProgressDialog(getString("txt_total")+" : "+ usage_total_count +"/"+getString("txt_send")+" : "+usage_send_count);
                    send_service_data(usage_send_count, USAGE_SEND_SUCCESS, USAGE_SEND_FAIL, true);
                }

            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        @Override
        public void onCancelListener() {
            customDialog.dismiss();
        }
    };

    /**
     * Adapter over a copy of the file names. Each row shows its 1-based number and a date text
     * built from the name, plus map, delete and send buttons whose click handlers capture that
     * row's position.
     */
    private class ServiceListAdapter extends BaseAdapter {
        private Context context;
        private int layout;

        private String[] items;
        private LayoutInflater inflater;
        /**
         * -1 until a row's delete or send button is pressed. One value is shared by all rows, and
         * the latest press overwrites it.
         */
        private int selectedPosition = -1;

        public ServiceListAdapter(Context context, int alayout, String[] avalues) {
            this.context = context;
            this.layout = alayout;

            // A null array becomes an empty one, so getCount returns 0 instead of throwing.
            if (avalues != null)
                this.items = avalues.clone();
            else
                this.items = new String[0];
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Overload that swaps in a copy of the new names, then calls the base notifyDataSetChanged
         * so the ListView redraws its rows.
         */
        public void notifyDataSetChanged(String[] values) {

            if (values != null)
                this.items = values.clone();
            else
                this.items = new String[0];

            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Turns a name such as usage_a_b_c_d into "a-b-c d". replace removes every "usage_"
            // piece, split on "_" gives [a, b, c, d], and only the first four parts are joined.
            // Extra parts are dropped, and fewer than four parts throw an exception that getView
            // catches.
            String date = items[position].replace("usage_","");
            String[] temp = date.split("_");
            date = temp[0]+"-"+temp[1]+"-"+temp[2]+" "+temp[3];

            return date;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {

                // Rows are recycled. Every listener is attached again on each call, so a reused
                // view's buttons act on its new position.
                if (convertView == null)
                    convertView = inflater.inflate(layout, null);

                String date = (String) getItem(position);

                TextView indexTextView = (TextView) convertView.findViewById(R.id.number_text_view);
                TextView dateTextView = (TextView) convertView.findViewById(R.id.title_text_view);

                TextView mapBtn = (TextView) convertView.findViewById(R.id.map_btn);
                mapBtn.setText(getString("txt_map"));
                mapBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads the JSON at the same index as the row's name. usage_location
                            // is expected as text in the form "lat|lon".
                            JSONObject jsonObject = new JSONObject(usage_json_data[position]);
                            String location = jsonObject.getString("usage_location");

                            // The pipe is escaped because split takes a regex. An unescaped |
                            // would match the empty string and split the text into single
                            // characters.
                            String[] temp_location = location.split("\\|");

                            // For example, "12.5|99.1" becomes geo:12.5,99.1, which ACTION_VIEW
                            // hands to whichever app handles geo URIs.
                            Uri gmmIntentUri = Uri.parse("geo:"+temp_location[0]+","+temp_location[1]);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(mapIntent);

                        }catch (Exception e){
                            // Any failure shows this same toast: bad JSON, a missing key, fewer
                            // than two parts, or no app able to open the URI.
                            Toast.makeText(context,getString("txt_no_location_data"),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                TextView deleteBtn = (TextView) convertView.findViewById(R.id.delete_btn);
                deleteBtn.setText(getString("txt_delete"));
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Stored before the dialog opens, so the confirm listener can read it
                            // through getSelectedPosition.
                            selectedPosition = position;
                            customDialog.setConfig(
                                    getString("msg_clean_file")
                                    , null
                                    , true);
                            customDialog.show();
                        }catch (Exception e) {
                            DebugLog.e(e);
                        }
                    }
                });

                TextView sendBtn = (TextView) convertView.findViewById(R.id.send_btn);
                sendBtn.setText(getString("txt_send"));
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectedPosition = position;
                            customDialog.setConfig(
                                    getString("msg_send_file")
                                    , null
                                    ,true);
                            customDialog.show();
                        }catch (Exception e) {
                            DebugLog.e(e);
                        }
                    }
                });

                // Row numbers are shown 1-based, while positions stay 0-based.
                indexTextView.setText((position+1)+"");
                dateTextView.setText(date);

            } catch (Exception e) {
                DebugLog.e(e);
            }

            return convertView;
        }
    }


    @Override
    public boolean deleteFile(String fileName){
        try {
            DebugLog.v("refsvc", "P70");
            File file = new File(AppConfig.SAVE_PATH_USAGE, fileName);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
        return  false;
    }


    /**
     * Rereads the folder and passes the new names to the adapter. Because get_usage_file runs
     * first, the batch counters are reset as well.
     */
    public void refreshList(){

        try {
            get_usage_file();

            listAdapter.notifyDataSetChanged(usage_file_name);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
    private boolean deleteDirectory(String directoryname) {
        try {
            DebugLog.v("refsvc", "P70");
            File file = new File(directoryname);

            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
        return true;
    }


    /**
     * Orders files oldest first by last-modified time, and files with equal times compare as
     * equal.
     */
    class ModifiedDate implements Comparator<File>
    {
        @Override
        public int compare(File o1, File o2) {

            if(o1.lastModified() > o2.lastModified()) {
                return 1;
            } else if(o1.lastModified() == o2.lastModified()) {
                return 0;
            } else {
                return -1;
            }

        }
    }

    /**
     * Reads each entry of the usage folder whole into a string using the platform default charset,
     * and records its name at the same index. Entries that fail to open or read, such as
     * subdirectories, are skipped. The order is whatever File.listFiles returns, which is not
     * sorted. With no folder or no entries, both arrays become empty, all counters become zero and
     * the send-all button is hidden.
     */
    private void get_usage_file(){
        FileInputStream fis = null;

        try {
            DebugLog.v("refsvc", "get_usage_file");
            File dirPath = new File(AppConfig.SAVE_PATH_USAGE);

            if(dirPath.exists()){
                File[] files = dirPath.listFiles();

                usage_send_count = 0;
                usage_send_fail_count = 0;
                usage_total_count = 0;

                if (files.length > 0) {
                    int i = 0;
                    usage_json_data = new String[files.length];
                    usage_file_name = new String[files.length];

                    for (File file : files) {
                        try {
                            fis = new FileInputStream(file);
                            // available() serves as the file's size, and one read fills the buffer
                            // from the start of the file.
                            byte[] buffer = new byte[fis.available()];

                            fis.read(buffer);
                            fis.close();

                            usage_json_data[i] = new String(buffer);
                            usage_file_name[i] = file.getName();

                            i++;

                        } catch (Exception e) {
                            DebugLog.e("refsvc", "err : " + e.getMessage());
                        }
                    }
                    // A file that can't be read is left out, so the arrays and the total hold only
                    // the files read.
                    usage_total_count = i;
                    usage_json_data = Arrays.copyOf(usage_json_data, i);
                    usage_file_name = Arrays.copyOf(usage_file_name, i);
                    sendAllBtn.setVisibility(View.VISIBLE);

                }else{
                    sendAllBtn.setVisibility(View.GONE);
                    usage_send_count = 0;
                    usage_send_fail_count = 0;
                    usage_json_data = new String[0];
                    usage_file_name = new String[0];
                    usage_total_count = 0;
                }
            }else{
                sendAllBtn.setVisibility(View.GONE);
                usage_send_count = 0;
                usage_send_fail_count = 0;
                usage_json_data = new String[0];
                usage_file_name = new String[0];
                usage_total_count = 0;
            }


        } catch (Exception e) {
            DebugLog.e(e);
        }

    }

    private void usage_file_delete(){
        try {
            DebugLog.v("refsvc", "usage_file_delete");
            File fileName = new File(AppConfig.SAVE_PATH_USAGE, usage_file_name[usage_send_count]);
            if (fileName.exists()) {
                fileName.delete();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void send_service_data(){
        try {

            JSONObject jsonObjects = new JSONObject(usage_json_data[usage_send_count]);

            String url = session.getServerAddress() + "/add_svc";

            DebugLog.i("refsvc", "send_service_data address: " + url);

            CNetwork mNetwork = new CNetwork();
            mNetwork.getString(this, url, jsonObjects, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if ("true".equals(response)) {
                        DebugLog.i("refsvc", "send_service_data response  true");
                        mHander.sendEmptyMessage(USAGE_SEND_SUCCESS);
                    }else {
                        usage_send_fail_count++;
                        mHander.sendEmptyMessage(USAGE_SEND_FAIL);
                        DebugLog.i("refsvc", "send_service_data response  false");

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showVolleyError(error, null);
                    usage_send_fail_count++;
                    mHander.sendEmptyMessage(USAGE_SEND_FAIL);
                    DebugLog.e("refsvc", "send_service_data err : " + error.getMessage());
                }
            });


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString("msg_add_service_info_fail"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads the record at send_count as JSON to the server's /add_svc path and reports the
     * outcome to mHander with the given codes. A reply body of exactly "true" counts as success.
     * Any other body, a Volley error or a local exception counts as failure. In a batch, the
     * failure count rises here, before the handler moves the index on.
     */
    private void send_service_data(final int send_count, final int handlerMsgSuccess, final int hendlerMsgFail, final boolean isSendAll){
        try {

            JSONObject jsonObjects = new JSONObject(usage_json_data[send_count]);
            final String url = session.getServerAddress() + "/add_svc";

            DebugLog.i("refsvc", "send_service_data address: " + url);

            CNetwork mNetwork = new CNetwork();
            mNetwork.getString(this, url, jsonObjects, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An exact string match, so a body such as "True" or "true" with whitespace
                    // around it counts as a failure.
                    if ("true".equals(response)) {
                        DebugLog.i("refsvc", "response  true");
                        mHander.sendEmptyMessage(handlerMsgSuccess);
                    }else {
                        if(isSendAll)
                            usage_send_fail_count++;

                        mHander.sendEmptyMessage(hendlerMsgFail);
                        DebugLog.i("refsvc", "response  false");

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error is shown to the user, and the code then follows the same failure
                    // path as a non-"true" reply.
                    showVolleyError(error, null);

                    if(isSendAll)
                        usage_send_fail_count++;

                    mHander.sendEmptyMessage(hendlerMsgFail);
                    DebugLog.e("refsvc", "P70 err : " + error.getMessage());
                }
            });


        } catch (Exception e) {
            // A file that can't be sent counts as a failed send, so a batch goes on with the next.
            if(isSendAll)
                usage_send_fail_count++;
            mHander.sendEmptyMessage(hendlerMsgFail);
            Toast.makeText(getApplicationContext(), getString("msg_add_service_info_fail"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created on the thread that builds the activity, so replies are handled one at a time there.
     * Each batch step starts the next upload only after this handler has processed the previous
     * result.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case USAGE_SEND_SUCCESS:
                        DebugLog.i("refsvc", "handler usage send success");

                        // The file is deleted before the increment, because the index still points
                        // at the file just sent. The arrays are not reloaded mid-batch, so the
                        // indexes stay valid.
                        deleteFile(usage_file_name[usage_send_count]);
                        usage_send_count++;

                        DebugLog.i("refsvc", "usage_send_count : "+usage_send_count+" usage_send_fail_count: "+usage_send_fail_count);

                        changeProgressMessage(getString("txt_total")+" : "+ usage_total_count +"/"+getString("txt_send")+" : "+usage_send_count);

                        // When the last file succeeds, the batch ends with a reload of whatever
                        // remains and a success toast.
                        if(usage_send_count < usage_total_count) {
                            send_service_data(usage_send_count, USAGE_SEND_SUCCESS, USAGE_SEND_FAIL, true);
                        }else{
                            dismissProgressDialog();
                            refreshList();

                            Toast.makeText(getApplicationContext(), getString("msg_send_success"), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case USAGE_SEND_FAIL:
                        DebugLog.i("refsvc", "handler usage send fail");
                        usage_send_count++;
                        DebugLog.i("refsvc", "Pusage_send_count : "+usage_send_count+" usage_send_fail_count: "+usage_send_fail_count);
                        changeProgressMessage(getString("txt_total")+" : "+ usage_total_count +"/"+getString("txt_send")+" : "+usage_send_count);

                        if(usage_send_count < usage_total_count) {
                            send_service_data(usage_send_count, USAGE_SEND_SUCCESS, USAGE_SEND_FAIL, true);
                        }else{
                            dismissProgressDialog();
                            // Turns attempts into successes for the toast. With 3 files where only
                            // the third fails, send_count is 3 and fail_count is 1, so 2 is shown
                            // as sent.
                            usage_send_count = usage_send_count -usage_send_fail_count;

                            Toast.makeText(getApplicationContext(),
                                    getString("txt_total")+" : "+ usage_total_count +"/"+getString("txt_send")+" : "+usage_send_count
                                    , Toast.LENGTH_SHORT).show();
                            // Reloading the files left also resets the counters for the next run.
                            refreshList();
                        }

                        break;
                    case USAGE_SINGLE_SEND_SUCCESS:
                        dismissProgressDialog();
                        DebugLog.i("refsvc", "handler usage send success");
                        // Deletes the row that was selected when the send dialog opened. The list
                        // refreshes only if that delete succeeds.
                        if(deleteFile(usage_file_name[listAdapter.getSelectedPosition()])) {
                            refreshList();
                            Toast.makeText(getApplicationContext(), getString("msg_send_success"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case USAGE_SINGLE_SEND_FAIL:
                        dismissProgressDialog();
                        // The file is kept, so it stays listed and can be sent again.
                        Toast.makeText(getApplicationContext(), getString("txt_send_fail"), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    };

}
