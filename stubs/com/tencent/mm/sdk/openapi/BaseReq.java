// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), part of the plain stand-in in stubs/com/tencent/mm.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
