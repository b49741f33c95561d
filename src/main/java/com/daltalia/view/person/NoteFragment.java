/*
 * Sends feedback text from the user to the server. A tap on the content area focuses the input and
 * opens the soft keyboard. The submit button validates the text, URL-encodes it and sends it with
 * the user's id and token from an AsyncTask, then shows the server's msg. On status 1 it removes
 * two back-stack entries.
 */
package com.daltalia.view.person;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.log.Log;
import com.daltalia.model.User;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.T;
import com.daltalia.view.BaseFragment;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class NoteFragment extends BaseFragment {

    // 意见输入
    private EditText mEditContent;
    // 提交
    private Button btnSubmit;

    private View mProgressContainer;

    private String mContent; // 意见内容

    // 不支持表情输入
    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]|[\\s\\p{P}\\p{Sm}\\p{Sc}]){3,}|" +
            "@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|" +
            "[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|" +
            "[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    /**
     * With matches(), the text must fit one alternative in full. The first alternative accepts
     * three or more ASCII letters, digits, CJK characters from U+2E80 to U+9FFF, whitespace,
     * punctuation, or math and currency symbols. A character outside these classes, such as an
     * emoji, makes the text fail unless it fits one of the later alternatives.
     */
    private Pattern pattern = Pattern.compile(reg);

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_setting_note;
    }

    @Override
    protected void init() {
        super.init();
        mProgressContainer = findViewById(R.id.progressContainer);
        //点击内容区域时弹出输入法
        View contentContainer = findViewById(R.id.contentContainer);
        contentContainer.setOnClickListener(this);
        //提交事件
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        //意见输入
        mEditContent = (EditText) findViewById(R.id.feedbackContent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.contentContainer) {
            mEditContent.requestFocus();
            // Focus is requested first so that showSoftInput targets the edit box; the keyboard is
            // shown only when the service is available.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(mEditContent, 0);
        } else if (id == R.id.btnSubmit) {// 提交反馈
            asyncUpFeedBack();
        }
    }

    /**
     * 上传反馈
     */
    private void asyncUpFeedBack() {
        mContent = mEditContent.getText().toString();
        if ("".equals(mContent)) {
            T.showLong(getActivity(), "请输入你宝贵的意见或者建议");
        } else if (mContent.length() >= 3 && !pattern.matcher(mContent).matches()) {
            T.showShort(getActivity(), "不支持表情输入");
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    mProgressContainer.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    String result = "";
                    try {
                        User user = App.getInstance().getUserService().getCurrentUser();
                        // The content is URL-encoded as UTF-8 before going into the URL, so
                        // Chinese text and symbols survive the query string; the id and token are
                        // added without encoding.
                        String url = HanNongSite.generateRequestUrl(
                                HanNongSite.UpFeedBack,
                                new String[]{"content", URLEncoder.encode(mContent,"utf-8"),
                                        "userid", user.mUserID,
                                        "tokenid", user.mTokenID
                                });
                        result = HanNongSite.getInstance().httpRequest(url);
                    } catch (Exception e) {
                        Log.e("", e);
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        JSONObject jsonRoot = new JSONObject(result);
                        // The msg is shown for any reply that parses, success or not; a missing
                        // status reads as 0 and leaves the screen open.
                        T.showLong(getActivity(), jsonRoot.optString("msg"));
                        int status = jsonRoot.optInt("status");
                        if (1 == status) {
                            getFragmentManager().popBackStack();
                            getFragmentManager().popBackStack();
                        }
                    } catch (Exception e) {
                        Log.e("", e);
                        T.showLong(getActivity(), R.string.server_error);
                    } finally {
                        mProgressContainer.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }
}
