package com.helpshift;

/**
 * Part of the stand-in for the Helpshift support service (not rebuilt here).
 */
public class InstallConfig {
    final boolean enableLogging;

    private InstallConfig(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }

    public static class Builder {
        private boolean enableLogging;

        public Builder setEnableLogging(boolean enableLogging) {
            this.enableLogging = enableLogging;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(enableLogging);
        }
    }
}
