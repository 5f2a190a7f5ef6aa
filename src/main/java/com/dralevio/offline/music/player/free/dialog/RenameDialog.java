/*
 * Single text-field dialog. The positive button hands the typed text, which may be empty, to the
 * listener's onConfirm, and the negative button calls onCancel.
 */
package com.dralevio.offline.music.player.free.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.dralevio.offline.music.player.free.R;

public final class RenameDialog extends BaseDialog {
    private EditText editText;

    public RenameDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.input_dialog;
    }

    @Override
    void initViews() {
        // The field can only be looked up here, because initViews runs after the layout is set.
        this.editText = findViewById(R.id.edittext);

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button calls the listener before dismissing, because BaseDialog's dismiss
                // clears it.
                if (listener != null) listener.onCancel();
                dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm(editText.getText().toString());
                dismiss();
            }
        });
    }
}
