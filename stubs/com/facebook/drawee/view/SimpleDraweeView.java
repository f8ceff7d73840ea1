// Stand-in for Fresco's SimpleDraweeView: an ImageView showing a controller's drawable; web images are not fetched.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;

public class SimpleDraweeView extends ImageView {
    private Fresco.Controller controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null throws here, unlike Fresco; uri-only requests leave the image unchanged.
     */
    public void setController(Fresco.Controller controller) {
        this.controller = controller;
        if (controller.request.resId != 0) {
            setImageResource(controller.request.resId);
        }
    }

    public Fresco.Controller getController() {
        return controller;
    }
}
