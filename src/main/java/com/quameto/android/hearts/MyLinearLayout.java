/*
 * A LinearLayout whose constructors only forward to LinearLayout, and which hides its whole
 * subtree from accessibility services, as MyAbsoluteLayout does.
 */
package com.quameto.android.hearts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchPopulateAccessibilityEvent(android.view.accessibility.AccessibilityEvent)
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Returning false without calling super keeps the children from adding text to the event,
		// and the empty addChildrenForAccessibility below reports no children to accessibility
		// services.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#addChildrenForAccessibility(java.util.ArrayList)
	 */
	@Override
	public void addChildrenForAccessibility(
			ArrayList<View> childrenForAccessibility) {
	}

}
