/*
 * Shows open source licenses in two ways. It reads the asset "open_srouce_license.txt" into a
 * TextView and loads AppConfig.LOAD_LICENSE_FILE into a WebView with zoom enabled.
 */
package com.lge.refsvc;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.debuger.DebugLog;

import java.io.InputStream;

public class P14_OpenSourceLicense_Activity extends BaseActivity {

    private TextView textLicense;
    private TextView txt_open_source_license;
    private WebView webViewOpenSourseLicense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The log level is set before super.onCreate, so logging during base setup uses it too.
        DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p14_open_sourse_license);
        setLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.v("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.v("onPause");
    }

    private void setLayout() {
        try {
            textLicense = (TextView) findViewById(R.id.text_license);
            txt_open_source_license = (TextView) findViewById(R.id.txt_open_source_license);
            txt_open_source_license.setText(getString("txt_open_source_license"));

            InputStream inputStream = getAssets().open("open_srouce_license.txt");
            // The buffer is sized from available() and filled by a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            // The bytes are decoded with the platform default charset.
            textLicense.setText(new String(buffer));

            webViewOpenSourseLicense = (WebView) findViewById(R.id.open_source_license);
            webViewOpenSourseLicense.loadUrl(AppConfig.LOAD_LICENSE_FILE);
            webViewOpenSourseLicense.getSettings().setSupportZoom(true);
            webViewOpenSourseLicense.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            webViewOpenSourseLicense.getSettings().setDisplayZoomControls(false);
        } catch (Exception e) {
            // Any failure, such as the asset not opening, skips every later step, including
            // loading the WebView.
            Log.e("test", e.getMessage());
        }
    }

}
