/*
 * Stand-in for the maker's utility library, written from its callers: lays views out right to
 * left for the Arabic screens.
 */
package yogurt.apps.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RTLHelper {

    /** Puts the text on the right and reads it right to left. */
    public static void maketxtRTL(TextView textView) {
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /** Places the view, in its RelativeLayout, to the left of the anchor instead of to its right. */
    public static void toLeftOf(View view, int anchorId) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.removeRule(RelativeLayout.RIGHT_OF);
        params.addRule(RelativeLayout.LEFT_OF, anchorId);
        view.setLayoutParams(params);
    }

    /** Aligns the view, in its RelativeLayout, to the parent's right edge instead of its left. */
    public static void alignParentRight(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }
}
