package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Closes the PersonalFinanceNoHW activity on click.
 */
class CloseClickListener
  implements View.OnClickListener
{
  final PersonalFinanceNoHW activity;
  
  CloseClickListener(PersonalFinanceNoHW paramPersonalFinanceNoHW)
  {
    activity = paramPersonalFinanceNoHW;
  }
  
  public void onClick(View paramView)
  {
    activity.finish();
  }
}
