/*
 * Collects a new user's registration form, checks it on the device and submits it to the server in
 * two network steps. On creation it checks that the server can be reached, then loads the
 * user-type list and, only after that arrives, the country list. The two fetches are chained
 * through mHandler so the progress dialog closes once both spinners are filled. The request button
 * runs check_empty, then check_validity, then checkIdRegistered, whose "true" reply leads to
 * request_registration and a return to the login screen. One shared customDialog shows every
 * prompt, and its confirm listener picks an action by comparing the dialog's main message key.
 */
package com.lge.refsvc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.refsvc.adapter.KeySpinnerAdapter;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.app.ValityUtil;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CKey;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *=======================================================================
 *					P12_Register_Activity class
 * [기    능]	Registration Activity Class
 *				User Register, User Type, Country 가져오기
 * [공    통]	BaseActivity
 * [참 조 화 면]	P10_Login_Activity
 * [처 리 설 명]	1) 초기로딩
 * 				2) User Type Spinner값 설정
 * 				3) Country Spinner값 설정
 * 				4) 콜백 값 처리하기
 * 				5) 이벤트 처리로직
 * 					- 취소 버튼 : 현 화면 종료 후 로그인 화면 이동(P10)
 * 	 				1. 입력값 체크하기
 * 	 					빈값 체크 : User ID, User Password, User Name, Mobile, Email, Code
 * 	 					유효성체크 : Email, Mobile
 * 	 				2. 유저ID 중복 체크하기
 * 	 				3. 가입성공 하였을 경우 로그인 화면 이동(P10)
 * [처 리 흐 름]	1) User Type Spinner값 설정
 * 					Callback 함수처리(콜백값 - ArrayList<CKey>)
 * 				2) Country Spinner값 설정
 * 					Callback 함수처리(콜백값 - ArrayList<CKey>)
 * 작 업 소 스 : P12_Register_Activity.java
 *=======================================================================
 */
public class P12_Register_Activity extends BaseActivity
{
    private Button btn_cancel;
    private Button btn_request;

    private EditText et_id;
    private EditText et_pwd;
    private EditText et_name;
    private EditText et_mobile;
    private EditText et_email;

    /**
     * Filled with KeySpinnerAdapter over CKey items once the server lists arrive;
     * request_registration casts their selected items back to CKey.
     */
    private Spinner cbx_type;
    private Spinner cbx_country;

    private TextView list_title;
    private TextView txt_user_id;
    private TextView txt_password;
    private TextView txt_name;
    private TextView txt_mobile;
    private TextView txt_email;
    private TextView txt_country;
    private TextView txt_category1;
    private TextView txt_category2;

    private SessionManager session;
    /**
     * Holds the most recently parsed key list. Each fetch overwrites it and passes the same
     * reference to mHandler as msg.obj.
     */
    private ArrayList<CKey> list_response;

    /**
     * variable for Spinner
     */
    private final String TYPE_KEY = "USER_TYPE";
    /**
     * Together with TYPE_KEY, this becomes the last path segment of the "/values/" request built
     * in get_key_values.
     */
    private final String COUNTRY_KEY = "REGION";

    /**
     * Message codes for mHandler. LIST_TYPE and LIST_COUNTRY are also passed as get_key_values'
     * type argument, which decides which message the response posts.
     */
    private static final int LIST_TYPE = 1;
    private static final int LIST_COUNTRY = 2;
    private static final int LIST_RECEIVE_EORRO = 5;

    /**
     * Technician-type spinner backed by the fixed technicianType strings. Its selected text is put
     * in brackets in front of the user name at registration.
     */
    private Spinner spinnerTechnicianType;
    private EditText editTextCode;

    private TextView textViewType;
    private TextView textViewTechnicianType;
    private TextView textViewCode;

    private String[] technicianType;

    /**
     *=======================================================================
     * [기    능] Callback 함수처리(콜백값 - ArrayList) handler
     * [파 라 미 터] msg
     * [리 턴 타 입] void
     * [구현순서]
     * 작 업 소 스 : P12_Register_Activity.java
     *=======================================================================
     */
    Handler mHandler = new Handler()
    {
        // The Handler is built in a field initializer, so it binds to the thread that creates the
        // activity, the main thread. That makes it legal to set spinner adapters here even though
        // the network responses post to it.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            try
            {
                DebugLog.i("refsvc", "P12 handleMessage " + msg.what);

                switch (msg.what)
                {
                    // Filling the type spinner starts the country fetch. Running the two fetches
                    // one after the other keeps the progress dialog up until both lists are in
                    // place.
                    case LIST_TYPE:
                        // User Type Spinner값 설정
                        cbx_type.setAdapter(new KeySpinnerAdapter(getApplicationContext(), (ArrayList<CKey>) msg.obj));

                        // Country List 조회
                        get_key_values(COUNTRY_KEY, LIST_COUNTRY);

                        break;

                    // Last link of the chain: only here, or on error, is the progress dialog
                    // dismissed.
                    case LIST_COUNTRY:
                        // Country Spinner값 설정
                        cbx_country.setAdapter(new KeySpinnerAdapter(getApplicationContext(), (ArrayList<CKey>) msg.obj));

                        // 화면처리 끝났음을 알림
                        dismissProgressDialog();
                        break;

                    // Sent by the error listener of either fetch. Confirming this dialog matches
                    // the second branch of the confirm listener, which closes the screen.
                    case LIST_RECEIVE_EORRO:
                        dismissProgressDialog();
                        customDialog.setConfig(getString("msg_external_network_connect_fail"), null, false);
                        customDialog.setPosOnlyButtonText(getString("txt_ok"));
                        customDialog.setMainMsgSort(Gravity.CENTER);
                        customDialog.show();
                        break;
                }
            }
            catch (Exception e)
            {
                DebugLog.e(e);
            }
        }
    };

    /**
     * Both lists are cleared and refilled on each check call. The request button's click handler
     * reads them to list the offending field labels in the dialog.
     */
    private ArrayList<String> empty_input = new ArrayList<String>();
    private ArrayList<String> wrong_input = new ArrayList<String>();

    /**
     * A single listener for every dialog this screen shows. onConfirmListener tells the cases
     * apart only by the dialog's main message key.
     */
    private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener()
    {
        @Override

        public void onConfirmListener()
        {
            try
            {
                // Dialogs for empty or invalid input use the key msg_empty_value_check, which
                // matches no branch below, so confirming them only dismisses.
                customDialog.dismiss();

                if (customDialog.getMainMsgResId().equals(getString("msg_cancel_registration")))
                {
                    DebugLog.i("refsvc", "P12  msg_cancel_registration");

                    Intent i = new Intent(getApplicationContext(), P10_Login_Activity.class);
                    // With CLEAR_TOP, if the login activity is already in the task, the activities
                    // above it are removed instead of a second login screen being stacked.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
                else if (customDialog.getMainMsgResId().equals(getString("msg_external_network_connect_fail")))
                {
                    DebugLog.i("refsvc", "P12  msg_external_network_connect_fail");
                    // Without a reachable server the spinners cannot be filled, so the screen is
                    // closed rather than left empty.
                    P12_Register_Activity.this.finish();
                }
                else if (customDialog.getMainMsgResId().equals(getString("msg_networt_not_available"))
                        || customDialog.getMainMsgResId().equals(getString(R.string.msg_network_not_available)))
                {
                    // Two message keys, one looked up by name and one by resource id, both lead to
                    // the network settings screen.
                    showNetworkSettingActivity();
                }
            }
            catch (Exception e)
            {
                DebugLog.e(e);
            }
        }

        @Override
        public void onCancelListener()
        {
            // Cancel only dismisses, so the form and its contents stay as they were.
            DebugLog.i("refsvc", "P12");
            customDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Sets the DebugLog level for this screen before anything else is logged.
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p12_register);

            DebugLog.i("refsvc", "P12");

            btn_cancel = (Button) findViewById(R.id.btnCancel);
            btn_request = (Button) findViewById(R.id.btnRequest);

            et_id = (EditText) findViewById(R.id.txtUserId);
            et_pwd = (EditText) findViewById(R.id.txtUserPwd);
            et_name = (EditText) findViewById(R.id.txtName);
            et_mobile = (EditText) findViewById(R.id.txtMobile);
            et_email = (EditText) findViewById(R.id.txtEmail);

            cbx_type = (Spinner) findViewById(R.id.cbxType);
            cbx_country = (Spinner) findViewById(R.id.cbxCountry);

            list_title = (TextView) findViewById(R.id.list_title);
            txt_user_id = (TextView) findViewById(R.id.txt_user_id);
            txt_password = (TextView) findViewById(R.id.txt_password);
            txt_name = (TextView) findViewById(R.id.txt_name);
            txt_mobile = (TextView) findViewById(R.id.txt_mobile);
            txt_email = (TextView) findViewById(R.id.txt_email);
            txt_country = (TextView) findViewById(R.id.txt_country);
            txt_category1 = (TextView) findViewById(R.id.txt_category1);
            txt_category2 = (TextView) findViewById(R.id.txt_category2);

            textViewType = (TextView) findViewById(R.id.textViewType);

            textViewTechnicianType = (TextView) findViewById(R.id.textViewTechnicianType);
            spinnerTechnicianType = (Spinner) findViewById(R.id.spinnerTechnicianType);

            textViewCode = (TextView) findViewById(R.id.textViewCode);
            editTextCode = (EditText) findViewById(R.id.editTextCode);

            // Fixed choices for the technician-type spinner; unlike type and country, they are
            // never fetched from the server.
            technicianType = new String[]
            {
                "ASC", "DMST"
            };

            textViewType.setText(getString("txt_type"));

            // Anonymous ArrayAdapter that overrides both row views only to force a gray text color
            // on the closed spinner and on its drop-down rows.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, technicianType)
            {
                @Override
                @NonNull
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);
                    // The cast relies on the simple_spinner_item row being an AppCompatTextView; a
                    // different row layout would throw ClassCastException here.
                    AppCompatTextView tv = (AppCompatTextView) view;

                    tv.setTextColor(getApplicationContext().getResources().getColor(android.R.color.darker_gray));

                    return view;
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
                {
                    View view = super.getDropDownView(position, convertView, parent);
                    // Drop-down rows use simple_spinner_dropdown_item (set below), whose view is
                    // cast to a checked text view.
                    AppCompatCheckedTextView tv = (AppCompatCheckedTextView) view;

                    tv.setTextColor(getApplicationContext().getResources().getColor(android.R.color.darker_gray));

                    return view;
                }
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTechnicianType.setAdapter(adapter);

            session = new SessionManager(this);
            // The listener must be registered before any dialog can be shown, including the
            // network error dialog raised by the fetches started below.
            customDialog.setListener(cutomDialogButtonListener);

            // Click Cancel button
            btn_cancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    DebugLog.i("refsvc", "P12 btn_cancel");

                    // Confirming this prompt matches the listener's msg_cancel_registration branch
                    // and returns to login.
                    customDialog.setConfig(getString("msg_cancel_registration"), null, true);
                    customDialog.setMainMsgSort(Gravity.CENTER);
                    customDialog.show();
                }
            });

            // Click Request button
            btn_request.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    String str_input;
                    DebugLog.i("refsvc", "P12 btn_request");

                    // Empty fields are checked first, so format errors are reported only once
                    // every field has a value.
                    if (check_empty())
                    {
                        // 빈값 체크 : User ID, User Password, User Name, Mobile, Email, Code
                        str_input = getString("msg_empty_value_check");
                        // Builds the dialog text as the header followed by one line per missing
                        // field. For example, if ID and Email are empty, the result is header +
                        // "\n User ID" + "\n Email".
                        for (int i = 0; i < empty_input.size(); i++)
                        {
                            str_input += "\n " + empty_input.get(i);
                        }

                        DebugLog.i("refsvc", "P12 msg_empty_value_check");
                        // The config key stays msg_empty_value_check while setMainMsg replaces the
                        // shown text. The listener compares against that key, so OK just
                        // dismisses.
                        customDialog.setConfig(getString("msg_empty_value_check"), null, false);
                        customDialog.setMainMsgSort(Gravity.LEFT);
                        customDialog.setMainMsg(str_input);
                        customDialog.setPosOnlyButtonText(getString("txt_ok"));
                        customDialog.show();
                    }
                    else if (check_validity())
                    {
                        // 유효성체크 : Email, Mobile
                        DebugLog.i("refsvc", "P12 msg_empty_value_check");
                        str_input = getString("msg_wrong_value_check");
                        for (int i = 0; i < wrong_input.size(); i++)
                        {
                            str_input += "\n " + wrong_input.get(i);
                        }

                        // The invalid-input dialog reuses the empty-check key, so the confirm
                        // listener treats both dialogs the same; only the shown text differs.
                        customDialog.setConfig(getString("msg_empty_value_check"), null, false);
                        customDialog.setMainMsgSort(Gravity.LEFT);
                        customDialog.setMainMsg(str_input);
                        customDialog.setPosOnlyButtonText(getString("txt_ok"));
                        customDialog.show();
                    }
                    else
                    {
                        // 유저ID 중복 체크하기
                        checkIdRegistered();
                    }
                }
            });

            // set label
            list_title.setText(getString("txt_registeration"));
            txt_user_id.setText(getString("txt_user_id"));
            txt_password.setText(getString("txt_password"));
            txt_name.setText(getString("txt_name"));
            txt_mobile.setText(getString("txt_mobile"));
            txt_email.setText(getString("txt_email"));
            txt_country.setText(getString("txt_country"));
            txt_category1.setText(getString("txt_category1"));
            txt_category2.setText(getString("txt_category2"));
            btn_cancel.setText(getString("txt_cancel"));
            btn_request.setText(getString("txt_request"));

            textViewTechnicianType.setText(getString("txt_technician_type"));
            textViewCode.setText(getString("txt_code"));

            // Check Network connection
            checkInternetAvailable(session.getServerAddress(), new OnCheckedNetworkListener()
            {
                @Override
                public void checked(final boolean isConnected)
                {
                    // A local main-looper Handler, separate from the field mHandler that receives
                    // the list messages.
                    final Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isConnected)
                            {
                                // The progress dialog is shown before the first fetch and closed
                                // either in the LIST_COUNTRY case or in the error case of
                                // mHandler.
                                showProgressDialog(getString("msg_loding"));
                                get_key_values(TYPE_KEY, LIST_TYPE);
                            }
                            else
                            {
                                showNetworkDialog();
                            }
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            DebugLog.e(e);
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        DebugLog.v("onResume");
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        DebugLog.v("onPause");
    }


    /**
     * <pre>
     *=======================================================================
     * [기	능] 각종 콜백함수에 대한 결과값 처리
     * [파 라 미 터] requestCode
     * 				resultCode
     * 				data
     * [리 턴 타 입] void
     * [처리내용]
     * 작 업 소 스 : P12_Register_Activity.java
     *=======================================================================
     * </pre>
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1001, the same reachability check and list loading as in onCreate run
        // again, so lists that failed to load can be fetched after returning.
        if (requestCode == 1001)
        {
            // 서버 접속 확인
            try
            {
                // 서버 정상 접속하면 리스트 읽어오기
                checkInternetAvailable(session.getServerAddress(), new OnCheckedNetworkListener()
                {
                    @Override
                    public void checked(final boolean isConnected)
                    {
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (isConnected)
                                {
                                    showProgressDialog(getString("msg_loding"));
                                    get_key_values(TYPE_KEY, LIST_TYPE);
                                }
                                else
                                {
                                    showNetworkDialog();
                                }
                            }
                        });
                    }
                });
            }
            catch (Exception e)
            {
                DebugLog.e(e);
            }
        }
    }


    /**
     * <pre>
     *=======================================================================
     * [기    능] Value 값 조회
     * [파 라 미 터] valueKey : Spinner Value
     * 				type : Value 값 조회시 소스단에서 분류를 위한 Value[TYPE/COUNTRY]
     * [리 턴 타 입] void
     * [구현순서]
     * 작 업 소 스 : P12_Register_Activity.java
     *=======================================================================
     * </pre>
     */
    private void get_key_values(String valueKey, final int type)
    {
        try
        {
            // An empty map gives an empty JSON object, so the request carries no parameters; the
            // key is in the URL instead.
            Map<String, String> jsonMap = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject(jsonMap);

            CNetwork network = new CNetwork();
            // For example, with TYPE_KEY the address becomes the server address followed by
            // "/values/USER_TYPE".
            String address = session.getServerAddress() + "/values/" + valueKey;

            DebugLog.i("refsvc", "P12 address " + address);

            // The success listener receives a JSONArray, which CKey.CreateKeyList turns into the
            // list for the spinner.
            network.getObjectList(this, address, jsonObject, new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(JSONArray result)
                {
                    try
                    {
                        // json String을 Object List로 변환
                        list_response = CKey.CreateKeyList(result);

                        Message msg = Message.obtain();
                        // Only the two known type codes post a message; any other code parses the
                        // list but notifies no one.
                        if(type == LIST_TYPE)
                        {
                            msg.what = LIST_TYPE;
                            msg.obj = list_response;

                            // 콜벡함수 발생
                            mHandler.sendMessage(msg);
                        }
                        else if(type == LIST_COUNTRY)
                        {
                            msg.what = LIST_COUNTRY;
                            msg.obj = list_response;

                            // 콜벡함수 발생
                            mHandler.sendMessage(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        DebugLog.e(e);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Reports the failure through showVolleyError, then posts LIST_RECEIVE_EORRO
                    // so mHandler closes the progress dialog and shows the connection-failure
                    // dialog.
                    showVolleyError(error, null);

                    mHandler.sendEmptyMessage(LIST_RECEIVE_EORRO);
                }
            });
        }
        catch (Exception e)
        {
            DebugLog.e(e);
        }
    }


    /**
     * <pre>
     *=======================================================================
     * [기    능] 입력값 체크(설계서에 정의된 필수입력항목에 대한 체크)
     * [파 라 미 터]
     * [리 턴 타 입] boolean : [true : 입력값 중 하나라도 값이 있으면][false : 모든 입력값이 비어 있을때]
     * [구현순서]
     * 작 업 소 스 : P12_Register_Activity.java
     *=======================================================================
     * </pre>
     */
    private boolean check_input_data()
    {
        // Opposite sense to check_empty: true as soon as any single field has content.
        // onBackPressed uses it to decide whether leaving needs confirmation.
        try
        {
            DebugLog.i("refsvc", "P12 check_input_data()");

            boolean ret = false;

            if (!et_id.getText().toString().trim().isEmpty()) ret = true;
            // The password is not trimmed, here or in check_empty, so a password of only spaces
            // counts as entered.
            if (!et_pwd.getText().toString().isEmpty()) ret = true;
            if (!et_name.getText().toString().trim().isEmpty()) ret = true;
            if (!et_mobile.getText().toString().trim().isEmpty()) ret = true;
            if (!et_email.getText().toString().trim().isEmpty()) ret = true;

            if (!editTextCode.getText().toString().trim().isEmpty()) ret = true;

            return ret;
        }
        catch (Exception e)
        {
            DebugLog.e(e);
            return false;
        }
    }


    /**
     * <pre>
     *=======================================================================
     * [기    능] 빈값 체크
     * [파 라 미 터]
     * [리 턴 타 입] boolean : true-빈값체크, false-모두입력완료
     * [구현순서]
     * 작 업 소 스 : P12_Register_Activity.java
     *=======================================================================
     * </pre>
     */
    private boolean check_empty()
    {
        try
        {
            DebugLog.i("refsvc", "P12 check_empty()");

            // Clearing first keeps repeated presses from piling up labels from earlier attempts.
            empty_input.clear();

            boolean ret = false;

            // The order of these checks is the order the labels appear in the dialog.
            if (et_id.getText().toString().trim().isEmpty()) empty_input.add("User ID");
            if (et_pwd.getText().toString().isEmpty()) empty_input.add("Password");
            if (et_name.getText().toString().trim().isEmpty()) empty_input.add("Name");
            if (et_mobile.getText().toString().trim().isEmpty()) empty_input.add("Mobile");
            if (et_email.getText().toString().trim().isEmpty()) empty_input.add("Email");

            if (editTextCode.getText().toString().trim().isEmpty()) empty_input.add("Code");

            if (empty_input.size() > 0) ret = true;

            return ret;
        }
        catch (Exception e)
        {
            DebugLog.e(e);
            // On an exception this reports nothing empty, so the click handler moves on to the
            // validity check.
            return false;
        }
    }


    /**
     * <pre>
     *=======================================================================
     * [기    능] 유효성 체크
     * [파 라 미 터]
     * [리 턴 타 입] boolean : true-유효성체크, false-정상입력
     * [구현순서]
     * 작 업 소 스 : P12_Register_Activity.java
     *=======================================================================
     * </pre>
     */
    private boolean check_validity()
    {
        try
        {
            DebugLog.i("refsvc", "P12 check_validity()");

            wrong_input.clear();
            boolean ret = false;

            // Email and mobile are checked through ValityUtil on the untrimmed text. Email is
            // added before Mobile, which sets their order in the dialog.
            if (!ValityUtil.isEmail(et_email.getText().toString())) wrong_input.add("Email");
            if (!ValityUtil.isValidCellPhoneNumber(et_mobile.getText().toString())) wrong_input.add("Mobile");

            if (wrong_input.size() > 0) ret = true;

            return ret;
        }
        catch (Exception e)
        {
            DebugLog.e(e);
            return false;
        }
    }

    /**
     * Sends a CUser with only UserID set to "/check_user_id". A reply of exactly "true" goes on to
     * request_registration; any other reply shows the ID-taken toast.
     */
    private void checkIdRegistered()
    {
        try
        {
            DebugLog.i("refsvc", "P12");

            CUser user = new CUser();
            user.UserID = et_id.getText().toString();

            try
            {
                ObjectMapper objectMapper = new ObjectMapper();
                // Jackson turns the CUser into a JSON string, which is then parsed into an
                // org.json JSONObject because CNetwork takes that type.
                String jsonInString = objectMapper.writer().withDefaultPrettyPrinter().writeValueAsString(user);

                JSONObject jsonObject = new JSONObject(jsonInString);

                CNetwork network = new CNetwork();
                String address = session.getServerAddress() + "/check_user_id";

                DebugLog.e("refsvc", "P12 address: " + address);

                // No error listener is passed, so a failed request produces neither a toast nor a
                // dialog from this method.
                network.getString(this, address, jsonObject, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            DebugLog.i("refsvc", "P12 response : " + response);

                            // The comparison is exact and case-sensitive; any other body, such as
                            // "True", counts as the ID being taken.
                            if("true".equals(response))
                            {
                                request_registration();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), getString("txt_id_taken"), Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e)
                        {
                            DebugLog.e(e);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                DebugLog.e("refsvc", "P12 Exception : " + e.getMessage());
                // Reached when serialization or request setup throws; the user sees the generic
                // registration-failure toast.
                Toast.makeText(getApplicationContext(), getString("msg_registration_fail"), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            DebugLog.e(e);
        }
    }

    /**
     *=======================================================================
     * [기    능] Account 요청하기
     * [파 라 미 터]
     * [리 턴 타 입] void
     * [구현순서]
     * 작 업 소 스 : P12_Register_Activity.java
     *=======================================================================
     */
    private void request_registration()
    {
        try
        {
            DebugLog.i("refsvc", "P12");

            // Builds the full account from the form and both server-loaded spinners, then posts it
            // to "/add_user".
            CUser user = new CUser();
            user.UserID = et_id.getText().toString();
            // The password is passed through CCommon.EncodeBase64 before it is put in the request.
            user.UserPwd = CCommon.EncodeBase64(et_pwd.getText().toString());
            // The technician type becomes a bracketed prefix: choosing "DMST" with the name "Name"
            // gives "[DMST]Name".
            user.UserName = "[" +  spinnerTechnicianType.getSelectedItem().toString() + "]" + et_name.getText().toString();
            user.UserPhone = et_mobile.getText().toString();
            user.UserEmail = et_email.getText().toString();
            // Both spinners must already hold CKey lists. If they never loaded, getSelectedItem
            // returns null and the exception is logged by the outer catch, so nothing is sent.
            user.UserType = ((CKey)cbx_type.getSelectedItem()).ValueID;
            user.UserRegion = ((CKey)cbx_country.getSelectedItem()).ValueID;
            // The group fields are always sent as empty strings; the form has no inputs for them.
            user.UserGroup1 = "";
            user.UserGroup2 = "";
            user.UserCode = editTextCode.getText().toString();

            try
            {
                ObjectMapper objectMapper = new ObjectMapper();
                String jsonInString = objectMapper.writer().withDefaultPrettyPrinter().writeValueAsString(user);

                JSONObject jsonObject = new JSONObject(jsonInString);

                CNetwork network = new CNetwork();
                String address = session.getServerAddress() + "/add_user";

                DebugLog.e("refsvc", "P12 address: " + address);

                network.getString(this, address, jsonObject, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            DebugLog.i("refsvc", "P12 response : " + response);

                            // Success shows a toast and returns to login with CLEAR_TOP, finishing
                            // this screen so Back does not come back to the form.
                            if("true".equals(response))
                            {
                                Toast.makeText(getApplicationContext(), getString("msg_registration_success"), Toast.LENGTH_LONG).show();

                                // P10 Login 화면으로 이동
                                Intent i = new Intent(getApplicationContext(), P10_Login_Activity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                            else
                            {
                                // Any reply other than exactly "true" leaves the form filled in so
                                // the user can try again.
                                Toast.makeText(getApplicationContext(), getString("msg_registration_fail"), Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e)
                        {
                            DebugLog.e(e);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                // Covers serialization or request-setup failures; the same failure toast is shown
                // as for a negative server reply.
                DebugLog.e("refsvc", "P12 Exception : " + e.getMessage());
                Toast.makeText(getApplicationContext(), getString("msg_registration_fail"), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            DebugLog.e(e);
        }
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            DebugLog.i("refsvc", "P12");

            // Asks for confirmation only when something has been typed, so a user with an
            // untouched form can leave at once.
            if(check_input_data())
            {
                customDialog.setConfig(getString("msg_cancel_registration"), null, true);
                customDialog.setMainMsgSort(Gravity.CENTER);
                customDialog.show();
            }
            else
            {
                // Nothing was entered, so the screen closes without a dialog and without going
                // through the login intent.
                finish();
            }
        }
        catch (Exception e)
        {
            DebugLog.e(e);
        }
    }
}
