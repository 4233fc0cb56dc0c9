/* Stand-in for the ByteDance ad SDK, which is not served: init succeeds and every ad load answers "no ad". */
package com.bytedance.sdk.openadsdk;

public interface PersonalizationPrompt {
}
