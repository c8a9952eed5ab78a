/*
 * An AbsoluteLayout whose constructors only forward to the superclass, and which hides its
 * children from accessibility services.
 */
package com.quameto.android.hearts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public class MyAbsoluteLayout extends AbsoluteLayout
{
	public MyAbsoluteLayout(Context context)
	{
		super(context);
	}

	public MyAbsoluteLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyAbsoluteLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Returning false without calling super means no child text is added to the event.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return false;
	}

	/**
	 * Leaving the list untouched reports no children to accessibility.
	 */
	@Override
	public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
	}
}
