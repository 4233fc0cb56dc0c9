/* Stand-in for the ByteDance ad SDK, which is not served: init succeeds and every ad load answers "no ad". */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

  /** No ad is ever served, so the request settings are not kept. */
  public static class Builder {
    public Builder setCodeId(String codeId) {
      return this;
    }

    public Builder setDownloadType(int type) {
      return this;
    }

    public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
      return this;
    }

    public Builder setImageAcceptedSize(int widthPx, int heightPx) {
      return this;
    }

    public Builder setSupportDeepLink(boolean support) {
      return this;
    }

    public Builder setOrientation(int orientation) {
      return this;
    }

    public Builder setAdCount(int count) {
      return this;
    }

    public AdSlot build() {
      return new AdSlot();
    }
  }
}
