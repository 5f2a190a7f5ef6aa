/*
 * Five-star rating dialog. Tapping a star highlights it and every star before it. Tapping the
 * fifth star opens the app's rating through AppUtils and dismisses at once. The positive button
 * does the same when the fifth star is selected, and otherwise shows a thank-you toast and
 * dismisses. The negative button only dismisses, and no DialogCallback is ever invoked.
 */
package com.dralevio.offline.music.player.free.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.util.AppUtils;

public final class RatingDialog extends BaseDialog {
    /**
     * Parallel to stars: starIds[i] is the view id looked up for stars[i].
     */
    private int[] starIds = {
            R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5
    };
    private ImageView[] stars = new ImageView[5];

    /**
     * Zero-based index of the last tapped star, so 4 means five stars; it starts at 0, the same
     * value as the first star.
     */
    private int rating = 0;

    public RatingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_parse;
    }

    @Override
    void initViews() {
        for (int i = 0; i < 5; i++) {
            stars[i] = findViewById(starIds[i]);

            final int starIndex = i;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the third star, for example, sets rating to 2, selects stars 0 to 2
                    // and clears 3 and 4.
                    rating = starIndex;

                    for (int j = 0; j < 5; j++) {
                        if (j <= starIndex) {
                            if (stars[j] != null)
                                stars[j].setSelected(true);
                        } else {
                            if (stars[j] != null)
                                stars[j].setSelected(false);
                        }
                    }
                    if(rating == 4)
                    {
                        AppUtils.rateApp(getContext(),getContext().getPackageName());
                        dismiss();
                    }
                }
            });
        }


        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rating == 4)
                {
                    AppUtils.rateApp(getContext(),getContext().getPackageName());
                    dismiss();
                }else {
                    Toast.makeText(getContext()," Thank You For Your Support",Toast.LENGTH_LONG).show();
                    dismiss();
                }
                }
        });
    }
}
