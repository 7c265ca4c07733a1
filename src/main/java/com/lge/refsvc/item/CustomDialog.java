/*
 * Builds a message dialog with a main text, an optional bottom text, a caution line and either one
 * confirm button or a confirm/cancel pair. The constructor inflates the layout and binds every
 * view once. The setConfig overloads then fill the texts, pick the button layout and reset the
 * button labels, and the single setters adjust pieces afterwards. Button clicks are forwarded to
 * the CutomDialogButtonListener, and the dialog never dismisses itself.
 */
package com.lge.refsvc.item;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.refsvc.BaseActivity;
import com.lge.refsvc.R;

/**
 * 사용자가 구현하고 싶은 커스텀 다이얼로그
 */
public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Stays null until setListener is called; clicks then do nothing.
     */
    private CutomDialogButtonListener mListener = null;
    private TextView mainMsgTextView, buttomMsgTextView, cautionTextView;
    private LinearLayout buttomMsgLayout, oneButtonLayout, twoButtonLayout;
    private Button positiveButton, negativeButton, positiveoOnlyButton;

    /**
     * These hold the strings passed to setConfig, and each stays null until a setConfig call
     * receives text for it.
     */
    public String bottomMsgResId;
    public String mainMsgResId;

    private BaseActivity activity;


    /**
     * @param context
     *            activity context
     */
    public CustomDialog(Context context) {
        super(context);
        // Any Context that is not a BaseActivity fails here with ClassCastException; later label
        // lookups go through this activity.
        activity = (BaseActivity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views must exist before setLayout looks them up, so setContentView has to come
        // first.
        setContentView(R.layout.custom_dilalog);
        setLayout();
        setCancelable(false);

    }

    /**
     * @param listener
     *            button listener
     */
    public void setListener(CutomDialogButtonListener listener) {
        this.mListener = listener;
    }

    /**
     * 커스텀 다이얼러그를 구성하는 각각의 레이아웃 뷰를 설정한다.
     */
    private void setLayout() {
        mainMsgTextView = (TextView) findViewById(R.id.mainText);
        buttomMsgTextView = (TextView) findViewById(R.id.buttomText);
        cautionTextView = (TextView) findViewById(R.id.cautionText);

        buttomMsgLayout = (LinearLayout) findViewById(R.id.buttomLayout);
        oneButtonLayout = (LinearLayout) findViewById(R.id.oneButtonLayout);
        twoButtonLayout = (LinearLayout) findViewById(R.id.twoButtonLayout);

        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        positiveoOnlyButton = (Button) findViewById(R.id.positiveOnlyButton);

        Button btn;
        btn = (Button) findViewById(R.id.positiveButton);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.negativeButton);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.positiveOnlyButton);
        btn.setOnClickListener(this);

        String titleYesNo;
        // Labels come from the activity lookup only when the txt_yes result holds no '@';
        // otherwise the three buttons and the caution line keep the layout's own text.
        titleYesNo = activity.getString("txt_yes");
        if (!titleYesNo.contains("@")) {
            ((Button) findViewById(R.id.positiveButton)).setText(activity.getString("txt_yes"));
            ((Button) findViewById(R.id.negativeButton)).setText(activity.getString("txt_no"));
            ((Button) findViewById(R.id.positiveOnlyButton)).setText(activity.getString("txt_yes"));
            cautionTextView.setText(activity.getString("txt_caution"));
        }
    }

    /**
     * Binds the same views as setLayout() but takes the labels from the caller through
     * setDefaultText instead of the activity lookup.
     */
    private void setLayout(String yes, String no, String caution) {

        mainMsgTextView = (TextView) findViewById(R.id.mainText);
        buttomMsgTextView = (TextView) findViewById(R.id.buttomText);
        cautionTextView = (TextView) findViewById(R.id.cautionText);

        buttomMsgLayout = (LinearLayout) findViewById(R.id.buttomLayout);
        oneButtonLayout = (LinearLayout) findViewById(R.id.oneButtonLayout);
        twoButtonLayout = (LinearLayout) findViewById(R.id.twoButtonLayout);

        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        positiveoOnlyButton = (Button) findViewById(R.id.positiveOnlyButton);

        Button btn;
        btn = (Button) findViewById(R.id.positiveButton);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.negativeButton);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.positiveOnlyButton);
        btn.setOnClickListener(this);

        setDefaultText(yes, no, caution);
    }

    /**
     * 다이얼러그의 디폴트 문구를 설정한다.
     * 
     * @param yes
     * @param no
     * @param caution
     */
    public void setDefaultText(String yes, String no, String caution) {
        ((Button) findViewById(R.id.positiveButton)).setText(yes);
        ((Button) findViewById(R.id.negativeButton)).setText(no);
        ((Button) findViewById(R.id.positiveOnlyButton)).setText(yes);
        // cautionTextView is read from the field, so a setLayout variant must have bound it before
        // this runs.
        cautionTextView.setText(caution);
    }

    /**
     * 다이얼러그의 버튼 클릭 리스너
     */
    @Override
    public void onClick(View v) {
        // Both confirm buttons share one callback, so the listener cannot tell the single-button
        // layout from the two-button layout.
        switch (v.getId()) {
        case R.id.positiveButton:
        case R.id.positiveOnlyButton: {
            if (mListener != null)
                mListener.onConfirmListener();
            break;
        }
        case R.id.negativeButton: {
            if (mListener != null)
                mListener.onCancelListener();
            break;
        }

        default:
            break;
        }
    }

    /**
     * 다이얼러그의 기본 내용을 셋팅한다.
     * 
     * @param main
     *            메인 메시지 뷰
     * @param bottom
     *            하단 메시지 뷰
     * @param twoText
     *            하단 버튼의 개수
     */
    public void setConfig(String main, String bottom, boolean twoText) {
        // The three- and four-argument overloads force non-cancelable and end by resetting all
        // three button labels, which overwrites earlier setPosButtonText, setNegButtonText or
        // setPosOnlyButtonText calls, so call those setters after setConfig.
        setCancelable(false);
        // A null main leaves the previous text and gravity in place rather than clearing them.
        if (main != null) {
            mainMsgResId = main;
            mainMsgTextView.setText(main);
            mainMsgTextView.setGravity(Gravity.CENTER);
        }

        // Null hides the whole bottom area; any non-null string, even an empty one, shows it.
        if (bottom != null) {
            bottomMsgResId = bottom;
            buttomMsgTextView.setText(bottom);
            buttomMsgLayout.setVisibility(View.VISIBLE);
        } else {
            buttomMsgLayout.setVisibility(View.GONE);
        }

        // true shows the confirm/cancel pair and hides the single button, false does the reverse,
        // so exactly one button layout is visible afterwards.
        if (twoText == true) {
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);

        } else {
            oneButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);

        }

        ((Button) findViewById(R.id.positiveButton)).setText(activity.getString("txt_yes"));
        ((Button) findViewById(R.id.negativeButton)).setText(activity.getString("txt_no"));
        ((Button) findViewById(R.id.positiveOnlyButton)).setText(activity.getString("txt_yes"));
    }

    /**
     * 다이얼러그의 기본 내용을 셋팅한다.
     * 
     * @param main
     *            메인 메시지 뷰
     * @param bottom
     *            하단 메시지 뷰
     * @param twoText
     *            하단 버튼의 개수
     * @param yes
     *            긍정 버튼의 기본 문구
     * @param no
     *            부정 버튼의 기본 문구
     */
    public void setConfig(String main, String bottom, boolean twoText, String yes, String no) {
        // Same as the three-argument form, but the labels come from yes and no, and the single
        // confirm button reuses yes.
        setCancelable(false);
        if (main != null) {
            mainMsgResId = main;
            mainMsgTextView.setText(main);
            mainMsgTextView.setGravity(Gravity.CENTER);
        }

        if (bottom != null) {
            bottomMsgResId = bottom;
            buttomMsgTextView.setText(bottom);
            buttomMsgLayout.setVisibility(View.VISIBLE);
        } else {
            buttomMsgLayout.setVisibility(View.GONE);
        }

        if (twoText == true) {
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);

        } else {
            oneButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.positiveButton)).setText(yes);
        ((Button) findViewById(R.id.negativeButton)).setText(no);
        ((Button) findViewById(R.id.positiveOnlyButton)).setText(yes);
    }

    /**
     * 다이얼러그의 기본 내용을 셋팅한다.
     * 
     * @param main
     *            메인 메시지 뷰
     * @param main_msg
     *            메인 메시지 뷰 수신 메시지
     * @param bottom
     *            하단 메시지 뷰
     * @param twoText
     *            하단 버튼의 개수
     */
    public void setConfig(String main, String main_msg, String bottom, boolean twoText) {
        setCancelable(false);
        // Shows main_msg left-aligned but records main as mainMsgResId; e.g. setConfig("key",
        // "Hello", null, false) displays Hello, makes getMainMsgResId return key, hides the bottom
        // area and shows one button. A null main_msg skips both steps even when main is given.
        if (main_msg != null) {
            mainMsgResId = main;
            mainMsgTextView.setText(main_msg);
            mainMsgTextView.setGravity(Gravity.LEFT);
        }

        if (bottom != null) {
            bottomMsgResId = bottom;
            buttomMsgTextView.setText(bottom);
            buttomMsgLayout.setVisibility(View.VISIBLE);
        } else {
            buttomMsgLayout.setVisibility(View.GONE);
        }

        if (twoText == true) {
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);

        } else {
            oneButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);

        }

        ((Button) findViewById(R.id.positiveButton)).setText(activity.getString("txt_yes"));
        ((Button) findViewById(R.id.negativeButton)).setText(activity.getString("txt_no"));
        ((Button) findViewById(R.id.positiveOnlyButton)).setText(activity.getString("txt_yes"));
    }

    /**
     * 다이얼러그의 기본 내용을 셋팅한다.
     * 
     * @param main
     *            메인 메시지 뷰
     * @param main_msg
     *            메인 메시지 뷰 수신 메시지
     * @param bottom
     *            하단 메시지 뷰
     * @param twoText
     *            하단 버튼의 개수
     * @param cancelable
     *            Back버튼 활성화 유무
     */
    public void setConfig(String main, String main_msg, String bottom, boolean twoText, boolean cancelable) {
        // The only overload where the back key can close the dialog, when cancelable is true.
        setCancelable(cancelable);
        if (main_msg != null) {
            mainMsgResId = main;
            mainMsgTextView.setText(main_msg);
            mainMsgTextView.setGravity(Gravity.LEFT);
        }

        if (bottom != null) {
            bottomMsgResId = bottom;
            buttomMsgTextView.setText(bottom);
            buttomMsgLayout.setVisibility(View.VISIBLE);
        } else {
            buttomMsgLayout.setVisibility(View.GONE);
        }

        if (twoText == true) {
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);

        } else {
            oneButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);

        }

        ((Button) findViewById(R.id.positiveButton)).setText(activity.getString("txt_yes"));
        ((Button) findViewById(R.id.negativeButton)).setText(activity.getString("txt_no"));
        ((Button) findViewById(R.id.positiveOnlyButton)).setText(activity.getString("txt_yes"));
    }

    /**
     * @return mainMsgTextView
     */
    public String getMainMsg() {
        // Returns the text on screen, which differs from mainMsgResId after the four- or
        // five-argument setConfig.
        return mainMsgTextView.getText().toString();
    }

    /**
     * 메시지를 셋팅한다.
     * 
     * @param mainMsg
     *            메인 메시지 뷰
     */
    public void setMainMsg(String mainMsg) {
        mainMsgTextView.setText(mainMsg);
    }

    /**
     * 메시지를 셋팅한다.
     * 
     * @param bottomMsg
     *            하단 메시지 뷰
     */
    public void setButtomMsg(String bottomMsg) {
        buttomMsgTextView.setText(bottomMsg);
    }

    /**
     * 메시지를 셋팅한다.
     * 
     * @param cautionMsg
     *            주의 메시지 뷰
     * @param drawableId
     *            메시지 박스에 그려질 배경 리소스 아이디
     */
    public void setCautionMsg(String cautionMsg, int drawableId) {
        cautionTextView.setText(cautionMsg);
        // The background stays through later setCautionMsg(String) calls, which change only the
        // text.
        cautionTextView.setBackgroundResource(drawableId);
    }

    /**
     * 메시지를 셋팅한다.
     * 
     * @param text
     *            긍정 버튼의 텍스트
     */
    public void setPosButtonText(String text) {
        // Lasts only until the next setConfig call, which resets every button label.
        positiveButton.setText(text);
    }

    /**
     * 메시지를 셋팅한다.
     * 
     * @param text
     *            부정 버튼의 텍스트
     */
    public void setNegButtonText(String text) {
        negativeButton.setText(text);
    }

    /**
     * 메시지를 셋팅한다.
     * 
     * @param text
     *            한개의 버튼 텍스트
     */
    public void setPosOnlyButtonText(String text) {
        positiveoOnlyButton.setText(text);
    }

    /**
     * 메시지를 셋팅한다.
     * 
     * @param resid
     *            한개의 버튼 텍스트
     */
    public void setPosOnlyButtonText(int resid) {
        // Takes a string resource id rather than text, and the TextView resolves it.
        positiveoOnlyButton.setText(resid);
    }

    /**
     * 메시지를 셋팅한다.
     * 
     * @param cautionMsg
     *            주의 메시지 뷰
     */
    public void setCautionMsg(String cautionMsg) {
        cautionTextView.setText(cautionMsg);
    }

    /**
     * 메인 메시지의 정렬을 설정한다.
     * 
     * @param gravity
     *            메인 메시지 뷰의 정렬
     */
    public void setMainMsgSort(int gravity) {
        mainMsgTextView.setGravity(gravity);
    }

    /**
     * @return mainMsgResId
     */
    public String getMainMsgResId() {
        // Null until a setConfig call with a non-null main, or main_msg in the longer forms, has
        // run.
        return mainMsgResId;
    }


    /**
     * 다이얼러그의 버튼 클릭 리스너 인터페이스
     */
    public interface CutomDialogButtonListener {
        /**
         * Called for either confirm button.
         */
        void onConfirmListener();

        /**
         * Called only for the negative button of the two-button layout.
         */
        void onCancelListener();
    }

}
