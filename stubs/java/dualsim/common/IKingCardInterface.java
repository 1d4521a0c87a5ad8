// Stand-in for the King Card carrier SDK's callback interface.
package dualsim.common;

public interface IKingCardInterface {
    interface CheckOrderCallback {
        void onFinish(OrderCheckResult result);
    }
}
