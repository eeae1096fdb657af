/*
 * Relative-layout parameters that keep their starting width and height alongside scale factors,
 * and anchor a view against another ad form's view. addAnchorRule looks up the form whose id
 * matches the pair's secondary value and anchors to that form's view with one of two relative
 * rules, or falls back to the rule passed as centerInParent when no view is found.
 */
package io.bidmachine.rendering.internal.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import app.adapter.MultiTypeHandler;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.model.AnchorType;

import java.util.Iterator;
import java.util.List;

public final class AnchoredLayoutParams extends RelativeLayout.LayoutParams {
    public final int baseWidth;
    public final int baseHeight;

    public float scaleX = 1f;
    public float scaleY = 1f;

    public AnchoredLayoutParams(int width, int height) {
        super(width, height);

        baseWidth = width;
        baseHeight = height;
    }

    /**
     * Returns without adding any rule when pair is null; the pair's secondary value must be a
     * String id.
     */
    public final void addAnchorRule(MultiTypeHandler pair, AnchorType anchorType, int aboveBelew, int leftRight, int centerInParent, List adForms) {
        if (pair == null) return;
        String contentId = (String) pair.secondary;

        final View contentView;
        // An empty or null id skips the search and goes straight to the fallback rule.
        if (!TextUtils.isEmpty(contentId)) {
            AdForm requestedForm = null;
            Iterator iterator = adForms.iterator();
            while (iterator.hasNext()) {
                AdForm next = (AdForm) iterator.next();
                // The first form whose params id equals contentId wins; later forms with the same
                // id are ignored.
                if (next.params.id.equals(contentId)) {
                    requestedForm = next;
                    break;
                }
            }
            contentView = requestedForm != null ? requestedForm.getView() : null;
        }
        else {
            contentView = null;
        }

        if (contentView != null) {
            // A primary equal to anchorType selects aboveBelew, any other primary selects
            // leftRight, and the rule targets the found view's id.
            int rule = pair.primary == anchorType ? aboveBelew : leftRight;
            addRule(rule, contentView.getId());
        } else {
            // Added without an anchor view, so it covers an empty id, no matching form, or a form
            // whose getView returns null.
            addRule(centerInParent);
        }
    }
}
