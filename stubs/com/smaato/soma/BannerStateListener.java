// Stand-in for the Smaato SDK's banner state listener (an ad network's library, not here); the
// Unity side passes its own, and the stand-in calls none of it.
package com.smaato.soma;

public interface BannerStateListener {
}
