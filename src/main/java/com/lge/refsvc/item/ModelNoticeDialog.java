/*
 * Shows a fixed-size, non-cancelable notice dialog with a heading, a web view that loads a given
 * URL and a close button. The constructor sizes the root layout and binds the views, setTitle and
 * setNotice fill them later, and the close button only forwards to the NoticeDialogButtonListener.
 * Each step catches and logs its own exception through DebugLog, so a failed setup leaves fields
 * null and later calls just log.
 */
package com.lge.refsvc.item;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.refsvc.BaseActivity;
import com.lge.refsvc.R;
import com.lge.refsvc.app.ObservableWebView;
import com.lge.refsvc.debuger.DebugLog;

public class ModelNoticeDialog extends Dialog implements View.OnClickListener {
	private TextView titleTextView;
	private TextView noticeTitleTextView;
	private ObservableWebView webView;
	private Button closeButton;
	private NoticeDialogButtonListener mListener = null;
	private BaseActivity activity ;
	


	/**
	 * @param context
	 *            activity context
	 */
	public ModelNoticeDialog(Context context, int height, int width) {
		super(context);
		activity = (BaseActivity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.model_notice_dialog);
		setLayout(height, width);
		setCancelable(false);

	}

	/**
	 * @param listener
	 *            button listener
	 */
	public void setListener(NoticeDialogButtonListener listener) {
		this.mListener = listener;
	}

	/**
	 * 커스텀 다이얼러그를 구성하는 각각의 레이아웃 뷰를 설정한다.
	 */
	private void setLayout(final int height, final int width) {
		try
		{		
			RelativeLayout parent = (RelativeLayout)findViewById(R.id.parent_layout);
			// Arguments arrive as height, width, but LayoutParams takes width first: new
			// ModelNoticeDialog(ctx, 800, 600) gives a root 600 wide and 800 tall.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width,height);
			parent.setLayoutParams(param);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			noticeTitleTextView = (TextView) findViewById(R.id.notice_title_text_view);
			webView = (ObservableWebView) findViewById(R.id.obserwebview);
			titleTextView.setText(activity.getString("txt_notice"));
			closeButton = (Button) findViewById(R.id.close_button);
			closeButton.setText(activity.getString("txt_close"));
			closeButton.setOnClickListener(this);
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}

	/**
	 * 다이얼러그의 버튼 클릭 리스너
	 */
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.close_button:
				{
					// The dialog does not dismiss itself; closing is left to the listener.
					if (mListener != null) {
						mListener.onConfirmListener();
					}
					break;
				}
			default:
				break;
			}
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	} 

	public void setTitle(String title){
		try{
		// A null, empty or literal "null" title falls back to the txt_notice lookup. A String
		// argument picks this overload over Dialog.setTitle(CharSequence), and it fills the
		// heading view inside the layout, not the window title.
		if (title == null || title.equals("") || title.equals("null")){
			this.noticeTitleTextView.setText(activity.getString("txt_notice"));		
		}
		else{
			this.noticeTitleTextView.setText(title);
		}
	} 
	catch(Exception e)
	{
		DebugLog.e(e);
	}
	}
	
	public void setNotice(String url){
		try{
			webView.loadUrl(url);
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}
	

	/**
	 * 다이얼러그의 버튼 클릭 리스너 인터페이스
	 */
	public interface NoticeDialogButtonListener {
		void onConfirmListener();
	}
}
