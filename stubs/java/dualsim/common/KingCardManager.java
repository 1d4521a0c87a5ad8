// Stand-in for the King Card carrier SDK. Only the carrier's service could say that a SIM is a King
// Card, so the check answers the plain negative, on a worker thread as the SDK does; there is no
// authorisation page.
package dualsim.common;

import android.content.Context;
import android.util.Log;

public class KingCardManager {
    private static final String TAG = "KingCardManager";
    private static final KingCardManager instance = new KingCardManager();

    public static KingCardManager getInstance() {
        Log.i(TAG, "getInstance");
        return instance;
    }

    public void checkOrderAuto(Context context, final IKingCardInterface.CheckOrderCallback callback) {
        Log.i(TAG, "checkOrderAuto " + context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OrderCheckResult result = new OrderCheckResult();
                result.detailInfo = "no carrier service was asked";
                callback.onFinish(result);
            }
        }).start();
    }

    public String getAuthorizedH5Url() {
        Log.i(TAG, "getAuthorizedH5Url");
        return "";
    }
}
