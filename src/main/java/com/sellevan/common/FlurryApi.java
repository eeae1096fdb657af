/*
 * Analytics hooks with no behaviour: the constructor ignores its key and every lifecycle and
 * payment method has an empty body, so callers can invoke them in any order with no effect.
 */
package com.sellevan.common;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

public class FlurryApi 
{
  
    //----------------------------------------------------------
    public FlurryApi(String aFlurrykey) 
    {
    }
    //----------------------------------------------------------
    public void onStart(GPActivity aActivity) 
    {
    }
    //----------------------------------------------------------
    public void onStop(GPActivity aActivity) 
    {
    }
    //----------------------------------------------------------
    public void logPayment(Purchase aPurchase, SkuDetails aSkuDetails)
    {
    }
    //----------------------------------------------------------
    public void onActivityCreate(GPActivity aContext) 
    {
    }
}
