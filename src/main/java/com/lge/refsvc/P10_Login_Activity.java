package com.lge.refsvc;

public class P10_Login_Activity extends BaseActivity {
}
