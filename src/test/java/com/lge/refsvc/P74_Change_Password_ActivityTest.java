package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lge.refsvc.app.ObjectUtil;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.stub.RestStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P74_Change_Password_ActivityTest {

    private RestStandIn rest;

    @After
    public void stop() {
        rest.stop();
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        rest = new RestStandIn();
        rest.start();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setServerAddress(rest.baseUrl());
        session.setUserInfo(new JSONObject().put("user_id", "tech01").toString());

        P74_Change_Password_Activity activity = Robolectric.buildActivity(P74_Change_Password_Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextCurrentPassword)).setText("tech1234");
        ((EditText) activity.findViewById(R.id.editTextNewPassword)).setText("fresh5678");
        ((EditText) activity.findViewById(R.id.editTextNewPasswordConfirm)).setText("fresh5678");
        activity.findViewById(R.id.btnRequest).performClick();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        final JSONObject[] user = new JSONObject[1];
        JSONObject login = new JSONObject().put("user_id", "tech01").put("user_pwd", ObjectUtil.encodeSHA512("fresh5678"));
        new CNetwork().getObject(activity, rest.baseUrl() + "/login", login, response -> user[0] = response, error -> { });
        for (int i = 0; i < 250 && user[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(user[0]);
        assertEquals("tech01", user[0].getString("user_id"));
    }
}
