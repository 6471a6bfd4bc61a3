// Stand-in for the Umeng feedback SDK's feedback screen, which the SDK has an app declare in its manifest: a text
// field, a send button and the messages sent so far (FeedbackAgent.SENT). An empty message is not sent. The views
// are built in code, so the app's res/ holds nothing for this screen.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayAdapter<String> sent = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, FeedbackAgent.SENT);
        ListView list = new ListView(this);
        list.setAdapter(sent);
        final EditText text = new EditText(this);
        text.setHint("请输入您的反馈意见");
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    sent.add(message);
                    text.setText("");
                }
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(send, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }
}
