package com.lge.refsvc;

public class P40_LogicList_Activity extends BaseActivity {
}
