// STAND-IN for the billing service's purchase result (the service is not rebuilt here; README).
package billing;

public final class PurchaseResult {
    private final String purchase;

    /**
     * purchase is the purchased product, or null when the flow ended without one.
     */
    public PurchaseResult(String purchase) {
        this.purchase = purchase;
    }

    public String getPurchase() {
        return purchase;
    }
}
