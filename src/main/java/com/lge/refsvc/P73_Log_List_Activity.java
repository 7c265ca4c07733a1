/*
 * Shows saved debug logs on three swipeable pages, all filled from the JSON array that
 * LogManager.getLogList returns. GetLogAsyncTask reads that array off the main thread and seeds
 * every page from its first entry. onPostExecute then installs the adapters and the group and
 * child click listeners. Tapping an entry on page 0 swaps page 1's adapter and moves there.
 * Tapping a step row on page 1 rebuilds page 2's expandable adapter and moves there. Plain log
 * lines open customDialog with eight fields, and Back walks the pager back one page before leaving
 * the activity.
 */
package com.lge.refsvc;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.debuger.LogManager;
import com.lge.refsvc.item.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for customDialog, showProgressDialog, dismissProgressDialog and the
 * getString(String) overload that takes a resource name, since none of them is declared here.
 */
public class P73_Log_List_Activity extends BaseActivity {

    /**
     * The three LinearLayouts are the pager's pages, looked up by id in instantiateItem rather
     * than inflated there.
     */
    private LinearLayout list_application;
    private LinearLayout list_activity;
    private LinearLayout list_view;
    /**
     * The lists inside those pages get their adapters only in onPostExecute, so they stay empty
     * until the background load finishes.
     */
    private ListView list_view_application;
    private ListView list_view_activity;
    private ExpandableListView list_view_view;

    /**
     * The click handlers replace these adapter fields, so they always hold whatever each page
     * currently shows.
     */
    private ListAdapter appListAdapter;
    private ListAdapter actListAdapter;
    private BaseExpandableAdapter viewListAdapter;

    private TextView title_text_view;

    private ViewPager view_pager;

    /**
     * The whole setup sits in one try block, so an exception here is logged and the activity stays
     * partly built.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p73_log_list_activity);

            // The title starts as "LOG" to match page 0, and onPageSelected keeps it in step
            // afterwards.
            title_text_view = (TextView)findViewById(R.id.title_text_view);
            title_text_view.setText("LOG");

            /*
             *  메시지 다이얼로그 확인버튼 클릭 이벤트 핸들러
             */
            customDialog.setListener(new CustomDialog.CutomDialogButtonListener() {
                @Override
                public void onConfirmListener() {
                    // Both buttons just close the dialog, which only displays log details and has
                    // no action to confirm.
                    customDialog.dismiss();
                }

                @Override
                public void onCancelListener() {
                    customDialog.dismiss();
                }
            });

            view_pager = (ViewPager) findViewById(R.id.view_pager);

            view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int arg0) { }

                public void onPageScrolled(int arg0, float arg1, int arg2) { }

                // Maps page index to title: 0, 1 and 2 get "LOG", "Application" and "Activity".
                // getCount is 3, so no other index arrives here.
                public void onPageSelected(int position) {
                    if(position == 0) {
                        title_text_view.setText("LOG");
                    } else if(position == 1) {
                        title_text_view.setText("Application");
                    } else if(position == 2) {
                        title_text_view.setText("Activity");
                    }
                }
            });
            // The pages already exist in the layout. instantiateItem hands back the matching
            // child, destroyItem leaves it attached, and isViewFromObject can compare by identity
            // because the returned object is the view itself.
            view_pager.setAdapter(new PagerAdapter() {
                public Object instantiateItem(ViewGroup pager,
                                              int position) {
                    // Positions run 0 to 2 because getCount returns 3, so the switch always
                    // replaces this default id.
                    int viewId = 0;

                    switch (position) {
                        case 0 :
                            viewId = R.id.list_application;
                            break;
                        case 1 :
                            viewId = R.id.list_activity;
                            break;
                        case 2 :
                            viewId = R.id.list_view;
                            break;
                    }
                    // Returns a view that is already in the layout, so nothing is inflated and
                    // nothing is added to the pager here.
                    return findViewById(viewId);
                }

                public int getCount() {
                    return 3;
                }

                public void destroyItem(ViewGroup container, int position,
                                        Object object) {

                }

                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

            });


            // These must be assigned before the task starts, because onPostExecute calls
            // setAdapter on them.
            list_view_application = (ListView)findViewById(R.id.list_view_application);
            list_view_activity = (ListView)findViewById(R.id.list_view_activity);
            list_view_view = (ExpandableListView) findViewById(R.id.list_view_view);

            // doInBackground runs off the main thread, and onPreExecute and onPostExecute run on
            // it, so the progress dialog covers the screen until the adapters are in place.
            new GetLogAsyncTask().execute();

        } catch(Exception e) {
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

    /**
     * 로그 유형에 따른 디자인 적용
     * @param logType(v,d,i,w,e)
     * @param txtView :적용할 TextView
     */
    public void setInfo(String logType, TextView txtView) {
        try {
            // Colors the one-letter type label. "v" and "d" share a color, and an unrecognized
            // type leaves the TextView's current color while still setting its text. A null
            // logType throws and is caught and logged.
            if(logType.equals("v") || logType.equals("d")) {
                txtView.setTextColor(Color.parseColor("#006400"));
            } else if(logType.equals("i")) {
                txtView.setTextColor(Color.parseColor("#0000ff"));
            } else if(logType.equals("w")) {
                txtView.setTextColor(Color.parseColor("#daa520"));
            } else if(logType.equals("e")) {
                txtView.setTextColor(Color.parseColor("#a52a2a"));
            }

            // The letter itself is the label text, e.g. "w" is shown as "w" in the w color.
            txtView.setText(logType);
        } catch(Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onBackPressed() {

        // Back from page 2 goes to page 1, from page 1 to page 0, and only on page 0 finishes the
        // activity through the superclass.
        if(view_pager.getCurrentItem() > 0) {
            view_pager.setCurrentItem(view_pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 로그 목록 불러오기 관련된 쓰레드 작업 담당 클래스
     */
    public class GetLogAsyncTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * These start as empty arrays so onPostExecute can build valid adapters even when
         * doInBackground throws before reassigning them.
         */
        JSONArray appListItems = new JSONArray();
        JSONArray actListItems = new JSONArray();
        JSONArray viewListGroupItems = new JSONArray();
        /**
         * Kept parallel to viewListGroupItems: index i holds the children of group i.
         */
        ArrayList<JSONArray> viewListChildItems = new ArrayList<JSONArray>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 전체 화면을 블럭하기 위한 로딩 Progress 다이얼로그 표시
            showProgressDialog(getString("msg_load_log_file"));
        }

        @Override
        protected Object doInBackground(Object... params) {

            try {

                // A fresh LogManager is made for each load, and this task shares no state with it
                // afterwards.
                final LogManager mLog = new LogManager();

                // Each returned entry is later read for "time" or "step", "logCnt" and a nested
                // "log" array. If only this call succeeds, page 0 is filled and pages 1 and 2 stay
                // empty.
                appListItems = mLog.getLogList(AppConfig.SAVE_PATH_DEBUG_LOG, AppConfig.DEBUG_LOG_FILE_PREPIX);

                // The Activity page starts with the first application entry's "log". An empty
                // result throws here, the task returns false and the pages stay empty.
                JSONObject forAppItem = appListItems.getJSONObject(0);
                actListItems = forAppItem.getJSONArray("log");

                // Page 2 is seeded only when the first page-1 entry is a step, and then its "log"
                // array becomes the groups. Otherwise page 2 starts empty.
                viewListGroupItems = new JSONArray();

                if(actListItems.length() > 0) {
                    JSONObject forItem = actListItems.getJSONObject(0);
                    if (forItem.has("step")) {
                        viewListGroupItems = forItem.getJSONArray("log");
                    }
                }

                // Rebuilt from scratch so it always has exactly one entry per group.
                viewListChildItems = new ArrayList<JSONArray>();


                // Adds one child array per group, empty for plain lines, so getChildrenCount never
                // goes out of range. E.g. groups [step with 3 lines, plain line, step with 0
                // lines] give children [3 items, empty, empty].
                for(int j = 0 ; j < viewListGroupItems.length(); j++) {
                    JSONObject forGroupItem =  viewListGroupItems.getJSONObject(j);

                    if(forGroupItem.has("step")) {
                        viewListChildItems.add(forGroupItem.getJSONArray("log"));
                    } else {
                        viewListChildItems.add(new JSONArray());
                    }
                }

            } catch(Exception e) {
                e.printStackTrace();
                // The return value is not checked in onPostExecute, which builds the adapters from
                // whatever the fields hold at this point.
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // The third argument picks the row style: 0 for the entry list on page 0, 1 for the
            // step and line list on page 1.
            appListAdapter = new ListAdapter(P73_Log_List_Activity.this,appListItems,0);
            actListAdapter = new ListAdapter(P73_Log_List_Activity.this,actListItems,1);
            viewListAdapter = new BaseExpandableAdapter(P73_Log_List_Activity.this,viewListGroupItems,viewListChildItems);

            list_view_application.setAdapter(appListAdapter);
            list_view_activity.setAdapter(actListAdapter);
            list_view_view.setAdapter(viewListAdapter);


            // This listener is installed once but reads the viewListAdapter field on each click,
            // so it sees the adapter that a page-1 step click put in place later.
            list_view_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    try {

                        // groupList is public in BaseExpandableAdapter so this listener can read
                        // the clicked group's JSON directly.
                        JSONObject item = viewListAdapter.groupList.getJSONObject(groupPosition);

                        // Step groups skip the dialog, and returning false lets the default expand
                        // and collapse happen.
                        if(item.has("step")) {
                            // 그룹 단위 로그 상세 보기 라인 종료
                            return false;
                        }

                        // Keys that are missing stay as empty strings, so the dialog shows blank
                        // fields instead of failing like the row binding does.
                        String logType = "";
                        String time ="";
                        String level ="";
                        String classPath ="";
                        String className ="";
                        String line ="";
                        String log ="";
                        String detail ="";

                        if(item.has("logType")) {
                            logType = item.getString("logType");
                        }
                        if(item.has("time")) {
                            time = item.getString("time");
                        }
                        if(item.has("level")) {
                            level = item.getString("level");
                        }
                        if(item.has("classPath")) {
                            classPath = item.getString("classPath");
                        }
                        if(item.has("className")) {
                            className = item.getString("className");
                        }
                        if(item.has("line")) {
                            line = item.getString("line");
                        }
                        if(item.has("log")) {
                            log = item.getString("log");
                        }
                        if(item.has("detail")) {
                            detail = item.getString("detail");
                        }


                        // The message lists the eight fields in a fixed order, one per line.
                        customDialog.setConfig(
                                "0000",
                                "1. log : " + log + "\n" +
                                "2. logType : " + logType + "\n" +
                                "3. class name : " + className + "\n" +
                                "4. class path : " + classPath + "\n" +
                                "5. line : " + line + "\n" +
                                "6. level : " + level + "\n" +
                                "7. time : " + time + "\n" +
                                "8. detail : " + detail + "\n",
                                null,
                                false,
                                true
                        );
                        // Configures a single button labelled from the "txt_ok" string resource,
                        // and the listener set in onCreate dismisses it.
                        customDialog.setPosOnlyButtonText(getString("txt_ok"));
                        customDialog.show();
                    } catch(Exception e) {
                        DebugLog.e(e);
                    }

                    // false 를 반환하면 그룹 펼침/접음 기본 동작이 수행됨
                    return false;
                }
            });

            list_view_view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    try {
                        // Works because childList holds an array for every group index, empty for
                        // plain lines.
                        JSONObject item =  viewListAdapter.childList.get(groupPosition).getJSONObject(childPosition);


                        // A step found among children gets no dialog, since getChildView draws
                        // every child as a plain line.
                        if(item.has("step")) {
                            // 그룹 단위 로그 상세 보기 라인 종료
                            return false;
                        }

                        String logType = "";
                        String time ="";
                        String level ="";
                        String classPath ="";
                        String className ="";
                        String line ="";
                        String log ="";
                        String detail ="";

                        if(item.has("logType")) {
                            logType = item.getString("logType");
                        }
                        if(item.has("time")) {
                            time = item.getString("time");
                        }
                        if(item.has("level")) {
                            level = item.getString("level");
                        }
                        if(item.has("classPath")) {
                            classPath = item.getString("classPath");
                        }
                        if(item.has("className")) {
                            className = item.getString("className");
                        }
                        if(item.has("line")) {
                            line = item.getString("line");
                        }
                        if(item.has("log")) {
                            log = item.getString("log");
                        }
                        if(item.has("detail")) {
                            detail = item.getString("detail");
                        }

                        customDialog.setConfig(
                                "0000",
                                "1. log : " + log + "\n" +
                                        "2. logType : " + logType + "\n" +
                                        "3. class name : " + className + "\n" +
                                        "4. class path : " + classPath + "\n" +
                                        "5. line : " + line + "\n" +
                                        "6. level : " + level + "\n" +
                                        "7. time : " + time + "\n" +
                                        "8. detail : " + detail + "\n",
                                null,
                                false,
                                true
                        );
                        customDialog.setPosOnlyButtonText(getString("txt_ok"));
                        customDialog.show();
                    } catch(Exception e) {
                        DebugLog.e(e);
                    }
                    // Not consuming the click leaves the default handling in place.
                    return false;
                }
            });

            // 전체 화면을 블럭하기 위한 로딩 Progress 다이얼로그를 끔
            dismissProgressDialog();
        }

    }

    /**
     * 로그 목록 View의 유형(ListView)에 대해 표시할 데이터와 다양한 예외처리에
     * 대한 작업 담당 클래스(application, activity)
     */
    public class ListAdapter extends BaseAdapter {
        /**
         * Each row reads its JSON object straight from this array, which is not copied.
         */
        private JSONArray data;
        private LayoutInflater inflater;

        /**
         * Chooses the branch in getView: 1 draws steps and log lines, and any other value draws
         * page-0 entries.
         */
        private int listType = 0; // 0: application ,   1:activity

        /**
         * 리스트 처리를 담당하는 함수
         */
        public ListAdapter(Context context, JSONArray data, int listType) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
            this.listType = listType;
        }

        public int getCount() {
            // An empty array gives an empty list, which is what a failed load leaves on pages 0
            // and 1.
            return data.length();
        }

        public Object getItem(int position) {
            // An out-of-range position is logged and yields null, and getView then fails inside
            // its own try block.
            try {
                return data.getJSONObject(position);
            } catch(Exception e) {
                DebugLog.e(e);
            }
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView but looks up its three TextViews on every call. Each bind also sets a
         * new click listener capturing this row's item, replacing the one left from the row the
         * view showed before.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            try {
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_log, parent, false);
                }

                final JSONObject item = (JSONObject) getItem(position);

                TextView info = (TextView) view.findViewById(R.id.info);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView sub_title = (TextView) view.findViewById(R.id.sub_title);

                // Page-1 rows are either steps, styled alike and showing "step" and "logCnt", or
                // plain log lines colored by type.
                if(listType == 1) {
                    if(item.has("step")) {
                        title.setTextColor(Color.parseColor("#0000ff"));
                        sub_title.setTextColor(Color.parseColor("#0000ff"));
                        info.setTextColor(Color.parseColor("#0000ff"));
                        info.setText("·");

                        title.setText(item.getString("step"));
                        sub_title.setText(item.getString("logCnt"));

                        sub_title.setVisibility(View.VISIBLE);
                        info.setVisibility(View.VISIBLE);

                        // 클릭 처리
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!item.has("step")) {
                                        return;
                                    }

                                    // The step's "log" array becomes page 2's groups, with
                                    // children built the same way as in doInBackground.
                                    JSONArray tmpGroupListItems = item.getJSONArray("log");
                                    ArrayList<JSONArray> tmpViewListChildItems = new ArrayList<JSONArray>();

                                    for(int l = 0 ; l < tmpGroupListItems.length(); l++) {
                                        JSONObject forGroupItem =  tmpGroupListItems.getJSONObject(l);

                                        if(forGroupItem.has("step")) {
                                            tmpViewListChildItems.add(forGroupItem.getJSONArray("log"));
                                        } else {
                                            tmpViewListChildItems.add(new JSONArray());
                                        }
                                    }




                                    // Assigning the field matters, because the group and child
                                    // listeners from onPostExecute read viewListAdapter on each
                                    // click.
                                    P73_Log_List_Activity.this.viewListAdapter = new BaseExpandableAdapter(P73_Log_List_Activity.this,tmpGroupListItems,tmpViewListChildItems);
                                    list_view_view.setAdapter(P73_Log_List_Activity.this.viewListAdapter);

                                    // 페이지/탭 전환
                                    view_pager.setCurrentItem(2);

                                } catch(Exception e) {
                                    DebugLog.e(e);
                                }
                            }
                        });


                    } else {
                        title.setTextColor(Color.parseColor("#999999"));
                        sub_title.setTextColor(Color.parseColor("#999999"));

                        // Plain lines need "logType", "log", "time", "method" and "line". If any
                        // is missing, getString throws and the outer catch leaves the row partly
                        // bound.
                        setInfo(item.getString("logType"), info);

                        title.setText(item.getString("log"));
                        // Joins three fields into one line, e.g. time "10:00", method "run" and
                        // line "12" give "10:00, M : run, L : 12".
                        sub_title.setText(item.getString("time") + ", M : " + item.getString("method") + ", L : " + item.getString("line"));

                        sub_title.setVisibility(View.VISIBLE);
                        info.setVisibility(View.VISIBLE);

                        // 클릭 처리
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Reaching this branch already means the item has no "step",
                                    // so the dialog always opens here.
                                    if (item.has("step")) {
                                        return;
                                    }

                                    String logType = "";
                                    String time ="";
                                    String level ="";
                                    String classPath ="";
                                    String className ="";
                                    String line ="";
                                    String log ="";
                                    String detail ="";

                                    if(item.has("logType")) {
                                        logType = item.getString("logType");
                                    }
                                    if(item.has("time")) {
                                        time = item.getString("time");
                                    }
                                    if(item.has("level")) {
                                        level = item.getString("level");
                                    }
                                    if(item.has("classPath")) {
                                        classPath = item.getString("classPath");
                                    }
                                    if(item.has("className")) {
                                        className = item.getString("className");
                                    }
                                    if(item.has("line")) {
                                        line = item.getString("line");
                                    }
                                    if(item.has("log")) {
                                        log = item.getString("log");
                                    }
                                    if(item.has("detail")) {
                                        detail = item.getString("detail");
                                    }


                                    // Same eight-field message as the expandable list's listeners,
                                    // with missing keys shown blank.
                                    customDialog.setConfig(
                                            "0000",
                                            "1. log : " + log + "\n" +
                                            "2. logType : " + logType + "\n" +
                                            "3. class name : " + className + "\n" +
                                            "4. class path : " + classPath + "\n" +
                                            "5. line : " + line + "\n" +
                                            "6. level : " + level + "\n" +
                                            "7. time : " + time + "\n" +
                                            "8. detail : " + detail +"\n",
                                            null,
                                            false,
                                            true
                                    );
                                    customDialog.setPosOnlyButtonText(getString("txt_ok"));
                                    customDialog.show();
                                } catch(Exception e) {
                                    DebugLog.e(e);
                                }
                            }
                        });
                    }
                } else {
                    // Page-0 entries show "time" when present, otherwise "step", and always need
                    // "logCnt".
                    title.setTextColor(Color.parseColor("#000000"));
                    sub_title.setTextColor(Color.parseColor("#000000"));
                    info.setTextColor(Color.parseColor("#000000"));

                    info.setText("·");
                    if(item.has("time")) {
                        title.setText(item.getString("time"));
                    } else {
                        // 로그파일 단계명이 있을경우 표시 처리
                        title.setText(item.getString("step"));
                    }

                    sub_title.setText(item.getString("logCnt"));
                    sub_title.setVisibility(View.VISIBLE);
                    info.setVisibility(View.VISIBLE);

                    // 클릭 처리
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The entry's "log" array becomes page 1's list with listType 1.
                                // Page 2 keeps whatever it showed before until a step row is
                                // tapped.
                                JSONArray tmpListItems = item.getJSONArray("log");
                                P73_Log_List_Activity.this.actListAdapter = new ListAdapter(P73_Log_List_Activity.this,tmpListItems,1);
                                list_view_activity.setAdapter(P73_Log_List_Activity.this.actListAdapter);

                                // 페이지/탭 전환
                                view_pager.setCurrentItem(1);

                            } catch(Exception e) {
                                DebugLog.e(e);
                            }
                        }
                    });
                }
            } catch(Exception e) {
                DebugLog.e(e);
            }

            return view;
        }
    }

    /**
     * 로그 목록 View의 유형(ExpandableListView)에 대해 표시할 데이터와 다양한 예외처리에
     * 대한 작업 담당 클래스
     */
    public class BaseExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Both lists are public because the click listeners in onPostExecute read them by
         * position. childList must have one array per groupList index.
         */
        public JSONArray groupList=null;  //Expandablelistivew의 그룹뷰에 사용할 데이터 Array
        public ArrayList<JSONArray> childList=null; //Expandablelistivew의 차일드뷰에 사용할 데이터 Array
        private LayoutInflater inflater=null; // Cell Layout을 Inflation 하기 위해서 사용한다.

        /**
         * One holder field shared by both view methods. It only holds the holder for the row being
         * bound during a single call.
         */
        private ViewHolder viewHolder = null;



        /**
         * 리스트 처리를 담당하는 함수
         */
        public BaseExpandableAdapter(Context context, JSONArray groupList,ArrayList<JSONArray> childList){
            this.inflater = LayoutInflater.from(context);
            this.groupList = groupList;
            this.childList = childList;
        }
        /**
         * An out-of-range position is logged and yields null, which getGroupView then fails on
         * inside its try block.
         */
        public Object getGroup(int groupPosition){
            try {
                return groupList.getJSONObject(groupPosition );
            } catch(Exception e) {
                DebugLog.e(e);
            }
            return null;
        }
        public int getGroupCount(){
            return groupList.length();
        }
        public boolean hasStableIds(){
            return true;
        }
        /**
         * Ids are simply positions, so they change whenever the adapter is replaced with new data.
         */
        public long getGroupId(int groupPosition){
            return groupPosition;
        }
        /**
         * Group and child rows use the same layout and ViewHolder tag, so a recycled view of
         * either kind can be rebound here.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    // ViewHolder를 제작
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_log, parent, false);
                    viewHolder.info = (TextView) convertView.findViewById(R.id.info);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);

                    convertView.setTag(viewHolder);
                } else {
                    // 이전의 convertView에 Holder를 받아옴.
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                JSONObject item = (JSONObject) getGroup(groupPosition);

                // Step groups show the step name and "logCnt" and can be expanded. Other groups
                // are drawn like plain log lines and need the same five keys as rows on page 1.
                if(item.has("step")) {
                    viewHolder.title.setTextColor(Color.parseColor("#006400"));
                    viewHolder.sub_title.setTextColor(Color.parseColor("#006400"));
                    viewHolder.info.setTextColor(Color.parseColor("#006400"));

                    viewHolder.title.setText(item.getString("step"));
                    viewHolder.sub_title.setText(item.getString("logCnt"));
                    viewHolder.info.setText("·");

                    viewHolder.sub_title.setVisibility(View.VISIBLE);
                    viewHolder.info.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.title.setTextColor(Color.parseColor("#999999"));
                    viewHolder.sub_title.setTextColor(Color.parseColor("#999999"));

                    setInfo(item.getString("logType"), viewHolder.info);
                    viewHolder.title.setText(item.getString("log"));
                    viewHolder.sub_title.setText(item.getString("time") + ", M : " + item.getString("method") + ", L : " + item.getString("line"));

                    viewHolder.sub_title.setVisibility(View.VISIBLE);
                    viewHolder.info.setVisibility(View.VISIBLE);
                }
            } catch(Exception e) {
                DebugLog.e(e);
            }

            // On an exception the view still comes back, holding whatever text it had from earlier
            // binds.
            return convertView;
        }

        public Object getChild(int groupPosition, int childPosition){

            try {
                // Throws for a group index outside childList or a child index outside its array,
                // and both cases are logged and give null.
                return childList.get(groupPosition).getJSONObject(childPosition);
            } catch(Exception e) {
                DebugLog.e(e);
            }

            return null;
        }

        /**
         * Depends on childList being parallel to groupList, and a group without an entry here
         * would throw.
         */
        public int getChildrenCount(int groupPosition){
            return childList.get(groupPosition).length();
        }

        public long getChildId(int groupPosition, int childPosition){
            return childPosition;
        }

        /**
         * Children are always drawn as plain log lines with no step check, so a nested step shows
         * only if it carries the plain-line keys.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            try {

                if (convertView == null) {
                    // ViewHolder를 제작
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_log, parent, false);
                    viewHolder.info = (TextView) convertView.findViewById(R.id.info);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                JSONObject item = (JSONObject) getChild(groupPosition, childPosition);


                viewHolder.title.setTextColor(Color.parseColor("#999999"));
                viewHolder.sub_title.setTextColor(Color.parseColor("#999999"));

                setInfo(item.getString("logType"), viewHolder.info);
                viewHolder.title.setText(item.getString("log"));
                viewHolder.sub_title.setText(item.getString("time") + ", M : " + item.getString("method") + ", L : " + item.getString("line"));

                viewHolder.sub_title.setVisibility(View.VISIBLE);
                viewHolder.info.setVisibility(View.VISIBLE);
            } catch(Exception e) {
                DebugLog.e(e);
            }
            return convertView;
        }

        /**
         * Returning true is what lets the onChildClickListener set in onPostExecute receive child
         * taps.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition){
            return true;
        }
        /**
         * Caches the three TextViews in the view's tag so recycled group and child views skip
         * findViewById.
         */
        class ViewHolder {
            public TextView info;
            public TextView title;
            public TextView sub_title;

        }
    }

}
