/*
 * The header is inflated and put at index 0 during construction, before any XML children exist.
 * onFinishInflate then hides every child after it. Header clicks flip the expanded flag and set
 * the visibility of all children from index 1 on. Children added later in code are not affected
 * until the next toggle.
 */
package kr.dorretix.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import kr.dorretix.R;

/**
 * Vertical layout with a header (view_expandable_header, its title in tv_header) above the
 * children written inside it in XML. The children start collapsed; a click on the header shows or
 * hides them.
 */
public class ExpandableLayout extends LinearLayout {

    private View headerLayout;
    /**
     * Starts false and is flipped only by header clicks.
     */
    private boolean expanded;

    public ExpandableLayout(Context context) {
        super(context);
        initialize(context);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        setOrientation(VERTICAL);
        // It is inflated with attachToRoot false and then added at index 0, so the header always
        // stays first and setExpanded can skip it.
        headerLayout = LayoutInflater.from(context).inflate(R.layout.view_expandable_header, this, false);
        addView(headerLayout, 0);
        headerLayout.setOnClickListener(v -> setExpanded(!expanded));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children are added after the constructor, so they are collapsed here.
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Index 0 is the header, so the loop starts at 1 and the header is never hidden; collapsed
        // children are GONE, so they take no space.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public View getHeaderLayout() {
        return headerLayout;
    }
}
