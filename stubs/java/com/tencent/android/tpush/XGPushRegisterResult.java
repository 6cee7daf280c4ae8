// Stand-in for the push SDK's result type; the stand-in never delivers one.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
