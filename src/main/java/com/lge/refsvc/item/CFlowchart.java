/*
 * Holds a flowchart read from JSON and walks it by UID: FindStartVertex picks the first Start-type
 * vertex, GetEdgeList finds its outgoing edges by Source, and FindVertex resolves an edge's
 * Target. ReadFileFlowchart separately loads a stored flowchart's text from disk. All lookups scan
 * the arrays linearly. Apart from IsExistVertex, they throw NullPointerException while EdgeList or
 * VertexList is unset.
 */
package com.lge.refsvc.item;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.pages.Page_Common.VertexType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class CFlowchart {
    @JsonProperty("DataDic")
    private String DataDic;
    @JsonProperty("EdgeList")
    private CEdge[] EdgeList;
    @JsonProperty("VertexList")
    private CVertex[] VertexList;

    public static String ReadFileFlowchart(String file_name) {
        String content = "";
        // The file is file_name plus ".txt" under AppConfig.SAVE_PATH_FLOW, so "abc" reads
        // "abc.txt".
        File file = new File(AppConfig.SAVE_PATH_FLOW, file_name + ".txt");
        DebugLog.i("refsvc", "ReadFileFlowchart");
        if (file.exists()) {
            try {

                BufferedReader bReader = new BufferedReader(new FileReader(
                        file));
                String str = null;
                while ((str = bReader.readLine()) != null) {
                    // Lines are joined without their line breaks, so "a" and "b" become "ab"; a
                    // file that does not exist yields "".
                    content += str;
                }
                bReader.close();
            } catch (Exception e) {
                // Read errors are only printed, and the text read before the failure is still
                // returned.
                e.printStackTrace();
            }
        }
        DebugLog.i("refsvc", "ReadFileFlowchart");
        return content;
    }

    public String getDataDic() {
        return DataDic;
    }

    public void setDataDic(String dataDic) {
        DataDic = dataDic;
    }

    public CEdge[] getEdgeList() {
        return EdgeList;
    }

    public void setEdgeList(CEdge[] edgeList) {
        EdgeList = edgeList;
    }

    public CVertex[] getVertexList() {
        return VertexList;
    }

    public void setVertexList(CVertex[] vertexList) {
        this.VertexList = vertexList;
    }

    /**
     * Returns the first edge with that UID in array order, or null if none matches; FindVertex
     * works the same way on vertices.
     */
    public CEdge FindEdge(String uid) {
        for (CEdge edge : EdgeList) {
            if (edge.getUID().equals(uid)) {
                return edge;
            }
        }
        return null;
    }

    public CVertex FindVertex(String uid) {
        for (CVertex vertex : VertexList) {
            if (vertex.getUID().equals(uid)) {
                return vertex;
            }
        }
        return null;
    }

    /**
     * The start vertex is the first one of type Start.
     */
    public CVertex FindStartVertex() {
        for (CVertex vertex : VertexList) {
            if (vertex.Type == VertexType.Start) {
                return vertex;
            }
        }
        return null;
    }

    public CVertex FindFirstVertex() {
        CVertex start_vertex = FindStartVertex();
        // A flowchart with no Start vertex leaves start_vertex null, and this call then throws
        // NullPointerException.
        ArrayList<CEdge> edges = GetEdgeList(start_vertex.getUID());
        // Only a start vertex with exactly one outgoing edge has a first vertex: an edge S→A gives
        // A, while no edge, or S→A plus S→B, gives null.
        if (edges.size() != 1) {
            return null;
        }
        String next_uid = edges.get(0).getTarget();

        return FindVertex(next_uid);
    }

    public ArrayList<CEdge> GetEdgeList(String source_uid) {
        ArrayList<CEdge> arry_edge = new ArrayList<CEdge>();
        for (CEdge edge : getEdgeList()) {
            if (edge.getSource().equals(source_uid)) {
                arry_edge.add(edge);
            }
        }
        return arry_edge;
    }

    public boolean IsExistVertex(int type) {
        boolean ret_val = false;
        // Any exception, such as an unset vertex list, is logged and reported as false.
        try {
            CVertex[] vertex_list = getVertexList();

            for (CVertex vertex : vertex_list) {
                if (vertex.Type == type) {
                    ret_val = true;
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return ret_val;
    }

}
