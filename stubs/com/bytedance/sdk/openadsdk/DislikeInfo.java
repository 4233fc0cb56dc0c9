/* Stand-in for the ByteDance ad SDK, which is not served: init succeeds and every ad load answers "no ad". */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface DislikeInfo {
  List<FilterWord> getFilterWords();

  PersonalizationPrompt getPersonalizationPrompt();
}
