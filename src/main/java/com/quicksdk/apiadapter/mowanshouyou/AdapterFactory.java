/*
 * Hands the framework this channel's five adapters; each method returns the shared instance from
 * that adapter's getInstance, so repeated calls yield the same object and any state an adapter
 * keeps lasts across calls.
 */
package com.quicksdk.apiadapter.mowanshouyou;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.IExtendAdapter;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.apiadapter.IUserAdapter;

public class AdapterFactory implements IAdapterFactory{
    public AdapterFactory(){}

    public IActivityAdapter adtActivity(){
        return ActivityAdapter.getInstance();
    }

    public IExtendAdapter adtExtend(){
        return ExtendAdapter.getInstance();
    }

    public IPayAdapter adtPay(){
        return PayAdapter.getInstance();
    }

    public ISdkAdapter adtSdk(){
        return SdkAdapter.getInstance();
    }

    public IUserAdapter adtUser(){
        return UserAdapter.getInstance();
    }
}
