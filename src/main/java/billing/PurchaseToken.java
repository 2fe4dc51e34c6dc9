/*
 * Wraps a purchase token string in an immutable value that only the nested builder creates. Its
 * build() checks that the token is non-null before copying it into a new instance.
 */
package billing;

public final class PurchaseToken {

    private String token;

    private PurchaseToken() {
    }

    public static PurchaseTokenBuilder builder() {
        return new PurchaseTokenBuilder();
    }

    public static final class PurchaseTokenBuilder {

        private String token;

        private PurchaseTokenBuilder() {
        }

        /**
         * Reads the field once into a local, so the null check and the assignment use the same
         * value; an empty token is accepted.
         */
        public PurchaseToken build() {
            final String token = this.token;
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final PurchaseToken purchaseToken = new PurchaseToken();
            purchaseToken.token = token;
            return purchaseToken;
        }

        public PurchaseTokenBuilder setToken(String token) {
            this.token = token;
            return this;
        }
    }

    /**
     * Returns the purchase token.
     */
    public String getToken() {
        return token;
    }
}
