/*
 * Base dialog without a title bar. When shown, it sets its window width to 309 dp converted to
 * pixels, applies the anchor gravity, and offsets the window vertically by the anchor point's y.
 */
package com.wh.us.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class WHDialog extends Dialog {
    public String TAG = "WHDialog";
    private final Point m_anchorPoint;
    private final int m_anchorGravity;
    protected final Context m_context;

    protected WHDialog(Context context,
                       boolean cancelable, OnCancelListener cancelListener,
                       Point anchorPoint, int anchorGravity) {
        super(context, cancelable, cancelListener);

        // Subclasses log under their own class name.
        TAG = getClass().getSimpleName();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_context = context;
        m_anchorPoint = anchorPoint;
        m_anchorGravity = anchorGravity;
    }

    @Override
    public void show() {
        super.show();

        // Set the layout parameters of the dialog from the anchor point ..
        final float s = m_context.getResources().getDisplayMetrics().density;

        final Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Density scales dp to pixels; for example, density 2.0 gives 618 px.
        wl.width = (int) (309 * s);
        wl.gravity = m_anchorGravity;


        Log.i("TAGGG","w:"+wl.width);

        Log.i("TAGGG","x:"+wl.x);

        Log.i("TAGGG","h:"+wl.height);

        Log.i("TAGGG","y:"+wl.y);

        Log.i("TAGGG","m_anchorPoint.x :"+m_anchorPoint.x);
        Log.i("TAGGG","m_anchorPoint.y:"+m_anchorPoint.y);

        // Only y is taken from the anchor, and the window measures that offset relative to the
        // gravity set above.
        wl.y = m_anchorPoint.y;

        // Changes to wl take effect only once they are written back to the window.
        window.setAttributes(wl);
    }
}
