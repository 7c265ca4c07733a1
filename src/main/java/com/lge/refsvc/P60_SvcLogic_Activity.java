package com.lge.refsvc;

import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CLogicManager;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CVertex;
import com.lge.refsvc.item.IPageChange;

public class P60_SvcLogic_Activity extends BaseActivity implements IPageChange {

    public static boolean isCalcBack = false;
    public CLogicManager logicManager = null;
    public CProtocol protocol = null;
    public SessionManager session = null;
    public int currentOrientation;
    public boolean isCloseFlag = false;

    public void changePage(CVertex vertex) {
    }

    public void setDisplayMode(int mode) {
    }

    public void stopMonitoring() {
    }
}
