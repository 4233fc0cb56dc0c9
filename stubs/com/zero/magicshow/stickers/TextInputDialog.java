/* Stand-in for the MagicShow sticker library, which no registry serves: a dialog with a text field
   and a confirm button; the confirm listener decides whether to dismiss. Written from the app's
   calls. */
package com.zero.magicshow.stickers;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirm(TextInputDialog dialog);
    }

    private final EditText input;
    private OnConfirmListener listener;

    public TextInputDialog(Context context) {
        super(context);
        setTitle("输入文字");
        input = new EditText(context);
        input.setHint("请输入文字");
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(input);
        layout.addView(confirm);
        setContentView(layout);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public String getInputText() {
        return input.getText().toString();
    }
}
