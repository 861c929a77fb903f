package billing;

/**
 * Stand-in for the operator's billing service, which cannot be had here. It sells nothing: the
 * store has no goods and every payment answers unpaid. The game reaches it through 'service'.
 */
public class Billing {

    public static Billing service = new Billing();

    // true when the store could open with goods to sell
    public boolean openStore() {
        return false;
    }

    // true once the player has paid for this much gold
    public boolean pay(int gold) {
        return false;
    }
}
