/*
 * ListPreference whose bound row lets every text wrap over several lines, and whose views are
 * aligned right when the context's language is right-to-left.
 */
package com.lorsalor.personalfinance;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.GeneralFunctions;

class MultiLineListPreference
  extends ListPreference
{
  Context context;
  
  public MultiLineListPreference(Context context)
  {
    super(context);
    this.context = context;
  }
  
  /**
   * Walks the view tree depth first; each TextView found loses single-line mode and ellipsizing,
   * so long text wraps instead of being cut.
   */
  protected void makeTextMultiLine(View view)
  {
    if ((view instanceof ViewGroup))
    {
      ViewGroup group = (ViewGroup)view;
      for (int i = 0; i < group.getChildCount(); i++) {
        makeTextMultiLine(group.getChildAt(i));
      }
    }
    else if ((view instanceof TextView))
    {
      TextView textView = (TextView)view;
      textView.setSingleLine(false);
      textView.setEllipsize(null);
    }
  }
  
  protected void onBindView(View view)
  {
    try
    {
      super.onBindView(view);
      makeTextMultiLine(view);
    }
    catch (Exception e)
    {
      GeneralFunctions.logError("MultiLinesListPreference.onBindView", e.toString());
    }
    // Kept in its own try so right alignment still happens when binding or wrapping failed; its
    // errors are ignored.
    try
    {
      if (GeneralFunctions.isRtlLanguage(context)) {
        GeneralFunctions.alignViewsRight(view, true);
      }
    }
    catch (Throwable e) {}
  }
  
  protected void showDialog(Bundle state)
  {
    super.showDialog(state);
    try
    {
      getDialog();
    }
    catch (Exception e) {}
  }
}
