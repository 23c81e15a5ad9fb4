// STAND-IN for the billing service's unlock state (the service is not rebuilt here; README).
package billing;

public final class UnlockState {
    public enum Status {
        STATUS_UNKNOWN,
        STATUS_LOCKED,
        STATUS_UNLOCKED,
        STATUS_IAP_NOT_AVAILABLE
    }

    private UnlockState() {
    }
}
