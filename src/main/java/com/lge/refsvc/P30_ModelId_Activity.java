package com.lge.refsvc;

public class P30_ModelId_Activity extends BaseActivity {
}
