// Stand-in for the Smaato SDK's banner sizes (an ad network's library, not here). Indexed by the
// Unity side's int: 320x50, 300x250, 728x90, 120x50 in this order.
package com.smaato.soma;

public enum AdDimension { DEFAULT, MEDIUM_RECTANGLE, LEADERBOARD, SMALL_BANNER }
