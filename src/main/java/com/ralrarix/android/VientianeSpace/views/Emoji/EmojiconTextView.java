package com.ralrarix.android.VientianeSpace.views.Emoji;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text of replies, which may hold emoji. They arrive as Unicode characters and the platform's
 * emoji font draws them, so this is a TextView under the name the layouts use.
 */
public class EmojiconTextView extends AppCompatTextView {

    /**
     * Only the two-argument constructor, the one layout inflation calls, is defined.
     */
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
