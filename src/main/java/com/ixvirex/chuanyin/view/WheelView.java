package com.ixvirex.chuanyin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvirex.chuanyin.add.TosGallery;

/**
 * Vertical wheel for picking one value from a list of texts (see TosGallery).
 */
public class WheelView extends TosGallery {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
