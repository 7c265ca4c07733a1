/*
 * Runs a service-logic session over a flowchart parsed from JSON. Initialize builds the
 * CFlowchart, decides whether incoming packets are kept, and pushes the start and first vertices
 * onto a history stack. Page buttons reach the listener that the constructor installs in
 * Page_Common. That listener maps an edge to its source and target vertices and moves forward or
 * back. Each move stores the departing page's usage data by vertex UID and tells the activity,
 * through IPageChange, which vertex to show. UpdateServiceUsageInfo later replays that history,
 * and Initialize must run before any page move because moves read Flowchart.
 */
package com.lge.refsvc.item;

import android.app.Activity;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.refsvc.P60_SvcLogic_Activity;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.pages.Page_Common;
import com.lge.refsvc.pages.Page_Common.VertexType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class CLogicManager {
    public String TAG = this.getClass().getName();

    public List<byte[]> GetRxDataList() {
        return list_rx_data;
    }

    public List<Date> GetRxDateList() {
        return list_rx_date;
    }

    /**
     * Move codes given to moveNextPage: BACK and NEXT change the page, CONFIRM is matched but does
     * nothing, and CANCEL or any other value changes nothing.
     */
    public interface MoveType {
        public static int BACK = 0;
        public static int NEXT = 1;
        public static int CONFIRM = 2;
        public static int CANCEL = 9999;
    }

    /**
     * Static, so it is shared by every instance; after each move it holds the history size, so the
     * first page shown by Initialize gives 2 (start vertex plus first vertex).
     */
    public static int CurrentPageNo = 0;

    public CPageCreator PageCreator = null;
    public CFlowchart Flowchart = null;
    public Stack<CVertex> page_history = null;
    public Map<String, CSvcUsageData> map_page_data = null;
    public Activity ui_activity = null;     // -> IPageChange 이벤트 액션 수신 용도로 사용됨
    /**
     * Index i here pairs with index i of list_rx_date, and every site that adds to one list adds
     * to the other in the same step.
     */
    public List<byte[]> list_rx_data = null; // RX 패킷 수신 데이터
    private List<Date> list_rx_date = null; // RX 패킷 수신 시각
    public boolean is_rx_enable = false;    // 현재 로직이 rx 데이터 허용하는 시나리오이면 true, 아니면 false

    /**
     * Parses with a new Jackson ObjectMapper; on a parse, mapping or I/O error it prints the stack
     * trace and returns null instead of throwing.
     */
    private static CFlowchart generate_flowchart_object(String json_flowchart) {
        ObjectMapper mapper = new ObjectMapper();
        CFlowchart flowchart = null;
        try {
            flowchart = mapper.readValue(json_flowchart, CFlowchart.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flowchart;
    }
    /**
     * Parses the JSON on its own, so no manager instance is needed, and returns at the first
     * vertex whose Type field matches.
     */
    public static boolean IsExistVertex(String json_flowchart, int vertex_type) {
        CFlowchart flowchart = generate_flowchart_object(json_flowchart);
        CVertex[] list_vertex = flowchart.getVertexList();
        for(CVertex vertex : list_vertex) { if (vertex.Type == vertex_type) { return true; };};
        return false;
    }

    /**
     * @param ui_activity IPageChange 이벤트 액션을 수신할 Avtivity
     */
    public CLogicManager(P60_SvcLogic_Activity ui_activity) {
        this.ui_activity = ui_activity;
        // Stored in a static slot, so the most recently constructed manager receives page moves
        // from every page.
        Page_Common.NextPageListener = callButton;
        page_history = new Stack<CVertex>();
        map_page_data = new HashMap<String, CSvcUsageData>();
        list_rx_data = new ArrayList<byte[]>();
        list_rx_date = new ArrayList<Date>();
    }
    public CLogicManager(P60_SvcLogic_Activity ui_activity, byte[] list_rx_data, Date list_rx_date) {
        this.ui_activity = ui_activity;
        Page_Common.NextPageListener = callButton;
        page_history = new Stack<CVertex>();
        map_page_data = new HashMap<String, CSvcUsageData>();
        this.list_rx_data = new ArrayList<byte[]>();
        this.list_rx_date = new ArrayList<Date>();
        // The packet and its time are added together only when the packet is non-null, and the
        // date is kept as given; Initialize later clears both lists.
        if (list_rx_data != null)
        {
            this.list_rx_data.add(list_rx_data);
            this.list_rx_date.add(list_rx_date);
        }
    }

    /**
     * for first operation
     * @param json_flowchart : CFlowchart 객체로 변환할 json 로직 데이터 스트링
     */
    public void Initialize(String json_flowchart) {
        Flowchart = generate_flowchart_object(json_flowchart);
        // Receiving is switched on when any vertex has one of these seven types; the flag is never
        // set back to false, so reusing the manager with a later flowchart keeps it on.
        if(Flowchart.IsExistVertex(VertexType.Graph)  || Flowchart.IsExistVertex(VertexType.Comm)
                                       || Flowchart.IsExistVertex(VertexType.Delta) || Flowchart.IsExistVertex(VertexType.Calc)
                                       || Flowchart.IsExistVertex(VertexType.Delta2) || Flowchart.IsExistVertex(VertexType.Delay) || Flowchart.IsExistVertex(VertexType.DeltaCalc))
            { is_rx_enable = true; }
        list_rx_data.clear();
        list_rx_date.clear();

        page_history.clear();
        // The first call pushes the start vertex with no source, so nothing is saved and history
        // size is 1; the second pushes the first vertex and stores null data under the start
        // vertex's UID.
        CVertex start = Flowchart.FindStartVertex();
        CVertex next = Flowchart.FindFirstVertex();
        update_page_from_vertex(null, start, null, true);   // initialize page_history
        update_page_from_vertex(start, next, null, true);   // initialize show first page
    }

    /**
     * @param json_flowchart            : 로직 데이터
     * @param ref_unique_data           : timestamp data 매칭된 list 수신 데이터
     * @param load_punique_data_time    : ref_unique_data 수신 시각
     */
    public void Initialize(String json_flowchart, byte[] ref_unique_data, Date load_punique_data_time) {
        Flowchart = generate_flowchart_object(json_flowchart);
        if(Flowchart.IsExistVertex(VertexType.Graph) || Flowchart.IsExistVertex(VertexType.Comm)
                                      || Flowchart.IsExistVertex(VertexType.Delta) || Flowchart.IsExistVertex(VertexType.Calc)
                                      || Flowchart.IsExistVertex(VertexType.Delta2) || Flowchart.IsExistVertex(VertexType.Delay) || Flowchart.IsExistVertex(VertexType.DeltaCalc))
            { is_rx_enable = true; }
        list_rx_data.clear();
        list_rx_date.clear();

        page_history.clear();
        // Added after the clear, so this packet and its time become entry 0 of both rx lists.
        if (ref_unique_data != null) { list_rx_data.add(ref_unique_data); list_rx_date.add(load_punique_data_time); }
        CVertex start = Flowchart.FindStartVertex();
        CVertex next = Flowchart.FindFirstVertex();
        update_page_from_vertex(null, start, null, true);   // initialize page_history
        update_page_from_vertex(start, next, null, true);   // initialize show first page
    }

    /**
     * Edge endpoints are looked up by id in the current Flowchart; with a null edge both stay
     * null, and BACK ignores them because it reads its target from the history.
     */
    CPageCreator.IPageNextListener callButton = new CPageCreator.IPageNextListener() {
        @Override
        public void moveNextPage(int move_type, CEdge edge, CSvcUsageData data) {
            CVertex source = null, target = null;

            if (edge != null) {
                source = Flowchart.FindVertex(edge.getSource());
                target = Flowchart.FindVertex(edge.getTarget());
            }

            switch(move_type) {
                case MoveType.BACK:
                    update_page_from_vertex(source, target, data, false);
                    break;
                case MoveType.NEXT:
                    update_page_from_vertex(source, target, data, true);
                    break;
                case MoveType.CONFIRM:
                    break;
            }
        }
    };

    /**
     * Forward pushes the target and saves the data under the source UID. Back pops, and drops that
     * vertex's data, only while more than one vertex remains, then shows the new top and ignores
     * the passed target. For example, [start, A, B] becomes [start, A] and shows A, while [start]
     * stays [start].
     */
    private void update_page_from_vertex(CVertex source, CVertex target, CSvcUsageData usage_data, boolean is_next) {
        if (is_next) {
            page_history.push(target);
            if (source != null) {
                map_page_data.put(source.UID, usage_data);
            }
        } else {
            if (page_history.size() > 1) {
                CVertex last = page_history.pop();
                map_page_data.remove(last.UID);
            }
            target = page_history.lastElement();
        }
        CLogicManager.CurrentPageNo = page_history.size();
        ((IPageChange)ui_activity).changePage(target);
    }

    public void UpdateServiceUsageInfo(CSvcUsage usage) {
        // Stack iterates in insertion order, so the path goes from start to current page; a vertex
        // with no saved data gets four nulls.
        for (CVertex itr_vertex : page_history) {
            CSvcUsageData data = map_page_data.get(itr_vertex.UID);
            usage.addVertexPath(itr_vertex.UID, null, null, null, null, null, null);
            if (data != null) {
                usage.addUsageData(data.MonitorData, data.MonitorTime, data.InputValue, data.ExtData);
            } else {
                usage.addUsageData(null, null, null, null);
            }
        }
    }

    /**
     * 데이터를 수신 시 수신 시각과 함께 데이터를 저장함.
     */
    public void ReceiveData(byte[] data) {
        // Packets are kept only after Initialize has found an rx vertex; each is cloned so later
        // changes to the caller's buffer don't reach the stored copy, and its arrival time is
        // taken here.
        if (list_rx_data != null && is_rx_enable) {
            if (data != null) {
                list_rx_date.add(new Date(System.currentTimeMillis()));
                list_rx_data.add(data.clone());
                DebugLog.v("refsvc" ," >> CLogicManager recv data saved");
            }
        }
    }

    /**
     * 이전 vertex type을 반환
     * @return int
     */
    public int getPrevVertexType() {
        int ret_type = -1;
        try {
            // Second entry from the top; with fewer than two entries the index is out of range, so
            // the exception is logged and -1 is returned.
            ret_type = page_history.get(page_history.size() - 2).getType();
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return ret_type;
    }

    public int getCurrentVertexType() {
        int ret_type = -1;
        try {
            // Top of the history, the page on screen; -1 when the history is empty.
            ret_type = page_history.get(page_history.size() - 1).getType();
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return ret_type;
    }
}
// EOF
