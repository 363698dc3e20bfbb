// Stand-in for the Smooch support-chat SDK (io.smooch.ui.ConversationActivity): the support chat
// screen. It only says it is the stand-in, and shows the pre-filled message if one was given.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {
    public static final String EXTRA_STARTING_TEXT = "io.smooch.ui.STARTING_TEXT";

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String startingText) {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (startingText != null) intent.putExtra(EXTRA_STARTING_TEXT, startingText);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        String message = "Support chat (stand-in)";
        String startingText = getIntent().getStringExtra(EXTRA_STARTING_TEXT);
        if (startingText != null) message += "\n\n" + startingText;
        text.setText(message);
        setContentView(text);
    }
}
