package com.lge.refsvc;

public class P62_SvcGraph_Menu extends BaseActivity {
}
