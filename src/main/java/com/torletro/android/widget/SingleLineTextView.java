/*
 * Each constructor builds the TextView first and then forces one line with an end ellipsis.
 */
package com.torletro.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView kept to one line, whatever its attributes say; text that does not fit ends in an
 * ellipsis.
 */
public class SingleLineTextView extends TextView
{
  public SingleLineTextView(Context context)
  {
    super(context);
    // Called after the superclass constructor has applied any XML attributes, so these settings
    // replace theirs.
    setOneLine();
  }

  public SingleLineTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOneLine();
  }

  public SingleLineTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setOneLine();
  }

  private void setOneLine()
  {
    setSingleLine(true);
    setEllipsize(TextUtils.TruncateAt.END);
  }
}
