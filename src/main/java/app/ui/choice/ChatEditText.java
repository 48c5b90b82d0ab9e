package app.ui.choice;

import android.content.Context;
import android.widget.EditText;

/**
 * The chat screen's message input: an EditText that the screen sizes and styles itself.
 */
public class ChatEditText extends EditText {

    public ChatEditText(Context context) {
        super(context);
    }
}
