/*
 * Starts the Umeng SDK once the user has consented, remembering consent under the "uminit" key in
 * an "Umeng" preferences store. Call preInit first, since every other method uses the context and
 * helper it sets.
 */
package org.mitalia.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class UmengUtils {
    public static UmengUtils _I;

    private Context mContext=null;
    SharedPreferencesHelper sharedPreferencesHelper;
    public static UmengUtils Inst() {
        if (_I!=null)
            return _I;
        else {
            _I=new UmengUtils();
            return _I;
        }
    }
    public void preInit( Context context) {
        mContext=context;
        sharedPreferencesHelper=new SharedPreferencesHelper(context,"Umeng");

        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", "Umeng");
    }
    public void submitAddLoad(){
        Object uminit = sharedPreferencesHelper.getSharedPreference("uminit", "");

        // Any value other than "1" takes the consent path, which stores the flag and then calls
        // init, so both branches end in init.
        if (uminit.equals("1")) {
            init( mContext);
        }
        else{
            submitPolicyGrantResult(mContext);
        }
    }
    public void init( Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng",UMConfigure.DEVICE_TYPE_PHONE,"" );
    }
    public void submitPolicyGrantResult( Context context) {
        Object uminit = sharedPreferencesHelper.getSharedPreference("uminit", "");
        // This guard stops consent from being submitted again once the flag has been stored.
        if(!uminit.equals("1")) {

            sharedPreferencesHelper.put("uminit","1");
            //向友盟SDK通知用户权限同意结果。
            UMConfigure.submitPolicyGrantResult(context, true);

            init( context);
        }
    }

}
