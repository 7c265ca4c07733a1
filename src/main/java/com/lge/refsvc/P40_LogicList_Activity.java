/*
 * Lists the service logics for one model code and stores the one the user picks, so later screens
 * can run it from local data. onCreate reads the extras, opens the two DB helpers and calls
 * loadLogics. loadLogics reads the local table or fetches from the server and merges the result
 * with ObjectUtil.checkUpdate. showLogics then splits the list into the groups and children fields
 * that LogicListAdapter reads on every call. A child click goes to selectLogic, which persists
 * through saveLogic when online and then starts P50. Each DB helper is opened and closed around
 * every use.
 */
package com.lge.refsvc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.ObjectUtil;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.db.DBHelperLogic;
import com.lge.refsvc.db.DBHelperProtocol;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CSvcLogic;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service logics for a model code, grouped by category2_str and marked install / update / stay
 * against the local table. Online they come from "/get_logics/{code}"; after an offline login
 * from the local table. A chosen logic is stored (logic, protocol, flowchart file
 * SAVE_PATH_FLOW/chn_id.txt) and P50 is opened with it.
 */
public class P40_LogicList_Activity extends BaseActivity {
    private CUser user;
    private String code_value;
    private String code_format;
    private String rnn_no;

    private TextView list_title;
    private ExpandableListView listView;
    private LogicListAdapter listAdapter;

    /**
     * Both are replaced as a whole by showLogics. The adapter reads these fields directly, so
     * notifyDataSetChanged after the swap is enough to redraw.
     */
    private ArrayList<String> groups = new ArrayList<String>();
    private HashMap<String, ArrayList<CSvcLogic>> children = new HashMap<String, ArrayList<CSvcLogic>>();

    private SessionManager session;
    private DBHelperLogic dbLogic;
    private DBHelperProtocol dbProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p40_logiclist);
            DebugLog.i("refsvc", "P40");

            // model_sno, rnn_no and user are only passed along to P50; code_value also selects the
            // local rows and the server path.
            user = getIntent().getParcelableExtra("user");
            code_value = getIntent().getStringExtra("code_value");
            code_format = getIntent().getStringExtra("code_format");
            rnn_no = getIntent().getStringExtra("rnn_no");
            DebugLog.i("refsvc", "P40 code : " + code_value + " format : " + code_format);

            session = new SessionManager(this);
            dbLogic = new DBHelperLogic(getApplicationContext());
            dbProtocol = new DBHelperProtocol(getApplicationContext());
            customDialog.setListener(cutomDialogButtonListener);

            setLayout();
            loadLogics();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void setLayout() {
        try {
            list_title = (TextView) findViewById(R.id.list_title);
            list_title.setText(getString("txt_code") + " : " + code_value);

            listView = (ExpandableListView) findViewById(R.id.list_logic);
            listAdapter = new LogicListAdapter(this);
            listView.setAdapter(listAdapter);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The click is consumed (true), so the list does not apply its own default
                    // handling.
                    selectLogic((CSvcLogic) listAdapter.getChild(groupPosition, childPosition));
                    return true;
                }
            });
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * After an offline login ("true") the local table is listed as it is. Otherwise the server's
     * list is marked against the local one.
     */
    private void loadLogics() {
        try {
            if ("true".equals(session.getOfflineLogin())) {
                showLogics(getLocalLogics());
                return;
            }

            // The progress dialog stays up until one of the two listeners closes it.
            showProgressDialog(getString("msg_loding"));

            // The request body is an empty JSON object; the code travels only in the path.
            Map<String, String> params = new HashMap<String, String>();
            JSONObject parameters = new JSONObject(params);
            String address = session.getServerAddress() + "/get_logics/" + code_value;
            DebugLog.i("refsvc", "P40 address: " + address);

            CNetwork network = new CNetwork();
            network.getArrObject(this, address, parameters,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                dismissProgressDialog();
                                // checkUpdate compares the server list with the local rows and
                                // sets each logic's update_status. The adapter shows that status
                                // as a mark, and saveLogic uses it to choose between insert and
                                // update.
                                ArrayList<CSvcLogic> serverList = CSvcLogic.CreateSvcLogicList(response);
                                showLogics(ObjectUtil.checkUpdate(serverList, getLocalLogics()));
                            } catch (Exception e) {
                                DebugLog.e(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            DebugLog.e("refsvc", "P40 get_logics error : " + volleyError.getMessage());
                            // On failure the dialog is closed first, then the error is shown, and
                            // no list is drawn.
                            dismissProgressDialog();
                            showVolleyError(volleyError, null);
                        }
                    });
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private ArrayList<CSvcLogic> getLocalLogics() {
        // Opened and closed around the one query, so the helper is never left open between calls.
        dbLogic.open();
        ArrayList<CSvcLogic> localList = dbLogic.getLogicsA(code_value);
        dbLogic.close();
        return localList;
    }

    private void showLogics(ArrayList<CSvcLogic> logics) {
        // An empty list shows msg_no_logic, and confirming that message finishes the activity. The
        // groups and children from before are kept unchanged.
        if (logics.size() == 0) {
            customDialog.setConfig(getString("msg_no_logic"), null, false);
            customDialog.show();
            return;
        }

        // getGroup gives the category names and getChild maps each name to its logics. Every group
        // name needs an entry in children, because the adapter's getChildrenCount and getChild
        // dereference it without a check.
        groups = ObjectUtil.getGroup(logics);
        children = ObjectUtil.getChild(groups, logics);
        listAdapter.notifyDataSetChanged();

        // All groups start expanded, so every logic is visible without tapping headers.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Online, the chosen logic is stored first; offline it is already in the local tables and its
     * flowchart file is already on disk.
     */
    private void selectLogic(CSvcLogic logic) {
        try {
            DebugLog.i("refsvc", "P40 select : " + logic.chn_id + " " + logic.update_status);
            if (!"true".equals(session.getOfflineLogin())) {
                saveLogic(logic);
            }

            // The protocol is parsed from the logic's protocol text and travels as a parcel; P60
            // rebuilds its element list from it.
            CProtocol protocol = CProtocol.GetProtocolObject(logic.protocol);

            DebugLog.i("refsvc", "P40() -> P50");
            Intent intent = new Intent(getApplicationContext(), P50_APWarning_Activity.class);
            intent.putExtra("chn_id", logic.chn_id);
            intent.putExtra("model_sno", code_value);
            intent.putExtra("rnn_no", rnn_no);
            intent.putExtra("adaptor_type", logic.adaptor_type);
            intent.putExtra("protocol", protocol);
            intent.putExtra("user", user);
            // Graph mode is read from settings when a logic is chosen, so a change made in P70
            // applies to the next logic picked.
            intent.putExtra("graph", session.getGraphMode());
            startActivity(intent);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * "install" adds the logic row; otherwise the row with its logic_id is rewritten, so the
     * stored chn_id is the one P50 gets. A stored logic is "stay" from then on. The protocol row
     * is added or rewritten, and the flowchart file written.
     */
    private void saveLogic(CSvcLogic logic) throws Exception {
        // The original status is read before it is overwritten, because the insert-or-update
        // choice below depends on it.
        String status = logic.update_status;
        // Setting "stay" on the same object that the list holds makes the child show "stay" after
        // the redraw at the end.
        logic.update_status = "stay";

        dbLogic.open();
        if ("install".equals(status)) {
            dbLogic.createLogic(logic);
        } else {
            dbLogic.updateLogic(logic);
        }
        dbLogic.close();

        CProtocol protocol = CProtocol.GetProtocolObject(logic.protocol);
        dbProtocol.open();
        // A null result means protocol_id has no row yet. If two logics share a protocol_id, there
        // is still one row, and the later save rewrites it.
        if (dbProtocol.retriveProtocol(protocol.protocol_id) == null) {
            dbProtocol.createProtocol(protocol);
        } else {
            dbProtocol.updateProtocol(protocol);
        }
        dbProtocol.close();

        // mkdirs does nothing when the directory already exists. The file is named after chn_id,
        // so choosing the same chn_id again overwrites its file, while a different chn_id gets its
        // own file.
        File dir = new File(AppConfig.SAVE_PATH_FLOW);
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, logic.chn_id + ".txt"));
        writer.write(logic.flowchart);
        writer.close();

        // Redraws the list so the chosen child's mark shows the new "stay".
        listAdapter.notifyDataSetChanged();
    }

    private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {

        @Override
        public void onConfirmListener() {
            try {
                customDialog.dismiss();
                // With no logic for the code there is nothing to choose here.
                if (customDialog.getMainMsgResId().equals(getString("msg_no_logic"))) {
                    // Finishing returns to P30, where another code can be entered.
                    finish();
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

    /** Groups are category2_str names; children show the mark, subject and version. */
    private class LogicListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public LogicListAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Looks the group name up in children; a name without an entry would throw here.
            return children.get(groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions double as ids, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_item_log, parent, false);

            ((TextView) convertView.findViewById(R.id.title)).setText(groups.get(groupPosition));
            // Group rows reuse list_item_log but hide info and sub_title, leaving only the
            // category name.
            convertView.findViewById(R.id.info).setVisibility(View.GONE);
            convertView.findViewById(R.id.sub_title).setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_item_log, parent, false);

            // All three text views are set on every call, because a recycled convertView still
            // holds the previous child's texts.
            CSvcLogic logic = (CSvcLogic) getChild(groupPosition, childPosition);
            ((TextView) convertView.findViewById(R.id.info)).setText(markText(logic.update_status));
            ((TextView) convertView.findViewById(R.id.title)).setText(logic.subject);
            ((TextView) convertView.findViewById(R.id.sub_title)).setText(getString("txt_version") + " " + logic.version);

            return convertView;
        }

        /**
         * A null or unknown status gives an empty mark instead of a label.
         */
        private String markText(String status) {
            if ("install".equals(status))
                return getString("txt_install");
            else if ("update".equals(status))
                return getString("txt_update");
            else if ("stay".equals(status))
                return getString("txt_stay");
            return "";
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
