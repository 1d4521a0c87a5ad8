// Stand-in for the King Card carrier SDK's answer to an order check.
package dualsim.common;

import android.util.Log;

public class OrderCheckResult {
    public int errCode;
    public int subErrCode;
    public int freeType;
    public int requestParamType;
    public String requestParamValue;
    public String detailInfo;

    public boolean isKingCard() {
        Log.i("OrderCheckResult", "isKingCard");
        // Only the carrier's service could say yes.
        return false;
    }
}
