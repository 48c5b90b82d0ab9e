/*
 * Immutable holder for a single PageConfig, created through a builder that passes its config
 * straight to the constructor. DEFAULT is built with nothing set, so its config is null.
 */
package unnamed;

public final class PageOptions {

    public static final PageOptions DEFAULT = builder().build();

    public final PageConfig options;

    public PageOptions(final PageConfig options) {
        this.options = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PageConfig getOptions() {
        return options;
    }

    public static final class Builder {
        public PageConfig options = null;

        public PageOptions build() {
            return new PageOptions(options);
        }

        public Builder setOptions(final PageConfig options) {
            this.options = options;
            return this;
        }
    }
}
