/*
 * Holds a purchase token as an immutable value that is created only through its nested builder.
 * build() refuses to create an instance until setToken has supplied a non-null token, so every
 * AcknowledgeParams it returns carries one.
 */
package billing;

public final class AcknowledgeParams {

    private String token;

    private AcknowledgeParams() {
    }

    public static AcknowledgeParamsBuilder builder() {
        return new AcknowledgeParamsBuilder();
    }

    public static final class AcknowledgeParamsBuilder {

        private String token;

        private AcknowledgeParamsBuilder() {
        }

        /**
         * Throws IllegalArgumentException when no token was set or null was set; an empty string
         * still passes.
         */
        public AcknowledgeParams build() {
            final String token = this.token;
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final AcknowledgeParams params = new AcknowledgeParams();
            params.token = token;
            return params;
        }

        public AcknowledgeParamsBuilder setToken(String token) {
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
