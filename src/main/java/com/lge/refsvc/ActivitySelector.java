/*
 * Shows the selector screen: a plain Activity whose only work on creation is to inflate the
 * activity_selector layout.
 */
package com.lge.refsvc;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class ActivitySelector extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector);
    }
}
