/*
 * Click handler that finishes the given PersonalFinanceNoHW activity, closing that screen when the
 * bound view is clicked.
 */
package com.lorsalor.personalfinance;

import android.view.View;

class CloseClickListener
  implements View.OnClickListener
{
  final PersonalFinanceNoHW activity;
  
  CloseClickListener(PersonalFinanceNoHW activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    activity.finish();
  }
}
