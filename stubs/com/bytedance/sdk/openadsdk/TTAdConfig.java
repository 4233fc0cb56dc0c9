/* Stand-in for the ByteDance ad SDK, which is not served: init succeeds and every ad load answers "no ad". */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

  /** The settings have no effect here, so the builder only keeps the chain going. */
  public static class Builder {
    public Builder appId(String appId) {
      return this;
    }

    public Builder directDownloadNetworkType(int... networkTypes) {
      return this;
    }

    public Builder useTextureView(boolean use) {
      return this;
    }

    public Builder allowShowNotify(boolean allow) {
      return this;
    }

    public Builder debug(boolean debug) {
      return this;
    }

    public Builder supportMultiProcess(boolean support) {
      return this;
    }

    public Builder needClearTaskReset() {
      return this;
    }

    public TTAdConfig build() {
      return new TTAdConfig();
    }
  }
}
