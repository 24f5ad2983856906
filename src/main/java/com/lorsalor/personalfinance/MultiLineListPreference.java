package com.lorsalor.personalfinance;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.GeneralFunctions;

/**
 * ListPreference whose row text may wrap instead of being cut to a single line.
 */
class MultiLineListPreference
  extends ListPreference
{
  Context context;
  
  public MultiLineListPreference(Context paramContext)
  {
    super(paramContext);
    context = paramContext;
  }
  
  /**
   * Walks the view tree recursively. Every TextView found loses its single-line mode and ellipsis.
   */
  protected void makeTextMultiLine(View paramView)
  {
    if ((paramView instanceof ViewGroup))
    {
      ViewGroup localViewGroup = (ViewGroup)paramView;
      for (int i = 0; i < localViewGroup.getChildCount(); i++) {
        makeTextMultiLine(localViewGroup.getChildAt(i));
      }
    }
    else if ((paramView instanceof TextView))
    {
      TextView localTextView = (TextView)paramView;
      localTextView.setSingleLine(false);
      localTextView.setEllipsize(null);
    }
  }
  
  protected void onBindView(View paramView)
  {
    // A binding failure is logged, and right alignment is still attempted afterwards.
    try
    {
      super.onBindView(paramView);
      makeTextMultiLine(paramView);
    }
    catch (Exception e)
    {
      GeneralFunctions.logError("MultiLinesListPreference.onBindView", e.toString());
    }
    try
    {
      // Views are aligned right only for RTL languages; errors here are ignored.
      boolean bool = GeneralFunctions.isRtlLanguage(context);
      if (bool) {
        GeneralFunctions.alignViewsRight(paramView, true);
      }
    }
    catch (Throwable e) {}
  }
  
  protected void showDialog(Bundle paramBundle)
  {
    super.showDialog(paramBundle);
    try
    {
      getDialog();
    }
    catch (Exception e) {}
  }
}
