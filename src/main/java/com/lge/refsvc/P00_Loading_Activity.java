/*
 * Loading screen shown at app start, which drives the whole start-up chain before handing over to
 * a login or main screen. onCreate asks for four permissions, and onRequestPermissionsResult walks
 * through them one by one until letStart may run. letStart prepares the session and tests the
 * server; startProcess then loads the language, startAppService checks the app version, and
 * initActivity ends in auto login or the login screen. An update found by the version check is
 * offered through the shared customDialog, downloaded as Base64, saved, and handed to the system
 * installer. The session, customDialog, apkUpdateVersionUID and fileName carry state between these
 * asynchronous steps, and each network callback calls the next step itself.
 */
package com.lge.refsvc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.AppController;
import com.lge.refsvc.app.NetworkUtil;
import com.lge.refsvc.app.ObjectUtil;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * P00_Loading_Activity.java : 어플리케이션 시작시 나오는 로딩 화면.
 */

public class P00_Loading_Activity extends BaseActivity{
	
	/**
	 * Created in letStart; every later step reads the server address and login data through it, so
	 * no other step may run before letStart.
	 */
	private SessionManager session;
 	/**
 	 * Logged-in user, parsed from the server reply or from the JSON kept in the session, and
 	 * passed whole to the next activity as the "user" extra.
 	 */
 	private CUser user;
	/**
	 * Carries the delayed switch to the login or main screen; a new handler is made each time
	 * initActivity runs.
	 */
	private Handler handle;

	/**
	 * Code 0 is shared by the first batch request of all four permissions in onCreate and by a
	 * lone retry of the storage permission, so both replies land in the same case, which then
	 * walks through the remaining permissions in order.
	 */
	private final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 0;
	private final int REQUEST_CODE_PERMISSION_READ_PHONE_STATE = 1;
	private final int REQUEST_CODE_PERMISSION_ACCESS_COARSE_LOCATION = 2;
	private final int REQUEST_CODE_PERMISSION_CAMERA = 3;



	/**
	 * Name of the APK saved by the last successful download; installApp reads it when the install
	 * dialog is confirmed.
	 */
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No layout is set here: the screen is built only once onRequestPermissionsResult has
		// found all four permissions granted and calls letStart. Because the batch is sent under
		// code 0, its reply reaches the storage case, which asks one by one for any permission
		// still missing.
		ActivityCompat.requestPermissions(P00_Loading_Activity.this,
				new String [] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.CAMERA
				}, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
	}

	@Override
	protected void onResume(){
		super.onResume();
		DebugLog.v("onResume");
	}

	@Override
	protected void onPause(){
		super.onPause();
		DebugLog.v("onPause");
	}

	/**
	 * Runs once every permission is granted. It sets up the layout, wake lock, network helper and
	 * session, then tests the server and moves on to startProcess or to the network dialog.
	 */
	private void letStart(){
		try{

			DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
			setContentView(R.layout.activity_p00_loading);
			getSupportActionBar().hide();

			AppController.getInstance().wakeLock();

			CNetwork.initNetwork(this);

			//SessionManager 객체 생성 및 로그인 정보 비움
			session = new SessionManager(this);
			session.setAppCookie("");	//app 정보 refresh

			//현재 자동 로그인 상태가 아닌 경우에만 로그인 문자열 정보를 비움
			if(!session.isAutoLogin())
				session.setUserInfo(null);

			// The server address falls back to the US base URL when the init-version flag is set
			// or no address is stored. The flag is cleared right after, so later launches keep
			// whatever address is stored.
			if(session.getInitVer() || session.getServerAddress() == null || session.getServerAddress().equals("")){
				session.setServerAddress(AppConfig.URL_BASE_US);		//도메인 주소 기본값
				DebugLog.v("address : " + session.getServerAddress());
			}
			session.setInitVer(false);

			// Location updates follow the stored GPS mode and are either started or removed on
			// every launch.
			if(session.getGPSMode()) AppController.getInstance().getLocation();
			else AppController.getInstance().removeLocation();

			// The dialog must exist before the network check, because the network warning and the
			// later update dialogs all reuse this one instance and its listener.
			customDialog = new CustomDialog(this);
			customDialog.setListener(cutomDialogButtonListener);

			checkInternetAvailable(session.getServerAddress(), new OnCheckedNetworkListener() {
				@Override
				public void checked(final boolean isAvailable) {
					// Holds the loading screen for one second before moving on. The result is then
					// posted to the main looper, so startProcess and the dialog run on the UI
					// thread whatever thread this callback came on.
					try { Thread.sleep(1000); } catch (Exception e) { DebugLog.e(e); }

					//확실한 Thread 지정
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (isAvailable)
								startProcess();

							else
								showNetworkDialog();
						}
					});
				}
			});
		}catch(Exception e){
			DebugLog.e(e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// A permission denied for good comes back at once without asking the user, so the app
		// closes instead of asking for it again.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
			finish();
			return;
		}
		// Each case checks its own grant first, then uses checkSelfPermission on the permissions
		// after it, in the order storage, phone state, coarse location, camera. The first one
		// missing is asked for alone under its own code, and letStart runs only when all four
		// hold. Example: if the batch grants storage and phone state but denies location, the
		// storage case finds location missing and asks for it under code 2.
		switch (requestCode) {

			// Last step of the chain: a grant starts the app, and a denial that may still be asked
			// again repeats the camera request.
			case REQUEST_CODE_PERMISSION_CAMERA : {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					letStart();
				} else {
					ActivityCompat.requestPermissions(P00_Loading_Activity.this,
							new String[]{
									Manifest.permission.CAMERA
							}, REQUEST_CODE_PERMISSION_CAMERA);
				}
				return;
			}

			case REQUEST_CODE_PERMISSION_ACCESS_COARSE_LOCATION : {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission (this,
							android.Manifest.permission.CAMERA)
							== PackageManager.PERMISSION_GRANTED) {
						letStart();
					} else {
						ActivityCompat.requestPermissions(P00_Loading_Activity.this,
								new String[]{
										Manifest.permission.CAMERA
								}, REQUEST_CODE_PERMISSION_CAMERA);
					}

				} else {
					ActivityCompat.requestPermissions(P00_Loading_Activity.this,
							new String[]{
									Manifest.permission.ACCESS_COARSE_LOCATION,
							}, REQUEST_CODE_PERMISSION_ACCESS_COARSE_LOCATION);
				}
				return;
			}

			case REQUEST_CODE_PERMISSION_READ_PHONE_STATE : {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission (this,
							android.Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {

						if (ContextCompat.checkSelfPermission (this,
								android.Manifest.permission.CAMERA)
								== PackageManager.PERMISSION_GRANTED) {
							letStart();
						} else {
							ActivityCompat.requestPermissions(P00_Loading_Activity.this,
									new String[]{
											Manifest.permission.CAMERA
									}, REQUEST_CODE_PERMISSION_CAMERA);
						}

					} else {
						ActivityCompat.requestPermissions(P00_Loading_Activity.this,
								new String[]{
										Manifest.permission.ACCESS_COARSE_LOCATION,
								}, REQUEST_CODE_PERMISSION_ACCESS_COARSE_LOCATION);
					}



				} else {
					ActivityCompat.requestPermissions(P00_Loading_Activity.this,
							new String[]{
									Manifest.permission.READ_PHONE_STATE,
							}, REQUEST_CODE_PERMISSION_READ_PHONE_STATE);
				}
				return;
			}

			// This is also the case reached by the first batch request from onCreate; only the
			// storage result in slot 0 is read here.
			case REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE : {
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						if (ContextCompat.checkSelfPermission (this,
								android.Manifest.permission.READ_PHONE_STATE)
								== PackageManager.PERMISSION_GRANTED) {

							if (ContextCompat.checkSelfPermission (this,
									android.Manifest.permission.ACCESS_COARSE_LOCATION)
									== PackageManager.PERMISSION_GRANTED) {

								if (ContextCompat.checkSelfPermission (this,
										android.Manifest.permission.CAMERA)
										== PackageManager.PERMISSION_GRANTED) {
									letStart();
								} else {
									ActivityCompat.requestPermissions(P00_Loading_Activity.this,
											new String[]{
													Manifest.permission.CAMERA
											}, REQUEST_CODE_PERMISSION_CAMERA);
								}

							} else {
								ActivityCompat.requestPermissions(P00_Loading_Activity.this,
										new String[]{
												Manifest.permission.ACCESS_COARSE_LOCATION,
										}, REQUEST_CODE_PERMISSION_ACCESS_COARSE_LOCATION);
							}



						} else {
							ActivityCompat.requestPermissions(P00_Loading_Activity.this,
									new String[]{
											Manifest.permission.READ_PHONE_STATE,
									}, REQUEST_CODE_PERMISSION_READ_PHONE_STATE);
						}

					} else {
						ActivityCompat.requestPermissions(P00_Loading_Activity.this,
								new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
								}, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
					}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//네트워크 환경 설정 후 돌아오면 실제 네트워크가 설정됬는지 확인하기 위해 리스너 한번 더 호출
		if(requestCode == 1001){
			try {
				checkInternetAvailable(session.getServerAddress(), new OnCheckedNetworkListener() {
					@Override
					public void checked(final boolean isAvailable) {
						//확실한 Thread 지정
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (isAvailable)
									startProcess();

								else
									showNetworkDialog();
							}
						});
					}
				});
			} catch (Exception e) { DebugLog.e(e); }
		}
	}

	//웹으로부터 언어타입을 설정하기 위한 메소드
	//1. 언어타입 로드 (웹에서 Json으로 받기, 비동기 방식)
	//2. 언어타입 처리 (UI)
	public void startProcess(){
		try {
			// A missing temperature setting is stored as the text "false", so later reads never
			// see null.
			if(session.getTemperature() == null)
				session.setTemperature("false");	//default

            //Log 정보
			if(!session.getDebugLog()) AppConfig.DEBUG_LOG_ENABLE = false;

			// The listener must be set before loadLanguage, which reports through it. Every
			// outcome (failure, success or exception) ends in startAppService, so a language
			// problem never stops the start; only the message texts differ.
			setOnLanguageLoadListener(new OnLanguageLoadListener() {
                @Override
                public void onStatusChange(int status, String msg) {
					dismissProgressDialog();

					try {
						if (status == 0) {
							//Load Language Fail.
							Toast.makeText(getApplicationContext(),
									getString(R.string.msg_language_error) + "(" + msg + ")"
									, Toast.LENGTH_LONG).show();
							startAppService();

						} else {
							// On success the language of the current type is parsed into a
							// JSONObject and applied. The dialog's default yes, no and caution
							// texts are then reloaded in that language.
							String languageType = languageManager.getLanguageType();

							//언어타입 또는 언어타입 정보가 달라졌을 시의 처리
							setLanguage(new JSONObject(languageManager.getLanguage(languageType)));
							customDialog.setDefaultText(
									getString("txt_yes"),
									getString("txt_no"),
									getString("txt_caution"));
							startAppService();
						}

					} catch (Exception e) {
						DebugLog.e(e);
						Toast.makeText(getApplicationContext(),
								getString(R.string.msg_language_error) + "(" + e.getMessage() + ")"
								, Toast.LENGTH_LONG).show();
						startAppService();
					}
				}
			});
			loadLanguage(session.getServerAddress(), languageManager.getLanguageType());

		} catch (Exception e) { DebugLog.e(e); }
	}
	
	//핸들러를 이용한 Activity 전환
	@SuppressLint("HandlerLeak")
	private void initActivity(){
		// After a one-second delay the handler either logs in automatically or opens
		// P10_Login_Activity and closes this screen. It is reached from the version check, from a
		// failed or skipped update, and from the dialog's cancel button.
		handle = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try {
					if(session.isAutoLogin()){
						DebugLog.v("auto login -> call requestLogin()");
						requestLogin();
					}else{
						DebugLog.v("start P10_Login_Activity");
						Intent intent = new Intent(getApplicationContext(), P10_Login_Activity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					DebugLog.e(e);
				}
			}
			
		};
		
		handle.sendEmptyMessageDelayed(0 , 1000);
	}
	
	/**
	 * Logs in with the stored id and password. A good reply opens P20_Function_Activity for
	 * AppConfig.ADDMIN_ID and P30_ModelId_Activity for anyone else, while a network error falls
	 * back to offlineLogin when user info is saved.
	 */
	private void requestLogin() {
		JSONObject params = null;
		try {
			CUser mUser = new CUser();
			mUser.UserID = session.getUserId();
			// The password field carries the result of ObjectUtil.encodeSHA512 applied to the
			// stored password, not the stored text itself.
			mUser.UserPwd = ObjectUtil.encodeSHA512(session.getPassword());

			DebugLog.v("UserID : " + mUser.UserID);

			//mapper를 이용하여 user 입력객체를 json object화 한다.
			ObjectMapper mapper = new ObjectMapper();
			String jsonInString = null;
			// Jackson turns the CUser into JSON text, which is then parsed back into a JSONObject,
			// the form passed to CNetwork.getObject.
			jsonInString = mapper.writer().withDefaultPrettyPrinter().writeValueAsString(mUser);
            params = new JSONObject(jsonInString);

			CNetwork mNetwork = new CNetwork();
			String address = session.getServerAddress() + "/login";
			DebugLog.i(address);
			mNetwork.getObject(this, address, params,
					
					//success response listener
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// An empty reply counts as a failed login: a toast is shown and
								// this activity finishes without opening another screen.
								if("".equals(response.toString())){
									DebugLog.e("requestLogin : fail respnese null");
									Toast.makeText(getApplicationContext(),
											getString("msg_login_fail"), Toast.LENGTH_LONG).show();
									finish();

								}else{
									ObjectMapper mapper = new ObjectMapper();
									try {
										// A reply that can't be mapped to CUser also ends with a
										// toast and finish, before any screen switch.
										user = mapper.readValue(response.toString(), CUser.class);
										DebugLog.v("requestLogin UserID : " + user.UserID);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(),
												getString("msg_login_fail"), Toast.LENGTH_LONG).show();
										finish();
										return;
									}

									//성공시 메인 Activity로 전환
									Intent intent;
									if(session.getUserId().equals(AppConfig.ADDMIN_ID))
										intent = new Intent(getApplicationContext(), P20_Function_Activity.class);
									else
										intent = new Intent(getApplicationContext(), P30_ModelId_Activity.class);

									DebugLog.v(session.getUserId());
									DebugLog.v("startActivity & finish");

									//user 데이터 통째로 넘겨주기
									intent.putExtra("user", user);

									// Marks this as an online login before switching screens;
									// offlineLogin stores "true" instead.
									session.setOfflineLogin("false");
									startActivity(intent);
									finish();
								}
							} catch (Exception e) {
								DebugLog.e(e);
							}
						}
					},
					
					//error response listener
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								// With user info saved in the session, a network failure continues
								// offline using that data. Without it only a toast appears and the
								// loading screen stays open.
								if(session.getUserInfo() != null){
									DebugLog.v("call offlineLogin()");
									offlineLogin();

								}else{
									DebugLog.e("requestLogin error : " + error.getMessage());
									Toast.makeText(getApplicationContext(), getString("msg_not_connect_network")
													+ "(" + error.getMessage() + ")"
											, Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								DebugLog.e(e);
							}
						}
					}
					
		    );
			
		} catch (Exception e) {
			// Failures while building the request take the same offline-or-toast path as network
			// errors.
			DebugLog.e("requestLogin Exception : " + e.getMessage());
			//저장된 로그인 정보가 있으면 offlineLogin 처리
			if(session.getUserInfo() != null)
				offlineLogin();
			else
				Toast.makeText(getApplicationContext(), getString("msg_login_fail")
						+ "(" + e.getMessage() + ")", Toast.LENGTH_LONG).show();
		}
	}
	
	
	//오프라인 로그인 : 세션에 저장된 로그인 정보로 대체 하는 부분
	private void offlineLogin(){
		// Rebuilds the user from the JSON string kept in the session and opens the same screens as
		// an online login. It adds an "offline" extra and stores the offline flag as "true". A
		// parse failure leaves this activity open with a toast.
		try {
			//세션의 json String 데이터에서 user POJO 객체 생성
			user = new ObjectMapper().readValue(session.getUserInfo(), CUser.class);

			//성공시 메인 Activity로 전환
			Intent intent;
			if(session.getUserId().equals(AppConfig.ADDMIN_ID))
				intent = new Intent(getApplicationContext(), P20_Function_Activity.class);
			else
				intent = new Intent(getApplicationContext(), P30_ModelId_Activity.class);

			DebugLog.v("startActivity & finish");

			//user 데이터 통째로 넘겨주기
			intent.putExtra("user", user);
			intent.putExtra("offline", "(Offline)");
			session.setOfflineLogin("true");
			startActivity(intent);
			finish();

		} catch (Exception e) {
			DebugLog.e("Exception : " + e.getMessage());
			e.printStackTrace();
			Toast.makeText(getApplicationContext()
					, getString("msg_offline_login_fail"), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the server for the latest app version, sending type "AOS". apkUpdateVersionUID is set
	 * only when the server version is newer; the method then either offers the download dialog or
	 * goes straight to initActivity.
	 */
	public void updateVersionCheck (){
		try {
            Map<String, String> tempParams = new HashMap<String,String>();
            tempParams.put("type", "AOS");  //Android
            JSONObject params = new JSONObject(tempParams);

            CNetwork mNetwork = new CNetwork();
            String address = session.getServerAddress() + "/check_app_version";
			DebugLog.i("refsvc", "P00 address: " + address);
			Log.i("tag", "P00 address -- " + address);

			mNetwork.getObject(this, address, params,
                    //success response listener
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            String currentVerion = null;
                            String serverVerion = null;
                            try {
								DebugLog.v("updateVersionCheck : " + response.toString());
								Log.i("tag", "updateVersionCheck -- " + response.toString());

                                //버전 체크
                                //웹으로부터 json string으로 받은 응답 정보 파싱
                                //{“uid”:”411f45b0c9a311e5b24708002710eafc”, “version”:”1.0.1”}
                                PackageInfo packageInfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
                                currentVerion = packageInfo.versionName;

                                // A reply without a version continues the start at once and
                                // returns, skipping the dialog step below.
                                if (!response.has("version")) {
                                    initActivity();
                                    return;

                                } else {
                                    serverVerion = response.getString("version");
                                    //버전이 차이가 있을 때만 대화창 디스플레이 (업데이트 안내창)
                                    //확인 클릭 시 업데이트수행 (getApkFileDowload)

                                    String[] cArray = currentVerion.split("\\.");
                                    String[] sArray = serverVerion.split("\\.");
                                    // Only the first two dot-separated parts are compared, as
                                    // integers. Example: installed 1.2.5 against server 1.3.0
                                    // gives 2 < 3, so the uid is kept; 1.2.5 against 1.2.9 is
                                    // equal in both parts and clears it; 2.0 against 1.9 clears it
                                    // through the first part.
                                    if (Integer.parseInt(cArray[0]) < Integer.parseInt(sArray[0])) {
                                        apkUpdateVersionUID = response.getString(
                                                "uid");
                                    } else if (Integer.parseInt(cArray[0]) == Integer.parseInt(sArray[0])) {
                                        if (Integer.parseInt(cArray[1]) < Integer.parseInt(sArray[1]))
                                            apkUpdateVersionUID = response.getString("uid");
                                        else
                                            apkUpdateVersionUID = null;
                                    } else {
                                        apkUpdateVersionUID = null;
                                    }
                                }

                            } catch (Exception e) {
                                // A parse failure is only logged; the flow still reaches the block
                                // below, which decides using the last value of
                                // apkUpdateVersionUID.
                                DebugLog.e("updateVersionCheck Exception : " + e.getMessage());
                            }

							try {
								DebugLog.v("currentVerion : " + currentVerion + ", serverVerion: " + serverVerion);
								if (apkUpdateVersionUID != null) {
									DebugLog.v("apkUpdateVersionUID : " + apkUpdateVersionUID);

									// The main message starts with msg_app_download; the confirm
									// listener matches on that text to start the download.
									customDialog.setConfig(getString("msg_app_download")
											+ "\n" + getString("txt_delete_and_install")
											, getString("msg_app_download"), true);

									customDialog.setButtomMsg(getString("txt_server_version")
													+ " : " + serverVerion + "\n" + getString("txt_curremt_version") + " : " + currentVerion);
									customDialog.setCautionMsg( getString("txt_update_info"), R.drawable.round_color_black);
									customDialog.show();

								} else {   //기존 최신 버전 사용중 -> uid 못찾았을 경우.
									DebugLog.v("call initActivity()");
									initActivity();
								}

                            } catch (Exception e) { DebugLog.e(e); }
						}
                    },

                    //error response listener
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.e("updateVersionCheck Exception : " + error.getMessage());
                            Toast.makeText(getApplicationContext(), getString("msg_not_connect_network")
									+ "(" + error.getMessage() + ")"
                                    , Toast.LENGTH_LONG).show();

                            // A failed check clears the uid and continues the start as if there
                            // were no update.
                            apkUpdateVersionUID = null;
                            initActivity();
                        }
                    }
                    
    	    );
			
		} catch (Exception e) { DebugLog.e(e); }
	}


	//파일 데이터를 서버로부터 다운로드받는 메소드
	private boolean getApkFileDowload(){
		// The download runs asynchronously and this method always returns false; the outcome comes
		// through the listeners below. The reply carries the APK as Base64 text under "file" and
		// its name under "file_name".
		try {
            Map<String, String> tempParams = new HashMap<String,String>();
            JSONObject params = new JSONObject(tempParams);

            CNetwork mNetwork = new CNetwork();
            String address = session.getServerAddress() + "/get_apk/" + apkUpdateVersionUID;
			DebugLog.i("refsvc", "P00 address: " + address);
			Log.i("tag", "getApkFileDowload address -- " + address);

			mNetwork.getObject(this, address, params,
                    //success response listener
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
								DebugLog.v("getApkFileDowload : " + response.toString());
								Log.i("tag", "getApkFileDowload response -- " + response.toString());

                                // A reply without the file, or a file that can't be saved, goes on
                                // with the start as a failed download does.
                                if(response.isNull("file")
                                        || !save_file_apk(response.getString("file_name"), response.getString("file"))) {
                                    Toast.makeText(getApplicationContext(),
											getString("msg_file_not_found")
                                            , Toast.LENGTH_LONG).show();
                                    dismissProgressDialog();
                                    initActivity();
                                    return;

                                } else {
                                    fileName = response.getString("file_name");
                                }

								//설치 안내 창
								customDialog.setConfig(getString("msg_app_install"), null, false);
								// The install dialog has a single button. Its confirm is matched
								// on msg_app_install and calls installApp with fileName.
								customDialog.setPosOnlyButtonText(getString("txt_install"));
								customDialog.show();
                            } catch (Exception e) { DebugLog.e(e); }
						}
                    },

                    //error response listener
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.e("refsvc", "err : "+error.getMessage());
                            Toast.makeText(getApplicationContext(), getString("msg_not_connect_network")
                                    , Toast.LENGTH_LONG).show();

                            // A network error shows a toast and continues the start without
                            // installing.
                            initActivity();
                        }
                    }
                    
    	    );
			
		} catch (Exception e) { DebugLog.e(e); }
		return false;
	}

    /**
     * Writes the decoded APK into AppConfig.SAVE_PATH_APK, replacing any file of the same name,
     * and returns whether this worked. Any exception, including a name rejected by resolveApkFile,
     * yields false.
     */
    private boolean save_file_apk(String file_name, String data){
		try {
			DebugLog.i("refsvc", "file_name : " + file_name);
			Log.i("tag", "file_name -- " + file_name);
			//first check if directory is not created
			//이미 생성된 폴더인 경우 패스
			//apk 파일 저장하고, 기존에 apk파일이 있을 경우 삭제 해준다.
			File dir = new File(AppConfig.SAVE_PATH_APK);
			// mkdir creates only the last directory level, so its parent must already exist.
			if (!dir.exists()) dir.mkdir();
			File apkFile = resolveApkFile(file_name);
			if (apkFile.exists()) apkFile.delete();

			byte[] decodedString = Base64.decode(data, Base64.DEFAULT);    //decode

			// try-with-resources closes the stream even when the write throws.
			try (FileOutputStream os = new FileOutputStream(apkFile)) {
				os.write(decodedString);

				os.flush();
			}
			return true;

		} catch (Exception e) {
			DebugLog.e(e);
			return false;
		}
    }

	/**
	 * Resolves the name against the canonical save directory and rejects any result that falls
	 * outside it. Example with a directory /d: "a.apk" gives /d/a.apk, which starts with "/d/" and
	 * is returned, while "../a.apk" gives /a.apk and throws IOException. Both saving and
	 * installing go through this method.
	 */
	private static File resolveApkFile(String file_name) throws IOException {
		File base = new File(AppConfig.SAVE_PATH_APK).getCanonicalFile();
		File target = new File(base, file_name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator))
			throw new IOException("Invalid file name : " + file_name);
		return target;
	}

    //다운로드한 apk 설치 화면을 띄우고 앱 종료
    void installApp(String file_name) {
		// Opens the system package installer for the saved APK, then finishes this activity and
		// kills the process.
		try {
			Log.i("tag", "installApp fileName -- " + file_name);

			final File apkFile = resolveApkFile(file_name);

			// From Android N on, file URIs can't be handed to other apps, so a FileProvider
			// content URI with a read grant is used; older versions get a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri fileUri  = FileProvider.getUriForFile(this,"com.lge.refsvc.fileprovider",  apkFile);

				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.setDataAndType(fileUri  , "application/vnd.android.package-archive");
				mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(mIntent);

			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			finish();

			// The process is killed right after the hand-off, so no part of the running app stays
			// alive while the installer works.
			android.os.Process.killProcess(android.os.Process.myPid());

		} catch (Exception e) {
			DebugLog.e(e);
			e.printStackTrace();
		}
	}

    /**
     * Reached after language loading. The version check needs the network, so without any
     * connection the start goes straight to initActivity.
     */
    public void startAppService(){
    	try{
        	if(NetworkUtil.checkStatus(getApplicationContext()) != NetworkUtil.NETWORK_NONE)
        		updateVersionCheck();
        	else{
        		initActivity();
        	}
    	}catch (Exception e) { DebugLog.e(e); }
    }

	//====================================================================
	//III. Custom Dialog Listener.
	//=====================================================================
	private String apkUpdateVersionUID = null;
	/**
	 * One listener serves every use of customDialog and tells them apart by the dialog's main
	 * message text: download offer, install prompt or network warning.
	 */
	private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {

		@Override
		public void onConfirmListener() {
			try{
				customDialog.dismiss();
				// Uses contains rather than equals, because the main message is msg_app_download
				// followed by a newline and further text.
				if(customDialog.getMainMsgResId().contains(getString("msg_app_download"))) {
					showProgressDialog(getString("msg_downloading"));
					getApkFileDowload();

				}else if(customDialog.getMainMsgResId().equals(getString("msg_app_install"))){
					dismissProgressDialog();
					installApp(fileName);

				}else{
					// When the loaded string is null, empty or contains "@", the bundled R.string
					// resource is used instead before comparing it with the dialog's message.
					String msg = getString("msg_networt_not_available");
					if(msg == null || msg.equals("") || msg.contains("@"))
						msg = getString(R.string.msg_network_not_available);

					if(customDialog.getMainMsgResId().equals(msg))
						showNetworkSettingActivity();
				}

			}catch (Exception e) {
				DebugLog.e(e);
			}
		}

		@Override
		public void onCancelListener() {
			// Cancel on the network warning closes the app. Cancel on any other dialog, such as
			// the update offer, continues the start without updating.
			customDialog.dismiss();
			try{
				DebugLog.v("refsvc", "onCancelListener");

				String msg = getString("msg_networt_not_available");
				if(msg == null || msg.equals("") || msg.contains("@"))
					msg = getString(R.string.msg_network_not_available);

				if(customDialog.getMainMsgResId().equals(msg)) {
					finish();

				}else
            		initActivity();
			}catch (Exception e) {
	  			DebugLog.e(e);
			}
		}
	};
}
