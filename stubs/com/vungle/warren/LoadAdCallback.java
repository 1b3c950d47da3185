// Stand-in for the Vungle SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
