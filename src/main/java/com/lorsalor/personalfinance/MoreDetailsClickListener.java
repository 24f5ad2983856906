/*
 * Click handler that opens the URI from GeneralFunctions.getMarketUri with an ACTION_VIEW intent
 * started from the given activity, logging the URI first.
 */
package com.lorsalor.personalfinance;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import unnamed.GeneralFunctions;

class MoreDetailsClickListener
  implements View.OnClickListener
{
  final PersonalFinanceNoHW activity;
  
  MoreDetailsClickListener(PersonalFinanceNoHW activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    try
    {
      Uri uri = GeneralFunctions.getMarketUri();
      GeneralFunctions.logInfo("PersonalFinanceNoHW.moredetails_button", uri.toString());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
    }
    catch (Exception e)
    {
      GeneralFunctions.logError("PersonalFinanceNoHW.moredetails_button", e.toString());
    }
  }
}
