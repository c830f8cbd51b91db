package com.ixvetec.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for HTML text (filled by HtmlHelper) whose links open on a tap. Touches that hit no
 * link are left to the parent, so a list row holding this view still gets its clicks.
 */
public class HtmlView extends TextView {

	public HtmlView(Context context) {
		this(context, null);
	}

	public HtmlView(Context context, AttributeSet attrs) {
		// Using textViewStyle as the default style gives views built in code the theme's text
		// look.
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public HtmlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMovementMethod(LinkMovementMethod.getInstance());
		// setMovementMethod made the view clickable and focusable; undo that so the row stays the
		// target of clicks and focus.
		setClickable(false);
		setLongClickable(false);
		setFocusable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not taking the down event of a touch beside the links hands the whole touch to the parent.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isOnLink(event)) {
			// Returning false on the down event means no later event of this touch reaches the
			// view.
			return false;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOnLink(MotionEvent event) {
		Layout layout = getLayout();
		// Before the first layout, or with plain text, no touch counts as being on a link.
		if (layout == null || !(getText() instanceof Spanned)) {
			return false;
		}
		// Turns the touch point into text layout coordinates: padding is removed and scroll is
		// added.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		return ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
	}
}
